/*
 * Shows a paged, vertically scrolling list of films fetched as JSON arrays through Volley.
 * onCreateView finds the views and calls loadFilm for page 1. Once rows arrive, loadFilm hides the
 * loading view, binds a FilmAdapter over the shared films list and adds a scroll listener. Near
 * the bottom of the list that listener calls loadMore, which raises currentPage, appends a null
 * placeholder row and fetches the next page onto the end of the list. Pull-to-refresh clears the
 * list and starts again at page 1, and isLoading keeps at most one of these requests in flight.
 */
package com.dradelor.mostjokingontheearth;

import adapter.FilmAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mingle.widget.LoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.Film;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Const;
import utils.MyVolley;

public class MainFragment extends Fragment {

    View rootView;
    Activity activity;
    /**
     * Shared by loadFilm, loadMore and the adapter. While a further page loads, its last entry is
     * a null placeholder.
     */
    ArrayList<Film> films = new ArrayList<>();
    RecyclerView rvFilm;
    FilmAdapter adapter;
    /**
     * Set before a request is queued and cleared when its answer or error arrives. While it is
     * set, the scroll listener and loadFilm start nothing new.
     */
    private boolean isLoading = false;

    LoadingView loadView;
    SwipeRefreshLayout srlContainer;


    /**
     * The number of rows that may remain below the last visible one before the scroll listener
     * asks for the next page.
     */
    private int visibleThreshold = 3;

    /**
     * Written by the scroll listener on each scroll and read only there.
     */
    private int lastVisibleItem, totalItemCount;

    /**
     * The page number put into the URL. It starts at 1, is raised by loadMore before its request
     * and is lowered again if that request fails.
     */
    int currentPage = 1;

    int currentLoad = 0;
    /**
     * The first value formatted into the URL; nothing in this class changes it from 0.
     */
    int cateid = 0;

    /**
     * Rows parsed from the latest loadMore answer; reset to 0 whenever a new page is asked for.
     */
    int addedItemCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // initUI must run first, because the refresh listener below is set on srlContainer, which
        // initUI looks up.
        initUI();
        // Pull-to-refresh restarts the feed and hides the spinner after 200 ms.
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srlContainer.setRefreshing(false);
                    }
                }, 200);
            }
        });

        loadFilm();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the layout manager that is built when rows arrive.
        this.activity = activity;
    }

    /**
     * Clearing films before loadFilm makes the first-page rows replace the old ones instead of
     * following them.
     */
    void refreshFeed(){
        films.clear();
        currentPage = 1;
        loadFilm();
    }

    /**
     * A failed lookup or cast is logged, and any fields after it stay null.
     */
    void initUI() {
        try {
            loadView = (LoadingView) rootView.findViewById(R.id.loadView);
            rvFilm = (RecyclerView) rootView.findViewById(R.id.rvFilm);
            srlContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.srlContainer);
            srlContainer.setColorScheme(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        } catch (Exception ex) {
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }

    void loadFilm() {
        try {
            // A call made while a request is pending returns without doing anything.
            if (!isLoading) {
                isLoading = true;
                RequestQueue queue = MyVolley.getRequestQueue();
                // An empty URL template throws here, and the outer catch logs it.
                if (Const.API_FILM_BY_CATEGORY.length() == 0) {
                    throw new RuntimeException("category null");
                }

                // The timestamp changes every second, so repeated requests for the same page get
                // different URLs.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMddHHmmss", Locale.getDefault());
                String strDate = sdf.format(new Date());


                // The template takes cateid and then currentPage. The stamp is joined with &, so
                // the template must already carry a query string.
                String filmurl = String.format(Const.API_FILM_BY_CATEGORY, cateid, currentPage) + "&rnd=" + strDate;

                Log.d("filmurl", filmurl);

                final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                        (Request.Method.GET, filmurl, null, new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(final JSONArray response) {
                                // Cleared before parsing, so the scroll listener may fetch again
                                // as soon as this handler returns.
                                isLoading = false;
                                if (response != null && response.length() > 0) {
                                    for (int i = 0; i < response.length(); i++) {
                                        // A row with a missing or mistyped field is skipped, and
                                        // the rest of the page is still added.
                                        try {
                                            Film f = new Film();
                                            // Fields are read by key; catId and id must be
                                            // integers, and image, link and tieude strings.
                                            f.setCatId(response.getJSONObject(i).getInt("catId"));
                                            f.setId(response.getJSONObject(i).getInt("id"));
                                            f.setImage(response.getJSONObject(i).getString("image"));
                                            f.setLink(response.getJSONObject(i).getString("link"));
                                            f.setTieude(response.getJSONObject(i).getString("tieude"));
                                            films.add(f);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // With no rows at all, the loading view stays up and the list
                                // stays hidden.
                                if (films.size() > 0) {
                                    loadView.setVisibility(View.GONE);
                                    rvFilm.setVisibility(View.VISIBLE);
                                    // Each successful load builds a new adapter and layout manager
                                    // over the same films list.
                                    adapter = new FilmAdapter(getActivity(), films);
                                    final LinearLayoutManager llm = new LinearLayoutManager(activity);
                                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                                    rvFilm.setLayoutManager(llm);
                                    rvFilm.setAdapter(adapter);
                                    rvFilm.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView,
                                                               int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);
                                            // Worked example: with 20 rows and the last visible
                                            // row at position 17, 20 <= 17 + 3 holds and the next
                                            // page is fetched. At position 16 the test fails.
                                            totalItemCount = llm.getItemCount();
                                            lastVisibleItem = llm.findLastVisibleItemPosition();
                                            if (!isLoading
                                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                                    ) {
                                                loadMore();
                                            }
                                        }
                                    });

                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A pull can then load the feed again.
                                isLoading = false;
                                VolleyLog.d("[NETLOG]", error.getMessage());

                            }
                        });

                // Volley delivers both listeners on the main thread, so isLoading and films are
                // changed only there.
                queue.add(jsonArrayRequest);
            }
        } catch (Exception ex) {
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }

    void loadMore() {
        try {
            // The page number is raised before the request so that the URL below asks for the next
            // page.
            if (currentPage >= 1) {
                currentPage++;
                addedItemCount = 0;

                if (!isLoading) {
                    isLoading = true;

                    // The null entry marks the loading row at the end. Both handlers below remove
                    // it before doing anything else.
                    films.add(null);
                    adapter.notifyItemInserted(films.size() - 1);

                    RequestQueue queue = MyVolley.getRequestQueue();
                    if (Const.API_FILM_BY_CATEGORY.length() == 0) {
                        throw new RuntimeException("category null");
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyyMMddHHmmss", Locale.getDefault());
                    String strDate = sdf.format(new Date());

                    String filmurl = String.format(Const.API_FILM_BY_CATEGORY, cateid, currentPage) + "&rnd=" + strDate;

                    final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                            (Request.Method.GET, filmurl, null, new Response.Listener<JSONArray>() {

                                @Override
                                public void onResponse(final JSONArray response) {
                                    isLoading = false;
                                    // remove loading view
                                    films.remove(films.size() - 1);
                                    // After removal the size equals the placeholder's old index.
                                    // For example, with 10 films plus the placeholder, index 10 is
                                    // removed, the size becomes 10, and item 10 is reported
                                    // removed.
                                    adapter.notifyItemRemoved(films.size());

                                    if (response != null && response.length() > 0) {


                                        for (int i = 0; i < response.length(); i++) {
                                            try {
                                                boolean firstitem = false;
                                                // If the list was empty when this row is added, the
                                                // whole list is redrawn instead of announcing one
                                                // insertion.
                                                if (films.size() == 0)
                                                    firstitem = true;

                                                Film f = new Film();
                                                f.setCatId(response.getJSONObject(i).getInt("catId"));
                                                f.setId(response.getJSONObject(i).getInt("id"));
                                                f.setImage(response.getJSONObject(i).getString("image"));
                                                f.setLink(response.getJSONObject(i).getString("link"));
                                                f.setTieude(response.getJSONObject(i).getString("tieude"));
                                                // New rows go at the end, so a page lands below the
                                                // earlier ones.
                                                films.add(f);

                                                if (firstitem)
                                                    adapter.notifyDataSetChanged();
                                                else
                                                    adapter.notifyItemInserted(films.size() - 1);

                                                // Counts only rows that parsed without error.
                                                addedItemCount += 1;

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // A page with at least one new row ends with a full redraw on
                                    // top of the per-row notices. An empty page leaves the list as
                                    // it was, minus the placeholder.
                                    if (addedItemCount > 0) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    isLoading = false;
                                    // The next scroll asks for this page again.
                                    currentPage--;
                                    // remove loading view
                                    films.remove(films.size() - 1);
                                    adapter.notifyItemRemoved(films.size());

                                    VolleyLog.d("[NETLOG]", error.getMessage());
                                }
                            });

                    queue.add(jsonArrayRequest);
                }
            }
        } catch (Exception ex) {
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }

}

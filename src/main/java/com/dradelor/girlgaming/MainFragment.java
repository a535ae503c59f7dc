/*
 * Shows a paged, pull-to-refresh feed of films for one category. loadFilm fetches a page as a JSON
 * array, parses each object into a Film in the shared films list and, if the list is not empty,
 * installs a FilmAdapter and a scroll listener. The scroll listener calls loadMore when the user
 * nears the end. loadMore appends a null entry as a loading row, fetches the next page and
 * replaces the row with the new films. isLoading is set before each request and cleared in every
 * callback, so only one request is in flight at a time.
 */
package com.dradelor.girlgaming;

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
    RecyclerView rvFilm;
    FilmAdapter adapter;
    SwipeRefreshLayout srlContainer;
    /**
     * Shared by reference with the adapter. A trailing null marks the loading row while loadMore
     * waits.
     */
    ArrayList<Film> films = new ArrayList<Film>();
    /**
     * While true, no new page request is started. It is cleared when a response or an error arrives.
     */
    private boolean isLoading = false;
    /**
     * loadMore fires once the last visible position is within this many items of the end of the
     * list.
     */
    private int visibleThreshold = 3;
    /**
     * Page number sent to the API, starting at 1. refreshFeed sets it back to 1.
     */
    int currentPage = 1;
    int currentLoad = 0;
    /**
     * Category id, formatted into the API URL together with currentPage.
     */
    int cateid = 0;
    Activity activity;
    /**
     * Number of films parsed from the current loadMore response. It is reset on each call.
     */
    int addedItemCount = 0;
    LoadingView loadView;


    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initUI();
        srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts the feed and hides the spinner after 200 ms.
                refreshFeed();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (after 200 milliseconds)
                        srlContainer.setRefreshing(false);
                    }
                }, 200);
            }
        });
        // The first page is requested as soon as the view exists.
        loadFilm();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the layout manager built in loadFilm's response.
        this.activity = activity;
    }

    /**
     * Empties the list and restarts at page one. If a request is still in flight, loadFilm does
     * nothing because isLoading is set.
     */
    void refreshFeed() {
        films.clear();
        currentPage = 1;
        loadFilm();

    }

    /**
     * Looks up the views and sets the refresh colours. Any exception here is only logged.
     */
    void initUI() {
        try {
            loadView = (LoadingView) rootView.findViewById(R.id.loadView);
            rvFilm = (RecyclerView) rootView.findViewById(R.id.rvFilm);
            srlContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.srlContainer);
            // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
            srlContainer.setColorScheme(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        } catch (Exception ex) {
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }

    void loadFilm() {
        try {
            if (!isLoading) {
                isLoading = true;
                RequestQueue queue = MyVolley.getRequestQueue();
                // An empty URL template is treated as an error. The throw lands in the catch at
                // the end of this method, where it is logged.
                if (Const.API_FILM_BY_CATEGORY.length() == 0)
                {
                    throw new RuntimeException("category null");
                }



                // Adding the current time to the query makes the request URL change from one
                // second to the next, so a response cached for an earlier URL is not served again.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String dateTime = dateFormat.format(new Date());

                // The template takes cateid first and currentPage second, for example 0 and 1 on
                // the first load, and then the rnd parameter is appended.
                String filmurl = String.format(Const.API_FILM_BY_CATEGORY, cateid , currentPage) + "&rnd="+dateTime;
                Log.d("filmurl", filmurl);
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, filmurl, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // Cleared first, so later scrolls can page even if parsing below
                                // fails partway.
                                isLoading = false;
                                if (response != null && response.length() > 0) {
                                    // A malformed object is skipped after its stack trace is
                                    // printed, and the other objects are still added.
                                    for (int i = 0; i < response.length(); i++) {
                                        try {
                                            Film film = new Film();
                                            film.setCatId(response.getJSONObject(i).getInt("catId"));
                                            film.setId(response.getJSONObject(i).getInt("id"));
                                            film.setImage(response.getJSONObject(i).getString("image"));
                                            film.setLink(response.getJSONObject(i).getString("link"));
                                            film.setTieude(response.getJSONObject(i).getString("tieude"));
                                            films.add(film);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Each successful response with films builds a new adapter and
                                // layout manager over the same films list and registers a scroll
                                // listener. If the list is still empty, the loading view stays up.
                                if (films.size() > 0) {
                                    loadView.setVisibility(View.GONE);
                                    rvFilm.setVisibility(View.VISIBLE);
                                    adapter = new FilmAdapter(getActivity(), films);
                                    final LinearLayoutManager llm = new LinearLayoutManager(activity);
                                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                                    rvFilm.setLayoutManager(llm);
                                    rvFilm.setAdapter(adapter);
                                    rvFilm.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);

                                            // Example: with 10 items and the last visible item at
                                            // position 7, 10 <= 7 + 3 holds, so the next page is
                                            // requested.
                                            totalItemCount = llm.getItemCount();
                                            lastVisibleItem = llm.findLastVisibleItemPosition();
                                            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                                loadMore();
                                            }
                                        }
                                    });
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A pull can then load the feed again.
                        isLoading = false;
                        VolleyLog.d("[NETLOG]", volleyError.getMessage());
                    }


                });
                queue.add(jsonArrayRequest);
            }

        } catch (Exception ex) {
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }

    /**
     * Written by the scroll listener on each scroll and read only there.
     */
    private int lastVisibleItem, totalItemCount;

    void loadMore() {

        try {
            // Paging goes ahead from the first page on. Each call that passes advances the page
            // before its request is sent.
            if (currentPage >= 1) {
                currentPage++;
                addedItemCount = 0;
                if (!isLoading) {
                    isLoading = true;
                    // A null entry shows the loading row while the next page is fetched
                    films.add(null);
                    // Tells the adapter the null entry was added, so the progress row appears at
                    // the end.
                    adapter.notifyItemInserted(films.size() - 1);
                    RequestQueue queue = MyVolley.getRequestQueue();
                    if (Const.API_FILM_BY_CATEGORY.length() == 0)
                    {
                        throw new RuntimeException("category null");
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String dateTime = dateFormat.format(new Date());

                    String filmurl = String.format(Const.API_FILM_BY_CATEGORY, cateid , currentPage) + "&rnd="+dateTime;
                    JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, filmurl, null,

                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    isLoading = false;
                                    // Removes the trailing null added before the request. After
                                    // removal, films.size() equals its old index: for example, 10
                                    // films plus the null give size 11, then 10, and position 10
                                    // is reported removed.
                                    films.remove(films.size() - 1);
                                    adapter.notifyItemRemoved(films.size());
                                    if (response != null && response.length() > 0) {
                                        for (int i = 0; i < response.length(); i++) {
                                            boolean firstload = false;
                                            try {
                                                // When the list is empty, the first film is
                                                // announced with a full rebind instead of a single
                                                // insert.
                                                if (films.size() == 0) {
                                                    firstload = true;
                                                }
                                                Film film = new Film();
                                                film.setCatId(response.getJSONObject(i).getInt("catId"));
                                                film.setId(response.getJSONObject(i).getInt("id"));
                                                film.setImage(response.getJSONObject(i).getString("image"));
                                                film.setLink(response.getJSONObject(i).getString("link"));
                                                film.setTieude(response.getJSONObject(i).getString("tieude"));
                                                // New items go at the end, so this page follows the
                                                // earlier ones in response order.
                                                films.add(film);

                                                if (firstload) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    adapter.notifyItemInserted(films.size() - 1);
                                                }
                                                // Counts the films parsed from this page. Any count
                                                // above zero causes one more full rebind below.
                                                addedItemCount++;

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (addedItemCount > 0) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            isLoading = false;
                            // The next scroll asks for this page again.
                            currentPage--;
                            // Takes the loading row back out and reports its old position, as the
                            // success path does.
                            films.remove(films.size() - 1);
                            adapter.notifyItemRemoved(films.size());
                            VolleyLog.d("[NETLOG]", volleyError.getMessage());
                        }
                    }

                    );
                    queue.add(jsonArrayRequest);
                }
            }
        } catch (Exception ex) {
            // Failures while starting the request, such as an empty URL template, are only logged.
            Log.v("Exception", "EX: " + ex.getMessage());
        }
    }
}

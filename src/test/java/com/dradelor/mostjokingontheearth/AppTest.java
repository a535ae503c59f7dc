/*
 * Robolectric tests of the feed, paging, pull to refresh and the film player, run against a local
 * FilmServer. Before each test a fresh FilmServer starts over an empty temporary films.json and
 * Const.API_FILM_BY_CATEGORY is pointed at it. The launcher activity is then opened through
 * AppStart, and AppStart.waitFor runs the main looper until a condition on the screen holds. The
 * server reads its file again for every request, so serve can rewrite the data, or the test can
 * delete it, partway through a test to change what the next page request gets. The titles and
 * endsWithLoadingRow helpers read what the list shows.
 */
package com.dradelor.mostjokingontheearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import server.FilmServer;
import utils.Const;
import utils.MyVolley;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Path data;
    private FilmServer server;
    /**
     * Caches, for each adapter view type, whether that type's row is the loading row. JUnit makes
     * a new AppTest for each test, so the cache starts empty every time.
     */
    private final Map<Integer, Boolean> loadingViewTypes = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        data = tmp.newFile("films.json").toPath();
        // Port 0 makes the server pick a free port, so it never clashes with the fixed port in
        // Const's starting value.
        server = new FilmServer(0, data);
        // Const's field is static and not final, so it is rewritten here, before anything is
        // launched, to send the app's requests to this server while keeping the two %d slots for
        // category and page.
        Const.API_FILM_BY_CATEGORY = "http://localhost:" + server.getPort() + "/film?cateid=%d&page=%d";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedShowsFirstPageAndSkipsIncompleteFilm() throws Exception {
        // The second film has no link key, and the expected titles show that the feed leaves such
        // a film out.
        serve(film(0, 1, "One"), "{\"catId\":0,\"id\":2,\"image\":\"i\",\"tieude\":\"No link\"}",
                film(0, 3, "Three"));
        Activity activity = AppStart.launch();
        final RecyclerView rvFilm = activity.findViewById(R.id.rvFilm);

        AppStart.waitFor(() -> titles(rvFilm).size() == 2);

        assertEquals(Arrays.asList("One", "Three"), titles(rvFilm));
        assertEquals(View.GONE, activity.findViewById(R.id.loadView).getVisibility());
    }

    @Test
    public void emptyAnswerLeavesTheLoadingView() throws Exception {
        // With no arguments, serve writes [], so the first page is empty.
        serve();
        // The listener is registered before launch so that the finish of the first request is not
        // missed.
        final List<Request<?>> finished = finishedRequests();
        Activity activity = AppStart.launch();
        AppStart.waitFor(() -> !finished.isEmpty());

        // With nothing to show, the loading view stays up and the list stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvFilm).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageBelowAndAFailedPageAgain() throws Exception {
        // Seven films at FilmServer.PAGE_SIZE 5 make page 1 hold Film 1 to Film 5 and page 2 hold
        // Film 6 and Film 7.
        String[] films = new String[7];
        for (int i = 0; i < films.length; i++) {
            films[i] = film(0, i + 1, "Film " + (i + 1));
        }
        serve(films);
        Activity activity = AppStart.launch();
        final RecyclerView rvFilm = activity.findViewById(R.id.rvFilm);
        AppStart.waitFor(() -> rvFilm.getAdapter() != null);

        // With the file gone, reading it throws, and the server answers the next request with
        // status 500.
        Files.delete(data);
        scrollToEnd(rvFilm);
        // The loading row first appears below the list, then goes once the page fails. The count
        // of 5 shows that the failed page added no rows and left no loading row behind.
        AppStart.waitFor(() -> endsWithLoadingRow(rvFilm));
        AppStart.waitFor(() -> !endsWithLoadingRow(rvFilm));
        assertEquals(5, rvFilm.getAdapter().getItemCount());

        // Scrolling up and down again asks for the failed page once more.
        serve(films);
        rvFilm.scrollToPosition(0);
        // Waiting for layout here makes the next scroll a fresh arrival at the end of the list.
        AppStart.waitFor(() -> !rvFilm.isLayoutRequested());
        scrollToEnd(rvFilm);
        AppStart.waitFor(() -> endsWithLoadingRow(rvFilm));
        // Seven rows are five from page 1 plus two from page 2.
        AppStart.waitFor(() -> !endsWithLoadingRow(rvFilm) && rvFilm.getAdapter().getItemCount() == 7);
        scrollToEnd(rvFilm);
        AppStart.waitFor(() -> titles(rvFilm).contains("Film 7"));
        // Page 2 was added below page 1, so at the end of the list the rows on screen are exactly
        // Film 6 and then Film 7.
        assertEquals(Arrays.asList("Film 6", "Film 7"), titles(rvFilm));
    }

    @Test
    public void pullToRefreshShowsWhatTheServerNowHasAlsoAfterAFailedLoad() throws Exception {
        // Deleting the file before launch makes the very first load fail.
        Files.delete(data);
        final List<Request<?>> finished = finishedRequests();
        Activity activity = AppStart.launch();
        AppStart.waitFor(() -> !finished.isEmpty());
        // The data is written only after that failure, so only a refresh can bring "Old" to the
        // screen.
        serve(film(0, 1, "Old"));
        final SwipeRefreshLayout srlContainer = activity.findViewById(R.id.srlContainer);
        pull(srlContainer);
        final RecyclerView rvFilm = activity.findViewById(R.id.rvFilm);
        AppStart.waitFor(() -> titles(rvFilm).equals(Arrays.asList("Old")) && !endsWithLoadingRow(rvFilm)
                && !srlContainer.isRefreshing());

        // The file now holds only new films, so the refresh must replace the list and not add to
        // it.
        serve(film(0, 2, "New one"), film(0, 3, "New two"));
        pull(srlContainer);
        AppStart.waitFor(() -> titles(rvFilm).equals(Arrays.asList("New one", "New two"))
                && !srlContainer.isRefreshing());
    }

    @Test
    public void playButtonOpensTheFilmAndLeavingReleasesThePlayer() throws Exception {
        serve(film(0, 1, "One"));
        Activity main = AppStart.launch();
        final RecyclerView rvFilm = main.findViewById(R.id.rvFilm);
        AppStart.waitFor(() -> titles(rvFilm).equals(Arrays.asList("One")));

        rvFilm.getChildAt(0).findViewById(R.id.ivPlay).performClick();
        ActivityController<? extends Activity> film = AppStart.openStarted(main);
        VideoView video = videoView(film.get());
        // This is the link that film(0, 1, "One") builds.
        assertEquals("http://localhost:1/1.mp4", shadowOf(video).getVideoURIString());

        film.get().findViewById(R.id.videocontroller1).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Back only marks the activity as finishing; the player stops once pause, stop and destroy
        // have run.
        film.get().onBackPressed();
        assertTrue(film.get().isFinishing());
        film.pause().stop().destroy();
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        rvFilm.getChildAt(0).findViewById(R.id.ivPlay).performClick();
        film = AppStart.openStarted(main);
        video = videoView(film.get());
        // Home also finishes the activity, and here playback is already stopped before any
        // lifecycle step runs.
        shadowOf(film.get()).clickMenuItem(android.R.id.home);
        assertTrue(film.get().isFinishing());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());

        // Restored after the process died, with no feed behind it. Back picks an ad at random
        // 6 times in 11, so it is pressed often enough to reach that.
        ResourcesManager.prepareManager(null);
        // If each press picks an ad 6 times in 11, the chance that none of the 30 presses does is
        // (5/11)^30, about 5e-11.
        for (int i = 0; i < 30; i++) {
            // The activity is built with a default intent, so no film is handed to it.
            film = Robolectric.buildActivity(FilmActivity.class).setup();
            film.get().onBackPressed();
            assertTrue(film.get().isFinishing());
        }
    }

    private static VideoView videoView(Activity film) {
        // The player view holds its VideoView as a child, so the first child that is a VideoView
        // is returned.
        ViewGroup player = film.findViewById(R.id.videocontroller1);
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof VideoView) {
                return (VideoView) player.getChildAt(i);
            }
        }
        throw new AssertionError("no VideoView in the player");
    }

    private static List<Request<?>> finishedRequests() {
        final List<Request<?>> finished = new ArrayList<>();
        // The queue already exists here because the application's onCreate has run before the test
        // body.
        MyVolley.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request);
            }
        });
        return finished;
    }

    private void serve(String... films) throws IOException {
        // Files.write creates the file again if a test deleted it and overwrites it otherwise. The
        // films go into one JSON array, so no arguments gives [].
        Files.write(data, Arrays.asList("[" + String.join(",", films) + "]"), StandardCharsets.UTF_8);
    }

    private static String film(int catId, int id, String title) {
        return "{\"catId\":" + catId + ",\"id\":" + id + ",\"image\":\"http://localhost:1/" + id
                + ".jpg\",\"link\":\"http://localhost:1/" + id + ".mp4\",\"tieude\":\"" + title + "\"}";
    }

    private static void scrollToEnd(RecyclerView rvFilm) {
        rvFilm.scrollToPosition(rvFilm.getAdapter().getItemCount() - 1);
    }

    /**
     * Whether the list's last row is bound from the loading layout. Each view type's row is made
     * once, as every new row queues a task on the main looper.
     */
    private boolean endsWithLoadingRow(RecyclerView rvFilm) {
        RecyclerView.Adapter adapter = rvFilm.getAdapter();
        // The last position is the one that holds a loading row while a page is being fetched.
        int viewType = adapter.getItemViewType(adapter.getItemCount() - 1);
        return loadingViewTypes.computeIfAbsent(viewType,
                type -> adapter.createViewHolder(rvFilm, type).itemView.findViewById(R.id.progressBar1) != null);
    }

    /** A finger drags down from the top of the list and lets go. */
    private static void pull(ViewGroup view) throws ReflectiveOperationException {
        long time = SystemClock.uptimeMillis();
        // The finger moves from y 10 to y 450, a drag of 440 pixels down, with events 10 ms apart,
        // and lifts at 60 ms.
        int[] ys = {10, 60, 150, 300, 450};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 100, 450, 0));
        // The host draws no frames, so the spinner's animation is run to its end here, as drawing
        // would run it, ending with the view's own onAnimationEnd.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Animation animation = child.getAnimation();
            if (animation != null) {
                long now = AnimationUtils.currentAnimationTimeMillis();
                animation.getTransformation(now, new Transformation());
                // The first call starts the animation's clock at now, and the second, one duration
                // later, brings it to its end.
                animation.getTransformation(now + animation.getDuration(), new Transformation());
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                // onAnimationEnd is protected in View, so it is reached through reflection.
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(child);
            }
        }
    }

    /** The titles of the film rows on screen, in order. */
    private static List<String> titles(RecyclerView rvFilm) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rvFilm.getChildCount(); i++) {
            TextView tvMessage = rvFilm.getChildAt(i).findViewById(R.id.tvMessage);
            // Only film rows have tvMessage, so the loading row adds no title.
            if (tvMessage != null) {
                titles.add(tvMessage.getText().toString());
            }
        }
        return titles;
    }
}

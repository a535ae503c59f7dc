package com.dradelor.mostjokingontheearth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.FilmServer;
import utils.Const;

/**
 * The app's start here, with Robolectric as the host; not one of the tests. It starts the film
 * server stand-in where utils.Const points, opens the launcher as the manifest names it, waits for
 * the feed and prints the title of each row of the main screen, in order, then stops the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = new URL(Const.API_FILM_BY_CATEGORY).getPort();
        FilmServer server = new FilmServer(port, Paths.get("stubs/server/films.json"));
        try {
            Activity activity = launch();
            final View loadView = activity.findViewById(R.id.loadView);
            waitFor(() -> loadView.getVisibility() == View.GONE);
            RecyclerView rvFilm = activity.findViewById(R.id.rvFilm);
            RecyclerView.Adapter adapter = rvFilm.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(rvFilm, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                TextView tvMessage = row.itemView.findViewById(R.id.tvMessage);
                if (tvMessage != null) {
                    System.out.println(tvMessage.getText());
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Opens the activity that the manifest names as the launcher, as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent).get();
    }

    /** Opens the activity that from last asked to start, as Android does. */
    static ActivityController<? extends Activity> openStarted(Activity from) throws ClassNotFoundException {
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Runs the main looper one task at a time, each at its own time, until done holds; frames and
     * Volley's answers come through it. While it has nothing to run, the other threads go on.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            if (mainLooper.isIdle()) {
                Thread.sleep(5);
            }
            mainLooper.runOneTask();
        }
    }
}

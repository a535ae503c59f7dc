/*
 * Stand-in for the JCVideoPlayer library's player view, whose served versions take another setUp.
 * Only the members the app calls; playback is handed on to Android's own VideoView.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

    /** Every player that was set up and not yet released. */
    private static final List<JCVideoPlayer> PLAYERS = new ArrayList<>();

    private final VideoView videoView;
    private final TextView titleView;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setOnClickListener(this);
    }

    /**
     * Loads the film at url; the title shows over the player only when ifShowTitle is set.
     */
    public void setUp(String url, String thumb, String title, boolean ifShowTitle) {
        videoView.setVideoURI(Uri.parse(url));
        titleView.setText(title);
        titleView.setVisibility(ifShowTitle ? VISIBLE : GONE);
        if (!PLAYERS.contains(this)) {
            PLAYERS.add(this);
        }
    }

    /** A tap on the player starts the film. */
    @Override
    public void onClick(View v) {
        videoView.start();
    }

    public void release() {
        videoView.stopPlayback();
        PLAYERS.remove(this);
    }

    public static void releaseAllVideos() {
        for (JCVideoPlayer player : new ArrayList<>(PLAYERS)) {
            player.release();
        }
    }
}

/*
 * Feeds a RecyclerView from a list of Film entries in which a null entry stands for a loading row.
 * getItemViewType maps null to the loading type and any film to the video type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in the title, loads the thumbnail
 * through Fresco and wires up the play button. The list is held by reference, so the owner can
 * append films or put a null at its end and then call the notify methods. Tapping play stores the
 * film in the application object before FilmActivity starts.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ocpsoft.pretty.time.PrettyTime;
import com.dradelor.girlgaming.R;
import com.dradelor.mostjokingontheearth.FilmActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import model.Film;

import utils.AppApplication;

public class FilmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list. The adapter reads that list without
     * copying it, so the caller's changes show up after a notify call.
     */
    List<Film> data = Collections.emptyList();
    /**
     * Type code for the progress row. It is only compared inside this adapter, so any value
     * distinct from TYPE_FILM works.
     */
    private static final int VIEW_TYPE_LOADING = 99;

    private final static int
            TYPE_FILM = 0;

    private final Context context;
    private final LayoutInflater inflater;
    PrettyTime p ;
    public FilmAdapter(Context context, List<Film> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        p = new PrettyTime(new Locale("vn"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_FILM:
                View v = inflater.inflate(R.layout.item_feed_video, parent, false);
                holder = new VideoViewHolder(v);
                break;

            case VIEW_TYPE_LOADING:
                View view = inflater.inflate(R.layout.item_loading_layout, parent, false);
                holder = new LoadingViewHolder(view);

                break;

            // Unknown view types fall back to the video row layout.
            default:
                View v1 = inflater.inflate(R.layout.item_feed_video, parent, false);
                holder = new VideoViewHolder(v1);
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // For a loading row this is null. It is only dereferenced in the film branch below.
            final Film current = data.get(position);
            if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            } else {
                final DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
                viewHolder.tvMessage.setText(current.getTieude());

                switch (getItemViewType(position)) {
                    case TYPE_FILM:

                        final VideoViewHolder videoViewHolder = (VideoViewHolder)holder;


                        // Resizes the drawee to the image's own proportions once a frame is known.
                        // For example, a 640 x 360 image gives 640 / 360 ≈ 1.78. The float cast
                        // keeps the division from truncating to 1.
                        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    @Nullable ImageInfo imageInfo,
                                    @Nullable Animatable anim) {
                                // Skips the resize when Fresco reports no image info for the final
                                // image.
                                if (imageInfo == null) {
                                    return;
                                }
                                videoViewHolder.ivImageOne.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }

                            // With progressive rendering on, partial frames arrive here before the
                            // final one, so the row takes its shape early.
                            @Override
                            public void onIntermediateImageSet(String id,
                                                               @Nullable ImageInfo imageInfo) {
                                videoViewHolder.ivImageOne.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {

                            }
                        };

                        // Progressive rendering lets the image show in stages as it downloads, and
                        // each stage goes through onIntermediateImageSet.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(current.getImage()))
                                .setProgressiveRenderingEnabled(true)
                                .build();

                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(controllerListener)
                                .setImageRequest(imageRequest)
                                .build();
                        // Setting a new controller makes a recycled holder show this row's image
                        // instead of the one it last bound.
                        videoViewHolder.ivImageOne.setController(controller);



                        // The Intent carries no extras, so the application object is the only
                        // channel through which the film reaches the started activity.
                        videoViewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((AppApplication) context.getApplicationContext()).setClickedFilm(current);
                                Intent myIntent = new Intent(context, FilmActivity.class);
                                context.startActivity(myIntent);
                            }
                        });

                        break;
                    default:

                        break;
                }

                // Tagging the row view with its film lets code that holds only the view find the
                // bound item.
                viewHolder.itemView.setTag(current);

            }
        } catch (Exception ex) {
            // Any failure while binding is only logged. That row is left as it was, and the rest
            // of the list keeps working.
            Log.v("Exception", "EX: "+ex.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder for the loading row
        Film current = data.get(position);
        if (current == null) {
            return VIEW_TYPE_LOADING;
        }

        return TYPE_FILM;
    }

    /**
     * Holder for the loading row. onBindViewHolder switches its spinner to indeterminate.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Film row holder that adds the Fresco thumbnail and the play button to the text views of
     * DefaultViewHolder.
     */
    public static class VideoViewHolder extends DefaultViewHolder {
        SimpleDraweeView ivImageOne;
        ImageView ivPlay;
        public VideoViewHolder(View itemView) {
            super(itemView);
            ivImageOne = (SimpleDraweeView) itemView.findViewById(R.id.ivImageOne);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
        }
    }

    /**
     * Base holder for film rows. Binding sets only tvMessage, which shows the film title.
     */
    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTimestamp;
        TextView tvMessage;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            tvTimestamp = (TextView) itemView.findViewById(R.id.tvTimestamp);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
        }
    }

}

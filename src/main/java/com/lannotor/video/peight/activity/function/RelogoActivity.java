/*
 * Lets the user mark a rectangle over a looping video and writes a copy with that area filled in
 * by the ffmpeg delogo filter. initViews reads the source path from the intent, starts playback
 * and shows instructions. The first onPrepared sizes the crop view to the video's aspect ratio.
 * The save button maps the crop window from crop-view pixels to video pixels, builds the command
 * and runs it. The callback then runs on the UI thread and either deletes the output file or scans
 * it, opens it in a player and closes this screen.
 */
package com.lannotor.video.peight.activity.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ViewIds;
import com.lannotor.video.peight.activity.SimplePlayer;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.lannotor.video.peight.entity.RefreshEvent;
import com.lannotor.video.peight.util.FileUtils;
import com.lannotor.video.peight.util.GalleryUtils;

import editor.CutCallback;
import editor.FfmpegCommand;

import kotlin.TuplesKt;

import java.util.HashMap;

/**
 * 视频去水印
 */
public final class RelogoActivity extends AdBaseActivity {
    /**
     * Holds the start helper other code uses to launch this screen.
     */
    public static final Companion companion = new Companion();
    /**
     * The delogo rectangle in video pixels, filled only by applyDelogo; cropWidth and cropHeight
     * are sizes measured from cropX and cropY, not far-corner positions.
     */
    private float cropWidth;
    /**
     * Created on first use and read and written only by findViewCached.
     */
    private HashMap viewCache;
    private String videoPath;
    /**
     * Video size as reported by the player, set on the first prepare and used to scale the crop
     * window.
     */
    private int videoHeight;
    /**
     * Set once the crop view has been sized, so later prepare callbacks leave its layout and
     * bitmap alone.
     */
    private boolean videoSizeKnown;
    private int videoWidth;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume and onPrepared;
     * it is 0 until the first pause, so playback first starts from the beginning.
     */
    private int savedPosition;
    private float cropHeight;
    private float cropY;
    private float cropX;

    /**
     * Static bridge the save button's listener calls to start processing.
     */
    public static final void onSaveClick(RelogoActivity activity) {
        activity.applyDelogo();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Starts this activity with the path under the "videoPath" extra that initViews reads;
         * with a null context it does nothing.
         */
        public final void start(Context context, String path) {
            if (context != null) {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, RelogoActivity.class, new kotlin.Pair[]{TuplesKt.to("videoPath", path)});
            }
        }
    }

    /**
     * The prepare listener is installed before playVideo sets the path, so it is in place for the
     * first prepare.
     */
    private final void setupVideoView() {
        VideoView video_view = (VideoView)this.findViewCached(ViewIds.video_view);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public final void onPrepared(MediaPlayer it) {
                // Seeks and starts only when the view is idle, so a prepare during playback does
                // not jump back.
                if (!video_view.isPlaying()) {
                    video_view.seekTo(RelogoActivity.this.savedPosition);
                    video_view.start();
                }

                // Size the crop view to the video's aspect ratio once
                if (!RelogoActivity.this.videoSizeKnown) {
                    RelogoActivity activity = RelogoActivity.this;
                    activity.videoWidth = it.getVideoWidth();
                    RelogoActivity.this.videoHeight = it.getVideoHeight();
                    View paramsView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    ViewGroup.LayoutParams params = paramsView.getLayoutParams();
                    // Fits the crop view inside its current bounds at the video's aspect ratio.
                    // Example: a 1920x1080 video (about 1.78) in a 1080x1200 view (0.9) is wider,
                    // so width stays 1080 and height becomes about 607; a 720x1280 video (0.5625)
                    // is narrower, so height stays 1200 and width becomes 675.
                    float videoRatio = (float)RelogoActivity.this.videoWidth / (float)RelogoActivity.this.videoHeight;
                    View ratioView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    float viewRatio = (float)ratioView.getWidth() / (float)RelogoActivity.this.findViewCached(ViewIds.crop_view).getHeight();
                    View cropView;
                    int height;
                    if (videoRatio > viewRatio) {
                        cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                        params.width = cropView.getWidth();
                        cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                        height = (int)((float)cropView.getWidth() / videoRatio);
                    } else {
                        cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                        params.width = (int)(videoRatio * (float)cropView.getHeight());
                        cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                        height = cropView.getHeight();
                    }

                    params.height = height;
                    cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    cropView.setLayoutParams(params);
                    cropView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    // A blank bitmap of exactly the fitted size gives the crop view an image to
                    // frame, so its crop window covers only the video area.
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, config);
                    ((CropImageView)cropView).setImageBitmap(bitmap);
                    RelogoActivity.this.videoSizeKnown = true;
                }

            }
        });
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        this.playVideo(videoView, this.videoPath);
    }

    /**
     * Loops the clip through LoopCompletionListener, which seeks to 0 and restarts it on
     * completion.
     */
    private final void playVideo(VideoView videoView, String path) {
        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(new LoopCompletionListener(videoView));
        videoView.start();
    }

    /**
     * Pauses the preview and shows the tip dialog. It then converts the crop window to video
     * pixels and passes the ffmpeg command to FfmpegCommand.execute with the source duration and a
     * callback bound to the output path.
     */
    private final void applyDelogo() {
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        if (videoView.isPlaying()) {
            ((VideoView)this.findViewCached(ViewIds.video_view)).pause();
        }

        this.showTipDialog("");
        // Map the crop window from view coordinates to video pixels
        float specX = com.edmodo.cropper.cropwindow.edge.Edge.LEFT.getCoordinate() * (float)this.videoWidth;
        View cropView = this.findViewCached(ViewIds.crop_view);
        this.cropX = specX / (float)cropView.getWidth();
        float specY = com.edmodo.cropper.cropwindow.edge.Edge.TOP.getCoordinate() * (float)this.videoHeight;
        cropView = this.findViewCached(ViewIds.crop_view);
        this.cropY = specY / (float)cropView.getHeight();
        float specWidth = com.edmodo.cropper.cropwindow.edge.Edge.RIGHT.getCoordinate() * (float)this.videoWidth;
        cropView = this.findViewCached(ViewIds.crop_view);
        // Width and height are the far edge in video pixels minus the near edge, because delogo
        // takes a size rather than a second corner.
        this.cropWidth = specWidth / (float)cropView.getWidth() - this.cropX;
        float specHeight = com.edmodo.cropper.cropwindow.edge.Edge.BOTTOM.getCoordinate() * (float)this.videoHeight;
        cropView = this.findViewCached(ViewIds.crop_view);
        this.cropHeight = specHeight / (float)cropView.getHeight() - this.cropY;
        App app = App.getContext();
        // A unique name in the app's work directory keeps repeated saves from overwriting earlier
        // results.
        String savePath = app.getWorkPath() + "/video_" + FileUtils.getUniqueName() + ".mp4";
        // The float fields are appended as decimal text, such as x=200.0; show=0 tells delogo not
        // to draw an outline around the area.
        String commands = "-i " + this.videoPath + " -filter_complex delogo=x=" + this.cropX + ":y=" + this.cropY + ":w=" + this.cropWidth + ":h=" + this.cropHeight + ":show=0 " + savePath;
        FfmpegCommand.execute(commands, FfmpegCommand.duration(this.videoPath), this.createProgressCallback(savePath));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fun_relogo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).setTitle("视频去水印");
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                RelogoActivity.this.finish();
            }
        }));
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                RelogoActivity.onSaveClick(RelogoActivity.this);
            }
        }));
        // The path must be read before setupVideoView, which passes it straight to playVideo.
        this.videoPath = this.getIntent().getStringExtra("videoPath");
        this.setupVideoView();
        FrameLayout firstContainer = (FrameLayout)this.findViewCached(ViewIds.first_container);
        FrameLayout secondContainer = (FrameLayout)this.findViewCached(ViewIds.second_container);
        this.showBanner(firstContainer, secondContainer);
        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder dialogBuilder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setMessage("拖动框到需要去除水印的区域，保存即可！");
        dialogBuilder.addAction("确定", DismissDialogListener.INSTANCE);
        dialogBuilder.show();
    }

    /**
     * Looks up a view once and then reuses it. A null result is stored too, but it fails the null
     * check, so a missing view is searched for again on each call.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * savePath is captured so that both outcomes act on the same output file.
     */
    protected final CutCallback createProgressCallback(final String savePath) {
        return (CutCallback)(new CutCallback() {
            @Override
            public void onProgress(float progress) {
                // Progress is only logged; the tip dialog is not updated.
                System.out.println("progress: " + progress);
            }

            @Override
            public void onFailure() {
                System.out.println("onFailure: ");
                // The dialog, media-store and toast work is posted to the UI thread.
                RelogoActivity.this.runOnUiThread((Runnable)(new Runnable() {
                    public final void run() {
                        RelogoActivity.this.dismissTipDialog();
                        // Removes any media-store entry for the output and deletes the file, so a
                        // failed run leaves nothing at savePath.
                        GalleryUtils.removeFromMediaStore(RelogoActivity.this.context, savePath);
                        GalleryUtils.removeFromMediaStore(RelogoActivity.this.context, savePath);
                        FileUtils.deleteFile(savePath);
                        Toast.makeText(RelogoActivity.this.activity, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_LONG).show();
                    }
                }));
            }

            @Override
            public void onSuccess() {
                System.out.println("onSuccess: ");
                RelogoActivity.this.runOnUiThread((Runnable)(new Runnable() {
                    public final void run() {
                        RelogoActivity.this.dismissTipDialog();
                        // Scans the new file so it appears in the gallery, opens it in
                        // SimplePlayer, posts a RefreshEvent and then closes this screen.
                        GalleryUtils.scanFile(RelogoActivity.this.context, savePath);
                        SimplePlayer.launch(RelogoActivity.this.context,savePath);
                        Toast.makeText(RelogoActivity.this.activity, "保存成功", Toast.LENGTH_LONG).show();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    }
                }));
            }
        });
    }

    protected void onPause() {
        // The position is saved only while playing; if the preview is already paused, the earlier
        // savedPosition is kept.
        if (((VideoView)this.findViewCached(ViewIds.video_view)).isPlaying()) {
            this.savedPosition = ((VideoView)this.findViewCached(ViewIds.video_view)).getCurrentPosition();
            ((VideoView)this.findViewCached(ViewIds.video_view)).pause();
        }

        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Restarts from savedPosition whenever the view is idle on resume, which also restarts a
        // preview paused by applyDelogo.
        if (!((VideoView)this.findViewCached(ViewIds.video_view)).isPlaying()) {
            ((VideoView)this.findViewCached(ViewIds.video_view)).seekTo(this.savedPosition);
            ((VideoView)this.findViewCached(ViewIds.video_view)).start();
        }

    }
}

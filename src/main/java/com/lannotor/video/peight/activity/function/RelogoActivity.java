package com.lannotor.video.peight.activity.function;

import Jni.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.App;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ViewIds;
import com.lannotor.video.peight.activity.SimplePlayer;
import com.lannotor.video.peight.base.BaseActivity;
import com.lannotor.video.peight.entity.RefreshEvent;
import com.lannotor.video.peight.util.FileUtils;
import com.lannotor.video.peight.util.GalleryUtils;

import d.e_2;

import i.m;

import java.util.HashMap;

/**
 * 视频去水印
 */
public final class RelogoActivity extends BaseActivity {
    public static final Companion companion = new Companion();
    private float cropWidth;
    private HashMap viewCache;
    private String videoPath;
    private int videoHeight;
    private boolean videoSizeKnown;
    private int videoWidth;
    private int savedPosition;
    private float cropHeight;
    private float cropY;
    private float cropX;

    public static final void onSaveClick(RelogoActivity activity) {
        activity.applyDelogo();
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start3(Context context, String path) {
            if (context != null) {
                org.jetbrains.anko.b.a.c(context, RelogoActivity.class, new i.i_2[]{m.a("videoPath", path)});
            }
        }
    }

    private final void setupVideoView() {
        VideoView video_view = (VideoView)this.findViewCached(ViewIds.video_view);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public final void onPrepared(MediaPlayer it) {
                if (!video_view.isPlaying()) {
                    video_view.seekTo(RelogoActivity.this.savedPosition);
                    video_view.start();
                }

                // Size the crop view to the video's aspect ratio once
                if (!RelogoActivity.this.videoSizeKnown) {
                    RelogoActivity activity = RelogoActivity.this;
                    activity.videoWidth = it.getVideoWidth();
                    RelogoActivity.this.videoHeight = it.getVideoHeight();
                    ImageView paramsView = (ImageView)RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    ViewGroup.LayoutParams params = paramsView.getLayoutParams();
                    float videoRatio = (float)RelogoActivity.this.videoWidth / (float)RelogoActivity.this.videoHeight;
                    View ratioView = RelogoActivity.this.findViewCached(ViewIds.crop_view);
                    float viewRatio = (float)ratioView.getWidth() / (float)((ImageView)RelogoActivity.this.findViewCached(ViewIds.crop_view)).getHeight();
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

    private final void playVideo(VideoView videoView, String path) {
        videoView.setVideoPath(path);
        videoView.setOnCompletionListener(new LoopCompletionListener(videoView));
        videoView.start();
    }

    private final void applyDelogo() {
        VideoView videoView = (VideoView)this.findViewCached(ViewIds.video_view);
        if (videoView.isPlaying()) {
            ((VideoView)this.findViewCached(ViewIds.video_view)).pause();
        }

        this.showLoading("");
        // Map the crop window from view coordinates to video pixels
        float specX = com.edmodo.cropper.d.a.a.LEFT.g() * (float)this.videoWidth;
        View cropView = this.findViewCached(ViewIds.crop_view);
        this.cropX = specX / (float)cropView.getWidth();
        float specY = com.edmodo.cropper.d.a.a.TOP.g() * (float)this.videoHeight;
        cropView = this.findViewCached(ViewIds.crop_view);
        this.cropY = specY / (float)cropView.getHeight();
        float specWidth = com.edmodo.cropper.d.a.a.RIGHT.g() * (float)this.videoWidth;
        cropView = this.findViewCached(ViewIds.crop_view);
        this.cropWidth = specWidth / (float)cropView.getWidth() - this.cropX;
        float specHeight = com.edmodo.cropper.d.a.a.BOTTOM.g() * (float)this.videoHeight;
        cropView = this.findViewCached(ViewIds.crop_view);
        this.cropHeight = specHeight / (float)cropView.getHeight() - this.cropY;
        App app = App.getContext();
        String savePath = app.getSaveDir() + "/video_" + FileUtils.getUniqueName() + ".mp4";
        String commands = "-i " + this.videoPath + " -filter_complex delogo=x=" + this.cropX + ":y=" + this.cropY + ":w=" + this.cropWidth + ":h=" + this.cropHeight + ":show=0 " + savePath;
        d.c.c(commands, b.a(this.videoPath), this.createProgressCallback(savePath));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fun_relogo;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).u("视频去水印");
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).o().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                RelogoActivity.this.finish();
            }
        }));
        ((QMUITopBarLayout)this.findViewCached(ViewIds.top_bar)).t("保存", R.id.top_bar_right_text).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                RelogoActivity.onSaveClick(RelogoActivity.this);
            }
        }));
        this.videoPath = this.getIntent().getStringExtra("videoPath");
        this.setupVideoView();
        FrameLayout firstContainer = (FrameLayout)this.findViewCached(ViewIds.first_container);
        FrameLayout secondContainer = (FrameLayout)this.findViewCached(ViewIds.second_container);
        this.initContainers(firstContainer, secondContainer);
        com.qmuiteam.qmui.widget.dialog.b.a dialogBuilder = new com.qmuiteam.qmui.widget.dialog.b.a(this);
        dialogBuilder.B("拖动框到需要去除水印的区域，保存即可！");
        dialogBuilder.c("确定", DismissDialogListener.INSTANCE);
        dialogBuilder.v();
    }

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

    protected final e_2 createProgressCallback(final String savePath) {
        return (e_2)(new e_2() {
            @Override
            public void a(float progress) {
                System.out.println("progress: " + progress);
            }

            @Override
            public void b() {
                System.out.println("onFailure: ");
                RelogoActivity.this.runOnUiThread((Runnable)(new Runnable() {
                    public final void run() {
                        RelogoActivity.this.hideLoading();
                        GalleryUtils.removeFromGallery((Context) RelogoActivity.this.mContext, savePath);
                        GalleryUtils.removeFromMediaStore((Context)RelogoActivity.this.mContext, savePath);
                        FileUtils.deleteFile(savePath);
                        Toast.makeText((Activity) RelogoActivity.this.mActivity, (CharSequence)"处理失败，可能格式不支持或已处理过！", Toast.LENGTH_LONG).show();
                    }
                }));
            }

            @Override
            public void c() {
                System.out.println("onSuccess: ");
                RelogoActivity.this.runOnUiThread((Runnable)(new Runnable() {
                    public final void run() {
                        RelogoActivity.this.hideLoading();
                        GalleryUtils.refreshGallery((Context) RelogoActivity.this.mContext, savePath);
                        SimplePlayer.launch(RelogoActivity.this.mContext,savePath);
                        Toast.makeText((Activity) RelogoActivity.this.mActivity, (CharSequence)"保存成功", Toast.LENGTH_LONG).show();
                        org.greenrobot.eventbus.c.c().k(new RefreshEvent());
                        finish();
                    }
                }));
            }
        });
    }

    protected void onPause() {
        if (((VideoView)this.findViewCached(ViewIds.video_view)).isPlaying()) {
            this.savedPosition = ((VideoView)this.findViewCached(ViewIds.video_view)).getCurrentPosition();
            ((VideoView)this.findViewCached(ViewIds.video_view)).pause();
        }

        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (!((VideoView)this.findViewCached(ViewIds.video_view)).isPlaying()) {
            ((VideoView)this.findViewCached(ViewIds.video_view)).seekTo(this.savedPosition);
            ((VideoView)this.findViewCached(ViewIds.video_view)).start();
        }

    }
}

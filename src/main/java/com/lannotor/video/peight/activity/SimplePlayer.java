/*
 * Plays one video, whose URL comes from the "url" extra set by launch, in a NiceVideoPlayer with a
 * TxVideoPlayerController, and shows banners in two containers. initViews reads the URL before
 * setupPlayer uses it. onDestroy releases the player through NiceVideoPlayerManager. A back press
 * first leaves full screen, and only when not in full screen does it close the screen.
 */
package com.lannotor.video.peight.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.common.AdBaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

public class SimplePlayer extends AdBaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;

    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void initViews() {
        // Must be read before setupPlayer, which passes it to setUp. It is null if the screen was
        // opened without the extra.
        url = getIntent().getStringExtra("url");
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
        setupPlayer();
        // The second container is looked up by id instead of being bound. Both containers go to
        // showBanner.
        showBanner((FrameLayout) bannerView, findViewById(R.id.bannerView2));
    }

    private void setupPlayer() {
        topBar.setTitle("");
        videoPlayer.setPlayerType(222);
        // The source is set before the controller is attached and before start runs.
        videoPlayer.setUp(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        videoPlayer.setController(controller);
        // Playback begins as soon as the screen's views are set up, without waiting for user
        // input.
        videoPlayer.start();
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class finishes its own teardown.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onDestroy();
    }

    @Override
    protected void doOnBackPressed() {
        // Let the player consume the back press first
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            videoPlayer.exitFullScreen();
        } else {
            // When not in full screen, the base class's back handling runs.
            super.doOnBackPressed();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The URL is passed through unchanged and read back in initViews.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}

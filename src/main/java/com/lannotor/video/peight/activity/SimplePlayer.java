package com.lannotor.video.peight.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.lannotor.video.peight.R;
import com.lannotor.video.peight.ad.AdBaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.f_2;

/**
 * Plays a single video taken from the "url" extra, with banner containers around it.
 */
public class SimplePlayer extends AdBaseActivity {

    @BindView
    QMUITopBarLayout topBar;

    @BindView
    NiceVideoPlayer videoPlayer;

    @BindView
    ViewGroup bannerView;

    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void initViews() {
        // This is read before setupPlayer, which hands it to the player, so the order matters.
        url = getIntent().getStringExtra("url");
        topBar.o().setOnClickListener(v -> onBackClick(v));
        setupPlayer();
        // The second container is looked up by id instead of being bound. Both containers go to
        // loadBanner.
        loadBanner(bannerView, (ViewGroup) findViewById(R.id.bannerView2));
    }

    private void setupPlayer() {
        topBar.u("");
        videoPlayer.setPlayerType(222);
        videoPlayer.l(url, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        videoPlayer.setController(controller);
        videoPlayer.start();
    }

    @Override
    protected void onDestroy() {
        f_2.a().b();
        super.onDestroy();
    }

    @Override
    protected void handleBackPressed() {
        // Let the player consume the back press first
        if (videoPlayer != null && videoPlayer.b()) {
            videoPlayer.c();
        } else {
            super.handleBackPressed();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The url is stored as the "url" extra, which initViews reads back.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}

/*
 * Restarts the given VideoView from the beginning each time playback completes, so a clip given
 * this listener plays in a loop.
 */
package com.lannotor.video.peight.activity.function;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoView videoView;

    LoopCompletionListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
        this.videoView.seekTo(0);
        this.videoView.start();
    }
}

/*
 * Stand-in for RxFFmpeg's progress event (io.microshow:rxffmpeg, not served): percent done and
 * the position reached in ms.
 */
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {
    public final int progress;
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}

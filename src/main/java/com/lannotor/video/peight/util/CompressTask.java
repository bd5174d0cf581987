/*
 * Relays the four events of one ffmpeg run to a CompressListener, posting each to the activity's
 * UI thread. Finish and error first close the activity's progress dialog through ProgressHelper,
 * then call the listener; cancel leaves the dialog to the listener. setListener must be called
 * before the run reports anything, and setOutputPath before it ends.
 */
package com.lannotor.video.peight.util;

import android.app.Activity;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;

/**
 * Subscriber of one ffmpeg compression: hands its events to the CompressListener on the
 * activity's main thread, closing the progress display when the job ends.
 */
public class CompressTask extends RxFFmpegSubscriber {

    public interface CompressListener {
        void onSuccess(String path);

        void onProgressUpdate(int progress);

        void onCompressFailed(String message, String path);

        void cancel();
    }

    private final Activity activity;
    private CompressListener listener;
    /**
     * Handed back unchanged to onSuccess and onCompressFailed; null if it was never set.
     */
    private String outputPath;

    public CompressTask(Activity activity) {
        this.activity = activity;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(() -> {
            ProgressHelper.dismiss(activity);
            listener.onSuccess(outputPath);
        });
    }

    @Override
    public void onProgress(int progress, long progressTime) {
        // progressTime is dropped; only the int percentage reaches the listener.
        activity.runOnUiThread(() -> listener.onProgressUpdate(progress));
    }

    @Override
    public void onCancel() {
        activity.runOnUiThread(() -> listener.cancel());
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(() -> {
            ProgressHelper.dismiss(activity);
            listener.onCompressFailed(message, outputPath);
        });
    }
}

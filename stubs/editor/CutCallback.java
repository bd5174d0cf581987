/*
 * Stand-in for the video editor library's (EpMedia-style, not served) job callback; it is called
 * on the worker thread that runs ffmpeg. Progress is the fraction done, 0..1.
 */
package editor;

public interface CutCallback {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}

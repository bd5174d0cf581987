// Stand-in for com.marvhong.videoeffect's offline composer (fill mode, filter, flags, listener,
// start, cancel; the listener hears progress, completed, failed). The real one renders through GL;
// this one hands the work on to Debian's ffmpeg (through RxFFmpeg's stand-in) with the nearest
// ffmpeg filter for each FilterType. The listener is called on the worker thread.
package com.marvhong.videoeffect;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class VideoComposer {

    public interface Listener {
        /** @param progress 0..1 */
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final String inputPath;
    private final String outputPath;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private FilterType filter = FilterType.NONE;
    private boolean mute;
    private boolean flipVertical;
    private boolean flipHorizontal;
    private Listener listener;
    private Disposable task;

    public VideoComposer(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public VideoComposer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public VideoComposer filter(FilterType filter) {
        this.filter = filter;
        return this;
    }

    public VideoComposer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public VideoComposer flipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        return this;
    }

    public VideoComposer flipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public VideoComposer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** The ffmpeg filter nearest to each type's GL effect. */
    static String ffmpegFilter(FilterType type) {
        switch (type) {
            case INVERT: return "negate";
            case SEPIA: return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case BLACKANDWHITE:
            case GRAYSCALE: return "hue=s=0";
            case TEMPERATURE: return "colortemperature=temperature=4000";
            case OVERLAY: return "vignette";
            case BARRELBLUR: return "lenscorrection=k1=0.1:k2=0.1,gblur=sigma=2";
            case POSTERIZE: return "lutrgb=r=trunc(val/64)*64:g=trunc(val/64)*64:b=trunc(val/64)*64";
            case CONTRAST: return "eq=contrast=1.5";
            case GAMMA: return "eq=gamma=1.5";
            case HUE: return "hue=h=90";
            case CROSSPROCESS: return "curves=preset=cross_process";
            case CGACOLORSPACE: return "lutrgb=r=trunc(val/128)*255:g=trunc(val/128)*255:b=trunc(val/128)*255";
            default: return "null";
        }
    }

    public void start() {
        List<String> cmd = new ArrayList<>();
        cmd.add("-i");
        cmd.add(inputPath);
        // PRESERVE_ASPECT_FIT keeps the input's own size, so no scale is added.
        String vf = ffmpegFilter(filter);
        if (flipVertical) vf += ",vflip";
        if (flipHorizontal) vf += ",hflip";
        cmd.add("-vf");
        cmd.add(vf + ",format=yuv420p");
        if (mute) {
            cmd.add("-an");
        } else {
            cmd.add("-c:a");
            cmd.add("copy");
        }
        cmd.add(outputPath);
        // RxFFmpeg's stand-in runs Debian's ffmpeg on an io thread; disposing kills the process.
        task = RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.toArray(new String[0])).subscribe(
                progress -> listener.onProgress(progress.progress / 100.0),
                error -> listener.onFailed(new RuntimeException(error)),
                listener::onCompleted);
    }

    public void cancel() {
        if (task != null) task.dispose();
    }
}

/*
 * Stand-in for the video editor library's (EpMedia-style, not served) command runner: cut() and
 * execute() hand the command on to RxFFmpeg's stand-in (Debian's `ffmpeg` on a worker thread) and
 * report to the CutCallback there; duration() reads the duration from RxFFmpeg's media info (ffprobe).
 */
package editor;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.Arrays;
import java.util.List;

public class FfmpegCommand {

    public static class CutOutput {
        final String path;

        public CutOutput(String path) {
            this.path = path;
        }
    }

    public static void cut(VideoCutter in, CutOutput out, CutCallback cb) {
        run(in.arguments(out.path), in.lengthMs(), cb);
    }

    /** cmdLine is "-i in ... out", split on spaces; durationMs 0 takes ffmpeg's Duration:. */
    public static void execute(String cmdLine, long durationMs, CutCallback cb) {
        run(Arrays.asList(cmdLine.trim().split(" +")), durationMs, cb);
    }

    /** The video's duration in ms, 0 when ffprobe can't read it. */
    public static long duration(String path) {
        for (String entry : RxFFmpegInvoke.getInstance().getMediaInfo(path).split(";")) {
            if (entry.startsWith("duration=")) return (long) (Double.parseDouble(entry.substring(9)) * 1000);
        }
        return 0;
    }

    private static void run(List<String> given, long durationMs, CutCallback cb) {
        // RxFFmpeg's stand-in runs the process on an io thread and measures progress against the
        // input's Duration:; a given length (that of a cut) is what the output reaches instead.
        RxFFmpegInvoke.getInstance().runCommandRxJava(given.toArray(new String[0])).subscribe(
                progress -> cb.onProgress(durationMs > 0
                        ? Math.min(1f, progress.progressTime / (float) durationMs) : progress.progress / 100f),
                error -> {
                    System.out.println("ffmpeg failed: " + given + "\n" + error.getMessage());
                    cb.onFailure();
                },
                cb::onSuccess);
    }
}

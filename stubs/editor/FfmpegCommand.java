/*
 * Stand-in for the video editor library's (EpMedia-style, not served) command runner: cut() and
 * execute() run Debian's `ffmpeg` on a worker thread and report to the CutCallback there;
 * duration() asks Debian's `ffprobe`.
 */
package editor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegCommand {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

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
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    private static void run(List<String> given, long durationMs, CutCallback cb) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
        args.addAll(given);
        new Thread(() -> {
            boolean ok = false;
            String last = "";
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                Reader in = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                long totalMs = durationMs;
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) continue;
                    last = line.toString();
                    line.setLength(0);
                    Matcher d = DURATION.matcher(last);
                    if (totalMs <= 0 && d.find()) totalMs = millis(d);
                    Matcher t = TIME.matcher(last);
                    if (t.find() && totalMs > 0) cb.onProgress(Math.min(1f, millis(t) / (float) totalMs));
                }
                ok = process.waitFor() == 0;
            } catch (Exception e) {
                last = e.toString();
            }
            if (ok) {
                cb.onSuccess();
            } else {
                System.out.println("ffmpeg failed: " + args + "\n" + last);
                cb.onFailure();
            }
        }, "ffmpeg").start();
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }
}

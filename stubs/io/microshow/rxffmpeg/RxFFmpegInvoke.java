/*
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow:rxffmpeg, not served): the command runs in
 * Debian's `ffmpeg` process and media info comes from Debian's `ffprobe`.
 */
package io.microshow.rxffmpeg;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /**
     * Runs `ffmpeg -y <args>` (a leading "ffmpeg" in args is dropped) on an io thread. Emits a
     * progress event per stats line of ffmpeg (percent of time= against Duration:), completes on
     * exit code 0 and errors otherwise with ffmpeg's last line; cancelling kills the process.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin"));
            List<String> given = Arrays.asList(command);
            args.addAll(!given.isEmpty() && "ffmpeg".equals(given.get(0)) ? given.subList(1, given.size()) : given);
            try {
                // The command runs as a separate process here, whereas RxFFmpeg runs its bundled
                // ffmpeg library inside the app's own process.
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                emitter.setCancellable(process::destroy);
                Reader in = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                String last = "";
                long totalMs = 0;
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
                    if (totalMs == 0 && d.find()) totalMs = millis(d);
                    Matcher t = TIME.matcher(last);
                    if (t.find()) {
                        long ms = millis(t);
                        emitter.onNext(new RxFFmpegProgress(totalMs > 0 ? (int) Math.min(100, ms * 100 / totalMs) : 0, ms));
                    }
                }
                if (process.waitFor() == 0) {
                    emitter.onComplete();
                } else {
                    emitter.tryOnError(new RuntimeException(last));
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    private static long millis(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }

    /**
     * ffprobe's facts of the first video stream (and the container's duration) as
     * "key=value;" pairs, e.g. "videostream_codecpar_width=320;videostream_codecpar_bit_rate=37 kb/s;".
     */
    public String getMediaInfo(String path) {
        StringBuilder info = new StringBuilder();
        try {
            // Only the first video stream's codec, width, height and bit rate and the container's
            // duration are reported; RxFFmpeg's media info lists more fields, such as those of the
            // audio stream.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=codec_name,width,height,bit_rate:format=duration",
                    "-of", "default=nw=1", path).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                String[] kv = line.split("=", 2);
                if (kv.length < 2 || kv[1].equals("N/A")) continue;
                if (kv[0].equals("duration")) {
                    info.append("duration=").append(kv[1]).append(';');
                } else if (kv[0].equals("bit_rate")) {
                    info.append("videostream_codecpar_bit_rate=").append(Long.parseLong(kv[1]) / 1000).append(" kb/s;");
                } else {
                    info.append("videostream_codecpar_").append(line).append(';');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}

/*
 * Stand-in for the video editor library's (EpMedia-style, not served) input video: an optional
 * range, crop and image overlays, turned into one ffmpeg argument list that re-encodes to mp4.
 */
package editor;

import java.util.ArrayList;
import java.util.List;

public class VideoCutter {
    private final String path;
    private float startSec;
    private float lengthSec;
    private String crop;
    private final List<ImageOverlay> overlays = new ArrayList<>();

    public VideoCutter(String path) {
        this.path = path;
    }

    public void setRange(float startSec, float lengthSec) {
        this.startSec = startSec;
        this.lengthSec = lengthSec;
    }

    public void crop(float width, float height, float x, float y) {
        crop = "crop=" + (int) width + ":" + (int) height + ":" + (int) x + ":" + (int) y;
    }

    public void addOverlay(ImageOverlay overlay) {
        overlays.add(overlay);
    }

    /** The length of the range in ms, or 0 when the whole video is used. */
    long lengthMs() {
        return (long) (lengthSec * 1000);
    }

    /**
     * -ss/-t trim the input, the filter graph crops, keeps even sizes (libx264 with yuv420p needs
     * them) and lays each image (second, third... input) over the video.
     */
    List<String> arguments(String output) {
        List<String> args = new ArrayList<>();
        if (lengthSec > 0) {
            args.add("-ss");
            args.add(String.valueOf(startSec));
            args.add("-t");
            args.add(String.valueOf(lengthSec));
        }
        args.add("-i");
        args.add(path);
        String graph = "[0:v]" + (crop != null ? crop + "," : "") + "scale=trunc(iw/2)*2:trunc(ih/2)*2[v0]";
        for (int i = 1; i <= overlays.size(); i++) {
            ImageOverlay o = overlays.get(i - 1);
            if (o.animated) {
                args.add("-ignore_loop");
                args.add("0");
            }
            args.add("-i");
            args.add(o.imagePath);
            graph += ";[" + i + ":v]scale=" + o.width + ":" + o.height + "[o" + i + "];[v" + (i - 1) + "][o" + i
                    + "]overlay=" + o.x + ":" + o.y + (o.animated ? ":shortest=1" : "") + "[v" + i + "]";
        }
        graph += ";[v" + overlays.size() + "]format=yuv420p[out]";
        String[] tail = {"-filter_complex", graph, "-map", "[out]", "-map", "0:a?",
                "-c:v", "libx264", "-c:a", "aac", output};
        for (String a : tail) args.add(a);
        return args;
    }
}

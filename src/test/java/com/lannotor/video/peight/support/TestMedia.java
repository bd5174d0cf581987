package com.lannotor.video.peight.support;

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real media files for the runs: made by Debian's ffmpeg, and told to Robolectric's media shadows
 * from ffprobe, as a phone's media framework would read them.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** A small 320x240 mp4 of the given length, with or without an audio track, registered. */
    public static File video(File dir, String name, int seconds, boolean withAudio) {
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=size=320x240:rate=25:duration=" + seconds));
        if (withAudio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", out.getAbsolutePath()));
        run(cmd);
        register(out.getAbsolutePath());
        return out;
    }

    /** Registers duration, size and rotation of the file with the retriever and player shadows. */
    public static void register(String path) {
        String duration = probe(path, "format=duration");
        int ms = (int) Math.round(Double.parseDouble(duration) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        String width = probe(path, "stream=width");
        if (!width.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe(path, "stream=height"));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The first value ffprobe gives for an entry such as "stream=width" or "format=duration". */
    public static String probe(String path, String entry) {
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", entry.startsWith("stream") ? "v:0" : "0",
                "-show_entries", entry, "-of", "default=nw=1:nk=1", path));
        if (out.isEmpty() && entry.startsWith("stream")) {
            out = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", path));
        }
        return out.isEmpty() ? "" : out.split("\n")[0].trim();
    }

    private static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException(cmd + ": " + out);
            }
            return out.trim();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

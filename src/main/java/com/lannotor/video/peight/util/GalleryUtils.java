/*
 * Builds lists of MediaModel in two ways: loadMedia scans one folder's files by extension and
 * reads each one with MediaMetadataRetriever, while queryVideos reads the same fields from
 * MediaStore. Both build entries through model(), so their text formats match. Both hand the list
 * to the callback on the calling thread before returning, so that thread is blocked for the whole
 * scan. scanFile and removeFromMediaStore add and drop MediaStore rows for files the app writes or
 * deletes.
 */
package com.lannotor.video.peight.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.lannotor.video.peight.entity.MediaModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Videos for the lists: the files of a folder (read with MediaMetadataRetriever) and the device's
 * videos (MediaStore); keeps MediaStore in step with saved and removed files.
 */
public class GalleryUtils {

    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<MediaModel> list);
    }

    /**
     * Matched case-insensitively at the end of the name; files with any other extension are never
     * listed by loadMedia.
     */
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi", ".flv", ".ts", ".m4v"};

    /** The video files in dir, newest first; delivered before this returns. */
    public static void loadMedia(Context context, String dir, MediaLoadCallback callback) {
        ArrayList<MediaModel> list = new ArrayList<>();
        File[] files = new File(dir).listFiles(file -> file.isFile() && isVideo(file.getName()));
        // listFiles returns null when dir is missing or unreadable; that case gives an empty list.
        if (files != null) {
            // Comparing b to a sorts by modification time descending, so the newest file comes
            // first.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // setDataSource throws on a file it cannot open, and toLong throws
                // NumberFormatException on non-numeric metadata. Both are RuntimeExceptions, so
                // the file is dropped and the scan goes on; the finally block releases the
                // retriever either way.
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    list.add(model(file.getAbsolutePath(), file.getName(),
                            toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                            toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                            toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                            file.length()));
                } catch (RuntimeException e) {
                    // not a readable video: left out
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        callback.onMediaLoaded(list);
    }

    /** The device's videos from MediaStore, newest first; delivered before this returns. */
    public static void queryVideos(Context context, MediaLoadCallback callback) {
        ArrayList<MediaModel> list = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE};
        // try-with-resources closes the cursor. A null cursor yields an empty list because the
        // loop tests it first.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(model(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getLong(5)));
            }
        }
        callback.onMediaLoaded(list);
    }

    /** Lets the media scanner add (or refresh) the file in MediaStore. */
    public static void scanFile(Context context, String path) {
        // With no MIME types and no callback, the scanner infers the type from the extension and
        // runs asynchronously, so the row may not exist yet when this returns.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Deletes rows whose DATA equals path exactly, so the path must be written the same way as
     * when it was scanned; no match deletes nothing.
     */
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            // A file the gallery never held (or another app's row) has nothing this app may remove.
            e.printStackTrace();
        }
    }

    private static boolean isVideo(String name) {
        // Locale.ROOT keeps lowercasing independent of the device language, so "CLIP.MP4" becomes
        // "clip.mp4" and matches ".mp4".
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : VIDEO_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static long toLong(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private static MediaModel model(String path, String name, long durationMs, long width, long height, long size) {
        MediaModel model = new MediaModel();
        model.setPath(path);
        model.setName(name);
        model.setDuration(TimeFormatter.format(durationMs));
        model.setDurationV(durationMs);
        model.setWidth((int) width);
        model.setHeight((int) height);
        model.setSize(sizeText(size));
        return model;
    }

    /** e.g. 512B, 3.4KB, 1.2MB, 1.1GB */
    private static String sizeText(long bytes) {
        // Below 1024 the exact count is shown: 1023 gives "1023B", while 1024 gives "1.0KB".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value falls below 1024 or GB is reached. For example,
        // 5,000,000 bytes is 4882.8 KB, then 4.77 MB, printed "4.8MB"; larger sizes stay in GB, as
        // in "2048.0GB". This one-decimal form differs from FileUtils.formatSize's two decimals.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}

package com.lannotor.video.peight.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names, sizes, copies and deletes for the saved works.
 */
public final class FileUtils {

    /** A name made of the current time down to the millisecond, e.g. 20240131_142501_123. */
    public static String getUniqueName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** Deletes the file; false when there was none (or no path). */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The file's size as text, e.g. 512B, 1.50KB, 2.25MB. */
    public static String formatSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) size) : new DecimalFormat("0.00").format(size)) + units[unit];
    }

    /** Copies from to to, replacing what is there; false when the copy failed. */
    public static boolean copyFile(String from, String to) {
        try {
            Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

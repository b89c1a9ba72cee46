/*
 * Measures and clears the app's cache folders. getTotalCacheSize sums file sizes recursively and
 * formats the total, and clearAllCache deletes the folders' contents. The external cache is
 * counted and cleared only while external storage is mounted.
 */
package com.cyvevio.d5.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null) return 0;
        File[] files = file.listFiles();
        // listFiles is null for a plain file or an unreadable folder, so a file counts its own
        // length and anything else counts 0.
        if (files == null) return file.isFile() ? file.length() : 0;
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir; dir itself is kept.
     */
    private static void deleteContents(File dir) {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are removed first because File.delete fails on a folder that is not
                // empty.
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * One decimal in KB, MB, GB or TB, e.g. "0.0KB", "1.2MB".
     */
    private static String getFormatSize(double size) {
        // Example: 1,572,864 bytes gives 1536 KB, which is not under 1024, so 1.5 MB and the
        // result 1.5MB; 0 bytes gives 0.0KB.
        double kb = size / 1024;
        // Locale.US keeps the decimal separator a dot whatever the device language.
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb);
        double gb = mb / 1024;
        if (gb < 1024) return String.format(Locale.US, "%.1fGB", gb);
        return String.format(Locale.US, "%.1fTB", gb / 1024);
    }
}

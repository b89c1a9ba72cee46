/*
 * Tells whether a path names a video by its extension, compared case-insensitively against a fixed
 * set.
 */
package com.cyvevio.d5.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types told apart by file extension.
 */
public class MediaFile {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm", "ts", "avi",
            "wmv", "asf", "mov", "flv", "mpg", "mpeg"));

    public static boolean isVideoFileType(String path) {
        if (Checking.isNullorBlank(path)) return false;
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, as in /a.b/file, so such a path has no
        // extension; /sdcard/clip.MP4 gives mp4 and is a video.
        if (dot < 0 || dot < path.lastIndexOf('/')) return false;
        return VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}

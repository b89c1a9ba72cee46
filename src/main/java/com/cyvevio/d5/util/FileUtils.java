/*
 * Resolves image, video and other Uris to filesystem paths and builds image thumbnails. getPath
 * decodes document Uris from the external storage, downloads and media providers, then resolves
 * plain content Uris through the _data column and file Uris directly. Every provider query goes
 * through getDataColumn. Any Uri it cannot resolve gives null.
 */
package com.cyvevio.d5.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * Filesystem path of a picked photo or video Uri, or null if it has none.
     */
    public static String getPhotoPathFromContentUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * Filesystem path of a file://, content:// or documents-provider Uri, or null if it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        // Document Uris carry a document id whose format depends on the provider authority, so
        // they are decoded before any query.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids look like primary:DCIM/a.jpg; only the primary volume is mapped, under the
                // external storage root, and other volumes fall through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: id already holds the path after its 4-character prefix, so
                // raw:/sdcard/Download/a.pdf gives /sdcard/Download/a.pdf.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Other download ids must be numbers; a non-numeric id makes parseLong throw,
                    // and the method returns null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Ids look like image:42, naming the media table and the row id that is then
                // matched against _id.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Unknown media types, and ids with no row part, give null.
                if (contentUri == null || split.length < 2) return null;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Document Uris from any other provider are not resolved.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            // Only the _data column is requested. Any failure of the query, such as a missing
            // column or a denied permission, is logged and gives null.
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider has no _data column, which also
                // gives null.
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including the early return above.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * The part after the last '/', e.g. "a.mp4" for "/sdcard/DCIM/a.mp4"; "" for null or blank.
     */
    public static String getFileNameFromUrl(String url) {
        if (Checking.isNullorBlank(url)) return "";
        // With no '/', lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Decodes the image at path down-sampled to about width x height and crops it to exactly that
     * size; null if it cannot be decoded.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        if (Checking.isNullorBlank(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // The sample size is the whole-number ratio on the smaller side; for example, a 4000x3000
        // image with a 200x200 target gives min(20, 15) = 15. The decoder rounds this down to a
        // power of two, so the bitmap can still be larger than the target before cropping.
        int be = Math.min(options.outWidth / width, options.outHeight / height);
        // A ratio below 1, when the image is smaller than the target, decodes at full size.
        options.inSampleSize = be < 1 ? 1 : be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // extractThumbnail scales and center-crops to exactly width x height and recycles the
        // decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}

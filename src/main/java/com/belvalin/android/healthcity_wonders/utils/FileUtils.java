/*
 * Turns a picked image's Uri into a filesystem path by trying three cases in order: a file scheme,
 * a media-documents id rewritten to a media-store image Uri, and a query of the DATA column.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 文件路径工具
 */
public class FileUtils {

    /**
     * The file path behind a picked image's Uri: a file Uri's own path, or the path the media
     * store keeps for a content Uri (also for the documents picker's images). Null when none is
     * known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The part after ':' is parsed as a row id and appended to the external images Uri, so the
        // content branch below then queries that row.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 例: "image:42"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // A null cursor or an empty result falls through to return null; finally closes the
            // cursor even on the early return.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}

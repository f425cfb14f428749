/*
 * Turns a picked file's Uri into a local path. A file Uri gives its path directly, other Uris are
 * queried through the ContentResolver for the DATA column, and an empty string means no path was
 * found.
 */
package com.product.yiqianzhuang.filechoose;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由选择文件得到的Uri找出文件在本机的路径
 */
public class FilePathResolver {

    /** file的Uri即其路径；content的Uri查其DATA列；找不到时为空字符串 */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A provider that does not offer the DATA column gives a negative column index, which
        // leads to "" below.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            int column = cursor.getColumnIndex(projection[0]);
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                return cursor.getString(column);
            }
            return "";
        } finally {
            cursor.close();
        }
    }
}

/*
 * Static helpers for URI-to-path resolution, a debounce for repeated clicks on the same view, and
 * bitmap-to-PNG bytes. The debounce keeps the last view and time in static fields shared by all
 * callers.
 */
package com.alrozo.renthouse.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 通用工具
 */
public class Util {

    private static final long FAST_CLICK_TIME = 500;
    private static View lastClickView;
    private static long lastClickTime;

    /**
     * Uri 转文件路径：file 直接取路径，content 查媒体库的 DATA 列
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, or a content query with no rows, returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no DATA column.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 同一控件 500ms 内的重复点击返回 true（丢弃）
     */
    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A different view always passes. Same view tapped at 1000, 1400 and 2000 ms returns
        // false, true, false, because time is measured from the last tap even when it was dropped.
        boolean fast = view == lastClickView && now - lastClickTime < FAST_CLICK_TIME;
        lastClickView = view;
        lastClickTime = now;
        return fast;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compressing, so the bytes are complete; the bitmap cannot be
            // drawn afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

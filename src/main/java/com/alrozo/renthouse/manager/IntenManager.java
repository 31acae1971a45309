/*
 * Builds and starts activity intents. showWebActivity either opens NativeH5WebActivity with a
 * "url" extra or starts a ready-made intent. The static showMapActivity overloads open MapActivity
 * with optional "city" and "citycode" extras.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alrozo.renthouse.activity.map.MapActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;

/**
 * @ClassName com.alrozo.renthouse.manager.IntenManager
 */
public class IntenManager {

    public void showWebActivity(Context context, String url) {
        // A null or empty url starts nothing and reports no error.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, NativeH5WebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    public void showWebActivity(Context context, Intent intent) {
        // Unlike the url overload, this one checks context and intent for null and otherwise
        // passes the intent on unchanged.
        if (null != context && null != intent) {
            context.startActivity(intent);
        }
    }

    public static void showMapActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MapActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null city is still put as an extra, so MapActivity reads null for "city".
     */
    public static void showMapActivity(Context context, String city) {
        Intent intent = new Intent();
        intent.setClass(context, MapActivity.class);
        intent.putExtra("city",city);
        context.startActivity(intent);
    }

    public static void showMapActivity(Context context, String city, String cityCode) {
        Intent intent = new Intent();
        intent.setClass(context, MapActivity.class);
        intent.putExtra("city",city);
        intent.putExtra("citycode",cityCode);
        context.startActivity(intent);
    }


}

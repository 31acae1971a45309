/*
 * Double-press exit guard kept in a lazily created singleton. A first press, a press from a
 * different activity, or one more than 2000 ms after the last shows a prompt; a second press on
 * the same activity within that time clears the activity stack and finishes it. elapsedRealtime is
 * unaffected by wall-clock changes.
 */
package com.alrozo.renthouse.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.alrozo.renthouse.constant.ActivityManager;

/**
 * 再按一次退出程序
 */
public class ExitUtils {

    private static final long EXIT_TIME = 2000;
    private static ExitUtils instance;
    private Activity firstActivity;
    private long firstTime;

    public static ExitUtils getInstance() {
        if (instance == null) {
            instance = new ExitUtils();
        }
        return instance;
    }

    public void isExit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (activity != firstActivity || now - firstTime > EXIT_TIME) {
            firstActivity = activity;
            firstTime = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            // Reset so that the next press starts over with a prompt.
            firstActivity = null;
            ActivityManager.clear();
            activity.finish();
        }
    }
}

/*
 * Tints the status bar two ways at once: a status-bar-high view added at the top of the window's
 * decor view, hidden until enabled, and the window's own status bar colour. The view exists from
 * construction, so the setters may be called in any order.
 */
package com.alrozo.renthouse.manager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在窗口顶部铺一层状态栏高度的色块（透明状态栏时可见），同时设置系统栏颜色
 */
public class SystemBarTintManager {

    /**
     * 导航栏默认着色
     */
    private static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final Window window;
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
        // Looks up the platform status_bar_height dimension by name; if it is not found, the tint
        // view gets height 0 and shows nothing.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        statusBarTintView = new View(activity);
        statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        statusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) window.getDecorView()).addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled) {
            // Passing false leaves the navigation bar colour as it was rather than resetting it.
            window.setNavigationBarColor(DEFAULT_TINT_COLOR);
        }
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
        window.setStatusBarColor(color);
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        // Changes only the tint view, not the window's status bar colour.
        statusBarTintView.setBackground(drawable);
    }
}

/*
 * Base activity that fixes the setup order in onCreate: intent data, then layout, then views. It
 * also offers a reusable loading dialog, toasts and status-bar tinting. The tint manager is
 * created on first use, and the status bar is first made translucent on API 19 and above.
 */
package com.alrozo.renthouse.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.alrozo.renthouse.dialog.WeLoadingDialog;
import com.alrozo.renthouse.manager.SystemBarTintManager;

/**
 * 欢迎页与网页容器的基类：先取界面数据，再设置布局，最后初始化控件
 */
public abstract class BaseActivity extends Activity {

    private WeLoadingDialog progressDialog;
    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout and views, so initWeViews can rely on it.
        initIntentDatas();
        setContentView(getLayoutId());
        initWeViews();
    }

    protected abstract void initIntentDatas();

    protected abstract int getLayoutId();

    protected abstract void initWeViews();

    public void showProgressDialog(String text) {
        showProgressDialog(text, true);
    }

    public void showProgressDialog(String msg, boolean isShowBg) {
        // One dialog is created on first use and reused; each call only changes its text and shows
        // it.
        if (progressDialog == null) {
            progressDialog = new WeLoadingDialog(this);
        }
        progressDialog.setTipText(msg).show();
    }

    public void dismissProgressDialog() {
        // Calling dismiss when nothing is showing is harmless: the method does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showSToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 状态栏背景图
     */
    public void setTitleDrawable(Bitmap bitmap) {
        getTintManager().setStatusBarTintDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * 状态栏颜色，如 "#323232"
     */
    public void setTitleColor(String color) {
        // Color.parseColor throws on a string it cannot parse.
        getTintManager().setStatusBarTintColor(Color.parseColor(color));
    }

    private SystemBarTintManager getTintManager() {
        if (tintManager == null) {
            // 同 StartActivity：透明状态栏上才看得到着色层
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
        return tintManager;
    }
}

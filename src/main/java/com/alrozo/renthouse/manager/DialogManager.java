/*
 * Keeps one shared loading dialog in a static field. showLoadingDialog creates it on first use and
 * sets its tip text before showing it. dismissLoadingDialog closes it and clears the field, so the
 * next show builds a new dialog.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;

import com.alrozo.renthouse.dialog.WeLoadingDialog;

/**
 * @ClassName com.alrozo.renthouse.manager.DialogManager
 */
public class DialogManager {

    private static WeLoadingDialog loadingDialog;

    public static void showLoadingDialog(String tipString, Context context) {

        try {
            if (loadingDialog == null) {
                synchronized (DialogManager.class) { //保证异步处理安全操作
                    if (loadingDialog == null) {
                        // The context is used only here, at creation; later calls reuse this
                        // dialog, whatever context they pass, until the field is cleared.
                        loadingDialog = new WeLoadingDialog(context);
                    }
                }
            }
            loadingDialog.setTipText(tipString).show();
        } catch (Exception e) {
            // Any failure while creating or showing drops the reference, so the next call starts
            // from a new dialog.
            loadingDialog = null;
        }
    }

    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
        }
    }
}

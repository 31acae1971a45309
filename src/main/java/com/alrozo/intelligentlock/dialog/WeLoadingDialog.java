/*
 * Loading dialog that uses the DialogLoading style and the dialog_loading layout, with one tip
 * TextView bound through BaseDialog's initViews hook.
 */
package com.alrozo.intelligentlock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.intelligentlock.R;

/**
 * 类描述:自定义ProgressDialog
 */
public class WeLoadingDialog extends BaseDialog {
    private TextView tipTV;

    public WeLoadingDialog(Context context) {
        super(context, R.style.DialogLoading);
    }

    @Override
    protected int getDialoigLayout() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void initViews(View rootV) {
        tipTV = findView(rootV, R.id.tvTip);
    }

    /**
     * A null or empty tip clears the text. The method returns this so calls can chain, e.g.
     * setTipText("Loading").show().
     */
    public Dialog setTipText(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            tipTV.setText(tip);
        } else {
            tipTV.setText("");
        }
        return this;
    }

}

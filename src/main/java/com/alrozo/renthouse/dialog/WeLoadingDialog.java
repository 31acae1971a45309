/*
 * A loading dialog using BaseDialog's shared setup with a loading style. Its tip view is bound
 * during construction and later updated by setTipText.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alrozo.renthouse.R;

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
    protected void initViews(View container) {
        // Runs from the BaseDialog constructor before this class's fields are initialized. tipTV
        // has no initializer, so the value set here survives.
        tipTV = (TextView) findView(container, R.id.tvTip);
    }

    public Dialog setTipText(String tip) {

        // A null or empty tip clears the text. The dialog itself is returned so calls can be
        // chained, for example with show().
        if (!TextUtils.isEmpty(tip)) {
            tipTV.setText(tip);
        } else {
            tipTV.setText("");
        }
        return this;
    }
}

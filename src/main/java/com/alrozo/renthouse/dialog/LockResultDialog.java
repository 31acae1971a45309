/*
 * Drives a single Android Dialog held in a field, one of several unlock-result screens. Each show
 * method first dismisses and drops the previous dialog, then builds a new one from a layout whose
 * main block is screen width minus 60 dp. showOpenDialog reuses the failure layout in an
 * in-progress state and keeps its views in fields. showReOpenDialog, showOpenOuttime and
 * showOpenFailure then change those stored views on the existing dialog, so they depend on
 * showOpenDialog having run first. onDismissDialog hides the dialog but keeps the reference, so
 * those methods can show it again.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.util.DeviceUtil;

public class LockResultDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private TextView titleTV;
    private TextView hintTV;
    private TextView pwdTV;
    private TextView openTV;
    private ImageView logoIV;
    private Intent intent = null;

    public LockResultDialog() {
    }

    /**
     * Has no listener; the dialog closes by back, by an outside touch or by the delayed task
     * below.
     */
    public void showSucessDialog(Context context) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_unlock_success, null);
        TextView tipTV = (TextView) viewDialog.findViewById(R.id.tvDialogTip);
        // The cast needs the tip view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) tipTV.getLayoutParams();
        // Example: a 1080 px wide screen at density 3.0 gives 1080 - (int)(60 * 3.0) = 900 px. The
        // cast truncates, so density 2.75 subtracts 165.
        mParams.width = DeviceUtil.getScreenWidth(context) - (int) (60 * DeviceUtil.getScreenDensity(context));
        tipTV.setLayoutParams(mParams);
        dialog.setContentView(viewDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Closes this success dialog after 3000 ms if still showing, not a dialog shown after it.
        // new Handler() needs a Looper on the calling thread.
        final Dialog successDialog = dialog;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        }, 3000);

    }

    /**
     * A null or empty password shows a dashed placeholder. The listener goes on the reopen link,
     * and the dialog can be closed by back or by an outside touch.
     */
    public void showFailureDialog(Context context, String password, View.OnClickListener listener) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_unlock_failure, null);
        LinearLayout titleLayout = (LinearLayout) viewDialog.findViewById(R.id.layout_unlock);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        mParams.width = DeviceUtil.getScreenWidth(context) - (int) (60 * DeviceUtil.getScreenDensity(context));
        titleLayout.setLayoutParams(mParams);
        dialog.setContentView(viewDialog);

        TextView tvPwd = (TextView) viewDialog.findViewById(R.id.tv_dialog_pwd);
        TextView reOpen = (TextView) viewDialog.findViewById(R.id.tv_dialog_reopen);
        // Wraps the layout's own label in u tags so Html.fromHtml renders it underlined. Any
        // markup characters in that label are parsed as HTML too.
        reOpen.setText(Html.fromHtml("<u>" + reOpen.getText().toString() + "</u>"));

        // Copies the password and adds two spaces after the fourth character. "12345678" becomes
        // "1234  5678", "1234" becomes "1234  " with trailing spaces, and "123" stays "123".
        if (!TextUtils.isEmpty(password)) {
            StringBuilder builder = new StringBuilder();
            builder.append(password.charAt(0));
            for (int i = 1; i < password.length(); i++) {
                builder.append(password.charAt(i));
                if (3 == i) {
                    builder.append("  ");
                }
            }
            tvPwd.setText(builder.toString());
        } else {
            tvPwd.setText("----  ----");
        }
        //监听
        reOpen.setOnClickListener(listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Uses the failure layout in an "opening" state, with the hint, password and reopen link
     * hidden. It stores those views in fields for the follow-up methods.
     */
    public void showOpenDialog(Context context, View.OnClickListener listener) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_unlock_failure, null);
        LinearLayout titleLayout = (LinearLayout) viewDialog.findViewById(R.id.layout_unlock);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        mParams.width = DeviceUtil.getScreenWidth(context) - (int) (60 * DeviceUtil.getScreenDensity(context));
        titleLayout.setLayoutParams(mParams);
        dialog.setContentView(viewDialog);

        hintTV = (TextView) viewDialog.findViewById(R.id.tv_dialog_lock_hint);
        titleTV = (TextView) viewDialog.findViewById(R.id.tv_dialog_lock_title);
        logoIV = (ImageView) viewDialog.findViewById(R.id.iv_dialog_lock_logo);

        pwdTV = (TextView) viewDialog.findViewById(R.id.tv_dialog_pwd);
        openTV = (TextView) viewDialog.findViewById(R.id.tv_dialog_reopen);
        openTV.setText(Html.fromHtml("<u>" + openTV.getText().toString() + "</u>"));
        //隐藏
        hintTV.setVisibility(View.GONE);
        pwdTV.setVisibility(View.GONE);
        openTV.setVisibility(View.GONE);

        // The success icon is shown while opening; only showOpenFailure switches to the failure
        // icon.
        logoIV.setImageResource(R.drawable.ic_unlock_success);

        titleTV.setText("正在开锁中...");
        //监听
        openTV.setOnClickListener(listener);
        // While opening, back cancels but an outside touch does not. showOpenFailure later turns
        // outside-touch cancel on.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 重新开锁
     */
    public void showReOpenDialog() {
        // Resets the views stored by showOpenDialog back to the opening state on the same dialog
        // instead of building a new one. It dereferences those fields without a null check, so
        // showOpenDialog must have run on this instance first.
        hintTV.setVisibility(View.GONE);
        pwdTV.setVisibility(View.GONE);
        openTV.setVisibility(View.GONE);
        logoIV.setImageResource(R.drawable.ic_unlock_success);
        titleTV.setText("正在开锁中...");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 开锁超时--显示密码
     */
    public void showOpenOuttime(String smsPwd) {
        // Shows the hint and the password and keeps the title set by showOpenDialog. Unlike
        // showOpenFailure, the reopen link stays hidden.
        if (null != dialog) {
            hintTV.setVisibility(View.VISIBLE);
            pwdTV.setVisibility(View.VISIBLE);
            logoIV.setImageResource(R.drawable.ic_unlock_success);
            StringBuilder builder;
            if (TextUtils.isEmpty(smsPwd)) {
                builder = new StringBuilder("--------");
            } else {
                builder = new StringBuilder(smsPwd);
            }
            // Inserts two spaces only when the text is longer than 4. "12345678" becomes "1234
            // 5678" and the placeholder becomes "----  ----", while "1234" stays unchanged.
            if (builder.length() > 4) {
                builder.insert(4, "  ");
            }
            pwdTV.setText(builder.toString());
            dialog.show();
        }
    }

    /**
     * 开锁失败---显示密码
     */
    public void showOpenFailure(String smsPwd) {
        // Turns the opening state into a failure state: reopen link visible, failure icon, failure
        // title and the formatted password. The password is formatted the same way as in
        // showOpenOuttime.
        if (null != dialog) {
            hintTV.setVisibility(View.VISIBLE);
            pwdTV.setVisibility(View.VISIBLE);
            openTV.setVisibility(View.VISIBLE);
            logoIV.setImageResource(R.drawable.ic_unlock_failure);
            titleTV.setText("开锁失败！");

            StringBuilder builder;
            if (TextUtils.isEmpty(smsPwd)) {
                builder = new StringBuilder("--------");
            } else {
                builder = new StringBuilder(smsPwd);
            }
            if (builder.length() > 4) {
                builder.insert(4, "  ");
            }
            pwdTV.setText(builder.toString());
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


    /**
     * Keeps the dialog reference, so a later showReOpenDialog, showOpenOuttime or showOpenFailure
     * can show the same dialog again.
     */
    public void onDismissDialog() {
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}

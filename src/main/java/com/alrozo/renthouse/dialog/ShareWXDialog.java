/*
 * Builds a two-button prompt on top of a NativeH5WebActivity. Confirm closes the dialog and then
 * creates a FocusManager with that activity and the given wxId. Cancel only closes the dialog.
 * Back and outside touch are disabled, so one of the two buttons must be pressed.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.manager.FocusManager;

public class ShareWXDialog {

    private Dialog dialog = null;
    /**
     * Typed as the concrete activity because FocusManager's constructor is given this reference.
     */
    private NativeH5WebActivity mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;
    private Button butnCancel;
    private Intent intent = null;

    public ShareWXDialog(){
    }

    public void showDialog(NativeH5WebActivity  context, final String wxId){
        if (dialog != null){
            dialog.dismiss();
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_two_button, null);
        dialog.setContentView(viewDialog);

        tvTipText = (TextView)viewDialog.findViewById(R.id.tvDialogTip);
        butnConfrim = (Button)viewDialog.findViewById(R.id.tvDialogConfirm);
        butnCancel = (Button)viewDialog.findViewById(R.id.tvDialogCancel);

        tvTipText.setText("进入微信后，打开微信公众号搜索页面，从剪切板粘贴、搜索，关注！");
        butnConfrim.setText("进入");
        // Visibility is set explicitly here rather than left to the layout's default.
        butnCancel.setVisibility(View.VISIBLE);
        butnCancel.setText("取消");
        butnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before FocusManager is created; the FocusManager
                // instance is not kept, so only its constructor's work counts.
                onDismissDialog();
                new FocusManager(mContext, wxId);
            }
        });

        butnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissDialog();
            }
        });

        // Neither back nor an outside touch closes it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onDismissDialog(){
        if (null!=dialog){
            dialog.dismiss();
        }
    }

}

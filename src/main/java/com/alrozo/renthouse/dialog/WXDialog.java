/*
 * Shows a one-button notice built from the two-button layout with cancel removed. Confirm only
 * closes the dialog, and back and outside touch are disabled. Each showDialog dismisses the
 * previous dialog and inflates a new one.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.renthouse.R;

public class WXDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;
    private Button butnCancel;
    private Intent intent = null;

    public WXDialog(){

    }

    /**
     * The tip argument is shown as the message; null or empty falls back to the fixed text.
     */
    public void showDialog(Context context, String tipStr){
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

        tvTipText = (TextView) viewDialog.findViewById(R.id.tvDialogTip);
        butnConfrim = (Button) viewDialog.findViewById(R.id.tvDialogConfirm);
        butnCancel = (Button) viewDialog.findViewById(R.id.tvDialogCancel);

        if(!TextUtils.isEmpty(tipStr)){
            tvTipText.setText(tipStr);
        }else{
            tvTipText.setText("您的设备未安装微信");
        }

        butnConfrim.setText("确定");
        // GONE removes the cancel button from the layout entirely, leaving confirm as the only
        // button.
        butnCancel.setVisibility(View.GONE);
        // Confirm does nothing but close, so callers cannot react to it through this class.
        butnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissDialog();
            }
        });

        // Both cancel paths are off, so the confirm button is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Dismisses the most recent dialog; earlier ones were already dismissed by showDialog.
     */
    public void onDismissDialog(){
        if (null!=dialog){
            dialog.dismiss();
        }
    }
}

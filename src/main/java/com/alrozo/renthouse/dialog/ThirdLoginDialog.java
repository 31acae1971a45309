/*
 * Shows a confirm/cancel prompt with fixed button labels. The tip text is set only when one is
 * given, and the confirm listener is optional. Cancel closes the dialog itself; each showDialog
 * dismisses the previous dialog and builds a new one.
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

public class ThirdLoginDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;
    private Button butnCancel;
    private View lineView;
    private Intent intent = null;

    public ThirdLoginDialog(){

    }

    public void showDialog(Context context, String tipStr, View.OnClickListener listener){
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

        butnConfrim.setText("确定");
        butnCancel.setText("取消");

        // A null or empty tip leaves whatever text the layout already holds.
        if(!TextUtils.isEmpty(tipStr)){
            tvTipText.setText(tipStr);
        }

        // onDismissDialog acts on the dialog field, which always holds the dialog created by the
        // latest showDialog call.
        butnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissDialog();
            }
        });

        // With a null listener the confirm button does nothing. Because the dialog is not
        // cancelable, cancel is then the only way to close it.
        if (listener != null){
            butnConfrim.setOnClickListener(listener);
        }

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

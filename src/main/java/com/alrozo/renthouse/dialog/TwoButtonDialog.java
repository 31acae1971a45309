/*
 * Shows a tip with a caller-labelled confirm button and a fixed cancel button. Cancel closes the
 * dialog, while confirm runs only the caller's listener. Each showDialog dismisses any earlier
 * dialog and builds a new one.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.renthouse.R;

public class TwoButtonDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;
    private Button butnCancel;
    private View lineView;
    private Intent intent = null;

    public TwoButtonDialog(){

    }

    public void showDialog(Context context, String tipStr, String btnStr, View.OnClickListener listener){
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

        // The tip and label are set as given, with no empty-text fallback, unlike
        // ThirdLoginDialog.
        butnConfrim.setText(btnStr);
        butnCancel.setText("取消");
        tvTipText.setText(tipStr);

        butnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissDialog();
            }
        });

        // Confirm does not dismiss on its own; the listener must call onDismissDialog if the
        // dialog should close.
        butnConfrim.setOnClickListener(listener);

        // Back and outside touch are ignored, leaving cancel and the caller's listener as the only
        // exits.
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

/*
 * Shows a tip with one button whose click runs only the caller's listener. Each showDialog call
 * dismisses the previous dialog and builds a fresh one. Back and outside touch cannot close it, so
 * the listener or a call to onDismissDialog has to.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.renthouse.R;

public class OneButtonDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;

    public OneButtonDialog(){

    }

    public void showDialog(Context context, String tipStr, String btnStr, View.OnClickListener listener){
        // The old dialog is dismissed here and then replaced in the field, so onDismissDialog only
        // reaches the newest one.
        if (dialog != null){
            dialog.dismiss();
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_one_button, null);
        dialog.setContentView(viewDialog);

        tvTipText = (TextView) viewDialog.findViewById(R.id.tvDialogTip);
        butnConfrim = (Button) viewDialog.findViewById(R.id.tvDialogConfirm);

        butnConfrim.setText(btnStr);
        tvTipText.setText(tipStr);
        butnConfrim.setOnClickListener(listener);
        // With both cancel paths off, the button listener is the only way out from the user's
        // side.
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

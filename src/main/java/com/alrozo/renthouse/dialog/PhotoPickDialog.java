/*
 * Builds a bottom-anchored dialog in code with three text rows; each row dismisses the dialog and
 * then reports the choice. The camera row calls the pick callback with true and the album row with
 * false; the cancel row calls the cancel callback with false. Each instance keeps one dialog in
 * its field.
 */
package com.alrozo.renthouse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.renthouse.interfaces.DlgCallback;
import com.alrozo.renthouse.interfaces.PhotoPickerCallBack;

/**
 * 选择图片：拍照、从相册选择、取消
 */
public class PhotoPickDialog {

    private final Context mContext;
    private Dialog dialog;

    public PhotoPickDialog(Context context) {
        mContext = context;
    }

    public void showDialog(final PhotoPickerCallBack pickCallback, final DlgCallback cancelCallback) {
        // A dialog still open from an earlier call is closed before the field is replaced, so
        // repeated calls never leave two dialogs showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(layout, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses first, so the dialog is already closing when the callback
                // runs.
                dialog.dismiss();
                pickCallback.callback(true);
            }
        });
        addItem(layout, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickCallback.callback(false);
            }
        });
        addItem(layout, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelCallback.callback(false);
            }
        });
        dialog.setContentView(layout);
        // 必须选一项，网页的选择文件才有结果
        dialog.setCancelable(false);
        // Set after setContentView and before show, so the window opens at the bottom edge of the
        // screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void addItem(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView item = new TextView(mContext);
        // Converts 15 dp to pixels; at density 2.0 that is 30 px on each side.
        int padding = (int) (15 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        // The single-argument setTextSize takes scaled pixels, so 16 follows the user's font-size
        // setting.
        item.setTextSize(16);
        item.setText(text);
        item.setOnClickListener(listener);
        layout.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}

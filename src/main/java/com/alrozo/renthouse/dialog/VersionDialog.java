/*
 * Shows an update prompt from a VersionBean. While shown, the instance is subscribed to the
 * default EventBus and moves its progress bar on "download_progress" events. Confirm reveals the
 * bar, relabels itself and starts UpdateManager.updateApk, unless BaseApplication reports a
 * download already running. onDismissDialog unregisters the subscriber and closes the dialog. A
 * forced update hides cancel, and since the dialog is not cancelable the user cannot close it.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.bean.VersionBean;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.UpdateManager;
import com.alrozo.renthouse.util.DeviceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionDialog {

    private Dialog dialog = null;
    private Context mContext = null;
    private TextView tvTipText;
    private Button butnConfrim;
    private Button butnCancel;
    private LinearLayout parentLayout;
    private ProgressBar progressBar;
    private Intent intent = null;

    public VersionDialog() {

    }

    public void showDialog(Context context, final VersionBean versionBean) {
        if (dialog != null) {
            dialog.dismiss();
        }
        mContext = context;
        dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.dialog_version, null);
        dialog.setContentView(viewDialog);
        parentLayout =(LinearLayout)viewDialog.findViewById(R.id.layout_parent);
        // The cast needs the parent block's container to be a FrameLayout. Its width is screen
        // width minus 60 dp, for example 1080 - 180 = 900 px at density 3.0.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)parentLayout.getLayoutParams();
        params.width = DeviceUtil.getScreenWidth(context)-(int) (60* DeviceUtil.getScreenDensity(context));
        parentLayout.setLayoutParams(params);

        progressBar = (ProgressBar)viewDialog.findViewById(R.id.progressBar);
        tvTipText = (TextView) viewDialog.findViewById(R.id.tvDialogTip);
        butnConfrim = (Button) viewDialog.findViewById(R.id.tvDialogConfirm);
        butnCancel = (Button) viewDialog.findViewById(R.id.tvDialogCancel);

        // An empty or null description keeps the layout's own text.
        if (!TextUtils.isEmpty(versionBean.getVersionDesc())) {
            tvTipText.setText(versionBean.getVersionDesc());
        }
        //强制更新时隐藏取消按钮
        if (1 == versionBean.getIsForce()) {
            // INVISIBLE, unlike GONE, keeps the button's space, so the confirm button keeps its
            // position.
            butnCancel.setVisibility(View.INVISIBLE);
        } else {
            butnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismissDialog();
                }
            });
        }
        /**
         * 下载
         */
        butnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                butnConfrim.setText("正在下载中");
                // Repeated taps update the bar and label each time, but only start a download when
                // none is running.
                if (!BaseApplication.getInstance().isDownLoading()) {
                    UpdateManager.updateApk(versionBean.getDowmloadUrl(), context);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // EventBus refuses to register the same subscriber twice, so a second showDialog on this
        // instance before onDismissDialog keeps the registration it already has.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        dialog.show();
    }

    /**
     * Called only from the event handler. ProgressBar clamps values outside its 0..max range.
     */
    private void showProgress(int progress) {
        if (null != dialog) {
            progressBar.setProgress(progress);
            dialog.show();
        }
    }

    /**
     * Unregisters only when a dialog exists, so the unregister stays paired with the register done
     * in showDialog.
     */
    public void onDismissDialog() {
        if (null != dialog) {
            EventBus.getDefault().unregister(this);
            dialog.dismiss();
        }
    }


    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted the event, which the view
     * updates require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent( MessageEvent messageEvent) {
            if(messageEvent == null){
                return;
            }
            // Putting the constant first keeps a null type from throwing. Events of any other type
            // are ignored.
            if ("download_progress".equals(messageEvent.getType())) {
                showProgress(messageEvent.getData());
            }
    }
}

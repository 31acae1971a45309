/*
 * Does all its work in the constructor. It registers the WeChat API and, when WeChat is not
 * installed, shows a WXDialog. Otherwise it puts the given id on the clipboard and opens the
 * WeChat app.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.text.ClipboardManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alrozo.renthouse.dialog.WXDialog;

/**
 * @ClassName com.alrozo.renthouse.manager.FocusManager
 */
public class FocusManager {

    private Context mContext = null;

    public FocusManager(Context context,String wxId) {
        mContext = context;
        checkWeixin(context,wxId);
    }

    /**
     * 检测微信是否存在
     *
     * @param context
     */
    private void checkWeixin(Context context,String wxId) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        //判断是否安装微信
        if (!api.isWXAppInstalled()) {
            WXDialog dialog = new WXDialog();
            dialog.showDialog(mContext,"");
        } else {
            // This uses the legacy text ClipboardManager; the id is in place before openWXApp is
            // called.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(wxId);
            api.openWXApp();
        }

    }


}

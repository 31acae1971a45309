/*
 * Shares a web page to WeChat, all from the constructor. The JSON value is parsed into a WXBean; a
 * null or empty value parses to null and nothing happens. If WeChat is installed, the app logo is
 * decoded as the thumbnail. Then a webpage message with the bean's url, title and description is
 * sent. If WeChat is missing, a centered toast appears instead.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.bean.WXBean;
import com.alrozo.renthouse.util.Util;

/**
 * @ClassName com.alrozo.renthouse.manager.ShareManager
 */
public class ShareManager {

    private Context mContext = null;
    private int flag = 0;
    private Bitmap mBitmap = null;
    private WXBean mBean = null;

    public ShareManager(Context context, String value) {
        mContext = context;
        checkWeixin(context, value);
    }

    /**
     * 检测微信是否存在
     *
     * @param context
     */
    private void checkWeixin(Context context, String value) {
        Gson gson = new Gson();
        mBean = gson.fromJson(value, WXBean.class);
        if (null != mBean) {
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            //判断是否安装微信
            if (!api.isWXAppInstalled()) {
                Toast toast = Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                //获取Bitmap
                mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
                sendWeixin(mBean);
            }
        }
    }

    /**
     * 发链接
     */
    private void sendWeixin(WXBean bean) {
        if (null != bean) {
            // sendWeixin creates and registers its own API instance and repeats the install check,
            // so it does not depend on the one above.
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");

            //判断是否安装微信
            if (!api.isWXAppInstalled()) {
                Toast toast = Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = bean.getWebPageUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = bean.getTitle();
            msg.description = bean.getDescription();
            if (null != mBitmap) {
                msg.thumbData = Util.bmpToByteArray(mBitmap, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so two sends in the
            // same millisecond share an id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            int type = bean.getScene();
            // Scene 0 sends to a chat session; any other value, e.g. 1 or -1, sends to the
            // timeline.
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }
}

/*
 * Starts WeChat Pay for an order. createPrepayIdReq posts the order number to the server, copies
 * the payment fields of the JSON reply into a PayReq, and hands it to an IWXAPI built by
 * createApi, unless WeChat is not installed. APP_ID is the one ID used both to create that API
 * object and to register it.
 */
package com.alrozo.renthouse.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.http.HttpUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 微信开放平台：唯一的AppID、登录用的IWXAPI和微信支付请求
 */
public class WXApiManager {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * Each call makes a new API object and registers APP_ID with it again. The true argument asks
     * the SDK to check the WeChat app's signature.
     */
    public IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 向服务器取订单的支付参数，再通过微信发起支付；结果回到WXPayEntryActivity
     */
    public static void createPrepayIdReq(final Context context, String orderNo) {
        HashMap<String, String> param = new HashMap<>();
        param.put("orderNo", orderNo);
        new HttpUtils().postRequestJson(context, ApiConfig.getWXPrepayURL(), param, new HttpResponseBase(context) {
            @Override
            public void setDesc() {
                setLoadDesc("正在支付...");
            }

            @Override
            public void successful(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    PayReq req = new PayReq();
                    // The reply's keys are all lower case. optString turns a missing key into an
                    // empty string instead of throwing, so a reply with fields missing still
                    // builds a PayReq.
                    req.appId = data.optString("appid");
                    req.partnerId = data.optString("partnerid");
                    req.prepayId = data.optString("prepayid");
                    req.nonceStr = data.optString("noncestr");
                    req.timeStamp = data.optString("timestamp");
                    req.packageValue = data.optString("package");
                    req.sign = data.optString("sign");
                    // The check comes only after the reply, so the order's payment parameters are
                    // fetched even when WeChat is absent. In that case the user sees the toast and
                    // no request is sent.
                    IWXAPI api = new WXApiManager().createApi(context);
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        api.sendReq(req);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int code) {
            }
        });
    }
}

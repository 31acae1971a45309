/*
 * Ends WeChat login. A granted authorisation code is exchanged at the token URL, and the reply, or
 * an empty string on failure, is saved through UserManager and announced with a weixin_bind_info
 * event. Only the granted path leaves the screen open, and it stays open until the token request
 * answers.
 */
package com.alrozo.renthouse.wxapi;

import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.http.HttpUtils;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.UserManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 微信回调：登录授权用code换取access_token后通知登录页；分享回调直接关闭
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // This returns without finish(), so the screen stays open until getToken's callbacks
            // close it.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                getToken(((SendAuth.Resp) resp).code);
                return;
            }
            // 取消或拒绝授权：清掉上次的授权信息，登录页收到通知后关闭等待框
            saveAndNotify("");
        }
        finish();
    }

    /**
     * Sends the app ID, the app secret, the code and the authorization_code grant type as GET
     * parameters. On success the reply body is saved unparsed; on error an empty string is saved.
     * Both paths then finish the screen.
     */
    private void getToken(String code) {
        HashMap<String, String> param = new HashMap<>();
        param.put("appid", WXApiManager.APP_ID);
        param.put("secret", WXApiManager.APP_SECRET);
        param.put("code", code);
        param.put("grant_type", "authorization_code");
        new HttpUtils().getRequest(this, ApiConfig.getWXTokenURL(), param, new HttpResponseBase(this) {
            @Override
            public void setDesc() {
            }

            @Override
            public void successful(String json) {
                saveAndNotify(json);
                finish();
            }

            @Override
            public void error(int code) {
                saveAndNotify("");
                finish();
            }
        });
    }

    /**
     * The info is saved before the event is posted, so a handler that reads it back gets the new
     * value.
     */
    private void saveAndNotify(String info) {
        UserManager.saveWeiXinInfo(info);
        EventBus.getDefault().post(new MessageEvent("weixin_bind_info"));
    }
}

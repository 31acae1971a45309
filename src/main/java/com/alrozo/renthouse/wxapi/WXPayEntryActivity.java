/*
 * Turns a WeChat Pay result into one of three EventBus messages, then closes. A response of any
 * other type closes the screen without posting an event.
 */
package com.alrozo.renthouse.wxapi;

import com.alrozo.renthouse.listener.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付回调：把支付结果通知网页
 */
public class WXPayEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new MessageEvent("pay_successful"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                EventBus.getDefault().post(new MessageEvent("pay_cancel"));
            } else {
                // Every errCode other than ERR_OK and ERR_USER_CANCEL is reported as pay_deny.
                EventBus.getDefault().post(new MessageEvent("pay_deny"));
            }
        }
        finish();
    }
}

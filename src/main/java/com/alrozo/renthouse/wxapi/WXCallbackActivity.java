/*
 * Base for the WeChat callback screens. Both the creating intent and any later intent are handed
 * to the SDK, which calls back onReq or the subclass's onResp. A request from WeChat just closes
 * the screen, and an intent the SDK does not accept closes it at once.
 */
package com.alrozo.renthouse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页的公共部分：把微信传来的 Intent 交给 SDK，结果由子类的 onResp 处理
 */
public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new WXApiManager().createApi(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current after this activity instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }
}

package com.alrozo.renthouse.wxapi;

/**
 * The WeChat access token reply saved by WXEntryActivity.
 */
public class WXTokenBean {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

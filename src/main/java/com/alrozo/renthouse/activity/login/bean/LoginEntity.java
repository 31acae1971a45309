package com.alrozo.renthouse.activity.login.bean;

/**
 * Login request body; its field names are the keys the server reads. It is also parsed from the
 * "h5" extra, which brings the backurl of the calling page.
 */
public class LoginEntity {

    private String mobile;
    private String validCode;
    private String sourceType;
    private String openId;
    private String overrideNeeded;
    private String backurl;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOverrideNeeded(String overrideNeeded) {
        this.overrideNeeded = overrideNeeded;
    }

    public String getBackurl() {
        return backurl;
    }
}

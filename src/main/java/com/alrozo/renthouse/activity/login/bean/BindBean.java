package com.alrozo.renthouse.activity.login.bean;

/**
 * data of a third-party login reply. A bound account carries userId and mobile; an unbound one
 * carries the nickname, head image, sourceType and openId shown and sent by the bind screen.
 */
public class BindBean {

    private boolean bound;
    private String userId;
    private String mobile;
    private String nickname;
    private String headImage;
    private int sourceType;
    private String openId;

    public boolean isBound() {
        return bound;
    }

    public String getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImage() {
        return headImage;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getOpenId() {
        return openId;
    }
}

package com.alrozo.renthouse.bean;

/**
 * A web page to share to WeChat: scene 0 is a chat, any other value Moments.
 */
public class WXBean {

    private String webPageUrl;
    private String title;
    private String description;
    private int scene;

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getScene() {
        return scene;
    }
}

/*
 * Gson-filled title style; either field is null when the JSON omits it.
 */
package com.alrozo.renthouse.bean;

/**
 * 网页设置的标题栏样式：背景图或背景色
 */
public class TitleColorBean {

    private String imgUrl;
    private String backgroundColor;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}

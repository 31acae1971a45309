/*
 * Filter option that code can build or change in place, since every field has a setter; colorTag
 * is the selection mark, so changing the selection touches two entries.
 */
package com.alrozo.renthouse.bean;

/**
 * 地图筛选项：name 显示名，type 请求值，extra 顶部标签文字，colorTag 1 为选中
 */
public class MapSelectBean {
    private String name;
    private String type;
    private String extra;
    private int colorTag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getColorTag() {
        return colorTag;
    }

    public void setColorTag(int colorTag) {
        this.colorTag = colorTag;
    }
}

package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 区域、商圈、小区搜索结果
 */
public class HouseDistrictEntity {
    private int code;
    private List<HouseSearchBean> data;

    public int getCode() {
        return code;
    }

    public List<HouseSearchBean> getData() {
        return data;
    }
}

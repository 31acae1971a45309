package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 开通城市列表
 */
public class MoreCityEntity {
    private List<MoreCityBean> data;

    public List<MoreCityBean> getData() {
        return data;
    }
}

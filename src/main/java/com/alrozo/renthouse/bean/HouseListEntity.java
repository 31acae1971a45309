package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 小区房源列表结果
 */
public class HouseListEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<HouseListBean> searchResultList;

        public List<HouseListBean> getSearchResultList() {
            return searchResultList;
        }
    }
}

/*
 * Reply whose data wraps the rows under searchResultList; getData and then getSearchResultList
 * reach them, and either may be null.
 */
package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 小区房源列表结果
 */
public class HouseListEntity extends BaseBean<HouseListEntity.Data> {

    public static class Data {
        private List<HouseListBean> searchResultList;

        public List<HouseListBean> getSearchResultList() {
            return searchResultList;
        }
    }
}

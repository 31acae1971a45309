package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 区域、商圈、小区搜索结果
 */
public class HouseDistrictEntity extends BaseBean<List<HouseSearchBean>> {
}

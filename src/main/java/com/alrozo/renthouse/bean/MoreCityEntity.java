package com.alrozo.renthouse.bean;

import java.util.List;

/**
 * 开通城市列表
 */
public class MoreCityEntity extends BaseBean<List<MoreCityBean>> {
}

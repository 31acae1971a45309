package com.alrozo.renthouse.bean;

/**
 * 版本检查返回
 */
public class VerssionEntity extends BaseBean<VersionBean> {
}

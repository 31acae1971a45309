package com.alrozo.renthouse.bean;

/**
 * 钥匙列表接口的返回
 */
public class LockEntity extends BaseBean<LockBeanData> {
}

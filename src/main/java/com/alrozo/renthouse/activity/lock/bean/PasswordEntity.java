package com.alrozo.renthouse.activity.lock.bean;

import com.alrozo.renthouse.bean.BaseBean;

/**
 * 一次性开门密码接口的返回
 */
public class PasswordEntity extends BaseBean<PasswordBean> {
}

package com.alrozo.renthouse.activity.lock.bean;

import com.alrozo.renthouse.bean.BaseBean;

/**
 * 校时命令接口的返回
 */
public class SyncTimeEntity extends BaseBean<SyncTimeData> {
}

package com.alrozo.renthouse.constant;

/**
 * 接口环境：ONLINE 为正式环境，LOCAL 为本机的接口服务（会打印请求日志）
 */
public enum ApiType {
    ONLINE,
    LOCAL
}

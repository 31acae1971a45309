/*
 * Shared int codes: 101 to 112 report Bluetooth and lock operation outcomes, such as a missing MAC
 * or key, the open result and the info and log fetches, and 999 tags a runtime permission request.
 * Each name maps to its own distinct number.
 */
package com.alrozo.intelligentlock.constant;

/**
 * 类描述:常量类
 */
public class Constant {
    /**
     * 蓝牙错误码
     */

    public static int NO_BLUETOOTH = 101;//未开启蓝牙

    public static int NO_CONNECTOR = 102;

    public static int EMPTY_MAC = 103;//MAC空值

    public static int ERROR_LOCK = 104;//开锁失败

    public static int SUCCESS_LOCK = 105;//开锁成功

    public static int ERROR_INFO = 106;//获取信息失败

    public static int SUCCESS_INFO = 107;//获取信息成功

    public static int ERROR_LOG = 108;//获取日志失败

    public static int SUCCESS_LOG = 109;//获取日志成功

    public static int EMPTY_KEY = 110;//钥匙空值

    public static int ERROR_KEY = 111;//钥匙错误

    public static int ANSYC_TIME = 112;

    public static int REQUEST_CODE = 999;//请求原生权限

}

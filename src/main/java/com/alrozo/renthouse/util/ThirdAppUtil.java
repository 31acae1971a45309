/*
 * Checks whether one specific third-party app is installed, by its fixed package name.
 */
package com.alrozo.renthouse.util;

import android.content.Context;

/**
 * 第三方应用是否安装
 */
public class ThirdAppUtil {

    public static boolean isQQClientAvailable(Context context) {
        return DeviceUtil.isAvilible(context, "com.tencent.mobileqq");
    }
}

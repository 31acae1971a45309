/*
 * Whole-string regex checks that return false for null, e.g. an 11-digit number starting 15 passes
 * isMobileRight while one starting 12 fails.
 */
package com.alrozo.renthouse.util;

/**
 * 输入格式校验
 */
public class MatchUtils {

    /**
     * 手机号：1 开头，第二位 3/4/5/7/8，共 11 位
     */
    public static boolean isMobileRight(String phone) {
        return phone != null && phone.matches("[1][34578]\\d{9}");
    }

    /**
     * 短信验证码：6 位数字
     */
    public static boolean isCode(String code) {
        return code != null && code.matches("[0-9]{6}");
    }
}

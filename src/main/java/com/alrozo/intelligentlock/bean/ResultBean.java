/*
 * Turns a one-byte lock result code into a two-digit decimal code string and a Chinese message,
 * which the constructor picks from the MSG_ table. The setters let callers replace either value
 * afterwards. The class implements Serializable so a result can be passed between components.
 */
package com.alrozo.intelligentlock.bean;

import java.io.Serializable;

public class ResultBean implements Serializable{
    private String errorCode;
    private String errorMsg;
    /**
     * The message table is indexed by the code's decimal value, and the constructor pairs MSG_n
     * with code n, so adding a code needs both a new constant and a new branch.
     */
    private static String MSG_0 = "执行成功";
    private static String MSG_1 = "锁命令解密失败";
    private static String MSG_2 = "无效的钥匙";
    private static String MSG_3 = "命令过期";
    private static String MSG_4 = "不在指定的周期内";
    private static String MSG_5 = "Open超过执行次数";
    private static String MSG_6 = "钥匙被其它设备绑定";
    private static String MSG_7 = "不在指定状态";
    private static String MSG_8 = "溢出";
    private static String MSG_9 = "时间误差过大";
    private static String MSG_10 = "未知错误";
    private static String MSG_11 = "解析命令格式错误";
    private static String MSG_12 = "MAC不匹配";
    private static String MSG_13 = "SessionKey无效";
    private static String MSG_14 = "不支持密钥交换方式";
    private static String MSG_15 = "不能识别的协议";
    private static String MSG_16 = "参数不在可接受范围";
    private static String MSG_17 = "丢包";

    /**
     * Compares the raw byte against 0x00 through 0x11 and stores its decimal form, not hex: 0x0A
     * becomes "10" and 0x11 becomes "17". Any other byte, including negative ones such as (byte)
     * 0xFF, matches no branch and leaves both fields null, so callers must handle a null code and
     * message.
     */
    public ResultBean(byte errorCode) {
        if (errorCode == (byte) 0x00) {
            this.errorCode = "00";
            this.errorMsg = MSG_0;
        } else if (errorCode == (byte) 0x01) {
            this.errorCode = "01";
            this.errorMsg = MSG_1;
        } else if (errorCode == (byte) 0x02) {
            this.errorCode = "02";
            this.errorMsg = MSG_2;
        } else if (errorCode == (byte) 0x03) {
            this.errorCode = "03";
            this.errorMsg = MSG_3;
        } else if (errorCode == (byte) 0x04) {
            this.errorCode = "04";
            this.errorMsg = MSG_4;
        } else if (errorCode == (byte) 0x05) {
            this.errorCode = "05";
            this.errorMsg = MSG_5;
        } else if (errorCode == (byte) 0x06) {
            this.errorCode = "06";
            this.errorMsg = MSG_6;
        } else if (errorCode == (byte) 0x07) {
            this.errorCode = "07";
            this.errorMsg = MSG_7;
        } else if (errorCode == (byte) 0x08) {
            this.errorCode = "08";
            this.errorMsg = MSG_8;
        } else if (errorCode == (byte) 0x09) {
            this.errorCode = "09";
            this.errorMsg = MSG_9;
        } else if (errorCode == (byte) 0x0A) {
            // From here on the code string is the decimal value of the hex byte, so 0x0B gives
            // "11", not "0B".
            this.errorCode = "10";
            this.errorMsg = MSG_10;
        } else if (errorCode == (byte) 0x0B) {
            this.errorCode = "11";
            this.errorMsg = MSG_11;
        } else if (errorCode == (byte) 0x0C) {
            this.errorCode = "12";
            this.errorMsg = MSG_12;
        } else if (errorCode == (byte) 0x0D) {
            this.errorCode = "13";
            this.errorMsg = MSG_13;
        } else if (errorCode == (byte) 0x0E) {
            this.errorCode = "14";
            this.errorMsg = MSG_14;
        } else if (errorCode == (byte) 0x0F) {
            this.errorCode = "15";
            this.errorMsg = MSG_15;
        } else if (errorCode == (byte) 0x10) {
            this.errorCode = "16";
            this.errorMsg = MSG_16;
        } else if (errorCode == (byte) 0x11) {
            this.errorCode = "17";
            this.errorMsg = MSG_17;
        }
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}

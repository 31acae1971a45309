package com.alrozo.renthouse.bean;

/**
 * data of a send-code reply: msgCode 0 means the SMS was sent, otherwise msgInfo says why not.
 */
public class CodeBean {

    private int msgCode;
    private String msgInfo;

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}

/*
 * Generic reply envelope filled by Gson; subclasses fix T so Gson knows the concrete data type to
 * build.
 */
package com.alrozo.renthouse.bean;

/**
 * 接口返回：code（200 成功）、message、data
 */
public class BaseBean<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

/*
 * Serializable holder of errorCode with only a getter; nothing in this class assigns it.
 */
package com.alrozo.renthouse.activity.lock.bean;

import java.io.Serializable;

/**
 * errorCode为0表示成功
 */
public class BaseBean implements Serializable {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}

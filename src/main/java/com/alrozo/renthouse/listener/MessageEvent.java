/*
 * Event holding a type string and an int payload; the one-argument constructor leaves data at 0.
 */
package com.alrozo.renthouse.listener;

/**
 * EventBus 消息：类型，以及可选的整数数据（如下载进度）
 */
public class MessageEvent {

    private String type;
    private int data;

    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent(String type, int data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public int getData() {
        return data;
    }
}

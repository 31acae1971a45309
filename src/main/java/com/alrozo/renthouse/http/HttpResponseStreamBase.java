/*
 * Adds a byte-array success callback beside the inherited string one, for responses read as raw
 * bytes.
 */
package com.alrozo.renthouse.http;

import android.content.Context;

/**
 * 以字节接收应答的请求回调
 */
public abstract class HttpResponseStreamBase extends HttpResponseBase {

    public HttpResponseStreamBase(Context context) {
        super(context);
    }

    public abstract void successful(byte[] bytes);
}

/*
 * Base for request callbacks: each instance gets a unique numeric string id from a process-wide
 * counter, and holds its context, loading text and loading dialog for whoever sends the request.
 * The constructor calls the subclass's setDesc() before returning, so loadDesc can be set there,
 * but subclass fields are not yet initialised at that moment.
 */
package com.alrozo.renthouse.http;

import android.content.Context;

import com.alrozo.renthouse.dialog.WeLoadingDialog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求回调。HttpUtils 按 getID() 把应答交给它；setDesc() 在构造时运行，请求发出前已设好加载文字
 */
public abstract class HttpResponseBase {

    /**
     * AtomicLong keeps ids distinct even when callbacks are created on several threads; the first
     * id is "1".
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final String id = String.valueOf(NEXT_ID.incrementAndGet());
    private Context mContext;
    private String loadDesc;
    private WeLoadingDialog dialog;

    public HttpResponseBase(Context context) {
        mContext = context;
        setDesc();
    }

    public abstract void successful(String json);

    public abstract void error(int code);

    public abstract void setDesc();

    public String getID() {
        return id;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public String getLoadDesc() {
        return loadDesc;
    }

    public void setLoadDesc(String loadDesc) {
        this.loadDesc = loadDesc;
    }

    public WeLoadingDialog getDialog() {
        return dialog;
    }

    public void setDialog(WeLoadingDialog dialog) {
        this.dialog = dialog;
    }
}

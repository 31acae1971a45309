/*
 * Sends the app's HTTP calls through one shared OkHttp client and hands each result back to a
 * caller-supplied response object on the thread that owns the static handler. Each public request
 * method checks its arguments and registers its response object in the shared pending list. It
 * then builds a request with the common channel, source and device headers, plus the token header
 * when a non-empty token is stored (postRequest adds it unconditionally), and passes it to a
 * private sendRequest overload. sendRequest may show a loading dialog, enqueues the call, and
 * turns each outcome of the call into a Message for mHandler, keyed by the response object's ID.
 * The static handle and errorReponse methods look that ID up in the pending list, remove the
 * entry, close its dialog and invoke its success or error callback.
 */
package com.alrozo.renthouse.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.constant.ApiType;
import com.alrozo.renthouse.dialog.WeLoadingDialog;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.util.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Instances hold only a Gson; the client, the pending list and the handler are static, so every
 * instance shares them and replies are matched by ID alone.
 */
public class HttpUtils {


    //作为单例来使用
    private static OkHttpClient httpClient = null;


    //请求列表
    public static List<HttpResponseBase> httpResponseBaseList = new ArrayList<HttpResponseBase>();


    private static WeLoadingDialog dialog = null;


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes this class, and the dispatch methods, Toasts and dialogs run there. what 0
     * is a failure with the HTTP status or 100 in arg1, what 1 a text body and what 2 a byte body;
     * the response object's ID always travels under "ID".
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String id = bundle.getString("ID");
            String error = bundle.getString("error");
            switch (msg.what) {
                //请求失败
                case 0:
                    errorReponse(id, msg.arg1, error);
                    break;
                //请求成功，文本数据
                case 1:
                    String json = bundle.getString("response");
                    handle(id, json);
                    break;
                case 2:
                    // The stream path stores the body with putByteArray, so the untyped get is
                    // cast back to byte[].
                    byte[] bytes = (byte[]) bundle.get("response");
                    handle(id, bytes);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Serializes the parameter map into the JSON body for the map-based JSON posts.
     */
    private Gson gson = null;


    public HttpUtils()  {
        gson = new Gson();

    }


    /**
     * Lazily builds the shared client with 10-second read, write and connect timeouts. Only the
     * first build decides the configuration: if this runs first the client keeps the given SSL
     * factory, but once any client exists the argument is ignored and the existing client is
     * returned.
     */
    public static OkHttpClient getInstance(SSLSocketFactory sslSocketFactory) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .build();
        }

        return httpClient;
    }


    /**
     * Same lazy build without a custom SSL factory; sendRequest always takes its client from here,
     * so every request uses whichever client was built first.
     */
    private static OkHttpClient getInstance() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }


    //Get请求
    public void getRequest(Context context, String url, HashMap<String, String> param, HttpResponseBase responseBase) {
        // Returns silently, before the response object is registered and with no callback, when a
        // required argument is null; param alone may be null.
        if (context == null || url == null || responseBase == null) {
            return;
        }
        // Registered before sending so the handler can find it by ID later; the context stored on
        // it is used for the dialog and Toasts.
        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);

        // With url "list" and param {page=1} this gives "list?page=1"; a null or empty map leaves
        // "list?".
        String requestStr = url + "?" + getParamateByMap(param);
        if (param != null) {
            requestStr = url + "?" + getParamateByMap(param);
        }
        // Requests are logged only when the app is not pointed at the ONLINE API type.
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("renthouse", requestStr);
        }

        Request request;
        // The token header is sent only when a non-empty token is stored; both branches otherwise
        // carry the same headers and tag the request with the context.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            request = new Request
                    .Builder()
                    .url(requestStr)
                    .addHeader("token", UserManager.getToken())
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(requestStr)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .tag(context)
                    .build();
        }
        sendRequest(request, responseBase);
    }


    //post 请求 json
    public void postRequestJson(Context context, String url, HashMap<String, String> param, HttpResponseBase responseBase) {
        // Unlike the GET, a null param map rejects the request here.
        if (context == null || url == null || param == null || responseBase == null) {
            return;
        }
        String gsonStr = gson.toJson(param);
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("url", url);
            Log.e("param", gsonStr);
        }

        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        // The body actually sent is Gson's JSON of the map, e.g. {name=a, age=3} becomes an object
        // with the string fields "name":"a" and "age":"3", in HashMap order.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gsonStr);

        Request request;
        // Header choice matches getRequest: token only when one is stored; Content-Type is also
        // set explicitly to JSON.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("token", UserManager.getToken())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        }
        sendRequest(request, responseBase);
    }

    //post 请求 json
    public void postRequestStream(Context context, String url, HashMap<String, String> param, HttpResponseStreamBase responseBase) {
        // Same JSON body and headers as postRequestJson, but the response object is an
        // HttpResponseStreamBase, so success arrives as raw bytes through handle(String, byte[]).
        if (context == null || url == null || param == null || responseBase == null) {
            return;
        }
        String gsonStr = gson.toJson(param);
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("url", url);
            Log.e("param", gsonStr);
        }

        // Stream and text requests share one pending list, and lookups take the first ID match, so
        // a stream request and a pending text request with the same ID can receive each other's
        // replies.
        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gsonStr);

        Request request;
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("token", UserManager.getToken())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        }
        // The static type HttpResponseStreamBase selects the byte-array sendRequest overload.
        sendRequest(request, responseBase);
    }


    //post 请求 json
    public void postRequestJsonStr(Context context, String url, String param, HttpResponseBase responseBase) {
        // An empty JSON string is rejected together with null arguments, again with no callback.
        if (context == null || url == null || TextUtils.isEmpty(param) || responseBase == null) {
            return;
        }
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("url", url);
            Log.e("param", param);
        }

        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);
        // The caller's string is sent unchanged as the JSON body; nothing here checks or reformats
        // it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param);

        Request request;
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("token", UserManager.getToken())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(body)
                    .tag(context)
                    .build();
        }
        sendRequest(request, responseBase);
    }


    //Post请求
    public void postRequest(Context context, String url, HashMap<String, String> param, HttpResponseBase responseBase) {
        if (context == null || url == null || param == null || responseBase == null) {
            return;
        }
        // requestStr only feeds the log line; the parameters travel in the form body, not the URL.
        String requestStr = url + "?" + getParamateByMap(param);
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("renthouse", requestStr);
        }

        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Each entry becomes a multipart form field; String.valueOf turns a null value into the
        // text "null".
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }

        Request request;
        // With an empty map no body is attached, and since OkHttp's builder defaults to GET, the
        // call goes out as a GET to the bare url. The token header is added in both branches, even
        // when no token is stored.
        if (param.size() > 0) {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("token", UserManager.getToken())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .post(builder.build())
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(url)
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("token", UserManager.getToken())
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .tag(context)
                    .build();
        }
        sendRequest(request, responseBase);
    }


    //文件上传请求
    public void postFileRequest(Context context, String url, HashMap<String, String> param, String filekey, File file, HttpResponseBase responseBase) {
        if (context == null || url == null || param == null || responseBase == null) {
            return;
        }
        // As in postRequest, the query string is built only for logging.
        String requestStr = url + "?" + getParamateByMap(param);
        if (BaseApplication.apiUrlType() != ApiType.ONLINE) {
            Log.e("renthouse", requestStr);
        }

        httpResponseBaseList.add(responseBase);
        responseBase.setmContext(context);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            String filename = file.getName();
            builder.addFormDataPart(filekey, filename, body);
        }
        // The text fields follow the file part in the multipart body.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        Request request;
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            request = new Request
                    .Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("token", UserManager.getToken())
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("content-type", "application/json;charset:utf-8")
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .tag(context)
                    .build();
        } else {
            request = new Request
                    .Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("channelNum", BaseApplication.getInstance().getChannelNum())
                    .addHeader("content-type", "application/json;charset:utf-8")
                    .addHeader("source", "android")
                    .addHeader("phoneImei", UserManager.getEimi())
                    .tag(context)
                    .build();
        }
        sendRequest(request, responseBase);
    }


    /****
     *
     * 使用mark TAG 标识的方式
     */
    private synchronized void sendRequest(Request request, final HttpResponseBase responseBase) {
        if (request == null || responseBase == null) {
            return;
        }
        // With no connection the request is dropped: a Toast is shown and the response object is
        // unregistered, but neither successful nor error is called, so callers get no callback in
        // this case.
        if (!DeviceUtil.isNetWorkConnect(responseBase.getmContext())) {
            Toast.makeText(responseBase.getmContext(), "网络异常...", Toast.LENGTH_SHORT).show();
            httpResponseBaseList.remove(responseBase);
            return;
        }

        // A dialog is shown only when the response object has a load description; it is stored on
        // the object so that handle or errorReponse can close it when the reply arrives.
        if (responseBase.getmContext() != null && !TextUtils.isEmpty(responseBase.getLoadDesc())) {
            final WeLoadingDialog dialog = new WeLoadingDialog(responseBase.getmContext());
            dialog.setTipText(responseBase.getLoadDesc());
            responseBase.setDialog(dialog);
            // The delayed runnable that follows closes the dialog after 10 seconds in case the
            // reply is slow or never comes. Its Handler is created on the calling thread, so this
            // method must run on a thread with a Looper.
            dialog.show();

            // 10秒后关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isShowing skips dialogs the reply handlers have already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 10 * 1000);

        }

        // enqueue returns at once and the callbacks run on OkHttp worker threads, so they only
        // build Messages for mHandler. The synchronized modifier covers this setup only, not the
        // callbacks.
        Call call = getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and body-read failures are reported with code 100 and a
                // fixed message, which errorReponse shows in its default Toast branch.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ID", responseBase.getID());
                msg.what = 0;
                msg.arg1 = 100;
                bundle.putString("error", "连接超时...");
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // A token in the headers of a successful reply replaces the stored one
                        // before the caller sees the body.
                        if (!TextUtils.isEmpty(response.header("token"))) {
                            UserManager.saveToken(response.header("token"));
                        }
                        // The body is read fully on the worker thread; if reading throws, the
                        // catch reports it through onFailure as code 100.
                        String jsonStr = response.body().string();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", responseBase.getID());
                        bundle.putString("response", jsonStr);
                        msg.what = 1;
                        msg.setData(bundle);

                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", responseBase.getID());
                        msg.what = 0;
                        // Non-2xx replies carry the HTTP status, e.g. 404, in arg1 and the
                        // server's body text as the error message.
                        msg.arg1 = response.code();
                        bundle.putString("error", response.body().string());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }
        });
    }



    /****
     *
     * 使用mark TAG 标识的方式
     */
    private synchronized void sendRequest(Request request, final HttpResponseStreamBase responseBase) {
        // Identical to the text overload except that a successful body is read as bytes and posted
        // with what 2.
        if (request == null || responseBase == null) {
            return;
        }
        if (!DeviceUtil.isNetWorkConnect(responseBase.getmContext())) {
            Toast.makeText(responseBase.getmContext(), "网络异常...", Toast.LENGTH_SHORT).show();
            httpResponseBaseList.remove(responseBase);
            return;
        }

        if (responseBase.getmContext() != null && !TextUtils.isEmpty(responseBase.getLoadDesc())) {
            final WeLoadingDialog dialog = new WeLoadingDialog(responseBase.getmContext());
            dialog.setTipText(responseBase.getLoadDesc());
            responseBase.setDialog(dialog);
            dialog.show();

            // 10秒后关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 10 * 1000);

        }

        Call call = getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("ID", responseBase.getID());
                msg.what = 0;
                msg.arg1 = 100;
                bundle.putString("error", "连接超时...");
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        if (!TextUtils.isEmpty(response.header("token"))) {
                            UserManager.saveToken(response.header("token"));
                        }
                        // bytes() loads the whole body into memory, and the array travels inside
                        // the Bundle to the handler thread.
                        byte[] bytes = response.body().bytes();
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", responseBase.getID());
                        bundle.putByteArray("response", bytes);
                        msg.what = 2;
                        msg.setData(bundle);

                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", responseBase.getID());
                        msg.what = 0;
                        msg.arg1 = response.code();
                        // Error bodies are still read as text, so stream requests fail through the
                        // same errorReponse path as text ones.
                        bundle.putString("error", response.body().string());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }
        });
    }


    /**
     * Runs on mHandler's thread. It takes the first pending entry whose ID matches, removes it,
     * closes its dialog if that dialog is still showing, and passes the raw body text to
     * successful. Removal comes before the callback, so a request that the callback registers,
     * even with the same ID, stays pending. With an empty list the reply is dropped with no
     * callback.
     */
    public static synchronized void handle(String id, String json) {
        if (httpResponseBaseList.size() != 0) {

            HttpResponseBase base = null;
            for (int i = 0; i < httpResponseBaseList.size(); i++) {
                if (!id.equals(httpResponseBaseList.get(i).getID())) {
                    continue;
                }
                base = httpResponseBaseList.get(i);
                // 先删除列表 再处理数据
                httpResponseBaseList.remove(i);

                if (base != null && base.getDialog() != null && base.getDialog().isShowing()) {
                    base.getDialog().dismiss();
                }
                break;
            }
            //success
            base.successful(json);
        }
    }

    /**
     * Same lookup and removal as the text handle. The bytes reach the entry only if it is an
     * HttpResponseStreamBase; any other entry is removed and its dialog closed with no callback.
     */
    public static synchronized void handle(String id, byte[] bytes) {
        if (httpResponseBaseList.size() != 0) {

            HttpResponseBase base = null;
            for (int i = 0; i < httpResponseBaseList.size(); i++) {
                if (!id.equals(httpResponseBaseList.get(i).getID())) {
                    continue;
                }
                base = httpResponseBaseList.get(i);
                // 先删除列表 再处理数据
                httpResponseBaseList.remove(i);

                if (base != null && base.getDialog() != null && base.getDialog().isShowing()) {
                    base.getDialog().dismiss();
                }
                break;
            }
            // 流文件 成功
            if (base instanceof HttpResponseStreamBase) {
                HttpResponseStreamBase streamBase = (HttpResponseStreamBase) base;
                streamBase.successful(bytes);
            }
        }
    }

    /**
     * Same lookup and removal, then error(code) is called before any Toast is shown. Unlike
     * handle, the dialog is dismissed without an isShowing check.
     */
    public static synchronized void errorReponse(String id, int code, String error) {
        if (httpResponseBaseList.size() != 0) {
            HttpResponseBase base = null;
            for (int i = 0; i < httpResponseBaseList.size(); i++) {
                if (!id.equals(httpResponseBaseList.get(i).getID())) {
                    continue;
                }
                base = httpResponseBaseList.get(i);
                // 先删除列表 再处理数据
                httpResponseBaseList.remove(i);

                if (base != null && base.getDialog() != null) {
                    base.getDialog().dismiss();
                }
                base.error(code);
                break;
            }

            // Example: a 404 with body "missing" shows the Toast " missing", and code 100 from a
            // failed connection falls to default. A 503 shows no Toast; instead it clears the
            // stored phone, user ID, lock data and token, so the requests that add the token
            // header only when one is stored stop sending it.
            switch (code) {
                case 404:
                    Toast.makeText(base.getmContext(), " " + error, Toast.LENGTH_SHORT).show();

                    break;
                case 500:
                    Toast.makeText(base.getmContext(), " " + error, Toast.LENGTH_SHORT).show();
                    break;
                case 503:
                    // 清空本地保存的登录信息
                    UserManager.savePhone("");
                    UserManager.saveUserID("");
                    UserManager.saveLockStartH("");
                    UserManager.saveLockInfo("");
                    UserManager.saveToken("");
                    UserManager.saveLockInfoNUM(0);
                    break;
                case 504:
                    Toast.makeText(base.getmContext(), " " + error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(base.getmContext(), " " + error, Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    }


    /**
     * Joins the entries as key=value pairs separated by '&' and trims the final '&'. For example,
     * {a=1, b=2} gives "a=1&b=2", in the map's iteration order. Keys and values are
     * percent-encoded, so "&", "=" and spaces stay inside their value. A null or empty map gives
     * "", so the caller's URL ends in a bare "?".
     */
    private static synchronized String getParamateByMap(Map<String, String> param) {
        if (param == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer("");
        for (String key : param.keySet()) {
            sb.append(Uri.encode(key)).append("=").append(Uri.encode(param.get(key))).append("&");
        }

        return sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
    }
}

// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis.stat.ZhugeSDK), an analytics service that
// cannot be had here: it keeps every tracked event (name and properties) in memory and writes each
// to the log under the tag "ZhugeSDK".
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private final List<String> events = new ArrayList<>();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public void track(Context context, String eventName) {
        record(eventName, "{}");
    }

    public void track(Context context, String eventName, JSONObject properties) {
        record(eventName, properties == null ? "{}" : properties.toString());
    }

    public void track(Context context, String eventName, HashMap<String, Object> properties) {
        record(eventName, properties == null ? "{}" : new JSONObject(properties).toString());
    }

    /** The events tracked so far, each as "name {properties}". */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String eventName, String properties) {
        String event = eventName + " " + properties;
        events.add(event);
        Log.i(TAG, event);
    }
}

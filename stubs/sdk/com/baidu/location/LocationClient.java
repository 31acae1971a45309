// Stand-in for the location SDK's client (com.baidu.location.LocationClient): the device's position comes
// from the "location" setting in stubs/data/map-sdk.json. After start() it hands a fix to every listener on
// the main thread, and again every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = readFix();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                if (fix != null && started) {
                    l.onReceiveLocation(fix);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored; nothing is bound or started as the SDK's client does.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private static BDLocation readFix() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/data/map-sdk.json")), StandardCharsets.UTF_8);
            JSONObject l = new JSONObject(text).getJSONObject("location");
            Address address = new Address(l.getString("address"), l.getString("country"), l.getString("province"),
                    l.getString("city"), l.getString("district"), l.getString("street"), l.getString("streetNumber"));
            return new BDLocation(l.getDouble("lat"), l.getDouble("lng"), address);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Receives Baidu location fixes and copies them into the application singleton. Latitude and
 * longitude are stored as strings on every fix. The city, the address text and the structured
 * address as JSON are stored only once a fix carries a city, and that same fix stops the location
 * client. After that, a "location" MessageEvent is posted on the default EventBus, but only when
 * the application holds a non-empty callback name.
 */
package com.alrozo.renthouse.listener;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.alrozo.renthouse.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName com.alrozo.renthouse.listener.MyBDlocationListener
 */
public class MyBDlocationListener implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        //Receive Location
        BaseApplication.getInstance().setLatitude(bdLocation.getLatitude() + "");
        BaseApplication.getInstance().setLongitude(bdLocation.getLongitude() + "");
        if (!TextUtils.isEmpty(bdLocation.getCity())) {
            BaseApplication.getInstance().setCity(bdLocation.getCity());
            // A fix without a city leaves the client running, so updates keep coming until one
            // names a city.
            BaseApplication.getInstance().getmLocationClient().stop();

            Gson gson = new Gson();
            // Gson serializes the structured address object, while setAddress gets the plain
            // address string.
            String addressJson = gson.toJson(bdLocation.getAddress());
            BaseApplication.getInstance().setAddress(bdLocation.getAddrStr());
            BaseApplication.getInstance().setmAdd(addressJson);

            //有回调名时发送定位事件
            if(!TextUtils.isEmpty(BaseApplication.getInstance().getCallBackName())){
                EventBus.getDefault().post(new MessageEvent("location"));
            }
        }

    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {
        Log.e("renthouse", "s:" + s + "i:" + i);
    }


}

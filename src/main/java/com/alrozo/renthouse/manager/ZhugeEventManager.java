/*
 * Wraps ZhugeSDK event tracking and adds the app's channel number under "channelNum" to the
 * properties it sends, whenever there are properties. Every overload except setMapSearch skips
 * tracking when the event name is null or empty; setMapSearch always uses a fixed event name.
 * Properties come either from the caller as a JSONObject or HashMap, or from a HashMap built here.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alrozo.renthouse.base.BaseApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName com.alrozo.renthouse.manager.ZhugeEventManager
 */
public class ZhugeEventManager {

    public static void setEvent(Context context, String type) {
        if(!TextUtils.isEmpty(type)) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("channelNum", BaseApplication.getInstance().getChannelNum());
                ZhugeSDK.getInstance().track(context, type, properties);
            } catch (JSONException e) {
                e.printStackTrace();
                // Fallback: the event is still tracked, just without properties.
                ZhugeSDK.getInstance().track(context, type);
            }
        }
    }

    public static void setEvent(Context context, String type, JSONObject properties) {
        if(!TextUtils.isEmpty(type)) {
            // A null properties reaches track unchanged and gets no channelNum. A non-null one is
            // changed in the caller's hands.
            if (null!=properties) {
                try {
                    properties.put("channelNum", BaseApplication.getInstance().getChannelNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ZhugeSDK.getInstance().track(context, type, properties);
        }
    }

    public static void setEvent(Context context, String type, HashMap<String, Object> properties) {
        if(!TextUtils.isEmpty(type)) {
            if (null!=properties) {
                // Like the JSONObject overload, this writes channelNum into the caller's map, and
                // a null map is tracked as is.
                properties.put("channelNum", BaseApplication.getInstance().getChannelNum());
            }
            ZhugeSDK.getInstance().track(context, type, properties);
        }
    }

    public static void setStartEvent(Context context, String type ,String value) {
        if(!TextUtils.isEmpty(type)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // The value is put even when null or empty; only the event name is checked.
            hashMap.put("位置", value);
            hashMap.put("channelNum", BaseApplication.getInstance().getChannelNum());
            ZhugeSDK.getInstance().track(context, type, hashMap);
        }
    }


    public static void setEntryLoginEvent(Context context, String type, String value) {
        if(!TextUtils.isEmpty(type)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Same shape as setStartEvent, but under a different property name.
            hashMap.put("触发位置", value);
            hashMap.put("channelNum", BaseApplication.getInstance().getChannelNum());
            ZhugeSDK.getInstance().track(context, type, hashMap);
        }
    }

    public static void setEvent(Context context, String type ,String key, String value) {
        if(!TextUtils.isEmpty(type)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // HashMap allows a null key; a key equal to "channelNum" is overwritten by the channel
            // number put next.
            hashMap.put(key, value);
            hashMap.put("channelNum", BaseApplication.getInstance().getChannelNum());
            ZhugeSDK.getInstance().track(context, type, hashMap);
        }
    }

    public static void setThirdLoginEvent(Context context, String type, int value) {
        if(!TextUtils.isEmpty(type)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // 1: QQ, 2: 微信, 3: 新浪
            if(2 == value){
                hashMap.put("类型", "微信");
            }else if(3 == value){
                hashMap.put("类型", "新浪");
            }else if(1 == value){
                hashMap.put("类型", "QQ");
            }
            hashMap.put("channelNum", BaseApplication.getInstance().getChannelNum());
            ZhugeSDK.getInstance().track(context, type, hashMap);
        }
    }

    /**
     * Unlike the others, this one always tracks the fixed event name, with no empty check.
     * hotKeyword and otherKeyword are always put, even when null or empty; the optional filters
     * are added only when non-empty.
     */
    public static void setMapSearch(Context mContext, String hotKeyword, String otherKeyword, String area, String houseType, String rentType, String price, String doorModel, String toward){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("搜索方式","输入");
        hashMap.put("热搜关键词",hotKeyword);
        hashMap.put("其他关键词",otherKeyword);
        if(!TextUtils.isEmpty(area)) {
            hashMap.put("区域",area);
        }
        if(!TextUtils.isEmpty(houseType)) {
            hashMap.put("房源类型", houseType);
        }
        if(!TextUtils.isEmpty(rentType)) {
            hashMap.put("出租方式", rentType);
        }
        if(!TextUtils.isEmpty(price)) {
            hashMap.put("价格", price);
        }
        if(!TextUtils.isEmpty(doorModel)) {
            hashMap.put("户型", doorModel);
        }
        if(!TextUtils.isEmpty(toward)) {
            hashMap.put("朝向", toward);
        }
        // channelNum is put last, after the optional filters, so it is always present in the map.
        hashMap.put("channelNum", BaseApplication.getInstance().getChannelNum());
        ZhugeSDK.getInstance().track(mContext, "找房-触发搜索框", hashMap);


    }


}

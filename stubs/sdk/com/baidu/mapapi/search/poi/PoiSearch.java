// Stand-in for the map SDK's place search service (com.baidu.mapapi.search.poi.PoiSearch): answers from the
// place list in stubs/data/map-sdk.json, matching the keyword against a place's name, address and kind, and
// keeping places of the city or inside the rectangle. Answers reach the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** The SDK reads "北京望京" in 北京 as 望京. */
    public boolean searchInCity(PoiCitySearchOption option) {
        String city = option.city.replace("市", "");
        String keyword = option.keyword.startsWith(city) ? option.keyword.substring(city.length()) : option.keyword;
        return search(keyword, city, null, option.pageNum, option.pageCapacity);
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        return search(option.keyword, null, option.bound, option.pageNum, option.pageCapacity);
    }

    public void destroy() {
        listener = null;
    }

    private boolean search(String keyword, String city, LatLngBounds bound, int pageNum, int pageCapacity) {
        List<PoiInfo> hits = new ArrayList<>();
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/data/map-sdk.json")), StandardCharsets.UTF_8);
            JSONArray places = new JSONObject(text).getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                LatLng location = new LatLng(p.getDouble("lat"), p.getDouble("lng"));
                String words = p.getString("name") + p.getString("address") + p.getString("kind");
                if (!keyword.isEmpty() && words.contains(keyword)
                        && (city == null || city.equals(p.getString("city")))
                        && (bound == null || bound.contains(location))) {
                    PoiInfo info = new PoiInfo();
                    info.name = p.getString("name");
                    info.address = p.getString("address");
                    info.location = location;
                    info.type = PoiInfo.POITYPE.valueOf(p.getString("type"));
                    hits.add(info);
                }
            }
        } catch (Exception e) {
            // If the data file cannot be read or parsed, this stub returns false and never calls
            // the listener, whereas the SDK reports a failed search to the listener through the
            // result's error field.
            return false;
        }
        int from = Math.min(hits.size(), pageNum * pageCapacity);
        PoiResult result = new PoiResult(new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + pageCapacity))));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }
}

package com.alrozo.renthouse.activity.map;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.alrozo.renthouse.bean.HouseSearchBean;
import com.alrozo.renthouse.view.MapDistrictSmallView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps marker options and house data matched by index, and remembers which marker is highlighted.
 */
public class MapOverListener implements Serializable {


    private Context mContext = null;
    private BaiduMap map = null;
    private List<MarkerOptions> list = new ArrayList<>();
    private MapDistrictSmallView sview = null;
    private BitmapDescriptor bd = null;

    private List<HouseSearchBean> data = new ArrayList<>();
    private String title = "";
    private Marker pMarker = null;
    private int flag = -1;

    /**
     * data stays empty until setOver supplies the matching house list.
     */
    public MapOverListener(Context context, BaiduMap baidumap, List<MarkerOptions> overlanView) {
        this.map = baidumap;
        this.list.addAll(overlanView);
        mContext = context;
    }

    public List<HouseSearchBean> getList() {
        return data;
    }

    /**
     * Both lists are replaced together and must have the same length and order.
     */
    public void setOver(List<MarkerOptions> overlanView, List<HouseSearchBean> overViewList){

        list.clear();
        list.addAll(overlanView);

        data.clear();
        data.addAll(overViewList);

        // Forget the highlighted marker once its index is no longer valid
        if (flag >= overlanView.size()) {
            pMarker = null;
            title = "";
            flag = -1;
        }

    }


    public void changeColor(Marker marker) {
        if (list == null || list.size() == 0) {
            return;
        }
        int tag = -1;
        // Markers are matched by title, so titles must be unique; the first match wins. A marker
        // without a title, such as the location point, matches none.
        for (int i = 0; i < list.size(); i++) {
            if (marker.getTitle() != null && marker.getTitle().equals(list.get(i).getTitle())) {

                sview = new MapDistrictSmallView(mContext, data.get(i).getHouseCount(),data.get(i).getPrice());
                // Style 1 marks the tapped marker; style 2 restores the previously tapped one.
                sview.setBgIV(1);
                bd = BitmapDescriptorFactory.fromView(sview);
                marker.setIcon(bd);

                tag = i;
                break;
            }
        }

        // The first tap only records the marker. Tapping the same title again changes nothing. An
        // unmatched title stores -1 in flag, and the next tap is then taken as a first tap, as
        // there is no highlighted marker to restore.
        if (pMarker == null || flag == -1) {
            title = marker.getTitle();

            pMarker = marker;
            flag = tag;
        } else if (!title.equals(marker.getTitle())) {
            sview = null;
            sview = new MapDistrictSmallView(mContext,data.get(flag).getHouseCount(),data.get(flag).getPrice());

            sview.setBgIV(2);
            bd = null;
            bd = BitmapDescriptorFactory.fromView(sview);
            pMarker.setIcon(bd);


            pMarker = marker;
            flag = tag;
            title = marker.getTitle();
        }

        return;
    }


}

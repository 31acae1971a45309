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
    private String selectedTitle = "";
    private Marker selectedMarker = null;
    private int selectedIndex = -1;

    /**
     * data stays empty until setOver supplies the matching house list.
     */
    public MapOverListener(Context context, BaiduMap baidumap, List<MarkerOptions> markers) {
        this.map = baidumap;
        this.list.addAll(markers);
        mContext = context;
    }

    public List<HouseSearchBean> getList() {
        return data;
    }

    /**
     * Both lists are replaced together and must have the same length and order.
     */
    public void setOver(List<MarkerOptions> markers, List<HouseSearchBean> beans){

        list.clear();
        list.addAll(markers);

        data.clear();
        data.addAll(beans);

        // Forget the highlighted marker once its index is no longer valid
        if (selectedIndex >= markers.size()) {
            selectedMarker = null;
            selectedTitle = "";
            selectedIndex = -1;
        }

    }


    public void changeColor(Marker marker) {
        if (list == null || list.size() == 0) {
            return;
        }
        int index = -1;
        // Markers are matched by title, so titles must be unique; the first match wins. A marker
        // without a title, such as the location point, matches none.
        for (int i = 0; i < list.size(); i++) {
            if (marker.getTitle() != null && marker.getTitle().equals(list.get(i).getTitle())) {

                sview = new MapDistrictSmallView(mContext, data.get(i).getHouseCount(),data.get(i).getPrice());
                // Style 1 marks the tapped marker; style 2 restores the previously tapped one.
                sview.setBgIV(1);
                bd = BitmapDescriptorFactory.fromView(sview);
                marker.setIcon(bd);

                index = i;
                break;
            }
        }

        // The first tap only records the marker. Tapping the same title again changes nothing. An
        // unmatched title stores -1 in selectedIndex, and the next tap is then taken as a first tap,
        // as there is no highlighted marker to restore.
        if (selectedMarker == null || selectedIndex == -1) {
            selectedTitle = marker.getTitle();

            selectedMarker = marker;
            selectedIndex = index;
        } else if (!selectedTitle.equals(marker.getTitle())) {
            sview = new MapDistrictSmallView(mContext,data.get(selectedIndex).getHouseCount(),data.get(selectedIndex).getPrice());

            sview.setBgIV(2);
            bd = BitmapDescriptorFactory.fromView(sview);
            selectedMarker.setIcon(bd);


            selectedMarker = marker;
            selectedIndex = index;
            selectedTitle = marker.getTitle();
        }
    }


}

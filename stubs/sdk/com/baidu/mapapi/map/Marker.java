// Stand-in for the map SDK's marker handle (com.baidu.mapapi.map.Marker): an icon at a place on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final LatLng position;
    final String title;
    BitmapDescriptor icon;
    final float anchorX;
    final float anchorY;

    Marker(LatLng position, int zIndex, String title, BitmapDescriptor icon, float anchorX, float anchorY) {
        super(zIndex);
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** A removed marker is no longer drawn, so a new icon changes nothing. */
    public void setIcon(BitmapDescriptor icon) {
        if (map != null) {
            this.icon = icon;
            map.redraw();
        }
    }
}

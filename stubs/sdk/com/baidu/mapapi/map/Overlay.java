// Stand-in for the map SDK's overlay handle (com.baidu.mapapi.map.Overlay).
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    final int zIndex;

    Overlay(int zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public int getZIndex() {
        return zIndex;
    }
}

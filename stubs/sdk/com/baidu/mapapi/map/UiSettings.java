// Stand-in for the map SDK's gesture settings (com.baidu.mapapi.map.UiSettings). The stand-in map never
// rotates or tilts, so these switches change nothing.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}

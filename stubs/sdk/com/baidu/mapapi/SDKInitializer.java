// Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer); the map, search and location
// stand-ins here need no engine, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

// Stand-in for the map SDK's indoor place answer (com.baidu.mapapi.search.poi.PoiIndoorResult); the stand-in
// search never sends one.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}

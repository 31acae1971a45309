// Stand-in for the map SDK's place detail answer (com.baidu.mapapi.search.poi.PoiDetailResult); the stand-in
// search never sends one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}

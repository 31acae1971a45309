/*
 * Shows one place on a Baidu map and offers the user their own position and driving directions to
 * that place. getIntentData must run before initViews, because it parses the "json" extra into the
 * region, description and coordinates that initView writes into the text views and initMap centres
 * on and marks. initMap builds and configures the location client, but only startLocation starts
 * it. Its listener stores the first fix that has a city in BaseApplication and marks that fix on
 * the map. goBaiduAPP and goBaiduWeb then use that stored fix as the origin and this class's lat,
 * lng and region as the destination.
 */
package com.alrozo.renthouse.activity.map;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.map.bean.DetailBean;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.base.BaseInjectActivity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.PermissionUtil;

public class MapDetailActivity extends BaseInjectActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleTV, nameTV, addressTV;
    private LinearLayout goLayout;
    private MapView mapView;
    private ImageView locationIV;

    private BaiduMap mBaiduMap = null;
    private UiSettings mSettings = null;
    private LocationClientOption option = null;
    /**
     * Created and given its listener in initMap, so it stays null until initViews has run.
     */
    private LocationClient mLocationClient = null;

    /**
     * Set only when the extra holds both a latitude and a longitude; otherwise it stays null and
     * addLocation adds no marker.
     */
    private LatLng hmPos = null;
    private String simpleDesc;
    private String region;
    /**
     * lat and lng keep 0 when the extra has no coordinates, and the direction links then send
     * "latlng:0.0,0.0" as the destination.
     */
    private double lat = 0;
    private double lng = 0;


    @Override
    protected int setLayoutID() {

        return R.layout.activity_map_detail;
    }

    @Override
    protected void getIntentData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("json"))) {
            // gson is inherited. Fields that are empty in the parsed bean leave region and
            // simpleDesc null, so the text views show nothing.
            DetailBean detail = gson.fromJson(getIntent().getStringExtra("json"), DetailBean.class);
            if (!TextUtils.isEmpty(detail.getDesc())) {
                simpleDesc = detail.getDesc();
            }
            if (!TextUtils.isEmpty(detail.getRegion())) {
                region = detail.getRegion();
            }
            if (!TextUtils.isEmpty(detail.getLat()) && !TextUtils.isEmpty(detail.getLng())) {
                // Double.parseDouble throws NumberFormatException for non-numeric text, for
                // example "abc", and nothing here catches it.
                lat = Double.parseDouble(detail.getLat());
                lng = Double.parseDouble(detail.getLng());
                hmPos = new LatLng(lat, lng);
            }
        }

    }

    @Override
    protected void initViews() {
        // initView must come first, because initMap uses the mapView that initView looks up.
        initView();
        initMap();
    }

    private void initView() {
        backLayout = (LinearLayout) findViewById(R.id.layout_map_back);
        titleTV = (TextView) findViewById(R.id.tv_map_title);
        nameTV = (TextView) findViewById(R.id.tv_map_name);
        addressTV = (TextView) findViewById(R.id.tv_map_address);
        goLayout = (LinearLayout) findViewById(R.id.layout_map_go);
        mapView = (MapView) findViewById(R.id.mapview_map);
        locationIV = (ImageView) findViewById(R.id.iv_map_location);
        locationIV.setOnClickListener(this);
        goLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        titleTV.setText(region);
        addressTV.setText(simpleDesc);
        nameTV.setText(region);
    }

    private void initMap() {
        // Hides the map view's second child, but only when it is an ImageView or ZoomControls.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.GONE);
        }
        mLocationClient = new LocationClient(this);
        // The listener is registered before initLocation, which calls setLocOption on this client.
        // The client is not started here.
        mLocationClient.registerLocationListener(locationListener);
        initLocation();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        mBaiduMap = mapView.getMap();
        //设定中心点坐标
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().
                zoom(18).build()));
        // The zoom of 18 is applied first and the centre is set by a separate update. The loaded
        // callback does nothing.
        mBaiduMap.setOnMapLoadedCallback(loadedCallback);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(hmPos);
        mBaiduMap.setMapStatus(msu);
        addLocation();
    }

    private BaiduMap.OnMapLoadedCallback loadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
        }
    };


    private void addLocation() {
        // A place with no coordinates (hmPos null) gets no marker.
        if (hmPos == null) {
            return;
        }
        hmPos = new LatLng(lat, lng);

        // Uses the detail-location icon with the default anchor, which sets it apart from the
        // user's position point added by the listener.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_map_detail_location);
//构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(hmPos)
                .zIndex(0)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }


    /**
     * With a scan span of 1000 ms the client keeps reporting. Fixes with an empty city are
     * ignored, and the first fix with a city stops the client. That fix's address and coordinates
     * are saved as strings for the direction links, for example 39.9 becomes "39.9". Each accepted
     * fix adds a new point marker and leaves earlier ones on the map.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (!TextUtils.isEmpty(location.getCity())) {
                mLocationClient.stop();
                BaseApplication.getInstance().setAddress(location.getAddrStr());
                BaseApplication.getInstance().setLatitude("" + location.getLatitude());
                BaseApplication.getInstance().setLongitude("" + location.getLongitude());

                //设定中心点坐标
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().
                        zoom(18).build()));

                LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(position);
                mBaiduMap.setMapStatus(mapstatusUpdatePoint);
                // The 0.5, 0.5 anchor centres the point icon on the fix.
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_map_location_point);
//构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(position)
                        .zIndex(0)
                        .anchor(0.5f, 0.5f)
                        .icon(bitmap);
                mBaiduMap.addOverlay(option);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_map_back:
                // Removes this screen from ActivityManager's record before finishing it.
                ActivityManager.popActivity();
                finish();
                break;
            case R.id.iv_map_location:
                if (mLocationClient != null) {
                    // startLocation runs here only when queryPession returns false, and the
                    // request code 10002 is passed to that call. Because startLocation is an
                    // override, the base class can also call it.
                    if (!PermissionUtil.queryPession(this, "android.permission.ACCESS_FINE_LOCATION", 10002, "定位过程需要位置信息，请确认是否允许获取位置信息")) {
                        startLocation();
                    }
                }
                break;
            case R.id.layout_map_go:
                goToReditect();
                break;
        }
    }

    /**
     * bd09ll gives fixes in the coordinate type the Baidu map uses. setIsNeedAddress(true) is what
     * fills getCity and getAddrStr, which the listener's city check and saved address depend on.
     */
    public void initLocation() {
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    private void goToReditect() {
        // Opens the installed Baidu Map app when the package is present, and the web page
        // otherwise.
        if (!DeviceUtil.isAvilible(mContext, "com.baidu.BaiduMap")) {
            goBaiduWeb();
        } else {
            goBaiduAPP();
        }
    }

    private void goBaiduAPP() {
        try {
            // The origin comes from whatever BaseApplication holds, which may not be a fix from
            // this screen if no location was taken. Names and region are escaped with Uri.encode.
            // A parse failure or a missing handler is caught and printed, and nothing opens.
            Intent intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" + BaseApplication.getInstance().getLatitude() + "," + BaseApplication.getInstance().getLongitude()+"|name:"+ Uri.encode(BaseApplication.getInstance().getAddress()) +
                    "&destination=latlng:"+lat+","+lng+"|name:"+Uri.encode(region)+"" +
                    "&mode=driving&" +
                    "region="+ Uri.encode(BaseApplication.getInstance().getCity())+"#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开浏览器：
    private void goBaiduWeb() {
        // Carries the same origin, destination and driving mode as the app link. output=html asks
        // for a page that the browser can show.
        String uriString = "http://api.map.baidu.com/direction?" +
                "origin=name:" + Uri.encode(BaseApplication.getInstance().getAddress()) + "|latlng:" + BaseApplication.getInstance().getLatitude() + "," + BaseApplication.getInstance().getLongitude() +
                "&destination=latlng:"+lat+","+lng+"|name:"+Uri.encode(region)+"" +
                "&mode=driving&" +
                "region="+ Uri.encode(BaseApplication.getInstance().getCity())+"&output=html&" +
                "src=yourCompanyName|yourAppName";

        try {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // First names the stock browser activity explicitly. On any exception, the catch sends
            // the same URI as a plain ACTION_VIEW so the system picks a handler.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    @Override
    public void startLocation() {
        if (checkNetworkState()) {
            // The icon turns blue only when checkNetworkState passes and the client is started.
            locationIV.setImageResource(R.drawable.ic_map_location_blue);
            mLocationClient.start();
        } else {
            showToast("定位失败，请检查网络并开启定位权限");
        }
    }

    @Override
    protected void onDestroy() {
        // A client still waiting for a fix is stopped, so it no longer reports to this screen.
        super.onDestroy();
        // The null check covers a screen destroyed before initMap created the client.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }
}

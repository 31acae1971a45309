/*
 * Shows rental housing on a Baidu map in three zoom tiers and lets the user filter, search and
 * open listings. Zoom 14 or less draws city-district markers, above 14 up to 16 business-circle
 * markers, and above 16 community markers whose tap opens a house list. zoomLevel holds the tier
 * handled last, and addTag holds the tier whose replies may still be drawn; overHouseList and
 * districtList mirror the drawn markers and are handed to the overlay listener. The filter strings
 * houseType, rentType, doorModel, toward and price go into every listing request. The bottom
 * buttons lay nearby places from Baidu place search over the map.
 */
package com.alrozo.renthouse.activity.map;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.adapter.HouseListAdapter;
import com.alrozo.renthouse.adapter.MapLineAdapter;
import com.alrozo.renthouse.adapter.MapPriceAdapter;
import com.alrozo.renthouse.adapter.MapSearchAdapter;
import com.alrozo.renthouse.adapter.MapSelect1Adapter;
import com.alrozo.renthouse.adapter.MapSelect2Adapter;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.base.BaseInjectActivity;
import com.alrozo.renthouse.bean.BusLineBean;
import com.alrozo.renthouse.bean.CityBean;
import com.alrozo.renthouse.bean.HouseDistrictEntity;
import com.alrozo.renthouse.bean.HouseListBean;
import com.alrozo.renthouse.bean.HouseListEntity;
import com.alrozo.renthouse.bean.HouseSearchBean;
import com.alrozo.renthouse.bean.MapSelectBean;
import com.alrozo.renthouse.bean.MoreCityBean;
import com.alrozo.renthouse.bean.MoreCityEntity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.dialog.TwoButtonDialog;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.manager.IntenManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.PermissionUtil;
import com.alrozo.renthouse.view.MapDistrictBigView;
import com.alrozo.renthouse.view.MapDistrictSmallView;
import com.alrozo.renthouse.view.SeekBarPressure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 地图找房模块
 */
public class MapActivity extends BaseInjectActivity implements View.OnClickListener {
    /**
     * 地图模块
     */
    private MapView mapView = null;
    /**
     * 下面的布局
     */
    private LinearLayout bottomLayout = null;
    /**
     * Each bottom category (bank, bus, food, education, hospital, leisure, shopping) has a
     * tappable layout, an icon and a label. A tap swaps the icon to its selected image and colours
     * the label orange, and setBottomGray puts all seven back to grey.
     */
    private LinearLayout bankBLayout = null;
    private ImageView bankBIV = null;
    private TextView bankBTV = null;
    private LinearLayout busBLayout = null;
    private ImageView busBIV = null;
    private TextView busBTV = null;
    private LinearLayout foodBLayout = null;
    private ImageView foodBIV = null;
    private TextView foodBTV = null;
    private LinearLayout educationBLayout = null;
    private ImageView educationBIV = null;
    private TextView educationBTV = null;
    private LinearLayout hospitalBLayout = null;
    private ImageView hospitalBIV = null;
    private TextView hospitalBTV = null;
    private LinearLayout restBLayout = null;
    private ImageView restBIV = null;
    private TextView restBTV = null;
    private LinearLayout shopBLayout = null;
    private ImageView shopBIV = null;
    private TextView shopBTV = null;


    /**
     * 定位按钮
     */
    private ImageView locationIV = null;
    /**
     * 搜索布局
     */
    private RelativeLayout searchLayout = null;
    /**
     * 返回键
     */
    private ImageView backIV = null;
    /**
     * 输入框
     */
    private EditText et_map_search = null;
    /**
     * 搜索按钮
     */
    private ImageView searchIV = null;


    /**
     * 顶部布局
     */
    private LinearLayout typeLayout = null;
    /**
     * 区域
     */
    private LinearLayout areaTLayout = null;
    /**
     * 租金
     */
    private LinearLayout sourceTLayout = null;
    /**
     * 出租方式
     */
    private LinearLayout rentTLayout = null;
    /**
     * 更多
     */
    private LinearLayout moreTLayout = null;
    /**
     * 区域
     */
    private TextView areaTV = null;
    /**
     * 租金
     */
    private TextView sourceTV = null;
    /**
     * 出租方式
     */
    private TextView rentTV = null;
    /**
     * 更多
     */
    private TextView moreTV = null;
    /**
     * 区域图片
     */
    private ImageView areaIV = null;
    /**
     * 租金图片
     */
    private ImageView sourceIV = null;
    /**
     * 出租方式图片
     */
    private ImageView rentIV = null;
    /**
     * 更多图片
     */
    private ImageView moreIV = null;

    /**
     * 区域选择框
     */
    private RelativeLayout districtSLayout = null;
    /**
     * Blank area around the area dropdown. A tap runs setTopBlack, which closes every dropdown
     * without applying a choice.
     */
    private View districtView;
    /**
     * 右布局
     */
    private LinearLayout districtRightLayout = null;
    /**
     * 地区
     */
    private LinearLayout districtMiddleLayout = null;
    /**
     * 地铁(first)
     */
    private LinearLayout districtLine1Layout = null;
    /**
     * 地铁(second)
     */
    private LinearLayout districtLine2Layout = null;
    /**
     * 租金
     */
    private LinearLayout priceLayout = null;
    /**
     * 更多
     */
    private LinearLayout moreLayout = null;
    /**
     * 出租方式
     */
    private LinearLayout rentTypeLayout = null;
    /**
     * 区域选择框
     */
    private ListView districtListView = null;
    /**
     * districtLeftListView shows the categories in districtLSList. districtRightListView shows
     * region2List, the sub-regions of the region tapped in districtListView.
     */
    private ListView districtLeftListView = null;
    private ListView districtRightListView = null;
    /**
     * 地铁
     */
    private ListView districtLine1ListView = null;
    /**
     * Second subway column, filled from subwayObject with the stations of the line tapped in
     * districtLine1ListView.
     */
    private ListView districtLine2ListView = null;
    /**
     * 租金选择框
     */
    private ListView priceListView = null;
    /**
     * 出租方式选择框
     */
    private ListView rentTypeListView = null;

    /**
     * 房源列表
     */
    private LinearLayout houseListLayout = null;
    /**
     * 价格显示
     */
    private TextView priceMoreTV = null;
    /**
     * 更多seekbar
     */
    private SeekBarPressure seekBar = null;
    /**
     * 房源标题
     */
    private TextView houseNameTV = null;
    /**
     * 关闭
     */
    private ImageView houseCloseIV = null;
    /**
     * 房源列表
     */
    private ListView houseListView = null;

    /**
     * 户型1
     */
    private ToggleButton house1TB = null;
    /**
     * 户型2
     */
    private ToggleButton house2TB = null;
    /**
     * 户型3
     */
    private ToggleButton house3TB = null;
    /**
     * 户型4
     */
    private ToggleButton house4TB = null;
    /**
     * 户型5
     */
    private ToggleButton house5TB = null;

    /**
     * 朝向1
     */
    private ToggleButton direction1TB = null;
    /**
     * 朝向2
     */
    private ToggleButton direction2TB = null;
    /**
     * 朝向3
     */
    private ToggleButton direction3TB = null;
    /**
     * 朝向4
     */
    private ToggleButton direction4TB = null;
    /**
     * 朝向5
     */
    private ToggleButton direction5TB = null;
    /**
     * 房源类型
     */
    private ToggleButton houseType2TB = null;
    /**
     * houseType2TB stands for the value "1" and houseType3TB for "3". Their listeners in
     * toggleListener keep houseType as one of "", "1", "3" or "1,3".
     */
    private ToggleButton houseType3TB = null;
    /**
     * 清空
     */
    private TextView clearMoreTV = null;
    /**
     * 确定
     */
    private TextView sureMoreTV = null;
    /**
     * Blank area behind the more panel. A tap closes the dropdowns and leaves doorModel and toward
     * unchanged, because only the confirm button runs moreSearch.
     */
    private View moreView;

    /**
     * Reset and confirm buttons of the price dropdown. Reset clears the price state without a new
     * request, and confirm redraws the map through surePrice.
     */
    private TextView priceResetTV = null;
    private TextView priceSureTV = null;
    /**
     * Blank areas behind the price and rent-type dropdowns; a tap on either one only closes the
     * dropdowns.
     */
    private View houseView;
    private View rentView;

    /**
     * 获取数据（地区）
     */
    private MapSelect1Adapter districtLeftAdapter = null;
    /**
     * districtLSList holds the left-hand categories, built once by initDistrictCategoryData.
     * districtSList holds the last district list received at the city tier.
     */
    private List<MapSelectBean> districtLSList = new ArrayList<>();
    private List<HouseSearchBean> districtSList = new ArrayList<>();
    /**
     * 获取数据（租金）
     */
    private List<MapSelectBean> priceList = new ArrayList<>();
    /**
     * 获取数据（出租方式）
     */
    private MapSelect2Adapter rentTypeAdapter = null;
    /**
     * priceAdapter shows priceList. rentTypeList holds the three rent options, and the type field
     * of the tapped one becomes rentType.
     */
    private MapPriceAdapter priceAdapter = null;
    private List<MapSelectBean> rentTypeList = new ArrayList<>();
    /**
     * 获取数据（房源列表）
     */
    private HouseListAdapter houseListAdapter = null;
    /**
     * Rows for the community tapped last at the community tier; each non-empty reply replaces the
     * whole list.
     */
    private List<HouseListBean> houseList = new ArrayList<>();
    /**
     * 地址搜索
     */
    private ListView mapSearchLV = null;
    /**
     * searchResultLayout wraps the address suggestion list and is hidden whenever the box is
     * emptied. clearIV empties the box and is shown only while the box holds text.
     */
    private LinearLayout searchResultLayout;
    private ImageView clearIV;
    /**
     * 获取数据（地址搜索）
     */
    private MapSearchAdapter searchAdapter = null;
    /**
     * Address suggestions from the last address search (searchFlag 0). poiItemListener indexes
     * into this list by row position.
     */
    private List<PoiInfo> poiList = new ArrayList<>();

    /**
     * 意图管理类
     */
    private IntenManager intentManager = null;
    /**
     * 地图操作
     */
    private PoiSearch mSearch = null;
    /**
     * Both come from mapView in initBaidu. Every marker, camera move and bounds read below goes
     * through mBaiduMap.
     */
    private BaiduMap mBaiduMap = null;
    private UiSettings mSettings = null;
    /**
     * 百度定位sdk
     */
    private LocationClientOption option = null;
    /**
     * Started by startLocation. locationListener stops it after a fix, so each tap on the location
     * button ends in one map jump.
     */
    private LocationClient mLocationClient = null;
    /**
     * 中心点位置
     */
    private LatLng houseLat = null;
    /**
     * 默认位置
     */
    private double latitude = 39.915168;
    /**
     * Start coordinates used when the application holds no saved position. getIntentData
     * overwrites both with the saved values when they exist.
     */
    private double longitude = 116.403875;
    /**
     * 正方形的范围比例尺
     */
    private double la1 = 0.033324;
    /**
     * Half-height and half-width in degrees of the box requested after tapping a city-tier marker.
     * For a marker at latitude 39.9 the box runs from 39.866676 to 39.933324.
     */
    private double lo1 = 0.025337;
    /**
     * 长方形的范围比例尺
     */
    private double la2 = 0.013344;
    /**
     * Half-height and half-width of the smaller box used at zoom 16.5 around a chosen point, a
     * tapped circle or the user's fix. At latitude 39.9 it spans 39.886656 to 39.913344.
     */
    private double lo2 = 0.009920;
    /**
     * 定位标识
     */
    private LatLng hmPos = null;
    /**
     * hmPos is the user's or the city's position. locationFlag turns true after the first location
     * fix, and from then on addSmallDistrict and addBigDistrict redraw the location marker after
     * the map is cleared.
     */
    private boolean locationFlag = false;
    /**
     * Zoom of the tier handled last. onMapStatusChangeFinish compares it with the new zoom to
     * choose between a same-tier refresh and a clear-and-reload. The start value 12 means the city
     * tier.
     */
    private float zoomLevel = 12.0f;
    /**
     * 添加标识（1:地标  2:商圈 3:小区点）
     */
    private int addTag = 1;
    /**
     * Created once in initSelectData and used by the marker tap handler. Every clear hands it the
     * emptied lists through setOver, and addSmallDistrict hands it the lists after drawing.
     */
    private MapOverListener overListener = null;
    /**
     * 商圈跟小区数据
     */
    private List<HouseSearchBean> districtList = new ArrayList<>();
    /**
     * 覆盖物（绘制在地图上的图标）
     */
    private List<Overlay> overList = new ArrayList<>();
    /**
     * mOverLay is the location marker on the map, or null when none is drawn. addLocationPoint
     * adds a marker only while it is null, so each map clear sets it back to null. overHouseList
     * holds the options of every house marker drawn since the last clear, and addOverHouse checks
     * new titles against it.
     */
    private Overlay mOverLay = null;
    private List<MarkerOptions> overHouseList = new ArrayList<>();
    /**
     * 搜索标识（0:搜索地址 1:美食 2:银行 3:公交站 4:购物 5:教育 6:医院 7:休闲健身)
     */
    private int searchFlag = 0;
    /**
     * 是否查询
     */
    private boolean searchEnabled = true;

    /**
     * 最大价格
     */
    private final int MAX_PRICE = 15000;
    /**
     * 城市名字
     */
    private String cityName = "北京";
    /**
     * cityBean comes from the intent's city extra. cityCode is copied from it in initViews, stays
     * "" when no city was passed, and is sent with every listing request.
     */
    private CityBean cityBean = null;
    private String cityCode = "";
    /**
     * 房源类型
     */
    private String houseType = "";
    /**
     * 合租:1   整租:2
     */
    private String rentType = "";
    /**
     * 户型 1 2 3 4 5
     */
    private String doorModel = "";
    /**
     * 朝向
     */
    private String toward = "";
    /**
     * 价钱
     */
    private String price = "";

    /**
     * 地铁线路解析
     */
    private JSONObject subwayObject = null;
    /**
     * 地区解析
     */
    private JSONObject regionObject = null;
    /**
     * Subway line and station adapters over linesList and ditieList. linesList is filled by the
     * area request in initViews, and ditieList is refilled each time a line is tapped.
     */
    private MapLineAdapter line1Adapter = null;
    private MapLineAdapter line2Adapter = null;
    private List<BusLineBean> linesList = new ArrayList<>();
    private List<BusLineBean> ditieList = new ArrayList<>();
    /**
     * Region and sub-region adapters over regionList and region2List. regionList is filled by the
     * area request, and region2List is refilled each time a region is tapped.
     */
    private MapLineAdapter region1Adapter = null;
    private MapLineAdapter region2Adapter = null;
    private List<BusLineBean> regionList = new ArrayList<>();
    private List<BusLineBean> region2List = new ArrayList<>();

    /**
     * 周边标识
     */
    private boolean foodBFlag = false;
    /**
     * At most one of the seven flags is true. Each selection first calls setBottomGray, and a
     * second tap on the selected button sets its flag back to false.
     */
    private boolean shopBFlag = false;
    private boolean busBFlag = false;
    private boolean bankBFlag = false;
    private boolean restBFlag = false;
    private boolean educationBFlag = false;
    private boolean hospitalBFlag = false;

    /**
     * 顶部选择框标识
     */
    private boolean areaFlag = false;
    /**
     * Each flag is true while its dropdown is open. Opening one calls setTopBlack first, which
     * closes the others and clears all four flags.
     */
    private boolean sourceFlag = false;
    private boolean rentFlag = false;
    private boolean moreFlag = false;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_map;
    }

    /**
     * Finds the views, picks the start position and reads the city passed in the intent, then
     * hides the filter tabs that the city switches off. initViews relies on the views, hmPos and
     * cityBean set here.
     */
    @Override
    protected void getIntentData() {
        // The tabs that the city's searchCondition hides below must be found first.
        initView();
        intentManager = new IntenManager();
        /**
         * 初始化地理位置
         */
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getCity())
                && !TextUtils.isEmpty(BaseApplication.getInstance().getLatitude())
                && !TextUtils.isEmpty(BaseApplication.getInstance().getLatitude())) {
            // Double.parseDouble throws NumberFormatException on a saved value that is not a
            // number, so the stored strings must hold plain decimal degrees.
            this.longitude = Double.parseDouble(BaseApplication.getInstance().getLongitude());
            this.latitude = Double.parseDouble(BaseApplication.getInstance().getLatitude());
        }
        // Here hmPos is the default or the saved point. initViews may replace it with the city's
        // centre, and a location fix replaces it again.
        hmPos = new LatLng(latitude, longitude);
        /**
         * 开通城市
         */
        if (!TextUtils.isEmpty(getIntent().getStringExtra("city"))) {
            // The extra is a JSON string that gson turns into a CityBean. Without the extra,
            // cityBean stays null and the defaults stay in force.
            cityBean = gson.fromJson(getIntent().getStringExtra("city"), CityBean.class);
        }
        if (cityBean != null && !TextUtils.isEmpty(cityBean.getSearchCondition())) {
            // Each of the first four characters of searchCondition controls one tab, in order:
            // area, rent price, rent type, more. For example "1011" hides only the rent price tab.
            // Characters after the fourth are ignored.
            for (int i = 0; i < cityBean.getSearchCondition().length(); i++) {
                char c = cityBean.getSearchCondition().charAt(i);
                // 48 is the character '0'. A '0' at a position hides that tab, and any other
                // character leaves it shown.
                if (48 == c) {
                    if (i == 0) {
                        areaTLayout.setVisibility(View.GONE);
                    } else if (i == 1) {
                        sourceTLayout.setVisibility(View.GONE);
                    } else if (i == 2) {
                        rentTLayout.setVisibility(View.GONE);
                    } else if (i == 3) {
                        moreTLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Applies the city's name, code and centre, and starts the search-hint and area requests. It
     * then sets the toggle widths and listeners, the dropdown data, the Baidu map and the text
     * watcher. Without a cityBean that has a city code, cityName stays "北京" and cityCode stays "".
     * No area or subway data is requested then, so those pickers stay empty.
     */
    @Override
    protected void initViews() {
        /**
         * 先获取开通城市
         */
        if (cityBean != null && !TextUtils.isEmpty(cityBean.getCityCode())) {
            /**
             * 获取城市名
             */
            if (!TextUtils.isEmpty(cityBean.getCity())) {
                cityName = cityBean.getCity();
            }
            /**
             * 保存当前的城市code
             */
            if (!TextUtils.isEmpty(cityBean.getCityCode())) {
                cityCode = cityBean.getCityCode();
            }
            /**
             * 更改位置
             */
            if (!TextUtils.isEmpty(cityBean.getLat()) && !TextUtils.isEmpty(cityBean.getLng())) {
                // The city's centre replaces hmPos before initBaidu runs, so the map opens on the
                // chosen city instead of the saved position.
                hmPos = new LatLng(Double.parseDouble(cityBean.getLat()), Double.parseDouble(cityBean.getLng()));
            }
            // changeCity sets the search box hint from the entry in the city list that matches
            // cityCode.
            changeCity();
            // The response fills two levels for each picker. Areas come from ftData in regionList,
            // with their children in regionObject keyed by region id. Subway lines come from
            // ftData in linesList, with their stations in subwayObject keyed by line name.
            httpManager.createQueryAreaRequest(this, cityBean.getCityCode(), new HttpResponseBase(mContext) {
                @Override
                public void successful(String json) {
                    try {
                        JSONObject responseObject = new JSONObject(json);
                        // code arrives as a string and must equal "200". Any other reply, or a
                        // JSONException while reading, leaves every picker list empty.
                        if (responseObject != null && !TextUtils.isEmpty(responseObject.optString("code")) && "200".equals(responseObject.optString("code"))) {
                            JSONObject dataObject = responseObject.optJSONObject("data");
                            if (dataObject != null) {
                                /**
                                 * 获取地区
                                 */
                                JSONObject areaObject = dataObject.optJSONObject("area");
                                if (areaObject != null) {
                                    /**
                                     * 获取地区数据
                                     */
                                    JSONArray ftData = areaObject.optJSONArray("ftData");
                                    if (ftData != null && ftData.length() > 0) {
                                        for (int i = 0; i < ftData.length(); i++) {
                                            JSONObject item = ftData.optJSONObject(i);
                                            // gson maps each ftData object to a BusLineBean. Its
                                            // id later keys regionObject, and for subway lines its
                                            // name keys subwayObject.
                                            BusLineBean bean = gson.fromJson(item.toString(), BusLineBean.class);
                                            regionList.add(bean);
                                        }
                                        region1Adapter.notifyDataSetChanged();
                                    }
                                    /**
                                     * 保存地区数据
                                     */
                                    JSONObject chData = areaObject.optJSONObject("chData");
                                    if (chData != null) {
                                        // regionObject stays null when the reply has no chData.
                                        // districtItemListener reads it on each region tap.
                                        regionObject = chData;
                                    }
                                }
                                /**
                                 * 获取地铁
                                 */
                                JSONObject subWay = dataObject.optJSONObject("subWay");
                                if (subWay != null) {
                                    /**
                                     * 获取地铁第一级
                                     */
                                    JSONArray ftData = subWay.optJSONArray("ftData");
                                    if (ftData != null && ftData.length() > 0) {
                                        for (int i = 0; i < ftData.length(); i++) {
                                            JSONObject item = ftData.optJSONObject(i);
                                            BusLineBean bean = gson.fromJson(item.toString(), BusLineBean.class);
                                            linesList.add(bean);
                                        }
                                        line1Adapter.notifyDataSetChanged();
                                    }
                                    /**
                                     * 获取地铁第二级
                                     */
                                    JSONObject chData = subWay.optJSONObject("chData");
                                    if (chData != null) {
                                        subwayObject = chData;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(int code) {
                    // 503 is the code this screen treats as the account being signed in elsewhere;
                    // outTimeClose then offers a re-login dialog.
                    if (503 == code) {
                        /**
                         * 退出账号
                         */
                        outTimeClose(code);
                    }
                }

                @Override
                public void setDesc() {

                }
            });
        }
        /**
         * 设置按钮的宽度
         */
        initToggleWidth();
        /**
         * 设置户型监听
         */
        toggleListener();
        /***
         * 初始化筛选数据
         */
        initSelectData();
        /**
         * 初始化百度接口
         */
        initBaidu();
        /**
         * 添加监听
         */
        addTextWatcher();
    }

    /**
     * Looks up every view and makes this activity the click listener of the tappable ones, so
     * onClick dispatches on view id. It must run before anything that touches these fields, which
     * is why getIntentData calls it first.
     */
    private void initView() {
        /**
         * 地图
         */
        mapView = (MapView) findViewById(R.id.mapview_map);
        /**
         * 底部布局
         */
        bottomLayout = (LinearLayout) findViewById(R.id.layout_map_bottom);
        bankBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_bank);
        bankBLayout.setOnClickListener(this);
        bankBIV = (ImageView) findViewById(R.id.iv_map_bottom_bank);
        bankBTV = (TextView) findViewById(R.id.tv_map_bottom_bank);
        busBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_bus);
        busBLayout.setOnClickListener(this);
        busBIV = (ImageView) findViewById(R.id.iv_map_bottom_bus);
        busBTV = (TextView) findViewById(R.id.tv_map_bottom_bus);
        foodBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_food);
        foodBLayout.setOnClickListener(this);
        foodBIV = (ImageView) findViewById(R.id.iv_map_bottom_food);
        foodBTV = (TextView) findViewById(R.id.tv_map_bottom_food);
        educationBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_education);
        educationBLayout.setOnClickListener(this);
        educationBIV = (ImageView) findViewById(R.id.iv_map_bottom_education);
        educationBTV = (TextView) findViewById(R.id.tv_map_bottom_education);
        hospitalBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_hospital);
        hospitalBLayout.setOnClickListener(this);
        hospitalBIV = (ImageView) findViewById(R.id.iv_map_bottom_hospital);
        hospitalBTV = (TextView) findViewById(R.id.tv_map_bottom_hospital);
        restBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_rest);
        restBLayout.setOnClickListener(this);
        restBIV = (ImageView) findViewById(R.id.iv_map_bottom_rest);
        restBTV = (TextView) findViewById(R.id.tv_map_bottom_rest);
        shopBLayout = (LinearLayout) findViewById(R.id.layout_map_bottom_shop);
        shopBLayout.setOnClickListener(this);
        shopBIV = (ImageView) findViewById(R.id.iv_map_bottom_shop);
        shopBTV = (TextView) findViewById(R.id.tv_map_bottom_shop);
        /**
         * 定位按钮
         */
        locationIV = (ImageView) findViewById(R.id.iv_map_location);
        locationIV.setOnClickListener(this);
        /**
         * 搜索布局
         */
        searchLayout = (RelativeLayout) findViewById(R.id.layout_map_search);
        /**
         * 返回按钮
         */
        backIV = (ImageView) findViewById(R.id.iv_map_back);
        backIV.setOnClickListener(this);
        /**
         * 输入框
         */
        et_map_search = (EditText) findViewById(R.id.et_map_search);
        /**
         * 搜索按钮
         */
        searchIV = (ImageView) findViewById(R.id.iv_map_search);
        searchIV.setOnClickListener(this);
        /**
         * 顶部布局
         */
        typeLayout = (LinearLayout) findViewById(R.id.layout_map_type);
        /**
         * 区域
         */
        areaTLayout = (LinearLayout) findViewById(R.id.layout_map_type_area);
        areaTLayout.setOnClickListener(this);
        /**
         * 租金
         */
        sourceTLayout = (LinearLayout) findViewById(R.id.layout_map_type_source);
        sourceTLayout.setOnClickListener(this);
        /**
         * 出租方式
         */
        rentTLayout = (LinearLayout) findViewById(R.id.layout_map_type_rent);
        rentTLayout.setOnClickListener(this);
        /**
         * 更多
         */
        moreTLayout = (LinearLayout) findViewById(R.id.layout_map_type_more);
        moreTLayout.setOnClickListener(this);

        areaTV = (TextView) findViewById(R.id.tv_map_type_area);
        sourceTV = (TextView) findViewById(R.id.tv_map_type_source);
        rentTV = (TextView) findViewById(R.id.tv_map_type_rent);
        moreTV = (TextView) findViewById(R.id.tv_map_type_more);

        areaIV = (ImageView) findViewById(R.id.iv_map_type_area);
        sourceIV = (ImageView) findViewById(R.id.iv_map_type_source);
        rentIV = (ImageView) findViewById(R.id.iv_map_type_rent);
        moreIV = (ImageView) findViewById(R.id.iv_map_type_more);

        /**
         * 区域布局
         */
        districtSLayout = (RelativeLayout) findViewById(R.id.layout_type_select_district);
        /**
         * 右布局
         */
        districtRightLayout = (LinearLayout) findViewById(R.id.layout_select_district_right);
        /**
         * 地区
         */
        districtMiddleLayout = (LinearLayout) findViewById(R.id.layout_select_district_middle);
        /**
         * 地铁(first)
         */
        districtLine1Layout = (LinearLayout) findViewById(R.id.layout_select_district_1);
        /**
         * 地铁(second)
         */
        districtLine2Layout = (LinearLayout) findViewById(R.id.layout_select_district_2);
        /**
         * 租金
         */
        priceLayout = (LinearLayout) findViewById(R.id.layout_type_select_housetype);
        /**
         * 更多
         */
        moreLayout = (LinearLayout) findViewById(R.id.layout_type_select_more);
        /**
         * 出租方式
         */
        rentTypeLayout = (LinearLayout) findViewById(R.id.layout_type_select_renttype);

        /**
         * 地理位置listview
         */
        districtListView = (ListView) findViewById(R.id.listview_map_select_district);
        districtLeftListView = (ListView) findViewById(R.id.listview_map_select_district_left);
        districtRightListView = (ListView) findViewById(R.id.listview_map_select_district_right);
        districtLine1ListView = (ListView) findViewById(R.id.listview_map_select_district_1);
        districtLine2ListView = (ListView) findViewById(R.id.listview_map_select_district_2);
        /**
         * 租金listview
         */
        priceListView = (ListView) findViewById(R.id.listview_map_select_housetype);
        /**
         * 出租方式listview
         */
        rentTypeListView = (ListView) findViewById(R.id.listview_map_select_renttype);

        /**
         * 房源列表布局
         */
        houseListLayout = (LinearLayout) findViewById(R.id.layout_house_list);
        /**
         * 更多租金显示
         */
        priceMoreTV = (TextView) findViewById(R.id.tv_map_type_more_price);
        /**
         * 更多seekbar
         */
        seekBar = (SeekBarPressure) findViewById(R.id.seekbar_map_more);
        /**
         * 房源标题
         */
        houseNameTV = (TextView) findViewById(R.id.tv_house_list_name);
        /**
         * 关闭按钮
         */
        houseCloseIV = (ImageView) findViewById(R.id.iv_map_list_close);
        houseCloseIV.setOnClickListener(this);
        /**
         * 房源列表
         */
        houseListView = (ListView) findViewById(R.id.listview_house_list);

        /**
         * 布局点击事件
         */
        house1TB = (ToggleButton) findViewById(R.id.tb_map_house_1);
        house2TB = (ToggleButton) findViewById(R.id.tb_map_house_2);
        house3TB = (ToggleButton) findViewById(R.id.tb_map_house_3);
        house4TB = (ToggleButton) findViewById(R.id.tb_map_house_4);
        house5TB = (ToggleButton) findViewById(R.id.tb_map_house_5);

        direction1TB = (ToggleButton) findViewById(R.id.tb_map_direction_1);
        direction2TB = (ToggleButton) findViewById(R.id.tb_map_direction_2);
        direction3TB = (ToggleButton) findViewById(R.id.tb_map_direction_3);
        direction4TB = (ToggleButton) findViewById(R.id.tb_map_direction_4);
        direction5TB = (ToggleButton) findViewById(R.id.tb_map_direction_5);

        clearMoreTV = (TextView) findViewById(R.id.tv_map_select_more_clear);
        clearMoreTV.setOnClickListener(this);
        sureMoreTV = (TextView) findViewById(R.id.tv_map_select_more_sure);
        sureMoreTV.setOnClickListener(this);
        moreView = findViewById(R.id.view_map_more);
        moreView.setOnClickListener(this);
        /**
         * 地址搜索
         */
        mapSearchLV = (ListView) findViewById(R.id.listview_map_search);
        searchResultLayout = (LinearLayout) findViewById(R.id.layout_map_search_result);
        clearIV = (ImageView) findViewById(R.id.iv_map_clear);
        clearIV.setOnClickListener(this);

        searchView = findViewById(R.id.view_map_search);
        searchView.setOnClickListener(this);
        districtView = findViewById(R.id.view_map_district);
        districtView.setOnClickListener(this);
        houseView = findViewById(R.id.view_map_house);
        houseView.setOnClickListener(this);
        rentView = findViewById(R.id.view_map_rent);
        rentView.setOnClickListener(this);

        priceResetTV = (TextView) findViewById(R.id.tv_map_select_price_clear);
        priceResetTV.setOnClickListener(this);
        priceSureTV = (TextView) findViewById(R.id.tv_map_select_price_sure);
        priceSureTV.setOnClickListener(this);

        houseType2TB = (ToggleButton) findViewById(R.id.tb_map_housetype_2);
        houseType3TB = (ToggleButton) findViewById(R.id.tb_map_housetype_3);
    }

    /**
     * 设置按钮的宽度
     */
    private void initToggleWidth() {
        // Splits the screen width minus 75 dp into four equal columns for the toggle buttons. For
        // a 1080 px screen at density 3.0 that is 1080 - 225 = 855 px, so each toggle is 213 px
        // wide after integer division.
        int width = DeviceUtil.getScreenWidth(this) - (int) (75 * DeviceUtil.getScreenDensity(this));
        int itemWidth = width / 4;

        ViewGroup.LayoutParams layoutParams = house1TB.getLayoutParams();
        layoutParams.width = itemWidth;
        house1TB.setLayoutParams(layoutParams);

        layoutParams = house2TB.getLayoutParams();
        layoutParams.width = itemWidth;
        house2TB.setLayoutParams(layoutParams);

        layoutParams = house3TB.getLayoutParams();
        layoutParams.width = itemWidth;
        house3TB.setLayoutParams(layoutParams);

        layoutParams = house4TB.getLayoutParams();
        layoutParams.width = itemWidth;
        house4TB.setLayoutParams(layoutParams);

        layoutParams = house5TB.getLayoutParams();
        layoutParams.width = itemWidth;
        house5TB.setLayoutParams(layoutParams);

        layoutParams = direction1TB.getLayoutParams();
        layoutParams.width = itemWidth;
        direction1TB.setLayoutParams(layoutParams);

        layoutParams = direction2TB.getLayoutParams();
        layoutParams.width = itemWidth;
        direction2TB.setLayoutParams(layoutParams);

        layoutParams = direction3TB.getLayoutParams();
        layoutParams.width = itemWidth;
        direction3TB.setLayoutParams(layoutParams);

        layoutParams = direction4TB.getLayoutParams();
        layoutParams.width = itemWidth;
        direction4TB.setLayoutParams(layoutParams);

        layoutParams = direction5TB.getLayoutParams();
        layoutParams.width = itemWidth;
        direction5TB.setLayoutParams(layoutParams);

        layoutParams = houseType2TB.getLayoutParams();
        layoutParams.width = itemWidth;
        houseType2TB.setLayoutParams(layoutParams);

        layoutParams = houseType3TB.getLayoutParams();
        layoutParams.width = itemWidth;
        houseType3TB.setLayoutParams(layoutParams);
    }

    /**
     * 设置户型监听
     */
    private void toggleListener() {
        // Tracks the two house-type toggles in one string. Example: checking houseType3TB gives
        // "3", and checking houseType2TB next sees the "3" and gives "1,3". Unchecking
        // houseType3TB afterwards sees "1" and gives "1".
        houseType2TB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (houseType.contains("3")) {
                        houseType = "1,3";
                    } else {
                        houseType = "1";
                    }
                } else {
                    if (houseType.contains("3")) {
                        houseType = "3";
                    } else {
                        houseType = "";
                    }
                }
            }
        });
        houseType3TB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (houseType.contains("1")) {
                        houseType = "1,3";
                    } else {
                        houseType = "3";
                    }
                } else {
                    if (houseType.contains("1")) {
                        houseType = "1";
                    } else {
                        houseType = "";
                    }
                }
            }
        });
    }

    /**
     * 初始化筛选数据
     */
    private void initSelectData() {
        /**
         * 设置数据为黑字
         */
        setTopBlack();
        /**
         * 获取地区最后一级的选中
         */
        region1Adapter = new MapLineAdapter(this, regionList);
        // region1Adapter starts empty and is refreshed when the area request fills regionList. A
        // tap loads that region's sub-regions through districtItemListener.
        districtListView.setAdapter(region1Adapter);
        districtListView.setOnItemClickListener(districtItemListener);
        /**
         * 获取地区
         */
        districtLeftAdapter = new MapSelect1Adapter(this, districtLSList);
        // districtLeftAdapter starts empty; the categories are added the first time the area tab
        // is opened.
        districtLeftListView.setAdapter(districtLeftAdapter);
        districtLeftListView.setOnItemClickListener(districtLItemListener);
        /**
         * 获取地区最后一级的选中
         */
        region2Adapter = new MapLineAdapter(this, region2List);
        // A tap on a sub-region moves the map there and loads its communities through
        // districtRItemListener.
        districtRightListView.setAdapter(region2Adapter);
        districtRightListView.setOnItemClickListener(districtRItemListener);
        /**
         * 初始化租金和出租方式选择内容
         */
        initPriceAndRentTypeData();
        /**
         * 租金选择
         */
        priceAdapter = new MapPriceAdapter(this, priceList);
        // initPriceAndRentTypeData has just filled priceList and rentTypeList, so both adapters
        // start with their full lists.
        priceListView.setAdapter(priceAdapter);
        priceListView.setOnItemClickListener(priceListener);
        /**
         * 出租方式选择
         */
        rentTypeAdapter = new MapSelect2Adapter(this, rentTypeList);
        rentTypeListView.setAdapter(rentTypeAdapter);
        rentTypeListView.setOnItemClickListener(rentTypeListener);
        /**
         * 房源列表
         */
        houseListAdapter = new HouseListAdapter(this, houseList);
        // houseListAdapter shares houseList, which searchHouseList replaces on each community tap.
        houseListView.setAdapter(houseListAdapter);
        houseListView.setOnItemClickListener(houseListListener);
        /**
         * 地址搜索
         */
        searchAdapter = new MapSearchAdapter(this, poiList);
        // searchAdapter shares poiList, which poiListener refills for address searches.
        mapSearchLV.setAdapter(searchAdapter);
        mapSearchLV.setOnItemClickListener(poiItemListener);
        /**
         * 地铁
         */
        line1Adapter = new MapLineAdapter(this, linesList);
        // Line taps fill ditieList from subwayObject, and station taps run searchLinesList.
        districtLine1ListView.setAdapter(line1Adapter);
        line2Adapter = new MapLineAdapter(this, ditieList);
        districtLine2ListView.setAdapter(line2Adapter);
        districtLine1ListView.setOnItemClickListener(line1Listener);
        districtLine2ListView.setOnItemClickListener(line2Listener);
        seekBar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressBefore() {

            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
                /**
                 * 进度换算成价格，并按500取整
                 */
                int low = (int) (150 * progressLow);
                // Converts both slider positions to prices in yuan, rounded to the nearest 500.
                // Example: progressLow 23.4 gives 3510; 3510 / 500 = 7 with remainder 10, which is
                // below 250, so low = 3500. A remainder of 250 or more rounds up: 3760 becomes
                // 4000.
                int steps = low / 500;
                int remainder = low % 500;
                if (remainder >= 250) {
                    low = (steps + 1) * 500;
                } else {
                    low = steps * 500;
                }

                int high = (int) (150 * progressHigh);
                steps = high / 500;
                remainder = high % 500;
                if (remainder >= 250) {
                    high = (steps + 1) * 500;
                } else {
                    high = steps * 500;
                }
                if (high > MAX_PRICE) {
                    high = MAX_PRICE;
                }
                // When both ends round to the same value, the lower end drops by one step: 5000
                // and 5000 give the range 4500,5000.
                if (low == high) {
                    low = high - 500;
                }
                // price uses the same "low,high" form as the types in priceList, e.g.
                // "3500,15000". It is sent as is with the next request; the map is redrawn only
                // when the price confirm button runs surePrice.
                price = low + "," + high;
                // Below the cap the label shows both ends, e.g. ¥ 3500 - ¥ 8000. When high reaches
                // MAX_PRICE the top end reads 不限.
                if (high < MAX_PRICE) {
                    priceMoreTV.setText("¥ " + low + " - ¥ " + high);
                } else {
                    priceMoreTV.setText("¥ " + low + " - ¥ 不限");
                }
            }

            @Override
            public void onProgressAfter() {

            }
        });

        /**
         * 覆盖物监听
         */
        if (overListener == null) {
            // Created only when absent, so a repeated initSelectData keeps the same listener.
            overListener = new MapOverListener(mContext, mBaiduMap, overHouseList);
        }
        // Both subway columns start hidden; districtLItemListener shows them when the subway
        // category is picked.
        districtLine1Layout.setVisibility(View.GONE);
        districtLine2Layout.setVisibility(View.GONE);
    }

    /**
     * 设置当前城市
     */
    private void changeCity() {
        // Creates an HttpManager when the field is still null.
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        httpManager.createQueryMoreCityRequest(this, new HttpResponseBase(mContext) {
            @Override
            public void successful(String json) {
                MoreCityEntity entity = gson.fromJson(json, MoreCityEntity.class);
                if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
                    for (MoreCityBean bean : entity.getData()) {
                        // The hint quotes the address of the entry whose city code equals
                        // cityCode. When no entry matches, the hint stays as laid out.
                        if (bean.getCityCode().equals(cityCode)) {
                            et_map_search.setHint("请输入小区或地址 如：" + bean.getAddress());
                        }
                    }
                }
            }

            @Override
            public void error(int code) {
                if (503 == code) {
                    outTimeClose(code);
                }
            }

            @Override
            public void setDesc() {

            }
        });

    }

    /**
     * 初始化地区
     */
    private void initDistrictCategoryData() {
        /**
         * 商圈
         */
        MapSelectBean bean = new MapSelectBean();
        // The business-circle entry starts highlighted with colour tag 1; the other entries start
        // at 0.
        bean.setColorTag(1);
        bean.setName("商圈");
        districtLSList.add(bean);
        /**
         * 地铁
         */
        if (linesList.size() > 0) {
            bean = new MapSelectBean();
            bean.setColorTag(0);
            bean.setName("地铁");
            districtLSList.add(bean);
        }
        /**
         * 附近
         */
        bean = new MapSelectBean();
        bean.setColorTag(0);
        bean.setName("附近");
        districtLSList.add(bean);
        districtLeftAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化租金和出租方式选择内容
     */
    private void initPriceAndRentTypeData() {
        /**
         * 租金价格
         */
        MapSelectBean bean = new MapSelectBean();
        // Each price entry pairs a label with a type string "low,high" in yuan, and that string
        // becomes the price filter. 15000 at the top end is MAX_PRICE. extra is the text shown on
        // the price tab.
        bean.setName("不限");
        bean.setType("0,15000");
        bean.setExtra("不  限  ");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("1500元以下");
        bean.setType("0,1500");
        bean.setExtra("1500元以下");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("1500-2500元");
        bean.setType("1500,2500");
        bean.setExtra("1500-2500元");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("2500-4000元");
        bean.setType("2500,4000");
        bean.setExtra("2500-4000元");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("4000-5500元");
        bean.setType("4000,5500");
        bean.setExtra("4000-5500元");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("5500-7000元");
        bean.setType("5500,7000");
        bean.setExtra("5500-7000元");
        bean.setColorTag(0);
        priceList.add(bean);

        bean = new MapSelectBean();
        bean.setName("7000元以上");
        bean.setType("7000,15000");
        bean.setExtra("7000元以上");
        bean.setColorTag(0);
        priceList.add(bean);

        // The 不限 entry has an empty type and its extra is the tab's default label 出租方式, so
        // choosing it clears rentType and restores the tab text.
        bean = new MapSelectBean();
        bean.setName("不限");
        bean.setType("");
        bean.setExtra("出租方式");
        bean.setColorTag(0);
        rentTypeList.add(bean);

        bean = new MapSelectBean();
        bean.setName("整租");
        bean.setType("2");
        bean.setExtra("整租");
        bean.setColorTag(0);
        rentTypeList.add(bean);

        bean = new MapSelectBean();
        bean.setName("合租");
        bean.setType("1");
        bean.setExtra("合租");
        bean.setColorTag(0);
        rentTypeList.add(bean);
    }

    /**
     * 初始化百度地图
     */
    private void initBaidu() {
        /**
         * 隐藏地图自带的logo或缩放控件
         */
        View child = mapView.getChildAt(1);
        // Only the child at index 1 is checked. It is hidden only if it is an ImageView or
        // ZoomControls; any other view at that index stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.GONE);
        }
        // Every place search, whether from the address box or a nearby category, reports to
        // poiListener, which tells them apart by searchFlag.
        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(poiListener);
        // initLocation configures the client right after the listener is registered. Only
        // startLocation starts it.
        mLocationClient = new LocationClient(this);
        /**
         * 注册监听函数
         */
        mLocationClient.registerLocationListener(locationListener);
        /**
         * 初始化LocationClientOption
         */
        initLocation();

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // The map-loaded callback issues the first city-tier request, and the status listener
        // drives every tier change after that.
        mBaiduMap = mapView.getMap();
        /**
         * 地图加载监听
         */
        mBaiduMap.setOnMapLoadedCallback(loadedCallback);
        /**
         * 添加监听
         */
        mBaiduMap.setOnMapStatusChangeListener(statusChangeListener);
        mBaiduMap.setOnMarkerClickListener(markerClickListener);
        /**
         * 设置手势
         */
        mSettings = mBaiduMap.getUiSettings();
        /**
         * false 禁用旋转 true 生效
         */
        mSettings.setRotateGesturesEnabled(false);
        /**
         * false 禁用俯视功能 true 生效
         */
        mSettings.setOverlookingGesturesEnabled(false);
        /**
         * 将视角移动到地图中心
         */
        MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(hmPos);
        /**
         * 移动到当前位置
         */
        mBaiduMap.setMapStatus(mapstatusUpdatePoint);
    }

    /**
     * Loads the city-tier district markers. An empty city falls back to the saved application city
     * or "北京". The character 市 is stripped, so "北京市" is sent as "北京".
     */
    private void searchDistrict(String city, String load) {
        if (TextUtils.isEmpty(city)) {
            if (TextUtils.isEmpty(BaseApplication.getInstance().getCity())) {
                city = "北京";
            } else {
                city = BaseApplication.getInstance().getCity().replace("市", "");
            }
        }
        city = city.replace("市", "");
        if (httpManager == null) {
            httpManager = HttpManager.getInstance();
        }
        // All five filter strings and cityCode are sent as they currently stand.
        httpManager.createSearchDistrictRequest(mContext, city, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
            @Override
            public void successful(String json) {
                // The reply is drawn only while addTag is still 1, so a reply that arrives after
                // the user zoomed into another tier is dropped.
                if (addTag == 1) {
                    HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                    if (200 == entity.getCode()) {
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            // districtSList is replaced, but the markers are appended without
                            // clearing the map. addOverHouse skips any title already drawn, so
                            // repeated city-tier refreshes do not stack markers.
                            districtSList.clear();
                            districtSList.addAll(entity.getData());
                            addBigDistrict(entity.getData());
                        }
                    }
                }
            }

            @Override
            public void error(int code) {
                if (503 == code) {
                    outTimeClose(code);
                }
            }

            @Override
            public void setDesc() {
                // Callers pass "" for a silent refresh within the same tier and a text for tier
                // changes and filter changes, so the loading text shows only for those.
                if (!TextUtils.isEmpty(load)) {
                    setLoadDesc("正在加载数据...");
                }
            }
        });
    }

    /**
     * Moves the map to a subway station or sub-region and loads the communities around it. The
     * bean's location gives the centre; a null bean does nothing.
     */
    private void searchLinesList(BusLineBean bean) {
        if (bean != null) {
            if (httpManager == null) {
                httpManager = HttpManager.getInstance();
            }
            // addTag 3 marks the community tier, so replies to later pans at this zoom are drawn.
            addTag = 3;
            /**
             * 将顶部菜单设置为黑字
             */
            setTopBlack();
            LatLng central = new LatLng(bean.getLocation().getLat(), bean.getLocation().getLng());
            MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(central);
            /**
             * 移动到当前位置
             */
            mBaiduMap.setMapStatus(mapstatusUpdatePoint);
            // zoomLevel is set to 16.5 together with the zoom. The status-change callback that
            // follows then sees the community tier on both sides and refreshes instead of
            // clearing.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.5f).build()));
            zoomLevel = 16.5f;
            LatLng northeastpos = new LatLng(central.latitude + la2, central.longitude + lo2);
            LatLng southwestpos = new LatLng(central.latitude - la2, central.longitude - lo2);
            districtSLayout.setVisibility(View.GONE);
            // The area tab then shows the chosen name, or 附近 when the bean has none.
            if (TextUtils.isEmpty(bean.getName())) {
                areaTV.setText("附近");
            } else {
                areaTV.setText("" + bean.getName());
            }
            /**
             * 获取小区数据
             */
            String point = southwestpos.latitude + "," + southwestpos.longitude + ";" + northeastpos.latitude + "," + northeastpos.longitude;
            // The box is sent as "southLat,southLng;northLat,northLng". For a centre at 39.9,
            // 116.4 it carries about 39.886656,116.39008;39.913344,116.40992.
            httpManager.createSearchCommunityRequest(mContext, null, point, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
                @Override
                public void successful(String json) {
                    HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                    if (200 == entity.getCode()) {
                        if (entity.getData() != null && entity.getData().size() > 0) {
                            {
                                // When the reply has communities, the map, both marker lists and
                                // the location-marker reference are reset before drawing, so this
                                // jump replaces whatever was on screen.
                                districtList.clear();
                                overHouseList.clear();
                                mBaiduMap.clear();
                                mOverLay = null;
                                // setOver gets the emptied lists before addSmallDistrict runs, and
                                // addSmallDistrict starts from the listener's list.
                                overListener.setOver(overHouseList, districtList);
                                addSmallDistrict(entity.getData());
                            }
                        }
                    }
                }

                @Override
                public void error(int code) {
                    if (503 == code) {
                        outTimeClose(code);
                    }
                }

                @Override
                public void setDesc() {
                    setLoadDesc("正在加载数据...");
                }
            });

        }
    }

    /**
     * Same move-and-load as searchLinesList, for a HouseSearchBean. Only flag 1 does anything; the
     * nearby category uses it with the user's position.
     */
    private void searchBuzcircleList(HouseSearchBean bean, int flag) {
        if (bean != null) {
            if (httpManager == null) {
                httpManager = HttpManager.getInstance();
            }
            if (flag == 1) {
                // As in searchLinesList, the community tier is set first, so the replies of later
                // pans in this tier are drawn.
                addTag = 3;
                /**
                 * 将顶部菜单设置为黑字
                 */
                setTopBlack();
                LatLng central = new LatLng(bean.getLat(), bean.getLng());
                MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(central);
                /**
                 * 移动到当前位置
                 */
                mBaiduMap.setMapStatus(mapstatusUpdatePoint);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.5f).build()));
                zoomLevel = 16.5f;
                LatLng northeastpos = new LatLng(central.latitude + la2, central.longitude + lo2);
                LatLng southwestpos = new LatLng(central.latitude - la2, central.longitude - lo2);
                districtSLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(bean.getName())) {
                    areaTV.setText("附近");
                } else {
                    areaTV.setText("" + bean.getName());
                }
                /**
                 * 获取小区数据
                 */
                String point = southwestpos.latitude + "," + southwestpos.longitude + ";" + northeastpos.latitude + "," + northeastpos.longitude;
                httpManager.createSearchCommunityRequest(mContext, null, point, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
                    @Override
                    public void successful(String json) {
                        HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                        if (200 == entity.getCode()) {
                            if (entity.getData() != null && entity.getData().size() > 0) {
                                {
                                    districtList.clear();
                                    overHouseList.clear();
                                    mBaiduMap.clear();
                                    mOverLay = null;
                                    overListener.setOver(overHouseList, districtList);
                                    addSmallDistrict(entity.getData());
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int code) {
                        if (503 == code) {
                            outTimeClose(code);
                        }
                    }

                    @Override
                    public void setDesc() {
                        setLoadDesc("正在加载数据...");
                    }
                });

            }
        }
    }

    /**
     * 移动到搜索结果并加载周边小区数据
     *
     * @param info
     */
    private void getSearchResult(PoiInfo info) {
        // Moves to a chosen address suggestion at community zoom, resets every filter and its
        // toggles, and loads the communities around the address.
        addTag = 3;
        /**
         * 不搜索
         */
        searchEnabled = false;
        // searchEnabled is false before the text is set, so the watcher shows the name without
        // starting another address search.
        et_map_search.setText("" + info.name);
        /**
         * 设置光标的位置
         */
        et_map_search.setSelection(et_map_search.getText().length());
        /**
         * 关闭软键盘
         */
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
        /**
         * 将顶部菜单设置为黑字
         */
        setTopBlack();
        // The PoiInfo's location is the centre, and the box is la2 by lo2 on each side, as in
        // searchLinesList.
        LatLng central = info.location;
        MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(central);
        /**
         * 移动到当前位置
         */
        mBaiduMap.setMapStatus(mapstatusUpdatePoint);
        // zoomLevel follows the new zoom, so the status callback treats the move as a
        // community-tier refresh.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.5f).build()));
        zoomLevel = 16.5f;
        LatLng northeastpos = new LatLng(central.latitude + la2, central.longitude + lo2);
        LatLng southwestpos = new LatLng(central.latitude - la2, central.longitude - lo2);
        districtSLayout.setVisibility(View.GONE);
        /**
         * 重置数据
         * 朝向 价格 出租方式
         */
        price = "";
        houseType = "";
        rentType = "";
        doorModel = "";
        toward = "";
        // Unchecking the house-type toggles runs their listeners, which leave houseType as the ""
        // just set. The room and direction toggles only feed the next moreSearch.
        house1TB.setChecked(false);
        house2TB.setChecked(false);
        house3TB.setChecked(false);
        house4TB.setChecked(false);
        house5TB.setChecked(false);

        direction1TB.setChecked(false);
        direction2TB.setChecked(false);
        direction3TB.setChecked(false);
        direction4TB.setChecked(false);
        direction5TB.setChecked(false);

        houseType2TB.setChecked(false);
        houseType3TB.setChecked(false);
        /**
         * 获取小区数据
         */
        String point = southwestpos.latitude + "," + southwestpos.longitude + ";" + northeastpos.latitude + "," + northeastpos.longitude;
        // The request goes out with the cleared filters, so earlier price, rent type, room and
        // direction choices do not limit the results.
        httpManager.createSearchCommunityRequest(mContext, null, point, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
            @Override
            public void successful(String json) {
                HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                if (200 == entity.getCode()) {
                    if (entity.getData() != null && entity.getData().size() > 0) {
                        {
                            // Markers and tab labels are reset only when the reply has
                            // communities; an empty reply leaves the previous markers and labels
                            // on screen.
                            districtList.clear();
                            overHouseList.clear();
                            mBaiduMap.clear();
                            // All four tab labels go back to their defaults, in line with the
                            // cleared filters.
                            rentTV.setText("出租方式");
                            rentTV.setTextColor(getResources().getColor(R.color.text_map_black));
                            areaTV.setText("区  域");
                            areaTV.setTextColor(getResources().getColor(R.color.text_map_black));
                            sourceTV.setText("租  金  ");
                            sourceTV.setTextColor(getResources().getColor(R.color.text_map_black));
                            moreTV.setText("更  多");
                            moreTV.setTextColor(getResources().getColor(R.color.text_map_black));
                            mOverLay = null;
                            overListener.setOver(overHouseList, districtList);
                            addSmallDistrict(entity.getData());
                        }
                    }
                }
            }

            @Override
            public void error(int code) {
                if (503 == code) {
                    outTimeClose(code);
                }
            }

            @Override
            public void setDesc() {
                setLoadDesc("正在加载数据...");
            }
        });
        // searchEnabled stays false after the request; the watcher turns it back on once the box
        // is emptied.
        searchEnabled = false;
    }

    /**
     * 根据不同的缩放标识搜索不同的数据
     */
    private void searchBuzcircle(String buzCircle, LatLng southwestpos, LatLng northeastpos, int flag, String load) {
        /**
         * 搜索同一级别的信息
         */
        if (!TextUtils.isEmpty(buzCircle) || southwestpos != null || northeastpos != null) {
            // Issues a business-circle (flag 0) or community (flag 1) request for a circle name or
            // a box. Nothing is sent when the name is empty and both corners are null.
            String point = null;
            // When both corners are given, the box wins and the name is dropped. With only one
            // corner, point stays null and the name alone is sent.
            if (southwestpos != null && northeastpos != null) {
                buzCircle = "";
                point = southwestpos.latitude + "," + southwestpos.longitude + ";" + northeastpos.latitude + "," + northeastpos.longitude;
            }
            if (httpManager == null) {
                httpManager = HttpManager.getInstance();
            }
            if (flag == 0) {
                httpManager.createSearchBuzcircleRequest(mContext, buzCircle, point, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
                    @Override
                    public void successful(String json) {
                        // Drawn only while addTag is still 2; a reply that lands after a move to
                        // another tier is dropped.
                        if (addTag == 2) {
                            HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                            /**
                             * 显示商圈数据
                             */
                            if (200 == entity.getCode()) {
                                if (entity.getData() != null && entity.getData().size() > 0) {
                                    addBigDistrict(entity.getData());
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int code) {
                        if (503 == code) {
                            outTimeClose(code);
                        }
                    }

                    @Override
                    public void setDesc() {
                        if (!TextUtils.isEmpty(load)) {
                            setLoadDesc(load);
                        }
                    }
                });
            } else if (flag == 1) {
                /**
                 * 获取小区数据
                 */
                httpManager.createSearchCommunityRequest(mContext, buzCircle, point, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
                    @Override
                    public void successful(String json) {
                        // Drawn only while addTag is still 3. Pans within this tier add markers
                        // without clearing, and addOverHouse skips titles already drawn.
                        if (addTag == 3) {
                            HouseDistrictEntity entity = gson.fromJson(json, HouseDistrictEntity.class);
                            if (200 == entity.getCode()) {
                                if (entity.getData() != null && entity.getData().size() > 0) {
                                    {
                                        addSmallDistrict(entity.getData());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int code) {
                        if (503 == code) {
                            outTimeClose(code);
                        }
                    }

                    @Override
                    public void setDesc() {
                        if (!TextUtils.isEmpty(load)) {
                            setLoadDesc(load);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the house list for a tapped community marker. It recentres the map, requests page
     * pageIndex of pageSize houses for the marker's title, and slides the list up when houses
     * arrive.
     */
    private void searchHouseList(Marker marker, int pageIndex, int pageSize) {
        // The map centre before the shift is kept in houseLat, so closing the list can move back
        // to it.
        houseLat = mBaiduMap.getMapStatus().target;
        double northLat = mBaiduMap.getMapStatus().bound.northeast.latitude;
        double southLat = mBaiduMap.getMapStatus().bound.southwest.latitude;
        // The southern latitude minus the northern one is negative, so the new center lies a fifth
        // of the visible height south of the marker. Example: north 39.95 and south 39.90 give
        // offset = -0.01. The marker then sits 30 % down from the top, above the list that slides
        // up from the bottom.
        double offset = (southLat - northLat) / 5;
        LatLng central = new LatLng(marker.getPosition().latitude + offset, marker.getPosition().longitude);
        MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(central);
        mBaiduMap.setMapStatus(mapstatusUpdatePoint);
        if (httpManager == null) {
            httpManager = HttpManager.getInstance();
        }
        // Reads the code straight from cityBean. With no city it is "", the same value the
        // cityCode field then holds.
        String cityCode = "";
        if (cityBean != null && !TextUtils.isEmpty(cityBean.getCityCode())) {
            cityCode = cityBean.getCityCode();
        }
        // The marker title is the community name set in addSmallDistrict, and it identifies the
        // community in the request.
        httpManager.createSearchHouseListRequest(mContext, marker.getTitle(), pageIndex, pageSize, houseType, rentType, doorModel, toward, price, cityCode, new HttpResponseBase(mContext) {
            @Override
            public void successful(String json) {
                HouseListEntity entity = gson.fromJson(json, HouseListEntity.class);
                // An empty or missing result list leaves the list hidden and the previous rows
                // unchanged.
                if (entity.getData() != null && entity.getData().getSearchResultList() != null && entity.getData().getSearchResultList().size() > 0) {
                    houseList.clear();
                    houseList.addAll(entity.getData().getSearchResultList());
                    houseListAdapter.notifyDataSetChanged();
                    houseListView.setSelection(0);
                    // The search bar and the filter tabs become invisible while the list is up;
                    // the close button shows them again.
                    houseListLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_bottom_to_top));
                    houseListLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.INVISIBLE);
                    typeLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void error(int code) {
                if (503 == code) {
                    outTimeClose(code);
                }
            }

            @Override
            public void setDesc() {
                setLoadDesc("正在加载数据...");
            }
        });
    }

    /**
     * 覆盖物
     *
     * @param list
     */
    private void addSmallDistrict(List<HouseSearchBean> list) {
        // After a map clear the location marker is gone. Once a fix exists, it is drawn again
        // before the communities.
        if (locationFlag) {
            addLocationPoint();
        }
        List<HouseSearchBean> listBean = new ArrayList<>();
        // Starts from the beans the overlay listener already holds, so after a pan the earlier
        // communities are kept next to the new ones.
        listBean.addAll(overListener.getList());
        try {
            for (int i = 0; i < list.size(); i++) {
                HouseSearchBean bean = list.get(i);
                // Each marker icon is a view rendered to a bitmap that shows the house count and
                // the price.
                MapDistrictSmallView sview = new MapDistrictSmallView(mContext, bean.getHouseCount(), bean.getPrice());
                BitmapDescriptor bd = BitmapDescriptorFactory.fromView(sview);
                LatLng point = new LatLng(bean.getLat(), bean.getLng());
                // zIndex carries the house count, so communities with more houses draw on top. The
                // tap handler reads it back for the list title: a community with 12 houses shows
                // as "name- 12间".
                MarkerOptions option = new MarkerOptions().position(point).zIndex(bean.getHouseCount()).title(bean.getName()).icon(bd);
                // A title already on the map is skipped, and its bean is not added to listBean.
                if (addOverHouse(option)) {
                    mBaiduMap.addOverlay(option);
                    listBean.add(bean);
                }

            }
            // setOver passes the updated options and beans to the overlay listener, which the tap
            // handler uses at community zoom.
            overListener.setOver(overHouseList, listBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加商圈点并显示
     *
     * @param list
     */
    private void addBigDistrict(List<HouseSearchBean> list) {
        // Draws city-tier or business-circle markers, each showing a name and a house count.
        // Markers accumulate until a caller clears the map.
        if (locationFlag) {
            addLocationPoint();
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                HouseSearchBean bean = list.get(i);
                MapDistrictBigView view = new MapDistrictBigView(mContext, bean.getName(), "" + bean.getHouseCount());
                BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
                LatLng point = new LatLng(bean.getLat(), bean.getLng());
                // Anchored at the centre of the icon. zIndex is the position in the reply, so
                // later entries draw above earlier ones.
                MarkerOptions option = new MarkerOptions().position(point).anchor(0.5f, 0.5f).zIndex(i).title(bean.getName()).icon(bd);
                if (addOverHouse(option)) {
                    mBaiduMap.addOverlay(option);
                    // districtList grows with each drawn marker; callers clear it together with
                    // the map.
                    districtList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // One dispatch for every tap registered in initView.
        switch (view.getId()) {
            /**
             * 银行
             */
            case R.id.layout_map_bottom_bank:
                // Selecting a category greys the others, then searches for its keyword inside the
                // visible map bounds: the first page of ten results. A second tap on the selected
                // category deselects it and removes its markers.
                if (!bankBFlag) {
                    setBottomGray();
                    bankBFlag = true;
                    bankBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    bankBIV.setImageResource(R.drawable.ic_map_bottom_bank_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("银行")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 2 makes poiListener pass the result to addBase, which draws it
                    // with the bank icon.
                    searchFlag = 2;
                } else {
                    bankBFlag = false;
                    bankBIV.setImageResource(R.drawable.ic_map_bottom_bank_unselect);
                    bankBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    // removeBaseResult removes only the nearby-place markers in overList; house
                    // markers stay.
                    removeBaseResult();
                }
                break;
            /**
             * 公交
             */
            case R.id.layout_map_bottom_bus:
                if (!busBFlag) {
                    setBottomGray();
                    busBFlag = true;
                    busBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    busBIV.setImageResource(R.drawable.ic_map_bottom_bus_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("公交")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 3 selects the bus icon in addBase.
                    searchFlag = 3;
                } else {
                    busBFlag = false;
                    busBIV.setImageResource(R.drawable.ic_map_bottom_bus_unselect);
                    busBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    removeBaseResult();
                }
                break;
            /**
             * 美食
             */
            case R.id.layout_map_bottom_food:
                if (!foodBFlag) {
                    setBottomGray();
                    foodBFlag = true;
                    foodBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    foodBIV.setImageResource(R.drawable.ic_map_bottom_food_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("美食")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 1 selects the food icon in addBase.
                    searchFlag = 1;
                } else {
                    foodBFlag = false;
                    foodBIV.setImageResource(R.drawable.ic_map_bottom_food_unselect);
                    foodBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    removeBaseResult();
                }
                break;
            /**
             * 教育
             */
            case R.id.layout_map_bottom_education:
                if (!educationBFlag) {
                    setBottomGray();
                    educationBFlag = true;
                    educationBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    educationBIV.setImageResource(R.drawable.ic_map_bottom_education_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("教育")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 5 selects the education icon in addBase.
                    searchFlag = 5;
                } else {
                    educationBFlag = false;
                    educationBIV.setImageResource(R.drawable.ic_map_bottom_education_unselect);
                    educationBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    removeBaseResult();
                }
                break;
            /**
             * 医院
             */
            case R.id.layout_map_bottom_hospital:
                if (!hospitalBFlag) {
                    setBottomGray();
                    hospitalBFlag = true;
                    hospitalBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    hospitalBIV.setImageResource(R.drawable.ic_map_bottom_hospital_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("医院")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 6 selects the hospital icon in addBase.
                    searchFlag = 6;
                } else {
                    hospitalBFlag = false;
                    hospitalBIV.setImageResource(R.drawable.ic_map_bottom_hospital_unselect);
                    hospitalBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    removeBaseResult();
                }
                break;
            /**
             * 休闲
             */
            case R.id.layout_map_bottom_rest:
                if (!restBFlag) {
                    setBottomGray();
                    restBFlag = true;
                    restBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    restBIV.setImageResource(R.drawable.ic_map_bottom_rest_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("休闲健身")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 7 selects the leisure icon in addBase.
                    searchFlag = 7;
                } else {
                    restBFlag = false;
                    restBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    restBIV.setImageResource(R.drawable.ic_map_bottom_rest_unselect);
                    removeBaseResult();
                }
                break;
            /**
             * 购物
             */
            case R.id.layout_map_bottom_shop:
                if (!shopBFlag) {
                    setBottomGray();
                    shopBFlag = true;
                    shopBTV.setTextColor(getResources().getColor(R.color.text_map_orange));
                    shopBIV.setImageResource(R.drawable.ic_map_bottom_shop_select);
                    mSearch.searchInBound(new PoiBoundSearchOption()
                            .keyword("购物")
                            .bound(mBaiduMap.getMapStatus().bound)
                            .pageCapacity(10)
                            .pageNum(0));
                    // searchFlag 4 selects the shopping icon in addBase.
                    searchFlag = 4;
                } else {
                    shopBFlag = false;
                    shopBIV.setImageResource(R.drawable.ic_map_bottom_shop_unselect);
                    shopBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
                    removeBaseResult();
                }
                break;
            /**
             * 定位按钮
             */
            case R.id.iv_map_location:
                // The icon turns blue at once; the fix itself arrives later in locationListener.
                locationIV.setImageResource(R.drawable.ic_map_location_blue);
                if (mLocationClient != null) {
                    // startLocation runs here only when queryPession returns false. With a true
                    // return, this tap does not start the client.
                    if (!PermissionUtil.queryPession(this, Manifest.permission.ACCESS_FINE_LOCATION, 10002,
                            "定位过程需要位置信息，请确认是否允许获取位置信息")) {
                        startLocation();
                    }
                }
                break;
            /**
             * 返回
             */
            case R.id.iv_map_back:
                // The activity is popped from ActivityManager's stack before it finishes.
                ActivityManager.popActivity();
                finish();
                break;
            /**
             * 搜索
             */
            case R.id.iv_map_search:
                // Runs only while searchEnabled is true and the box is not empty. The keyword is
                // the city name followed by the input, so "abc" typed in 北京 searches for "北京abc".
                if (searchEnabled && !TextUtils.isEmpty(et_map_search.getText())) {
                    mSearch.searchInCity(new PoiCitySearchOption()
                            .pageNum(0)
                            .city(cityName)
                            .keyword(cityName + et_map_search.getText().toString())
                            .pageCapacity(10));
                    // The adapter gets the raw input, without the city prefix.
                    searchAdapter.setKey(et_map_search.getText().toString());
                    searchFlag = 0;
                }
                break;
            /**
             * 清除文本
             */
            case R.id.iv_map_clear:
                // Emptying the box fires the watcher, which also clears poiList, hides the clear
                // icon and hides the cursor.
                et_map_search.setText("");
                searchResultLayout.setVisibility(View.GONE);
                searchEnabled = true;
                break;
            /**
             * 地区选择
             */
            case R.id.layout_map_type_area:
                /**
                 * 关闭软键盘
                 */
                InputMethodManager inputmanger4 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger4.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
                // The four tabs work alike. When a tab is closed, a tap runs setTopBlack to close
                // any other dropdown, marks the tab blue with an up arrow and shows its panel;
                // when it is open, a tap closes it.
                if (!areaFlag) {
                    setTopBlack();
                    areaFlag = true;
                    areaTV.setTextColor(getResources().getColor(R.color.text_map_blue));
                    areaIV.setImageResource(R.drawable.ic_map_tringle_up_blue);
                    districtSLayout.setVisibility(View.VISIBLE);
                    /**
                     * 获取数据
                     * 商圈 地铁 附近
                     */
                    if (districtLSList.size() == 0) {
                        // The categories are built at the first opening only.
                        initDistrictCategoryData();
                    }
                    // The sub-region column stays hidden until a region with children has been
                    // tapped.
                    if (region2List.size() == 0) {
                        districtRightLayout.setVisibility(View.GONE);
                    }
                } else {
                    areaFlag = false;
                    areaTV.setTextColor(getResources().getColor(R.color.text_map_black));
                    areaIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
                    districtSLayout.setVisibility(View.GONE);
                }
                break;
            /**
             * 租金
             */
            case R.id.layout_map_type_source:
                /**
                 * 关闭软键盘
                 */
                InputMethodManager inputmanger1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger1.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
                // Same open and close pattern as the area tab, for the price dropdown.
                if (!sourceFlag) {
                    setTopBlack();
                    sourceFlag = true;
                    sourceTV.setTextColor(getResources().getColor(R.color.text_map_blue));
                    sourceIV.setImageResource(R.drawable.ic_map_tringle_up_blue);
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    sourceFlag = false;
                    sourceTV.setTextColor(getResources().getColor(R.color.text_map_black));
                    sourceIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
                    priceLayout.setVisibility(View.GONE);
                }
                break;
            /**
             * 出租方式
             */
            case R.id.layout_map_type_rent:
                /**
                 * 关闭软键盘
                 */
                InputMethodManager inputmanger2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger2.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
                // Same open and close pattern, for the rent-type dropdown.
                if (!rentFlag) {
                    setTopBlack();
                    rentFlag = true;
                    rentTV.setTextColor(getResources().getColor(R.color.text_map_blue));
                    rentIV.setImageResource(R.drawable.ic_map_tringle_up_blue);
                    rentTypeLayout.setVisibility(View.VISIBLE);
                } else {
                    rentFlag = false;
                    rentTV.setTextColor(getResources().getColor(R.color.text_map_black));
                    rentIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
                    rentTypeLayout.setVisibility(View.GONE);
                }
                break;
            /**
             * 更多
             */
            case R.id.layout_map_type_more:
                /**
                 * 关闭软键盘
                 */
                InputMethodManager inputmanger3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger3.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
                // Same open and close pattern, for the more panel with the room, direction and
                // house-type toggles.
                if (!moreFlag) {
                    setTopBlack();
                    moreFlag = true;
                    moreTV.setTextColor(getResources().getColor(R.color.text_map_blue));
                    moreIV.setImageResource(R.drawable.ic_map_tringle_up_blue);
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreFlag = false;
                    moreTV.setTextColor(getResources().getColor(R.color.text_map_black));
                    moreIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            /**
             * 空白区域
             */
            case R.id.view_map_search:
                /**
                 * 关闭软键盘
                 */
                InputMethodManager inputmanger5 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger5.hideSoftInputFromWindow(et_map_search.getWindowToken(), 0);
                // Tapping outside the suggestions hides them and lets typing search again.
                searchResultLayout.setVisibility(View.GONE);
                searchEnabled = true;
                break;

            /**
             * 房源列表关闭
             */
            case R.id.iv_map_list_close:
                // houseLat is the centre saved before searchHouseList shifted the map; it is null
                // until a list has been opened.
                if (houseLat != null) {
                    MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(houseLat);
                    mBaiduMap.setMapStatus(mapstatusUpdatePoint);
                }
                // The list slides down with the top-to-bottom animation, and the search bar and
                // tabs come back.
                houseListLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_top_to_bottom));
                houseListLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                break;
            /**
             * 区域选择空白
             */
            case R.id.view_map_district:
                setTopBlack();
                break;
            /**
             * 价格重置
             */
            case R.id.tv_map_select_price_clear:
                resetPrice();
                break;
            /**
             * 价格确定
             */
            case R.id.tv_map_select_price_sure:
                surePrice();
                break;
            /**
             * 价格空白
             */
            case R.id.view_map_house:
                setTopBlack();
                break;
            /**
             * 更多重置
             */
            case R.id.tv_map_select_more_clear:
                /**
                 * 重置户型 朝向
                 */
                house1TB.setChecked(false);
                // Unchecking the house-type toggles updates houseType through their listeners at
                // once. doorModel and toward keep their old values until the confirm button runs
                // moreSearch.
                house2TB.setChecked(false);
                house3TB.setChecked(false);
                house4TB.setChecked(false);
                house5TB.setChecked(false);

                direction1TB.setChecked(false);
                direction2TB.setChecked(false);
                direction3TB.setChecked(false);
                direction4TB.setChecked(false);
                direction5TB.setChecked(false);

                houseType2TB.setChecked(false);
                houseType3TB.setChecked(false);
                break;
            /**
             * 更多确定
             */
            case R.id.tv_map_select_more_sure:
                moreSearch();
                break;
            /**
             * 更多空白区域
             */
            case R.id.view_map_more:
                setTopBlack();
                break;
            /**
             * 出租方式空白区域
             */
            case R.id.view_map_rent:
                setTopBlack();
                break;
            default:
                break;
        }
    }

    /**
     * 价格重置
     */
    private void resetPrice() {
        // Removes the highlight from every price entry.
        for (int j = 0; j < priceList.size(); j++) {
            priceList.get(j).setColorTag(0);
        }
        // Clears the price, the list highlight and the slider and restores the tab label.
        price = "";
        priceAdapter.notifyDataSetChanged();
        // Nothing is requested here; the cleared price reaches the server with the next request,
        // such as the one from the confirm button.
        seekBar.clear();
        sourceTV.setText("租  金  ");
    }

    /**
     * 价格确定
     */
    private void surePrice() {
        // Clears the map and marker state, labels the tab from price and reloads the current tier
        // with the new price.
        mBaiduMap.clear();
        overHouseList.clear();
        districtList.clear();
        mOverLay = null;
        overListener.setOver(overHouseList, districtList);
        // An empty price shows the first entry's label. Otherwise "low,high" is shown as
        // "low-high": "7000,15000" becomes "7000-不限", and "1500,2500" becomes "1500-2500元".
        if (TextUtils.isEmpty(price)) {
            sourceTV.setText(priceList.get(0).getExtra());
        } else {
            if (price.contains("15000")) {
                String priceText = price.replace("15000", "不限");
                sourceTV.setText(priceText.replace(",", "-"));
            } else {
                sourceTV.setText(price.replace(",", "-") + "元");
            }
        }
        /**
         * 将顶部菜单设置为黑字
         */
        setTopBlack();
        // The zoom picks the tier: 14 or below is the city, above 14 up to 16 the business
        // circles, above 16 the communities. addTag is not changed here, so the reply is drawn
        // only if it matches the tier set last.
        float zoom = mBaiduMap.getMapStatus().zoom;
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        /**
         * 缩放级别小于14  地图级别
         * （城市）
         */
        if (zoom <= 14) {
            searchDistrict(cityName, "正在加载数据...");
        } else if (zoom > 14 && zoom <= 16) {
            /**
             * 商圈
             */
            searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
        } else if (zoom > 16) {
            /**
             * 小区
             */
            searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
        }
    }

    /**
     * Turns the room and direction toggles into comma lists, then clears the map and reloads the
     * current tier with them.
     */
    private void moreSearch() {
        StringBuilder sb = new StringBuilder();
        if (house1TB.isChecked()) {
            sb.append("1,");
        }
        if (house2TB.isChecked()) {
            sb.append("2,");
        }
        if (house3TB.isChecked()) {
            sb.append("3,");
        }
        if (house4TB.isChecked()) {
            sb.append("4,");
        }
        if (house5TB.isChecked()) {
            sb.append("5,");
        }
        // Removes the trailing comma: rooms 1 and 3 build "1,3," and become "1,3", and nothing
        // checked leaves "".
        if (sb.length() >= 2) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        doorModel = sb.toString();
        // The builder is emptied and reused for the directions.
        sb.delete(0, sb.length());
        if (direction1TB.isChecked()) {
            sb.append("1,");
        }
        if (direction2TB.isChecked()) {
            sb.append("2,");
        }
        if (direction3TB.isChecked()) {
            sb.append("3,");
        }
        if (direction4TB.isChecked()) {
            sb.append("4,");
        }
        if (direction5TB.isChecked()) {
            sb.append("5,");
        }
        if (sb.length() >= 2) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        toward = sb.toString();
        /**
         * 将顶部菜单设置为黑字
         */
        setTopBlack();
        // As in surePrice, markers and the location-marker reference are cleared before the tier
        // reload.
        mBaiduMap.clear();
        overHouseList.clear();
        districtList.clear();
        mOverLay = null;
        overListener.setOver(overHouseList, districtList);
        float zoom = mBaiduMap.getMapStatus().zoom;
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        /**
         * 缩放级别小于14  地图级别
         * （城市）
         */
        if (zoom <= 14) {
            searchDistrict(cityName, "正在加载数据...");
        } else if (zoom > 14 && zoom <= 16) {
            /**
             * 商圈
             */
            searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
        } else if (zoom > 16) {
            /**
             * 小区
             */
            searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
        }
    }

    /**
     * 地图加载监听
     */
    private BaiduMap.OnMapLoadedCallback loadedCallback = new BaiduMap.OnMapLoadedCallback() {
        // The first city-tier load waits until the map has loaded.
        @Override
        public void onMapLoaded() {
            /**
             * 地图加载完毕搜索地图数据（城市搜索）
             */
            searchDistrict(cityName, "正在加载数据...");
        }
    };
    /**
     * 地图状态监听
     */
    private BaiduMap.OnMapStatusChangeListener statusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        // Runs after each pan or zoom and compares zoomLevel, the tier handled last, with the new
        // zoom. A tier change clears all markers, sets addTag and loads the new tier with a
        // loading text; staying in a tier refreshes without clearing and without loading text.
        // Example: zoomLevel 12 and a new zoom of 15 clear the districts and load the business
        // circles for the visible bounds.
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            /**
             * 缩放级别小于14  地图级别
             * （城市）
             */
            if (zoomLevel <= 14) {
                if (mapStatus.zoom > 14 && mapStatus.zoom <= 16) {
                    /**
                     * 清空商圈数据
                     */
                    overHouseList.clear();
                    mBaiduMap.clear();
                    districtList.clear();
                    // mBaiduMap.clear() also removes the location marker, so mOverLay has to be
                    // dropped. Otherwise addLocationPoint will think the marker is still drawn
                    // and will not add it again.
                    mOverLay = null;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    addTag = 2;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
                } else if (mapStatus.zoom > 16) {
                    /**
                     * 清空商圈标识
                     */
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    // addTag changes before the request, so this reply passes the tier check and
                    // any reply still pending for the old tier is dropped.
                    addTag = 3;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
                } else if (zoomLevel <= 14) {
                    searchDistrict(cityName, "");
                }
            } else if (zoomLevel > 14 && zoomLevel <= 16) {
                /**
                 * 缩放大于14小等于16 地图级别
                 * （商圈）
                 */
                if (mapStatus.zoom <= 14) {
                    // From the business-circle tier back to the city tier: clear, set addTag to 1
                    // and reload the districts.
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    addTag = 1;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    searchDistrict(cityName, "正在加载数据...");
                } else if (mapStatus.zoom > 16) {
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    addTag = 3;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
                } else if (mapStatus.zoom > 14 && mapStatus.zoom <= 16) {
                    // Same business-circle tier: the visible bounds are queried again without
                    // clearing, and addOverHouse skips circles already drawn.
                    zoomLevel = mapStatus.zoom;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "");
                }

            } else if (zoomLevel > 16) {
                /**
                 * 缩放大于16 地图级别
                 * （房源小区）
                 */
                if (mapStatus.zoom <= 14) {
                    // From the community tier back to the city tier: clear, set addTag to 1 and
                    // reload the districts.
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    addTag = 1;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    searchDistrict(cityName, "正在加载数据...");
                } else if (mapStatus.zoom > 14 && mapStatus.zoom <= 16) {
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    addTag = 2;
                    overListener.setOver(overHouseList, districtList);
                    zoomLevel = mapStatus.zoom;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
                } else if (mapStatus.zoom > 16) {
                    // Same community tier: only communities in the visible bounds whose titles are
                    // not yet drawn are added.
                    zoomLevel = mapStatus.zoom;
                    searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "");
                }
            }
        }
    };
    /**
     * 覆盖物点击事件
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        // Handles marker taps by the zoom at tap time. The city tier zooms into the tapped
        // district, the business-circle tier zooms into the tapped circle, and the community tier
        // opens the house list.
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers with zIndex 1000 are the nearby-place markers from addBase, and a tap on
            // them does nothing.
            if (1000 != marker.getZIndex()) {
                // At community zoom the overlay listener receives the tapped marker through
                // changeColor.
                if (mBaiduMap.getMapStatus().zoom > 16 && overListener != null) {
                    overListener.changeColor(marker);
                }
                MapStatusUpdate mapstatusUpdatePoint;
                // City tier: centre on the district, zoom to 15 and load the business circles in a
                // la1 by lo1 box around it.
                if (mBaiduMap.getMapStatus().zoom <= 14) {
                    /**
                     * 清空商圈数据
                     */
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    overListener.setOver(overHouseList, districtList);
                    mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                    /**
                     * 移动到当前位置
                     */
                    mBaiduMap.setMapStatus(mapstatusUpdatePoint);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15f).build()));
                    // zoomLevel and addTag are set with the jump, so the status callback sees the
                    // business-circle tier on both sides and the reply passes the addTag 2 check.
                    zoomLevel = 15f;
                    addTag = 2;
                    // Example: a marker at 39.9, 116.4 queries the box from 39.866676, 116.374663
                    // to 39.933324, 116.425337.
                    LatLng northeastpos = new LatLng(marker.getPosition().latitude + la1, marker.getPosition().longitude + lo1);
                    LatLng southwestpos = new LatLng(marker.getPosition().latitude - la1, marker.getPosition().longitude - lo1);
                    searchBuzcircle(null, southwestpos, northeastpos, 0, "正在加载数据...");
                } else if (mBaiduMap.getMapStatus().zoom > 14 && mBaiduMap.getMapStatus().zoom <= 16) {
                    /**
                     * 清空商圈数据
                     */
                    mBaiduMap.clear();
                    overHouseList.clear();
                    districtList.clear();
                    mOverLay = null;
                    overListener.setOver(overHouseList, districtList);
                    mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                    /**
                     * 移动到当前位置
                     */
                    mBaiduMap.setMapStatus(mapstatusUpdatePoint);
                    // Circle tapped: zoom to 16.5 and load the communities in the smaller la2 by
                    // lo2 box.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.5f).build()));
                    zoomLevel = 16.5f;
                    addTag = 3;
                    LatLng northeastpos = new LatLng(marker.getPosition().latitude + la2, marker.getPosition().longitude + lo2);
                    LatLng southwestpos = new LatLng(marker.getPosition().latitude - la2, marker.getPosition().longitude - lo2);
                    searchBuzcircle(null, southwestpos, northeastpos, 1, "正在加载数据...");
                } else if (mBaiduMap.getMapStatus().zoom > 16) {
                    /**
                     * 获取房源列表
                     */
                    houseNameTV.setText(marker.getTitle() + "- " + marker.getZIndex() + "间");
                    // Requests page 1 with up to 100 houses. The title above the list uses the
                    // marker's zIndex, the house count stored by addSmallDistrict.
                    searchHouseList(marker, 1, 100);
                }
            }
            // Returning true marks the tap as handled.
            return true;
        }
    };

    /**
     * 地理位置监听
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        // Saves the fix to the application and stops the client. It then centres on the user at
        // zoom 16.5 with a location marker and loads the communities around.
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            /**
             * 保存位置
             */
            BaseApplication.getInstance().setLatitude("" + bdLocation.getLatitude());
            BaseApplication.getInstance().setLongitude("" + bdLocation.getLongitude());
            // The city is saved only when the fix includes one; otherwise the previous city is
            // kept.
            if (!TextUtils.isEmpty(bdLocation.getCity())) {
                BaseApplication.getInstance().setCity(bdLocation.getCity());
            }
            // Stopping here ends the periodic updates that the 1000 ms scan span set in
            // initLocation would otherwise deliver.
            mLocationClient.stop();
            /**
             * 获取当前位置
             */
            hmPos = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            /**
             * 设置缩放等级
             */
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16.5f).build()));
            MapStatusUpdate mapstatusUpdatePoint = MapStatusUpdateFactory.newLatLng(hmPos);
            zoomLevel = 16.5f;
            // From now on addSmallDistrict and addBigDistrict redraw the location marker after
            // every clear.
            locationFlag = true;
            /**
             * 清空商圈标识
             */
            mBaiduMap.clear();
            // Clears the map at the community tier and resets mOverLay, so addLocationPoint draws
            // the marker at the new position.
            overHouseList.clear();
            districtList.clear();
            addTag = 3;
            mOverLay = null;
            overListener.setOver(overHouseList, districtList);
            addLocationPoint();
            mBaiduMap.setMapStatus(mapstatusUpdatePoint);
            LatLng northeastpos = new LatLng(hmPos.latitude + la2, hmPos.longitude + lo2);
            LatLng southwestpos = new LatLng(hmPos.latitude - la2, hmPos.longitude - lo2);
            // The community box is la2 by lo2 around the fix, as for every community-tier jump.
            searchBuzcircle(null, southwestpos, northeastpos, 1, "正在加载数据...");
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    /**
     * 地址搜索监听
     */
    private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // searchFlag tells which search this result belongs to: 0 is the address box, 1 to 7 are
            // the nearby-place buttons. The suggestion list is emptied first, so a search with no
            // hits hides the dropdown.
            if (searchFlag == 0) {
                poiList.clear();
                searchAdapter.notifyDataSetChanged();
                searchResultLayout.setVisibility(View.GONE);
            }
            // With hits, an address search fills and shows the suggestion list and closes the
            // filter dropdowns, while a category search hands the places to addBase.
            if (poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                if (searchFlag == 0) {
                    /**
                     * 将顶部菜单设置为黑字
                     */
                    setTopBlack();
                    poiList.clear();
                    poiList.addAll(poiResult.getAllPoi());
                    searchAdapter.notifyDataSetChanged();
                    mapSearchLV.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                } else {
                    addBase(poiResult.getAllPoi(), searchFlag);
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * 区域类别（商圈 地铁 附近）点击事件
     */
    private AdapterView.OnItemClickListener districtLItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Highlights only the tapped category, then switches the columns by its name.
            for (int j = 0; j < districtLSList.size(); j++) {
                districtLSList.get(j).setColorTag(0);
            }
            districtLSList.get(i).setColorTag(1);
            districtLeftAdapter.notifyDataSetChanged();
            // Categories are matched by their display names, so these strings must equal the names
            // set in initDistrictCategoryData.
            if ("商圈".equals(districtLSList.get(i).getName())) {
                districtLine1Layout.setVisibility(View.GONE);
                districtLine2Layout.setVisibility(View.GONE);
                districtMiddleLayout.setVisibility(View.VISIBLE);
                // The sub-region column comes back only if a region was already opened.
                if (region2List.size() > 0) {
                    districtRightLayout.setVisibility(View.VISIBLE);
                }
            } else if ("附近".equals(districtLSList.get(i).getName())) {
                districtMiddleLayout.setVisibility(View.GONE);
                districtRightLayout.setVisibility(View.GONE);
                districtLine1Layout.setVisibility(View.GONE);
                districtLine2Layout.setVisibility(View.GONE);
                // Nearby uses hmPos, which holds the last fix, the city's centre or the default
                // point, whichever was set last.
                HouseSearchBean bean = new HouseSearchBean();
                bean.setLat(hmPos.latitude);
                bean.setLng(hmPos.longitude);
                setTopBlack();
                districtSLayout.setVisibility(View.GONE);
                // flag 1 loads the communities around that point at zoom 16.5.
                searchBuzcircleList(bean, 1);
            } else if ("地铁".equals(districtLSList.get(i).getName())) {
                districtMiddleLayout.setVisibility(View.GONE);
                districtRightLayout.setVisibility(View.GONE);
                /**
                 * 地铁第1级
                 */
                line1Adapter.notifyDataSetChanged();
                // Each subway column is shown only if it has entries; the station column keeps the
                // stations of the line tapped last.
                if (linesList.size() > 0) {
                    districtLine1Layout.setVisibility(View.VISIBLE);
                }
                /**
                 * 地铁第2级
                 */
                if (ditieList.size() > 0) {
                    districtLine2Layout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 地铁第一级点击事件
     */
    private AdapterView.OnItemClickListener line1Listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions past the end of linesList are ignored.
            if (i < linesList.size()) {
                for (int j = 0; j < linesList.size(); j++) {
                    linesList.get(j).setColorTag(0);
                }
                linesList.get(i).setColorTag(1);
                line1Adapter.notifyDataSetChanged();

                String lineName = linesList.get(i).getName();
                // Stations are looked up in subwayObject under the line's name; a line without an
                // entry leaves ditieList empty.
                JSONArray jsonArray = subwayObject.optJSONArray(lineName);
                ditieList.clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject item = jsonArray.optJSONObject(j);
                        BusLineBean bean = gson.fromJson(item.toString(), BusLineBean.class);
                        ditieList.add(bean);
                    }
                    // The station column is shown only when the line has stations.
                    districtLine2Layout.setVisibility(View.VISIBLE);
                    line2Adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 地铁第二级点击事件
     */
    private AdapterView.OnItemClickListener line2Listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i < ditieList.size()) {
                // The address box is emptied before the map moves to the station.
                et_map_search.setText("");
                for (int j = 0; j < ditieList.size(); j++) {
                    ditieList.get(j).setColorTag(0);
                }
                ditieList.get(i).setColorTag(1);
                line2Adapter.notifyDataSetChanged();
                // searchLinesList centres on the station, zooms to 16.5 and loads its communities.
                searchLinesList(ditieList.get(i));
            }
        }
    };

    /**
     * 房源列表监听
     */
    private AdapterView.OnItemClickListener houseListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i < houseList.size()) {
                HouseListBean bean = houseList.get(i);
                // Rows without an id open nothing.
                if (!TextUtils.isEmpty(bean.getId())) {
                    ZhugeEventManager.setEvent(mContext, "房源展现", "触发位置", "地图找房");
                    // Records an event, then opens the house detail page through
                    // intentManager.showWebActivity. The URL carries the house id, fixed from,
                    // platform and sourceMark values, and the app's version name and version code.
                    intentManager.showWebActivity(mContext, ApiConfig.getH5Domian() + "detail?from=mapsearch&id=" + bean.getId() + "&platform=1&sourceMark=adr&appVersion=" + DeviceUtil.getVersionName(mContext) + "&versionName=" + DeviceUtil.getVersionCode(mContext));
                }
            }
        }
    };

    /**
     * 租金选择监听
     */
    private AdapterView.OnItemClickListener priceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Clears the map and marker state first, then takes the tapped range as the price
            // filter and reloads the current tier.
            mBaiduMap.clear();
            overHouseList.clear();
            districtList.clear();
            mOverLay = null;
            overListener.setOver(overHouseList, districtList);
            for (int j = 0; j < priceList.size(); j++) {
                priceList.get(j).setColorTag(0);
            }
            priceList.get(i).setColorTag(1);
            priceAdapter.notifyDataSetChanged();
            price = priceList.get(i).getType();
            // The slider receives the same "low,high" string as the filter.
            seekBar.setPrice(price);
            sourceTV.setText(priceList.get(i).getExtra());
            /**
             * 将顶部菜单设置为黑字
             */
            setTopBlack();
            // Same zoom-to-tier choice as surePrice.
            float zoom = mBaiduMap.getMapStatus().zoom;
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            /**
             * 缩放级别小于14  地图级别
             * （城市）
             */
            if (zoom <= 14) {
                searchDistrict(cityName, "正在加载数据...");
            } else if (zoom > 14 && zoom <= 16) {
                /**
                 * 商圈
                 */
                searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
            } else if (zoom > 16) {
                /**
                 * 小区
                 */
                searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
            }
        }
    };

    /**
     * 出租方式监听
     */
    private AdapterView.OnItemClickListener rentTypeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            for (int j = 0; j < rentTypeList.size(); j++) {
                rentTypeList.get(j).setColorTag(0);
            }
            rentTypeList.get(i).setColorTag(1);
            rentTypeAdapter.notifyDataSetChanged();
            // rentType is "" for any, "2" for whole-flat rent and "1" for shared rent, as set in
            // initPriceAndRentTypeData.
            rentType = rentTypeList.get(i).getType();
            // Markers are cleared before the reload, so only the tier reply for the new rent type
            // is drawn.
            mBaiduMap.clear();
            overHouseList.clear();
            districtList.clear();
            mOverLay = null;
            overListener.setOver(overHouseList, districtList);

            rentTV.setText(rentTypeList.get(i).getExtra());
            /**
             * 将顶部菜单设置为黑字
             */
            setTopBlack();
            // Same zoom-to-tier choice as surePrice.
            float zoom = mBaiduMap.getMapStatus().zoom;
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            /**
             * 缩放级别小于14  地图级别
             * （城市）
             */
            if (zoom <= 14) {
                searchDistrict(cityName, "正在加载数据...");
            } else if (zoom > 14 && zoom <= 16) {
                /**
                 * 商圈
                 */
                searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 0, "正在加载数据...");
            } else if (zoom > 16) {
                /**
                 * 小区
                 */
                searchBuzcircle(null, mapStatus.bound.southwest, mapStatus.bound.northeast, 1, "正在加载数据...");
            }
        }
    };

    /**
     * 地区监听
     */
    private AdapterView.OnItemClickListener districtItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Highlights only the tapped region and loads its children from regionObject.
            if (i < regionList.size()) {
                for (int j = 0; j < regionList.size(); j++) {
                    regionList.get(j).setColorTag(0);
                }
                regionList.get(i).setColorTag(1);
                region1Adapter.notifyDataSetChanged();

                String id = regionList.get(i).getId();
                // regionObject keys the sub-regions by region id. A region without children leaves
                // region2List empty and the column as it was.
                JSONArray jsonArray = regionObject.optJSONArray(id);
                region2List.clear();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject item = jsonArray.optJSONObject(j);
                        BusLineBean bean = gson.fromJson(item.toString(), BusLineBean.class);
                        region2List.add(bean);
                    }
                    districtRightLayout.setVisibility(View.VISIBLE);
                    region2Adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 地区监听
     */
    private AdapterView.OnItemClickListener districtRItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (i < region2List.size()) {
                // Clearing the search text while searchEnabled is true also empties and hides the
                // address suggestions through the text watcher.
                et_map_search.setText("");
                for (int j = 0; j < region2List.size(); j++) {
                    region2List.get(j).setColorTag(0);
                }
                region2List.get(i).setColorTag(1);
                region2Adapter.notifyDataSetChanged();
                // searchLinesList moves to the sub-region's location at community zoom and loads
                // the communities there.
                searchLinesList(region2List.get(i));
            }
        }
    };

    /**
     * 搜索地址监听
     */
    private AdapterView.OnItemClickListener poiItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Hides the suggestions, records the search with the current tab labels and filters,
            // then moves to the chosen place.
            mapSearchLV.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            ZhugeEventManager.setMapSearch(mContext, et_map_search.getText().toString(), cityName, areaTV.getText().toString(), sourceTV.getText().toString(), rentTV.getText().toString(), price, doorModel, toward);
            // Position i indexes poiList, the list this adapter shows.
            getSearchResult(poiList.get(i));
        }
    };


    /**
     * The MapView is told of pause and resume, so the map follows the activity's lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the map view, the location client and the place search when the activity is
        // destroyed.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(locationListener);
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }


    /**
     * Builds the location options and hands them to mLocationClient, so it must run after
     * initBaidu has created the client.
     */
    public void initLocation() {
        option = new LocationClientOption();
        /**
         * LocationMode.Hight_Accuracy 高精度定位模式，这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
         * LocationMode.Battery_Saving 低功耗定位模式，这种定位模式下，不会使用GPS，只会使用网络定位（Wi-Fi和基站定位）
         * LocationMode.Device_Sensors 仅用设备定位模式，这种定位模式下，不需要连接网络，只使用GPS进行定位，这种模式下不支持室内环境的定位
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        /**
         * 可选，设置返回的定位结果坐标系，配合百度地图使用 bd09ll
         */
        option.setCoorType("bd09ll");
        /**
         * 可选，设置发起定位请求的间隔，int类型，单位ms
         */
        option.setScanSpan(1000);
        /**
         * 可选，设置是否需要地址信息
         */
        option.setIsNeedAddress(true);
        /**
         * 可选，设置是否使用gps
         */
        option.setOpenGps(true);
        /**
         * 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
         */
        option.setLocationNotify(true);
        /**
         * 可选，设置是否需要位置语义化结果
         */
        option.setIsNeedLocationDescribe(true);
        /**
         * 可选，设置是否需要POI结果
         */
        option.setIsNeedLocationPoiList(true);
        /**
         * 可选，设置是否在stop的时候杀死定位进程
         */
        option.setIgnoreKillProcess(false);
        /**
         * 可选，设置是否收集Crash信息
         */
        option.SetIgnoreCacheException(false);
        /**
         * 可选，设置是否需要过滤GPS仿真结果
         */
        option.setEnableSimulateGps(false);
        /**
         * 需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
         */
        mLocationClient.setLocOption(option);
    }

    /**
     * 覆盖定位点
     */
    private void addLocationPoint() {
        /**
         * 获得当前点位置
         */
        if (mOverLay == null) {
            // Adds the location marker at hmPos only when none is drawn; callers that clear the
            // map reset mOverLay to null first.
            try {
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location_point);
                // zIndex -1 keeps it under the house markers.
                OverlayOptions option = new MarkerOptions()
                        .position(hmPos)
                        .zIndex(-1)
                        .anchor(0.5f, 0.5f)
                        .icon(bitmap);
                mOverLay = mBaiduMap.addOverlay(option);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把顶部设置为黑字并收起选择框
     */
    private void setTopBlack() {
        // Closes every dropdown, clears the open flags and puts each tab back to black text with a
        // down arrow; the tab labels keep their text.
        areaFlag = false;
        sourceFlag = false;
        rentFlag = false;
        moreFlag = false;
        areaTV.setTextColor(getResources().getColor(R.color.text_map_black));
        areaIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
        sourceTV.setTextColor(getResources().getColor(R.color.text_map_black));
        sourceIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
        rentTV.setTextColor(getResources().getColor(R.color.text_map_black));
        rentIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
        moreTV.setTextColor(getResources().getColor(R.color.text_map_black));
        moreIV.setImageResource(R.drawable.ic_map_tringle_down_gray);
        districtSLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        rentTypeLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * 设置底部为灰色
     */
    private void setBottomGray() {
        // Deselects all seven nearby categories and greys their icons and labels. The markers
        // already drawn stay on the map.
        foodBFlag = false;
        shopBFlag = false;
        busBFlag = false;
        bankBFlag = false;
        restBFlag = false;
        educationBFlag = false;
        hospitalBFlag = false;

        foodBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        shopBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        busBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        bankBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        restBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        educationBTV.setTextColor(getResources().getColor(R.color.text_map_gray));
        hospitalBTV.setTextColor(getResources().getColor(R.color.text_map_gray));

        foodBIV.setImageResource(R.drawable.ic_map_bottom_food_unselect);
        shopBIV.setImageResource(R.drawable.ic_map_bottom_shop_unselect);
        busBIV.setImageResource(R.drawable.ic_map_bottom_bus_unselect);
        bankBIV.setImageResource(R.drawable.ic_map_bottom_bank_unselect);
        restBIV.setImageResource(R.drawable.ic_map_bottom_rest_unselect);
        educationBIV.setImageResource(R.drawable.ic_map_bottom_education_unselect);
        hospitalBIV.setImageResource(R.drawable.ic_map_bottom_hospital_unselect);
    }


    /**
     * 登录超时
     */
    private void outTimeClose(int code) {
        // Waits one second, then shows a dialog on the UI thread saying the account signed in on
        // another device. Its button dismisses the dialog, opens the login screen and closes this
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (503 == code) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final TwoButtonDialog tbDialog = new TwoButtonDialog();
                            tbDialog.showDialog(mContext, "您的账号在其他设备登录，请重新登录", "重新登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    /**
                                     * 取消对话框
                                     */
                                    tbDialog.onDismissDialog();
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LoginActivity.class);
                                    startActivity(intent);
                                    ActivityManager.popActivity();
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * 清空数据
     */
    private void removeBaseResult() {
        // Removes each nearby-place overlay that addBase added and empties overList, leaving house
        // markers alone.
        if (overList.size() > 0) {
            for (int i = 0; i < overList.size(); i++) {
                overList.get(i).remove();
            }
        }
        overList.clear();
    }

    /**
     * 搜索
     *
     * @param list // 美食 or 银行 or 公交站 or 购物 or 教育 or 医院 or 休闲健身
     * @param flag
     */
    private void addBase(List<PoiInfo> list, int flag) {
        // Replaces the nearby-place markers with the new results, using the icon for flag 1 to 7.
        // Any other flag returns after the old markers are removed.
        BitmapDescriptor bitmap;
        if (overList.size() > 0) {
            for (int i = 0; i < overList.size(); i++) {
                overList.get(i).remove();
            }
        }
        overList.clear();
        if (flag == 1) {
            //美食
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_food);
        } else if (flag == 2) {
            // 银行
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_bank);
        } else if (flag == 3) {
            // 公交站
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_bus);
        } else if (flag == 4) {
            // 购物
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_shop);
        } else if (flag == 5) {
            // 教育
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_education);
        } else if (flag == 6) {
            //医院
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_hospital);
        } else if (flag == 7) {
            // 休闲健身
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_over_rest);
        } else {
            return;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                PoiInfo info = list.get(i);
                // zIndex 1000 is the value the marker tap handler checks to ignore these markers.
                MarkerOptions option = new MarkerOptions()
                        .position(info.location)
                        .zIndex(1000)
                        .icon(bitmap);
                // Each overlay is kept, so removeBaseResult or the next addBase can remove it.
                overList.add(mBaiduMap.addOverlay(option));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank area behind the address suggestions; a tap hides them and enables searching again.
     */
    private View searchView;

    /**
     * 标题未重复时加入覆盖物列表
     */
    private boolean addOverHouse(MarkerOptions options) {
        // Records a house marker's options and returns true unless a marker with the same title is
        // already listed since the last clear. Example: a community "A" received in two pans is
        // added once. Titles are compared with equals, and any exception returns false, so that
        // marker is skipped.
        try {
            if (overHouseList.size() != 0) {
                for (int i = 0; i < overHouseList.size(); i++) {
                    if (options.getTitle().equals(overHouseList.get(i).getTitle())) {
                        return false;
                    }
                }
                overHouseList.add(options);
                return true;
            } else {
                overHouseList.add(options);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加输入框监听
     */
    private void addTextWatcher() {
        // Runs after every change to the address box, whether typed or set by code.
        et_map_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While searchEnabled is false the box holds a chosen result. Typing then only
                // updates the cursor and clear icon, without searching. Emptying the box turns
                // searching back on.
                if (searchEnabled) {
                    if (editable.length() > 0) {
                        et_map_search.setCursorVisible(true);
                        clearIV.setVisibility(View.VISIBLE);
                        // While searching is on, each change starts a city search with the city
                        // name in front, as the search button does. searchFlag is set to 0 here,
                        // and poiListener reads it when the result comes back.
                        mSearch.searchInCity(new PoiCitySearchOption()
                                .pageNum(0)
                                .city(cityName)
                                .keyword(cityName + et_map_search.getText().toString())
                                .pageCapacity(10));
                        // Records an event for each search-box change that triggers a search.
                        ZhugeEventManager.setEvent(mContext, "找房-触发搜索框", "触发位置", "地图页");
                        searchAdapter.setKey(et_map_search.getText().toString());
                        searchFlag = 0;
                    } else {
                        // An empty box clears and hides the suggestions and keeps searching
                        // enabled.
                        clearIV.setVisibility(View.GONE);
                        poiList.clear();
                        et_map_search.setCursorVisible(false);
                        searchAdapter.notifyDataSetChanged();
                        searchResultLayout.setVisibility(View.GONE);
                        searchEnabled = true;
                    }
                } else {
                    if (editable.length() > 0) {
                        et_map_search.setCursorVisible(true);
                        clearIV.setVisibility(View.VISIBLE);
                    } else {
                        clearIV.setVisibility(View.GONE);
                        et_map_search.setCursorVisible(false);
                        searchResultLayout.setVisibility(View.GONE);
                        searchEnabled = true;
                    }
                }
            }
        });
    }

    /**
     * Starts the location client only when checkNetworkState reports a network. Otherwise a toast
     * asks the user to check the network and the location permission.
     */
    @Override
    public void startLocation() {
        if (checkNetworkState()) {
            /**
             * 开始定位
             */
            mLocationClient.start();
        } else {
            showToast("定位失败，请检查网络并开启定位权限");
        }
    }
}

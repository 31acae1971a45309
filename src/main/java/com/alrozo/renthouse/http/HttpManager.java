/*
 * Turns each business call into a URL from ApiConfig and a parameter map, then hands both to
 * HttpUtils along with the caller's response handler; replies come back only through that handler.
 * The map searches share six filter keys built by filters, and inBox adds the bounding box for the
 * circle and community queries. Every string parameter goes through nz, so each key is present
 * with "" rather than missing or null. Each instance has its own HttpUtils and Gson, whether it
 * comes from getInstance or from new.
 */
package com.alrozo.renthouse.http;

import android.content.Context;

import com.alrozo.renthouse.activity.login.bean.LoginEntity;
import com.alrozo.renthouse.constant.ApiConfig;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 各业务接口：拼好地址与参数后交给 HttpUtils 发送。用户由请求头 token 识别
 */
public class HttpManager {

    /**
     * Created on the first getInstance call; that method is synchronized so two threads cannot
     * each build a shared instance.
     */
    private static HttpManager instance;

    private HttpUtils httpUtils = new HttpUtils();
    private Gson gson = new Gson();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * 图片验证码
     */
    public void createPCodeRequest(Context context, HttpResponseStreamBase responseBase) {
        // Posts an empty map and uses the stream handler, since the reply is read as a stream
        // rather than parsed as JSON.
        httpUtils.postRequestStream(context, ApiConfig.getApiUrl("login/pcode"), new HashMap<String, String>(), responseBase);
    }

    /**
     * 发送短信验证码
     */
    public void createLoginSendCodeRequest(Context context, String phone, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", phone);
        httpUtils.postRequestJson(context, ApiConfig.getApiUrl("login/sendCode"), param, responseBase);
    }

    /**
     * 手机号+验证码登录；带 sourceType/openId 时同时绑定三方账号
     */
    public void createLoginRequest(Context context, LoginEntity loginEntity, HttpResponseBase responseBase) {
        // The LoginEntity is serialized by Gson and sent as a ready JSON string rather than as a
        // map.
        httpUtils.postRequestJsonStr(context, ApiConfig.getApiUrl("login/login"), gson.toJson(loginEntity), responseBase);
    }

    /**
     * 三方登录 sourceType：1 QQ，2 微信，3 新浪
     */
    public void createThirdLoginRequest(Context context, int sourceType, String openId, String accessToken, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        // The int is sent as its decimal string, so 2 becomes "2".
        param.put("sourceType", String.valueOf(sourceType));
        param.put("openId", nz(openId));
        param.put("accessToken", nz(accessToken));
        httpUtils.postRequestJson(context, ApiConfig.getApiUrl("login/third"), param, responseBase);
    }

    /**
     * 当前用户的门锁钥匙
     */
    public void createLockOpenKeyRequest(Context context, HttpResponseBase responseBase) {
        // A GET with null parameters; nothing in the query names the user.
        httpUtils.getRequest(context, ApiConfig.getApiUrl("lock/keys"), null, responseBase);
    }

    /**
     * 设置默认门锁
     */
    public void createSetLockDefaultRequest(Context context, String keyId, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        param.put("keyId", nz(keyId));
        httpUtils.postRequestJson(context, ApiConfig.getApiUrl("lock/default"), param, responseBase);
    }

    /**
     * 一次性开门密码
     */
    public void createLockPwdRequest(Context context, String lockId, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        param.put("lockId", nz(lockId));
        httpUtils.getRequest(context, ApiConfig.getApiUrl("lock/password"), param, responseBase);
    }

    /**
     * 校时指令与工单号
     */
    public void createLockAnsycTimeRequest(Context context, String lockId, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        param.put("lockId", nz(lockId));
        httpUtils.getRequest(context, ApiConfig.getApiUrl("lock/setTime"), param, responseBase);
    }

    /**
     * 上报锁对校时指令的应答
     */
    public void createLockSheetRequest(Context context, String lockId, String code, String sheetId, HttpResponseBase responseBase) {
        // Any null among the three values is sent as "".
        HashMap<String, String> param = new HashMap<>();
        param.put("lockId", nz(lockId));
        param.put("code", nz(code));
        param.put("sheetId", nz(sheetId));
        httpUtils.postRequestJson(context, ApiConfig.getApiUrl("lock/sheet"), param, responseBase);
    }

    /**
     * 上传开锁日志（LogInfoBean 的 JSON）
     */
    public void createLockLogRequest(Context context, String json, HttpResponseBase responseBase) {
        // The body is the caller's JSON exactly as given; nothing here parses or checks it.
        httpUtils.postRequestJsonStr(context, ApiConfig.getApiUrl("lock/log"), json, responseBase);
    }

    /**
     * 开通的城市
     */
    public void createQueryMoreCityRequest(Context context, HttpResponseBase responseBase) {
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/cities"), null, responseBase);
    }

    /**
     * 城市的区域（区-商圈）与地铁（线路-站点）
     */
    public void createQueryAreaRequest(Context context, String cityCode, HttpResponseBase responseBase) {
        HashMap<String, String> param = new HashMap<>();
        param.put("cityCode", nz(cityCode));
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/area"), param, responseBase);
    }

    /**
     * 各区房源数
     */
    public void createSearchDistrictRequest(Context context, String city, String houseType, String rentType, String doorModel,
                                            String toward, String price, String cityCode, HttpResponseBase responseBase) {
        // The six filter keys plus city, so the request carries both city and cityCode.
        HashMap<String, String> param = filters(houseType, rentType, doorModel, toward, price, cityCode);
        param.put("city", nz(city));
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/district"), param, responseBase);
    }

    /**
     * 商圈：point 为 "swLat,swLng;neLat,neLng"
     */
    public void createSearchBuzcircleRequest(Context context, String buzCircle, String point, String houseType, String rentType,
                                             String doorModel, String toward, String price, String cityCode, HttpResponseBase responseBase) {
        // Example: point "39.90,116.30;39.95,116.40" gives the south-west corner and then the
        // north-east corner; inBox adds it and buzCircle to the filter map.
        HashMap<String, String> param = filters(houseType, rentType, doorModel, toward, price, cityCode);
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/buzcircle"), inBox(param, buzCircle, point), responseBase);
    }

    /**
     * 小区：point 为 "swLat,swLng;neLat,neLng"
     */
    public void createSearchCommunityRequest(Context context, String buzCircle, String point, String houseType, String rentType,
                                             String doorModel, String toward, String price, String cityCode, HttpResponseBase responseBase) {
        HashMap<String, String> param = filters(houseType, rentType, doorModel, toward, price, cityCode);
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/community"), inBox(param, buzCircle, point), responseBase);
    }

    /**
     * 小区内的房源，分页
     */
    public void createSearchHouseListRequest(Context context, String community, int pageIndex, int pageSize, String houseType,
                                             String rentType, String doorModel, String toward, String price, String cityCode,
                                             HttpResponseBase responseBase) {
        HashMap<String, String> param = filters(houseType, rentType, doorModel, toward, price, cityCode);
        param.put("community", nz(community));
        // pageIndex 2 and pageSize 20 are sent as "2" and "20"; whether pages start at 0 or 1 is
        // up to the server.
        param.put("pageIndex", String.valueOf(pageIndex));
        param.put("pageSize", String.valueOf(pageSize));
        httpUtils.getRequest(context, ApiConfig.getApiUrl("map/houses"), param, responseBase);
    }

    /**
     * Returns a new map with the same six keys on every call, so each request can add its own keys
     * without affecting another.
     */
    private static HashMap<String, String> filters(String houseType, String rentType, String doorModel, String toward,
                                                   String price, String cityCode) {
        HashMap<String, String> param = new HashMap<>();
        param.put("houseType", nz(houseType));
        param.put("rentType", nz(rentType));
        param.put("doorModel", nz(doorModel));
        param.put("toward", nz(toward));
        param.put("price", nz(price));
        param.put("cityCode", nz(cityCode));
        return param;
    }

    /**
     * Adds to the map it is given and returns that same map, not a copy.
     */
    private static HashMap<String, String> inBox(HashMap<String, String> param, String buzCircle, String point) {
        param.put("buzCircle", nz(buzCircle));
        param.put("point", nz(point));
        return param;
    }

    /**
     * Turns null into "" and returns any other value unchanged, including "".
     */
    private static String nz(String value) {
        return value == null ? "" : value;
    }
}

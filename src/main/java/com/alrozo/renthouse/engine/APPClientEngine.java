/*
 * Exposes the methods a page calls from JavaScript. Each @JavascriptInterface method wraps its
 * work in runOnUi, which posts it to the activity's UI thread and drops it if destroy has cleared
 * the activity in the meantime. Most calls hand their arguments to the activity or to manager
 * classes. getLocation and getCacheSize also use a named page callback: the first stores the name
 * on the application for a later location result, and the second calls it at once through loadUrl.
 */
package com.alrozo.renthouse.engine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.map.MapDetailActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.dialog.ShareWXDialog;
import com.alrozo.renthouse.manager.DialogManager;
import com.alrozo.renthouse.manager.IntenManager;
import com.alrozo.renthouse.manager.SDCardManager;
import com.alrozo.renthouse.manager.ShareManager;
import com.alrozo.renthouse.manager.TitleManager;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面调用原生功能的桥接对象，以"app"注入WebView。
 * 页面调用在JavaBridge线程到达，每个方法都转到UI线程执行。
 */
public class APPClientEngine {

    /**
     * Both references are cleared by destroy, after which queued and new calls do nothing.
     */
    private NativeH5WebActivity mActivity;
    private WebView mWebView;

    public APPClientEngine(NativeH5WebActivity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public void destroy() {
        mActivity = null;
        mWebView = null;
    }

    private void runOnUi(final Runnable runnable) {
        // Captured locally so the null check and runOnUiThread use the same object even if destroy
        // runs between them.
        final NativeH5WebActivity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // 页面关闭后到达的调用不再执行
                if (mActivity != null) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(final String phone) {
        runOnUi(() -> {
            // The number is stored on the activity before the permission check. The call is placed
            // here only when queryPession returns false; otherwise nothing is dialled during this
            // call.
            mActivity.setPhone(phone);
            if (!PermissionUtil.queryPession(mActivity, Manifest.permission.CALL_PHONE, mActivity.PESSION_CALL_CODE, "拨打电话需要通话权限，请确认是否允许")) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 开锁
     */
    @JavascriptInterface
    public void openLock(final String phone) {
        runOnUi(() -> mActivity.getOpenLockKey(phone));
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxPay(final String rSid, final String investorCode, final String moneyAmount, final String orderNo) {
        runOnUi(() -> mActivity.getWXPayInfo(rSid, investorCode, moneyAmount, orderNo));
    }

    /**
     * 设置标题栏背景（图片或颜色）
     */
    @JavascriptInterface
    public void setTitleBar(final String json) {
        // The new TitleManager is not stored; only its constructor runs with the JSON.
        runOnUi(() -> new TitleManager(mActivity, json));
    }

    /**
     * 定位，完成后调用页面的callbackName(city,lat,lng,address)
     */
    @JavascriptInterface
    public void getLocation(final String callbackName) {
        runOnUi(() -> {
            // The name is stored before anything else, so it is in place whether location starts
            // now or after the permission prompt. 10002 is the same request code that
            // BaseInjectActivity.onRequestPermissionsResult checks.
            BaseApplication.getInstance().setCallBackName(callbackName);
            if (!PermissionUtil.queryPession(mActivity, Manifest.permission.ACCESS_FINE_LOCATION, 10002, "定位需要位置信息，请确认是否允许获取位置信息")) {
                BaseApplication.getInstance().startLocation();
            }
        });
    }

    /**
     * 分享到微信
     */
    @JavascriptInterface
    public void shareWX(final String json) {
        // Like setTitleBar, the manager is created and dropped; only its constructor sees the
        // JSON.
        runOnUi(() -> new ShareManager(mActivity, json));
    }

    /**
     * 关注微信公众号
     */
    @JavascriptInterface
    public void followWX(final String id) {
        runOnUi(() -> {
            // The id is saved through UserManager before the dialog opens.
            UserManager.saveWXPID(id);
            new ShareWXDialog().showDialog(mActivity, id);
        });
    }

    /**
     * 地图找房，cityJson为城市信息JSON
     */
    @JavascriptInterface
    public void openMap(final String cityJson) {
        runOnUi(() -> IntenManager.showMapActivity(mActivity, cityJson));
    }

    /**
     * 地图详情
     */
    @JavascriptInterface
    public void openMapDetail(final String json) {
        runOnUi(() -> {
            Intent intent = new Intent(mActivity, MapDetailActivity.class);
            // The JSON is passed unparsed under the extra key "json".
            intent.putExtra("json", json);
            mActivity.startActivity(intent);
        });
    }

    /**
     * 页面发起登录
     */
    @JavascriptInterface
    public void login(final String json) {
        runOnUi(() -> {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            // The page's JSON is passed unparsed under the extra key "h5".
            intent.putExtra("h5", json);
            mActivity.startActivity(intent);
        });
    }

    /**
     * 统计事件，properties为JSON对象字符串，可为空
     */
    @JavascriptInterface
    public void trackEvent(final String event, final String properties) {
        runOnUi(() -> {
            // Null or empty properties send the bare event. JSON that fails to parse is only
            // logged, and that event is not tracked at all.
            if (TextUtils.isEmpty(properties)) {
                ZhugeEventManager.setEvent(mActivity, event);
                return;
            }
            try {
                ZhugeEventManager.setEvent(mActivity, event, new JSONObject(properties));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 显示加载框
     */
    @JavascriptInterface
    public void showLoading(final String tip) {
        runOnUi(() -> DialogManager.showLoadingDialog(tip, mActivity));
    }

    /**
     * 关闭加载框
     */
    @JavascriptInterface
    public void hideLoading() {
        runOnUi(() -> DialogManager.dismissLoadingDialog());
    }

    /**
     * 缓存大小，通过callbackName('size')返回页面
     */
    @JavascriptInterface
    public void getCacheSize(final String callbackName) {
        runOnUi(() -> {
            // Stored on the activity and read back below when the script is built.
            mActivity.setStrCallbackFunctionName(callbackName);
            String size = SDCardManager.computeCaheSize(mActivity);
            // Runs javascript:name('size'); for callbackName cb and a size of 12KB, the page
            // executes cb('12KB').
            mWebView.loadUrl("javascript:" + mActivity.getStrCallbackFunctionName() + "('" + size + "')");
        });
    }

    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void cleanCache() {
        runOnUi(() -> {
            // Clears the cache SDCardManager manages first, then deletes the app's internal cache
            // directory by path.
            SDCardManager.cleanCache(mActivity);
            SDCardManager.deleteFile(mActivity.getCacheDir().getAbsolutePath());
        });
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(final String path) {
        runOnUi(() -> {
            // The path is kept on the activity and also passed directly to saveImage.
            mActivity.setCurrentPath(path);
            mActivity.saveImage(path);
        });
    }
}

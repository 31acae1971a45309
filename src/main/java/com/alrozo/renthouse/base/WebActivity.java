/*
 * Hosts the app's H5 pages in a WebView and bridges them to native features. The "app" JavaScript
 * interface and the start URL come from subclasses. Native results go back to the page as
 * javascript: URLs: login info, location, payment results and picked photos. initWeViews relies on
 * initIntentDatas having run first, because it uses mContext and source. The picker callbacks,
 * photoPath, loadingDialog and the "adr" source flag are state shared across the WebView clients,
 * the activity result handler and the EventBus handler.
 */
package com.alrozo.renthouse.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.crashreport.CrashReport;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.bean.H5wechatPayInfo;
import com.alrozo.renthouse.bean.LockEntity;
import com.alrozo.renthouse.bean.VersionBean;
import com.alrozo.renthouse.bean.VerssionEntity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.constant.ApiType;
import com.alrozo.renthouse.dialog.PhotoPickDialog;
import com.alrozo.renthouse.dialog.VersionDialog;
import com.alrozo.renthouse.dialog.WeLoadingDialog;
import com.alrozo.renthouse.engine.APPClientEngine;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.interfaces.DlgCallback;
import com.alrozo.renthouse.interfaces.PhotoPickerCallBack;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.SDCardManager;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.util.DeviceUtil;
import com.alrozo.renthouse.util.ExitUtils;
import com.alrozo.renthouse.util.PermissionUtil;
import com.alrozo.renthouse.util.Util;
import com.alrozo.renthouse.wxapi.WXApiManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the start URL and the JavaScript bridge object, and can hook finished page
 * loads through onLoadPageFinished and filterUppageUrl.
 */
public abstract class WebActivity extends BaseActivity implements View.OnClickListener{
	protected WebView mWebView;
	//当前的站点
	protected String currentUrl;
	/**
	 * URL of the last page whose load reported an error through onReceivedError.
	 */
	protected String failUrl;
	private WeiboWebViewClient mWeiboWebViewClient;
	/**
	 * Filled on the OkHttp callback thread just before message 1 is posted, so mHandler reads it
	 * on the main thread after it is set.
	 */
	protected VersionBean bean = null;
	private BaseActivity mActivity = null;
	protected  Context mContext = null;
	private PhotoPickDialog photoPickDialog ;
	private Bitmap mBitmap = null;
	/**
	 * Applied to the title only when a "color" event arrives; empty means no colour is applied.
	 */
	private String colorStr = "";
	private WeLoadingDialog loadingDialog = null;
	private LinearLayout disConnectLayout = null;
	private LinearLayout webLayout = null;
	private RelativeLayout titleLayout = null;
	private LinearLayout backIV = null;
	private TextView titleTV = null;
	private HttpManager httpManager ;
	/**
	 * Intent extra; "adr" holds the page hidden until the first page finishes and login info is
	 * pushed, then it is cleared. A null extra compares as not "adr".
	 */
	private String source = "";
	/**
	 * Written by the picker callback and read in onActivityResult, so it must survive the round
	 * trip to the camera or gallery app.
	 */
	private String photoPath = "";
	private  Gson gson;
	/**
	 * Kept between getWXPayInfo and the later "pay_successful" event so the order fields can be
	 * echoed back to the page.
	 */
	private H5wechatPayInfo wechatPayInfo;
	protected boolean isNeedFinish;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected void initIntentDatas() {
		// Needed for onMoonEvent to receive location, login, reload and payment events; paired
		// with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		mContext = this;
		mActivity = this;
		source = getIntent().getStringExtra("source");
		httpManager = new HttpManager();
		gson = new Gson();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown so no event reaches a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initWeViews() {
		// Pushes onto the ActivityManager stack; the back handling below pops it and asks isLast
		// to decide between exiting and finishing.
		ActivityManager.pushActivity(this);
		titleTV = (TextView) findViewById(R.id.tv_title_name);
		backIV = (LinearLayout) findViewById(R.id.iv_title_back);
		titleLayout = (RelativeLayout) findViewById(R.id.viewNavigation);
		//默认隐藏标题栏
		titleLayout.setVisibility(View.GONE);
		webLayout = (LinearLayout) findViewById(R.id.layout_webview);
		disConnectLayout = (LinearLayout) findViewById(R.id.viewNoNetwork);

		loadTV = (TextView) findViewById(R.id.tv_webview_load);

		disConnectLayout.setOnClickListener(this);
		backIV.setOnClickListener(this);
		// Uses mContext, so initIntentDatas must already have set it.
		photoPickDialog = new PhotoPickDialog(mContext);
		//请求定位权限
		if(PermissionUtil.queryPession(this, android.Manifest.permission.ACCESS_FINE_LOCATION, 10002,"开锁过程需要位置信息，请确认是否允许获取位置信息")){

		}
		//检查更新
		getNewVersion();
		mWebView = (WebView) findViewById(R.id.webview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the page is turned on only when the installed app carries the
			// debuggable flag.
			mWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);//仅调试包可调试
		}

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.requestFocus();
		//H5使用
		UserManager.saveEimi(DeviceUtil.getDeviceId(WebActivity.this));
		WebSettings webSettings = mWebView.getSettings();


		// 如果访问的页面中有Javascript，则webview必须设置支持Javascript  
		webSettings.setDomStorageEnabled(true);
		// JavaScript must be on for the "app" interface and for every javascript: URL this class
		// loads later.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode( WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		//自适应屏幕
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);  //设置可以访问文件  
		webSettings.setDatabaseEnabled(true); // 开启database storage API功能
		String cacheDirPath = getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(cacheDirPath);  //设置 Application Caches 缓存目录
		//启用或禁止WebView访问文件数据
		webSettings.setAllowContentAccess(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		mWeiboWebViewClient = new WeiboWebViewClient();
		mWebView.setWebViewClient(mWeiboWebViewClient);
		// The chrome client gets webCall, which routes the page's file chooser requests to
		// photoPickDialog.
		mWebView.setWebChromeClient(new MyWebChromeClient(webCall));

		APPClientEngine clientEngine = getClientEngine();
		if(clientEngine != null) {
			// Page scripts reach the engine as window.app; with a null engine the page has no
			// native bridge.
			mWebView.addJavascriptInterface(clientEngine, "app");
		}
		//检查网络状态
		if(!checkNetworkState()){
			showSToast("网络开了小差，请确认您的手机是否连网");
			showDisConnect();
		}else{

			// An intent "url" extra wins over getStartUrl(). If both are empty, nothing is loaded
			// and the view stays blank.
			if(TextUtils.isEmpty(getIntent().getStringExtra("url")))
			{
				if(!TextUtils.isEmpty(getStartUrl()))
					mWebView.loadUrl(getStartUrl());
			}else{
				mWebView.loadUrl(getIntent().getStringExtra("url"));
			}
			// The title bar, hidden by default above, appears only when a "title" extra is given.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("title")))
			{
				titleLayout.setVisibility(View.VISIBLE);
				titleTV.setText(getIntent().getStringExtra("title"));
			}
		}

	}

	protected abstract String getStartUrl();
	protected abstract APPClientEngine getClientEngine();

	/**
	 * Created on the thread that builds the activity (the main thread), so background work posts
	 * here to touch the UI. Message 1 shows the update dialog and message 2 closes the loading
	 * dialog.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				VersionDialog dialog = new VersionDialog();
				// The dialog shows only when readFilePre returns false. Its request code 1 is the
				// one onRequestPermissionsResult handles.
				if (!PermissionUtil.readFilePre(mActivity, 1,"应用更新需要文件读写权限，请确定是否允许获取文件读写权限")) {
					dialog.showDialog(WebActivity.this, bean);
				}
				break;
			case 2:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs an asynchronous version check with 10-second timeouts. The callback runs on an OkHttp
	 * worker thread, so it only parses the result and hands the dialog to mHandler.
	 */
	public void getNewVersion() {

		// 更新版本信息
		OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).build();
		// Sends the token, channel number, platform and stored device id as headers with the
		// request.
		Request request = new Request.Builder().addHeader("token", UserManager.getToken())
				.addHeader("channelNum",BaseApplication.getInstance().getChannelNum())
				.addHeader("source", "android").addHeader("phoneImei", UserManager.getEimi()).url(ApiConfig.getURLVersion(WebActivity.this)).build();
		if(BaseApplication.apiUrlType() != ApiType.ONLINE){
		}
		final Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call,IOException e) {
			}

			@Override
			public void onResponse(Call call,Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						// The body can be read only once, so it is read into a string before
						// parsing.
						String jsonStr = response.body().string();
						int versionCode = DeviceUtil.getVersionCode(WebActivity.this);
						Gson gson = new Gson();
						VerssionEntity entity = gson.fromJson(jsonStr, VerssionEntity.class);
						if (entity != null && entity.getData() != null) {
							// Prompts only when the server version is higher. For example,
							// installed 12 and server 13 shows the dialog; 13 and 13 does nothing.
							if (versionCode < entity.getData().getVersion_code()) {
								// 进入升级弹出框
								bean = entity.getData();
								// The dialog cannot be built on this worker thread, so it is
								// requested through message 1.
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);

							}
						}
					}

				} catch (IOException | JsonSyntaxException e) {
					e.printStackTrace();
				} finally {
					// Closing in finally releases the connection even when parsing throws.
					response.close();
				}
			}
		});


	}
	/**
	 * Keeps the H5 order fields, then asks for a prepay id. The outcome comes back later as a
	 * "pay_successful", "pay_cancel" or "pay_deny" event.
	 */
	public void getWXPayInfo(String rSid,String investorCode,String moneyAmount,String mOrderNo){
		wechatPayInfo = new H5wechatPayInfo( rSid, investorCode, moneyAmount, mOrderNo);
		WXApiManager.createPrepayIdReq(this,mOrderNo );
	}

	/**
	 * Reuses a single loadingDialog. If it is already showing, it is dismissed and shown again
	 * with the new text. Each call also schedules a dismissal ten seconds later.
	 */
	@Override
	public void showProgressDialog(String text) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.setTipText(text).show();
			dismissDialog10();
		} else if (loadingDialog != null) {
			loadingDialog.setTipText(text).show();
			dismissDialog10();
		} else {
			loadingDialog = new WeLoadingDialog(this);
			loadingDialog.setTipText(text).show();
			dismissDialog10();
		}
	}
	/**
	 * 十秒后关闭提示框
	 */

	private void dismissDialog10(){

		// The delayed task closes the dialog only if it is still showing then.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();

				}

			}
		}, 10000);


	}

	private class DialogThread extends Thread{

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Makes both the WebView and its container visible and hides the no-network view.
	 */
	protected void showWebview(){
		if(mWebView != null){
			mWebView.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.VISIBLE);
		}

		if(disConnectLayout != null){
			disConnectLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Text view inside the no-network layout that shows the retry hint.
	 */
	private TextView loadTV;
	/*
	 * 网络异常且网页无法后退时，显示断网页面
	 */
	protected void showDisConnect()
	{
		// With page history available, the current page stays visible and no offline view is
		// shown.
		if (!isCanGoback())
		{
			if(mWebView != null){
				mWebView.setVisibility(View.GONE);
				webLayout.setVisibility(View.GONE);
			}
			if(disConnectLayout != null){
				loadTV.setText("网络不给力,点击刷新加载~");
				disConnectLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 刷新登录数据
	 */
	private void  refreshLogin()
	{
		// Login info is pasted directly into the call, so it must already be a valid JavaScript
		// expression, such as a JSON object.
		String loginjs = "javascript:appSaveUserInfo("+UserManager.getLoginInfo()+")";
		mWebView.loadUrl(loginjs);
	}
	/**
	 * Returns false when there is no active network at all.
	 */
	protected boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * Removes all cookies, including session cookies, and syncs the change through
	 * CookieSyncManager.
	 */
	private void removeCookie(){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}
	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.viewNoNetwork:
			//点击重新加载当前页面
			if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
				// On the index page, child views are removed before the reload.
				if (mWebView.getUrl().contains("/#!/index")) {
					mWebView.removeAllViews();
				}
				mWebView.reload();
			}
			break;
		case R.id.iv_title_back:
			// The title back button pops the stack and finishes without going back in the WebView
			// history.
			ActivityManager.popActivity();
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * On the index page, back always leaves the activity and clears cookies. On other pages it
	 * first walks WebView history. When leaving, the task root that is last in ActivityManager
	 * shows the exit prompt; otherwise the activity is popped and finished.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
			if (mWebView.getUrl().contains("/#!/index")) {
				if (isTaskRoot()) {
					if(ActivityManager.isLast()) {
						ExitUtils.getInstance().isExit(WebActivity.this);
					} else {
						ActivityManager.popActivity();
						// Leaving the index from a task root that is not last also clears the rest
						// of the ActivityManager stack.
						ActivityManager.clear();
						removeCookie();
						this.finish();
					}
				}else {
					ActivityManager.popActivity();
					removeCookie();
					this.finish();
				}
			} else {
				if (isCanGoback()) {
					mWebView.goBack();
				} else {
					if (isTaskRoot()) {

						/*如果是最后一个页面，弹出退出对话框；否则直接返回之前的页面*/
						if(ActivityManager.isLast()) {

							ExitUtils.getInstance().isExit(WebActivity.this);
						} else {
							ActivityManager.popActivity();
							finish();
						}
					}else {
						ActivityManager.popActivity();
						finish();
					}
				}
			}
		}else {
			if (isTaskRoot()) {

				if(ActivityManager.isLast()) {

					ExitUtils.getInstance().isExit(WebActivity.this);
				} else {
					ActivityManager.popActivity();
					finish();
				}
			}else {
				ActivityManager.popActivity();
				finish();
			}

		}
	}
	/**
	 * Reads mWebView directly, so it may only be called after initWeViews has set it.
	 */
	protected boolean isCanGoback(){
		return mWebView.canGoBack();
	}

	/**
	 * Controls navigation, loading feedback and error handling for the hosted pages.
	 */
	private class WeiboWebViewClient extends WebViewClient {

		/**
		 * 加载资源时即显示网页（source为adr时等页面加载完成再显示）
		 */
		@Override   
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// With source "adr", showing the page waits for onPageFinished.
			if(!"adr".equals(source)){
				showWebview();
			}
		}
	

		@Override   
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only http and https links are handled. Any other scheme falls through to return
			// true, so the WebView neither loads it nor hands it off.
			if(url.startsWith("http:") || url.startsWith("https:") ) {
				//外部网站用浏览器打开，不带 app 接口
				if(!TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(ApiConfig.getH5Index()).getAuthority())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// A same-site link is recorded and loaded in this view.
				currentUrl = url;
				if(!"adr".equals(source)){
					showWebview();
				}
				view.loadUrl(url);
			}
			// 本站链接都由本WebView处理
			return true;  
		}  
		
		@Override   
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
			
			// The offline view appears only when the device really has no network. Other load
			// errors just close the loading dialog.
			if (!checkNetworkState()) {
				showSToast("网络开了小差，请确认您的手机是否连网");
				showDisConnect();
			}
			dismissProgressDialog();
			failUrl = url;
		}  

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Every page start opens the loading dialog. onPageFinished, onReceivedError or the
			// ten-second timer closes it.
			showProgressDialog ( "正在加载....");
			super.onPageStarted(view, url, favicon);
		}
		
		@Override  
		public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);

			dismissProgressDialog();

			// The finished URL is kept both in the field and in UserManager.
			currentUrl = url;
			UserManager.saveURL_H5(url);
			// The subclass hooks run after each finished page, onLoadPageFinished first.
			onLoadPageFinished(view, url);
			filterUppageUrl(url);

			//开门后返回首页的标识取消
			if("adr".equals(UserManager.getLockEntryH()))
			{
				// The flag set by a "reload" event is used once: cleared here so later loads do
				// not repeat it, and the page is shown.
				UserManager.saveLockEntryH("");
				showWebview();
			}
			//source为adr时刷新登录信息，否则显示网页
			if("adr" .equals(source))
			{
				// Clearing source makes the delayed-show path happen once. The first page pushes
				// login info without being shown; later resource loads and pages show it.
				source = "";
				refreshLogin();
			}else{
				showWebview();
			}
		}

		 @Override
		 public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		 // A certificate error cancels the load instead of proceeding.
		 handler.cancel();	//证书校验失败时取消加载
		 }
	}


	/**
	 * Overridable hook; the default answer is false.
	 */
	protected boolean shouldOverrideUrl(String url){
		return false;
	}

	/**
	 * Called after every finished page, before filterUppageUrl.
	 */
	protected void onLoadPageFinished(WebView view, String url){
	}
	protected void filterUppageUrl(String url){
		
	}
	/**
	 * Same reuse logic as showProgressDialog(String), but schedules no ten-second auto-dismiss.
	 */
	@Override
	public void showProgressDialog(String text, boolean flag) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.setTipText(text).show();
		} else if (loadingDialog != null) {
			loadingDialog.setTipText(text).show();
		} else {
			loadingDialog = new WeLoadingDialog(this);
			loadingDialog.setTipText(text).show();
		}
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	@Override
	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	/**
	 *
	 * @param phone 电话
	 */
	public void getOpenLockKey(final String phone){

		// Fetches lock keys. With one lock the app opens UnLockActivity; with several it opens
		// LockListActivity, after saving the data JSON and the count. An empty result clears the
		// saved info and reloads the page. A parse failure or an error falls back to the count
		// saved earlier.
		httpManager.createLockOpenKeyRequest(this, new HttpResponseBase(this) {
			@Override
			public void successful(String json) {
				try {
					Intent intent = new Intent();
					LockEntity entity = gson.fromJson(json, LockEntity.class);
					if (entity != null && entity.getData() != null && entity.getData().getLockAndKeyList() != null && entity.getData().getLockAndKeyList().size() > 0) {
						if(entity.getData().getLockAndKeyList().size() ==1){
							// Only the data part is stored, so the lock screens read that JSON
							// rather than the whole response.
							json = gson.toJson(entity.getData());
							UserManager.saveLockInfo(json);
							UserManager.saveLockInfoNUM(1);
							intent.setClass(mContext, UnLockActivity.class);

						}else{
							json = gson.toJson(entity.getData());
							UserManager.saveLockInfo(json);
							UserManager.saveLockInfoNUM(entity.getData().getLockAndKeyList().size());
							intent.setClass(mContext, LockListActivity.class);
						}
						// The phone argument travels to the lock screens as the "source" extra.
						if(!TextUtils.isEmpty(phone)){
							intent.putExtra("source",phone);
						}
						startActivity(intent);
					} else {
						if(!TextUtils.isEmpty(phone)){
							intent.putExtra("source",phone);
						}
						UserManager.saveLockInfo("");
						UserManager.saveLockInfoNUM(0);
						if(mWebView != null){
							mWebView.reload();
						}
					}
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					Intent intent = new Intent();
					if(!TextUtils.isEmpty(phone)){
						intent.putExtra("source",phone);
					}
					// Example fallback: a saved count of 3 opens the list, 1 opens the unlock
					// screen, and 0 reloads the page.
					if(UserManager.getLockInfoNUM() > 1){
						intent.setClass(mContext, LockListActivity.class);
						startActivity(intent);

					}else if(1 == UserManager.getLockInfoNUM()){
						intent.setClass(mContext, UnLockActivity.class);
						startActivity(intent);

					}else{
						if(mWebView != null){
							mWebView.reload();
						}
					}
				}
			}

			@Override
			public void error(int code) {
				Intent intent = new Intent();

				if(!TextUtils.isEmpty(phone)){
					intent.putExtra("source",phone);
				}

				if(UserManager.getLockInfoNUM() > 1){
					intent.setClass(mContext, LockListActivity.class);
					startActivity(intent);

				}else if(1 == UserManager.getLockInfoNUM()){
					intent.setClass(mContext, UnLockActivity.class);
					startActivity(intent);

				}else{
					if(mWebView != null){
						mWebView.reload();
					}
				}
			}

			@Override
			public void setDesc() {
			}
		});

	}




	/**
	 * 网页选择文件的回调
	 */
	public interface WebCall{
		/**
		 * fileChose serves the older single-Uri chooser callback. fileChose5 serves
		 * onShowFileChooser, which returns a Uri array.
		 */
		void fileChose(ValueCallback<Uri> uploadMsg);
		void fileChose5(ValueCallback<Uri[]> uploadMsg);
	}


	private WebCall webCall = new WebCall(){
		@Override
		public void fileChose(ValueCallback<Uri> uploadMsg) {
			// The dialog is non-blocking, so the callback stored right after it is in place before
			// the user picks.
			photoPickDialog.showDialog(pickerCallback, dlgCallback);
			pickerCallback.uploadMsg=uploadMsg;
		}

		@Override
		public void fileChose5(ValueCallback<Uri[]> uploadMsg) {
			photoPickDialog.showDialog(pickerCallback, dlgCallback);
			pickerCallback.newUploadMsg=uploadMsg;
		}

	};
	/**
	 * Cancelling the dialog answers the pending chooser with an empty result so the page does not
	 * wait forever.
	 */
	private DlgCallback dlgCallback = new DlgCallback() {

		@Override
		public void callback(boolean rightBtn) {
			showSToast("取消获取图片");			
			recoverFileChooser();
		}
	};

	/**
	 * The camera uses request code 4 and the gallery uses code 5; onActivityResult matches these
	 * codes.
	 */
	private PhotoPickerCallBack pickerCallback = new PhotoPickerCallBack() {

		@Override
		public void callback(boolean isCamera) {
			try{
				if(isCamera)
				{

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Below Android N the camera gets a file Uri. From N on, a MediaStore row with
					// the path is inserted and its content Uri is passed instead, because file
					// Uris given to other apps are rejected there.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

						// The file name is the current time in milliseconds plus ".jpg".
						photoPath = SDCardManager.getImgPath(mContext,String.valueOf((System.currentTimeMillis()) + ".jpg"));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
						intent.putExtra("return-data", false);
						startActivityForResult(intent, 4);

					} else {
						ContentValues contentValues = new ContentValues(1);
						photoPath = SDCardManager.getImgPath(mContext,String.valueOf((System.currentTimeMillis()) + ".jpg"));
						contentValues.put(MediaStore.Images.Media.DATA, photoPath);
						Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 4);

					}
				}
				else
				{
					Intent intent=new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, 5);
				}
			}catch(Exception e)
			{
				// Any failure, such as no camera app or denied storage, gets a toast and releases
				// the pending chooser.
				showSToast("请去设置中打开该应用相机或文件权限");
				e.printStackTrace();
				recoverFileChooser();

			}



		}
	};
	/**
	 * The WebView waits until its chooser callback receives a value. The newer callback gets an
	 * empty array and the older one gets null. When both are set, the newer one wins.
	 */
	private void recoverFileChooser()
	{
		if(pickerCallback.newUploadMsg!=null)
		{
			pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{});
		}
		else if(pickerCallback.uploadMsg!=null)
			pickerCallback.uploadMsg.onReceiveValue(null);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 4:
		{ // 打开相机
			// A cancelled capture releases the chooser.
			if (resultCode != Activity.RESULT_OK && resultCode !=Activity.RESULT_OK) {
				recoverFileChooser();
				break;
			}

			SDCardManager.getImgPath(mContext,String.valueOf((System.currentTimeMillis()) + ".jpg"));
			if(pickerCallback.newUploadMsg!=null)
			{
				pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{Uri.parse("file://"+photoPath)});
			}
			else
			{
				pickerCallback.uploadMsg.onReceiveValue(Uri.parse("file://"+photoPath));
			}
			break;
		}
		case 5:
			//相册选择
			if(resultCode != Activity.RESULT_OK) {
				recoverFileChooser();
				break;
			}        
			//获取图片路径
			photoPath =Util.getRealFilePath(mContext,data.getData());
			// A missing or zero-length file triggers a media scan, a toast and the picker again.
			// The chooser callback stays pending for the next pick.
			if(!new File(photoPath).exists() || new File(photoPath).length()==0)
			{
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data
						.getData()));
				showSToast("无效的图片资源，请重新选择");
				photoPickDialog.showDialog(pickerCallback, dlgCallback);

				break;
			}
			if(resultCode == Activity.RESULT_OK)
			{
				if(pickerCallback.newUploadMsg!=null)
				{
					pickerCallback.newUploadMsg.onReceiveValue(new Uri[]{Uri.parse("file://"+photoPath)});
				}
				else
				{
					pickerCallback.uploadMsg.onReceiveValue(Uri.parse("file://"+photoPath));
				}
			}
			else
			{
				recoverFileChooser();
				break;
			}
			break;


		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
		// Code 1 matches the readFilePre request in mHandler. Denial or cancellation releases any
		// pending file chooser.
		case 1:
			if (grantResults == null || grantResults.length == 0) {//请求被取消了，返回null
				recoverFileChooser();
			} else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 开启权限还是被禁止
				recoverFileChooser();
			}
			break;
		// Code 10002 matches the location request in initWeViews. Once granted, location starts
		// and its result comes back as a "location" event.
		case 10002:
			if (grantResults == null || grantResults.length == 0) {//请求被取消了，返回null
			} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 开启权限成功
				BaseApplication.getInstance().startLocation();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

	}

	/**
	 * 处理EventBus消息
	 * @param messageEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(MessageEvent messageEvent){
		// Runs on the main thread, so the WebView can be touched directly.
		if(messageEvent == null )
			return;
		if("location".equals(messageEvent.getType())){
			// Answers only when a city and a JS callback name exist. The name is then cleared, so
			// each request is answered once. For callback "cb" the page runs
			// cb('city','lat','lng','address') with every argument quoted.
			if(mWebView != null && !TextUtils.isEmpty(BaseApplication.getInstance().getCity()) && !TextUtils.isEmpty(BaseApplication.getInstance().getCallBackName())){
				dismissProgressDialog();
				String location = "javascript:"+BaseApplication.getInstance().getCallBackName() + "(" + "'" + BaseApplication.getInstance().getCity() + "'," + "'" +
						BaseApplication.getInstance().getLatitude() + "'," + "'" + BaseApplication.getInstance().getLongitude() + "'," + "'" + BaseApplication.getInstance().getmAdd() + "'" + ")";
				mWebView.loadUrl(location);
				BaseApplication.getInstance().setCallBackName("");
			}
		}else if("title".equals(messageEvent.getType())){
			if(mBitmap != null){
				setTitleDrawable(mBitmap);
			}
		}else if("color".equals(messageEvent.getType())){
			if(!TextUtils.isEmpty(colorStr)){
				setTitleColor(colorStr);
			}
		}else if("login_successful".equals(messageEvent.getType())){
			if(mWebView != null){
				String loginjs = "javascript:appSaveUserInfo("+UserManager.getLoginInfo()+")";
				mWebView.loadUrl(loginjs);
			}
		}else if("reload".equals(messageEvent.getType())){
			if(mWebView != null) {
				// Sets the flag that onPageFinished reads once to force the page visible after
				// this reload.
				UserManager.saveLockEntryH("adr");
				mWebView.reload();
			}

		}else if("entry_by_person".equals(messageEvent.getType())){
			// Asks the page's own appJumpToUrl to navigate to the H5 index.
			String reloadjs = "javascript:appJumpToUrl('"+ ApiConfig.getH5Index()+"')";
			mWebView.loadUrl(reloadjs);

		}else if("pay_successful".equals(messageEvent.getType()) && wechatPayInfo != null) {
			// Fires only when getWXPayInfo stored an order. The four order fields and the stored
			// prepay id go to window.alrozo.wxPaySucceed as quoted strings.
			String reloadjs = "javascript:window.alrozo.wxPaySucceed('" + wechatPayInfo.rSid + "','" + wechatPayInfo.investorCode + "','" +wechatPayInfo.moneyAmount + "','" + wechatPayInfo.mOrderNo + "','" + UserManager.getWXPID() + "')";
			mWebView.loadUrl(reloadjs);
		}else if("pay_cancel".equals(messageEvent.getType())){
				showLToast("支付失败，您取消了支付!");
		}else if("pay_deny".equals(messageEvent.getType())){

				showLToast("支付失败，请稍后再试!");
	
		}


	}
	
	/**
	 * Forwards file chooser requests to the WebCall it was built with and attaches the crash
	 * reporter's JavaScript monitor.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		private WebCall webCall;
		public MyWebChromeClient(WebCall webCall) {  
			super();  
			this.webCall=webCall;
		} 
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress update also attaches the Bugly JavaScript monitor to the view.
			super.onProgressChanged(view, newProgress);
			//设置页面加载js监控
			CrashReport.setJavascriptMonitor(view, false);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * Not an override: older WebView versions look this method up by name for input type=file,
		 * so the signature must stay as it is.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
			if(webCall!=null)webCall.fileChose(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Returning true takes ownership of filePathCallback, so some path must later call
			// onReceiveValue on it exactly once.
			if(webCall!=null)webCall.fileChose5(filePathCallback);
			return true;
		}
	}
	public String getColorStr() {
		return colorStr;
	}

	/**
	 * The stored colour is applied to the title only when the next "color" event arrives.
	 */
	public void setColorStr(String colorStr) {
		this.colorStr = colorStr;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	/**
	 * The stored bitmap becomes the title drawable only when the next "title" event arrives.
	 */
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
}

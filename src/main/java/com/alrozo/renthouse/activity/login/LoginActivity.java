/*
 * Signs the user in either by phone number plus SMS code or by WeChat, QQ or Sina authorization,
 * then picks the next screen from the user's door-lock keys. Phone login checks both fields, sends
 * mobile and code through HttpManager, saves user id, phone, token and an optional back URL
 * through UserManager, then calls getOpenLockKey. QQ and Sina results come back through
 * onActivityResult into shared listeners, while WeChat results arrive as an EventBus message; all
 * three end in thirdLogin, which either saves the bound account or opens BindActivity. The
 * loginFlag field blocks new login attempts while a request is in flight. Whether the h5 extra is
 * present decides if success opens a native screen or only posts login_successful, which closes
 * this one.
 */
package com.alrozo.renthouse.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.activity.login.bean.BindEntity;
import com.alrozo.renthouse.activity.login.bean.LoginEntity;
import com.alrozo.renthouse.activity.login.bean.LoginParam;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseInjectActivity;
import com.alrozo.renthouse.bean.BaseBean;
import com.alrozo.renthouse.bean.CodeBean;
import com.alrozo.renthouse.bean.LockEntity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.http.HttpResponseStreamBase;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.EditTextUtil;
import com.alrozo.renthouse.util.ExitUtils;
import com.alrozo.renthouse.util.MatchUtils;
import com.alrozo.renthouse.util.ThirdAppUtil;
import com.alrozo.renthouse.util.Util;
import com.alrozo.renthouse.wxapi.WXApiManager;
import com.alrozo.renthouse.wxapi.WXTokenBean;

import net.alrozo.thirdlogin.qq.QQLoginManager;
import net.alrozo.thirdlogin.sina.ISinaLoginListener;
import net.alrozo.thirdlogin.sina.SinaLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every tappable view wired in initView is handled in
 * onClick.
 */
public class LoginActivity extends BaseInjectActivity implements View.OnClickListener {
    private LinearLayout backIV = null;
    private TextView titleTV = null;

    private EditText phoneET = null;
    private Button codeBtn = null;
    private EditText codeET = null;
    private Button loginBtn = null;

    private ImageView wechatIV = null;
    private ImageView qqIV = null;
    private ImageView sinaIV = null;

    private ImageView closePhoneIV = null;
    private ImageView closeCodeIV = null;

    private CheckBox checkBox = null;
    private TextView dealTV = null;
    private CodeClock codeClock = null;

    private IWXAPI wxApi = null;
    private QQLoginManager qqManager = null;
    private SinaLoginManager sinaManager = null;

    /**
     * Raw JSON from the h5 extra; null or empty means the screen was opened from the app, and
     * later decides where a successful login leads.
     */
    private String sourceH5 = "";
    /**
     * Which SDK flow was started last: 2 after QQ and 3 after Sina, while WeChat leaves it
     * unchanged; onActivityResult only tests for 3.
     */
    private int bindTag = 0;
    /**
     * Request body for phone login; when the screen comes from H5 it starts as the parsed extra,
     * so its back URL reaches the saved login info.
     */
    private LoginEntity loginBean = null;
    /**
     * False while a phone or third-party login request is pending; onClick ignores the login
     * buttons until a success or error callback sets it back to true.
     */
    private boolean loginFlag = true;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void getIntentData() {
        // Registration here pairs with unregister in onDestroy; onMoonEvent needs it for WeChat
        // results and for the login_successful close signal.
        EventBus.getDefault().register(this);
        sourceH5 = getIntent().getStringExtra("h5");
        if (!TextUtils.isEmpty(sourceH5)) {
            loginBean = gson.fromJson(sourceH5, LoginEntity.class);
            ZhugeEventManager.setEntryLoginEvent(this, "登录-进入登录页面", "H5");
        } else {
            ZhugeEventManager.setEntryLoginEvent(this, "登录-进入登录页面", "APP");
        }
    }

    /**
     * Creates httpManager on demand and sends createPCodeRequest; every callback is empty, so the
     * response is discarded.
     */
    private void initPresenter() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        httpManager.createPCodeRequest(this, new HttpResponseStreamBase(this) {
            @Override
            public void setDesc() {

            }

            @Override
            public void successful(String json) {

            }

            @Override
            public void successful(byte[] inputStream) {

            }

            @Override
            public void error(int code) {

            }
        });
    }

    @Override
    protected void initViews() {
        initView();
    }

    private void initView() {
        backIV = findViewById(R.id.iv_title_back);
        backIV.setOnClickListener(this);
        titleTV = findViewById(R.id.tv_title_name);
        phoneET = findViewById(R.id.et_login_phone);
        codeBtn = findViewById(R.id.btn_login_getcode);
        codeBtn.setOnClickListener(this);
        // The countdown wraps the send-code button; sendCode checks isRunFlag so no second request
        // starts while it runs.
        codeClock = new CodeClock(LoginActivity.this, codeBtn);
        codeET = findViewById(R.id.et_login_code);
        loginBtn = findViewById(R.id.login_next_btn);
        loginBtn.setOnClickListener(this);
        wechatIV = findViewById(R.id.iv_login_wechat);
        wechatIV.setOnClickListener(this);
        qqIV = findViewById(R.id.iv_login_qq);
        qqIV.setOnClickListener(this);
        sinaIV = findViewById(R.id.iv_login_sina);
        sinaIV.setOnClickListener(this);
        closePhoneIV = findViewById(R.id.iv_close_phone);
        closeCodeIV = findViewById(R.id.iv_close_code);
        checkBox = findViewById(R.id.checkbox_login);
        dealTV = findViewById(R.id.startline_deal);
        dealTV.setOnClickListener(this);
        titleTV.setText("登录");

        // The phone pattern accepts a 1, then one of 3, 4, 5, 7 or 8, then nine digits, eleven in
        // all; the code pattern below is exactly six digits.
        EditTextUtil.addClose(LoginActivity.this, phoneET, closePhoneIV,
                "请输入手机号", "请输入正确的手机号", "[1][34578]\\d{9}");
        EditTextUtil.addClose(LoginActivity.this, codeET, closeCodeIV,
                "请输入短信验证码", "请输入正确的验证码", "[0-9]{6}");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Empty override; this screen does no location work.
     */
    @Override
    public void startLocation() {
    }

    @Override
    public void onClick(View view) {
        // Util.isFastClick drops repeated taps before any action, on top of the loginFlag guard on
        // the login buttons.
        if (!Util.isFastClick(view)) {
            switch (view.getId()) {
                case R.id.btn_login_getcode://获取验证码
                    sendCode();
                    break;
                case R.id.startline_deal://查看协议
                    showDeal();
                    break;
                case R.id.login_next_btn://登录
                    if (loginFlag) login();
                    break;
                case R.id.iv_login_wechat://微信登录
                    if (loginFlag) bindWeixin();
                    break;
                case R.id.iv_login_qq://QQ登录
                    if (loginFlag) bindQQ();
                    break;
                case R.id.iv_login_sina://新浪登录
                    if (loginFlag) bindSina();
                    break;
                case R.id.iv_title_back:
                    // Back: when this is the task root and ActivityManager reports the last
                    // activity, ExitUtils handles leaving the app; in every other case the
                    // activity is popped from ActivityManager and finished.
                    if (isTaskRoot()) {
                        if (ActivityManager.isLast()) {
                            ExitUtils.getInstance().isExit(this);
                        } else {
                            ActivityManager.popActivity();
                            finish();
                        }
                    } else {
                        ActivityManager.popActivity();
                        finish();
                    }
                    break;
            }
        }

    }

    private void showDeal() {
        // The relative policy path, including its hiddenNav query, is resolved against the H5 base
        // URL.
        String url = ApiConfig.getH5URL(this, "policy?operation=hiddenNav");
        Intent intent = new Intent(mContext, NativeH5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "服务与隐私协议");
        ZhugeEventManager.setEvent(mContext, "登录-是否查看用户协议", "是否查看", "是");
        startActivity(intent);
    }

    private void login() {
        // The phone is checked first, so an invalid phone shows only its own toast and the code is
        // never checked.
        if (!isValidePhone()
                || !isValidCode()) {
            return;
        }
        // The agreement checkbox is checked only after both fields pass.
        if (!checkBox.isChecked()) {
            showToast("请先同意服务与隐私协议！");
            return;
        }
        // Reuses the bean parsed from the h5 extra so its back URL is kept; only mobile and code
        // are overwritten.
        if (loginBean == null) loginBean = new LoginEntity();
        loginBean.setMobile(phoneET.getText().toString());
        loginBean.setValidCode(codeET.getText().toString());


        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        // Cleared just before sending; both callbacks restore it.
        loginFlag = false;
        httpManager.createLoginRequest(LoginActivity.this, loginBean, new HttpResponseBase(LoginActivity.this) {
            @Override
            public void setDesc() {
                setLoadDesc("正在登录...");
            }

            @Override
            public void successful(String json) {
                // Restored before parsing, so the login buttons work again whatever the response
                // holds.
                loginFlag = true;
                LoginParam param = gson.fromJson(json, LoginParam.class);
                // Success needs a non-empty user id inside data; anything else falls through to
                // the message branch.
                if (param != null && param.getData() != null && !TextUtils.isEmpty(param.getData().getUserId())) {
                    if (loginBean != null && !TextUtils.isEmpty(loginBean.getBackurl())) {
                        // Saved as single-quoted, comma-separated fields with the token read from
                        // UserManager at this moment, e.g. user 42, phone 13800000000, token t1
                        // and back URL u give '42','13800000000','t1','u'.
                        String loginInfo = "'" +
                                param.getData().getUserId() + "','" +
                                phoneET.getText().toString() + "','" +
                                UserManager.getToken() + "','" +
                                loginBean.getBackurl() + "'";
                        UserManager.saveLoginInfo(loginInfo);
                    } else {
                        // Without a back URL the same string has three fields, ending with the
                        // token.
                        String loginInfo = "'" +
                                param.getData().getUserId() + "','" +
                                phoneET.getText().toString() + "','" +
                                UserManager.getToken() + "'";
                        UserManager.saveLoginInfo(loginInfo);
                    }
                    CrashReport.setUserId(param.getData().getUserId());
                    UserManager.savePhone(phoneET.getText().toString());
                    UserManager.saveUserID(param.getData().getUserId());
                    ZhugeEventManager.setEvent(mContext, "登录-登录成功", "用户ID", param.getData().getUserId());
                    UserManager.saveFirstSetup("login");
                    // With the account stored, the lock-key lookup decides the next screen.
                    getOpenLockKey();
                } else {
                    if (param != null && !TextUtils.isEmpty(param.getMessage())) {
                        // A message mentioning the verification code turns the code field red;
                        // focus is asked for on the code field and then the phone field, so it
                        // ends on the phone field.
                        if (param.getMessage().contains("验证码")) {
                            showToast(param.getMessage());
                            codeET.setTextColor(getResources().getColor(R.color.text_map_red));
                            codeET.requestFocus();
                            phoneET.requestFocus();
                        } else showToast(param.getMessage());
                    } else {
                        showToast("请求错误");
                    }
                }
            }

            @Override
            public void error(int code) {
                loginFlag = true;
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // While the countdown runs, a new request is skipped without a message.
        if (codeClock != null && codeClock.isRunFlag()) return;
        if (!isValidePhone()) {
            return;
        }
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        httpManager.createLoginSendCodeRequest(LoginActivity.this, phoneET.getText().toString(), new HttpResponseBase(LoginActivity.this) {
            @Override
            public void setDesc() {
                setLoadDesc("正在发送验证码...");
            }

            @Override
            public void successful(String json) {
                CodeEntity entity = gson.fromJson(json, CodeEntity.class);
                // Starting the countdown needs both envelope code 200 and msgCode 0; a non-zero
                // msgCode shows msgInfo, a non-200 code shows message, and with no text nothing is
                // shown.
                if (entity != null && entity.getCode() == 200) {
                    if (entity.getData() != null && entity.getData().getMsgCode() == 0) {
                        codeClock.startClock();
                        ZhugeEventManager.setEvent(mContext, "登录-获取验证码成功");
                    } else if (entity.getData() != null && !TextUtils.isEmpty(entity.getData().getMsgInfo())) {
                        showToast(entity.getData().getMsgInfo());
                    }
                } else if (entity != null && !TextUtils.isEmpty(entity.getMessage())) {
                    showToast(entity.getMessage());
                }
            }

            @Override
            public void error(int code) {
            }
        });
    }

    /**
     * 校验手机号
     */
    private boolean isValidePhone() {
        // Empty input, a length other than 11, or a MatchUtils rejection each return false with a
        // toast; e.g. 1380013 has 7 digits and fails the length check before MatchUtils is
        // consulted.
        String phoneNumber = phoneET.getText().toString();
        boolean isValid;
        if (TextUtils.isEmpty(phoneNumber)) {
            isValid = false;
            showToast("请输入手机号");
        } else {
            if (phoneNumber.length() != 11) {
                isValid = false;
                showToast("请输入正确的手机号");
                // The phone text turns red and focus moves to the code field.
                phoneET.setTextColor(getResources().getColor(R.color.text_map_red));
                codeET.requestFocus();
            } else {
                if (MatchUtils.isMobileRight(phoneNumber)) {
                    isValid = true;
                } else {
                    isValid = false;
                    showToast("请输入正确的手机号");
                    phoneET.setTextColor(getResources().getColor(R.color.text_map_red));
                    codeET.requestFocus();
                }
            }
        }
        return isValid;
    }

    /**
     * 校验验证码
     */
    private boolean isValidCode() {
        // Empty input or a MatchUtils.isCode rejection returns false, colours the code red and
        // moves focus to the phone field.
        String code = codeET.getText().toString();
        boolean isValid;
        if (TextUtils.isEmpty(code)) {
            isValid = false;
            showToast("请输入短信验证码");
            codeET.setTextColor(getResources().getColor(R.color.text_map_red));
            phoneET.requestFocus();
        } else {
            if (MatchUtils.isCode(code)) {
                isValid = true;
            } else {
                isValid = false;
                showToast("请输入正确的验证码");
                codeET.setTextColor(getResources().getColor(R.color.text_map_red));
                phoneET.requestFocus();
            }
        }
        return isValid;
    }


    /**
     * At the shown call sites sourceType is 1 for QQ, 2 for WeChat and 3 for Sina; openId and
     * accessToken are sent as received, so empty strings from QQ still reach the server.
     */
    private void thirdLogin(int sourceType, String openId, String accessToken) {
        ZhugeEventManager.setThirdLoginEvent(mContext, "三方授权成功", sourceType);
        loginFlag = false;
        httpManager.createThirdLoginRequest(LoginActivity.this, sourceType, openId, accessToken, new HttpResponseBase(this) {
            @Override
            public void setDesc() {
                setLoadDesc("正在绑定登录...");
            }

            @Override
            public void successful(String json) {
                loginFlag = true;
                BindEntity entity = gson.fromJson(json, BindEntity.class);
                if (entity.getCode() == 200) {
                    // A bound account with both user id and mobile is saved like a phone login,
                    // but with the server's mobile instead of the input field; bound without
                    // either value does nothing more.
                    if (entity.getData() != null && entity.getData().isBound()) {
                        if (!TextUtils.isEmpty(entity.getData().getUserId()) && !TextUtils.isEmpty(entity.getData().getMobile())) {
                            if (loginBean != null && !TextUtils.isEmpty(loginBean.getBackurl())) {
                                String loginInfo = "'" +
                                        entity.getData().getUserId() + "','" +
                                        entity.getData().getMobile() + "','" +
                                        UserManager.getToken() + "','" +
                                        loginBean.getBackurl() + "'";
                                UserManager.saveLoginInfo(loginInfo);
                            } else {
                                String loginInfo = "'" +
                                        entity.getData().getUserId() + "','" +
                                        entity.getData().getMobile() + "','" +
                                        UserManager.getToken() + "'";
                                UserManager.saveLoginInfo(loginInfo);
                            }
                            UserManager.saveUserID(entity.getData().getUserId());
                            UserManager.savePhone(entity.getData().getMobile());
                            UserManager.saveFirstSetup("login");
                            getOpenLockKey();
                        }
                    } else {
                        // 未绑定手机号，跳转到绑定页面
                        Intent intent = new Intent(mContext, BindActivity.class);
                        // BindActivity gets the raw response as json and, only when present, the
                        // original h5 extra.
                        if (!TextUtils.isEmpty(sourceH5)) {
                            intent.putExtra("h5", sourceH5);
                        }
                        intent.putExtra("json", json);
                        startActivity(intent);
                    }
                } else if (!TextUtils.isEmpty(entity.getMessage())) {
                    showToast(entity.getMessage());
                }
            }

            @Override
            public void error(int code) {
                loginFlag = true;
            }
        });
    }

    /**
     * 绑定微信
     */
    private void bindWeixin() {
        // The WeChat API is created once and reused; the authorization result comes back through
        // the weixin_bind_info event in onMoonEvent, not here.
        if (wxApi == null) wxApi = new WXApiManager().createApi(this);
        if (!wxApi.isWXAppInstalled()) {
            showToast("未安装微信");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks WeChat for user-info authorization.
            req.scope = "snsapi_userinfo";
            ZhugeEventManager.setThirdLoginEvent(mContext, "三方登录", 2);
            wxApi.sendReq(req);
            // The dialog stays up until onMoonEvent receives weixin_bind_info.
            showProgressDialog("绑定微信...");
        }
    }

    /**
     * Single listener instances are shared by the SDK login calls and onActivityResult, so each
     * result reaches the same handler.
     */
    private QQListener qqListener = new QQListener();
    private SinaListener sinaListener = new SinaListener();


    /**
     * QQ绑定
     */
    private void bindQQ() {
        // The client check runs before any manager is created, so nothing starts when QQ is
        // missing.
        if (!ThirdAppUtil.isQQClientAvailable(this)) {
            showToast("未安装QQ");
        } else {
            if (qqManager == null) {
                qqManager = new QQLoginManager();
            }
            qqManager.loginQQ(this, qqListener);
            // Set to 2, but onActivityResult routes QQ results by request code instead of this
            // tag.
            bindTag = 2;
            ZhugeEventManager.setThirdLoginEvent(mContext, "三方登录", 1);
            showProgressDialog("绑定QQ...");
        }

    }

    /**
     * 绑新浪登录
     */
    private void bindSina() {
        if (sinaManager == null) {
            sinaManager = new SinaLoginManager();
        }
        // Set before authorization starts so the result in onActivityResult is handed to
        // sinaManager.
        bindTag = 3;
        sinaManager.loginSina(this, sinaListener);
        ZhugeEventManager.setThirdLoginEvent(mContext, "三方登录", 3);
        showProgressDialog("绑定新浪...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Sina tag and the QQ request codes are tested separately, and bindTag is never reset,
        // so after a Sina attempt any later result also goes through sinaManager.authCallBack.
        if (bindTag == 3) {
            dismissProgressDialog();
            if (sinaManager != null) sinaManager.authCallBack(requestCode, resultCode, data);
        }
        // QQ 授权回调的请求码
        if (requestCode == 11101
                || requestCode == 10102) {
            dismissProgressDialog();
            // Tencent.onActivityResultData parses the result and calls qqListener; other request
            // codes go to the superclass.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Picks the screen after any successful login: exactly one key opens UnLockActivity, more open
     * LockListActivity; no keys, a parse failure or a request error fall back to the H5 home for
     * app entry, or only post login_successful for H5 entry.
     */
    private void getOpenLockKey() {
        httpManager.createLockOpenKeyRequest(this, new HttpResponseBase(this) {
            @Override
            public void setDesc() {
                setLoadDesc("加载数据...");
            }

            @Override
            public void successful(String json) {
                try {
                    LockEntity entity = gson.fromJson(json, LockEntity.class);
                    if (entity != null && entity.getData() != null &&
                            entity.getData().getLockAndKeyList() != null &&
                            entity.getData().getLockAndKeyList().size() > 0) {
                        Intent intent = new Intent();
                        // Lock data and the count are saved before navigating; e.g. three entries
                        // save count 3 and open LockListActivity.
                        if (entity.getData().getLockAndKeyList().size() == 1) {
                            String lockInfo = gson.toJson(entity.getData());
                            UserManager.saveLockInfo(lockInfo);
                            UserManager.saveLockInfoNUM(1);
                            intent.setClass(mContext, UnLockActivity.class);
                        } else {
                            String lockInfo = gson.toJson(entity.getData());
                            UserManager.saveLockInfo(lockInfo);
                            UserManager.saveLockInfoNUM(entity.getData().getLockAndKeyList().size());
                            intent.setClass(mContext, LockListActivity.class);
                        }
                        intent.putExtra("source", "adr");
                        // The lock extra is added only for app entry, while source is set on both
                        // branches.
                        if (TextUtils.isEmpty(sourceH5)) {
                            intent.putExtra("lock", "adr");
                        }
                        startActivity(intent);
                        ActivityManager.popActivity();
                        // login_successful reaches every subscriber, including this activity's
                        // onMoonEvent, which also pops and finishes it.
                        EventBus.getDefault().post(new MessageEvent("login_successful"));
                        EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                        finish();
                    } else {
                        // No keys: app entry saves the H5 index URL and opens the web screen; H5
                        // entry only posts login_successful so onMoonEvent closes this screen.
                        if (TextUtils.isEmpty(sourceH5)) {
                            UserManager.saveURL_H5(ApiConfig.getH5Index());
                            Intent intent = new Intent(mContext, NativeH5WebActivity.class);
                            intent.putExtra("source", "adr");
                            startActivity(intent);
                            ActivityManager.popActivity();
                            finish();
                        } else {
                            EventBus.getDefault().post(new MessageEvent("login_successful"));
                        }
                    }

                } catch (JsonSyntaxException e) {
                    // A malformed lock response takes the same fallback as an empty list.
                    e.printStackTrace();
                    if (TextUtils.isEmpty(sourceH5)) {
                        UserManager.saveURL_H5(ApiConfig.getH5Index());
                        Intent intent = new Intent(mContext, NativeH5WebActivity.class);
                        intent.putExtra("source", "adr");
                        startActivity(intent);
                        ActivityManager.popActivity();
                        finish();
                    } else {
                        EventBus.getDefault().post(new MessageEvent("login_successful"));
                    }
                }
            }

            @Override
            public void error(int code) {
                // A failed request also takes that fallback, so the user still leaves the login
                // screen.
                if (TextUtils.isEmpty(sourceH5)) {
                    UserManager.saveURL_H5(ApiConfig.getH5Index());
                    Intent intent = new Intent(mContext, NativeH5WebActivity.class);
                    intent.putExtra("source", "adr");
                    startActivity(intent);
                    ActivityManager.popActivity();
                    finish();
                } else {
                    EventBus.getDefault().post(new MessageEvent("login_successful"));
                }
            }
        });
    }

    /**
     * Runs on the main thread. weixin_bind_info means the WeChat token was stored in UserManager;
     * it is parsed and passed to thirdLogin with type 2 only when both token and open id are
     * present. login_successful closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            if ("weixin_bind_info".equals(messageEvent.getType())) {
                dismissProgressDialog();
                WXTokenBean bean = new Gson().fromJson(UserManager.getWeiXinInfo(), WXTokenBean.class);
                if (bean != null && !TextUtils.isEmpty(bean.getAccess_token()) && !TextUtils.isEmpty(bean.getOpenid())) {
                    thirdLogin(2, bean.getOpenid(), bean.getAccess_token());
                }
            } else if ("login_successful".equals(messageEvent.getType())) {
                ActivityManager.popActivity();
                finish();
            }
        }
    }

    /**
     * Concrete subclass so Gson knows the generic data type CodeBean when it parses the send-code
     * response.
     */
    private class CodeEntity extends BaseBean<CodeBean> {

    }

    private class QQListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                // The result's string form is parsed as JSON; optString gives an empty string for
                // a missing key, so thirdLogin still runs. A JSONException is only printed, and
                // loginFlag stays true because thirdLogin never ran.
                JSONObject jsonObject = new JSONObject(o.toString());
                String tokenStr = jsonObject.optString("access_token");
                String openidStr = jsonObject.optString("openid");
                thirdLogin(1, openidStr, tokenStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Error and cancel do nothing here; the progress dialog was already dismissed in
         * onActivityResult.
         */
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    private class SinaListener implements ISinaLoginListener {

        /**
         * The Sina uid is used as the open id; expiry and refresh token are not passed on.
         */
        @Override
        public void onSinaLoginComplete(String uid, String token, long expiresTime, String refreshToken) {
            thirdLogin(3, uid, token);
        }

        /**
         * Cancel and exception callbacks are empty; the dialog was dismissed in onActivityResult
         * while bindTag was 3.
         */
        @Override
        public void onSinaLoginCancel() {

        }

        @Override
        public void onSinaLoginException(String msg) {

        }
    }
}

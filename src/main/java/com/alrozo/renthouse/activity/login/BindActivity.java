/*
 * Screen where a user who came in through third-party sign-in links a phone number. Intent extras
 * give a BindEntity, which supplies the nickname, avatar, openId and source type, and may give a
 * LoginEntity from an H5 page. The user gets an SMS code, which starts a CodeClock countdown, then
 * submits. A 201 reply shows a prompt whose confirm resubmits with override "true". On success,
 * user data is saved through UserManager, the lock keys are fetched, and the flow routes to the
 * unlock screen, the lock list, an H5 page, or just closes.
 */
package com.alrozo.renthouse.activity.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;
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
import com.alrozo.renthouse.dialog.ThirdLoginDialog;
import com.alrozo.renthouse.http.HttpManager;
import com.alrozo.renthouse.http.HttpResponseBase;
import com.alrozo.renthouse.http.HttpResponseStreamBase;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.manager.ZhugeEventManager;
import com.alrozo.renthouse.util.EditTextUtil;
import com.alrozo.renthouse.util.MatchUtils;
import com.alrozo.renthouse.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号界面
 */
public class BindActivity extends BaseInjectActivity implements View.OnClickListener {

    private LinearLayout backIV = null;
    private TextView titleTV = null;
    private ImageView portaitIV;//用户头像
    private TextView nameTV;//用户昵称
    private Button codeBtn = null;//发送验证码 按钮
    private EditText phoneET;//输入框-手机号
    private EditText codeET;//输入框-验证码

    private Button loginBtn;//登录按钮

    private ImageView phoneClose;//清理图标
    private ImageView codeClose;//验证码清理图标

    private CheckBox checkBox = null;
    private TextView dealTV = null;

    /**
     * Created in initView; sendCode checks it so that no new code can be requested while the
     * countdown runs.
     */
    private CodeClock codeClock = null; //计时器

    private BindEntity bindEntity = null;//实体类
    private ThirdLoginDialog dialog = null;//登录提示弹窗

    /**
     * Comes from the "h5" extra, or is created in initView or login; it carries sourceType and
     * openId, then the phone, code and override flag for the request.
     */
    private LoginEntity loginBean = null;

    /**
     * Raw "h5" extra. When it is empty or null, the entry was from the app, and this decides where
     * the screen goes after a successful login.
     */
    private String sourceH5 = "";

    /**
     * Set to false just before the login request and back to true in both successful and error.
     */
    private boolean loginFlag = true;//防止重复提交登录

    @Override
    protected int setLayoutID() {
        return R.layout.activity_login_bind;
    }

    @Override
    protected void getIntentData() {
        // bindEntity stays null when the extra is missing or empty, which skips the nickname and
        // avatar setup in initView.
        String json = getIntent().getStringExtra("json");
        if (!TextUtils.isEmpty(json)) {
            bindEntity = gson.fromJson(json,BindEntity.class);
        }

        // The same extra both fills loginBean and tags the entry event as "H5" or "APP".
        sourceH5 = getIntent().getStringExtra("h5");
        if (!TextUtils.isEmpty(sourceH5)) {
            loginBean = gson.fromJson(sourceH5, LoginEntity.class);
            ZhugeEventManager.setEntryLoginEvent(this, "登录-绑定手机号", "H5");
        } else {
            ZhugeEventManager.setEntryLoginEvent(this, "登录-绑定手机号", "APP");
        }

        // Built here so the 201 prompt can be shown from the login callback.
        dialog = new ThirdLoginDialog();
    }

    private void initPresenter() {
        if (null == httpManager) {
            httpManager = new HttpManager();
        }

        httpManager.createPCodeRequest(this, new HttpResponseStreamBase(this) {
            @Override
            public void successful(byte[] inputStream) {
                Log.e("aa", "流成功了" + inputStream);
                BitmapFactory.decodeByteArray(inputStream, 0, inputStream.length);
            }

            @Override
            public void successful(String json) {
                Log.e("aa", "成功" + json);
            }

            @Override
            public void error(int code) {
                Log.e("aa", "访问失败" + code);
            }

            @Override
            public void setDesc() {

            }
        });
    }

    @Override
    protected void initViews() {
        initView();
    }

    private void initView() {
        backIV = (LinearLayout) findViewById(R.id.iv_title_back);
        backIV.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.tv_title_name);

        portaitIV = (ImageView) findViewById(R.id.iv_login_image);
        // This default icon stays when the bind data has no head image.
        portaitIV.setImageResource(R.drawable.ic_sina);
        codeBtn = (Button) findViewById(R.id.btn_login_getcode);
        codeBtn.setOnClickListener(this);
        // The clock is bound to codeBtn so each tick rewrites the button text.
        codeClock = new CodeClock(this, codeBtn);
        nameTV = (TextView) findViewById(R.id.tv_login_name);

        loginBtn = (Button) findViewById(R.id.login_next_btn);
        loginBtn.setOnClickListener(this);

        phoneET = (EditText) findViewById(R.id.et_login_phone);
        codeET = (EditText) findViewById(R.id.et_login_code);

        phoneClose = (ImageView) findViewById(R.id.iv_close_phone);
        codeClose = (ImageView) findViewById(R.id.iv_close_code);

        checkBox = (CheckBox) findViewById(R.id.checkbox_login);
        dealTV = (TextView) findViewById(R.id.startline_deal);
        dealTV.setOnClickListener(this);

        titleTV.setText("绑定手机号");

        // The phone pattern means 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
        // digits; the code pattern means exactly six digits.
        EditTextUtil.addClose(this, phoneET, phoneClose, "请输入手机号",
                "请输入正确的手机号", "[1][34578]\\d{9}");
        EditTextUtil.addClose(this, codeET, codeClose, "请输入短信验证码",
                "请输入正确的验证码", "[0-9]{6}");

        // openId and sourceType go into loginBean only when a nickname is present. An H5 loginBean
        // is updated in place; otherwise a new one is made.
        if (bindEntity != null && bindEntity.getData() != null ) {


            if (!TextUtils.isEmpty(bindEntity.getData().getNickname())) {
                //昵称
                nameTV.setText(bindEntity.getData().getNickname());

                if (loginBean != null) {
                    loginBean.setSourceType("" + bindEntity.getData().getSourceType());
                    loginBean.setOpenId(bindEntity.getData().getOpenId());
                } else {
                    loginBean = new LoginEntity();
                    loginBean.setSourceType("" + bindEntity.getData().getSourceType());
                    loginBean.setOpenId(bindEntity.getData().getOpenId());
                }

            }

            // Loads the remote avatar with a placeholder while it fetches; centerCrop is applied
            // before and after the placeholder.
            if (!TextUtils.isEmpty(bindEntity.getData().getHeadImage())) {
                //头像
                Glide.with(mContext).load(bindEntity.getData().getHeadImage())
                        .centerCrop()
                        .placeholder(R.drawable.alrozo_icon_48)
                        .centerCrop()
                        .into(portaitIV);
            }

        }


    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before the switch, so each action starts at most once per
        // fast burst.
        if (Util.isFastClick(view))
            return;
        switch (view.getId()) {
            case R.id.btn_login_getcode://发送短信验证码
                sendCode();
                break;
            case R.id.startline_deal://用户协议
                showDeal();
                break;
            case R.id.login_next_btn://登录
                // The button sends no overwrite; only the 201 prompt's confirm sends "true".
                // loginFlag blocks a second tap while a request is in flight.
                if (loginFlag)
                    login("");

                break;
            case R.id.iv_title_back://返回
                // Removes this screen from the app's activity stack as well as finishing it.
                ActivityManager.popActivity();
                finish();
                break;
        }
    }

    //展示用户服务和隐私协议界面
    private void showDeal() {
        // Opens the policy page from the H5 base URL, with its navigation bar hidden by the query
        // parameter.
        final String url = ApiConfig.getH5URL(this, "policy?operation=hiddenNav");
        Intent intent = new Intent(mContext, NativeH5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "美窝租房用户协议");

        ZhugeEventManager.setEvent(mContext, "绑定手机号-是否查看用户协议", "是否查看", "是");

        startActivity(intent);
    }

    //登录
    private void login(String overwrite) {
        // Checks run in order: phone, then code, then the agreement box. Short-circuiting means
        // that when both fields are wrong, only the phone error shows.
        if (!isValidePhone() || !isValidCode()) {
            return;
        }

        if (!checkBox.isChecked()) {
            showToast("请先同意服务与隐私协议！");
            return;
        }

        if (null == loginBean) {
            loginBean = new LoginEntity();
        }
        // An empty argument resets the flag to "", so a "true" from an earlier prompt does not
        // carry over to a later plain tap.
        if (!TextUtils.isEmpty(overwrite)) {
            loginBean.setOverrideNeeded(overwrite);
        } else {
            loginBean.setOverrideNeeded("");
        }
        loginBean.setMobile(phoneET.getText().toString());
        loginBean.setValidCode(codeET.getText().toString());

        if (null == httpManager) {
            httpManager = new HttpManager();
        }
        loginFlag = false;
        httpManager.createLoginRequest(this, loginBean, new HttpResponseBase(this) {
            @Override
            public void successful(String json) {
                loginFlag = true;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt gives 0 when "code" is missing, which falls through to the
                        // LoginParam branch.
                        int code = jsonObject.optInt("code");

                        // Code 201 with non-empty data shows the data text in the prompt. With
                        // empty data nothing is shown, and the user can simply tap again.
                        if (201 == code) {
                            String data = jsonObject.optString("data");
                            if (!TextUtils.isEmpty(data)) {

                                dialog.showDialog(mContext, data, dialogListener);
                            }
                        } else {
                            // Any other code counts as success only when data.userId is non-empty;
                            // otherwise the message, or a generic error, is shown.
                            LoginParam param = gson.fromJson(json, LoginParam.class);
                            if (param != null && param.getData() != null &&
                                    !TextUtils.isEmpty(param.getData().getUserId())) {

                                //登录成功-保存用户的数据

                                String loginInfo = "";
                                // Builds a quoted, comma-separated list. For userId u1, phone
                                // 13912345678 and token t, it is 'u1','13912345678','t', with
                                // ,'backurl' appended when the H5 request gave a back URL.
                                if (loginBean != null && !TextUtils.isEmpty(loginBean.getBackurl())) {
                                    loginInfo = "'" + param.getData().getUserId() +
                                            "','" + phoneET.getText().toString() + "'," +
                                            "'" + UserManager.getToken() + "','" + loginBean.getBackurl() + "'";

                                    UserManager.saveLoginInfo(loginInfo);//h5登录

                                } else {
                                    loginInfo = "'" + param.getData().getUserId() + "',"
                                            + "'" + phoneET.getText().toString() + "'"
                                            + ",'" + UserManager.getToken() + "'";
                                    UserManager.saveLoginInfo(loginInfo);//h5登录

                                }
                                // Tags later crash reports with this user id.
                                CrashReport.setUserId(param.getData().getUserId());
                                UserManager.savePhone(phoneET.getText().toString());
                                UserManager.saveUserID(param.getData().getUserId());
                                UserManager.saveFirstSetup("login");

                                ZhugeEventManager.setEvent(mContext, "绑定手机号-登录成功",
                                        "用户ID", param.getData().getUserId());

                                // Login is done at this point; the next screen is chosen from the
                                // user's lock keys.
                                getOpenLockKey();

                            } else if (param != null && !TextUtils.isEmpty(param.getMessage())) {
                                // When the server message mentions the verification code, the code
                                // text turns red and focus moves to the phone field.
                                if (param.getMessage().contains("验证码")) {
                                    showToast(param.getMessage());
                                    codeET.setTextColor(getResources().getColor(R.color.text_map_red));
                                    phoneET.requestFocus();
                                } else {
                                    showToast(param.getMessage());
                                }
                            } else {
                                showToast("请求错误");
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; loginFlag was already reset at the top
                        // of successful.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void error(int code) {

                loginFlag = true;
            }

            @Override
            public void setDesc() {
                setLoadDesc("正在登录...");
            }
        });
    }

    //发送验证码
    private void sendCode() {

        // While the countdown runs, taps do nothing; runFlag clears only when the clock finishes.
        if (null != codeClock && codeClock.isRunFlag()) {
            return;
        }

        if (!isValidePhone()) {
            return;
        }

        if (null == httpManager) {
            httpManager = new HttpManager();
        }
        httpManager.createLoginSendCodeRequest(this, phoneET.getText().toString(), new HttpResponseBase(this) {
            @Override
            public void successful(String json) {
                CodeEntity entity = gson.fromJson(json, CodeEntity.class);
                // Needs two levels of success: a top-level code of 200 and data.msgCode of 0.
                // Otherwise it shows msgInfo or the top-level message, whichever is present.
                if (entity != null && entity.getCode() == 200) {
                    if (entity.getData() != null && entity.getData().getMsgCode() == 0) {
                        codeClock.startClock();
                        ZhugeEventManager.setEvent(mContext, "绑定手机号-获取验证码成功");
                    } else {
                        if (entity.getData() != null && !TextUtils.isEmpty(entity.getData().getMsgInfo())) {
                            showToast(entity.getData().getMsgInfo());
                        }
                    }
                } else {
                    if (entity != null && !TextUtils.isEmpty(entity.getMessage())) {
                        showToast(entity.getMessage());
                    }
                }
            }

            @Override
            public void error(int code) {
            }

            @Override
            public void setDesc() {
                setLoadDesc("正在发送验证码...");
            }
        });
    }

    //手机号的验证 true-通过；false-不通过
    private boolean isValidePhone() {
        // An empty input only shows a toast. Any length other than 11 fails before the pattern
        // check; for example "1381234", with 7 characters, turns red and moves focus to the code
        // field. An 11-character value must still pass MatchUtils.isMobileRight.
        boolean isValid = false;
        String phone = phoneET.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return false;
        }
        if (phone.length() != 11) {
            showToast("请输入正确的手机号");
            phoneET.setTextColor(getResources().getColor(R.color.text_map_red));
            codeET.requestFocus();
        } else {
            if (MatchUtils.isMobileRight(phone)) {
                isValid = true;
            } else {
                showToast("请输入正确的手机号");
                phoneET.setTextColor(getResources().getColor(R.color.text_map_red));
                codeET.requestFocus();
            }
        }
        return isValid;
    }

    //验证码的验证 true-通过；false-不通过
    private boolean isValidCode() {
        // Both an empty value and a value that fails MatchUtils.isCode turn the code text red and
        // move focus back to the phone field.
        boolean isValid = false;
        String code = codeET.getText().toString();

        if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码");
            codeET.setTextColor(getResources().getColor(R.color.text_map_red));
            phoneET.requestFocus();
        } else {
            if (MatchUtils.isCode(code)) {
                isValid = true;
            } else {
                showToast("请输入正确的验证码");
                codeET.setTextColor(getResources().getColor(R.color.text_map_red));
                phoneET.requestFocus();
            }
        }
        return isValid;
    }

    //判是否绑定公共锁
    private void getOpenLockKey() {

        // Only reached from the login callback, where httpManager was already created.
        httpManager.createLockOpenKeyRequest(this, new HttpResponseBase(this) {

            @Override
            public void successful(String json) {
                LockEntity entity = gson.fromJson(json, LockEntity.class);
                // With a non-empty key list, the whole data object is saved as JSON with its
                // count. One key opens UnLockActivity; more open LockListActivity.
                if (entity != null && entity.getData() != null &&
                        entity.getData().getLockAndKeyList() != null &&
                        entity.getData().getLockAndKeyList().size() > 0) {
                    //绑定公共锁成功
                    Intent intent = new Intent();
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
                    intent.putExtra("source","adr");
                    // The "lock" extra is added only for app entries, not for H5 entries.
                    if (TextUtils.isEmpty(sourceH5)) {
                        intent.putExtra("lock","adr");
                    }
                    startActivity(intent);
                    ActivityManager.popActivity();
                    // Both events go out before finish, so listeners learn of the login while this
                    // screen is closing.
                    EventBus.getDefault().post(new MessageEvent("login_successful"));
                    EventBus.getDefault().post(new MessageEvent("entry_by_person"));
                    finish();
                } else {
                    // With no keys, an app entry saves the H5 index URL and opens it, while an H5
                    // entry just closes and returns to its caller.
                    if (TextUtils.isEmpty(sourceH5)) {
                        UserManager.saveURL_H5(ApiConfig.getH5Index());
                        Intent intent = new Intent(mContext, NativeH5WebActivity.class);
                        intent.putExtra("source","adr");
                        startActivity(intent);

                        EventBus.getDefault().post(new MessageEvent("login_successful"));

                        ActivityManager.popActivity();
                        finish();
                    } else {
                        EventBus.getDefault().post(new MessageEvent("login_successful"));

                        ActivityManager.popActivity();
                        finish();
                    }

                }

            }

            @Override
            public void error(int code) {
                // Mirrors the no-keys path, so a failed lock check still completes the login flow.
                if (TextUtils.isEmpty(sourceH5)) {
                    UserManager.saveURL_H5(ApiConfig.getH5Index());
                    Intent intent = new Intent(mContext, NativeH5WebActivity.class);
                    intent.putExtra("source","adr");
                    startActivity(intent);

                    EventBus.getDefault().post(new MessageEvent("login_successful"));

                    ActivityManager.popActivity();
                    finish();
                } else {
                    EventBus.getDefault().post(new MessageEvent("login_successful"));

                    ActivityManager.popActivity();
                    finish();
                }
            }

            @Override
            public void setDesc() {
                setLoadDesc("加载数据...");
            }
        });
    }

    /**
     * Confirming the 201 prompt dismisses it and resubmits with override "true"; loginFlag is not
     * checked here.
     */
    private View.OnClickListener dialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (dialog != null) {
                dialog.onDismissDialog();
            }
            login("true");
        }
    };
    @Override
    public void startLocation() {

    }

    /**
     * A concrete subclass of BaseBean<CodeBean>, so gson can resolve the generic data field to
     * CodeBean.
     */
    private class CodeEntity extends BaseBean<CodeBean> { }
}

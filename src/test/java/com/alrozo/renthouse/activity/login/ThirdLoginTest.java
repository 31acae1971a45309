/*
 * Signs in through WeChat, QQ and Sina on LoginActivity without the other apps. WeChat replies are
 * delivered to WXEntryActivity through WeChatReply, carrying an authorisation code from
 * StandInServer; QQ and Sina are answered as activity results to the request the login screen
 * started. Each path ends where the server's account leads: a bound account logs in and is routed
 * like a phone login, a new one opens BindActivity, where a phone is bound with the SMS helpers
 * from LoginTest.
 */
package com.alrozo.renthouse.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.wxapi.WXEntryActivity;
import com.alrozo.renthouse.wxapi.WeChatReply;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.open;
import static com.alrozo.renthouse.TestSupport.waitFor;
import static com.alrozo.renthouse.activity.login.LoginTest.TOKEN;
import static com.alrozo.renthouse.activity.login.LoginTest.nextStarted;
import static com.alrozo.renthouse.activity.login.LoginTest.sendCode;
import static com.alrozo.renthouse.activity.login.LoginTest.submit;
import static com.alrozo.renthouse.activity.login.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat, QQ and Sina sign-in on LoginActivity, and binding a phone on BindActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Before
    public void setUp() {
        // Fresh app state per test; unlike LoginTest, the server's version object is left as it
        // is.
        TestSupport.freshStart();
    }

    /** Closes the screens opened so far, as leaving them would (a live login screen still hears WeChat's replies). */
    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** WeChat hands the app an authorisation code for this account. */
    private WXEntryActivity weChatAuthorises(String openId) {
        // Builds the success reply WeChat would send, with the code StandInServer issued for this
        // openId, delivers it to WXEntryActivity and returns that activity so a test can check it
        // finished.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = StandInServer.get().wxAuthCode(openId);
        return TestSupport.keep(WeChatReply.deliver(WXEntryActivity.class, resp)).get();
    }

    /** Answers the sign-in request that the login screen started for a result, as the other app would. */
    private static void answerSignIn(Activity login, int requestCode, int resultCode) {
        // Takes the start-for-result record and checks its request code.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // getNextStartedActivity also removes the plain record of the same start, so a later peek
        // only sees activities started after the answer.
        assertEquals(asked.intent, shadowOf(login).getNextStartedActivity());
        // Feeds the result back with an empty Intent, as if the other app had returned.
        shadowOf(login).receiveResult(asked.intent, resultCode, new Intent());
    }

    /** A cancelled sign-in starts nothing; the next one sends the new account to bind a phone. */
    private static Intent cancelThenSignInToBind(LoginActivity login, int button, int requestCode) {
        // The first try is cancelled and nothing starts.
        tap(login, button);
        answerSignIn(login, requestCode, Activity.RESULT_CANCELED);
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The second try succeeds, and an account without a phone goes to BindActivity; the
        // returned intent carries the account's data for the bind screen.
        tap(login, button);
        answerSignIn(login, requestCode, Activity.RESULT_OK);
        Intent toBind = nextStarted(login);
        assertEquals(BindActivity.class.getName(), toBind.getComponent().getClassName());
        return toBind;
    }

    @Test
    public void weChatSignInOfABoundAccountLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // No WeChat is installed here, so tapping its button only shows the not-installed toast.
        tap(login, R.id.iv_login_wechat);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // a cancelled authorisation leaves nothing behind to log in with
        UserManager.saveWeiXinInfo("{\"access_token\":\"old\",\"openid\":\"o\"}");
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        TestSupport.keep(WeChatReply.deliver(WXEntryActivity.class, cancel));
        assertEquals("", UserManager.getWeiXinInfo());

        // No tap is needed, because the login screen opened above reacts to the delivered reply;
        // this openId belongs to u1001, which has three locks, so it lands on LockListActivity.
        WXEntryActivity entry = weChatAuthorises("oWX0000000bound01");
        Intent next = nextStarted(login);
        assertEquals(LockListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // The saved WeChat info is JSON holding the openid and a non-empty access token.
        JSONObject token = new JSONObject(UserManager.getWeiXinInfo());
        assertEquals("oWX0000000bound01", token.getString("openid"));
        assertFalse(token.getString("access_token").isEmpty());
        assertEquals("u1001", UserManager.getUserID());
        assertEquals("13800000001", UserManager.getPhone());
        assertTrue(UserManager.getLoginInfo().matches("'u1001','13800000001','" + TOKEN + "'"));
    }

    @Test
    public void qqSignInOfANewAccountBindsAPhone() {
        // Marks QQ as installed so its button starts the sign-in; 11101 is the request code the
        // login screen is expected to use.
        TestSupport.installApp("com.tencent.mobileqq");
        LoginActivity login = open(LoginActivity.class, null);
        Intent toBind = cancelThenSignInToBind(login, R.id.iv_login_qq, 11101);
        // The login screen stays open while the phone is bound.
        assertFalse(login.isFinishing());

        BindActivity bind = open(BindActivity.class, toBind);
        assertTrue(((TextView) bind.findViewById(R.id.tv_login_name)).getText().toString().startsWith("QQ用户"));
        // the phone of another QQ account: the server asks first, and the confirm takes it over
        submit(bind, sendCode(bind, "13800000002"));
        // The server's answer arrives later, so the wait needs a showing dialog that has the tip
        // view, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTip) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("该手机号已绑定其他QQ账号，是否覆盖绑定?",
                ((TextView) prompt.findViewById(R.id.tvDialogTip)).getText().toString());
        // Nothing starts until the prompt is confirmed.
        assertNull(shadowOf(bind).peekNextStartedActivity());
        // Confirming takes the number over: the user becomes u1002 with one lock, so
        // UnLockActivity opens and the bind screen finishes.
        prompt.findViewById(R.id.tvDialogConfirm).performClick();
        Intent next = nextStarted(bind);
        assertEquals(UnLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bind.isFinishing());
        assertEquals("u1002", UserManager.getUserID());
        assertEquals("13800000002", UserManager.getPhone());
    }

    @Test
    public void sinaSignInReportsACancelAndSendsANewAccountToBind() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        Intent toBind = cancelThenSignInToBind(login, R.id.iv_login_sina, 32973);
        // The "json" extra holds a data object: not bound, sourceType 3, and the nickname the bind
        // screen shows.
        JSONObject data = new JSONObject(toBind.getStringExtra("json")).getJSONObject("data");
        assertFalse(data.getBoolean("bound"));
        assertEquals(3, data.getInt("sourceType"));
        BindActivity bind = open(BindActivity.class, toBind);
        assertEquals(data.getString("nickname"), ((TextView) bind.findViewById(R.id.tv_login_name)).getText().toString());
    }
}

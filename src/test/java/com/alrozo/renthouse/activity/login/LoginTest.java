/*
 * Drives LoginActivity under Robolectric against StandInServer, typing into the phone and code
 * fields, tapping with a one-second pause and waiting on the main looper for the server's answers.
 * sendCode, submit and nextStarted chain into the common path: ask for a code, read it back from
 * the server, tick the agreement and confirm, then take the next started activity. Assertions
 * cover the countdown button, local and server refusals, where each account is routed by its lock
 * count, the UserManager fields saved, the agreement page and the analytics events. ThirdLoginTest
 * reuses the static helpers and TOKEN.
 */
package com.alrozo.renthouse.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.manager.UserManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.idle;
import static com.alrozo.renthouse.TestSupport.open;
import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + SMS login on LoginActivity, the routing after it, the agreement page and the analytics events. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The token inside the saved login info is 32 lowercase hexadecimal characters; this is a
     * regex fragment used inside the expected login string.
     */
    static final String TOKEN = "[0-9a-f]{32}";
    @Before
    public void setUp() {
        TestSupport.freshStart();
        // After the fresh start, puts version_code 0 into StandInServer's version object before
        // any screen opens.
        StandInServer.get().version().addProperty("version_code", 0);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so screens from one test are closed before the
        // next starts.
        TestSupport.closeAll();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap a second after the last one, so Util.isFastClick lets it through. */
    static void tap(Activity a, int id) {
        // Advancing the clock also runs every main-looper task due within that second, so earlier
        // posted work has settled before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    /** Asks for the SMS code and waits for the button's countdown; gives the code the server sent. */
    static String sendCode(Activity a, String phone) {
        type(a, R.id.et_login_phone, phone);
        tap(a, R.id.btn_login_getcode);
        Button codeBtn = a.findViewById(R.id.btn_login_getcode);
        // The button turns into a count of seconds such as "60s" only once the countdown starts,
        // so lastSmsCode is read after the request has been handled.
        waitFor(() -> codeBtn.getText().toString().matches("\\d+s"));
        return StandInServer.get().lastSmsCode(phone);
    }

    static void submit(Activity a, String code) {
        type(a, R.id.et_login_code, code);
        ((CheckBox) a.findViewById(R.id.checkbox_login)).setChecked(true);
        tap(a, R.id.login_next_btn);
    }

    static Intent nextStarted(Activity a) {
        // peek leaves the record in place while polling; get then removes it, so a later call sees
        // only activities started afterwards.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void phoneAndSmsCodeLogInAndOpenTheKeyList() {
        LoginActivity login = open(LoginActivity.class, null);
        String code = sendCode(login, "13800000001");
        assertTrue(code.matches("\\d{6}"));
        Button codeBtn = login.findViewById(R.id.btn_login_getcode);
        // 59 or 60, because the first tick may already have shown by the time the wait ends.
        assertTrue(codeBtn.getText().toString().matches("(59|60)s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty seconds later the count has dropped by thirty with the same one-tick slack: 59 or
        // 60 becomes 29 or 30.
        assertTrue(codeBtn.getText().toString().matches("(29|30)s"));
        // A tap while the countdown runs must not get a new code: the server's latest code for the
        // number is still the first one.
        tap(login, R.id.btn_login_getcode);
        assertEquals(code, StandInServer.get().lastSmsCode("13800000001"));
        // 31 more seconds make at least 61 since the start, past the 60-second countdown, so the
        // button shows its retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取", codeBtn.getText().toString());

        submit(login, code);
        Intent next = nextStarted(login);
        // This account has three locks, so it is sent to LockListActivity with "lock" set to
        // "adr".
        assertEquals(LockListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("adr", next.getStringExtra("lock"));
        assertEquals("u1001", UserManager.getUserID());
        assertEquals("13800000001", UserManager.getPhone());
        assertEquals("login", UserManager.getFirstSetup());
        assertEquals(3, UserManager.getLockInfoNUM());
        // The login info is the quoted user id, phone and token joined by commas, such as
        // 'u1001','13800000001','<32 hex>'; the next line ties its token to the one UserManager
        // keeps.
        assertTrue(UserManager.getLoginInfo().matches("'u1001','13800000001','" + TOKEN + "'"));
        assertTrue(UserManager.getLoginInfo().contains(UserManager.getToken()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aClockWithoutAButtonRunsToTheEnd() {
        // A 2000 ms clock ticking every 1000 ms with no button attached; after 3 s of looper time
        // it must have finished and cleared its run flag.
        CodeClock clock = new CodeClock(2000, 1000);
        clock.startClock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(clock.isRunFlag());
    }

    @Test
    public void badNumberShortOrWrongCodeAndUntickedAgreementAreRefused() {
        LoginActivity login = open(LoginActivity.class, null);
        EditText phone = login.findViewById(R.id.et_login_phone);
        EditText codeET = login.findViewById(R.id.et_login_code);
        int red = login.getResources().getColor(R.color.text_map_red);
        // An 11-digit number starting 128 and a 10-digit number are both refused locally: a toast,
        // red phone text and no code recorded by the server.
        for (String bad : new String[]{"12800000001", "1380000001"}) {
            type(login, R.id.et_login_phone, bad);
            tap(login, R.id.btn_login_getcode);
            assertEquals(bad, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
            assertEquals(red, phone.getCurrentTextColor());
            assertNull(StandInServer.get().lastSmsCode(bad));
        }
        // An empty field gets its own toast, not the wrong-number one.
        type(login, R.id.et_login_phone, "");
        tap(login, R.id.btn_login_getcode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        String code = sendCode(login, "13800000002");
        // A five-digit code is refused before any request, and the code field turns red.
        type(login, R.id.et_login_code, "12345");
        tap(login, R.id.login_next_btn);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(red, codeET.getCurrentTextColor());

        // The right code with the agreement box still unticked is refused too; submit is not used
        // here because it ticks the box.
        type(login, R.id.et_login_code, code);
        tap(login, R.id.login_next_btn);
        assertEquals("请先同意服务与隐私协议！", ShadowToast.getTextOfLatestToast());

        // Adds one modulo a million and pads to six digits, so the result always differs from the
        // code: 123456 gives 123457, 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        submit(login, wrong);
        // This refusal comes from the server, so the toast is awaited rather than read at once.
        waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(red, codeET.getCurrentTextColor());
        // After a server refusal nothing is saved and no screen starts.
        assertEquals("", UserManager.getUserID());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // the refused tries left the code unused, and the button works again after a refusal
        assertEquals(code, StandInServer.get().lastSmsCode("13800000002"));
        // Retrying with the right code still works; 13800000002 has one lock, so it goes to
        // UnLockActivity.
        submit(login, code);
        assertEquals(UnLockActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void afterLoginOneKeyOpensTheLockNoKeyTheH5HomeAndAPageEntryGoesBackToThePage() {
        LoginActivity one = open(LoginActivity.class, null);
        // One lock leads straight to UnLockActivity, and the saved lock data contains
        // lockAndKeyList.
        submit(one, sendCode(one, "13800000002"));
        Intent next = nextStarted(one);
        assertEquals(UnLockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, UserManager.getLockInfoNUM());
        assertTrue(UserManager.getLockInfo().contains("lockAndKeyList"));

        LoginActivity none = open(LoginActivity.class, null);
        // No locks: the H5 home opens in NativeH5WebActivity with source "adr", and UserManager's
        // H5 URL becomes ApiConfig.getH5Index().
        submit(none, sendCode(none, "13800000003"));
        next = nextStarted(none);
        assertEquals(NativeH5WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("adr", next.getStringExtra("source"));
        assertEquals(ApiConfig.getH5Index(), UserManager.getURL_H5());
        assertTrue(none.isFinishing());

        // opened by a page: the page gets the login (with its backurl) and the login screen closes
        NativeH5WebActivity page = open(NativeH5WebActivity.class, null);
        // Each pass removes one intent the page started while opening, so the empty body is enough
        // to drain them.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the page's own start-up requests are not the login's
        }
        String back = ApiConfig.getH5URL(page, "my");
        // The "h5" extra carries a JSON object whose backurl marks the login as opened from a
        // page.
        LoginActivity fromPage = open(LoginActivity.class,
                new Intent().putExtra("h5", "{\"backurl\":\"" + back + "\"}"));
        submit(fromPage, sendCode(fromPage, "13800000003"));
        waitFor(fromPage::isFinishing);
        String info = UserManager.getLoginInfo();
        // With a backurl the login info gains a fourth quoted field; Pattern.quote makes the URL's
        // dots and question marks match literally.
        assertTrue(info.matches("'u1003','13800000003','" + TOKEN + "','" + java.util.regex.Pattern.quote(back) + "'"));
        WebView web = page.findViewById(R.id.webview);
        // The page receives that same string through javascript:appSaveUserInfo(...) in its
        // WebView, while the login screen starts nothing itself.
        assertEquals("javascript:appSaveUserInfo(" + info + ")", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(fromPage).peekNextStartedActivity());
    }

    @Test
    public void theAgreementOpensInTheWebShell() {
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.startline_deal);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NativeH5WebActivity.class.getName(), next.getComponent().getClassName());
        // The agreement URL is the H5 domain plus "policy?operation=hiddenNav", passed with a
        // title in the intent extras.
        assertEquals(ApiConfig.getH5Domian() + "policy?operation=hiddenNav", next.getStringExtra("url"));
        assertEquals("服务与隐私协议", next.getStringExtra("title"));
        // Opening the web shell with that exact intent loads the URL it carries.
        WebView web = open(NativeH5WebActivity.class, next).findViewById(R.id.webview);
        assertEquals(next.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginStepsReachTheAnalytics() {
        // Events already recorded are counted and skipped, so only this run's events are checked.
        int before = ZhugeSDK.getInstance().getEvents().size();
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.startline_deal);
        submit(login, sendCode(login, "13800000003"));
        waitFor(login::isFinishing);
        // Lets posted work run before the events are read.
        idle();
        List<String> events = ZhugeSDK.getInstance().getEvents();
        events = events.subList(before, events.size());
        // Pairs of strings: event i must start with entry 2i and contain entry 2i+1, giving four
        // events in order: page entered, agreement viewed, code sent, login succeeded.
        String[] expected = {"登录-进入登录页面 {", "\"触发位置\":\"APP\"", "登录-是否查看用户协议 {", "\"是否查看\":\"是\"",
                "登录-获取验证码成功 {", "\"channelNum\":", "登录-登录成功 {", "\"用户ID\":\"u1003\""};
        // expected.length / 2 is 4; the event list is the failure message.
        assertEquals(events.toString(), expected.length / 2, events.size());
        for (int i = 0; i < events.size(); i++) {
            String e = events.get(i);
            // Every event must also carry a channelNum field.
            assertTrue(e, e.startsWith(expected[2 * i]) && e.contains(expected[2 * i + 1]) && e.contains("\"channelNum\":"));
        }
    }
}

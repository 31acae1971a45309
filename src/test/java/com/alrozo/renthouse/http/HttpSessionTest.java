/*
 * Tests HttpManager's request builders and HttpUtils against the local StandInServer, which setUp
 * starts if needed and resets for each test, along with a new Activity and an empty saved token.
 * Reply is the callback each request gets: it records either the body or the error code, and await
 * polls until one of them arrives. login runs the two-step sign-in: request an SMS code, read that
 * code back from the server, log in with it and expect user u1001. The other tests check the
 * session token, the 503 logout, the loading dialog, replies sent in parallel, error toasts, query
 * encoding with no cookie, and offline behaviour.
 */
package com.alrozo.renthouse.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alrozo.renthouse.activity.login.bean.LoginEntity;
import com.alrozo.renthouse.manager.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpManager + HttpUtils against the stand-in server: the session token, 503, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    private static final String PHONE = "13800000001";
    private Activity activity;
    private HttpManager httpManager;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.get().reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        httpManager = new HttpManager();
        // Starting with an empty token means the first request carries no session.
        UserManager.saveToken("");
    }

    /** Records what HttpUtils delivers. */
    private class Reply extends HttpResponseBase {
        String json;
        Integer error;

        Reply() {
            super(activity);
        }

        /**
         * HttpUtils calls successful or error; either one sets a field, and that ends await's
         * polling.
         */
        boolean done() {
            return json != null || error != null;
        }

        @Override
        public void successful(String json) {
            this.json = json;
        }

        @Override
        public void error(int code) {
            error = code;
        }

        @Override
        public void setDesc() {
        }
    }

    private Reply await(Reply reply) {
        waitFor(reply::done);
        return reply;
    }

    private void login() {
        // The code request must finish before lastSmsCode can read the code the server generated
        // for PHONE.
        await(send(new Reply()));
        LoginEntity entity = new LoginEntity();
        entity.setMobile(PHONE);
        entity.setValidCode(StandInServer.get().lastSmsCode(PHONE));
        Reply login = new Reply();
        httpManager.createLoginRequest(activity, entity, login);
        assertTrue(await(login).json.contains("u1001"));
    }

    /**
     * Returns the same reply so callers can await it or inspect its dialog.
     */
    private Reply send(Reply reply) {
        httpManager.createLoginSendCodeRequest(activity, PHONE, reply);
        return reply;
    }

    @Test
    public void loginTokenIsSentOnAndA503EndsTheLogin() {
        login();
        assertFalse(UserManager.getToken().isEmpty());

        // The lock keys answer only to the session's current token.
        Reply keys = new Reply();
        httpManager.createLockOpenKeyRequest(activity, keys);
        assertTrue(await(keys).json.contains("\"keyId\":\"K2001\""));

        // Every saved session field is filled in so the 503 check below can show each one cleared.
        UserManager.savePhone(PHONE);
        UserManager.saveUserID("u1001");
        UserManager.saveLockInfo("{\"lockAndKeyList\":[]}");
        UserManager.saveLockInfoNUM(3);
        UserManager.saveLockStartH("adr");
        // Issuing a new token for the same phone makes the server answer the old token with 503.
        StandInServer.get().loginToken(PHONE); // the same account logs in on another phone
        ShadowToast.reset();

        Reply again = new Reply();
        httpManager.createLockOpenKeyRequest(activity, again);
        // The 503 reaches the callback and resets every saved field to "" or 0, with no toast.
        assertEquals(Integer.valueOf(503), await(again).error);
        assertEquals("", UserManager.getToken());
        assertEquals("", UserManager.getPhone());
        assertEquals("", UserManager.getUserID());
        assertEquals("", UserManager.getLockInfo());
        assertEquals(0, UserManager.getLockInfoNUM());
        assertEquals("", UserManager.getLockStartH());
        assertNull("503 shows no toast", ShadowToast.getLatestToast());
    }

    @Test
    public void loadingTextFromSetDescShowsADialogUntilTheReply() {
        // setDesc runs before the request goes out. The dialog exists and shows while the code
        // request is pending, and it is dismissed once the reply arrives.
        Reply sending = send(new HttpResponseBaseWithDesc());
        assertNotNull(sending.getDialog());
        assertTrue(sending.getDialog().isShowing());
        await(sending);
        assertFalse(sending.getDialog().isShowing());
        assertNotNull(StandInServer.get().lastSmsCode(PHONE));
    }

    /** setDesc sets the text, as the screens do. */
    private class HttpResponseBaseWithDesc extends Reply {
        @Override
        public void setDesc() {
            setLoadDesc("正在发送验证码...");
        }
    }

    @Test
    public void repliesInFlightReachTheirOwnCallbacks() {
        login();
        List<Reply> keys = new ArrayList<>();
        List<Reply> cities = new ArrayList<>();
        // Three key requests and three city requests are sent interleaved. Each reply must get its
        // own endpoint's body, so replies cannot be crossed between callbacks.
        for (int i = 0; i < 3; i++) {
            Reply k = new Reply();
            Reply c = new Reply();
            keys.add(k);
            cities.add(c);
            httpManager.createLockOpenKeyRequest(activity, k);
            httpManager.createQueryMoreCityRequest(activity, c);
        }
        for (int i = 0; i < 3; i++) {
            assertTrue(await(keys.get(i)).json.contains("lockAndKeyList"));
            assertTrue(await(cities.get(i)).json.contains("110100"));
        }
    }

    @Test
    public void errorsReachTheCallbackAndToastTheReplyText() {
        login();
        ShadowToast.reset();
        // Not this user's lock: the server refuses with a text body.
        Reply refused = new Reply();
        // L1004 is refused: the callback gets 403, and the toast shows the reply text after a
        // leading space.
        httpManager.createLockPwdRequest(activity, "L1004", refused);
        assertEquals(Integer.valueOf(403), await(refused).error);
        assertEquals(" 没有这把锁的钥匙", ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 1: a connect failure is code 100.
        Reply unreachable = new Reply();
        new HttpUtils().getRequest(activity, "http://127.0.0.1:1/api/lock/keys", null, unreachable);
        assertEquals(Integer.valueOf(100), await(unreachable).error);
        assertEquals(" 连接超时...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aValueKeepsItsAmpersandAndNoBuiltInLoginCookieGoesOut() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port. The handler records the raw query and the
        // Cookie header of each request.
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probe.createContext("/", ex -> {
            seen.add(ex.getRequestURI().getRawQuery() + " cookie=" + ex.getRequestHeaders().getFirst("Cookie"));
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        probe.start();
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("community", "A&B court");
            Reply reply = new Reply();
            new HttpUtils().getRequest(activity, "http://127.0.0.1:" + probe.getAddress().getPort() + "/api/map/houses", param, reply);
            assertEquals("{}", await(reply).json);
        } finally {
            probe.stop(0);
        }
        // Inside the value, & is sent as %26 and the space as %20, so "A&B court" stays one
        // parameter. The Cookie header is absent, so it is recorded as null.
        assertEquals("community=A%26B%20court cookie=null", seen.get(0));
    }

    @Test
    public void offlineSendsNothing() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: HttpUtils shows the network toast and never
        // registers the reply. The sleep gives any stray request time to reach the server before
        // the test checks that no code was issued.
        shadowOf(cm).setActiveNetworkInfo(null);
        Reply reply = send(new Reply());
        assertEquals("网络异常...", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing waits for a reply", HttpUtils.httpResponseBaseList.contains(reply));
        Thread.sleep(300);
        assertNull(StandInServer.get().lastSmsCode(PHONE));
    }
}

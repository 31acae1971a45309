/*
 * Robolectric tests call each method of APPClientEngine, the object the web page reaches as "app",
 * straight from the test and check the native result. That result is one of: a started screen, a
 * permission request, a toast or dialog, a status bar tint, a file on disk, or a javascript: URL
 * loaded back into the WebView. Every test first calls openShell, which opens a fresh
 * NativeH5WebActivity and takes its engine, between setUp's TestSupport.freshStart and tearDown's
 * closeAll. Page callbacks are read with lastJs and started screens with nextScreen. Asynchronous
 * replies are awaited with waitFor, and posted UI work is flushed with idle.
 */
package com.alrozo.renthouse.engine;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.map.MapActivity;
import com.alrozo.renthouse.activity.map.MapDetailActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.manager.SDCardManager;
import com.alrozo.renthouse.manager.UserManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.idle;
import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge "app": each method, called as the page calls it, reaches its native result. */
@RunWith(RobolectricTestRunner.class)
public class APPClientEngineTest {

    private Application app;
    /**
     * Set by openShell for each test; lastJs and nextScreen dereference it, so openShell must run
     * before either helper.
     */
    private NativeH5WebActivity shell;
    private APPClientEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private void openShell() {
        shell = TestSupport.open(NativeH5WebActivity.class, null);
        engine = shell.getmAPPClientEngine();
    }

    /**
     * The engine answers the page by loading "javascript:" URLs into this WebView, so the shadow's
     * last loaded URL is the latest callback, or null if none has been made.
     */
    private String lastJs() {
        WebView web = shell.findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen the shell started, past its own permission requests. */
    private Intent nextScreen() {
        // Each call takes intents off the shell's started-activity queue. Intents with no
        // component that are not ACTION_CALL are skipped, and the result is null once the queue is
        // empty.
        Intent next = shadowOf(shell).getNextStartedActivity();
        while (next != null && next.getComponent() == null && !Intent.ACTION_CALL.equals(next.getAction())) {
            next = shadowOf(shell).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void callPhoneAsksForThePermissionThenDialsOnceGranted() {
        openShell();
        // CALL_PHONE is not granted yet, so the engine only asks for it under PESSION_CALL_CODE
        // and nothing is dialled.
        engine.callPhone("4006001234");
        ShadowActivity.PermissionsRequest asked = shadowOf(shell).getLastRequestedPermission();
        assertEquals(shell.PESSION_CALL_CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        assertNull(nextScreen());

        // After the grant, a call with a different number dials at once. The checked tel: URI is
        // the second number, so the first number was not held back and dialled later.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        engine.callPhone("4006005678");
        Intent call = nextScreen();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4006005678"), call.getData());
    }

    @Test
    public void openLockShowsTheKeyListForTheServersKeys() {
        String phone = "13800000001";
        // The token is issued by the server for this phone, so the key request that openLock sends
        // is accepted.
        UserManager.saveToken(StandInServer.get().loginToken(phone));
        UserManager.savePhone(phone);
        openShell();
        engine.openLock(phone);
        // A lambda cannot assign a local variable, so a one-slot array carries the started intent
        // out of the polling lambda.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextScreen()) != null);
        Intent intent = started[0];
        assertEquals(LockListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(phone, intent.getStringExtra("source"));
        // The lock count the engine saved from the reply must read 3 before the key list screen
        // counts as shown for the server's keys.
        assertEquals(3, UserManager.getLockInfoNUM());
    }

    @Test
    public void wxPayAsksTheServerToPrepayThenWeChat() {
        openShell();
        // The toast only comes after the prepay reply returns, so the test polls for it instead of
        // checking right away.
        engine.wxPay("R77", "INV9", "1500.00", "ORD20240001");
        // the prepay reply came back; with no WeChat on the device the app says so
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setTitleBarTintsTheStatusBarWithTheColourOrTheImage() throws Exception {
        openShell();
        engine.setTitleBar("{\"backgroundColor\":\"#ff6600\"}");
        idle();
        assertEquals(Color.parseColor("#ff6600"), shell.getWindow().getStatusBarColor());

        File png = new File(app.getFilesDir(), "title.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        engine.setTitleBar(new JSONObject().put("imgUrl", Uri.fromFile(png).toString()).toString());
        waitFor(() -> shell.getmBitmap() != null);
        idle();
        // A height of 50 rather than 80 shows the shell rescales the image. The tint view is the
        // last child added to the decor view, and its background must be exactly that bitmap.
        assertEquals(50, shell.getmBitmap().getHeight());
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(tint.getBackground() instanceof BitmapDrawable);
        assertEquals(shell.getmBitmap(), ((BitmapDrawable) tint.getBackground()).getBitmap());
    }

    @Test
    public void getLocationCallsThePageBackWithCityAndPosition() throws Exception {
        // Location permission is granted first so getLocation reports a fix instead of stopping at
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openShell();
        engine.getLocation("onLocated");
        waitFor(() -> lastJs() != null && lastJs().startsWith("javascript:onLocated("));
        // The expected city, lat and lng come from stubs/data/map-sdk.json. The callback passes
        // them as quoted strings, and its fourth argument begins with '{', a JSON object.
        JSONObject fix = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/map-sdk.json")),
                StandardCharsets.UTF_8)).getJSONObject("location");
        assertTrue(lastJs(), lastJs().startsWith("javascript:onLocated('" + fix.getString("city") + "','"
                + fix.getDouble("lat") + "','" + fix.getDouble("lng") + "','{"));
    }

    @Test
    public void shareWXWithoutWeChatSaysItIsNotInstalled() {
        openShell();
        // With no WeChat installed the share fails at once, so the toast is checked with no wait.
        engine.shareWX("{\"webPageUrl\":\"http://127.0.0.1:8090/h5/#!/detail\",\"title\":\"望京两居\",\"description\":\"近地铁\",\"scene\":0}");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followWXKeepsTheAccountAndOffersToOpenWeChat() {
        openShell();
        engine.followWX("alrozo_service");
        // followWX saves the account id before it shows its dialog; pressing the confirm button
        // closes that dialog and opens a second one.
        assertEquals("alrozo_service", UserManager.getWXPID());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button enter = dialog.findViewById(R.id.tvDialogConfirm);
        assertEquals("进入", enter.getText().toString());
        enter.performClick();
        assertFalse(dialog.isShowing());
        // no WeChat here: the follow ends in the not-installed notice
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("您的设备未安装微信", ((TextView) notice.findViewById(R.id.tvDialogTip)).getText().toString());
    }

    @Test
    public void openMapAndOpenMapDetailStartTheMapScreensWithThePagesData() {
        openShell();
        String city = "{\"city\":\"北京\",\"cityCode\":\"110100\",\"lat\":\"39.915\",\"lng\":\"116.404\",\"searchCondition\":\"1111\"}";
        // Both map screens receive the page's JSON string unchanged: MapActivity under the extra
        // "city", MapDetailActivity under "json".
        engine.openMap(city);
        Intent map = nextScreen();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(city, map.getStringExtra("city"));

        String detail = "{\"desc\":\"望京花园3号楼\",\"region\":\"望京\",\"lat\":\"39.99\",\"lng\":\"116.47\"}";
        engine.openMapDetail(detail);
        Intent open = nextScreen();
        assertEquals(MapDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(detail, open.getStringExtra("json"));
    }

    @Test
    public void loginOpensTheLoginScreenWithThePagesData() {
        openShell();
        String h5 = "{\"backurl\":\"http://127.0.0.1:8090/h5/#!/mine\"}";
        // The login screen gets the page's JSON unchanged under the extra "h5".
        engine.login(h5);
        Intent login = nextScreen();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(h5, login.getStringExtra("h5"));
    }

    @Test
    public void trackEventRecordsThePagesEventWithItsPropertiesAndTheChannel() throws Exception {
        openShell();
        // Events are recorded as "name properties-JSON". Only those added after this snapshot are
        // compared, so events from opening the shell are ignored.
        List<String> before = ZhugeSDK.getInstance().getEvents();
        engine.trackEvent("找房-点击房源", "{\"房源\":\"H3001\"}");
        engine.trackEvent("首页-打开", "");
        List<String> events = ZhugeSDK.getInstance().getEvents().subList(before.size(), ZhugeSDK.getInstance().getEvents().size());
        assertEquals(2, events.size());
        JSONObject props = new JSONObject(events.get(0).substring("找房-点击房源 ".length()));
        assertEquals("H3001", props.getString("房源"));
        assertTrue(props.has("channelNum"));
        // An empty properties string still yields a JSON object, and channelNum is its first key.
        assertTrue(events.get(1), events.get(1).startsWith("首页-打开 {\"channelNum\""));
    }

    @Test
    public void showLoadingAndHideLoadingShowAndCloseTheDialog() {
        openShell();
        // The dialog showing the text in tvTip must be the same one that hideLoading dismisses.
        engine.showLoading("正在提交...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在提交...", ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString());
        engine.hideLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getCacheSizeAnswersThePageAndCleanCacheEmptiesWhatItMeasuresAndTheAppFolders() throws Exception {
        openShell();
        File cached = new File(shell.getCacheDir(), "page.dat");
        // 3000 bytes in the cache dir must be reported in the text Formatter.formatFileSize gives
        // for 3000 bytes, quoted as the callback's only argument.
        Files.write(cached.toPath(), new byte[3000]);
        engine.getCacheSize("onCacheSize");
        assertEquals("javascript:onCacheSize('" + Formatter.formatFileSize(shell, 3000) + "')", lastJs());

        File image = new File(SDCardManager.getImgPath(shell, "photo.jpg"));
        File log = new File(SDCardManager.getLogsPath(shell, "app.log"));
        Files.write(image.toPath(), new byte[10]);
        Files.write(log.toPath(), new byte[10]);
        // cleanCache deletes the files in the image and log folders but keeps the folders.
        // Afterwards the size answer is an empty string, not a zero size.
        engine.cleanCache();
        assertFalse(image.exists());
        assertFalse(log.exists());
        assertTrue(image.getParentFile().isDirectory());
        engine.getCacheSize("onCacheSize");
        assertEquals("javascript:onCacheSize('')", lastJs());
    }

    @Test
    public void saveImageCopiesTheFileForTheGallery() throws Exception {
        openShell();
        File source = new File(app.getFilesDir(), "share.jpg");
        byte[] bytes = new byte[2500];
        // Casting i to byte repeats 0..255, so a shifted or truncated copy fails the byte-by-byte
        // compare. The copy must appear as alrozo.jpg at the external storage root.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(source.toPath(), bytes);
        engine.saveImage(source.getAbsolutePath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "alrozo.jpg").toPath()));
    }
}

/*
 * Robolectric tests of NativeH5WebActivity, the app's web page shell. They cover picking the start
 * page, the offline view, back handling, the update prompt with its DownloadService download, the
 * page's file input, and permission answers that start location. A page's actions are played by
 * calling the WebViewClient and WebChromeClient callbacks directly through shadows. The outcome is
 * read from the shadows too: loaded URLs, started activities and services, toasts and dialogs.
 * setUp clears SDCardManager's static folder and calls TestSupport.freshStart before every test,
 * and tearDown calls TestSupport.closeAll.
 */
package com.alrozo.renthouse.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.map.MapDetailActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.bean.VersionBean;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.dialog.VersionDialog;
import com.alrozo.renthouse.listener.MessageEvent;
import com.alrozo.renthouse.manager.SDCardManager;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.service.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.idle;
import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell (NativeH5WebActivity on WebActivity): start page, offline view, back, update, file input, permissions. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * One-element grant arrays, matching the single-permission requests these tests answer.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private Application app;

    /**
     * rootPath is static and cached for the whole process; setting it to null through reflection
     * makes the next path lookup resolve inside this test's data folder.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SDCardManager keeps its folder for the process; each Robolectric test has a new data folder
        Field root = SDCardManager.class.getDeclaredField("rootPath");
        root.setAccessible(true);
        root.set(null, null);
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * A null intent is allowed and opens the shell with no url extra.
     */
    private NativeH5WebActivity open(Intent intent) {
        return TestSupport.open(NativeH5WebActivity.class, intent);
    }

    private static WebView webOf(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /**
     * The path is relative to the working directory. getJSONObject throws if the key is missing,
     * so the expected values follow the fixture instead of being copied into the test.
     */
    private static JSONObject data(String file, String key) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/" + file)), StandardCharsets.UTF_8))
                .getJSONObject(key);
    }

    /** Clicks the view showing text inside the latest dialog. */
    private static Dialog click(String text) {
        // The match uses FIND_VIEWS_WITH_TEXT, which finds views whose text contains the given
        // text. get(0) throws when nothing matches. The dialog is returned so a caller can check
        // that a later dialog replaced it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return dialog;
    }

    @Test
    public void opensTheSavedPageOrTheIndex() {
        // Nothing is saved yet, so the first open loads the index URL.
        NativeH5WebActivity first = open(null);
        WebView web = webOf(first);
        assertTrue(ApiConfig.getH5Index().contains("/#!/index"));
        assertEquals(ApiConfig.getH5Index(), shadowOf(web).getLastLoadedUrl());

        // a link in the page loads in the shell; the finished page is kept for the next open
        String house = ApiConfig.getH5URL(first, "house?id=H3001");
        // Returning true means the shell handles the link itself; the later check that house is
        // still the last loaded URL shows the shell loaded it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, house));
        // onPageFinished saves the URL, and the next open with no url extra loads it.
        shadowOf(web).getWebViewClient().onPageFinished(web, house);
        assertEquals(house, UserManager.getURL_H5());
        // an outside site goes to the browser, away from the page's app bridge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertEquals(Uri.parse("https://example.com/a"), shadowOf(first).getNextStartedActivity().getData());
        assertEquals(house, shadowOf(web).getLastLoadedUrl());

        assertEquals(house, shadowOf(webOf(open(null))).getLastLoadedUrl());
        // A url extra takes precedence over the saved page.
        String url = ApiConfig.getH5URL(first, "policy");
        assertEquals(url, shadowOf(webOf(open(new Intent().putExtra("url", url)))).getLastLoadedUrl());
    }

    @Test
    public void withoutNetworkShowsTheOfflineView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. The shell then shows its retry view and a
        // toast, hides the web view and loads nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        NativeH5WebActivity shell = open(null);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.viewNoNetwork).getVisibility());
        assertEquals(View.GONE, webOf(shell).getVisibility());
        assertEquals("网络不给力,点击刷新加载~", ((TextView) shell.findViewById(R.id.tv_webview_load)).getText().toString());
        assertEquals("网络开了小差，请确认您的手机是否连网", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webOf(shell)).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageLeavesASubPageAndAsksBeforeLeavingTheApp() {
        NativeH5WebActivity home = open(null);
        // The shell opened with a url extra acts as a sub page and closes on back. The one opened
        // first, with no extra, acts as the home page and asks first.
        NativeH5WebActivity page = open(new Intent().putExtra("url", ApiConfig.getH5URL(app, "house?id=H3001")));
        // While the web view can go back, back steps back once inside the page and keeps the
        // activity.
        shadowOf(webOf(page)).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(webOf(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webOf(page)).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // On the home page, the first back shows the exit prompt toast and the second finishes.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateAndConfirmingDownloadsItWithProgress() throws Exception {
        JSONObject version = data("standin-data.json", "version");
        // Both permissions are granted up front so that no permission request comes before the
        // update dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        open(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tip text must equal versionDesc from the fixture, and the visible cancel button
        // shows this update is optional.
        assertEquals(version.getString("versionDesc"), ((TextView) dialog.findViewById(R.id.tvDialogTip)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvDialogCancel).getVisibility());

        dialog.findViewById(R.id.tvDialogConfirm).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds
        // DownloadService from the recorded intent and runs one start command (flags 0, start id
        // 1).
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        assertTrue(BaseApplication.getInstance().isDownLoading());

        // The download is finished when the install activity is started: a VIEW intent with the
        // package archive type. By then the bar is at 100, the downloading flag is cleared, and
        // the saved file has the fixture's size.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertFalse(BaseApplication.getInstance().isDownLoading());
        assertEquals(version.getLong("size"), new File(SDCardManager.getApkPath(app), "renthouse.apk").length());
    }

    @Test
    public void aMalformedVersionReplyOffersNothingAndKeepsTheAppRunning() throws Exception {
        // A non-numeric version_code makes the version reply unreadable as a number.
        StandInServer.get().version().addProperty("version_code", "new");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler collects exceptions that escape any thread; the one-second sleep gives the
        // background request time to fail. The handler is restored in finally so later tests keep
        // the original one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            open(null);
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts any collected crashes in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aFailedDownloadInstallsNothingAndAllowsAnotherTry() {
        // The intent is built by hand, with a download URL for which no file is served.
        Intent start = new Intent(app, DownloadService.class)
                .putExtra("app_download_url", ApiConfig.getApiUrl("app/download/none.apk"));
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The cleared flag allows another try, and no install activity may have been started.
        waitFor(() -> !BaseApplication.getInstance().isDownLoading());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void theUpdatePromptShownTwiceOnOneInstanceMovesTheNewBar() {
        // A version_code of 0 stops the shell from offering its own update, so only the prompts
        // shown here exist.
        StandInServer.get().version().addProperty("version_code", 0);
        NativeH5WebActivity shell = open(null);
        VersionDialog prompt = new VersionDialog();
        prompt.showDialog(shell, new VersionBean());
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing the prompt again on the same instance closes the first dialog.
        prompt.showDialog(shell, new VersionBean());
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        // A progress event posted through EventBus must reach the bar of the second dialog, not
        // the first. Dismissing the prompt unregisters it from the bus.
        EventBus.getDefault().post(new MessageEvent("download_progress", 40));
        assertEquals(40, ((ProgressBar) second.findViewById(R.id.progressBar)).getProgress());
        prompt.onDismissDialog();
        assertFalse(EventBus.getDefault().isRegistered(prompt));
    }

    @Test
    public void thePageFileInputGetsAnAlbumOrCameraPhotoOrNothingOnCancel() throws Exception {
        // no update offered and location granted: no other dialog or request comes between
        StandInServer.get().version().addProperty("version_code", 0);
        // Location is granted here as well, so no location request comes between the chooser and
        // its dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NativeH5WebActivity shell = open(null);
        ShadowActivity shadow = shadowOf(shell);
        WebView web = webOf(shell);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> results = new ArrayList<>();

        // results::add is the page's callback; each chooser answer appends one Uri array, so
        // results.get(n) is the n-th answer.
        chrome.onShowFileChooser(web, results::add, null);
        Dialog first = click("从相册选择");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // An empty file is rejected. The shell shows a toast and a new chooser dialog, and the
        // page gets no answer yet.
        File empty = File.createTempFile("empty", ".jpg");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        assertEquals("无效的图片资源，请重新选择", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(results.isEmpty());

        // The click goes to the new dialog. A file of 3 bytes is accepted, and its file URI
        // becomes the page's first answer.
        click("从相册选择");
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.parse("file://" + photo.getPath()), results.get(0)[0]);

        // the media store as an app targeting sdk 28 finds it on a phone: it accepts the _data path
        // (Robolectric's own refuses it, as for apps targeting Q and later)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            // Only insert does any work, returning the given URI with id 1, so the shell can
            // register the camera photo. The other methods return nothing or zero.
            public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, 1); }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // on a phone a declared but ungranted CAMERA permission makes ACTION_IMAGE_CAPTURE throw
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // CAMERA is not declared by the app, so the capture intent can be started without asking
        // for it.
        assertFalse(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        chrome.onShowFileChooser(web, results::add, null);
        click("拍照");
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The capture result carries no data. The answer comes from the output file the shell
        // chose, which lies in the same folder as getImgPath's files.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        String taken = results.get(1)[0].toString();
        assertTrue(taken, taken.startsWith("file://" + new File(SDCardManager.getImgPath(shell, "x")).getParent()));

        chrome.onShowFileChooser(web, results::add, null);
        // Cancel answers with an empty array rather than leaving the page waiting, and shows a
        // toast.
        click("取消");
        assertEquals(0, results.get(2).length);
        assertEquals("取消获取图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionAnswersReachTheShellLocationThenAnswersThePage() throws Exception {
        // With storage already granted, the only request made on opening is for location, under
        // code 10002.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeH5WebActivity shell = open(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(shell).getLastRequestedPermission();
        assertEquals(10002, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // storage refused while the page waits for a file: the page gets an empty answer
        List<Uri[]> results = new ArrayList<>();
        shadowOf(webOf(shell)).getWebChromeClient().onShowFileChooser(webOf(shell), results::add, null);
        // Storage refused under request code 1 gives the waiting file input an empty answer.
        shell.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        assertEquals(0, results.get(0).length);

        // the page waits for its position under a callback name; the grant starts location
        BaseApplication.getInstance().setCallBackName("onLocated");
        shell.onRequestPermissionsResult(10002, asked.requestedPermissions, GRANTED);
        waitFor(() -> shadowOf(webOf(shell)).getLastLoadedUrl().startsWith("javascript:onLocated("));
        JSONObject fix = data("map-sdk.json", "location");
        String js = shadowOf(webOf(shell)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onLocated('" + fix.getString("city") + "','" + fix.getDouble("lat") + "'"));
        // The name is cleared to "" once the page has been answered.
        assertEquals("", BaseApplication.getInstance().getCallBackName());
    }

    @Test
    public void aScreenAskingLocationStartsItOnlyWhenGranted() throws Exception {
        String json = "{\"desc\":\"望京花园3号楼\",\"region\":\"望京\",\"lat\":\"39.99\",\"lng\":\"116.47\"}";
        // MapDetailActivity reads the place from its json extra; tapping its location button asks
        // for location under code 10002.
        ActivityController<MapDetailActivity> c = Robolectric.buildActivity(MapDetailActivity.class,
                new Intent().putExtra("json", json)).setup();
        TestSupport.keep(c);
        MapDetailActivity detail = c.get();
        detail.findViewById(R.id.iv_map_location).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(10002, asked.requestCode);

        // A refusal starts nothing, so after idling no address is saved. A later grant starts
        // location, and the fixture's address is saved once the fix arrives.
        detail.onRequestPermissionsResult(10002, asked.requestedPermissions, DENIED);
        idle();
        assertNull(BaseApplication.getInstance().getAddress());
        detail.onRequestPermissionsResult(10002, asked.requestedPermissions, GRANTED);
        String address = data("map-sdk.json", "location").getString("address");
        waitFor(() -> address.equals(BaseApplication.getInstance().getAddress()));
    }
}

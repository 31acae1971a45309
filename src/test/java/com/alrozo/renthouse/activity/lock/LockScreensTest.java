/*
 * Drives the key list (LockListActivity) and the unlock screen (UnLockActivity) end to end, with
 * HTTP answered by StandInServer and Bluetooth by StandInLock. waitFor keeps running the paused
 * main looper until a view, dialog, toast or server record shows the outcome. Each test starts
 * with a reset server and locks, an empty screen stack and the three-key account signed in. The
 * tests cover search, the default key, the success and failure dialogs, the battery and log upload
 * after an open, and clock setting. They also check what the screens do with Bluetooth off, with
 * missing, bad or no keys, and with a stale login.
 */
package com.alrozo.renthouse.activity.lock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import cn.jalsavel.lockprotocol.BitConverter;
import cn.jalsavel.lockprotocol.BleLockConnector;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.manager.UserManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.lock.StandInLock;
import standin.server.StandInServer;

import static com.alrozo.renthouse.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The key list and the unlock screen against the stand-in server and the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * The expected row texts for the first account's three keys, in the order the server lists
     * them.
     */
    private static final String ROW_1001 = "望京花园3栋2单元301入户门";
    private static final String ROW_1002 = "望京花园3栋2单元301A房间门";
    private static final String ROW_1003 = "华清嘉园12栋1单元1502入户门";

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.ensureStarted();
        server.reset();
        StandInLock.reset();
        app = RuntimeEnvironment.getApplication();
        ActivityManager.clear();
        // Bluetooth and location on, location allowed, as the user would have it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Every test starts signed in as the account that holds three keys; some tests switch to
        // another account.
        signIn("13800000001");
    }

    @After
    public void tearDown() {
        // Clears the connectors so that a link left open by one test does not reach the next.
        BleLockConnector.clearAll();
    }

    private void signIn(String phone) {
        UserManager.savePhone(phone);
        // The token comes from the server for this phone. A later loginToken call for the same
        // phone makes it stale, which a503OffersToLogInAgain relies on.
        UserManager.saveToken(server.loginToken(phone));
    }

    private LockListActivity keyList() {
        LockListActivity activity = Robolectric.buildActivity(LockListActivity.class).setup().get();
        // The list loads from the server, so the screen counts as ready only once all three rows
        // are present.
        waitFor(() -> rows(activity).size() == 3);
        return activity;
    }

    private static List<View> rowViews(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycleview_lock);
        // RecyclerView attaches rows only during layout, so the list is measured and laid out by
        // hand. A height of 5000 pixels leaves room for every row to be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(activity)) {
            texts.add(text(row, R.id.tv_item_lock_homenum));
        }
        return texts;
    }

    private static View row(Activity activity, String address) {
        for (View row : rowViews(activity)) {
            if (address.equals(text(row, R.id.tv_item_lock_homenum))) {
                return row;
            }
        }
        // The failure message names the rows that are present, to show what the list held instead.
        throw new AssertionError("no row " + address + " in " + rows(activity));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing, so a dialog already dismissed
        // is not taken for the current one.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static boolean showingText(int id, String text) {
        Dialog dialog = showing();
        // The ID is looked up first because the showing dialog may be a different kind that lacks
        // that view.
        return dialog != null && dialog.findViewById(id) != null && text.equals(text(dialog.getWindow().getDecorView(), id));
    }

    /** The log upload after an open: the records as hex strings, newest first. */
    private JsonObject uploadedLog() {
        // Waits for exactly one upload. A test that opens a second time reads the later uploads
        // from lockLogs directly.
        waitFor(() -> server.lockLogs().size() == 1);
        return server.lockLogs().get(0);
    }

    private static List<String> records(JsonObject upload) {
        List<String> records = new ArrayList<>();
        // lockLog holds a JSON array encoded as a string, so it is parsed a second time; each
        // element is one record in hex.
        for (JsonElement record : JsonParser.parseString(upload.get("lockLog").getAsString()).getAsJsonArray()) {
            records.add(record.getAsString());
        }
        return records;
    }

    @Test
    public void keyListShowsTheServersKeysAndSearchNarrowsItByTheRowText() {
        LockListActivity activity = keyList();
        assertEquals(Arrays.asList(ROW_1001, ROW_1002, ROW_1003), rows(activity));
        assertEquals("默认门锁", text(row(activity, ROW_1001), R.id.tv_item_lock_default));

        EditText search = activity.findViewById(R.id.et_lock_search);
        search.setText("房间门");
        // Search keeps the rows whose text contains the typed fragment, wherever the fragment
        // falls in the row.
        assertEquals(Arrays.asList(ROW_1002), rows(activity));
        search.setText("12栋1单元");
        assertEquals(Arrays.asList(ROW_1003), rows(activity));
        // The clear control empties the search and brings back all three rows.
        activity.findViewById(R.id.layout_lock_clear).performClick();
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void aKeyIsSetAsDefaultAndTheListReloadsInTheServersOrder() {
        LockListActivity activity = keyList();
        row(activity, ROW_1002).findViewById(R.id.layout_lock_default).performClick();
        showing().findViewById(R.id.tvDialogConfirm).performClick();

        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the list is fetched again and the new default comes first. The
        // labels of the old and new default swap.
        waitFor(() -> rows(activity).get(0).equals(ROW_1002));
        assertEquals("默认门锁", text(row(activity, ROW_1002), R.id.tv_item_lock_default));
        assertEquals("设为默认", text(row(activity, ROW_1001), R.id.tv_item_lock_default));
    }

    @Test
    public void openFromTheListShowsSuccessThenUploadsBatteryAndLogAndASecondRowOpensItsOwnLock() {
        LockListActivity activity = keyList();
        row(activity, ROW_1001).findViewById(R.id.btn_item_lock_open).performClick();

        waitFor(() -> showingText(R.id.tvDialogTip, "开锁成功！"));
        JsonObject upload = uploadedLog();
        assertEquals("L1001", upload.get("lockId").getAsString());
        assertEquals("85%", upload.get("batteryPercent").getAsString());
        List<String> records = records(upload);
        assertEquals(1, records.size());
        // The record layout these patterns check: four bytes of record number, six bytes left
        // unchecked, then two bytes, which are 0100 for this successful open.
        assertTrue("record 1, an open that succeeded: " + records, records.get(0).matches("00000001[0-9A-F]{12}0100"));
        assertTrue("the lock's clock was right: no set-time sheet", server.sheets().isEmpty());

        // the first lock's link is still up: the second row's commands go to the second lock
        row(activity, ROW_1002).findViewById(R.id.btn_item_lock_open).performClick();
        waitFor(() -> server.lockLogs().size() == 2);
        assertEquals("L1002", server.lockLogs().get(1).get("lockId").getAsString());
        assertEquals("60%", server.lockLogs().get(1).get("batteryPercent").getAsString());
        // The second lock's upload holds two records, newest first, numbered 2 and then 1.
        List<String> second = records(server.lockLogs().get(1));
        // its clock, 120 s off, is set after the open
        assertTrue(second.toString(), second.get(0).matches("00000002[0-9A-F]{12}0200") && second.get(1).matches("00000001[0-9A-F]{12}0100"));
    }

    @Test
    public void openFromTheUnlockScreenSetsALockClockThatIsOffAndReportsTheAnswer() {
        signIn("13800000002"); // one key: lock L1004, whose clock is 75 s behind
        UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
        // The unlock screen fetches the keys itself; a count of 1 shows that the second account's
        // list has arrived.
        waitFor(() -> UserManager.getLockInfoNUM() == 1);
        activity.findViewById(R.id.iv_openlock).performClick();

        waitFor(() -> showingText(R.id.tvDialogTip, "开锁成功！"));
        // The clock fix goes through the server as a sheet, and the test waits until that sheet
        // holds an answer.
        waitFor(() -> server.sheets().size() == 1 && server.sheets().get(0).has("answer"));
        StandInLock.Lock lock = StandInLock.lock("AA:BB:CC:DD:EE:04");
        // The answer the server stored must be the lock's time cipher in upper-case hex with no
        // separators. After it, the lock's clock must be within 2 s of the phone's.
        assertEquals(BitConverter.toHexString(lock.timeCipher, ""), server.sheets().get(0).get("answer").getAsString());
        assertTrue("clock set: " + lock.clockOffsetMillis, Math.abs(lock.clockOffsetMillis) < 2000);

        List<String> records = records(uploadedLog());
        // uploadedLog is called a second time here; with only one upload it returns the same
        // object.
        assertEquals("95%", uploadedLog().get("batteryPercent").getAsString());
        assertEquals(2, records.size());
        assertTrue(records.get(0).matches("00000002[0-9A-F]{12}0200"));
        assertTrue(records.get(1).matches("00000001[0-9A-F]{12}0100"));
    }

    @Test
    public void aKeyTheLockRefusesShowsTheFailureWithTheServersOneTimePassword() {
        LockListActivity activity = keyList();
        row(activity, ROW_1003).findViewById(R.id.btn_item_lock_open).performClick();

        // The failure dialog shows the server's one-time password as two groups of four digits,
        // split by two spaces.
        waitFor(() -> showingText(R.id.tv_dialog_lock_title, "开锁失败！")
                && text(showing().getWindow().getDecorView(), R.id.tv_dialog_pwd).matches("\\d{4}  \\d{4}"));
        assertEquals(View.VISIBLE, showing().findViewById(R.id.tv_dialog_reopen).getVisibility());
        List<String> records = records(uploadedLog());
        // The last byte, 01, marks the refused result, where 00 marks an open that succeeded.
        assertTrue("the refused open is logged with result 1: " + records, records.get(0).matches("00000001[0-9A-F]{12}0101"));
    }

    @Test
    public void withBluetoothOffTheTapAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
        // Waits for the key count of 3 so that the tap is not turned away for lack of a key.
        waitFor(() -> UserManager.getLockInfoNUM() == 3);
        activity.findViewById(R.id.iv_openlock).performClick();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // An empty lock log shows that no command reached the lock.
        assertTrue("no link to the lock", StandInLock.lock("AA:BB:CC:DD:EE:01").log.isEmpty());
    }

    @Test
    public void aTapBeforeAnyKeyIsHeldLeavesTheNextTapFreeToOpen() {
        UnLockActivity activity;
        // The first tap is made and checked inside the block; the key list is awaited only after
        // the block ends.
        synchronized (server) { // no key cached, and the key list is not back yet
            activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
            activity.findViewById(R.id.iv_openlock).performClick();
            assertEquals("请重新获取信息！", ShadowToast.getTextOfLatestToast());
        }
        waitFor(() -> UserManager.getLockInfoNUM() == 3);
        // The turned-away first tap leaves nothing behind that blocks this tap.
        activity.findViewById(R.id.iv_openlock).performClick();
        waitFor(() -> showingText(R.id.tvDialogTip, "开锁成功！"));
        TestSupport.settle(); // the key list each tap asks for lands within this test
    }

    @Test
    public void aCachedKeyTooShortToHoldACommandEndsTheAttemptAsALinkFailure() {
        UserManager.saveLockInfo("{\"lockAndKeyList\":[{\"lockId\":\"L1001\",\"mac\":\"AA:BB:CC:DD:EE:01\",\"key\":\"0123456789\"}]}");
        synchronized (server) { // the key list is not back yet: the tap uses the cached key
            UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
            activity.findViewById(R.id.iv_openlock).performClick();
            // The test takes iv_wave_bg becoming visible as the end of the failed attempt. If it
            // never does, waitFor fails the test after 10 s.
            waitFor(() -> activity.findViewById(R.id.iv_wave_bg).getVisibility() == View.VISIBLE);
        }
        TestSupport.settle(); // the key lists it held back land within this test
    }

    @Test
    public void anEmptyKeyListShowsTheFrozenKeysDialogThatLeadsToHouseSearch() {
        signIn("13800000003"); // no keys
        UnLockActivity activity = Robolectric.buildActivity(UnLockActivity.class).setup().get();
        // With no keys, the screen shows this dialog by itself, with no tap.
        waitFor(() -> showingText(R.id.tvDialogTip, "您的钥匙已被冻结，点击确认进入找房页面"));
        Dialog frozen = showing();
        frozen.findViewById(R.id.tvDialogConfirm).performClick();

        assertFalse("the dialog closes itself", frozen.isShowing());
        assertEquals(NativeH5WebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void a503OffersToLogInAgain() {
        // A new login token for the same phone makes the token saved in setUp stale, so the key
        // list request is refused with the 503 the test is named for.
        server.loginToken("13800000001"); // the account signs in on another phone
        LockListActivity activity = Robolectric.buildActivity(LockListActivity.class).setup().get();
        // The prompt comes a second after the reply.
        waitFor(() -> {
            // waitFor's own idle runs only the tasks already due, so each round here moves the
            // paused looper on by 250 ms; about four rounds reach the one-second delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return showingText(R.id.tvDialogTip, "您的账号在其他设备登录，请重新登录");
        });
        showing().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks where the splash sends the user after its two-second wait, based on what UserManager has
 * saved. The guide opens on first run; later launches open the web shell, the unlock screen or the
 * key list. Saved values carry over from one launch to the next within the test, so the cases
 * depend on running in this order.
 */
package com.alrozo.renthouse.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alrozo.renthouse.activity.lock.LockListActivity;
import com.alrozo.renthouse.activity.lock.UnLockActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.constant.ActivityManager;
import com.alrozo.renthouse.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityManager.clear();
    }

    /** Launches the splash and returns the screen it opens after its two seconds. */
    private String launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // peekNextStartedActivity leaves the queue as it is, so this check does not use up the
        // intent that the later get returns.
        assertNull("nothing opens before the splash time", shadowOf(app).peekNextStartedActivity());
        // The main looper is paused, so the splash's delayed start runs only once two seconds are
        // idled through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheGuideThenSavedKeysDecideTheScreen() {
        assertEquals(StartActivity.class.getName(), launch());
        // The first launch saves install as the first-setup value, which sends the later launches
        // past the guide.
        assertEquals("install", UserManager.getFirstSetup());

        // no key: the web shell, which opens the index for a signed-in user
        UserManager.savePhone("13800000001");
        UserManager.saveURL_H5("http://127.0.0.1:8090/h5/#!/mine");
        assertEquals(NativeH5WebActivity.class.getName(), launch());
        // The splash clears the saved H5 address when it routes to the web shell.
        assertEquals("", UserManager.getURL_H5());

        UserManager.saveLockInfo("{\"lockAndKeyList\":[{\"lockId\":\"L1001\"}]}");
        UserManager.saveLockInfoNUM(1);
        // With a key count of 1 the unlock screen opens directly.
        assertEquals(UnLockActivity.class.getName(), launch());

        UserManager.saveLockInfo("{\"lockAndKeyList\":[{\"lockId\":\"L1001\"},{\"lockId\":\"L1002\"}]}");
        UserManager.saveLockInfoNUM(2);
        assertEquals(LockListActivity.class.getName(), launch());
    }
}

/*
 * Starts the app as the launcher would, under Robolectric. The application object must be
 * BaseApplication, the package's launch intent must name SplashActivity, and the splash built from
 * that intent must show a drawable in iv_splash.
 */
package com.alrozo.renthouse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.alrozo.renthouse.activity.SplashActivity;
import com.alrozo.renthouse.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromItsManifestAndShowsTheSplash() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alrozo.renthouse");
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the image is already set
        // when it is checked.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ImageView image = splash.findViewById(R.id.iv_splash);
        assertNotNull(image.getDrawable());
    }
}

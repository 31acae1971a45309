/*
 * Checks StartActivity, the first-run guide. It has five pages with matching dots, and its bottom
 * buttons appear only on the last page, where they open login or NativeH5WebActivity and finish
 * the guide. The tests also check the ANDROID_ID value that UserManager keeps and that a page
 * change sends one analytics event.
 */
package com.alrozo.renthouse.activity;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.manager.UserManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Only events whose text starts with this name count as swipes; other events logged at the
     * same time are ignored.
     */
    private static final String SWIPE_EVENT = "APP引导图-滑动引导图";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the drawable resource the dot's background was made from: point_top marks the
     * current page and point_bottom marks the others.
     */
    private static int dotDrawable(StartActivity guide, int i) {
        LinearLayout dots = guide.findViewById(R.id.layoutDotView);
        ImageView dot = dots.getChildAt(i).findViewById(R.id.imageView);
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fivePagesWithDotsAndTheLastPageButtonsOpenTheirScreens() {
        // Set before any guide opens; getEimi is expected to return it at the end.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.start_vp);
        View bottom = guide.findViewById(R.id.layout_start_bottom);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) guide.findViewById(R.id.layoutDotView)).getChildCount());
        assertEquals(R.drawable.point_top, dotDrawable(guide, 0));
        assertEquals(View.INVISIBLE, bottom.getVisibility());

        // Index 4 is the last of the five pages. Moving there shows the bottom row and moves the
        // current dot from the first page to the last.
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(R.drawable.point_top, dotDrawable(guide, 4));
        assertEquals(R.drawable.point_bottom, dotDrawable(guide, 0));

        guide.findViewById(R.id.tv_login).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The first guide is finishing, so a new one is built to reach the other button.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.start_vp)).setCurrentItem(4);
        again.findViewById(R.id.tv_scan).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeH5WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("9774d56d682e549c", UserManager.getEimi());
    }

    @Test
    public void aSwipeRecordsTheSelectedPageOnce() {
        StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Counting the events already logged means only the events caused by this page change are
        // examined.
        int before = ZhugeSDK.getInstance().getEvents().size();
        ((ViewPager) guide.findViewById(R.id.start_vp)).setCurrentItem(2);
        List<String> swipes = new ArrayList<>();
        for (String e : ZhugeSDK.getInstance().getEvents().subList(before, ZhugeSDK.getInstance().getEvents().size())) {
            if (e.startsWith(SWIPE_EVENT)) {
                swipes.add(e);
            }
        }
        assertEquals(1, swipes.size());
        // Positions are logged counting from 1, so page index 2 is logged as position 3.
        assertTrue(swipes.get(0), swipes.get(0).contains("\"位置\":\"3\""));
    }
}

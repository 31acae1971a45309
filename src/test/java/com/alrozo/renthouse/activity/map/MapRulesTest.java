/*
 * Drives MapActivity on a fixed-size screen against StandInServer, reset before each test, and
 * checks what the map shows through MapScreen and the marker helpers shared with MapSearchTest.
 * camera pans and zooms and then idles so the activity handles the status change; slide turns
 * percentages of the price bar into touch events. Each check waits until the expected markers show
 * and the previous ones are gone, since markers follow server replies.
 */
package com.alrozo.renthouse.activity.map;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.view.SeekBarPressure;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.server.StandInServer;

import static com.alrozo.renthouse.activity.map.MapSearchTest.CHAOYANG;
import static com.alrozo.renthouse.activity.map.MapSearchTest.GUOMAO;
import static com.alrozo.renthouse.activity.map.MapSearchTest.GUOMAO_FLATS;
import static com.alrozo.renthouse.activity.map.MapSearchTest.WANGJING_GARDEN;
import static com.alrozo.renthouse.activity.map.MapSearchTest.WANGJING_NEW_TOWN;
import static com.alrozo.renthouse.activity.map.MapSearchTest.bubble;
import static com.alrozo.renthouse.activity.map.MapSearchTest.pin;
import static com.alrozo.renthouse.activity.map.MapSearchTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the map search rests on: zoom tiers, the bounds it asks for, the price range text, and the
 * tabs a city hides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapRulesTest {

    @Before
    public void server() {
        // Starts the server if needed, then resets it so each test sees the same data.
        StandInServer.ensureStarted();
        StandInServer.get().reset();
    }

    private static void camera(MapScreen s, double[] at, float zoom) {
        // Panning is optional; the zoom is applied as a separate update after it.
        if (at != null) {
            s.map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(at[0], at[1])));
        }
        s.map.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
        // Lets the status change reach the activity before the test waits on markers.
        TestSupport.idle();
    }

    @Test
    public void upTo14DistrictsUpTo16CirclesAboveCommunities() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        // At the opening zoom, district bubbles show.
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));

        // Zoom 15 over the business district switches to circle bubbles and removes the district
        // ones.
        camera(s, GUOMAO, 15);
        TestSupport.waitFor(() -> shows(s, bubble(s, "国贸", 2), GUOMAO, 0.5f) && s.count(bubble(s, "朝阳", 6)) == 0);

        // At 16.2, above 16, community pins replace the circle bubbles.
        camera(s, null, 16.2f);
        TestSupport.waitFor(() -> shows(s, pin(s, 2, "12900", 2), GUOMAO_FLATS, 1f) && s.count(bubble(s, "国贸", 2)) == 0);

        // Back at 14 the district tier returns and the pins go.
        camera(s, null, 14);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f) && s.count(pin(s, 2, "12900", 2)) == 0);
    }

    @Test
    public void communitiesAreAskedForTheVisibleBoundsAndPanningAddsTheNewlyVisible() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));
        // Zoom 16.5 over this point shows one community; a neighbour outside the visible bounds is
        // not asked for yet.
        camera(s, new double[]{39.9968, 116.4812}, 16.5f);
        TestSupport.waitFor(() -> shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));
        assertEquals(0, s.count(pin(s, 3, "4333", 2)));

        // Dragging 600 px sideways brings that community into view while the earlier pin stays, so
        // panning adds rather than replaces.
        s.drag(600, 0);
        TestSupport.waitFor(() -> shows(s, pin(s, 3, "4333", 2), WANGJING_GARDEN, 1f));
        assertTrue(shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));
    }

    private static void slide(SeekBarPressure bar, double from, double to) {
        // The thumb radius is 12 dp, 36 px at xxhdpi's density of 3, so the track runs from the
        // left padding plus 36 px to the width minus the right padding minus 36 px.
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + radius;
        float width = bar.getWidth() - bar.getPaddingRight() - radius - left;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Positions are percentages of the track: down at from, a move halfway, a move at to, then
        // up there, 20 ms apart; from 0 to 50 passes 25 and ends at the track's middle.
        double[] at = {from, (from + to) / 2, to, to};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], (float) (left + width * at[i] / 100), y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void thePriceSliderRoundsTo500ShowsTheTopAsNoLimitAndResetDropsTheRange() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));
        TextView range = s.activity.findViewById(R.id.tv_map_type_more_price);
        TextView tab = s.activity.findViewById(R.id.tv_map_type_source);
        SeekBarPressure bar = s.activity.findViewById(R.id.seekbar_map_more);
        s.click(R.id.layout_map_type_source);
        // Opening the panel and idling 100 ms lays the bar out, and slide needs a non-zero width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(bar.getWidth() > 0);

        // Percentages here are the price divided by 150, so 100 stands for 15000; 1700 shows as
        // 1500 and 4400 as 4500, each rounded to the nearest 500.
        slide(bar, 0, 1700 / 150.0);
        slide(bar, 100, 4400 / 150.0);
        assertEquals("¥ 1500 - ¥ 4500", range.getText().toString());
        s.click(R.id.tv_map_select_price_sure);
        assertEquals("1500-4500元", tab.getText().toString());
        // Confirming filters the search, so the district bubble becomes the one built with 2
        // instead of 6.
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 2), CHAOYANG, 0.5f));

        s.click(R.id.layout_map_type_source);
        // With the right thumb at the top, the range shows no limit instead of a price.
        slide(bar, 4500 / 150.0, 100);
        assertEquals("¥ 1500 - ¥ 不限", range.getText().toString());
        s.click(R.id.tv_map_select_price_sure);
        assertEquals("1500-不限", tab.getText().toString());

        s.click(R.id.layout_map_type_source);
        // Dragged to the top, the left thumb stops at 14500, 500 below the top.
        slide(bar, 1500 / 150.0, 100);
        assertEquals("¥ 14500 - ¥ 不限", range.getText().toString());
        // Clear then confirm drops the range: the tab shows the spaced no-limit text and the
        // unfiltered bubble returns.
        s.click(R.id.tv_map_select_price_clear);
        s.click(R.id.tv_map_select_price_sure);
        assertEquals("不  限  ", tab.getText().toString());
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));
    }

    @Test
    public void aCityHidesTheTabsItsSearchConditionTurnsOff() {
        MapScreen s = MapScreen.open(MapActivity.class, "city",
                "{\"city\":\"上海\",\"cityCode\":\"310100\",\"lat\":\"31.231\",\"lng\":\"121.473\",\"searchCondition\":\"1011\"}");
        // With searchCondition "1011" only the source tab is hidden; area, rent and more stay
        // visible, and the city's district bubbles still load.
        assertEquals(View.GONE, s.activity.findViewById(R.id.layout_map_type_source).getVisibility());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.layout_map_type_area).getVisibility());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.layout_map_type_rent).getVisibility());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.layout_map_type_more).getVisibility());
        TestSupport.waitFor(() -> shows(s, bubble(s, "浦东", 2), new double[]{31.2215, 121.5447}, 0.5f));
    }
}

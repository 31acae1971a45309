/*
 * Checks MapDetailActivity opened with a "json" place: the title, name and address views, the zoom
 * and the place marker. Locating the user then moves the camera and adds a marker, and the go
 * button builds a driving-directions intent from the located position to the place, as a plain
 * view intent or aimed at the Baidu Map app once it is installed. The second test leaves the
 * screen before a fix and checks no latitude was stored.
 */
package com.alrozo.renthouse.activity.map;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics and a fixed 360×640 dp xxhdpi screen give the map and its views real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapDetailActivityTest {

    @Test
    public void showsThePlaceAndOpensDirectionsFromTheLocatedPosition() {
        MapScreen s = MapScreen.open(MapDetailActivity.class, "json",
                "{\"desc\":\"北京市朝阳区望京街10号\",\"region\":\"望京SOHO\",\"lat\":\"39.9968\",\"lng\":\"116.4812\"}");
        assertEquals("望京SOHO", ((TextView) s.activity.findViewById(R.id.tv_map_title)).getText().toString());
        assertEquals("望京SOHO", ((TextView) s.activity.findViewById(R.id.tv_map_name)).getText().toString());
        assertEquals("北京市朝阳区望京街10号", ((TextView) s.activity.findViewById(R.id.tv_map_address)).getText().toString());
        assertEquals(18f, s.status().zoom, 0);
        // Exactly one marker with the detail icon sits on the place's coordinates.
        assertEquals(1, s.shows(s.image(R.drawable.ic_map_detail_location), 39.9968, 116.4812, 1f));

        // Fine location must be granted before the locate button asks for a fix.
        shadowOf(s.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        s.click(R.id.iv_map_location);
        // 39.996, 116.48 is the position the location client reports here; the camera moving there
        // shows the fix arrived.
        TestSupport.waitFor(() -> s.status().target.latitude == 39.996);
        assertEquals(1, s.shows(s.image(R.drawable.ic_map_location_point), 39.996, 116.48, 0.5f));

        s.click(R.id.layout_map_go);
        Intent route = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        String uri = Uri.decode(route.getData().toString());
        // The origin is the located address and coordinates and the destination the place's
        // coordinates and region; Uri.decode makes the text readable for contains.
        assertTrue(uri, uri.contains("origin=name:中国北京市朝阳区望京街10号|latlng:39.996,116.48"));
        assertTrue(uri, uri.contains("destination=latlng:39.9968,116.4812|name:望京SOHO"));
        assertTrue(uri, uri.contains("mode=driving"));

        // with the map app installed, the directions open there
        TestSupport.installApp("com.baidu.BaiduMap");
        s.click(R.id.layout_map_go);
        route = shadowOf(s.activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        assertTrue(route.getDataString(), Uri.decode(route.getDataString()).contains("destination=latlng:39.9968,116.4812|name:望京SOHO"));
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationClient() {
        ActivityController<MapDetailActivity> c = Robolectric.buildActivity(MapDetailActivity.class,
                new Intent().putExtra("json", "{\"region\":\"望京SOHO\",\"lat\":\"39.9968\",\"lng\":\"116.4812\"}")).setup();
        shadowOf(c.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An empty latitude beforehand shows whether a fix gets stored.
        BaseApplication.getInstance().setLatitude("");
        c.get().findViewById(R.id.iv_map_location).performClick();
        // The screen is torn down right after the tap, before any looper time passes, so no fix
        // has arrived yet.
        c.pause().stop().destroy();
        TestSupport.idle();
        assertEquals("", BaseApplication.getInstance().getLatitude());
    }
}

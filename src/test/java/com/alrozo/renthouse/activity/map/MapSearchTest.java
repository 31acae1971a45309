/*
 * Robolectric tests that drive MapActivity through MapScreen against StandInServer, which is reset
 * before each test, and check the markers MapView draws. Each expected marker is built by
 * rendering the app's own marker view (MapDistrictBigView or MapDistrictSmallView) or a drawable
 * into a bitmap. That bitmap is compared pixel by pixel with what the map draws, at the screen
 * point of a place's coordinates. The fixed device qualifiers keep the view size, and so the
 * positions from MapScreen.at, the same on every run. NATIVE graphics makes those bitmaps hold
 * real pixels, so sameAs compares content.
 */
package com.alrozo.renthouse.activity.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrozo.renthouse.R;
import com.alrozo.renthouse.TestSupport;
import com.alrozo.renthouse.activity.login.LoginActivity;
import com.alrozo.renthouse.activity.web.NativeH5WebActivity;
import com.alrozo.renthouse.base.BaseApplication;
import com.alrozo.renthouse.constant.ApiConfig;
import com.alrozo.renthouse.manager.UserManager;
import com.alrozo.renthouse.view.MapDistrictBigView;
import com.alrozo.renthouse.view.MapDistrictSmallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the map house search, each through the screen as a person uses it, against the stand-in
 * server and the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MapSearchTest {
    // Places of stubs/data/standin-data.json
    static final double[] CHAOYANG = {39.9219, 116.4436};
    /**
     * Each pair is {latitude, longitude}, the order tap and shows read them in.
     */
    static final double[] GUOMAO = {39.9087, 116.4605};
    static final double[] GUOMAO_FLATS = {39.91, 116.459};
    static final double[] WANGJING_GARDEN = {39.9978, 116.4683};
    static final double[] WANGJING_NEW_TOWN = {39.999, 116.476};

    /**
     * ensureStarted comes before reset, so the first test also starts the server, and every test
     * begins from the reset data.
     */
    @Before
    public void server() {
        StandInServer.ensureStarted();
        StandInServer.get().reset();
    }

    /**
     * The count becomes label text through "" + count. sameAs needs identical size and pixels, so
     * the name and number must match the drawn bubble exactly.
     */
    static Bitmap bubble(MapScreen s, String name, int count) {
        return MapScreen.image(new MapDistrictBigView(s.activity, name, "" + count));
    }

    /**
     * The tests pass style 2 for a pin as first drawn and style 1 for the same pin after it is
     * tapped. For example, pin(s, 2, "12900", 2) turns into pin(s, 2, "12900", 1) once the Guomao
     * flats are tapped.
     */
    static Bitmap pin(MapScreen s, int count, String price, int style) {
        MapDistrictSmallView view = new MapDistrictSmallView(s.activity, count, price);
        view.setBgIV(style);
        return MapScreen.image(view);
    }

    /**
     * Requiring exactly one match means a marker drawn twice at the same spot also fails. An
     * anchorY of 0.5 centres a bubble on the place, and 1 puts the bottom edge of a pin on it.
     */
    static boolean shows(MapScreen s, Bitmap image, double[] at, float anchorY) {
        return s.shows(image, at[0], at[1], anchorY) == 1;
    }

    @Test
    public void districtThenCircleThenCommunityThenHouseOpensItsDetailPage() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));
        assertEquals("请输入小区或地址 如：望京花园", ((EditText) s.activity.findViewById(R.id.et_map_search)).getHint().toString());

        // A tap on a district bubble zooms to 15 and swaps in its circles; the later count of 0
        // shows the district layer was removed, not just covered.
        s.tap(CHAOYANG[0], CHAOYANG[1], 0);
        assertEquals(15f, s.status().zoom, 0);
        TestSupport.waitFor(() -> shows(s, bubble(s, "国贸", 2), GUOMAO, 0.5f));
        assertEquals(0, s.count(bubble(s, "朝阳", 6)));

        // A tap on a circle bubble goes one level deeper, to zoom 16.5 with community pins.
        s.tap(GUOMAO[0], GUOMAO[1], 0);
        assertEquals(16.5f, s.status().zoom, 0);
        TestSupport.waitFor(() -> shows(s, pin(s, 2, "12900", 2), GUOMAO_FLATS, 1f));

        // The tap lands 20 pixels above the place because a pin's anchor is its bottom edge, so a
        // tap at the anchor itself would miss the pin's body.
        s.tap(GUOMAO_FLATS[0], GUOMAO_FLATS[1], -20);
        assertTrue(shows(s, pin(s, 2, "12900", 1), GUOMAO_FLATS, 1f));
        View list = s.activity.findViewById(R.id.layout_house_list);
        // The house list appears only after the community's houses arrive, so the test waits for
        // it instead of checking at once.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("国贸公寓- 2间", ((TextView) s.activity.findViewById(R.id.tv_house_list_name)).getText().toString());
        assertEquals(2, ((ListView) s.activity.findViewById(R.id.listview_house_list)).getAdapter().getCount());

        // Row 1 is the second house; the expected id h006 in the detail URL comes from that row,
        // and startsWith allows further parameters after platform.
        s.pick(R.id.listview_house_list, 1);
        Intent next = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(NativeH5WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith(ApiConfig.getH5Domian() + "detail?from=mapsearch&id=h006&platform=1"));

        s.click(R.id.iv_map_list_close);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Each filter narrows the same Chaoyang bubble: 6 houses, then 1 after the rent type, and none
     * at all after the last toggle.
     */
    @Test
    public void rentTypeRentAndMoreFiltersNarrowTheHousesUntilNoneShow() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));

        s.click(R.id.layout_map_type_rent);
        s.pick(R.id.listview_map_select_renttype, 2);
        assertEquals("合租", ((TextView) s.activity.findViewById(R.id.tv_map_type_rent)).getText().toString());
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 1), CHAOYANG, 0.5f));

        s.click(R.id.layout_map_type_source);
        s.pick(R.id.listview_map_select_housetype, 2);
        assertEquals("1500-2500元", ((TextView) s.activity.findViewById(R.id.tv_map_type_source)).getText().toString());
        // The Haidian bubble is matched anywhere on the map, only as the sign that the price
        // filter's reply has been drawn.
        TestSupport.waitFor(() -> s.count(bubble(s, "海淀", 1)) == 1);
        assertTrue(shows(s, bubble(s, "朝阳", 1), CHAOYANG, 0.5f));

        s.click(R.id.layout_map_type_more);
        s.click(R.id.tb_map_house_5);
        s.click(R.id.tv_map_select_more_sure);
        // The filter dialog closes once its confirm is handled. An empty drawn list then means the
        // map draws no bitmap at all, so no marker of any kind is left.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, s.drawn().size());
    }

    /**
     * With the apartment toggle on, Chaoyang shows 2 houses, and a drawn size of 1 proves no other
     * district bubble remains.
     */
    @Test
    public void theApartmentToggleFindsTheApartments() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 6), CHAOYANG, 0.5f));
        s.click(R.id.layout_map_type_more);
        assertEquals("公寓", ((TextView) s.activity.findViewById(R.id.tb_map_housetype_3)).getText().toString());
        s.click(R.id.tb_map_housetype_3);
        s.click(R.id.tv_map_select_more_sure);
        TestSupport.waitFor(() -> shows(s, bubble(s, "朝阳", 2), CHAOYANG, 0.5f));
        assertEquals(1, s.drawn().size());
    }

    @Test
    public void areaPickersMoveToACircleAStationOrNearby() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        ListView regions = s.activity.findViewById(R.id.listview_map_select_district);
        // The picks below read the region adapter directly, so the test first waits until all 3
        // regions have arrived.
        TestSupport.waitFor(() -> regions.getAdapter().getCount() == 3);
        TextView area = s.activity.findViewById(R.id.tv_map_type_area);

        s.click(R.id.layout_map_type_area);
        // The left column chooses the kind of area; position 0 leads through the district list to
        // the right-hand circle list, ending on Wangjing at zoom 16.5.
        s.pick(R.id.listview_map_select_district_left, 0);
        s.pick(R.id.listview_map_select_district, 0);
        s.pick(R.id.listview_map_select_district_right, 0);
        assertEquals("望京", area.getText().toString());
        assertEquals(16.5f, s.status().zoom, 0);
        TestSupport.waitFor(() -> shows(s, pin(s, 3, "4333", 2), WANGJING_GARDEN, 1f));
        assertTrue(shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));

        s.click(R.id.layout_map_type_area);
        // Position 1 of the left column uses two other lists, district_1 and district_2, whose
        // first entries lead to Guomao.
        s.pick(R.id.listview_map_select_district_left, 1);
        s.pick(R.id.listview_map_select_district_1, 0);
        s.pick(R.id.listview_map_select_district_2, 0);
        assertEquals("国贸", area.getText().toString());
        // The station's communities replace the circle's.
        TestSupport.waitFor(() -> shows(s, pin(s, 2, "12900", 2), GUOMAO_FLATS, 1f) && s.count(pin(s, 1, "7800", 2)) == 0);

        s.click(R.id.layout_map_type_area);
        // Position 2 of the left column is nearby, which centres on the city's own coordinates
        // from BEIJING, 39.915 and 116.404.
        s.pick(R.id.listview_map_select_district_left, 2);
        assertEquals("附近", area.getText().toString());
        assertEquals(39.915, s.status().target.latitude, 1e-9);
        assertEquals(116.404, s.status().target.longitude, 1e-9);
    }

    @Test
    public void areasThatArriveWhileTheAreaListIsOpenAreListed() {
        MapActivity a;
        // The stand-in server answers nothing while the test holds it, so the list opens before the areas come.
        synchronized (StandInServer.get()) {
            // The activity is built while the server's lock is held, so its requests get no reply.
            // The click and 100 ms of looper time open the area list while it is still empty.
            a = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("city", MapScreen.BEIJING)).setup().get();
            a.findViewById(R.id.layout_map_type_area).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListView regions = a.findViewById(R.id.listview_map_select_district);
        // After the lock is released, settle lets the held replies arrive.
        TestSupport.settle();
        // The test counts child rows rather than adapter entries, so it passes only if the open
        // list actually lays out the areas that arrived late.
        TestSupport.waitFor(() -> regions.getChildCount() == 3);
    }

    @Test
    public void nearbyThenPanningAddsTheNewlyVisibleCommunities() {
        // The string replace moves the start point to 39.9968, 116.4812. From there Wangjing New
        // Town is in view, while Wangjing Garden, further west at 116.4683, is not.
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING.replace("39.915\",\"lng\":\"116.404", "39.9968\",\"lng\":\"116.4812"));
        s.click(R.id.layout_map_type_area);
        s.pick(R.id.listview_map_select_district_left, 2);
        TestSupport.waitFor(() -> shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));
        assertEquals(0, s.count(pin(s, 3, "4333", 2)));

        // Dragging 600 pixels to the right pulls western ground into view, and the garden's pin
        // must then be added to the pins already shown.
        s.drag(600, 0);
        TestSupport.waitFor(() -> shows(s, pin(s, 3, "4333", 2), WANGJING_GARDEN, 1f));
    }

    @Test
    public void searchListsSuggestionsAndMovesToThePick() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        EditText box = s.activity.findViewById(R.id.et_map_search);
        box.setText("望京");
        ListView suggestions = s.activity.findViewById(R.id.listview_map_search);
        // Setting the text alone sets off the suggestion search; the test waits for its 3 results.
        TestSupport.waitFor(() -> suggestions.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.layout_map_search_result).getVisibility());

        // Picking a suggestion fills the box, hides the results, and centres on the place at zoom
        // 16.5, where only the nearer community is in view.
        s.pick(R.id.listview_map_search, 0);
        assertEquals("望京SOHO", box.getText().toString());
        assertEquals(View.GONE, s.activity.findViewById(R.id.layout_map_search_result).getVisibility());
        assertEquals(39.9968, s.status().target.latitude, 1e-9);
        assertEquals(16.5f, s.status().zoom, 0);
        TestSupport.waitFor(() -> shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));
        assertEquals(0, s.count(pin(s, 3, "4333", 2)));
    }

    @Test
    public void nearbyPlacesOfOneKindShowAndHideOnASecondTap() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        Bitmap bank = s.image(R.drawable.ic_map_over_bank);
        s.click(R.id.layout_map_bottom_bank);
        // The bank button draws 3 bank icons, each with its bottom edge on the place; one of them
        // must sit at 39.9149, 116.4110.
        TestSupport.waitFor(() -> s.count(bank) == 3);
        assertEquals(1, s.shows(bank, 39.9149, 116.4110, 1f));

        // Choosing another kind replaces the banks, and a second tap on the same kind clears its
        // icons.
        s.click(R.id.layout_map_bottom_hospital);
        TestSupport.waitFor(() -> s.count(s.image(R.drawable.ic_map_over_hospital)) == 1);
        assertEquals(0, s.count(bank));

        s.click(R.id.layout_map_bottom_hospital);
        assertEquals(0, s.count(s.image(R.drawable.ic_map_over_hospital)));
    }

    @Test
    public void locateMeCentresOnTheFixWithItsCommunities() {
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        // The permission is granted only after opening, so the open itself runs without location
        // access; the click then starts the fix.
        shadowOf(s.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        s.click(R.id.iv_map_location);
        // The zoom reaching 16.5 is the sign that the fix has arrived. The test then checks the
        // fix in three places: the map centre, the latitude string saved in BaseApplication, and a
        // centred location point.
        TestSupport.waitFor(() -> s.status().zoom == 16.5f);
        assertEquals(39.996, s.status().target.latitude, 1e-9);
        assertEquals(116.48, s.status().target.longitude, 1e-9);
        assertEquals("39.996", BaseApplication.getInstance().getLatitude());
        assertEquals(1, s.shows(s.image(R.drawable.ic_map_location_point), 39.996, 116.48, 0.5f));
        TestSupport.waitFor(() -> shows(s, pin(s, 1, "7800", 2), WANGJING_NEW_TOWN, 1f));

        // a tap on the location point, which is no community, then on a community highlights it
        s.tap(39.996, 116.48, 0);
        // This tap lands on the community, like the earlier pin taps, after a tap on the location
        // point that must leave it free to be chosen.
        s.tap(WANGJING_NEW_TOWN[0], WANGJING_NEW_TOWN[1], -20);
        assertTrue(shows(s, pin(s, 1, "7800", 1), WANGJING_NEW_TOWN, 1f));
    }

    @Test
    public void aSessionEndedElsewhereOffersToLogInAgain() {
        // The test saves the first of two tokens issued for the same number, so the server sees
        // this session as ended by the later login.
        String stale = StandInServer.get().loginToken("13800000001");
        StandInServer.get().loginToken("13800000001");
        UserManager.saveToken(stale);
        MapScreen s = MapScreen.open(MapActivity.class, "city", MapScreen.BEIJING);
        // Each poll advances the main looper by 200 ms, because the dialog appears only after the
        // map's requests have been answered.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvDialogTip) != null
                    && ((TextView) d.findViewById(R.id.tvDialogTip)).getText().toString().startsWith("您的账号在其他设备登录");
        });
        // Confirming the dialog opens LoginActivity and finishes the map screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.activity.isFinishing());
    }
}

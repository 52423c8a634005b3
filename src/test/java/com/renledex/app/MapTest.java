/*
 * Robolectric tests cover the Baidu map on the main page and the route page opened from a
 * station's window. main() starts the app and idles until the map's window shows three texts,
 * which marks the first fix as handled and the stations as loaded. markers and windowTexts read
 * the live view tree under the MapView. stationsOnMap checks centring, markers, the nearest
 * station's window, a marker tap, a later location fix, the relocate button and back; route checks
 * the route page's extras, markers and centre.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.renledex.app.activity.RoutePlanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
        login("13800000001");
    }

    private static Activity main() {
        Activity main = startApp(null);
        // The three texts are the open window's station name, rentable count and returnable count;
        // until stations load the map holds no window.
        idleUntil("stations", () -> windowTexts(main).size() == 3);
        return main;
    }

    /**
     * Only direct children of the MapView are walked, and a child counts as a marker when its tag
     * is a Marker.
     */
    private static List<View> markers(Activity a) {
        MapView map = a.findViewById(R.id.baiDu_mapView);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) views.add(map.getChildAt(i));
        }
        return views;
    }

    private static LatLng at(View marker) {
        return ((Marker) marker.getTag()).getPosition();
    }

    private static List<String> windowTexts(Activity a) {
        List<String> texts = new ArrayList<>();
        collectTexts(a.findViewById(R.id.baiDu_mapView), texts);
        return texts;
    }

    /** First fix centres the map and loads the stations, the nearest one's window open; a marker tap refreshes its counts; relocate; back. */
    @Test
    public void stationsOnMap() throws Exception {
        Activity main = main();
        BaiduMap map = ((MapView) main.findViewById(R.id.baiDu_mapView)).getMap();
        assertEquals(LATITUDE, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(LONGITUDE, map.getMapStatus().target.longitude, 1e-9);
        // The first fix must centre the map exactly on the helper's test location at zoom 17.
        assertEquals(17f, map.getMapStatus().zoom, 0);
        assertEquals(5, markers(main).size());
        // The window opened at load must belong to the station nearest the first fix, with 8
        // rentable and 4 returnable.
        assertEquals(Arrays.asList("体育场路站", "可租：8", "可还：4"), windowTexts(main));

        // Renting bike 100101 on the server changes that station's counts, so the counts shown
        // after the tap come from a fresh request rather than the loaded ones.
        payDeposit();
        call("POST", "/service/bicycle/order?code=100101", null);
        for (View marker : markers(main)) {
            // The tapped marker is picked by exact longitude 120.1642; only that marker is
            // clicked.
            if (at(marker).longitude == 120.1642) marker.performClick();
        }
        idleUntil("refreshed counts", () -> windowTexts(main).equals(Arrays.asList("武林广场站", "可租：5", "可还：5")));

        // Moving the map to 30.28, 120.16 at zoom 14 first lets the next steps tell whether a
        // later fix recentres it.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(30.28, 120.16)).zoom(14).build()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2801);
        fix.setLongitude(120.1559);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        // A later fix only moves the location dot. The map target stays at 30.28, and no new
        // station load adds markers beyond 5.
        assertEquals("later fix moves the dot", 30.2801, map.getLocationData().latitude, 1e-9);
        assertEquals("later fix keeps the map", 30.28, map.getMapStatus().target.latitude, 1e-9);
        assertEquals("later fix loads no stations", 5, markers(main).size());
        // The relocate button returns to the first fix position (LATITUDE) at zoom 17, not to the
        // later fix at 30.2801.
        click(main, R.id.request_location_imageView);
        assertEquals(LATITUDE, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(17f, map.getMapStatus().zoom, 0);

        // A single back press only shows the press-again toast and must not finish Main.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出程序");
        assertFalse(main.isFinishing());
    }

    /** Tapping the window opens the route from the first fix to the station, centred between them; back closes it. */
    @Test
    public void route() {
        Activity main = main();
        ((View) main.findViewById(R.id.name_textView).getParent()).performClick();
        Activity route = follow();
        assertEquals(RoutePlanActivity.class, route.getClass());
        Intent intent = route.getIntent();
        // want and keys are parallel: the start is the first fix, and the end is the station at
        // 30.2703, 120.1581.
        double[] want = {LATITUDE, LONGITUDE, 30.2703, 120.1581};
        String[] keys = {"startLatitude", "startLongitude", "endLatitude", "endLongitude"};
        for (int i = 0; i < 4; i++) assertEquals(keys[i], want[i], intent.getDoubleExtra(keys[i], 0), 1e-9);
        List<View> markers = markers(route);
        // The route page shows two markers, start first and station second.
        assertEquals(2, markers.size());
        assertEquals(LATITUDE, at(markers.get(0)).latitude, 1e-9);
        assertEquals(120.1581, at(markers.get(1)).longitude, 1e-9);
        LatLng centre = ((MapView) route.findViewById(R.id.baiDu_mapView)).getMap().getMapStatus().target;
        // The centre is the midpoint of start and end, for example latitude (LATITUDE + 30.2703) /
        // 2.
        assertEquals((want[0] + want[2]) / 2, centre.latitude, 1e-9);
        assertEquals((want[1] + want[3]) / 2, centre.longitude, 1e-9);
        click(route, R.id.back_imageView);
        // Closing the route page must return to the same Main instance.
        assertSame(main, settle());
    }
}

/*
 * Tests the trip history and bill pages under Robolectric, against the test server that
 * AppTestHelper exposes through call and server. Each test starts from Main, after setUp has
 * logged in a fixed number and paid the deposit. Both tests start with openAfterLogin, which
 * records 21 rides and then works the page through its offline and 401 states. Each test then
 * checks the list's paging: ListView counts include footer views, so waitForRows checks rows plus
 * footers.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renledex.app.activity.FundDetailActivity;
import com.renledex.app.activity.LoginActivity;
import com.renledex.app.activity.MyTripActivity;
import com.renledex.app.activity.OrderDetailActivity;
import com.renledex.app.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private static final String MOBILE = "13900000009";
    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
        login(MOBILE);
        payDeposit();
        main = startApp(null);
    }

    /**
     * Records 21 rides for bicycle 100101. Rides 1 to 20 dock at station 1 after 10 minutes, and
     * each gets a bill of amount 0 that must answer meta code 200. Ride 21 docks at station 2
     * after 40 minutes and gets no bill. That makes it the newest row, at 1.00元 and 未支付.
     */
    private static void rides() throws Exception {
        for (int i = 1; i <= 21; i++) {
            call("POST", "/service/bicycle/order?code=100101", null);
            call("POST", "/stub/dock?code=100101&stationId=" + (i < 21 ? "1&minutes=10" : "2&minutes=40"), null);
            if (i < 21) {
                assertEquals(200, call("POST", "/service/bill/app/" + i, "amount=0&type=102&body=b").getJSONObject("meta").getInt("code"));
            }
        }
    }

    /**
     * Robolectric's ConnectivityManager shadow holds the active network that the app's
     * connectivity checks read. It is set here to a Wi-Fi network that is either connected or
     * disconnected.
     */
    private static void online(boolean on) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity")).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on ? State.CONNECTED : State.DISCONNECTED));
    }

    /**
     * ListView.getCount includes footer views. A first page of 20 rows with its load-more footer
     * therefore waits for a count of 21 and one footer.
     */
    private static void waitForRows(ListView list, int rows, int footers) {
        idleUntil(rows + " rows", () -> list.getCount() == rows + footers && list.getFooterViewsCount() == footers);
    }

    /**
     * subList(0, 3) throws if the row holds fewer than three texts. It returns a view of the
     * collected list.
     */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<>();
        collectTexts(row, texts);
        return texts.subList(0, 3);
    }

    /**
     * The page's list is the ListView held inside the PullToRefreshListView.
     */
    private static ListView list(Activity page) {
        return ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /**
     * With 21 rides, offline and a token the server no longer knows, opens a list page from Main:
     * its reload page, then a 401 to the login screen; logging in there returns to the first page of rows.
     */
    private Activity openAfterLogin(int entry, Class<? extends Activity> cls) throws Exception {
        rides();
        online(false);
        // The server drops the session here, so the app's stored token gets a 401 on the next
        // request.
        call("POST", "/logoff", null);
        click(main, entry);
        Activity page = follow();
        assertTrue(cls.isInstance(page));
        // While offline, the page shows its reload layout in place of the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload_layout_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pullToRefreshListView).getVisibility());
        assertEquals(page.getString(R.string.no_internet), lastToast());
        online(true);
        click(page, R.id.reload_button);
        // Back online, the reload gets the 401, which shows this toast and opens the login screen.
        waitForToast("请重新登录");
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);
        // Asks the server to send an SMS code, then types that code as the server recorded it.
        call("GET", "/login/sms?mobile=" + MOBILE, null);
        ((EditText) login.findViewById(R.id.phone_code_editText)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.validate_code_editText)).setText(server.lastCode(MOBILE));
        click(login, R.id.login_button);
        idleUntil("login", login::isFinishing);
        // After login the same page instance comes back and reloads. It does not open a fresh
        // copy.
        assertSame(page, settle());
        waitForRows(list(page), 20, 1);
        assertEquals(Arrays.asList("1.00元", "未支付", "武林广场站 → 凤起路站"), texts(list(page).getChildAt(0)));
        return page;
    }

    /** Trip history: empty page, offline reload page, 401 to login and reload, newest first, a row opening its order, an offline pull that ends, a second page. */
    @Test
    public void tripHistory() throws Exception {
        // Before any rides, the history page only shows its empty text.
        click(main, R.id.trip_history_layout);
        Activity empty = follow();
        waitForText(empty, "暂无行程");
        click(empty, R.id.back_imageView);
        assertSame(main, settle());
        Activity trips = openAfterLogin(R.id.trip_history_layout, MyTripActivity.class);
        ListView list = list(trips);
        // The second row is ride 20: amount 0, starting and ending at the same station.
        assertEquals(Arrays.asList("0.00元", "武林广场站 → 武林广场站"), texts(list.getChildAt(1)).subList(0, 2));

        // Row 0 is the 1.00元 ride, so its order page shows a total of 1元.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = follow();
        assertTrue(order instanceof OrderDetailActivity);
        waitForText(order, "合计：1元");
        click(order, R.id.back_imageView);
        assertSame(trips, settle());

        // An offline pull-down only toasts, and the header falls back to its normal hint, so the
        // refresh ends.
        online(false);
        drag(trips.findViewById(R.id.pullToRefreshListView), 0, 1000);
        assertEquals(trips.getString(R.string.no_internet), lastToast());
        assertTrue(visibleTexts(trips).contains(trips.getString(R.string.pull_to_refresh_header_hint_normal)));
        online(true);
        // Scrolling up past the end loads page 2. Its one extra row gives 21 rows, and the footer
        // is gone.
        drag(list, 300, -5000);
        waitForRows(list, 21, 0);
    }

    /** Bills: the same orders listed after its reload button and a 401 to login, paged and refreshed; its back button closes it. */
    @Test
    public void bills() throws Exception {
        Activity bills = openAfterLogin(R.id.check_detail_layout, FundDetailActivity.class);
        ListView list = list(bills);
        // Loads page 2 as in tripHistory.
        drag(list, 300, -5000);
        waitForRows(list, 21, 0);
        // Scrolls back to the top so the next drag on the wrapper is a pull-down refresh. That
        // refresh resets the list to page 1: 20 rows and the footer.
        drag(list, 0, 5000);
        drag(bills.findViewById(R.id.pullToRefreshListView), 0, 1000);
        waitForRows(list, 20, 1);
        drag(list, 300, -5000);
        waitForRows(list, 21, 0);
        // The last child sits at position 20, which is ride 1, the oldest. Its bill of amount 0
        // shows 合计:0.0元.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 20, 20);
        Activity order = follow();
        waitForText(order, "合计:0.0元");
        click(order, R.id.back_imageView);
        assertSame(bills, settle());
        click(bills, R.id.back_imageView);
        assertSame(main, settle());
    }
}

/*
 * Robolectric tests cover app start-up: the one-time guide, a start intent that names an order
 * detail page, and the update prompt driven by the server's latest version. Only the guide test
 * runs logged out; the other two log in first. URL is the download address the update prompt must
 * open when confirmed.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renledex.app.activity.GuideActivity;
import com.renledex.app.activity.MainActivity;
import com.renledex.app.activity.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String URL = "http://localhost:8866/download/app-2.0.apk";

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
    }

    /** First start: guide, enter button, map, is_first cleared; the next start goes straight to the map. */
    @Test
    public void firstStartShowsGuideOnce() {
        Activity guide = startApp(null);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.my_view_pager);
        // Moving to page 1 and idling lays out its enter button. The loop then clicks whichever
        // child's button is visible, since the pager's children are not looked up by page.
        pager.setCurrentItem(1);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.move_main_button);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        Activity main = follow();
        assertTrue(main instanceof MainActivity);
        // is_first is read with default true, so only a stored false passes.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).getBoolean("is_first", true));
        settle();
        // Finishing Main and settling empties the stack, so the next startApp is a fresh start
        // that must go straight to Main.
        main.finish();
        settle();
        assertTrue(startApp(null) instanceof MainActivity);
    }

    /** A start with intent_flag=OrderDetailActivity and an order_id ends on that order's detail page. */
    @Test
    public void startWithOrderFlagOpensOrderDetail() throws Exception {
        login("13900000002");
        payDeposit();
        String id = call("POST", "/service/bicycle/order?code=100101", null).getJSONObject("orderDetail").getString("id");
        // Docking at station 2 after 45 minutes ends the order. The start intent then passes
        // through Main, which must open the detail page for that id.
        call("POST", "/stub/dock?code=100101&stationId=2&minutes=45", null);
        assertTrue(startApp(new Intent().putExtra("intent_flag", "OrderDetailActivity").putExtra("order_id", id)) instanceof MainActivity);
        Activity detail = follow();
        assertTrue(detail instanceof OrderDetailActivity);
        waitForText(detail, "凤起路站");
        assertTrue(visibleTexts(detail).contains("武林广场站"));
    }

    /** Update prompt: a new server version shows its desc; a forced one cannot be cancelled; confirming opens the url. */
    @Test
    public void updatePrompt() throws Exception {
        login("13900000003");
        // A non-forced version shows its description, and cancel must dismiss the dialog.
        server.setLatestVersion("2.0", URL, "修复了若干问题", false);
        Activity main = startApp(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.content_textView)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        main.finish();
        settle();
        // A forced version hides cancel and ignores back. Only ensure acts, starting ACTION_VIEW
        // on URL.
        server.setLatestVersion("2.0", URL, "必须更新", true);
        startApp(null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        dialog.onBackPressed();
        assertTrue("forced dialog was cancelled", dialog.isShowing());
        dialog.findViewById(R.id.ensure_button).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }
}

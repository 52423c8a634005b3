/*
 * Robolectric tests cover renting by QR scan and returning a bike, each run logged in as one
 * number. scan opens the capture page, draws the code as a QR matrix into a preview frame sized
 * from the capture page's camera, and feeds it to the camera's preview callback. It then follows
 * to the page that opens and settles. bikesAt reads a station's rentable count from the server,
 * started reads the next started intent, and dialog waits for a dialog with given text.
 * scanRentsBike covers a successful rent and reloads, errorPages the refusals, and returnBike the
 * return by push broadcast and by button.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renledex.app.activity.*;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RentTest {

    @Before
    public void before() throws Exception {
        setUp();
        login("13800000006");
    }

    private static Activity scan(Activity main, String code) throws Exception {
        click(main, R.id.scan_rent_layout);
        Activity capture = follow();
        // The capture page's private camera field is read by reflection, so the frame can be built
        // to its preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR is square, with its side equal to the preview height.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        // width times height times 3/2 is the size of a YUV 4:2:0 frame; for a 640 by 480 preview
        // that is 460800 bytes. Only the first width times height luminance bytes are written; the
        // chroma part stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0, and everything else becomes 255, including the
                // columns to the right of the QR.
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Activity rent = follow();
        // Once a code is decoded the capture page must be finishing and another page must have
        // been started.
        assertTrue(capture.isFinishing());
        settle();
        return rent;
    }

    private static int bikesAt(int station) throws Exception {
        return call("GET", "/service/bicycle/stations/" + station, null).getJSONObject("station").getInt("enHireNum");
    }

    /**
     * Sends the back key to the page's own onKeyDown rather than calling onBackPressed.
     */
    private static void back(Activity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Intent started() {
        idle();
        // The next entry of the for-result queue is discarded. The next plainly started intent is
        // then returned, or null when none is queued.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog dialog(String text) {
        idleUntil("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing dialog, a hidden one, or one without center_textView all count as not yet
            // shown.
            View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.center_textView);
            return v != null && text.equals(((TextView) v).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Scan a bike's QR code: the bike is rented, the ride page shows it and refreshes; back shows "租车详情" on Main. */
    @Test
    public void scanRentsBike() throws Exception {
        payDeposit();
        Activity main = startApp(null);
        waitForText(main, "扫码租车");
        FragmentActivity rent = (FragmentActivity) scan(main, "100101");
        waitForText(rent, "武林广场站");
        assertTrue(visibleTexts(rent).contains("租车详情"));
        // Station 1 holds 5 rentable bikes after this rent; in errorPages it still holds 6 when
        // the rent is refused.
        assertEquals(5, bikesAt(1));
        View reload = rent.findViewById(R.id.news_imageView);
        Object shown = rent.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
        reload.performClick();
        // Reload disables the button until a new fragment has replaced the one shown before the
        // click.
        assertFalse(reload.isEnabled());
        idleUntil("reload", () -> reload.isEnabled() && rent.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout) != shown);
        Object reloaded = rent.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
        // After 30 seconds of looper time, the page must swap its fragment again without any
        // click.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil("30 s refresh", () -> rent.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout) != reloaded);
        back(rent);
        assertSame(main, follow());
        assertTrue(visibleTexts(main).contains("租车详情"));
    }

    /** Error pages: no deposit opens MyBond with the amount, a code that is no bike, a rent while an order is open. */
    @Test
    public void errorPages() throws Exception {
        Activity main = startApp(null);
        Activity rent = scan(main, "100101");
        waitForText(rent, "您尚未缴纳保证金，无法租车");
        click(rent, R.id.error_button);
        Activity bond = follow();
        assertTrue(bond instanceof MyBondActivity);
        // The deposit amount is handed to MyBondActivity as the "deposit" extra, here 99.0.
        assertEquals(99.0, bond.getIntent().getDoubleExtra("deposit", 0), 0);
        bond.finish();
        settle();
        payDeposit();
        // The deposit is paid now, so a later scan of 100101 passes the deposit check; the back
        // key on the error page returns to Main.
        back(rent);
        assertSame(main, settle());
        rent = scan(main, "999999");
        waitForText(rent, "此二维码非有效租车二维码");
        click(rent, R.id.error_button);
        assertSame(main, settle());
        // An open order on bike 100201 makes the rent of 100101 fail with the open-order page, and
        // that page's button leads to Main showing the order.
        call("POST", "/service/bicycle/order?code=100201", null);
        rent = scan(main, "100101");
        waitForText(rent, "您有未完成的订单");
        assertEquals(6, bikesAt(1));
        click(rent, R.id.error_button);
        assertSame(main, follow());
        waitForText(main, "租车详情");
    }

    /** Return: refused before docking (dialog calls the service line), then "还车成功" once by push after two resumes, and by the return button; once paid Main offers "扫码租车". */
    @Test
    public void returnBike() throws Exception {
        payDeposit();
        call("POST", "/service/bicycle/order?code=100101", null);
        Activity main = startApp(null);
        waitForText(main, "租车详情");
        click(main, R.id.scan_rent_layout);
        Activity rent = follow();
        waitForText(rent, "武林广场站");
        // Opening and finishing another activity twice makes the ride page resume twice, and each
        // resume must load a new fragment.
        for (int i = 0; i < 2; i++) {
            Object shown = ((FragmentActivity) rent).getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
            launch(FeedbackActivity.class, new Intent()).finish();
            assertSame(rent, settle());
            idleUntil("reload on resume", () -> ((FragmentActivity) rent).getSupportFragmentManager().findFragmentById(R.id.main_frameLayout) != shown);
        }
        click(rent, R.id.return_button);
        // Before docking, the return check refuses. Pressing ensure in that dialog must start an
        // ACTION_CALL intent.
        dialog("系统查询到您还没还车\n若有疑问，请联系客服").findViewById(R.id.ensure_button).performClick();
        assertEquals(Intent.ACTION_CALL, started().getAction());
        call("POST", "/stub/dock?code=100101&stationId=2", null);
        // After docking at station 2, a broadcast with code 200 must show the toast and start
        // OrderDetail for order 1 exactly once.
        rent.sendBroadcast(new Intent("com.dingda.app.broadcast").putExtra("code", 200));
        waitForToast("还车成功");
        Intent order = started();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("order_id"));
        assertNull("one start for one broadcast", started());
        // Toasts are cleared so the next wait sees a new "还车成功" from the button, not the one left
        // by the broadcast.
        ShadowToast.reset();
        click(rent, R.id.return_button);
        waitForToast("还车成功");
        Activity paid = follow();
        waitForText(paid, "凤起路站");
        click(paid, R.id.wallet_layout);
        click(paid, R.id.pay_button);
        waitForToast("支付成功");
        click(paid, R.id.back_imageView);
        assertSame(main, follow());
        // Once the order is paid by wallet and closed, Main must offer "扫码租车" again.
        assertTrue(visibleTexts(main).contains("扫码租车"));
    }
}

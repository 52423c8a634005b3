/*
 * Robolectric tests cover the main page's left button in the logged-out and logged-in states,
 * using the "share_data" preferences that hold user_token and user_name. setUp logs in, pays the
 * deposit and opens an order on bike 100101, so Main switches to the open-order text once it
 * loads. loginBySms removes the token first and drives the SMS login page, including its 60-second
 * countdown. drawer opens each drawer item, then logs out and checks that the server no longer
 * accepts the old token.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.renledex.app.activity.*;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String MOBILE = "13800000002";

    /**
     * This is the same preferences file the app reads, so edits made here change what the app sees
     * on its next read.
     */
    private SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
        login(MOBILE);
        payDeposit();
        // The order opened here, before any activity starts, is what makes Main show "租车详情"
        // instead of "扫码租车" in both tests.
        call("POST", "/service/bicycle/order?code=100101", null);
    }

    /**
     * Advances the main looper's clock by whole seconds and runs whatever falls due, so the
     * countdown can be stepped without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A logged-out user's button opens login: bad number refused, countdown, wrong code, right code; Main then loads the open order. */
    @Test
    public void loginBySms() {
        // Only the token is removed. The account, deposit and order from setUp stay on the server,
        // so after logging in again Main still loads the open order.
        prefs.edit().remove("user_token").commit();
        Activity main = startApp(null);
        click(main, R.id.back_imageView);
        assertEquals("请先登录账户", lastToast());
        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        EditText phone = login.findViewById(R.id.phone_code_editText);
        TextView send = login.findViewById(R.id.validate_button);
        // The send button stays disabled until 11 digits are typed. An 11-digit number in the
        // wrong format enables it, but the click is refused with a toast.
        phone.setText("1234567890");
        assertFalse(send.isEnabled());
        phone.setText("12345678901");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("手机号码格式不对", lastToast());
        phone.setText(MOBILE);
        send.performClick();
        waitForToast("验证码发送成功");
        // The countdown starts at 59 seconds right after the success toast. After 59 more seconds
        // it shows "0秒" and is still disabled; only one second later does it reset to "验证" and
        // enable, so the lockout lasts 60 seconds in all.
        assertEquals("59秒", send.getText().toString());
        idleFor(59);
        assertEquals("0秒", send.getText().toString());
        assertFalse(send.isEnabled());
        idleFor(1);
        assertEquals("验证", send.getText().toString());
        assertTrue(send.isEnabled());

        // The wrong code is derived from the real one: "1111" if the server sent "0000", otherwise
        // "0000". This way it can never match by chance.
        String code = server.lastCode(MOBILE);
        EditText codeText = login.findViewById(R.id.validate_code_editText);
        codeText.setText(code.equals("0000") ? "1111" : "0000");
        click(login, R.id.login_button);
        waitForToast("验证码错误");
        codeText.setText(code);
        click(login, R.id.login_button);
        idleUntil("login to finish", login::isFinishing);
        // Login must finish with RESULT_OK and store a token plus the mobile as user_name. Main
        // still shows "扫码租车" until settle brings it back and it reloads the order.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(prefs.getString("user_token", null));
        assertEquals(MOBILE, prefs.getString("user_name", null));
        assertEquals("扫码租车", text(main, R.id.rent_textView));
        assertSame(main, settle());
        idleUntil("open order", () -> text(main, R.id.rent_textView).equals("租车详情"));
    }

    /** A logged-in user's button opens the drawer; each item opens its page; logout asks, logs off and resets. */
    @Test
    public void drawer() throws Exception {
        Activity main = startApp(null);
        idleUntil("open order", () -> text(main, R.id.rent_textView).equals("租车详情"));
        DrawerLayout drawer = main.findViewById(R.id.id_drawerLayout);
        click(main, R.id.back_imageView);
        // Three one-second steps, each followed by computeScroll, let the drawer's opening scroll
        // run to the end on Robolectric's paused clock.
        for (int i = 0; i < 3; i++) {
            idleFor(1);
            drawer.computeScroll();
        }
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(MOBILE, text(main, R.id.userName_textView));
        // items and pages are parallel. Each item must start its page, and back must return to the
        // same Main instance before the next item is clicked.
        int[] items = {R.id.trip_history_layout, R.id.check_detail_layout, R.id.my_wallet_layout, R.id.my_bond_layout, R.id.feedback_layout};
        Class<?>[] pages = {MyTripActivity.class, FundDetailActivity.class, MyWalletActivity.class, MyBondActivity.class, FeedbackActivity.class};
        for (int i = 0; i < 5; i++) {
            click(main, items[i]);
            Activity page = follow();
            assertEquals(pages[i], page.getClass());
            page.onBackPressed();
            assertSame(main, settle());
        }
        click(main, R.id.contact_us_layout);
        // Contact us starts an ACTION_VIEW on the contacts URL rather than an app page, so it is
        // read from the started-activity queue instead of followed.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8866/contacts", view.getDataString());

        // The token is saved before logout and put back afterwards. This way the final request
        // shows the server itself dropped it, not only the app.
        String token = prefs.getString("user_token", null);
        click(main, R.id.exit_login_layout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出登录？", ((TextView) ask.findViewById(R.id.center_textView)).getText().toString());
        ask.findViewById(R.id.ensure_button).performClick();
        idleUntil("logout", () -> !prefs.contains("user_token"));
        // After logout the drawer must be locked closed, and the main button text must return to
        // "扫码租车".
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals("扫码租车", text(main, R.id.rent_textView));
        prefs.edit().putString("user_token", token).commit();
        // The balance request made after the old token is restored must come back with meta code
        // 401.
        assertEquals("server dropped the token", 401, call("GET", "/service/balance", null).getJSONObject("meta").getInt("code"));
    }
}

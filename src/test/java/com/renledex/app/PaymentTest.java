/*
 * Robolectric tests cover paying a finished order on the order detail page by wallet, Alipay and
 * WeChat. setUpOrder opens an order on bike 100101 and docks it at station 2 after 75 minutes,
 * leaving order 1 unpaid at 2 yuan. openUnpaid starts the app and follows the unpaid-order prompt
 * to that page. confirm waits for an OrderPayDialog with a given text and presses ensure. paid
 * judges the paid state from which views are visible, and order reads order 1's status straight
 * from the server.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.renledex.app.activity.OrderDetailActivity;
import com.renledex.app.activity.RechargeActivity;
import com.renledex.app.view.OrderPayDialog;
import com.renledex.app.wxapi.WXPayEntryActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUpOrder() throws Exception {
        AppTestHelper.setUp();
        login("13800000007");
        payDeposit();
        call("POST", "/service/bicycle/order?code=100101", null);
        call("POST", "/stub/dock?code=100101&stationId=2&minutes=75", null);
    }

    private static JSONObject order() throws Exception {
        return call("GET", "/service/bicycle/orders/1", null).getJSONObject("order");
    }

    private static void confirm(String text) {
        // The prompt shows after asynchronous loading, so the wait holds until the newest dialog
        // is an OrderPayDialog and is showing; only then is its text compared.
        idleUntil(text, () -> ShadowDialog.getLatestDialog() instanceof OrderPayDialog && ShadowDialog.getLatestDialog().isShowing());
        OrderPayDialog dialog = (OrderPayDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, dialog.getCenterTextView().getText().toString());
        dialog.findViewById(R.id.ensure_button).performClick();
    }

    private static OrderDetailActivity fromPrompt() {
        confirm("您有一份订单未支付");
        OrderDetailActivity page = (OrderDetailActivity) follow();
        // The page counts as ready only once the total "合计：2元" has appeared.
        waitForText(page, "合计：2元");
        return page;
    }

    private static OrderDetailActivity openUnpaid() {
        startApp(null);
        return fromPrompt();
    }

    /**
     * Paid means the total line is visible and the payment choice layout is gone; both must hold.
     */
    private static boolean paid(Activity page) {
        return page.findViewById(R.id.total_money_textView).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.pay_money_layout).getVisibility() == View.GONE;
    }

    /**
     * Launches the WeChat answer activity with the given error code and command type 5, then
     * settles so the order page handles the answer.
     */
    private static void wxAnswer(int code) {
        launch(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_baseresp_errcode", code).putExtra("_wxapi_command_type", 5));
        settle();
    }

    /** Wallet: too little balance prompts a recharge; with enough the server takes the fee, the page turns paid though Alipay was tapped meanwhile; back tells MainActivity. */
    @Test
    public void walletPays() throws Exception {
        OrderDetailActivity page = openUnpaid();
        click(page, R.id.wallet_layout);
        click(page, R.id.pay_button);
        // With a zero wallet balance, pressing pay asks to recharge, and confirming opens
        // RechargeActivity.
        confirm("余额不足是否去充值?");
        Activity recharge = follow();
        assertTrue(recharge instanceof RechargeActivity);
        click(recharge, R.id.back_imageView);
        settle();
        // Tops up 5 through the trade helper, then leaves and re-enters through the prompt, so the
        // wallet label reloads as "余额支付(¥5.0)".
        trade("/service/balance/app", "amount=5&type=100&body=t");
        click(page, R.id.back_imageView);
        follow();
        settle();
        page = fromPrompt();
        waitForText(page, "余额支付(¥5.0)");
        // Both taps are made inside one block synchronized on server, so the Alipay choice arrives
        // while the wallet payment is under way; the outcome must still be the wallet payment.
        synchronized (server) {
            click(page, R.id.pay_button);
            click(page, R.id.alipay_layout);
        }
        waitForToast("支付成功");
        assertTrue(paid(page));
        // Status 300 marks the order paid, and the balance of 5 less the 2-yuan fee leaves 3.0.
        assertEquals(300, order().getInt("status"));
        assertEquals(3.0, call("GET", "/service/balance", null).getDouble("balance"), 0.001);
        click(page, R.id.back_imageView);
        follow();
        settle();
        // Going back to Main after paying must not show the unpaid-order prompt again.
        assertFalse("prompt after paying", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Alipay: the unpaid answer shows the failure and leaves the order unpaid, 8000 says it is being confirmed; a paid answer turns the page paid. */
    @Test
    public void alipayPays() throws Exception {
        OrderDetailActivity page = openUnpaid();
        click(page, R.id.alipay_layout);
        click(page, R.id.pay_button);
        waitForToast("支付失败");
        assertFalse(paid(page));
        // A failed Alipay answer leaves the order at status 200 on the server.
        assertEquals(200, order().getInt("status"));
        // setNextResultStatus sets the status the next PayTask returns. "8000" must show the
        // confirming toast and stay unpaid; "9000" must turn the page paid.
        PayTask.setNextResultStatus("8000");
        click(page, R.id.pay_button);
        waitForToast("支付结果确认中");
        assertFalse(paid(page));
        PayTask.setNextResultStatus("9000");
        click(page, R.id.pay_button);
        waitForToast("支付成功");
        assertTrue(paid(page));
    }

    /** WeChat, after a look at the top-up screen: the request goes out; a cancel answer leaves the page unpaid, a success answer turns it paid. */
    @Test
    public void weChatPays() throws Exception {
        OrderDetailActivity page = openUnpaid();
        click(page, R.id.pay_button);
        // With an empty wallet the default choice leads to the recharge prompt. The test opens the
        // recharge page, backs out, and must land on the same page instance.
        confirm("余额不足是否去充值?");
        click(follow(), R.id.back_imageView);
        assertSame(page, settle());
        click(page, R.id.wechat_layout);
        click(page, R.id.pay_button);
        // The "未安装微信" toast shows, yet the answers delivered through wxAnswer still take effect:
        // -2 cancels and leaves the page unpaid, 0 pays.
        waitForToast("未安装微信");
        wxAnswer(-2);
        assertEquals("支付取消", lastToast());
        assertFalse(paid(page));
        wxAnswer(0);
        assertEquals("支付成功", lastToast());
        assertTrue(paid(page));
    }

    /** A paid order's page shows its stations, times, free and extra minutes and the total only; back from the trip list just closes. */
    @Test
    public void paidOrderPage() throws Exception {
        // Order 1 is paid directly through the bill endpoint, then its page is opened as if from
        // MyTripActivity.
        trade("/service/bill/app/1", "amount=2&type=100&body=t");
        JSONObject o = order();
        OrderDetailActivity page = launch(OrderDetailActivity.class, new Intent().putExtra("order_id", "1").putExtra("from_activity", "MyTripActivity"));
        waitForText(page, "合计:2.0元");
        // The visible texts must appear in this order; the 75 minutes split into 30 free and 45
        // charged.
        assertEquals(Arrays.asList("行程详情", "起点", "武林广场站", "终点", "凤起路站", "租车时间", o.getString("startTime"), "还车时间",
                o.getString("endTime"), "免费时长", "30分钟", "计费时长", "45分钟", "合计:2.0元"), visibleTexts(page));
        click(page, R.id.back_imageView);
        assertTrue(page.isFinishing());
        // Back on a page opened from MyTripActivity only finishes it; no other activity may be
        // started.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

/*
 * Tests the wallet, top-up, deposit and recharge-record pages under Robolectric against the
 * AppTestHelper test server, logged in as a number that has not paid a deposit. Payments go
 * through payByAlipay. It sets the Alipay PayTask stub to succeed and swaps in a pay handler that
 * notifies the server of the trade before the app's own handler runs. Recharge records are made on
 * the server with trade(), without any UI.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renledex.app.activity.BaseActivity;
import com.renledex.app.activity.RechargeActivity;
import com.renledex.app.activity.RechargeDetailActivity;
import com.renledex.app.mode.RechargeData;
import com.renledex.app.pullrefresh.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
        login("13900000008");
    }

    private static void payByAlipay(BaseActivity a) {
        // Keeps the app's handler so the wrapper can pass each message on to it.
        Handler app = a.payHandler;
        a.payHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                try {
                    // m.obj is read as a map whose result string holds the order info. The text
                    // between its first two double quotes is taken as the trade number, and the
                    // server's notify stub is told that trade is paid before the app checks the
                    // payment.
                    call("POST", "/stub/notify?trade=" + ((Map<?, ?>) m.obj).get("result").toString().split("\"")[1], null);
                } catch (Exception e) {
                    // handleMessage cannot throw a checked exception, so a failed call is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                // The original handler then runs as it would after a real payment.
                app.handleMessage(m);
            }
        };
        PayTask.setNextResultStatus("9000");
        click(a, R.id.recharge_button);
        // A successful payment closes the recharge page.
        idleUntil("payment", a::isFinishing);
    }

    private static void typeAndCharge(Activity a, String amount, String toast) {
        ((EditText) a.findViewById(R.id.money_editText)).setText(amount);
        click(a, R.id.recharge_button);
        assertEquals(toast, lastToast());
    }

    private static void recharge(int amount) throws Exception {
        // Records a recharge of the given whole amount on the server: type 100, with no payment
        // UI.
        trade("/service/balance/app", "amount=" + amount + "&type=100&body=x");
    }

    /** Wallet: cached then server balance; top-up refuses bad amounts, pays by Alipay, reloads balance; records list it. */
    @Test
    public void walletTopUp() throws Exception {
        // A cached balance of 12.50 is stored under user_balance in share_data before the app
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("user_balance", "12.50").commit();
        Activity main = startApp(null);
        Activity wallet;
        // The cached ¥12.50 must be seen before the server's balance replaces it, so that check
        // runs inside a block synchronized on server.
        synchronized (server) {
            click(main, R.id.my_wallet_layout);
            wallet = follow();
            assertTrue(visibleTexts(wallet).contains("¥12.50"));
        }
        // This user has no balance on the server yet, so the page then shows ¥0.00.
        waitForText(wallet, "¥0.00");
        click(wallet, R.id.recharge_button);
        RechargeActivity recharge = (RechargeActivity) follow();
        // An empty amount, one without a leading digit, and one below 1 yuan are each refused with
        // their own toast.
        typeAndCharge(recharge, "", "请输入充值金额");
        typeAndCharge(recharge, ".5", "充值金额格式不正确");
        typeAndCharge(recharge, "0.5", "充值金额不能小于1元");
        ((EditText) recharge.findViewById(R.id.money_editText)).setText("10");
        payByAlipay(recharge);
        assertEquals("充值成功", lastToast());
        assertSame(wallet, settle());
        // Back on the wallet page, the balance reloads to ¥10.00. The new value is also written
        // back to the cache.
        waitForText(wallet, "¥10.00");
        assertEquals("10.00", RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("user_balance", null));
        click(wallet, R.id.record_textView);
        waitForText(follow(), "+10.00元");
    }

    /** Deposit: pay the fixed amount, confirmed trade shows 申请退还, refund asks then DELETEs to ¥0.00. */
    @Test
    public void depositPayAndRefund() throws Exception {
        Activity main = startApp(null);
        click(main, R.id.my_bond_layout);
        Activity bond = follow();
        waitForText(bond, "立即缴纳");
        click(bond, R.id.pay_button);
        RechargeActivity recharge = (RechargeActivity) follow();
        EditText money = recharge.findViewById(R.id.money_editText);
        // For the deposit, the amount field is fixed at 99.0元 and cannot be edited.
        assertFalse(money.isEnabled());
        assertEquals("99.0元", money.getText().toString());
        payByAlipay(recharge);
        assertEquals("保证金缴纳成功", lastToast());
        // After the deposit payment, the bond page closes as well, leaving Main on top.
        idleUntil("bond page closes", () -> settle() == main);
        click(main, R.id.my_bond_layout);
        bond = follow();
        // A paid deposit turns the button into 申请退还 and shows ¥99.00.
        waitForText(bond, "申请退还");
        assertTrue(visibleTexts(bond).contains("¥99.00"));
        click(bond, R.id.pay_button);
        // Asking for a refund first opens a confirmation dialog. Only confirming it sends the
        // refund.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("您确定要退还保证金？", ((TextView) ask.findViewById(R.id.center_textView)).getText().toString());
        ask.findViewById(R.id.ensure_button).performClick();
        waitForToast("保证金退还申请成功");
        assertEquals("¥0.00", ((TextView) bond.findViewById(R.id.bond_textView)).getText().toString());
        // The server itself must report the deposit as inactive, not only the page.
        assertFalse(call("GET", "/service/bicycle/deposit", null).getBoolean("isActive"));
    }

    /** Records list: empty page, pull down reloads page 1, scrolling to the end loads page 2, also after a load that timed out. */
    @Test
    public void pullDownAndLoadMore() throws Exception {
        Activity empty = launch(RechargeDetailActivity.class, new Intent());
        waitForText(empty, "暂无充值记录");
        // Recharges of 1 to 21 yuan. The newest, +21.00元, is listed first.
        for (int i = 1; i <= 21; i++) {
            recharge(i);
        }
        Activity list = launch(RechargeDetailActivity.class, new Intent());
        waitForText(list, "+21.00元");
        PullToRefreshListView pull = list.findViewById(R.id.pullToRefreshListView);
        ListView lv = pull.getRefreshableView();
        // This count matches TripTest's 20 rows plus the load-more footer.
        assertEquals(21, lv.getCount());
        // A pull-down after a 22nd recharge shows +22.00元 but still holds one page, so the count
        // stays 21.
        recharge(22);
        drag(pull, 10, 1000);
        waitForText(list, "+22.00元");
        assertEquals(21, lv.getCount());
        // Inside the block synchronized on server, the scroll's page-2 load runs while the test
        // sleeps 9 seconds, and that load fails with the network error toast.
        synchronized (server) {
            drag(pull, 400, -3000);
            Thread.sleep(9000);
            waitForToast(list.getString(R.string.internet_error));
        }
        // Retrying loads page 2. With 22 records that adds two rows and drops the footer, so the
        // count is 22. The last row is the 1-yuan recharge.
        drag(pull, 400, -3000);
        idleUntil("page 2", () -> lv.getCount() == 22);
        assertEquals(1, ((RechargeData) lv.getItemAtPosition(21)).getAmount(), 0);
    }
}

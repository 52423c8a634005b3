/*
 * Builds an Alipay order string from the trade number, subject, price and mode, and runs
 * PayTask.pay on a new thread. The raw result is parsed into a map and posted to the given handler
 * as message what=1. The handler then deals with it on its own looper, as BaseActivity.payHandler
 * does.
 */
package com.renledex.app.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付：在子线程调用PayTask，结果解析成Map(resultStatus, memo, result)，以what=1发给handler
 */
public class AlipayUtils {

    /**
     * @param mode 1订单支付，2账户充值/保证金
     */
    public static void pay(Activity activity, String tradeNo, String price, String subject, int mode, final Handler handler) {
        final PayTask payTask = new PayTask(activity);
        // mode 1 gives the body 订单支付; any other mode gives 账户充值.
        final String orderInfo = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                + "\"&body=\"" + (mode == 1 ? "订单支付" : "账户充值") + "\"&total_fee=\"" + price
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // PayTask.pay blocks until the user finishes paying, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = payTask.pay(orderInfo, true);
                // Message.obtain binds the message to handler, so it is handled on that handler's
                // looper thread.
                Message.obtain(handler, 1, parseResult(result)).sendToTarget();
            }
        }).start();
    }

    /** resultStatus={..};memo={..};result={..} */
    private static Map<String, String> parseResult(String rawResult) {
        Map<String, String> map = new HashMap<String, String>();
        // Splitting resultStatus={9000};memo={};result={x} on "};" gives resultStatus={9000,
        // memo={ and result={x}. Each key is the text before "={". The value is what follows, with
        // a trailing } dropped, giving 9000, an empty memo and x. Items with no "={", or that
        // start with it, are skipped.
        for (String item : rawResult.split("\\};")) {
            int index = item.indexOf("={");
            if (index > 0) {
                String value = item.substring(index + 2);
                if (value.endsWith("}")) {
                    value = value.substring(0, value.length() - 1);
                }
                map.put(item.substring(0, index), value);
            }
        }
        return map;
    }
}

// Stand-in for the Alipay SDK: PayTask answers unpaid (6001) unless a test set the next answer, not the real SDK.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** One-shot: the next pay() answers with this resultStatus (e.g. "9000"). */
    public static void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    /**
     * Returns at once; the SDK opens Alipay's checkout instead.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResultStatus;
        nextResultStatus = null;
        if (status == null) {
            status = "6001";
        }
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "操作已经取消。" : "支付未完成") + "};result={}";
    }
}

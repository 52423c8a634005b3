/*
 * Starts a WeChat payment for a server-issued prepay id. It builds a PayReq with a fresh nonce and
 * a Unix-seconds timestamp, signs the fields with MD5 and sends the request through the SDK. The
 * result comes back to WXPayEntryActivity.
 */
package com.renledex.app.wxapi;

import android.content.Context;

import com.renledex.app.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付：用预支付id组装PayReq并签名后调起微信
 */
public class WeChatPayUtils {

    public static void pay(Context context, String prepayId) {
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 参数按key的ASCII码排序
        req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + Constants.API_KEY);

        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
        // A false return from sendReq is the only failure check, and it is reported as WeChat not
        // being installed.
        if (!api.sendReq(req)) {
            ToastUtils.show(context, "未安装微信");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte becomes two upper-case hex digits, so the 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

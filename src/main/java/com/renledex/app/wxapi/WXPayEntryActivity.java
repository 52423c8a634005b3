/*
 * Receives the pay result that WeChat sends back after WeChatPayUtils starts a payment. The intent
 * is handed to the SDK, which calls onResp, and the activity finishes itself after any response. A
 * success is passed to the listener held by BaseApplication; other codes only show a toast.
 */
package com.renledex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renledex.app.base.BaseApplication;
import com.renledex.app.listener.WechatPayListener;
import com.renledex.app.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused, and the new intent is
        // handled the same way as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, but they still finish the activity below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                WechatPayListener listener = BaseApplication.getInstance().getWechatPayListener();
                if (listener != null) {
                    listener.onSuccessPay();
                }
            } else if (resp.errCode == -2) {
                ToastUtils.show(this, "支付取消");
            } else {
                ToastUtils.show(this, "支付失败");
            }
        }
        finish();
    }
}

// Stand-in for the WeChat open SDK: no WeChat app here, so sendReq fails; handleIntent reads a pay response from extras. Not the real SDK.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(EXTRA_ERRCODE) || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                final int type = extras.getInt(EXTRA_COMMAND_TYPE);
                // Unlike the SDK, which builds a typed response such as PayResp, this stub passes
                // a bare BaseResp holding only type and errCode.
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = extras.getInt(EXTRA_ERRCODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

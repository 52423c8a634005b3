// Stand-in for the WeChat open SDK: base of responses from WeChat, not the real SDK.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}

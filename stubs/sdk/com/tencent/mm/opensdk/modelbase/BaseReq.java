// Stand-in for the WeChat open SDK: base of requests sent to WeChat, not the real SDK.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}

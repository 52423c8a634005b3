// Stand-in for the WeChat open SDK: command type constants, not the real SDK.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}

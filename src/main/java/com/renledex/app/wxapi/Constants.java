package com.renledex.app.wxapi;

/**
 * 微信支付的相关常量 
 */
public class Constants {

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_APP_ID";
    //微信支付分配的商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
    //微信支付API_KEY
	public static final String API_KEY = "YOUR_API_KEY";

}

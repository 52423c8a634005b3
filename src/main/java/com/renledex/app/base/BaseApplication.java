/*
 * Holds process-wide state: a static reference to itself set in onCreate, the Baidu location
 * client, the last known position and the WeChat pay listener. It also starts the push service.
 * getInstance returns null until onCreate has run, and VolleyManager depends on it to build its
 * queue.
 */
package com.renledex.app.base;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.igexin.sdk.PushManager;
import com.renledex.app.listener.WechatPayListener;
import com.renledex.app.utils.SharedPreferenceUtils;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public LocationClient mLocationClient;

    /**
     * Null until setCurrentLatLng is first called.
     */
    private LatLng currentLatLng;

    private WechatPayListener wechatPayListener;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mLocationClient = new LocationClient(this);
        PushManager.getInstance().initialize(this);
    }

    /**
     * The stored login token, or null when nobody is logged in.
     */
    public String getToken() {
        String token = (String) SharedPreferenceUtils.get(this, "user_token", "");
        // A stored empty string counts as logged out, so callers only test for null; VolleyManager
        // adds the token header only when this is not null.
        return token.length() == 0 ? null : token;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    public WechatPayListener getWechatPayListener() {
        return wechatPayListener;
    }

    public void setWechatPayListener(WechatPayListener wechatPayListener) {
        this.wechatPayListener = wechatPayListener;
    }
}

/*
 * Requests /service/config as soon as the screen is created and moves on whatever the outcome. A
 * reply with code 200 is stored in ConfigUtils, while any other code or a network error just skips
 * that step. The next screen is GuideActivity while the is_first preference is unset or true.
 * Otherwise it is MainActivity, which gets the intent_flag and order_id extras this screen was
 * started with.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.ConfigUtils;
import com.renledex.app.utils.SharedPreferenceUtils;

import org.json.JSONObject;

/**
 * Splash screen: loads the app's configuration, then opens the guide on the first start and the
 * map otherwise, passing on the page a push notification asked for.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initView();
    }

    @Override
    public void initView() {
        // No params are passed; the only header is the token, which VolleyManager adds when one is
        // stored.
        VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/config", null), null, this);
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {
        if (meta.getCode() == 200) {
            ConfigUtils.getInstance().getDataFromJson(result);
        }
        moveToNextPage();
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        moveToNextPage();
    }

    @Override
    public void onClick(View v) {
    }

    private void moveToNextPage() {
        Intent intent;
        // The default true sends a device with no stored is_first to the guide; nothing in this
        // class writes the flag.
        if ((Boolean) SharedPreferenceUtils.get(this, "is_first", true)) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            // Both extras are copied as they are and are null when this screen was started without
            // them.
            intent.putExtra("intent_flag", getIntent().getStringExtra("intent_flag"));
            intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
        }
        startActivity(intent);
        // Finishing keeps the back key from returning to the splash screen.
        finish();
    }
}

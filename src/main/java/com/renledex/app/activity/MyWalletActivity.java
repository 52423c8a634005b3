/*
 * Shows the wallet balance and links to recharge and to the recharge history. The balance cached
 * in SharedPreferences under "user_balance" is shown first. It is replaced when the GET to the
 * finance balance endpoint returns, and each successful reply also rewrites that cache, formatted
 * through df. A recharge started from here is opened for a result, and RESULT_OK triggers another
 * balance request.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.SharedPreferenceUtils;
import com.renledex.app.utils.ToastUtils;

import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity {
    private final static String TAG = "MyWalletActivity";
    TextView balanceTextView, recordTextView;
    ImageView backImageView;
    private final static int REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
        // Without a connection, only the cached balance stays on screen and no retry is scheduled.
        // onActivityResult is the only other place that requests the balance.
        if (NetWorkUtils.isConnected(getBaseContext())) {
            loadDataFromNetwork();
        } else {
            ToastUtils.show(this, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void initView()
    {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(getResources().getString(R.string.wallet));
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        backImageView.setOnClickListener(this);
        balanceTextView = (TextView) findViewById(R.id.balance_textView);
        recordTextView = (TextView) findViewById(R.id.record_textView);
        recordTextView.setVisibility(View.VISIBLE);
        recordTextView.setOnClickListener(this);
        findViewById(R.id.recharge_button).setOnClickListener(this);
        // Shows the last cached balance, or "¥0.00" when none has been stored, until the request
        // returns.
        balanceTextView.setText("¥" + SharedPreferenceUtils.get(this, "user_balance", "0.00"));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.recharge_button:
                Intent intent = new Intent(MyWalletActivity.this, RechargeActivity.class);
                // Only "intent_flag" is sent, whereas MyBondActivity also sends "deposit".
                // REQUEST_CODE brings the outcome back to onActivityResult.
                intent.putExtra("intent_flag", "MyWalletActivity");
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.back_imageView:
                finish();
                break;
            case R.id.record_textView:
                Intent intent1 = new Intent(this, RechargeDetailActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void loadDataFromNetwork()
    {
        // No parameters are added, so every call builds the same URL.
        VolleyManager.getInstance().getNetWorkData(
                Request.Method.GET, AppUtils.getFinanceRequestMapUrl("/service/balance", null), null, this);
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url)
    {
        // Replies are not matched against a URL, since this screen sends only the balance request.
        if (meta.getCode() == 200){
            double balance = result.optDouble("balance");
            balanceTextView.setText("¥" + df.format(balance));
            // The cache stores the formatted string, which initView reads the next time the screen
            // opens.
            SharedPreferenceUtils.put(MyWalletActivity.this, "user_balance", df.format(balance));
        } else {
            // A non-200 reply shows the server's message and leaves both the screen and the cache
            // unchanged.
            ToastUtils.show(this, meta.getMessage());
        }
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        ToastUtils.show(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recharge refreshes the balance without a connection check; a failed request
        // is reported by handleErrorBySelf.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {//充值成功
            loadDataFromNetwork();
        }
    }
}

/*
 * Shows the user's deposit and lets them either pay it or ask for it back. On resume, unless a
 * load has already succeeded or the caller said so, it GETs the deposit endpoint; the reply sets
 * dePositMoney, the amount text and the pay button. The button's label then serves as the screen's
 * state: the refund label opens a confirmation dialog whose confirm callback sends a DELETE to the
 * same path, and any other label opens RechargeActivity for a result. Replies to both requests
 * arrive in handleDataBySelf and are told apart by comparing the reply URL with the URL each
 * request built. A 401 opens LoginActivity, and a successful login reloads.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.listener.OrderEnsureListener;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.ToastUtils;
import com.renledex.app.view.OrderPayDialog;

import org.json.JSONObject;

public class MyBondActivity extends BaseActivity implements OrderEnsureListener
{
    private final static String TAG = "MyBondActivity";
    LinearLayout mainLinearLayout, errorLinearLayout;
    TextView bondTextView;
    /**
     * Starts from the "has_load" extra. Once true, onResume no longer fetches, and a successful
     * recharge then closes this screen with RESULT_OK.
     */
    boolean hasLoadData = false;//表示是否已经从网络获取过数据
    Button payButton;
    private OrderPayDialog returnBondDialog;
    /**
     * URL of the latest load request, kept so handleDataBySelf can match a reply to it. It
     * includes the location parameters, so each load builds it afresh.
     */
    private String currentUrl;
    private final static int REQUEST_CODE = 100;
    /**
     * Holds the paid amount when the deposit is active, and otherwise the amount still to pay. It
     * is also sent to RechargeActivity as "deposit".
     */
    private double dePositMoney = 0D;//保证金金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasLoadData = getIntent().getBooleanExtra("has_load", false);
        dePositMoney = getIntent().getDoubleExtra("deposit", 0D);
        setContentView(R.layout.activity_bond);
        initView();
    }

    @Override
    public void initView()
    {
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout_view);
        errorLinearLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
        findViewById(R.id.reload_button).setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("");
        findViewById(R.id.back_imageView).setOnClickListener(this);
        bondTextView = (TextView) findViewById(R.id.bond_textView);
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        // Before any load, the button shows only when the caller passed a positive deposit. A
        // successful load always makes it visible.
        if (dePositMoney > 0) {
            payButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.GONE);
        }
        // The dialog is built once with this activity as its OrderEnsureListener, so confirming it
        // calls ensureAction.
        returnBondDialog = OrderPayDialog.createDialog(this).setContent("您确定要退还保证金？")
                            .setImageView(R.mipmap.bond_icon).setButtonContent("确定").setListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from RechargeActivity or LoginActivity, until
        // a load succeeds.
        if (!hasLoadData) {
            loadDataFromNetwork();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pay_button:
                // The label set by the last reply decides the action. "申请退还" (apply for refund)
                // asks for confirmation; any other label, including the layout's initial one, goes
                // to payment.
                if(payButton.getText().toString().equals("申请退还")) {
                    returnBondDialog.show();
                } else {
                    Intent intent = new Intent(MyBondActivity.this, RechargeActivity.class);
                    intent.putExtra("intent_flag", "MyBondActivity");
                    intent.putExtra("deposit", dePositMoney);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            case R.id.reload_button:
                loadDataFromNetwork();
                break;
            case R.id.back_imageView:
                finish();
                break;
        }
    }

    private void loadDataFromNetwork()
    {
        if (NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            baseParam = AppUtils.getBaseHashMap();
            // Location is added only when the application holds a current position; otherwise the
            // request goes without it.
            if (BaseApplication.getInstance().getCurrentLatLng() != null){
                baseParam.put("longitude", String.valueOf(BaseApplication.getInstance().getCurrentLatLng().longitude));
                baseParam.put("latitude", String.valueOf(BaseApplication.getInstance().getCurrentLatLng().latitude));
            }
            currentUrl = AppUtils.getRequestMapUrl("/service/bicycle/deposit", baseParam);
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, currentUrl, null, this);
        } else {
            // Without a connection, the content is swapped for the reload layout, whose button
            // calls this method again.
            errorLinearLayout.setVisibility(View.VISIBLE);
            mainLinearLayout.setVisibility(View.GONE);
            ToastUtils.show(this, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url)
    {
        // A 200 counts as the load reply only if its URL equals currentUrl. A reply to an older
        // load or to the refund request falls through to the later branches.
        if (meta.getCode() == 200 && url.equals(currentUrl))
        {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorLinearLayout.setVisibility(View.GONE);
            // An active deposit shows the paid amount and offers a refund. An inactive one shows
            // zero, keeps the amount due in dePositMoney for the payment screen, and offers
            // payment.
            if (result.optBoolean("isActive")) {
                dePositMoney = result.optDouble("alreadyPaid");
                bondTextView.setText("¥" + df.format(dePositMoney));
                payButton.setBackgroundResource(R.drawable.shape_blue_button_corner);
                payButton.setText("申请退还");
            } else {
                dePositMoney = result.optDouble("toPaid");
                bondTextView.setText("¥0.00");
                payButton.setBackgroundResource(R.drawable.shape_button_corner);
                payButton.setText("立即缴纳");
            }
            payButton.setVisibility(View.VISIBLE);
            hasLoadData = true;//既然获取到数据表示该数据已从网络获取过
        }
        else if(meta.getCode() == 401 && url.equals(currentUrl)){
            ToastUtils.show(this, "请重新登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 200);
        }
        else if(meta.getCode() == 200 && url.equals(AppUtils.getRequestMapUrl("/service/bicycle/deposit", null))){
            ToastUtils.show(this, "保证金退还申请成功");
            bondTextView.setText("¥0.00");
            payButton.setBackgroundResource(R.drawable.shape_button_corner);
            payButton.setText("立即缴纳");
        }
        else
        {
            // Any other combination, including non-200 codes other than 401, shows the server's
            // message.
            ToastUtils.show(this, meta.getMessage());
        }
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        ToastUtils.show(this, error);
    }
    //请求退还保证金
    public void refundBondAction()
    {
        if (NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            // DELETE on the deposit path with no parameters is the refund request. Its reply is
            // matched in handleDataBySelf by this same URL.
            VolleyManager.getInstance().getNetWorkData(
                    Request.Method.DELETE, AppUtils.getRequestMapUrl("/service/bicycle/deposit", null), null, this);
        } else {
            ToastUtils.show(this, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // dePositMoney is concatenated as a raw double here rather than through df, so a
            // deposit of 99 shows as "¥99.0".
            bondTextView.setText("¥" + dePositMoney);
            payButton.setBackgroundResource(R.drawable.shape_blue_button_corner);
            payButton.setText("申请退还");
            // When the screen was opened with loaded data, or a load has succeeded, a payment also
            // closes it and reports RESULT_OK to the caller.
            if (hasLoadData) {
                setResult(RESULT_OK);
                finish();
            }
        } else if(requestCode == 200 && resultCode == RESULT_OK) {
            loadDataFromNetwork();
        }
    }

    @Override
    public void ensureAction()
    {
        // Closes the confirmation dialog if it is still open, then sends the refund request with
        // no further check.
        if (returnBondDialog != null && returnBondDialog.isShowing()) {
            returnBondDialog.dismiss();
        }
        refundBondAction();
    }
}

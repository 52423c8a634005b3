/*
 * Tops up the wallet or pays a deposit through Alipay or WeChat. A "deposit" extra of zero or more
 * fixes the amount and posts to the bail endpoint; otherwise the typed amount is checked and
 * posted to the balance endpoint. The reply starts Alipay with outTradNo or WeChat with a prepay
 * id, according to the type sent. Success, through either paySuccessAction or onSuccessPay, sets
 * RESULT_OK and closes the screen, which OrderDetailActivity answers by refreshing the balance.
 */
package com.renledex.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.alipay.AlipayUtils;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.listener.WechatPayListener;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.ToastUtils;
import com.renledex.app.wxapi.WeChatPayUtils;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements WechatPayListener {

    EditText moneyEditText;
    ImageView weChatImageView,aliPayImageView;
    /**
     * 100 is Alipay and 101 is WeChat, the same codes as OrderDetailActivity uses; Alipay is the
     * default.
     */
    private int  recharge_type = 100;
    /** The type that the pending request was sent with. */
    private int chargedType;
    /**
     * Only "MyBondActivity" changes the title and locks the amount field.
     */
    private String fromActivityName;
    private TextView rechargeTagTextView;
    /**
     * -1 means a plain recharge, and any value of zero or more means deposit mode. The mode
     * follows this value, not fromActivityName.
     */
    private double dePositMoney = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes over WeChat callbacks; the calling screen registers itself again in
        // onActivityResult.
        BaseApplication.getInstance().setWechatPayListener(this);
        fromActivityName = getIntent().getStringExtra("intent_flag");
        // Stays -1 when no extra is given, as with OrderDetailActivity's ensureAction.
        dePositMoney = getIntent().getDoubleExtra("deposit", -1D);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("充值");

        findViewById(R.id.back_imageView).setOnClickListener(this);
        findViewById(R.id.recharge_button).setOnClickListener(this);
        findViewById(R.id.alipay_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);

        moneyEditText = (EditText) findViewById(R.id.money_editText);
        aliPayImageView = (ImageView) findViewById(R.id.alipay_imageView);
        weChatImageView = (ImageView) findViewById(R.id.wechat_imageView);
        rechargeTagTextView = (TextView) findViewById(R.id.recharge_tag_textView);

        if(fromActivityName != null && fromActivityName.equals("MyBondActivity")) {
            titleTextView.setText("保证金支付");
            rechargeTagTextView.setText("支付金额");
            // Double concatenation shows, for example, 99.0 as "99.0元".
            moneyEditText.setText(dePositMoney + "元");
            moneyEditText.setEnabled(false);
            moneyEditText.setTextColor(getResources().getColor(R.color.balance_yellow));

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.recharge_button:
                // Only a plain recharge checks the input: empty text, a leading "." and values
                // under 1 are refused. For example, "0.99" is refused and "1" goes through.
                if(dePositMoney < 0) {
                    if(TextUtils.isEmpty(moneyEditText.getText().toString())) {
                        ToastUtils.show(this,"请输入充值金额");
                    } else {
                        if(moneyEditText.getText().toString().startsWith(".")) {
                            ToastUtils.show(this,"充值金额格式不正确");
                        } else {
                            if(Double.parseDouble(moneyEditText.getText().toString()) < 1) {
                                ToastUtils.show(this,"充值金额不能小于1元");
                            } else {
                                chargeAction();
                            }
                        }
                    }
                } else {
                    chargeAction();
                }
                break;
            case R.id.alipay_layout:
                recharge_type = 100;
                aliPayImageView.setBackgroundResource(R.mipmap.select_bg);
                weChatImageView.setBackgroundResource(R.mipmap.unselect_bg);
                break;
            case R.id.wechat_layout:
                recharge_type = 101;
                aliPayImageView.setBackgroundResource(R.mipmap.unselect_bg);
                weChatImageView.setBackgroundResource(R.mipmap.select_bg);
                break;

        }
    }

    private void chargeAction() {

        startProgressDialog("");
        // Rebuilt on every charge, so parameters from the previous mode don't linger.
        baseParam = AppUtils.getBaseHashMap();
        baseParam.put("type", String.valueOf(recharge_type));
        chargedType = recharge_type;

        // Any deposit passed in, 0 included, skipped validation in onClick, so it is paid as a
        // deposit.
        if(dePositMoney >= 0) {
            baseParam.put("amount", String.valueOf(dePositMoney));
            baseParam.put("body", "保证金充值");
            baseParam.put("type", String.valueOf(recharge_type));
            VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getFinanceRequestMapUrl("/service/bail/app", null), baseParam, this);
        } else {
            // The typed text is sent unchanged, for example "12.5".
            baseParam.put("amount", moneyEditText.getText().toString());
            baseParam.put("body", "账户充值");
            baseParam.put("type", String.valueOf(recharge_type));
            VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getFinanceRequestMapUrl("/service/balance/app", null), baseParam, this);
        }
    }

    @Override
    public void handleDataBySelf(MetaMode meta,JSONObject result, String requestUrl) {
        // Replies from both endpoints are treated alike; any code other than 200 only shows the
        // server message and keeps the screen open.
        if(meta.getCode() == 200) {

            // The branch follows the type that was sent, whatever is selected now.
            if(chargedType == 100) {
                String TradeNo = result.optString("outTradNo");
                if(dePositMoney >= 0) {
                    // The deposit amount comes from String.valueOf(double), for example "99.0". A
                    // plain recharge passes the typed text.
                    AlipayUtils.pay(this, TradeNo, String.valueOf(dePositMoney), TradeNo, 2, payHandler);
                } else {
                    AlipayUtils.pay(this, TradeNo, moneyEditText.getText().toString(), TradeNo, 2, payHandler);
                }
            } else if(chargedType == 101) {
                String prepayId = result.optJSONObject("wechatDto").optString("prepayId");
                WeChatPayUtils.pay(this, prepayId);
            }
        } else {
            ToastUtils.show(this,meta.getMessage());
        }
    }

    @Override
    public void handleErrorBySelf(String error, String requestUrl) {

    }

    /**
     * RESULT_OK is what makes OrderDetailActivity's request 100 refresh the balance.
     */
    @Override
    public void paySuccessAction() {
        if(dePositMoney >= 0) {
            ToastUtils.show(this,"保证金缴纳成功");
        } else {
            ToastUtils.show(this,"充值成功");
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSuccessPay() {
        // The WeChat result ends the same way as the Alipay path.
        paySuccessAction();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no other screen has registered since.
        if (BaseApplication.getInstance().getWechatPayListener() == this) {
            BaseApplication.getInstance().setWechatPayListener(null);
        }
        super.onDestroy();
    }
}

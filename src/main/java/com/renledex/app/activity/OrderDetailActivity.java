/*
 * Shows one rental order fetched by its id and, if it is unpaid, takes payment for it.
 * loadDataFromServer asks for the order, and handleDataBySelf fills the trip views; it shows the
 * payment choices unless the status is 300. The pay button posts to the bill endpoint with the
 * chosen method. The reply then settles a wallet payment at once, or starts Alipay or WeChat,
 * whose success callbacks both lead to orderDetailShow. When the wallet is short, the dialog opens
 * RechargeActivity (request 100), and a 401 opens LoginActivity (request 200). onActivityResult
 * then reloads the balance or the order. handleDataBySelf tells replies apart only by rebuilding
 * each request URL and comparing it with requestUrl.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.alipay.AlipayUtils;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.listener.OrderEnsureListener;
import com.renledex.app.listener.WechatPayListener;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.SharedPreferenceUtils;
import com.renledex.app.utils.ToastUtils;
import com.renledex.app.view.OrderPayDialog;
import com.renledex.app.wxapi.WeChatPayUtils;

import org.json.JSONObject;

/**
 * Shows one rental order and, while it is unpaid, pays it by wallet, Alipay or WeChat. It
 * registers itself as the app-wide WeChat pay listener, so the most recently created or returned
 * to listener receives the WeChat callback.
 */
public class OrderDetailActivity extends BaseActivity implements WechatPayListener,OrderEnsureListener {

    private static final String TAG = "OrderDetailActivity";
    /**订单id*/
    private String orderId;
    /**
     * Marks for the chosen payment method; only onClick switches them between select_bg and
     * unselect_bg.
     */
    private ImageView wechatImageView,walletImageView,alipayImageView;
    /**钱包余额*/
    private TextView balanceTextView,totalTextView,rentTextView,returnTextView,needPayTextView,freeTextView,payTimeTextView;
    /**支付按钮*/
    private Button payButton;
    /**支付的金额*/
    private double amount;
    /**支付宝100，微信101，钱包102*/
    private int payType = 102;
    /**提交支付时选的支付方式*/
    private int submitPayType;
    /**用户是否已支付*/
    private boolean isPay = true;
    /**用户钱包余额*/
    private double balance;
    /**
     * Taken from the "from_activity" extra. Only "MyTripActivity" makes returnAction just finish.
     */
    private String previousActivity;
    private RelativeLayout payRelativeLayout,topRelativeLayout;
    /**租借时间*/
    private TextView rentTimeTextView,returnTimeTextView;
    /**
     * Built once in initView with this as listener, so its confirm button reaches ensureAction.
     */
    private OrderPayDialog orderPayDialog;
    /**
     * Kept from the last bill reply that chose WeChat.
     */
    private String prepayId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered before any request goes out, so a WeChat result reaches this screen.
        // onActivityResult registers again after a child screen has taken over, and onDestroy
        // clears the registration.
        BaseApplication.getInstance().setWechatPayListener(this);
        orderId = getIntent().getStringExtra("order_id");
        previousActivity = getIntent().getStringExtra("from_activity");
        // The layout has to be set before initView, because findViewById returns views only after
        // that. initView has to run before the request, because the reply handler uses the views.
        setContentView(R.layout.activity_order_detail);

        initView();
        loadDataFromServer();

    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.top_bar_layout_view);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        titleTextView.setText("行程详情");
        payRelativeLayout = (RelativeLayout) findViewById(R.id.pay_money_layout);
        totalTextView = (TextView) findViewById(R.id.total_money_textView);
        //钱包
        findViewById(R.id.wallet_layout).setOnClickListener(this);
        //支付宝
        findViewById(R.id.alipay_layout).setOnClickListener(this);
        //微信
        findViewById(R.id.wechat_layout).setOnClickListener(this);
        //收费标准
        findViewById(R.id.rules_TextView).setOnClickListener(this);
        rentTextView = (TextView) findViewById(R.id.start_textView);
        returnTextView = (TextView) findViewById(R.id.end_textView);
        needPayTextView = (TextView) findViewById(R.id.need_money_textView);
        //起始时间
        rentTimeTextView = (TextView) findViewById(R.id.rent_time_textView);
        //还车时间
        returnTimeTextView = (TextView) findViewById(R.id.return_time_textView);
        //免费时间
        freeTextView = (TextView) findViewById(R.id.free_time_textView);
        //支付时间
        payTimeTextView = (TextView) findViewById(R.id.pay_time_textView);
        balanceTextView = (TextView) findViewById(R.id.balance_textView);
        walletImageView = (ImageView) findViewById(R.id.wallet_imageView);
        alipayImageView = (ImageView) findViewById(R.id.alipay_imageView);
        wechatImageView = (ImageView) findViewById(R.id.wechat_imageView);
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        orderPayDialog = OrderPayDialog.createDialog(this)
                .setContent("余额不足是否去充值?").setListener(this);

    }

    @Override
    public void handleDataBySelf(MetaMode meta,JSONObject result, String requestUrl) {

        // Re-enabled on every reply, because onClick disables the button before submitting.
        payButton.setEnabled(true);
        // The order reply is recognised by building the same URL as loadDataFromServer. Any change
        // to one URL has to be made in both places.
        if(meta.getCode() == 200 && requestUrl.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/" + orderId,null))) {

            JSONObject orderObject = result.optJSONObject("order");
            int status = orderObject.optInt("status");
            rentTextView.setText(orderObject.optString("startStation"));
            returnTextView.setText(orderObject.optString("endStation"));
            rentTimeTextView.setText(orderObject.optString("startTime"));
            returnTimeTextView.setText(orderObject.optString("endTime"));
            freeTextView.setText(orderObject.optInt("freeTime") + "分钟");
            payTimeTextView.setText(orderObject.optInt("outTime") + "分钟");
            // The balance comes from the top level of the result, not from the order object.
            balance = result.optDouble("balance");
            balanceTextView.setText("余额支付(¥" + balance + ")");
            amount = orderObject.optDouble("total_fee");

            if(status == 300) {//已支付
                orderDetailShow();
            } else {
                //显示支付
                payRelativeLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.rules_TextView).setVisibility(View.GONE);
                // Shows total_fee as the raw string, while orderDetailShow prints the double. For
                // example, "12.50" appears here as 12.50 but later as 12.5.
                needPayTextView.setText("合计：" + orderObject.optString("total_fee") + "元");
                isPay = false;

                //显示支付布局
                findViewById(R.id.pay_type_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.wallet_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.alipay_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.wechat_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.split_view).setVisibility(View.VISIBLE);

            }

            // Shown for both paid and unpaid orders.
            findViewById(R.id.station_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.rent_detail_layout).setVisibility(View.VISIBLE);

        } else if(meta.getCode() == 200 && requestUrl.equals(AppUtils.getFinanceRequestMapUrl("/service/bill/app/"+orderId,null))) {//提交订单返回

            // The branch follows the payment type that was submitted, whatever is selected now.
            if (meta.getCode() == 200 && submitPayType==102) {
                ToastUtils.show(this,"支付成功");
                orderDetailShow();
            }else if(meta.getCode() == 200&&submitPayType==100){
                // outTradNo is passed both as the trade number and as the fourth argument.
                // RechargeActivity passes 2 where this screen passes 1.
                String TradeNo = result.optString("outTradNo");
                AlipayUtils.pay(this, TradeNo, df.format(amount), TradeNo, 1, payHandler);
            }else if (meta.getCode() == 200&&submitPayType==101){
                // The payment ends in onSuccessPay, which reaches this screen only while it is the
                // registered WeChat listener.
                prepayId = result.optJSONObject("wechatDto").optString("prepayId");
                WeChatPayUtils.pay(this, prepayId);
            }

        } else if(meta.getCode() == 401 && (requestUrl.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/" + orderId,null))
                || requestUrl.equals(AppUtils.getFinanceRequestMapUrl("/service/bill/app/"+orderId,null)))) {
            // Request code 200 makes onActivityResult reload the order after a successful login.
            ToastUtils.show(this, "请重新登录");
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent,200);
        } else if(meta.getCode() == 200 && requestUrl.equals(AppUtils.getFinanceRequestMapUrl("/service/balance",null))) {
            // Reply to the balance refresh after a recharge. The new value is shown and stored,
            // df-formatted, under "user_balance".
            balance = result.optDouble("balance");
            balanceTextView.setText("余额支付(¥" + balance + ")");
            SharedPreferenceUtils.put(this,"user_balance",df.format(balance));
        } else {
            // Every other reply lands here, including a non-200 reply to the order load, which
            // closes the screen.
            ToastUtils.show(this,meta.getMessage());
            // A refused payment keeps the screen open so that it can be paid again.
            if(!requestUrl.equals(AppUtils.getFinanceRequestMapUrl("/service/bill/app/"+orderId,null))) {
                finish();
            }
        }
    }

    @Override
    public void handleErrorBySelf(String error, String requestUrl) {
        // Network errors close the screen only for the order load, so a failed payment can be
        // retried.
        payButton.setEnabled(true);
        ToastUtils.show(this,error);
        if(requestUrl.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/" + orderId,null))) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pay_button:
                // The wallet is chosen and cannot cover the order: for example, amount 5.0 against
                // balance 3.2 opens the recharge dialog instead of posting a bill.
                if( payType == 102 && amount > balance && orderPayDialog!=null&&!orderPayDialog.isShowing()){
                    orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.tip_icon);
                    orderPayDialog.setButtonContent("去充值");
                    orderPayDialog.show();
                }else{
                    // Disabled until handleDataBySelf or handleErrorBySelf answers, so one tap
                    // sends one bill.
                    payButton.setEnabled(false);
                    submitOrder();
                }
                break;
            case R.id.wallet_layout:
                walletImageView.setBackgroundResource(R.mipmap.select_bg);
                alipayImageView.setBackgroundResource(R.mipmap.unselect_bg);
                wechatImageView.setBackgroundResource(R.mipmap.unselect_bg);
                payType = 102;
                break;
            case R.id.alipay_layout:
                walletImageView.setBackgroundResource(R.mipmap.unselect_bg);
                alipayImageView.setBackgroundResource(R.mipmap.select_bg);
                wechatImageView.setBackgroundResource(R.mipmap.unselect_bg);
                payType = 100;
                break;
            case R.id.wechat_layout:
                walletImageView.setBackgroundResource(R.mipmap.unselect_bg);
                alipayImageView.setBackgroundResource(R.mipmap.unselect_bg);
                wechatImageView.setBackgroundResource(R.mipmap.select_bg);
                payType = 101;
                break;
            case R.id.back_imageView:
                returnAction();
                break;

        }
    }

    private void loadDataFromServer() {
        // Without a network connection only a toast appears, and nothing is requested.
        if(NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/orders/" + orderId, null), null, this);
        } else {
            ToastUtils.show(this,getResources().getString(R.string.no_internet));
        }
    }

    private void submitOrder() {

        startProgressDialog("");
        // A fresh base map for each submission, so no earlier parameters carry over.
        baseParam = AppUtils.getBaseHashMap();
        baseParam.put("amount",String.valueOf(amount));
        // A snapshot of the method, so that the reply is handled by the type that was sent.
        submitPayType = payType;
        baseParam.put("type",String.valueOf(payType));
        baseParam.put("body","畅骑订单支付");
        VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getFinanceRequestMapUrl("/service/bill/app/"+orderId,null), baseParam, this);
    }

    /**
     * Switches to the paid view: it hides every payment view, shows the double amount and sets
     * isPay. It is used for an order already paid, a wallet payment and the Alipay and WeChat
     * callbacks.
     */
    private void orderDetailShow() {
        findViewById(R.id.pay_type_layout).setVisibility(View.GONE);
        findViewById(R.id.wallet_layout).setVisibility(View.GONE);
        findViewById(R.id.alipay_layout).setVisibility(View.GONE);
        findViewById(R.id.wechat_layout).setVisibility(View.GONE);
        findViewById(R.id.split_view).setVisibility(View.GONE);
        payRelativeLayout.setVisibility(View.GONE);
        findViewById(R.id.rules_TextView).setVisibility(View.GONE);
        totalTextView.setVisibility(View.VISIBLE);
        totalTextView.setText("合计:"+amount+"元");
        isPay = true;
    }


    /**
     * Shared by the back icon and the back key.
     */
    private void returnAction() {
        if (previousActivity != null && previousActivity.equals("MyTripActivity")) {
            finish();
        } else {
            // Any other origin, a missing extra included, opens MainActivity carrying the order id
            // and the paid state, then closes this screen.
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("from_activity","OrderDetailActivity");
            intent.putExtra("order_id",orderId);
            intent.putExtra("isPay",isPay);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through returnAction and skips the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            returnAction();
            return false;
        } else {
            return super.onKeyDown(keyCode,event);
        }
    }

    /**
     * Runs the base activity's behaviour first, then shows the paid view.
     */
    @Override
    public void paySuccessAction() {
        super.paySuccessAction();
        ToastUtils.show(this,"支付成功");
        orderDetailShow();
    }

    /**
     * The WeChat listener callback, delivered only while this activity is registered.
     */
    @Override
    public void onSuccessPay() {
        ToastUtils.show(this,"支付成功");
        orderDetailShow();
    }

    /**
     * Confirm on the low-balance dialog. No "deposit" extra is passed, so RechargeActivity stays
     * in plain recharge mode, and request 100 triggers a balance refresh on RESULT_OK.
     */
    @Override
    public void ensureAction() {
        if (orderPayDialog!=null&&orderPayDialog.isShowing()){
            orderPayDialog.dismiss();
        }
        Intent intent = new Intent(this, RechargeActivity.class);
        intent.putExtra("intent_flag", "OrderDetailActivity");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RechargeActivity took the WeChat pay listener over while it was open.
        BaseApplication.getInstance().setWechatPayListener(this);
        // Request 100 is the recharge from ensureAction, which reloads the balance. Request 200 is
        // the login from a 401 reply, which reloads the order.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getFinanceRequestMapUrl("/service/balance", null), null, this);
        }else if (requestCode == 200 && resultCode == RESULT_OK) {
            loadDataFromServer();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it is still this activity, so a listener registered later stays in
        // place.
        if (BaseApplication.getInstance().getWechatPayListener() == this) {
            BaseApplication.getInstance().setWechatPayListener(null);
        }
        super.onDestroy();
    }
}

/*
 * Runs a bicycle rental screen for either a freshly scanned code or an existing order id. A
 * scanned code sends a POST to create an order. An order id is polled with a GET for its detail
 * every INTERVAL_TIME ms, scheduled from onResume, the reload icon and each successful response,
 * and cancelled in onPause and onDestroy. handleDataBySelf recognizes the return request by its
 * URL; any other response code picks either a RentDetailFragment or an ErrorFragment for the main
 * frame. A broadcast receiver reports failure or return through a code, and goBack uses orderId,
 * scanCode, code, unFinishOrder and the title to choose which extras MainActivity receives.
 */
package com.renledex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.fragment.ErrorFragment;
import com.renledex.app.fragment.RentDetailFragment;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.listener.OrderEnsureListener;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.ToastUtils;
import com.renledex.app.view.OrderPayDialog;

import org.json.JSONObject;

public class RentDetailActivity extends BaseActivity implements OrderEnsureListener {
    /**
     * Passed as the from_activity extra to OrderDetailActivity and MainActivity, so they receive
     * this screen's name.
     */
    private static String TAG = "RentDetailActivity";
    /**
     * Fragment 管理器
     */
    FragmentManager managerFragment;
    /**
     * 异常显示的界面
     */
    private ErrorFragment errorFragment;
    /**
     * title
     */
    private TextView titleTextView;

    /**
     * 重新加载按钮
     */
    private ImageView reloadImageView;


    /**
     * 30000 ms, so the order detail is refreshed every 30 seconds while polling is active.
     */
    private static final int INTERVAL_TIME = 30000;
    /**
     * 解析出二维码
     */
    private String scanCode;
    /**
     * 当前的订单id
     */
    private String orderId;
    /**
     * 是否有未完成的订单
     */
    private boolean unFinishOrder = false;
    /**
     * 是否由通知过来
     */
    private boolean isFromNotification = false;
    /**
     * arise error code
     */
    private int code = -1;
    /**
     * 保证金
     */
    private double deposit;
    /**
     * 更新数据的runnable
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling needs a known orderId and a connection. When offline the runnable is not
            // posted again, so polling stops until onResume or the reload icon posts it again.
            if (!TextUtils.isEmpty(orderId)) {
                if (NetWorkUtils.isConnected(getBaseContext())) {
                    VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/orders/detail/" + orderId, null), null, RentDetailActivity.this);
                    // Removing before posting keeps at most one pending refresh, even though
                    // several paths schedule it.
                    mHandler.removeCallbacks(refreshRunnable);
                    mHandler.postDelayed(refreshRunnable, INTERVAL_TIME);
                }
            }
        }
    };
    /**
     * advise user  dialog
     */
    private OrderPayDialog orderPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        managerFragment = getSupportFragmentManager();
        // The scan_code extra selects the new-rental mode and the order_id extra selects the
        // detail mode; initView checks scan_code first.
        scanCode = getIntent().getStringExtra("scan_code");
        orderId = getIntent().getStringExtra("order_id");
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        setContentView(R.layout.activity_rent_detail);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dingda.app.broadcast");
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the activity's whole life.
        registerReceiver(myReceiver, filter);
    }


    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        reloadImageView = (ImageView) findViewById(R.id.news_imageView);
        reloadImageView.setBackgroundResource(R.mipmap.reload_img);
        reloadImageView.setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        // A scan code starts a rental at once. An order id only opens the progress dialog here;
        // its detail request is sent by onResume, which runs after onCreate.
        if (!TextUtils.isEmpty(scanCode)) {
            titleTextView.setText("正在租车中...");
            loadDataFromServer();
        } else if (!TextUtils.isEmpty(orderId)) {
            titleTextView.setText("租车详情");
            if (NetWorkUtils.isConnected(getBaseContext())) {
                startProgressDialog("");
            } else {
                titleTextView.setText("异常提示");
                errorFragment = ErrorFragment.newInstance(0, "网络不可以,请检查");
                managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
            }
        }
        // The dialog is built once. Its icon and button texts are set only when a return request
        // fails.
        orderPayDialog = OrderPayDialog.createDialog(this).setContent("系统查询到您还没还车\n若有疑问，请联系客服").setListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is skipped when only a scan code is present, because orderId is filled in later
        // from the POST response.
        if (!TextUtils.isEmpty(orderId)) {
            if (NetWorkUtils.isConnected(getBaseContext())) {
                VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/orders/detail/" + orderId, null), null, RentDetailActivity.this);
                mHandler.removeCallbacks(refreshRunnable);
                mHandler.postDelayed(refreshRunnable, INTERVAL_TIME);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden, and onResume restarts it.
        mHandler.removeCallbacks(refreshRunnable);
    }

    private void loadDataFromServer() {
        if (NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            baseParam = AppUtils.getBaseHashMap();
            // The scanned string is sent as the code parameter of the POST that creates the order.
            baseParam.put("code", scanCode);
            VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getRequestMapUrl("/service/bicycle/order", baseParam), null, RentDetailActivity.this);
        } else {
            titleTextView.setText("异常提示");
            errorFragment = ErrorFragment.newInstance(0, "网络不可以,请检查");
            managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
        }
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {
        // A return response is recognized by rebuilding the URL the same way returnBicycleAction
        // does, so this relies on orderId not changing while that request is in flight.
        if (url.equals(AppUtils.getRequestMapUrl("/service/bicycle/order/finish/" + orderId, null))) {
            // On success the user is taken to OrderDetailActivity. Any other result shows the
            // dialog saying the bike is not returned, whose confirm button calls ensureAction.
            if (meta.getCode() == 200 && !TextUtils.isEmpty(orderId)) {
                ToastUtils.show(this, "还车成功");
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("from_activity", TAG);
                startActivity(intent);
            } else {
                orderPayDialog.getIconImageView().setBackgroundResource(R.mipmap.tip_icon);
                orderPayDialog.setCancelButtonContent("未还车");
                orderPayDialog.setButtonContent("联系客服");
                orderPayDialog.show();
            }
        } else {
            // For create and detail responses: 200 shows the detail, 201 an unfinished-order
            // error, and 202 either a completed return (orderId known) or a missing-deposit error.
            // 300 means an invalid code and 401 means not logged in; any other code is shown with
            // the server message.
            switch (meta.getCode()) {
                case 200:
                    titleTextView.setText("租车详情");
                    // Storing the id switches a scan-started screen into polling mode, because
                    // refreshRunnable, onResume and goBack all rely on orderId.
                    orderId = result.optJSONObject("orderDetail").optString("id");
                    managerFragment.beginTransaction().replace(R.id.main_frameLayout, RentDetailFragment.newInstance(result.optJSONObject("orderDetail"))).commit();
                    mHandler.removeCallbacks(refreshRunnable);
                    mHandler.postDelayed(refreshRunnable, INTERVAL_TIME);
                    break;
                case 201:
                    titleTextView.setText("异常提示");
                    errorFragment = ErrorFragment.newInstance(4, meta.getMessage());
                    managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                    break;
                case 202:
                    if (!TextUtils.isEmpty(orderId)) {
                        ToastUtils.show(this, "还车成功");
                        Intent intent = new Intent(this, OrderDetailActivity.class);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("from_activity", TAG);
                        startActivity(intent);
                    } else {
                        titleTextView.setText("异常提示");
                        errorFragment = ErrorFragment.newInstance(1, "您尚未缴纳保证金，无法租车");
                        managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                        // The deposit is kept for handleErrorMessage flag 1, which passes it to
                        // MyBondActivity.
                        deposit = result.optDouble("deposit");
                    }
                    break;
                case 300:
                    titleTextView.setText("异常提示");
                    errorFragment = ErrorFragment.newInstance(2, "此二维码非有效租车二维码");
                    managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                    break;
                case 401:
                    titleTextView.setText("异常提示");
                    errorFragment = ErrorFragment.newInstance(3, "出错了，用户未登录");
                    managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                    break;
                default:
                    titleTextView.setText("异常提示");
                    errorFragment = ErrorFragment.newInstance(meta.getCode(), meta.getMessage());
                    managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                    break;
            }
            // goBack reads this flag to send the unfinish extra when the rental began from a scan.
            if (meta.getCode() == 201) {
                unFinishOrder = true;
            }
            // The icon is enabled again only after a detail response, because onClick disabled it
            // before posting the refresh.
            if (url.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/detail/" + orderId, null))) {
                reloadImageView.setEnabled(true);
            }
        }
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        // Every request error, including a failed background poll, replaces the content with the
        // error fragment.
        titleTextView.setText("异常提示");
        errorFragment = ErrorFragment.newInstance(0, error);
        managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
        if (url.equals(AppUtils.getRequestMapUrl("/service/bicycle/orders/detail/" + orderId, null))) {
            reloadImageView.setEnabled(true);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                goBack();
                break;
            case R.id.news_imageView:
                startProgressDialog("");
                // The icon stays disabled until a detail response or error arrives, which blocks
                // repeated taps. Using post runs the refresh now instead of waiting 30 seconds.
                reloadImageView.setEnabled(false);
                mHandler.removeCallbacks(refreshRunnable);
                mHandler.post(refreshRunnable);
                break;

        }
    }

    /**
     * Flag 1 opens MyBondActivity with the deposit saved from a 202 response. Flag 3 opens login.
     * Every other flag leaves through goBack.
     */
    public void handleErrorMessage(int flag) {
        switch (flag) {
            case 1:
                Intent intent = new Intent(this, MyBondActivity.class);
                intent.putExtra("deposit",deposit);
                intent.putExtra("has_load", true);
                startActivityForResult(intent, 100);
                break;
            case 3:
                Intent intentUser = new Intent(this, LoginActivity.class);
                startActivityForResult(intentUser,200);
                break;
            default:
                goBack();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and 200 are not told apart, so any RESULT_OK from either child closes
        // this screen.
        if (resultCode == RESULT_OK){
            finish();
        }
    }

    /**
     * The branches are tried in order and only the first match starts MainActivity; the activity
     * finishes in every case. For example, a scan-started order with orderId set and no failure
     * broadcast passes the order id. When code is 0 an empty order id is sent. An order opened by
     * id, not from a notification and without an error title, matches no branch and simply
     * finishes.
     */
    public void goBack() {
        Intent intent = new Intent(this, MainActivity.class);
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(scanCode) && code != 0) {
            intent.putExtra("from_activity", TAG);
            intent.putExtra("order_id", orderId);
            startActivity(intent);
        } else if ((titleTextView.getText().equals("异常提示") && !TextUtils.isEmpty(orderId) && TextUtils.isEmpty(scanCode)) || code == 0) {
            intent.putExtra("from_activity", TAG);
            intent.putExtra("order_id", "");
            startActivity(intent);
        } else if (unFinishOrder && !TextUtils.isEmpty(scanCode)) {
            intent.putExtra("from_activity", TAG);
            intent.putExtra("unfinish", true);
            intent.putExtra("order_id", "");
            startActivity(intent);
        } else if (!TextUtils.isEmpty(orderId) && isFromNotification) {
            intent.putExtra("from_activity", TAG);
            intent.putExtra("order_id", orderId);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through goBack, so MainActivity gets the same extras as it
        // does from the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 还车
     */
    public void returnBicycleAction() {
        startProgressDialog("");
        // The result is handled by the first branch of handleDataBySelf, which matches this same
        // finish URL.
        VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getRequestMapUrl("/service/bicycle/order/finish/" + orderId, null), null, RentDetailActivity.this);
    }

    @Override
    public void ensureAction() {
        // Called through OrderEnsureListener from the dialog. It closes the dialog before
        // ACTION_CALL places the call, which needs the call-phone permission.
        if (orderPayDialog != null && orderPayDialog.isShowing()) {
            orderPayDialog.dismiss();
        }
        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
        startActivity(phoneIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any pending refresh is removed so the runnable cannot fire after destruction. The
        // unregister call pairs with the registration in onCreate.
        mHandler.removeCallbacks(refreshRunnable);
        unregisterReceiver(myReceiver);
    }


    /**
     * android 接受广播
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is stored for goBack, and is -1 when the extra is missing. 0 means the
            // rental failed and 200 means the bike was returned; any other value is only stored.
            code = intent.getIntExtra("code", -1);
            if (code == 0) {
                titleTextView.setText("异常提示");
                errorFragment = ErrorFragment.newInstance(4, "租车失败");
                managerFragment.beginTransaction().replace(R.id.main_frameLayout, errorFragment).commit();
                ToastUtils.show(context, "租车失败");
            } else if (code == 200) {
                ToastUtils.show(context, "还车成功");
                Intent intentMove = new Intent(context, OrderDetailActivity.class);
                intentMove.putExtra("order_id", orderId);
                intentMove.putExtra("from_activity", TAG);
                startActivity(intentMove);
            }

        }
    };
}

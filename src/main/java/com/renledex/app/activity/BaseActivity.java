/*
 * Gives every screen one shared progress dialog, a Handler that turns an Alipay result map into a
 * success hook or a toast, and three abstract hooks for subclasses to fill in. VolleyManager
 * closes the dialog before it calls handleDataBySelf or handleErrorBySelf. A screen that opens the
 * dialog with startProgressDialog before a request therefore does not have to close it. The dialog
 * is built lazily once and then reused, and onDestroy dismisses it so a closing screen leaves none
 * showing.
 */
package com.renledex.app.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every screen: the progress dialog, the Alipay result handler, and the callbacks that
 * VolleyManager hands each reply to.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Handler mHandler = new Handler();
    protected HashMap<String, String> baseParam;
    protected String currentURL;
    protected TextView titleTextView;
    /**
     * Always two decimals: 3.5 becomes 3.50 and 12 becomes 12.00.
     */
    protected DecimalFormat df = new DecimalFormat("0.00");
    protected SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Dialog progressDialog;

    /**
     * Receives the Alipay result map: 9000 paid, 8000 still being confirmed, anything else failed.
     */
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            String resultStatus = ((Map<String, String>) msg.obj).get("resultStatus");
            if ("9000".equals(resultStatus)) {
                paySuccessAction();
            } else if ("8000".equals(resultStatus)) {
                ToastUtils.show(BaseActivity.this, "支付结果确认中");
            } else {
                ToastUtils.show(BaseActivity.this, "支付失败");
            }
        }
    };

    public abstract void initView();

    public abstract void handleDataBySelf(MetaMode meta, JSONObject result, String url);

    public abstract void handleErrorBySelf(String error, String url);

    /**
     * Does nothing here; a screen that takes payments overrides it to act on a 9000 result.
     */
    public void paySuccessAction() {
    }

    /**
     * The dialog is created on the first call only; later calls change just its text, so repeated
     * calls never stack dialogs.
     */
    public void startProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.CustomProgressDialog);
            progressDialog.setContentView(R.layout.customprogressdialog);
            progressDialog.setCancelable(false);
        }
        ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
        // Skips showing once the activity is finishing, so no dialog is put up on a screen that is
        // closing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, which lets
     * VolleyManager call it after every reply.
     */
    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        stopProgressDialog();
        super.onDestroy();
    }
}

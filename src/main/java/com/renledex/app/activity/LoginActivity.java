/*
 * Signs a user in with a phone number and an SMS code. Two text watchers gate the buttons: the
 * validate button needs an 11-character number, and the login button also needs a 4-character
 * code. onClick then checks the number's prefix before calling getValidateCode or loginAction.
 * Both requests use the same path, so handleDataBySelf tells the replies apart by comparing the
 * URL with ValidateRequestUrl. A code reply starts the 60-second countdown on mHandler, while a
 * login reply stores the token and number in preferences, sets RESULT_OK and closes. onDestroy
 * removes the pending countdown callback.
 */
package com.renledex.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class LoginActivity extends BaseActivity {
    TextView titleTextView;
    Button validateButton;
    Button loginButton;
    EditText phoneEditText;
    EditText codeEditText;
    /**
     * Seconds left before the validate button is enabled again; reset to 60 whenever a code is
     * sent.
     */
    int countDownTime = 60;
    /**
     * URL of the last SMS code request, kept so handleDataBySelf can recognise its reply; until
     * the first request it stays empty, so every reply is treated as a login reply.
     */
    private String ValidateRequestUrl="";
    /**
     * Each run decrements first and then shows the value, so starting from 60 the button reads 59
     * down to 0. It re-posts itself every 1000 ms, and the run after 0 restores the label and
     * enables the button.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownTime--;
            if (countDownTime > -1) {
                // The button stays disabled while counting, so a second code cannot be requested
                // until the count ends.
                validateButton.setEnabled(false);
                validateButton.setBackgroundResource(R.drawable.shape_white_green_color);
                validateButton.setText(countDownTime + "秒");
                mHandler.postDelayed(countDownRunnable, 1000);
            } else {
                validateButton.setText("验证");
                validateButton.setEnabled(true);
                validateButton.setBackgroundResource(R.drawable.shape_blue_button_corner);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.back_imageView).setOnClickListener(this);
        validateButton = (Button) findViewById(R.id.validate_button);
        validateButton.setOnClickListener(this);
        validateButton.setEnabled(false);

        phoneEditText = (EditText) findViewById(R.id.phone_code_editText);
        codeEditText = (EditText) findViewById(R.id.validate_code_editText);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An 11-character number enables validate, and also login if the code already has
                // 4 characters; any other length disables both, even when the code is complete.
                if (charSequence != null && charSequence.length() == 11) {
                    validateButton.setEnabled(true);
                    validateButton.setBackgroundResource(R.drawable.shape_green_button_corner);
                    if (codeEditText.getText().toString().length() == 4) {
                        loginButton.setEnabled(true);
                        loginButton.setBackgroundResource(R.drawable.shape_green_button_corner);
                    }
                } else {
                    validateButton.setEnabled(false);
                    validateButton.setBackgroundResource(R.drawable.shape_white_green_color);
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.shape_white_green_color);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    phoneEditText.setBackgroundResource(R.drawable.shape_edit_corner);
                } else {
                    phoneEditText.setBackgroundResource(R.drawable.shape_edit_default_corner);
                }
            }
        });
        // Prefills the device's line number, dropping the first three characters when it contains
        // "+86", so "+86" followed by 11 digits leaves the 11 digits. The watcher is added before
        // this setText, so it runs and updates the buttons for the prefilled number.
        String num = getLocalPhoneNum();
        if (num != null && num.indexOf("+86") != -1) {
            phoneEditText.setText(getLocalPhoneNum().substring(3));
        } else {
            phoneEditText.setText(num);
        }
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This mirrors the phone watcher from the code side, so filling the two fields in
                // either order enables login.
                if (charSequence != null && charSequence.length() == 4 && phoneEditText.getText().toString().length() == 11) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.shape_green_button_corner);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setBackgroundResource(R.drawable.shape_white_green_color);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    codeEditText.setBackgroundResource(R.drawable.shape_edit_corner);
                } else {
                    codeEditText.setBackgroundResource(R.drawable.shape_edit_default_corner);
                }
            }
        });
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("登录注册");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.validate_button:
                // Beyond the length check the number must start with 1 but not 12: a number
                // starting 13 passes, while one starting 12 gets a format toast and no request.
                if (phoneEditText.getText().toString().startsWith("1") && !phoneEditText.getText().toString().startsWith("12")) {
                    startProgressDialog("");
                    getValidateCode();
                } else {
                    ToastUtils.show(LoginActivity.this, "手机号码格式不对");
                    return;
                }
                break;
            case R.id.login_button:
                // The keyboard is closed before the check, so it hides even when the number is
                // rejected.
                AppUtils.closeKeyboard(this);
                if (phoneEditText.getText().toString().startsWith("1") && !phoneEditText.getText().toString().startsWith("12")) {
                    loginAction();
                } else {
                    ToastUtils.show(LoginActivity.this, "手机号码格式不对");
                    return;
                }
                break;
            case R.id.back_imageView:
                finish();
                break;
            default:
                break;

        }
    }

    private String getLocalPhoneNum() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null; initView's null check then passes it to setText
        // unchanged.
        return tm.getLine1Number();
    }

    private void getValidateCode() {
        if (NetWorkUtils
                .isConnected(getBaseContext())) {
            baseParam=AppUtils.getBaseHashMap();
            baseParam.put("mobile",phoneEditText.getText().toString());
            currentURL="/login/sms";
            // Saved so the reply can be matched by URL; this GET carries the mobile number in the
            // query rather than a body.
            ValidateRequestUrl=AppUtils.getLoginRequestMapUrl("/login/sms",baseParam);
            VolleyManager.getInstance().getNetWorkData(Request.Method.GET, ValidateRequestUrl,null,this);
        } else {
            ToastUtils.show(LoginActivity.this,getResources().getString(R.string.no_internet));
        }
    }

    private void loginAction(){
        if(NetWorkUtils
                .isConnected(getBaseContext())){
            startProgressDialog("");
            baseParam=AppUtils.getBaseHashMap();
            baseParam.put("mobile",phoneEditText.getText().toString());
            baseParam.put("code",codeEditText.getText().toString());
            // Login posts the same path with the values in the body, so its URL
            // differs from ValidateRequestUrl.
            VolleyManager.getInstance().getNetWorkData(Request.Method.POST, AppUtils.getLoginRequestMapUrl("/login/sms",null),baseParam,this);
        }else{
            ToastUtils.show(LoginActivity.this, getResources().getString(R.string.no_internet));
        }
    }

    private void getUserInfo(JSONObject result){
            // The token from the login reply and the typed number are stored under user_token and
            // user_name.
            SharedPreferenceUtils.put(LoginActivity.this, "user_token", result.optString("token"));
            SharedPreferenceUtils.put(LoginActivity.this, "user_name", phoneEditText.getText().toString());
    }
    @Override
    public void handleDataBySelf(MetaMode metaMode, JSONObject result,String url) {
        // URL equality is the only way the two replies are told apart; anything that does not
        // match is handled as a login reply.
        if (url.equals(ValidateRequestUrl)) {
            if (metaMode.getCode() == 200) {
                // Reset before posting, so a send after a finished countdown starts again from 60.
                countDownTime=60;
                mHandler.post(countDownRunnable);
                ToastUtils.show(LoginActivity.this, "验证码发送成功");
            } else {
                // Code failures read "msg" while login failures read "error", both defaulting to
                // an empty toast text.
                ToastUtils.show(LoginActivity.this,result.optString("msg", ""));
            }
        }else{
            if(metaMode.getCode()==200){
                getUserInfo(result);
                // RESULT_OK lets a caller such as FundDetailActivity reload after sign-in.
                setResult(RESULT_OK);
                ToastUtils.show(LoginActivity.this, "登录成功");
                finish();
            }else{
                ToastUtils.show(LoginActivity.this,result.optString("error", ""));
            }
        }
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        ToastUtils.show(LoginActivity.this,error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a running countdown from touching the buttons after the
        // activity is destroyed.
        if(countDownRunnable!=null){
            mHandler.removeCallbacks(countDownRunnable);
        }
    }
}

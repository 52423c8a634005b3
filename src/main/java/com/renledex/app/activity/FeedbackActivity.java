/*
 * Collects free-text feedback and posts it to the server along with the device's current
 * coordinates, model and OS version. A submit click copies the text into feedBackStr and checks
 * it. submitFeedBack then builds the request from that field. The reply arrives in
 * handleDataBySelf or handleErrorBySelf: a 200 code closes the screen, and any other outcome shows
 * a toast and leaves the typed text in place.
 */
package com.renledex.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.ToastUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private EditText feedBackEditText;
    /**
     * Holds the text read at the last submit click; submitFeedBack reads this field rather than
     * the EditText, so it must be set before that call.
     */
    private String feedBackStr;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }
    @Override
    public void initView() {
        titleTextView= (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(getResources().getString(R.string.feedback));

        findViewById(R.id.submit_button).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        feedBackEditText= (EditText) findViewById(R.id.feedback_editText);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_button:
                this.feedBackStr=feedBackEditText.getText().toString();
                // Empty text stops here with a toast, so no request is sent for blank feedback;
                // text made only of spaces has non-zero length and still goes through.
                if(TextUtils.isEmpty(feedBackStr)){
                    ToastUtils.show(FeedbackActivity.this,"请输入您要反馈的内容");
                    return;
                }else{
                    submitFeedBack();
                }
                break;
            case R.id.back_imageView:
                finish();
                break;
        }
    }

    /**
     * 软件反馈
     */
    private void submitFeedBack() {
        // Without a connection nothing is sent and only a toast is shown.
        if (NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            baseParam=AppUtils.getBaseHashMap();
            baseParam.put("content",feedBackStr);
            baseParam.put("longitude",String.valueOf(BaseApplication.getInstance().getCurrentLatLng().longitude));
            baseParam.put("latitude",String.valueOf(BaseApplication.getInstance().getCurrentLatLng().latitude));
            baseParam.put("phoneType", android.os.Build.MODEL);//当前手机型号
            // systemType joins the API level and the release name with a comma, so API level 30
            // with release "11" gives "30,11".
            baseParam.put("systemType", Build.VERSION.SDK_INT+","+ android.os.Build.VERSION.RELEASE);//当前系统型号
            // A POST with the body in baseParam and a URL built with null params; the response
            // comes back through handleDataBySelf or handleErrorBySelf.
            VolleyManager.getInstance().getNetWorkData(Request.Method.POST,AppUtils.getFeedBackRequestMapUrl("/service/comments",null), baseParam,this);
        } else {
            ToastUtils.show(FeedbackActivity.this,getResources().getString(R.string.no_internet));
        }
    }
    @Override
    public void handleDataBySelf(MetaMode metaMode, JSONObject result,String url) {
        // Only code 200 counts as success and closes the screen; any other code shows the server's
        // "msg" text, which optString turns into an empty string when the field is absent.
        if(metaMode.getCode()== 200){
            ToastUtils.show(FeedbackActivity.this,"意见提交成功!");
            finish();
        }else {
            ToastUtils.show(FeedbackActivity.this,result.optString("msg"));
        }
    }

    @Override
    public void handleErrorBySelf(String error,String url) {
        ToastUtils.show(FeedbackActivity.this,error);
    }
}

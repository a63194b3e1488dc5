/*
 * Handles the first step of sign-in, where the user enters an 11-digit phone number, prefilled
 * from the last number saved in shared preferences. The login button is enabled only while the
 * field holds exactly PHONE_LENGTH characters. On confirm the number is saved. Numbers starting
 * with "20" then open UserLoginPwdActivity directly. Other numbers first request a verification
 * code and open that screen only if the request succeeds. When that screen returns RESULT_OK under
 * request code 1, this one finishes too.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.UserVerCodeEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.SharedPrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class UserLoginPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * MyHandler holds this screen only through a weak reference, so queued messages do not keep a
     * closed activity in memory.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_phone);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // The default "" keeps phoneStr non-null for the length check in initView.
        phoneStr = SharedPrefUtil.getString(mContext, "phone", "");
    }

    EditText phoneEt;
    TextView agreeTv;
    ImageButton loginIv;

    private void initView() {
        phoneEt = findViewById(R.id.user_login_phone_et);
        phoneEt.setText(phoneStr);
        agreeTv = findViewById(R.id.user_login_phone_bottom_tv2);
        // The HTML markup underlines the agreement title inside the brackets.
        agreeTv.setText(Html.fromHtml("《<u>用户协议条款</u>》"));
        loginIv = findViewById(R.id.user_login_phone_iv);

        // The watcher is attached after the prefill, so the button state for the saved number is
        // set here once.
        if (phoneStr.length() == PHONE_LENGTH) {
            loginIv.setEnabled(true);
        } else {
            loginIv.setEnabled(false);
        }

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // phoneStr is refreshed on every edit. For example, 10 characters disable the
                // button and an 11th enables it.
                phoneStr = phoneEt.getText().toString();

                if (phoneStr.length() == PHONE_LENGTH) {
                    loginIv.setEnabled(true);
                } else {
                    loginIv.setEnabled(false);
                }
            }
        });
        findViewById(R.id.user_login_phone_bottom_tv1).setOnClickListener(this);
        findViewById(R.id.user_login_phone_bottom_tv2).setOnClickListener(this);
        loginIv.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        KeyBoardUtil.hideKeyBoard(this);
        // Cancels the requests tagged with this activity, so the callbacks in httpToGetCode do not
        // run once the screen is no longer visible.
        OkGo.getInstance().cancelTag(this);
        super.onStop();
    }

    /**
     * The rule checks length only, not digits. Both the button state and onClick compare against
     * this value.
     */
    static final int PHONE_LENGTH = 11;
    String phoneStr;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_login_phone_bottom_tv1:
            case R.id.user_login_phone_bottom_tv2:
                // Both bottom texts open the same user agreement page.
                goWebUrl("用户协议", Constant.HELP_URL_YongChe_XieYi, true);
                break;
            case R.id.user_login_phone_iv:
                // The field is read again here rather than trusting phoneStr, and the empty and
                // wrong-length cases stop before anything is saved.
                phoneStr = phoneEt.getText().toString();
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast("手机号不能为空");
                    phoneEt.setFocusable(true);
                }else if (phoneStr.length() != PHONE_LENGTH) {
                    showToast("请输入正确的手机号码(" + PHONE_LENGTH + "位)");
                    phoneEt.setFocusable(true);
                } else {
                    KeyBoardUtil.hideKeyBoard(this);
                    SharedPrefUtil.saveString(mContext, "phone", phoneStr);

                    // A number starting with "20" skips the code request and goes straight to the
                    // password screen. Either way the number has already been saved.
                    if (phoneStr.startsWith("20")) {
                        goActivityForResult(UserLoginPwdActivity.class, 1);
                    }else{
                        httpToGetCode();
                    }
                }

                break;
        }
    }

    /**
     * 获取验证码
     */
    private void httpToGetCode() {
        showDialog();
        // The request is a GET, with the parameters appended to the URL by HttpUtil.getParams.
        HashMap<String, String> params = getHttpDataMap();
        params.put("phoneNumber", phoneStr);
        OkGo.<String>get(Constant.HTTP_URL_MEMBER_GET_VERCODE + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        UserVerCodeEntity entity = GsonUtil.parseJsonWithGson(s, UserVerCodeEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                // isFirst is saved only when the response carries data. Otherwise
                                // the previously stored value stays.
                                if (entity.data != null) {
                                    SharedPrefUtil.saveBoolean(mContext, "isFirst", entity.data.isFirst);
                                }
                                goActivityForResult(UserLoginPwdActivity.class, 1);
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            showToast(getString(R.string.server_date_error));
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        showToast(R.string.http_no_net_tip);
                        closeDialog();
                        LogUtil.e("onError -->" + e.toString());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both goActivityForResult calls, so a successful return from
        // either path closes this screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish();
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<UserLoginPhoneActivity> mActivity;

        public MyHandler(UserLoginPhoneActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserLoginPhoneActivity activity = mActivity.get();
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }

        }
    }

}

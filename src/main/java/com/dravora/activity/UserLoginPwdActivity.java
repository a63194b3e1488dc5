/*
 * Logs the user in with a verification code sent to the phone number stored in shared preferences.
 * A countdown driven by MyHandler messages hides the send-code button while it runs; it starts on
 * creation and restarts whenever a code request gets a response. Login chains three GET requests:
 * the login call yields memberId and tokenId, httpGetUserInfo returns the user entity, and the
 * order-info request decides the outcome. Only when that last request succeeds is the user stored,
 * broadcasts sent and the activity finished with RESULT_OK. Every request is tagged with the
 * activity so onDestroy can cancel it along with any queued countdown ticks.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.UserInfoEntity;
import com.dravora.entity.UserLoginEntity;
import com.dravora.entity.UserVerCodeEntity;
import com.dravora.service.MainService;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.PJSdkUtil;
import com.dravora.util.SharedPrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class UserLoginPwdActivity extends BaseActivity implements View.OnClickListener {
    /** 发送验证码更新时间 */
    private static final int REFRESH_TIME = 0;
    /** 验证码位数 */
    private static final int CODE_LENGTH = 6;

    /**
     * Queued countdown messages go through a handler that holds the activity only weakly, so they
     * can outlive the screen without keeping it in memory.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Read once from the shared preferences key "phone"; when that key is absent the value stays
     * empty, and goLogin then sends no request and shows no toast.
     */
    String phoneStr;
    /**
     * Written by the text watcher and again in goLogin, so httpUserLogin sends whatever the field
     * held at the moment of the click.
     */
    String codeStr;
    TextView phoneTipTv;
    /** 验证码输入 */
    EditText codeEt;
    TextView codeTv;
    Button codeBtn;
    Button loginBtn;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_pwd);
        initVariable();
        initView();
        initTimer();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        phoneStr = SharedPrefUtil.getString(mContext, "phone", "");
    }

    private void initView() {
        phoneTipTv = (TextView) findViewById(R.id.user_login_pwd_tv2);
        codeEt = (EditText) findViewById(R.id.user_login_pwd_et);
        codeTv = (TextView) findViewById(R.id.user_login_pwd_code_tv);
        codeBtn = (Button) findViewById(R.id.user_login_pwd_code_btn);
        loginBtn = (Button) findViewById(R.id.user_login_pwd_go_btn);
        phoneTipTv.setText(String.format(getString(R.string.user_login_pwd_msg1), phoneStr));
        codeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The login button is enabled at exactly CODE_LENGTH characters; five or seven
                // characters leave it disabled.
                codeStr = codeEt.getText().toString();
                if (codeStr.length() == CODE_LENGTH) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        loginBtn.setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        KeyBoardUtil.showKeyboard(this);
    }

    private void initTimer() {
        // The count starts at 60, and the first tick arrives one second later, when MyHandler
        // takes over the counting.
        Message m = mHandler.obtainMessage(REFRESH_TIME);
        m.arg1 = 60;
        mHandler.sendMessageDelayed(m, 1000);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_login_pwd_code_btn:
            goGetCode();
            break;
        case R.id.user_login_pwd_go_btn:
            goLogin();
            break;
        default:
            break;
        }
    }

    private void goGetCode() {
        // The progress dialog opened here is closed in both callbacks before anything else is
        // shown.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("phoneNumber", phoneStr);
        OkGo.get(Constant.HTTP_URL_MEMBER_GET_VERCODE + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        UserVerCodeEntity verCodeEntity = GsonUtil.parseJsonWithGson(s,
                                UserVerCodeEntity.class);
                        if (verCodeEntity != null) {
                            if ("10000".equals(verCodeEntity.status)) {
                                SharedPrefUtil.saveBoolean(mContext, "isFirst",
                                        verCodeEntity.data.isFirst);
                                showToast("发送验证码成功");
                            } else {
                                doErrorCode(verCodeEntity.status, verCodeEntity.msg);
                            }
                        } else {
                            showToast("出错");
                        }
                        // This runs after any response that arrives, whether the status is an
                        // error or the body cannot be parsed, but not on a network failure.
                        // Clearing queued ticks first keeps two countdown chains from running at
                        // once, and the count starts again from 60.
                        if (mHandler != null) {
                            mHandler.removeMessages(REFRESH_TIME);
                        }
                        initTimer();
                    }

                    @Override public void onError(Call call, Response response, Exception e) {
                        showToast(R.string.http_no_net_tip);
                        closeDialog();
                        LogUtil.e("onError -->" + e.toString());
                    }
                });
    }

    /**
     * The button is enabled only at six characters, yet this still rejects an empty code; with no
     * stored phone number the click is ignored.
     */
    private void goLogin() {
        codeStr = codeEt.getText().toString();
        if (!TextUtils.isEmpty(phoneStr)) {
            if (TextUtils.isEmpty(codeStr)) {
                showToast("验证码不能为空");
                codeEt.setFocusable(true);
            } else {
                KeyBoardUtil.hideKeyBoard(this);
                httpUserLogin();
            }
        }
    }

    private void httpUserLogin() {
        // The dialog stays open across the whole chain of login, user-info and order-info
        // requests. Each failure branch closes it, and on full success httpGetAppInitOrderInfo
        // closes it.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("phoneNumber", phoneStr);
        params.put("verifyCode", codeStr);
        OkGo.get(Constant.HTTP_URL_MEMBER_LOGIN + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("登录 onSuccess-->");
                        final UserLoginEntity entity = GsonUtil.parseJsonWithGson(s,
                                UserLoginEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                // The memberId and tokenId from the login response go to
                                // httpGetUserInfo, whose callback supplies the entity that the
                                // order-info request reuses.
                                httpGetUserInfo(entity.data.memberId, entity.data.tokenId,
                                        new getUserInfoCallBack() {
                                            @Override
                                            public void onSuccess(UserInfoEntity userInfoEntity) {
                                                httpGetAppInitOrderInfo(userInfoEntity);
                                            }

                                            @Override public void onError(String code,
                                                    String errMsg) {
                                                closeDialog();
                                                doErrorCode(code, errMsg);
                                            }
                                        });
                            } else {
                                closeDialog();
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            LogUtil.e("服务器数据异常-->");
                            closeDialog();
                            showToast("登录失败");
                        }
                    }

                    @Override public void onError(Call call, Response response, Exception e) {
                        showToast(R.string.http_no_net_tip);
                        closeDialog();
                        LogUtil.e("onError -->" + e.toString());
                    }
                });
    }

    /**
     * Login counts as successful only at this step, so a failure here leaves the user unsaved and
     * the screen open even though the earlier requests passed.
     */
    private void httpGetAppInitOrderInfo(final UserInfoEntity userInfoEntity) {
        HashMap<String, String> params = getHttpDataMap();
        params.put("memberId", userInfoEntity.realmGet$memberId());
        params.put("tokenId", userInfoEntity.realmGet$tokenId());
        OkGo.get(Constant.HTTP_URL_MEMBER_GET_ORDER_INITINFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("onSuccess -->" + s);
                        // Closed before parsing so that every branch below, including an
                        // unparsable body, ends with the dialog gone.
                        closeDialog();
                        AppInitOrderInfoEntity entity = GsonUtil.parseJsonWithGson(s,
                                AppInitOrderInfoEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                showToast("登录成功");
                                // The raw response body is cached under "initOrderInfo", not the
                                // parsed entity. The user is then saved, the service task queued,
                                // the SDK initialised and both broadcasts sent, and finish runs
                                // last after RESULT_OK is set for the caller.
                                SharedPrefUtil.saveString(mContext, "initOrderInfo", s);
                                DbUtil.insertUserInfo(userInfoEntity);
                                MainService.newTask(4);
                                PJSdkUtil.init(mContext);
                                sendLocalBroadcast("com.dravora.userinfo.change");
                                sendLocalBroadcast("com.dravora.userlogin.success");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            LogUtil.e("服务器数据异常-->");
                            showToast("登录失败");
                        }
                    }

                    @Override public void onError(Call call, Response response, Exception e) {
                        LogUtil.e("onError -->" + e.toString());
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * Removing queued ticks stops the handler from touching views after destruction, and cancelTag
     * aborts the in-flight requests that were started with tag(this).
     */
    @Override protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_TIME);
        }
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Being static, the handler holds no implicit reference to the activity; each message carries
     * the seconds remaining in arg1.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UserLoginPwdActivity> mActivity;

        public MyHandler(UserLoginPwdActivity activity) {
            mActivity = new WeakReference<UserLoginPwdActivity>(activity);
        }

        @Override public void handleMessage(Message msg) {
            final UserLoginPwdActivity activity = mActivity.get();
            // Once the activity has been collected, the message gets the default handling and no
            // new tick is posted, which ends the chain.
            if (activity == null) {
                super.handleMessage(msg);
            } else if (msg.what == REFRESH_TIME) {
                // For example, the first message carries 60, shows 59 and reposts 59. The message
                // carrying 1 decrements to 0, hides the text and brings the send button back about
                // 60 seconds after the start.
                int secondsLeft = msg.arg1;
                secondsLeft--;
                if (secondsLeft > 0) {
                    activity.codeTv.setText(String.format(
                            activity.getString(R.string.user_login_pwd_msg2), secondsLeft));
                    activity.codeTv.setVisibility(View.VISIBLE);
                    activity.codeBtn.setVisibility(View.INVISIBLE);
                    Message m = obtainMessage(REFRESH_TIME);
                    m.arg1 = secondsLeft;
                    sendMessageDelayed(m, 1000);
                } else {
                    activity.codeTv.setVisibility(View.INVISIBLE);
                    activity.codeBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}

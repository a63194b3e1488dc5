/*
 * Runs the order payment screen, which pays one order from the account balance, Alipay or WeChat.
 * onCreate reads the order fields from the launching intent and binds the views. For two order
 * types it asks the server how much of the balance can be used, and that reply picks the default
 * method. The pay button sends a request for the method held in currentPos, and clickBg is the
 * only place that changes it. Balance replies are judged inline, Alipay results come back through
 * MyHandler and WeChat results arrive as local broadcasts, and all three end in doSuccessTask or
 * doErrorTask.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AccountNewPayYueEntity;
import com.dravora.entity.PayWeChatEntity;
import com.dravora.entity.PayZFBEntity;
import com.dravora.entity.UserInfoEntity;
import com.dravora.util.AppUtil;
import com.dravora.util.ArithUtil;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.PayResult;
import com.dravora.util.StringUtil;
import com.dravora.util.ThreadPoolUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class AccountPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that goAliPay sends and MyHandler.handleMessage matches on; the two sides only
     * need to agree on the value.
     */
    private static final int ALI_PAY = 0;
    /**
     * 当前的支付方式
     */
    public int currentPos;
    /**
     * These three values double as indices into selectIcons, checkIcons and payTexts, so the array
     * order built in initData must stay balance, Alipay, WeChat.
     */
    public static final int YU_E = 0;
    public static final int ZHIFUBAO = 1;
    public static final int WECHAT = 2;
    /**
     * Created while the activity is constructed on the main thread, so its messages and delayed
     * runnables run on the UI thread; it carries both Alipay results and the delayed user refresh
     * in doSuccessTask.
     */
    private final MyHandler mHandler = new MyHandler(this);
    ImageView alipayIcon, alipayCheck, wechatIcon, wechatCheck, balanceIcon, balanceCheck;
    TextView alipayText, wechatText, balanceText, balanceDeductText, balanceRemainText;
    View balanceLayout;
    /**
     * Filled in initData from the already bound views; clickBg indexes them by pay method.
     */
    ImageView[] selectIcons, checkIcons;
    TextView[] payTexts;
    /**
     * Copied from the intent extras; money is a yuan amount in string form and may be null if the
     * extra is missing.
     */
    String orderId, orderType, money;
    /**
     * Null until the balance query succeeds in parsing; onClick reads it to choose the amount and
     * clickBg reads its flag to adjust the balance row.
     */
    AccountNewPayYueEntity yuePayEntity;
    String code;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // initVariable must run before initData, which reads money and orderType. initView must
        // also come first, or the arrays in initData would capture null views.
        initVariable();
        initView();
        initData();
        initRegisterBroadcast();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        orderId = getIntent().getStringExtra("orderId");
        orderType = getIntent().getStringExtra("orderType");
        money = getIntent().getStringExtra("money");
        code = getIntent().getStringExtra("code");
    }

    private void initView() {
        alipayIcon = (ImageView) findViewById(R.id.layout1_iv1);
        alipayCheck = (ImageView) findViewById(R.id.layout1_iv2);
        wechatIcon = (ImageView) findViewById(R.id.layout2_iv1);
        wechatCheck = (ImageView) findViewById(R.id.layout2_iv2);
        balanceIcon = (ImageView) findViewById(R.id.layout3_iv1);
        balanceCheck = (ImageView) findViewById(R.id.layout3_iv2);
        alipayText = (TextView) findViewById(R.id.layout1_tv);
        wechatText = (TextView) findViewById(R.id.layout21_tv);
        balanceText = (TextView) findViewById(R.id.layout3_tv1);
        balanceDeductText = (TextView) findViewById(R.id.layout3_tv2);
        balanceRemainText = (TextView) findViewById(R.id.layout3_tv3);
        balanceLayout = findViewById(R.id.layout3);

        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.app_guide_btn).setOnClickListener(this);
    }

    private void initData() {
        selectIcons = new ImageView[]{balanceIcon, alipayIcon, wechatIcon};
        checkIcons = new ImageView[]{balanceCheck, alipayCheck, wechatCheck};
        payTexts = new TextView[]{balanceText, alipayText, wechatText};
        ((TextView) findViewById(R.id.pay_type)).setText(String.format("金额: %s", StringUtil.getMoneySpaceStr(money)));
        // Only these two order types offer the balance row. Until the balance reply calls clickBg,
        // currentPos keeps its default of 0, which is YU_E.
        if ("01008002".equals(orderType) || "01008006".equals(orderType)) {
            balanceLayout.setVisibility(View.VISIBLE);
            httpNewGetYuEInfo(orderId, orderType);
        } else {
            // Every other order type hides the balance row and starts on Alipay.
            clickBg(ZHIFUBAO);
            balanceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                clickBg(ZHIFUBAO);
                break;
            case R.id.layout2:
                clickBg(WECHAT);
                break;
            case R.id.layout3:
                clickBg(YU_E);
                break;
            case R.id.app_guide_btn:
                // With flag 2 only the part the balance cannot cover is charged. For example,
                // money "100" with resultAmount 30 sends "30" to Alipay or WeChat instead of
                // "100".
                if (yuePayEntity != null && yuePayEntity.data != null && yuePayEntity.data.flag == 2) {
                    httpGetPayInfo(String.valueOf(yuePayEntity.data.resultAmount), code);
                } else {
                    httpGetPayInfo(money, code);
                }
                break;
        }
    }

    /**
     * 获取账户余额抵扣信息
     *
     * @param orderId   订单id
     * @param orderType 订单类型
     */
    private void httpNewGetYuEInfo(String orderId, String orderType) {
        Map<String, String> httpDataMap = MyApplication.getHttpDataMap();
        httpDataMap.put("orderId", orderId);
        httpDataMap.put("orderType", orderType);
        // The query string comes from HttpUtil.getParams over the shared parameter map plus the
        // order id and type; tag(this) groups the request under this activity in OkGo.
        OkGo.<String>get(Constant.HTTP_URL_ORDER_YUE_NEW + HttpUtil.getParams(httpDataMap))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("余额详情:---->" + s);
                        yuePayEntity = GsonUtil.parseJsonWithGson(s, AccountNewPayYueEntity.class);
                        if (yuePayEntity != null) {
                            if ("10000".equals(yuePayEntity.status)) {
                                // flag 0: the balance is shown but its row is disabled, no
                                // deduction line appears, and Alipay is selected.
                                if (yuePayEntity.data.flag == 0) {
                                    balanceLayout.setEnabled(false);
                                    balanceText.setText(String.format("账户余额（%s）", StringUtil.getMoneyStr(yuePayEntity.data.balance)));
                                    balanceDeductText.setVisibility(View.GONE);
                                    balanceRemainText.setVisibility(View.GONE);
                                    clickBg(ZHIFUBAO);
                                } else if (yuePayEntity.data.flag == 1) {
                                    balanceLayout.setEnabled(true);
                                    balanceText.setText(String.format("账户余额（%s）", StringUtil.getMoneyStr(yuePayEntity.data.balance)));
                                    balanceDeductText.setText(String.format("已抵扣 %s，剩余 %s", StringUtil.getMoneySpaceStr(yuePayEntity.data.actualAmount), StringUtil.getMoneySpaceStr(yuePayEntity.data.balance - yuePayEntity.data.actualAmount)));
                                    balanceDeductText.setVisibility(View.VISIBLE);
                                    balanceRemainText.setVisibility(View.GONE);
                                    clickBg(YU_E);
                                } else if (yuePayEntity.data.flag == 2) {
                                    balanceLayout.setEnabled(false);
                                    balanceText.setText(String.format("账户余额（%s）", StringUtil.getMoneyStr(yuePayEntity.data.balance)));
                                    balanceDeductText.setText(String.format("已抵扣 %s，剩余 %s", StringUtil.getMoneySpaceStr(yuePayEntity.data.actualAmount - yuePayEntity.data.resultAmount), StringUtil.getMoneySpaceStr(yuePayEntity.data.resultAmount)));
                                    balanceDeductText.setVisibility(View.VISIBLE);
                                    balanceRemainText.setVisibility(View.VISIBLE);
                                    clickBg(ZHIFUBAO);
                                }
                            } else {
                                balanceLayout.setEnabled(false);
                                balanceText.setText(String.format("账户余额（%s）", "获取失败"));
                                clickBg(ZHIFUBAO);
                            }
                        } else {
                            balanceLayout.setEnabled(false);
                            balanceText.setText(String.format("账户余额（%s）", "获取失败"));
                            clickBg(ZHIFUBAO);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network failure falls back to Alipay in the same way as a bad reply,
                        // then shows the no-network toast.
                        balanceLayout.setEnabled(false);
                        balanceText.setText(String.format("账户余额（%s）", "获取失败"));
                        clickBg(ZHIFUBAO);
                        showToast(R.string.http_no_net_tip);
                        super.onError(call, response, e);
                    }
                });
    }

    /**
     * 余额 支付宝 微信 支付网络请求
     *
     * @param money 要支付的金额（元）
     * @param code  支付请求的code
     */
    private void httpGetPayInfo(String money, String code) {
        // Balance payment sends only orderId and orderType, so it can go ahead without an amount;
        // Alipay and WeChat need a non-empty money string.
        if (currentPos != YU_E && TextUtils.isEmpty(money)) {
            showToast(R.string.server_date_error);
            return;
        }
        // The dialog shown here is closed in both onSuccess and onError.
        showDialog();
        String httpUrlPay = "";
        HashMap<String, String> map = getHttpDataMap();
        switch (currentPos) {
            case YU_E:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_pay_balance);
                httpUrlPay = Constant.HTTP_URL_NEW_PAY_YUE;
                map.put("orderId", orderId);
                map.put("orderType", orderType);
                break;
            case ZHIFUBAO:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_pay_alipay);
                httpUrlPay = Constant.HTTP_URL_PAY_ALI;
                map.put("code", code);
                map.put("amount", money);
                break;
            case WECHAT:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_pay_wechat);
                httpUrlPay = Constant.HTTP_URL_PAY_WECHAT;
                map.put("code", code);
                // Unlike the Alipay branch, which sends the yuan string unchanged, WeChat receives
                // the value ArithUtil.mul returns for money and 100.
                map.put("amount", String.valueOf(ArithUtil.mul(money, 100)));
                break;
        }
        OkGo.<String>get(httpUrlPay + HttpUtil.getParams(map))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        LogUtil.e("返回的价钱信息：" + s);
                        closeDialog();
                        // The reply is parsed according to currentPos at the moment it arrives, so
                        // the selection must still match the method the request was sent for.
                        switch (currentPos) {
                            case ZHIFUBAO:
                                PayZFBEntity payZFBEntity = GsonUtil.parseJsonWithGson(s, PayZFBEntity.class);
                                if (payZFBEntity != null) {
                                    if ("10000".equals(payZFBEntity.status)) {
                                        // A 10000 status hands the server's pay data to the Alipay
                                        // SDK; any other status goes to doErrorCode with the
                                        // server message.
                                        goAliPay(payZFBEntity.data);
                                    } else {
                                        doErrorCode(payZFBEntity.status, payZFBEntity.msg);
                                    }
                                } else {
                                    showToast("支付失败");
                                }
                                break;
                            case WECHAT:
                                PayWeChatEntity weChatEntity = GsonUtil.parseJsonWithGson(s, PayWeChatEntity.class);
                                if (weChatEntity != null) {
                                    if ("10000".equals(weChatEntity.status)) {
                                        weChatPay(weChatEntity.data);
                                    } else {
                                        doErrorCode(weChatEntity.status, weChatEntity.msg);
                                    }
                                } else {
                                    showToast("支付失败");
                                }
                                break;
                            case YU_E:
                                AccountNewPayYueEntity payYUEEntity = GsonUtil.parseJsonWithGson(s, AccountNewPayYueEntity.class);
                                // Balance payment counts as done only when the reply has status
                                // 10000, non-null data and flag equal to 3; anything else,
                                // including an unparsable body, goes to doErrorTask.
                                if (payYUEEntity != null && "10000".equals(payYUEEntity.status) && payYUEEntity.data != null && 3.0 == payYUEEntity.data.flag) {
                                    doSuccessTask();
                                } else {
                                    doErrorTask();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * 支付成功后，做什么后续处理
     */
    private void doSuccessTask() {
        // orderType must be non-null, since a string switch on null throws NullPointerException.
        // Order types outside these seven get no follow-up at all.
        switch (orderType) {
            case "01008002":
            case "01008001":
            case "01008005":
            case "01008007":
            case "01008003":
            case "01008004":
            case "01008006":
                showDialog();
                // After 2000 ms the user info is fetched again. On success the new record is
                // stored, the application's current user is reloaded, listeners are told through a
                // local broadcast, and the screen closes with RESULT_OK.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        httpGetUserInfo(getCurrentUser().realmGet$memberId(), getCurrentUser().realmGet$tokenId(), new getUserInfoCallBack() {
                            @Override
                            public void onSuccess(UserInfoEntity userInfoEntity) {
                                closeDialog();
                                showToast("支付成功");
                                DbUtil.insertUserInfo(userInfoEntity);
                                MyApplication.setCurrentUser();
                                sendLocalBroadcast("com.dravora.userinfo.change");
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(String code, String errMsg) {
                                closeDialog();
                                // If the refresh fails, the screen stays open and the server code
                                // and message go through doErrorCode.
                                doErrorCode(code, errMsg);
                            }
                        });
                    }
                }, 2000);
                break;
        }
    }

    /**
     * 支付失败后，做什么后续处理
     */
    private void doErrorTask() {
        // Shows the failure toast only for the same seven order codes that doSuccessTask handles;
        // the screen stays open so the user can pick another method.
        switch (orderType) {
            case "01008001":
            case "01008002":
            case "01008003":
            case "01008004":
            case "01008005":
            case "01008006":
            case "01008007":
                showToast("支付失败");
                break;
        }
    }

    /**
     * 支付宝支付
     *
     * @param data 支付串
     */
    private void goAliPay(final PayZFBEntity.DataItem data) {
        // An absent or empty pay string fails at once, without starting the Alipay SDK.
        if (data != null && !TextUtils.isEmpty(data.payInfo)) {
            // payV2 blocks until the Alipay flow returns, so it runs on a pool thread and posts
            // the result map back to mHandler for handling on the main thread.
            ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(AccountPayActivity.this);
                    Map<String, String> zfbMap = alipay.payV2(data.payInfo, true);
                    Message msg = mHandler.obtainMessage();
                    msg.what = ALI_PAY;
                    msg.obj = zfbMap;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            showToast("支付失败");
        }
    }

    /**
     * 微信支付
     *
     * @param data 微信的支付内容
     */
    public void weChatPay(final PayWeChatEntity.DataItem data) {
        if (!AppUtil.isWeixinAvailable(mContext)) {
            showToast("您还没有安装微信，请先安装微信客户端");
        } else {
            // The app id is passed to the SDK exactly as written in this string.
            final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
            // 微信客户端支持支付所需的最低 API 版本
            boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
            LogUtil.e("isPaySupported -->" + isPaySupported);
            if (isPaySupported) {
                // Each PayReq field is copied directly from the server's reply. sendReq only
                // launches WeChat; the outcome arrives later through the broadcasts registered in
                // initRegisterBroadcast.
                ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                    @Override
                    public void run() {
                        PayReq request = new PayReq();
                        request.appId = data.appid;
                        request.partnerId = data.partnerid;
                        request.prepayId = data.prepayid;
                        request.packageValue = data.packageX;
                        request.nonceStr = data.noncestr;
                        request.timeStamp = data.timestamp;
                        request.sign = data.sign;
                        api.sendReq(request); //调用微信支付
                    }
                });
            } else {
                showToast("您的微信版本太低，不支持微信支付");
            }
        }
    }

    /**
     * 初始化支付相关的广播的监听
     */
    private void initRegisterBroadcast() {
        // Listens for the WeChat success and failure actions, which are delivered as local
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.wx.pay.success");
        intentFilter.addAction("com.dravora.wx.pay.failed");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // action is never null here, because the filter only admits the two named actions.
                if (action.equals("com.dravora.wx.pay.success")) {
                    LogUtil.e("wx 支付成功 -->");
                    doSuccessTask();
                } else if (action.equals("com.dravora.wx.pay.failed")) {
                    LogUtil.e("wx 支付失败 -->");
                    doErrorTask();
                }
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate so that it does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //点击的背景切换
    private void clickBg(int pos) {
        // pos must be 0, 1 or 2, because it is both stored as the pay method and used as an array
        // index. The loop marks only that index as selected and hides the other check marks.
        currentPos = pos;
        for (int index = 0; index < selectIcons.length; index++) {
            if (index == pos) {
                selectIcons[index].setSelected(true);
                payTexts[index].setSelected(true);
                checkIcons[index].setVisibility(View.VISIBLE);
            } else {
                selectIcons[index].setSelected(false);
                payTexts[index].setSelected(false);
                checkIcons[index].setVisibility(View.INVISIBLE);
            }
        }
        // This block must follow the loop, because it overrides the loop's results for the balance
        // row.
        if (yuePayEntity != null && yuePayEntity.data != null) {
            if (yuePayEntity.data.flag == 1) {
                // With flag 1, the deduction line is visible only while balance is the chosen
                // method.
                balanceDeductText.setVisibility(pos == YU_E ? View.VISIBLE : View.GONE);
            } else if (yuePayEntity.data.flag == 2) {
                // With flag 2, the balance row always shows an unchecked mark, replacing the
                // INVISIBLE the loop set, so the partial deduction is still shown beside the
                // selected method.
                checkIcons[YU_E].setImageResource(R.drawable.payment_icon_unchecked);
                checkIcons[YU_E].setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A static class holding only a weak reference, so queued Alipay results do not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AccountPayActivity> mActivity;

        public MyHandler(AccountPayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountPayActivity activity = mActivity.get();
            // Once the activity has been collected, the message is passed to the base Handler and
            // goes no further.
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case ALI_PAY:
                    @SuppressWarnings("unchecked")
                    Map<String, String> rawResult = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(rawResult);
                    // The Alipay SDK reports success with resultStatus "9000"; every other status,
                    // including a user cancel, goes to doErrorTask.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        activity.doSuccessTask();
                    } else {
                        activity.doErrorTask();
                    }
                    break;
            }
        }
    }
}

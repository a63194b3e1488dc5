/*
 * Runs a balance recharge screen. The user picks one of six amounts and either Alipay or WeChat,
 * and the button runs two requests in sequence: one creates a recharge order, the next fetches
 * payment parameters for the chosen method. The Alipay result is produced on a pool thread and
 * posted to the main thread through MyHandler. The WeChat result arrives later as a local
 * broadcast. Both paths end in doSuccessTask or doErrorTask, which read the selection fields
 * currentMoneyPos and currentPayPos as they stand when they run.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountOrderEntity;
import com.dravora.entity.PayWeChatEntity;
import com.dravora.entity.PayZFBEntity;
import com.dravora.util.AppUtil;
import com.dravora.util.ArithUtil;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.PayResult;
import com.dravora.util.ThreadPoolUtil;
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

public class AccountChargeMoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Amounts sent as the money parameter. The index matches moneyTvs and the positions passed to
     * clickMoneyBg in onClick.
     */
    String[] moneyArray = new String[]{
            "50","100","200","500","1000","2000"
    };

    TextView[] moneyTvs;

    /**
     * Parallel arrays indexed by payment position: 0 is Alipay and 1 is WeChat, matching ZHIFUBAO
     * and WECHAT.
     */
    ImageView[] payIcons, checkIcons;
    TextView[] payTvs;
    /**
     * Indexes into moneyArray and the payment arrays. getPay's response handler and doSuccessTask
     * read them when they run, not when the request was sent.
     */
    int currentMoneyPos, currentPayPos;

    /**
     * Message.what value that tags an Alipay result for MyHandler.
     */
    private static final int ALI_PAY = 0;
    public static final int ZHIFUBAO  = 0;
    public static final int WECHAT  = 1;

    // 微信支付结果的广播
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_chargemoney);
        initVariable();
        initView();
        initRegisterBroadcast();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
    }

    /**
     * Groups the views into arrays so the click helpers can toggle selection by index. The final
     * two calls select the first amount and Alipay, so both positions hold a valid index before
     * the button can be pressed.
     */
    private void initView() {
        tv1 = (TextView) findViewById(R.id.layout1_tv1);
        tv2 = (TextView) findViewById(R.id.layout1_tv2);
        tv3 = (TextView) findViewById(R.id.layout1_tv3);
        tv4 = (TextView) findViewById(R.id.layout2_tv1);
        tv5 = (TextView) findViewById(R.id.layout2_tv2);
        tv6 = (TextView) findViewById(R.id.layout2_tv3);
        moneyTvs = new TextView[]{
                tv1,tv2,tv3,tv4,tv5,tv6
        };
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);

        alipayIcon = (ImageView) findViewById(R.id.layout3_iv1);
        wechatIcon = (ImageView) findViewById(R.id.layout4_iv1);
        alipayCheck = (ImageView) findViewById(R.id.layout3_iv2);
        wechatCheck = (ImageView) findViewById(R.id.layout4_iv2);
        alipayText = (TextView) findViewById(R.id.layout3_tv);
        wechatText = (TextView) findViewById(R.id.layout4_tv);

        btn = (Button) findViewById(R.id.chargemoney_btn);

        payIcons = new ImageView[]{
                alipayIcon, wechatIcon
        };
        checkIcons = new ImageView[]{
                alipayCheck, wechatCheck
        };
        payTvs = new TextView[]{
                alipayText, wechatText
        };

        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        btn.setOnClickListener(this);

        clickMoneyBg(0);
        clickPayBg(0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout1_tv1:
                clickMoneyBg(0);
                break;
            case R.id.layout1_tv2:
                clickMoneyBg(1);
                break;
            case R.id.layout1_tv3:
                clickMoneyBg(2);
                break;
            case R.id.layout2_tv1:
                clickMoneyBg(3);
                break;
            case R.id.layout2_tv2:
                clickMoneyBg(4);
                break;
            case R.id.layout2_tv3:
                clickMoneyBg(5);
                break;
            case R.id.layout3:
                clickPayBg(0);
                break;
            case R.id.layout4:
                clickPayBg(1);
                break;
            case R.id.chargemoney_btn:
                // Starts the two-step order-then-pay flow with the currently selected amount.
                httpToGetOrder(moneyArray[currentMoneyPos]);
                break;
        }
    }

    /**
     * Only the view at pos is marked selected. For example, pos 3 selects layout2_tv1, and "500"
     * becomes the amount charged.
     */
    private void clickMoneyBg(int pos) {
        currentMoneyPos = pos;
        for (int i = 0; i < moneyTvs.length; i++) {
            if (i == currentMoneyPos) {
                moneyTvs[i].setSelected(true);
            } else {
                moneyTvs[i].setSelected(false);
            }
        }
    }

    /**
     * Same single-selection rule for the payment rows; the check icon is visible only on the
     * chosen row and the others keep their space as INVISIBLE.
     */
    private void clickPayBg(int pos) {
        currentPayPos = pos;
        for (int i = 0; i < payIcons.length; i++) {
            if (i == currentPayPos) {
                payIcons[i].setSelected(true);
                payTvs[i].setSelected(true);
                checkIcons[i].setVisibility(View.VISIBLE);
            } else {
                payIcons[i].setSelected(false);
                payTvs[i].setSelected(false);
                checkIcons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * First step, which creates the recharge order. On a "10000" status the dialog is left open
     * because getPay shows it and closes it when its own response arrives. Every other outcome
     * closes the dialog here.
     */
    private void httpToGetOrder(final String money) {
        LogUtil.e("-->"+ money);
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("money", money);
        OkGo.get(Constant.HTTP_URL_ACCOUNT_CHONGZHI + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->"+ s);
                        AccountOrderEntity entity = GsonUtil.parseJsonWithGson(s, AccountOrderEntity.class);
                        if (entity != null){
                            if ("10000".equals(entity.status)){
                                AccountChargeMoneyActivity.this.getPay(entity.data.code, money);
                            }else {
                                closeDialog();
                                doErrorCode(entity.status, entity.msg);
                            }
                        }else {
                            closeDialog();
                            showToast(R.string.server_date_error);
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }

    /**
     * Second step, which picks the endpoint and amount from currentPayPos. Alipay receives money
     * unchanged; WeChat receives ArithUtil.mul(money, 100) as a string. Both requests carry the
     * order code from the first step.
     */
    private void getPay(String code, String money) {
        showDialog();
        String httpUrlPay = "";
        HashMap<String, String> map = getHttpDataMap();
        String amount="";
        switch (currentPayPos){
            case ZHIFUBAO:
                httpUrlPay = Constant.HTTP_URL_PAY_ALI;
                amount = money;
                break;
            case WECHAT:
                httpUrlPay = Constant.HTTP_URL_PAY_WECHAT;
                amount = String.valueOf(ArithUtil.mul(money,100));
                break;
        }
        map.put("code", code);
        map.put("amount", amount);

        OkGo.get(httpUrlPay + HttpUtil.getParams(map))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("返回的价钱信息："+s);
                        // Which entity type the body is parsed as depends on currentPayPos at the
                        // moment the response arrives.
                        switch (currentPayPos){
                            case ZHIFUBAO:
                                PayZFBEntity entity = GsonUtil.parseJsonWithGson(s, PayZFBEntity.class);
                                if (entity != null){
                                    if ("10000".equals(entity.status)){
                                        goAliPay(entity.data);
                                    }else {
                                        doErrorCode(entity.status, entity.msg);
                                    }
                                }else {
                                    showToast("支付失败");
                                }
                                break;
                            case WECHAT:
                                PayWeChatEntity weChatEntity = GsonUtil.parseJsonWithGson(s, PayWeChatEntity.class);
                                if (weChatEntity != null){
                                    if ("10000".equals(weChatEntity.status)){
                                        weChatPay(weChatEntity.data);
                                    }else {
                                        doErrorCode(weChatEntity.status, weChatEntity.msg);
                                    }
                                }else {
                                    showToast("支付失败");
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
     * payV2 returns its result map to the pool thread. The map is posted to the main thread as an
     * ALI_PAY message, because doSuccessTask and doErrorTask show toasts and finish the activity.
     */
    private void goAliPay(final PayZFBEntity.DataItem data){
        // 必须异步调用
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AccountChargeMoneyActivity.this);
                Map<String, String> zfbMap = alipay.payV2(data.payInfo, true);
                Message msg = mHandler.obtainMessage();
                msg.what = ALI_PAY;
                msg.obj = zfbMap;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns with a toast when WeChat is unavailable or its API level is too low. Otherwise it
     * fills a PayReq from the server fields and sends it on a pool thread. No result comes back
     * here; the outcome arrives as one of the local broadcasts registered in
     * initRegisterBroadcast.
     */
    public void weChatPay(final PayWeChatEntity.DataItem data) {
        if (!AppUtil.isWeixinAvailable(mContext)) {
            showToast("您还没有安装微信，请先安装微信客户端");
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER");
        // Compares the installed WeChat app's reported API level with the SDK's
        // PAY_SUPPORTED_SDK_INT.
        boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        LogUtil.e("isPaySupported -->" + isPaySupported);
        if (isPaySupported) {
            ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
                @Override
                public void run() {
                    PayReq request = new PayReq();
                    request.appId = data.appid;
                    request.partnerId = data.partnerid;
                    request.prepayId= data.prepayid;
                    request.packageValue = data.packageX;
                    request.nonceStr= data.noncestr;
                    request.timeStamp= data.timestamp;
                    request.sign= data.sign;
                    api.sendReq(request);
                }});
        }else{
            showToast("您的微信版本太低，不支持微信支付");
        }
    }

    /**
     * Adds the currently selected amount to the stored recharge balance, saves the user, announces
     * the change and returns RESULT_OK. Example: a balance of "150" plus "200" gives 350.0, stored
     * as "350.0".
     */
    private void doSuccessTask() {
        showToast("支付成功");
        float rechargeBalance = Float.parseFloat(getCurrentUser().realmGet$rechargeBalance())+Float.parseFloat(moneyArray[currentMoneyPos]);
        getCurrentUser().realmSet$rechargeBalance(String.valueOf(rechargeBalance));
        DbUtil.updateUserInfo(getCurrentUser());
        sendLocalBroadcast("com.dravora.userinfo.change");
        setResult(RESULT_OK);
        finish();
    }

    private void doErrorTask() {
        showToast("支付失败");
    }

    /**
     * Maps the WeChat success action to doSuccessTask and the failure action to doErrorTask.
     * Registration happens in onCreate and is paired with unregistration in onDestroy.
     */
    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.wx.pay.success");
        intentFilter.addAction("com.dravora.wx.pay.failed");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.dravora.wx.pay.success")) {
                    LogUtil.e("wx 支付成功 -->");
                    AccountChargeMoneyActivity.this.doSuccessTask();
                }else if (action.equals("com.dravora.wx.pay.failed")) {
                    LogUtil.e("wx 支付失败 -->");
                    AccountChargeMoneyActivity.this.doErrorTask();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a later WeChat broadcast could still reach this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a queued Alipay result does not keep the
     * activity alive. If the activity has already been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AccountChargeMoneyActivity> mActivity;

        public MyHandler(AccountChargeMoneyActivity activity) {
            mActivity = new WeakReference<AccountChargeMoneyActivity>(activity);
        }

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            final AccountChargeMoneyActivity activity = mActivity.get();
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case ALI_PAY:{
                    @SuppressWarnings("unchecked")
                    Map<String,String> rawResult = (Map<String,String>) msg.obj;
                    // 同步获取结果
                    PayResult payResult = new PayResult(rawResult);
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" counts as success; any other status, including a missing one,
                    // goes to doErrorTask.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        activity.doSuccessTask();
                    } else {
                        activity.doErrorTask();
                    }
                }
                    break;
            }
        }
    }
    /**
     * Assigned in initView and then grouped into the selection arrays.
     */
    TextView tv1,tv2,tv3,tv4,tv5,tv6,alipayText,wechatText;
    ImageView alipayIcon,alipayCheck,wechatIcon,wechatCheck;
    Button btn;
}

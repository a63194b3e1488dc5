/*
 * Fills the account screen from the object getCurrentUser returns and sends each row's click to
 * another screen. onCreate binds the views, registers the local receiver and then runs initData,
 * so the views exist before anything writes to them and a broadcast can rerun initData. A deposit
 * row click makes a GET request whose returned status picks the next screen. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountYaJingStatusEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.DisplayUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows membership, balance, deposit, violation and coupon counts for the current user. It redraws
 * when "com.dravora.userinfo.change" is broadcast locally.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {


    TextView memberTypeTv, becomeMemberTv, totalBalanceTv, balanceTv, depositTv, violationCountTv, couponCountTv;
    FrameLayout balanceBreakdownLayout;
    /**
     * Kept in a field so onDestroy can unregister the same instance that was registered.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initVariable();
        initView();
        initRegisterBroadcast();
        initData();
        // Applies the right-to-left enter animation, with no exit animation for the previous
        // screen.
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);

    }

    private void initVariable() {

    }

    private void initView() {
        TextView titleRightTv;
        titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("账户明细");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);
        memberTypeTv = (TextView) findViewById(R.id.layout1_tv1);
        becomeMemberTv = (TextView) findViewById(R.id.layout1_tv2);
        totalBalanceTv = (TextView) findViewById(R.id.tv1);
        balanceBreakdownLayout = (FrameLayout) findViewById(R.id.layout22);
        balanceTv = (TextView) findViewById(R.id.tv2);
        depositTv = (TextView) findViewById(R.id.layout3_tv);
        violationCountTv = (TextView) findViewById(R.id.layout4_tv);
        couponCountTv = (TextView) findViewById(R.id.layout5_tv);
        // Same view as becomeMemberTv, so the "成为会员" label is what opens
        // AccountNormalInfoActivity.
        findViewById(R.id.layout1_tv2).setOnClickListener(this);
        // The deposit row is clickable from the start; initData may remove or keep this listener
        // depending on the deposit value.
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout5).setOnClickListener(this);
        findViewById(R.id.app_guide_btn).setOnClickListener(this);
    }


    private void initData() {
        // With no current user the screen closes before any field is read; the receiver stays
        // registered until onDestroy.
        if (getCurrentUser() == null) {
            finish();
            return;
        }

        // The member type code picks the label: LX100009 also shows the become-member link,
        // LX100002 and LX100004 hide it, and LX100001 hides it too; any other code leaves both
        // views as they were.
        if ("LX100009".equals(getCurrentUser().realmGet$memberTypeCode())) {
            memberTypeTv.setText("非会员");
            becomeMemberTv.setText("成为会员");
        } else if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode()) || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode())) {
            memberTypeTv.setText("标准会员");
            becomeMemberTv.setVisibility(View.GONE);
        } else if ("LX100001".equals(getCurrentUser().realmGet$memberTypeCode())) {
            // If either date is empty only the plain VIP label is shown; otherwise both dates go
            // through DateUtil.formatTimes4.
            if (TextUtils.isEmpty(getCurrentUser().realmGet$startDate()) || TextUtils.isEmpty(getCurrentUser().realmGet$endDate())) {
                memberTypeTv.setText("VIP会员");
            } else {
                memberTypeTv.setText(String.format("VIP会员 | %s - %s", DateUtil.formatTimes4(getCurrentUser().realmGet$startDate()), DateUtil.formatTimes4(getCurrentUser().realmGet$endDate())));
            }
            becomeMemberTv.setVisibility(View.GONE);
        }
        // An empty balance counts as 0, so only the rechargeBalance branch below runs.
        float balance = 0f;
        if (!TextUtils.isEmpty(getCurrentUser().realmGet$balance())) {
            balance = Float.parseFloat(getCurrentUser().realmGet$balance());
        }
        // If balance > 0, totalBalanceTv shows the sum and balanceTv the balance alone. For example,
        // balance "20.5" and rechargeBalance "100" show 120.5 and 20.5; an empty rechargeBalance
        // counts as 0. Otherwise only rechargeBalance is shown and the breakdown is hidden.
        if (balance > 0f) {
            totalBalanceTv.setText(StringUtil.getMoneyStr(balance + (TextUtils.isEmpty(getCurrentUser().realmGet$rechargeBalance()) ? 0f : Float.parseFloat(getCurrentUser().realmGet$rechargeBalance()))));
            balanceTv.setText(StringUtil.getMoneyStr(balance));

            balanceBreakdownLayout.setVisibility(View.VISIBLE);
        } else {
            totalBalanceTv.setText(StringUtil.getMoneyStr(getCurrentUser().realmGet$rechargeBalance()));
            balanceBreakdownLayout.setVisibility(View.GONE);
        }

        // An empty deposit string leaves the deposit text, icon and row listener exactly as set
        // before.
        if (!TextUtils.isEmpty(getCurrentUser().realmGet$deposit())) {
            float deposit = Float.parseFloat(getCurrentUser().realmGet$deposit());
            ImageView layout3Iv = (ImageView) findViewById(R.id.layout3_icon);
            // A positive deposit shows a 20dp icon and keeps the row clickable; zero or less
            // shrinks the icon to 0x0 and removes the listener, so httpGetYaJinInfo cannot be
            // started from the row.
            if (deposit > 0) {
                ViewGroup.LayoutParams params = layout3Iv.getLayoutParams();
                params.height = DisplayUtil.dip2px(mContext, 20);
                params.width = DisplayUtil.dip2px(mContext, 20);
                layout3Iv.setLayoutParams(params);
                findViewById(R.id.layout3_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.layout3).setOnClickListener(this);
            } else {
                ViewGroup.LayoutParams params = layout3Iv.getLayoutParams();
                params.height = 0;
                params.width = 0;
                layout3Iv.setLayoutParams(params);
                findViewById(R.id.layout3_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.layout3).setOnClickListener(null);
            }
            depositTv.setText(StringUtil.getMoneyStr(getCurrentUser().realmGet$deposit()));
        }


        // Counts pass through getNotNullStr, so a missing count does not reach setText as null.
        violationCountTv.setText(StringUtil.getNotNullStr(getCurrentUser().realmGet$peccancyCount()));
        couponCountTv.setText(StringUtil.getNotNullStr(getCurrentUser().realmGet$couponsCount()));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_right_tv:
                goActivity(AccountZhangDanActivity.class);
                break;
            case R.id.layout1_tv2:
                // Opens the member info screen only when isUserLogin returns true.
                if (isUserLogin())
                    goActivity(AccountNormalInfoActivity.class);
                break;

            case R.id.layout5: {
                Intent it = new Intent(this, AccountCouponActivity.class);
                // Opens the coupon list with extra type 1.
                it.putExtra("type", 1);
                startActivity(it);
                break;
            }
            case R.id.layout3:


                httpGetYaJinInfo();
                break;
            case R.id.layout4:
                goActivity(AccountWeiZhangActivity.class);
                break;
            case R.id.app_guide_btn:
                // The same non-member code as in initData sends this button to the member info
                // screen; any other code opens the recharge screen.
                if ("LX100009".equals(getCurrentUser().realmGet$memberTypeCode())) {
                    goActivity(AccountNormalInfoActivity.class);
                } else {
                    goActivity(AccountChargeMoneyActivity.class);
                }
                break;
        }


    }

    /**
     * Shows the progress dialog, sends the common parameters as a GET query and routes by the
     * returned deposit status; the request is tagged with this activity.
     */
    private void httpGetYaJinInfo() {
        showDialog();
        final HashMap<String, String> params = getHttpDataMap();
        OkGo.get(Constant.HTTP_URL_ACCOUNT_GET_APPLY_INFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        // The dialog is closed before parsing, so it closes for every reply that
                        // reaches onSuccess.
                        closeDialog();

                        AccountYaJingStatusEntity entity = GsonUtil.parseJsonWithGson(s, AccountYaJingStatusEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                // Statuses 01034001 and 01034002 open AccountYaJinActivity;
                                // 01034003 and 01034004 open the status screen; any other value
                                // only shows a toast.
                                if ("01034002".equals(entity.data.depositStatus) || "01034001".equals(entity.data.depositStatus)) {
                                    //申请押金
                                    goActivity(AccountYaJinActivity.class);
                                } else if ("01034003".equals(entity.data.depositStatus) || "01034004".equals(entity.data.depositStatus)) {
                                    Intent it = new Intent(AccountActivity.this, AccountYajingStatusActivity.class);
                                    // The status screen gets the raw depositStatus under "type"
                                    // and backTime under "time".
                                    it.putExtra("type", entity.data.depositStatus);
                                    it.putExtra("time", entity.data.backTime);
                                    startActivity(it);
                                } else {
                                    showToast("服务器数据出错，稍后尝试");
                                }

                            } else {
                                // Any status other than "10000" is passed to doErrorCode with the
                                // server message.
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            // A null entity means the reply could not be parsed by GsonUtil.
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network failures close the dialog and show the no-network tip.
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }

                });
    }

    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.userinfo.change");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits delivery to this action; the check guards initData
                // anyway.
                if (intent.getAction().equals("com.dravora.userinfo.change")) {
                    LogUtil.e("AccountActivity 刷新用户信息-->");
                    initData();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }
}

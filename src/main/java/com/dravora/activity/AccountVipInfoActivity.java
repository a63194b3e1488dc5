/*
 * Shows the signed-in user's membership details and keeps them current while the screen is open.
 * onCreate binds the views, fills them from getCurrentUser() in initData, and then registers a
 * local receiver for the user-info-change action. Each time that receiver fires, initData runs
 * again, and onDestroy unregisters the same receiver. The member type code chooses between a
 * standard view and a VIP view: the standard view shows the balance button and labels the purchase
 * button for upgrading, while the VIP view hides the balance entry and labels it for renewal. The
 * three clickable areas open the balance screen, the VIP purchase screen and the billing-rules web
 * page.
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
import android.widget.Button;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.util.DateUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.UmengConfigUtil;

//我 -》具体VIP信息
public class AccountVipInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so onDestroy can unregister the same instance that initRegisterBroadcast
     * registered.
     */
    BroadcastReceiver receiver;
    /**
     * Bound by initView. initData rewrites these on every refresh, so they must exist before
     * initData first runs.
     */
    TextView memberTitleTv, memberTypeTv;
    Button chargeMoneyBtn, buyVipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must precede initData because initData writes to the view
        // fields, and the receiver is registered last so no refresh can arrive before the views
        // exist.
        setContentView(R.layout.activity_account_vip_info);
        //先从activity获取数据
        initVariable();
        //初始化View
        initView();
        //初始化数据
        initData();
        //注册广播
        initRegisterBroadcast();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);//进入动画
    }

    private void initVariable() {

    }

    private void initView() {
        memberTitleTv = (TextView) findViewById(R.id.accout_info_tv1);
        memberTypeTv = (TextView) findViewById(R.id.accout_info_layout1_tv);
        chargeMoneyBtn = (Button) findViewById(R.id.accout_info_btn1);
        buyVipBtn = (Button) findViewById(R.id.accout_info_btn2);
        //设置监听
        chargeMoneyBtn.setOnClickListener(this);
        buyVipBtn.setOnClickListener(this);
        // The billing-rules row is a layout rather than a button, so it is wired by id here and
        // handled by the same onClick switch as the two buttons.
        findViewById(R.id.accout_info_layout2).setOnClickListener(this);
    }

    /**
     * Runs at creation and again on each user-info broadcast. Both recognised branches set both
     * texts, the balance button visibility and the purchase label, so a refresh never depends on
     * the previous state. A null user ends the screen instead.
     */
    private void initData() {
        // Signed out (the user-change broadcast after a sign-out): there is nothing to show.
        if (getCurrentUser() == null) {
            finish();
            return;
        }
        // Two codes lead to the standard-member view. The current user is fetched again for each
        // comparison rather than held in a local variable.
        if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode()) || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode())) {
            //标准会员
            memberTitleTv.setText("标准会员");
            memberTypeTv.setText("标准会员");
            chargeMoneyBtn.setVisibility(View.VISIBLE);
            buyVipBtn.setText("升级VIP");
        } else if ("LX100001".equals(getCurrentUser().realmGet$memberTypeCode())) {
            //VIP会员
            if (!TextUtils.isEmpty(getCurrentUser().realmGet$startDate()) && !TextUtils.isEmpty(getCurrentUser().realmGet$endDate())) {
                // Dates appear only when both start and end are non-empty. Each is formatted by
                // DateUtil.formatTimes4 into the pattern "VIP会员 | start - end"; otherwise the
                // title is the bare label.
                memberTitleTv.setText(String.format("VIP会员 | %s - %s", DateUtil.formatTimes4(getCurrentUser().realmGet$startDate()), DateUtil.formatTimes4(getCurrentUser().realmGet$endDate())));
            } else {
                memberTitleTv.setText("VIP会员");
            }

            memberTypeTv.setText("VIP会员");
            chargeMoneyBtn.setVisibility(View.INVISIBLE);//账户余额入口隐藏
            buyVipBtn.setText("续费");
        } else {//错误状态
            // An unrecognised code is only logged, so the views keep whatever the layout or an
            // earlier refresh left there.
            LogUtil.e("AccountVipInfoActivity 错误状态 -->");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.accout_info_btn1:
                //账户余额
                goActivity(AccountChargeMoneyActivity.class);
                break;
            case R.id.accout_info_btn2:
                //升级Vip or 续费
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.member_vip_pay);
                goActivity(AccountBuyVipActivity.class);
                break;
            case R.id.accout_info_layout2:
                //计费规则
                goWebUrl("计费规则", Constant.HELP_URL_JiFei, false);
                break;
            default:
                break;
        }
    }

    private void initRegisterBroadcast() {
        //注册用户信息改变
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.userinfo.change");// 添加接收的 Action
        receiver = new BroadcastReceiver() {// 定义 BroadcastReceiver
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter admits only this action.
                if (intent.getAction().equals("com.dravora.userinfo.change")) {
                    LogUtil.e("AccountVipInfoActivity 刷新用户信息-->");
                    initData();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // initRegisterBroadcast runs in onCreate even when initData has called finish(), because
        // finish() does not stop onCreate from continuing. So a registered receiver exists to
        // unregister here.
        super.onDestroy();
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}

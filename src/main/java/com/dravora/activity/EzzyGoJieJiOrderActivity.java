/*
 * Shows the pickup order returned by the booking screen and lets the user apply a coupon and pay.
 * onCreate reads the server reply ("date") and the map ("jieji") from the intent, and initData
 * renders them. A coupon result updates the reply's fields and calls initData again. Payment goes
 * through a zero-amount confirmation request or through goPay, depending on the price. An OK
 * result whose request code matches the order type opens EzzyGoDiaoDuActivity with the order id.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.EzzyGoOrderEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 接机订单确认界面
 *
 */
public class EzzyGoJieJiOrderActivity extends BaseActivity implements View.OnClickListener{

    TextView mTypeTv;
    TextView mFlightTv;
    TextView mFlightNoTv;
    TextView mTimeTv;
    TextView mAddressTv;
    TextView mMoneyTv;
    Button mPayBtn;

    /**
     * Holds the keys starcity, endcity, airport, usrcardtime, flightno and type, as
     * EzzyGoJieJiActivity filled them.
     */
    Map<String, String> map;
    /**
     * The server reply for the created order. Its price, memberCouponsId and discountAmount fields
     * are changed in place when a coupon is chosen.
     */
    EzzyGoOrderEntity entity;

    TextView mYouHuiTv;
    RelativeLayout mYouHuiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_jieji_sureorder);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }



    private void initVariable() {
        entity = (EzzyGoOrderEntity) getIntent().getSerializableExtra("date");
        // Both extras are required: initData and the click handlers read them directly. The map
        // extra is cast unchecked to the string map the booking screen put in.
        map = (Map<String, String>) getIntent().getSerializableExtra("jieji");
    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);
        mTypeTv=(TextView)findViewById(R.id.m_type);
        mFlightTv=(TextView)findViewById(R.id.m_flight);
        mFlightNoTv=(TextView)findViewById(R.id.m_flightno);
        mTimeTv=(TextView)findViewById(R.id.m_time);
        mAddressTv=(TextView)findViewById(R.id.m_address);
        mMoneyTv=(TextView)findViewById(R.id.m_money);
        mPayBtn=(Button) findViewById(R.id.pay_btn);
        mYouHuiTv=(TextView)findViewById(R.id.youhui_tv);
        mYouHuiLayout=(RelativeLayout) findViewById(R.id.youhui_layout);

        mPayBtn.setOnClickListener(this);
        mYouHuiLayout.setOnClickListener(this);
    }

    /**
     * Runs at creation and again after each coupon result, so every view here is rewritten from
     * the current entity and map values.
     */
    private void initData() {
        String starcity=map.get("starcity");
        String endcity=map.get("endcity");
        String airport=map.get("airport");
        String usrcardtime=map.get("usrcardtime");
        String flightno=map.get("flightno");
        String type=map.get("type");

        mTypeTv.setText(type);
        mAddressTv.setText(airport);
        mFlightNoTv.setText(flightno);
        mTimeTv.setText(usrcardtime);
        mFlightTv.setText(String.format("%s-%s",starcity,endcity));

        // An empty memberCouponsId means no coupon is applied, so the line shows how many coupons
        // are available; otherwise it shows the discount being subtracted.
        if (TextUtils.isEmpty(entity.data.memberCouponsId)) {
            //未选优惠券
            mYouHuiTv.setText(String.format("%s张可用",entity.data.memberCouponsCount));
        } else {
            //已选
            mYouHuiTv.setText(String.format("- %s元",entity.data.discountAmount));
        }

        // 总额
        mMoneyTv.setText(StringUtil.getMoneyStr(entity.data.price));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.jieji_pay);
                // Payment needs a payment code; without one, only an error toast is shown.
                if (entity == null || entity.data == null || TextUtils.isEmpty(entity.data.code)) {
                    showToast(R.string.server_date_error);
                } else {
                    // A price of zero or less skips the payment flow and confirms the order
                    // directly. Both paths use the order type "01008006", which onActivityResult
                    // checks as well.
                    if (Double.parseDouble(entity.data.price) <= 0) {
                        httpOrderZeroPay(entity.data.id, "01008006");
                    } else {
                        goPay(entity.data.price, entity.data.code, "01008006", entity.data.id);
                    }
                }
                break;
            case R.id.youhui_layout:
                // Opens the coupon list with type 4 and the order id, and adds the current coupon
                // id only when one is already applied.
                Intent it = new Intent(this,AccountCouponActivity.class);
                it.putExtra("type", 4);
                it.putExtra("orderId", entity.data.id);
                if (!TextUtils.isEmpty(entity.data.memberCouponsId)) {
                    it.putExtra("memberCouponsId", entity.data.memberCouponsId);
                }
                startActivityForResult(it, REQUEST_COUPON);
                break;
            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_JieJi, true);
                break;
            default:
                break;
        }
    }

    /**
     * Request code for the coupon screen. Its text "258" does not appear inside "01008006", so
     * coupon results reach the coupon branch in onActivityResult.
     */
    private static final int REQUEST_COUPON = 258;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            LogUtil.e("requestCode -->" + requestCode);
            // Matches when the request code's decimal text appears inside "01008006"; for example,
            // 1008006 matches. This branch is checked first, so the coupon branch runs only when
            // it does not match.
            if ("01008006".contains(String.valueOf(requestCode))) {
                //购买服务产品 支付成功后，跳转到调度确认中页面
                Intent intent = new Intent(this, EzzyGoDiaoDuActivity.class);
                intent.putExtra("id", entity.data.id);
                startActivity(intent);
                finish();
            }else if (requestCode == REQUEST_COUPON && data != null) {
                //选择优惠券
                entity.data.memberCouponsId = data.getStringExtra("memberCouponsId");
                entity.data.discountAmount = String.valueOf(data.getDoubleExtra("discountAmount", 0));
                entity.data.price = String.valueOf(data.getDoubleExtra("actualAmount", 0));
                initData();
            }
        }
    }


    /**
     * 零元支付
     */
    private void httpOrderZeroPay(String orderId, String orderType) {
        showDialog();
        // Adds the order id and order type to the common parameter map and sends them as a GET
        // query.
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        OkGo.get(Constant.HTTP_URL_PAY_CONFIRM + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("支付信息-->" + s);
                        closeDialog();
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            // Statuses "10009" and "10000" each show a dialog whose button closes
                            // this screen. "10001" shows a failure toast and any other status an
                            // error toast. A reply that cannot be parsed shows nothing beyond
                            // closing the progress dialog.
                            if ("10009".equals(entity.status)) {
                                //支付成功
                                CommonDialogUtil.showNoTitleDialog(EzzyGoJieJiOrderActivity.this, "支付成功", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else if ("10000".equals(entity.status)) {
                                CommonDialogUtil.showNoTitleDialog(EzzyGoJieJiOrderActivity.this, "支付异常，重新打开界面", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else if ("10001".equals(entity.status)) {
                                showToast("支付失败");
                            } else {
                                showToast(R.string.server_date_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }
}

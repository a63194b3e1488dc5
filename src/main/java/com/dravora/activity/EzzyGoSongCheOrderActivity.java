/*
 * Shows an early-delivery order that has just been created and takes it to payment. The order
 * entity, slot time, address name and isToday flag all arrive as intent extras and drive the
 * labels set in initData. Picking a coupon writes the returned coupon id, discount and actual
 * amount into the entity and calls initData again to refresh the display. Paying goes to goPay, or
 * to a server confirm call when the price is zero or below. A RESULT_OK whose request code matches
 * the payment check opens EzzyGoDiaoDuActivity for the order and closes this screen.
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
import com.dravora.util.DateUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class EzzyGoSongCheOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This request code is checked for the coupon result in onActivityResult. Its digits "258" do
     * not appear in "01008006", so the payment check there does not catch it.
     */
    private static final int REQUEST_COUPON =258;
    private TextView mTypeTv;
    private TextView mTimeTv;
    private TextView mAddressTv;
    private TextView mMoneyTv;
    private TextView mYouHuiTv;
    private Button mPayBtn;
    private EzzyGoOrderEntity entity;
    private boolean isToday;
    private String time;
    private String addressName;
    private RelativeLayout mYouHuiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_zaosongji_surerorder);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // The extra is named "date" but holds the order entity put there by EzzyGoSongCheActivity.
        // initData dereferences entity.data without a null check.
        entity = (EzzyGoOrderEntity) getIntent().getSerializableExtra("date");
        time = getIntent().getStringExtra("time");
        addressName = getIntent().getStringExtra("addressName");
        // If the extra is missing, the default true labels the order with today's date.
        isToday = getIntent().getBooleanExtra("isToday", true);
    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        mTypeTv = (TextView) findViewById(R.id.m_type);
        mTimeTv = (TextView) findViewById(R.id.m_time);
        mAddressTv = (TextView) findViewById(R.id.m_address);
        mMoneyTv = (TextView) findViewById(R.id.m_money);
        mYouHuiTv = (TextView) findViewById(R.id.youhui_tv);
        mYouHuiLayout = (RelativeLayout) findViewById(R.id.youhui_layout);
        mPayBtn = (Button) findViewById(R.id.pay_btn);
        mPayBtn.setOnClickListener(this);
        mYouHuiLayout.setOnClickListener(this);
    }

    private void initData() {
        mTypeTv.setText("早送车");
        // isToday picks between the two DateUtil helpers. The underscore variant is the one the
        // booking screen used to decide that a slot falls this morning.
        mTimeTv.setText(isToday ? DateUtil.getCurrentDateForZaoSongChe_() + " " + time : DateUtil.getCurrentDateForZaoSongChe() + " " + time);
        mAddressTv.setText(addressName);
        // With no coupon chosen the label shows how many coupons can be used. Once a coupon id is
        // set, it shows the discount instead.
        if (TextUtils.isEmpty(entity.data.memberCouponsId))
            mYouHuiTv.setText(String.format("%s张可用", entity.data.memberCouponsCount));
        else {
            mYouHuiTv.setText(String.format("- %s元",entity.data.discountAmount));
        }
        mMoneyTv.setText(StringUtil.getMoneyStr(entity.data.price));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.morning_pay);
                // A missing entity, missing data or empty code stops payment with a server-data
                // error. The price is not checked here, but it must parse as a number on the next
                // line.
                if (entity == null || entity.data == null || TextUtils.isEmpty(entity.data.code)) {
                    showToast(R.string.server_date_error);
                    return;
                }

                // A price of zero or less skips the payment flow and asks the server to confirm
                // the order directly. After a coupon, the price is a String.valueOf(double) text
                // such as "0.0", so it parses.
                if (Double.parseDouble(entity.data.price) <= 0) {
                    httpOrderZeroPay(entity.data.id, "01008006");
                    return;
                }
                goPay(entity.data.price, entity.data.code, "01008006", entity.data.id);
                break;
            case R.id.youhui_layout:
                Intent couponIntent = new Intent(this, AccountCouponActivity.class);
                // The coupon screen gets the order id and, when one is already applied, the
                // current coupon id as well.
                couponIntent.putExtra("type", 3);
                couponIntent.putExtra("orderId",entity.data.id);
                if (!TextUtils.isEmpty(entity.data.memberCouponsId))
                couponIntent.putExtra("memberCouponsId",entity.data.memberCouponsId);
                startActivityForResult(couponIntent, REQUEST_COUPON);
                break;
            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_SongChe,true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        LogUtil.e("requestCode -->" + requestCode);
        // The test is a substring match on the request code's decimal text. It holds when the code
        // reads, for example, 1008 or 8006.
        if ("01008006".contains(String.valueOf(requestCode))) {
            Intent intent = new Intent(this, EzzyGoDiaoDuActivity.class);
            intent.putExtra("id", entity.data.id);
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_COUPON && data != null) {
            // The returned values overwrite the entity fields. Missing doubles default to 0, so
            // the price becomes "0.0", which routes the next pay tap to httpOrderZeroPay.
            entity.data.memberCouponsId = data.getStringExtra("memberCouponsId");
            entity.data.discountAmount = String.valueOf(data.getDoubleExtra("discountAmount",0));
            entity.data.price =  String.valueOf(data.getDoubleExtra("actualAmount",0));
            initData();
        }
    }

    private void httpOrderZeroPay(String orderId, String orderType) {
        showDialog();
        // The base request map from getHttpDataMap gets the order id and type, and the whole map
        // is encoded into the GET URL by HttpUtil.getParams.
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", orderId);
        params.put("orderType", orderType);

        OkGo.get(Constant.HTTP_URL_PAY_CONFIRM + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.e("支付信息-->" + body);
                        closeDialog();
                        // This local entity shadows the order field inside the callback. An
                        // unparseable body closes the dialog and returns with no message.
                        BaseEntity entity = GsonUtil.parseJsonWithGson(body, BaseEntity.class);
                        if (entity == null) return;
                        // Status "10009" and "10000" each show a dialog ("payment succeeded" and
                        // "payment error, reopen the screen") that closes this screen when tapped.
                        // "10001" shows a failure toast, and any other status shows the
                        // server-data error.
                        if ("10009".equals(entity.status))
                            CommonDialogUtil.showNoTitleDialog(EzzyGoSongCheOrderActivity.this, "支付成功", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        else if ("10000".equals(entity.status))
                            CommonDialogUtil.showNoTitleDialog(EzzyGoSongCheOrderActivity.this, "支付异常，重新打开界面", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        else if ("10001".equals(entity.status))
                            showToast("支付失败");
                        else showToast(R.string.server_date_error);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

}

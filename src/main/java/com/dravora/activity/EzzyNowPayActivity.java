/*
 * Loads the bill of a finished trip, lets the user apply a coupon or share the parking spot to
 * lower it, and then pays it. onCreate fetches the bill with the retPrice request and, if the
 * extras ask for it, shows the red-packet reward dialog. The bill lands in payInfo, which initData
 * renders. The coupon and share screens return new amounts through onActivityResult, which patches
 * payInfo and renders again. A positive amount goes to the shared goPay flow and zero goes to the
 * confirm request; both end in paySuccess.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.EzzyNowPayInfoEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.DialogUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * EZZY NOW 行程结束后的账单与支付：费用明细、优惠券、分享停车位置、支付。
 * Extras: "orderId", and after a red-packet car "redPacketVehicleFlag" ("1"/"2") with
 * "redPacketVehicleMoney". A paid order sends the local broadcast "com.dravora.now.pay.success"
 * and finishes with RESULT_OK.
 */
public class EzzyNowPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as orderType in the zero-amount confirm and passed to goPay. REQUEST_PAY must equal its
     * digits after the first two, or onActivityResult never sees the paid result.
     */
    private static final String ORDER_TYPE = "01008002";
    private static final int REQUEST_COUPON = 258;
    private static final int REQUEST_SHARE = 259;
    /**
     * The request code goPay derives from ORDER_TYPE: "01008002".substring(2) is 8002.
     */
    private static final int REQUEST_PAY = 8002;

    String orderId;
    /**
     * Null until the bill loads; onClick and onActivityResult check for that before touching it.
     */
    EzzyNowPayInfoEntity.DataBean payInfo;
    /**
     * 分享停车位置后减免的金额，只在本界面记录
     */
    double derateAmount;
    TextView orderTv, tripTv, feeTv, couponTv, shareTv, actualTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzynow_pay);
        initVariable();
        initView();
        httpGetPayInfo();
        // The reward dialog is shown at once, while the bill request is still in flight.
        showRedPacketDialog();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        orderId = getIntent().getStringExtra("orderId");
    }

    private void initView() {
        ((TextView) findViewById(R.id.view_header_title)).setText("支付订单");
        orderTv = (TextView) findViewById(R.id.pay_order_tv);
        tripTv = (TextView) findViewById(R.id.pay_trip_tv);
        feeTv = (TextView) findViewById(R.id.pay_fee_tv);
        couponTv = (TextView) findViewById(R.id.pay_coupon_tv);
        shareTv = (TextView) findViewById(R.id.pay_share_tv);
        actualTv = (TextView) findViewById(R.id.pay_actual_tv);
        findViewById(R.id.pay_coupon_layout).setOnClickListener(this);
        findViewById(R.id.pay_share_layout).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
    }

    /**
     * 红包车还车后的奖励提示；"查看奖励区域" 打开停车奖励区域页面
     */
    private void showRedPacketDialog() {
        String flag = getIntent().getStringExtra("redPacketVehicleFlag");
        String money = getIntent().getStringExtra("redPacketVehicleMoney");
        // Both a flag of 1 or 2 and a non-empty amount are needed, otherwise nothing is shown. The
        // map hands the flag under key 1 and the amount under key 2 to DialogUtil.
        if (("1".equals(flag) || "2".equals(flag)) && !TextUtils.isEmpty(money)) {
            HashMap<Integer, String> map = new HashMap<>();
            map.put(1, flag);
            map.put(2, money);
            DialogUtil.getInstance(this).showDialog(3, map, new DialogUtil.DialogListener() {
                @Override
                public void next() {
                    goWebUrl("停车奖励区域", Constant.HELP_URL_HongBao, false);
                }
            });
        }
    }

    /**
     * 获取订单费用
     */
    private void httpGetPayInfo() {
        // Every path of the callbacks below closes this loading dialog again.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", orderId);
        // HttpUtil.getParams turns the map from getHttpDataMap plus orderId into the query
        // appended to the endpoint. The request is tagged with this activity, so onDestroy can
        // cancel it.
        OkGo.get(Constant.HTTP_URL_ORDER_RET_PRICE + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("订单费用信息 -->" + s);
                        EzzyNowPayInfoEntity entity = GsonUtil.parseJsonWithGson(s, EzzyNowPayInfoEntity.class);
                        if (entity != null) {
                            // Any other status goes to doErrorCode and leaves payInfo as it was,
                            // so the next tap retries the load.
                            if ("10000".equals(entity.status) && entity.data != null) {
                                payInfo = entity.data;
                                initData();
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            // A body that does not parse into the entity lands here.
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    private void initData() {
        orderTv.setText(String.format("订单号: %s", StringUtil.getNotNullStr(payInfo.orderCode)));
        // duration is a number in the entity, so it is turned into text before DateUtil formats
        // it.
        tripTv.setText(String.format("%s 公里    %s", payInfo.mileage,
                DateUtil.tripInfoFormatTimes(String.valueOf(payInfo.duration))));

        StringBuilder fee = new StringBuilder();
        fee.append("时长费  ").append(StringUtil.getMoneySpaceStr(payInfo.durationAmount));
        fee.append("\n里程费  ").append(StringUtil.getMoneySpaceStr(payInfo.mileAmount));
        // As on the trip detail panel, the fee detail rows are the preferential prices.
        if (payInfo.isPreferential && payInfo.feeDetail != null) {
            for (EzzyNowPayInfoEntity.DataBean.FeeDetailBean bean : payInfo.feeDetail) {
                fee.append("\n").append(StringUtil.getNotNullStr(bean.desc))
                        .append("  ").append(StringUtil.getMoneySpaceStr(bean.amount));
            }
        }
        fee.append("\n合计  ").append(StringUtil.getMoneySpaceStr(payInfo.totalAmount));
        feeTv.setText(fee);

        // An empty memberCouponsId means no coupon is applied, so the count of usable coupons is
        // shown instead of a discount.
        if (TextUtils.isEmpty(payInfo.memberCouponsId)) {
            //未选优惠券
            couponTv.setText(String.format("%s张可用", StringUtil.getNotNullStr(payInfo.memberCouponsCount, "0")));
        } else {
            couponTv.setText(String.format("- %s", StringUtil.getMoneySpaceStr(payInfo.discountAmount)));
        }

        // There are three cases. Not shared invites sharing. Shared during this visit with a
        // positive derateAmount shows the saving. Shared earlier, whose saving this screen never
        // learned, shows only 已分享.
        if (!payInfo.beShare) {
            shareTv.setText("分享停车位置得红包");
        } else if (derateAmount > 0) {
            shareTv.setText(String.format("- %s", StringUtil.getMoneySpaceStr(derateAmount)));
        } else {
            shareTv.setText("已分享");
        }

        actualTv.setText(StringUtil.getMoneySpaceStr(payInfo.actualAmount));
    }

    @Override
    public void onClick(View v) {
        // Until the bill has loaded, every tap loads it again instead.
        if (payInfo == null) {
            httpGetPayInfo();
            return;
        }
        switch (v.getId()) {
            case R.id.pay_coupon_layout:
                Intent couponIntent = new Intent(this, AccountCouponActivity.class);
                // The current coupon id is passed only when one is already applied.
                couponIntent.putExtra("type", 2);
                couponIntent.putExtra("orderId", orderId);
                if (!TextUtils.isEmpty(payInfo.memberCouponsId)) {
                    couponIntent.putExtra("memberCouponsId", payInfo.memberCouponsId);
                }
                startActivityForResult(couponIntent, REQUEST_COUPON);
                break;
            case R.id.pay_share_layout:
                // EzzyNowPayDiscountActivity reads these from getExtras(), which must not be null.
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("address", payInfo.addr);
                bundle.putStringArrayList("urls", payInfo.vehiclePositionImgUrl);
                Intent shareIntent = new Intent(this, EzzyNowPayDiscountActivity.class);
                shareIntent.putExtras(bundle);
                startActivityForResult(shareIntent, REQUEST_SHARE);
                break;
            case R.id.pay_btn:
                // Zero or negative amounts, as when a coupon covers the whole bill, skip the
                // payment screen and confirm on the server directly.
                if (payInfo.actualAmount <= 0) {
                    httpOrderZeroPay();
                } else {
                    // Locale.US keeps a dot as the decimal separator, so 12.5 becomes "12.50" on
                    // any device. The order code and the order id are passed as separate
                    // arguments.
                    goPay(String.format(Locale.US, "%.2f", payInfo.actualAmount), payInfo.orderCode, ORDER_TYPE, orderId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PAY) {
            paySuccess();
        } else if (requestCode == REQUEST_COUPON && data != null && payInfo != null) {
            // The coupon screen sends the amount left to pay after the coupon.
            payInfo.memberCouponsId = data.getStringExtra("memberCouponsId");
            // discountAmount is held as text, so the returned double is converted; a missing extra
            // gives "0.0". actualAmount keeps its current value if the extra is missing.
            payInfo.discountAmount = String.valueOf(data.getDoubleExtra("discountAmount", 0));
            payInfo.actualAmount = data.getDoubleExtra("actualAmount", payInfo.actualAmount);
            initData();
        } else if (requestCode == REQUEST_SHARE && data != null && payInfo != null) {
            payInfo.beShare = true;
            // derateAmount lives only in this screen, so the saving is shown only until the screen
            // is left.
            derateAmount = data.getDoubleExtra("derateAmount", 0);
            payInfo.actualAmount = data.getDoubleExtra("actualAmount", payInfo.actualAmount);
            payInfo.addr = data.getStringExtra("addr");
            payInfo.vehiclePositionImgUrl = data.getStringArrayListExtra("vehiclePositionImgUrl");
            initData();
        }
    }

    /**
     * 零元订单：直接确认支付，10009 为支付成功
     */
    private void httpOrderZeroPay() {
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", orderId);
        params.put("orderType", ORDER_TYPE);
        OkGo.get(Constant.HTTP_URL_PAY_CONFIRM + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("零元支付 -->" + s);
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        // Status 10009 is paid, 10001 only shows a failure toast, and any other
                        // status goes to doErrorCode.
                        if (entity == null) {
                            showToast(R.string.server_date_error);
                        } else if ("10009".equals(entity.status)) {
                            showToast("支付成功");
                            paySuccess();
                        } else if ("10001".equals(entity.status)) {
                            showToast("支付失败");
                        } else {
                            doErrorCode(entity.status, entity.msg);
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
     * MainActivity clears its unpaid-order tip and EzzyNowFragment reloads on this broadcast.
     */
    private void paySuccess() {
        // Both the goPay return and the zero-amount confirm end here. The broadcast goes out
        // before finish, so listeners update as this screen closes.
        sendLocalBroadcast("com.dravora.now.pay.success");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any retPrice or confirm request still in flight, so no callback touches the
        // views of a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}

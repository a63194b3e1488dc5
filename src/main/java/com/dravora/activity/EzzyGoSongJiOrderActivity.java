/*
 * Shows the order created on the booking screen and lets the user pick a coupon and pay. The order
 * entity and the field map arrive as Intent extras "data" and "song", and initData reads both
 * without null checks. A coupon result overwrites the entity's coupon id, discount and price, then
 * redraws through initData. Paying uses the zero-price endpoint when the price is at most 0 and
 * goPay otherwise, both with order type "01008006"; an OK result whose request code matches that
 * type opens EzzyGoDiaoDuActivity with the order id and closes this screen.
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
 * 接送机订单信息
 */
public class EzzyGoSongJiOrderActivity extends BaseActivity implements View.OnClickListener {
    TextView typeTv;                  //服务类型
    TextView flightTv;                  //航班
    TextView flightNoTv;                  //航班号
    TextView timeTv;                  //时间
    TextView qfaddressTv;                  //地址
    TextView airportTv;                  //机场
    TextView mMoneyTv;
    RelativeLayout mYouHuiLayout;
    TextView mYouHuiTv;
    Button mPayBtn;
    /**
     * Its data.price is replaced by the coupon result, so later pay clicks use the discounted
     * amount.
     */
    private EzzyGoOrderEntity entity;
    private Map<String, String> map;
    /**
     * See the substring check in onActivityResult.
     */
    private static final int REQUEST_COUPON = 258;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezzygo_songji_surerorder);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        entity = (EzzyGoOrderEntity) getIntent().getSerializableExtra("data");
        // Unchecked cast of the HashMap put in by the booking screen.
        map = (Map<String, String>) getIntent().getSerializableExtra("song");
    }

    private void initView() {
        TextView title_right_tv = (TextView)findViewById(R.id.title_right_tv);
        title_right_tv.setText("说明");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);

        typeTv = (TextView) findViewById(R.id.m_type);
        flightTv = (TextView) findViewById(R.id.m_flight);
        flightNoTv = (TextView) findViewById(R.id.m_flightno);
        timeTv = (TextView) findViewById(R.id.m_time);
        qfaddressTv = (TextView) findViewById(R.id.qf_address);
        airportTv = (TextView) findViewById(R.id.airport);
        mMoneyTv = (TextView) findViewById(R.id.m_money);
        mPayBtn = (Button) findViewById(R.id.pay_btn);
        mYouHuiTv = (TextView) findViewById(R.id.youhui_tv);
        mYouHuiLayout = (RelativeLayout) findViewById(R.id.youhui_layout);
        mPayBtn.setOnClickListener(this);
        mYouHuiLayout.setOnClickListener(this);
    }

    /**
     * Called again after a coupon is chosen, so every field is redrawn from entity and map.
     */
    private void initData() {
        String airport = map.get("airport");
        String qfcity = map.get("qfcity");
        String ddcity = map.get("ddcity");
        String time = map.get("time");
        String addressName = map.get("addressName");
        String flightNo = map.get("flightNo");

        flightTv.setText(String.format("%s-%s", qfcity, ddcity));
        airportTv.setText(airport);
        timeTv.setText(time);
        qfaddressTv.setText(addressName);
        flightNoTv.setText(flightNo);
        // With no coupon chosen the label shows how many are usable; once one is chosen it shows
        // the discount instead.
        if (TextUtils.isEmpty(entity.data.memberCouponsId)){
            mYouHuiTv.setText(String.format("%s张可用",entity.data.memberCouponsCount));
        }else {
            mYouHuiTv.setText(String.format("- %s元",entity.data.discountAmount));
        }

        mMoneyTv.setText(StringUtil.getMoneyStr(entity.data.price));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.songji_pay);
                // The order needs a non-empty payment code before either payment path runs.
                if (entity != null && entity.data != null && !TextUtils.isEmpty(entity.data.code)) {
                    // parseDouble throws on a non-numeric price; a price of "0.0" left by a full
                    // discount takes the zero-price path.
                    if (Double.parseDouble(entity.data.price) <= 0){
                        httpOrderZeroPay(entity.data.id, "01008006");
                    }else {
                        goPay(entity.data.price, entity.data.code, "01008006", entity.data.id);
                    }
                } else {
                    showToast(R.string.server_date_error);
                }
                break;
            case R.id.youhui_layout:
                Intent it = new Intent(this,AccountCouponActivity.class);
                // Passes the order id and any chosen coupon so the coupon screen can mark the
                // current selection.
                it.putExtra("type",5);
                it.putExtra("orderId",entity.data.id);
                if(!TextUtils.isEmpty(entity.data.memberCouponsId)){
                    it.putExtra("memberCouponsId",entity.data.memberCouponsId);
                }
                startActivityForResult(it,REQUEST_COUPON);
                break;
            case R.id.title_right_tv:
                goWebUrl("说明", Constant.HELP_URL_SongJi, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            LogUtil.e("requestCode -->"+requestCode);
            // Matches when the request code's decimal digits occur inside the order type string:
            // 8006 or 1008 match, while REQUEST_COUPON 258 does not and falls through to the
            // coupon branch.
            if ("01008006".contains(String.valueOf(requestCode))) {
                Intent intent = new Intent(this,EzzyGoDiaoDuActivity.class);
                intent.putExtra("id",entity.data.id);
                startActivity(intent);
                finish();
            }else if(requestCode == REQUEST_COUPON && data != null){
                // Missing extras default to 0, so discountAmount and price become "0.0".
                entity.data.memberCouponsId = data.getStringExtra("memberCouponsId");
                entity.data.discountAmount = String.valueOf(data.getDoubleExtra("discountAmount",0));
                entity.data.price = String.valueOf(data.getDoubleExtra("actualAmount",0));
                initData();
            }
        }
    }

    /**
     * 0元购接口
     */
    private void httpOrderZeroPay(String orderId, String orderType) {
        showDialog();
        // Base request parameters from BaseActivity, extended with the order id and type.
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        OkGo.get(Constant.HTTP_URL_PAY_CONFIRM + HttpUtil.getParams(params))//支付0元购单接口
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("支付信息-->" + s);
                        closeDialog();

                        // This local entity hides the order field only inside the callback.
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            // "10009" is paid, "10000" is reported as a payment anomaly, "10001"
                            // is a failed payment; both dialogs close the screen on click.
                            if ("10009".equals(entity.status)) {//10009支付成功
                                CommonDialogUtil.showNoTitleDialog(EzzyGoSongJiOrderActivity.this, "支付成功", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else if ("10000".equals(entity.status)) {
                                CommonDialogUtil.showNoTitleDialog(EzzyGoSongJiOrderActivity.this, "支付异常，重新打开界面", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else if ("10001".equals(entity.status)) {//10001支付失败
                                showToast("支付失败");
                            } else {
                                // Other statuses show the server-data error; an unparseable body
                                // shows nothing beyond closing the progress dialog.
                                showToast(R.string.server_date_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failure closes the progress dialog and shows the
                        // no-network tip.
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }
}

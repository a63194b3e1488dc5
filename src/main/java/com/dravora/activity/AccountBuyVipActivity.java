/*
 * Runs the VIP membership purchase screen. It reads cached init and order data from MainService
 * and shows a price equal to the chosen month count times a per-month price, recomputed whenever
 * the spinner changes. It also fills a normal-versus-VIP fee table. The buy button requests an
 * order for the chosen months and passes the returned amount and code to goPay. A child screen
 * that comes back with RESULT_OK and a matching request code closes this screen with RESULT_OK
 * too.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountOrderEntity;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.service.MainService;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AccountBuyVipActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Per-month price. It stays 1200 unless the order info from MainService carries a non-empty
     * vipAmount; for example, "1500" replaces it with 1500 in initVariable.
     */
    float vipPrice = 1200;

    int buyMonth = 1;
    /**
     * Month counts indexed by spinner position. This array must keep the same length and order as
     * the labels built in initVariable, because onItemSelected reads buyMonthArray[i] directly.
     */
    int[] buyMonthArray = new int[]{1,3,6,9,12,18,24};
    List<String> list;
    ArrayAdapter<String> adapter;
    Spinner spinner;
    TextView priceTv;
    TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12;

    AppInitInfoEntity mAppInitInfoEntity;
    AppInitOrderInfoEntity mAppInitOrderEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_buy_member);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    /**
     * Must run before initView, which dereferences both entities and builds the spinner adapter
     * from list.
     */
    private void initVariable() {
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();
        if (!StringUtil.isEmpty(mAppInitOrderEntity.data.priceInfo.vipAmount))
            vipPrice = Float.parseFloat(mAppInitOrderEntity.data.priceInfo.vipAmount);
        // Seven labels, one for each entry of buyMonthArray, in the same order.
        list = new ArrayList<>();
        list.add("1个月");
        list.add("3个月");
        list.add("6个月");
        list.add("9个月");
        list.add("12个月");
        list.add("18个月");
        list.add("24个月");
    }

    private void initView() {
        priceTv = (TextView) findViewById(R.id.buy_layout1_tv2);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv7 = (TextView) findViewById(R.id.tv7);
        tv8 = (TextView) findViewById(R.id.tv8);
        tv9 = (TextView) findViewById(R.id.tv9);
        tv10 = (TextView) findViewById(R.id.tv10);
        tv11 = (TextView) findViewById(R.id.tv11);
        tv12 = (TextView) findViewById(R.id.tv12);
        // Shows the price for the default one month. Float concatenation gives text such as
        // "1200.0元".
        priceTv.setText(String.valueOf(buyMonth*vipPrice)+"元");
        spinner = (Spinner) findViewById(R.id.spinner);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: choosing the third label (i = 2) sets buyMonth to 6, and with vipPrice
                // 1200 the text becomes "7200.0元".
                buyMonth = buyMonthArray[i];
                priceTv.setText(String.valueOf(buyMonth*vipPrice)+"元");
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The comparison rows are filled only when both the normal and the vip price groups are
        // present; otherwise they keep the layout's text. tv5 and tv6 are not set here.
        if (mAppInitInfoEntity.data.memberPrice != null && mAppInitInfoEntity.data.memberPrice.normal != null && mAppInitInfoEntity.data.memberPrice.vip != null) {
            tv1.setText(mAppInitInfoEntity.data.memberPrice.normal.huiyuanfei);
            tv2.setText(mAppInitInfoEntity.data.memberPrice.vip.huiyuanfei);
            tv3.setText(mAppInitInfoEntity.data.memberPrice.normal.shichangfei);
            tv4.setText(mAppInitInfoEntity.data.memberPrice.vip.shichangfei);
            tv7.setText(mAppInitInfoEntity.data.memberPrice.normal.chaoqufei);
            tv8.setText(mAppInitInfoEntity.data.memberPrice.vip.chaoqufei);
            tv9.setText(mAppInitInfoEntity.data.memberPrice.normal.zaosongche);
            tv10.setText(mAppInitInfoEntity.data.memberPrice.vip.zaosongche);
            tv11.setText(mAppInitInfoEntity.data.memberPrice.normal.jiesongji);
            tv12.setText(mAppInitInfoEntity.data.memberPrice.vip.jiesongji);
        }
        findViewById(R.id.buy_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.buy_btn:
                // Sends only the month count; the amount actually charged comes back from the
                // server.
                httpGetOrderInfo(String.valueOf(buyMonth));
                break;
        }
    }

    /**
     * Shows the progress dialog and requests an order for the given months, closing the dialog in
     * both callbacks. A "10000" status passes the returned amount and order code to goPay together
     * with "01008001". Any other status goes to doErrorCode. A body Gson cannot parse shows the
     * server-data toast, and a transport error shows the no-network toast.
     */
    private void httpGetOrderInfo(String buyMonth) {
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("num", buyMonth);
        OkGo.get(Constant.HTTP_URL_MEMBER_ACCOUNT_VIP + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("s-->"+ s);
                        AccountOrderEntity entity = GsonUtil.parseJsonWithGson(s, AccountOrderEntity.class);
                        if (entity != null){
                            if ("10000".equals(entity.status)) {
                                goPay(entity.data.amount, entity.data.code, "01008001");
                            }else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        }else {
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reports RESULT_OK to the caller and closes this screen when a child screen returns
        // RESULT_OK and the request code's decimal text appears within "01008001".
        if (resultCode == RESULT_OK && "01008001".contains(String.valueOf(requestCode))){
            LogUtil.e("requestCode 关闭 yaJin 界面-->");
            setResult(RESULT_OK);
            finish();
        }
    }
}

/*
 * Collects the mailing and tax details for an invoice covering the orders picked in
 * TripInvoiceDetailActivity, and posts them. It reads the type, amount and id list from the
 * starting intent and shows the amount. On button press it validates six fields in order, builds a
 * TripMailingEntity, serialises it with Gson and sends it with the joined ids and the type's code.
 * A successful reply shows a dialog whose button sets RESULT_OK and finishes, which makes the list
 * screen reload.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.TripMailingEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.LogUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 填写邮寄发票
 */
public class TripMailingActivity extends BaseActivity{

    /**
     * Same codes in the same order as requestCode in TripInvoiceDetailActivity, indexed by the
     * integer type received.
     */
    String[] types = {"01008002","01008006","01008001"};
    int type;
    Float money;
    String ids;
    TextView moneyTv;
    EditText titleEt,addresseeEt,phoneEt,regionEt,detailAddressEt,taxpayerNoEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_invoice_mailing);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable(){
        type = getIntent().getIntExtra(TripInvoiceDetailActivity.TYPE,0);
        // Float extra written by TripInvoiceDetailActivity, 0 when absent; boxed into a Float and
        // used both for display and as receiptAmount.
        money = getIntent().getFloatExtra("money",0);
        // Null if the extra was not supplied.
        ids = getIntent().getStringExtra("ids");
    }

    private void initView(){
        moneyTv = (TextView) findViewById(R.id.tv);
        titleEt = (EditText) findViewById(R.id.et1);
        addresseeEt = (EditText) findViewById(R.id.et2);
        phoneEt = (EditText) findViewById(R.id.et3);
        regionEt = (EditText) findViewById(R.id.et4);
        detailAddressEt = (EditText) findViewById(R.id.et5);
        taxpayerNoEt = (EditText) findViewById(R.id.et6);

        // Concatenation prints the float's own form, so 42.5 shows as "42.5 元" with no fixed
        // decimals.
        moneyTv.setText(money + " 元");
        findViewById(R.id.app_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitOrder();
            }
        });
    }

    /**
     * 提交邮寄信息
     */
    private void commitOrder() {
        // String.valueOf turns each field's Editable into a String.
        String title = String.valueOf(titleEt.getText());
        String addressee = String.valueOf(addresseeEt.getText());
        String phone = String.valueOf(phoneEt.getText());
        String region = String.valueOf(regionEt.getText());
        String detailAddress = String.valueOf(detailAddressEt.getText());
        String taxpayerNo = String.valueOf(taxpayerNoEt.getText());

        // Checks run in this order and only the first failing one is shown, so the user corrects
        // one field at a time.
        if(TextUtils.isEmpty(title)){
            showDialogTips("公司抬头不能为空");
        }else if(TextUtils.isEmpty(addressee)){
            showDialogTips("收件人姓名不能为空");
        }else if(TextUtils.isEmpty(phone)){
            showDialogTips("联系电话不能为空");
        }else if(TextUtils.isEmpty(region)){
            showDialogTips("所在地区不能为空");
        }else if(TextUtils.isEmpty(detailAddress)){
            showDialogTips("详细地址不能为空");
        }else if(TextUtils.isEmpty(taxpayerNo)){
            showDialogTips("纳税人识别号不能为空");
        }else if(!(taxpayerNo.length()==15||taxpayerNo.length()==18)){
            showDialogTips("请输入正确的纳税人识别号(15位或18位)");
        }else {
            Gson gson = new Gson();
            TripMailingEntity entity = new TripMailingEntity();
            entity.title = title;
            entity.addressee = addressee;
            entity.phone = phone;
            // Region and detail are joined with no separator, so "A" and "B" become "AB".
            entity.address = region + detailAddress;
            entity.receiptAmount = this.money;
            entity.taxpayerIdentityNo = taxpayerNo;
            String receiptStr = gson.toJson(entity);
            LogUtil.e("receiptStr -->" + receiptStr);
            // type indexes types here, so it must be 0, 1 or 2.
            httpCommitOrder(receiptStr,this.ids,types[type]);
        }
    }

    /**
     * 提交开票信息
     */
    private void httpCommitOrder(String receiptStr,String ids,String payType) {
        // The loading dialog is closed in both callbacks below.
        showDialog();
        OkGo.post(Constant.HTTP_URL_RECEIPT_CREATE_RECEIPT)
                .tag(this)
                        //通用参数
                .params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                        //特殊参数
                .params("receiptStr", receiptStr)
                .params("ids", ids)
                .params("type", payType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            // Any other status goes to doErrorCode and the form stays open, so the
                            // user can submit again.
                            if ("10000".equals(entity.status)) {
                                CommonDialogUtil.showNoTitleDialog(TripMailingActivity.this, "提交成功", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // This is the only place RESULT_OK is set, which
                                        // TripInvoiceDetailActivity uses to reload its list.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            showToast("提交失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network failure shows a toast and keeps the form open with the entered
                        // values.
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }

}

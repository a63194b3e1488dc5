/*
 * Shows a violation's number, fine amount and service fee, and sends the fee into the shared
 * payment flow. onCreate reads the three string extras, fills the text views and wires the pay
 * button, which refuses to start when the fee or the violation number is missing. goPay, inherited
 * from BaseActivity, starts the payment screen for a result. When that result comes back as
 * RESULT_OK under REQUEST_PAY, this screen passes RESULT_OK on to its caller and closes.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;

//我 -》 车辆违章 -》 违章具体信息 -》 委托处理（支付服务费）
public class AccountWeiZhangChuLiActivity extends BaseActivity {

    /**
     * Changing this type without changing REQUEST_PAY to match its digits after the first two
     * would leave onActivityResult never seeing a paid result.
     */
    private static final String ORDER_TYPE = "01008003";
    /**
     * The request code goPay derives from ORDER_TYPE: "01008003".substring(2) is 8003.
     */
    private static final int REQUEST_PAY = 8003;

    String serviceFee, amount, peccancyNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_weizhang_chuli);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    /**
     * All three extras are put by AccountWeiZhangInfoActivity from the violation record.
     */
    private void initVariable() {
        serviceFee = getIntent().getStringExtra("serviceFee");
        amount = getIntent().getStringExtra("amount");
        peccancyNo = getIntent().getStringExtra("peccancyNo");
    }

    private void initView() {
        ((TextView) findViewById(R.id.view_header_title)).setText("委托处理");
        ((TextView) findViewById(R.id.chuli_no_tv)).setText(StringUtil.getNotNullStr(peccancyNo));
        ((TextView) findViewById(R.id.chuli_amount_tv)).setText(StringUtil.getMoneySpaceStr(amount));
        ((TextView) findViewById(R.id.chuli_fee_tv)).setText(StringUtil.getMoneySpaceStr(serviceFee));
        findViewById(R.id.chuli_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // amount is only displayed, so an empty amount does not block payment.
                if (TextUtils.isEmpty(serviceFee) || TextUtils.isEmpty(peccancyNo)) {
                    showToast(R.string.server_date_error);
                    return;
                }
                // The violation number is both the payment code and the order id of the fee.
                goPay(serviceFee, peccancyNo, ORDER_TYPE, peccancyNo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, a cancelled payment included, leaves this screen open.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            LogUtil.e("违章委托服务费支付成功 -->" + peccancyNo);
            //支付成功，违章详情界面随之关闭
            setResult(RESULT_OK);
            finish();
        }
    }
}

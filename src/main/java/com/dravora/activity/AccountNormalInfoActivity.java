/*
 * Lets the user choose between paying a membership fee and paying a deposit, opens the matching
 * payment screen, and closes itself once that screen reports success. onCreate loads the order
 * price info, binds two selectable panels and fills in their amounts. clickBg keeps currentPos,
 * the button label and the selected look of both panels in step. onClick uses currentPos to pick
 * which screen to start, and onActivityResult matches the returned request code to finish with
 * RESULT_OK.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.service.MainService;
import com.dravora.util.LogUtil;
import com.dravora.util.UmengConfigUtil;

public class AccountNormalInfoActivity extends BaseActivity implements View.OnClickListener {

    TextView tv11, tv12, tv13, tv21, tv22, tv23;
    View view1, view2;
    TextView tv3;
    Button btn;

    /**
     * Parallel arrays indexed by panel position, with 0 for the first panel and 1 for the second;
     * clickBg walks them together, so each needs one entry per panel.
     */
    TextView[] tvs1, tvs2, tvs3;
    View[] views;

    AppInitOrderInfoEntity mAppInitOrderEntity;
    /**
     * Selected panel, 0 or 1, changed only through clickBg and read by onClick to choose the
     * payment screen.
     */
    int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_normal_info);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        mAppInitOrderEntity = MainService.getInitOrderInfo();
    }

    private void initView() {
        tv11 = (TextView) findViewById(R.id.layout1_tv1);
        tv12 = (TextView) findViewById(R.id.layout1_tv2);
        tv13 = (TextView) findViewById(R.id.layout1_tv3);

        tv21 = (TextView) findViewById(R.id.layout2_tv1);
        tv22 = (TextView) findViewById(R.id.layout2_tv2);
        tv23 = (TextView) findViewById(R.id.layout2_tv3);

        view1 = findViewById(R.id.layout1);
        view2 = findViewById(R.id.layout2);
    }

    private void initData() {
        // Assumes getInitOrderInfo already holds data with priceInfo. The added spaces give, for
        // example, vipAmount 99 as "99 元" and depositAmount 200 as "须缴纳押金 200 元".
        tv12.setText(String.format("%s元", mAppInitOrderEntity.data.priceInfo.vipAmount + " "));
        tv23.setText(String.format("须缴纳押金%s元", " " + mAppInitOrderEntity.data.priceInfo.depositAmount + " "));

        tvs1 = new TextView[]{tv11, tv21};
        tvs2 = new TextView[]{tv12, tv22};
        tvs3 = new TextView[]{tv13, tv23};
        views = new View[]{view1, view2};


        // btn has to be found before clickBg(0) below, which sets its label.
        tv3 = (TextView) findViewById(R.id.accout_info_tv3);
        btn = (Button) findViewById(R.id.accout_info_btn);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        btn.setOnClickListener(this);
        clickBg(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                clickBg(0);
                break;
            case R.id.layout2:
                clickBg(1);
                break;
            case R.id.accout_info_tv3: {
                goWebUrl("计费规则", Constant.HELP_URL_JiFei, false);
                break;
            }
            case R.id.accout_info_btn: {
                if (currentPos == 0) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.member_vip_pay);
                    Intent it = new Intent(this, AccountBuyVipActivity.class);
                    // Dropping the first two characters of "01008001" gives "008001", parsed as
                    // 8001.
                    startActivityForResult(it, Integer.parseInt(String.valueOf("01008001").substring(2)));
                } else {
                    Intent it = new Intent(this, AccountYaJinActivity.class);
                    // Same scheme: "01008007" becomes 8007.
                    startActivityForResult(it, Integer.parseInt(String.valueOf("01008007").substring(2)));
                }
                break;
            }
        }

    }

    /**
     * Labels the button for the membership (0) or deposit (1) payment, marks every view of the
     * chosen panel selected with the selected background, and resets the other panel.
     */
    private void clickBg(int pos) {
        currentPos = pos;
        if (currentPos == 0) {
            btn.setText("支付会员费");
        } else {
            btn.setText("支付押金");
        }
        for (int i = 0; i < tvs1.length; i++) {
            if (i == currentPos) {
                tvs1[i].setSelected(true);
                tvs2[i].setSelected(true);
                tvs3[i].setSelected(true);
                views[i].setBackgroundResource(R.drawable.account_normal_info_bg_selected);
            } else {
                tvs1[i].setSelected(false);
                tvs2[i].setSelected(false);
                tvs3[i].setSelected(false);
                views[i].setBackgroundResource(R.drawable.account_normal_info_bg_normal);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A code matches when its decimal text occurs in the string: 8001 is found in
            // "01008001" but not in "01008007". A successful payment therefore closes this screen
            // too and passes RESULT_OK up to its caller.
            if ("01008001".contains((String.valueOf(requestCode)))) {//关闭 vip 界面
                LogUtil.e("requestCode 关闭 vip 界面-->");
                setResult(RESULT_OK);
                finish();
            } else if ("01008007".contains((String.valueOf(requestCode)))) {//关闭 押金 界面
                LogUtil.e("requestCode 关闭 押金 界面-->");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}

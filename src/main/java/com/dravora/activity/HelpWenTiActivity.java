/*
 * Lists five common-question topics. Each opens a web page through goWebUrl with its title, a URL
 * constant and true as the third argument. The title-bar text opens the contact phone dialog, and
 * one onClick switch handles every tap.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;

public class HelpWenTiActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_wenti);
        initVariable();
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    /**
     * Empty; this screen reads no intent extras.
     */
    private void initVariable() {

    }

    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        // These ids are looked up in activity_help_wenti, so the same names stand for different
        // topics than in HelpActivity.
        findViewById(R.id.help_layout1).setOnClickListener(this);
        findViewById(R.id.help_layout2).setOnClickListener(this);
        findViewById(R.id.help_layout3).setOnClickListener(this);
        findViewById(R.id.help_layout4).setOnClickListener(this);
        findViewById(R.id.help_layout5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help_layout1:// 车辆使用
                goWebUrl("车辆使用", Constant.HELP_URL_WenTi_1,true);
                break;
            case R.id.help_layout2:// 物品遗失
                goWebUrl("物品遗失", Constant.HELP_URL_WenTi_2,true);
                break;
            case R.id.help_layout3:// 停车费
                goWebUrl("停车费", Constant.HELP_URL_WenTi_3,true);
                break;
            case R.id.help_layout4:// 发票
                goWebUrl("发票", Constant.HELP_URL_PROBLEM,true);
                break;
            case R.id.help_layout5:// 车辆故障或交通事故
                goWebUrl("车辆故障或交通事故", Constant.HELP_URL_WenTi_5,true);
                break;
            // Same contact action as in the other help screens.
            case R.id.title_right_tv:
                showContactPhoneDialog();
                break;
        }
    }

}

/*
 * Lists four vehicle-use help topics. Each opens a web page through goWebUrl with its title, a URL
 * constant and true as the third argument. The title-bar text opens the contact phone dialog, and
 * one onClick switch handles every tap.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;

public class HelpYongCheActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_yongche);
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

        // These ids are looked up in activity_help_yongche, so they map to this screen's own
        // topics.
        findViewById(R.id.help_layout1).setOnClickListener(this);
        findViewById(R.id.help_layout2).setOnClickListener(this);
        findViewById(R.id.help_layout3).setOnClickListener(this);
        findViewById(R.id.help_layout4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help_layout1:// 用车资质
                goWebUrl("用车资质", Constant.HELP_URL_YongChe_ZiLi,true);
                break;
            case R.id.help_layout2:// 乘车技巧
                goWebUrl("乘车技巧", Constant.HELP_URL_YongChe_JiQiao,true);
                break;
            case R.id.help_layout3:// 违章扣款
                goWebUrl("违章扣款", Constant.HELP_URL_YongChe_KouKuan,true);
                break;
            case R.id.help_layout4:// 用户协议及法律条款
                goWebUrl("用户协议及法律条款", Constant.HELP_URL_YongChe_XieYi,true);
                break;
            // Same contact action as in the other help screens.
            case R.id.title_right_tv:
                showContactPhoneDialog();
                break;
        }
    }

}

/*
 * Shows the top-level help menu. Four rows open web pages through goWebUrl with a title and a URL
 * constant, and two rows open the sub-menus HelpYongCheActivity and HelpWenTiActivity. The
 * title-bar text opens the contact phone dialog. One onClick switch over view ids handles every
 * tap wired up in initView.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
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
        // The title bar's right text becomes a visible contact button and uses the same onClick
        // switch as the rows.
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        findViewById(R.id.help_layout1).setOnClickListener(this);
        findViewById(R.id.help_layout2).setOnClickListener(this);
        findViewById(R.id.help_layout3).setOnClickListener(this);
        findViewById(R.id.help_layout4).setOnClickListener(this);
        findViewById(R.id.help_layout5).setOnClickListener(this);
        findViewById(R.id.help_layout6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help_layout1:// 计费规则
                // Among these entries, only the operating-area page passes true as the third
                // goWebUrl argument.
                goWebUrl("计费规则", Constant.HELP_URL_JiFei,false);
                break;
            case R.id.help_layout2:// 运营时间及区域
                goWebUrl("运营时间及区域", Constant.HELP_URL_YunYingQuYu,true);
                break;
            case R.id.help_layout3:// 用车指南
                // Rows three and four open native sub-menus instead of web pages.
                goActivity(HelpYongCheActivity.class);
                break;
            case R.id.help_layout4:// 常见问题
                goActivity(HelpWenTiActivity.class);
                break;
            case R.id.help_layout5:// 联系我们
                goWebUrl("联系我们", Constant.HELP_URL_LianXiWoMen,false);
                break;
            case R.id.help_layout6:// 关于EZZY
                goWebUrl("关于EZZY", Constant.HELP_URL_GuanYu,false);
                break;
            case R.id.title_right_tv:
                showContactPhoneDialog();
                break;
        }
    }

}

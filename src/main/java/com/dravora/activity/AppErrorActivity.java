/*
 * Full-screen message page that is opened with a string "type" extra and explains why the user was
 * stopped. initVariable reads the extra, initView wires the two buttons, and initData picks the
 * message and whether the contact button shows.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravora.R;

/**
 * 错误直接跳转的界面
 */
public class AppErrorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows a fixed message chosen by the "type" extra. contactBtn opens the contact dialog and
     * backBtn goes back.
     */
    TextView titleTv,messageTv;
    Button contactBtn,backBtn;

    /**
     * Read once in initVariable; each comparison calls equals on the literal, so a missing extra
     * (null) matches no branch.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_error);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        type = getIntent().getStringExtra("type");
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title1);
        messageTv = (TextView) findViewById(R.id.title2);
        contactBtn = (Button) findViewById(R.id.btn1);
        backBtn = (Button) findViewById(R.id.btn2);

        contactBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Each value from "0" to "4" sets its own message, and only "1" hides the contact button; any
     * other or absent type leaves messageTv and the button as the layout sets them.
     */
    private void initData() {
        if ("0".equals(type)){
            messageTv.setText("您的账号已被其他设备绑定，如有疑问，请您联系客服。");
            contactBtn.setVisibility(View.VISIBLE);
        }else if ("1".equals(type)){
            messageTv.setText("同一手机号每天最多获取 5 次验证码。");
            contactBtn.setVisibility(View.GONE);
        }else if ("2".equals(type)){
            messageTv.setText("Token过期。");
            contactBtn.setVisibility(View.VISIBLE);
        }else if ("3".equals(type)){
            messageTv.setText("账户被锁定。");
            contactBtn.setVisibility(View.VISIBLE);
        }else if ("4".equals(type)){
            messageTv.setText("此刻 EZZY 所有车辆进入页面保养时段， 7:00 开始恢复运营。");
            contactBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                showContactPhoneDialog();
                break;
            case R.id.btn2:
                // Runs the normal back handling, so where the user lands depends on the back
                // stack.
                onBackPressed();
                break;
        }
    }
}

/*
 * Shows refund progress from the "type" and "time" extras passed by AccountYaJinActivity. Type
 * 01034003 marks the second ring with the red background and 01034004 the third, while any other
 * value leaves the rings as laid out. When the time is present, DateUtil formats it into the
 * application-time line.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.service.MainService;
import com.dravora.util.DateUtil;

/**
 * 账户 -退还押金 中
 */

public class AccountYajingStatusActivity extends BaseActivity implements View.OnClickListener {
    TextView tipTv;
    TextView timeTv;
    View ringView1;
    View ringView2;
    View ringView3;
    /**
     * Either extra may be null. initData calls equals on the constants and checks time with
     * TextUtils.isEmpty, so a null value just keeps the layout defaults.
     */
    String type;
    String time;
    AppInitInfoEntity appInitInfoEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yajing_status);
        initVariable();
        initView();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        type = getIntent().getStringExtra("type");
        time = getIntent().getStringExtra("time");
        appInitInfoEntity = MainService.getInitInfo();
    }

    private void initView() {
        tipTv = (TextView) findViewById(R.id.tips_tv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        ringView1 = findViewById(R.id.ring_view1);
        ringView2 = findViewById(R.id.ring_view2);
        ringView3 = findViewById(R.id.ring_view3);
    }


    private void initData() {
        if ("01034003".equals(type)) {
            ringView2.setBackgroundResource(R.drawable.account_yajin_status2_red_bg);
        } else if ("01034004".equals(type)) {
            ringView3.setBackgroundResource(R.drawable.account_yajin_status2_red_bg);
        }
        if (!TextUtils.isEmpty(time)) {
            timeTv.setText(String.format("申请时间：%s", DateUtil.formatTimes(time)));
        }
        
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}

/*
 * Shows one violation passed in by the list screen and lets the user choose how it is handled.
 * initVariable reads the entry from the intent, initView binds the fields, and initData picks the
 * status texts and bottom buttons from statusX and processType before filling in the detail
 * fields. The buttons either open a confirmation dialog that calls the deal-peccancy endpoint with
 * the chosen processing type, or open the upload screen once the violation is in progress. A
 * successful self-handling request broadcasts the change and closes the screen. A successful
 * delegation request opens the payment screen for a result, and an OK result there broadcasts the
 * delegated change and closes.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.entity.AccountWeiZhangInfoEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialogUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

//我 -》 车辆违章 -》 违章具体信息
public class AccountWeiZhangInfoActivity extends BaseActivity implements View.OnClickListener {
    AccountWeiZhangInfoEntity.DataBean.PeccancyListBean entity;
    TextView statusTitleTv, statusTipTv, produceDateTv, placeTv, amountTv, scoreTv, causeTv, subTypeTv, engineNoTv, vehicleNoTv, vehicleColorTv, peccancyNoTv, createDateTv;
    View bottomView;
    Button bottomBtn1, bottomBtn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_weizhang_info);
        //先从activity获取数据
        initVariable();
        //初始化View
        initView();
        //初始化数据
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);//进入动画
    }

    private void initVariable() {
        // The key must match the one AccountWeiZhangActivity uses when it starts this screen.
        entity = (AccountWeiZhangInfoEntity.DataBean.PeccancyListBean) getIntent().getSerializableExtra("accountParkingEntity");
        if (entity == null) {
            showToast(R.string.server_date_error);
        }
    }

    private void initView() {
        //设置标题
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("联系客服");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);
        statusTitleTv = (TextView) findViewById(R.id.info_title1);
        statusTipTv = (TextView) findViewById(R.id.info_title2);
        produceDateTv = (TextView) findViewById(R.id.tv1);
        placeTv = (TextView) findViewById(R.id.tv2);
        amountTv = (TextView) findViewById(R.id.tv3);
        scoreTv = (TextView) findViewById(R.id.tv4);
        causeTv = (TextView) findViewById(R.id.tv5);
        subTypeTv = (TextView) findViewById(R.id.tv6);
        engineNoTv = (TextView) findViewById(R.id.tv7);
        vehicleNoTv = (TextView) findViewById(R.id.tv8);
        vehicleColorTv = (TextView) findViewById(R.id.tv9);
        peccancyNoTv = (TextView) findViewById(R.id.tv10);
        createDateTv = (TextView) findViewById(R.id.tv11);
        bottomView = findViewById(R.id.bottom_layout);
        bottomBtn1 = (Button) findViewById(R.id.bottom_layout_btn1);
        bottomBtn2 = (Button) findViewById(R.id.bottom_layout_btn2);
        bottomBtn1.setOnClickListener(this);
        bottomBtn2.setOnClickListener(this);
    }

    private void initData() {
        //初始化界面 数据
        /**
         *
         * 违章状态
         * 01012001    待处理
         * 01012002    处理中
         * 01012003    已处理
         *
         * 处理方式
         * 01014001    自行处理
         * 01014002    委托处理
         */
        //如果是处理中，有两个状态
        //        委托处理中
        //        自行处理中
        LogUtil.e("entity.statusX2222-->" + entity.statusX);
        // Status codes follow the table above. A status outside the three leaves the status texts
        // and bottom bar as the layout defines them, but the detail fields below are still filled
        // in.
        if ("01012001".equals(entity.statusX)) {
            //待处理
            statusTitleTv.setText("待处理违章");
            statusTipTv.setText("您使用的车辆发生违章后，账户将被锁定，请联系客服协助处理，处理完成后可继续使用 ACME 服务。");
            bottomView.setVisibility(View.VISIBLE);
        } else if ("01012002".equals(entity.statusX)) {
            //处理中
            if ("01014001".equals(entity.processType)) {
                //自行处理
                statusTitleTv.setText("处理中违章");
                statusTipTv.setText("您已选择自行处理，请在接到违章通知电话后7天内需要前往交管部门，根据APP上的违章信息自行处理违章。");
                ((Button)findViewById(R.id.bottom_layout_btn1)).setText("上传凭证");
                findViewById(R.id.bottom_layout_btn1).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_layout_btn2).setVisibility(View.GONE);

                bottomView.setVisibility(View.VISIBLE);
            } else {
                //委托处理
                statusTitleTv.setText("处理中违章");
                statusTipTv.setText("您已委托 ACME 处理此次违章，请在接到违章通知电话后 7 天内将个人驾驶证寄送至 ACME 公司（地址：示例市示例区示例路1号）。违章处理结束后，ACME 将驾驶证寄还。");
                bottomView.setVisibility(View.GONE);
            }
        } else if ("01012003".equals(entity.statusX)) {
            //已处理
            statusTitleTv.setText("已处理违章");
            statusTipTv.setText("本次违章已处理完成，您可以继续使用 ACME 服务。");
            bottomView.setVisibility(View.GONE);
        }
        // produceDate and createDate are converted with String.valueOf before
        // DateUtil.formatTimes2 formats them.
        produceDateTv.setText(DateUtil.formatTimes2(String.valueOf(entity.produceDate)));
        placeTv.setText(entity.place);
        amountTv.setText(StringUtil.getMoneyStr(entity.amount));
        scoreTv.setText(entity.peccancyScore+"分");
        causeTv.setText(entity.cause);
        subTypeTv.setText(entity.subType);
        engineNoTv.setText(entity.engineNo);
        vehicleNoTv.setText(entity.vehicleNo);
        vehicleColorTv.setText(entity.vehicleColor);
        peccancyNoTv.setText(entity.peccancyNo);
        createDateTv.setText(DateUtil.formatTimes2(String.valueOf(entity.createDate)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Button 1's action depends on the status: a pending violation starts delegation, and
            // an in-progress one opens proof upload. Any other status does nothing.
            case R.id.bottom_layout_btn1:
                //委托处理
                if ("01012001".equals(entity.statusX)) {
                    //委托处理
                    goWeiTuoChuLi(entity.id, "01014002");
                } else if("01012002".equals(entity.statusX)){
                    //或者变成了上传凭证
                    Intent it = new Intent(this, AccountWeiZhangUpLoadActivity.class);
                    it.putExtra("id", entity.id);
                    startActivity(it);
                }
                break;
            case R.id.bottom_layout_btn2:
                //自行处理
                goZiXingChuLi(entity.id, "01014001");
                break;
            case R.id.title_right_tv:
                //联系客服
                showContactPhoneDialog();
                break;
            default:
                break;
        }
    }

    private void goWeiTuoChuLi(final String id, final String processType) {
        //委托处理
        //判断违章几分，如果6分（含）以上的则提示不能委托处理
        int peccancyScore = 0;
        // A score that cannot be parsed stays 0 and therefore allows delegation. For example, "6"
        // or "8" shows the refusal, while "5" or "" shows the confirmation dialog.
        try {
            peccancyScore = Integer.parseInt(entity.peccancyScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (peccancyScore < 6) {
            CommonDialogUtil.showNoTitleDialog(this, "确认需要委托处理？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    httpDealPeccancy(id, processType);
                }
            }, null);
        } else {
            // The refusal dialog has no confirm callback, so no request is sent.
            CommonDialogUtil.showNoTitleDialog(this, "违章6分及以上需自行处理", null);
        }
    }

    private void goZiXingChuLi(final String id, final String processType) {
        //自行处理
        CommonDialogUtil.showNoTitleDialog(this, "确认需要自行处理？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpDealPeccancy(id, processType);
            }
        }, null);
    }

    private void httpDealPeccancy(final String id, final String processType) {
        // The progress dialog opened here is closed first in both callbacks, before any
        // navigation, toast or error handling.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("peccancyId", id);
        params.put("processType", processType);
        OkGo.<String>get(Constant.HTTP_URL_PECCANCY_DEAL_PECCANCY + HttpUtil.getParams(params)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("s  -->" + s);
                        BaseEntity baseEntity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (baseEntity != null) {
                            if ("10000".equals(baseEntity.status)) {
                                // The branch follows the processType passed in, not the entry's
                                // field, so the reply is handled according to what was requested.
                                if (processType.equals("01014002")) {
                                    //委托处理,进入支付界面
                                    Intent it = new Intent(AccountWeiZhangInfoActivity.this, AccountWeiZhangChuLiActivity.class);
                                    it.putExtra("serviceFee", entity.serviceFee);
                                    it.putExtra("amount", entity.amount);
                                    it.putExtra("peccancyNo", entity.peccancyNo);
                                    // The request code comes from the string: substring(2) of
                                    // "01008003" is "008003", which parses to 8003.
                                    // onActivityResult recognises it by checking that "01008003"
                                    // contains "8003".
                                    startActivityForResult(it, Integer.parseInt(String.valueOf("01008003").substring(2)));
                                } else if (processType.equals("01014001")) {
                                    //自行处理(发消息到 违章界面，  更改违章状态)
                                    CommonDialogUtil.showNoTitleDialog(AccountWeiZhangInfoActivity.this, "提交成功", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The broadcast and finish() run only inside the
                                            // success dialog's click callback, so the list is not
                                            // updated until that callback fires.
                                            Intent it = new Intent("com.dravora.weizhang.change");
                                            it.putExtra("id", id);
                                            it.putExtra("processType", "01014001");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                                            //关闭界面
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                // A non-"10000" status is passed to doErrorCode with the server
                                // message, and the screen stays open.
                                doErrorCode(baseEntity.status, baseEntity.msg);
                            }
                        } else {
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
        if (resultCode == RESULT_OK) {
            // The match is a substring test. A code of 8003, as launched above, passes because
            // "01008003" contains "8003".
            if ("01008003".contains(String.valueOf(requestCode))) {
                //委托处理完成后关闭违章详情界面，违章列表改为委托处理中
                LogUtil.e("requestCode 关闭 违章处理 界面-->");
                // The delegated type is sent so the list marks this entry as in progress under
                // delegation, as the self-handling path does with its own code.
                Intent it = new Intent("com.dravora.weizhang.change");
                it.putExtra("id", entity.id);
                it.putExtra("processType", "01014002");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                finish();
            }
        }
    }
}

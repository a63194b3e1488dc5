/*
 * Shows the user's deposit screen and drives paying, topping up and refunding the deposit.
 * onCreate loads the cached init info, binds views, registers a local broadcast receiver and calls
 * initData, which picks the tip, amount and buttons from the member type code. The receiver
 * re-runs initData whenever user info changes. Clicks lead either to httpPayYajin directly or to
 * httpGetYaJinInfo, which checks the deposit status on the server first and then pays, posts the
 * refund through httpTuiKuan or opens AccountYajingStatusActivity. The refund dialog writes the
 * reason into backReason, and the status callback reads it later; results from the VIP and payment
 * screens close this screen with RESULT_OK.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.RecyclerGridViewAdapter;
import com.dravora.entity.AccountOrderEntity;
import com.dravora.entity.AccountYaJingStatusEntity;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.ViewAccountYaJingDialogEntity;
import com.dravora.service.MainService;
import com.dravora.util.EmojiUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.UmengConfigUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialog;
import com.view.dialog.CommonDialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 账户 - 押金
 */

public class AccountYaJinActivity extends BaseActivity implements View.OnClickListener {
    //押金协议勾选状态
    volatile boolean isAgree = false;

    TextView tipTv;
    TextView buyVipTv;
    TextView depositTv;

    /**
     * layout33 is the agreement row. Its image's selected state mirrors isAgree, and the row is
     * visible only for member type LX100009.
     */
    View layout3;
    View layout33;
    ImageView layout33Iv;

    Button btn1;
    Button btn2;
    Button btn3;

    /**
     * Both init entities are filled in initVariable. initData and showTuiKuanDialog read their
     * data fields directly, so they must be loaded before this screen renders.
     */
    AppInitOrderInfoEntity mAppInitOrderEntity;
    AppInitInfoEntity mAppInitInfoEntity;
    /**
     * The dialog's confirm listener builds this reason. It is a field because the callback of
     * httpGetYaJinInfo(0) reads it later and passes it to httpTuiKuan.
     */
    String backReason = "";
    /**
     * editText and list are replaced each time showTuiKuanDialog opens, so the confirm listener
     * always reads the input and the selection flags of the dialog now showing.
     */
    private EditText editText;
    private ArrayList<ViewAccountYaJingDialogEntity> list;
    /**
     * The receiver is kept so onDestroy can unregister the same instance that
     * initRegisterBroadcast registered.
     */
    BroadcastReceiver receiver;

    //防止Handler内存泄漏
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity reachable. Once the reference is cleared, the message falls back to the
     * default Handler handling.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AccountYaJinActivity> mActivity;

        public MyHandler(AccountYaJinActivity activity) {
            mActivity = new WeakReference<AccountYaJinActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountYaJinActivity activity = mActivity.get();
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_yajin);
        // Order matters here: the entities must be loaded before initData reads depositAmount, and
        // the views must be bound before the receiver is registered, because any broadcast calls
        // initData.
        initVariable();
        initView();
        initRegisterBroadcast();
        initData();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // Both come from MainService's cache rather than a request, so this screen shows whatever
        // init data was last fetched.
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();
    }


    private void initView() {
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("押金协议");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        tipTv = (TextView) findViewById(R.id.tv1);
        buyVipTv = (TextView) findViewById(R.id.tv2);
        depositTv = (TextView) findViewById(R.id.tv3);
        layout3 = findViewById(R.id.layout3);
        layout33 = findViewById(R.id.layout33);
        layout33Iv = (ImageView) findViewById(R.id.layout33_iv);
        btn1 = (Button) findViewById(R.id.bottom_layout_btn1);
        btn2 = (Button) findViewById(R.id.bottom_layout_btn2);
        btn3 = (Button) findViewById(R.id.bottom_layout_btn3);

        buyVipTv.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        layout33.setOnClickListener(this);
    }

    /**
     * Re-renders the screen from the current user's member type code, both at start and on each
     * user-info broadcast. Every handled branch sets the visibility of all three buttons, so a
     * refresh never leaves a stale button showing. Any other code leaves the views as they are.
     */
    private void initData() {
        // Signed out (the user-change broadcast after a sign-out): there is nothing to show.
        if (getCurrentUser() == null) {
            finish();
            return;
        }
        // Member type LX100009 has no deposit yet. The screen shows the required amount from the
        // init order info, and pay button btn1 is the only one shown, gated by the agreement tick.
        if ("LX100009".equals(getCurrentUser().realmGet$memberTypeCode())) {
            tipTv.setText("使用车辆前，须缴纳押金。");
            buyVipTv.setVisibility(View.GONE);
            depositTv.setText(StringUtil.getMoneyStr(mAppInitOrderEntity.data.priceInfo.depositAmount));
            layout33.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            // Shows the tick as it stands (unticked at first), so btn1 stays disabled until the user
            // ticks the agreement, and a refresh of the user does not flip it.
            layout33Iv.setSelected(isAgree);
            btn1.setEnabled(isAgree);
        } else if ("LX100004".equals(getCurrentUser().realmGet$memberTypeCode())||"LX100002".equals(getCurrentUser().realmGet$memberTypeCode())) {
            tipTv.setText("您已缴纳押金，可正常使用车辆。");
            buyVipTv.setVisibility(View.GONE);
            layout33.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.GONE);
            float deposit = Float.parseFloat(getCurrentUser().realmGet$deposit());
            depositTv.setText(StringUtil.getMoneyStr(deposit));
            // depositAmount must be an integer string here. Example: a deposit of 99.5 against
            // "100" is short, so refund (btn2) and top-up (btn3) both show. A deposit of 100 or
            // more shows only refund, on btn3.
            if (deposit >= Integer.parseInt(mAppInitOrderEntity.data.priceInfo.depositAmount)) {
                btn2.setVisibility(View.GONE);
                btn3.setText("退款");
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn2.setText("退款");
                btn3.setText("补缴");
                btn2.setVisibility(View.VISIBLE);
                btn3.setVisibility(View.VISIBLE);
            }
        } else if ("LX100001".equals(getCurrentUser().realmGet$memberTypeCode())) {//vip
            tipTv.setText("当前为 VIP 会员，无需缴纳押金。");
            buyVipTv.setVisibility(View.GONE);
            layout33.setVisibility(View.INVISIBLE);
            btn1.setVisibility(View.GONE);
            float deposit = Float.parseFloat(getCurrentUser().realmGet$deposit());
            depositTv.setText(StringUtil.getMoneyStr(deposit));
            if (deposit > 0) {
                btn2.setVisibility(View.GONE);
                btn3.setText("退款");
                btn3.setVisibility(View.VISIBLE);
            } else {
                btn2.setVisibility(View.GONE);
                btn3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //押金协议
            case R.id.title_right_tv:
                // Opens the deposit agreement page with the agreement title.
                goWebUrl("押金协议", Constant.HELP_URL_YaJinXieYi, true);
                break;
            //buy vip
            case R.id.tv2:
                // The analytics event is sent before the VIP purchase screen opens for a result.
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.member_vip_pay);
                // The request code is 8001, because "01008001".substring(2) is "008001", which
                // parses as 8001.
                goActivityForResult(AccountBuyVipActivity.class, Integer.parseInt(String.valueOf("01008001").substring(2)));
                break;
            //缴纳押金
            case R.id.bottom_layout_btn1:
                httpPayYajin();
                break;
            //退款
            case R.id.bottom_layout_btn2:
                // Only LX100002 and LX100004 can refund from btn2. Any other code only logs.
                if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode())
                 || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode())) {
                    showTuiKuanDialog();
                } else {
                    LogUtil.e("非法权限操作");
                }
                break;

            //退款 或 补缴
            case R.id.bottom_layout_btn3:
                if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode())
                        || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode())
                        || "LX100001".equals(getCurrentUser().realmGet$memberTypeCode())
                        ) {
                    // btn3's action is chosen by the label initData gave it. The refund label
                    // opens the refund dialog. Any other label, which is the top-up one, asks the
                    // server first with flag 1. LX100001 never reaches the top-up call.
                    if ("退款".equals(btn3.getText().toString())) {
                        showTuiKuanDialog();
                    } else if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode())
                            || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode())
                            ) {
                        httpGetYaJinInfo(1);
                    }
                } else {
                    LogUtil.e("非法权限操作");
                }
                break;
            //勾选押金协议
            case R.id.layout33:
                clickBg();
                break;
            default:
                break;
        }
    }

    /**
     * The views take the negated value before the field flips, so they and isAgree end in step.
     * Example: with isAgree false, the tick is selected and btn1 enabled, then isAgree becomes
     * true.
     */
    private void clickBg() {
        layout33Iv.setSelected(!isAgree);
        btn1.setEnabled(!isAgree);
        isAgree = !isAgree;
    }

    //退款 弹窗
    private void showTuiKuanDialog() {
        // isConfirmBtnDismiss(false) stops the confirm button from closing the dialog on its own,
        // so the listener validates first. The listener finds the dialog through the button's tag
        // and closes it only when the reason passes.
        CommonDialog commonDialog = CommonDialogUtil.showCustomDialog(AccountYaJinActivity.this, R.layout.account_yajing, "退款", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //每次确认时重新拼接退款原因
                backReason = "";
                if (list != null) {
                    // Ticked reasons are joined with commas, and any free text is appended after
                    // one more comma. Example: with "A" and "B" ticked and text "xyz", the result
                    // is "A,B,xyz", which is 7 characters.
                    for (ViewAccountYaJingDialogEntity reason : list) {
                        if (reason.isSelected) {
                            if (!TextUtils.isEmpty(backReason)) {
                                backReason += ",";
                            }
                            if (!TextUtils.isEmpty(reason.content) && !"null".equals(reason.content)) {
                                backReason += reason.content;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    String s = editText.getText().toString();
                    if (!TextUtils.isEmpty(backReason)) {
                        backReason += ",";
                    }
                    backReason += s;
                }
                if (TextUtils.isEmpty(backReason)) {
                    showToast("请选择退款原因");
                } else if (backReason.length() > 30) {
                    showToast("退款原因太长");
                } else {
                    // Status is checked before posting the refund. Only status 01034002 proceeds
                    // to httpTuiKuan.
                    // A failed check above keeps the dialog and its choices open.
                    ((CommonDialog) view.getTag()).dismiss();
                    httpGetYaJinInfo(0);
                }
            }
        }, null).isConfirmBtnDismiss(false).setMinWidth(300).setCancleBtnColor(getResources().getColor(R.color.app_red)).setContent("是否确认退还押金？ 押金将于15个工作日内退回至原缴费账户。");
        // The custom layout must contain R.id.et and R.id.recyclerView. They are bound after the
        // dialog exists, because the confirm listener reads editText only when it is clicked.
        View layout = commonDialog.getCustomView();
        editText = (EditText) layout.findViewById(R.id.et);
        RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList<>();
        // Reasons come from the init params, and blank or literal "null" entries are dropped. Only
        // a null or empty server list falls back to the five built-in reasons, so a list of
        // nothing but blanks yields no choices.
        List<String> strlist = mAppInitInfoEntity.data.params.depositBackReason;
        if (strlist != null && strlist.size() > 0) {
            for (String str : strlist) {
                LogUtil.e("===="+str);
                if (!TextUtils.isEmpty(str)&&!"null".equals(str)) {
                    list.add(new ViewAccountYaJingDialogEntity(str, false));
                }
            }
        } else {
            list.add(new ViewAccountYaJingDialogEntity("单价高", false));
            list.add(new ViewAccountYaJingDialogEntity("车辆少", false));
            list.add(new ViewAccountYaJingDialogEntity("押金高", false));
            list.add(new ViewAccountYaJingDialogEntity("超区费", false));
            list.add(new ViewAccountYaJingDialogEntity("运营区域", false));
        }
        final RecyclerGridViewAdapter recyclerGridViewAdapter = new RecyclerGridViewAdapter(this, list);
        mRecyclerView.setAdapter(recyclerGridViewAdapter);
        recyclerGridViewAdapter.setOnRecyclerViewItemListener(new RecyclerGridViewAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Toggling flips the shared list entry in place. That entry is the same object the
                // confirm listener later checks for isSelected.
                list.get(position).isSelected = !list.get(position).isSelected;
                recyclerGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClickListener(View view, int position) {

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the char just before the cursor is checked, index 0 included. Deleting it
                // fires this watcher again on the shortened text.
                int pos = editText.getSelectionStart() - 1;
                if (pos >= 0 && EmojiUtil.isEmojiCharacter(s.charAt(pos))) {
                    Editable edit = editText.getText();
                    edit.delete(pos, pos + 1);
                }
            }
        });
    }

    //1获取押金信息
    private void httpGetYaJinInfo(final int flag) {
        // Flag 0 routes a refund by deposit status, and flag 1 checks notEnough for a top-up. On
        // the paths that chain into httpTuiKuan or httpPayYajin, the loading dialog stays up and
        // that next request closes it. The other paths close it here.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        OkGo.<String>get(Constant.HTTP_URL_ACCOUNT_GET_APPLY_INFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        AccountYaJingStatusEntity entity = GsonUtil.parseJsonWithGson(s, AccountYaJingStatusEntity.class);
                        // A null entity means the body did not parse. Only status "10000" counts
                        // as success, and other codes go to doErrorCode with the server message.
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                if (flag == 0) {
                                    // Only 01034002 posts the refund. 01034001 only shows a toast,
                                    // 01034003 and 01034004 hand off to the status screen with the
                                    // back time, and anything else is reported as a server data
                                    // error.
                                    if ("01034002".equals(entity.data.depositStatus)) {
                                        httpTuiKuan(backReason);
                                    } else if ("01034001".equals(entity.data.depositStatus)) {
                                        closeDialog();
                                        showToast("您无押金可退");
                                    } else if ("01034003".equals(entity.data.depositStatus)||"01034004".equals(entity.data.depositStatus)) {
                                        closeDialog();
                                        goYaJinStatusActivity(entity.data.depositStatus, entity.data.backTime);
                                    } else {
                                        closeDialog();
                                        showToast("服务器数据出错，稍后尝试");
                                    }
                                } else if (flag == 1) {
                                    if (entity.data.notEnough) {
                                        httpPayYajin();
                                    } else {
                                        closeDialog();
                                        showToast("您押金不需补缴");
                                    }
                                }
                            } else {
                                closeDialog();
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            closeDialog();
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


    //2 点击缴纳 或补缴
    private void httpPayYajin() {
        // Fetches a deposit order for both the first payment and a top-up. On status "10000", the
        // order's amount and code go to goPay together with "01008007", the same string
        // onActivityResult checks.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        OkGo.<String>get(Constant.HTTP_URL_ACCOUNT_YAJIN + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("s  -->" + s);
                        AccountOrderEntity entity = GsonUtil.parseJsonWithGson(s, AccountOrderEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                goPay(entity.data.amount, entity.data.code, "01008007");
                            } else {
                                doErrorCode(entity.status, entity.msg);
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

    //3 申请退款
    private void httpTuiKuan(String reason) {
        showDialog();
        // Unlike the GET calls, the refund is posted as form parameters built here by hand from
        // the current user, the device info and the reason assembled in the dialog.
        OkGo.<String>post(Constant.HTTP_URL_ACCOUNT_APPLYBACK)
                .params("ver", String.valueOf(31))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", "ANDROID")
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, "2017.5.1"))
                .params("backReason", reason)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("退款原因  -->" + s);
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                // After a successful application, the refund tip from the init
                                // info is shown. Confirming it re-runs the status check with flag
                                // 0, and that status branch decides the next screen.
                                final AppInitInfoEntity appInitInfoEntity = MainService.getInitInfo();
                                CommonDialogUtil.showNoTitleDialog(AccountYaJinActivity.this, appInitInfoEntity.data.infoMap.tuiyajinTip, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        httpGetYaJinInfo(0);
                                    }
                                });
                            } else {
                                doErrorCode(entity.status, entity.msg);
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






    //退还押金状态页
    private void goYaJinStatusActivity(String type, String time) {
        final Intent it = new Intent(AccountYaJinActivity.this, AccountYajingStatusActivity.class);
        it.putExtra("type", type);
        it.putExtra("time", time);
        // This screen finishes after the status screen starts, so going back skips it.
        startActivity(it);
        AccountYaJinActivity.this.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, and each branch passes RESULT_OK on to this screen's caller
        // before closing. Matching checks whether the request code's decimal text occurs in the
        // string: 8001 gives "8001", which occurs in "01008001".
        if (resultCode == RESULT_OK) {
            if ("01008001".contains(String.valueOf(requestCode))) {
                LogUtil.e("requestCode 关闭 vip 界面-->");
                setResult(RESULT_OK);
                finish();
            } else if ("01008007".contains(String.valueOf(requestCode))) {
                LogUtil.e("requestCode 关闭 押金 界面-->");
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    
    //注册广播 刷新 个人信息
    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.userinfo.change");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dravora.userinfo.change")) {
                    LogUtil.e("AccountYaJinActivity 刷新用户信息-->");
                    // Re-renders the buttons and amount from the refreshed user. isAgree is not
                    // reset, so the agreement tick survives the refresh.
                    initData();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initRegisterBroadcast, so initData is not called on a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}

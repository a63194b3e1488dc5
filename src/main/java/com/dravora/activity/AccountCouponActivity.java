/*
 * Shows the member's coupons, either as a plain list or as a picker for one order, chosen by the
 * int "type" extra. onCreate reads the extras, builds the list, header and loading layout, wires
 * the click handlers and then fetches the list. Pull-to-refresh, the retry button and a successful
 * code redemption all re-run that same fetch. In picker mode (types 2 to 5), tapping a coupon or
 * the root view asks the server to apply it, or no coupon, to the order, then returns the discount
 * and payable amount through setResult. A redemption dialog, opened from the header or the empty
 * state, sends a code and shows an inline status that shakes when the code is rejected.
 */
package com.dravora.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.AccountCouponAdapter;
import com.dravora.adapter.MyDecoration;
import com.dravora.entity.AccountCouponEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.EzzyNowPayCouponEntity;
import com.dravora.util.DbUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.KeyBoardUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.ToastUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.view.dialog.CommonDialog;
import com.view.dialog.CommonDialogUtil;

import ezy.ui.layout.LoadingLayout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的优惠券
 */
public class AccountCouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode from the "type" extra: 0 lists invalid coupons under the title "已失效优惠券", 1 lists valid
     * coupons, and 2 to 5 pick a coupon for an order; for 0 and 1 the value itself is sent as the
     * "valid" query parameter.
     */
    int type;
    /**
     * Both come from the extras; memberCouponsId is the coupon already applied to the order, and
     * an item tap compares against it.
     */
    String orderId, memberCouponsId;
    /**
     * Set only for types 2 to 5 in initVariable and stays null otherwise; sent with the
     * apply-coupon request.
     */
    String orderType;
    /**
     * Set only for types 2 to 5 and sent as the "flag" parameter of the order coupon query.
     */
    String couponsType;
    XRecyclerView recyclerView;
    AccountCouponAdapter adapter;
    /**
     * The adapter holds this same instance, so refreshes clear and refill it in place instead of
     * replacing it.
     */
    List<AccountCouponEntity.DataBean> list;
    LoadingLayout2 loadingLayout;
    LinearLayout lin_root;
    View rootView;
    /**
     * Inflated only when type is not 0, so it stays null in the invalid list and every use checks
     * for null; it is shown when coupons load and hidden on empty or failed loads.
     */
    View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_coupon);

        // Order matters: initView reads type for the title, header and adapter, and initData needs
        // the adapter and rootView that initView creates.
        initVariable();
        initView();
        initData();
        httpGetCouponList();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        // A missing extra gives 0, which selects the invalid-coupon list.
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getStringExtra("orderId");
        memberCouponsId = getIntent().getStringExtra("memberCouponsId");
        switch (type) {
            case 2:
                couponsType = "01027001";
                orderType = "01008002";
                break;
            case 3:
                couponsType = "01027004";
                orderType = "01008006";
                break;
            case 4:
                couponsType = "01027005";
                orderType = "01008006";
                break;
            case 5:
                couponsType = "01027006";
                orderType = "01008006";
                break;
            // Types 0 and 1 leave both codes null, because their fetch uses the grouped endpoint
            // and they never apply a coupon.
            default:
                break;
        }
    }

    private void initView() {
        lin_root = (LinearLayout) findViewById(R.id.lin_root);
        TextView titleMiddleTv = (TextView) findViewById(R.id.view_header_title);
        if (type == 0) {
            titleMiddleTv.setText("已失效优惠券");
        } else {

            titleMiddleTv.setText("优惠券");
        }
        titleMiddleTv.setVisibility(View.VISIBLE);

        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("使用规则");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);


        RecyclerView.LayoutManager layout = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layout);

        rootView = findViewById(R.id.root_view);

        list = new ArrayList<>();
        // The adapter gets the shared list instance and the mode.
        adapter = new AccountCouponAdapter(this, list, type);
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is enabled, because one request returns the whole list.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.addItemDecoration(new MyDecoration(this, 1));
        if (type != 0) {
            // Inflated with no parent, so explicit full-width, wrap-height layout params are set
            // before adding it as a header; tapping it opens the redemption dialog.
            headView = LayoutInflater.from(this).inflate(R.layout.activity_account_coupon_head, null);
            headView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            recyclerView.addHeaderView(headView);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCouponPopWindows();
                }
            });
        }
        loadingLayout = (LoadingLayout2) findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown before refetching so the error view is replaced at
                // once.
                loadingLayout.showLoading();
                httpGetCouponList();
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                httpGetCouponList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void initData() {
        // Types 0 and 1 are browse only: item taps are cleared and rootView keeps its layout
        // visibility and gets no click handler.
        if (type == 0 || type == 1) {
            adapter.setOnRecyclerViewListener(null);
            return;
        }

        // In picker mode rootView becomes visible and clickable; onClick then applies the order
        // with an empty coupon id.
        rootView.setVisibility(View.VISIBLE);
        rootView.setOnClickListener(this);
        adapter.setOnRecyclerViewListener(new AccountCouponAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing the coupon already applied just closes without calling setResult, so
                // the caller sees the default cancelled result; any other coupon is sent to the
                // server.
                if (!TextUtils.isEmpty(memberCouponsId) && memberCouponsId.equals(list.get(position).memberCouponsId)) {
                    finish();
                } else {
                    httpUseCoupon(orderId, orderType, list.get(position).memberCouponsId);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
    }

    private void httpGetCouponList() {
        String urlStr = "";
        HashMap<String, String> params = getHttpDataMap();
        // Types 0 and 1 use the grouped endpoint with valid=type, e.g. type 1 sends valid=1; types
        // 2 to 5 send the order id plus couponsType as flag, e.g. type 3 sends flag "01027004".
        switch (type) {
            case 0:
            case 1:
                params.put("valid", String.valueOf(type));
                urlStr = Constant.HTTP_URL_MEMBER_FINDMEMBER_COUPONSBYGROUP + HttpUtil.getParams(params);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                params.put("orderId", orderId);
                params.put("flag", couponsType);
                urlStr = Constant.HTTP_URL_MEMBER_FINDMEMBER_COUPONS + HttpUtil.getParams(params);
                break;
            default:
                break;
        }
        OkGo.get(urlStr)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Ends the pull-to-refresh indicator before any branch; onError does the
                        // same.
                        recyclerView.complete();
                        LogUtil.e("获取优惠券信息  -->" + s);
                        AccountCouponEntity entity = GsonUtil.parseJsonWithGson(s, AccountCouponEntity.class);
                        if (entity != null) {
                            // Status "10000" with non-null data is the only path treated as
                            // success.
                            if ("10000".equals(entity.status) && entity.data != null) {
                                if (entity.data != null && entity.data.size() > 0) {
                                    if (headView != null) {
                                        headView.setVisibility(View.VISIBLE);
                                    }
                                    if (list != null) {
                                        list.clear();
                                    }
                                    // Clearing then adding replaces the contents so a refresh
                                    // never duplicates entries.
                                    list.addAll(entity.data);
                                    adapter.notifyDataSetChanged();
                                    loadingLayout.showContent();
                                } else {
                                    if (headView != null) {
                                        headView.setVisibility(View.GONE);
                                    }
                                    // For valid coupons, the empty state offers code redemption
                                    // and a link that opens this activity again with type 0 to
                                    // list invalid coupons.
                                    if (type == 1) {
                                        loadingLayout.setEmptyText("暂无可用的优惠券");
                                        loadingLayout.setEmptyTv2Info("兑换优惠券", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showCouponPopWindows();
                                            }
                                        },
                                                " 查看已失效优惠券 ",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent it = new Intent(AccountCouponActivity.this, AccountCouponActivity.class);
                                                        it.putExtra("type", 0);
                                                        startActivity(it);
                                                    }
                                                });
                                    } else {
                                        loadingLayout.setEmptyText("暂无可用的优惠券");
                                    }
                                    loadingLayout.setEmptyImage(R.drawable.account_coupon_icon_ticket_empty);
                                    loadingLayout.showEmpty();
                                }
                                // The cached count sums each entry's num field, not the entry
                                // count: entries with num 2 and 3 store "5", and an empty list
                                // stores "0". The updated user is then written back through
                                // DbUtil.
                                if (type == 1) {//未过期优惠券
                                    int count = 0;
                                    for (AccountCouponEntity.DataBean dataBean : entity.data) {
                                        count += dataBean.num;
                                    }
                                    getCurrentUser().realmSet$couponsCount(String.valueOf(count));
                                    DbUtil.updateUserInfo(getCurrentUser());
                                }
                            } else {
                                if (headView != null) {
                                    headView.setVisibility(View.GONE);
                                }
                                LogUtil.e("entity.status-->" + entity.status);
                                // The shared error handler gets the server status first, then the
                                // server message is shown as the error text.
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.setErrorText(entity.msg);
                                loadingLayout.showError();
                            }
                        } else {
                            // A null entity means the response could not be parsed.
                            if (headView != null) {
                                headView.setVisibility(View.GONE);
                            }
                            showToast("获取信息失败");
                            loadingLayout.setErrorText(getString(R.string.server_date_error));
                            loadingLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        recyclerView.complete();
                        if (headView != null) {
                            headView.setVisibility(View.GONE);
                        }
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }

    private void httpUseCoupon(String orderId, String orderType, String memberCouponsId) {
        // The progress dialog opened here is closed in both callbacks.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("id", orderId);
        // An empty id comes from the root view click and asks for the order without a coupon.
        params.put("memberCouponsId", memberCouponsId);//选择的优惠券键
        params.put("orderType", orderType);
        OkGo.get(Constant.HTTP_URL_PAY_COUPONMINUS + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        closeDialog();
                        EzzyNowPayCouponEntity entity = GsonUtil.parseJsonWithGson(s, EzzyNowPayCouponEntity.class);
                        if (entity != null) {
                            // On success the chosen id (possibly empty), the discount and the
                            // amount after discount go back with RESULT_OK, and the activity
                            // closes.
                            if ("10000".equals(entity.status)) {///成功
                                Intent it = new Intent();
                                it.putExtra("memberCouponsId", memberCouponsId);
                                it.putExtra("discountAmount", entity.data.discountAmount);//优惠券折扣的钱数
                                it.putExtra("actualAmount", entity.data.amount);//优惠券后实际支付金额
                                setResult(Activity.RESULT_OK, it);
                                finish();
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
                        LogUtil.e("发送消息已读状态失败 --> " + getString(R.string.http_no_net_tip));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.root_view:
                // The root view applies the order with no coupon by sending an empty id.
                httpUseCoupon(orderId, orderType, "");
                break;
            case R.id.title_right_tv:
                goWebUrl("使用规则", Constant.HELP_URL_COUPON, true);
                break;
        }
    }

    /**
     * Kept so that a successful exchangeCoupon can dismiss the dialog it belongs to.
     */
    CommonDialog commonDialog;

    public void showCouponPopWindows() {
        // Empty input only shows a toast; other input is sent to exchangeCoupon. The confirm
        // button is set not to dismiss, so a rejected code leaves the dialog open for another try.
        commonDialog = CommonDialogUtil.showCustomDialog(this, R.layout.pop_accoupon, "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = etInputCode.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtil.shortShow("请输入兑换码", AccountCouponActivity.this);
                } else {
                    exchangeCoupon(inputText);
                }
            }
        }, null)
                .setCancleBtnGone()
                .setOkBtnColor(this.getResources().getColor(R.color.blue_dialog))
                .isConfirmBtnDismiss(false);//点击按钮之后对话框是否消失

        commonDialog.setCanceledOnTouchOutside(true);
        View customView = commonDialog.getCustomView();
        // These fields are reassigned each time the dialog opens, so the exchange callback always
        // updates the latest dialog's views.
        etInputCode = (EditText) customView.findViewById(R.id.et_input_code);
        tvStatus = (TextView) customView.findViewById(R.id.tv_status);
        etInputCode.setFocusable(true);
        etInputCode.setFocusableInTouchMode(true);
        etInputCode.requestFocus();
        // The keyboard is shown on open and hidden on any dismiss, including a tap outside.
        KeyBoardUtil.showKeyboard(this);
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyBoardUtil.hideKeyBoard(AccountCouponActivity.this);
            }
        });
        etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the exact invalid-code text is reset to the prompt in grey, so this string
                // must match the one set in exchangeCoupon.
                if (tvStatus != null) {
                    if ("您的兑换码无效，请重新输入。".equals(tvStatus.getText().toString())) {
                        tvStatus.setText("输入您的兑换码，兑换优惠券");
                        tvStatus.setTextColor(getResources().getColor(R.color.black_50));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void shake(View view) {
        // Loads the shake animation on each call and plays it on the given view.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
    }

    EditText etInputCode;
    TextView tvStatus;

    private void exchangeCoupon(String code) {
        HashMap<String, String> params = getHttpDataMap();
        params.put("code", code);
        OkGo.get(Constant.HTTP_URL_MEMBER_EXCHANGE_COUPONS + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                // 兑换成功后，退出弹窗，并刷新页面数据
                                ToastUtil.shortShow("优惠券已兑换成功", AccountCouponActivity.this);
                                // refresh() starts pull-to-refresh, which calls onRefresh and so
                                // reloads the list with the new coupon, then the dialog is
                                // dismissed.
                                recyclerView.refresh();
                                if (commonDialog != null){
                                    commonDialog.dismiss();
                                }
                            } else {
                                // A rejected code is reported inside the dialog in red with a
                                // shake, and the dialog stays open.
                                if (tvStatus != null) {
                                    tvStatus.setText("您的兑换码无效，请重新输入。");
                                    tvStatus.setTextColor(getResources().getColor(R.color.red_item_alert));
                                    shake(tvStatus);
                                }
                            }
                        } else {
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network failure only shows a toast; the dialog and its status text
                        // stay unchanged.
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e("发送消息已读状态失败 --> " + getString(R.string.http_no_net_tip));
                    }
                });
    }
}

/*
 * Shows one of three lists of orders that can be invoiced, chosen by the integer type extra, and
 * lets the user pick rows and go on to request an invoice for them. The type indexes parallel
 * arrays of titles, list URLs and history codes, and it picks which adapter and entity pair is
 * used. Pages are fetched with pageNum and ACTION deciding whether a response replaces or extends
 * the rows, and a local broadcast makes initData recompute the selected count, total and id list.
 * The submit button passes type, total and ids to TripMailingActivity, and its RESULT_OK makes
 * this screen reload from page one.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.TripInvoiceAdapter;
import com.dravora.adapter.TripInvoiceEzzyGoAdapter;
import com.dravora.adapter.TripInvoiceMemberAdapter;
import com.dravora.entity.TripInvoiceEntity;
import com.dravora.entity.TripInvoiceEzzyGoEntity;
import com.dravora.entity.TripInvoiceMemberEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import ezy.ui.layout.LoadingLayout;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 获取开票信息 行程发票、EZZYGO发票、购买会员发票
 */
public class TripInvoiceDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the list kind; TripMailingActivity reads the same key. The values 0, 1
     * and 2 each select one entry in every array below.
     */
    public static String TYPE = "type";
    /**
     * Titles, list URLs and history codes are parallel: entry i of each belongs to type i, so all
     * three arrays must keep the same order.
     */
    String[] titleStr = {"行程发票","EZZY GO 发票","购买会员发票"};
    String[] httpUrl = {Constant.HTTP_URL_RECEIPT_ORDERLIST,Constant.HTTP_URL_RECEIPT_EZZGOTRIP,Constant.HTTP_URL_RECEIPT_MEMBER};
    /**
     * Passed to AccountBillHistoryActivity as its "type" extra; TripMailingActivity holds the same
     * three codes in the same order.
     */
    String[] requestCode = {"01008002","01008006","01008001"};

    /**
     * Read once in initVariable and never changed afterwards, so the adapter chosen in initView
     * and the URL used for every request stay matched.
     */
    int type;
    /**
     * Only the adapter for the current type is created; the other two stay null, which initData
     * checks for.
     */
    TripInvoiceAdapter adapter1;
    TripInvoiceEzzyGoAdapter adapter2;
    TripInvoiceMemberAdapter adapter3;
    /**
     * Last parsed response for each kind; only the one matching type is ever assigned.
     */
    TripInvoiceEntity entity1;
    TripInvoiceEzzyGoEntity entity2;
    TripInvoiceMemberEntity entity3;

    TextView countTv,priceTv;
    LoadingLayout loadingLayout;
    XRecyclerView listView;
    LinearLayoutManager manager;


    /**
     * One-based page sent as pageNumber. It is reset to 1 on refresh, on retry and after a submit,
     * and incremented before each load-more request.
     */
    int pageNum = 1;

    int ACTION_PULL_DOWN = 1;
    int ACTION_LOAD_MORE = 2;
    /**
     * Read in onSuccess: with ACTION_PULL_DOWN a non-empty page replaces the rows and an empty one
     * shows the empty view; with ACTION_LOAD_MORE rows are appended and an empty page changes
     * nothing.
     */
    int ACTION = ACTION_PULL_DOWN; //默认为下拉刷新，为解决上拉加载的一个标识数值
    /**
     * Comma-joined ids of the selected rows, rebuilt by initData and sent on as the "ids" extra.
     */
    String ids;
    /**
     * Sum of the selected amounts; onClick refuses to continue while it is zero or less.
     */
    double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tripinvoice_trip);
        // Order matters: type must be read before initView picks the adapter and title, and
        // initView must bind countTv and priceTv before initData writes to them. On this first
        // call the adapter has no rows yet, so initData returns early.
        initVariable();
        initView();
        initRegisterBroadcast();
        initData();
        // First page load; ACTION starts as pull-down and pageNum as 1, so this response replaces
        // the empty list.
        httpGetInvoiceInfo(httpUrl[type]);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {
        type = getIntent().getIntExtra(TYPE,0);
    }

    private void initView(){
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("开票历史");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.trip_invoice_title);
        titleTv.setText(titleStr[type]);

        countTv = (TextView) findViewById(R.id.tv1);
        priceTv = (TextView) findViewById(R.id.tv2);

        findViewById(R.id.app_guide_btn).setOnClickListener(this);

        listView = (XRecyclerView) findViewById(R.id.lv_tripinvoice);
        //开启下拉刷新
        listView.setPullRefreshEnabled(true);
        //设置下拉刷新的风格
        listView.setRefreshProgressStyle(23);
        //开启上拉加载更多
        listView.setLoadingMoreEnabled(true);

        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);

        // Exactly one adapter is built, matching type; the request callbacks later use that same
        // adapter without a null check.
        switch (type){
            case 0:
                adapter1 = new TripInvoiceAdapter(mContext,null);
                listView.setAdapter(adapter1);
                break;
            case 1:
                adapter2 = new TripInvoiceEzzyGoAdapter(mContext,null);
                listView.setAdapter(adapter2);
                break;
            case 2:
                adapter3 = new TripInvoiceMemberAdapter(mContext,null);
                listView.setAdapter(adapter3);
                break;
        }

        // Pull-down restarts at page 1 so its response replaces the rows; load-more advances
        // pageNum first so the request asks for the next page.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                ACTION = ACTION_PULL_DOWN;
                pageNum = 1;
                httpGetInvoiceInfo(httpUrl[type]);
            }

            @Override
            public void onLoadMore() {
                ACTION = ACTION_LOAD_MORE;
                pageNum++;
                httpGetInvoiceInfo(httpUrl[type]);
            }
        });

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        // Retry from the error view behaves like a pull-down refresh.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACTION = ACTION_PULL_DOWN;
                pageNum = 1;
                httpGetInvoiceInfo(httpUrl[type]);
            }
        });
    }

    /**
     * Recomputes the selected count, the amount sum and the comma-joined id list from the current
     * adapter rows. For example, selected rows with amount 12.5 and 30 and ids 7 and 9 give count
     * 2, "42.50 元" and ids "7,9".
     */
    private void initData(){
        double price = 0;
        int count = 0;
        ids = "";
        // Each case first redraws the adapter so toggled selection marks show, then stops early
        // when there are no rows, leaving totalPrice and the labels as they were; ids is already
        // cleared by this point.
        switch (type){
            case 0:
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (adapter1 == null || adapter1.data.size() == 0) {
                    return;
                }
                for (TripInvoiceEntity.DataItem.ListItem item : adapter1.data) {
                    if (item.isSelected) {
                        count++;
                        price += item.amount;
                        // The comma goes only before the second and later ids, so a single
                        // selected row yields just its id with no separator.
                        if (!TextUtils.isEmpty(ids)) {
                            ids += ",";
                        }
                        ids += item.orderId;

                    }
                }
                break;
            case 1:
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                if (adapter2 == null || adapter2.data.size() == 0) {
                    return;
                }
                for (TripInvoiceEzzyGoEntity.DataItem.ListItem item : adapter2.data) {
                    if (item.isSelected) {
                        count++;
                        price += item.amount;
                        if (!TextUtils.isEmpty(ids)) {
                            ids += ",";
                        }
                        // Same loop as above, but the id sent for these rows is pvOrderId.
                        ids += item.pvOrderId;
                    }
                }
                break;
            case 2:
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
                if (adapter3 == null || adapter3.data.size() == 0) {
                    return;
                }
                for (TripInvoiceMemberEntity.DataItem.ListItem item : adapter3.data) {
                    if (item.isSelected) {
                        count++;
                        price += item.amount;
                        if (!TextUtils.isEmpty(ids)) {
                            ids += ",";
                        }
                        // Same loop again, with memberOrderId as the id for membership rows.
                        ids += item.memberOrderId;
                    }
                }
                break;
        }
        // Stored for onClick, which uses it both as the gate and as the money extra.
        totalPrice = price;
        countTv.setText(count + "");
        priceTv.setText(StringUtil.getMoneySpaceStr(price));
    }

    /**
     * 获取可开票订单列表
     */
    private void httpGetInvoiceInfo(String url) {
        // getHttpDataMap supplies the shared request parameters; only pageNumber is added here,
        // and HttpUtil.getParams turns the map into the query string appended to the URL.
        HashMap<String, String> map = getHttpDataMap();
        map.put("pageNumber", String.valueOf(pageNum));
        OkGo.get(url + HttpUtil.getParams(map))//
                .tag(TripInvoiceDetailActivity.this)//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Stops the pull or load-more indicator and closes any dialog opened by
                        // onActivityResult before the response is examined.
                        listView.complete();
                        closeDialog();
                        LogUtil.e("数据---------->" + s);
                        // The three cases differ only in entity class, adapter and fields, so type
                        // decides both how the body is parsed and which adapter receives it.
                        switch (type){
                            case 0:
                                entity1 = GsonUtil.parseJsonWithGson(s, TripInvoiceEntity.class);
                                if (entity1 != null) {
                                    // Only status "10000" leads to list handling; any other status
                                    // goes to doErrorCode and the error view with the server's
                                    // msg, and a body that fails to parse gives a toast and the
                                    // error view.
                                    if ("10000".equals(entity1.status)) {
                                        if (entity1.data != null && entity1.data.list != null && entity1.data.list.size() > 0) {
                                            // On a first page the old rows and the selection
                                            // totals are dropped before appending, since the old
                                            // rows, and so any selection on them, are gone.
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter1.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                            }
                                            // append adds to the existing rows, so during
                                            // load-more the earlier pages stay and their
                                            // selections still count the next time initData runs.
                                            adapter1.append(entity1.data.list);
                                            loadingLayout.showContent();
                                        } else {
                                            // An empty page during load-more leaves the rows
                                            // already shown. Only an empty first load clears them
                                            // and shows the empty view.
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter1.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                                //没有数据
                                                loadingLayout.showEmpty();
                                            }
                                        }
                                    } else {
                                        doErrorCode(entity1.status, entity1.msg);
                                        loadingLayout.setErrorText(entity1.msg);
                                        loadingLayout.showError();
                                    }
                                } else {
                                    showToast("获取消息失败");
                                    loadingLayout.setErrorText("获取消息失败");
                                    loadingLayout.showError();
                                }
                                break;
                            case 1:
                                entity2 = GsonUtil.parseJsonWithGson(s, TripInvoiceEzzyGoEntity.class);
                                if (entity2 != null) {
                                    if ("10000".equals(entity2.status)) {
                                        if (entity2.data != null && entity2.data.list != null && entity2.data.list.size() > 0) {
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter2.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                            }
                                            adapter2.append(entity2.data.list);
                                            loadingLayout.showContent();
                                        } else {
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter2.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                                //没有数据
                                                loadingLayout.showEmpty();
                                            }
                                        }
                                    } else {
                                        doErrorCode(entity2.status, entity2.msg);
                                        loadingLayout.setErrorText(entity2.msg);
                                        loadingLayout.showError();
                                    }
                                } else {
                                    showToast("获取消息失败");
                                    loadingLayout.setErrorText("获取消息失败");
                                    loadingLayout.showError();
                                }
                                break;
                            case 2:
                                entity3 = GsonUtil.parseJsonWithGson(s, TripInvoiceMemberEntity.class);
                                if (entity3 != null) {
                                    if ("10000".equals(entity3.status)) {
                                        if (entity3.data != null && entity3.data.list != null && entity3.data.list.size() > 0) {
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter3.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                            }
                                            adapter3.append(entity3.data.list);
                                            loadingLayout.showContent();
                                        } else {
                                            if (ACTION == ACTION_PULL_DOWN) {
                                                adapter3.clear();
                                                totalPrice = 0;
                                                countTv.setText(0 + "");
                                                priceTv.setText(0 + " 元");
                                                //没有数据
                                                loadingLayout.showEmpty();
                                            }
                                        }
                                    } else {
                                        doErrorCode(entity3.status, entity3.msg);
                                        loadingLayout.setErrorText(entity3.msg);
                                        loadingLayout.showError();
                                    }
                                } else {
                                    showToast("获取消息失败");
                                    loadingLayout.setErrorText("获取消息失败");
                                    loadingLayout.showError();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any failure, including one during load-more, replaces the list with the
                        // error view showing the no-network text.
                        listView.complete();
                        closeDialog();
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        super.onError(call, response, e);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The history screen gets the string code for this type, not the integer type.
            case R.id.title_right_tv:
                Intent intent = new Intent(TripInvoiceDetailActivity.this, AccountBillHistoryActivity.class);
                intent.putExtra("type", requestCode[type]);
                startActivity(intent);
                break;

            case R.id.app_guide_btn:
                // totalPrice only becomes positive after initData has counted at least one
                // selected row with a positive amount.
                if (totalPrice <= 0) {
                    showToast("请选择订单");
                    return;
                }
                Intent i = new Intent(TripInvoiceDetailActivity.this, TripMailingActivity.class);
                //将标识发过去
                i.putExtra("type", type);
                //传递订单信息
                i.putExtra("money", (float) totalPrice);
                // ids and money come from the same initData pass, so they describe the same
                // selection; money is narrowed to float, the type TripMailingActivity reads it
                // back as.
                i.putExtra("ids", ids);
                startActivityForResult(i,REQUEST_COMMIT);
                break;

        }
    }
    /**
     * Instance field, so onClick above can use it; inside onActivityResult the requestCode
     * parameter hides the requestCode array.
     */
    private final int REQUEST_COMMIT = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TripMailingActivity sets RESULT_OK only after a successful submit and the user closing
        // its dialog; leaving with back returns RESULT_CANCELED and causes no reload.
        if(resultCode==RESULT_OK&&requestCode==REQUEST_COMMIT){
            // After a submit, the local selection state is dropped and the list is fetched again
            // from its first page.
            showDialog();
            ACTION = ACTION_PULL_DOWN;
            pageNum = 1;
            totalPrice = 0;
            countTv.setText(0 + "");
            priceTv.setText(0 + " 元");
            ids = "";
            httpGetInvoiceInfo(httpUrl[type]);
        }
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach it;
     * each one with the action below recomputes the selection totals through initData.
     */
    private void initRegisterBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.trip.invoice.change");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                {
                    if (intent.getAction().equals("com.dravora.trip.invoice.change")) {
                        //更新选中的订单数量和金额
                        LogUtil.e("刷新 选中状态-->");
                        initData();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Assigned in initRegisterBroadcast during onCreate and unregistered in onDestroy, which keeps
     * registration and removal paired.
     */
    BroadcastReceiver receiver;
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}

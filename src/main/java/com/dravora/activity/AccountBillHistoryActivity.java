/*
 * Shows the first page of billing records for the category passed in the "type" extra.
 * initVariable picks the title from that category before initView builds the adapter, which takes
 * the title and the shared list. httpGetBillList refills that list and switches the LoadingLayout
 * to content, empty or error, and the retry button shows loading and requests again.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.AccountBillHistoryAdapter;
import com.dravora.adapter.MyDecoration;
import com.dravora.entity.AccountBillHistoryEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AccountBillHistoryActivity extends BaseActivity implements View.OnClickListener {


    LoadingLayout loadingLayout;
    RecyclerView recyclerView;
    List<AccountBillHistoryEntity.DataBean.ListBean> list;
    AccountBillHistoryAdapter adapter;
    /**
     * Sent both as the request "type" parameter and used to choose the title.
     */
    String type;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bill_history);
        initVariable();
        initView();

        httpGetBillList();

        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);

    }

    private void initVariable() {
        type = getIntent().getStringExtra("type");

        // A type other than these three leaves title null, and the adapter is built with that
        // value.
        switch (type) {
            case "01008002":
                title = "行程发票";
                break;
            case "01008006":
                title = "EZZY GO 发票";
                break;
            case "01008001":
                title = "购买会员发票";
                break;
        }
    }


    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        list = new ArrayList<>();
        // The adapter gets the list instance itself, so httpGetBillList refreshes it by clearing
        // and refilling that same list.
        adapter = new AccountBillHistoryAdapter(mContext, list, title);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyDecoration(this, 1));
        adapter.setOnRecyclerViewListener(new AccountBillHistoryAdapter.OnRecyclerViewListener() {


            @Override
            public void onItemClick(int position) {


            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state before the new request, which then sets content, empty
                // or error.
                loadingLayout.showLoading();
                httpGetBillList();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }


    /**
     * Only page 1 is requested; type is added to the common parameters from getHttpDataMap.
     */
    private void httpGetBillList() {
        HashMap<String, String> params = getHttpDataMap();
        params.put("type", type);
        params.put("pageNumber", "1");

        OkGo.get(Constant.HTTP_URL_RECEIPT_BILLING + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        AccountBillHistoryEntity entity = GsonUtil.parseJsonWithGson(s, AccountBillHistoryEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status) && entity.data != null) {
                                // A non-empty list replaces the previous rows; an empty or missing
                                // list shows the empty view and leaves the old rows in the
                                // adapter.
                                if (entity.data.list != null && entity.data.list.size() > 0) {
                                    list.clear();
                                    list.addAll(entity.data.list);
                                    adapter.notifyDataSetChanged();
                                    loadingLayout.showContent();
                                } else {
                                    loadingLayout.showEmpty();

                                }

                            } else {
                                // Any status other than "10000", or a missing data block, goes to
                                // doErrorCode and the error view.
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.showError();

                            }
                        } else {
                            showToast("获取消息失败");
                            loadingLayout.showError();

                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request shows the error view, whose retry button calls
                        // httpGetBillList again.
                        loadingLayout.showError();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }

                });
    }

}

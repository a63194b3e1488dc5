/*
 * Loads the first page of the account's detail records from the server and shows them in a
 * vertical list inside a LoadingLayout that switches between content, empty and error states.
 * onCreate builds the views before it fires the request, because the callback writes into the
 * list, adapter and LoadingLayout that initView creates. The adapter holds the same list object
 * that the callback clears and refills, so notifyDataSetChanged is enough to redraw it. The first
 * load and Retry on the error view both go through httpGetZhangDan, and the title-right button
 * opens a help web page.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.AccountZhangDanAdapter;
import com.dravora.entity.AccountZhangDanEntity;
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

/**
 * 账户明细
 */
@SuppressWarnings("all")
public class AccountZhangDanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Moves between content, empty and error views; it is created in initView and changed only by
     * the request callbacks.
     */
    LoadingLayout loadingLayout;
    RecyclerView recyclerView;

    AccountZhangDanAdapter adapter;
    /**
     * Shared with the adapter by reference, so the callback changes this list in place rather than
     * replacing it, or the adapter would keep showing the old object.
     */
    List<AccountZhangDanEntity.DataBean.DetailsBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_zhangdanmingxi);
        initVariable();
        initView();
        // This must run after initView, since the callback uses list, adapter and loadingLayout.
        httpGetZhangDan();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }


    private void initVariable() {

    }

    private void initView() {

        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        list = new ArrayList<>();
        adapter = new AccountZhangDanAdapter(list, mContext);
        recyclerView.setAdapter(adapter);

        // Item taps do nothing, and the long-click handler returns false so a long press is not
        // consumed.
        adapter.setOnRecyclerViewListener(new AccountZhangDanAdapter.OnRecyclerViewListener() {

            @Override
            public void onItemClick(int poistion) {
            }

            @Override
            public boolean onItemLongClick(int poistion) {
                return false;
            }
        });


        loadingLayout = (LoadingLayout) findViewById(R.id.loading);

        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same first-page request, and a successful reply replaces the
                // list contents rather than adding to them.
                httpGetZhangDan();
            }
        });
    }

    private void httpGetZhangDan() {
        // Starts from the base parameters from getHttpDataMap and asks for page 1 only, so just
        // the first page is loaded here.
        HashMap<String, String> param = getHttpDataMap();
        param.put("pageNumber", "1");
        // HttpUtil.getParams encodes the parameters onto the URL for a GET, and the request is
        // tagged with this activity.
        OkGo.get(Constant.HTTP_URL_USER_ACCOUNT_DETAIL + HttpUtil.getParams(param))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        AccountZhangDanEntity entity = GsonUtil.parseJsonWithGson(s, AccountZhangDanEntity.class);
                        if (entity != null) {
                            // A status of "10000" with non-null data is handled as success; any
                            // other status goes to doErrorCode and the server's msg becomes the
                            // error text.
                            if ("10000".equals(entity.status) && entity.data != null) {
                                // An empty detail list shows the empty view and leaves any earlier
                                // rows in list as they were.
                                if (entity.data.details.size() > 0) {
                                    // Clearing before addAll makes a retry replace the rows
                                    // instead of doubling them.
                                    if (list != null)
                                        list.clear();
                                    list.addAll(entity.data.details);
                                    adapter.notifyDataSetChanged();
                                    loadingLayout.showContent();
                                } else {
                                    loadingLayout.showEmpty();
                                }
                            } else {
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.setErrorText(entity.msg);
                                loadingLayout.showError();
                            }
                        } else {
                            // A null parse result gets a fixed failure message because there is no
                            // server msg to show.
                            showToast("获取账单信息失败");
                            loadingLayout.setErrorText("获取账单信息失败");
                            loadingLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A transport failure shows the no-network string both as a toast and as
                        // the error view text, where Retry can run the request again.
                        showToast(R.string.http_no_net_tip);
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:// 说明
                // Opens the help page through goWebUrl; taps on other ids do nothing.
                goWebUrl("说明", Constant.HELP_URL_ZHANGHU_MINGXI, true);
                break;
        }
    }

}

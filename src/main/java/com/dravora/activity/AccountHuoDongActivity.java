/*
 * Shows the activity centre list: onCreate sets the title and builds the list, adapter and loading
 * layout, then fetches the list once. A successful response replaces the shared list in place and
 * shows content, an empty list shows a toast and the empty state, and failures show the error
 * state with a message. Tapping an entry opens AppWebViewActivity with that entry's page and share
 * fields. The retry button repeats the fetch, and onActivityResult passes results on to the share
 * SDK.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.AccountHuoDongAdapter;
import com.dravora.adapter.MyDecoration;
import com.dravora.entity.AccountHuoDongEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.UMShareAPI;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 活动
 */
public class AccountHuoDongActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    AccountHuoDongAdapter adapter;
    /**
     * The adapter holds this same instance, so results are cleared and refilled in place.
     */
    List<AccountHuoDongEntity.DataBean.ListBean> list;
    LoadingLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);

        initVariable();
        initView();
        initData();
        httpGetHuoDongList();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initVariable() {

    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.view_header_title);
        titleView.setText("活动中心");
        titleView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layout = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layout);

        list = new ArrayList<>();
        adapter = new AccountHuoDongAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyDecoration(this, 1));

        adapter.setOnRecyclerViewListener(new AccountHuoDongAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // url1 is the page opened in the web view, while title, description, imgUrl1 and
                // url2 are passed as the share title, text, image and link.
                AccountHuoDongEntity.DataBean.ListBean listBean = list.get(position);
                Intent it = new Intent(AccountHuoDongActivity.this,AppWebViewActivity.class);
                it.putExtra("title","活动详情");
                it.putExtra("url",listBean.url1);
                it.putExtra("isAutoTitle",true);

                it.putExtra("isShare",true);
                it.putExtra("shareTitle",listBean.title);
                it.putExtra("shareDescription",listBean.description);
                it.putExtra("shareImageUrl",listBean.imgUrl1);
                it.putExtra("shareUrl",listBean.url2);
                startActivity(it);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls the fetch directly without first switching the layout to its loading
                // state.
                httpGetHuoDongList();
            }
        });
    }

    private void httpGetHuoDongList() {
        HashMap<String, String> params = getHttpDataMap();

        OkGo.get(Constant.HTTP_URL_INFORMATION_FIND_ACTIVITYLIST + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("s  -->" + s);
                        AccountHuoDongEntity entity = GsonUtil.parseJsonWithGson(s, AccountHuoDongEntity.class);
                        if (entity != null) {
                            // Status "10000" with non-null data is the success path; another
                            // status is passed to the shared error handler and its message shown
                            // as error text.
                            if ("10000".equals(entity.status) && entity.data != null) {
                                if (entity.data != null && entity.data.list.size() > 0) {
                                    if (list != null) {
                                        list.clear();
                                    }
                                    list.addAll(entity.data.list);
                                    adapter.notifyDataSetChanged();
                                    loadingLayout.showContent();
                                } else {
                                    // An empty list shows a toast as well as the empty state.
                                    showToast("暂无活动，敬请期待");
                                    loadingLayout.showEmpty();
                                }
                            } else {
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.setErrorText(entity.msg);
                                loadingLayout.showError();
                            }
                        } else {
                            // A null entity means the response could not be parsed, so a fixed
                            // failure message is shown.
                            showToast("获取消息失败");
                            loadingLayout.setErrorText("获取消息失败");
                            loadingLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network failures show the no-network tip both in the error view and as a
                        // toast.
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding here lets the share SDK receive results of share screens started from this
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调交给友盟处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}

/*
 * Lists the user's vehicle violations and keeps their status in step with the detail screen.
 * onCreate builds a RecyclerView over a list this activity owns and registers a local receiver. It
 * then fetches page 1 from the violation-list endpoint. The response replaces the list contents
 * and switches the LoadingLayout to content, empty or error, and the error view's retry reruns the
 * same fetch. Tapping a row passes that entry to the detail activity. The weizhang-change
 * broadcast the detail activity sends back marks the matching entry as in progress in place,
 * without fetching again.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.AccountWeiZhangAdapter;
import com.dravora.adapter.MyDecoration;
import com.dravora.entity.AccountWeiZhangInfoEntity;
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

//我 -》 车辆违章
public class AccountWeiZhangActivity extends BaseActivity implements View.OnClickListener {
    AccountWeiZhangAdapter adapter;
    /**
     * The one list instance shared with the adapter. It is assigned only in initView and
     * afterwards cleared and refilled in place, so the adapter always reads the same object.
     */
    List<AccountWeiZhangInfoEntity.DataBean.PeccancyListBean> list;
    LoadingLayout loadingLayout;
    RecyclerView recyclerView;
    /**
     * Held so onDestroy can unregister the exact instance registered in initRegisterBroadcast.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_weizhang);
        //先从activity获取数据
        initVariable();
        //初始化View
        initView();
        //初始化数据
        initData();
        //注册广播
        initRegisterBroadcast();
        // The fetch starts after initView because its callbacks write to list, adapter and
        // loadingLayout.
        httpGetWeiZhang();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);//进入动画
    }

    private void initVariable() {

    }

    private void initView() {
        //设置标题
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("违章说明");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Marks the RecyclerView's own size as fixed. Content changes arrive through
        // notifyDataSetChanged on the shared adapter.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        adapter = new AccountWeiZhangAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyDecoration(this, 1));
        adapter.setOnRecyclerViewListener(new AccountWeiZhangAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                //具体信息界面
                AccountWeiZhangInfoEntity.DataBean.PeccancyListBean entity = list.get(position);
                Intent it = new Intent(AccountWeiZhangActivity.this, AccountWeiZhangInfoActivity.class);
                // The entry travels as a Serializable extra under the key the detail screen reads
                // in its initVariable.
                it.putExtra("accountParkingEntity", entity);
                startActivity(it);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        // Retry sends the same page-1 request again, and a later success replaces the list.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                httpGetWeiZhang();
            }
        });

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_right_tv:
                //违章说明
                goWebUrl("违章说明", Constant.HELP_URL_WeiZhang, true);
                break;
            default:
                break;
        }
    }

    private void httpGetWeiZhang() {
        // Only page 1 is requested, with status sent as an empty string. Every fetch or retry
        // therefore replaces the list rather than appending to it.
        HashMap<String, String> params = getHttpDataMap();
        params.put("pageNumber", "1");
        params.put("status", "");
        // The request parameters are appended to the URL by HttpUtil.getParams, and tag(this)
        // labels the request with this activity.
        OkGo.<String>get(Constant.HTTP_URL_PECCANCY_GET_LIST + HttpUtil.getParams(params)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        //刷新数据
                        LogUtil.e("s  -->" + s);
                        AccountWeiZhangInfoEntity entity = GsonUtil.parseJsonWithGson(s, AccountWeiZhangInfoEntity.class);
                        if (entity != null) {
                            // Success needs status "10000" and a non-null data body. Any other
                            // status is passed to doErrorCode, and the server's message becomes
                            // the error view's text.
                            if ("10000".equals(entity.status) && entity.data != null) {
                                // A missing or empty violation list shows the empty view but
                                // leaves the previous list contents and the adapter untouched.
                                if (entity.data.peccancyList != null && entity.data.peccancyList.size() > 0) {
                                    if (list != null) {
                                        list.clear();
                                    }
                                    // The new entries are added after the clear, so the adapter
                                    // sees exactly the server's page-1 order.
                                    list.addAll(entity.data.peccancyList);
                                    adapter.notifyDataSetChanged();
                                    loadingLayout.showContent();
                                } else {
                                    //列表为空
                                    loadingLayout.showEmpty();
                                }
                            } else {
                                doErrorCode(entity.status, entity.msg);
                                loadingLayout.setErrorText(entity.msg);
                                loadingLayout.showError();
                            }
                        } else {
                            // When parsing yields null, a fixed message is shown both as a toast
                            // and as the error view's text.
                            showToast("获取违章信息失败");
                            loadingLayout.setErrorText("获取违章信息失败");
                            loadingLayout.showError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any transport failure shows the same no-network text in the error view
                        // and in a toast; the exception appears only in the log.
                        loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                        loadingLayout.showError();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e(" onError -->" + e.toString());
                    }
                });

    }

    private void initRegisterBroadcast() {
        //注册违章状态改变广播，将对应违章更新为处理中
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.weizhang.change");// 添加接收的 Action
        receiver = new BroadcastReceiver() {// 定义 BroadcastReceiver
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dravora.weizhang.change")) {
                    // The detail screen sends the violation id, and it sends processType for
                    // self-handling or delegation.
                    String id = intent.getStringExtra("id");
                    String processType = intent.getStringExtra("processType");
                    //刷新违章状态id
                    for (AccountWeiZhangInfoEntity.DataBean.PeccancyListBean entity : list) {
                        if (entity.id.equals(id)) {
                            entity.statusX = "01012002";//处理中
                            if (!TextUtils.isEmpty(processType)) {
                                entity.processType = processType;
                            }
                        }
                    }
                    // Redraws the whole list, even when no id matched.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends the in-place status updates; entries shown later come only from
        // a fresh fetch.
        super.onDestroy();
        //注销广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}

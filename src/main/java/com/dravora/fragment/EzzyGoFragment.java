/*
 * Feeds one order list into TripBaseFragment's paging flow: it supplies the request URL, the page
 * key and its adapter, and turns each response into list changes and loading-layout states. The
 * base class sends the requests and sets ACTION and pageNum. doSuccessView reads them to decide
 * between replacing the rows and appending to them. A payment broadcast restarts the list from
 * page one through initData.
 */
package com.dravora.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.activity.TripActivity;
import com.dravora.adapter.TripEzzyGoAdapter;
import com.dravora.entity.TripEzzyGoEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Ezzy Go order list. It pages with the query key "pageNo" and reloads on the local broadcast
 * "com.dravora.trip.pay.success".
 */
public class EzzyGoFragment extends TripBaseFragment {

    TripEzzyGoAdapter adapter;
    /**
     * Created once in onCreate and passed to the adapter; after that it is only cleared, appended
     * to and refreshed in place, never reassigned.
     */
    List<TripEzzyGoEntity.DataItem.OrderInfoItem> list;
    BroadcastReceiver receiver;

    @Override
    public String getUrl() {
        return Constant.HTTP_URL_ORDERSERVER_EZZGO_ORDER;
    }

    @Override
    public String getPageNum() {
        return "pageNo";
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Runs before onCreateView in the fragment lifecycle, so the adapter already exists when the
     * base class calls getAdapter() and initData() there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new TripEzzyGoAdapter(list, getActivity());
        initRegisterBroadcast();
    }

    /**
     * Removes the receiver that onCreate registered, so it no longer calls initData after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void doSuccessView(String response) {
        LogUtil.e("EzzyGo --> " + response);
        TripEzzyGoEntity ezzyGoEntity = GsonUtil.parseJsonWithGson(response, TripEzzyGoEntity.class);
        if (ezzyGoEntity != null) {
            // Only status "10000" with a data object counts as success; a missing data object
            // under "10000" also takes the error branch below.
            if ("10000".equals(ezzyGoEntity.status) && ezzyGoEntity.data != null) {
                if (ezzyGoEntity.data.list != null && ezzyGoEntity.data.list.size() > 0) {
                    // A refresh replaces the rows, while a load more appends and only then
                    // advances pageNum, so a page that comes back empty is requested again next
                    // time; for example, with pageNum 2 a load more requests page 3, and 5 rows
                    // arriving set pageNum to 3.
                    if (ACTION == ACTION_PULL_DOWN) list.clear();
                    else if (ACTION == ACTION_LOAD_MORE) pageNum++;
                    list.addAll(ezzyGoEntity.data.list);
                    adapter.notifyDataSetChanged();
                    loadingLayout.showContent();
                } else {
                    // An empty first page shows the empty state; an empty later page keeps the
                    // current rows and only shows a toast.
                    if (ACTION == ACTION_PULL_DOWN) loadingLayout.showEmpty();
                    else if (ACTION == ACTION_LOAD_MORE) activity.showToast("没有更多数据了");
                }
            } else {
                ((TripActivity) getActivity()).doErrorCode(ezzyGoEntity.status, ezzyGoEntity.msg);
                // The server message becomes the retry button text; tapping it calls initData in
                // the base class.
                loadingLayout.setRetryText(ezzyGoEntity.msg);
                loadingLayout.showError();
            }
        } else {
            // When parseJsonWithGson returns null, the generic no-data text is shown instead of a
            // server message.
            loadingLayout.setRetryText(getString(R.string.loadinglayout_no_data_btn));
            loadingLayout.showError();
        }
    }

    private void initRegisterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravora.trip.pay.success");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // initData reloads the list from its first page.
                if (intent.getAction().equals("com.dravora.trip.pay.success")) {
                    initData();
                }
            }
        };
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }
}

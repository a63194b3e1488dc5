/*
 * Shows a second order list on top of TripBaseFragment's paging and adds tap, long-press and
 * delete handling. Responses go into the shared list as a refresh or a load more, depending on
 * ACTION. After each non-empty page the adapter gets a listener. A tap opens the detail screen for
 * orders with one particular status, and a long press asks before deleting. deleteOrder sends the
 * order id and status to the delete endpoint, then removes the matching row by id and shows the
 * empty state once none remain. A payment broadcast reloads from page one.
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
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.activity.TripActivity;
import com.dravora.activity.TripDetailActivity;
import com.dravora.adapter.TripEzzyNowAdapter;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.TripEzzyNowEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.ToastUtil;
import com.dravora.view.AlertChooser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Ezzy Now order list. It pages with the query key "pageNumber" and reloads on the local broadcast
 * "com.dravora.now.pay.success".
 */
public class EzzyNowFragment extends TripBaseFragment {
    TripEzzyNowAdapter adapter;
    /**
     * Created in onCreate and shared with the adapter and the click listeners, which read rows by
     * position at the moment of the tap.
     */
    List<TripEzzyNowEntity.DataItem.OrdersItem> list;
    BroadcastReceiver receiver;

    @Override
    public String getUrl() {
        return Constant.HTTP_URL_ORDER_GET_SOFMEMBER;
    }

    @Override
    public String getPageNum() {
        return "pageNumber";
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Runs before onCreateView, so the adapter exists when the base class calls getAdapter() and
     * the first initData().
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new TripEzzyNowAdapter(list, getActivity());
        initRegisterBroadcast();
    }

    /**
     * Removes the receiver that onCreate registered, so payment broadcasts stop reloading a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void doSuccessView(String response) {
        LogUtil.e("EzzyNow --> " + response);
        TripEzzyNowEntity ezzyNowEntity = GsonUtil.parseJsonWithGson(response, TripEzzyNowEntity.class);
        if (ezzyNowEntity != null) {
            // Only "10000" with a data object is success; a missing data object under "10000" is
            // also sent to the error branch.
            if ("10000".equals(ezzyNowEntity.status) && ezzyNowEntity.data != null) {
                if (ezzyNowEntity.data.orders != null && ezzyNowEntity.data.orders.size() > 0) {
                    // A refresh replaces the rows, while a load more appends and only then
                    // advances pageNum; for example, with pageNum 1 a load more requests page 2,
                    // and pageNum becomes 2 only because rows came back.
                    if (ACTION == ACTION_PULL_DOWN) list.clear();
                    else if (ACTION == ACTION_LOAD_MORE) pageNum++;
                    list.addAll(ezzyNowEntity.data.orders);
                    adapter.notifyDataSetChanged();
                    // The listener is set again on every non-empty page; its callbacks look rows
                    // up in list when they fire, not when they were set.
                    adapter.setOnItemClickListener(new TripEzzyNowAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            LogUtil.e("EzzyNowFragment  onClick -->" + position);
                            // Only an order whose orderInfo.status is "01003003" opens the detail
                            // screen; taps on orders with other statuses are only logged.
                            if ("01003003".equals(list.get(position).orderInfo.status)) {
                                Intent it = new Intent(getActivity(), TripDetailActivity.class);
                                // The detail screen receives the order's orderInfo.id under the
                                // extra key "orderId".
                                it.putExtra("orderId", list.get(position).orderInfo.id);
                                startActivity(it);
                            }
                        }

                        @Override
                        public void onItemLongClick(final int position) {
                            // A confirmation chooser: the red "删除" item dismisses it and deletes,
                            // while "取消" only dismisses it.
                            new AlertChooser.Builder(getActivity())
                                    .setTitle("删除当前行程？")
                                    .addItem("删除", new AlertChooser.OnItemClickListener() {
                                        @Override
                                        public void OnItemClick(AlertChooser ac) {
                                            ac.dismiss();
                                            // The row is read when the item is chosen, using the
                                            // position captured at the long press, and the order's
                                            // status is sent as orderType.
                                            deleteOrder(list.get(position).orderInfo.id, list.get(position).orderInfo.status, position);
                                        }
                                    }).setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
                                        @Override
                                        public void OnItemClick(AlertChooser ac) {
                                            ac.dismiss();
                                        }
                                    }).setItemColor(getResources().getColor(R.color.red_item_alert)).show();
                        }
                    });
                    // Switches from the loading or empty state to the list once rows are in place.
                    loadingLayout.showContent();
                } else {
                    // An empty first page shows the empty state; an empty later page keeps the
                    // rows and only shows a toast.
                    if (ACTION == ACTION_PULL_DOWN) loadingLayout.showEmpty();
                    else if (ACTION == ACTION_LOAD_MORE) activity.showToast("没有更多数据了");
                }
            } else {
                ((TripActivity) getActivity()).doErrorCode(ezzyNowEntity.status, ezzyNowEntity.msg);
                // The server message becomes the retry button text; retry calls initData in the
                // base class.
                loadingLayout.setRetryText(ezzyNowEntity.msg);
                loadingLayout.showError();
            }
        } else {
            // When parsing yields null, the generic no-data text is shown instead.
            loadingLayout.setRetryText(getString(R.string.loadinglayout_no_data_btn));
            loadingLayout.showError();
        }
    }

    private void initRegisterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravora.now.pay.success");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registers only this action, so this check matches any broadcast that
                // arrives here.
                if (intent.getAction().equals("com.dravora.now.pay.success")) {
                    initData();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Shows the activity's dialog for the whole request; both onSuccess and onError close it.
     */
    private void deleteOrder(final String id, String orderType, final int position) {
        activity.showDialog();
        // Starts from the common parameters from MyApplication, then adds id and orderType;
        // HttpUtil.getParams turns the map into the query appended to the URL.
        LinkedHashMap<String, String> map = MyApplication.getHttpDataMap();
        map.put("id", id);
        map.put("orderType", orderType);
        // Uses the activity as tag, the same tag as the list requests in the base class.
        OkGo.get(Constant.HTTP_URL_ORDER_DELETE + HttpUtil.getParams(map)).tag(activity)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        BaseEntity baseEntity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                        // Closes the dialog before any branch, so each outcome below leaves it
                        // closed.
                        activity.closeDialog();
                        if (baseEntity == null) {
                            // A null parse result shows a generic server-data error and leaves the
                            // list unchanged.
                            activity.showToast(R.string.server_date_error);
                            return;
                        }
                        if (!"10000".equals(baseEntity.status)) {
                            // TripActivity handles any status other than "10000", and the row
                            // stays in the list.
                            activity.doErrorCode(baseEntity.status, baseEntity.msg);
                            return;
                        }
                        ToastUtil.shortShow("删除成功", activity);
                        // Removes the deleted order's row by its id, wherever a reload in between
                        // has put it.
                        for (TripEzzyNowEntity.DataItem.OrdersItem item : list) {
                            if (id.equals(item.orderInfo.id)) {
                                list.remove(item);
                                // Stops iterating right after the removal; continuing a for-each
                                // over the ArrayList after list.remove could throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        // Deleting the last remaining row switches to the empty state; otherwise
                        // the other rows stay as they are.
                        if (list.size() == 0) loadingLayout.showEmpty();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request only closes the dialog; no message is shown and the
                        // list is unchanged.
                        activity.closeDialog();
                    }
                });
    }
}

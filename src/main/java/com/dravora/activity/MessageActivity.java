/*
 * Shows the signed-in user's message list and marks messages as read when they are opened.
 * onCreate builds the RecyclerView around a shared list, then httpGetMessageList fills that list
 * and switches the LoadingLayout between content, empty and error. Tapping an unread item calls
 * httpSendMessageRead, which sets the item's flag, lowers the cached unread count and broadcasts
 * the change. It also opens MessageInfoActivity with the tapped item. Both requests run through
 * OkGo and report back on StringCallback.
 */
package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dravora.Constant;
import com.dravora.R;
import com.dravora.adapter.MessageAdapter;
import com.dravora.adapter.MyDecoration;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.MessageEntity;
import com.dravora.entity.UserInfoEntity;
import com.dravora.util.DbUtil;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // initView must run before the request, because it creates the list and adapter that the
        // callbacks write into; initVariable and initData have empty bodies.
        initVariable();
        initView();
        initData();
        httpGetMessageList();
        // Plays the right-to-left enter animation for this screen and leaves the outgoing screen
        // still.
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    RecyclerView recyclerView;
    MessageAdapter adapter;
    List<MessageEntity.DataBean.MessagesBean> list;

    LoadingLayout loadingLayout;

    private void initVariable() {

    }

    private void initView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Content changes never change the RecyclerView's own size, so it can skip re-measuring on
        // updates.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        list = new ArrayList<>();

        // The adapter holds this same list instance, so the callbacks change it in place and then
        // notify; assigning a new list to the field would leave the adapter showing the old one.
        adapter = new MessageAdapter(mContext, list);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new MyDecoration(this, 1));

        adapter.setOnRecyclerViewListener(new MessageAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The read request goes out only for items not yet flagged as read; the detail
                // screen opens in every case.
                if (!list.get(position).readFlag) {
                    httpSendMessageRead(list.get(position).id);
                }
                Intent it = new Intent(MessageActivity.this, MessageInfoActivity.class);
                // The bean is passed as an Intent extra under "entity", so it has to be
                // Serializable or Parcelable.
                it.putExtra("entity", list.get(position));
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
                httpGetMessageList();
            }
        });
    }


    private void httpGetMessageList() {
        HashMap<String, String> data = getHttpDataMap();
        // Only page 1 is ever requested, so each load or retry replaces the list with the first
        // page.
        data.put("pageNumber", "1");

        // The request is tagged with this activity so OkGo can cancel it by that tag.
        OkGo.get(Constant.HTTP_URL_MEMBER_MESSAGE_LIST + HttpUtil.getParams(data)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("s  -->" + s);
                MessageEntity entity = GsonUtil.parseJsonWithGson(s, MessageEntity.class);
                if (entity != null) {
                    // Only status "10000" with non-null data reaches the list branch; any other
                    // status goes to doErrorCode and the error view with the server's msg.
                    if ("10000".equals(entity.status) && entity.data != null) {
                        if (entity.data != null && entity.data.messages.size() > 0) {
                            if (list != null) {
                                list.clear();
                            }
                            list.addAll(entity.data.messages);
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
                    // A null parse result means the body could not be turned into a MessageEntity,
                    // so a fixed failure text is shown.
                    showToast("获取消息失败");
                    loadingLayout.setErrorText("获取消息失败");
                    loadingLayout.showError();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network failures show the no-network text both in the error view and as a toast,
                // and the retry button reloads the list.
                loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                loadingLayout.showError();
                showToast(R.string.http_no_net_tip);
                LogUtil.e(" onError -->" + e.toString());
            }
        });

    }

    /**
     * Failures here are only logged, so the item stays unread in the list until a later load.
     */
    private void httpSendMessageRead(final String messageId) {
        HashMap<String, String> data = getHttpDataMap();
        data.put("id", messageId);

        OkGo.get(Constant.HTTP_URL_MEMBER_MESSAGE_SEND_READ + HttpUtil.getParams(data)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("s  -->" + s);
                BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                if (entity != null) {
                    if ("10000".equals(entity.status)) {
                        // Set when any item with this id was still unread. With duplicate ids
                        // every copy is flagged, but the count still drops by only one. If two
                        // requests for the same message both succeed, the second finds the flag
                        // already set and subtracts nothing.
                        boolean wasUnread = false;
                        for (MessageEntity.DataBean.MessagesBean item : list) {
                            if (TextUtils.equals(item.id, messageId)) {
                                wasUnread |= !item.readFlag;
                                item.readFlag = true;
                            }
                        }
                        // Refreshes the rows so the changed read flags show up.
                        adapter.notifyDataSetChanged();
                        UserInfoEntity userInfoEntity = getCurrentUser();
                        // Each confirmed read of a message still unread here lowers the cached
                        // unread count by one. The user is then saved and a local broadcast is
                        // sent so that listeners for that action can refresh.
                        if (wasUnread) {
                            userInfoEntity.realmSet$unReadMsgCount(userInfoEntity.realmGet$unReadMsgCount() - 1);
                            DbUtil.updateUserInfo(getCurrentUser());
                            sendLocalBroadcast("com.dravora.userinfo.change");
                        }
                    } else {
                        LogUtil.e("发送消息已读状态失败 -->" + entity.msg);
                    }
                } else {
                    LogUtil.e("发送消息已读状态失败 --> 数据异常");
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.e("发送消息已读状态失败 --> " + getString(R.string.http_no_net_tip));
            }
        });

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}

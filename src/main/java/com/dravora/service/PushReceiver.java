/*
 * Receives JPush custom messages, parses the JSON text into a PushEntity, and reacts in two
 * independent steps. First, handOn maps the entity's type either to a MainService task or to an
 * in-app local broadcast. Second, a notification is shown when there is a title. Both steps read
 * the same parsed entity, and a failed parse skips both.
 */
package com.dravora.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dravora.entity.PushEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.NotificationUtil;

/**
 * 极光推送自定义消息：消息内容是 PushEntity 的 JSON。它的 type 交给应用的对应处理（见 handOn），
 * 有标题的消息显示为通知，点击打开应用；不是 PushEntity 的消息丢弃
 */
public class PushReceiver extends BroadcastReceiver {

    /** The PushEntity types, one per reaction. */
    public static final String TYPE_DRIVING = "driving"; //驾照审核结果，刷新用户信息
    public static final String TYPE_WEIZHANG = "weizhang"; //新的违章，刷新用户信息
    public static final String TYPE_EZZYGO_DAODA = "ezzygo.daoda"; //EZZY GO 车辆已送达，刷新车辆列表2
    public static final String TYPE_TOKEN_EXPIRED = "token.expired"; //用户登录过期
    public static final String TYPE_ORDER_CLOSED = "order.closed"; //订单已关闭
    public static final String TYPE_YUNYING = "yunying"; //车辆不在运营区域
    public static final String TYPE_APP_EXIT = "app.exit"; //退出应用

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        LogUtil.e("极光自定义消息 -->" + message);
        PushEntity entity = GsonUtil.parseJsonWithGson(message, PushEntity.class);
        if (entity == null) {
            return;
        }
        // String.valueOf turns a null type into "null", which matches no case, so the switch never
        // receives null and throws.
        handOn(context, String.valueOf(entity.type));
        if (!TextUtils.isEmpty(entity.title)) {
            // The notification's tap opens the app's launcher activity, not a screen tied to the
            // message type.
            Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            NotificationUtil.getInstance().showDefaultNotify(context, entity.title, entity.intro, it);
        }
    }

    private void handOn(Context context, String type) {
        // An unknown type matches no case and does nothing, but the notification in onReceive is
        // still shown when a title is present.
        switch (type) {
            case TYPE_DRIVING:
                // The first three types refresh data through queued MainService tasks. The rest
                // only announce the event to receivers registered for those actions.
                MainService.newTask(TaskEntity.GET_DRIVING_INFO);
                break;
            case TYPE_WEIZHANG:
                MainService.newTask(TaskEntity.GET_WEIZHANG_INFO);
                break;
            case TYPE_EZZYGO_DAODA:
                MainService.newTask(TaskEntity.GET_EZZYGO_DAODA_INFO);
                break;
            case TYPE_TOKEN_EXPIRED:
                sendLocalBroadcast(context, "com.dravora.userinfo.token.expired");
                break;
            case TYPE_ORDER_CLOSED:
                sendLocalBroadcast(context, "com.dravora.map.order.closed");
                break;
            case TYPE_YUNYING:
                sendLocalBroadcast(context, "com.dravora.map.yunying.change");
                break;
            case TYPE_APP_EXIT:
                sendLocalBroadcast(context, "com.version.app.exit");
                break;
        }
    }

    private void sendLocalBroadcast(Context context, String action) {
        // LocalBroadcastManager delivers only inside this process, so only the app's own
        // registered receivers get these actions.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}

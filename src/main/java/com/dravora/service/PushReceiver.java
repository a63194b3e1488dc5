package com.dravora.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dravora.entity.PushEntity;
import com.dravora.util.GsonUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.NotifycationUtil;

/**
 * 极光推送自定义消息：消息内容是 PushEntity 的 JSON，显示为通知，点击打开应用
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        LogUtil.e("极光自定义消息 -->" + message);
        PushEntity entity = GsonUtil.parseJsonWithGson(message, PushEntity.class);
        if (entity == null) {
            return;
        }
        Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotifycationUtil.getInstance().showDefaultNotify(context, entity.title, entity.intro, it);
    }
}

/*
 * Shows one message's title, date and content, taken whole from the serialized MessagesBean in the
 * intent, with no request of its own. A missing extra shows an error toast and closes the screen
 * before any view is filled.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.entity.MessageEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.StringUtil;

/**
 * 消息详情
 * Extra "entity": the MessagesBean that MessageActivity opened. MessageActivity itself marks it
 * read on the server.
 */
public class MessageInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        ((TextView) findViewById(R.id.view_header_title)).setText("消息详情");
        MessageEntity.DataBean.MessagesBean entity =
                (MessageEntity.DataBean.MessagesBean) getIntent().getSerializableExtra("entity");
        // Returning right after finish keeps the null entity from being read below.
        if (entity == null) {
            showToast(R.string.server_date_error);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.message_info_title_tv)).setText(StringUtil.getNotNullStr(entity.title));
        // As in the list, a createDate of 0 means no date.
        ((TextView) findViewById(R.id.message_info_date_tv)).setText(
                entity.createDate != 0 ? DateUtil.formatTimes3(String.valueOf(entity.createDate)) : "");
        ((TextView) findViewById(R.id.message_info_content_tv)).setText(StringUtil.getNotNullStr(entity.content));
        // Only the normal path applies the slide-in transition; the early return skips it.
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }
}

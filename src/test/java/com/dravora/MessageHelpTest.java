package com.dravora;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dravora.activity.AppWebViewActivity;
import com.dravora.activity.HelpActivity;
import com.dravora.activity.MessageActivity;
import com.dravora.activity.MessageInfoActivity;
import com.dravora.service.MainService;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs T5 (messages) and T6 (help). */
public class MessageHelpTest extends AppTest {

    /** T5: the list of messages; opening an unread one shows it, marks it read and lowers the unread count. */
    @Test
    public void readAMessage() {
        signedIn("13800000001");
        MainService.newTask(3);
        settle();
        assertEquals(2, MyApplication.getCurrentUser().realmGet$unReadMsgCount());
        MessageActivity messages = launch(MessageActivity.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list));

        row(list, 0).performClick();
        Activity info = follow(messages);
        assertTrue(info instanceof MessageInfoActivity);
        assertTrue(texts(info).contains("感谢注册EZZY共享汽车，完成驾照认证后即可用车。"));
        JsonObject read = SERVER.state().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("欢迎使用EZZY", read.get("title").getAsString());
        assertTrue(read.get("readFlag").getAsBoolean());
        assertEquals(1, MyApplication.getCurrentUser().realmGet$unReadMsgCount());
    }

    /** T6: the help menu, the usage guide and the FAQ open the server's pages under their titles. */
    @Test
    public void helpMenusOpenTheirPages() {
        HelpActivity help = launch(HelpActivity.class);
        assertEquals(asList("计费规则", "运营时间及区域", "联系我们", "关于EZZY"), pages(help, 1, 2, 5, 6));
        help.findViewById(R.id.help_layout3).performClick();
        assertEquals(asList("用车资质", "乘车技巧", "违章扣款", "用户协议及法律条款"), pages(follow(help), 1, 2, 3, 4));
        help.findViewById(R.id.help_layout4).performClick();
        assertEquals(asList("车辆使用", "物品遗失", "停车费", "发票", "车辆故障或交通事故"), pages(follow(help), 1, 2, 3, 4, 5));
    }

    /** Taps each entry of a help menu: the title of the page it opens, which is the title the server gives that page. */
    private static List<String> pages(Activity menu, int... entries) {
        int[] ids = {R.id.help_layout1, R.id.help_layout2, R.id.help_layout3, R.id.help_layout4, R.id.help_layout5,
                R.id.help_layout6};
        List<String> titles = new ArrayList<>();
        for (int n : entries) {
            menu.findViewById(ids[n - 1]).performClick();
            Intent web = shadowOf(menu).getNextStartedActivity();
            assertEquals(AppWebViewActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            String page = SERVER.state().getAsJsonObject("pages").get(url.substring(url.lastIndexOf('/') + 1)).getAsString();
            assertEquals(page, web.getStringExtra("title"));
            titles.add(page);
        }
        return titles;
    }
}

/*
 * Tests that the app turns messages into system notifications. The first test signs in, runs
 * MyApplication.onCreate again so the push setup sees the member, and passes a JSON message
 * addressed to the member id to JPushInterface.deliverMessage. The second test posts two
 * notifications directly through NotificationUtil. Both tests read the results from Robolectric's
 * notification manager shadow, checking titles, texts and the intents behind each PendingIntent.
 */
package com.dravora;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravora.activity.AppNavigateActivity;
import com.dravora.util.NotificationUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job S3: a push message reaches the signed-in member as a notification. */
public class PushJobsTest extends AppTest {

    /** S3: JPush hands in a message for the member's alias; it shows with its title and text and opens the app. */
    @Test
    public void pushedMessageBecomesANotificationThatOpensTheApp() {
        // The member id serves both as the push alias and as the memberId inside the message body.
        String memberId = signedIn("13800000001").realmGet$memberId();
        ((MyApplication) app()).onCreate();
        settle();

        assertTrue(JPushInterface.deliverMessage(app(), memberId, "{\"id\":\"7\",\"memberId\":\"" + memberId
                + "\",\"title\":\"还车提醒\",\"intro\":\"订单即将超时\",\"type\":\"1\"}"));
        settle();

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> pushed = new ArrayList<>();
        // Only notifications titled with the pushed title are kept, so any other notification the
        // app posts does not change the count.
        for (Notification n : notifications.getAllNotifications()) {
            if ("还车提醒".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                pushed.add(n);
            }
        }
        assertEquals(1, pushed.size());
        Notification shown = pushed.get(0);
        assertEquals("订单即将超时", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppNavigateActivity.class.getName(), open.getComponent().getClassName());
    }

    /** S3: two notifications whose intents carry different extras each open with their own. */
    @Test
    public void eachNotificationOpensItsOwnIntent() {
        for (String id : new String[]{"8", "9"}) {
            NotificationUtil.getInstance().showDefaultNotify(app(), "消息" + id, "内容",
                    new Intent(app(), AppNavigateActivity.class).putExtra("id", id));
        }
        int seen = 0;
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            if (title.startsWith("消息")) {
                // A title of 消息8 must pair with extra 8; if both notifications shared one
                // PendingIntent, one of them would carry the other's extra and this check would
                // fail.
                assertEquals(title, "消息" + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
                seen++;
            }
        }
        assertEquals(2, seen);
    }
}

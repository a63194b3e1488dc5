package com.dravora.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps.model.Polyline;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.service.MainService;
import com.dravora.service.PushReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, the booked car, the trip and its end on the main screen: jobs M5–M15. */
public class MainOrderTest extends MainHost {

    private static final String VIP = "13800000001", NEW = "13800000002";

    /** M5: signed in, licence verified and member are checked in turn; then the car is booked. */
    @Test
    public void bookingChecks() {
        MainActivity main = main(null);
        book(main, "V01");
        assertEquals("UserLoginPhoneActivity", opened(main));

        main = main(NEW);
        book(main, "V01");
        assertEquals("订车需上传驾照，前去上传？", dialogText());
        answer(true);
        assertEquals("UserDrivingVerifyActivity", opened(main));

        SERVER.member(NEW).addProperty("status", "01001002");
        reloadUser();
        tap(main, R.id.app_guide_btn);
        assertEquals("驾照正在审核，前去查看？", dialogText());
        answer(false);

        SERVER.member(NEW).addProperty("status", "01001003");
        reloadUser();
        tap(main, R.id.app_guide_btn);
        assertTrue(dialogText().startsWith("您还不是ezzy会员"));
        answer(true);
        assertEquals("AccountNormalInfoActivity", opened(main));
        assertEquals(0, requests("order/create").size());

        SERVER.setMemberType(NEW, "LX100004");
        reloadUser();
        tap(main, R.id.app_guide_btn);
        JsonObject sent = requests("order/create").get(0);
        assertEquals("V01", sent.get("vehicleId").getAsString());
        assertEquals("116.403000,39.913000", sent.get("vehicleStartLl").getAsString());
        assertEquals("01003001", lastOrder("now").get("status").getAsString());
        assertTrue(texts(main).contains("京N·E1001"));
    }

    /** M5, M15, M19: an unpaid order is shown as a tip at start, and booking offers to pay it. */
    @Test
    public void unpaidOrderBlocksBooking() {
        MainActivity main = onTrip();
        SERVER.advance(600);
        finishTrip(main);
        opened(main);

        main = restart();
        assertTrue(texts(main).contains("当前有未完成订单，点击查看。"));
        tap(main, R.id.main_top_tips_view);
        assertEquals("TripActivity", opened(main));

        book(main, "V01");
        assertEquals("您有一个未支付的订单，前去支付？", dialogText());
        answer(true);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(EzzyNowPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(lastOrder("now").get("id").getAsString(), pay.getStringExtra("orderId"));
    }

    /** M6: the booked car with its countdown, the walking route and its parking photos. */
    @Test
    public void bookedCarView() {
        MainActivity main = booked();
        assertTrue(texts(main).contains("王府井大街停车场"));
        assertEquals(1, polylines(main));
        advance(1);
        assertEquals("14:59", field(main.findViewById(R.id.rl1_pb), "text"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll2_iv3).getVisibility());

        tap(main, R.id.ll2_iv2);
        Activity photos = follow(main);
        assertTrue(photos instanceof com.dravora.view.imagezoom.ImageViewShowActivity);
        assertTrue(texts(photos).contains("2/2"));
        assertTrue(texts(photos).contains("王府井大街停车场"));
    }

    /** Slip S7: with no other free car, the resumed booking still shows its walking route. */
    @Test
    public void bookingRouteWithoutOtherFreeCars() {
        MainActivity main = main(VIP);
        SERVER.state().getAsJsonArray("vehicles").remove(4);
        SERVER.state().getAsJsonArray("vehicles").remove(3);
        SERVER.state().getAsJsonArray("vehicles").remove(2);
        SERVER.state().getAsJsonArray("vehicles").remove(1);
        book(main, "V01");
        main = restart();
        assertTrue(texts(main).contains("京N·E1001"));
        assertEquals(1, polylines(main));
    }

    /** M7: cancel the booking after the confirm dialog that counts the cancellations left. */
    @Test
    public void cancelBooking() {
        MainActivity main = booked();
        tap(main, R.id.rl0_btn1);
        assertEquals("确定取消用车订单？当日还可取消 3 次", dialogText());
        answer(true);
        assertEquals("取消成功", dialogText());
        answer(true);
        assertEquals("01003005", lastOrder("now").get("status").getAsString());
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
    }

    /** M8: navigate on foot to the booked car. */
    @Test
    public void navigateToTheCar() {
        MainActivity main = booked();
        tap(main, R.id.rl0_btn2);
        Activity navi = follow(main);
        assertTrue(navi instanceof com.dravora.amap.navi.RouteNaviActivity);
        String shown = texts(navi);
        assertTrue(shown, shown.contains("步行导航") && shown.contains("距离车辆"));
    }

    /** M9: honk and flash the booked car. */
    @Test
    public void honkAndFlash() {
        MainActivity main = booked();
        tap(main, R.id.ll3_btn1);
        assertEquals("050001001", requests("order/vehiclesCtrlCarWhile").get(0).get("type").getAsString());
        assertEquals(1, SERVER.car("V01").get("flashes").getAsInt());
        assertEquals("操作成功", last(toasts));
    }

    /** M10: unlocking the booked car starts the trip; a refused unlock offers the hotline. */
    @Test
    public void unlockStartsTheTrip() {
        MainActivity main = booked();
        SERVER.setWeakSignal("V01", true);
        tap(main, R.id.ll3_btn2);
        assertEquals("开锁失败，联系客服：4000000000 处理?", dialogText());
        answer(false);

        SERVER.setWeakSignal("V01", false);
        tap(main, R.id.ll3_btn2);
        assertEquals("开锁成功", last(toasts));
        assertEquals("01003002", lastOrder("now").get("status").getAsString());
        assertFalse(SERVER.car("V01").get("doorLocked").getAsBoolean());
        assertEquals(View.VISIBLE, main.findViewById(R.id.middle_top_apply_car_iv).getVisibility());
    }

    /** M11: at two minutes left the booking can be extended once; at zero it ends. */
    @Test
    public void extensionThenEnd() {
        MainActivity main = booked();
        later(790);
        assertEquals("找车时间即将结束，是否延时15分钟？", dialogText());
        answer(true);
        assertEquals(1, requests("order/delay").size());
        assertTrue(SERVER.state().getAsJsonArray("orders").toString().contains("\"beDelay\":true"));
        advance(1);
        assertEquals("14:59", field(main.findViewById(R.id.rl1_pb), "text"));

        later(900);
        assertEquals("时间已到，订单结束", dialogText());
        answer(true);
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
    }

    /** Slip S10: a declined extension keeps the booked car on screen while its time runs. */
    @Test
    public void declinedExtensionKeepsTheBooking() {
        MainActivity main = booked();
        later(790);
        answer(false);
        assertNotNull(main.findViewById(R.id.rl1_pb));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll3_btn2).getVisibility());
    }

    /** M12: the trip's running cost, polled every minute; a tap shows the plate instead. */
    @Test
    public void tripCost() {
        MainActivity main = onTrip();
        SERVER.advance(600);
        SERVER.drive("V01", 10);
        advance(60);
        assertEquals(2, requests("order/retPrice").size());
        assertTrue(texts(main).contains("14.00元"));
        tap(main, R.id.rl0_tv1);
        assertTrue(texts(main).contains("京N·E1001"));
    }

    /** M13: lock and unlock the car during the trip, through the server. */
    @Test
    public void lockAndUnlockDuringTheTrip() {
        MainActivity main = onTrip();
        tap(main, R.id.rl0_btn1);
        assertEquals("关锁成功", last(toasts));
        assertTrue(SERVER.car("V01").get("doorLocked").getAsBoolean());
        tap(main, R.id.rl0_btn2);
        assertEquals("开锁成功", last(toasts));
        assertFalse(SERVER.car("V01").get("doorLocked").getAsBoolean());
    }

    /** Slip S4: after a lock and an unlock that worked, refused ones are not reported as done. */
    @Test
    public void refusedLockIsReportedAsFailed() {
        MainActivity main = onTrip();
        tap(main, R.id.rl0_btn1);
        tap(main, R.id.rl0_btn2);
        SERVER.setWeakSignal("V01", true);
        toasts.clear();
        tap(main, R.id.rl0_btn1);
        tap(main, R.id.rl0_btn2);
        assertEquals("[关锁失败, 车辆网络信号弱，请使用蓝牙操作, 开锁失败, 车辆网络信号弱，请使用蓝牙操作]", toasts.toString());
    }

    /** A booking found in use when the order is reloaded (the trips screen's running order) stops its countdown. */
    @Test
    public void bookingFoundInUseStopsItsCountdown() {
        MainActivity main = booked();
        call("order/vehiclesOpenDoorUse", "orderId=" + lastOrder("now").get("id").getAsString());
        main.onNewIntent(new Intent(app(), MainActivity.class).putExtra(MainActivity.TYPE, MainActivity.TYPE_1));
        settle();
        later(900);
        assertNull(dialogText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.middle_top_apply_car_iv).getVisibility());
    }

    /** Slip S5: an order without Bluetooth info is locked through the server. */
    @Test
    public void lockWithoutBluetoothInfo() {
        SERVER.car("V01").remove("sn");
        MainActivity main = onTrip();
        tap(main, R.id.rl0_btn1);
        assertEquals("关锁成功", last(toasts));
        assertTrue(SERVER.car("V01").get("doorLocked").getAsBoolean());
    }

    /** M14: return the car, finish the trip, then pay it. */
    @Test
    public void finishTheTripThenPay() {
        MainActivity main = onTrip();
        SERVER.advance(600);
        advance(60);
        finishTrip(main);
        assertEquals("0102160016", requests("obd/status").get(0).get("sn").getAsString());
        assertEquals("01003004", lastOrder("now").get("status").getAsString());
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(EzzyNowPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(lastOrder("now").get("id").getAsString(), pay.getStringExtra("orderId"));
    }

    /** M15: an open order is shown again when the app starts, booked and then running. */
    @Test
    public void openOrderResumedAtStart() {
        MainActivity main = booked();
        main = restart();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll3_btn2).getVisibility());
        tap(main, R.id.ll3_btn2);
        main = restart();
        assertNull(main.findViewById(R.id.ll3_btn2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.middle_top_apply_car_iv).getVisibility());
    }

    /** M15 and slip S11: signed out, the booking's countdown stops; signed in again, the booking is back. */
    @Test
    public void signOutStopsTheCountdownAndSignInResumes() {
        MainActivity main = booked();
        tap(main, R.id.drawer_left_tv7);
        answer(true);
        later(790);
        assertNull(dialogText());

        signedIn(VIP);
        main.sendLocalBroadcast("com.dravora.userlogin.success");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll3_btn2).getVisibility());
    }

    /** S3 with M19, G10, U6, A17: each push, handed in by JPush, starts what the app does for it; a message that is not JSON shows nothing. */
    @Test
    public void pushesReachWhatTheAppDoesForThem() {
        MainActivity main = onTrip();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        int shown = shadowOf(notifications).size();
        deliver("not json");
        assertEquals(shown, shadowOf(notifications).size());

        push(PushReceiver.TYPE_YUNYING);
        assertTrue(texts(main).contains("车辆已行驶到运营区域外，将收取超区费。"));
        push(PushReceiver.TYPE_ORDER_CLOSED);
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_bottom).getVisibility());

        SERVER.setMemberType(VIP, "LX100004");
        push(PushReceiver.TYPE_DRIVING);
        assertEquals("标准会员", text(main, R.id.drawer_left_top_tv2));
        SERVER.setMemberType(VIP, "LX100006");
        push(PushReceiver.TYPE_WEIZHANG);
        assertEquals("工作人员", text(main, R.id.drawer_left_top_tv3));

        SERVER.car("V04").addProperty("latitude", "39.950000");
        push(PushReceiver.TYPE_EZZYGO_DAODA);
        assertTrue(hasMarkerAt(main, carAt("V04")));

        push(PushReceiver.TYPE_TOKEN_EXPIRED);
        assertEquals("当前账号已在其它地方登录，请重新登录。", dialogText());
    }

    private MainActivity booked() {
        MainActivity main = main(VIP);
        book(main, "V01");
        return main;
    }

    private MainActivity onTrip() {
        MainActivity main = booked();
        tap(main, R.id.ll3_btn2);
        return main;
    }

    private void finishTrip(MainActivity main) {
        tap(main, R.id.ll3_btn1);
        assertTrue(dialogText().startsWith("确定结束此次行程？"));
        answer(true);
        advance(1);
    }

    /** A push of the type to the signed-in member, as the server sends it through JPush. */
    private void push(String type) {
        deliver("{\"id\":\"9\",\"memberId\":\"" + MyApplication.getCurrentUser().realmGet$memberId() + "\",\"type\":\"" + type + "\"}");
    }

    private void deliver(String message) {
        assertTrue(JPushInterface.deliverMessage(app(), MyApplication.getCurrentUser().realmGet$memberId(), message));
        settle();
    }

    /** The user's info fetched again, as the app does after a change (task 7). */
    private void reloadUser() {
        MainService.newTask(7);
        settle();
    }

    /** Time passes for the app and the server alike. */
    private void later(long seconds) {
        SERVER.advance(seconds);
        advance(seconds);
    }

    private static int polylines(MainActivity main) {
        int n = 0;
        for (Object p : (List<?>) field(map(main), "polylines")) {
            n += ((Polyline) p).isRemoved() ? 0 : 1;
        }
        return n;
    }
}

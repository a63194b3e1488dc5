package com.dravora;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.activity.AccountCouponActivity;
import com.dravora.activity.AccountPayActivity;
import com.dravora.activity.EzzyGoDiaoDuActivity;
import com.dravora.activity.EzzyGoJieJiOrderActivity;
import com.dravora.activity.EzzyGoLocationActivity;
import com.dravora.activity.EzzyGoSongCheActivity;
import com.dravora.activity.EzzyGoSongCheOrderActivity;
import com.dravora.activity.EzzyGoSongJiActivity;
import com.dravora.activity.EzzyGoSongJiOrderActivity;
import com.dravora.activity.MainActivity;
import com.dravora.util.SharedPrefUtil;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1–G13: EZZY GO airport pick-up, drop-off and early car delivery, from the main screen's right menu. */
public class EzzyGoJobsTest extends AppTest {

    private static final String VIP = "13800000001";

    private Activity main;

    /** G1: an arriving flight into Beijing shows its cities, airports and times. */
    @Test
    public void lookUpArrivingFlight() {
        Activity form = open(R.id.middle_right_tv1);
        type(form, R.id.et_hangban, "ca1502");
        tap(form, R.id.jieji_serch);

        assertEquals("查询成功", toast());
        String shown = texts(form);
        assertTrue(shown, shown.contains("上海\n") && shown.contains("虹桥机场T2") && shown.contains("首都机场T3"));
        assertTrue(shown, shown.contains(" 08:00") && shown.contains(" 10:15"));
        JsonObject query = last("orderServer/checkFlightNo");
        assertEquals("MEET", query.get("type").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), query.get("dateStr").getAsString());
    }

    /** G2: booking the pick-up sends the looked-up flight and opens its confirm screen. */
    @Test
    public void bookAirportPickUp() {
        Activity confirm = bookPickUp();

        assertTrue(confirm instanceof EzzyGoJieJiOrderActivity);
        String shown = texts(confirm);
        assertTrue(shown, shown.contains("接机\n") && shown.contains("上海-北京\n") && shown.contains("CA1502\n")
                && shown.contains("首都机场T3\n") && shown.contains("1张可用"));
        JsonObject order = lastOrder("go");
        assertEquals("01006001", order.get("status").getAsString());
        assertEquals("CA1502", order.get("flightNo").getAsString());
        assertEquals("上海-北京", order.get("flightInfo").getAsString());
        assertEquals("首都机场T3", order.get("airport").getAsString());
    }

    /** G3: a coupon lowers the price, the pay screen pays it from the balance, the dispatch opens. */
    @Test
    public void confirmAndPayPickUp() {
        Activity confirm = bookPickUp();
        confirm.findViewById(R.id.youhui_layout).performClick();
        Activity coupons = follow(confirm);
        assertTrue(coupons instanceof AccountCouponActivity);
        tap(coupons, "接机8折券");
        assertTrue(texts(confirm), texts(confirm).contains("- 15.8元"));

        Activity dispatch = pay(confirm);

        assertTrue(dispatch instanceof EzzyGoDiaoDuActivity);
        assertTrue(texts(dispatch), texts(dispatch).contains("接机调度状态"));
        assertEquals("01006002", lastOrder("go").get("status").getAsString());
        assertEquals(200 - 63.2, SERVER.member(VIP).get("balance").getAsDouble()
                + SERVER.member(VIP).get("rechargeBalance").getAsDouble(), 0.001);
    }

    /** G4: a departing flight from Beijing shows its details. */
    @Test
    public void lookUpDepartingFlight() {
        Activity form = open(R.id.middle_right_tv2);
        type(form, R.id.et_flight, "CA1501");
        tap(form, R.id.bt_query);

        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_flight_detail).getVisibility());
        String shown = texts(form);
        assertTrue(shown, shown.contains("北京\n") && shown.contains("首都机场T3") && shown.contains("上海\n") && shown.contains(" 11:10"));
        assertEquals("PICK", last("orderServer/checkFlightNo").get("type").getAsString());
    }

    /** G5: the drop-off is booked for the address picked through the input tips. */
    @Test
    public void bookAirportDropOff() {
        Activity confirm = bookDropOff();

        assertTrue(confirm instanceof EzzyGoSongJiOrderActivity);
        String shown = texts(confirm);
        assertTrue(shown, shown.contains("北京-上海\n") && shown.contains("首都机场T3\n") && shown.contains("国贸\n")
                && shown.contains("CA1501\n"));
        JsonObject order = lastOrder("go");
        assertEquals("PICK", order.get("type").getAsString());
        assertEquals("国贸", order.get("position").getAsString());
        assertEquals(39.9088, Double.parseDouble(order.get("latitude").getAsString()), 1e-6);
    }

    /** G6: the drop-off is paid on the pay screen and its dispatch opens. */
    @Test
    public void confirmAndPayDropOff() {
        Activity dispatch = pay(bookDropOff());

        assertTrue(texts(dispatch), texts(dispatch).contains("送机调度状态"));
        assertEquals("01006002", lastOrder("go").get("status").getAsString());
    }

    /** G7: the early delivery is booked at the wheel's time for the picked address. */
    @Test
    public void bookEarlyDelivery() {
        Activity confirm = bookEarlyDelivery(open(R.id.middle_right_tv3));

        assertTrue(confirm instanceof EzzyGoSongCheOrderActivity);
        String shown = texts(confirm);
        assertTrue(shown, shown.contains("早送车\n") && shown.contains(" 7:30\n") && shown.contains("王府井\n"));
        JsonObject order = lastOrder("go");
        assertEquals("07:30", order.get("expectTime").getAsString());
        assertEquals("王府井", order.get("position").getAsString());
        assertEquals("7:30", SharedPrefUtil.getString(app(), "addressTime", ""));
    }

    /** G8: a free-ride coupon brings the price to zero, and the order is confirmed without the pay screen. */
    @Test
    public void confirmEarlyDeliveryAtZeroPrice() {
        Activity confirm = bookEarlyDelivery(open(R.id.middle_right_tv3));
        confirm.findViewById(R.id.youhui_layout).performClick();
        Activity coupons = follow(confirm);
        tap(coupons, "早送车免单券");
        tap(confirm, R.id.pay_btn);

        dialogShows("支付成功").findViewById(R.id.ok).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals("01006002", lastOrder("go").get("status").getAsString());
        assertEquals(0, requests("order/yueNew").size());
    }

    /** G9: the address screen offers only Beijing's places for the typed words and hands back the one tapped. */
    @Test
    public void pickAnAddress() {
        Activity form = open(R.id.middle_right_tv3);
        form.findViewById(R.id.rl_address).performClick();
        Activity picker = follow(form);
        assertTrue(picker instanceof EzzyGoLocationActivity);
        type(picker, R.id.et_address, "机场");
        String shown = texts(picker);
        assertTrue(shown, shown.contains("首都国际机场T3航站楼") && shown.contains("南苑机场") && !shown.contains("天津"));

        tap(picker, "南苑机场");
        assertEquals(39.7828, shadowOf(picker).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("南苑机场", ((TextView) form.findViewById(R.id.use_address_tv)).getText().toString());
    }

    /** G10: the menu opens the running order's dispatch, which shows its timeline. */
    @Test
    public void followTheDispatch() {
        String id = earlyDeliveryOrder();
        Activity dispatch = open(R.id.middle_right_tv3);

        assertTrue(dispatch instanceof EzzyGoDiaoDuActivity);
        String shown = texts(dispatch);
        assertTrue(shown, shown.contains("早送车调度状态") && shown.contains("订单号: EG" + id) && shown.contains("早送车订单")
                && shown.contains("等待支付") && shown.contains("早送车费用: 10.0 元")
                && shown.contains("下单时间:20"));
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.bt2).getVisibility());
    }

    /** G11: the order is cancelled after the warning. */
    @Test
    public void cancelTheOrder() {
        String id = earlyDeliveryOrder();
        Activity dispatch = open(R.id.middle_right_tv3);
        dispatch.findViewById(R.id.bt1).performClick();
        dialogShows("不会退还服务费").findViewById(R.id.cancle).performClick();
        settle();
        dialogShows("取消成功").findViewById(R.id.ok).performClick();
        assertTrue(dispatch.isFinishing());
        assertEquals("01006005", SERVER.order(id).get("status").getAsString());
    }

    /** G12: the fee is paid on the pay screen and the dispatch shows it paid. */
    @Test
    public void payTheFee() {
        String id = earlyDeliveryOrder();
        Activity dispatch = open(R.id.middle_right_tv3);
        dispatch.findViewById(R.id.bt2).performClick();
        Activity payScreen = follow(dispatch);
        assertTrue(payScreen instanceof AccountPayActivity);
        payFromBalance(payScreen);

        assertEquals("01006002", SERVER.order(id).get("status").getAsString());
        assertTrue(texts(dispatch), texts(dispatch).contains("成功支付早送车费用"));
        assertEquals(View.GONE, dispatch.findViewById(R.id.bt2).getVisibility());
    }

    /** G13: the delivered car is shown with its photos and booked; the main screen takes the booking. */
    @Test
    public void bookTheDeliveredCar() {
        String id = earlyDeliveryOrder();
        SERVER.deliver(id);
        Activity dispatch = open(R.id.middle_right_tv3);
        String car = SERVER.order(id).get("vehicleId").getAsString();
        assertTrue(texts(dispatch), texts(dispatch).contains("车牌号:" + SERVER.car(car).get("vehicleNo").getAsString()));
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.layout1).getVisibility());
        tap(dispatch, R.id.bt3);

        assertTrue(follow(dispatch) == main);
        JsonObject booking = last("order/create");
        assertEquals(car, booking.get("vehicleId").getAsString());
        assertEquals("01003001", lastOrder("now").get("status").getAsString());
    }

    // ---------------------------------------------------------------- checks and error paths

    /** The pick-up form: no flight number, a flight not landing in Beijing, a booking before a good look-up. */
    @Test
    public void pickUpFormChecksItsInput() {
        Activity form = open(R.id.middle_right_tv1);
        form.findViewById(R.id.jieji_serch).performClick();
        dialogShows("航班号不能为空");
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("航班号不能为空");
        type(form, R.id.et_hangban, "CZ3108");
        tap(form, R.id.jieji_serch);
        assertEquals("未查询到该航班信息", toast());
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("请输入正确的航班");
        assertEquals(0, requests("orderServer/buyProvide").size());
    }

    /** The drop-off form: no address, no flight number, a flight not leaving Beijing. */
    @Test
    public void dropOffFormChecksItsInput() {
        Activity form = open(R.id.middle_right_tv2);
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("用车地点不能为空");
        pickAddress(form, R.id.edit_go, "国贸");
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("航班号不能为空");
        type(form, R.id.et_flight, "CA1502");
        tap(form, R.id.bt_query);
        assertEquals(View.GONE, form.findViewById(R.id.rl_flight_detail).getVisibility());
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("请输入正确航班");
        assertEquals(0, requests("orderServer/buyPick").size());
    }

    /** The early-delivery form books only for a member whose licence is approved. */
    @Test
    public void earlyDeliveryNeedsAnApprovedLicence() {
        signedIn("13800000002");
        Activity form = open(R.id.middle_right_tv3);
        pickAddress(form, R.id.rl_address, "王府井");
        form.findViewById(R.id.ezzygo_order_btn).performClick();
        dialogShows("订车需上传驾照");
        assertEquals(0, requests("orderServer/buyGo").size());
    }

    /** The dispatch: an order the server does not know shows its error and a retry; a second car booking points to the open trip. */
    @Test
    public void dispatchShowsRefusals() {
        String id = earlyDeliveryOrder();
        SERVER.deliver(id);
        Activity dispatch = open(R.id.middle_right_tv3);
        tap(dispatch, R.id.bt3);
        tap(dispatch, R.id.bt3);
        dialogShows("您有一个未支付的订单");
        assertEquals(2, requests("order/create").size());

        int loads = requests("orderServer/provider").size();
        Activity unknown = launch(new Intent(app(), EzzyGoDiaoDuActivity.class).putExtra("id", "0"));
        assertTrue(texts(unknown), texts(unknown).contains("记录不存在"));
        tap(unknown, "重新加载");
        assertEquals(loads + 2, requests("orderServer/provider").size());
    }

    // ---------------------------------------------------------------- slips mended

    /** Slip: an edited flight number or time was booked with the cities and airport of the flight looked up before. */
    @Test
    public void anEditedFlightNeedsANewLookUp() {
        Activity pickUp = open(R.id.middle_right_tv1);
        type(pickUp, R.id.et_hangban, "CA1502");
        tap(pickUp, R.id.jieji_serch);
        type(pickUp, R.id.et_hangban, "MU5101");
        tap(pickUp, R.id.ezzygo_order_btn);
        dialogShows("请输入正确的航班");
        type(pickUp, R.id.et_hangban, "CA1502");
        tap(pickUp, R.id.jieji_serch);
        tap(pickUp, R.id.jieji_time);
        tap(dialog().getWindow().getDecorView(), "确定");
        tap(pickUp, R.id.ezzygo_order_btn);
        dialogShows("请输入正确的航班");

        Activity dropOff = open(R.id.middle_right_tv2);
        pickAddress(dropOff, R.id.edit_go, "国贸");
        type(dropOff, R.id.et_flight, "CA1501");
        tap(dropOff, R.id.bt_query);
        type(dropOff, R.id.et_flight, "CZ3108");
        tap(dropOff, R.id.ezzygo_order_btn);
        dialogShows("请输入正确航班");
        type(dropOff, R.id.et_flight, "CA1501");
        tap(dropOff, R.id.bt_query);
        tap(dropOff, R.id.usecart_time);
        tap(dialog().getWindow().getDecorView(), "确定");
        tap(dropOff, R.id.ezzygo_order_btn);
        dialogShows("请输入正确航班");
        assertEquals(0, requests("orderServer/buyProvide").size() + requests("orderServer/buyPick").size());
    }

    /** Slip: the drop-off form saved its coordinates under the early delivery's keys, and at the pick rather than with its name. */
    @Test
    public void eachFormKeepsTheCoordinatesOfItsAddress() {
        bookEarlyDelivery(open(R.id.middle_right_tv3));
        bookDropOff();
        Activity early = launch(new Intent(app(), EzzyGoSongCheActivity.class));
        tap(early, R.id.ezzygo_order_btn);
        assertEquals("王府井", last("orderServer/buyGo").get("position").getAsString());
        assertEquals(39.9146, Double.parseDouble(last("orderServer/buyGo").get("latitude").getAsString()), 1e-6);

        Activity dropOff = launch(new Intent(app(), EzzyGoSongJiActivity.class));
        pickAddress(dropOff, R.id.edit_go, "颐和园");
        dropOff.finish();
        dropOff = launch(new Intent(app(), EzzyGoSongJiActivity.class));
        type(dropOff, R.id.et_flight, "CA1501");
        tap(dropOff, R.id.bt_query);
        tap(dropOff, R.id.ezzygo_order_btn);
        assertEquals("国贸", last("orderServer/buyPick").get("position").getAsString());
        assertEquals(39.9088, Double.parseDouble(last("orderServer/buyPick").get("latitude").getAsString()), 1e-6);
    }

    /** The dialog just shown, with the text; it is closed, its buttons still answer. */
    private static Dialog dialogShows(String text) {
        Dialog shown = dialog();
        assertTrue(text, shown.isShowing() && shows(shown.getWindow().getDecorView(), text));
        shown.dismiss();
        return shown;
    }

    // ---------------------------------------------------------------- the user's steps

    /** Opens an EZZY GO screen as the signed-in member does: the right menu of the main screen. */
    private Activity open(int item) {
        if (main == null) {
            grantPermissions();
            if (MyApplication.getCurrentUser() == null) {
                signedIn(VIP);
            }
            // a member who has used the app before has seen its guide
            SharedPrefUtil.saveBoolean(app(), "isShowGuide", true);
            // the app starts with the stored member and refreshes it
            ((MyApplication) app()).onCreate();
            settle();
            main = launch(MainActivity.class);
        }
        main.findViewById(R.id.middle_bottom_right_iv).performClick();
        main.findViewById(item).performClick();
        settle();
        return follow(main);
    }

    private Activity bookPickUp() {
        Activity form = open(R.id.middle_right_tv1);
        type(form, R.id.et_hangban, "CA1502");
        tap(form, R.id.jieji_serch);
        tap(form, R.id.ezzygo_order_btn);
        return follow(form);
    }

    private Activity bookDropOff() {
        Activity form = open(R.id.middle_right_tv2);
        pickAddress(form, R.id.edit_go, "国贸");
        type(form, R.id.et_flight, "CA1501");
        tap(form, R.id.bt_query);
        tap(form, R.id.ezzygo_order_btn);
        return follow(form);
    }

    private Activity bookEarlyDelivery(Activity form) {
        pickAddress(form, R.id.rl_address, "王府井");
        tap(form, R.id.ezzygo_order_btn);
        return follow(form);
    }

    /** An unpaid early-delivery order, booked on its form. */
    private String earlyDeliveryOrder() {
        bookEarlyDelivery(open(R.id.middle_right_tv3));
        return lastOrder("go").get("id").getAsString();
    }

    private void pickAddress(Activity form, int field, String place) {
        form.findViewById(field).performClick();
        Activity picker = follow(form);
        type(picker, R.id.et_address, place);
        tap(picker, place);
    }

    /** Pays on the pay screen the order screen opens, from the balance; returns the screen opened after. */
    private Activity pay(Activity confirm) {
        confirm.findViewById(R.id.pay_btn).performClick();
        Activity payScreen = follow(confirm);
        payFromBalance(payScreen);
        return follow(confirm);
    }

    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        settle();
    }
}

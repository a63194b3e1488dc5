/*
 * Tests paying for a finished EZZY NOW trip and sharing where the car was parked, all driven
 * through Robolectric activities against the shared SERVER object. Each test signs in member
 * 13800000001, builds a finished order with finishedTrip, and opens its bill screen with
 * payIntent. It then taps the coupon, share or pay controls, follows the activity each tap starts,
 * and hands any result back. The assertions read both the screen texts and the order and member
 * records that SERVER holds afterwards.
 */
package com.dravora;

import android.app.Activity;
import android.content.Intent;

import com.dravora.activity.AccountCouponActivity;
import com.dravora.activity.AccountPayActivity;
import com.dravora.activity.EzzyGoLocationActivity;
import com.dravora.activity.EzzyNowPayActivity;
import com.dravora.activity.EzzyNowPayDiscountActivity;
import com.dravora.activity.TripActivity;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs N1 (pay a finished trip) and N2 (share where the car is parked for a reward). */
public class PayNowJobsTest extends AppTest {

    /** N1: the bill of a finished trip, a coupon, payment from the balance; the trip list shows it paid. */
    @Test
    public void payTheBillWithACouponFromTheBalance() {
        signedIn("13800000001");
        // 12 km over 1800 s gives the 12.00 time fee and the 12.00 mileage fee asserted below,
        // 24.00 in total.
        String id = finishedTrip(12, 1800);
        TripActivity trips = launch(TripActivity.class);
        assertTrue(texts(trips).contains("未支付"));

        EzzyNowPayActivity pay = launch(payIntent(id));
        String bill = texts(pay);
        assertTrue(bill, bill.contains("时长费  12.00 元") && bill.contains("里程费  12.00 元") && bill.contains("2张可用"));
        assertTrue(bill.contains("24.00 元"));

        pay.findViewById(R.id.pay_coupon_layout).performClick();
        Activity coupons = follow(pay);
        assertTrue(coupons instanceof AccountCouponActivity);
        // Picking the coupon at row 1 takes 10.00 off, so the payable amount falls from 24.00 to
        // 14.00.
        row((XRecyclerView) coupons.findViewById(R.id.recyclerView), 1).performClick();
        settle();
        assertTrue(texts(pay).contains("- 10.00 元"));
        assertTrue(texts(pay).contains("14.00 元"));

        pay.findViewById(R.id.pay_btn).performClick();
        Activity payScreen = follow(pay);
        assertTrue(payScreen instanceof AccountPayActivity);
        // Paying 14.00 from the balance finishes the bill screen and moves the order to status
        // 01003003.
        payFromBalance(payScreen);

        assertTrue(pay.isFinishing());
        JsonObject order = SERVER.order(id);
        assertEquals("01003003", order.get("status").getAsString());
        // The member's two balances are summed, so the check holds whichever of them the 14.00
        // came from; together they must come to 186.
        assertEquals(186, SERVER.member("13800000001").get("balance").getAsDouble()
                + SERVER.member("13800000001").get("rechargeBalance").getAsDouble(), 0.001);
        // C1 is the coupon picked at row 1, so the server must have recorded it against the order.
        assertEquals("C1", order.get("memberCouponsId").getAsString());
        // the trip list has reloaded on com.dravora.now.pay.success
        assertTrue(texts(trips).contains("已完成"));
        // Both checks together show that the paid row replaced the unpaid one rather than being
        // added beside it.
        assertFalse(texts(trips).contains("未支付"));
    }

    /** A bill the coupon covers is paid without the pay screen (zero pay answers 10009). */
    @Test
    public void aCoveredBillIsPaidAtOnce() {
        signedIn("13800000001");
        // A 2 km, 600 s trip is cheap enough that the coupon picked below covers the whole bill.
        String id = finishedTrip(2, 600);
        EzzyNowPayActivity pay = launch(payIntent(id));
        pay.findViewById(R.id.pay_coupon_layout).performClick();
        Activity coupons = follow(pay);
        row((XRecyclerView) coupons.findViewById(R.id.recyclerView), 1).performClick();
        settle();

        tap(pay, R.id.pay_btn);
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        assertEquals("01003003", SERVER.order(id).get("status").getAsString());
        // Exactly one pay/confirm request proves the zero-amount payment was sent once, without
        // the pay screen.
        assertEquals(1, requests("pay/confirm").size());
    }

    /** N2: a photo and the address of the parked car earn a reward that lowers the bill. */
    @Test
    public void shareTheParkingPlaceForAReward() {
        signedIn("13800000001");
        // Permissions are granted up front, before the share screen needs them to pick a photo.
        grantPermissions();
        String id = finishedTrip(12, 1800);
        EzzyNowPayActivity pay = launch(payIntent(id));
        pay.findViewById(R.id.pay_share_layout).performClick();
        EzzyNowPayDiscountActivity share = (EzzyNowPayDiscountActivity) follow(pay);

        pickPhoto(share);
        share.findViewById(R.id.layout21).performClick();
        // This hands the screen a picked location as if the location picker had returned OK with a
        // name; the server then stores that name with the suffix asserted below.
        shadowOf(share).receiveResult(new Intent(app(), EzzyGoLocationActivity.class),
                Activity.RESULT_OK, new Intent().putExtra("name", "王府井大街停车场"));
        share.findViewById(R.id.app_guide_btn).performClick();
        // The upload is asynchronous, so the test waits for the share request to arrive before it
        // looks for the reward dialog.
        waitFor(() -> requests("order/share").size() == 1);
        assertTrue(shows(dialogView(), "恭喜您!\r\n获得 3.00 元红包奖励!"));
        dialog().dismiss();
        // Advancing time after the dialog closes lets the bill screen reload the order with the
        // reward applied.
        advance(1);

        JsonObject order = SERVER.order(id);
        assertEquals("王府井大街停车场 地面停车场", order.get("addr").getAsString());
        assertEquals(1, order.getAsJsonArray("vehiclePositionImgUrl").size());
        assertTrue(texts(pay).contains("- 3.00 元"));
        // The 3.00 reward takes the 24.00 bill down to 21.00.
        assertTrue(texts(pay).contains("21.00 元"));
    }

    /** The share screen's check: no photo, no upload. */
    @Test
    public void shareNeedsAPhoto() {
        signedIn("13800000001");
        grantPermissions();
        // The share screen is opened directly with the order id, with no bill screen behind it.
        Intent it = new Intent(app(), EzzyNowPayDiscountActivity.class).putExtra("orderId", finishedTrip(12, 1800));
        EzzyNowPayDiscountActivity share = launch(it);
        tap(share, R.id.app_guide_btn);
        assertEquals("停车位置图片不能为空", toast());
        // The empty-photo check must stop the form before any request reaches order/share.
        assertEquals(0, requests("order/share").size());
    }

    // ---------------------------------------------------------------- helpers

    private static Intent payIntent(String orderId) {
        return new Intent(app(), EzzyNowPayActivity.class).putExtra("orderId", orderId);
    }

    /** Books car V01, unlocks it, drives km in seconds and returns it, through the stand-in: the order's id. */
    private static String finishedTrip(double km, long seconds) {
        // Signing out of order/finish with a fixed end point makes the server price the km and
        // seconds added in between.
        String id = startedTrip("V01");
        SERVER.drive("V01", km);
        SERVER.advance(seconds);
        call("order/finish", "orderId=" + id + "&userEndLl=116.403,39.913");
        return id;
    }
}

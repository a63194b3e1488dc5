package com.dravora;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.activity.AccountCouponActivity;
import com.dravora.util.DbUtil;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A12 (usable and expired coupons), A13 (redeem a code), A14 (pick a coupon for an order). */
public class CouponJobsTest extends AppTest {

    /** The account screen's coupon row: type 1, the usable coupons grouped. */
    private Activity usable() {
        signedIn("13800000001");
        return launch(new Intent(app(), AccountCouponActivity.class).putExtra("type", 1));
    }

    /** As the trip's pay screen opens it: type 2 for the order. */
    private Activity pickFor(String orderId, String current) {
        signedIn("13800000001");
        return launch(new Intent(app(), AccountCouponActivity.class).putExtra("type", 2)
                .putExtra("orderId", orderId).putExtra("memberCouponsId", current));
    }

    /** A12: the usable coupons in groups, their count stored; the footer opens the expired ones. */
    @Test
    public void usableCouponsThenExpiredOnes() {
        Activity list = usable();

        String shown = texts(list);
        assertTrue(shown, shown.contains("新人10元券\n2张") && shown.contains("接机8折券") && shown.contains("早送车免单券"));
        assertFalse(shown.contains("满30减5元券"));
        assertEquals("4", DbUtil.getUserInfo().realmGet$couponsCount());

        tap(list, "查看已失效的优惠券");
        Activity expired = follow(list);
        assertTrue(texts(expired).contains("已失效优惠券") && texts(expired).contains("满30减5元券"));
        assertFalse(texts(expired).contains("新人10元券"));
    }

    /** A12: a reloaded coupon without remarks shows none, not those its row showed before. */
    @Test
    public void aCouponWithoutRemarksShowsNone() {
        Activity list = usable();
        SERVER.state().getAsJsonArray("coupons").get(2).getAsJsonObject().remove("remarks");
        ((XRecyclerView) list.findViewById(R.id.recyclerView)).refresh();
        settle();

        assertTrue(texts(list).contains("接机8折券"));
        assertFalse(texts(list).contains("接机服务可用"));
    }

    /** A13: a valid code becomes the member's coupon and the list shows it. */
    @Test
    public void redeemACode() {
        Activity list = usable();
        tap(list, "＋ 兑换优惠券");
        ((EditText) dialog().findViewById(R.id.et_input_code)).setText("ezzy2017");
        confirm();

        assertEquals("优惠券已兑换成功", toast());
        assertFalse(dialog().isShowing());
        assertTrue(texts(list).contains("兑换10元券"));
        assertEquals("[\"1001\"]", SERVER.state().getAsJsonObject("codes").getAsJsonObject("EZZY2017").get("usedBy").toString());
    }

    /** A13's checks: an empty code, then a wrong one, keep the dialog open; typing clears the warning. */
    @Test
    public void redeemRefusesEmptyAndWrongCodes() {
        Activity list = usable();
        tap(list, "＋ 兑换优惠券");
        confirm();
        assertEquals("请输入兑换码", toast());
        assertTrue(requests("member/exchangeCoupons").isEmpty());

        EditText code = (EditText) dialog().findViewById(R.id.et_input_code);
        code.setText("NOSUCH");
        confirm();
        TextView status = (TextView) dialog().findViewById(R.id.tv_status);
        assertEquals("您的兑换码无效，请重新输入。", status.getText().toString());
        assertTrue(dialog().isShowing());
        code.append("1");
        assertEquals("输入您的兑换码，兑换优惠券", status.getText().toString());
    }

    /** A14: the order's coupons; the one picked is applied on the server and its amounts go back. */
    @Test
    public void pickACouponForAnOrder() {
        Activity pick = pickFor("501", null);
        String shown = texts(pick);
        assertTrue(shown, shown.contains("新人10元券") && shown.contains("不使用优惠券"));
        assertFalse(shown.contains("接机8折券"));

        tap(pick, "新人10元券");

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("C1", result.getStringExtra("memberCouponsId"));
        assertEquals(10.0, result.getDoubleExtra("discountAmount", 0), 0.001);
        assertEquals(27.0, result.getDoubleExtra("actualAmount", 0), 0.001);
        assertEquals("C1", SERVER.order("501").get("memberCouponsId").getAsString());
    }

    /** A14: tapping the coupon already applied closes the list and leaves the order as it is. */
    @Test
    public void theAppliedCouponChangesNothing() {
        Activity pick = pickFor("501", "C1");
        tap(pick, "新人10元券");

        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertTrue(requests("pay/couponMinus").isEmpty());
    }

    /** Slip S4: a coupon the server refuses shows the server's reason, not its status code. */
    @Test
    public void aRefusedCouponShowsTheServersReason() {
        Activity pick = pickFor("501", null);
        JsonObject c1 = SERVER.state().getAsJsonArray("coupons").get(0).getAsJsonObject();
        c1.addProperty("used", true);

        tap(pick, "新人10元券");

        assertEquals("该优惠券不可用", toast());
        assertFalse(pick.isFinishing());
    }
}

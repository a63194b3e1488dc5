package com.dravora;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.dravora.activity.AccountActivity;
import com.dravora.activity.AccountPayActivity;
import com.dravora.activity.AccountVipInfoActivity;
import com.dravora.util.DbUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A7-A9: buying VIP, recharging, paying an order by balance, Alipay or WeChat (which never pay here). */
public class PayJobsTest extends AppTest {

    private static final String VIP = "13800000001";

    /** A7: three months of VIP are ordered from the membership screen and paid by Alipay, which does not pay. */
    @Test
    public void vipIsBoughtByAlipay() {
        signedIn(VIP);
        Activity info = launch(AccountVipInfoActivity.class);
        tap(info, "续费");
        Activity buy = follow(info);
        ((Spinner) buy.findViewById(R.id.spinner)).setSelection(1);
        settle();
        assertEquals("300.0元", text(buy, R.id.buy_layout1_tv2));
        buy.findViewById(R.id.buy_btn).performClick();
        Activity pay = follow(buy);

        assertEquals("金额: 300.00 元", text(pay, R.id.pay_type));
        payTapped(pay, "支付失败");
        JsonObject alipay = requests("pay/ali").get(0);
        assertEquals(pay.getIntent().getStringExtra("code"), alipay.get("code").getAsString());
        assertEquals("VIP会员3个月", SERVER.order(alipay.get("code").getAsString()).get("name").getAsString());
        assertEquals("LX100001", SERVER.member(VIP).get("memberTypeCode").getAsString());
    }

    /** A8: 200 yuan recharged by Alipay (not paid) and by WeChat (not installed); the balance stays. */
    @Test
    public void balanceIsRecharged() {
        signedIn(VIP);
        Activity account = launch(AccountActivity.class);
        tap(account, "充值");
        Activity charge = follow(account);
        tap(charge, "200元");
        charge.findViewById(R.id.chargemoney_btn).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("200", requests("pay/ali").get(0).get("amount").getAsString());

        tap(charge, "微信支付");
        tap(charge, R.id.chargemoney_btn);
        assertEquals("您还没有安装微信，请先安装微信客户端", toast());
        assertEquals("20000", requests("pay/wechat").get(0).get("amount").getAsString());
        assertEquals("200", requests("account/recharge").get(1).get("money").getAsString());
        assertEquals("150.00", DbUtil.getUserInfo().realmGet$rechargeBalance());
        assertEquals(150, SERVER.member(VIP).get("rechargeBalance").getAsDouble(), 0);
    }

    /** A9: the balance covers an EZZY GO order: it is paid from it and the member is read again. */
    @Test
    public void orderIsPaidByBalance() {
        signedIn(VIP);
        Activity pay = launch(payOrder("900", 15));
        assertTrue(texts(pay).contains("已抵扣 15.00 元，剩余 185.00 元"));
        tap(pay, R.id.app_guide_btn);
        advance(2);

        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("01006002", SERVER.order("900").get("status").getAsString());
        assertEquals("35.00", DbUtil.getUserInfo().realmGet$balance());
    }

    /** A9: the balance covers part of the order; the rest goes to Alipay (not paid) or WeChat (not installed). */
    @Test
    public void restOfTheOrderGoesToAlipayOrWeChat() {
        SERVER.setBalance(VIP, 10);
        signedIn(VIP);
        Activity pay = launch(payOrder("900", 15));
        assertTrue(texts(pay).contains("已抵扣 10.00 元，剩余 5.00 元"));
        payTapped(pay, "支付失败");
        assertEquals("5.0", requests("pay/ali").get(0).get("amount").getAsString());

        tap(pay, "微信支付");
        payTapped(pay, "您还没有安装微信，请先安装微信客户端");
        assertEquals("500", requests("pay/wechat").get(0).get("amount").getAsString());
        assertEquals("01006001", SERVER.order("900").get("status").getAsString());
    }

    /** Slip: where the balance is not offered or not known, Alipay is the way chosen, not the balance. */
    @Test
    public void alipayIsChosenWhenTheBalanceIsNot() {
        signedIn(VIP);
        Intent unknown = payOrder("900", 15).putExtra("orderId", "0");
        Activity pay = launch(unknown);
        assertTrue(texts(pay).contains("账户余额（获取失败）"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.layout1_iv2).getVisibility());

        payTapped(pay, "支付失败");
        assertEquals(1, requests("pay/ali").size());
        assertEquals(0, requests("pay/payYue").size());
    }

    /** An unpaid EZZY GO order of the VIP member, and the pay screen as BaseActivity.goPay opens it. */
    private static Intent payOrder(String id, double amount) {
        SERVER.state().getAsJsonArray("orders").add(JsonParser.parseString("{kind:'go',id:'" + id + "',code:'GO" + id
                + "',memberId:'1001',type:'EZZYGO',amount:" + amount + ",status:'01006001'}"));
        return new Intent(app(), AccountPayActivity.class).putExtra("orderId", id).putExtra("orderType", "01008006")
                .putExtra("money", String.valueOf(amount)).putExtra("code", "GO" + id);
    }

    private void payTapped(Activity pay, String answer) {
        MyApplication.showToast("");
        pay.findViewById(R.id.app_guide_btn).performClick();
        waitFor(() -> answer.equals(toast()));
    }
}

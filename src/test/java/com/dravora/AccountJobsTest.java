package com.dravora;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.activity.AccountActivity;
import com.dravora.activity.AccountBillHistoryActivity;
import com.dravora.activity.AccountBuyVipActivity;
import com.dravora.activity.AccountChargeMoneyActivity;
import com.dravora.activity.AccountNormalInfoActivity;
import com.dravora.activity.AccountPayActivity;
import com.dravora.activity.AccountVipInfoActivity;
import com.dravora.activity.AccountYaJinActivity;
import com.dravora.activity.AccountYajingStatusActivity;
import com.dravora.activity.AccountZhangDanActivity;
import com.dravora.service.MainService;
import com.dravora.util.DateUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A1-A6, A10, A11: the account overview, deposit, statement, invoices, membership, deposit payment and refund. */
public class AccountJobsTest extends AppTest {

    private static final String VIP = "13800000001", NEW = "13800000002";

    /** A1: balance with its given part, deposit, violations and coupons of a VIP member; the statement opens from it. */
    @Test
    public void overviewShowsTheAccount() {
        signedIn(VIP);
        Activity account = launch(AccountActivity.class);

        assertEquals("VIP会员 | " + DateUtil.formatTimes4("1704067200") + " - " + DateUtil.formatTimes4("1924992000"),
                text(account, R.id.layout1_tv1));
        assertEquals("200.00元", text(account, R.id.tv1));
        assertEquals("50.00元", text(account, R.id.tv2));
        assertEquals("1000.00元", text(account, R.id.layout3_tv));
        assertEquals("2", text(account, R.id.layout4_tv));
        assertEquals("4", text(account, R.id.layout5_tv));
        tap(account, "账户明细");
        assertTrue(follow(account) instanceof AccountZhangDanActivity);
    }

    /** Slip: a recharged part that is missing counts as 0; the given 50 is shown as the whole. */
    @Test
    public void overviewWithoutTheRechargedPart() {
        signedIn(VIP);
        MyApplication.getCurrentUser().realmSet$rechargeBalance(null);
        Activity account = launch(AccountActivity.class);

        assertEquals("50.00元", text(account, R.id.tv1));
        assertEquals("50.00元", text(account, R.id.tv2));
    }

    /** A2: a deposit whose refund is under way opens its state with the day it was asked for. */
    @Test
    public void depositUnderRefundShowsItsState() {
        signedIn(VIP);
        SERVER.member(VIP).addProperty("depositStatus", "01034003");
        SERVER.member(VIP).addProperty("backTime", "1714521600");
        Activity account = launch(AccountActivity.class);
        account.findViewById(R.id.layout3).performClick();
        Activity status = follow(account);

        assertTrue(status instanceof AccountYajingStatusActivity);
        assertEquals("申请时间：" + DateUtil.formatTimes("1714521600"), text(status, R.id.timeTv));
    }

    /** A3: the statement lists the member's ledger. */
    @Test
    public void statementListsTheLedger() {
        signedIn(VIP);
        SERVER.state().getAsJsonArray("ledger").add(json("{memberId:'1001',tradingTime:1714521600,accountSurplus:'200.00',"
                + "typeName:'充值',amount:'150.00',code:'R1',symbol:'+'}"));
        Activity statement = launch(AccountZhangDanActivity.class);

        assertTrue(texts(statement).contains("充值\n+ 150.00 元\n" + DateUtil.formatTimes("1714521600")));
    }

    /** A4: the invoices asked for VIP purchases, as the invoice screen opens them. */
    @Test
    public void invoiceHistoryListsTheInvoices() {
        signedIn(VIP);
        SERVER.state().getAsJsonArray("invoices").add(json("{id:'I1',memberId:'1001',type:'01008001',title:'个人',"
                + "receiptAmount:'1200.00',status:'01013001',applyDate:1714521600}"));
        Activity history = launch(new Intent(app(), AccountBillHistoryActivity.class).putExtra("type", "01008001"));

        assertTrue(texts(history).contains("购买会员发票\n1200.00元"));
        assertTrue(texts(history).contains("待邮寄"));
        assertEquals("01008001", requests("receipt/billing").get(0).get("type").getAsString());
    }

    /** A5: a member who is none chooses VIP or the deposit; each choice opens its payment. */
    @Test
    public void nonMemberChoosesAMembership() {
        signedIn(NEW);
        Activity account = launch(AccountActivity.class);
        assertEquals("非会员", text(account, R.id.layout1_tv1));
        tap(account, "成为会员");
        Activity choice = follow(account);

        assertTrue(choice instanceof AccountNormalInfoActivity);
        assertTrue(texts(choice).contains("100 元") && texts(choice).contains("须缴纳押金 1000 元"));
        tap(choice, "支付会员费");
        assertTrue(follow(choice) instanceof AccountBuyVipActivity);
        tap(choice, "标准会员");
        tap(choice, "支付押金");
        assertTrue(follow(choice) instanceof AccountYaJinActivity);
    }

    /** A6: the membership of a VIP, then, once the member is standard, of a standard member. */
    @Test
    public void membershipInfoFollowsTheMember() {
        signedIn(VIP);
        Activity info = launch(AccountVipInfoActivity.class);
        assertTrue(text(info, R.id.accout_info_tv1).startsWith("VIP会员 | "));
        assertEquals("续费", text(info, R.id.accout_info_btn2));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.accout_info_btn1).getVisibility());

        SERVER.setMemberType(VIP, "LX100004");
        MainService.newTask(7);
        settle();
        assertEquals("标准会员", text(info, R.id.accout_info_tv1));
        assertEquals("升级VIP", text(info, R.id.accout_info_btn2));
        tap(info, "账户余额");
        assertTrue(follow(info) instanceof AccountChargeMoneyActivity);
    }

    /** A10: a member who is none ticks the agreement and pays the deposit the stand-in asks. */
    @Test
    public void depositIsPaid() {
        signedIn(NEW);
        Activity deposit = launch(AccountYaJinActivity.class);
        assertTrue(texts(deposit).contains("使用车辆前，须缴纳押金。\n押金金额\n1000.00元"));
        assertFalse(deposit.findViewById(R.id.bottom_layout_btn1).isEnabled());
        deposit.findViewById(R.id.layout33).performClick();
        tap(deposit, "缴纳押金");
        Activity pay = follow(deposit);

        assertTrue(pay instanceof AccountPayActivity);
        assertEquals("金额: 1000.00 元", text(pay, R.id.pay_type));
        assertEquals("01008007", pay.getIntent().getStringExtra("orderType"));
        assertEquals(1000, SERVER.order(pay.getIntent().getStringExtra("code")).get("amount").getAsDouble(), 0);
    }

    /** A10: a standard member short of the deposit tops it up by what is missing. */
    @Test
    public void depositIsToppedUp() {
        SERVER.setMemberType(VIP, "LX100004");
        SERVER.member(VIP).addProperty("deposit", 600);
        signedIn(VIP);
        Activity deposit = launch(AccountYaJinActivity.class);
        assertEquals("退款", text(deposit, R.id.bottom_layout_btn2));
        tap(deposit, "补缴");
        Activity pay = follow(deposit);

        assertEquals("金额: 400.00 元", text(pay, R.id.pay_type));
        assertEquals("01008007", pay.getIntent().getStringExtra("orderType"));
    }

    /** A11: from the overview, a VIP asks for the deposit back with a reason; the refund state follows. */
    @Test
    public void depositRefundIsAskedFor() {
        signedIn(VIP);
        Activity account = launch(AccountActivity.class);
        account.findViewById(R.id.layout3).performClick();
        Activity deposit = follow(account);
        assertTrue(texts(deposit).contains("当前为 VIP 会员，无需缴纳押金。"));
        tap(deposit, "退款");
        tap(dialogView(), "车辆少");
        confirm();
        assertTrue(shows(dialogView(), "退款申请已提交，押金将在15个工作日内退回。"));
        confirm();

        assertTrue(follow(deposit) instanceof AccountYajingStatusActivity);
        assertTrue(deposit.isFinishing());
        assertEquals("01034003", SERVER.member(VIP).get("depositStatus").getAsString());
        assertEquals("车辆少", SERVER.member(VIP).get("backReason").getAsString());
    }

    /** Slip: the refund checks (a reason, at most 30 characters) keep the dialog and its choices open. */
    @Test
    public void refundChecksKeepTheDialog() {
        signedIn(VIP);
        Activity deposit = launch(AccountYaJinActivity.class);
        tap(deposit, "退款");
        Dialog refund = dialog();
        confirm();
        assertEquals("请选择退款原因", toast());
        assertTrue(refund.isShowing());

        for (String reason : new String[]{"单价高", "车辆少", "押金高", "超区费", "运营区域"}) {
            tap(dialogView(), reason);
        }
        ((EditText) dialogView().findViewById(R.id.et)).setText("想换个城市生活一段时间");
        confirm();
        assertEquals("退款原因太长", toast());
        assertTrue(refund.isShowing());
        assertEquals(0, requests("account/applyBack").size());
    }

    /** Slip: the refund dialog's cancel button is red. */
    @Test
    public void refundCancelIsRed() {
        signedIn(VIP);
        tap(launch(AccountYaJinActivity.class), "退款");

        assertEquals(ContextCompat.getColor(app(), R.color.app_red),
                ((TextView) dialogView().findViewById(R.id.cancle)).getCurrentTextColor());
    }

    /** Slip: a refresh of the member leaves the deposit agreement as the user left it. */
    @Test
    public void agreementStaysAsTicked() {
        signedIn(NEW);
        Activity deposit = launch(AccountYaJinActivity.class);
        MainService.newTask(7);
        settle();
        assertFalse(deposit.findViewById(R.id.layout33_iv).isSelected());
        assertFalse(deposit.findViewById(R.id.bottom_layout_btn1).isEnabled());

        deposit.findViewById(R.id.layout33).performClick();
        MainService.newTask(7);
        settle();
        assertTrue(deposit.findViewById(R.id.bottom_layout_btn1).isEnabled());
    }

    /** Slip: the membership and deposit screens behind a sign-out (the member signed in elsewhere) close. */
    @Test
    public void screensBehindASignOutClose() {
        signedIn(VIP);
        Activity info = launch(AccountVipInfoActivity.class);
        Activity deposit = launch(AccountYaJinActivity.class);
        Activity buy = launch(AccountBuyVipActivity.class);
        SERVER.signIn(VIP);
        tap(buy, "立即购买");
        assertTrue(shows(dialogView(), "您的登录状态已失效，请重新登录。"));
        confirm();

        assertNull(MyApplication.getCurrentUser());
        assertTrue(info.isFinishing() && deposit.isFinishing());
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}

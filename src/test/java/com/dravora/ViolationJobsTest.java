package com.dravora;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dravora.activity.AccountParkingFeeActivity;
import com.dravora.activity.AccountPayActivity;
import com.dravora.activity.AccountWeiZhangActivity;
import com.dravora.activity.AccountWeiZhangChuLiActivity;
import com.dravora.activity.AccountWeiZhangInfoActivity;
import com.dravora.activity.AccountWeiZhangUpLoadActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A16 (parking-fee claim) and A17–A19 (violations: list, handle, upload proof). */
public class ViolationJobsTest extends AppTest {

    /** The account screen's violation row. */
    private Activity violations() {
        signedIn("13800000001");
        grantPermissions();
        return launch(AccountWeiZhangActivity.class);
    }

    /** Taps the violation's row: its details. */
    private Activity details(Activity list, String cause) {
        tap(list, cause);
        return follow(list);
    }

    private static JsonObject peccancy(String id) {
        for (com.google.gson.JsonElement p : SERVER.state().getAsJsonArray("peccancies")) {
            if (id.equals(p.getAsJsonObject().get("id").getAsString())) {
                return p.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** A17: the member's violations with their state; a row opens its details. */
    @Test
    public void violationsListAndDetails() {
        Activity list = violations();
        String shown = texts(list);
        assertTrue(shown, shown.contains("违反禁止标线指示\n待处理\n") && shown.contains("驾车闯红灯\n待处理\n"));
        assertTrue(shown.contains("·东城区东直门内大街"));

        Activity info = details(list, "违反禁止标线指示");
        assertTrue(info instanceof AccountWeiZhangInfoActivity);
        String details = texts(info);
        assertTrue(details, details.contains("待处理违章") && details.contains("PN20240501") && details.contains("2分")
                && details.contains("委托处理") && details.contains("自行处理"));
    }

    /**
     * A18, delegated: the server takes it, the fee goes to the pay screen, and once it is paid the
     * details close and the list shows the violation in hand (the mended slip: nothing told the list).
     */
    @Test
    public void delegateAndPayTheFee() {
        Activity list = violations();
        Activity info = details(list, "违反禁止标线指示");
        tap(info, "委托处理");
        confirm();
        assertEquals("01014002", peccancy("P1").get("processType").getAsString());

        Activity chuLi = follow(info);
        assertTrue(chuLi instanceof AccountWeiZhangChuLiActivity);
        assertTrue(texts(chuLi).contains("委托处理") && texts(chuLi).contains("PN20240501"));
        tap(chuLi, "支付服务费");
        Activity pay = follow(chuLi);
        assertTrue(pay instanceof AccountPayActivity);
        assertEquals("01008003", pay.getIntent().getStringExtra("orderType"));
        assertEquals("50", pay.getIntent().getStringExtra("money"));
        assertEquals("PN20240501", pay.getIntent().getStringExtra("code"));

        // billing never pays here: the test answers for the pay screen
        shadowOf(chuLi).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        assertTrue(chuLi.isFinishing());
        settle();
        assertTrue(info.isFinishing());
        assertTrue(texts(list), texts(list).contains("违反禁止标线指示\n处理中\n"));
    }

    /** A18, handled by the member: the server takes it and the list shows it in hand. */
    @Test
    public void handleItYourself() {
        Activity list = violations();
        Activity info = details(list, "违反禁止标线指示");
        tap(info, "自行处理");
        confirm();
        assertTrue(dialogTexts().contains("提交成功"));
        confirm();

        assertTrue(info.isFinishing());
        assertEquals("01012002", peccancy("P1").get("status").getAsString());
        assertEquals("01014001", peccancy("P1").get("processType").getAsString());
        assertTrue(texts(list).contains("违反禁止标线指示\n处理中\n"));
    }

    /** A18's rule: six points or more cannot be delegated; nothing is sent. */
    @Test
    public void sixPointsCannotBeDelegated() {
        Activity list = violations();
        Activity info = details(list, "驾车闯红灯");
        tap(info, "委托处理");

        assertTrue(dialogTexts().contains("违章6分及以上需自行处理"));
        assertTrue(requests("peccancy/dealPeccancy").isEmpty());
    }

    /** A19: a violation handled by the member takes a photo and a remark as proof. */
    @Test
    public void uploadProof() {
        peccancy("P1").addProperty("status", "01012002");
        peccancy("P1").addProperty("processType", "01014001");
        Activity list = violations();
        Activity info = details(list, "违反禁止标线指示");
        tap(info, "上传凭证");
        Activity upload = follow(info);
        assertTrue(upload instanceof AccountWeiZhangUpLoadActivity);

        submitClaim(upload, "已缴罚款");
        confirm();

        assertTrue(upload.isFinishing());
        JsonObject proof = peccancy("P1").getAsJsonObject("voucherInfo");
        assertEquals("已缴罚款", proof.get("remark").getAsString());
        assertTrue(proof.get("imgUrl2").isJsonNull());
        assertNotNull(proof.get("imgUrl1").getAsString());
    }

    /** Adds a photo and a remark and submits them, until the server's answer shows. */
    private void submitClaim(Activity claim, String remark) {
        pickPhoto(claim);
        ((EditText) claim.findViewById(R.id.beizhu_et)).setText(remark);
        tap(claim, "提交");
        awaitDialog("上传成功");
    }

    /** As a finished trip opens it, once the app's start has fetched its init info. */
    private Activity parkingFee() {
        signedIn("13800000001");
        grantPermissions();
        return launch(new Intent(app(), AccountParkingFeeActivity.class).putExtra("orderId", "501"));
    }

    /** A16: submit a receipt photo, see it again read-only, then edit and submit once more. */
    @Test
    public void parkingFeeClaimSubmitViewEdit() {
        Activity claim = parkingFee();
        assertTrue(texts(claim).contains("停车费凭票报销，每单最高50元。"));
        submitClaim(claim, "停车费20元");
        confirm();
        assertTrue(claim.isFinishing());
        assertEquals("停车费20元", SERVER.order("501").getAsJsonObject("parkRecord").get("remark").getAsString());

        Activity again = launch(new Intent(app(), AccountParkingFeeActivity.class).putExtra("orderId", "501"));
        waitFor(() -> again.findViewById(R.id.reset_btn).isShown());
        EditText remark = (EditText) again.findViewById(R.id.beizhu_et);
        assertEquals("停车费20元", remark.getText().toString());
        assertFalse(remark.isEnabled() || again.findViewById(R.id.commit_btn).isShown() || texts(again).contains("+"));

        tap(again, "重新编辑");
        submitClaim(again, "停车费20元，两张");
        JsonObject record = SERVER.order("501").getAsJsonObject("parkRecord");
        assertEquals("停车费20元，两张", record.get("remark").getAsString());
        assertFalse(record.get("imgUrl2").isJsonNull());
    }

    /** The photo claims' check: no photo, no upload. */
    @Test
    public void aClaimNeedsAPhoto() {
        Activity claim = parkingFee();
        tap(claim, "提交");

        assertEquals("请上传图片", toast());
        assertTrue(requests("order/parkingImage").isEmpty());
    }
}

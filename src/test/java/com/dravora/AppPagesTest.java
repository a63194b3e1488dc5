package com.dravora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravora.activity.AccountHuoDongActivity;
import com.dravora.activity.AccountWeiZhangActivity;
import com.dravora.activity.AppFeedBackActivity;
import com.dravora.activity.AppWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A15 (campaigns, shared), A20 (feedback), A21 (error screen), A22 (in-app web page). */
public class AppPagesTest extends AppTest {

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.web);
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.view_header_title)).getText().toString();
    }

    private void share(Activity page) {
        page.findViewById(R.id.title_right_iv).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
    }

    /** A15: the campaigns from the main screen's menu; one opens and is shared to WeChat once it is installed. */
    @Test
    public void campaignsOpenedAndShared() {
        Activity list = launch(AccountHuoDongActivity.class);
        assertTrue(texts(list).contains("周末用车半价") && texts(list).contains("邀请好友得优惠券"));

        tap(list, "周末用车半价");
        Activity page = follow(list);
        String url = SERVER.baseUrl() + "/information/31/huoDong1";
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("活动详情", title(page));

        share(page);
        assertTrue(dialogTexts().contains("您还没有安装微信，请先安装微信客户端"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
        share(page);
        assertEquals("分享成功", toast());
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("周末EZZY NOW时长费半价。\n" + url, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A20: a type, a plate, a description and a photo reach the server. */
    @Test
    public void sendFeedback() {
        signedIn("13800000001");
        grantPermissions();
        Activity form = launch(AppFeedBackActivity.class);
        tap(form, "车内卫生");
        ((EditText) form.findViewById(R.id.app_feedback_et1)).setText("E1004");
        ((EditText) form.findViewById(R.id.app_feedback_et2)).setText("座椅有污渍");
        pickPhoto(form);
        assertTrue(texts(form).contains("相关照片(1/3)"));

        tap(form, "提交");
        awaitDialog("提交成功");
        confirm();

        assertTrue(form.isFinishing());
        JsonObject sent = SERVER.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("01035002", sent.get("type").getAsString());
        assertEquals("E1004", sent.get("vehicleNo").getAsString());
        assertEquals("座椅有污渍", sent.get("description").getAsString());
        assertEquals(1, sent.getAsJsonArray("images").size());
    }

    /** A20's checks: no type (tapped twice) leaves the button off; a plate must have 5 characters. */
    @Test
    public void feedbackNeedsATypeAndAWholePlate() {
        signedIn("13800000001");
        Activity form = launch(AppFeedBackActivity.class);
        assertFalse(form.findViewById(R.id.app_guide_btn).isEnabled());
        tap(form, "其他");
        tap(form, "其他");
        assertFalse(form.findViewById(R.id.app_guide_btn).isEnabled());

        tap(form, "其他");
        ((EditText) form.findViewById(R.id.app_feedback_et1)).setText("E100");
        tap(form, "提交");
        assertEquals("请输入正确的车牌号", toast());
        assertTrue(requests("member/createQuestion").isEmpty());
    }

    /** A21: a locked account's answer opens the error screen; it offers the hotline and goes back. */
    @Test
    public void aLockedAccountGetsTheErrorScreen() {
        signedIn("13800000001");
        SERVER.member("13800000001").addProperty("lock", true);
        Activity list = launch(AccountWeiZhangActivity.class);

        Activity error = follow(list);
        assertTrue(texts(error).contains("账户被锁定。"));
        tap(error, "联系客服");
        confirm();
        assertEquals("tel:4000000000", shadowOf(error).getNextStartedActivity().getDataString());
        tap(error, "返回");
        assertTrue(error.isFinishing());
    }

    /** A22: a help page from a screen's title bar; the page's own title replaces the given one. */
    @Test
    public void helpPageFromAScreen() {
        signedIn("13800000001");
        Activity list = launch(AccountWeiZhangActivity.class);
        tap(list, "违章说明");
        Activity page = follow(list);

        assertEquals(SERVER.baseUrl() + "/information/31/weiZhang", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("违章说明", title(page));
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), "违章处理说明");
        assertEquals("违章处理说明", title(page));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** Slip S9: a page opened with isAutoTitle false (billing rules) shows the title it was given. */
    @Test
    public void aFixedTitleIsShown() {
        Activity page = launch(new Intent(app(), AppWebViewActivity.class).putExtra("title", "计费规则")
                .putExtra("url", Constant.HELP_URL_JiFei).putExtra("isAutoTitle", false));
        assertEquals("计费规则", title(page));
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), "别的标题");
        assertEquals("计费规则", title(page));
    }

    /** A22's check: a page without an address says so. */
    @Test
    public void aPageWithoutAddress() {
        launch(new Intent(app(), AppWebViewActivity.class).putExtra("title", "说明"));
        assertEquals("参数异常", toast());
    }
}

package com.dravora;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.dravora.activity.TripActivity;
import com.dravora.activity.TripDetailActivity;
import com.dravora.activity.TripInvoiceDetailActivity;
import com.dravora.activity.TripMailingActivity;
import com.dravora.fragment.EzzyGoFragment;
import com.dravora.fragment.EzzyNowFragment;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs T1–T4: the trip lists, a trip's detail, choosing orders to invoice and the invoice by post. */
public class TripJobsTest extends AppTest {

    /** T1: both tabs list the member's orders; the EZZY NOW tab pages, refreshes and deletes a trip. */
    @Test
    public void tripListsPageRefreshAndDelete() {
        signedIn("13800000001");
        trips(14, 37);
        SERVER.state().getAsJsonArray("orders").add(go());
        TripActivity trip = launch(TripActivity.class);
        XRecyclerView now = list(trip, EzzyNowFragment.class), go = list(trip, EzzyGoFragment.class);
        assertEquals(10, rows(now));
        assertEquals(1, rows(go));
        assertTrue(texts(trip).contains("航班: CA1502"));

        scrollToEnd(now);
        assertEquals(15, rows(now));
        assertEquals("2", last("order/getsOfMember").get("pageNumber").getAsString());
        now.refresh();
        settle();
        assertEquals(10, rows(now));
        assertEquals("1", last("order/getsOfMember").get("pageNumber").getAsString());

        delete(now, 0);
        assertEquals("删除成功", toast());
        assertTrue(SERVER.order("501").get("deleted").getAsBoolean());
        assertEquals(9, rows(now));
    }

    /** T1, G12: an unpaid EZZY GO order paid from its row reads paid on the list, with no pull to refresh. */
    @Test
    public void goOrderPaidFromItsRowReadsPaid() {
        signedIn("13800000001");
        JsonObject unpaid = go();
        unpaid.addProperty("status", "01006001");
        SERVER.state().getAsJsonArray("orders").add(unpaid);
        TripActivity trip = launch(TripActivity.class);
        XRecyclerView go = list(trip, EzzyGoFragment.class);
        row(go, 0).performClick();
        Activity dispatch = follow(trip);
        dispatch.findViewById(R.id.bt2).performClick();
        payFromBalance(follow(dispatch));
        dispatch.onBackPressed();
        settle();
        assertEquals("已支付", ((TextView) row(go, 0).findViewById(R.id.tv2)).getText().toString());
    }

    /** T2: a finished trip's row opens its detail: places, distance, fees, and the route on the map. */
    @Test
    public void tripDetailShowsTheRoute() {
        signedIn("13800000001");
        TripActivity trip = launch(TripActivity.class);
        row(list(trip, EzzyNowFragment.class), 0).performClick();
        Activity detail = follow(trip);

        assertTrue(detail instanceof TripDetailActivity);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("车牌号: 京N·E1004") && shown.contains("国贸三期地下停车场")
                && shown.contains("东直门停车场") && shown.contains("12.0 公里") && shown.contains("37.00 元"));
        MapView map = (MapView) detail.findViewById(R.id.trip_detail_map);
        assertEquals(2, map.getMap().getMapScreenMarkers().size());
        detail.onBackPressed();
        settle();
        assertEquals(0, map.getMap().getMapScreenMarkers().size());
    }

    /** T3, T4: the trip invoice, chosen from the trips screen, is asked for by post. */
    @Test
    public void invoiceTripsByPost() {
        signedIn("13800000001");
        TripActivity trip = launch(TripActivity.class);
        TripInvoiceDetailActivity invoice = invoiceScreen(trip, "行程发票");
        XRecyclerView list = (XRecyclerView) invoice.findViewById(R.id.lv_tripinvoice);
        assertEquals(1, rows(list));
        row(list, 0).performClick();
        settle();
        assertEquals("1", chosen(invoice, R.id.tv1));

        post(invoice);

        JsonObject sent = SERVER.state().getAsJsonArray("invoices").get(0).getAsJsonObject();
        assertEquals("北京某某科技有限公司", sent.get("title").getAsString());
        assertEquals("北京市东城区东直门内大街1号", sent.get("address").getAsString());
        assertEquals("501", sent.get("ids").getAsString());
        assertEquals("01008002", sent.get("type").getAsString());
        assertTrue(texts(invoice).contains("暂无数据"));
    }

    /** The invoice screens' checks: an order chosen, then each field of the post form in turn. */
    @Test
    public void invoiceChecks() {
        signedIn("13800000001");
        TripInvoiceDetailActivity invoice = invoiceScreen(launch(TripActivity.class), "行程发票");
        invoice.findViewById(R.id.app_guide_btn).performClick();
        assertEquals("请选择订单", toast());

        row((XRecyclerView) invoice.findViewById(R.id.lv_tripinvoice), 0).performClick();
        settle();
        TripMailingActivity mailing = mailing(invoice);
        String[] values = {"公司", "张三", "13800000001", "北京市", "东直门内大街1号", "1234567890"};
        String[] tips = {"公司抬头不能为空", "收件人姓名不能为空", "联系电话不能为空", "所在地区不能为空", "详细地址不能为空",
                "纳税人识别号不能为空", "请输入正确的纳税人识别号(15位或18位)"};
        for (int i = 0; i < tips.length; i++) {
            String[] some = new String[6];
            System.arraycopy(values, 0, some, 0, i);
            Arrays.fill(some, i, 6, "");
            fill(mailing, some);
            mailing.findViewById(R.id.app_guide_btn).performClick();
            assertTrue(tips[i], shows(dialogView(), tips[i]));
            dialog().dismiss();
        }
        settle();
        assertEquals(0, requests("receipt/createReceipt").size());
    }

    /** Slip S20: a delete the server refuses (signed in on another phone) keeps the trip and says why. */
    @Test
    public void aRefusedDeleteKeepsTheTrip() {
        signedIn("13800000001");
        TripActivity trip = launch(TripActivity.class);
        XRecyclerView now = list(trip, EzzyNowFragment.class);
        SERVER.signIn("13800000001");
        delete(now, 0);

        assertEquals(1, rows(now));
        assertFalse(SERVER.order("501").has("deleted"));
        assertTrue(shows(dialogView(), "您的登录状态已失效，请重新登录。"));
    }

    /** Slip S21: after paging, the reload that a payment asks for shows the first page again. */
    @Test
    public void reloadAfterPagingStartsAtTheFirstPage() {
        signedIn("13800000001");
        trips(14, 37);
        XRecyclerView now = list(launch(TripActivity.class), EzzyNowFragment.class);
        scrollToEnd(now);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.dravora.now.pay.success"));
        settle();

        assertEquals("1", last("order/getsOfMember").get("pageNumber").getAsString());
        assertEquals(10, rows(now));
    }

    /** Slip S22: a load-more that failed, retried, shows each trip once. */
    @Test
    public void retryAfterAFailedLoadMore() {
        signedIn("13800000001");
        trips(14, 37);
        XRecyclerView now = list(launch(TripActivity.class), EzzyNowFragment.class);
        offline(true);
        scrollToEnd(now);
        offline(false);
        tap((View) now.getParent(), "重新加载");
        settle();

        assertEquals(10, rows(now));
    }

    /** Invoice slip: the sum of the chosen orders shows to the cent on both invoice screens. */
    @Test
    public void invoiceSumToTheCent() {
        signedIn("13800000001");
        trips(3, 44.34, 66.06, 99.78);
        TripInvoiceDetailActivity invoice = invoiceScreen(launch(TripActivity.class), "行程发票");
        XRecyclerView list = (XRecyclerView) invoice.findViewById(R.id.lv_tripinvoice);
        for (int i = 1; i <= 3; i++) {
            row(list, i).performClick();
        }
        settle();

        assertEquals("210.18 元", chosen(invoice, R.id.tv2));
        assertTrue(texts(mailing(invoice)).contains("210.18 元"));
    }

    /** Invoice slip: after an invoice, the reloaded list starts again at its first page, without the invoiced order. */
    @Test
    public void invoiceReloadStartsAtTheFirstPage() {
        signedIn("13800000001");
        trips(11, 37);
        TripInvoiceDetailActivity invoice = invoiceScreen(launch(TripActivity.class), "行程发票");
        XRecyclerView list = (XRecyclerView) invoice.findViewById(R.id.lv_tripinvoice);
        scrollToEnd(list);
        assertEquals(12, rows(list));
        row(list, 0).performClick();
        settle();
        post(invoice);

        assertEquals(10, rows(list));
        assertFalse(texts(invoice).contains("订单:EN501"));
    }

    /** Invoice slip: a failed load offers a retry (no endless spinner), and the retry shows each order once. */
    @Test
    public void invoiceLoadFailuresOfferARetry() {
        signedIn("13800000001");
        trips(11, 37);
        TripActivity trip = launch(TripActivity.class);
        offline(true);
        TripInvoiceDetailActivity invoice = invoiceScreen(trip, "行程发票");
        offline(false);
        tap(invoice.getWindow().getDecorView(), "重新加载");
        settle();
        XRecyclerView list = (XRecyclerView) invoice.findViewById(R.id.lv_tripinvoice);
        assertEquals(10, rows(list));

        offline(true);
        scrollToEnd(list);
        offline(false);
        tap(invoice.getWindow().getDecorView(), "重新加载");
        settle();
        assertEquals(10, rows(list));
    }

    // ---------------------------------------------------------------- helpers

    /** n more finished trips of member 1001 costing the amounts in turn, older than the seed's trip 501. */
    private static void trips(int n, double... amounts) {
        for (int i = 0; i < n; i++) {
            JsonObject x = SERVER.order("501").deepCopy();
            x.addProperty("id", "6" + i);
            x.addProperty("code", "EN6" + i);
            x.addProperty("appointDate", 1714000000 - i * 3600);
            x.addProperty("createDate", 1714000000 - i * 3600);
            x.addProperty("totalAmount", amounts[i % amounts.length]);
            SERVER.state().getAsJsonArray("orders").add(x);
        }
    }

    /** A paid airport pick-up of member 1001. */
    private static JsonObject go() {
        JsonObject g = new JsonObject();
        for (String[] kv : new String[][]{{"kind", "go"}, {"id", "701"}, {"pvId", "701"}, {"code", "EG701"}, {"memberId", "1001"},
                {"type", "MEET"}, {"status", "01006002"}, {"amount", "79"}, {"actAmount", "79"}, {"flightNo", "CA1502"},
                {"createDate", "1714000000"}}) {
            g.addProperty(kv[0], kv[1]);
        }
        return g;
    }

    private static XRecyclerView list(TripActivity trip, Class<? extends Fragment> tab) {
        for (Fragment f : trip.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (XRecyclerView) f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + tab);
    }

    /** Long-presses row i and confirms the delete. */
    private void delete(XRecyclerView list, int i) {
        row(list, i).performLongClick();
        tap(dialogView(), "删除");
        settle();
    }

    /** The title bar's "开发票", then the kind of invoice. */
    private TripInvoiceDetailActivity invoiceScreen(TripActivity trip, String kind) {
        trip.findViewById(R.id.title_right_tv).performClick();
        tap(dialogView(), kind);
        return (TripInvoiceDetailActivity) follow(trip);
    }

    /** The count or the sum of the chosen orders, under the list. */
    private static String chosen(Activity invoice, int id) {
        return ((TextView) ((View) invoice.findViewById(R.id.app_guide_btn).getParent()).findViewById(id)).getText().toString();
    }

    private TripMailingActivity mailing(TripInvoiceDetailActivity invoice) {
        invoice.findViewById(R.id.app_guide_btn).performClick();
        return (TripMailingActivity) follow(invoice);
    }

    /** Fills the post form for the chosen orders, sends it, and confirms the answer. */
    private void post(TripInvoiceDetailActivity invoice) {
        TripMailingActivity mailing = mailing(invoice);
        fill(mailing, "北京某某科技有限公司", "张三", "13800000001", "北京市东城区", "东直门内大街1号", "110101199001011234");
        tap(mailing, R.id.app_guide_btn);
        confirm();
    }

    private static void fill(Activity mailing, String... values) {
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) mailing.findViewById(ids[i])).setText(values[i]);
        }
    }
}

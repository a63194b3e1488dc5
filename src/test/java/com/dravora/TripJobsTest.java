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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs T1–T4: the trip lists, a trip's detail, choosing orders to invoice and the invoice by post. */
public class TripJobsTest extends ScreenTest {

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
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.order("501").get("deleted").getAsBoolean());
        assertEquals(9, rows(now));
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
        assertEquals(2, ((MapView) detail.findViewById(R.id.trip_detail_map)).getMap().getMapScreenMarkers().size());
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

        TripMailingActivity mailing = mailing(invoice);
        fill(mailing, "北京某某科技有限公司", "张三", "13800000001", "北京市东城区", "东直门内大街1号", "110101199001011234");
        mailing.findViewById(R.id.app_guide_btn).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        result(invoice, mailing);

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
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());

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
            assertTrue(tips[i], find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tips[i]) != null);
            ShadowDialog.getLatestDialog().dismiss();
        }
        settle();
        assertEquals(0, requests("receipt/createReceipt").size());
    }

    // ---------------------------------------------------------------- helpers

    /** n more finished trips of member 1001 costing amount each, older than the seed's trip 501. */
    private static void trips(int n, double amount) {
        for (int i = 0; i < n; i++) {
            JsonObject x = SERVER.order("501").deepCopy();
            x.addProperty("id", "6" + i);
            x.addProperty("code", "EN6" + i);
            x.addProperty("appointDate", 1714000000 - i * 3600);
            x.addProperty("createDate", 1714000000 - i * 3600);
            x.addProperty("totalAmount", amount);
            SERVER.state().getAsJsonArray("orders").add(x);
        }
    }

    /** A paid airport pick-up of member 1001. */
    private static JsonObject go() {
        JsonObject g = new JsonObject();
        for (String[] kv : new String[][]{{"kind", "go"}, {"id", "701"}, {"pvId", "701"}, {"code", "EG701"}, {"memberId", "1001"},
                {"type", "MEET"}, {"status", "01006002"}, {"amount", "79"}, {"flightNo", "CA1502"}, {"createDate", "1714000000"}}) {
            g.addProperty(kv[0], kv[1]);
        }
        return g;
    }

    private static JsonObject last(String call) {
        List<JsonObject> l = requests(call);
        return l.get(l.size() - 1);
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
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        settle();
    }

    /** The title bar's "开发票", then the kind of invoice. */
    private TripInvoiceDetailActivity invoiceScreen(TripActivity trip, String kind) {
        trip.findViewById(R.id.title_right_tv).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind);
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

    private static void fill(Activity mailing, String... values) {
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) mailing.findViewById(ids[i])).setText(values[i]);
        }
    }
}

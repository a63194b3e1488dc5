/*
 * Drives the main screen under Robolectric as a user would, and checks what it shows against the
 * test server's state in SERVER. Each test opens the screen through MainHost's main or restart,
 * then taps views, touches the map and lets time pass. It changes SERVER's data between steps so
 * the app picks it up on its next poll, user reload or restart. Results are read from private map
 * fields, the car pager's page texts, the toasts MainHost records, Robolectric's list of shown
 * dialogs and the intents the activity started. The private helpers at the end put pager pages in
 * screen order, count advert dialogs, draw frames so the drawer can slide, and broadcast Bluetooth
 * changes.
 */
package com.dravora.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AppGuangGaoEntity;
import com.dravora.service.MainService;
import com.dravora.util.GsonUtil;
import com.dravora.util.SharedPrefUtil;
import com.google.gson.JsonParser;
import com.view.dialog.SimpleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's map, nearby cars, drawer, menu, advert, tips, guides and exit: jobs M1–M4, M16–M21. */
public class MainScreenTest extends MainHost {

    /**
     * The member that main(VIP) signs in; the drawer test expects this user's header to read VIP会员
     * and 老司机.
     */
    private static final String VIP = "13800000001";

    /** M1: the free cars and the operating area on the map; the list refreshes every minute. */
    @Test
    public void carsAndAreaOnTheMap() {
        // Signed out, five car markers are expected, and exactly one polygon in the map's private
        // polygons list stands for the operating area.
        MainActivity main = main(null);
        assertEquals(5, cars(main).size());
        assertTrue(hasMarkerAt(main, carAt("V04")));
        assertEquals(1, ((List<?>) field(map(main), "polygons")).size());

        // The car is moved on the server only, so the marker can reach the new point only through
        // a refresh.
        SERVER.car("V04").addProperty("latitude", "39.950000");
        advance(60);
        // After 60 seconds a second list request must have been sent, the first having been made
        // at launch; carAt reads the server, so the marker check uses the new latitude.
        assertEquals(2, requests("member/getVehiclesInMap").size());
        assertTrue(hasMarkerAt(main, carAt("V04")));
    }

    /** M2: after the map was moved away, re-locate brings it back to the user. */
    @Test
    public void relocate() {
        MainActivity main = main(null);
        // The camera's target right after launch is taken as the user's located position.
        LatLng me = map(main).getCameraPosition().target;
        // Moving to another point at zoom 12 gives the re-locate tap something to undo; positions
        // are compared within 1e-6 degrees.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.95, 116.30), 12));
        tap(main, R.id.middle_bottom_left_iv);
        assertEquals(me.latitude, map(main).getCameraPosition().target.latitude, 1e-6);
        assertEquals(me.longitude, map(main).getCameraPosition().target.longitude, 1e-6);
    }

    /** M3: the nearby cars, nearest first, then by range; swiping moves the map to the car. */
    @Test
    public void nearbyCarsAndTheirSorts() {
        MainActivity main = main(null);
        tap(main, R.id.middle_bottom_ezzynow_iv);
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_bottom_pop).getVisibility());
        // The opening order is by distance; the range sort below starts from 京N·E1003 instead.
        assertEquals("[京N·E1002, 京N·E1001, 京N·E1003, 京N·E1004, 京N·E1005]", plates(main).toString());
        assertTrue(texts(main).contains("车型：宝马i3"));
        // A positive value means the panel's top lies below the map's top edge.
        assertTrue(panelTop(main) > 0);

        // Index 3 is the fourth page, 京N·E1004 in the distance order above; the test expects the
        // camera to move to V04, and advance(2) lets that move finish.
        pager(main).setCurrentItem(3);
        advance(2);
        assertEquals(carAt("V04").longitude, map(main).getCameraPosition().target.longitude, 1e-6);

        // The sort button toggles: the first tap sorts by range, the second goes back to distance,
        // and each tap's toast names the new order.
        tap(main, R.id.middle_bottom_pop_iv2);
        assertEquals("按续航排序", last(toasts));
        assertEquals("[京N·E1003, 京N·E1005, 京N·E1001, 京N·E1002, 京N·E1004]", plates(main).toString());
        tap(main, R.id.middle_bottom_pop_iv2);
        assertEquals("按距离排序", last(toasts));
        assertEquals("京N·E1002", plates(main).get(0));

        tap(main, R.id.middle_bottom_pop_iv1);
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
    }

    /** Slip S9: reopened after a sort by range, the pager is by distance again, as its icon and the next toggle say. */
    @Test
    public void reopenedPagerIsSortedByDistance() {
        // Sort by range, close the pager, then open it again; the first plate and the toast on the
        // next toggle both prove the order and the toggle were reset to distance.
        MainActivity main = main(null);
        tap(main, R.id.middle_bottom_ezzynow_iv);
        tap(main, R.id.middle_bottom_pop_iv2);
        tap(main, R.id.middle_bottom_pop_iv1);
        tap(main, R.id.middle_bottom_ezzynow_iv);
        assertEquals("京N·E1002", plates(main).get(0));
        tap(main, R.id.middle_bottom_pop_iv2);
        assertEquals("按续航排序", last(toasts));
        assertEquals("京N·E1003", plates(main).get(0));
    }

    /** M4: a car picked by its marker shows alone, its card below it; a tap on the map above the card goes back. */
    @Test
    public void carPickedByItsMarker() {
        MainActivity main = main(null);
        touchMap(main, carAt("V01"));
        assertEquals("[京N·E1001]", plates(main).toString());
        // Both values are in the map's pixels, since panelTop subtracts the map's window offset,
        // so a larger panel top means the card sits below the car's point.
        assertTrue(panelTop(main) > map(main).getProjection().toScreenLocation(carAt("V01")).y);
        // With a single car picked there is nothing to sort, so the sort button is expected
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.middle_bottom_pop_iv2).getVisibility());

        // Map pixel (100, 300) is turned into a map point so that touchMap can project it back;
        // the tap is meant to hit no marker and to land above the card.
        touchMap(main, map(main).getProjection().fromScreenLocation(new Point(100, 300)));
        assertEquals(View.GONE, main.findViewById(R.id.content_bottom_pop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_bottom).getVisibility());
    }

    /** M16: the drawer's header for each member type, its entries, and signing out. */
    @Test
    public void drawer() {
        MainActivity main = main(null);
        assertEquals("点击登录", text(main, R.id.drawer_left_top_tv3));
        tap(main, R.id.drawer_left_top_tv1);
        assertEquals("UserLoginPhoneActivity", opened(main));

        main = main(VIP);
        assertEquals("老司机", text(main, R.id.drawer_left_top_tv1));
        assertEquals("VIP会员", text(main, R.id.drawer_left_top_tv2));
        assertTrue(text(main, R.id.drawer_left_top_tv4).startsWith("有效期至 2031"));
        // The count beside the messages entry must equal the number of entries in the server's
        // welcome list.
        assertEquals(String.valueOf(SERVER.state().getAsJsonArray("welcome").size()), text(main, R.id.drawer_left_tv61));
        // entries[i] must open screens[i]; opened drains every started intent, so each check sees
        // only the screen from its own tap.
        int[] entries = {R.id.drawer_left_top_iv, R.id.drawer_left_top_layout2, R.id.drawer_left_tv3, R.id.drawer_left_tv4,
                R.id.drawer_left_tv5, R.id.drawer_left_tv6};
        String[] screens = {"UserInfoActivity", "AccountVipInfoActivity", "AccountActivity", "TripActivity", "HelpActivity",
                "MessageActivity"};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            assertEquals(screens[i], opened(main));
        }

        // Each pair holds a member type code and the expected "tv2|tv3" text, with tv2 counted
        // only while visible; for LX100009, for example, tv2 is hidden and the expected text is
        // "|成为会员".
        String[][] types = {{"LX100004", "标准会员|"}, {"LX100002", "标准会员（已取消）|"}, {"LX100009", "|成为会员"}, {"LX100006", "|工作人员"}};
        for (String[] t : types) {
            SERVER.setMemberType(VIP, t[0]);
            // Task 7 fetches the user's info again, so the header redraws for the new type.
            MainService.newTask(7);
            settle();
            assertEquals(t[1], (main.findViewById(R.id.drawer_left_top_tv2).getVisibility() == View.VISIBLE
                    ? text(main, R.id.drawer_left_top_tv2) : "") + "|" + text(main, R.id.drawer_left_top_tv3));
        }
        // The loop ends on LX100006, the staff type, for which the account entry answers with a
        // toast instead of opening its screen.
        tap(main, R.id.drawer_left_tv3);
        assertEquals("此功能工作人员暂不开放", last(toasts));

        tap(main, R.id.drawer_left_tv7);
        assertEquals("是否确认退出?", dialogText());
        answer(true);
        assertEquals("退出成功", last(toasts));
        // Signing out must clear the current user, reset the header and hide the sign-out entry.
        assertNull(MyApplication.getCurrentUser());
        assertEquals("点击登录", text(main, R.id.drawer_left_top_tv3));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.drawer_left_tv7).getVisibility());
    }

    /** M17: the toolbar's menu opens the campaigns and the feedback. */
    @Test
    public void toolbarMenu() {
        MainActivity main = main(VIP);
        tap(main, R.id.toolbar_more_iv);
        assertTrue(main.mPopupWindow.isShowing());
        tap(main.mPopupWindow.getContentView(), R.id.action_huodong);
        assertFalse(main.mPopupWindow.isShowing());
        assertEquals("AccountHuoDongActivity", opened(main));
        tap(main, R.id.toolbar_more_iv);
        tap(main.mPopupWindow.getContentView(), R.id.action_feedback);
        assertEquals("AppFeedBackActivity", opened(main));
    }

    /** M18: from the second start on the advert shows, at most twice a day; a tap opens its page, as the advert page does. */
    @Test
    public void advert() {
        // The first start shows no advert; `shown` is a final copy of the loop counter so the
        // lambda can use it.
        main(null);
        for (int start = 1; start <= 2; start++) {
            int shown = start;
            MainActivity main = restart();
            // The count is cumulative, since the shown-dialogs list keeps every dialog of the
            // test, so the n-th start must reach n adverts.
            waitFor(() -> adverts() == shown);
            ((ViewGroup) latestAdvert().findViewById(R.id.common_dialog_ll)).getChildAt(0).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(AppWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(SERVER.state().getAsJsonObject("advert").getAsJsonObject("obj").get("url1").getAsString(), page.getStringExtra("url"));
        }
        // A third start, after a second and a settle, must leave the count at 2: the limit of two
        // a day.
        restart();
        sleep(1000);
        settle();
        assertEquals(2, adverts());

        // The full advert page is launched with the advert entity the app stored under
        // guangGaoInfo, as the app itself does.
        AppGuangGaoEntity ad = GsonUtil.parseJsonWithGson(SharedPrefUtil.getString(app(), "guangGaoInfo", ""), AppGuangGaoEntity.class);
        Activity full = launch(new Intent(app(), AppGuangGaoActivity.class).putExtra("mGuangGaoEntity", ad));
        ((ViewPager) full.findViewById(R.id.viewpager)).getChildAt(0).performClick();
        assertEquals("AppWebViewActivity", opened(full));
        tap(full, R.id.app_guide_btn);
        assertTrue(full.isFinishing());
    }

    /** M19: no network (told by the system), outside the operating hours, and Bluetooth off during a trip. */
    @Test
    public void statusTips() {
        MainActivity main = main(VIP);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // No active network and a connectivity broadcast make the app see the network as lost; the
        // original info is put back after the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(texts(main).contains("目前无网络连接，请检查网络。"));
        shadowOf(cm).setActiveNetworkInfo(net);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_top_tips_view).getVisibility());

        // A car is booked and unlocked first, because the Bluetooth tip belongs to a running trip.
        touchMap(main, carAt("V01"));
        tap(main, R.id.app_guide_btn);
        tap(main, R.id.ll3_btn2);
        bluetooth(false);
        // Five seconds pass before the tip is checked; turning Bluetooth on needs no wait, as the
        // broadcast alone must hide the tip.
        advance(5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.middle_top_tips2_view).getVisibility());
        bluetooth(true);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.middle_top_tips2_view).getVisibility());

        // Operating hours of [0,0] leave no operating time, so after a restart the nearby-cars
        // button opens an error screen with type "4" instead of the pager.
        SERVER.state().getAsJsonObject("init").getAsJsonObject("opreateInfo").add("time", JsonParser.parseString("[0,0]"));
        main = restart();
        assertTrue(texts(main).contains("当前为非运营时间，运营时间 0:00-0:00"));
        tap(main, R.id.middle_bottom_ezzynow_iv);
        Intent error = shadowOf(main).getNextStartedActivity();
        assertEquals("4", error.getStringExtra("type"));
    }

    /** M20: the intro guide at the first start, the area guide from the pager, the reward-car guide at the first tap on such a car. */
    @Test
    public void guides() {
        // The screen is opened without main(), which would consume the first start's intro guide;
        // that guide must be type 0.
        grantPermissions();
        MainActivity main = launch(MainActivity.class);
        advance(2);
        assertEquals(0, guide(main));
        tap(main, R.id.middle_bottom_ezzynow_iv);
        tap(main, R.id.middle_bottom_pop_tv1);
        assertEquals(1, guide(main));
        tap(main, R.id.middle_bottom_pop_iv1);

        // The first tap on V03 opens guide type 2; a second tap must pick the car as usual.
        touchMap(main, carAt("V03"));
        assertEquals(2, guide(main));
        touchMap(main, carAt("V03"));
        assertEquals("[京N·E1003]", plates(main).toString());
    }

    /** M21: back once warns, back again within two seconds leaves; with the drawer open, back closes it. */
    @Test
    public void backTwiceLeaves() {
        MainActivity main = main(null);
        // The drawer only slides while it is drawn, so frames must run before its state is
        // checked.
        main.mDrawer.openDrawer();
        frames(main);
        assertTrue(main.mDrawer.isDrawerOpen());
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so that this manager can later be replaced; checkExit
        // turns the app's System.exit into a SecurityException that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first back closes the drawer, the second warns with a toast, and the third, with
            // no time passing in between, must exit with status 0.
            main.onBackPressed();
            frames(main);
            assertFalse(main.mDrawer.isDrawerOpen());
            main.onBackPressed();
            assertEquals("再按一次退出程序", last(toasts));
            assertFalse(main.isFinishing());
            main.onBackPressed();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The exit path must also have finished the activity.
        assertTrue(main.isFinishing());
    }

    private static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /** The top of the car panel, in the map's pixels. */
    private static int panelTop(MainActivity main) {
        int[] map = new int[2];
        int[] panel = new int[2];
        main.findViewById(R.id.content_map).getLocationInWindow(map);
        main.findViewById(R.id.content_bottom_pop).getLocationInWindow(panel);
        return panel[1] - map[1];
    }

    /** The plates of the pager's pages, in page order. */
    private static List<String> plates(MainActivity main) {
        // ViewPager's children are not kept in page order, so they are sorted by left edge; pages
        // sharing a left edge would count as one.
        TreeMap<Integer, String> byLeft = new TreeMap<>();
        ViewGroup pager = pager(main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            byLeft.put(page.getLeft(), ((TextView) page.findViewById(R.id.rl0_tv1)).getText().toString());
        }
        return new ArrayList<>(byLeft.values());
    }

    /** The type of the guide the screen opened, which is then shown. */
    private int guide(MainActivity main) {
        Activity guide = follow(main);
        assertTrue(guide instanceof AppGuideActivity);
        // -1 means the guide was started without a type.
        return guide.getIntent().getIntExtra("type", -1);
    }

    /**
     * Counts every advert dialog shown during the test, closed ones included.
     */
    private static int adverts() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof SimpleDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * The last advert dialog shown, or null if none was shown.
     */
    private static Dialog latestAdvert() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof SimpleDialog ? d : last;
        }
        return last;
    }

    /** A second of the screen's frames, drawn (the drawer slides as it is drawn). */
    private void frames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Frames are drawn onto an offscreen bitmap the size of the window, three times, each
        // after advance(1).
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            advance(1);
            decor.draw(canvas);
        }
    }

    /** The system turns Bluetooth on or off and says so. */
    private void bluetooth(boolean on) {
        // The adapter's state is set before the broadcast, so the app finds it matching the
        // broadcast if it reads the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        settle();
    }
}

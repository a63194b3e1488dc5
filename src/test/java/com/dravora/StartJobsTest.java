package com.dravora;

import android.app.Activity;

import com.dravora.activity.AppNavigateActivity;
import com.dravora.activity.MainActivity;
import com.dravora.amap.LocationEntity;
import com.dravora.util.DbUtil;
import com.dravora.util.SharedPrefUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S1 (start) and S2 (MainService's tasks). */
public class StartJobsTest extends AppTest {

    /** S1: the launcher's splash asks its permissions, then the main screen shows the stand-in's cars. */
    @Test
    public void launchOpensTheMapWithTheCars() {
        grantPermissions();
        Activity main = follow(launch(AppNavigateActivity.class));

        assertTrue(main instanceof MainActivity);
        assertEquals(SERVER.state().getAsJsonArray("vehicles").size(), cars(main).size());
    }

    /** S2: each task's effect, with no user and then with a stored user after a restart. */
    @Test
    public void tasksSaveWhatTheServerAnswers() {
        settle();
        assertTrue(pref("initInfo").contains("opreateInfo"));
        assertTrue(pref("guangGaoInfo").contains("advertisementPageUrl"));
        assertTrue(pref("vehicleInfo").contains("V01"));
        // the advert task ends there: without a user nothing asks for one (slip S1)
        assertEquals(0, requests("member/getInfo").size());

        advance(60);
        assertEquals(2, requests("member/getVehiclesInMap").size());

        signedIn("13800000001");
        ((MyApplication) app()).onCreate();
        settle();
        assertEquals("老司机", DbUtil.getUserInfo().realmGet$nickName());
        assertEquals("LX100001", MyApplication.getCurrentUser().realmGet$memberTypeCode());
        assertTrue(pref("initOrderInfo").contains("10000"));
        assertEquals(1, requests("member/uploadLl").size());
        assertEquals("1001", app().getSharedPreferences("jpush", 0).getString("alias", null));
    }

    /** S1 after an earlier refusal: the splash's reason for its permissions waits for an answer, then goes on. */
    @Test
    public void permissionReasonWaitsForAnAnswer() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION", true);
        Activity splash = launch(AppNavigateActivity.class);
        follow(splash);
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());

        tap(dialogView(), "我拒绝");
        assertTrue(follow(splash) instanceof MainActivity);
    }

    /** The first fix with an address, before anything asked for the place, becomes the user's place. */
    @Test
    public void firstFixIsKept() {
        ((MyApplication) app()).onLocationGet(new LocationEntity(39.95, 116.3, "北京市海淀区", "北京"));
        assertEquals("39.95,116.3,北京市海淀区,北京", pref("locationKey"));
    }

    private static String pref(String key) {
        return SharedPrefUtil.getString(app(), key, "");
    }
}

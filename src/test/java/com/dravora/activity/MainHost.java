package com.dravora.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dravora.AppTest;
import com.dravora.MyApplication;
import com.dravora.R;
import com.view.dialog.CommonDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the main screen's tests share: the screen as a user opens it, its map, dialogs and toasts. */
abstract class MainHost extends AppTest {

    /** Every toast text in the order shown (the app reuses one Toast, so Robolectric keeps only the last). */
    protected final List<String> toasts = new ArrayList<>();

    private void recordToasts() {
        ReflectionHelpers.setStaticField(MyApplication.class, "mToast", new Toast(app()) {
            @Override
            public void setText(CharSequence s) {
                toasts.add(String.valueOf(s));
            }

            @Override
            public void setText(int resId) {
                toasts.add(app().getString(resId));
            }
        });
    }

    /** The main screen opened with its permissions granted; with a phone, that user signed in before the app started. */
    protected MainActivity main(String phone) {
        grantPermissions();
        if (phone != null) {
            signedIn(phone);
            ((MyApplication) app()).onCreate();
            settle();
        }
        recordToasts();
        MainActivity main = launch(MainActivity.class);
        advance(2); // the first run's intro guide (job M20) is opened and closed
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The app started again with the user it keeps, and its main screen opened. */
    protected MainActivity restart() {
        ((MyApplication) app()).onCreate();
        settle();
        recordToasts();
        return launch(MainActivity.class);
    }

    /** A car picked on the map and booked. */
    protected void book(MainActivity main, String vehicleId) {
        touchMap(main, carAt(vehicleId));
        tap(main, R.id.app_guide_btn);
    }

    /** The screen the activity opened last (the simple class name), or null. */
    protected static String opened(Activity a) {
        Intent last = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last == null ? null : last.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** A private field of the object or its classes (what a screen draws but does not expose). */
    protected static Object field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** A finger's tap on the screen just above the point of the map (markers stand on their point). */
    protected void touchMap(MainActivity main, LatLng at) {
        int[] map = new int[2];
        main.findViewById(R.id.content_map).getLocationInWindow(map);
        Point p = map(main).getProjection().toScreenLocation(at);
        View screen = main.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map[0] + p.x, map[1] + p.y - 4, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map[0] + p.x, map[1] + p.y - 4, 0));
        settle();
    }

    protected static boolean hasMarkerAt(MainActivity main, LatLng at) {
        for (Marker m : cars(main)) {
            if (Math.abs(m.getPosition().latitude - at.latitude) < 1e-6 && Math.abs(m.getPosition().longitude - at.longitude) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    protected static LatLng carAt(String vehicleId) {
        return new LatLng(SERVER.car(vehicleId).get("latitude").getAsDouble(), SERVER.car(vehicleId).get("longitude").getAsDouble());
    }

    /** The message dialog on top (the loading dialog aside). */
    protected static CommonDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CommonDialog && shown.get(i).isShowing()) {
                return (CommonDialog) shown.get(i);
            }
        }
        return null;
    }

    protected static String dialogText() {
        return dialog() == null ? null : dialog().getTitleView().getText().toString();
    }

    /** Answers the message dialog on top: OK or cancel. */
    protected void answer(boolean ok) {
        dialog().findViewById(ok ? R.id.ok : R.id.cancle).performClick();
        settle();
    }

    protected static String last(List<String> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}

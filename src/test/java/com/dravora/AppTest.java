package com.dravora;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dravora.entity.UserInfoEntity;
import com.dravora.server.StandInServer;
import com.dravora.service.MainService;
import com.dravora.util.DbUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickUtils;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host the app runs in for the tests and the start: Robolectric plays Android, this class plays
 * what Android does beyond it — it starts the services and activities the app asks for, runs the
 * main looper while requests are answered, and points the app at the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    public static final StandInServer SERVER = startServer();

    private static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        System.setProperty("dravora.server.url", server.baseUrl());
        System.setProperty("dravora.telematics.url", server.rootUrl());
        return server;
    }

    /** A crash on any thread; the host reports it instead of letting a crash reporter end the JVM. */
    private static volatile Throwable crash;

    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Before
    public void startHost() {
        crash = null;
        // the phone's own id, which every device has
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0a2b3c4d5e");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crash = e;
        });
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A user who has signed in before: the stand-in's member, stored on the phone, then fetched with
     * the order info as the app does at its start (MainService tasks 3 and 11).
     */
    protected UserInfoEntity signedIn(String phone) {
        JsonObject m = SERVER.signIn(phone);
        UserInfoEntity user = new UserInfoEntity();
        user.realmSet$memberId(m.get("id").getAsString());
        user.realmSet$tokenId(m.get("tokenId").getAsString());
        user.realmSet$phone(phone);
        DbUtil.insertUserInfo(user);
        MyApplication.setCurrentUser();
        MainService.newTask(3);
        MainService.newTask(11);
        settle();
        return user;
    }

    /** Says yes to every permission the app asks for. */
    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.READ_PHONE_STATE");
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(app(), cls));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
            activities.add(controller);
            controller.setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that {@code from} started, as Android would; its result goes back to {@code from}. */
    protected Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        boolean wantsResult = forResult != null && forResult.intent == next;
        if (wantsResult) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        for (ActivityController<?> c : activities) {
            Activity running = c.get();
            if (running.getClass().getName().equals(next.getComponent().getClassName())
                    && !running.isFinishing() && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0
                    && launchMode(running) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                c.newIntent(next);
                settle();
                return running;
            }
        }
        Activity opened = launch(next);
        if (wantsResult) {
            callers.put(opened, from);
        }
        return opened;
    }

    private static int launchMode(Activity activity) {
        try {
            return app().getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the host until the app is quiet: no task queued, no request in flight, the main looper idle. */
    protected void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            destroyFinished();
            assertNull("crashed", crash);
            Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
            boolean busy = !MainService.allTask.isEmpty() || d.runningCallsCount() + d.queuedCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
            sleep(30);
        }
    }

    /** Runs the host until {@code done} holds (10 s at most). */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
        settle();
    }

    /** Lets {@code seconds} of the app's clock pass. */
    protected void advance(long seconds) {
        ShadowLooper.idleMainLooper(seconds * 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** Android destroys a screen soon after it finishes, and hands its result to the screen that asked. */
    private void destroyFinished() {
        for (ActivityController<?> c : new ArrayList<>(activities)) {
            Activity finished = c.get();
            if (finished.isFinishing() && !finished.isDestroyed()) {
                c.pause().stop().destroy();
                Activity caller = callers.remove(finished);
                if (caller != null && !caller.isDestroyed()) {
                    shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                ComponentName component = intent.getComponent();
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                ServiceController<?> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The requests the server stand-in received whose path ends with {@code action/iface}. */
    protected static List<JsonObject> requests(String actionAndIface) {
        String[] parts = actionAndIface.split("/");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement r : SERVER.state().getAsJsonArray("requests")) {
            String path = r.getAsJsonObject().get("path").getAsString();
            if (path.endsWith("/" + parts[0] + "/31/" + parts[1])) {
                found.add(r.getAsJsonObject());
            }
        }
        return found;
    }

    /** The last request of {@code action/iface} the server stand-in received. */
    protected static JsonObject last(String actionAndIface) {
        List<JsonObject> found = requests(actionAndIface);
        assertFalse(actionAndIface, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** The order of that kind ("now" for a car, "go" for EZZY GO) the server stand-in holds last. */
    protected static JsonObject lastOrder(String kind) {
        JsonObject last = null;
        for (JsonElement o : SERVER.state().getAsJsonArray("orders")) {
            last = kind.equals(o.getAsJsonObject().get("kind").getAsString()) ? o.getAsJsonObject() : last;
        }
        return last;
    }

    /** Calls {@code action/iface} of the server stand-in for the signed-in member, outside the app; its answer. */
    protected static JsonObject call(String actionAndIface, String query) {
        String[] p = actionAndIface.split("/");
        String url = SERVER.baseUrl() + "/" + p[0] + "/31/" + p[1] + "?tokenId="
                + MyApplication.getCurrentUser().realmGet$tokenId() + "&" + query;
        try (InputStream in = new URL(url).openStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
            assertTrue(answer.toString(), answer.get("status").getAsString().matches("1000[09]"));
            return answer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in member books car {@code vehicleId} and unlocks it, through the server stand-in: the order's id. */
    protected static String startedTrip(String vehicleId) {
        String id = call("order/create", "vehicleId=" + vehicleId).getAsJsonObject("data").getAsJsonObject("orderInfo")
                .get("orderId").getAsString();
        call("order/vehiclesOpenDoorUse", "orderId=" + id);
        return id;
    }

    /** The service the app started, as the host runs it. */
    protected ServiceController<?> service(Class<? extends Service> cls) {
        return services.get(cls);
    }

    /** The system ends a running service. */
    protected void destroyService(Class<? extends Service> cls) {
        services.remove(cls).destroy();
    }

    /** Taps the text as a finger would: the clickable view holding it, or its row of a list. */
    protected void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            assertTrue(text + " is off", v.isEnabled());
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
        settle();
    }

    protected void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    protected void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    protected void tap(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle();
    }

    /** Whether a visible view in {@code root} shows {@code text}. */
    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The visible text view that shows {@code text}, or else one whose text holds it (not a field). */
    private static View find(View root, String text) {
        View exact = find(root, text, true);
        return exact != null ? exact : find(root, text, false);
    }

    private static View find(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && (exact ? text.contentEquals(((TextView) view).getText())
                : ((TextView) view).getText().toString().contains(text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top and what it says. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    protected static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        collect(dialogView(), out);
        return out.toString();
    }

    /** Waits for a dialog that says {@code text}. */
    protected void awaitDialog(String text) {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogTexts().contains(text));
    }

    /** Confirms the app's dialog (its "ok" button). */
    protected void confirm() {
        dialog().findViewById(R.id.ok).performClick();
        settle();
    }

    private static volatile boolean offline;
    private static final Interceptor NETWORK = chain -> {
        if (offline) {
            throw new IOException("no network");
        }
        return chain.proceed(chain.request());
    };

    /** While on, every request of the app fails as a phone with no network sees it. */
    protected static void offline(boolean on) {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        if (!client.interceptors().contains(NETWORK)) {
            ReflectionHelpers.setField(OkGo.getInstance(), "okHttpClient", client.newBuilder().addInterceptor(NETWORK).build());
        }
        offline = on;
    }

    /** The shown rows of a list (an XRecyclerView's refresh header and footer left out). */
    protected static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - (list instanceof XRecyclerView ? 2 : 0);
    }

    /** The view of row i (an XRecyclerView counts its refresh header as row -1). */
    protected static View row(RecyclerView list, int i) {
        int position = i + (list instanceof XRecyclerView ? 1 : 0);
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + i, holder);
        return holder.itemView;
    }

    /** Scrolls a list to its end, as a finger does; an XRecyclerView then loads more. */
    protected void scrollToEnd(RecyclerView list) {
        layout(list);
        list.scrollBy(0, 100000);
        settle();
    }

    /** Lays the screen out at the host's 360x640 dp. */
    protected static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** A screen Android runs outside the app (picker, camera, billing) ends with {@code code}. */
    protected void answer(Activity from, Intent started, int code, Intent data) {
        shadowOf(from).receiveResult(started, code, data);
        settle();
    }

    /** Taps the photo grid's "+" and answers the picker with a new image file. */
    protected void pickPhoto(Activity activity) {
        layout(activity.getWindow().getDecorView());
        tap(activity, "+");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image(64, 48).getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickUtils.KEY_SELECTED_PHOTOS, paths));
        settle();
    }

    /** A photo of w x h pixels, as the camera or the gallery leaves one. */
    protected static File image(int w, int h) {
        try {
            File file = File.createTempFile("photo", ".png", app().getCacheDir());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(1, 1, 0xff0000);
            ImageIO.write(img, "png", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** On the pay screen, the balance chosen and paid; the screen closes. */
    protected void payFromBalance(Activity payScreen) {
        payScreen.findViewById(R.id.layout3).performClick();
        tap(payScreen, R.id.app_guide_btn);
        advance(2);
        assertTrue(payScreen.isFinishing());
    }

    protected static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.content_map)).getMap();
    }

    /** The car markers on the main screen's map (the own-location and route markers carry "-1"). */
    protected static List<Marker> cars(Activity main) {
        List<Marker> cars = new ArrayList<>();
        for (Marker m : map(main).getMapScreenMarkers()) {
            if (!"-1".equals(m.getObject())) {
                cars.add(m);
            }
        }
        return cars;
    }

    /** Every text the screen shows. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @After
    public void stopHost() {
        for (ServiceController<?> c : services.values()) {
            c.destroy();
        }
        for (ActivityController<?> c : activities) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        offline = false;
        MainService.allTask.clear();
        MyApplication.clearCurrentUser();
        SERVER.reset();
    }
}

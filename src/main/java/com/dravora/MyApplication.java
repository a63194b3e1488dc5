/*
 * Sets up process-wide services when the app starts and holds shared state that any screen can
 * read through static accessors. onCreate stores the instance, the reusable Toast and screen size,
 * and then, only in the main process, sets up logging, crash reporting, Realm, networking,
 * location, push, sharing, analytics and MainService before queuing startup tasks. The cached
 * current user is read lazily from DbUtil and dropped by clearCurrentUser or reloaded by
 * setCurrentUser. The last accepted location lives in memory and in SharedPreferences, and is
 * replaced only when a new fix is far enough away. getHttpDataMap builds the common request
 * parameters from AppConfig and the cached user.
 */
package com.dravora;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dravora.amap.LocationEntity;
import com.dravora.amap.LocationTask;
import com.dravora.amap.OnLocationGetListener;
import com.dravora.amap.util.AMapUtil;
import com.dravora.entity.UserInfoEntity;
import com.dravora.service.MainService;
import com.dravora.service.StateChangeReceiver;
import com.dravora.service.TaskEntity;
import com.dravora.util.AppUtil;
import com.dravora.util.DbUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.PJSdkUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.GlideIniter;

public class MyApplication extends Application implements OnLocationGetListener {

    /**
     * Set in onCreate before the process check, so getContext returns this instance in every
     * process once onCreate has started, and null before that.
     */
    private static MyApplication mContext;
    /**
     * Created on the first addActivity call; as a HashSet it holds each activity once, however
     * often it is added.
     */
    private Set<Activity> allActivities;
    /**
     * One Toast shared by both showToast overloads, so each call changes the text of the same
     * toast rather than creating another.
     */
    private static Toast mToast;
    private static UserInfoEntity currentUserInfo = null;

    /**
     * All four stay at -1 until initDisplayMetricsSize runs, which happens only in the main
     * process.
     */
    private static int SCREEN_WIDTH = -1;
    private static int SCREEN_HEIGHT = -1;
    private static float DIMEN_RATE = -1.0F;
    private static int DIMEN_DPI = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        // Any process whose name is null or differs from the package name returns here, so it gets
        // only the context and Toast set above.
        String processName = AppUtil.getProcessName(mContext, android.os.Process.myPid());
        // only initialise in the main process
        if (processName != null && processName.equals(getPackageName())) {
        } else {
            return;
        }
        LogUtil.initLogger();
        Bugly.init(mContext, "YOUR_BUGLY_APP_ID", false);
        initDisplayMetricsSize();
        AppUtil.initAppIcon(mContext);
        // Realm gets its default configuration before initService and initDataInfo run.
        initLocalSQL();
        initService();
        initDataInfo();
    }

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
        // Runs in attachBaseContext, before onCreate, so classes in the secondary dex files can be
        // loaded during onCreate.
        MultiDex.install(this);
    }

    private void initDisplayMetricsSize() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        DIMEN_RATE = dm.density;
        DIMEN_DPI = dm.densityDpi;
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        // Width always ends up the shorter side, whatever the orientation at start-up: a 1920x1080
        // landscape reading is stored as width 1080 and height 1920.
        if (SCREEN_WIDTH > SCREEN_HEIGHT) {
            int t = SCREEN_HEIGHT;
            SCREEN_HEIGHT = SCREEN_WIDTH;
            SCREEN_WIDTH = t;
        }
    }

    private void initLocalSQL() {
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("myRealm.realm")
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
    }

    {
        // An instance initializer, so the share platform keys are set when the Application object
        // is constructed, before attachBaseContext and onCreate, in every process.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");

    }

    private void initService() {


        initOkHttp();
        // Registers this object as the location listener and starts locating, so onLocationGet can
        // be called from here on.
        initMapLoc();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        UMShareAPI.init(mContext, "YOUR_UMENG_APP_KEY");


        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(mContext, "YOUR_UMENG_APP_KEY", "android",
                        MobclickAgent.EScenarioType.E_UM_NORMAL));

        startService(new Intent(mContext, MainService.class));
        registerReceiver(new StateChangeReceiver(), StateChangeReceiver.getIntentFilter());

        PhotoPickUtils.init(mContext, new GlideIniter());


    }

    private void initDataInfo() {
        // The first three tasks always run; the other four, and the driving telematics, only when a
        // user is stored locally.
        MainService.newTask(TaskEntity.GET_INIT_INFO);
        MainService.newTask(TaskEntity.GET_INIT_GUANGGAO_INFO);
        MainService.newTask(TaskEntity.GET_MAP_LIST);
        if (DbUtil.getUserInfo() != null) {
            MainService.newTask(TaskEntity.GET_INIT_USER_INFO);
            MainService.newTask(TaskEntity.GET_INIT_ORDER_INFO);
            MainService.newTask(TaskEntity.LOCATION_UPLOAD);
            MainService.newTask(TaskEntity.JPUSH_LOGIN);
            PJSdkUtil.init(mContext);
        }
    }

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static synchronized MyApplication getContext() {
        return mContext;
    }


    public static void showToast(String msg) {
        mToast.setText(msg);
        mToast.show();
    }


    /**
     * This overload takes a string resource id rather than text.
     */
    public static void showToast(int msg) {
        mToast.setText(msg);
        mToast.show();
    }


    public void addActivity(Activity act) {
        if (null == allActivities) {
            allActivities = new HashSet<Activity>();
        }
        allActivities.add(act);
    }


    public void removeActivity(Activity act) {
        if (null != allActivities) {
            allActivities.remove(act);
        }
    }

    /**
     * Finishes every tracked activity and then kills this process; activities never passed to
     * addActivity are not finished one by one.
     */
    public void exitApp() {
        if (null != allActivities) {
            synchronized (allActivities) {
                for (Activity act : allActivities) {
                    act.finish();
                }
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    public static int getScreenWidth() {
        return SCREEN_WIDTH;
    }


    public static int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    /**
     * Caches the first non-null result; while DbUtil has no stored user, each call queries it
     * again and returns null.
     */
    public static synchronized UserInfoEntity getCurrentUser() {
        if (currentUserInfo == null) {
            currentUserInfo = DbUtil.getUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Forces a fresh read, so later getCurrentUser calls see the record DbUtil holds now.
     */
    public static synchronized void setCurrentUser() {
        currentUserInfo = null;
        currentUserInfo = DbUtil.getUserInfo();
    }

    /**
     * Only empties the cache, so the next getCurrentUser reloads from DbUtil and gets the user
     * again if one is still stored.
     */
    public static void clearCurrentUser() {
        currentUserInfo = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void initOkHttp() {
        OkGo.init(this);
        // Any exception while configuring OkGo is printed and swallowed, so start-up carries on.
        try {
            //以下都不是必须的，根据需要自行选择,一般来说只需要 debug,缓存相关,cookie相关的 就可以了
            OkGo.getInstance()
                    .debug("OkGo", Level.INFO, false)
                    .setConnectTimeout(6000L)               //全局的连接超时时间
                    .setReadTimeOut(60000L)                  //全局的读取超时时间
                    .setWriteTimeOut(60000L)                 //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)        //不缓存 //全局的缓存模式
                    .setCacheTime(-1L)     //全局的缓存过期时间
                    .setRetryCount(3)                        //全局的超时重连次数
                    .setCookieStore(new PersistentCookieStore());  //cookie持久化存储，如果cookie不过期，则一直有效
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Last accepted location; filled lazily by getLocationEntity and replaced by onLocationGet.
     */
    private LocationEntity mLocationEntity;

    public LocationEntity getLocationEntity() {
        if (mLocationEntity == null) {
            // The stored value and the fallback share the "latitude,longitude,address,city" layout
            // written in onLocationGet.
            mLocationEntity = StringUtil.getLocationEntity(SharedPrefUtil.getString(mContext, "locationKey", "39.908692,116.397477,北京天安门,北京"));
        }
        return mLocationEntity;
    }


    private void initMapLoc() {
        LocationTask locationTask = LocationTask.getInstance(mContext);
        locationTask.setOnLocationGetListener(this);
        locationTask.startLocate();
    }

    @Override
    public void onLocationGet(LocationEntity locationEntity) {
        // A null fix or one without an address is ignored and leaves the stored location
        // unchanged.
        if (locationEntity != null && !TextUtils.isEmpty(locationEntity.address)) {
            float distance = AMapUtil.calculateLineDistance(AMapUtil.convertToLatLng2(getLocationEntity()), AMapUtil.convertToLatLng2(locationEntity));
            // Only a move of more than 3 in AMapUtil's distance units updates memory and
            // SharedPreferences and sends the "com.dravora.map.location.change" local broadcast; a
            // fix 2 away from the stored point changes nothing.
            if (distance > 3) {
                mLocationEntity = locationEntity;
                SharedPrefUtil.saveString(mContext, "locationKey", String.format("%s,%s,%s,%s", locationEntity.latitude, locationEntity.longitude, locationEntity.address, locationEntity.city));
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.dravora.map.location.change"));
            }
        }
    }


    public static LinkedHashMap<String, String> getHttpDataMap() {
        // A LinkedHashMap keeps entries in the order they are put, so callers iterating it see
        // ver, device, deviceNo, deviceModel, appVersion, then memberId and tokenId.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("ver", String.valueOf(AppConfig.VERSION_CODE));
        map.put("device", AppConfig.DEVICE_TYPE);
        map.put("deviceNo", AppConfig.DEVICE_NO);
        map.put("deviceModel", AppConfig.DEVICE_MODEL);
        // Joins the two values with a comma: a build version "9" and version name "1.2.0" give
        // "9,1.2.0".
        map.put("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME));
        // The user getCurrentUser returns is kept, so a clearCurrentUser meanwhile cannot empty it.
        UserInfoEntity user = MyApplication.getCurrentUser();
        // Without a cached user the map carries no memberId or tokenId.
        if (user != null) {
            map.put("memberId", user.realmGet$memberId());
            map.put("tokenId", user.realmGet$tokenId());
        }
        return map;
    }
}

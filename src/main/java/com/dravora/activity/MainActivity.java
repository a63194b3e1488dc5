/*
 * Runs the app's home screen: a map of nearby vehicles with a bottom panel whose content follows
 * mCurrentViewModel. The states run from browsing, to choosing a vehicle, to a booked vehicle with
 * a countdown, to a vehicle in use with a polled price. refreshUIByModel stores each new state,
 * then has refreshMiddleBottomUI rebuild the panel and refreshMiddleMapUI redraw markers or a
 * walking route. Server calls through OkGo fetch the member's init order info and then the order
 * details, and the order status in the reply picks the next state. MyHandler runs the timed work
 * on the main thread, while local broadcasts, the drawer and the lock, unlock and finish actions
 * feed back into the same state.
 */
package com.dravora.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.beiing.roundimage.CircleImageView;
import com.dravora.AppConfig;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.adapter.ViewPageAdapter;
import com.dravora.amap.LocationEntity;
import com.dravora.amap.WalkRouteOverlay;
import com.dravora.amap.navi.RouteNaviActivity;
import com.dravora.amap.util.AMapUtil;
import com.dravora.blutoohlibrary.BluetoothConnectionUtils;
import com.dravora.blutoohlibrary.BluetoothControlListener;
import com.dravora.entity.AppGuangGaoEntity;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.entity.AppInitOrderInfoEntity;
import com.dravora.entity.BaseEntity;
import com.dravora.entity.EzzyNowFinishOrderEntity;
import com.dravora.entity.EzzyNowPayInfoEntity;
import com.dravora.entity.VehicleInfoEntity;
import com.dravora.entity.VehicleOrderEntity;
import com.dravora.service.MainService;
import com.dravora.util.AppUtil;
import com.dravora.util.BitmapUtil;
import com.dravora.util.ComparatorDistanceUtil;
import com.dravora.util.ComparatorMileageUtil;
import com.dravora.util.DateUtil;
import com.dravora.util.DialogUtil;
import com.dravora.util.GlideImageLoader;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.PermissionRequestUtil;
import com.dravora.util.PhoneUtil;
import com.dravora.util.SharedPrefUtil;
import com.dravora.util.StringUtil;
import com.dravora.util.ThreadPoolUtil;
import com.dravora.util.UmengConfigUtil;
import com.dravora.view.MainXuHangView;
import com.dravora.view.WrapContentHeightViewPager;
import com.dravora.view.cbprogressbar.CBProgressBar;
import com.dravora.view.imagezoom.ImageViewShowActivity;
import com.dravora.view.viewPage.ZoomOutPageTransformer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.view.dialog.CommonDialog;
import com.view.dialog.CommonDialogUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read by onNewIntent. Its TYPE_ values decide how a relaunch of this
     * activity brings the order state back in line with the server or with an order passed in the
     * intent.
     */
    public static final String TYPE = "type";
    /**
     * TYPE_0 and TYPE_1 refetch the order info unless the screen already shows a booking (TYPE_0)
     * or a trip in use (TYPE_1). TYPE_2 and TYPE_3 first try the VehicleOrderEntity extra that
     * comes with the intent.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    /**
     * Zoom threshold for the operation-area polygons. onCameraChangeFinish shows them below this
     * level and hides them at or above it, so a camera that stops at 12.9 shows them and one at
     * 13.0 hides them.
     */
    private static final int MAP_ZOOM_YUNYING = 13;
    /**
     * Lowest zoom the map accepts; it is applied to AMap in initView together with the gesture
     * settings.
     */
    private static final int MAP_MIN_ZOOM = 5;
    /**
     * Latitude offsets in degrees, indexed by a whole zoom level from 0 to 19, so the index must
     * stay in that range. Subtracting SCALE[level] from a latitude gives a camera target south of
     * that point, which puts the point above the map center. At level 15 the shift is 0.0075
     * degrees, at 12 it is 0.045, and the shift shrinks as the zoom grows.
     */
    private static final double SCALE[] = new double[]{
            0.800, 0.800, 0.800, 0.800, 0.800,
            2.600, 2.600, 2.000, 0.600, 0.400, 0.200,
            0.120, 0.045, 0.025, 0.015, 0.0075, 0.00375,
            0.0015, 0.001, 0.0005,};

    /**
     * Message codes for MyHandler. HANDLER_UPDATE_PROGRESS carries the booking's remaining seconds
     * in arg1 and re-sends itself once per second with one second less until the count reaches
     * zero.
     */
    private static final int HANDLER_UPDATE_PROGRESS = 0;  //更新进度条
    /**
     * Starts a price request for the trip in use. Each response or error schedules the next
     * request 60 seconds later, so the loop keeps running until HANDLER_UPDATE_MONEY messages are
     * removed from the handler.
     */
    private static final int HANDLER_UPDATE_MONEY = 1; //更新金额
    private static final int HANDLER_MARKER_ANIM = 2;  //marker动画
    /**
     * Shows the Bluetooth tip, but only if Bluetooth is still off when the message runs.
     * refreshMiddleBottomUI sends it 5 seconds after the trip panel appears, and the Bluetooth-off
     * broadcast sends it at once during a trip.
     */
    private static final int HANDLER_VISIBLE_BLUETOOTH = 3; //显示底部蓝牙提示
    /**
     * Hides the Bluetooth tip. It is sent when the panel goes back to browsing and when the
     * Bluetooth-on broadcast arrives during a trip.
     */
    private static final int HANDLER_GONE_BLUETOOTH = 4;  //隐藏底部蓝牙提示

    /**
     * Length of the selected marker's drop in milliseconds. The elapsed time divided by this value
     * is the input fraction handed to mInterpolator.
     */
    final long MAP_MARK_ANIM_TIME = 1500; //地图marker动画的时间
    /**
     * Maps the elapsed fraction to the marker's progress from its start point, 100 pixels above,
     * down to the vehicle, so the marker overshoots and settles a few times before it stops.
     */
    Interpolator mInterpolator = new BounceInterpolator(); //弹跳几次的地图标志
    //后台返回的车辆列表
    List<VehicleInfoEntity.DataBean.VehicleListBean> mVehicleList = new ArrayList<>();
    //当前地图上展现的标志
    ArrayList<Marker> mMarkerList = new ArrayList<>();
    /**
     * Read by getMapZoomLevel: the first browsing redraw uses zoom 13 and clears this flag, and
     * every later browsing redraw keeps the zoom the camera already has.
     */
    boolean mIsFirstZoom = true; //是否是第一次进入主页

    /**
     * Values of mCurrentViewModel. The three search states draw vehicle markers and respond to map
     * taps, and a tap on the empty map in any of them goes back to VIEW_SEARCH_NORMAL.
     */
    private static final int VIEW_SEARCH_NORMAL = 0;//启动状态
    private static final int VIEW_SEARCH_NOW = 1;   //小乖即时状态

    private static final int VIEW_SEARCH_SINGLE = 2;  //选择一辆车的状态
    /**
     * The two EZZYNOW order states build the bottom panel from mVehicleOrderEntity instead of the
     * vehicle list: the booked state shows a countdown and a walking route, the in-use state shows
     * the polled price.
     */
    private static final int VIEW_EZZYNOW_ORDER = 3;  //小乖即时预定状态 (已预订)
    private static final int VIEW_EZZYNOW_USE = 4; //小乖即时用车状态 (用车中)
    private static final int VIEW_EZZYGO_ORDER = 5; //小乖GO预定状态
    private static final int VIEW_EZZYGO_USE = 6; //小乖GO用车状态

    /**
     * Current screen state. It is written only in refreshUIByModel and read by the map listeners,
     * the broadcast receiver, onNewIntent and showTopTipsView to decide whether an event applies
     * to what is on screen now.
     */
    private int mCurrentViewModel = VIEW_SEARCH_NORMAL;

    AMap mAMap;//地图控制器对象 
    MapView mMapView;//地图View
    /**
     * Operating parameters from MainService. params.delay, in seconds, sets the booking extension
     * and the scale of the countdown bar, and params.distance is the limit used by isFanWeiFor500.
     */
    AppInitInfoEntity mAppInitInfoEntity;
    /**
     * Cached member order info. Its data.orderInfo.orderId is the id httpGetOrderInfo asks for,
     * and clearAppInitOrderInfo empties its order parts once a trip ends.
     */
    AppInitOrderInfoEntity mAppInitOrderEntity;
    /**
     * User position from the application, refreshed when the location broadcast arrives. It feeds
     * the own-location marker, the walking route, the booking request, the range checks and the
     * finish request.
     */
    LocationEntity mLocationPoint;
    /**
     * Details of the booked or in-use order, set by httpGetOrderInfo, clickOrderCar or
     * onNewIntent. The order panels, the countdown, the price poll and the lock and unlock actions
     * all read it, and most of those reads assume its data parts are present.
     */
    VehicleOrderEntity mVehicleOrderEntity;
    BroadcastReceiver mReceiver;
    /**
     * Latest total price from the price poll. It is reset to 0 each time the trip panel is built,
     * and a value of 0 adds a warning to the finish confirmation.
     */
    double mTotalAmount;
    /**
     * Kept so the countdown can dismiss the extension dialog if the booking time runs out while
     * the dialog is still open.
     */
    private CommonDialog orderTimeDelayedDialog;
    /**
     * Handler for the timed work on the main thread. It holds the activity only through a weak
     * reference, so queued messages do not keep the activity alive.
     */
    private final MyHandler mHandler = new MyHandler(this);

    Drawer mDrawer = null;
    /**
     * Each result flag pairs with a call counter below: mOpenSuccess with mOpenDoor and
     * mCloseSuccess with mCloseDoor. Together they let openDoor and closeDoor report only the
     * first of the Bluetooth and network results for each tap.
     */
    boolean mOpenSuccess; //开锁是否成功
    boolean mCloseSuccess;  //关锁是否成功
    int mOpenDoor;
    int mCloseDoor;


    /**
     * toolbar
     */
    Toolbar mToolbar;
    View mMiddleTopTipsView;  //info
    TextView mMiddleTopTipsTV;
    ImageView mMiddleTopTipsIv;
    /**
     * Second tip bar, used only for the Bluetooth tip. Tapping it opens the Bluetooth help popup,
     * and showTopTipsView tracks it by visibility rather than by text.
     */
    View mMiddleTopTipsView2;

    /**
     * leftView
     */
    CircleImageView mLeftIv;
    TextView mLeftNameTv;
    TextView mLeftMemberTypeTv;
    TextView mLeftMemberTipTv;
    TextView mLeftEndDateTv;
    View mLeftTopView;
    TextView mLeftAccountTv;
    TextView mLeftTripTv;
    TextView mLeftHelpTv;
    View mLeftMessageView;
    TextView mLeftUnreadTv;
    TextView mLeftLogoutTv;
    TextView mLeftVersionTv;


    /**
     * 默认隐藏的 middleRightView
     */
    View mMiddleRightView;
    /**
     * In onClick tv1 leads to MEET, tv2 to PICK and tv3 to EZZYGO, each passed to
     * httpGetMyOrderInfo after the login check.
     */
    TextView mMiddleRightJieJiTv;
    TextView mMiddleRightSongJiTv;
    TextView mMiddleRightSongCheTv;

    /**
     * 默认显示的  middleBottomView
     */
    View mMiddleBottomView;
    ImageView mMiddleBottomLeftIv;
    ImageView mMiddleBottomMiddleIv;
    ImageView mMiddleBottomRightIv;


    /**
     * middleBottomPopView
     */
    View mMiddleBottomPopView;
    ImageView mMiddleBottomPopCloseIv;
    ImageView mMiddleBottomPopCheckIv;
    TextView mMiddleBottomPopAreaTv;
    LinearLayout mMiddleBottomPopContainer;
    ImageView mMiddleBottomPopCarIv;
    /**
     * These three price views are looked up again each time initPopUseView builds the trip panel,
     * and the price poll in MyHandler writes into whichever panel is current.
     */
    TextView mMiddleBottomPopUseTotalTv;
    TextView mMiddleBottomPopUseDurationTv;
    TextView mMiddleBottomPopUseMileTv;


    /**
     * Order matters here: initView must look up the views and create the map before
     * initLeftUserInfo and initData write to them. The receiver is registered before initData
     * starts its first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initVariable();
        initView(savedInstanceState);
        initLeftUserInfo();
        initRegisterBroadcast();
        initData();
        initGuideAndGuangGao();

    }

    /**
     * Reloads the working copies: location and cached data from the application and MainService,
     * and the vehicle list. The list is copied into mVehicleList and sorted by the current mode,
     * and broadcast handlers call this before a redraw so the markers match the latest data.
     */
    private void initVariable() {
        mLocationPoint = MyApplication.getContext().getLocationEntity();
        mAppInitInfoEntity = MainService.getInitInfo();
        mAppInitOrderEntity = MainService.getInitOrderInfo();
        List<VehicleInfoEntity.DataBean.VehicleListBean> list = MainService.getVehicleList();
        // Clearing and refilling keeps the same list object. Marker objects hold indexes into this
        // list, so the markers must be rebuilt after each reload or re-sort for a tap to find the
        // right vehicle.
        mVehicleList.clear();
        mVehicleList.addAll(list);
        comparatorVehicleList(currentComparatorMode);
    }

    /**
     * Looks up the views, binds the shared click listener, sets up the map and its listeners, and
     * builds the side drawer. The drawer's content view is inflated on its own, and its children
     * are looked up on that view instead of the activity layout.
     */
    private void initView(Bundle savedInstanceState) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        ImageView toolBarIv = (ImageView) findViewById(R.id.toolbar_more_iv);
        toolBarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleRightPopWindow();
            }
        });
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.home_nav_menu_icon);

        // Inflated without a parent; it becomes the drawer's content through withCustomView
        // further down.
        View view = getLayoutInflater().inflate(R.layout.activity_main_left, null);
        mLeftIv = (CircleImageView) view.findViewById(R.id.drawer_left_top_iv);
        mLeftNameTv = (TextView) view.findViewById(R.id.drawer_left_top_tv1);
        mLeftMemberTypeTv = (TextView) view.findViewById(R.id.drawer_left_top_tv2);
        mLeftMemberTipTv = (TextView) view.findViewById(R.id.drawer_left_top_tv3);
        mLeftEndDateTv = (TextView) view.findViewById(R.id.drawer_left_top_tv4);
        mLeftTopView = view.findViewById(R.id.drawer_left_top_layout2);
        mLeftAccountTv = (TextView) view.findViewById(R.id.drawer_left_tv3);
        mLeftTripTv = (TextView) view.findViewById(R.id.drawer_left_tv4);
        mLeftHelpTv = (TextView) view.findViewById(R.id.drawer_left_tv5);
        mLeftMessageView = view.findViewById(R.id.drawer_left_tv6);
        mLeftUnreadTv = (TextView) view.findViewById(R.id.drawer_left_tv61);
        mLeftLogoutTv = (TextView) view.findViewById(R.id.drawer_left_tv7);
        mLeftVersionTv = (TextView) view.findViewById(R.id.drawer_left_tv8);
        mLeftVersionTv.setText(String.format("v%s", AppConfig.VERSION_NAME));


        mLeftIv.setOnClickListener(this);
        mLeftNameTv.setOnClickListener(this);
        mLeftEndDateTv.setOnClickListener(this);
        mLeftAccountTv.setOnClickListener(this);
        mLeftTripTv.setOnClickListener(this);
        mLeftHelpTv.setOnClickListener(this);
        mLeftMessageView.setOnClickListener(this);
        mLeftLogoutTv.setOnClickListener(this);
        mLeftVersionTv.setOnClickListener(this);


        mLeftTopView.setOnClickListener(this);

        /**
         * middleTopTipsView
         */
        mMiddleTopTipsView = findViewById(R.id.main_top_tips_view);
        mMiddleTopTipsTV = (TextView) findViewById(R.id.main_top_tips_tv);
        mMiddleTopTipsIv = (ImageView) findViewById(R.id.middle_top_tips_cancle);
        mMiddleTopTipsIv.setOnClickListener(this);

        mMiddleTopTipsView2 = findViewById(R.id.middle_top_tips2_view);
        mMiddleTopTipsView2.setOnClickListener(this);

        /**
         * middleBottomView
         */
        mMiddleBottomView = findViewById(R.id.content_bottom);
        mMiddleBottomLeftIv = (ImageView) findViewById(R.id.middle_bottom_left_iv);
        mMiddleBottomMiddleIv = (ImageView) findViewById(R.id.middle_bottom_ezzynow_iv);
        mMiddleBottomRightIv = (ImageView) findViewById(R.id.middle_bottom_right_iv);
        /**
         * middleRightView
         */
        mMiddleRightView = findViewById(R.id.content_right);
        mMiddleRightJieJiTv = (TextView) findViewById(R.id.middle_right_tv1);
        mMiddleRightSongJiTv = (TextView) findViewById(R.id.middle_right_tv2);
        mMiddleRightSongCheTv = (TextView) findViewById(R.id.middle_right_tv3);


        mMiddleBottomPopCarIv = (ImageView) findViewById(R.id.middle_top_apply_car_iv);


        mMiddleBottomLeftIv.setOnClickListener(this);
        mMiddleBottomMiddleIv.setOnClickListener(this);
        mMiddleBottomRightIv.setOnClickListener(this);

        mMiddleRightView.setOnClickListener(this);
        mMiddleRightJieJiTv.setOnClickListener(this);
        mMiddleRightSongJiTv.setOnClickListener(this);
        mMiddleRightSongCheTv.setOnClickListener(this);

        mMiddleBottomPopCarIv.setOnClickListener(this);

        /**
         * middleBottomPopView
         */
        mMiddleBottomPopView = findViewById(R.id.content_bottom_pop);
        mMiddleBottomPopCloseIv = (ImageView) findViewById(R.id.middle_bottom_pop_iv1);
        mMiddleBottomPopCheckIv = (ImageView) findViewById(R.id.middle_bottom_pop_iv2);
        mMiddleBottomPopAreaTv = (TextView) findViewById(R.id.middle_bottom_pop_tv1);
        mMiddleBottomPopContainer = (LinearLayout) findViewById(R.id.content_bottom_pop_container);

        mMiddleBottomPopCloseIv.setOnClickListener(this);
        mMiddleBottomPopCheckIv.setOnClickListener(this);
        mMiddleBottomPopAreaTv.setOnClickListener(this);

        /**
         * Map View
         */
        mMapView = (MapView) findViewById(R.id.content_map);
        // MapView needs the saved state here and a matching lifecycle call from each of onResume,
        // onPause, onDestroy and onSaveInstanceState, all of which this class forwards.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // Settings and listeners are applied only when the map and its settings object are
        // available.
        if (mAMap != null && mAMap.getUiSettings() != null) {
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false); //设置放大缩小按钮不显示
            uiSettings.setRotateGesturesEnabled(false); //设置地图是否支持旋转
            uiSettings.setTiltGesturesEnabled(false); //设置地图是否支持倾斜手势
            uiSettings.setMyLocationButtonEnabled(false); //设置是否可触发定位并显示定位层
            uiSettings.setScaleControlsEnabled(true); //设置是否显示比例尺

            mAMap.setMinZoomLevel(MAP_MIN_ZOOM); //设置最小缩放等级
            // A tap on the empty map closes the vehicle panel in the three search states. During a
            // booking or a trip the tap changes nothing.
            mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    LogUtil.e("setOnMapClickListener -->");

                    if (mCurrentViewModel == VIEW_SEARCH_NORMAL || mCurrentViewModel == VIEW_SEARCH_NOW
                            || mCurrentViewModel == VIEW_SEARCH_SINGLE) {

                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                    }
                }
            });

            //多个Marker覆盖物且统一设置了点击事件
            mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                // Each marker's object is its index in mVehicleList stored as a string, and the
                // own-location marker carries -1. A tap on that marker therefore fails the pos >
                // -1 check and only returns.
                @Override
                public boolean onMarkerClick(Marker marker) {
                    LogUtil.e("setOnMarkerClickListener -->");
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.choose_one);
                    int pos = Integer.parseInt((String) marker.getObject());
                    if (pos > -1) {
                        // The first tap on a red-packet vehicle (flag 1 or 2) opens the red-packet
                        // guide once and records that in prefs. That tap does not select the
                        // vehicle; the next tap does.
                        if ("1".equals(mVehicleList.get(pos).redPacketVehicleFlag) || "2".equals(mVehicleList.get(pos).redPacketVehicleFlag)) {
                            boolean isShowHongBaoGuide = SharedPrefUtil.getBoolean(mContext, "isShowHongBaoGuide", false);
                            if (!isShowHongBaoGuide) {
                                SharedPrefUtil.saveBoolean(mContext, "isShowHongBaoGuide", true);
                                Intent it = new Intent(MainActivity.this, AppGuideActivity.class);
                                it.putExtra(AppGuideActivity.TYPE, AppGuideActivity.TYPE_HONGBAO);
                                startActivity(it);
                                return true;
                            }
                        }

                        refreshUIByModel(VIEW_SEARCH_SINGLE, pos);
                    }
                    // Returning true marks the tap as handled for the map, including the tap on
                    // the own-location marker.
                    return true;
                }
            });

            // Runs when the camera stops rather than during the move. Stopping at zoom 12.5 shows
            // the operation-area polygons, and stopping at 13 or above hides them.
            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    if (cameraPosition.zoom < MAP_ZOOM_YUNYING) {
                        AMapUtil.setPolygonVisible(true);
                    } else {
                        AMapUtil.setPolygonVisible(false);
                    }
                }
            });
        }

        //leftView
        int drawerWidth = MyApplication.getScreenWidth() / 4 * 3;
        // The width above divides before it multiplies: a 1080 px screen gives 1080 / 4 = 270,
        // times 3 = 810 px. withSavedInstance restores the drawer state saved in
        // onSaveInstanceState, and withShowDrawerOnFirstLaunch(false) keeps the drawer closed on
        // first start.
        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withHasStableIds(true)
                .withItemAnimator(new AlphaCrossFadeAnimator())
                .withCustomView(view)
                .withDrawerWidthPx(drawerWidth)
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build();
    }

    /**
     * Picks the starting state. A guest gets the browsing view. A member with no cached order info
     * triggers a fetch. With cached info, a status of 01003001, 01003002 or 01003004 leads to
     * httpGetOrderInfo, whose reply then picks the booked, in-use or browsing view, and any other
     * status goes straight to browsing.
     */
    private void initData() {
        if (getCurrentUser() == null) {
            refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
        } else {
            // Read again on each call, because the login broadcast also runs initData and the copy
            // read in onCreate may not reflect the logged-in user.
            mAppInitOrderEntity = MainService.getInitOrderInfo();
            if (mAppInitOrderEntity == null) {
                // false means an unpaid order found by this fetch shows the top tip instead of the
                // unpaid-order dialog.
                httpGetAppInitOrderInfo(false);
            } else {
                if (mAppInitOrderEntity.data.orderInfo != null && ("01003001".equals(mAppInitOrderEntity.data.orderInfo.statusX)
                        || "01003002".equals(mAppInitOrderEntity.data.orderInfo.statusX)
                        || "01003004".equals(mAppInitOrderEntity.data.orderInfo.statusX))) {

                    httpGetOrderInfo(false);

                } else {
                    refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                }
            }
        }
    }


    /**
     * This fills the drawer header from the current user. The logged-out branch hides the
     * login-only items, and the logged-in branch shows mLeftLogoutTv again.
     */
    private void initLeftUserInfo() {
        if (getCurrentUser() == null) {
            mLeftIv.setVisibility(View.GONE);
            mLeftNameTv.setText("EZZY");
            mLeftMemberTypeTv.setVisibility(View.GONE);
            mLeftMemberTipTv.setText("点击登录");
            mLeftEndDateTv.setVisibility(View.INVISIBLE);
            mLeftUnreadTv.setVisibility(View.INVISIBLE);
            mLeftLogoutTv.setVisibility(View.INVISIBLE);
        } else {
            // Member type codes not listed below leave the header texts from the previous call
            // unchanged. Only mLeftLogoutTv, the avatar and the unread count are updated for them.
            if ("LX100009".equals(getCurrentUser().realmGet$memberTypeCode())) {
                mLeftIv.setVisibility(View.VISIBLE);
                mLeftNameTv.setText(getCurrentUser().realmGet$nickName());
                mLeftMemberTypeTv.setVisibility(View.GONE);
                mLeftMemberTipTv.setText("成为会员");
                mLeftEndDateTv.setVisibility(View.INVISIBLE);

            } else if ("LX100006".equals(getCurrentUser().realmGet$memberTypeCode())) {
                mLeftIv.setVisibility(View.VISIBLE);
                mLeftNameTv.setText(getCurrentUser().realmGet$nickName());
                mLeftMemberTypeTv.setVisibility(View.GONE);
                mLeftMemberTipTv.setText("工作人员");
                mLeftEndDateTv.setVisibility(View.INVISIBLE);
            } else if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode())) {
                mLeftIv.setVisibility(View.VISIBLE);
                mLeftNameTv.setText(getCurrentUser().realmGet$nickName());
                mLeftMemberTypeTv.setText("标准会员（已取消）");
                mLeftMemberTypeTv.setVisibility(View.VISIBLE);
                mLeftMemberTipTv.setText("");
                mLeftEndDateTv.setVisibility(View.INVISIBLE);
            } else if ("LX100004".equals(getCurrentUser().realmGet$memberTypeCode())) {
                mLeftIv.setVisibility(View.VISIBLE);
                mLeftNameTv.setText(getCurrentUser().realmGet$nickName());
                mLeftMemberTypeTv.setText("标准会员");
                mLeftMemberTypeTv.setVisibility(View.VISIBLE);
                mLeftMemberTipTv.setText("");
                mLeftEndDateTv.setVisibility(View.INVISIBLE);
            } else if ("LX100001".equals(getCurrentUser().realmGet$memberTypeCode())) {
                mLeftIv.setVisibility(View.VISIBLE);
                mLeftNameTv.setText(getCurrentUser().realmGet$nickName());
                mLeftMemberTypeTv.setText("VIP会员");
                mLeftMemberTypeTv.setVisibility(View.VISIBLE);
                mLeftMemberTipTv.setText("");
                // endDate is formatted by DateUtil.formatTimes4 and placed after the fixed prefix
                // before the line is shown.
                mLeftEndDateTv.setText(String.format("有效期至 %s", DateUtil.formatTimes4(getCurrentUser().realmGet$endDate())));
                mLeftEndDateTv.setVisibility(View.VISIBLE);
            }
            mLeftLogoutTv.setVisibility(View.VISIBLE);

            // An empty head URL falls back to the bundled default avatar, so an avatar left over
            // from a previous user is replaced either way.
            if (!TextUtils.isEmpty(getCurrentUser().realmGet$headUrl())) {
                GlideImageLoader.loadUserImage(this, mLeftIv, getCurrentUser().realmGet$headUrl());
            } else {
                GlideImageLoader.loadUserImage(this, mLeftIv, R.drawable.icon_default_avatar);
            }

            // A count of 0 or less hides the badge; any positive count is shown as its plain
            // number.
            if (getCurrentUser().realmGet$unReadMsgCount() > 0) {
                mLeftUnreadTv.setText(String.valueOf(getCurrentUser().realmGet$unReadMsgCount()));
                mLeftUnreadTv.setVisibility(View.VISIBLE);
            } else {
                mLeftUnreadTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wires app-wide events into this screen through one receiver: user changes, list and order
     * changes, location, network, operating area, payment, order closing, Bluetooth and app exit.
     * The receiver is unregistered in onDestroy.
     */
    private void initRegisterBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravora.userinfo.change"); //当前用户信息发生改变
        intentFilter.addAction("com.dravora.userlogin.success"); //用户登录成功
        intentFilter.addAction("com.dravora.userinfo.login.out"); //用户信息注销
        intentFilter.addAction("com.dravora.userinfo.token.expired"); //用户登录过期
        intentFilter.addAction("com.dravora.vehicle.list.change"); //车辆列表信息改变
        intentFilter.addAction("com.dravora.vehicle.list2.change"); //车辆订单状态改变
        intentFilter.addAction("com.dravora.map.location.change"); //地图地址信息改变
        intentFilter.addAction("com.dravora.net.connected"); //网络连接
        intentFilter.addAction("com.dravora.net.not.connected"); //网络未连接
        intentFilter.addAction("com.dravora.map.yunying.change"); //不在运营区域
        intentFilter.addAction("com.dravora.now.pay.success"); //EZZYNOW支付成功
        intentFilter.addAction("com.dravora.map.order.closed"); //EZZYNOW关闭订单成功
        intentFilter.addAction("com.dravora.bluetooth.off"); //蓝牙关闭
        intentFilter.addAction("com.dravora.bluetooth.on"); //蓝牙打开
        intentFilter.addAction("com.version.app.exit"); //退出应用
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action is matched in turn; an action not listed here falls through every
                // branch and is ignored.
                if (action.equals("com.dravora.userinfo.change")) {
                    LogUtil.e("MainActivity 刷新用户信息-->");
                    initLeftUserInfo();
                } else if (action.equals("com.dravora.userlogin.success")) {
                    LogUtil.e("MainActivity 登录成功刷新地图-->");
                    // Login reruns initData, so a member's open booking or trip comes back on
                    // screen right after login.
                    initData();
                } else if (action.equals("com.dravora.userinfo.login.out")) {
                    // Acts only if the user is actually gone. It then stops the countdown and the
                    // price poll, reloads the data, returns to browsing and clears the
                    // unpaid-order tip.
                    if (getCurrentUser() == null) {
                        LogUtil.e("MainActivity 注销成功刷新地图-->");
                        // The signed-out user's booking countdown and trip price polling stop.
                        mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                        mHandler.removeMessages(HANDLER_UPDATE_MONEY);
                        initVariable();
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                        showTopTipsView(TIPS_CLEAR_ORDER);
                    }
                } else if (action.equals("com.dravora.userinfo.token.expired")) {
                    showForceExitUserDialog();
                } else if (action.equals("com.dravora.vehicle.list.change")) {
                    // The list refresh is skipped while the bottom panel is open or a booking or
                    // trip is shown, so an open vehicle list or a selected vehicle is not redrawn
                    // under the user.
                    if (mCurrentViewModel == VIEW_SEARCH_NORMAL && mMiddleBottomPopView.getVisibility() != View.VISIBLE) {
                        LogUtil.e("车辆列表获取成功刷新地图-->");
                        initVariable();
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                    }
                } else if (action.equals("com.dravora.vehicle.list2.change")) {
                    if (mCurrentViewModel == VIEW_SEARCH_NORMAL) {
                        initVariable();
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                    } else if (mCurrentViewModel == VIEW_SEARCH_NOW || mCurrentViewModel == VIEW_SEARCH_SINGLE) {
                        initVariable();
                        refreshUIByModel(mCurrentViewModel, 0);
                    } else if (mCurrentViewModel == VIEW_EZZYNOW_ORDER || mCurrentViewModel == VIEW_EZZYNOW_USE) {
                        showToast("EZZYGO 订单状态发生改变");
                        initVariable();
                    } else {
                        LogUtil.e("暂不处理状态");
                    }
                } else if (action.equals("com.dravora.map.location.change")) {
                    // The position is always stored, so later routes and range checks use it. The
                    // map is redrawn only while browsing with no panel open.
                    mLocationPoint = MyApplication.getContext().getLocationEntity();
                    if (mCurrentViewModel == VIEW_SEARCH_NORMAL && mMiddleBottomPopView.getVisibility() != View.VISIBLE) {
                        LogUtil.e("地理位置信息刷新地图-->");
                        initVariable();
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                    }
                } else if (action.equals("com.dravora.net.connected")) {
                    LogUtil.e("网络连接-->");
                    showTopTipsView(TIPS_CLEAR_NET);
                } else if (action.equals("com.dravora.net.not.connected")) {
                    LogUtil.e("网络未连接-->");
                    showTopTipsView(TIPS_NOT_NET);
                } else if (action.equals("com.dravora.map.yunying.change")) {
                    showTopTipsView(TIPS_YUNYING_AREA);
                } else if (action.equals("com.dravora.now.pay.success")) {
                    showTopTipsView(TIPS_CLEAR_ORDER);
                } else if (action.equals("com.dravora.map.order.closed")) {
                    // Only a trip in use reacts: the price poll stops and the screen returns to
                    // browsing with fresh data.
                    if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                        if (mHandler != null) {
                            mHandler.removeMessages(HANDLER_UPDATE_MONEY);
                        }
                        initVariable();
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                    }
                } else if (action.equals("com.dravora.bluetooth.off")) {
                    LogUtil.e("系统发送蓝牙关闭广播");
                    // The Bluetooth tips change only during a trip in use; in any other state both
                    // broadcasts are ignored.
                    if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                        mHandler.sendEmptyMessage(HANDLER_VISIBLE_BLUETOOTH);
                    }
                } else if (action.equals("com.dravora.bluetooth.on")) {
                    LogUtil.e("系统发送蓝牙打开广播");
                    if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                        mHandler.sendEmptyMessage(HANDLER_GONE_BLUETOOTH);
                    }
                } else if (action.equals("com.version.app.exit")) {
                    MyApplication.getContext().exitApp();
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * On first run the image guide opens after 1.5 seconds and isShowGuide is set. On later runs
     * an ad built from the JSON cached under guangGaoInfo may appear, at most twice per calendar
     * day.
     */
    private void initGuideAndGuangGao() {
        boolean isShowGuide = SharedPrefUtil.getBoolean(mContext, "isShowGuide", false);
        if (!isShowGuide) { //未显示
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPrefUtil.saveBoolean(mContext, "isShowGuide", true);
                    Intent it = new Intent(MainActivity.this, AppGuideActivity.class);
                    it.putExtra(AppGuideActivity.TYPE, AppGuideActivity.TYPE_IMG);
                    startActivity(it);
                }
            }, 1500);
        } else { //弹出广告
            String guangGaoStr = SharedPrefUtil.getString(mContext, "guangGaoInfo", "");
            if (TextUtils.isEmpty(guangGaoStr)) {
                LogUtil.e("广告数据获取失败,不显示广告");
            } else {
                final AppGuangGaoEntity guangGaoEntity = GsonUtil.parseJsonWithGson(guangGaoStr, AppGuangGaoEntity.class);
                if (guangGaoEntity == null) {
                    LogUtil.e("广告数据获取失败,不显示广告");
                } else {
                    int showGuangGaoCount = 0;
                    // Defaulting to the current time makes a timestamp that was never stored count
                    // as today, so the stored count, 0 in that case, decides.
                    long showGuangGaoTime = SharedPrefUtil.getLong(mContext, "showGuangGaoTime", System.currentTimeMillis());
                    showGuangGaoCount = SharedPrefUtil.getInt(mContext, "showGuangGaoCount", 0);
                    // Example: with two shows already stored today the ad is skipped. A stored
                    // time from an earlier day resets the count to 0 and shows the ad, after which
                    // a count of 1 is saved.
                    if (DateUtil.isSameDate(showGuangGaoTime)) {
                        if (showGuangGaoCount >= 2) {
                            LogUtil.e("一天最多显示2次广告");
                        } else {
                            downImageSuccessShowGuangGao(guangGaoEntity, showGuangGaoCount);
                        }
                    } else {
                        showGuangGaoCount = 0;
                        downImageSuccessShowGuangGao(guangGaoEntity, showGuangGaoCount);
                    }
                }
            }
        }
    }

    /**
     * Resolves the ad image on a pool thread, then records the time and count + 1 on the UI thread
     * and shows the ad dialog. Nothing is recorded when the path comes back empty, so a failed
     * download does not use up one of the day's two shows.
     */
    private void downImageSuccessShowGuangGao(final AppGuangGaoEntity guangGaoEntity, final int showGuangGaoCount) {
        ThreadPoolUtil.newInstance().addExecuteTask(new Runnable() {
            @Override
            public void run() {
                // GlideImageLoader.getPath runs off the main thread here, and an empty result
                // means there is no image to show.
                final String filePath = GlideImageLoader.getPath(MainActivity.this, guangGaoEntity.data.advertisementPageUrl);
                if (!TextUtils.isEmpty(filePath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefUtil.saveLong(mContext, "showGuangGaoTime", System.currentTimeMillis());
                            SharedPrefUtil.saveInt(mContext, "showGuangGaoCount", showGuangGaoCount + 1);
                            DialogUtil.getInstance(MainActivity.this).showDialog(2, filePath, new DialogUtil.DialogListener() {
                                @Override
                                public void next() {
                                    // Tapping through the ad opens the web view with the page URL
                                    // and the share title, description, image and link from
                                    // data.obj.
                                    if (guangGaoEntity != null) {
                                        Intent it = new Intent(MainActivity.this, AppWebViewActivity.class);
                                        it.putExtra("title", "详情");
                                        it.putExtra("url", guangGaoEntity.data.obj.url1);
                                        it.putExtra("isAutoTitle", true);
                                        it.putExtra("isShare", true);
                                        it.putExtra("shareTitle", guangGaoEntity.data.obj.title);
                                        it.putExtra("shareDescription", guangGaoEntity.data.obj.description);
                                        it.putExtra("shareImageUrl", guangGaoEntity.data.obj.imgUrl1);
                                        it.putExtra("shareUrl", guangGaoEntity.data.obj.url2);
                                        startActivity(it);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    LogUtil.e("广告图片加载失败,不显示广告");
                }
            }
        });
    }

    /**
     * Shared click handler for the views bound in initView; it dispatches on the view id. Cases
     * that need a member call isUserLogin first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.middle_top_tips_cancle:
                // Hides the first tip bar but leaves its text. showTopTipsView decides by that
                // text, so the same tip is then treated as already shown and is not shown again
                // until it has been cleared.
                mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                break;
            case R.id.middle_top_tips2_view:
                showBlueTipsPopWindows();
                break;
            case R.id.middle_bottom_left_iv:
                // The locate button requests permission and then sends the location broadcast. The
                // receiver stores the position and redraws the map only while browsing with no
                // panel open.
                new PermissionRequestUtil(this, new PermissionRequestUtil.PermissionCallback() {
                    @Override
                    public void onSuccessful() {
                        sendLocalBroadcast("com.dravora.map.location.change");
                    }

                    @Override
                    public void onFailure() {
                        showToast("定位权限获取失败");
                    }
                }).request();
                break;
            case R.id.middle_bottom_ezzynow_iv:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_click);
                // Opens the nearby list. Outside operating time it opens the error screen with
                // type 4, with no vehicles it shows a toast, and otherwise it resets to distance
                // order and shows the list.
                new PermissionRequestUtil(this, new PermissionRequestUtil.PermissionCallback() {
                    @Override
                    public void onSuccessful() {
                        //判断是否运营时间
                        if (!DateUtil.isYunYingTime(mAppInitInfoEntity)) {
                            Intent it = new Intent(MainActivity.this, AppErrorActivity.class);
                            it.putExtra("type", "4");
                            startActivity(it);
                        } else if (mVehicleList == null || mVehicleList.size() == 0) {
                            showToast("附近无可用车辆");
                        } else {
                            // Distance order is restored each time the list opens, and the sort
                            // icon is reset to match.
                            currentComparatorMode = true;
                            comparatorVehicleList(true);
                            mMiddleBottomPopCheckIv.setBackgroundResource(R.drawable.home_middle_bottom_pop_sort_icon);
                            refreshUIByModel(VIEW_SEARCH_NOW, -1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        showToast("权限获取失败");
                    }
                }).request();

                break;
            case R.id.middle_bottom_right_iv:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_click);
                // An invisible right panel is opened; otherwise it is closed. Each direction has its
                // own animation and icon.
                if (View.INVISIBLE == mMiddleRightView.getVisibility()) {
                    mMiddleRightView.setVisibility(View.VISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_close_icon);
                    mMiddleRightView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popshow_anim_));
                } else {
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleRightView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pophidden_anim_));
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                }
                break;
            case R.id.middle_right_tv3:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_jieji);
                // Each of the three EZZYGO entries needs login, then looks for an existing order
                // of its type before a booking screen opens.
                if (isUserLogin()) {
                    httpGetMyOrderInfo("EZZYGO");
                }
                break;
            case R.id.middle_right_tv2:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_songji);
                if (isUserLogin()) {
                    httpGetMyOrderInfo("PICK");
                }
                break;
            case R.id.middle_right_tv1:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzygo_morning);
                if (isUserLogin()) {
                    httpGetMyOrderInfo("MEET");
                }
                break;
            case R.id.middle_bottom_pop_iv1:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_back);
                refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                break;
            case R.id.middle_bottom_pop_tv1:
                Intent it = new Intent(this, AppGuideActivity.class);
                it.putExtra(AppGuideActivity.TYPE, AppGuideActivity.TYPE_MAP);
                startActivity(it);
                break;
            case R.id.middle_bottom_pop_iv2:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_sort);
                // Toggles between distance order (true) and mileage order (false), re-sorts, and
                // rebuilds the list with the first vehicle in the new order selected.
                currentComparatorMode = !currentComparatorMode;
                if (currentComparatorMode) {
                    mMiddleBottomPopCheckIv.setBackgroundResource(R.drawable.home_middle_bottom_pop_sort_icon);
                    showToast("按距离排序");
                } else {
                    mMiddleBottomPopCheckIv.setBackgroundResource(R.drawable.home_middle_bottom_pop_sort_pressed_icon);
                    showToast("按续航排序");
                }
                comparatorVehicleList(currentComparatorMode);
                refreshUIByModel(VIEW_SEARCH_NOW, -1);
                break;
            case R.id.middle_top_apply_car_iv:
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_park);
                // The parking fee screen needs an order id from the current order; without one
                // only a server-data error toast is shown.
                if (mVehicleOrderEntity == null || mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.orderInfo == null) {
                    showToast(R.string.server_date_error);
                } else {
                    Intent intent = new Intent(this, AccountParkingFeeActivity.class);
                    intent.putExtra("orderId", mVehicleOrderEntity.data.orderInfo.orderId);
                    startActivity(intent);
                }
                break;
            case R.id.drawer_left_top_iv:
            case R.id.drawer_left_top_tv1:
                if (isUserLogin()) {
                    goActivity(UserInfoActivity.class);
                }
                break;
            case R.id.drawer_left_top_layout2:
                // The member type code picks the target: LX100009 opens the normal account page,
                // LX100002, LX100004 and LX100001 open the VIP page, and LX100006 and any other
                // code only show a toast.
                if (isUserLogin()) {
                    if ("LX100009".equals(getCurrentUser().realmGet$memberTypeCode())) {
                        UmengConfigUtil.doEvent(mContext, UmengConfigUtil.sidebar_tobe_member);
                        startActivity(new Intent(this, AccountNormalInfoActivity.class));
                    } else if ("LX100002".equals(getCurrentUser().realmGet$memberTypeCode()) || "LX100004".equals(getCurrentUser().realmGet$memberTypeCode()) || "LX100001".equals(getCurrentUser().realmGet$memberTypeCode())) {
                        UmengConfigUtil.doEvent(mContext, UmengConfigUtil.member_vip);
                        startActivity(new Intent(this, AccountVipInfoActivity.class));
                    } else if ("LX100006".equals(getCurrentUser().realmGet$memberTypeCode())) {
                        showToast("此功能工作人员暂不开放");
                    } else {
                        showToast("此功能暂不开放");
                    }
                }
                break;
            case R.id.drawer_left_tv3:
                if (isUserLogin()) {
                    // LX100006 members get a toast instead of the account page.
                    if ("LX100006".equals(getCurrentUser().realmGet$memberTypeCode())) {
                        showToast("此功能工作人员暂不开放");
                    } else {
                        goActivity(AccountActivity.class);
                    }
                }
                break;
            case R.id.drawer_left_tv4:
                if (isUserLogin()) {
                    goActivity(TripActivity.class);
                }
                break;
            case R.id.drawer_left_tv5:
                // Help is opened without a login check.
                goActivity(HelpActivity.class);
                break;

            case R.id.drawer_left_tv6:
                if (isUserLogin()) {
                    goActivity(MessageActivity.class);
                }
                break;
            case R.id.drawer_left_tv7:
                showExitUserDialog();
                break;
        }
    }

    /**
     * Handles a relaunch carrying the TYPE extra, after closing the drawer. A missing extra reads
     * as -1 and changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int type = intent.getIntExtra(TYPE, -1);
        LogUtil.e("跳到主界面 入口来源： -->" + type);
        if (mDrawer != null) {
            mDrawer.closeDrawer();
        }
        switch (type) {
            case TYPE_0:
                // TYPE_0 refetches unless a booking is already shown; the refetch then lets the
                // server reply choose the state again.
                if (mCurrentViewModel == VIEW_EZZYNOW_ORDER) {
                    LogUtil.e("不处理模式切换");
                } else {
                    httpGetAppInitOrderInfo(false);
                }
                break;
            case TYPE_1://跳转到进行中订单
                if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                    LogUtil.e("不处理模式切换");
                } else {
                    httpGetAppInitOrderInfo(false);
                }
                break;
            case TYPE_2://跳转到进行中预订订单
            case TYPE_3://跳转用车中订单
                VehicleOrderEntity passedOrder = (VehicleOrderEntity) intent.getSerializableExtra("VehicleOrderEntity");
                // TYPE_2 and TYPE_3 use the passed order only if it has vehicle coordinates, which
                // the walking route needs. Otherwise they refetch, unless a trip in use is already
                // shown.
                if (passedOrder == null || passedOrder.data == null || passedOrder.data.vehicleInfo == null ||
                        TextUtils.isEmpty(passedOrder.data.vehicleInfo.latitude) || TextUtils.isEmpty(passedOrder.data.vehicleInfo.longitude)) {
                    if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                        LogUtil.e("不处理模式切换");
                    } else {
                        httpGetAppInitOrderInfo(false);
                    }
                } else {
                    // Both types show the booked view from the passed order without a server call.
                    mVehicleOrderEntity = passedOrder;
                    refreshUIByModel(VIEW_EZZYNOW_ORDER, -1);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The no-network tip and the operating-time tip share mMiddleTopTipsView.
        // TIPS_CLEAR_YUNYING_TIME clears only the operating-time text.
        if (!AppUtil.isNetworkConnected(mContext)) {
            showTopTipsView(TIPS_NOT_NET);
        }
        if (!DateUtil.isYunYingTime(mAppInitInfoEntity)) {
            showTopTipsView(TIPS_YUNYING_TIME);
        } else {
            showTopTipsView(TIPS_CLEAR_YUNYING_TIME);
        }

        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Marker marker : mMarkerList) {
            marker.remove();
            marker.destroy();
        }
        mMarkerList.clear();
        mMapView.onDestroy();
        BluetoothConnectionUtils.getInstance(this).releaseBlueInfo();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * The map state is written first; the drawer then adds its own state to the same bundle before
     * the base class saves it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(mDrawer.saveInstanceState(outState));
    }

    /**
     * 按当前模式刷新底部视图和地图
     */
    private void refreshUIByModel(int viewModel, int pressPos) {
        // The state is stored before the redraw so the redraw methods, and any listener they
        // trigger, already see it. pressPos is used only for VIEW_SEARCH_SINGLE: NOW always
        // selects index 0 and the other states pass -1.
        this.mCurrentViewModel = viewModel;
        switch (viewModel) {
            case VIEW_SEARCH_NORMAL://启动状态
                refreshMiddleBottomUI(viewModel, -1);
                refreshMiddleMapUI(viewModel, -1);
                break;
            case VIEW_SEARCH_NOW:   //小乖即时状态
                refreshMiddleBottomUI(viewModel, 0);
                refreshMiddleMapUI(viewModel, 0);
                break;
            case VIEW_SEARCH_SINGLE:  //选择一辆车的状态
                refreshMiddleBottomUI(viewModel, pressPos);
                refreshMiddleMapUI(viewModel, pressPos);
                break;
            case VIEW_EZZYNOW_ORDER: //小乖即时预定状态
                refreshMiddleBottomUI(viewModel, -1);
                refreshMiddleMapUI(viewModel, -1);
                break;
            case VIEW_EZZYNOW_USE: //小乖即时用车状态
                refreshMiddleBottomUI(viewModel, -1);
                refreshMiddleMapUI(viewModel, -1);
                break;
            // The two EZZYGO states change only the stored state.
            case VIEW_EZZYGO_ORDER: //小乖GO预定状态
                break;
            case VIEW_EZZYGO_USE: //小乖GO用车状态
                break;
        }
    }

    /**
     * 用车模式改变的时候刷新下部中上背景View
     *
     * @param viewModel
     */
    private void refreshMiddleBottomUI(int viewModel, int pressPos) {
        // The browsing case slides the pop panel out only if it is showing and brings back the
        // bottom buttons. Every other case fills the container first and slides the panel in only
        // if it was GONE, so rebuilding a panel that is already open does not animate again.
        switch (viewModel) {
            case VIEW_SEARCH_NORMAL://启动状态
                if (mMiddleBottomPopView.getVisibility() == View.VISIBLE) {
                    mMiddleBottomView.setVisibility(View.VISIBLE);
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                    mMiddleBottomPopView.setVisibility(View.GONE);
                    // Leaving a panel this way also hides the Bluetooth tip.
                    mHandler.sendEmptyMessage(HANDLER_GONE_BLUETOOTH);
                    mMiddleBottomPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_out));
                }
                mMiddleBottomPopCarIv.setVisibility(View.GONE);
                mMiddleBottomPopCheckIv.setVisibility(View.GONE);
                mMiddleBottomPopCloseIv.setVisibility(View.GONE);
                break;
            case VIEW_SEARCH_NOW:   //小乖即时状态
                // Needs a non-empty mVehicleList, because the red-packet check below reads index
                // 0.
                initPopCarView(mVehicleList);
                if (mMiddleBottomPopView.getVisibility() == View.GONE) {
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                    mMiddleBottomView.setVisibility(View.GONE);
                    mMiddleBottomPopView.setVisibility(View.VISIBLE);
                    mMiddleBottomPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                }
                mMiddleBottomPopCarIv.setVisibility(View.GONE);
                mMiddleBottomPopCheckIv.setVisibility(View.VISIBLE);
                mMiddleBottomPopCloseIv.setVisibility(View.VISIBLE);
                // The area link shows unless the first vehicle's flag is 0; index 0 is the pager's
                // first page, the one shown first.
                if ("0".equals(mVehicleList.get(0).redPacketVehicleFlag)) {
                    mMiddleBottomPopAreaTv.setVisibility(View.GONE);
                } else {
                    mMiddleBottomPopAreaTv.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_SEARCH_SINGLE:  //选择一辆车的状态
                // A one-element list gives the pager a single page for the tapped vehicle;
                // pressPos must be a valid index into mVehicleList.
                List<VehicleInfoEntity.DataBean.VehicleListBean> list = new ArrayList<VehicleInfoEntity.DataBean.VehicleListBean>();
                list.add(mVehicleList.get(pressPos));
                initPopCarView(list);
                if (mMiddleBottomPopView.getVisibility() == View.GONE) {
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                    mMiddleBottomView.setVisibility(View.GONE);
                    mMiddleBottomPopView.setVisibility(View.VISIBLE);
                    mMiddleBottomPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                }
                mMiddleBottomPopCarIv.setVisibility(View.GONE);
                mMiddleBottomPopCheckIv.setVisibility(View.GONE);
                mMiddleBottomPopCloseIv.setVisibility(View.VISIBLE);
                if ("0".equals(mVehicleList.get(pressPos).redPacketVehicleFlag)) {
                    mMiddleBottomPopAreaTv.setVisibility(View.GONE);
                } else {
                    mMiddleBottomPopAreaTv.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_EZZYNOW_ORDER: //小乖即时预定状态
                // Building the order panel also starts its countdown.
                initPopOrderView(mVehicleOrderEntity);
                if (mMiddleBottomPopView.getVisibility() == View.GONE) {
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                    mMiddleBottomView.setVisibility(View.GONE);
                    mMiddleBottomPopView.setVisibility(View.VISIBLE);
                    mMiddleBottomPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                }
                mMiddleBottomPopCarIv.setVisibility(View.GONE);
                mMiddleBottomPopCheckIv.setVisibility(View.GONE);
                mMiddleBottomPopCloseIv.setVisibility(View.GONE);
                mMiddleBottomPopAreaTv.setVisibility(View.GONE);
                break;
            case VIEW_EZZYNOW_USE:   //小乖即时用车状态
                // Building the trip panel also starts the price poll at once.
                initPopUseView(mVehicleOrderEntity);
                if (mMiddleBottomPopView.getVisibility() == View.GONE) {
                    mMiddleRightView.setVisibility(View.INVISIBLE);
                    mMiddleBottomRightIv.setImageResource(R.drawable.home_ezzygo_default_icon);
                    mMiddleBottomView.setVisibility(View.GONE);
                    mMiddleBottomPopView.setVisibility(View.VISIBLE);
                    mMiddleBottomPopView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                }
                // Bluetooth is checked 5 seconds after the trip view appears, and the tip shows
                // only if Bluetooth is still off at that point.
                mHandler.sendEmptyMessageDelayed(HANDLER_VISIBLE_BLUETOOTH, 5000);
                mMiddleBottomPopCarIv.setVisibility(View.VISIBLE);
                mMiddleBottomPopCheckIv.setVisibility(View.GONE);
                mMiddleBottomPopCloseIv.setVisibility(View.GONE);
                mMiddleBottomPopAreaTv.setVisibility(View.GONE);
                break;
            case VIEW_EZZYGO_ORDER: //小乖GO预定状态

                break;
            case VIEW_EZZYGO_USE:    //小乖GO用车状态

                break;
        }
    }


    /**
     * 用车模式改变的时候刷新地图
     *
     * @param viewModel
     */
    public void refreshMiddleMapUI(int viewModel, final int pressPos) {

        // Every call rebuilds the map from scratch: it clears all overlays and the marker list,
        // then draws the own location, the operation area and the content of the given state, in
        // that order.
        if (mAMap != null) {
            mAMap.clear();
        }

        if (mMarkerList != null) {
            mMarkerList.clear();
        }

        //添加自己的位置点
        if (mLocationPoint != null) {
            // The own-location marker gets index -1, so the marker click listener ignores taps on
            // it.
            Marker locationMarker = mAMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng2(mLocationPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.home_middle_title_location_icon)));
            locationMarker.setObject(String.valueOf(-1));
            mMarkerList.add(locationMarker);
        }

        // Redrawn here because clear removed it along with everything else.
        AMapUtil.drawYunYingArea(mAMap);

        switch (viewModel) {
            case VIEW_SEARCH_NORMAL://启动状态
            case VIEW_SEARCH_NOW:  //小乖即时状态
            case VIEW_SEARCH_SINGLE:  //选择一辆车的状态
                // With no vehicles only the location and the area are drawn, and the camera does
                // not move.
                if (mVehicleList == null || mVehicleList.size() == 0) {
                    break;
                }
                //循环添加车辆的位置点
                BitmapDescriptor carBmp0 = BitmapDescriptorFactory.fromResource(R.drawable.home_car_normal_icon);
                // Icons are created once per redraw and shared by all markers. pvFlag 0 picks by
                // red-packet flag: 0 normal, 1 silver, 2 golden, any other value normal. Any other
                // pvFlag gets an icon rendered from a custom layout.
                BitmapDescriptor carBmp1 = BitmapDescriptorFactory.fromResource(R.drawable.home_car_silver_icon);
                BitmapDescriptor carBmp2 = BitmapDescriptorFactory.fromResource(R.drawable.home_car_golden_icon);
                BitmapDescriptor pressedCarBmp = BitmapDescriptorFactory.fromResource(R.drawable.home_car_pressed_icon);
                for (int i = 0; i < mVehicleList.size(); i++) {
                    // The selected vehicle is skipped here and added after the loop, so it is
                    // drawn on top and is the last entry in mMarkerList, which the drop animation
                    // below relies on.
                    if (pressPos == i) {
                        continue;
                    }
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.setFlat(true);//设置marker平贴地图效果 
                    // Anchored at bottom center, so the tip of the icon sits on the coordinate.
                    markerOptions.anchor(0.5f, 1);
                    if ("0".equals(mVehicleList.get(i).pvFlag)) {
                        if ("0".equals(mVehicleList.get(i).redPacketVehicleFlag)) {
                            markerOptions.icon(carBmp0);
                        } else if ("1".equals(mVehicleList.get(i).redPacketVehicleFlag)) {
                            markerOptions.icon(carBmp1);
                        } else if ("2".equals(mVehicleList.get(i).redPacketVehicleFlag)) {
                            markerOptions.icon(carBmp2);
                        } else {
                            markerOptions.icon(carBmp0);
                        }
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(getCustomBitMap())));
                    }
                    // Coordinates are strings in the vehicle data and are parsed here, so each
                    // vehicle needs both values as numbers.
                    markerOptions.position(new LatLng(Double.parseDouble(mVehicleList.get(i).latitude), Double.parseDouble(mVehicleList.get(i).longitude)));
                    Marker marker = mAMap.addMarker(markerOptions);
                    // The index stored here is what the marker click listener parses back into a
                    // list position.
                    marker.setObject(String.valueOf(i));
                    mMarkerList.add(marker);
                }
                //被选中的车添加到地图
                if (pressPos > -1 && pressPos < mVehicleList.size()) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.setFlat(true);//设置marker平贴地图效果
                    markerOptions.anchor(0.5f, 1);
                    if ("0".equals(mVehicleList.get(pressPos).pvFlag)) {
                        markerOptions.icon(pressedCarBmp);
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtil.convertViewToBitmap(getCustomBitMap())));
                    }
                    markerOptions.position(new LatLng(Double.parseDouble(mVehicleList.get(pressPos).latitude), Double.parseDouble(mVehicleList.get(pressPos).longitude)));
                    Marker marker = mAMap.addMarker(markerOptions);
                    marker.setObject(String.valueOf(pressPos));
                    mMarkerList.add(marker);
                }
                // Browsing centers on the user: zoom 13 on the first redraw, the current zoom
                // after that.
                if (viewModel == VIEW_SEARCH_NORMAL) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng2(mLocationPoint), getMapZoomLevel()));
                }

                // Both selection states animate. NOW passes 0 and SINGLE passes the tapped index,
                // and the list is non-empty here, so pressPos is a valid index.
                if (viewModel == VIEW_SEARCH_NOW || viewModel == VIEW_SEARCH_SINGLE) {
                    //设置动画效果
                    int mapLevel = Integer.parseInt(String.valueOf(new BigDecimal(mAMap.getCameraPosition().zoom).setScale(0, BigDecimal.ROUND_HALF_UP)));

                    // The camera keeps its zoom and moves south of the vehicle by SCALE for that
                    // zoom rounded half up. Zoom 14.5 rounds to 15, so the target is 0.0075
                    // degrees below the vehicle's latitude.
                    final LatLng cameraTarget = new LatLng(Double.parseDouble(mVehicleList.get(pressPos).latitude) - SCALE[mapLevel], Double.parseDouble(mVehicleList.get(pressPos).longitude));
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraTarget, mAMap.getCameraPosition().zoom);
                    mAMap.animateCamera(cameraUpdate);

                    final LatLng markerLatLng = new LatLng(Double.parseDouble(mVehicleList.get(pressPos).latitude), Double.parseDouble(mVehicleList.get(pressPos).longitude));
                    final long start = SystemClock.uptimeMillis();
                    Projection proj = mAMap.getProjection();
                    // The start point is 100 screen pixels above the marker, converted back to map
                    // coordinates with the current projection.
                    Point startPoint = proj.toScreenLocation(markerLatLng);
                    startPoint.offset(0, -100);
                    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
                    // The selected marker, because it was added last.
                    final Marker marker = mMarkerList.get(mMarkerList.size() - 1);
                    final Handler handler = mHandler;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            long elapsed = SystemClock.uptimeMillis() - start;
                            // Elapsed time over 1500 ms gives the input fraction: at 750 ms it is
                            // 0.5. The output t blends the two points, with t = 0 at the start
                            // point and t = 1 on the vehicle.
                            float t = mInterpolator.getInterpolation((float) elapsed / MAP_MARK_ANIM_TIME);
                            double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                            double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                            marker.setPosition(new LatLng(lat, lng));
                            if (t < 1.0) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            }
                        }
                    });
                }
                break;
            case VIEW_EZZYNOW_ORDER: //小乖即时预定状态
                // The booked view draws a walking route to the vehicle instead of vehicle markers;
                // the result arrives in the listener set up in goSearchRoute.
                goSearchRoute();
                break;
            case VIEW_EZZYNOW_USE: //小乖即时用车状态
                if (viewModel == VIEW_EZZYNOW_USE) {
                    // Vehicles with red-packet flag 1 or 2 also get their reward area drawn.
                    if (mVehicleOrderEntity != null && ("1".equals(mVehicleOrderEntity.data.vehicleInfo.redPacketVehicleFlag) || "2".equals(mVehicleOrderEntity.data.vehicleInfo.redPacketVehicleFlag))) {
                        AMapUtil.drawHongBaoArea(mAMap);
                    }
                }

                // The trip view moves the camera to a fixed point at zoom 11.1, shifted south by
                // SCALE[12], which is 0.045 degrees.
                int mapLevel = 12;

                //设置动画效果
                final LatLng cameraTarget = new LatLng(39.908692 - SCALE[mapLevel], 116.397477);
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, 11.1f));
                break;
            case VIEW_EZZYGO_ORDER: //小乖GO预定状态

                break;
            case VIEW_EZZYGO_USE: //小乖GO用车状态

                break;
        }
    }

    /**
     * 初始化popView里面的车
     *
     * @param list
     */
    private void initPopCarView(List<VehicleInfoEntity.DataBean.VehicleListBean> list) {

        // A null or empty list returns early and leaves the previous container content in place.
        if (list == null || list.size() == 0) {
            return;
        }

        // Inflated fresh on each call; the container is emptied and receives this view at the end.
        View carView = getLayoutInflater().inflate(R.layout.activity_main_pop_car, null);
        WrapContentHeightViewPager viewPager = (WrapContentHeightViewPager) carView.findViewById(R.id.viewpager);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final VehicleInfoEntity.DataBean.VehicleListBean vehicleListBean = list.get(i);
            View view = getLayoutInflater().inflate(R.layout.activity_main_pop_car_item, null);
            final TextView vehicleNoTv = (TextView) view.findViewById(R.id.rl0_tv1);
            TextView vehicleModelTv = (TextView) view.findViewById(R.id.rl0_tv2);

            TextView mileageTv = (TextView) view.findViewById(R.id.rl1_ll1_tv);
            TextView distanceTv = (TextView) view.findViewById(R.id.rl1_ll2_tv);

            TextView walkTimeTv = (TextView) view.findViewById(R.id.tv5);
            TextView positionTv = (TextView) view.findViewById(R.id.tv6);

            ImageView brandIv = (ImageView) view.findViewById(R.id.ll2_iv1);
            ImageView hongBaoIv = (ImageView) view.findViewById(R.id.ll2_iv2);
            MainXuHangView xuhangView = (MainXuHangView) view.findViewById(R.id.xuhang);

            vehicleNoTv.setText(vehicleListBean.vehicleNo);
            vehicleModelTv.setText(String.format("车型：%s", vehicleListBean.vehicleModel));

            // ratio is a fraction string: 0.5 becomes 50 for the range bar. An empty ratio leaves
            // the bar as inflated.
            if (!TextUtils.isEmpty(vehicleListBean.ratio)) {
                xuhangView.setProgressCount((int) (Float.parseFloat(vehicleListBean.ratio) * 100));
            }

            mileageTv.setText(String.format("%sKM", vehicleListBean.mileage));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // distance is divided by 1000 and shown with two decimals, so 1234 is shown as 1.23KM.
            distanceTv.setText(String.format("%sKM", decimalFormat.format(vehicleListBean.distance / 1000f)));
            walkTimeTv.setText(String.format("%s分钟", vehicleListBean.walkTime));
            positionTv.setText(vehicleListBean.vehiclePosition);

            // subType bmwi3 gets the BMW badge; every other value gets the other brand badge.
            if ("bmwi3".equals(vehicleListBean.subType)) {
                brandIv.setImageResource(R.drawable.home_bmw_icon);
            } else {
                brandIv.setImageResource(R.drawable.home_audi_icon);
            }

            if ("0".equals(vehicleListBean.redPacketVehicleFlag)) {
                hongBaoIv.setVisibility(View.GONE);
            } else if ("1".equals(vehicleListBean.redPacketVehicleFlag)) {
                hongBaoIv.setImageResource(R.drawable.home_hongbao_1_icon);
                hongBaoIv.setVisibility(View.VISIBLE);
            } else if ("2".equals(vehicleListBean.redPacketVehicleFlag)) {
                hongBaoIv.setImageResource(R.drawable.home_hongbao_2_icon);
                hongBaoIv.setVisibility(View.VISIBLE);
            } else {
                hongBaoIv.setVisibility(View.GONE);
            }
            hongBaoIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHongBaoWebPage();
                }
            });


            // Booking needs login, driving verification and VIP, checked left to right; the
            // booking request is sent only when all three return true.
            view.findViewById(R.id.app_guide_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_book);
                    if (isUserLogin() && isDrivingVerify() && isUserBuyVip()) {
                        clickOrderCar(vehicleListBean);
                    }
                }
            });
            views.add(view);
        }
        ViewPageAdapter adapter = new ViewPageAdapter(views);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Keeps up to 10 pages on each side of the current one alive, so swiping through a short
        // list does not inflate pages again.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping redraws the map with the new page's index selected, without changing
            // mCurrentViewModel. The area link follows the flag of the vehicle on that page.
            @Override
            public void onPageSelected(int position) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.ezzynow_slide);
                refreshMiddleMapUI(VIEW_SEARCH_NOW, position);
                if (mMiddleBottomPopView.getVisibility() == View.VISIBLE) {
                    if ("0".equals(list.get(position).redPacketVehicleFlag)) {
                        mMiddleBottomPopAreaTv.setVisibility(View.GONE);
                    } else {
                        mMiddleBottomPopAreaTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The empty listener makes the panel consume taps, so they do not reach the map below it.
        carView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mMiddleBottomPopContainer.removeAllViews();
        mMiddleBottomPopContainer.addView(carView);
    }

    /**
     * 初始化popView里面的订单
     *
     * @param entity
     */
    private void initPopOrderView(final VehicleOrderEntity entity) {
        // Builds the booked-order panel. entity.data with vehicleInfo, imgInfo and orderInfo must
        // be present, because they are read without checks.
        View orderView = getLayoutInflater().inflate(R.layout.activity_main_pop_order, null);

        TextView view = (TextView) orderView.findViewById(R.id.rl0_tv1);
        TextView view1 = (TextView) orderView.findViewById(R.id.rl0_tv2);

        TextView vehicleNoTv = (TextView) orderView.findViewById(R.id.rl1_ll1_tv);
        TextView positionTv = (TextView) orderView.findViewById(R.id.rl1_ll2_tv);

        Button cancelBtn = (Button) orderView.findViewById(R.id.rl0_btn1);
        Button naviBtn = (Button) orderView.findViewById(R.id.rl0_btn2);

        Button flashBtn = (Button) orderView.findViewById(R.id.ll3_btn1);
        Button unlockBtn = (Button) orderView.findViewById(R.id.ll3_btn2);

        final CBProgressBar bar = (CBProgressBar) orderView.findViewById(R.id.rl1_pb);
        View ivLayout = orderView.findViewById(R.id.ll2);
        ImageView hongBaoIv = (ImageView) orderView.findViewById(R.id.rl1_ll1_iv);
        ImageView iv1 = (ImageView) orderView.findViewById(R.id.ll2_iv1);
        ImageView iv2 = (ImageView) orderView.findViewById(R.id.ll2_iv2);
        ImageView iv3 = (ImageView) orderView.findViewById(R.id.ll2_iv3);

        // Flag 0 hides the red-packet icon and flags 1 and 2 pick their own icons; any other value
        // leaves the icon as inflated.
        if ("0".equals(entity.data.vehicleInfo.redPacketVehicleFlag)) {
            hongBaoIv.setVisibility(View.GONE);
        } else if ("1".equals(entity.data.vehicleInfo.redPacketVehicleFlag)) {
            hongBaoIv.setImageResource(R.drawable.home_hongbao_1_icon);
            hongBaoIv.setVisibility(View.VISIBLE);
        } else if ("2".equals(entity.data.vehicleInfo.redPacketVehicleFlag)) {
            hongBaoIv.setImageResource(R.drawable.home_hongbao_2_icon);
            hongBaoIv.setVisibility(View.VISIBLE);
        }
        hongBaoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goHongBaoWebPage();
            }
        });

        vehicleNoTv.setText(entity.data.vehicleInfo.vehicleNo);
        positionTv.setText(entity.data.vehicleInfo.vehiclePosition);

        // Only lists of 1, 2 or 3 photo URLs fill the image views, but any non-empty list makes
        // the row visible.
        if (entity.data.imgInfo.urls != null && entity.data.imgInfo.urls.size() != 0) {
            if (entity.data.imgInfo.urls.size() == 1) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                GlideImageLoader.loadSmallImage(this, iv1, entity.data.imgInfo.urls.get(0));
            } else if (entity.data.imgInfo.urls.size() == 2) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                GlideImageLoader.loadSmallImage(this, iv1, entity.data.imgInfo.urls.get(0));
                GlideImageLoader.loadSmallImage(this, iv2, entity.data.imgInfo.urls.get(1));
            } else if (entity.data.imgInfo.urls.size() == 3) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.VISIBLE);
                GlideImageLoader.loadSmallImage(this, iv1, entity.data.imgInfo.urls.get(0));
                GlideImageLoader.loadSmallImage(this, iv2, entity.data.imgInfo.urls.get(1));
                GlideImageLoader.loadSmallImage(this, iv3, entity.data.imgInfo.urls.get(2));
            }
            ivLayout.setVisibility(View.VISIBLE);
        } else {
            ivLayout.setVisibility(View.GONE);
        }


        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.booking_cancel);
                // remainCount is the number of cancellations left today, shown in the confirmation
                // text.
                clickCancleOrder(entity.data.orderInfo.orderId, entity.data.orderInfo.remainCount);
            }
        });

        naviBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.booking_guidance);
                Intent intent = new Intent(MainActivity.this, RouteNaviActivity.class);
                // Navigation runs from the user's position to the vehicle in mVehicleOrderEntity,
                // both read when the button is tapped.
                intent.putExtra("start", new NaviLatLng(mLocationPoint.latitude, mLocationPoint.longitude));
                intent.putExtra("end", new NaviLatLng(Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.latitude), Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.longitude)));
                startActivity(intent);
            }
        });

        flashBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShuangShan(entity.data.orderInfo.orderId);
            }
        });

        unlockBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.booking_unlock);
                clickYongCheKaiSuo(entity.data.orderInfo.orderId);
            }
        });
        iv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOrderPic(0, entity.data.imgInfo.urls, entity.data.vehicleInfo.vehiclePosition);
            }
        });
        iv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOrderPic(1, entity.data.imgInfo.urls, entity.data.vehicleInfo.vehiclePosition);
            }
        });
        iv3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOrderPic(2, entity.data.imgInfo.urls, entity.data.vehicleInfo.vehiclePosition);
            }
        });
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The pending tick is removed first so only one countdown chain runs. The first tick
        // arrives after one second and carries remainTime.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
        }
        Message message = mHandler.obtainMessage(HANDLER_UPDATE_PROGRESS);
        message.arg1 = entity.data.orderInfo.remainTime;
        mHandler.sendMessageDelayed(message, 1000);

        mMiddleBottomPopContainer.removeAllViews();
        mMiddleBottomPopContainer.addView(orderView);
    }

    private void initPopUseView(final VehicleOrderEntity entity) {
        // Builds the trip panel and keeps its price views in fields so the poll in MyHandler can
        // update them.
        View orderView = getLayoutInflater().inflate(R.layout.activity_main_pop_use, null);
        mMiddleBottomPopUseTotalTv = (TextView) orderView.findViewById(R.id.rl0_tv1);
        mMiddleBottomPopUseDurationTv = (TextView) orderView.findViewById(R.id.rl0_tv2);

        mMiddleBottomPopUseMileTv = (TextView) orderView.findViewById(R.id.rl1_ll1_tv);
        mTotalAmount = 0D;

        Button lockBtn = (Button) orderView.findViewById(R.id.rl0_btn1);
        Button unlockBtn = (Button) orderView.findViewById(R.id.rl0_btn2);
        Button finishBtn = (Button) orderView.findViewById(R.id.ll3_btn1);

        mMiddleBottomPopUseTotalTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the total toggles it: text containing 元 switches to the plate number (or
                // an error text if that is empty), any other text switches back to the last polled
                // amount.
                if (mMiddleBottomPopUseTotalTv.getText().toString().contains("元")) {
                    if (!TextUtils.isEmpty(entity.data.vehicleInfo.vehicleNo)) {
                        mMiddleBottomPopUseTotalTv.setText(entity.data.vehicleInfo.vehicleNo);
                    } else {
                        mMiddleBottomPopUseTotalTv.setText("数据出错");
                    }

                } else {
                    mMiddleBottomPopUseTotalTv.setText(StringUtil.getMoneyStr(mTotalAmount));
                }
            }
        });

        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_lock);
                clickXingCheGuanSuo(entity.data.orderInfo.orderId);
            }
        });
        unlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_unlock);
                clickXingCheKaiSuo(entity.data.orderInfo.orderId);
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_finish);
                clickFinishOrder();
            }
        });
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The first price request goes out at once, and the rest follow every 60 seconds.
        mHandler.sendEmptyMessage(HANDLER_UPDATE_MONEY);

        mMiddleBottomPopContainer.removeAllViews();
        mMiddleBottomPopContainer.addView(orderView);
    }

    /**
     * 获取订单信息
     *
     * @param isOrderCar 是不是预定车辆
     */
    private void httpGetOrderInfo(final boolean isOrderCar) {
        // Needs mAppInitOrderEntity.data.orderInfo with an orderId. The reply picks the state:
        // 01003001 with coordinates books, 01003002 switches to the trip, 01003004 stays browsing
        // with an unpaid notice, and anything else refetches the init order info.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", mAppInitOrderEntity.data.orderInfo.orderId);

        OkGo.get(Constant.HTTP_URL_ORDER_INFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("获取订单信息 -->" + s);
                        mVehicleOrderEntity = GsonUtil.parseJsonWithGson(s, VehicleOrderEntity.class);
                        if (mVehicleOrderEntity != null) {
                            if ("10000".equals(mVehicleOrderEntity.status)) {
                                // Coordinates are required because the booked view draws a route
                                // to them. 01003001 without them falls to the last branch and
                                // refetches.
                                if ("01003001".equals(mVehicleOrderEntity.data.orderInfo.statusX) && !TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.latitude) && !TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.longitude)) {
                                    LogUtil.e("切换预订状态成功-->");
                                    if (!TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.latitude) && !TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.longitude)) {
                                        LogUtil.e("切换预订状态成功-->");
                                        refreshUIByModel(VIEW_EZZYNOW_ORDER, -1);
                                    } else {
                                        showToast("切换预订状态失败(车辆数据异常)");
                                    }
                                } else if ("01003002".equals(mVehicleOrderEntity.data.orderInfo.statusX)) {
                                    // A booking that is now in use no longer counts down.
                                    if (mHandler != null) {
                                        mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                                    }
                                    refreshUIByModel(VIEW_EZZYNOW_USE, -1);
                                } else if ("01003004".equals(mVehicleOrderEntity.data.orderInfo.statusX)) {
                                    LogUtil.e("切换未支付状态成功-->");
                                    // isOrderCar is true when this follows a booking attempt, so
                                    // the unpaid order gets a dialog; otherwise it gets a top tip.
                                    if (isOrderCar) {
                                        showNoFinishOrderDialog(mVehicleOrderEntity.data.orderInfo.orderId);
                                    } else {
                                        showTopTipsView(TIPS_NOT_ORDER);
                                    }
                                    refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                                } else {
                                    LogUtil.e("切换失败,未知状态 重新获取订单信息-->");
                                    httpGetAppInitOrderInfo(isOrderCar);
                                }
                            } else {
                                // Any status other than 10000 goes back to browsing and passes the
                                // code and message to doErrorCode.
                                refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                                doErrorCode(mVehicleOrderEntity.status, mVehicleOrderEntity.msg);
                            }
                        } else {
                            LogUtil.e("获取订单失败 -->");
                            showToast("获取订单失败,稍后重试");
                            refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast("获取订单失败,稍后重试");
                        // A network error also falls back to browsing.
                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                        LogUtil.e("获取订单 onError -->" + e.toString());
                    }
                });

    }

    /**
     * 获取AppInitOrderInfo
     *
     * @param isOrderCar 是不是预定车辆
     */
    private void httpGetAppInitOrderInfo(final boolean isOrderCar) {
        // Loads the member's order info, saves the raw JSON under initOrderInfo, and continues
        // into httpGetOrderInfo. On success the loading dialog stays open; the order-detail
        // callbacks close it.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        OkGo.get(Constant.HTTP_URL_MEMBER_GET_ORDER_INITINFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("onSuccess -->" + s);
                        AppInitOrderInfoEntity entity = GsonUtil.parseJsonWithGson(s, AppInitOrderInfoEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                SharedPrefUtil.saveString(mContext, "initOrderInfo", s);
                                mAppInitOrderEntity = entity;
                                httpGetOrderInfo(isOrderCar);
                            } else {
                                closeDialog();
                                showToast(entity.msg);
                            }
                        } else {
                            closeDialog();
                            showToast(R.string.server_date_error);
                            LogUtil.e("服务器数据异常-->");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e("onError -->" + e.toString());
                    }
                });
    }

    /**
     * Posts a booking. 10000 shows the booked panel. 10008, or a message containing the
     * pending-order text, shows the unpaid-order dialog when the reply holds an order id, and
     * otherwise refetches with isOrderCar true so httpGetOrderInfo shows the dialog.
     */
    private void clickOrderCar(final VehicleInfoEntity.DataBean.VehicleListBean vehicleListBean) {

        showDialog();
        OkGo.post(Constant.HTTP_URL_ORDER_CREATE)
                .tag(this)
                .params("ver", String.valueOf(AppConfig.VERSION_CODE))
                .params("tokenId", getCurrentUser().realmGet$tokenId())
                .params("memberId", getCurrentUser().realmGet$memberId())
                .params("device", AppConfig.DEVICE_TYPE)
                .params("deviceNo", AppConfig.DEVICE_NO)
                .params("deviceModel", AppConfig.DEVICE_MODEL)
                .params("appVersion", String.format("%s,%s", AppConfig.DEVICE_BUILD_VERSION, AppConfig.VERSION_NAME))
                .params("vehicleId", vehicleListBean.vehicleId)
                .params("userStartLl", mLocationPoint.longitude + "," + mLocationPoint.latitude)
                .params("userPosition", mLocationPoint.address)
                .params("vehicleStartLl", vehicleListBean.longitude + "," + vehicleListBean.latitude)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("订车信息 -->" + s);
                        VehicleOrderEntity vehicleOrderEntity = GsonUtil.parseJsonWithGson(s, VehicleOrderEntity.class);
                        if (vehicleOrderEntity != null) {
                            if ("10000".equals(vehicleOrderEntity.status)) {
                                LogUtil.e("订车成功-->");
                                mVehicleOrderEntity = vehicleOrderEntity;
                                refreshUIByModel(VIEW_EZZYNOW_ORDER, -1);
                            } else if ("10008".equals(vehicleOrderEntity.status) || vehicleOrderEntity.msg.contains("您还有未完成的订单")) {//您还有未完成的订单，请支付后再预定
                                if (vehicleOrderEntity.data == null || vehicleOrderEntity.data.orderInfo == null || TextUtils.isEmpty(vehicleOrderEntity.data.orderInfo.orderId)) {
                                    httpGetAppInitOrderInfo(true);
                                } else {
                                    showNoFinishOrderDialog(vehicleOrderEntity.data.orderInfo.orderId);
                                }
                            } else {
                                doErrorCode(vehicleOrderEntity.status, vehicleOrderEntity.msg);
                            }
                        } else {
                            showToast("订车出错");
                            LogUtil.e("订车出错 -->");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                        LogUtil.e("订车出错 onError -->" + e.toString());
                    }
                });
    }

    /**
     * 取消订单
     */
    private void clickCancleOrder(final String orderId, int remainCount) {
        // Cancelling needs a confirmation. After success a second dialog appears, and the
        // countdown stops and browsing resumes only when that dialog is tapped.
        CommonDialogUtil.showNoTitleDialog(this, String.format("确定取消用车订单？当日还可取消 %d 次", remainCount), new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.cancel_yes);
                showDialog();
                HashMap<String, String> params = getHttpDataMap();
                params.put("orderId", orderId);
                OkGo.get(Constant.HTTP_URL_ORDER_CANCEL + HttpUtil.getParams(params))
                        .tag(this)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                closeDialog();
                                LogUtil.e("取消订单 -->" + s);
                                BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                                if (entity != null) {
                                    if ("10000".equals(entity.status)) {
                                        LogUtil.e("取消订单成功-->");
                                        CommonDialogUtil.showNoTitleDialog(MainActivity.this, "取消成功", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (mHandler != null) {
                                                    mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                                                }
                                                refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                                            }
                                        });

                                    } else {
                                        doErrorCode(entity.status, entity.msg);
                                    }
                                } else {
                                    LogUtil.e("取消订单失败 -->");
                                    showToast("取消订单失败");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                closeDialog();
                                showToast(R.string.http_no_net_tip);
                                LogUtil.e("取消订单 onError -->" + e.toString());
                            }
                        });
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.cancel_no);
            }
        });

    }

    /**
     * 用车模式：开锁
     */
    private void clickYongCheKaiSuo(final String orderId) {
        // Unlocking a booked vehicle needs isFanWeiFor500. Success stops the countdown and
        // switches to the trip view; any other reply offers to call support.
        if (!isFanWeiFor500()) {
            showToast("距离目标车辆太远，请您走到附近操作");
        } else {
            showDialog();
            HashMap<String, String> params = getHttpDataMap();
            params.put("orderId", orderId);
            OkGo.get(Constant.HTTP_URL_ORDER_VEHICLES_OPEN_DOOR_USE + HttpUtil.getParams(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            closeDialog();
                            LogUtil.e("开锁->" + s);
                            BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                            if (entity != null && "10000".equals(entity.status)) {
                                LogUtil.e("开锁成功->");
                                showToast("开锁成功");
                                if (mHandler != null) {
                                    mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                                }
                                refreshUIByModel(VIEW_EZZYNOW_USE, -1);
                            } else {
                                showKaiSuoFailDialog();
                                LogUtil.e("开锁失败 -->");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeDialog();
                            showToast(R.string.http_no_net_tip);
                            LogUtil.e("开锁失败 onError -->" + e.toString());
                        }
                    });
        }
    }

    /**
     * 行驶过程中开锁
     */
    private void clickXingCheKaiSuo(final String orderId) {
        // The counter and the result for openDoor are reset here, so the first of the Bluetooth
        // and network results for this tap is the one reported.
        mOpenDoor = 0;
        mOpenSuccess = false;
        showDialog();
        //先连接蓝牙
        if (!BluetoothConnectionUtils.getInstance(this).checkBlueIsOpen() ||
                mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.blueInfo == null || mVehicleOrderEntity.data.blueInfo.btInfo == null) {
            LogUtil.e("==clickXingCheKaiSuo===");
            // Neither Bluetooth nor the network can be used here, so the dialog closes without a
            // message.
            if (!AppUtil.isNetworkConnected(this)) {
                closeDialog();
                return;
            }
        } else {
            // A blank btName with an sn becomes EZZY_ plus the sn, so sn 1234 gives EZZY_1234.
            if (TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.btName) && !TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.sn)) {
                mVehicleOrderEntity.data.blueInfo.btInfo.btName = String.format("EZZY_%s", mVehicleOrderEntity.data.blueInfo.btInfo.sn);
            }
            LogUtil.e("==checkBlueIsOpen===");
            // Bluetooth and the network request run at the same time, and whichever calls openDoor
            // first decides the toast.
            BluetoothConnectionUtils.getInstance(this).openDoor(mVehicleOrderEntity.data.blueInfo.btInfo.btName, mVehicleOrderEntity.data.blueInfo.btInfo.bid, mVehicleOrderEntity.data.blueInfo.expireTime, new BluetoothControlListener() {
                @Override
                public void onSuccess(String message) {
                    LogUtil.e(message);
                    mOpenSuccess = true;
                    openDoor();
                }

                @Override
                public void onFail(String message) {
                    LogUtil.e(message);
                    openDoor();
                }
            });
        }


        // The range check runs after Bluetooth has started, so out of range it is only the network
        // request that is skipped.
        if (!isFanWeiFor500()) {
            showToast("距离目标车辆太远，请您走到附近操作");
            closeDialog();
        } else if (AppUtil.isNetworkConnected(this)) {

            HashMap<String, String> params = getHttpDataMap();
            params.put("orderId", orderId);
            // Each action on this endpoint sends its own type code: this one for unlock, 050001003
            // in clickXingCheGuanSuo and 050001001 in clickShuangShan.
            params.put("type", "050001002");
            OkGo.get(Constant.HTTP_URL_ORDER_VEHICLES_CTRLCARWHILE + HttpUtil.getParams(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            closeDialog();
                            LogUtil.e("开锁 -->" + s);
                            BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                            if (entity != null) {
                                if ("10000".equals(entity.status)) {
                                    LogUtil.e("开锁成功 -->");
                                    mOpenSuccess = true;
                                    openDoor();
                                } else {
                                    openDoor();
                                    doErrorCode(entity.status, entity.msg);
                                }
                            } else {
                                LogUtil.e("开锁失败 -->");
                                openDoor();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A network error counts as a failed result for openDoor.
                            openDoor();
                            LogUtil.e("开锁失败 onError -->" + e.toString());
                        }
                    });
        }
    }

    /**
     * 行驶过程中关锁
     */
    private void clickXingCheGuanSuo(final String orderId) {
        // Mirrors clickXingCheKaiSuo for locking: counter and flag reset, Bluetooth closeDoor,
        // then the network request, with closeDoor reporting only the first result.
        mCloseDoor = 0;
        mCloseSuccess = false;
        showDialog();
        //先连接蓝牙
        if (!BluetoothConnectionUtils.getInstance(this).checkBlueIsOpen() ||
                mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.blueInfo == null || mVehicleOrderEntity.data.blueInfo.btInfo == null) {
            if (!AppUtil.isNetworkConnected(this)) {
                closeDialog();
                return;
            }
        } else {
            if (TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.btName) && !TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.sn)) {
                mVehicleOrderEntity.data.blueInfo.btInfo.btName = String.format("EZZY_%s", mVehicleOrderEntity.data.blueInfo.btInfo.sn);
            }
            BluetoothConnectionUtils.getInstance(this).closeDoor(mVehicleOrderEntity.data.blueInfo.btInfo.btName, mVehicleOrderEntity.data.blueInfo.btInfo.bid, mVehicleOrderEntity.data.blueInfo.expireTime, new BluetoothControlListener() {
                @Override
                public void onSuccess(String message) {
                    LogUtil.e("蓝牙关锁成功");
                    mCloseSuccess = true;
                    closeDoor();
                }

                @Override
                public void onFail(String message) {
                    LogUtil.e(message);
                    closeDoor();
                }
            });
        }

        if (!isFanWeiFor500()) {
            showToast("距离目标车辆太远，请您走到附近操作");
            closeDialog();
        } else if (AppUtil.isNetworkConnected(this)) {
            HashMap<String, String> params = getHttpDataMap();
            params.put("orderId", orderId);
            params.put("type", "050001003");
            OkGo.get(Constant.HTTP_URL_ORDER_VEHICLES_CTRLCARWHILE + HttpUtil.getParams(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtil.e("关锁->" + s);
                            BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                            if (entity != null) {
                                if ("10000".equals(entity.status)) {
                                    mCloseSuccess = true;
                                    closeDoor();

                                } else {
                                    closeDoor();
                                    doErrorCode(entity.status, entity.msg);
                                }
                            } else {
                                closeDoor();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The network-error toast is shown here as well as the failure toast
                            // from closeDoor when this result arrives first.
                            showToast(R.string.http_no_net_tip);
                            closeDoor();
                            LogUtil.e("关锁失败 onError -->" + e.toString());
                        }
                    });
        }
    }

    /**
     * Counts results for this tap; only the first, which brings the count to 1, shows a toast and
     * closes the dialog. Example: Bluetooth fails first, count 1, so the failure toast shows even
     * if the network succeeds later at count 2.
     */
    private void closeDoor() {
        mCloseDoor++;
        if (mCloseDoor <= 1) {
            if (mCloseSuccess) {
                showToast("关锁成功");
                closeDialog();
            } else {
                showToast("关锁失败");
                closeDialog();
            }
        }
    }

    /**
     * Same first-result rule for unlocking; a later result that sets mOpenSuccess does not change
     * the toast already shown.
     */
    private void openDoor() {
        mOpenDoor++;
        if (mOpenDoor <= 1) {
            if (mOpenSuccess) {
                showToast("开锁成功");
                closeDialog();
            } else {
                showToast("开锁失败");
                closeDialog();
            }
        }
    }

    /**
     * 用车模式：鸣笛双闪
     */
    private void clickShuangShan(final String orderId) {
        // Flash and horn go only through the network, after the same range check.
        if (!isFanWeiFor500()) {
            showToast("距离目标车辆太远，请您走到附近操作");
        } else {
            showDialog();
            HashMap<String, String> params = getHttpDataMap();
            params.put("orderId", orderId);
            params.put("type", "050001001");
            OkGo.get(Constant.HTTP_URL_ORDER_VEHICLES_CTRLCARWHILE + HttpUtil.getParams(params))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            closeDialog();
                            LogUtil.e("双闪 -->" + s);
                            BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                            if (entity != null) {
                                if ("10000".equals(entity.status)) {
                                    // Success shows the server's own message.
                                    showToast(entity.msg);
                                } else {
                                    doErrorCode(entity.status, entity.msg);
                                }
                            } else {
                                showToast("双闪失败");
                                LogUtil.e("双闪失败 -->");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeDialog();
                            showToast(R.string.http_no_net_tip);
                            LogUtil.e("双闪失败 onError -->" + e.toString());
                        }
                    });

        }
    }

    private void clickOrderPic(int pos, List<String> urlList, String address) {
        Intent it = new Intent(mContext, ImageViewShowActivity.class);
        // The URL list is passed as a Serializable extra, together with the tapped index and the
        // vehicle position text for the image viewer.
        it.putExtra("list", (Serializable) urlList);
        it.putExtra("pos", pos);
        it.putExtra("address", address);
        startActivity(it);
    }

    /**
     * Finishing asks for confirmation, then checks the OBD status by sn. 10000 finishes over the
     * network, 10014 falls back to Bluetooth, and any other status goes to doErrorCode.
     */
    private void clickFinishOrder() {
        String finishOrderStr = "确定结束此次行程？";
        // A zero total adds a warning to the confirmation text.
        if (mTotalAmount == 0) {
            finishOrderStr += "(频繁操作会影响您当日预订次数)";
        }
        CommonDialogUtil.showNoTitleDialog(this, finishOrderStr, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //结束行程
                if (mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.blueInfo == null || mVehicleOrderEntity.data.blueInfo.btInfo == null
                        || (TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.btName) && TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.sn))) {
                    // Needs Bluetooth info with a name or an sn, because the sn is sent below and
                    // the Bluetooth fallback derives the name from it.
                    showToast(R.string.server_date_error);
                    return;
                }
                // The dialog stays open into httpFinishOrder or the Bluetooth path, which close
                // it.
                showDialog();
                HashMap<String, String> params = getHttpDataMap();
                params.put("sn", mVehicleOrderEntity.data.blueInfo.btInfo.sn);
                OkGo.get(Constant.HTTP_URL_OBD_STATUS + HttpUtil.getParams(params))
                        .tag(this)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtil.e("获取obd状态 ->" + s);
                                BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                                if (entity != null) {
                                    if ("10000".equals(entity.status)) {
                                        httpFinishOrder();
                                    } else if ("10014".equals(entity.status)) {//车辆网络信号弱，改用蓝牙结束
                                        isBlueFinishOrder();
                                    } else {
                                        doErrorCode(entity.status, entity.msg);
                                    }
                                } else {
                                    LogUtil.e("结束行程失败 -->");
                                    closeDialog();
                                    showToast("结束行程失败");
                                    UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_finish_unnormal);
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                LogUtil.e("结束行程失败 onError -->" + e.toString());
                                closeDialog();
                                showToast(R.string.http_no_net_tip);
                                UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_finish_unnormal);
                            }
                        });
            }
        }, null);
    }

    /**
     * Sends the finish request with the user's end position. 10000 ends a trip with a charge and
     * 10009 one without. Both stop the price poll and the Bluetooth check, clear the cached order
     * info and drop btInfo.
     */
    private void httpFinishOrder() {
        UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_finish_yes);
        HashMap<String, String> params = getHttpDataMap();
        params.put("orderId", mVehicleOrderEntity.data.orderInfo.orderId);
        params.put("userEndLl", mLocationPoint.longitude + "," + mLocationPoint.latitude);
        params.put("userPosition", mLocationPoint.address);
        OkGo.get(Constant.HTTP_URL_ORDER_FINISH + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        closeDialog();
                        LogUtil.e("结束行程 ->" + s);
                        final EzzyNowFinishOrderEntity entity = GsonUtil.parseJsonWithGson(s, EzzyNowFinishOrderEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                LogUtil.e("有费用结束行程成功 -->");
                                if (mHandler != null) {
                                    mHandler.removeMessages(HANDLER_UPDATE_MONEY);
                                    mHandler.removeMessages(HANDLER_VISIBLE_BLUETOOTH);
                                }
                                clearAppInitOrderInfo();
                                // With btInfo gone, a later blueFinishOrder for this order does
                                // nothing.
                                mVehicleOrderEntity.data.blueInfo.btInfo = null;
                                initVariable();
                                refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                                // The pay screen opens 250 ms after the redraw and reads the order
                                // id still held in mVehicleOrderEntity.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent it = new Intent(MainActivity.this, EzzyNowPayActivity.class);
                                        it.putExtra("orderId", mVehicleOrderEntity.data.orderInfo.orderId);
                                        if ("0".equals(entity.data.redPacketVehicleFlag)) {
                                            startActivity(it);
                                        } else if ("1".equals(entity.data.redPacketVehicleFlag) || "2".equals(entity.data.redPacketVehicleFlag)) {
                                            // redPacketVehicleMoney must parse as a number; 0
                                            // shows the no-reward dialog before the pay screen
                                            // opens.
                                            if (Float.parseFloat(entity.data.redPacketVehicleMoney) == 0) {
                                                CommonDialogUtil.showNoTitleDialog(MainActivity.this, "很遗憾！您没有将“荣耀皇冠”车停放到可获得奖励的区域", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        startActivity(it);
                                                    }
                                                });
                                            } else {
                                                // A nonzero reward calls MainService.newTask(7) and
                                                // passes the flag and the amount to the pay screen.
                                                MainService.newTask(7);
                                                it.putExtra("redPacketVehicleFlag", entity.data.redPacketVehicleFlag);
                                                it.putExtra("redPacketVehicleMoney", entity.data.redPacketVehicleMoney);
                                                startActivity(it);
                                            }
                                        } else {
                                            LogUtil.e("错误车型红包状态 --->");
                                            startActivity(it);
                                        }
                                    }
                                }, 250);
                            } else if ("10009".equals(entity.status)) {
                                LogUtil.e("无费用结束行程失败 -->");
                                if (mHandler != null) {
                                    mHandler.removeMessages(HANDLER_UPDATE_MONEY);
                                    mHandler.removeMessages(HANDLER_VISIBLE_BLUETOOTH);
                                }

                                clearAppInitOrderInfo();
                                mVehicleOrderEntity.data.blueInfo.btInfo = null;
                                // On an end without charge, browsing resumes only when the dialog
                                // is tapped.
                                CommonDialogUtil.showNoTitleDialog(MainActivity.this, "结束订单成功(无费用)", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initVariable();
                                        refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
                                    }
                                });
                            } else {
                                LogUtil.e("结束行程失败 -->");
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            LogUtil.e("结束行程失败 -->");
                            showToast("结束行程失败");
                            UmengConfigUtil.doEvent(mContext, UmengConfigUtil.traveling_finish_unnormal);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.e("结束订单 onError -->" + e.toString());
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * With Bluetooth on it continues at once and keeps the open dialog. With Bluetooth off it
     * closes the dialog and asks to turn Bluetooth on with request code 17, and onActivityResult
     * continues from there.
     */
    private void isBlueFinishOrder() {
        if (BluetoothConnectionUtils.getInstance(this).checkBlueIsOpen()) { //打开了了蓝牙
            blueFinishOrder(false);
        } else {   //没打开蓝牙
            closeDialog();
            CommonDialogUtil.showNoTitleDialog(this, "车辆网络信号弱，请打开蓝牙，APP将通过蓝牙帮您结束订单", "打开蓝牙", "取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothConnectionUtils.getInstance(MainActivity.this).openBlue(17);
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("结束行程失败");
                }
            });
        }
    }

    /**
     * Locks over Bluetooth and, on success, finishes through httpFinishOrder. With no btInfo it
     * returns without touching the dialog.
     */
    private void blueFinishOrder(boolean showLoading) { //showLoading 是否显示加载框
        if (mVehicleOrderEntity.data.blueInfo.btInfo != null) {
            if (showLoading) {
                // showLoading is true only when called from onActivityResult.
                showDialog();
            }
            if (TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.btName) && !TextUtils.isEmpty(mVehicleOrderEntity.data.blueInfo.btInfo.sn)) {
                mVehicleOrderEntity.data.blueInfo.btInfo.btName = String.format("EZZY_%s", mVehicleOrderEntity.data.blueInfo.btInfo.sn);
            }
            BluetoothConnectionUtils.getInstance(this).closeDoor(mVehicleOrderEntity.data.blueInfo.btInfo.btName, mVehicleOrderEntity.data.blueInfo.btInfo.bid, mVehicleOrderEntity.data.blueInfo.expireTime, new BluetoothControlListener() {
                @Override
                public void onSuccess(String message) {
                    LogUtil.e("蓝牙关锁成功");
                    httpFinishOrder();
                }

                @Override
                public void onFail(String message) {

                    LogUtil.e("蓝牙关锁失败 -->" + message);
                    closeDialog();
                    showToast("结束行程失败");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the counterpart of openBlue(17) in isBlueFinishOrder. The dialog was closed
        // before asking, so blueFinishOrder(true) shows it again. Other request codes, such as 10
        // from the Bluetooth tips popup, are not handled here.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                blueFinishOrder(true);
            } else {
                showToast("结束行程失败");
            }
        }
    }

    /**
     * Handler for the timers on the main thread. The weak reference lets the activity be collected
     * while messages wait; once it is gone, messages go to Handler's default handling.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity == null) {
                super.handleMessage(msg);
            } else {
                switch (msg.what) {
                    case HANDLER_UPDATE_PROGRESS:
                        // arg1 holds the seconds left; each tick lowers both it and remainTime on
                        // the order by one.
                        int progress = msg.arg1;
                        progress--;
                        activity.mVehicleOrderEntity.data.orderInfo.remainTime--;
                        if (progress > 0) {
                            // The extension offer appears only at exactly 120 seconds left, and
                            // showOrderTimeDelayedDialog itself skips orders already extended.
                            if (progress == 120) { //如果两分钟时间
                                activity.showOrderTimeDelayedDialog();
                            }
                            // The bar is looked up in whatever panel sits first in the container;
                            // when no such view is found, the text and bar are skipped but the
                            // tick still re-sends.
                            CBProgressBar cbProgress = (CBProgressBar) activity.mMiddleBottomPopContainer.getChildAt(0).findViewById(R.id.rl1_pb);
                            if (cbProgress != null) {
                                cbProgress.setText(StringUtil.getProgressText(progress));
                                // Percent done plus 2: with delay 900 and 450 seconds left, (900 -
                                // 450) / 900 * 100 = 50, set as 52.
                                cbProgress.setProgress((int) (((activity.mAppInitInfoEntity.data.params.delay - (float) progress) / activity.mAppInitInfoEntity.data.params.delay) * 100) + 2);
                                // Under 300 seconds left the bar uses app_red, otherwise
                                // user_info_verify_lvse.
                                if (progress < 300) {
                                    cbProgress.setProgressBarBgColor(activity.mContext.getResources().getColor(R.color.app_red));
                                    cbProgress.setPercenttextcolor(activity.mContext.getResources().getColor(R.color.app_red));

                                } else {
                                    cbProgress.setPercenttextcolor(activity.mContext.getResources().getColor(R.color.user_info_verify_lvse));
                                    cbProgress.setProgressBarBgColor(activity.mContext.getResources().getColor(R.color.user_info_verify_lvse));
                                }
                            }
                            // The next tick comes one second later with the lowered count.
                            Message message = obtainMessage(HANDLER_UPDATE_PROGRESS);
                            message.arg1 = progress;
                            sendMessageDelayed(message, 1000);
                        } else {
                            // At zero an open extension dialog is closed before the time-up dialog
                            // appears.
                            if (activity.orderTimeDelayedDialog != null && activity.orderTimeDelayedDialog.isShowing()) {
                                activity.orderTimeDelayedDialog.dismiss();
                            }
                            activity.showOrderTimeFinish();
                        }
                        break;
                    case HANDLER_UPDATE_MONEY:
                        // Price request for the current order; the reply fills mTotalAmount and
                        // the three price views of the trip panel.
                        HashMap<String, String> params = activity.getHttpDataMap();
                        params.put("orderId", activity.mVehicleOrderEntity.data.orderInfo.orderId);
                        OkGo.get(Constant.HTTP_URL_ORDER_RET_PRICE + HttpUtil.getParams(params))
                                .tag(this)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        LogUtil.e("获取订单价格信息 -->" + s);
                                        EzzyNowPayInfoEntity entity = GsonUtil.parseJsonWithGson(s, EzzyNowPayInfoEntity.class);
                                        if (entity != null && "10000".equals(entity.status)) {
                                            activity.mTotalAmount = entity.data.totalAmount;

                                            activity.mMiddleBottomPopUseTotalTv.setText(StringUtil.getMoneyStr(entity.data.totalAmount));
                                            activity.mMiddleBottomPopUseDurationTv.setText(StringUtil.getMoneyStr(entity.data.durationAmount));
                                            activity.mMiddleBottomPopUseMileTv.setText(StringUtil.getMoneyStr(entity.data.mileAmount));
                                        } else {
                                            LogUtil.e("获取订单支付信息失败-->");
                                        }
                                        // Rescheduled after every response, whether it succeeded
                                        // or not.
                                        activity.mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_MONEY, 60000);
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        LogUtil.e("获取订单支付信息失败 onError -->" + e.toString());
                                        activity.mHandler.sendEmptyMessageDelayed(HANDLER_UPDATE_MONEY, 60000);
                                    }
                                });
                        break;
                    case HANDLER_MARKER_ANIM:
                        break;
                    case HANDLER_VISIBLE_BLUETOOTH:
                        // Checked when the message runs, so a delayed tip is skipped if Bluetooth
                        // was turned on in the meantime.
                        if (!BluetoothConnectionUtils.getInstance(activity).checkBlueIsOpen()) {
                            activity.showTopTipsView(TIPS_OPEN_BLUETOOTH);
                        }
                        break;
                    case HANDLER_GONE_BLUETOOTH:
                        activity.showTopTipsView(TIPS_CLEAR_OPEN_BLUETOOTH);
                        break;
                }
            }
        }
    }

    /**
     * Offers one extension per order, because beDelay blocks a second offer. The minutes shown are
     * delay / 60 in integer math, so 600 seconds shows 10.
     */
    private void showOrderTimeDelayedDialog() {
        if (mVehicleOrderEntity == null || mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.orderInfo == null || StringUtil.isEmpty(mVehicleOrderEntity.data.orderInfo.orderId)) {
            showToast(R.string.server_date_error);
        } else {
            if (!mVehicleOrderEntity.data.orderInfo.beDelay) {
                orderTimeDelayedDialog = CommonDialogUtil.showNoTitleDialog(this, String.format("找车时间即将结束，是否延时%s分钟？", String.valueOf(mAppInitInfoEntity.data.params.delay / 60)), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog passes itself as the button's tag, and it is dismissed before
                        // the request is sent.
                        final CommonDialog dialog = (CommonDialog) v.getTag();
                        dialog.dismiss(); //关闭当前弹窗
                        showDialog();
                        HashMap<String, String> params = getHttpDataMap();
                        params.put("orderId", mVehicleOrderEntity.data.orderInfo.orderId);
                        OkGo.get(Constant.HTTP_URL_ORDER_DELAY + HttpUtil.getParams(params))
                                .tag(this)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        closeDialog();
                                        LogUtil.e("延长订单->" + s);
                                        BaseEntity entity = GsonUtil.parseJsonWithGson(s, BaseEntity.class);
                                        if (entity != null && "10000".equals(entity.status)) {
                                            showToast(entity.msg);
                                            mVehicleOrderEntity.data.orderInfo.beDelay = true;
                                            if (mHandler != null) {
                                                mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                                            }
                                            // After an extension the countdown restarts from the
                                            // full delay, not from the seconds that were left.
                                            Message message = mHandler.obtainMessage(HANDLER_UPDATE_PROGRESS);
                                            message.arg1 = mAppInitInfoEntity.data.params.delay;
                                            mHandler.sendMessageDelayed(message, 1000);
                                        } else {
                                            LogUtil.e("延长订单失败 -->");
                                            showToast("延长订单失败");
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        closeDialog();
                                        LogUtil.e("延长订单 onError -->" + e.toString());
                                    }
                                });
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declined, or failed above: the booking stays on screen until its time is up.
                    }
                });
            }
        }
    }

    /**
     * 获取我的订单信息
     *
     * @param type
     */
    private void httpGetMyOrderInfo(final String type) {
        // type is MEET, PICK or EZZYGO from the right-hand buttons. The first pvOrderInfo entry
        // with that pvOrderType opens its dispatch screen by pvOrderId; if there is none, the
        // booking screen for that type opens.
        showDialog();
        HashMap<String, String> params = getHttpDataMap();
        OkGo.get(Constant.HTTP_URL_MEMBER_GET_ORDER_INITINFO + HttpUtil.getParams(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.e("获取订单初始化信息 -->" + s);
                        closeDialog();
                        AppInitOrderInfoEntity entity = GsonUtil.parseJsonWithGson(s, AppInitOrderInfoEntity.class);
                        if (entity != null) {
                            if ("10000".equals(entity.status)) {
                                mAppInitOrderEntity = entity;
                                SharedPrefUtil.saveString(mContext, "initOrderInfo", s);
                                int orderPos = -1;
                                // pvOrderInfo must be non-null for this loop.
                                for (int i = 0; i < entity.data.pvOrderInfo.size(); i++) {
                                    if (entity.data.pvOrderInfo.get(i).pvOrderType.equals(type)) {
                                        orderPos = i;
                                        break;
                                    }
                                }
                                if (orderPos != -1) {
                                    Intent intent = new Intent(MainActivity.this, EzzyGoDiaoDuActivity.class);
                                    intent.putExtra("id", entity.data.pvOrderInfo.get(orderPos).pvOrderId);
                                    startActivity(intent);
                                } else {
                                    if ("MEET".equals(type)) {
                                        goActivity(EzzyGoJieJiActivity.class);
                                    } else if ("PICK".equals(type)) {
                                        goActivity(EzzyGoSongJiActivity.class);
                                    } else if ("EZZYGO".equals(type)) {
                                        goActivity(EzzyGoSongCheActivity.class);
                                    } else {
                                        LogUtil.e("错误跳转类型-->");
                                        showToast(R.string.server_date_error);
                                    }
                                }
                            } else {
                                doErrorCode(entity.status, entity.msg);
                            }
                        } else {
                            LogUtil.e("服务器数据异常-->");
                            showToast(R.string.server_date_error);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.e("onError -->" + e.toString());
                        closeDialog();
                        showToast(R.string.http_no_net_tip);
                    }
                });
    }

    /**
     * The time-up dialog returns to browsing when tapped; by then the countdown has stopped
     * re-sending itself.
     */
    private void showOrderTimeFinish() {
        CommonDialogUtil.showNoTitleDialog(this, "时间已到，订单结束", new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUIByModel(VIEW_SEARCH_NORMAL, -1);
            }
        });
    }


    /**
     * 开锁失败
     */
    protected void showKaiSuoFailDialog() {
        // Confirming dials the support number through PhoneUtil.
        CommonDialogUtil.showNoTitleDialog(this, String.format("开锁失败，联系客服：%s 处理?", "4000000000"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhoneNOAct(MainActivity.this, "4000000000");
            }
        }, null);
    }


    /**
     * Created on the first route search and reused afterwards, so its listener is set only once.
     */
    RouteSearch mRouteSearch;

    /**
     * Plans a walking route from the user to the booked vehicle, so both must have coordinates.
     * The result callback closes the loading dialog.
     */
    private void goSearchRoute() {
        showDialog();

        if (mRouteSearch == null) {
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                    closeDialog();
                    // Any code other than 1000, or an empty result, counts as a failure and only
                    // shows a toast.
                    if (errorCode != 1000) {
                        showToast("路径规划失败");
                    } else if (result != null && result.getPaths() != null && result.getPaths().size() != 0) {
                        if (mAMap != null) {
                            // Clearing removes the markers drawn earlier, so the operation area is
                            // drawn again before the route.
                            mAMap.clear();// 清理地图上的所有覆盖物
                        }
                        AMapUtil.drawYunYingArea(mAMap);

                        // Only the first path is drawn; removeFromMap before addToMap clears
                        // anything this overlay drew before.
                        WalkPath walkPath = result.getPaths().get(0);
                        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(MainActivity.this,
                                mAMap, walkPath,
                                result.getStartPos(),
                                result.getTargetPos());
                        walkRouteOverlay.removeFromMap();
                        walkRouteOverlay.addToMap();
                        walkRouteOverlay.zoomToSpan();
                        // With photos present the camera shifts south 200 ms after zoomToSpan, by
                        // SCALE for the rounded zoom: zoom 15.6 rounds to 16, a shift of 0.00375
                        // degrees.
                        if (mCurrentViewModel == VIEW_EZZYNOW_ORDER && mVehicleOrderEntity != null && mVehicleOrderEntity.data.imgInfo.urls.size() > 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //设置动画效果
                                    int mapLevel = Math.round(mAMap.getCameraPosition().zoom);

                                    final LatLng cameraTarget = new LatLng(mAMap.getCameraPosition().target.latitude - SCALE[mapLevel], mAMap.getCameraPosition().target.longitude);
                                    mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, mapLevel));
                                }
                            }, 200);
                        }


                    } else {
                        showToast("路径规划失败");
                    }
                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
                }
            });
        }

        LatLng startLatLng = AMapUtil.convertToLatLng2(mLocationPoint);
        LatLng endLatLng = new LatLng(Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.latitude), Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.longitude));


        // The start and end icons are the own-location and selected-vehicle drawables.
        AMapUtil.searchRouteResult(startLatLng, endLatLng, R.drawable.home_middle_title_location_icon, R.drawable.home_car_pressed_icon, mAMap, mRouteSearch);
    }

    /**
     * 比较器
     *
     * @param model true 按距离排序 false 按里程排序
     */
    boolean currentComparatorMode = true;

    /**
     * Sorts mVehicleList in place. Marker indexes refer to this order, so a redraw must follow
     * before the markers are tapped.
     */
    private void comparatorVehicleList(boolean model) {
        if (model) {
            Collections.sort(mVehicleList, new ComparatorDistanceUtil());
        } else {
            Collections.sort(mVehicleList, new ComparatorMileageUtil());
        }
    }

    /**
     * 获取我的小车的
     *
     * @return
     */
    protected View getCustomBitMap() {
        // Builds a fresh view on each call; it is turned into a bitmap for the markers of vehicles
        // whose pvFlag is not 0.
        return getLayoutInflater().inflate(R.layout.activity_main_custom_marker, null);
    }

    /**
     * Tip codes for showTopTipsView: 1 to 5 and 11 show a tip, and 6 to 10 and 12 clear the
     * matching one.
     */
    private static final int TIPS_NOT_NET = 1;
    private static final int TIPS_NOT_ORDER = 2;
    private static final int TIPS_DIANLIANG = 3;
    private static final int TIPS_YUNYING_AREA = 4;
    private static final int TIPS_YUNYING_TIME = 5;
    private static final int TIPS_CLEAR_NET = 6;
    private static final int TIPS_CLEAR_ORDER = 7;
    private static final int TIPS_CLEAR_DIANLIANG = 8;
    private static final int TIPS_CLEAR_YUNYING_AREA = 9;
    private static final int TIPS_CLEAR_YUNYING_TIME = 10;
    private static final int TIPS_OPEN_BLUETOOTH = 11;
    private static final int TIPS_CLEAR_OPEN_BLUETOOTH = 12;

    /**
     * type is one of the TIPS_ constants. A show case does nothing if its text is already shown. A
     * clear case acts only when its own text is showing, so clearing one tip never hides another.
     * The two Bluetooth tips use the second view.
     */
    private void showTopTipsView(int type) {
        switch (type) {
            case TIPS_NOT_NET: //网络未连接
                if (!mMiddleTopTipsTV.getText().toString().contains("目前无网络连接")) {
                    mMiddleTopTipsTV.setText("目前无网络连接，请检查网络。");
                    // Clearing the listener keeps a tap on this tip from opening the trip list
                    // that the unpaid-order tip set.
                    mMiddleTopTipsView.setOnClickListener(null);
                    mMiddleTopTipsView.setVisibility(View.VISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                }
                break;
            case TIPS_NOT_ORDER://当前有未完成订单
                if (!mMiddleTopTipsTV.getText().toString().contains("当前有未完成订单")) {
                    mMiddleTopTipsTV.setText("当前有未完成订单，点击查看。");
                    // Tapping the unpaid-order tip opens the trip list and hides the bar.
                    mMiddleTopTipsView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goActivity(TripActivity.class);
                            mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                        }
                    });
                    mMiddleTopTipsView.setVisibility(View.VISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                }
                break;
            case TIPS_DIANLIANG://电量低
                if (!mMiddleTopTipsTV.getText().toString().contains("当前车辆电量低")) {
                    mMiddleTopTipsTV.setText("当前车辆电量低，请及时更换车辆");
                    mMiddleTopTipsView.setOnClickListener(null);
                    mMiddleTopTipsView.setVisibility(View.VISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                }
                break;
            case TIPS_YUNYING_AREA://运营区域
                // The out-of-area tip appears only during a trip in use.
                if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                    if (!mMiddleTopTipsTV.getText().toString().contains("车辆已行驶到运营区域外")) {
                        mMiddleTopTipsTV.setText("车辆已行驶到运营区域外，将收取超区费。");
                        mMiddleTopTipsView.setOnClickListener(null);
                        mMiddleTopTipsView.setVisibility(View.VISIBLE);
                        mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                    }
                }
                break;
            case TIPS_YUNYING_TIME://运营时间
                // Both the duplicate check and the clear case depend on the DateUtil text
                // containing 非运营时间.
                if (!mMiddleTopTipsTV.getText().toString().contains("非运营时间")) {
                    mMiddleTopTipsTV.setText(DateUtil.getYunYingTips(mAppInitInfoEntity));
                    mMiddleTopTipsView.setOnClickListener(null);
                    mMiddleTopTipsView.setVisibility(View.VISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                }

                break;
            case TIPS_CLEAR_NET://网络已连接
                if (mMiddleTopTipsTV.getText().toString().contains("目前无网络连接")) {
                    mMiddleTopTipsTV.setText("");
                    mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
            case TIPS_CLEAR_ORDER: //删除未完成订单
                if (mMiddleTopTipsTV.getText().toString().contains("当前有未完成订单")) {
                    mMiddleTopTipsTV.setText("");
                    mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
            case TIPS_CLEAR_DIANLIANG://电量不足
                if (mMiddleTopTipsTV.getText().toString().contains("当前车辆电量低")) {
                    mMiddleTopTipsTV.setText("");
                    mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
            case TIPS_CLEAR_YUNYING_AREA://清除运营区域显示
                if (mMiddleTopTipsTV.getText().toString().contains("车辆已行驶到运营区域外")) {
                    mMiddleTopTipsTV.setText("");
                    mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
            case TIPS_CLEAR_YUNYING_TIME:
                if (mMiddleTopTipsTV.getText().toString().contains("非运营时间")) {
                    mMiddleTopTipsTV.setText("");
                    mMiddleTopTipsView.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
            case TIPS_OPEN_BLUETOOTH:
                if (mCurrentViewModel == VIEW_EZZYNOW_USE) {
                    // The Bluetooth tip is tracked by visibility instead of text, so showing it
                    // twice adds only one animation.
                    if (mMiddleTopTipsView2.getVisibility() == View.INVISIBLE) {
                        mMiddleTopTipsView2.setVisibility(View.VISIBLE);
                        mMiddleTopTipsView2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
                    }
                }
                break;
            case TIPS_CLEAR_OPEN_BLUETOOTH:
                if (mMiddleTopTipsView2.getVisibility() == View.VISIBLE) {
                    mMiddleTopTipsView2.setVisibility(View.INVISIBLE);
                    mMiddleTopTipsView2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_out));
                }
                break;
        }
    }

    PopupWindow mPopupWindow;

    /**
     * 显示右上角的对话框
     */
    public void showTitleRightPopWindow() {
        // The popup is placed below the status bar and the toolbar: a 72 px status bar and a 168
        // px toolbar give a y offset of 240.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;  //状态栏高
        int yOffset = statusBarHeight + mToolbar.getHeight(); //状态栏高 + Toolbar高
        // Created and wired once; later calls only show it again at the current offset.
        if (mPopupWindow == null) {
            View popView = getLayoutInflater().inflate(R.layout.activity_main_toolbar_more, null);
            // Focusable, with a background drawable and outside touches enabled, so a tap outside
            // the popup dismisses it.
            mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            mPopupWindow.showAtLocation(mToolbar, Gravity.TOP | Gravity.RIGHT, 0, yOffset);

            popView.findViewById(R.id.action_huodong).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    goActivity(AccountHuoDongActivity.class);
                }
            });

            popView.findViewById(R.id.action_feedback).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    // Feedback needs login, while the activities entry opens without it.
                    if (isUserLogin()) {
                        goActivity(AppFeedBackActivity.class);
                    }
                }
            });
        } else {
            mPopupWindow.showAtLocation(mToolbar, Gravity.TOP | Gravity.RIGHT, 0, yOffset);
        }
    }

    /**
     * 蓝牙打开提示popwindow
     */
    private PopupWindow bluePopWindow;

    /**
     * Builds a new full-screen Bluetooth help popup on each call; the field is set to null when it
     * is dismissed.
     */
    public void showBlueTipsPopWindows() {
        View popView = getLayoutInflater().inflate(R.layout.pop_bluetooth, null);
        ImageView blueIv = (ImageView) popView.findViewById(R.id.iv_blue);
        ImageView handIv = (ImageView) popView.findViewById(R.id.iv_hand);
        popView.findViewById(R.id.lin_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bluePopWindow.dismiss();
            }
        });
        popView.findViewById(R.id.rl_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks to turn Bluetooth on only if it is off; the popup closes either way.
                if (!BluetoothConnectionUtils.getInstance(MainActivity.this).checkBlueIsOpen()) {
                    BluetoothConnectionUtils.getInstance(MainActivity.this).openBlue(10);
                }
                bluePopWindow.dismiss();
            }
        });
        bluePopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bluePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bluePopWindow = null;
            }
        });
        // blue_animation must be a frame animation, because its drawable is cast to
        // AnimationDrawable and started.
        blueIv.setImageResource(R.drawable.blue_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) blueIv.getDrawable();
        animationDrawable.start();


        AnimationSet animationSet = new AnimationSet(true);
        // The hand moves up 100 px and fades from opaque to clear over 1250 ms, restarting without
        // end.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(1250);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//最后控制透明度
        alphaAnimation.setDuration(1250);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        animationSet.addAnimation(alphaAnimation);
        translateAnimation.setFillAfter(true);
        handIv.startAnimation(animationSet);
        animationSet.start();

        bluePopWindow.setBackgroundDrawable(new ColorDrawable());
        bluePopWindow.setFocusable(true);
        bluePopWindow.setOutsideTouchable(true);
        bluePopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        bluePopWindow.showAtLocation(mToolbar, Gravity.CENTER, 0, 0);
    }

    /**
     * 是否在可操作距离范围内（无车辆位置时视为在范围内）
     *
     * @return
     */
    public boolean isFanWeiFor500() {
        // Returns true when there is no vehicle position. Otherwise the user-to-vehicle distance
        // must be strictly below params.distance, so a distance equal to the limit counts as out
        // of range.
        boolean isFan = true;
        if (!(mVehicleOrderEntity == null || mVehicleOrderEntity.data == null || mVehicleOrderEntity.data.vehicleInfo == null ||
                TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.latitude) || TextUtils.isEmpty(mVehicleOrderEntity.data.vehicleInfo.longitude))) {
            LatLng vehicleLatLng = new LatLng(Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.latitude), Double.parseDouble(mVehicleOrderEntity.data.vehicleInfo.longitude));
            float distance = AMapUtil.calculateLineDistance(AMapUtil.convertToLatLng2(mLocationPoint), vehicleLatLng);
            isFan = distance < Double.parseDouble(mAppInitInfoEntity.data.params.distance);
        }
        return isFan;
    }

    private void goHongBaoWebPage() {
        goWebUrl("停车奖励区域", Constant.HELP_URL_HongBao, false);
    }

    private void clearAppInitOrderInfo() {
        // Only the order parts are cleared; the rest of the cached entity is written back as JSON
        // under initOrderInfo, the key the fetch methods also write.
        mAppInitOrderEntity.data.orderInfo = null;
        mAppInitOrderEntity.data.pvOrderInfo = null;
        LogUtil.e("json -->" + GsonUtil.encodeToAppInitOrderInfoEntityJson(mAppInitOrderEntity));
        SharedPrefUtil.saveString(mContext, "initOrderInfo", GsonUtil.encodeToAppInitOrderInfoEntityJson(mAppInitOrderEntity));
    }

    /**
     * 显示当前地图级别
     *
     * @return
     */
    private float getMapZoomLevel() {
        float level = 13;
        if (mIsFirstZoom) {
            mIsFirstZoom = false;
            level = 13;
        } else {
            level = mAMap.getCameraPosition().zoom;
        }
        return level;
    }


    /**
     * Set by the first back press and reset by a Timer 2 seconds later; a second press while it is
     * set exits the app.
     */
    private Boolean isExit = false;

    public void exit() {
        // Back closes an open drawer before it counts toward exiting.
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();// 关闭
        } else {
            exitBy2Click();
        }
    }
    //点击返回验证是否要退出程序

    public void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            showToast("再按一次退出程序");
            // The TimerTask runs on the Timer's own thread, which is the thread that resets
            // isExit.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            MyApplication.getContext().exitApp();
        }
    }
}

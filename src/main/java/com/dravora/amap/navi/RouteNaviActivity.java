/*
 * Takes a start and an end point from its intent, asks AMap for a walking route between them, and
 * draws the first path it returns. A local broadcast on each location change replaces the start
 * with the app's latest location and plans again. Each route answer clears the map, draws the new
 * route, and updates the distance and time labels. The MapView lifecycle calls are forwarded from
 * the Activity's own callbacks.
 */
package com.dravora.amap.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.activity.BaseActivity;
import com.dravora.amap.LocationEntity;
import com.dravora.amap.WalkRouteOverlay;
import com.dravora.amap.util.AMapUtil;
import com.dravora.util.LogUtil;

/**
 * 步行导航: the walking route from the user (extra "start") to the booked car (extra "end") on the
 * map, with the distance and the walking time left. Each new location of the user plans the
 * route again from there; within ARRIVE_DISTANCE of the car the screen says so.
 */
public class RouteNaviActivity extends BaseActivity {
    /**
     * 到达车辆附近的距离, in metres.
     */
    private static final float ARRIVE_DISTANCE = 30;
    /**
     * The AMap route-search code treated as success; any other errorCode shows the failure text.
     */
    private static final int ROUTE_SEARCH_SUCCESS = 1000;

    private MapView mMapView;
    private AMap mAMap;
    private TextView mDistanceTv;
    private TextView mTimeTv;
    private RouteSearch mRouteSearch;
    /**
     * Replaced on each location broadcast; the end point stays fixed for the life of the screen.
     */
    private LatLng mStartLatLng;
    private LatLng mEndLatLng;

    /**
     * Ignores the intent's contents and reads the app's latest stored location, so a broadcast
     * with no stored location yet does nothing.
     */
    private final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationEntity location = MyApplication.getContext().getLocationEntity();
            if (location != null) {
                mStartLatLng = AMapUtil.convertToLatLng2(location);
                searchRoute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_navi);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);

        NaviLatLng start = getIntent().getParcelableExtra("start");
        NaviLatLng end = getIntent().getParcelableExtra("end");
        // Both points are required; without either the screen shows a message and closes before
        // any map is set up.
        if (start == null || end == null) {
            showToast(R.string.route_navi_no_point);
            finish();
            return;
        }
        mStartLatLng = new LatLng(start.getLatitude(), start.getLongitude());
        mEndLatLng = new LatLng(end.getLatitude(), end.getLongitude());

        mDistanceTv = (TextView) findViewById(R.id.route_navi_distance_tv);
        mTimeTv = (TextView) findViewById(R.id.route_navi_time_tv);
        mMapView = (MapView) findViewById(R.id.route_navi_map);
        // The MapView must get onCreate before getMap or any other map use.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);

        mRouteSearch = new RouteSearch(this);
        // Only walking routes are asked for, so only the walk callback does anything.
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                // Failure covers a non-success code, a null result, and an empty path list.
                if (errorCode != ROUTE_SEARCH_SUCCESS || result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
                    LogUtil.e("步行导航路径规划失败 -->" + errorCode);
                    mDistanceTv.setText(R.string.route_navi_failed);
                    mTimeTv.setText("");
                    return;
                }
                WalkPath walkPath = result.getPaths().get(0);
                // Clears everything on the map, including the markers searchRoute drew and any
                // earlier route, before the new one is drawn.
                mAMap.clear();
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(RouteNaviActivity.this, mAMap, walkPath,
                        result.getStartPos(), result.getTargetPos());
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();
                showRemain(walkPath);
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            }
        });

        // Registered before the first search and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocationReceiver,
                new IntentFilter("com.dravora.map.location.change"));
        searchRoute();
    }

    private void searchRoute() {
        // The start icon marks the user and the car icon marks the target; AMapUtil keeps them for
        // WalkRouteOverlay.
        AMapUtil.searchRouteResult(mStartLatLng, mEndLatLng, R.drawable.home_middle_title_location_icon,
                R.drawable.home_car_pressed_icon, mAMap, mRouteSearch);
    }

    /**
     * 显示剩余距离和步行时间
     */
    private void showRemain(WalkPath walkPath) {
        float distance = walkPath.getDistance();
        // A path of 30 m or less counts as arrival: 25 m shows the arrival text and clears the
        // time.
        if (distance <= ARRIVE_DISTANCE) {
            mDistanceTv.setText(R.string.route_navi_arrived);
            mTimeTv.setText("");
            return;
        }
        // Below 1000 m the metres are rounded, so 849.6 gives 850; from 1000 m the kilometres are
        // passed as a float, so 2400 gives 2.4.
        String distanceStr = distance < 1000 ? getString(R.string.route_navi_meter, Math.round(distance))
                : getString(R.string.route_navi_kilometer, distance / 1000);
        mDistanceTv.setText(getString(R.string.route_navi_distance, distanceStr));
        // Rounds the duration up to whole minutes with at least one: 61 s gives 2 and 0 s gives 1.
        long minutes = Math.max(1, (walkPath.getDuration() + 59) / 60);
        mTimeTv.setText(getString(R.string.route_navi_time, minutes));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMapView is null when onCreate closed the screen early for missing points.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first so no location broadcast triggers a search after the map
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationReceiver);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}

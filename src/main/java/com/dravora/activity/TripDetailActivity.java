/*
 * Shows the details of one finished trip order. The order id comes from the launching intent, and
 * one request fetches the order's data, with retries going through the LoadingLayout2 retry
 * button. initData then fills the header, the bottom summary and the fee breakdown inside a
 * SlidingUpPanelLayout. It also draws start and end markers and the driven track on an AMap map.
 * The MapView's lifecycle is passed on from the activity's own callbacks. Back collapses an open
 * panel before leaving the screen.
 */
package com.dravora.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.dravora.Constant;
import com.dravora.R;
import com.dravora.amap.util.AMapUtil;
import com.dravora.entity.TripEzzyNowInfoEntity;
import com.dravora.util.DateUtil;
import com.dravora.util.GsonUtil;
import com.dravora.util.HttpUtil;
import com.dravora.util.LogUtil;
import com.dravora.util.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ezy.ui.layout.LoadingLayout2;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initView and written only by initData, so initData must not run before initView.
     */
    TextView startDateTv, vehicleNoTv, startPositionTv, endPositionTv, mileageTv, durationTv,
            durationAmountTv, feeDesc1Tv, feeAmount1Tv, feeDesc2Tv, feeAmount2Tv,
            mileAmountTv, derateAmountTv, discountAmountTv, actualAmountTv;
    ImageView bottomPopIv;
    View bottomView, popView, popFeeDetailView;
    SlidingUpPanelLayout mLayout;
    MapView mapView;
    AMap aMap;

    /**
     * Read once from the "orderId" extra and reused by the first load and by every retry.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        initVariable();
        // The saved state is passed in because MapView.onCreate needs it.
        initView(savedInstanceState);
        // Relies on initVariable having set orderId; with no extra the value is null.
        httpGetTripInfo(orderId);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);

    }

    private void initVariable() {
        orderId = getIntent().getStringExtra("orderId");
    }

    /**
     * 地图最小缩放级别
     */
    public static final int MIN_ZOOM = 5;

    LoadingLayout2 loadingLayout;

    private void initView(Bundle savedInstanceState) {

        loadingLayout = (LoadingLayout2) findViewById(R.id.loading);
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the loading view first, so the error view does not stay on
                // screen during the retry.
                loadingLayout.showLoading();
                httpGetTripInfo(orderId);

            }
        });

        startDateTv = (TextView) findViewById(R.id.title_layout_tv1);
        vehicleNoTv = (TextView) findViewById(R.id.title_layout_tv2);
        startPositionTv = (TextView) findViewById(R.id.bottom_tv1);
        endPositionTv = (TextView) findViewById(R.id.bottom_tv2);
        mileageTv = (TextView) findViewById(R.id.bottom_tv3);
        durationTv = (TextView) findViewById(R.id.bottom_tv4);
        durationAmountTv = (TextView) findViewById(R.id.pop_tv1);
        feeDesc1Tv = (TextView) findViewById(R.id.pop_tv2);
        feeAmount1Tv = (TextView) findViewById(R.id.pop_tv3);
        feeDesc2Tv = (TextView) findViewById(R.id.pop_tv4);
        feeAmount2Tv = (TextView) findViewById(R.id.pop_tv5);
        mileAmountTv = (TextView) findViewById(R.id.pop_tv6);
        derateAmountTv = (TextView) findViewById(R.id.pop_tv7);
        discountAmountTv = (TextView) findViewById(R.id.pop_tv8);
        actualAmountTv = (TextView) findViewById(R.id.pop_tv9);

        bottomPopIv = (ImageView) findViewById(R.id.bottom_pop_iv);
        bottomView = findViewById(R.id.trip_detail_bottom_item);
        popView = findViewById(R.id.trip_detail_pop_item);
        popFeeDetailView = findViewById(R.id.pop_layout);


        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                LogUtil.e("onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                LogUtil.e("onPanelStateChanged " + newState);
                LogUtil.e("onPanelStateChanged222 " + SlidingUpPanelLayout.PanelState.EXPANDED.equals(String.valueOf(newState)));

                // Reads the layout's current state rather than newState. EXPANDED shows the down
                // arrow; every other state, such as COLLAPSED, ANCHORED or DRAGGING, shows the up
                // arrow.
                if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    bottomPopIv.setImageResource(R.drawable.icon_down);
                } else {
                    bottomPopIv.setImageResource(R.drawable.icon_up);
                }
            }
        });

        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.e("onClick " + view);
                // Tapping the faded area over the content collapses the panel.
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
        });

        mapView = (MapView) findViewById(R.id.trip_detail_map);
        // AMap's MapView has to receive onCreate with the saved state before getMap is used and
        // before the map draws.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Hides the zoom buttons and the my-location button and turns off rotate and tilt
        // gestures, so the map stays flat and north-up; the scale bar stays visible.
        if (aMap != null && aMap.getUiSettings() != null) {
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);

            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            aMap.setMinZoomLevel(MIN_ZOOM);
        }
    }

    private void initData(TripEzzyNowInfoEntity.DataBean data) {
        // startDate and duration are turned into strings and passed to DateUtil for display
        // formatting.
        startDateTv.setText(DateUtil.tripFormatTimes(String.valueOf(data.startDate)));
        vehicleNoTv.setText(String.format("车牌号: %s", data.vehicleNo));
        startPositionTv.setText(StringUtil.getNotNullStr(data.vehicleStartPosition));
        endPositionTv.setText(StringUtil.getNotNullStr(data.vehicleEndPosition));
        mileageTv.setText(String.format("%s 公里", data.mileage));
        durationTv.setText(DateUtil.tripInfoFormatTimes(String.valueOf(data.duration)));

        durationAmountTv.setText(StringUtil.getMoneySpaceStr(data.durationAmount));
        // When isPreferential is true, entries 0 and 1 of feeDetail are read, so the list needs at
        // least two entries. Otherwise the whole fee-detail block is hidden.
        if (data.isPreferential) {
            feeDesc1Tv.setText(StringUtil.getNotNullStr(data.feeDetail.get(0).desc));
            feeAmount1Tv.setText(StringUtil.getMoneySpaceStr(data.feeDetail.get(0).amount));
            feeDesc2Tv.setText(StringUtil.getNotNullStr(data.feeDetail.get(1).desc));
            feeAmount2Tv.setText(StringUtil.getMoneySpaceStr(data.feeDetail.get(1).amount));
            popFeeDetailView.setVisibility(View.VISIBLE);
        } else {
            popFeeDetailView.setVisibility(View.GONE);
        }
        mileAmountTv.setText(StringUtil.getMoneySpaceStr(data.mileAmount));
        // Positive amounts get a "- " prefix to show they are deducted; for example, derateAmount
        // 5 displays as "- " plus the formatted 5. Zero or negative amounts are shown without the
        // prefix.
        if (data.derateAmount>0) {
            derateAmountTv.setText("- "+StringUtil.getMoneySpaceStr(data.derateAmount));
        } else {
            derateAmountTv.setText(StringUtil.getMoneySpaceStr(data.derateAmount));
        }
        if (data.discountAmount>0) {
            discountAmountTv.setText("- "+StringUtil.getMoneySpaceStr(data.discountAmount));
        } else {
            discountAmountTv.setText(StringUtil.getMoneySpaceStr(data.discountAmount));
        }
        actualAmountTv.setText(StringUtil.getMoneySpaceStr(data.actualAmount));



        // orderTrack is converted to map points in order. The first point gets the start marker
        // and the last gets the end marker. With a single point, both markers sit on it.
        List<LatLng> latLngList = AMapUtil.getLatLngListFromStrList(data.orderTrack);
        // A null or empty track leaves the map without markers or a line, while the text fields
        // are still filled.
        if (latLngList != null && latLngList.size() != 0) {
            //添加起点 Marker
            AMapUtil.drawTripMarker(aMap, latLngList.get(0), R.drawable.home_pin_starticon_);
            //添加终点 Marker
            AMapUtil.drawTripMarker(aMap, latLngList.get(latLngList.size() - 1), R.drawable.home_car_pressed_icon);
            //添加轨迹
            AMapUtil.drawTripPolyLine(aMap, latLngList);
        }


    }

    private void httpGetTripInfo(String orderId) {
        HashMap<String, String> data = getHttpDataMap();
        data.put("orderId", orderId);

        // Same status handling as elsewhere: only "10000" with non-null data fills the screen, any
        // other status goes to doErrorCode, and a parse failure shows a fixed text.
        OkGo.get(Constant.HTTP_URL_ORDER_DETAIL + HttpUtil.getParams(data)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.e("s  -->" + s);
                TripEzzyNowInfoEntity entity = GsonUtil.parseJsonWithGson(s, TripEzzyNowInfoEntity.class);
                if (entity != null) {
                    // initData runs before showContent, so the content is populated when it
                    // becomes visible.
                    if ("10000".equals(entity.status) && entity.data != null) {
                        initData(entity.data);

                        loadingLayout.showContent();

                    } else {
                        doErrorCode(entity.status, entity.msg);
                        loadingLayout.setErrorText(entity.msg);
                        loadingLayout.showError();
                    }
                } else {
                    showToast("获取消息失败");
                    loadingLayout.setErrorText("获取消息失败");
                    loadingLayout.showError();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                loadingLayout.setErrorText(getString(R.string.http_no_net_tip));
                loadingLayout.showError();
                showToast(R.string.http_no_net_tip);
                LogUtil.e("onError -->" + e.toString());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs onResume, onPause, onDestroy and onSaveInstanceState passed on from the
        // activity to manage its rendering and state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // With the panel EXPANDED or ANCHORED, the first Back only collapses it, and a second Back
        // leaves the screen. In any other state, Back leaves at once.
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}

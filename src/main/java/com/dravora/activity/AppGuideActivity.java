/*
 * Shows a guide screen whose content depends on the integer "type" extra: a paged set of three
 * intro images, a map with a drawn area and a help link, or a single background image that closes
 * on tap. initVariables must run before initView, because the view setup switches on type and
 * reads imgRes. mMapView is only assigned in the map case, so each lifecycle override forwards to
 * it only when type is TYPE_MAP and the view exists. Closing through the button or Back returns
 * RESULT_OK with no transition animation.
 */
package com.dravora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.dravora.Constant;
import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.amap.util.AMapUtil;
import com.dravora.util.DisplayUtil;
import com.dravora.util.LogUtil;
import com.dravora.view.viewPage.AdViewpagerUtil;

/**
 * 引导页对话框
 */
public class AppGuideActivity extends Activity {
    /**
     * Values of the TYPE extra; initView has one branch per value, and any other value, including
     * the default -1 when the extra is missing, leaves the layout's own content untouched.
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_MAP = 1;
    public static final int TYPE_HONGBAO = 2;
    public static final String TYPE = "type";
    private LinearLayout mLinContent;
    /**
     * Read once in initVariables and checked again by every lifecycle override to decide whether
     * the map view must be driven.
     */
    int type;
    /**
     * Only filled for TYPE_IMG; in the other types it stays null and is not read.
     */
    int[] imgRes;
    private MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyApplication.getContext().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initVariables();
        initView(savedInstanceState);
    }

    private void initVariables() {
        type = getIntent().getIntExtra(TYPE, -1);
        switch (type) {
            case TYPE_IMG:
                imgRes = new int[]{R.drawable.app_intro1, R.drawable.app_intro2, R.drawable.app_intro3};
                break;
        }
    }

    private void initView(Bundle savedInstanceState) {
        LinearLayout rootRl = (LinearLayout) findViewById(R.id.app_guide_root_ll);
        mLinContent = (LinearLayout) findViewById(R.id.app_guide_ll);
        int paddingLeft = rootRl.getPaddingLeft();
        int paddingRight = rootRl.getPaddingRight();
        // This 40 dp top padding replaces the layout's own top padding in the image and map cases
        // only; the TYPE_HONGBAO case never calls setPadding and keeps the XML padding.
        int paddingTop = DisplayUtil.dip2px(this, 40);
        int bottom = rootRl.getPaddingBottom();

        switch (type) {
            case TYPE_IMG:
                rootRl.setPadding(paddingLeft, paddingTop, paddingRight, bottom);
                View view = LayoutInflater.from(this).inflate(R.layout.guide_view_pager, null);
                ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
                LinearLayout lydots = (LinearLayout) view.findViewById(R.id.ly_dots);
                // Existing children are cleared so the inflated pager is the only content.
                mLinContent.removeAllViews();
                mLinContent.addView(view);
                AdViewpagerUtil adViewpagerUtil = new AdViewpagerUtil(this, viewpager, lydots, 8, 4, imgRes);
                adViewpagerUtil.initVps();
                // Item clicks are only logged; they neither close the guide nor set a result.
                adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil.OnAdItemClickListener() {
                    @Override
                    public void onItemClick(View v, int flag) {
                        LogUtil.e("点击 flag" + flag);
                    }
                });
                break;
            case TYPE_MAP:
                rootRl.setPadding(paddingLeft, paddingTop, paddingRight, bottom);
                view = LayoutInflater.from(this).inflate(R.layout.home_map_dialog_view, null);
                mLinContent.removeAllViews();
                mLinContent.addView(view);

                mMapView = (MapView) view.findViewById(R.id.home_map_dialog_bottom_mapview);// 获取地图控件引用
                // The MapView must get onCreate, with the bundle that onSaveInstanceState filled,
                // before getMap is used; the remaining lifecycle calls are forwarded by the
                // overrides below.
                mMapView.onCreate(savedInstanceState);
                AMap aMap = mMapView.getMap();
                if (aMap != null && aMap.getUiSettings() != null) {
                    UiSettings uiSettings = aMap.getUiSettings();
                    //控制缩放按钮是否显示
                    uiSettings.setZoomControlsEnabled(false);
                    //是否允许旋转手势
                    uiSettings.setRotateGesturesEnabled(false);
                    //是否允许倾斜手势
                    uiSettings.setTiltGesturesEnabled(false);
                    //设置地图默认的定位按钮是否显示
                    uiSettings.setMyLocationButtonEnabled(false);
                    //控制比例尺控件是否显示
                    uiSettings.setScaleControlsEnabled(true);
                    // A null listener means taps on the map do nothing.
                    aMap.setOnMapClickListener(null);
                }
                // Looked up on the activity rather than on view, which works because view was just
                // added to the content tree; opens Constant.HELP_URL_HongBao with isAutoTitle
                // false, so the web screen keeps the given title.
                findViewById(R.id.home_map_dialog_bottom_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(AppGuideActivity.this, AppWebViewActivity.class);
                        it.putExtra("title", "停车奖励区域");
                        it.putExtra("url", Constant.HELP_URL_HongBao);
                        it.putExtra("isAutoTitle", false);
                        startActivity(it);
                    }
                });

                // 画出停车奖励区域
                AMapUtil.drawHongBaoArea(aMap);

                // 镜头移动到固定的中心点
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.908692,
                        116.397477), 11.1f));
                break;
            case TYPE_HONGBAO:
                mLinContent.removeAllViews();
                // The content area becomes one background image, and a tap anywhere on it finishes
                // without setResult, so the caller gets the default RESULT_CANCELED, unlike the
                // button and Back paths.
                mLinContent.setBackgroundResource(R.drawable.home_hongbao_guide_bg);
                mLinContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppGuideActivity.this.finish();
                    }
                });
                // The close button is hidden here, while the listener below is still attached to
                // it in every case.
                findViewById(R.id.app_guide_btn).setVisibility(View.GONE);
                break;
        }

        // Reports RESULT_OK so the starter can tell a close through this button or Back apart from
        // the tap-to-finish path.
        findViewById(R.id.app_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                // Called right after finish so the closing uses the no-op animation instead of the
                // default transition.
                overridePendingTransition(R.anim.noanim, R.anim.noanim);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the button: an OK result, then a close with no animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.noanim, R.anim.noanim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("AppGuideActivity onDestroy -->");
        // Both checks matter: only the map branch assigns mMapView, and the other types never
        // create a map to tear down.
        if (type == TYPE_MAP && mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (type == TYPE_MAP && mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (type == TYPE_MAP && mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (type == TYPE_MAP && mMapView != null) {
            // Lets the map store its own state in the activity bundle, which a later onCreate
            // passes back into mMapView.onCreate.
            mMapView.onSaveInstanceState(outState);
        }
    }

}

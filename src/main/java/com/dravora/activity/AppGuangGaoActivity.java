/*
 * Shows one advertisement image passed in by the launching screen and lets the user either open
 * its detail page or close the ad. The caller must put an AppGuangGaoEntity under
 * "mGuangGaoEntity" with non-null data, because initVariables reads it without a check. The image
 * goes through AdViewpagerUtil2 as a one-element URL array, and a tap passes the entity's link and
 * share fields to AppWebViewActivity.
 */
package com.dravora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravora.MyApplication;
import com.dravora.R;
import com.dravora.entity.AppGuangGaoEntity;
import com.dravora.view.viewPage.AdViewpagerUtil2;

/**
 * APP广告页
 */
public class AppGuangGaoActivity extends Activity {

    ViewPager viewpager;
    LinearLayout lydots;
    AdViewpagerUtil2 adViewpagerUtil;

    /**
     * Has one slot only, so the pager shows just the advertisementPageUrl image.
     */
    String imgUrl[] = new String[1];

    AppGuangGaoEntity guangGaoEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This class extends Activity rather than BaseActivity, so it registers with the
        // application's activity list itself.
        MyApplication.getContext().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initVariables();
        initView();
    }

    private void initVariables() {
        guangGaoEntity = (AppGuangGaoEntity) getIntent().getSerializableExtra("mGuangGaoEntity");
        imgUrl[0] = guangGaoEntity.data.advertisementPageUrl;
    }

    private void initView() {

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        lydots = (LinearLayout) findViewById(R.id.ly_dots);
        adViewpagerUtil = new AdViewpagerUtil2(this, viewpager, lydots,8,4, imgUrl);

        adViewpagerUtil.initVps();

        adViewpagerUtil.setOnAdItemClickListener(new AdViewpagerUtil2.OnAdItemClickListener() {
            @Override
            public void onItemClick(View v, int flag) {
                // The ad page stays open underneath, so coming back from the web page returns to
                // the ad; url1 is the page that loads and url2 is the link passed for sharing.
                Intent it = new Intent(AppGuangGaoActivity.this, AppWebViewActivity.class);
                it.putExtra("title", "详情");
                it.putExtra("url", guangGaoEntity.data.obj.url1);
                it.putExtra("isAutoTitle", true);
                it.putExtra("isShare",true);
                it.putExtra("shareTitle",guangGaoEntity.data.obj.title);
                it.putExtra("shareDescription",guangGaoEntity.data.obj.description);
                it.putExtra("shareImageUrl",guangGaoEntity.data.obj.imgUrl1);
                it.putExtra("shareUrl",guangGaoEntity.data.obj.url2);
                startActivity(it);
            }
        });
        // The page-change callbacks are all empty.
        adViewpagerUtil.setOnAdPageChangeListener(new AdViewpagerUtil2.OnAdPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
        Button btn = (Button) findViewById(R.id.app_guide_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button closes the ad from within the page.
                finish();
            }
        });
    }
}

package com.dravora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravora.R;
import com.dravora.fragment.EzzyGoFragment;
import com.dravora.fragment.EzzyNowFragment;
import com.dravora.view.AlertChooser;
import com.lzy.okgo.OkGo;

/**
 * 我的行程: EZZY NOW 和 EZZY GO 两个列表，标题栏右侧进入开发票。
 * The fragments cast their host to this class and call showToast, showDialog, closeDialog and
 * doErrorCode, all inherited from BaseActivity. Their requests are tagged with this activity and
 * cancelled when it is destroyed.
 */
public class TripActivity extends BaseActivity {

    /**
     * Tab titles in the order of the fragments.
     */
    private static final String[] TAB_TITLES = {"EZZY NOW", "EZZY GO"};
    /**
     * Invoice kinds, by the TripInvoiceDetailActivity "type" extra: 0 trips, 1 EZZY GO, 2 membership.
     */
    private static final String[] INVOICE_TITLES = {"行程发票", "EZZY GO 发票", "购买会员发票"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        initView();
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    private void initView() {
        ((TextView) findViewById(R.id.view_header_title)).setText("我的行程");
        TextView titleRightTv = (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("开发票");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvoiceChooser();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.trip_viewpager);
        // FragmentPagerAdapter keeps the fragments it made under the pager's id, so after a
        // recreation the restored fragments are reused instead of these new ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new EzzyNowFragment() : new EzzyGoFragment();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.trip_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * 选择发票类型，进入对应的可开票订单列表
     */
    private void showInvoiceChooser() {
        AlertChooser.Builder builder = new AlertChooser.Builder(this).setTitle("开发票");
        for (int i = 0; i < INVOICE_TITLES.length; i++) {
            final int type = i;
            builder.addItem(INVOICE_TITLES[i], new AlertChooser.OnItemClickListener() {
                @Override
                public void OnItemClick(AlertChooser ac) {
                    ac.dismiss();
                    Intent it = new Intent(TripActivity.this, TripInvoiceDetailActivity.class);
                    it.putExtra(TripInvoiceDetailActivity.TYPE, type);
                    startActivity(it);
                }
            });
        }
        builder.setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
            @Override
            public void OnItemClick(AlertChooser ac) {
                ac.dismiss();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // The list and delete requests of both fragments are tagged with this activity.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}

/*
 * Reads the extras, makes one ZoomImageView per URL with Glide loading into it, and hands the
 * views to a ViewPager. It keeps an "n/total" label in step with the page shown. Every image
 * shares one click listener that finishes the activity.
 */
package com.dravora.view.imagezoom;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravora.R;
import com.dravora.activity.BaseActivity;
import com.dravora.adapter.ViewPageAdapter;
import com.dravora.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 车辆停放位置图片：左右滑动切换，双指或双击缩放，单击关闭。
 * Extras (MainActivity's booked-car view): "list" the photo URLs (a Serializable List<String>),
 * "pos" the photo tapped, "address" where the car is parked.
 */
public class ImageViewShowActivity extends BaseActivity {

    List<String> urls;
    TextView indexTv;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_show);
        // A missing extra becomes an empty list, which leaves the pager empty and the label blank.
        urls = (List<String>) getIntent().getSerializableExtra("list");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.image_show_address_tv)).setText(
                StringUtil.getNotNullStr(getIntent().getStringExtra("address")));
        indexTv = (TextView) findViewById(R.id.image_show_index_tv);

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        List<View> views = new ArrayList<>();
        // Every view is created and its Glide request made here, before the pager shows any page.
        for (String url : urls) {
            ZoomImageView imageView = new ZoomImageView(this);
            imageView.setOnClickListener(closeListener);
            // Each drawable Glide sets goes through setImageDrawable, which refits the image and
            // undoes any zoom.
            Glide.with(this).load(url).dontAnimate().into(imageView);
            views.add(imageView);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_show_viewpager);
        viewPager.setAdapter(new ViewPageAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int pos = getIntent().getIntExtra("pos", 0);
        // ViewPager clamps pos into its page range, so an out-of-range value still shows a page.
        viewPager.setCurrentItem(pos);
        // The label is set directly because onPageSelected does not fire when the item is
        // unchanged, as with pos 0.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Shows a 1-based position, so the third of five photos reads 3/5; Locale.US keeps the
        // digits ASCII in any device locale.
        indexTv.setText(urls.isEmpty() ? "" : String.format(Locale.US, "%d/%d", position + 1, urls.size()));
    }
}

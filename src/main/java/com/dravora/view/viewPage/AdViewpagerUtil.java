/*
 * Builds an image pager and its indicator. The constructors convert the dot size and gap to pixels
 * once. initVps then creates one dot view per page, installs an adapter whose pages are ImageViews
 * filled by bindImage, and registers a page listener that recolours the dots and forwards each
 * callback. Subclasses supply their images by overriding bindImage and passing their own page
 * count through the protected constructor. Both listener fields are read only when an event
 * happens, so they may be set before or after initVps.
 */
package com.dravora.view.viewPage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravora.util.DisplayUtil;

/**
 * Fills a ViewPager with one full-size image a page and a row of dots that marks the page shown.
 * A tap on an image reports its page number; page changes go to the page change listener.
 */
public class AdViewpagerUtil {

    /**
     * flag receives the position of the tapped page, counted from 0.
     */
    public interface OnAdItemClickListener {
        void onItemClick(View v, int flag);
    }

    /**
     * Gets the same three callbacks as ViewPager.OnPageChangeListener, forwarded unchanged; for a
     * selection the dots are already updated when it is called.
     */
    public interface OnAdPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    protected final Context context;
    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    private final int dotSize;
    private final int dotGap;
    /**
     * Number of pages and of dots, fixed at construction and used by both the adapter and the dot
     * loop.
     */
    private final int count;
    /**
     * Set only by the public constructor and left null by the protected one, so a subclass using
     * that constructor must override bindImage.
     */
    private int[] imgRes;
    private OnAdItemClickListener itemClickListener;
    private OnAdPageChangeListener pageChangeListener;

    /**
     * dotSize and dotGap are in dp.
     */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotsLayout, int dotSize, int dotGap, int[] imgRes) {
        // The page count is taken from the array here, so a null array throws a
        // NullPointerException before any field is stored.
        this(context, viewPager, dotsLayout, dotSize, dotGap, imgRes.length);
        this.imgRes = imgRes;
    }

    protected AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotsLayout, int dotSize, int dotGap, int count) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotsLayout = dotsLayout;
        // Converted once to pixels, because LayoutParams sizes and margins take pixel values.
        this.dotSize = DisplayUtil.dip2px(context, dotSize);
        this.dotGap = DisplayUtil.dip2px(context, dotGap);
        this.count = count;
    }

    /** Puts the image of this page into the view. */
    protected void bindImage(ImageView view, int position) {
        view.setImageResource(imgRes[position]);
    }

    public void initVps() {
        // Clearing first keeps the number of dots equal to count when initVps runs more than once.
        dotsLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Each dot gets the gap on both sides, so neighbouring dots are 2 × dotGap apart; for
            // example, 4 dp at density 2 gives 8 px margins and 16 px between dots.
            params.leftMargin = dotGap;
            params.rightMargin = dotGap;
            dotsLayout.addView(dot, params);
        }
        // One page shows no dots.
        dotsLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bindImage(image, position);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // position is captured when the page is created, and the listener is
                            // looked up at tap time, so a listener set later still gets taps.
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
                // The pager shows only the views that instantiateItem attaches to the container
                // itself.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes the addView of instantiateItem for a page the pager drops.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The dots are recoloured before the client hears of the selection.
                markDot(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Marks the starting page, since onPageSelected is not called for the initial item.
        markDot(viewPager.getCurrentItem());
    }

    public void setOnAdItemClickListener(OnAdItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Gives every dot a new oval background: opaque white at position and half-transparent white
     * (alpha 0x80) elsewhere. A position outside 0..count-1 leaves all dots dim.
     */
    private void markDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackground(dot);
        }
    }
}

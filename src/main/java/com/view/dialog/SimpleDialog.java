/*
 * Shows a single content area, filled with either a caller's view or an image loaded by Glide,
 * above one button. That button dismisses the dialog and then calls an optional listener. The
 * button is made visible when content arrives: at once for a view, and only when the bitmap is
 * delivered for an image. The shared isBtnGone flag stops this, and setBtnGone hides the button
 * immediately whenever it is called. The button's click handler is installed in show() and reads
 * mListener at click time, so setOnBtnListener can be called before or after show().
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class SimpleDialog extends Dialog {

    private final LinearLayout mLinContent;
    private View mCustomView, mBtn;
    private Context mContext;
    /**
     * Once set to true, it stops addView, the image callbacks and setCustomViewClickListener from
     * making the button visible again.
     */
    private boolean isBtnGone = false;
    View.OnClickListener mListener;

    public SimpleDialog(Context context) {
        super(context, R.style.AppDialog);
        mContext = context;
        setContentView(R.layout.common_dialog);
        mBtn = findViewById(R.id.common_dialog_btn);
        mLinContent = (LinearLayout) findViewById(R.id.common_dialog_ll);
    }

    /**
     * Each call appends to the container and repoints mCustomView at the newest view; earlier
     * views stay in the container.
     */
    public SimpleDialog addView(View view) {
        mCustomView = view;
        mCustomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLinContent.addView(mCustomView);
        mLinContent.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.modal_in));
        if (!isBtnGone) {
            mBtn.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The ImageView is added to the container at once but stays empty until Glide delivers the
     * bitmap. The callback then fills it, animates it and reveals the button, so an image that
     * fails to load leaves the button hidden.
     */
    public SimpleDialog addImagePath(String path) {
        final ImageView ivGuide = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_item_img, null);
        mCustomView = ivGuide;
        mCustomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                ivGuide.setImageBitmap(resource);
                ivGuide.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.modal_in));
                if (!isBtnGone) {
                    mBtn.setVisibility(View.VISIBLE);
                }
            }
        };
        Glide.with(mContext).load(path).asBitmap().animate(R.anim.modal_in).into(simpleTarget);
        mLinContent.addView(mCustomView);
        return this;
    }

    /**
     * Same flow as the path overload, but with a drawable resource id; the boxed Integer selects
     * Glide's resource-id load overload.
     */
    public SimpleDialog addImagePath(Integer resourceId) {
        final ImageView ivGuide = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_item_img, null);
        mCustomView = ivGuide;
        mCustomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                ivGuide.setImageBitmap(resource);
                ivGuide.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.modal_in));
                if (!isBtnGone) {
                    mBtn.setVisibility(View.VISIBLE);
                }
            }
        };
        Glide.with(mContext).load(resourceId).asBitmap().animate(R.anim.modal_in).into(simpleTarget);
        mLinContent.addView(mCustomView);
        return this;
    }

    public SimpleDialog setOnBtnListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    public SimpleDialog setBtnGone() {
        mBtn.setVisibility(View.GONE);
        isBtnGone = true;
        return this;
    }

    /**
     * Replaces the container's layout params with fixed sizes converted from dp. For example, 300
     * × 200 dp at density 2.0 gives 600 × 400 px.
     */
    public SimpleDialog setSize(float with, float height) {
        mLinContent.setLayoutParams(new LinearLayout.LayoutParams(dp2px(mContext, with), dp2px(mContext, height)));
        return this;
    }

    public View getCustomView() {
        return mCustomView;
    }

    /**
     * Applies only to the view currently held in mCustomView, so call it after addView or
     * addImagePath. If none was added, only the button visibility is updated.
     */
    public SimpleDialog setCustomViewClickListener(final View.OnClickListener vListener) {
        if (mCustomView != null) {
            mCustomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vListener.onClick(v);
                }
            });
        }
        if (!isBtnGone) {
            mBtn.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void show() {
        // The button listener is set after the dialog is shown. The click dismisses first, so
        // mListener runs after the dismiss request.
        super.show();
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 7 dp at density 1.5
     * gives 10.5 + 0.5 = 11.0, so 11 px.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

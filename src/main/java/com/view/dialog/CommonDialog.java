/*
 * Builds a styled dialog from a fixed base layout that holds an OK and a cancel button, then fills
 * its body by inflating one of three view stubs chosen in addView. The title and content text
 * views are looked up only after a stub inflates, so their setters do nothing if called before
 * addView or if the chosen layout lacks that view. Each button handler runs the caller's listener
 * first and then dismisses, unless the matching flag was cleared. Those flags are read at click
 * time, so they may be set before or after the listeners. Every setter returns the dialog so calls
 * can be chained.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog {

    private final Context mContext;
    private final LinearLayout mLinRoot;
    private TextView mOkBtn, mCancleBtn, mTitleTv, mContentTv;
    private ViewStub mHasTitleViewSub, mNoTitleViewSub, mCustomViewSub;
    private View mCustomView;
    /**
     * Read inside the cancel click handler each time it fires, not when the handler is created.
     */
    private boolean isCancleDismiss = true;//设置取消按钮Dismiss
    private boolean isConfirmDismiss = true;//设置确定按钮Dismiss

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
        mContext = context;
        setContentView(R.layout.dialog_library_base);
        mOkBtn = (TextView) findViewById(R.id.ok);
        mCancleBtn = (TextView) findViewById(R.id.cancle);
        mLinRoot = (LinearLayout) findViewById(R.id.lin_root);
        // The tag holds this dialog, so a listener that only receives the button view can get back
        // to the dialog through getTag().
        mOkBtn.setTag(this);
        // The null check allows a base layout without a cancel button.
        if (mCancleBtn != null) {
            mCancleBtn.setTag(this);
        }
    }

    /**
     * Call once per dialog: an inflated ViewStub leaves the view tree, so a second lookup of the
     * same stub id returns null. A layoutId of 0 leaves the body empty.
     */
    public CommonDialog addView(int layoutId) {
        if (layoutId != 0) {
            if (layoutId == R.layout.dialog_library_has_title) {
                mHasTitleViewSub = (ViewStub) findViewById(R.id.has_title_viewsub);
                mHasTitleViewSub.inflate();
                mTitleTv = (TextView) findViewById(R.id.title);
                mContentTv = (TextView) findViewById(R.id.content);
            } else if (layoutId == R.layout.dialog_library_no_title) {
                mNoTitleViewSub = (ViewStub) findViewById(R.id.no_title_viewsub);
                mNoTitleViewSub.inflate();
                mTitleTv = (TextView) findViewById(R.id.title);
            } else {
                mCustomViewSub = (ViewStub) findViewById(R.id.custom_viewsub);
                mCustomViewSub.inflate();
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root_layout);
                mCustomView = View.inflate(mContext, layoutId, null);
                if (mCustomView != null) {
                    linearLayout.addView(mCustomView);
                }
            }
        }
        return this;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public TextView getTitleView() {
        return mTitleTv;
    }

    public TextView getContentView() {
        return mContentTv;
    }

    public CommonDialog setTitle(String t) {
        if (mTitleTv != null)
            mTitleTv.setText(t);
        return this;
    }

    public CommonDialog setTitleColor(int color) {
        if (mTitleTv != null) {
            mTitleTv.setTextColor(color);
        }
        return this;
    }

    public CommonDialog setContent(String c) {
        if (mContentTv != null)
            mContentTv.setText(c);
        return this;
    }

    public CommonDialog setContentColor(int color) {
        if (mContentTv != null)
            mContentTv.setTextColor(color);
        return this;
    }

    public CommonDialog setOkBtnContent(String c) {
        mOkBtn.setText(c);
        return this;
    }

    public CommonDialog setOkBtnColor(int color) {
        mOkBtn.setTextColor(color);
        return this;
    }

    public CommonDialog setCancleBtnContent(String c) {
        mCancleBtn.setText(c);
        return this;
    }

    public CommonDialog setCancleBtnColor(int color) {
        mCancleBtn.setTextColor(color);
        return this;
    }

    /**
     * A null listener gives a button that only dismisses. Otherwise the listener runs before the
     * optional dismiss, so it can still read the dialog's views.
     */
    public CommonDialog setOkBtnClick(final View.OnClickListener listener) {
        if (listener == null) {
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    if (isConfirmDismiss) {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    /**
     * Sets an exact width, not a minimum, converted from dp. For example, 280 dp at density 3.0
     * becomes 840 px. The cast requires mLinRoot to sit inside a LinearLayout.
     */
    public CommonDialog setMinWidth(int width) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinRoot.getLayoutParams();
        layoutParams.width = dp2px(mContext, width);
        mLinRoot.setLayoutParams(layoutParams);
        return this;
    }

    public CommonDialog setCancleBtnClick(final View.OnClickListener listener) {
        if (listener == null) {
            mCancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            mCancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    if (isCancleDismiss) {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    /**
     * Besides hiding the cancel button, this swaps the OK button's background to the single-button
     * drawable so the remaining button fills the row visually.
     */
    public CommonDialog setCancleBtnGone() {
        if (mCancleBtn != null) {
            mCancleBtn.setVisibility(View.GONE);
        }
        mOkBtn.setBackgroundResource(R.drawable.app_dialog_one_button);
        return this;
    }

    public CommonDialog isCancleBtnDismiss(boolean isCancleDismiss) {
        this.isCancleDismiss = isCancleDismiss;
        return this;
    }

    public CommonDialog isConfirmBtnDismiss(boolean isConfirmDismiss) {
        this.isConfirmDismiss = isConfirmDismiss;
        return this;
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

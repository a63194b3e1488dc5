/*
 * Builds its whole look in the constructor: a spinner on a dark, rounded, semi-transparent box is
 * the only content, set over a transparent window so that only the box shows.
 */
package com.dravora.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.dravora.util.DisplayUtil;

/**
 * The modal spinner shown while a request runs. A touch outside does not close it; Back does.
 */
public class Loadingdialog extends Dialog {

    public Loadingdialog(Context context) {
        super(context);
        // This must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar spinner = new ProgressBar(context);
        // This padding sets how far the dark box reaches beyond the spinner on each side.
        int padding = DisplayUtil.dip2px(context, 20);
        spinner.setPadding(padding, padding, padding, padding);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xCC000000);
        box.setCornerRadius(DisplayUtil.dip2px(context, 8));
        spinner.setBackground(box);
        setContentView(spinner);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}

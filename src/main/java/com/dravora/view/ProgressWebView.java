/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient,
 * which also copies page titles into a caller's TextView. Until setTitleView is called with
 * isAutoTitle true, received titles are ignored.
 */
package com.dravora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravora.util.DisplayUtil;

/**
 * A WebView with a thin progress bar along its top edge that shows while a page loads. Links
 * open in this view, and with setTitleView(view, true) the page's title replaces the given one.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private TextView titleView;
    private boolean isAutoTitle;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // WebView's LayoutParams take width, height, x and y: full width, 3dp tall, placed at 0,0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 3), 0, 0));
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Any value below 100 shows the bar again, so each new page load brings it back.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A null title leaves the current text in place.
                if (isAutoTitle && titleView != null && title != null) {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
    }

    public void setTitleView(TextView titleView, boolean isAutoTitle) {
        this.titleView = titleView;
        this.isAutoTitle = isAutoTitle;
    }
}

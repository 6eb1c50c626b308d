package com.syrinor.starcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView for H5 pages (JavaScript and DOM storage on) with a thin progress bar at its top.
 */
public class WebViewWithProgress extends WebView {
    private final ProgressBar progressbar;

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }
}

/*
 * WebChromeClient that shows page load progress on a given ProgressBar and otherwise keeps the
 * default behaviour.
 */
package com.syrinor.starcard.base;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * description WebChromeClient封装，专门用于进度条的转发
 */

public class WebChromeProgressClient extends WebChromeClient {

    private ProgressBar progressBar;

    public WebChromeProgressClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Example: progress 30 makes a gone bar visible and sets it to 30; progress 100 hides it
        // until a later load reports less. Only GONE is checked, so an INVISIBLE bar stays
        // invisible.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }


}

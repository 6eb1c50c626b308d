/*
 * Abstract fragment that shows a web page in a WebView inside a pull-to-refresh layout; subclasses
 * set url and may override shouldOverrideUrl to handle link clicks. dataBind installs a web client
 * that cancels pages with certificate errors, stops the refresh spinner when a load finishes, and
 * sends main-frame errors to handleLoadError, which shows the base class's no-network or error
 * view. The retry and settings buttons come back through onClick, and isClickRetry lets the next
 * finished page restore the content view.
 */
package com.syrinor.starcard.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.http.SslError;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.NetStateUtil;
import com.syrinor.starcard.view.WebViewWithProgress;

/**
 * description 基类的WebView加载网页的Fragment
 */

public  abstract  class BaseH5Fragment extends AbsBaseFragment implements View.OnClickListener {
    /**
     * Address reloaded on retry; the shown code loads it only from onClick.
     */
    public String url;
    private boolean isClickRetry=false;
    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.swipeRefresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void dataBind() {
        super.dataBind();
        wvContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtils.log(this.getClass(),"xyz+++onReceivedSslError:"+sslError.toString());
                // Any certificate error cancels the load instead of proceeding, so such pages
                // never display.
                sslErrorHandler.cancel();//证书错误时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.log(this.getClass(),"xyz+++shouldOverrideUrlLoading:"+url);
                // Returning false lets the WebView load the link itself, which the default hook
                // does for every URL.
                return shouldOverrideUrl(webView,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // Ends the pull-to-refresh spinner once any page load finishes.
                if(swipeRefreshLayout!=null){
                    swipeRefreshLayout.setRefreshing(false);

                }
                LogUtils.log(this.getClass(),"xyz++++onPageFinished:"+url);
                if(isClickRetry){
                    showContent();
                    isClickRetry=false;
                }
            }

            @Override
            @TargetApi(21)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtils.log(this.getClass(),"xyz++++onReceivedError,isForMainFrame:"+request.isForMainFrame());
                super.onReceivedError(view, request, error);
                // Only a failed page, not a failed sub-resource, switches to an error view.
                if(request.isForMainFrame()){
                    handleLoadError();
                }
            }
        });

        getWebView().setWebChromeClient(new WebChromeProgressClient(wvContent.getProgressbar()){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                LogUtils.log(this.getClass(),"xyz++++onReceivedTitle函数title:"+title);
                super.onReceivedTitle(view, title);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebView();
            }
        });
        wvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is enabled only while the page is scrolled to the top, so
                // dragging down inside a scrolled page scrolls it instead of refreshing. The event
                // also goes to the activity's onTouchEvent, and if that returns true the WebView
                // does not get it.
                swipeRefreshLayout.setEnabled(v.getScrollY()<=0);
                return getActivity().onTouchEvent(event);
            }
        });
        setOnRetryClickListener(this);

    }

    @Override
    public void onClick(View v) {
        LogUtils.log(this.getClass(),"xyz++++点击");
        // Settings button: with mobile data off it opens roaming settings, else with Wi-Fi off it
        // opens Wi-Fi settings, else wireless settings; it never falls through to the retry.
        if(v!=null&&v.getId()==(R.id.no_network_setting)){
            if(!NetStateUtil.isMobileDataEnabled(getContext())){
                startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                return;
            }else if(!NetStateUtil.isWifiEnabled(getContext())){
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return;
            }else {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
            return;
        }
        // Other clicks retry only when a network is available.
        if(NetStateUtil.isNetworkAvailable(getContext())){
            getWebView().loadUrl(url);
            isClickRetry=true;
        }
    }


    private void handleLoadError(){
        if(!NetStateUtil.isNetworkAvailable(App.getInstance().getApplicationContext())){
            showNoNetwork();
        }else {
            // about:blank clears the WebView's own error page before the error view is shown.
            getWebView().loadUrl("about:blank");
            showError();
        }
    }


    public WebViewWithProgress getWebView() {
        return wvContent;
    }
    public SwipeRefreshLayout getSwipeLayout(){
        return swipeRefreshLayout;
    }

    /**
     * Hook for subclasses; returning true stops the WebView from loading the link.
     */
    public Boolean shouldOverrideUrl(WebView webView,String url) {
        return false;
    }

    public void reloadWebView(){
        wvContent.reload();
    }
}

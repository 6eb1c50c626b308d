/*
 * Intercepts WebView navigations whose URL uses certain app schemes and hands them to other apps
 * through intents instead of loading them in the page; every other URL falls through to the
 * default WebView handling. The activity is held weakly and fetched at the moment each intent is
 * started. Pages that raise a certificate error are cancelled rather than shown.
 */
package com.syrinor.starcard.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrinor.starcard.business.loan.LoanFragment;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.util.LogUtils;

import java.lang.ref.WeakReference;

public class ExternalLinkWebViewClient extends WebViewClient {

    /**
     * Weak reference so the client does not keep the activity alive; get() is called only when a
     * link is actually launched.
     */
    WeakReference<Activity> activityRef;

    public ExternalLinkWebViewClient(Context activity) {
        // The cast happens here, so passing a Context that is not an Activity throws
        // ClassCastException at construction.
        activityRef = new WeakReference<Activity>((Activity) activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.log(getClass(), "dbg++++shouldOverrideUrlLoading" + url);
        if (url.startsWith("weixin://")) {
            // This scheme is sent as a plain ACTION_VIEW of the raw URL, without the parsing and
            // category limits used by launchIntentUrl.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));//Url 就是你要打开的网址
            activityRef.get().startActivity(intent);
            return true;
        } else if (url.startsWith("alipays:")) {
            // The static reload flags on both fragments are raised before the link leaves the app.
            VipFragment.shouldReload = true;
            LoanFragment.needReload = true;
            launchIntentUrl(url);
            return true;
        } else if (url.startsWith("tbopen:") || url.contains("://start")) {
            launchIntentUrl(url);
            return true;
        }  else if (url.startsWith("openapp.jdmobile:")) {
            launchIntentUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();//拒绝证书错误的页面
    }

    private void launchIntentUrl(String url) {
        try {
            // With URI_INTENT_SCHEME an "intent:" URI is parsed into its action and extras; any
            // other URL becomes an ACTION_VIEW intent with the URL as data.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // forbid launching activities without BROWSABLE category
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // forbid explicit call
            intent.setComponent(null);
            intent.setSelector(null);
            activityRef.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开浏览器
     *
     * @param targetUrl 外部浏览器打开的地址
     */
    private void openInBrowser(String targetUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(targetUrl));
        activityRef.get().startActivity(intent);
    }

    /**
     * 在新任务中打开下载地址
     */
    private void downloadByNewTask(String url) {
        LogUtils.log(getClass(), "dbg+++++downloadByNewTask:" + url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the viewer in its own task rather than on top of this activity's task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityRef.get().startActivity(browserIntent);
    }

}

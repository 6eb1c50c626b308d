/*
 * Full-screen web page activity: initData reads the URL and title from the launching Intent and
 * decrypts the URL when it does not start with http, and dataBind then wires the title bar, a
 * progress-tracking chrome client, an error-aware web client and a download listener before
 * loading the page. Main-frame load errors switch to the base class's no-network or error view;
 * the retry and settings button clicks come back through onClick, and isClickRetry lets the next
 * onPageFinished restore the content view. File chooser callbacks from the page wait in
 * uploadMessage or uploadMessageAbovel until onActivityResult answers them, and back presses step
 * through WebView history before closing.
 */
package com.syrinor.starcard.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.util.ApkDownloader;
import com.syrinor.starcard.util.EncryptUtil;
import com.syrinor.starcard.util.KeyboardResizeHelper;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.NetStateUtil;
import com.syrinor.starcard.util.ToastUtils;
import com.syrinor.starcard.view.StatusBarLayout;
import com.syrinor.starcard.view.TitleBar;
import com.syrinor.starcard.view.WebViewWithProgress;

import java.util.Date;

public class BaseH5Activity extends AbsBaseActivity implements View.OnClickListener {
    /**
     * Request code for the image picker started from the page; onActivityResult matches it to
     * answer the waiting upload callback.
     */
    public static final int FILE_CHOOSER_REQUEST = 2001;
    /**
     * Intent extras: KEY_TITLE gives a fixed title, and KEY_URL holds either a plain http(s) URL
     * or ciphertext that initData decrypts.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";

    //用于解密地址的公钥
    private final static String publicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRMv9VU8CP9gsCUWpBhREie4tVv2VRTPoHZxIOfwIjr0kJmyPOMWT2O+y39Urz8e+Ma/R9qPTwoURL1lVFSzQ48Enj3EehQYsg2yuQPN64GFl3IOPCl7GdBi4hSascrUc1X6w+eNomFEMuDOWawlagMa84kjj16Ix9dTdfijBHewIDAQAB";
    protected String url;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; non-null means the
     * page is still waiting for a choice.
     */
    protected ValueCallback<Uri[]> uploadMessageAbovel;
    /**
     * Pending single-Uri callback stored by the openFileChooser overloads and answered in
     * onActivityResult.
     */
    protected ValueCallback<Uri> uploadMessage;

    /**
     * Set by onClick when it starts a reload; the next onPageFinished shows the content view again
     * and clears it.
     */
    private boolean isClickRetry=false;


    @BindView(R.id.title_bar)
    TitleBar titleBar;
    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    /**
     * Title from the Intent, or the loading placeholder set in dataBind; ReceiveTitle replaces it
     * with page titles only while it holds that placeholder.
     */
    protected String defTitle;

    @Override
    protected void initData() {
        super.initData();
        KeyboardResizeHelper.attachTo(this);
        this.url = this.getIntent().getStringExtra(KEY_URL);
        LogUtils.log(this.getClass(),"abc+++ 原始url:"+url);
        // Lower-casing lets HTTP and HTTPS match too; any other non-empty value is treated as
        // ciphertext and decrypted with the embedded public key. If decryption throws, url keeps
        // the value from the Intent.
        if (!TextUtils.isEmpty(this.url) && !this.url.toLowerCase().startsWith("http")) {
            try {
                LogUtils.log(this.getClass(),"abc+++ 地址密文:"+url);
                this.url = EncryptUtil.decryptByPublicKey(this.url, publicKey);
                LogUtils.log(this.getClass(),"abc+++ 地址明文:"+url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.defTitle = this.getIntent().getStringExtra(KEY_TITLE);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_base_h5;
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        // A missing title becomes the loading placeholder, which is also what lets ReceiveTitle
        // show page titles.
        this.defTitle = TextUtils.isEmpty(this.defTitle) ? "加载中" : this.defTitle;
        StatusBarLayout.setAndroidNativeLightStatusBar(this, true);
        // The left icon goes through onBackPressed and so steps back in page history first; the
        // right text finishes the activity at once.
        this.titleBar.setMiddleTitleText(this.defTitle).withBackIcon().setLeftIcon(R.mipmap.left_arrow).setLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseH5Activity.this.onBackPressed();
            }
        }).setRightText(this.getString(R.string.common_finish)).setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseH5Activity.this.finish();
            }
        });
        this.getWvContent().setWebChromeClient(new WebChromeProgressClient(this.getWvContent().getProgressbar()) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseH5Activity.this.ReceiveTitle(title);
            }

            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser that is still waiting is answered with null before the new callback is
                // kept, so the page is not left waiting on an old request; returning true says the
                // app will deliver the result.
                if (BaseH5Activity.this.uploadMessageAbovel != null) {
                    BaseH5Activity.this.uploadMessageAbovel.onReceiveValue(null);
                    BaseH5Activity.this.uploadMessageAbovel = null;
                }

                BaseH5Activity.this.uploadMessageAbovel = filePathCallback;
                this.openFileChooser();
                return true;
            }

            // These overloads keep the single-Uri callback and open the same image picker.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                BaseH5Activity.this.uploadMessage = uploadMsg;
                this.openFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                BaseH5Activity.this.uploadMessage = uploadMsgs;
                this.openFileChooser();
            }

            public void openFileChooser() {
                // Lets any app that can return an openable image answer; the result comes back to
                // onActivityResult under FILE_CHOOSER_REQUEST.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                BaseH5Activity.this.activity.startActivityForResult(Intent.createChooser(i, "文件浏览器"), FILE_CHOOSER_REQUEST);
            }
        });
        this.getWvContent().setWebViewClient(new ExternalLinkWebViewClient(this) {
            @Override
            @TargetApi(21)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself switches views; failing images, scripts and
                // other sub-resources are ignored.
                if (request.isForMainFrame()) {
                    LogUtils.log(this.getClass(), "xyz++++title:" + error);
                    BaseH5Activity.this.httpErrorProcess();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.log(this.getClass(), "xyz++++onPageFinished:url=" + url);
                // After a retry started from onClick, a finished load means the content view can
                // replace the error view.
                if (BaseH5Activity.this.isClickRetry) {
                    BaseH5Activity.this.showContent();
                    BaseH5Activity.this.isClickRetry = false;
                }

            }
        });
        this.getWvContent().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.log(this.getClass(), "xyz++++onDownloadStart:url=" + url);
                // Every download, whatever its mimetype, goes to ApkDownloader under a file name
                // made of the current time in milliseconds plus .apk.
                new ApkDownloader(BaseH5Activity.this, url, new Date().getTime() + ".apk").start();
            }
        });
        this.setOnRetryClickListener(this);
        // No load happens when the Intent gave no URL.
        if (!TextUtils.isEmpty(this.url)) {
            this.wvContent.loadUrl(this.url);
        }

    }

    /**
     * Example: with no KEY_TITLE the bar starts on the placeholder; a page title of "News"
     * replaces it, an empty title shows the app name, and a title containing the product-detail
     * marker shows a fixed product-details label. When KEY_TITLE was given, page titles are
     * ignored.
     */
    public void ReceiveTitle(String title) {
        try {
            if (this.defTitle.equals("加载中")) {
                if (TextUtils.isEmpty(title)) {
                    this.titleBar.setMiddleTitleText(this.getString(R.string.app_name));
                } else if (title.contains("detail.shop.example")) {
                    this.titleBar.setMiddleTitleText("商品详情");
                } else {
                    this.titleBar.setMiddleTitleText(title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a connection the no-network view is shown; otherwise about:blank replaces the
     * WebView's own error page before the error view is shown.
     */
    public void httpErrorProcess() {
        if (!NetStateUtil.isNetworkAvailable(this.getApplicationContext())) {
            this.showNoNetwork();
        } else {
            this.getWvContent().loadUrl("about:blank");
            this.showError();
        }

    }

    @Override
    public void onClick(View v) {
        // The settings button picks a screen: with mobile data off it opens data roaming settings;
        // with Wi-Fi on it opens wireless settings and then falls through to the retry below; with
        // Wi-Fi off it opens Wi-Fi settings.
        if (v != null && v.getId() == R.id.no_network_setting) {
            if (!NetStateUtil.isMobileDataEnabled(this)) {
                this.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                return;
            }

            if (NetStateUtil.isWifiEnabled(this)) {
                this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

            } else {
                this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return;
            }


        }

        // Any other click, such as retry, reloads url only when a network is available, and marks
        // the reload so onPageFinished can restore the content view.
        if (NetStateUtil.isNetworkAvailable(this)) {
            this.getWvContent().loadUrl(this.url);
            this.isClickRetry = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the single-Uri callback gets the picked Uri if it is pending and data
                // exists; otherwise the array callback gets what parseResult reads from the
                // result. Each callback is cleared after use so the next request starts clean.
                if (this.uploadMessage != null && data != null) {
                    this.uploadMessage.onReceiveValue(data.getData());
                    this.uploadMessage = null;
                } else if (this.uploadMessageAbovel != null) {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    this.uploadMessageAbovel.onReceiveValue(results);
                    this.uploadMessageAbovel = null;
                }
            } else {
                // On cancel or failure both pending callbacks get null so the page is not left
                // waiting, and a toast asks the user to try again.
                if (this.uploadMessage != null) {
                    this.uploadMessage.onReceiveValue(null);
                    this.uploadMessage = null;
                }

                if (this.uploadMessageAbovel != null) {
                    this.uploadMessageAbovel.onReceiveValue(null);
                    this.uploadMessageAbovel = null;
                }

                ToastUtils.show("选择图片失败，请重试");
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // nothing left to go back to.
        if (wvContent.canGoBack()) {
            wvContent.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public WebViewWithProgress getWvContent() {
        return this.wvContent;
    }

    public TitleBar getTitleBar() {
        return this.titleBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

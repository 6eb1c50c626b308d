/*
 * Shows a web page in a WebView under a title bar, keeping http links inside and sending
 * app-scheme links out to other apps. initData reads the URL and title from the intent. dataBind
 * then sets up the title bar, loads the URL, and installs the WebViewClient, the WebChromeClient,
 * a JsBridge named "Android" and the WebSettings. When a finished page's URL contains "ddcash" and
 * the user's VIP level is below 2, a VIP dialog is posted on handler after a countdown chosen by a
 * stored first-time flag. Page file-chooser requests launch CameraActivity in file pattern, with
 * the WebView callback parked on LoanManager until the photo comes back.
 */
package com.syrinor.starcard.business.loan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.AbsBaseActivity;
import com.syrinor.starcard.base.AbsBaseDlg;
import com.syrinor.starcard.business.vip.VipFragment;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.global.AppConfig;
import com.syrinor.starcard.global.WebUrls;
import com.syrinor.starcard.util.FileUtils;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.SpUtils;
import com.syrinor.starcard.view.JsBridge;
import com.syrinor.starcard.view.StatusBarLayout;
import com.syrinor.starcard.view.TitleBar;
import com.syrinor.starcard.view.WebViewActivity;

import java.lang.ref.WeakReference;

public class DDCashH5Activity extends AbsBaseActivity {

    protected String url, title;

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";

    @BindView(R.id.title_bar)
    TitleBar titleBar;

    @BindView(R.id.loan_webView)
    WebView webView;

    @BindView(R.id.loan_webView_progressBar)
    ProgressBar progressbar;

    /**
     * Set in initData; showHoldExample and getVipDialog build their dialogs from
     * activityRef.get(), so they need initData to have run.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Created with the activity on its thread; it carries only the delayed VIP dialog post, which
     * onDestroy clears.
     */
    private Handler handler = new Handler();

    /**
     * The hold-example icon checks this only against the launch URL, while the VIP dialog checks
     * it against every finished page URL.
     */
    private final String ddcashKeyword = "ddcash";

    @Override
    protected void initData() {
        super.initData();
        url = getIntent().getStringExtra(KEY_URL);
        title = getIntent().getStringExtra(KEY_TITLE);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        StatusBarLayout.setAndroidNativeLightStatusBar(this, true);
        // The back icon goes through onBackPressed and so steps back in web history first; the
        // right text closes the activity whatever the history.
        titleBar.setMiddleTitleText(title).withBackIcon()
                .setLeftIcon(R.mipmap.left_arrow)
                .setLeftIconListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                })
                .setRightText(getString(R.string.common_finish))
                .setRightTextListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // Checked once against the launch URL, so later navigation neither adds nor removes the
        // icon.
        if (!TextUtils.isEmpty(url) && url.contains(ddcashKeyword))
            titleBar.setRightIcon(R.mipmap.hold_example)
                    .setRightIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showHoldExample();
                        }
                    });

        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load instead of
                // continuing.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.log(getClass(), "dev++++onPageFinished" + url);
                super.onPageFinished(view, url);

                // Each qualifying finished page calls scheduleVipDialog; for example, level 1
                // qualifies and level 2 does not.
                if (url.contains(ddcashKeyword) && App.getInstance().getUserInfo().getVipLevel() < 2)
                    scheduleVipDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log(getClass(), "dev++++" + url);
                // Returning true at the end means the WebView never loads these URLs itself.
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("alipays:")) {
                    // VipFragment.shouldReload is set before handing the alipays link to the
                    // external app.
                    VipFragment.shouldReload = true;
                    openExternalLink(url);
                } else if (url.startsWith("tbopen:")) {
                    openExternalLink(url);
                } else if (url.startsWith("http")) {
                    // http and https fall through to the default, which returns false, so the
                    // WebView loads them in place; unknown schemes are dropped.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // js 的 console 消息回调
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.log(getClass(), consoleMessage.message() + " -- dev+++++ From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                // Returning true marks the message handled, so WebView does not log it again
                // itself.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);

                } else {

                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when the intent gave no title; an empty page title
                // then falls back to the app name.
                if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(DDCashH5Activity.this.title)) {
                    titleBar.setMiddleTitleText(title == null ? getString(R.string.app_name) : title);
                } else if (TextUtils.isEmpty(DDCashH5Activity.this.title)) {
                    titleBar.setMiddleTitleText(getString(R.string.app_name));
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells WebView the callback will be answered later, which
                // CameraActivity's finishFileResult does with Uri[] or null.
                super.onShowFileChooser(webView, valueCallback, fileChooserParams);
                setUploadCallback(valueCallback);
                return true;
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API;
            // older WebView versions look them up by signature, and all of them take the same
            // path.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                setUploadCallback(valueCallback);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                setUploadCallback(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                setUploadCallback(valueCallback);
            }

            // Replaces any pending callback and starts CameraActivity without a result request,
            // since the answer travels back through LoanManager. The photo goes to "upload.jpg"
            // under FileUtils.getFilePath.
            public void setUploadCallback(ValueCallback callback) {
                LoanManager.getInstance().uploadCallback = callback;
                startActivity(new Intent(activity, CameraActivity.class)
                        .putExtra(CameraActivity.OUTPUT_PATTERN_KEY, CameraActivity.FILE_PATTERN)
                        .putExtra(CameraActivity.OUTPUT_FILE_PATH_KEY, FileUtils.getFilePath(activity, "upload.jpg")));
            }

        });
        /*add JsBridge */
        webView.addJavascriptInterface(new JsBridge(webView.getContext()), "Android");
        WebSettings settings = webView.getSettings();
        //设置缓存方式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 可不可以执行JS
        settings.setJavaScriptEnabled(true);
        // 可不可以打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置Canvas画布是否能全部显示内容(超出屏幕大小)
        settings.setUseWideViewPort(true);
        // 启用 DOM 存储
        settings.setDomStorageEnabled(true);
    }

    private void openExternalLink(String url) {
        try {
            // URI_INTENT_SCHEME parses both intent: style and plain scheme URLs. Adding BROWSABLE
            // and clearing the component limits the launch to apps that accept browsable links,
            // rather than a component named in the URL.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            // A parse failure or a missing target app is only logged, and the WebView has already
            // been told not to load the URL.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is used up first; only at its start does back close the activity.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }


    private void scheduleVipDialog() {
        // Skips scheduling while the shared dialog is on screen; a post already queued still runs.
        if (getVipDialog().isShowing()) return;
        // The flag defaults to true, so COUNTDOWN_SECONDS applies until the dialog has shown once
        // and LATER_COUNTDOWN_SECONDS after that; seconds times 1000 give postDelayed
        // milliseconds, for example 5 becomes 5000.
        boolean first = SpUtils.getInstance(activity).getBoolean("open_ddcash_count", true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVipDialogSafely();
            }
        }, (first ? AppConfig.COUNTDOWN_SECONDS : AppConfig.LATER_COUNTDOWN_SECONDS) * 1000);
    }

    public void showHoldExample() {

        // Built anew on each tap, unlike vipDialog, which is cached.
        new AbsBaseDlg(activityRef.get()) {

            @Override
            protected void initData() {
                super.initData();

                contentView.findViewById(R.id.img_close)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.cancel();
                            }
                        });

            }

            @Override
            protected int getLayout() {
                return R.layout.dlg_hold_example;
            }
        }.show();
    }


    private AbsBaseDlg vipDialog;

    /**
     * Built lazily once and reused, so isShowing in scheduleVipDialog always checks the same
     * instance.
     */
    public AbsBaseDlg getVipDialog() {
        if (vipDialog == null) {
            vipDialog = new AbsBaseDlg(activityRef.get()) {

                @Override
                protected void initData() {
                    super.initData();

                    contentView.findViewById(R.id.btn_open_vip)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // Opens the VIP intro page in WebViewActivity, then dismisses
                                    // the dialog.
                                    Intent intent = new Intent(activityRef.get(), WebViewActivity.class);
                                    intent.putExtra("key_url", WebUrls.buildVipHtmlPageUrl("loanVipIntro"));
                                    activityRef.get().startActivity(intent);
                                    dialog.cancel();
                                }
                            });

                    // The skip control is hidden, so the dialog offers only the open-VIP button.
                    contentView.findViewById(R.id.tv_skip).setVisibility(View.GONE);

                }

                @Override
                protected int getLayout() {
                    return R.layout.dlg_open_vip;
                }
            };
        }

        return vipDialog;
    }

    private void showVipDialogSafely() {
        try {
            // The flag is cleared only after show() returns without an exception, so a failed
            // attempt keeps the first-time delay.
            getVipDialog().show();
            SpUtils.getInstance(activity).putBoolean("open_ddcash_count", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing every pending post stops a delayed dialog from firing after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_loan_h5;
    }
}

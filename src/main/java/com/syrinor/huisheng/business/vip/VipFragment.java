/*
 * Shows the membership web page in a WebView inside a pull-to-refresh container. When the user is
 * logged in, it posts for a login-free address and opens the page named in the reply. Otherwise,
 * or when the request fails, it opens the "vip?channel=66" address built by UrlConfig. Unlike the
 * mall page, links load in this same WebView, and a pull asks the server again instead of
 * reloading. The static needRefresh flag lets other code request the same renewal for the next
 * onResume.
 */
package com.syrinor.huisheng.business.vip;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.syrinor.huisheng.R;
import com.syrinor.huisheng.net.ApiManager;
import com.syrinor.huisheng.net.callback.ApiCallback;
import com.syrinor.huisheng.base.AbsBaseFragment;
import com.syrinor.huisheng.util.UrlUtil;
import com.syrinor.huisheng.global.App;
import com.syrinor.huisheng.global.UrlConfig;
import com.syrinor.huisheng.view.StatusBarLayout;
import com.syrinor.huisheng.view.WebViewWithProgress;

import java.util.HashMap;

public class VipFragment extends AbsBaseFragment {

    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.swipeRefresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static and shared by every instance. It is a boxed Boolean, and the if in onResume unboxes
     * it, so it must never be set to null.
     */
    public static Boolean needRefresh = false;

    @Override
    protected void onSetup() {
        super.onSetup();
        StatusBarLayout.setAndroidNativeLightStatusBar(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a second onResume does not repeat it unless
        // the flag is set again.
        if (needRefresh) {
            needRefresh = false;
            loadAvoidLoginUrl();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // setupListeners runs on each call and replaces the WebView client and both listeners.
        if (App.getInstance().isLoggedIn()) {
            loadAvoidLoginUrl();
        } else {
            wvContent.loadUrl(UrlConfig.getUrl("vip?channel=66"));
        }
        setupListeners();
    }

    private void loadAvoidLoginUrl() {
        HashMap<String, Object> params = new HashMap<>();
        // Posts serviceType "vip". Each result branch loads a page, so the WebView is never left
        // without one.
        params.put("serviceType", "vip");
        ApiManager.getInstance().post(hashCode(), "/public/user/getAvoidLoginUrl",
                params, new ApiCallback(mContext) {
                    @Override
                    public void onSuccess(String data) {
                        // The page address is the "returnPath" query parameter of the returned
                        // data. Only the page already showing it is reloaded: a reload right
                        // after loadUrl would reload the previous page.
                        String page = UrlUtil.getQueryParam(data, "returnPath");
                        if (TextUtils.equals(page, wvContent.getUrl())) {
                            wvContent.reload();
                        } else {
                            wvContent.loadUrl(page);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Code and message are ignored, and the fallback is the same address used
                        // for users who are not logged in.
                        wvContent.loadUrl(UrlConfig.getUrl( "vip?channel=66"));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setupListeners() {
        // No shouldOverrideUrlLoading here, so tapped links load inside this WebView.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // unbind sets this field to null, and a page can still finish after that.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the server request, which builds a fresh login-free address
                // rather than replaying the old one.
                loadAvoidLoginUrl();
            }
        });
        wvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh works only while the page is scrolled to the top. The return
                // value decides whether the WebView also handles the touch itself.
                swipeRefreshLayout.setEnabled(v.getScrollY() <= 0);
                return getActivity().onTouchEvent(event);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip;
    }
}

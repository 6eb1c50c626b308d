/*
 * Shows the mall web page in a WebView inside a pull-to-refresh container. When the user is logged
 * in, it first posts to the server for a login-free address and opens the page named in that
 * reply. If the user is not logged in, or the request fails, it opens the public mall address from
 * UrlConfig. Once the first load has started, listeners are attached: links tapped in the page
 * open in BaseH5Activity, a pull reloads the page, and the spinner stops when a page finishes.
 */
package com.syrinor.huisheng.business.mall;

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
import com.syrinor.huisheng.base.BaseFragment;
import com.syrinor.huisheng.base.BaseH5Activity;
import com.syrinor.huisheng.util.LogUtil;
import com.syrinor.huisheng.util.UrlUtil;
import com.syrinor.huisheng.global.App;
import com.syrinor.huisheng.global.UrlConfig;
import com.syrinor.huisheng.view.StatusBarLayout;
import com.syrinor.huisheng.view.WebViewWithProgress;

import java.util.HashMap;

public class MallFragment extends AbsBaseFragment {

    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.swipeRefresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onSetup() {
        super.onSetup();
        StatusBarLayout.setAndroidNativeLightStatusBar(getActivity(), true);
    }

    /**
     * Login state picks the first page. setupListeners runs on each call, so it replaces the
     * WebView client and both listeners rather than adding more.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (App.getInstance().isLoggedIn()) {
            loadAvoidLoginUrl();
        } else {
            wvContent.loadUrl(UrlConfig.getMallUrl());
        }
        setupListeners();
    }

    private void loadAvoidLoginUrl() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceType", "mall");
        // Posts serviceType "mall". Both result branches load a page, so the WebView shows a mall
        // page whether the request succeeds or fails.
        ApiManager.getInstance().post(hashCode(), "/public/user/getAvoidLoginUrl",
                params, new ApiCallback(mContext) {
                    @Override
                    public void onSuccess(String data) {
                        // The page address is the "returnPath" query parameter of the returned
                        // data, not the data itself. Only the page already showing it is
                        // reloaded: a reload right after loadUrl would reload the previous page.
                        String page = UrlUtil.getQueryParam(data, "returnPath");
                        // TextUtils.equals compares without throwing when either side is null.
                        if (TextUtils.equals(page, wvContent.getUrl())) {
                            wvContent.reload();
                        } else {
                            wvContent.loadUrl(page);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Code and message are ignored, and the fallback is the same public
                        // address used for users who are not logged in.
                        wvContent.loadUrl(UrlConfig.getMallUrl());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setupListeners() {
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps this WebView from loading the tapped address. The address
                // is opened in BaseH5Activity under the key "key_url", so the mall page stays
                // where it was.
                view.stopLoading();
                LogUtil.i(getClass(), "wzj+++" + url);
                BaseFragment.openPage(getActivity(), "key_url", url, BaseH5Activity.class);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // unbind sets this field to null, and a page can still finish loading after that.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the first load, a pull does not ask the server again; it reloads whatever
                // page the WebView now holds.
                wvContent.reload();
            }
        });
        wvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is enabled only while the page is at the top (scrollY 0), so
                // dragging down further into the page scrolls it instead. When the activity's
                // onTouchEvent returns true, the WebView's own touch handling is skipped for that
                // event.
                swipeRefreshLayout.setEnabled(v.getScrollY() <= 0);
                return getActivity().onTouchEvent(event);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }
}

/*
 * Shows an H5 page in a web view. A webUrl starting with "http" loads directly. Otherwise it is a
 * service type that, only for a logged-in user, is exchanged by a request for a login-free
 * address, which then loads. A static needReload flag makes the next onResume reload once, and
 * links passed to shouldOverrideUrlLoading open in WebViewActivity.
 */
package com.syrinor.huisheng.business.other;

import android.text.TextUtils;
import android.webkit.WebView;

import com.syrinor.huisheng.R;
import com.syrinor.huisheng.http.HttpClient;
import com.syrinor.huisheng.http.callback.RequestCallback;
import com.syrinor.huisheng.base.BaseH5Fragment;
import com.syrinor.huisheng.utils.JsonUtils;
import com.syrinor.huisheng.utils.LogUtils;
import com.syrinor.huisheng.global.App;
import com.syrinor.huisheng.view.WebViewActivity;

import java.util.HashMap;

public class OtherFragment extends BaseH5Fragment {

    /**
     * Static, so it is shared by every instance; setting it true asks for one reload on the next
     * resume.
     */
    public static boolean needReload = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            getWebView().reload();
            // Cleared after reloading so that later resumes do not reload again.
            needReload = false;
        }
    }

    @Override
    protected void loadWebPage() {
        super.loadWebPage();
        LogUtils.log(getClass(), "wzj+++++webUrl:" + webUrl);

        // The "http" prefix also matches "https"; any other value, such as "phoneRecycle", is
        // treated as a service type.
        if (webUrl.startsWith("http")) {
            getWebView().loadUrl(webUrl);
        } else {
            // When the user is not logged in and webUrl is not an address, nothing is loaded here.
            if (App.getInstance().isLoggedIn()) {
                // 已登录时获取免登录地址
                requestAutoLoginUrl();
                // Only the phoneRecycle page has its touch listener removed and its swipe layout
                // disabled.
                if ("phoneRecycle".equals(webUrl)) {
                    // 去掉该H5页面的触摸手势
                    getWebView().setOnTouchListener(null);
                    getSwipeLayout().setEnabled(false);
                }
            }
        }
    }

    private void requestAutoLoginUrl() {
        // The current service type is sent as serviceType; returnPath from the response replaces
        // webUrl.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("serviceType", this.webUrl);
        HttpClient.getInstance().request(hashCode(), "/public/user/getAvoidLoginUrl", paramsMap, new RequestCallback(this.context) {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // This overwrites the service name. If returnPath starts with "http", a later
                // loadWebPage loads it directly instead of requesting again. Only the page already
                // showing it is reloaded: a reload right after loadUrl would reload the previous
                // page instead.
                webUrl = JsonUtils.getString(result, "returnPath");
                LogUtils.log(getClass(), "wzj+++++autoLoginService:" + webUrl);
                if (TextUtils.equals(webUrl, getWebView().getUrl())) {
                    getWebView().reload();
                } else {
                    getWebView().loadUrl(webUrl);
                }
            }

            // Failures are ignored, so webUrl keeps the service type and no page is loaded.
            @Override
            public void onFailure(int code, String result) {
            }
        });
    }

    @Override
    public Boolean shouldOverrideUrlLoading(WebView view, String url) {
        launchActivity(getActivity(), "key_url", url, WebViewActivity.class);
        return true;
    }
}

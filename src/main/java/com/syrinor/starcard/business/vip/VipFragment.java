/*
 * Loads the VIP web page. A logged-in user gets a login-free address from the server, while anyone
 * else, or a failed request, gets the page built from "vip?channel=68". The static shouldReload
 * flag lets other code ask for a reload, which onResume performs once and then clears. The url
 * field is overwritten with whichever address gets loaded.
 */
package com.syrinor.starcard.business.vip;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.BaseH5Fragment;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.global.WebUrls;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.view.StatusBarLayout;

import java.util.HashMap;

public class VipFragment extends BaseH5Fragment {
    /**
     * Static, so every instance shares it and it outlives the fragment. Setting it true makes the
     * next onResume reload the page.
     */
    public static Boolean shouldReload = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_vip;
    }

    @Override
    protected void initData() {
        super.initData();
        StatusBarLayout.setAndroidNativeLightStatusBar(getActivity(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldReload) {
            // The flag is cleared before reloading, so each request causes exactly one reload.
            shouldReload = false;
            getWebView().reload();
        }
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        // The page is chosen from the login state at the moment dataBind runs.
        if (App.getInstance().isLogined()) {
            loadAvoidLoginUrl();
        } else {
            url = WebUrls.buildVipHtmlPageUrl("vip?channel=68");
            getWebView().loadUrl(url);
        }
    }

    // Requests a login-free URL for the VIP page and loads it
    private void loadAvoidLoginUrl() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // Unlike OtherFragment, the key is always "vip" and no returnPath is sent.
        paramsMap.put("serviceType", "vip");
        ApiClient.getInstance()
                .post(hashCode(), "/public/user/getAvoidLoginUrl", paramsMap, new ApiErrorCallback(activity) {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.log(getClass(), "tag++++onSuccess");
                        // The returnPath field of the JSON result becomes url and is loaded. There
                        // is no check against the page already shown.
                        url = JsonUtils.getString(result, "returnPath");
                        getWebView().loadUrl(url);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Uses the same address as the logged-out case, so a failed request still
                        // shows the VIP page without login.
                        url = WebUrls.buildVipHtmlPageUrl("vip?channel=68");
                        getWebView().loadUrl(url);
                    }

                    @Override
                    public void onRequestStart() {

                    }
                });
    }
}

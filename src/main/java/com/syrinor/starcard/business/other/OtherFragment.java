/*
 * Shows a web page picked by the url field inherited from BaseH5Fragment. A value starting with
 * "http" is loaded directly, and any other value is treated as a service key that is posted to the
 * server to get a login-free address. dataBind picks the path, and loadAvoidLoginUrl posts the
 * key, sets up the title bar for the "mine" key and loads or reloads the address that comes back.
 * The url field is shared state: dataBind reads it and the success callback overwrites it with the
 * resolved address.
 */
package com.syrinor.starcard.business.other;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.AbsBaseDlg;
import com.syrinor.starcard.base.BaseH5Fragment;
import com.syrinor.starcard.business.mine.LogoutDlg;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.global.WebUrls;
import com.syrinor.starcard.network.ApiClient;
import com.syrinor.starcard.network.callback.ApiErrorCallback;
import com.syrinor.starcard.util.JsonUtils;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.SpUtils;
import com.syrinor.starcard.view.StatusBarLayout;
import com.syrinor.starcard.view.TitleBar;

import java.util.HashMap;

public class OtherFragment extends BaseH5Fragment {
    @BindView(R.id.title_bar)
    TitleBar titleBar;

    /**
     * Created on the first tap of the right title text and reused on later taps, so each fragment
     * keeps one dialog.
     */
    private AbsBaseDlg logoutDlg;

    @Override
    protected int getLayout() {
        return R.layout.fragment_other;
    }

    @Override
    protected void initData() {
        super.initData();
        StatusBarLayout.setAndroidNativeLightStatusBar(getActivity(), true);
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        LogUtils.log(getClass(), "tag+++++webUrl:" + url);
        // The "http" prefix also matches "https" addresses, which are loaded as given.
        if (url.startsWith("http")) {
            String userName = SpUtils.getInstance(getActivity())
                    .getString("user_login_name", "");
            // Partner pages receive the login name appended to the URL
            if (url.contains("www.partner.example")) {
                // The name is appended raw, with no separator or encoding, so a partner URL must
                // already end with whatever should come before the name.
                url += userName;
            }
            getWebView().loadUrl(url);
        } else {
            // When no user is logged in, a non-http key loads nothing and the web view stays as it
            // was.
            if (App.getInstance().isLogined()) {
                loadAvoidLoginUrl();
                // For the "phoneRecycle" key the touch listener is removed and the swipe layout is
                // disabled, so a swipe on that page no longer refreshes it.
                if ("phoneRecycle".equals(url)) {
                    getWebView().setOnTouchListener(null);
                    getSwipeLayout().setEnabled(false);
                }
            }
        }
    }

    // Requests a login-free URL for the current page and loads it
    private void loadAvoidLoginUrl() {
        // serviceType starts as the key itself, and four keys replace it below.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("serviceType", url);
        // The comparison ignores case, so "Mine" also shows the title bar with the logout action.
        if ("mine".equalsIgnoreCase(url)) {
            titleBar.setMiddleTitleText(getString(R.string.nav_mine))
                    .setRightText("退出")
                    .setRightTextListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (logoutDlg == null) {
                                logoutDlg = new LogoutDlg(getActivity());
                            }
                            logoutDlg.show();
                        }
                    });
            titleBar.setVisibility(View.VISIBLE);
        } else {
            // Every other key hides the title bar.
            titleBar.setVisibility(View.GONE);
        }
        // For these four keys the key moves to returnPath and serviceType becomes the fixed
        // "huishengmofang". For example, url "home" sends serviceType=huishengmofang and
        // returnPath=home, while "phoneRecycle" sends only serviceType=phoneRecycle.
        if ("privileges".equalsIgnoreCase(url)
                || "home".equalsIgnoreCase(url)
                || "mine".equalsIgnoreCase(url)
                || "brandlist".equalsIgnoreCase(url)) {
            paramsMap.put("returnPath", url);
            paramsMap.put("serviceType", "huishengmofang");
        }
        ApiClient.getInstance()
                .post(hashCode(), "/public/user/getAvoidLoginUrl", paramsMap, new ApiErrorCallback(activity) {
                    @Override
                    public void onSuccess(String result) {
                        // url now holds the resolved address, so later uses of url see it rather
                        // than the original key. Only the page already showing it is reloaded: a
                        // reload right after loadUrl would reload the previous page instead.
                        url = JsonUtils.getString(result, "returnPath");
                        if (TextUtils.equals(url, getWebView().getUrl())) {
                            getWebView().reload();
                        } else {
                            getWebView().loadUrl(url);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Any failure falls back to the home page address from WebUrls, and url
                        // keeps the original key.
                        getWebView().loadUrl(WebUrls.getHomeUrl());
                    }

                    @Override
                    public void onRequestStart() {

                    }
                });
    }
}

/*
 * Shows a loan web page in a WebView with pull-to-refresh. It loads the public url field, or the
 * WebUrls loan address when that field is empty. Tapped links open in BaseH5Activity, a pull
 * reloads, and the static needReload flag makes the next onResume reload once.
 */
package com.syrinor.starcard.business.loan;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.AbsBaseFragment;
import com.syrinor.starcard.base.BaseFragment;
import com.syrinor.starcard.base.BaseH5Activity;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.global.WebUrls;
import com.syrinor.starcard.view.WebViewWithProgress;

public class LoanFragment extends AbsBaseFragment {

    @BindView(R.id.wv_content)
    WebViewWithProgress wvContent;
    @BindView(R.id.swipeRefresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read only in dataBind, so it must be set before that runs to change the first page.
     */
    public String url;
    /**
     * Set by other screens; the next onResume reloads the page once.
     */
    public static boolean needReload = false;

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void dataBind() {
        super.dataBind();
        // A null or empty url falls back to the loan address from WebUrls.
        wvContent.loadUrl(TextUtils.isEmpty(url) ? WebUrls.getLoanUrl() : url);
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.stopLoading();
                LogUtils.log(getClass(), "wzj+++" + url);
                BaseFragment.launch(getActivity(), "key_url", url, BaseH5Activity.class);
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
                wvContent.reload();
            }
        });
        wvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is enabled only at scroll position 0. The activity's
                // onTouchEvent result decides whether the WebView also handles the touch.
                swipeRefreshLayout.setEnabled(v.getScrollY() <= 0);
                return getActivity().onTouchEvent(event);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first keeps later resumes from reloading again.
        if (needReload) {
            needReload = false;
            wvContent.reload();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_loan;
    }
}

/*
 * Butter Knife binding that fills BaseH5Fragment's web view and swipe refresh layout from the
 * given root view and clears both in unbind.
 */
package com.syrinor.starcard.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.starcard.R;
import com.syrinor.starcard.view.WebViewWithProgress;

public class BaseH5Fragment_ViewBinding implements Unbinder {

    private BaseH5Fragment target;

    @UiThread
    public BaseH5Fragment_ViewBinding(BaseH5Fragment target, View source) {
        this.target = target;

        // Both views are required: a missing id or a view of another type throws.
        target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebViewWithProgress.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        BaseH5Fragment target = this.target;
        // A second unbind throws, since the first one drops the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.wvContent = null;
            target.swipeRefreshLayout = null;
        }
    }
}

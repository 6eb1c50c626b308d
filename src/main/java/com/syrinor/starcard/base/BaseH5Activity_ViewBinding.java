/*
 * Butter Knife binding for BaseH5Activity: the constructor finds the title bar and web view in the
 * given root, by default the decor view, and stores them in the target's fields, and unbind clears
 * them again.
 */
package com.syrinor.starcard.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.starcard.R;
import com.syrinor.starcard.view.TitleBar;
import com.syrinor.starcard.view.WebViewWithProgress;

public class BaseH5Activity_ViewBinding implements Unbinder {
    private BaseH5Activity target;

    @UiThread
    public BaseH5Activity_ViewBinding(BaseH5Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseH5Activity_ViewBinding(BaseH5Activity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has another type, so the
        // layout must contain both views.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebViewWithProgress.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseH5Activity target = this.target;
        if(target == null) {
            // A second unbind throws, since the first one drops the target.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.titleBar = null;
            target.wvContent = null;
        }
    }
}

/*
 * Wires MainActivity's three layout fields to their views by id and clears them again on unbind.
 * The one-argument constructor searches the window's decor view; the two-argument one searches the
 * given root. findRequiredViewAsType throws when a view is missing or of another type, so a layout
 * without these ids fails at binding. unbind may run once; a second call throws.
 */
package com.syrinor.starcard.business;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.starcard.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set while bound and nulled by unbind, which uses it to detect a repeated call.
     */
    private MainActivity host;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // The decor view is the window's root, so the ids are searched across the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.host = target;

        target.llMainContainer = Utils.findRequiredViewAsType(source, R.id.main_ll_container, "field 'llMainContainer'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'container'", FrameLayout.class);
        target.llTabContainer = Utils.findRequiredViewAsType(source, R.id.ll_navigation, "field 'llTabContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.host;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before the fields are cleared, so a second unbind reaches the exception above.
        this.host = null;

        target.llMainContainer = null;
        target.container = null;
        target.llTabContainer = null;
    }
}

/*
 * Connects MainActivity's llTabContainer field to the ll_navigation view, found under the window's
 * decor view, and clears it again on unbind.
 */
package com.syrinor.huisheng.business;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.huisheng.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Fails at bind time if the layout lacks ll_navigation or it is not a LinearLayout.
    target.llTabContainer = Utils.findRequiredViewAsType(source, R.id.ll_navigation, "field 'llTabContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTabContainer = null;
  }
}

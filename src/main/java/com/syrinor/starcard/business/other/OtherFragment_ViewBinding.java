/*
 * Binds OtherFragment's titleBar field to the title_bar view after the base binding has set up its
 * own views, and clears that field again on unbind.
 */
package com.syrinor.starcard.business.other;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.BaseH5Fragment_ViewBinding;
import com.syrinor.starcard.view.TitleBar;

public class OtherFragment_ViewBinding extends BaseH5Fragment_ViewBinding {
  private OtherFragment target;

  @UiThread
  public OtherFragment_ViewBinding(OtherFragment target, View source) {
    super(target, source);

    this.target = target;

    // Fails at bind time if the layout has no title_bar view, and the field name goes into the
    // message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
  }

  @Override
  public void unbind() {
    OtherFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;

    // The base binding is released after this class's own field, the reverse of the constructor's
    // order.
    super.unbind();
  }
}

package com.syrinor.starcard.business.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.starcard.R;
import com.syrinor.starcard.view.WebViewWithProgress;

/**
 * Binds LoanFragment's two views for ButterKnife. The constructor finds each view by id in source
 * and fails if one is missing or of another type. unbind clears both fields, and it may be called
 * only once.
 */
public class LoanFragment_ViewBinding implements Unbinder {
  private LoanFragment target;

  @UiThread
  public LoanFragment_ViewBinding(LoanFragment target, View source) {
    this.target = target;

    target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebViewWithProgress.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefresh_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoanFragment target = this.target;
    // target is set to null on the first call below, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's listeners check swipeRefreshLayout for null because of this.
    target.wvContent = null;
    target.swipeRefreshLayout = null;
  }
}

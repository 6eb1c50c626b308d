/*
 * Fills DDCashH5Activity's three @BindView fields from a view tree and clears them again on
 * unbind. The one-argument constructor binds against the window's decor view.
 * findRequiredViewAsType fails when a view is missing or has the wrong type.
 */
package com.syrinor.starcard.business.loan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrinor.starcard.R;
import com.syrinor.starcard.view.TitleBar;

public class DDCashH5Activity_ViewBinding implements Unbinder {
  private DDCashH5Activity target;

  @UiThread
  public DDCashH5Activity_ViewBinding(DDCashH5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DDCashH5Activity_ViewBinding(DDCashH5Activity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.loan_webView, "field 'webView'", WebView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.loan_webView_progressBar, "field 'progressbar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DDCashH5Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind call throw IllegalStateException.
    this.target = null;

    target.titleBar = null;
    target.webView = null;
    target.progressbar = null;
  }
}

/*
 * Connects IntroduceActivity's pager, cursor layout, enter button and three cursor dots to their
 * views under the window's decor view. It routes button clicks to the activity's onClick. unbind
 * nulls those fields and detaches the click listener. A second unbind throws.
 */
package com.syrinor.huisheng.business.launch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrinor.huisheng.R;

public class IntroduceActivity_ViewBinding implements Unbinder {
  private IntroduceActivity target;

  /**
   * Kept so unbind can remove the click listener from the button.
   */
  private View btnIntroduceEnterView;

  @UiThread
  public IntroduceActivity_ViewBinding(IntroduceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroduceActivity_ViewBinding(final IntroduceActivity target, View source) {
    this.target = target;

    View view;
    target.vViewpager = Utils.findRequiredViewAsType(source, R.id.v_view_pager, "field 'vViewpager'", ViewPager.class);
    target.llPageCursor = Utils.findRequiredViewAsType(source, R.id.ll_page_cursor, "field 'llPageCursor'", LinearLayout.class);
    // The button is required both as a field and as the click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_introduce_enter, "field 'btnIntroduceEnter' and method 'onClick'");
    target.btnIntroduceEnter = Utils.castView(view, R.id.btn_introduce_enter, "field 'btnIntroduceEnter'", Button.class);
    btnIntroduceEnterView = view;
    // A debouncing listener drops a click that arrives right after another, so a quick double tap
    // opens the next screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // List order 0, 1, 2 matches pager positions, which onPageSelected relies on when indexing.
    target.vCursors = Utils.listOf(
        Utils.findRequiredView(source, R.id.v_cursor_0, "field 'vCursors'"), 
        Utils.findRequiredView(source, R.id.v_cursor_1, "field 'vCursors'"), 
        Utils.findRequiredView(source, R.id.v_cursor_2, "field 'vCursors'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroduceActivity target = this.target;
    // The first unbind nulls target, so calling it again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vViewpager = null;
    target.llPageCursor = null;
    target.btnIntroduceEnter = null;
    target.vCursors = null;

    // Detaching the listener stops later clicks from reaching an activity whose fields are now
    // null.
    btnIntroduceEnterView.setOnClickListener(null);
    btnIntroduceEnterView = null;
  }
}

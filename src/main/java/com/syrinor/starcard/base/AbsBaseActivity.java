/*
 * Base for screens built from a layout id: onCreate wraps the layout in StatePages, binds views
 * with ButterKnife, then calls initData() and dataBind(), and onDestroy unbinds them. The state
 * methods switch which wrapped page is visible, and displayFragment swaps fragments inside one
 * container.
 */
package com.syrinor.starcard.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syrinor.starcard.mvp.StateView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Template of a screen: its layout from getLayout(), views bound, then initData() and dataBind();
 * error and no-network views stand over the content.
 */
public abstract class AbsBaseActivity extends BaseActivity implements StateView {
    protected Activity activity;
    private StatePages pages;
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The wrapper must exist before setContentView, and views must be on screen before
        // ButterKnife.bind can find them; the hooks run last so subclasses already see bound
        // views.
        pages = new StatePages(getLayoutInflater(), getLayout());
        setContentView(pages.root);
        unbinder = ButterKnife.bind(this);
        initData();
        dataBind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    protected abstract int getLayout();

    protected void initData() {
    }

    protected void dataBind() {
    }

    /**
     * Shows the fragment in the container, hiding the others there.
     */
    protected void displayFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only fragments in the same container are hidden; fragments in other containers stay as
        // they are.
        for (Fragment other : fm.getFragments()) {
            if (other != fragment && other.getId() == containerId) {
                ft.hide(other);
            }
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        // Allowing state loss keeps the commit from throwing after the activity has saved its
        // state, at the cost that the change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showLoading() {
        pages.showContent();
    }

    @Override
    public void showContent() {
        pages.showContent();
    }

    @Override
    public void showError() {
        pages.showError();
    }

    public void showNoNetwork() {
        pages.showNoNetwork();
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        pages.setOnRetryClickListener(listener);
    }
}

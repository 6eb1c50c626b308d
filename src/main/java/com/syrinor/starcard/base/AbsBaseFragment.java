/*
 * Fragment base whose onCreateView wraps getLayout() in StatePages, stores the wrapper as
 * rootView, binds views to it and then runs initData() and dataBind(); onDestroyView unbinds them.
 */
package com.syrinor.starcard.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrinor.starcard.mvp.StateView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The fragment form of AbsBaseActivity's template and state views.
 */
public abstract class AbsBaseFragment extends BaseFragment implements StateView {
    private StatePages pages;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new wrapper is built each time the view is created, so the state methods and
        // setOnRetryClickListener work only after onCreateView has run.
        pages = new StatePages(inflater, getLayout());
        rootView = pages.root;
        unbinder = ButterKnife.bind(this, rootView);
        initData();
        dataBind();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding when the view goes keeps bound fields from pointing at a discarded view while
        // the fragment itself lives on.
        unbinder.unbind();
    }

    protected abstract int getLayout();

    protected void initData() {
    }

    protected void dataBind() {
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

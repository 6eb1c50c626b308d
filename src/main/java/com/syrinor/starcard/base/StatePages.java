/*
 * Wraps a layout in a FrameLayout together with the shared error and no-network views; show() sets
 * one of them VISIBLE and the other two GONE, and a view that is none of the three hides all of
 * them.
 */
package com.syrinor.starcard.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrinor.starcard.R;

/**
 * A screen's layout with its error and no-network views stacked over it; one of the three shows.
 */
class StatePages {
    final FrameLayout root;
    private final View content;
    private final View error;
    private final View noNetwork;

    StatePages(LayoutInflater inflater, int layoutId) {
        root = new FrameLayout(inflater.getContext());
        // Inflating against root gives each page FrameLayout parameters without attaching it; the
        // pages are then added in order, so the later ones draw over the content.
        content = inflater.inflate(layoutId, root, false);
        error = inflater.inflate(R.layout.view_state_error, root, false);
        noNetwork = inflater.inflate(R.layout.view_state_no_network, root, false);
        root.addView(content);
        root.addView(error);
        root.addView(noNetwork);
        show(content);
    }

    void show(View page) {
        content.setVisibility(page == content ? View.VISIBLE : View.GONE);
        error.setVisibility(page == error ? View.VISIBLE : View.GONE);
        noNetwork.setVisibility(page == noNetwork ? View.VISIBLE : View.GONE);
    }

    void showContent() {
        show(content);
    }

    void showError() {
        show(error);
    }

    void showNoNetwork() {
        show(noNetwork);
    }

    /**
     * One listener answers taps on the whole error page, the whole no-network page and its
     * settings button, so a caller that needs to tell them apart must check the view passed in.
     */
    void setOnRetryClickListener(View.OnClickListener listener) {
        error.setOnClickListener(listener);
        noNetwork.setOnClickListener(listener);
        noNetwork.findViewById(R.id.no_network_setting).setOnClickListener(listener);
    }
}

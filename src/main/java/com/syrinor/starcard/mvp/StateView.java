package com.syrinor.starcard.mvp;

/**
 * A view that shows a loading, error or content state.
 */
public interface StateView {
    void showLoading();

    void showError();

    void showContent();
}

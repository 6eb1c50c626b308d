/*
 * Subclasses supply onSuccess and onError(int, String). Both the Throwable path and the
 * failed-RespondInfo path end in that onError. An optional StateView, set through setView before
 * subscribing, receives the loading, content and error states. Every terminal path calls finish,
 * which disposes the observer.
 */
package com.syrinor.starcard.http.observer;

import static com.syrinor.starcard.http.RetrofitClient.CODE_CONNECT_ERROR;
import static com.syrinor.starcard.http.RetrofitClient.CODE_CONNECT_TIMEOUT;
import static com.syrinor.starcard.http.RetrofitClient.CODE_PARSE_ERROR;
import static com.syrinor.starcard.http.RetrofitClient.CODE_REQUEST_TIMEOUT;
import static com.syrinor.starcard.http.RetrofitClient.CODE_UNKNOWN_ERROR;

import io.reactivex.observers.DisposableObserver;

import com.google.gson.JsonParseException;
import com.syrinor.starcard.R;
import com.syrinor.starcard.entities.RespondInfo;
import com.syrinor.starcard.global.App;
import com.syrinor.starcard.mvp.StateView;
import com.syrinor.starcard.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Routes results: success calls onSuccess(data), and a server failure shows the error state, calls
 * onError(code, msg) and then disposes. Transport errors become a negative code, a toast and
 * onError.
 */
public abstract class ResponseObserver<T> extends DisposableObserver<RespondInfo<T>> {
    private StateView view;
    /**
     * Records whether setView was called, and view is used only when it is true.
     */
    private boolean hasView;

    @Override
    public void onNext(RespondInfo<T> respondInfo) {
        onResult(respondInfo);
    }

    /**
     * Returns this so the call can be chained when the observer is created. It must run before
     * subscribe, or onStart will not show loading.
     */
    public ResponseObserver<T> setView(StateView view) {
        this.view = view;
        this.hasView = true;
        return this;
    }

    @Override
    protected void onStart() {
        // onStart runs at subscription, so a view set later misses the loading state.
        if (hasView) {
            view.showLoading();
        }
    }

    public void onResult(RespondInfo<T> holder) {
        if (holder.isSuccess()) {
            onSuccess(holder.getData());
        } else {
            if (hasView) {
                view.showError();
            }
            onError(holder.getCode(), holder.getMsg());
            // Disposing here cancels the upstream, so onComplete and its showContent do not
            // follow, and the error state set above stays shown.
            finish();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (hasView) {
            view.showError();
        }
        dispatchError(e);
        finish();
    }

    @Override
    public void onComplete() {
        if (hasView) {
            view.showContent();
        }
        finish();
    }

    private void dispatchError(Throwable e) {
        // The checks run in order, and the first matching type picks the code.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            handleErrorCode(CODE_CONNECT_ERROR);
        } else if (e instanceof InterruptedException) {
            // An InterruptedException is reported as a connect timeout.
            handleErrorCode(CODE_CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            handleErrorCode(CODE_PARSE_ERROR);
        } else if (e instanceof SocketTimeoutException) {
            // A SocketTimeoutException, such as a read that passes the client's 10-second limit,
            // is reported as a request timeout.
            handleErrorCode(CODE_REQUEST_TIMEOUT);
        } else if (e instanceof UnknownError) {
            handleErrorCode(CODE_UNKNOWN_ERROR);
        } else {
            handleErrorCode(CODE_UNKNOWN_ERROR);
        }
    }

    /**
     * Each case shows a toast and passes the same string resource text to onError, so the user
     * sees the message even if the subclass ignores it. A code outside these five does nothing,
     * and dispatchError passes only these five.
     */
    private void handleErrorCode(int errorResult) {
        switch (errorResult) {
            case CODE_CONNECT_ERROR:
                ToastUtils.show(R.string.connect_error);
                onError(CODE_CONNECT_ERROR, App.getInstance()
                        .getResources()
                        .getString(R.string.connect_error));
                break;
            case CODE_CONNECT_TIMEOUT:
                ToastUtils.show(R.string.connect_timeout);
                onError(CODE_CONNECT_TIMEOUT, App.getInstance()
                        .getResources()
                        .getString(R.string.connect_timeout));
                break;
            case CODE_PARSE_ERROR:
                ToastUtils.show(R.string.parse_error);
                onError(CODE_PARSE_ERROR, App.getInstance()
                        .getResources()
                        .getString(R.string.parse_error));
                break;
            case CODE_REQUEST_TIMEOUT:
                ToastUtils.show(R.string.request_timeout);
                onError(CODE_REQUEST_TIMEOUT, App.getInstance()
                        .getResources()
                        .getString(R.string.request_timeout));
                break;
            case CODE_UNKNOWN_ERROR:
                ToastUtils.show(R.string.unknown_error);
                onError(CODE_UNKNOWN_ERROR, App.getInstance()
                        .getResources()
                        .getString(R.string.unknown_error));
                break;
        }
    }

    private void finish() {
        // The isDisposed check lets several terminal paths call finish without disposing twice.
        if (!isDisposed()) {
            dispose();
        }
    }

    protected abstract void onSuccess(T t);

    /**
     * Receives either the server's own code and message, or one of the negative client codes with
     * its resource text.
     */
    protected abstract void onError(int code, String msg);

}

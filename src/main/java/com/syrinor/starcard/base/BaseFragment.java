/*
 * Support-library Fragment base that other fragments extend for shared chores: logging lifecycle
 * events, keeping the hidden or shown state across recreation, swapping child fragments, closing
 * the soft keyboard on pause or on touches outside text fields, rejecting rapid repeat clicks and
 * collecting RxJava disposables so they can be disposed together. The hidden flag written in
 * onSaveInstanceState is read back in onCreate and reapplied with a hide or show transaction. The
 * activity field is set in onAttach and must be set before hideKeyboard runs, which onPause and
 * every touch listener call. The static launch helpers only forward to BaseActivity.
 */
package com.syrinor.starcard.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syrinor.starcard.R;
import com.syrinor.starcard.util.LogUtils;
import com.syrinor.starcard.util.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;

/**
 * Fragment的封装基类
 */
public class BaseFragment extends Fragment {

    /**
     * 上次点击时间
     */
    private long lastClickTime = 0L;

    /**
     * 订阅
     */
    private CompositeDisposable subscriptions;

    protected static final String argParam1Key = "ARG_PARAM1";
    /**
     * Bundle key under which onSaveInstanceState stores isHidden(), for restoreHiddenState to read
     * back.
     */
    private static final String stateSaveIsHiddenKey = "STATE_SAVE_IS_HIDDEN";

    /**
     * Host activity, cast in onAttach; hideKeyboard and replaceChildFragment read it.
     */
    protected Activity activity;
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log(getClass(), "BaseFragment_onCreate");
        // On recreation the saved flag reapplies hide or show, so a fragment that was hidden does
        // not come back visible; on first creation the bundle is null and nothing happens.
        this.restoreHiddenState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log(getClass(), "BaseFragment_onResume");
        this.restoreHiddenState(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log(getClass(), "BaseFragment_onPause");
        // Leaving the screen closes any open soft keyboard; this relies on activity having been
        // set in onAttach.
        this.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log(getClass(), "BaseFragment_onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.log(this.getClass(), "BaseActicity_onSaveInstanceState");
        outState.putBoolean(stateSaveIsHiddenKey, this.isHidden());
    }

    protected void restoreHiddenState(Bundle savedInstanceState) {
        // A null bundle, or one without the flag, leaves the fragment's visibility untouched.
        if (savedInstanceState != null && savedInstanceState.containsKey(stateSaveIsHiddenKey)) {
            boolean isSupportHidden = savedInstanceState.getBoolean(stateSaveIsHiddenKey);
            // Uses the manager that holds this fragment, not the child manager, because the
            // transaction hides or shows this fragment itself.
            FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }

            ft.commit();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    /**
     * 替换子Fragment
     *
     * @param container_id 容器id
     */
    protected boolean replaceChildFragment(int container_id, Fragment fragment) {
        FragmentManager fm = this.getChildFragmentManager();
        if (!fm.isDestroyed()) {
            // Activity.isDestroyed() exists only from API 17, so older devices skip the activity
            // check and commit whenever the child manager is alive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Returns false without committing when the host activity is missing or destroyed,
                // so callers can tell that the replace did not happen.
                if (activity!=null && !activity.isDestroyed() && !fm.isDestroyed()) {
                    // The fragment's class name is its tag, so findFragmentByTag with that name
                    // finds it; commitAllowingStateLoss lets this run after state is saved, with
                    // the change lost if the activity is later restored.
                    fm.beginTransaction().replace(container_id, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
                } else {
                    return false;
                }
            } else {
                fm.beginTransaction().replace(container_id, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * hide,show切换
     */
    protected void switchChildFragment(Fragment hideFragment, @NonNull Fragment showFragment) {
        FragmentManager fm = this.getChildFragmentManager();
        if (hideFragment != null) {
            // Hide and show go in two separate transactions; a null hideFragment just shows the
            // target.
            fm.beginTransaction().hide(hideFragment).commitAllowingStateLoss();
        }
        fm.beginTransaction().show(showFragment).commitAllowingStateLoss();
    }

    protected void showChildFragment(int container_id, @NonNull Fragment showFragment) {
        FragmentManager fm = this.getChildFragmentManager();

        // Every fragment in the child manager is hidden first, the target too if it is already
        // added, so only the target is shown afterwards.
        for (Fragment fragment : fm.getFragments()) {
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        // An already added fragment is just shown again, keeping its views and state; a new one is
        // added into container_id under its class-name tag and then shown.
        if (showFragment.isAdded()) {
            fm.beginTransaction().show(showFragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().add(container_id, showFragment, showFragment.getClass().getName()).commitAllowingStateLoss();
            fm.beginTransaction().show(showFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 监听屏幕点击，隐藏键盘
     */
    public void setupTouchToHideKeyboard(View view) {
        if (view != null) {
            // EditText views get no listener, so touching an input does not close the keyboard it
            // opens; returning false leaves the touch to the view's own handling.
            // setOnTouchListener replaces any listener the view already had.
            if (!(view instanceof EditText)) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        hideKeyboard();
                        return false;
                    }
                });
            }

            // Recurses into every child depth first, so a call on a root view covers the whole
            // tree as it is now; views added later get no listener.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    this.setupTouchToHideKeyboard(innerView);
                }
            }
        }

    }

    /**
     * 隐藏键盘
     */
    public boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever view has focus;
        // returns the input manager's result.
        return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), 0);
    }


    /**
     * 是否是连续快速点击
     *
     * @return true 是,false 否
     */
    protected boolean isFastClick() {
        // A click is accepted only if at least 200 ms have passed since the last accepted one;
        // lastClickTime starts at 0, so the first click passes. Example: accepted at 1000, a tap
        // at 1150 gives 150 < 200, a toast and true, with lastClickTime left at 1000; a tap at
        // 1210 gives 210, is accepted, and the time becomes 1210.
        long time = System.currentTimeMillis();
        if (time - lastClickTime >= 200) {
            lastClickTime = time;
            return false;
        } else {
            ToastUtils.show(R.string.click_fast_hint);
            return true;
        }
    }


    //---------------------自定义方法---------------------

    protected void addSubscription(Disposable... subscription) {
        // The composite is made on first use; since unsubscribe sets it back to null, adding after
        // unsubscribe starts a fresh composite rather than adding to a disposed one, which RxJava
        // would dispose at once.
        if (subscriptions == null) {
            subscriptions = new CompositeDisposable();
        }
        subscriptions.addAll(subscription);
    }

    public void unsubscribe() {
        if (subscriptions != null) {
            // Disposes every collected subscription in one call; a second call finds null and does
            // nothing.
            subscriptions.dispose();
            subscriptions = null;
        }
    }


    //---------------------跳转方法封装---------------------

    public static void launch(@NonNull Activity from, @NonNull Class<?> to) {
        // These two-argument forms send no extra, passing a null key and null args.
        BaseActivity.launch(from, null, null, to);
    }

    public static void launchWithFinishSelf(@NonNull Activity from, @NonNull Class<?> to) {
        BaseActivity.launchWithFinishSelf(from, null, null, to);
    }


    public static void launch(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to) {
        BaseActivity.launch(from, key, args, to);
    }

    public static void launchWithFinishSelf(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to) {
        BaseActivity.launchWithFinishSelf(from, key, args, to);
    }

    public static void launchForResult(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to, int requestCode) {
        BaseActivity.launchNeedResult(from, key, args, to, requestCode);
    }

    /**
     * Forwards to BaseActivity.finishSelfWithResult with the given key, args, target class and
     * resultCode.
     */
    public static void finishWithResult(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to, int resultCode) {
        BaseActivity.finishSelfWithResult(from, key, args, to, resultCode);
    }


}

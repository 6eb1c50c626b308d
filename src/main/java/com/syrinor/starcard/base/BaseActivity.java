/*
 * Activity base that registers itself in ActivityStack from onCreate to onDestroy, offers a
 * fast-click guard, and provides static helpers that start, replace or return from activities,
 * each putting at most one Serializable extra in the Intent.
 */
package com.syrinor.starcard.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.syrinor.starcard.R;
import com.syrinor.starcard.global.ActivityStack;
import com.syrinor.starcard.util.ToastUtils;

import java.io.Serializable;

/**
 * Activity的封装基类: kept in ActivityStack while it lives; launch helpers pass one key and value.
 */
public class BaseActivity extends FragmentActivity {

    private long lastClickTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    /**
     * 是否是连续快速点击
     *
     * @return true 是,false 否
     */
    protected boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click counts as fast within 200 ms of the last accepted one; e.g. clicks at 1000 and
        // 1150 ms: the second returns true and lastClickTime stays 1000, so a third click at 1210
        // passes.
        if (time - lastClickTime >= 200) {
            lastClickTime = time;
            return false;
        } else {
            ToastUtils.show(R.string.click_fast_hint);
            return true;
        }
    }

    private static Intent intentOf(Activity from, @Nullable String key, Serializable args, Class<?> to) {
        Intent intent = new Intent(from, to);
        // A null key adds no extra, which is how the two-argument overloads start a plain Intent.
        if (key != null) {
            intent.putExtra(key, args);
        }
        return intent;
    }

    public static void launch(@NonNull Activity from, @NonNull Class<?> to) {
        launch(from, null, null, to);
    }

    public static void launch(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to) {
        from.startActivity(intentOf(from, key, args, to));
    }

    public static void launchWithFinishSelf(@NonNull Activity from, @NonNull Class<?> to) {
        launchWithFinishSelf(from, null, null, to);
    }

    public static void launchWithFinishSelf(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to) {
        launch(from, key, args, to);
        // Finishing right after starting leaves the new screen in place of this one.
        from.finish();
    }

    public static void launchNeedResult(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to, int requestCode) {
        from.startActivityForResult(intentOf(from, key, args, to), requestCode);
    }

    public static void finishSelfWithResult(@NonNull Activity from, @Nullable String key, Serializable args, @NonNull Class<?> to, int resultCode) {
        // The Intent aimed at the target class here only carries the result data back to the
        // activity that started this one.
        from.setResult(resultCode, intentOf(from, key, args, to));
        from.finish();
    }
}

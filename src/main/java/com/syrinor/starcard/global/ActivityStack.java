package com.syrinor.starcard.global;

import android.app.Activity;

import com.syrinor.starcard.business.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were created.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity except the launcher's MainActivity.
     */
    public static void finishAllExceptMain() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }
}

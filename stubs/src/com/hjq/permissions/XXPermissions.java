/*
 * Stand-in for the permission library (no registry serves it). It shows no dialog
 * of its own: a request answers from the app's real permission state, on the activity's main thread.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Whether every one of the permissions is granted. */
    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A request on behalf of the activity. */
    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Opens the app's page in the system settings. */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Adds permissions to the request. */
    public XXPermissions permission(String... permission) {
        permissions.addAll(Arrays.asList(permission));
        return this;
    }

    /** Runs the request and answers the callback on the main thread. */
    public void request(final OnPermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answer(callback);
            }
        });
    }

    private void answer(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (isGranted(activity, new String[]{permission}) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean neverAskAgain = true;
            for (String permission : denied) {
                neverAskAgain &= !activity.shouldShowRequestPermissionRationale(permission);
            }
            callback.onDenied(denied, neverAskAgain);
        }
    }
}

/*
 * Stand-in for the permission library's answer callback; no registry serves the library.
 * onGranted: the granted permissions and whether all asked were granted; onDenied: the denied ones
 * and whether the user said never ask again.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> granted, boolean allGranted);

    void onDenied(List<String> denied, boolean neverAskAgain);
}

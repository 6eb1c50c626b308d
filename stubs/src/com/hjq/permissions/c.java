/*
 * Stand-in for the permission library's (obfuscated) answer callback; no registry serves the library.
 * a: the granted permissions and whether all asked were granted; b: the denied ones and whether the
 * user said never ask again.
 */
package com.hjq.permissions;

import java.util.List;

public interface c {
    void a(List<String> granted, boolean allGranted);

    void b(List<String> denied, boolean neverAskAgain);
}

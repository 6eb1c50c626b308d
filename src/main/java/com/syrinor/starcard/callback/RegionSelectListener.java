/*
 * Receives the names of the chosen province, city and district.
 */
package com.syrinor.starcard.callback;

public interface RegionSelectListener {
    void onRegionSelected(String province, String city, String district);
}

/*
 * Receives the picked contact's name, phone number and the relation passed along.
 */
package com.syrinor.starcard.callback;

public interface ContactCallback {
    void onContactSelected(String name, String phone, String relation);
}

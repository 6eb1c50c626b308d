/*
 * Resolves a contact-picker result in two queries: the picked URI gives the contact id and name,
 * then the phone table gives a number for that id, and only a found number reaches the callback.
 */
package com.syrinor.starcard.business.loan.region;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.syrinor.starcard.callback.ContactCallback;
import com.syrinor.starcard.util.ToastUtils;

/**
 * Reads the name and number of the contact the user picked.
 */
public class ContactsUploader {
    private final Activity activity;

    public ContactsUploader(Activity activity) {
        this.activity = activity;
    }

    public void onContactPicked(Intent data, String relation, ContactCallback callback) {
        String id = null;
        String name = null;
        // try-with-resources closes each cursor and also tolerates a null cursor from the
        // resolver.
        try (Cursor contact = activity.getContentResolver().query(data.getData(),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (contact != null && contact.moveToFirst()) {
                id = contact.getString(0);
                name = contact.getString(1);
            }
        }
        String phone = null;
        if (id != null) {
            try (Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                // With several numbers only the first row is used, and with no sort order given
                // that row is whichever the provider returns first.
                if (phones != null && phones.moveToFirst()) {
                    phone = phones.getString(0);
                }
            }
        }
        // No callback runs when no number is found, whether the contact row or its phone rows were
        // missing.
        if (phone == null) {
            ToastUtils.show("该联系人没有手机号，请重新选择");
            return;
        }
        callback.onContactSelected(name, phone, relation);
    }
}

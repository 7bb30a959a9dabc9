/*
 * Queries the contacts provider for every phone row, reads its name and number, and returns them
 * in name order as PhoneDto objects. A contact with several numbers gives one entry per number.
 */
package com.galretec.buckle.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galretec.buckle.beans.PhoneDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book: every phone number of the contacts provider with its contact's name.
 * Needs the READ_CONTACTS permission.
 */
public class PhoneUtil {

    private final Context context;

    public PhoneUtil(Context context) {
        this.context = context;
    }

    public List<PhoneDto> getPhone() {
        List<PhoneDto> phones = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // There is no selection, so every phone row comes back. If the query returns null, the
        // method returns an empty list.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The column indexes follow the projection order: 0 is the display name and 1
                    // is the number.
                    phones.add(new PhoneDto(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                // The cursor is closed in finally, so it is released even if reading a row throws.
                cursor.close();
            }
        }
        return phones;
    }
}

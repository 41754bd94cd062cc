/*
 * Receives the phone-contacts query result and turns each cursor row into a contact map. Each map
 * holds username, number, sort_key and an isChecked flag that starts at false. The maps are
 * appended to the activity's allContacts, and a new ContactAdapter is then set on the list. The
 * cursor is closed after reading, whether or not it had rows.
 */
package com.obreza.youyuan;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

final class ContactQueryHandler extends AsyncQueryHandler {
    final SelectContactActivity activity;

    public ContactQueryHandler(SelectContactActivity selectcontactactivity,
            ContentResolver contentresolver) {
        super(contentresolver);
        activity = selectcontactactivity;
    }

    @Override
    protected final void onQueryComplete(int i, Object obj, Cursor cursor) {
        Log.d("SelectContactActivity", "onQueryComplete");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int j = 0; j < cursor.getCount(); j++) {
                HashMap hashmap = new HashMap();
                cursor.moveToPosition(j);
                
                // Columns 1 to 3 follow the projection set in ContactQueryTask: display_name,
                // data1 and sort_key. Column 0 (_id) is not read.
                String s = cursor.getString(1);
                String s1 = cursor.getString(2);
                String s2 = cursor.getString(3);
                // drop the +86 country prefix from the number
                if (s1.startsWith("+86")) {
                    hashmap.put("username", s);
                    // For example, "+86123" is stored as "123". Other numbers are stored
                    // unchanged.
                    hashmap.put("number", s1.substring(3));
                    hashmap.put("sort_key", s2);
                } else {
                    hashmap.put("username", s);
                    hashmap.put("number", s1);
                    hashmap.put("sort_key", s2);
                    Log.d("SelectContactActivity", (new StringBuilder("name="))
                            .append(s).toString());
                    Log.d("SelectContactActivity", (new StringBuilder(
                            "number=")).append(s1).toString());
                }
                hashmap.put("isChecked", Boolean.valueOf(false));
                // Rows are appended to the existing allContacts list, which is not cleared here.
                activity.allContacts.add(hashmap);
            }

            // The adapter is created only after all rows are read, because its constructor builds
            // the letter index from the whole list. With no rows, no adapter is set.
            if (activity.allContacts.size() > 0) {
                activity.adapter = new ContactAdapter(activity, activity,
                        activity.allContacts);
                activity.listView.setAdapter(activity.adapter);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}

/*
 * Caches the views of one contact row so getView can rebind a recycled row without looking them up
 * again. The holder is stored as the row view's tag.
 */
package com.obreza.youyuan;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactViewHolder {
    TextView alphaView;
    final ContactAdapter adapter;
    CheckBox checkBox;
    TextView nicknameView;
    TextView phoneView;

    private ContactViewHolder(ContactAdapter contactadapter) {
        super();
        adapter = contactadapter;
    }

    ContactViewHolder(ContactAdapter contactadapter, byte byte0) {
        this(contactadapter);
    }
}

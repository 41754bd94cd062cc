/*
 * Scrolls the contact list to the first contact of a letter picked on the letter index and briefly
 * shows that letter in an overlay.
 */
package com.obreza.youyuan;

import android.view.View;
import com.obreza.youyuan.widget.LetterIndexListener;

final class ContactLetterListener implements LetterIndexListener {
    final SelectContactActivity activity;

    private ContactLetterListener(SelectContactActivity selectcontactactivity) {
        super();
        activity = selectcontactactivity;
    }

    ContactLetterListener(SelectContactActivity selectcontactactivity, byte byte0) {
        this(selectcontactactivity);
    }

    @Override
    public final void onLetterChanged(String s) {
        // Letters with no contacts are not in letterPositions and are ignored.
        if (activity.letterPositions.get(s) != null) {
            int i = ((Integer) activity.letterPositions.get(s)).intValue();
            activity.listView.setSelection(i);
            activity.overlayView.setText(activity.sectionLetters[i]);
            activity.overlayView.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting a new one restarts the 1500 ms timer. The
            // overlay therefore stays up until 1.5 s after the last letter change.
            activity.handler.removeCallbacks(activity.overlayHider);
            activity.handler.postDelayed(activity.overlayHider, 1500L);
        }
    }
}

/*
 * Hides the activity's letter overlay view when run.
 */
package com.obreza.youyuan;

import android.view.View;

final class HideOverlayRunnable implements Runnable {
    final SelectContactActivity activity;

    private HideOverlayRunnable(SelectContactActivity selectcontactactivity) {
        super();
        activity = selectcontactactivity;
    }

    HideOverlayRunnable(SelectContactActivity selectcontactactivity, byte byte0) {
        this(selectcontactactivity);
    }

    @Override
    public void run() {
        activity.overlayView.setVisibility(View.GONE);
    }
}

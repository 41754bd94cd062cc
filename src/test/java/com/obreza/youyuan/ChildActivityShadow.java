/*
 * Makes getParent() on any activity return the parent the platform attached whenever no test has
 * set one, so screens hosted in an ActivityGroup can reach their group.
 */
package com.obreza.youyuan;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: an activity that an ActivityGroup (MainActivity's LocalActivityManager) starts
 * has that group as its parent, as on a device. Robolectric's ShadowActivity answers getParent()
 * only with what a test set, so this shadow falls back to the parent the platform attached.
 */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // Reads the real activity's private mParent field by reflection; a top-level activity has
        // none there, so it still gets null.
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}

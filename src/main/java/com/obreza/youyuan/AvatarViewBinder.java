/*
 * Lets a SimpleAdapter show Bitmap values in ImageViews.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class AvatarViewBinder implements SimpleAdapter.ViewBinder {
    final SelectWeiboActivity activity;

    AvatarViewBinder(SelectWeiboActivity selectweiboactivity) {
        activity = selectweiboactivity;
    }

    @Override
    public final boolean setViewValue(View view, Object obj, String s) {
        // Returning true tells SimpleAdapter the view is already bound. For any other view or
        // value type it returns false, so the adapter does its own binding.
        boolean flag = false;
        if ((view instanceof ImageView) && (obj instanceof Bitmap)) {
            ((ImageView) view).setImageBitmap((Bitmap) obj);
            flag = true;
        }
        return flag;
    }
}

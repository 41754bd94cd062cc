/*
 * Binds a value only when the view is an ImageView and the value is already a Bitmap. Anything
 * else returns false so SimpleAdapter binds it by default, whether it is a String URL in an
 * ImageView or any value in a TextView.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class WeiboPortraitBinder
    implements SimpleAdapter.ViewBinder
{

    final SelectWeiboActivity activity;
    WeiboPortraitBinder(SelectWeiboActivity selectweiboactivity)
    {
        activity = selectweiboactivity;
    }

    public final boolean setViewValue(View view, Object obj, String s)
    {
        boolean flag = true;
        if(!(view instanceof ImageView) || !(obj instanceof Bitmap))
        {
            flag = false;
        } else
        {
            ((ImageView)view).setImageBitmap((Bitmap)obj);
        }
        return flag;
    }
}

/*
 * WeiboPortraitLoadTask installs this binder after each loaded portrait. It puts a Bitmap value
 * into an ImageView and returns false otherwise, so SimpleAdapter binds other views and unloaded
 * URLs by default.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class WeiboPortraitProgressBinder
    implements SimpleAdapter.ViewBinder
{

    final WeiboPortraitLoadTask task;
    WeiboPortraitProgressBinder(WeiboPortraitLoadTask weiboportraitloadtask)
    {
        task = weiboportraitloadtask;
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

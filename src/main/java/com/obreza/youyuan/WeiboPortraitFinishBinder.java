/*
 * WeiboPortraitLoadTask installs this binder once loading ends. It puts a Bitmap value into an
 * ImageView and returns false for every other view or value, so SimpleAdapter binds those itself.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class WeiboPortraitFinishBinder
    implements SimpleAdapter.ViewBinder
{

    final WeiboPortraitLoadTask task;
    WeiboPortraitFinishBinder(WeiboPortraitLoadTask weiboportraitloadtask)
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

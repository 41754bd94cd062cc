/*
 * A click toggles the account binding: the unbind dialog shows if stored credentials load,
 * otherwise binding starts. The session is built once, from the application context, on the first
 * click and reused after that.
 */
package com.obreza.youyuan;

import android.view.View;

final class WeiboAccountClickListener
    implements android.view.View.OnClickListener
{

	final WeiboAccountActivity activity;
    WeiboAccountClickListener(WeiboAccountActivity weiboaccountactivity)
    {
        activity = weiboaccountactivity;
    }

    public final void onClick(View view)
    {
        if(activity.weiboSession == null)
            activity.weiboSession = new WeiboSession(activity.app.getApplicationContext());
        if(activity.weiboSession.loadCredentials())
            activity.createUnbindDialog().show();
        else
            activity.bindWeibo();
    }
}

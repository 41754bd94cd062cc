/*
 * Holds one contact row's check box and is stored as that row view's tag, so a recycled row skips
 * findViewById.
 */
package com.obreza.youyuan;

import android.widget.CheckBox;

public final class WeiboUserViewHolder
{

    CheckBox checkBox;
    final WeiboUserAdapter adapter;
    public WeiboUserViewHolder(WeiboUserAdapter weibouseradapter)
    {
        adapter = weibouseradapter;
    }
}

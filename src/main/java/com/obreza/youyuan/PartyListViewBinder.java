/*
 * Custom binding for two views in a party row. The portrait ImageView takes its value only when it
 * is already a Bitmap. The distance TextView trades places with a sibling progress layout,
 * depending on whether a location fix exists. Returning false hands the view back to
 * SimpleAdapter's default binding.
 */
package com.obreza.youyuan;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

final class PartyListViewBinder
    implements SimpleAdapter.ViewBinder
{

    final UserPartyListActivity activity;
    PartyListViewBinder(UserPartyListActivity userpartylistactivity)
    {
        activity = userpartylistactivity;
    }

    public final boolean setViewValue(View view, Object obj, String s)
    {
        boolean flag;
        switch(view.getId())
        {
        // A value that is not yet a Bitmap, such as a portrait URL String, returns false, so
        // SimpleAdapter applies its own ImageView rule to it.
        case R.id.ivPortrait:
            if(obj instanceof Bitmap)
            {
                ((ImageView)view).setImageBitmap((Bitmap)obj);
                flag = true;
            } else
            {
                flag = false;
            }
            break;
        case R.id.tvParty_distance:
            // progressLayout is looked up in the distance view's parent, so both must sit in the
            // same row container.
            View progressLayout = ((ViewGroup)view.getParent()).findViewById(R.id.progressLayout);
            // a latitude of 0 means no location fix yet, so keep the progress indicator showing
            if(activity.app.poiManager.getLocation().getLatitude() != 0.0D)
            {
                // INVISIBLE keeps the layout, so exactly one of the two views shows.
                progressLayout.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);
                ((TextView)view).setText((String)obj);
            } else
            {
                progressLayout.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }
            // true in both branches, so SimpleAdapter never writes obj into the distance view on
            // its own.
            flag = true;
            break;
        default:
            flag = false;
            break;
        }
        return flag;
    }
}

/*
 * Each row's map is read straight from data by position. The constructor sizes the shared
 * portraitStates array to match data. On a row's first draw, getView settles its code from gender
 * when the map has no portrait, or starts a PortraitDownloadTask for that position. It then draws
 * from the code and attendeeActivity.bitmaps. Drawing the last position also starts a thread
 * running DelayedSendRunnable.
 */
package com.obreza.youyuan;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attendee list adapter: shows each attendee's name and picks a portrait from the per-row code in
 * the activity's portraitStates array.
 */
final class AttendeeAdapter extends BaseAdapter
{

	/**
	 * Owning activity, which also holds the portraitStates and bitmaps arrays that getView reads
	 * and writes by row position.
	 */
	final AttendeeActivity attendeeActivity;
    /**
     * Each element is a HashMap read under the keys portrait, gender and username, indexed by the
     * list position.
     */
    public ArrayList data;

    public AttendeeAdapter(AttendeeActivity attendeeActivity, ArrayList arraylist)
    {
        this.attendeeActivity = attendeeActivity;
        data = arraylist;
        // portraitStates is sized from data here, so data must not change length after
        // construction. Every entry starts at 0, which no branch below draws.
        attendeeActivity.portraitStates = new int[data.size()];
        for(int i = 0; i < data.size(); i++)
        	attendeeActivity.portraitStates[i] = 0;

    }

    public final int getCount()
    {
        return data.size();
    }

    /**
     * getView reads rows straight from data by position, not through getItem or getItemId.
     */
    public final Object getItem(int i)
    {
        return null;
    }

    public final long getItemId(int i)
    {
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View localView;
        ListItemHolder listitemholder;
        // The gender fallback and the download start for each row whose code is still 0, on an
        // inflated or a recycled view alike.
        if(view == null)
        {
            Log.d(attendeeActivity.TAG, "************************************************************************************         " + i);
            localView = (ViewGroup)LayoutInflater.from(attendeeActivity).inflate(R.layout.attendee_profile_forall, null);
            // The holder becomes the view's tag, so a recycled view returns its portrait and name
            // views without another findViewById.
            listitemholder = new ListItemHolder(this, (byte)0);
            listitemholder.portraitView = (ImageView)localView.findViewById(R.id.attendee_portrait);
            listitemholder.nameView = (TextView)localView.findViewById(R.id.attendee_name);
            localView.setTag(listitemholder);
        } else
        {
            localView = view;
            listitemholder = (ListItemHolder)view.getTag();
        }
        if(attendeeActivity.portraitStates[i] == 0)
        {
            // A row with a portrait value leaves its code at 0 in this branch, so another
            // PortraitDownloadTask starts on every draw of that row while the code stays 0.
            if(((HashMap)data.get(i)).get("portrait") == null)
            {
                // gender is unboxed from an Integer, so a row without portrait must carry it. A
                // value other than 0 or 1, for example 2, leaves the code at 0, so the row falls
                // to the image-clearing branch and is retried on each draw.
                int i2 = ((Integer)((HashMap)data.get(i)).get("gender")).intValue();
                if(i2 == 0)
                	attendeeActivity.portraitStates[i] = 2;
                else if(i2 == 1)
                	attendeeActivity.portraitStates[i] = 3;
            } else
            {
                (new PortraitDownloadTask(attendeeActivity)).execute(new Integer[] {
                    Integer.valueOf(i)
                });
            }
            Log.d(attendeeActivity.TAG, "Create view item " + (String)((HashMap)data.get(i)).get("username"));
        }
        // 1 = downloaded bitmap, 2 = default male portrait, 3 = default female portrait
        ImageView imageview = listitemholder.portraitView;
        if(attendeeActivity.portraitStates[i] == 1)
        {
            Log.d(attendeeActivity.TAG, "set bitmap for the position :" + i);
            // bitmaps is indexed by the same position as portraitStates, so code 1 shows whatever
            // bitmaps[i] holds for that row.
            imageview.setImageBitmap(attendeeActivity.bitmaps[i]);
        }else if(attendeeActivity.portraitStates[i] == 2)
        {
            imageview.setImageResource(R.drawable.portrait);
        	Log.d(attendeeActivity.TAG, "Will display as default male :" + i);
        } else if(attendeeActivity.portraitStates[i] == 3)
        {
            imageview.setImageResource(R.drawable.ic_female_portrait);
        	Log.d(attendeeActivity.TAG, "Will display as default female :" + i);
        } else
        {
            // A code outside 1 to 3 clears the image, so a recycled view does not keep the
            // previous row's portrait.
            imageview.setImageDrawable(null);
        }
        listitemholder.nameView.setText((String)((HashMap)data.get(i)).get("username"));
        // Fires each time the last position is drawn, including redraws after scrolling back to
        // it, and each time starts a new thread.
        if(i == -1 + data.size())
        {
            Thread thread = new Thread(new DelayedSendRunnable(attendeeActivity));
            thread.start();
        }
        return localView;
    }
}

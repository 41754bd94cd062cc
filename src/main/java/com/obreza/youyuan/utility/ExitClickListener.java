/*
 * Closes the whole app when a dialog button is pressed: it sends the main activity's task to the
 * back, destroys the activities it hosts, finishes it and then kills the process, so nothing in
 * memory survives.
 */
package com.obreza.youyuan.utility;

import android.content.DialogInterface;

import com.obreza.youyuan.MainActivity;

final class ExitClickListener implements android.content.DialogInterface.OnClickListener {

    final BaseActivity activity;

    ExitClickListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        MainActivity mainactivity = activity.app.getMainActivity();
        mainactivity.moveTaskToBack(true);
        mainactivity.getLocalActivityManager().removeAllActivities();
        mainactivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

/*
 * Starts the phone-contacts query and then dismisses the progress dialog.
 */
package com.obreza.youyuan;

import android.net.Uri;
import android.os.AsyncTask;

final class ContactQueryTask extends AsyncTask {
    final SelectContactActivity activity;

    ContactQueryTask(SelectContactActivity selectcontactactivity) {
        super();
        activity = selectcontactactivity;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String as[] = (new String[] { "_id", "display_name", "data1", "sort_key" });
        // startQuery only queues the query on the AsyncQueryHandler and returns. The rows arrive
        // later in ContactQueryHandler.onQueryComplete, sorted by sort_key with localized
        // collation, so onPostExecute can run before they arrive.
        activity.queryHandler.startQuery(0, null, uri, as, null, null,
                "sort_key COLLATE LOCALIZED asc");
        return "finished";
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String s = (String) obj;
        super.onPostExecute(s);
        if (!isCancelled() && activity.progressDialog != null) {
            activity.progressDialog.cancel();
        }
    }
}

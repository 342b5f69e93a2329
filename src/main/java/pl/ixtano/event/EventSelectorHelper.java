/*
 * Shows a dialog listing the available events and records in default shared preferences that the
 * user has picked one. Picking an event with an id switches the application's event code, starts
 * an update check on the calling activity, and sets the flag. hasSelectedEventForFirstTime reads
 * that flag for other code.
 */
package pl.ixtano.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.DataEntryArrayList;
import pl.ixtano.event.data.EventSource;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.UITools;

public class EventSelectorHelper {
    /**
     * The preference key is shared by the reader and the writer below, so changing it loses the
     * stored choice.
     */
    private static final String PREF_KEY_SELECTED_EVENT = "selected_Event";

    public static boolean hasSelectedEventForFirstTime(Context context) {
        // Defaults to false, so it returns true only after a valid selection has been stored at
        // least once.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_SELECTED_EVENT, false);
    }

    private static void setSelectedEventForFirstTime(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // commit writes synchronously, which is why it runs inside an AsyncTask and not on
                // the UI thread.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_SELECTED_EVENT, true).commit();
                return null;
            }
        }.execute();
    }

    public static void showSelector(final ConfBaseActivity activity, DataEntryArrayList<EventSource> eventList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.eventsTitle);

        //Create listAdapter
        ArrayList<TwoLineAdapter.TwoLine> dataList = TwoLineConverter.fromEvents(eventList);
        final TwoLineAdapter listAdapter = new TwoLineAdapter(activity,
                R.layout.listview_row_content,
                dataList);

        //Create negative button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UITools.safelyDismissDialog(dialog);
            }
        });

        //Set adapter
        builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int choice) {
                // Each row's tag holds its EventSource from TwoLineConverter.fromEvents; a row
                // without one is ignored.
                EventSource selectedEvent = (EventSource) listAdapter.getItem(choice).tag;
                if (selectedEvent == null) {
                    return;
                }
                // An event with an empty id is listed but cannot be picked yet; the user sees the
                // "soon" toast and nothing changes.
                if (TextUtils.isEmpty(selectedEvent.id)) {
                    Toast.makeText(activity, R.string.events_soon, Toast.LENGTH_SHORT).show();
                    return;
                }
                ConfApplication app = (ConfApplication) activity.getApplicationContext();
                // The event code must change before checkForUpdate so the check runs against the
                // newly chosen event.
                app.changeEventCode(selectedEvent.id);
                activity.checkForUpdate(false);
                setSelectedEventForFirstTime(activity);
            }
        });

        builder.show();
    }
}

/*
 * Lists the events from the data manager and switches the application to the tapped event, then
 * checks that event for updates. When that update succeeds, performAfterUpdateTask opens
 * MainActivity. The list uses the same TwoLine conversion and row rules as the event selector
 * dialog.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.EventSource;
import pl.ixtano.event.zptchp.R;

public class EventsActivity extends ConfBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_content);
        // With no event list there is nothing to show, so the activity closes at once and the
        // return stops the adapter setup.
        if(!dataManager.hasEventList()) {
            finish();
            return;
        }
        ArrayList<TwoLineAdapter.TwoLine> dataList = TwoLineConverter.fromEvents(dataManager.getData(EventSource.class));
        final TwoLineAdapter listAdapter = new TwoLineAdapter(this,
                R.layout.listview_row_content,
                dataList);
        ListView listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter listAdapter = parent.getAdapter();
                TwoLineAdapter.TwoLine item = (TwoLineAdapter.TwoLine) listAdapter.getItem(position);
                // The tag carries the EventSource behind the row; rows without one do nothing when
                // tapped.
                EventSource selectedEvent = (EventSource) item.tag;
                if(selectedEvent == null)
                    return;
                // An empty id marks an event that is not available yet, so only a toast is shown
                // and the current event stays.
                if(TextUtils.isEmpty(selectedEvent.id)) {
                    Toast.makeText(EventsActivity.this, R.string.events_soon, Toast.LENGTH_SHORT).show();
                    return;
                }
                ConfApplication app = (ConfApplication) getApplicationContext();
                // The new event code is set first so the following update check targets the
                // selected event.
                app.changeEventCode(selectedEvent.id);
                EventsActivity.this.checkForUpdate(false);
            }
        });
    }

    @Override
    protected void performAfterUpdateTask(ITaskCompleted.Status status) {
        // Any status other than SUCCESS leaves the user on the event list.
        if(status == ITaskCompleted.Status.SUCCESS)
            startActivity(new Intent(this,pl.ixtano.event.MainActivity.class));
    }
}

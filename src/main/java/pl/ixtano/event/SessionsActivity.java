/*
 * Lists the sessions that match one filter passed in the intent extras (a day, a path, a theme or
 * a person) and opens SessionActivity for the session that is tapped. The list is rebuilt in
 * onResume, not in onCreate, so each return to this screen queries the data again. The screen
 * closes when no filter, no data or no matching session is found.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.Path;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.SessionList;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.zptchp.R;

public class SessionsActivity extends ConfBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_content);

		ListView listView = (ListView) findViewById(R.id.mainListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's tag holds its Session, and it is passed on under the "data" key that
				// SessionActivity reads.
				TwoLineAdapter.TwoLine twoLine = (TwoLineAdapter.TwoLine) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(SessionsActivity.this,
						SessionActivity.class);
				intent.putExtra(android.content.Intent.EXTRA_TITLE,
						getString(R.string.session_session));
				intent.putExtra("data", (Session) twoLine.tag);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// get data from previous activity
		Bundle bundle = getIntent().getExtras();
		// At least one of the four filter keys must be present, or the screen closes.
		if (bundle == null
				|| (!bundle.containsKey("theme") && !bundle.containsKey("day")
						&& !bundle.containsKey("path") && !bundle
							.containsKey("person"))) {
			finish();
			return;
		}

		Data data = dataManager.getData();
		if (data == null) {
			finish();
			return;
		}

		SessionList sessionList = null;
		// Only one filter is used even when several keys are present, checked in the order day,
		// path, theme, person. Every result is sorted by date and then by column.
		if (bundle.containsKey("day")) {
			Day day = (Day) bundle.getSerializable("day");

			sessionList = data.getSessionsByDay(data.sessionList, day, true);
			sessionList.sortByDateThenByColumn();
		} else if (bundle.containsKey("path")) {
			Path path = (Path) bundle.getSerializable("path");
			sessionList = data.getSessionsByPath(path);
			sessionList.sortByDateThenByColumn();
		} else if (bundle.containsKey("theme")) {
			Theme theme = (Theme) bundle.getSerializable("theme");
			sessionList = data.getSessionsByTheme(theme, true);
			sessionList.sortByDateThenByColumn();
		} else if (bundle.containsKey("person")) {
			Person person = (Person) bundle.getSerializable("person");
			sessionList = data.getSessionsByLecturer(person,
					true);
			sessionList.sortByDateThenByColumn();
		}

		// An empty result shows a short message and closes the screen instead of showing an empty
		// list.
		if (sessionList.isEmpty()) {
			Toast.makeText(this,
					getText(R.string.session_no_elements),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		ListView listView = (ListView) findViewById(R.id.mainListView);
		// The first visible position is read before the adapter is replaced and restored
		// afterwards, so the scroll position survives the rebuild in onResume.
		int pos = listView.getFirstVisiblePosition();
		listView.setAdapter(new TwoLineAdapter(this,
				R.layout.listview_row_content, TwoLineConverter.fromSessions(
						this, data, dataManager, sessionList)));
		listView.setSelection(pos);
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		if (status == ITaskCompleted.Status.SUCCESS) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

}

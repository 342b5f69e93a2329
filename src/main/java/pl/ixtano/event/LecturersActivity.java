/*
 * Lists lecturers sorted by surname in one of two modes taken from the "mode" extra. A tap on a
 * lecturer opens either their sessions or their abstracts, passing the Person and a title string.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.ixtano.event.data.Person;
import pl.ixtano.event.zptchp.R;

public class LecturersActivity extends ConfBaseActivity {
    /**
     * Default mode: lecturers come from sessions, and a tap opens SessionsActivity.
     */
    public static final String MODE_SESSIONS = "sessions";
    /**
     * Lecturers come from abstracts, and a tap opens AbstractsActivity.
     */
    public static final String MODE_ABSTRACT = "abstract";

    /**
     * Read both when the list is built and in the click listener, so both always use the same
     * mode.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecturers);

        // Stays the sessions mode when the extra is missing.
        mode = MODE_SESSIONS;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("mode")) {
                mode = extras.getString("mode");
            }
        }

        List<Person> lecturers;
        // Any mode string other than "sessions" is treated as the abstract mode.
        if(mode.equals(MODE_SESSIONS)) {
            lecturers = dataManager.getData().getLecturersOrderedBySurname();
        } else {
            lecturers = dataManager.getData().getLecturersByAbstractOrderedBySurname();
        }

        final PersonAdapter listAdapter = new PersonAdapter(this,
                R.layout.listview_row_content,
                lecturers);
        ListView listView = (ListView) findViewById(R.id.mainListView);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter listAdapter = parent.getAdapter();
                // The PersonAdapter rows are Person objects, passed on whole under the "person"
                // extra.
                Person item = (Person)listAdapter.getItem(position);
                if(mode.equals(MODE_SESSIONS)) {
                    Intent intent = new Intent(LecturersActivity.this, pl.ixtano.event.SessionsActivity.class);
                    intent.putExtra("person", item);
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.program_sessions));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LecturersActivity.this, pl.ixtano.event.AbstractsActivity.class);
                    intent.putExtra("person", item);
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.abstract_abstracts));
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    protected void performAfterUpdateTask(ITaskCompleted.Status status) {
        // Only a successful update sends the user back to MainActivity.
        if(status == ITaskCompleted.Status.SUCCESS)
            startActivity(new Intent(this,pl.ixtano.event.MainActivity.class));
    }
}

/*
 * Lists the themes for either abstracts or sessions and opens AbstractsActivity for the chosen
 * row. The "mode" extra picks the source and defaults to abstracts; in abstract mode an optional
 * serialized AbstractForm narrows the themes. With no loaded data the screen closes, and with no
 * themes it goes straight to the "all themes" list. After a successful data update MainActivity is
 * started.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.ixtano.event.TwoLineAdapter.TwoLine;
import pl.ixtano.event.data.AbstractForm;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.zptchp.R;

public class ThemesActivity extends ConfBaseActivity {

	public static final String MODE_ABSTRACT = "abstract";
	public static final String MODE_SESSIONS = "sessions";
	
	private String mode;
	private AbstractForm abstractForm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_content);

		mode = MODE_ABSTRACT;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("mode")) {
				mode = extras.getString("mode");		
			}
		}

		abstractForm = null;
		
		// abstractForm is read only in abstract mode; in sessions mode it stays null and is passed
		// to AbstractsActivity as null.
		if (mode.equals(MODE_ABSTRACT) && extras != null) {
			if (extras.containsKey("abstractForm")) {
				abstractForm = (AbstractForm) extras.getSerializable("abstractForm");
			}
		}
		
		Data data = dataManager.getData();
		
		if (data == null) {
			// Returning after finish() keeps the rest of onCreate from using null data.
			finish();
			return;
		}
		
		ArrayList<Theme> themes;

		if (mode.equals(MODE_ABSTRACT)) {
			themes = data.getThemesByAbstractsByAbstractForm(abstractForm);
		} else {
			themes = data.getThemesBySessions();
		}
		
		// Without themes, go straight to the full list
		if (themes.isEmpty()) {
			// A row with only the themes_all title stands for the full, unfiltered list.
			TwoLine all = new TwoLine(getString(R.string.themes_all));
			AbstractsActivity.startActivity(this, mode, abstractForm, all);
			// finish() removes this screen, so Back from the full list does not return to an empty
			// page.
			finish();
			return;
		}

		ArrayList<TwoLine> themeRows = TwoLineConverter.fromThemes(themes);
		
		// Only sessions mode gets the "all" row, inserted at the top; e.g. three themes give rows
		// [all, t1, t2, t3].
		if (mode.equals(MODE_SESSIONS)) {
			themeRows.add(0, new TwoLine(getString(R.string.themes_all))); 
		}
		
		TwoLineAdapter adapter = new TwoLineAdapter(this, R.layout.listview_row_content, themeRows);
		ListView listView = (ListView) findViewById(R.id.mainListView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				ListAdapter adapter = (ListAdapter) parent.getAdapter();
				// Reads the row through the adapter, so the position matches the rows actually
				// shown, including the added "all" row.
				TwoLine item = (TwoLine) adapter.getItem(position);
				
				AbstractsActivity.startActivity(ThemesActivity.this, mode, abstractForm, item);
				
			}
		});

	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) 
	{
		// Only a successful update restarts MainActivity; other statuses leave this screen as it
		// is.
		if (status == ITaskCompleted.Status.SUCCESS) {
			
			Intent intent = new Intent(ThemesActivity.this, MainActivity.class);
			startActivity(intent);
			
		}
	}
}

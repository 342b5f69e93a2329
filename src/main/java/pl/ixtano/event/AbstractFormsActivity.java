/*
 * Lists the abstract forms taken from the loaded data, plus one extra row that opens the person
 * list, and routes taps to ThemesActivity or LecturersActivity in "abstract" mode. The extra row
 * is recognised by comparing its title with the same string resource that created it. The save
 * menu action collects the full URLs of every abstract that has one and hands them to
 * AbstractsActivity.getAbstracts for a confirmed bulk download. After a successful update it
 * starts MainActivity.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.AbstractForm;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.zptchp.R;

public class AbstractFormsActivity extends ConfBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_content);
		
		Data data=dataManager.getData();
		if(data==null) {
			finish();
			return;
		}

		// Help is offered before the list is built, so it is shown even when the screen then
		// closes for an empty list.
		showHelpFirstTime(PREFS_KEY_ABSTRACTS_HELP_DISPLAYED, R.layout.help_abstracts);
		
		ArrayList<TwoLineAdapter.TwoLine> two_line_list=TwoLineConverter.fromAbstractForms(data.getFormsByAbstracts());
		// With no forms the screen shows a toast and closes, so the person-list row never appears
		// on its own.
		if(two_line_list.isEmpty()) {
			Toast.makeText(this, getText(R.string.abstract_no_elements), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
        
		// add our own entry
        TwoLineAdapter.TwoLine two_line=new TwoLineAdapter.TwoLine(getString(R.string.abstract_person_list));
        // Appended last, so it always sits below the form rows.
        two_line_list.add(two_line);

        TwoLineAdapter adapter=new TwoLineAdapter(this, R.layout.listview_row_content, two_line_list);
        ListView listView=(ListView)findViewById(R.id.mainListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		TwoLineAdapter.TwoLine two_line=(TwoLineAdapter.TwoLine)parent.getAdapter().getItem(position);
        		// Rows are told apart by title, not by tag: only a title equal to the person-list
        		// string opens the lecturers screen.
        		if(two_line.title.equals(getString(R.string.abstract_person_list))) {
	        		Intent intent = new Intent(AbstractFormsActivity.this, LecturersActivity.class);
	        		intent.putExtra(Intent.EXTRA_TITLE, two_line.title);
	        		intent.putExtra("mode", LecturersActivity.MODE_ABSTRACT);
	        		startActivity(intent);
        		}
        		else {
	        		Intent intent = new Intent(AbstractFormsActivity.this, ThemesActivity.class);
	        		intent.putExtra(Intent.EXTRA_TITLE, two_line.title);
	        		intent.putExtra("mode", ThemesActivity.MODE_ABSTRACT);
	        		// Form rows carry their AbstractForm in the tag, which ThemesActivity receives
	        		// under "abstractForm".
	        		intent.putExtra("abstractForm", (AbstractForm)two_line.tag);
	        		startActivity(intent);
        		}
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.abstracts, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_save:
				setHelpView(null);
				Data data=dataManager.getData();
				if(data==null)
					return true;
				// A null or empty abstract list does nothing.
				if(data.abstractList!=null && !data.abstractList.isEmpty()) {
					// Capacity is sized for all abstracts, although those without a URL are
					// skipped.
					ArrayList<String> url_list=new ArrayList<String>(data.abstractList.size());
					for(Abstract item_abstract : data.abstractList)
						if(item_abstract.hasURL())
							url_list.add(dataManager.getAbstractUrl(item_abstract.url));
					// No dialog is shown when no abstract has a URL.
					if(url_list.isEmpty())
						return true;
					AbstractsActivity.getAbstracts(this, url_list);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		if(status == ITaskCompleted.Status.SUCCESS) {
	        Intent intent = new Intent(AbstractFormsActivity.this, MainActivity.class);
	        startActivity(intent);
		}
	}

	/**
	 * Preference key passed to showHelpFirstTime with the abstracts help layout.
	 */
	private static final String PREFS_KEY_ABSTRACTS_HELP_DISPLAYED=
		"helpAbstractsDisplayed";
}

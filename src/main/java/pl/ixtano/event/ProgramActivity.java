/*
 * Lists the entries of a program module and opens each through the shared item-click handling.
 * buildProgramItems flattens the module's contents, skipping hidden entries and expanding each
 * byPath entry into one item per visible Path in the loaded data. The static settings helpers
 * build default ProgramSettings from string resources and fill the empty fields of the data
 * manager's settings with those defaults.
 */
package pl.ixtano.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.Path;
import pl.ixtano.event.data.PathList;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.zptchp.R;

public class ProgramActivity extends ConfBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey("data")) {
			return;
		}
		ModuleBag moduleBag = (ModuleBag) bundle.getSerializable("data");

		if (moduleBag == null) {
			finish();
			return;
		}

		// A module with missing or empty contents closes the screen.
		if (moduleBag.contents == null || moduleBag.contents.size() == 0) {
			finish();
			return;
		}

		final Data data = dataManager.getData();

		ArrayList<ModuleBag> contents = buildProgramItems(moduleBag, data);

		setContentView(R.layout.listview_content);
		ListView mainListView = (ListView) findViewById(R.id.mainListView);
		ChaptersAdapter adapter = new ChaptersAdapter(this, R.layout.listview_row_content, contents);
		mainListView.setAdapter(adapter);
		
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				ModuleBag moduleBag = (ModuleBag) parent.getAdapter().getItem(position);
				handleEventItemClick(moduleBag, false);
			}
		});
	}
			
	public static ArrayList<ModuleBag> buildProgramItems(ModuleBag moduleBag, final Data data) {		
		ArrayList<ModuleBag> contents = new ArrayList<ModuleBag>();
		// Iteration stops at the first null entry, so entries after it are not listed.
		for (ModuleBag b : moduleBag.contents) {
			if (b == null) {
				break;
			}
			
			if (b.hidden) {
				// skip hidden
				continue;
			}
			// A byPath entry is replaced by its path items, which take its subtitle and count up
			// from its index: index 2 with three visible paths yields 2, 3 and 4.
			if ( b.isProgramByPath() ) {							
				contents.addAll(
						ModuleBagConverter.fromPaths(
								(PathList) data.get(Path.class),
								b.subtitle,
								b.index
						)
				);
			} else {
				// add the item itself
				contents.add(b);
			}
		}
		return contents;
	}

	public static ProgramSettings getProgramSettingsDefault(Context context) {
		ProgramSettings settings = new ProgramSettings();
		// skipDays defaults to false, and sessions start with "info" unless the settings say
		// otherwise.
		settings.sessionFirst = "info";
		settings.skipDays = false;
		settings.sessionInfoTitle = context.getString(R.string.session_info);
		settings.sessionLecturesTitle = context.getString(R.string.session_lectures);
		return settings;
	}
	
	/**
	 * Returns the defaults when there is no manager or no loaded settings. Otherwise it writes
	 * into the object returned by getProgramSettings, filling only sessionFirst, sessionInfoTitle
	 * and sessionLecturesTitle when they are empty; skipDays keeps its loaded value.
	 */
	public static ProgramSettings getProgramSettings(ConfDataManager dataManager, ProgramSettings settingsDefault) {
		if (dataManager == null) {
			return settingsDefault;
		}
		
		ProgramSettings settings = dataManager.getProgramSettings();
		if (settings == null) {
			return settingsDefault;
		}
		
		if (TextUtils.isEmpty(settings.sessionFirst)) {
			settings.sessionFirst = settingsDefault.sessionFirst; 
		}
		if (TextUtils.isEmpty(settings.sessionInfoTitle)) {
			settings.sessionInfoTitle = settingsDefault.sessionInfoTitle; 
		}
		if (TextUtils.isEmpty(settings.sessionLecturesTitle)) {
			settings.sessionLecturesTitle = settingsDefault.sessionLecturesTitle; 			
		}
		
		return settings;
	}
	
	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update returns to MainActivity.
		if (status != ITaskCompleted.Status.SUCCESS) {
			return;
		}

		// return to the main activity
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
	}

}

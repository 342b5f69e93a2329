/*
 * Lists the map's points in a filterable list and walks the user through choosing a route source
 * and then a destination. The screen is opened first without a source; picking a point reopens it
 * with that point as source, and picking a second point opens MapActivity with both ends so it
 * shows the route. A row with no tag switches to picking on the map, opening MapActivity in
 * choose-source or choose-destination mode depending on whether a source is already known. The
 * action bar search box filters the list on every keystroke.
 */
package pl.ixtano.event.map;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import pl.ixtano.event.ConfBaseActivity;
import pl.ixtano.event.ITaskCompleted;
import pl.ixtano.event.MainActivity;
import pl.ixtano.event.TwoLineAdapter;
import pl.ixtano.event.TwoLineConverter;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

public class MapPointSearchActivity extends ConfBaseActivity {

	private final static String TAG = "MapPointSearchActivity";
	private TwoLineAdapter listAdapter;
	private MapPoint source = null;
	/**
	 * Defaults to true when the extra is missing, and is passed to the row converter.
	 */
	private boolean showSelectByMap = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		if (b != null &&  b.containsKey("source")) {
			source = (MapPoint) b.get("source");
		}
		if (b != null &&  b.containsKey("enableSelectByMap")) {
			showSelectByMap = b.getBoolean("enableSelectByMap");
		}

		ModuleBag mapModule = dataManager.getMap();
		if (mapModule == null) {
			finish();
			return;
		}
		
		for (MapPoint p : mapModule.points) {
			// Every point gets its Z text set from the module before rows are built from it.
			p.ensureZTextSet(mapModule);
		}

		setContentView(R.layout.listview_content);	
		
		listAdapter = new TwoLineAdapter(this,
				R.layout.listview_row_content,
				TwoLineConverter.fromMapPoints(this, mapModule.points, source, showSelectByMap));
		
		ListView listView = (ListView) findViewById(R.id.mainListView);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				
				TwoLineAdapter.TwoLine row = (TwoLineAdapter.TwoLine) parent.getAdapter().getItem(position);
				
				Intent i;

				// Rows built from a point carry that MapPoint as their tag; a row with no tag
				// starts selection on the map instead.
				if (row.tag != null) {
					
					MapPoint dest = (MapPoint) row.tag;
					
					// Without a source the chosen point becomes the source and this screen reopens
					// for the destination; with a source the route screen opens, titled with the
					// map module's title.
					if (source == null) {
						i = new Intent(MapPointSearchActivity.this, MapPointSearchActivity.class);
						i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map_dest_title));
						i.putExtra("source", dest);
					} else {
						i = new Intent(MapPointSearchActivity.this, MapActivity.class);
						i.putExtra(Intent.EXTRA_TITLE, mapModule.title);
						i.putExtra("source", source);
						i.putExtra("dest", dest);						
					}
					
				} else {
				
					// Picking on the map asks for a source or a destination depending on whether
					// one is already set, and passes the known source along.
					if (source == null) {
						i = new Intent(MapPointSearchActivity.this, MapActivity.class);
						i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map_source_title));
						i.putExtra("chooseSource", true);
					} else {
						i = new Intent(MapPointSearchActivity.this, MapActivity.class);
						i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map_dest_title));
						i.putExtra("source", source);
						i.putExtra("chooseDest", true);
					}
				}
				
				startActivity(i);
			}
		});
	}

	/**
	 * Inflates the search menu and filters the point list as the query changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.point, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem item = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) item.getActionView();

		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String s) {
					// Typing and submitting run the same filter, so the list narrows as the query
					// changes.
					listAdapter.getFilter().filter(s);
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String s) {
					listAdapter.getFilter().filter(s);
					return true;
				}
			});
		}
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status result) {
		// After a successful update the user is sent to MainActivity.
		if (result == ITaskCompleted.Status.SUCCESS) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
	}
}

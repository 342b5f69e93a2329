/*
 * Lists all news entries newest first and opens NewsActivity for the tapped one. The news module
 * comes from the "data" extra or, when that is absent, from the data manager. setData fills or
 * refills the list, records every current news id as read and clears the module's wobble and shake
 * flags. A successful update rebuilds the list along the same path.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.NewsEntry;
import pl.ixtano.event.zptchp.R;

public class NewsListActivity extends ConfBaseActivity {

	ListView mainListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		ModuleBag moduleBag = null;
		if (b != null) {
			if (b.containsKey("data")) {
				moduleBag = (ModuleBag) b.getSerializable("data");
			}
		}
		
		setContentView(R.layout.listview_content);
		mainListView = (ListView) findViewById(R.id.mainListView);
		
		// With no module passed in, an update check starts before the list is filled.
		if (moduleBag == null) {
			checkForUpdate(true);
		}

		setData(moduleBag);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TwoLineAdapter.TwoLine tl = (TwoLineAdapter.TwoLine) parent.getAdapter().getItem(position);

				Intent i = new Intent(NewsListActivity.this, NewsActivity.class);
				i.putExtra(Intent.EXTRA_TITLE, getTitle());
				// The cast expects each row's tag to be the NewsEntry it was built from.
				i.putExtra("data", (NewsEntry) tl.tag);
				startActivity(i);
			}
		});		

	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		super.performAfterUpdateTask(status);
		if (status != ITaskCompleted.Status.SUCCESS) {
			return;
		}

		setData(null);
	}
	
	private void setData(ModuleBag moduleBag) {
		
		Data data = dataManager.getData();
		// With no data or no news list loaded, the screen closes instead of showing an empty list.
		if (data == null || data.newsList == null) {
			// something wrong here, finish
			finish();
			return;
		}
		
		if (moduleBag == null) {
			moduleBag = dataManager.getNews();
			if (moduleBag == null) {
				// do not continue
				finish();
				return;
			}
		}
		
		data.newsList.sortByDateDesc();
		
		// On refresh the existing adapter is emptied and refilled. Read flags come from
		// getReadNews before saveReadNews runs below, so entries that were unread on arrival still
		// show as unread this time.
		TwoLineAdapter adapter = (TwoLineAdapter)mainListView.getAdapter(); 
		if (adapter != null) {
			adapter.clear();
			adapter.addAll( 
					TwoLineConverter.fromNews(data.newsList, dataManager.getReadNews())
			);
			adapter.notifyDataSetChanged();
			mainListView.setAdapter(adapter);
		} else {
			adapter = new TwoLineAdapter(this, R.layout.listview_row_content, 
					TwoLineConverter.fromNews(data.newsList, dataManager.getReadNews()));
			mainListView.setAdapter(adapter);
		}

		// Every listed id is saved as read, so the next TileAdapter.setData on the home screen
		// finds no unread news.
		dataManager.saveReadNews(data.newsList.getIds());

		// mark the item as read
		moduleBag.wobble = false;
		moduleBag.shake = false;
	}
}

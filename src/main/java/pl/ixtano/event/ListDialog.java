/*
 * Provides a titled dialog built on the shared list layout, with setters for its adapter and its
 * item click listener.
 */
package pl.ixtano.event;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.ixtano.event.zptchp.R;

public class ListDialog extends Dialog {

    protected ListDialog(Context context, String title) {
        super(context);

        setContentView(R.layout.listview_content);

        setTitle(title);
    }

    public void setListAdapter(ListAdapter listAdapter) {
        // Looks up the list view in the dialog's content on each call instead of keeping a
        // reference; this works because the constructor already set the layout.
        ListView listView = (ListView) findViewById(R.id.mainListView);
    	listView.setAdapter(listAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    	ListView listView = (ListView) findViewById(R.id.mainListView);
    	listView.setOnItemClickListener(listener);
    }
}

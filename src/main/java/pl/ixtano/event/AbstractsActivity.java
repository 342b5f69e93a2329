/*
 * Lists abstracts either for one person or for a theme, optionally narrowed by an abstract form,
 * and each row opens AbstractActivity for its abstract. The static startActivity builds the intent
 * from a tapped theme row for either SessionsActivity or this screen. getAbstracts asks once for
 * confirmation before downloading and opening every given PDF. onCreate needs a "theme" or
 * "person" extra. When a person is given, it takes precedence and its abstracts are sorted by
 * title with UIUtils.plCollator.
 */
package pl.ixtano.event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.ixtano.event.data.Abstract;
import pl.ixtano.event.data.AbstractForm;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.Theme;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.PDFTools;

public class AbstractsActivity extends ConfBaseActivity {
	
	private AbstractForm abstractForm;
	private Person person;

	public static void startActivity(Context context, String mode, AbstractForm form,
									 TwoLineAdapter.TwoLine two_line) {
		Intent intent;
		// Any value other than "sessions" opens this activity instead.
		if (mode.equals(ThemesActivity.MODE_SESSIONS)) {
			intent = new Intent(context, SessionsActivity.class);
		} else
			intent = new Intent(context, AbstractsActivity.class);
		intent.putExtra(Intent.EXTRA_TITLE, two_line.title);
		// The row's tag must be a Theme, or the cast fails; form may be null and is passed on as
		// is.
		intent.putExtra("theme", (Theme) two_line.tag);
		intent.putExtra("abstractForm", form);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		// At least one of "theme" or "person" must be present, or the activity closes.
		if (bundle == null || (!bundle.containsKey("theme") &&
							   !bundle.containsKey("person"))) {
			finish();
			return;
		}
		
		abstractForm=null;
		if(bundle != null && bundle.containsKey("abstractForm")) {
			abstractForm=(AbstractForm)bundle.getSerializable("abstractForm");
		}
		person=null;
		if(bundle != null && bundle.containsKey("person")) {
			person=(Person)bundle.getSerializable("person");
		}

		Data data = dataManager.getData();
		if (data == null) {
			finish();
			return;
		}

		// The person wins even when a theme is also present; the theme lookup passes abstractForm,
		// which may be null.
		ArrayList<Abstract> abstract_list=
            person==null ? data.getAbstractsByThemeAndByForm((Theme)bundle.getSerializable("theme"), abstractForm) : data.getAbstractsByPerson(person);

		setContentView(R.layout.listview_content);

		// Only person lists are sorted here; theme lists keep the order returned by data.
		if (person != null) {
			Collections.sort(abstract_list, new Comparator<Abstract>() {
				@Override
				public int compare(Abstract o1, Abstract o2) {
					return UIUtils.plCollator.compare(o1.title, o2.title);
				}
			});
		}

        TwoLineAdapter adapter = new TwoLineAdapter(this, R.layout.listview_row_content, TwoLineConverter.fromAbstracts(abstract_list));
        ListView listView=(ListView)findViewById(R.id.mainListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		TwoLineAdapter.TwoLine two_line = (TwoLineAdapter.TwoLine)parent.getAdapter().getItem(position);
        		Intent intent = new Intent(AbstractsActivity.this, AbstractActivity.class);
        		// Every detail screen gets the same fixed title, and the abstract goes under
        		// "data", the key AbstractActivity requires.
        		intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.abstract_abstract));
        		intent.putExtra("data", (Abstract)two_line.tag);
        		startActivity(intent);
            }
        });
	}
	
	public static void getAbstracts(final Context context, final ArrayList<String> url_list) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setMessage(R.string.abstracts_download_message).setTitle(R.string.abstracts_download_title);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// After one Yes, each URL is downloaded and opened in turn; No has no listener, so
				// the dialog only closes.
				for(String url : url_list) {
					PDFTools.downloadAndOpenPDF(context, url, false, true,
												context.getString(R.string.pdf_download_title),
												context.getString(R.string.pdf_download_message));
				}
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update leads to MainActivity; any other status leaves this screen as
		// it is.
		if(status == ITaskCompleted.Status.SUCCESS) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
}

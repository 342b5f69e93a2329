/*
 * Shows one NewsEntry received as the serializable "data" extra: its title, its date relative to
 * now, and its body converted from Markdown to HTML. A missing bundle, a missing extra or a null
 * entry closes the screen before any layout is set.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.petebevin.markdown.MarkdownProcessor;

import pl.ixtano.event.data.NewsEntry;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.RelativeDate;

public class NewsActivity extends ConfBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// nothing to do here
			finish();
			return;
		}
		if (!bundle.containsKey("data")) {
			// nothing to do here
			finish();
			return;
		}

		NewsEntry entry = (NewsEntry) bundle.getSerializable("data");
		if (entry == null) {
			// nothing to do here
			finish();
			return;
		}

		setContentView(R.layout.activity_news);

		setData(entry);
	}
	
	private void setData(NewsEntry entry) {
		TextView title = (TextView) findViewById(R.id.txtNewsTitle);
		TextView subtitle = (TextView) findViewById(R.id.txtNewsSubtitle);
		TextView text = (TextView) findViewById(R.id.txtNewsText);

		title.setText(entry.title);
		subtitle.setText(RelativeDate.getRelativeDate(entry.date));

		MarkdownProcessor markdown = new MarkdownProcessor();
		// The body is stored as Markdown; it is turned into HTML here, and UIUtils decides how the
		// TextView displays it.
		String html = markdown.markdown(entry.text);

		UIUtils.setTextMaybeHtml(text, html);
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update returns to MainActivity; on failure this entry stays on screen.
		if (status != ITaskCompleted.Status.SUCCESS) {
			return;
		}

		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
	}

}

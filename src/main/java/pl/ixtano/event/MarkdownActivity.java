/*
 * Shows either a web page or a Markdown string taken from the intent extras, in a MarkdownView set
 * up for zoomable, fit-to-width viewing, and closes when neither extra is present.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;

import pl.ixtano.util.MarkdownView;

public class MarkdownActivity extends ConfBaseActivity {

	private MarkdownView markdownView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		// When both extras are given, url wins over md.
		if (bundle != null && (bundle.containsKey("url") || bundle.containsKey("md"))) {

			markdownView = new MarkdownView(this);
			WebSettings settings = markdownView.getSettings();
		    // Overview mode together with a wide viewport starts the page zoomed out to the screen
		    // width.
		    settings.setLoadWithOverviewMode(true);
		    settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(true);
			
		    if (bundle.containsKey("url")) {
		    	String url = bundle.getString("url");
		    	markdownView.loadUrl(url);
		    } else if (bundle.containsKey("md")) {
		    	String md = bundle.getString("md");
		    	markdownView.loadMarkdownData(md);
		    }
			
			setContentView(markdownView);
		} else {
			// nothing to do here
			finish();
			return;
		}	
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		// Only a successful update leaves this screen for MainActivity.
		if (status != ITaskCompleted.Status.SUCCESS) {
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
	}
	
}

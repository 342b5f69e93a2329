package pl.ixtano.event;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's web screen: MarkdownActivity showing a page from its "url" extra.
 */
public class WebViewActivity extends MarkdownActivity {

	public static void startActivity(Activity activity, Uri uri, boolean hideAds) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, uri.toString());
		intent.putExtra(EXTRA_HIDE_ADS, hideAds);
		activity.startActivity(intent);
	}
}

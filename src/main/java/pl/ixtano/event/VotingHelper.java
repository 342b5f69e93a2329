package pl.ixtano.event;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the voting module's page in the app's web screen.
 */
public class VotingHelper {
	public static void vote(Activity activity, String url) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		WebViewActivity.startActivity(activity, Uri.parse(url), false);
	}
}

/*
 * Opens the rating page for a lecture in WebViewActivity, doing nothing if the activity, session
 * or lecture is null.
 */
package pl.ixtano.event;

import android.app.Activity;
import android.net.Uri;

import java.util.Locale;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Lecture;
import pl.ixtano.event.data.Session;

public class RateHelper {
	public static void rate(Activity activity, Session session, Lecture lecture) {
		if (activity == null) {
			return;
		}
		if (session == null) {
			return;
		}
		if (lecture == null) {
			return;
		}
		
		// The path carries the default locale's language code, and the tag joins the event code,
		// session id and lecture id with no separator.
		final Uri uri = Uri.parse("http://ratings.example/")
				.buildUpon()
				.appendPath(Locale.getDefault().getLanguage())
				.appendPath("Ratings")
				.appendPath("Edit")
				.appendQueryParameter("tag", ConfApplication.ASK_EVENT_CODE + session.id + lecture.id)
				.build();
		WebViewActivity.startActivity(activity, uri, false);
	}
}

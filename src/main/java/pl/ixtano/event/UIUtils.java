package pl.ixtano.event;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.text.Collator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers shared by the screens: session subtitles, HTML in text views, the Polish collator,
 * the locale and the version name.
 */
public class UIUtils {

	/**
	 * Compares names the Polish way, so "Łukasz" sorts after "Lech".
	 */
	public static final Collator plCollator = Collator.getInstance(new Locale("pl", "PL"));

	private static final Pattern HTML_PATTERN = Pattern.compile("<[a-zA-Z!/][^>]*>|&[a-zA-Z#0-9]+;");

	/**
	 * Day name, hours and, when given, the room; for example "poniedziałek, 09:00 – 10:30, Sala A".
	 */
	public static String formatSessionSubtitle(long from, long to, String dayName, String roomName, Context context) {
		String time = DateUtils.formatDateRange(context, from, to,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
		String subtitle = TextUtils.isEmpty(dayName) ? time : dayName + ", " + time;
		if (!TextUtils.isEmpty(roomName)) {
			subtitle += ", " + roomName;
		}
		return subtitle;
	}

	/**
	 * Text with markup is shown as HTML with clickable links; other text is shown as it is.
	 */
	public static void setTextMaybeHtml(TextView view, String text) {
		setTextMaybeHtmlWithoutMovementMethod(view, text);
		if (text != null && HTML_PATTERN.matcher(text).find()) {
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static void setTextMaybeHtmlWithoutMovementMethod(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setText("");
			return;
		}
		if (HTML_PATTERN.matcher(text).find()) {
			view.setText(Html.fromHtml(text));
		} else {
			view.setText(text);
		}
	}

	/**
	 * Applies the language code to the resources of the given context.
	 */
	@SuppressWarnings("deprecation")
	public static void setLocale(Context context, String language) {
		if (TextUtils.isEmpty(language)) {
			return;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

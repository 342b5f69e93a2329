package pl.ixtano.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.petebevin.markdown.MarkdownProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WebView that shows markdown or an HTML fragment as a small page, or a whole page as given.
 * Local images are referenced as file:// URIs, so file access is allowed. Links in shown text
 * open outside (browser, mail app); a page loaded by url keeps its own links inside the view.
 * With linkify, bare web and e-mail addresses in the text become links too.
 */
public class MarkdownView extends WebView {

	private static final String BASE_URL = "file:///";
	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	private final boolean linkify;
	private String textAlign = "left";
	private boolean showsText = true;

	public MarkdownView(final Context context) {
		this(context, false);
	}

	public MarkdownView(final Context context, final boolean linkify) {
		super(context);
		this.linkify = linkify;
		setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = getSettings();
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!showsText && (url.startsWith("http://") || url.startsWith("https://"))) {
					return false;
				}
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app for this link
				}
				return true;
			}
		});
	}

	/**
	 * The page's text alignment from a Gravity value; only the horizontal part counts.
	 */
	public void setGravity(final int gravity) {
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.RIGHT:
				textAlign = "right";
				break;
			case Gravity.CENTER_HORIZONTAL:
				textAlign = "center";
				break;
			default:
				textAlign = "left";
		}
	}

	public void loadMarkdownData(final String md) {
		MarkdownProcessor processor = new MarkdownProcessor();
		loadHtmlData(processor.markdown(md == null ? "" : md));
	}

	public void loadHtmlData(final String html) {
		loadHtmlData(html, false);
	}

	/**
	 * @param isPage true when html is already a whole page; otherwise it is put into a page body
	 *               with the set text alignment.
	 */
	public void loadHtmlData(final String html, final boolean isPage) {
		String body = html == null ? "" : html;
		if (linkify) {
			body = linkify(body);
		}
		String page = isPage ? body
				: "<html><head><meta charset='utf-8'/><style type='text/css'>body{margin:0;text-align:"
				+ textAlign + ";} img{max-width:100%;}</style></head><body>" + body + "</body></html>";
		showsText = true;
		loadDataWithBaseURL(BASE_URL, page, "text/html", "utf-8", null);
	}

	@Override
	public void loadUrl(final String url) {
		showsText = false;
		getSettings().setJavaScriptEnabled(true);
		super.loadUrl(url);
	}

	/**
	 * Wraps bare web and e-mail addresses found in the text between tags, leaving tags and the
	 * text of existing links as they are.
	 */
	private static String linkify(final String html) {
		StringBuilder out = new StringBuilder();
		Matcher tags = HTML_TAG.matcher(html);
		int last = 0;
		boolean inLink = false;
		while (tags.find()) {
			String text = html.substring(last, tags.start());
			out.append(inLink ? text : linkifyText(text));
			String tag = tags.group().toLowerCase();
			if (tag.startsWith("<a ") || tag.equals("<a>")) {
				inLink = true;
			} else if (tag.startsWith("</a")) {
				inLink = false;
			}
			out.append(tags.group());
			last = tags.end();
		}
		String rest = html.substring(last);
		out.append(inLink ? rest : linkifyText(rest));
		return out.toString();
	}

	private static String linkifyText(final String text) {
		StringBuffer out = new StringBuffer();
		Matcher m = Pattern.compile(Patterns.EMAIL_ADDRESS.pattern() + "|(?:https?://|www\\.)[^\\s<>\"]+[^\\s<>\".,;:!?)]").matcher(text);
		while (m.find()) {
			String found = m.group();
			String href = found.contains("@") && !found.contains("/") ? "mailto:" + found
					: (found.startsWith("www.") ? "http://" + found : found);
			m.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + href + "\">" + found + "</a>"));
		}
		m.appendTail(out);
		return out.toString();
	}
}

/*
 * Holds a named URL and builds HTML anchor tags from it.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

import java.io.Serializable;

public class URLLink implements Serializable {
	private static final long serialVersionUID = -8676716831729035224L;
	
	public String name;
	public String url;
	
	public boolean isEmpty() {
		// Returns true when the url has no text.
		return TextUtils.isEmpty(url);
	}
	
	public String toHtmlLink(String color) {
		// With no name, the URL itself is the link text. The color string goes into the style
		// attribute as given.
		if(TextUtils.isEmpty(name))
			return "<a style=\"" + color + "\" href=\"" + url + "\">" + url + "</a>";
		else
			return "<a style=\"" + color + "\" href=\"" + url + "\">" + name + "</a>";
	}
	
	public String toMailLink(String color) {
		// The url is used as an email address behind a mailto: prefix.
		if(TextUtils.isEmpty(name))
			return "<a style=\"" + color + "\" href=\"mailto:" + url + "\">" + url + "</a>";
		else
			return "<a style=\"" + color + "\" href=\"mailto:" + url + "\">" + name + "</a>";		
	}
}

/*
 * Serializable content block whose text is HTML or Markdown, with optional URL, mail and internal
 * link targets and a presence check for each part. Its own internal link takes priority over the
 * one inherited from ModuleBag.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

import java.io.Serializable;

import pl.ixtano.util.IO;

public class Block extends ModuleBag implements Serializable {

	private static final long serialVersionUID = 5775650630212933992L;

	public String html;
	public String md;
	public URLLink urllink;
	public URLLink maillink;
	public String internalurllink;
	public boolean linkify;
	
	/**
	 * Returns hpos when it is non-empty, else the caller's fallback, so an unset alignment never
	 * yields an empty CSS value.
	 */
	public String getCssTextAlign(final String defaultValue) {
		return !TextUtils.isEmpty(hpos) ? hpos : defaultValue; 
	}
	
	public boolean hasMD() {
		return !TextUtils.isEmpty(md);
	}
	
	public boolean hasHTML() {
		return !TextUtils.isEmpty(html);
	}
	
	public boolean hasImage() {
		return image != null && !TextUtils.isEmpty(image.url);
	}
	
	/**
	 * True only when an image with a non-empty url exists and its full flag is set.
	 */
	public boolean hasFullImage() {
		return hasImage() && image.full;
	}
	
	public boolean hasInternalUrlLink () {
		return !TextUtils.isEmpty(internalurllink) || super.hasInternalUrlLink();
	}
	
	/**
	 * The block's own internalurllink wins; the inherited value is used only when this one is null
	 * or empty.
	 */
	public String getInternalUrlLink () {
		return TextUtils.isEmpty(internalurllink) ? super.getInternalUrlLink() : internalurllink;
	}
	
	/**
	 * Case-insensitive, so "a.PDF" counts; relies on IO.getExtension returning non-null.
	 */
	public static boolean isPDF(String url) {
		String extension = IO.getExtension(url);
		if (extension.equalsIgnoreCase("pdf")) {
			return true;
		}
		return false;
	}
	
	public boolean hasMailLink() {
		return maillink != null && !TextUtils.isEmpty(maillink.url);
	}
	
	public boolean hasUrlLink() {
		return urllink != null && !TextUtils.isEmpty(urllink.url);
	}

}

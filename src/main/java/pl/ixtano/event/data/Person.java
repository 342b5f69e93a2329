/*
 * Person entry whose two display strings are built lazily from title, name, surname and
 * affiliation, then cached.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

public class Person extends DataEntry {
	private static final long serialVersionUID = -2112560449956840942L;
	
	public String name; // imię
	public String surname; // nazwisko
	public String title; // tytuł
	public String affiliation; // afiliacja ( nazwa jednostki)
	public boolean isLecturer;
	
	public String displayString;
	public String displayStringWithoutAffiliation;
	
	public void ensureDisplayStringWithoutAffiliationSet() {
		// Builds HTML-styled text with the title wrapped in gray font tags and followed by a
		// space, then name and surname; a null name or surname is appended as the text "null".
		if (TextUtils.isEmpty(this.displayStringWithoutAffiliation)) { 
			this.displayStringWithoutAffiliation = "";
			if (!TextUtils.isEmpty(this.title)) {
				this.displayStringWithoutAffiliation += "<font color='#777777'>" + this.title + "</font> ";
			}
			this.displayStringWithoutAffiliation += this.name + " " + this.surname;
		}
	}
	
	public void ensureDisplayStringSet() {
		// Plain-text variant: title, name and surname, then the affiliation in parentheses when
		// present. Once the string is non-empty it is kept, so later changes to those fields are
		// not reflected.
		if (TextUtils.isEmpty(this.displayString)) {
			this.displayString = "";
			if (!TextUtils.isEmpty(this.title)) {
				this.displayString += this.title + " ";
			}
			this.displayString += this.name + " " + this.surname;
			if (!TextUtils.isEmpty(this.affiliation)) {
				this.displayString += " (" + this.affiliation + ")";
			}
		}
	}
	
}

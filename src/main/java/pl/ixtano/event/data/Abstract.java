/*
 * Serializable abstract that keeps forms, authors and lecturers as id lists and fills the matching
 * resolved lists lazily from a Data store. Each ensure...Set method returns early while its
 * resolved list is non-empty, so later calls reuse the cached result. Forms, authors and lecturers
 * come from the stored ids, while sessions and themes come from Data scanning its own lists for
 * this abstract's id.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class Abstract extends DataEntry {
	private static final long serialVersionUID = -6264514923427015451L;
	/**
	 * Ids of AbstractForm entries; ensureAbstractFormsSet turns them into form names in
	 * abstractForms, not into AbstractForm objects.
	 */
	public ArrayList<String> idAbstractForms;
	public ArrayList<String> idAuthors;
	public ArrayList<String> idLecturers;
	
	public ArrayList<String> abstractForms;
	public ArrayList<Person> authors;
	public ArrayList<Person> lecturers;
	public ArrayList<Session> sessions;
	public ArrayList<Theme> themes;
	
	public String title;
	public String url;
	public String affiliation;
	public String additionalText;
	public String rewardText;

	public boolean hidden;
	
	public boolean hasURL() {
		return !TextUtils.isEmpty(url);
	}
	public boolean hasIdAbstractForms() {
		return idAbstractForms != null && !idAbstractForms.isEmpty();
	}
	
	public boolean hasIdAuthors() {
		return idAuthors != null && !idAuthors.isEmpty();
	}

	public boolean hasIdLecturers() {
		return idLecturers != null && !idLecturers.isEmpty();
	}
	
	public boolean hasAbstractForms() {
		return abstractForms != null && !abstractForms.isEmpty();
	}
	
	public boolean hasAuthors() {
		return authors != null && !authors.isEmpty();
	}
	
	public boolean hasLecturers() {
		return lecturers != null && !lecturers.isEmpty();
	}
	
	public boolean hasSessions() {
		return sessions != null && !sessions.isEmpty();
	}
	
	public boolean hasThemes() {
		return themes != null && !themes.isEmpty();
	}
	
	/**
	 * Only names of forms found in data with a non-empty name are kept. With ids ["f1","f2"] and
	 * only f1 in the store, abstractForms holds just f1's name.
	 */
	public void ensureAbstractFormsSet(final Data data) {
		if (hasAbstractForms() || !hasIdAbstractForms()) {
			return;
		}
		abstractForms = new ArrayList<String>(idAbstractForms.size());
		final int count = idAbstractForms.size();		
		for(int i = 0; i < count; i++) {
			AbstractForm af = data.getById(idAbstractForms.get(i), AbstractForm.class);
			if (af != null && !TextUtils.isEmpty(af.name)) {
				abstractForms.add(af.name);
			}
		}
	}
	
	/**
	 * Needs no stored ids. An empty result leaves hasSessions false, so the next call searches
	 * again.
	 */
	public void ensureSessionsSet(final Data data) {
		if (hasSessions()) {
			return;
		}
		sessions = data.getSessionsByAbstract(this);		
	}
	
	public void ensureLecturersSet(final Data data) {
		if (hasLecturers() || !hasIdLecturers()) {
			return;
		}
		lecturers = data.getByIds(idLecturers, Person.class);
	}
	
	public void ensureAuthorsSet(final Data data) {
		if (hasAuthors() || !hasIdAuthors()) {
			return;
		}
		authors = data.getByIds(idAuthors, Person.class);
	}
	
	public void ensureThemesSet(final Data data) {
		if (hasThemes()) {
			return;
		}		
		themes = data.getThemesByAbstract(this);		
	}
	
	public boolean hasAdditionalText() {
		return additionalText != null && !additionalText.isEmpty();
	}
	
	public boolean hasRewardText() {
		return rewardText != null && !rewardText.isEmpty();
	}

}

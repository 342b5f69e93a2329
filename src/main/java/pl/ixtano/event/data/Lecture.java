/*
 * Lecture entry with its time, texts and ID references to lecturers and abstracts; the ensure
 * methods fill derived fields lazily. ensureDateRangeSet formats a subtitle from the from and to
 * dates only when no dateRange string was given. ensureLecturersSet and ensureAbstractsSet resolve
 * ID lists against Data into object lists. Each one acts only while its target is empty, so
 * repeated calls never overwrite values already present.
 */
package pl.ixtano.event.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import pl.ixtano.event.UIUtils;
import pl.ixtano.event.current.ConfApplication;

public class Lecture extends DataEntry {
	private static final long serialVersionUID = 1771415624219571217L;
	
	public String name; // nazwa wykładu
	public String dateRange; // Zakres czasu wykładu
	public String additionalText; // Informacje dodatkowe o wykładzie
	
	public Date from;
	public Date to;
	
	public ArrayList<String> idLecturers; // Lista ID identyfikatorów wykładowców
	public ArrayList<Person> lecturers; // Lista wykładowców
	
	public ArrayList<String> idAbstracts; // Lista ID identyfikatorów nazw abstraktów
	public ArrayList<Abstract> abstracts; // Lista abstraktów
	
	

	public boolean hasDateRange() {
		return !TextUtils.isEmpty(dateRange);
	}
	
	public boolean hasIdLecturers() {
		return idLecturers != null && !idLecturers.isEmpty();
	}
	
	public boolean hasIdAbstracts() {
		return idAbstracts != null && !idAbstracts.isEmpty();
	}

	public boolean hasLecturers() {
		return lecturers != null && !lecturers.isEmpty();
	}
	
	public boolean hasAbstracts() {
		return abstracts != null && !abstracts.isEmpty();
	}
	
	public boolean hasAdditionalText() {
		return !TextUtils.isEmpty(additionalText);
	}

	public void ensureDateRangeSet(Context context, Data data) {
		if (this.from != null && this.to != null && !hasDateRange()) {
			// Both dates are passed as epoch milliseconds, together with the day name of from
			// formatted by ConfApplication.sdfDayName; the fourth argument is passed as null.
			this.dateRange = UIUtils.formatSessionSubtitle(this.from.getTime(), this.to.getTime(), ConfApplication.sdfDayName.format(this.from), null, context);
		}
	}

	public void ensureLecturersSet(Data data) {
		if (!hasLecturers() && hasIdLecturers()) {
			// Capacity matches the ID count, but IDs that Data cannot resolve are skipped, so the
			// list can be shorter. If none resolve, the list stays empty, and a later call tries
			// again because hasLecturers treats an empty list as unset.
			this.lecturers = new ArrayList<Person>(this.idLecturers.size());
			for(String id : this.idLecturers) {
				Person lecturer = data.getById(id, Person.class);
				if(lecturer != null)
					this.lecturers.add(lecturer);
			}
		}
	}

	public void ensureAbstractsSet(Data data) {
		if (!hasAbstracts() && hasIdAbstracts()) {
			// Same resolution as for lecturers: unresolved abstract IDs are dropped, and an empty
			// result is retried on the next call.
			this.abstracts = new ArrayList<Abstract>(this.idAbstracts.size());
			for(String idAbstract : this.idAbstracts) {
				Abstract ab = data.getById(idAbstract, Abstract.class);
				if(ab != null)
					this.abstracts.add(ab);
			}
		}
	}
}

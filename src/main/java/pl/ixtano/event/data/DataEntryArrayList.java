/*
 * ArrayList of entries with linear lookups by id that skip null entries and null ids. getById and
 * getIndexById return the first match, or null and -1 when there is none.
 */
package pl.ixtano.event.data;

import java.util.ArrayList;
import java.util.Collection;

public class DataEntryArrayList<T extends DataEntry> extends ArrayList<T> {
	private static final long serialVersionUID = 6988246013093225981L;
    
	public T getById(final String id) {
		for(int i = 0; i < size(); i++) {
			T entry = get(i);
			if (entry != null && entry.id != null && entry.id.equals(id)) {
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Ids in list order, skipping null entries and null ids; duplicates are kept.
	 */
	public Collection<String> getIds() {
		ArrayList<String> list = new ArrayList<String>();
		for (T entry: this) {
			if (entry != null && entry.id != null) {
				list.add(entry.id);
			}
		}
		return list;
	}
	
	public int getIndexById(final String id) {
		for(int i = 0; i <size(); i++) {
			DataEntry entry = get(i);
			if (entry != null && entry.id != null && entry.id.equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
}

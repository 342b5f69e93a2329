/*
 * Holds a theme's name and its abstract ids, which are resolved on demand into Abstract objects.
 */
package pl.ixtano.event.data;

import java.util.ArrayList;

public class Theme extends DataEntry {
	private static final long serialVersionUID = -1985017968247514269L;

	public String name;

	public ArrayList<String> idAbstracts;
	public ArrayList<Abstract> abstracts;

	public void ensureAbstractsSet(Data data) {
		// Lookups run only when no abstracts are set and ids exist. Ids that match no Abstract are
		// dropped, and an empty result leaves hasAbstracts false, so the next call tries again.
		if (hasAbstracts() || !hasIdAbstracts())
			return;

		abstracts = new ArrayList<Abstract>(idAbstracts.size());

		for (String idAbstract : idAbstracts) {
			Abstract ab = data.getById(idAbstract, Abstract.class);

			if (ab != null)
				abstracts.add(ab);
		}
	}

	public boolean hasIdAbstracts() {
		return (idAbstracts != null) && (!idAbstracts.isEmpty());
	}

	public boolean hasAbstracts() {
		return (abstracts != null) && (!abstracts.isEmpty());
	}
}

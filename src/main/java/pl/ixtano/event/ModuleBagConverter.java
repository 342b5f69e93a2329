/*
 * Turns each visible Path into a byPath ModuleBag that carries the given subtitle and consecutive
 * indices.
 */
package pl.ixtano.event;

import java.util.ArrayList;
import java.util.Collection;

import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.Path;
import pl.ixtano.event.data.PathList;

public class ModuleBagConverter {
	public static Collection<? extends ModuleBag> fromPaths(
			PathList paths, String subtitle, int index) {

		Collection<ModuleBag> result = new ArrayList<ModuleBag>();

		if (paths == null) {
			return result;
		}
		
		for (Path path : paths) {
			if (path == null) {
				continue;
			}
			
			if (path.hidden) {
				// do not add hidden items
				continue;
			}
			
			ModuleBag b = new ModuleBag();

			b.title = path.name;
			b.controlType = "byPath";
			b.subtitle = subtitle;
			// The index grows only for added items: starting at 5 with a hidden second path of
			// three gives 5 and 6.
			b.index = index++;
			result.add(b);
		}
		
		return result;
	}
}

/*
 * Orders module bags by ascending index alone, with no tie-breaker.
 */
package pl.ixtano.event.data;

import java.util.Comparator;

public class ModuleBagComparatorByIndex implements Comparator<ModuleBag> {
	
	@Override
	public int compare(ModuleBag mb1, ModuleBag mb2) {
		return mb1.index - mb2.index;
	}
}

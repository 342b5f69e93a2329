/*
 * Map point with integer x and y and a z string holding its level ID. zName is filled lazily from
 * a bag's levels.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;

public class MapPoint extends DataEntry {
	private static final long serialVersionUID = -4857499589721401738L;
	
	public String name;
	public String type;
	public int x;
	public int y;
	public String z; // ID poziomu (level)
	public String zName; // Nazwa poziomu (level)
	public boolean hidden;
	public String keywords;
	public DataEntryArrayList<MapConnection> connections;
	

	public boolean hasZId() {
		return !TextUtils.isEmpty(z);
	}
	
	public boolean hasZName() {
		return !TextUtils.isEmpty(zName);
	}
	
	public void ensureZTextSet(ModuleBag bag) {
		// Fills zName only when it is missing, z is set and the bag has levels; if the lookup
		// finds nothing, zName stays empty.
		if (!hasZName() && hasZId() && bag != null && bag.levels != null) {
			MapLevel mapLevel = bag.levels.getById(z);
			if (mapLevel != null) this.zName = mapLevel.name;
		}
	}
	
	
	/**
	 * Euclidean distance in the units of x and y; for a point at (3, 4), getDistance(0, 0) gives
	 * 5.
	 */
	public double getDistance(int x, int y) {
		return Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2));
	}
	
}

/*
 * Module with its nested content: ads to rotate, child contents, program days and blocks, map
 * levels and points, an image and placement strings. The block helpers read blockList to find an
 * internal link, a URL link or a single full image. getGravity turns hpos and vpos into Android
 * Gravity flags. Two static helpers filter map points by level, visibility and one excluded point:
 * one returns all matches and the other the nearest match within a tolerance.
 */
package pl.ixtano.event.data;

import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;

public class ModuleBag extends Module {
	private static final long serialVersionUID = 7571909730479853154L;
	public ArrayList<ModuleBag> ads;
	public int interval;
	public ArrayList<ModuleBag> contents;
	public ArrayList<Day> dayList;
	public ArrayList<Block> blockList;
	public String title;
	public String subtitle;
	public MapLink map;
	public DataEntryArrayList<MapLevel> levels;
	public DataEntryArrayList<MapPoint> points;
	public ProgramSettings programSettings;
	public Image image;
	public String hpos;
	public String vpos;

	public int getGravity() {
		// Combines one horizontal and one vertical Gravity flag, ignoring case; an empty or
		// unrecognized hpos falls back to LEFT and vpos to TOP. For example, hpos "Right" with
		// vpos "middle" gives RIGHT | CENTER_VERTICAL.
		int gravity;
		if(TextUtils.isEmpty(this.hpos) || this.hpos.equalsIgnoreCase("left")) gravity = Gravity.LEFT;
		else if(this.hpos.equalsIgnoreCase("right")) gravity = Gravity.RIGHT;
		else if(this.hpos.equalsIgnoreCase("center")) gravity = Gravity.CENTER_HORIZONTAL;
		else gravity = Gravity.LEFT;

		if(TextUtils.isEmpty(this.vpos) || this.vpos.equalsIgnoreCase("top")) gravity |= Gravity.TOP;
		else if(this.vpos.equalsIgnoreCase("bottom")) gravity |= Gravity.BOTTOM;
		else if(this.vpos.equalsIgnoreCase("middle")) gravity |= Gravity.CENTER_VERTICAL;
		else gravity |= Gravity.TOP;

		return gravity;
	}

	public boolean hasMap() {
		return this.map != null;
	}

	public boolean hasInternalUrlLink() {
		// True when any non-null block in the list has an internal URL link; null or empty lists
		// give false.
		if(blockList == null || blockList.size() == 0)
			return false;
		for(Block block : blockList) {
			if(block != null && block.hasInternalUrlLink()) {
				return true;
			}
		}
		return false;
	}

	public String getInternalUrlLink() {
		if(blockList == null || blockList.size() == 0)
			return null;
		for(Block block : blockList) {
			if(block != null && block.hasInternalUrlLink()) {
				return block.internalurllink;
			}
		}
		return null;
	}

	public boolean hasUrlLink() {
		// Requires exactly one block, so a list with several linked blocks gives false here.
		if (blockList == null || blockList.size() != 1)
			return false;
		for (Block block : blockList) {
			if (block != null && block.hasUrlLink()) {
				return true;
			}
		}
		return false;
	}

	public String getUrlLink() {
		// Unlike hasUrlLink, this accepts any number of blocks and returns the url of the first
		// block that has one.
		if (blockList == null || blockList.size() == 0)
			return null;
		for (Block block : blockList) {
			if (block != null && block.hasUrlLink()) {
				return block.urllink.url;
			}
		}
		return null;
	}

	public boolean isFullImage() {
		// True only when the list holds exactly one block and that block has a full image.
		if(blockList == null || blockList.size() != 1)
			return false;
		int imgs = 0;
		for(Block block : blockList) {
			if(block != null && block.hasFullImage()) {
				imgs++;
				if(imgs > 1)
					break;
			}
		}
		return imgs == 1;
	}

	public Image getFullImage() {
		if(blockList == null || blockList.size() != 1)
			return null;
		for(Block block : blockList) {
			if(block != null && block.hasFullImage()) {
				return block.image;
			}
		}
		return null;
	}
	
	/**
	 * With skipHidden true, hidden points are excluded; pointToSkip is matched by ID.
	 */
	public static ArrayList<MapPoint> getPointsByLevelId(ArrayList<MapPoint> points, String z, boolean skipHidden, MapPoint pointToSkip) {
		// Always returns a new list, which is empty when there is no input.
		ArrayList<MapPoint> list = new ArrayList<MapPoint>();
		if (points == null || points.isEmpty())
			return list;
		
		for (MapPoint point : points) {
			if (point == null) continue;
			// Points with an empty z are skipped before the level comparison, so they never match,
			// even when the requested z is empty.
			if (TextUtils.isEmpty(point.z)) continue;
			if (skipHidden && point.hidden) continue;
			// Compares IDs rather than references, so a distinct object with the same ID is also
			// skipped; if either ID is empty, nothing is skipped.
			if (pointToSkip != null && !TextUtils.isEmpty(pointToSkip.id) && !TextUtils.isEmpty(point.id) && pointToSkip.id.equals(point.id)) continue;
			if (!point.z.equals(z)) continue;
			list.add(point);
		}
		return list;
	}
	
	/**
	 * Returns the nearest matching point within tolerance pixels, or null; a strict less-than
	 * comparison keeps the first point on ties.
	 */
	public static MapPoint getPointByXYZ(ArrayList<MapPoint> points, int x, int y, String z, boolean skipHidden, int tolerance, MapPoint pointToSkip) {
		MapPoint result = null;
		if (points == null || points.isEmpty())
			return result;
		
		// Starting nearest distance; because points beyond tolerance are rejected first, this only
		// limits the result when tolerance is 99999 or more.
		double nearestDist = 99999;
		for (MapPoint point : points) {
			if (point == null) continue;
			if (TextUtils.isEmpty(point.z)) continue;
			if (skipHidden && point.hidden) continue;
			if (pointToSkip != null && !TextUtils.isEmpty(pointToSkip.id) && !TextUtils.isEmpty(point.id) && pointToSkip.id.equals(point.id)) continue;
			if (!point.z.equals(z)) continue;
			
			double dist = point.getDistance(x, y);
			// Example: with tolerance 10, a point A at distance 6 is taken, then a later B at 4
			// replaces it, while a point at 12 is never considered.
			if (dist > tolerance) continue;
			if (dist >= nearestDist) continue;
			nearestDist = dist;
			result = point;
		}
		
		return result;
	}

	public boolean hasInterval() {
		// True only for a positive interval together with two or more ads.
		return this.interval > 0 && ads.size() > 1;
	}
	
	public boolean hasProgramSettings() {
		return programSettings != null;
	}

}

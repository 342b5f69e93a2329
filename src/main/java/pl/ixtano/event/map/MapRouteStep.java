package pl.ixtano.event.map;

import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.ixtano.event.data.MapPoint;

/**
 * One step of a route: either a walk along one floor or a change of floor. The distance is in
 * metres (map pixels times the floor's scale).
 */
public class MapRouteStep {
	public String title;
	public double distance;
	public String startLevelId;
	public String endLevelId;
	private ArrayList<MapPoint> mPoints = new ArrayList<MapPoint>();

	public MapRouteStep(String startLevelId, String endLevelId) {
		this.startLevelId = startLevelId;
		this.endLevelId = endLevelId;
	}

	public ArrayList<MapPoint> getPoints() {
		return mPoints;
	}

	public boolean hasLevelChange() {
		return !TextUtils.equals(startLevelId, endLevelId);
	}

	/**
	 * The step's line in image pixels, for the floor's animation; null for a change of floor,
	 * which has no line on a single floor.
	 */
	public Path getPath() {
		if (hasLevelChange() || mPoints.isEmpty())
			return null;

		Path path = new Path();
		path.moveTo(mPoints.get(0).x, mPoints.get(0).y);
		for (int i = 1; i < mPoints.size(); i++) {
			path.lineTo(mPoints.get(i).x, mPoints.get(i).y);
		}
		return path;
	}
}

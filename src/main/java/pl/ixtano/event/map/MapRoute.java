package pl.ixtano.event.map;

import android.content.Context;
import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.ixtano.event.data.MapLevel;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

/**
 * A route over the map's points, in order from the source to the destination, with its steps.
 */
public class MapRoute {

	private ArrayList<MapPoint> mPoints = new ArrayList<MapPoint>();
	private ArrayList<MapRouteStep> mSteps = new ArrayList<MapRouteStep>();

	public ArrayList<MapPoint> getPoints() {
		return mPoints;
	}

	public ArrayList<MapRouteStep> getSteps() {
		return mSteps;
	}

	public void setSteps(ArrayList<MapRouteStep> steps) {
		mSteps = steps;
	}

	/**
	 * The route's lines on the given floor, in image pixels: one path for each run of consecutive
	 * route points on that floor.
	 */
	public ArrayList<Path> getPathsByLevel(MapLevel level) {
		ArrayList<Path> paths = new ArrayList<Path>();
		Path path = null;
		MapPoint previous = null;

		for (MapPoint point : mPoints) {
			if (level == null || !TextUtils.equals(point.z, level.id)) {
				path = null;
				previous = null;
				continue;
			}

			if (previous != null) {
				if (path == null) {
					path = new Path();
					path.moveTo(previous.x, previous.y);
					paths.add(path);
				}
				path.lineTo(point.x, point.y);
			}
			previous = point;
		}

		return paths;
	}

	/**
	 * Splits the route's points into steps: a walk along one floor is one step, and a change of
	 * floor (one or more connections between floors in a row) is its own step. A route of a single
	 * point gives one step with no distance.
	 */
	public static ArrayList<MapRouteStep> generateRouteSteps(Context context, ArrayList<MapPoint> points, ModuleBag map) {
		ArrayList<MapRouteStep> steps = new ArrayList<MapRouteStep>();
		if (points == null || points.isEmpty())
			return steps;

		if (points.size() == 1) {
			MapPoint point = points.get(0);
			MapRouteStep step = new MapRouteStep(point.z, point.z);
			step.getPoints().add(point);
			step.title = point.name;
			steps.add(step);
			return steps;
		}

		MapRouteStep step = null;

		for (int i = 1; i < points.size(); i++) {
			MapPoint from = points.get(i - 1);
			MapPoint to = points.get(i);
			boolean levelChange = !TextUtils.equals(from.z, to.z);

			if (levelChange) {
				// consecutive connections between floors make one step
				if (step == null || !step.hasLevelChange()) {
					step = new MapRouteStep(from.z, to.z);
					step.getPoints().add(from);
					steps.add(step);
				}
				step.endLevelId = to.z;
			} else {
				if (step == null || step.hasLevelChange()) {
					step = new MapRouteStep(from.z, from.z);
					step.getPoints().add(from);
					steps.add(step);
				}
				MapLevel level = map.levels == null ? null : map.levels.getById(from.z);
				if (level != null) {
					step.distance += from.getDistance(to.x, to.y) * level.scale;
				}
			}
			step.getPoints().add(to);
		}

		for (MapRouteStep s : steps) {
			MapPoint first = s.getPoints().get(0);
			MapPoint last = s.getPoints().get(s.getPoints().size() - 1);

			if (s.hasLevelChange()) {
				MapLevel level = map.levels == null ? null : map.levels.getById(s.endLevelId);
				s.title = context.getString(R.string.map_step_level, first.name,
						level != null ? level.name : s.endLevelId);
			} else {
				s.title = context.getString(R.string.map_step_walk, first.name, last.name);
			}
		}

		return steps;
	}
}

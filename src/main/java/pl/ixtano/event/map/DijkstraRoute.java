package pl.ixtano.event.map;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.ixtano.event.data.MapConnection;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.util.MapUtil;

/**
 * Shortest path over the module's points. Edge weights come from connection.dist.
 */
public class DijkstraRoute extends MapRoute {	
	/**
	 * Returns null when the module, the points, either id, or either endpoint is missing, and a
	 * route with no points when the end can't be reached.
	 */
	public static DijkstraRoute Trace(ModuleBag module, String idStart,
			String idEnd) {
		if (module == null)
			return null;

		if ((module.points == null) || module.points.isEmpty())
			return null;

		if (TextUtils.isEmpty(idStart) || TextUtils.isEmpty(idEnd))
			return null;

		MapPoint pointStart = module.points.getById(idStart);
		MapPoint pointEnd = module.points.getById(idEnd);

		if ((pointStart == null) || (pointEnd == null))
			return null;

		Map<MapPoint, Double> distances = new HashMap<MapPoint, Double>();
		Map<MapPoint, Boolean> visited = new HashMap<MapPoint, Boolean>();
		Map<MapPoint, MapPoint> predecessors = new HashMap<MapPoint, MapPoint>();

		// Null entries in the point list are skipped. Every other point starts unreached and
		// unvisited, with no predecessor.
		for (MapPoint point : module.points) {
			if (point == null)
				continue;

			distances.put(point, Double.POSITIVE_INFINITY);
			visited.put(point, false);
			predecessors.put(point, null);
		}

		distances.put(pointStart, 0.0);

		ArrayList<MapPoint> queue = new ArrayList<MapPoint>();
		queue.add(pointStart);

		while (!queue.isEmpty()) {
			// take the unvisited pending point with the lowest distance
			MapPoint closestPoint = getClosestPoint(queue, visited, distances);

			// The loop stops as soon as the end point becomes the closest candidate, since its
			// distance is then final.
			if (closestPoint == pointEnd)
				break;

			queue.remove(closestPoint);
			visited.put(closestPoint, true);

			// Connections to ids that are not found in the module are ignored.
			for (MapConnection connection : closestPoint.connections) {
				MapPoint connectedPoint = module.points
						.getById(connection.id);

				if (connectedPoint == null)
					continue;

				double pathCost = distances.get(closestPoint)
						+ connection.dist;
				double oldPathCost = distances.get(connectedPoint);

				// Relaxation step. A shorter cost replaces the stored one, and the neighbour is
				// queued only if it has not been visited yet and is not queued already.
				if (pathCost < oldPathCost) {
					distances.put(connectedPoint, pathCost);
					predecessors.put(connectedPoint, closestPoint);
					boolean wasVisited = visited.get(connectedPoint);

					if (!wasVisited && !queue.contains(connectedPoint))
						queue.add(connectedPoint);
				}
			}

			// Visited points are removed from the queue, so none is processed twice.
			removeVisited(queue, visited);
		}

		DijkstraRoute mapRoute = new DijkstraRoute();

		// build route;
		MapPoint point = pointEnd;

		// Walks the predecessor links back from the end point. The start point has no predecessor,
		// so it is added separately after the loop. An end that can't be reached gives a route
		// with no points.
		while (predecessors.get(point) != null) {
			mapRoute.getPoints().add(point);
			point = predecessors.get(point);
		}

		if (point != pointStart)
			return mapRoute;

		mapRoute.getPoints().add(pointStart);

		Collections.reverse(mapRoute.getPoints());

		return mapRoute;
	}

	private static void removeVisited(ArrayList<MapPoint> points,
			Map<MapPoint, Boolean> visited) {

		for (Map.Entry<MapPoint, Boolean> pair : visited.entrySet()) {
			if (!pair.getValue())
				continue;

			points.remove(pair.getKey());
		}
	}

	/**
	 * Scans all distances in ascending order and returns the first point that is reachable, still
	 * queued and not yet visited. Returns null if no point matches.
	 */
	private static MapPoint getClosestPoint(ArrayList<MapPoint> points,
			Map<MapPoint, Boolean> visited, Map<MapPoint, Double> distances) {
		Map<MapPoint, Double> sorted = MapUtil.sortByValue(distances);

		for (Map.Entry<MapPoint, Double> pair : sorted.entrySet()) {
			if (pair.getValue() == Double.POSITIVE_INFINITY)
				continue;

			if (!points.contains(pair.getKey()))
				continue;

			if (visited.get(pair.getKey()))
				continue;

			return pair.getKey();
		}

		return null;
	}
}

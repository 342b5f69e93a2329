/*
 * Callback for receiving a map point after it is selected.
 */
package pl.ixtano.event.map;

import pl.ixtano.event.data.MapPoint;

public interface IPointSelected {
	public void onPointSelected(MapPoint point);
}

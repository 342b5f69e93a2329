/*
 * Tests the map module of the sample event, loaded into the app's files: paging between floors,
 * building a route through the two point search screens, stepping through a route, picking a start
 * point by tapping the floor, and the route rules of DijkstraRoute and MapRoute called directly.
 * The static block touches TestServer before Robolectric makes the application, so the server URL
 * is set in time. setUp stores preferences, copies the sample event into the app's files and reads
 * the map module. The route-rule tests change that module in place; because setUp reloads it for
 * every test, those changes don't carry over.
 */
package pl.ixtano.event.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import pl.ixtano.event.MainActivity;
import pl.ixtano.event.TestServer;
import pl.ixtano.event.TwoLineAdapter;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.DataEntryArrayList;
import pl.ixtano.event.data.MapConnection;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

/**
 * The map module of the sample event: floors L0 "Parter" and L1 "Piętro 1" (scale 0.05), points
 * P1 Wejście, P2 Sala A, P3 stairs (hidden) on L0, P4 stairs (hidden), P5 Sala B on L1; the
 * direct P1-P3 corridor (500) is longer than P1-P2-P3 (350).
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static {
		TestServer.dataDir(); // sets conf.server before the application starts
	}

	/**
	 * The map module read in setUp; tests may change its points, connections and levels.
	 */
	private ModuleBag map;

	@Before
	public void setUp() throws Exception {
		ConfApplication app = (ConfApplication) RuntimeEnvironment.getApplication();
		// Stores the event selection, the licence acceptance and an update frequency before any
		// activity is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("selected_Event", true)
				.putString("keyUpdateFrequency", "0").putBoolean("eulaAccepted", true).commit();
		// Copies the event of the current code and makes the data manager read it again, so getMap
		// returns fresh, unchanged data.
		TestServer.loadSample(app, ConfApplication.EVENT_CODE);
		map = app.getDataManager().getMap();
	}

	// ---- what a user does ------------------------------------------------

	@Test
	public void mapTileShowsFloorsWithNamesAndArrowsMoveBetweenThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		int pos = 0;
		// Scans the grid for the first map tile, since its position depends on the event's
		// modules.
		while (!((ModuleBag) grid.getAdapter().getItem(pos)).isMap())
			pos++;
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

		final MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		assertEquals("Mapa obiektu", activity.getTitle().toString());
		final MapViewPager pager = (MapViewPager) activity.findViewById(R.id.view_pager);
		// The floor image loads asynchronously; the floor checks wait until it is shown.
		TestServer.waitFor(() -> floor(activity, 0).getDrawable() != null);
		assertFloor(activity, 0, "Parter");
		// On the first floor there is no floor to the left, and with no route the step bar stays
		// hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator_left).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.routeSteps).getVisibility());

		activity.findViewById(R.id.indicator_right).performClick();
		assertFloor(activity, 1, "Piętro 1");
		TestServer.waitFor(() -> floor(activity, 1).getDrawable() != null);
		// Floor 1 is the last one, so the right arrow hides and the left one appears.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator_right).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator_left).getVisibility());

		activity.findViewById(R.id.indicator_left).performClick();
		assertFloor(activity, 0, "Parter");
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void makeRouteListsPointsFiltersThemAndOpensTheShortestRoute() {
		// Built with no extras: a plain map, from whose menu a route is made.
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(mapActivity).clickMenuItem(R.id.action_make_route);
		Intent intent = shadowOf(mapActivity).getNextStartedActivity();
		assertEquals(MapPointSearchActivity.class.getName(), intent.getComponent().getClassName());

		MapPointSearchActivity search = Robolectric.buildActivity(MapPointSearchActivity.class, intent).setup().get();
		assertEquals("Skąd?", search.getTitle().toString());
		// The first row chooses on the map; the two stairs points are hidden, so only the three
		// named points are listed.
		assertEquals("[Wybierz na mapie, Wejście, Sala A, Sala B]", rows(search).toString());

		// the search box in the action bar
		SearchView searchView = (SearchView) search.getWindow().getDecorView().findViewById(R.id.menu_search);
		// In the sample data only Sala B matches this query.
		searchView.setQuery("plakaty", false);
		// Filtering happens after the query is set, so each check waits for the row count.
		TestServer.waitFor(() -> rows(search).size() == 1);
		assertEquals("[Sala B]", rows(search).toString());
		searchView.setQuery("zzz", false);
		TestServer.waitFor(() -> rows(search).isEmpty());
		searchView.setQuery("", false);
		TestServer.waitFor(() -> rows(search).size() == 4);

		// source: Wejście, then the destination list leaves it out
		intent = clickRow(search, "Wejście");
		assertEquals(MapPointSearchActivity.class.getName(), intent.getComponent().getClassName());
		MapPointSearchActivity searchDest = Robolectric.buildActivity(MapPointSearchActivity.class, intent).setup().get();
		assertEquals("Dokąd?", searchDest.getTitle().toString());
		// The destination list leaves out the point already chosen as the source.
		assertEquals("[Wybierz na mapie, Sala A, Sala B]", rows(searchDest).toString());

		intent = clickRow(searchDest, "Sala B");
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		MapActivity route = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, route.findViewById(R.id.routeSteps).getVisibility());
		assertFloor(route, 0, "Parter");
		// through Sala A: (188.7 + 150 px) * 0.05 = 17 m; the direct corridor would give 16 m
		assertEquals("Wejście → Schody parter (17 m)", stepTitle(route));
		// There is no previous step yet, and while this route is shown the right floor arrow is
		// hidden as well.
		assertEquals(View.INVISIBLE, route.findViewById(R.id.btnPrevStep).getVisibility());
		assertEquals(View.INVISIBLE, route.findViewById(R.id.indicator_right).getVisibility());
	}

	@Test
	public void nextAndPreviousStepMoveToTheStepsFloor() {
		// P1 to P5 gives three steps: the walk to the stairs, the change of floor, and the walk to
		// Sala B.
		MapActivity route = routeActivity("P1", "P5");

		// Moving onto the floor-change step shows the floor it leads to.
		route.findViewById(R.id.btnNextStep).performClick();
		assertEquals("Schody parter: przejdź na Piętro 1", stepTitle(route));
		assertFloor(route, 1, "Piętro 1");

		route.findViewById(R.id.btnNextStep).performClick();
		assertEquals("Schody piętro → Sala B (13 m)", stepTitle(route));
		assertFloor(route, 1, "Piętro 1");
		// The last step has no next one.
		assertEquals(View.INVISIBLE, route.findViewById(R.id.btnNextStep).getVisibility());

		// back over the change of floor: to the floor it starts on
		route.findViewById(R.id.btnPrevStep).performClick();
		assertEquals("Schody parter: przejdź na Piętro 1", stepTitle(route));
		assertFloor(route, 0, "Parter");

		route.findViewById(R.id.btnPrevStep).performClick();
		assertEquals("Wejście → Schody parter (17 m)", stepTitle(route));
		assertFloor(route, 0, "Parter");
	}

	@Test
	public void chooseOnMapPicksTheNearestPointAndSaysSoForATapFarAway() {
		MapPointSearchActivity search = Robolectric.buildActivity(MapPointSearchActivity.class,
				new Intent().putExtra("enableSelectByMap", true)).setup().get();
		Intent intent = clickRow(search, "Wybierz na mapie");
		assertTrue(intent.getBooleanExtra("chooseSource", false));

		final MapActivity choose = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		// The tap is mapped through the image matrix, which is only set once the image is shown.
		TestServer.waitFor(() -> floor(choose, 0).getDrawable() != null);

		tapImage(floor(choose, 0), 40, 60); // nothing within 50 px
		assertEquals("W pobliżu nie ma żadnego punktu", ShadowToast.getTextOfLatestToast());
		// A tap with no point near it starts nothing.
		assertNull(shadowOf(choose).getNextStartedActivity());

		// The tap is about 21 px from Sala A (sqrt(15² + 15²) ≈ 21.2), within the 50 px limit.
		tapImage(floor(choose, 0), 215, 165); // Sala A (200,150) is 21 px away, Wejście far
		assertEquals("Wybrano punkt: Sala A", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(MapPointSearchActivity.class.getName(), next.getComponent().getClassName());
		// The chosen point goes on to the destination search as the "source" extra.
		assertEquals("P2", ((MapPoint) next.getSerializableExtra("source")).id);
	}

	@Test
	public void routeToAPointThatCantBeReachedShowsNoSteps() {
		map.points.getById("P4").connections.clear(); // the stairs up lead nowhere
		MapActivity route = routeActivity("P1", "P5");
		// An unreachable destination gives no steps, and the map stays on the first floor.
		assertEquals(View.INVISIBLE, route.findViewById(R.id.routeSteps).getVisibility());
		assertFloor(route, 0, "Parter");
	}

	// ---- route rules ------------------------------------------------------

	@Test
	public void traceTakesTheShortestPathAndNullForAnUnknownPoint() {
		// The route through Sala A (350) beats the direct corridor (500), so it passes all five
		// points in turn.
		assertEquals("[P1, P2, P3, P4, P5]", ids(DijkstraRoute.Trace(map, "P1", "P5").getPoints()));
		// Reversing source and destination gives the same route backwards.
		assertEquals("[P5, P4, P3, P2, P1]", ids(DijkstraRoute.Trace(map, "P5", "P1").getPoints()));
		// the corridor wins once it is shorter
		map.points.getById("P1").connections.getById("P3").dist = 300;
		assertEquals("[P1, P3, P4, P5]", ids(DijkstraRoute.Trace(map, "P1", "P5").getPoints()));
		// An unknown point gives null, while an unreachable known point gives an empty route, as
		// the next test shows.
		assertNull(DijkstraRoute.Trace(map, "P1", "X9"));
	}

	@Test
	public void traceGivesNoRouteToAPointItCannotReach() {
		// X is improved three times (100, 51, 12) before it is visited; nothing leads to E
		ModuleBag bag = new ModuleBag();
		bag.points = new DataEntryArrayList<MapPoint>();
		for (String id : new String[] { "S", "A", "B", "X", "E" }) {
			MapPoint p = new MapPoint();
			p.id = id;
			// Every point starts with an empty connection list, so E has no way in at all.
			p.connections = new DataEntryArrayList<MapConnection>();
			bag.points.add(p);
		}
		// Each row is from, to and distance; a connection is added only to the from point's list,
		// so edges are one-way.
		String[][] edges = { { "S", "X", "100" }, { "S", "A", "1" }, { "S", "B", "2" }, { "A", "X", "50" }, { "B", "X", "10" } };
		for (String[] e : edges) {
			MapConnection c = new MapConnection();
			c.id = e[1];
			c.dist = Double.parseDouble(e[2]);
			bag.points.getById(e[0]).connections.add(c);
		}
		// X is settled at 12 via B (2 + 10), below 51 via A (1 + 50) and the direct 100; E is
		// never reached, so the route has no points.
		assertTrue(DijkstraRoute.Trace(bag, "S", "E").getPoints().isEmpty());
	}

	@Test
	public void stepsSplitAtFloorChangesAndMeasureWithEachFloorsScale() {
		// Floor 1's scale is doubled, so the last step's distance shows that each floor is
		// measured with its own scale.
		map.levels.getById("L1").scale = 0.1;
		MapRoute route = DijkstraRoute.Trace(map, "P2", "P5");
		ArrayList<MapRouteStep> steps = MapRoute.generateRouteSteps(RuntimeEnvironment.getApplication(), route.getPoints(), map);

		// P2 to P5 splits into three steps: P2 to the stairs on L0, the change of floor, and the
		// stairs to P5 on L1.
		assertEquals(3, steps.size());
		assertFalse(steps.get(0).hasLevelChange());
		assertEquals("L0", steps.get(0).endLevelId);
		// 150 px at L0's scale of 0.05 is 7.5 m.
		assertEquals(150 * 0.05, steps.get(0).distance, 1e-9);
		assertTrue(steps.get(1).hasLevelChange());
		assertEquals("L0", steps.get(1).startLevelId);
		assertEquals("L1", steps.get(1).endLevelId);
		// The floor-change step covers no distance and has no line to draw.
		assertEquals(0, steps.get(1).distance, 0);
		assertNull(steps.get(1).getPath());
		// hypot(250, 50) ≈ 254.95 px at 0.1 is about 25.5 m; at the sample scale of 0.05 it would
		// be about 12.7 m, shown as 13 m in the step test.
		assertEquals(Math.hypot(250, 50) * 0.1, steps.get(2).distance, 1e-9);
		assertNotNull(steps.get(2).getPath());

		// each floor gets the lines of its own part of the route only
		assertEquals(1, route.getPathsByLevel(map.levels.getById("L0")).size());
		assertEquals(1, route.getPathsByLevel(map.levels.getById("L1")).size());
	}

	// ---- helpers ----------------------------------------------------------

	private MapActivity routeActivity(String source, String dest) {
		// The points travel as "source" and "dest" extras, so the activity opens directly in route
		// mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("source", map.points.getById(source)).putExtra("dest", map.points.getById(dest));
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	private static ImageView floor(MapActivity activity, int index) {
		MapViewPager pager = (MapViewPager) activity.findViewById(R.id.view_pager);
		// Takes the floor's view from the pager adapter by index.
		return (ImageView) ((MapFloorPagerAdapter) pager.getAdapter()).getView(index);
	}

	private static void assertFloor(MapActivity activity, int index, String name) {
		// A floor counts as shown when it is the pager's current page and its name is in the title
		// bar.
		assertEquals(index, ((MapViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(name, ((TextView) activity.findViewById(R.id.block_title)).getText().toString());
	}

	private static String stepTitle(MapActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvStepTitle)).getText().toString();
	}

	private static ArrayList<String> rows(MapPointSearchActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.mainListView);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TwoLineAdapter.TwoLine) list.getAdapter().getItem(i)).title);
		return titles;
	}

	private static Intent clickRow(MapPointSearchActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.mainListView);
		int pos = rows(activity).indexOf(title);
		// The title is the assertion message, so a missing row is named in the failure.
		assertTrue(title, pos >= 0);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// Returns the intent the click started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the floor where the image pixel (x, y) is shown. */
	private static void tapImage(ImageView view, float x, float y) {
		float[] pt = { x, y };
		// The image matrix turns image pixels into view coordinates, so the tap lands on the given
		// image point however the floor is scaled.
		view.getImageMatrix().mapPoints(pt);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		// A down followed by an up 50 ms later at the same spot makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
	}

	private static String ids(ArrayList<MapPoint> points) {
		ArrayList<String> ids = new ArrayList<String>();
		for (MapPoint p : points)
			ids.add(p.id);
		return ids.toString();
	}
}

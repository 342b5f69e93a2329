/*
 * Runs an indoor map screen in one of three modes, all driven by intent extras: plain browsing of
 * floor images, picking a source or destination point by tapping the map, or following a route
 * between two given points. In route mode onCreate computes the route with DijkstraRoute and
 * builds its steps before any view exists, so the pager adapter, header and footer all see the
 * route from the start. The header index, the footer step index and the ViewPager page are kept in
 * step by updateHeader, updateFooter and syncLevelWithStep. Point taps and menu actions hand off
 * to MapPointSearchActivity or a new MapActivity instead of changing this screen's mode.
 */
package pl.ixtano.event.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import pl.ixtano.event.ConfBaseActivity;
import pl.ixtano.event.ITaskCompleted;
import pl.ixtano.event.MainActivity;
import pl.ixtano.event.data.MapLevel;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

import uk.co.senab.photoview.PhotoView;

public class MapActivity extends ConfBaseActivity implements View.OnClickListener {

    private final static String TAG = "MapActivity";
    private MapViewPager mViewPager;
    private ModuleBag mMap;
    private MapRoute mRoute;
    /**
     * Starts at -1 so the first updateFooter(0) never matches it and always fills the footer.
     */
    private int mRouteCurrentIndex = -1;
    /**
     * Starts at -1 so the first updateHeader(0) always sets the title and indicators.
     */
    private int mTitleCurrentIndex = -1;
    private TextView mTitle;
    private View mLeftIndicator;
    private View mRightIndicator;
    private View mBtnRouteNextStep;
    private View mBtnRoutePrevStep;
    private View mRouteSteps;
    private TextView mTvStepTitle;
    private MapRouteStep mRouteCurrentStep;
    private boolean isChooseSource;
    private boolean isChooseDest;
    /**
     * In choose mode this is also handed to the pager adapter as its forbidden point, and tap
     * handling uses it to decide whether the tapped point becomes the source or the destination.
     */
    private MapPoint source = null;
    private MapPoint dest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no map module there is nothing to show, so the activity closes before any layout is
        // inflated.
        mMap = dataManager.getMap();
        if (mMap == null) {
            finish();
            return;
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("chooseSource")) {
                isChooseSource = b.getBoolean("chooseSource");
            }
            if (b.containsKey("chooseDest")) {
                isChooseDest = b.getBoolean("chooseDest");
            }
            if (b.containsKey("source")) {
                source = (MapPoint) b.get("source");
            }
            if (b.containsKey("dest")) {
                dest = (MapPoint) b.get("dest");
            }

            // A route is built only when both ends are known and neither choose flag is set; in
            // every other case mRoute stays null, and the rest of the class treats null as browse
            // or choose mode.
            if (!(isChooseSource || isChooseDest) && source != null && dest != null) {

                mRoute = DijkstraRoute.Trace(mMap, source.id, dest.id);
                // Steps must be set here, before the footer and adapter read them.
                mRoute.setSteps(MapRoute.generateRouteSteps(this, mRoute.getPoints(), mMap));

                if (!mRoute.getSteps().isEmpty()) {
                    mRouteCurrentStep = mRoute.getSteps().get(0);
                }
            }
        }

        setContentView(R.layout.activity_map);

        mViewPager = (MapViewPager) findViewById(R.id.view_pager);
        mTitle = (TextView) findViewById(R.id.block_title);
        mLeftIndicator = findViewById(R.id.indicator_left);
        mRightIndicator = findViewById(R.id.indicator_right);

        mBtnRouteNextStep = findViewById(R.id.btnNextStep);
        mBtnRoutePrevStep = findViewById(R.id.btnPrevStep);
        mTvStepTitle = (TextView) findViewById(R.id.tvStepTitle);
        mRouteSteps = findViewById(R.id.routeSteps);

        // Must follow the findViewById calls, since both methods write to those views.
        updateHeader(0);
        updateFooter(0);


        MapFloorPagerAdapter mapFloorPagerAdapter = new MapFloorPagerAdapter(
                this,
                mMap.levels,
                mRoute,
                mMap.points,
                isChooseSource || isChooseDest,
                source,
                new IPointSelected() {
                    @Override
                    public void onPointSelected(MapPoint point) {
                        // A null point means the tap found no selectable point nearby, so the user
                        // gets a message and nothing opens.
                        if (point == null) {
                            Toast.makeText(MapActivity.this, R.string.map_no_points, Toast.LENGTH_LONG).show();
                            return;
                        }

                        Toast.makeText(MapActivity.this, getString(R.string.map_point_selected) + " " + point.name, Toast.LENGTH_LONG).show();

                        Intent i;

                        // With no source yet, the tapped point becomes the source and the user
                        // goes on to pick a destination in the search list; otherwise the tapped
                        // point is the destination and a new MapActivity opens in route mode.
                        if (source == null) {
                            i = new Intent(MapActivity.this, MapPointSearchActivity.class);
                            i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map_dest_title));
                            i.putExtra("source", point);
                        } else {
                            i = new Intent(MapActivity.this, MapActivity.class);
                            i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map));
                            i.putExtra("source", source);
                            i.putExtra("dest", point);
                        }

                        startActivity(i);
                    }
                }
        );

        mViewPager.setAdapter(mapFloorPagerAdapter);

        if (mRouteCurrentStep != null) {
            // Opens the pager on the floor where the first step begins, without animation;
            // mRouteCurrentStep was set in the route block above.
            syncLevelWithStep(mMap.levels.getIndexById(mRouteCurrentStep.startLevelId), false);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected");
                // Swipes are disabled in route mode, so this only tracks floor changes while
                // browsing or choosing.
                updateHeader(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        mLeftIndicator.setOnClickListener(this);
        mRightIndicator.setOnClickListener(this);
        mBtnRouteNextStep.setOnClickListener(this);
        mBtnRoutePrevStep.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mRoute == null) {
            getMenuInflater().inflate(R.menu.map, menu);
            return (true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu action first stops the step animation and hides the centre marker on the
        // visible floor.
        PhotoView currentLevel = getCurrentLevel();
        currentLevel.setPathAnimate(null);
        currentLevel.setDrawCenterPoint(false);

        if (item.getItemId() == R.id.action_make_route) {
            Log.i(TAG, "makeRoute");

            Intent i = new Intent(this, MapPointSearchActivity.class);
            i.putExtra(Intent.EXTRA_TITLE, getString(R.string.map_source_title));
            i.putExtra("enableSelectByMap", true);

            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the view the adapter stored for the current page.
     */
    private PhotoView getCurrentLevel() {
        return (PhotoView) ((MapFloorPagerAdapter) mViewPager.getAdapter()).getView(mViewPager.getCurrentItem());
    }

    /**
     * The early return makes repeated calls with the same index cheap, and onClick relies on this
     * method updating mTitleCurrentIndex before it scrolls the pager.
     */
    public void updateHeader(int currentIndex) {

        if (mTitleCurrentIndex == currentIndex) {
            return;
        }

        mTitleCurrentIndex = currentIndex;

        MapLevel mapLevel = mMap.levels.get(currentIndex);
        mTitle.setText(mapLevel.name);

        // In route mode the floor follows the current step, so the arrows are hidden and swiping
        // is turned off; while browsing, an arrow is hidden at each end, e.g. with 3 levels index
        // 0 hides the left arrow and index 2 hides the right.
        if (mRoute != null) {
            mLeftIndicator.setVisibility(View.INVISIBLE);
            mRightIndicator.setVisibility(View.INVISIBLE);
            mViewPager.setTouchEnabled(false);
        } else {
            mLeftIndicator.setVisibility(mTitleCurrentIndex == 0 ? View.INVISIBLE
                    : View.VISIBLE);
            mRightIndicator
                    .setVisibility(mTitleCurrentIndex >= mMap.levels.size() - 1 ? View.INVISIBLE
                            : View.VISIBLE);
            mViewPager.setTouchEnabled(true);
        }
    }

    public void updateFooter(int currentIndex) {

        // A route with no steps (the destination can't be reached) shows no step bar.
        if (mRoute != null && !mRoute.getSteps().isEmpty()) {
            // Visibility is set before the same-index check, so the step bar stays shown even when
            // the step does not change.
            mRouteSteps.setVisibility(View.VISIBLE);

            if (mRouteCurrentIndex == currentIndex) {
                return;
            }

            mRouteCurrentIndex = currentIndex;
            mRouteCurrentStep = mRoute.getSteps().get(mRouteCurrentIndex);

            mBtnRoutePrevStep.setVisibility(mRouteCurrentIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            mBtnRouteNextStep.setVisibility(mRouteCurrentIndex >= mRoute.getSteps().size() - 1 ? View.INVISIBLE : View.VISIBLE);

            String stepText = mRouteCurrentStep.title;

            final MapRouteStep step = mRouteCurrentStep;
            // The distance is appended only when it is at least 1, with a space only after a
            // non-empty title; e.g. title "A" and distance 12 give "A " followed by the formatted
            // R.string.map_dist text, while a distance of 0.5 leaves just "A".
            if (step.distance >= 1.) {
                if (!TextUtils.isEmpty(stepText)) {
                    stepText += " ";
                }
                stepText += getString(R.string.map_dist, step.distance);
            }
            mTvStepTitle.setText(stepText);
        } else {
            mRouteSteps.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void performAfterUpdateTask(ITaskCompleted.Status result) {
        // After a successful update this screen hands control to MainActivity.
        if (result == ITaskCompleted.Status.SUCCESS) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // Every click first clears the path animation and centre marker on the visible floor, so
        // an old step's animation never stays on a floor that is left behind.
        PhotoView currentLevel = getCurrentLevel();
        currentLevel.setPathAnimate(null);
        currentLevel.setDrawCenterPoint(false);

        if (id == R.id.indicator_left) {
            Log.i(TAG, "scrollLeft");

            if (mTitleCurrentIndex == 0)
                return;

            // updateHeader writes the new index into mTitleCurrentIndex, and that field is then
            // used as the pager target.
            updateHeader(mTitleCurrentIndex - 1);
            mViewPager.setCurrentItem(mTitleCurrentIndex, true);

        } else if (id == R.id.indicator_right) {
            Log.i(TAG, "scrollRight");

            if (mTitleCurrentIndex == mMap.levels.size() - 1)
                return;

            updateHeader(mTitleCurrentIndex + 1);
            mViewPager.setCurrentItem(mTitleCurrentIndex, true);

        } else if (id == R.id.btnNextStep) {
            Log.i(TAG, "nextStep");

            // The next-step button is hidden on the last step; this check also stops an index past
            // the end.
            if (mRouteCurrentIndex == mRoute.getSteps().size() - 1)
                return;

            updateFooter(mRouteCurrentIndex + 1);

            // A step that changes floor scrolls smoothly to its end floor and shows no path; a
            // step on one floor jumps straight there and animates its path.
            if (mRouteCurrentStep.hasLevelChange()) {
                syncLevelWithStep(mMap.levels.getIndexById(mRouteCurrentStep.endLevelId), true);
            } else {
                syncLevelWithStep(mMap.levels.getIndexById(mRouteCurrentStep.endLevelId), false);

                // The current view is looked up again because the pager page may have just
                // changed.
                currentLevel = getCurrentLevel();
                currentLevel.setPathAnimate(mRouteCurrentStep.getPath());
                currentLevel.setDrawCenterPoint(true);
            }

        } else if (id == R.id.btnPrevStep) {
            Log.i(TAG, "prevStep");

            if (mRouteCurrentIndex == 0)
                return;

            updateFooter(mRouteCurrentIndex - 1);

            if (mRouteCurrentStep.hasLevelChange()) {
                // Going back uses the step's start floor, the mirror of the next-step branch.
                syncLevelWithStep(mMap.levels.getIndexById(mRouteCurrentStep.startLevelId), true);
            } else {
                syncLevelWithStep(mMap.levels.getIndexById(mRouteCurrentStep.startLevelId), false);

                currentLevel = getCurrentLevel();
                currentLevel.setPathAnimate(mRouteCurrentStep.getPath());
                currentLevel.setDrawCenterPoint(true);
            }
        }
    }

    private void syncLevelWithStep(int idx, boolean smoothScroll) {
        // A negative index is ignored, so the pager and header stay on the current floor.
        if (idx >= 0) {
            updateHeader(idx);
            mViewPager.setCurrentItem(mTitleCurrentIndex, smoothScroll);
        }
    }
}

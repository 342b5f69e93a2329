package pl.ixtano.event.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The floor pager of the map screen; swiping between floors can be turned off (route mode),
 * while setCurrentItem still moves it.
 */
public class MapViewPager extends ViewPager {

	private boolean mTouchEnabled = true;

	public MapViewPager(Context context) {
		super(context);
	}

	public MapViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mTouchEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mTouchEnabled && super.onInterceptTouchEvent(ev);
	}
}

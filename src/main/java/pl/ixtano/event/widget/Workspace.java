package pl.ixtano.event.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Holds several screens (its children) and shows one of them at a time; the others are GONE.
 * scrollRight / scrollLeft move to the next / previous screen with a slide, a horizontal fling
 * does the same, and a removed child is no longer a screen.
 */
public class Workspace extends FrameLayout {

	private static final int SLIDE_DURATION = 250;

	private int mCurrentScreen = 0;

	private GestureDetector mGestureDetector;

	public Workspace(Context context) {
		super(context);
		init(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// only a clearly horizontal fling changes the screen
				if (Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(dx) < getWidth() / 4) {
					return false;
				}
				if (dx < 0) {
					scrollRight();
				} else {
					scrollLeft();
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateScreens(false, 0);
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		updateScreens(false, 0);
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		updateScreens(false, 0);
	}

	public void scrollRight() {
		if (mCurrentScreen < getChildCount() - 1) {
			setCurrentScreenNow(mCurrentScreen + 1, true);
		}
	}

	public void scrollLeft() {
		if (mCurrentScreen > 0) {
			setCurrentScreenNow(mCurrentScreen - 1, true);
		}
	}

	/**
	 * Shows the given screen at once; with animate the new screen slides in from the side it
	 * lies on. A screen beyond the last one gives the last one.
	 */
	public void setCurrentScreenNow(int currentScreen, boolean animate) {
		int direction = currentScreen - mCurrentScreen;
		mCurrentScreen = Math.max(0, currentScreen);
		updateScreens(animate, direction);
	}

	/**
	 * Makes exactly one child visible: the current screen.
	 */
	private void updateScreens(boolean animate, int direction) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// a screen past the end (asked for, or left by a removed child) becomes the last one
		mCurrentScreen = Math.min(mCurrentScreen, count - 1);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (i == mCurrentScreen) {
				child.setVisibility(View.VISIBLE);
				if (animate && direction != 0 && getWidth() > 0) {
					Animation slide = new TranslateAnimation(direction > 0 ? getWidth() : -getWidth(), 0, 0, 0);
					slide.setDuration(SLIDE_DURATION);
					child.startAnimation(slide);
				}
			} else {
				child.setVisibility(View.GONE);
			}
		}
	}

}

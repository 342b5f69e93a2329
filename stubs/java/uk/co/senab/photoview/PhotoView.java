/*
 * Stands in for uk.co.senab.photoview.PhotoView of the PhotoView library (Chris Banes). The served
 * 1.2.4 lacks setPathAnimate and setDrawCenterPoint, which the map calls. Written from the map's
 * calls: an ImageView that draws a path (an animated line that grows from its start) and the
 * path's centre point over its image, both given in image pixels. No zooming.
 */
package uk.co.senab.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final long PATH_ANIMATION_MS = 1500;

	private Path mPath;
	private float mPathProgress = 1f;
	private boolean mDrawCenterPoint;
	private ValueAnimator mAnimator;
	private final Paint mPathPaint;
	private final Paint mCenterPaint;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(12);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setColor(Color.BLUE);

		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setStyle(Paint.Style.FILL);
		mCenterPaint.setColor(Color.argb(200, 255, 140, 0));
	}

	/**
	 * Draws the path (image pixels) over the image, growing from its start; null removes it.
	 */
	public void setPathAnimate(Path path) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}

		mPath = path;
		mPathProgress = 1f;

		if (path != null) {
			mPathProgress = 0f;
			mAnimator = ValueAnimator.ofFloat(0f, 1f);
			mAnimator.setDuration(PATH_ANIMATION_MS);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPathProgress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		}
		invalidate();
	}

	/**
	 * Whether the centre point of the path is drawn as well.
	 */
	public void setDrawCenterPoint(boolean drawCenterPoint) {
		mDrawCenterPoint = drawCenterPoint;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mPath == null)
			return;

		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(getImageMatrix());

		if (mPathProgress >= 1f) {
			canvas.drawPath(mPath, mPathPaint);
		} else {
			PathMeasure measure = new PathMeasure(mPath, false);
			Path segment = new Path();
			measure.getSegment(0, measure.getLength() * mPathProgress, segment, true);
			canvas.drawPath(segment, mPathPaint);
		}

		if (mDrawCenterPoint) {
			RectF bounds = new RectF();
			mPath.computeBounds(bounds, true);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), 16, mCenterPaint);
		}

		canvas.restoreToCount(saveCount);
	}
}

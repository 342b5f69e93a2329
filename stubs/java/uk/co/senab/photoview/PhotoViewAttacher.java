/*
 * Stands in for uk.co.senab.photoview.PhotoViewAttacher of the PhotoView library (Chris Banes). The
 * served 1.2.4 lacks translateToImageCoordinates, which the map calls. Written from the map's
 * calls: it reports a tap (a touch that ends where it began) on the ImageView in view
 * coordinates, and turns view coordinates into image pixels through the view's image matrix.
 * No zooming.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/**
		 * x and y are in the view's coordinates.
		 */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final int mTouchSlop;
	private OnPhotoTapListener mPhotoTapListener;
	private float mDownX;
	private float mDownY;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				if (mPhotoTapListener != null
						&& Math.abs(event.getX() - mDownX) <= mTouchSlop
						&& Math.abs(event.getY() - mDownY) <= mTouchSlop) {
					mPhotoTapListener.onPhotoTap(v, event.getX(), event.getY());
				}
				return true;
			default:
				return true;
		}
	}

	/**
	 * Turns a point in view coordinates into image pixels: { x, y }.
	 */
	public float[] translateToImageCoordinates(float x, float y) {
		float[] coords = new float[] { x - mImageView.getPaddingLeft(), y - mImageView.getPaddingTop() };
		Matrix inverse = new Matrix();
		mImageView.getImageMatrix().invert(inverse);
		inverse.mapPoints(coords);
		return coords;
	}
}

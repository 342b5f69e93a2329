/*
 * Image view that takes the width offered by its parent and sets its height to keep the drawable's
 * aspect ratio. With no drawable it falls back to normal measuring.
 */
package pl.ixtano.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

	public ResizableImageView(final Context ctx, final AttributeSet attr) {
		super(ctx, attr);
	}

	public ResizableImageView(final Context ctx) {
		super(ctx);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final Drawable d = getDrawable();

		if (d != null) {
			// ceil not round - avoid thin vertical gaps along the left/right
			// edges
			final int width = MeasureSpec.getSize(widthMeasureSpec);
			// E.g. width 1080 with a 400x300 drawable gives ceil(810.0) = 810.
			final int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

package pl.ixtano.util;

import android.content.Context;
import android.util.TypedValue;

public class Convert {

	/**
	 * The size in pixels of the given number of density-independent pixels on this screen.
	 */
	public static int dpToPx(int value, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}

package pl.ixtano.util;

import android.content.DialogInterface;
import android.util.Log;

public class UITools {

	/**
	 * Dismisses the dialog; null is ignored and a window that is already gone is not an error.
	 */
	public static void safelyDismissDialog(DialogInterface dialog) {
		if (dialog == null) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			Log.w("UITools", "Dialog already detached", e);
		}
	}
}

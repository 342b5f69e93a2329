package pl.ixtano.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.ixtano.event.zptchp.R;

/**
 * Shows the licence (EULA) and remembers in the default preferences that the user accepted it.
 */
public class EulaHelper {

	public static final String PREFS_KEY_EULA_ACCEPTED = "eulaAccepted";

	public static boolean hasAcceptedEula(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(PREFS_KEY_EULA_ACCEPTED, false);
	}

	/**
	 * Shows the licence when it was not accepted yet, or always when force is set. Until it is
	 * accepted the dialog offers accept (saved, then onAccepted is called) and decline (the
	 * activity is closed); once accepted it is only shown for reading.
	 */
	public static void showEula(boolean force, final Activity activity, final DialogInterface.OnClickListener onAccepted) {
		final boolean accepted = hasAcceptedEula(activity);
		if (accepted && !force) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(R.string.eula_text);

		if (accepted) {
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.ok, null);
		} else {
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					prefs.edit().putBoolean(PREFS_KEY_EULA_ACCEPTED, true).commit();
					UITools.safelyDismissDialog(dialog);
					if (onAccepted != null) {
						onAccepted.onClick(dialog, which);
					}
				}
			});
			builder.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UITools.safelyDismissDialog(dialog);
					// declining closes the app
					activity.finishAffinity();
				}
			});
		}

		builder.show();
	}
}

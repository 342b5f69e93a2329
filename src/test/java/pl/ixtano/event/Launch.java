package pl.ixtano.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.ixtano.event.zptchp.R;

/**
 * The start (README): the app as Robolectric starts it, against the server at conf.server (where
 * TestServerPlugin starts the stand-in with its sample event unless a server answers there);
 * accepts the licence, runs Update from the menu and prints the home screen's tiles.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws InterruptedException {
		System.out.println("Server: " + System.getProperty("conf.server"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		if (eula != null && eula.isShowing()) {
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.action_update);
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Update: " + ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) main.findViewById(R.id.gridview);
		ListAdapter tiles = grid.getAdapter();
		System.out.println("Tiles:");
		for (int i = 0; i < tiles.getCount(); i++) {
			TextView title = (TextView) tiles.getView(i, null, grid).findViewById(R.id.text);
			System.out.println("  " + title.getText());
		}
	}
}

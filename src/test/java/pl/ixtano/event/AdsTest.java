/*
 * Robolectric tests of the home screen's ad banner, its slideshow and the special ad menu reached
 * from tile 9. Each test installs the sample event through HomeSupport and starts the home screen;
 * with false the licence dialog is still open at start, and the first test accepts it to switch
 * the banner from the event ads to the resAds. The banner helper idles the main looper first, so
 * ads posted after start are laid out before they are read.
 */
package pl.ixtano.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import pl.ixtano.event.current.AdKS6Ixtano1Activity;
import pl.ixtano.event.current.AdKS6Ixtano2Activity;
import pl.ixtano.event.current.AdKS6Ixtano3Activity;
import pl.ixtano.event.current.AdKS6Ixtano4Activity;
import pl.ixtano.event.current.AdKS6IxtanoActivity;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Idles one second of main-looper time so posted banner work runs, then returns the ads frame
	 * as it is now; call it again after any change.
	 */
	private static LinearLayout banner(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (LinearLayout) HomeTest.frame(activity, R.id.ads);
	}

	private static View ad(LinearLayout banner, int i) {
		// Each banner slot is a container whose first child is the ad view itself.
		return ((ViewGroup) banner.getChildAt(i)).getChildAt(0);
	}

	@Test
	public void bannerShowsTheEventAdsAndATappedAdOpensItsModule() throws Exception {
		ConfApplication app = HomeSupport.installSampleEvent(false);
		MainActivity main = HomeTest.start();
		LinearLayout banner = banner(main);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Two event ads, each in its own slot, before the licence is accepted.
		assertEquals(2, banner.getChildCount());
		// Tapping the second ad opens its module in ContentActivity, titled "Sponsor", with
		// hideAds true so that screen shows no banner.
		ad(banner, 1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Sponsor", next.getStringExtra(Intent.EXTRA_TITLE));
		assertTrue(next.getBooleanExtra("hideAds", false));

		// once the licence is accepted the banner shows the resAds, one at a time (interval)
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		banner = banner(main);
		// After acceptance the banner has a single slot whose tag is one of the resAds'
		// ModuleBags.
		assertEquals(1, banner.getChildCount());
		assertTrue(app.getDataManager().getResAds().ads.contains(banner.getChildAt(0).getTag()));
	}

	@Test
	public void slideshowTurnsEveryIntervalAndStopsWithTheScreen() throws Exception {
		HomeSupport.installSampleEvent(true);
		// The controller is kept so the screen can be driven through pause, stop and destroy
		// later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View slide = banner(main.get()).getChildAt(0);
		Object first = slide.getTag();
		// Three seconds covers at least one turn, so the same slot's tag must change to a
		// different ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotSame(first, slide.getTag());

		// After destroy, ten more seconds of idling leave the tag unchanged, so the timer stopped
		// with the screen.
		main.pause().stop().destroy();
		Object last = slide.getTag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertSame(last, slide.getTag());
	}

	@Test
	public void slideshowWithoutAnyAdImageShowsNone() throws Exception {
		ConfApplication app = HomeSupport.installSampleEvent(true);
		for (ModuleBag ad : app.getDataManager().getResAds().ads)
			ad.image = null;
		LinearLayout banner = banner(HomeTest.start());
		assertEquals(1, banner.getChildCount());
		assertNull(banner.getChildAt(0).getTag());
	}

	/**
	 * An ad counts as shaken once any TranslateAnimation has been recorded on its view.
	 */
	private static boolean shaken(View view) {
		for (Animation a : shadowOf(view).getAnimations())
			if (a instanceof TranslateAnimation)
				return true;
		return false;
	}

	@Test
	public void anAdShakesOnEveryStartUntilItIsTapped() throws Exception {
		HomeSupport.installSampleEvent(false);
		// Robolectric runs view animations at once and records them on the view's shadow
		final View partner = ad(banner(HomeTest.start()), 0);
		// Waits until the shake has run, then taps the ad, which must stop the shake on later
		// starts.
		TestServer.waitFor(() -> shaken(partner));
		partner.performClick();

		final ImageButton again = (ImageButton) ad(banner(HomeTest.start()), 0);
		// Waits for the image on a second home screen so the check is made after the ad is set up;
		// it must not shake again.
		TestServer.waitFor(() -> again.getDrawable() != null);
		assertFalse(shaken(again));
	}

	@Test
	public void specialAdMenuOpensItsFourPages() throws Exception {
		HomeSupport.installSampleEvent(true);
		MainActivity main = HomeTest.start();
		HomeTest.clickTile(main, 9);
		Intent menuIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdKS6IxtanoActivity.class.getName(), menuIntent.getComponent().getClassName());
		AdKS6IxtanoActivity menu = Robolectric.buildActivity(AdKS6IxtanoActivity.class, menuIntent).setup().get();

		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		Class<?>[] pages = { AdKS6Ixtano1Activity.class, AdKS6Ixtano2Activity.class, AdKS6Ixtano3Activity.class,
				AdKS6Ixtano4Activity.class };
		// Button i must start page i; each page hides the ads frame and a tap on its background
		// starts an ACTION_VIEW intent.
		for (int i = 0; i < 4; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent pageIntent = shadowOf(menu).getNextStartedActivity();
			assertEquals(pages[i].getName(), pageIntent.getComponent().getClassName());
			// buildActivity needs Class<Activity>, so the array entry is cast and the unchecked
			// warning suppressed.
			@SuppressWarnings("unchecked")
			Activity page = Robolectric.buildActivity((Class<Activity>) pages[i], pageIntent).setup().get();
			assertEquals(View.GONE, HomeTest.frame(page, R.id.ads).getVisibility());
			page.findViewById(R.id.bg_ad_main).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		}
	}
}

/*
 * Wraps every subclass screen in a shared base layout that holds the screen's own content, a
 * bottom ad banner and a help overlay, and routes a tapped ModuleBag to the matching screen, link,
 * map or PDF. onCreate inflates the base layout and binds the data and asset managers; after that,
 * setContentView and findViewById work only inside the content container, so base-layout views are
 * reached through super.findViewById. The banner is rebuilt by setAds whenever ads change, for
 * example after an update check, either as equal-width side-by-side buttons or as one
 * self-restarting slideshow timer that onDestroy cancels. Restricted ads go through a password
 * dialog first and repeat the click once access is granted. Fullscreen must be chosen with
 * setFullscreen before onCreate runs.
 */
package pl.ixtano.event;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import pl.ixtano.event.ITaskCompleted.Status;
import pl.ixtano.event.TwoLineAdapter.TwoLine;
import pl.ixtano.event.current.AdKS6IxtanoActivity;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Block;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.Path;
import pl.ixtano.event.data.PathList;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.map.MapActivity;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Convert;
import pl.ixtano.util.EulaHelper;
import pl.ixtano.util.PDFTools;
import pl.ixtano.util.UILHelper;
import pl.ixtano.util.UITools;

/**
 * Base class for all activities in project (handles banner ads,synch,title)
 * 
 * Each activity is wrapped in <code>activity_base.xml</code> layout and
 * therefore only limited set of functions may be used. If You have activity
 * that should be fullscreen please call <code>setFullscreen</code> in
 * constructor.
 * 
 */
@SuppressLint("Registered")
public abstract class ConfBaseActivity extends Activity {

	private static final String TAG = "ConfBaseActivity";

	private static final float BACKGROUND_HEIGHT = 1130.0F;

	private static final float BACKGROUND_WIDTH = 850.0F;

	/**
	 * Intent key under which the tapped ModuleBag is passed to content, news and program screens.
	 */
	public static final String EXTRA_DATA = "data";

	/**
	 * Constant for setting hiding of line ads in child.
	 */
	protected final static String EXTRA_HIDE_ADS = "hideAds";

	protected static final String EXTRA_ABSTRACT_FORM = "abstractForm";

	protected static final String EXTRA_CHOOSE_DEST = "chooseDest";

	protected static final String EXTRA_CHOOSE_SOURCE = "chooseSource";

	/**
	 * Carries the chosen Day to TimetableActivity or SessionsActivity.
	 */
	protected static final String EXTRA_DAY = "day";

	protected static final String EXTRA_DEST = "dest";

	protected static final String EXTRA_ENABLE_SELECT_BY_MAP = "enableSelectByMap";

	protected static final String EXTRA_MD = "md";

	/**
	 * Set to "sessions" for the themes screen and "userSessions" for the schedule screen.
	 */
	protected static final String EXTRA_MODE = "mode";

	/**
	 * Carries the Path, found by the bag's title, to SessionsActivity.
	 */
	protected static final String EXTRA_PATH = "path";

	protected static final String EXTRA_PERSON = "person";

	protected static final String EXTRA_SOURCE = "source";

	protected static final String EXTRA_THEME = "theme";

	protected static final String EXTRA_URL = "url";

	/**
	 * Default shared preferences; holds the first-time help flags and is handed to ConfAuthorize
	 * to store and read access.
	 */
	protected SharedPreferences prefs;

	/**
	 * Content area inside the base layout; the overridden setContentView and findViewById use it,
	 * and its bottom margin leaves room for the banner.
	 */
	private ViewGroup container;

	/**
	 * Overlay in the base layout that setHelpView fills or hides.
	 */
	private ViewGroup helpContainer;

	/**
	 * Layout inflater all childs
	 */
	protected LayoutInflater inflater;

	/**
	 * Set in onCreate from Convert.dpToPx(10, this).
	 */
	public int space;

	/**
	 * Banner height as a fraction of screen width: a 1080 px wide screen gets (int)(1080 *
	 * 0.15625) = 168 px.
	 */
	protected static final double ADS_ASPECT_FACTOR = 0.15625;

	/**
	 * Read from EXTRA_HIDE_ADS in onCreate; when true, setAds always hides the banner.
	 */
	protected boolean forceHideAds;

	protected ConfDataManager dataManager;

	protected ConfAssetManager assetManager;

	/**
	 * Read at the very start of onCreate, so it must be set before onCreate runs.
	 */
	private boolean mFullscreen;

	/**
	 * Hides the overlay from the base layout, looked up through super because the overridden
	 * findViewById searches only the content container; a layout without the overlay is left as it
	 * is.
	 */
	public void setBackgroundImageMain() {

		View overlay = super.findViewById(R.id.bg_image_overlay);
		if (overlay == null) {
			return;
		}

		overlay.setVisibility(View.GONE);
	}

	private void updateBackgroundImageLayout() {
	}

	/**
	 * Once the EULA is accepted the ad set comes from getResAds, otherwise from getAds; both are
	 * read from the dataManager field.
	 */
	protected ModuleBag getAds(ConfDataManager manager) {
		return EulaHelper.hasAcceptedEula(this) ? dataManager.getResAds() : dataManager.getAds();
	}

	/**
	 * Restarts itself in onFinish, so it runs until setAds, a new slideshow or onDestroy cancels
	 * it.
	 */
	private CountDownTimer mAdsSlideshowTimer;

	/**
	 * Shuffled copy of the ads that have an image URL; the timer steps through it in order.
	 */
	private ArrayList<ModuleBag> mAdsSlideshowImages;

	/**
	 * Position of the next ad to show, wrapping back to 0 after the last one.
	 */
	private int mAdsSlideshowCurrentIndex;

	/**
	 * The single button showing the slideshow; its tag is the ad currently shown, which the click
	 * handler reads.
	 */
	private ImageButton mAdsSlideshowView;

	/**
	 * Plays the click animation, then opens the ad's target with hideAdsChild true so the opened
	 * screen starts without a banner. A restricted ad without stored access opens the password
	 * dialog, whose callback runs only on success; the retry then passes the access check because
	 * success has been saved.
	 */
	private void handleAdClick(final ModuleBag ad, final View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.click);
		v.startAnimation(anim);
		// check access if needed
		if (ad.isRestricted && !ConfAuthorize.isAuthorized(prefs)) {
			tryAuthorize(new ITaskCompleted() {

				@Override
				public void onTaskCompleted(Status result) {
					handleAdClick(ad, v);
				}
			});
			return;
		}

		handleEventItemClick(ad, true);
	}

	/**
	 * Builds one weight-1 button that fills the banner and cycles through the ads. Ads that are
	 * null or have no image URL are dropped, and the rest are shuffled with a time seed, so the
	 * order differs from call to call.
	 */
	private void setAdsSlideshow(final ModuleBag ads, final LinearLayout container) {
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(0, 0, 0, 0);

		mAdsSlideshowView = new ImageButton(this);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mAdsSlideshowView.setBackgroundDrawable(null);
		} else {
			mAdsSlideshowView.setBackground(null);
		}
		mAdsSlideshowView.setPadding(0, 0, 0, 0);
		mAdsSlideshowView.setScaleType(ScaleType.FIT_CENTER);
		// The tag, not a captured ad, decides the target, so a click always opens whatever ad is
		// showing at that moment; a button with no tag yet ignores clicks.
		mAdsSlideshowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.clearAnimation();

				Object tag = v.getTag();
				if (tag == null) {
					return;
				}

				if (!(tag instanceof ModuleBag)) {
					return;
				}

				ModuleBag ad = (ModuleBag) tag;

				// Recording the ad as shaken stops its shake or wobble on later loads.
				if (ad.image != null && !TextUtils.isEmpty(ad.image.url)) {
					dataManager.saveAdAsShaken(ad.image.url);
				}

				handleAdClick(ad, v);
			}
		});

		container.addView(mAdsSlideshowView, lp);

		mAdsSlideshowImages = new ArrayList<ModuleBag>();

		for (ModuleBag ad : ads.ads) {
			if (ad == null || ad.image == null || ad.image.url == null || ad.image.url.isEmpty()) {
				continue;
			}

			mAdsSlideshowImages.add(ad);
		}

		Collections.shuffle(mAdsSlideshowImages, new Random(System.nanoTime()));

		// a slideshow from an earlier setAds stops here; with no ad image there is nothing to
		// show in turn
		if (mAdsSlideshowTimer != null) {
			mAdsSlideshowTimer.cancel();
		}
		if (mAdsSlideshowImages.isEmpty())
			return;

		mAdsSlideshowCurrentIndex = 0;

		// Duration and tick are both the ad interval in milliseconds, so onFinish fires once per
		// interval and onTick does nothing.
		mAdsSlideshowTimer = new CountDownTimer(ads.interval, ads.interval) {

			@Override
			public void onFinish() {
				ModuleBag ad = mAdsSlideshowImages.get(mAdsSlideshowCurrentIndex);

				Uri imageUri = assetManager.getFilesUri(ad.image.url);

				mAdsSlideshowView.setTag(ad);
				ImageLoader.getInstance().displayImage("file://" + imageUri.toString(), mAdsSlideshowView,
					ConfApplication.ImageDisplayOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (view == null) {
								return;
							}
							view.clearAnimation();
							UILHelper.handleImageLoadingFailed(imageUri, view, failReason, ConfBaseActivity.this);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							view.clearAnimation();
							// check if should shake
							if ((ad.shake || ad.wobble) && ad.image != null
									&& !TextUtils.isEmpty(ad.image.url)
									&& !dataManager.isAdShaken(ad.image.url)) {
								if (ad.shake) {
									Animation anim = AnimationUtils.loadAnimation(
										ConfBaseActivity.this, R.anim.shake);
									view.startAnimation(anim);
								} else if (ad.wobble) {
									Animation anim = AnimationUtils.loadAnimation(
										ConfBaseActivity.this, R.anim.wobble);
									view.startAnimation(anim);
								}

							}
						}

					});

				// With three images the index runs 0, 1, 2, 0, … and start() schedules the next
				// change one interval later.
				mAdsSlideshowCurrentIndex++;

				if (mAdsSlideshowCurrentIndex == mAdsSlideshowImages.size()) {
					mAdsSlideshowCurrentIndex = 0;
				}

				start();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		// Calling onFinish directly shows the first ad at once instead of after one full interval.
		mAdsSlideshowTimer.onFinish();

	}

	/**
	 * Set references in linear layout to <code>ModuleBag</code> object.
	 * 
	 * @param ads
	 *            reference
	 * @param container
	 *            layout receiving the banner buttons
	 */
	private void setAdsSideBySide(final ModuleBag ads, final LinearLayout container) {
		// Width 0 with weight 1 gives each banner an equal share of the width: three ads get a
		// third each. The same params object is reused for each button inside its colored wrapper
		// and for the wrapper inside the container.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		lp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < ads.ads.size(); i++) {

			ModuleBag ad = ads.ads.get(i);

			if (ad.image == null || ad.image.url == null || ad.image.url.isEmpty()) {
				continue;
			}

			Uri imageUri = assetManager.getFilesUri(ad.image.url);

			LinearLayout adLayout = new LinearLayout(this);

			// Each ad's wrapper is filled with the ad's own color, with 0 as the fallback
			// argument, so gaps around a FIT_CENTER image show that color.
			int color = ad.getColor(dataManager.getData(), 0);
			adLayout.setBackgroundColor(color);

			ImageButton image = new ImageButton(this);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				image.setBackgroundDrawable(null);
			} else {
				image.setBackground(null);
			}
			image.setPadding(0, 0, 0, 0);
			image.setScaleType(ScaleType.FIT_CENTER);

			// The load-complete handler below animates a button only when the ad is flagged shake
			// or wobble and has not been clicked yet; shake wins when both flags are set.
			ImageLoader.getInstance().displayImage("file://" + imageUri.toString(), image,
				ConfApplication.ImageDisplayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (view == null) {
							return;
						}
						view.clearAnimation();
						UILHelper.handleImageLoadingFailed(imageUri, view, failReason, ConfBaseActivity.this);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						view.clearAnimation();
						// check if should shake
						if ((ad.shake || ad.wobble) && ad.image != null
								&& !TextUtils.isEmpty(ad.image.url)
								&& !dataManager.isAdShaken(ad.image.url)) {
							if (ad.shake) {
								Animation anim = AnimationUtils.loadAnimation(
									ConfBaseActivity.this, R.anim.shake);
								view.startAnimation(anim);
							} else if (ad.wobble) {
								Animation anim = AnimationUtils.loadAnimation(
									ConfBaseActivity.this, R.anim.wobble);
								view.startAnimation(anim);
							}

						}
					}

				});
			// Clicking records the ad as shaken so it stops animating, then opens its target.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.clearAnimation();

					if (ad.image != null && !TextUtils.isEmpty(ad.image.url)) {
						dataManager.saveAdAsShaken(ad.image.url);
					}

					handleAdClick(ad, v);
				}
			});

			adLayout.addView(image, lp);
			container.addView(adLayout, lp);
		}
	}

	/**
	 * Rebuilds the banner from scratch, choosing slideshow mode when the bag has an interval and
	 * side-by-side mode otherwise. Any running slideshow is cancelled first so two timers never
	 * drive the same banner.
	 */
	public void setAds(final ModuleBag ads) {
		Log.i(TAG, "Set ads");

		if (mAdsSlideshowTimer != null) {
			mAdsSlideshowTimer.cancel();
		}

		// A forced hide, a missing or hidden bag, or an empty list all collapse the banner and
		// give the content back its full height.
		if (forceHideAds || ads == null || ads.hidden || ads.ads == null || ads.ads.size() == 0) {
			setAdsVisibility(false);
			return;
		}

		final LinearLayout container = (LinearLayout) super.findViewById(R.id.ads);
		container.setBackgroundColor(ads.getColor(dataManager.getData(), 0));

		// The rebuild runs 500 ms later on the container; removeAllViews clears the previous
		// banner so repeated calls, such as after an update, do not stack buttons.
		container.postDelayed(new Runnable() {

			@Override
			public void run() {
				container.removeAllViews();
				if (!ads.hasInterval()) {
					setAdsSideBySide(ads, container);
				} else {
					setAdsSlideshow(ads, container);
				}
				setAdsVisibility(true);
			}
		}, 500);
	}

	/**
	 * API 13 and later read the size through getSize; older versions use the older getWidth, and
	 * getScreenHeightPX mirrors this for height.
	 */
	public int getScreenWidthPX() {
		Display display = getWindowManager().getDefaultDisplay();
		int width;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	public int getScreenHeightPX() {
		Display display = getWindowManager().getDefaultDisplay();
		int height;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();
		}
		return height;
	}

	/**
	 * Show or hide set of banner ads.
	 * 
	 * @param show
	 *            setting passed as method argument
	 */
	public void setAdsVisibility(boolean show) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);

		LinearLayout adsLayout = (LinearLayout) super.findViewById(R.id.ads);

		// Height follows screen width: on a 720 px wide screen the banner is (int)(720 * 0.15625)
		// = 112 px tall, and the content keeps a 112 px bottom margin.
		int adsHeight = (int) (getScreenWidthPX() * ADS_ASPECT_FACTOR);

		if (show) {
			lp.setMargins(0, 0, 0, adsHeight);
			adsLayout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, adsHeight);
			adlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adsLayout.setLayoutParams(adlp);
		} else {
			lp.setMargins(0, 0, 0, 0);
			adsLayout.setVisibility(View.GONE);
		}

		container.setLayoutParams(lp);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, which is why the flag is
		// checked before super.onCreate and before the base layout is inflated.
		if (mFullscreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// Convert 10px to dp
		space = Convert.dpToPx(10, this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		ConfApplication app = (ConfApplication) this.getApplicationContext();
		dataManager = app.getDataManager();
		assetManager = app.getConfAssetManager();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// set title for activity
			if (extras.containsKey(Intent.EXTRA_TITLE)) {
				setTitle(extras.getString(Intent.EXTRA_TITLE));
			}

			if (extras.containsKey(EXTRA_HIDE_ADS)) {
				forceHideAds = extras.getBoolean(EXTRA_HIDE_ADS, false);
			}
		}

		// super is used because the overridden setContentView adds into the container, which does
		// not exist until this layout is inflated. Subclasses must call super.onCreate before
		// their own setContentView.
		super.setContentView(R.layout.activity_base);

		container = (ViewGroup) super.findViewById(R.id.container);

		helpContainer = (ViewGroup) super.findViewById(R.id.helpContainer);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		updateBackgroundImageLayout();

		setAds(getAds(dataManager));

		if (!mFullscreen) {
			final ActionBar actionBar = getActionBar();
			// The home arrow shows on every screen except MainActivity.
			actionBar.setDisplayHomeAsUpEnabled(!(this instanceof MainActivity));
		}
	}

	@Override
	protected void onDestroy() {
		// the slideshow timer restarts itself, so it stops with the screen
		if (mAdsSlideshowTimer != null) {
			mAdsSlideshowTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// perform recreate - if needed
		ConfApplication app = (ConfApplication) this.getApplicationContext();
		if (app.isUpdatePending()) {
			app.setUpdatePending(false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				recreate();
			}
			checkForUpdate(false);
		}
	}

	/**
	 * Replaces whatever the overlay held; passing null empties and hides it.
	 */
	public void setHelpView(View view) {
		helpContainer.removeAllViews();

		if (view == null) {
			helpContainer.setVisibility(View.GONE);
			return;
		}

		helpContainer.addView(view);
		helpContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Checks whether the first time help for the given key has not been shown
	 * yet.
	 * 
	 * @param key
	 *            preference key of the help
	 * @return true if the help still needs to be shown
	 */
	protected boolean isHelpFirstTimeNeeded(String key) {
		return !prefs.getBoolean(key, false);
	}

	protected void showHelpFirstTime(String key, int layout) {
		if (!prefs.getBoolean(key, false)) {
			Editor prefsEdit = prefs.edit();
			prefsEdit.putBoolean(key, true);
			prefsEdit.apply();

			View view = inflater.inflate(layout, null);

			Button button = (Button) view.findViewById(R.id.btnSkipHelp);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setHelpView(null);
				}
			});

			setHelpView(view);
		}
	}

	// ---- Overrides --------------------

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout_ attributes of the layout's root view before
		// it is added to the container.
		View v = inflater.inflate(layoutResID, null);
		container.addView(v);
	}

	@Override
	public void setContentView(View view) {
		container.addView(view);
	}

	/**
	 * Searches only the content container, so ids that belong to the base layout itself, such as
	 * the banner or the help overlay, are not found through this method.
	 */
	@Override
	public View findViewById(int id) {
		return container.findViewById(id);
	}

	// --------- PDF ---------------

	public void launchPDFInternal(String srcFilePath) {
		// Opens a local PDF file, passing localized texts to show when the device cannot display
		// it.
		PDFTools.showPDFFromFile(this, srcFilePath, true,
			this.getString(R.string.pdf_not_supported_title),
			this.getString(R.string.pdf_not_supported_message), this.getString(R.string.ok));
	}

	/**
	 * Opens a remote PDF, passing localized texts for the download progress and for the yes/no
	 * question that asks before opening it.
	 */
	public void launchPDFExternal(String urlPath) {
		PDFTools.showPDFFromUrl(this, urlPath, true, false,
			this.getString(R.string.pdf_download_title), this.getString(R.string.pdf_download_message),
			this.getString(R.string.pdf_open_remote_question_title),
			this.getString(R.string.pdf_open_remote_question_message), this.getString(R.string.no),
			this.getString(R.string.yes));
	}

	// --------- Authorize ---------------

	protected void tryAuthorize(final ITaskCompleted onTaskCompleted) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.authorize_title));
		alert.setMessage(R.string.authorize_message);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.authorize_unblock), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String password = input.getText().toString();
				if (ConfAuthorize.isServicePassword(ConfBaseActivity.this, password)) {
					ConfAuthorize.saveAuthorized(prefs, true);
					Toast.makeText(ConfBaseActivity.this, getText(R.string.authorize_success), Toast.LENGTH_SHORT)
						.show();
					if (onTaskCompleted != null) {
						onTaskCompleted.onTaskCompleted(Status.SUCCESS);
					}
				} else {
					ConfAuthorize.authorize(ConfBaseActivity.this, password, new ITaskCompleted() {

						@Override
						public void onTaskCompleted(Status result) {
							if (result == Status.SUCCESS) {
								ConfAuthorize.saveAuthorized(prefs, true);
								Toast.makeText(ConfBaseActivity.this, getText(R.string.authorize_success),
									Toast.LENGTH_SHORT).show();
								if (onTaskCompleted != null) {
									onTaskCompleted.onTaskCompleted(Status.SUCCESS);
								}
							} else {
								if (result == Status.WRONG_PASSWORD) {
									AlertDialog.Builder alertError = new AlertDialog.Builder(
										ConfBaseActivity.this);
									alertError.setTitle(getString(R.string.authorize_error_title));
									alertError.setMessage(getString(R.string.authorize_error_message));

									alertError.setPositiveButton(getString(R.string.ok), null);

									alertError.show();
								} else {
									AlertDialog.Builder alertError = new AlertDialog.Builder(
										ConfBaseActivity.this);
									alertError.setTitle(getString(R.string.connection_error_title));
									alertError.setMessage(getString(R.string.connection_error_message));

									alertError.setPositiveButton(getString(R.string.ok), null);

									alertError.show();
								}
							}
						}
					});

				}
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), null);

		alert.show();
	}

	// --------- Update handling ---------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_update:
				checkForUpdate(false);
				return true;
			case android.R.id.home:
				// this button exits all activities and returns to main
				if (!(this instanceof MainActivity)) {
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The progress dialog cannot be cancelled and is handed to dataManager.update, which receives
	 * the same manager as its first argument. The work is posted to the UI thread and skipped if
	 * the activity is already finishing; when it completes, a status toast is shown and the banner
	 * is rebuilt, since updated data may change the ads.
	 */
	protected void checkForUpdate(final boolean analyseVersion) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.please_wait));
		pd.setMessage(getString(R.string.update_progress_message));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		runOnUiThread(new Runnable() {

			public void run() {
				if (isFinishing()) {
					return;
				}
				dataManager.update(dataManager, ConfBaseActivity.this, pd, new ITaskCompleted() {

					public void onTaskCompleted(Status result) {
						performAfterUpdateTask(result);
						setAds(getAds(dataManager));
					}
				}, analyseVersion);
			}
		});

	}

	/**
	 * Shows one toast for SUCCESS, ERROR and UPTODATE and nothing for other statuses; subclasses
	 * may override it for extra work.
	 */
	protected void performAfterUpdateTask(Status status) {
		switch (status) {
			case SUCCESS:
				Toast.makeText(ConfBaseActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
				break;
			case ERROR:
				Toast.makeText(ConfBaseActivity.this, getString(R.string.update_error), Toast.LENGTH_SHORT).show();
				break;
			case UPTODATE:
				Toast.makeText(ConfBaseActivity.this, getString(R.string.update_up_to_date), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the target of a ModuleBag; the checks run in a fixed order and the first match wins,
	 * so a bag with both a map and a URL opens the map. A null bag does nothing, and hideAdsChild
	 * is passed on as EXTRA_HIDE_ADS to the generic screens at the end.
	 */
	public void handleEventItemClick(ModuleBag bag, boolean hideAdsChild) {

		if (bag == null) {
			return;
		}

		// The settings come from the data manager, with the activity's defaults as a fallback;
		// skipDays is the only part used below.
		ProgramSettings settings = ProgramActivity.getProgramSettings(dataManager,
			ProgramActivity.getProgramSettingsDefault(this));

		if (bag.hasMap()) {

			Intent mapIntent = new Intent(Intent.ACTION_VIEW, bag.map.getIntentURI());
			try {
				startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
			}

		} else if (bag.hasInternalUrlLink()) {
			String urlPath = bag.getInternalUrlLink();

			// Links that Block.isPDF recognises go to the remote PDF viewer; all others open in
			// whatever app handles the URI.
			if (Block.isPDF(urlPath)) {

				launchPDFExternal(urlPath);

			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(urlPath));
				startActivity(i);
			}

		} else if (bag.hasUrlLink()) {

			String urlPath = bag.getUrlLink();

			if (Block.isPDF(urlPath)) {

				launchPDFExternal(urlPath);

			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(urlPath));
				startActivity(i);
			}

		} else if (bag.isProgramTimetable()) {

			ArrayList<Day> days = dataManager.getProgramDays(false);

			// Several days without skipDays opens a day chooser; a single day, or skipDays, opens
			// the first day directly; no days does nothing. For example, three days with skipDays
			// set open day one.
			if (days.size() > 1 && !settings.skipDays) {

				ArrayList<TwoLine> dataDays = TwoLineConverter.fromDays(days);
				TwoLineAdapter adapterDays = new TwoLineAdapter(this, R.layout.listview_row_content, dataDays);
				final ListDialog listDialog = new ListDialog(this, bag.title);
				listDialog.setListAdapter(adapterDays);
				listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						UITools.safelyDismissDialog(listDialog);
						ListAdapter theAdapter = (ListAdapter) parent.getAdapter();
						TwoLine item = (TwoLine) theAdapter.getItem(pos);
						Intent intent = new Intent(ConfBaseActivity.this, TimetableActivity.class);
						intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.program_frame));
						intent.putExtra(EXTRA_DAY, (Day) item.tag);
						startActivity(intent);
					}
				});
				listDialog.show();
			} else if (days.size() > 0) {
				Intent intent = new Intent(this, TimetableActivity.class);
				intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.program_frame));
				intent.putExtra(EXTRA_DAY, days.get(0));
				startActivity(intent);
			}

		} else if (bag.isProgramByTime()) {
			// Without an event program the click does nothing.
			if (dataManager.getEvent().getProgram() == null) {
				return;
			}

			ArrayList<Day> days = dataManager.getProgramDays(true);
			if (days.size() > 1 && !settings.skipDays) {
				ArrayList<TwoLine> dataDay = TwoLineConverter.fromDays(days);
				TwoLineAdapter adapterDay = new TwoLineAdapter(this, R.layout.listview_row_content, dataDay);
				final ListDialog listDialog = new ListDialog(this, bag.title);
				listDialog.setListAdapter(adapterDay);
				listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						UITools.safelyDismissDialog(listDialog);
						ListAdapter theAdapter = (ListAdapter) parent.getAdapter();
						TwoLine item = (TwoLine) theAdapter.getItem(pos);
						Intent intent = new Intent(ConfBaseActivity.this, SessionsActivity.class);
						intent.putExtra(Intent.EXTRA_TITLE, item.title);
						intent.putExtra(EXTRA_DAY, (Day) item.tag);
						startActivity(intent);
					}

				});
				listDialog.show();
			} else if (days.size() > 0) {
				// Direct opening goes through the converter so the title matches the one the
				// chooser would show for that day.
				ArrayList<TwoLine> dataDay = TwoLineConverter.fromDays(days);
				if (dataDay.size() > 0) {
					TwoLine item = dataDay.get(0);
					Intent intent = new Intent(this, SessionsActivity.class);
					intent.putExtra(Intent.EXTRA_TITLE, item.title);
					intent.putExtra(EXTRA_DAY, (Day) item.tag);
					startActivity(intent);
				}
			}

		} else if (bag.isProgramByTheme()) {

			Intent intent = new Intent(this, ThemesActivity.class);
			intent.putExtra(Intent.EXTRA_TITLE, bag.title);
			intent.putExtra(EXTRA_MODE, "sessions");
			startActivity(intent);

		} else if (bag.isProgramByPath()) {

			// The path is matched by the bag's title; no match does nothing.
			PathList pathList = (PathList) dataManager.getData().get(Path.class);
			Path path = pathList.getByName(bag.title);

			if (path == null) {
				return;
			}

			Intent intent = new Intent(this, SessionsActivity.class);
			intent.putExtra(Intent.EXTRA_TITLE, bag.title);
			intent.putExtra(EXTRA_PATH, path);
			startActivity(intent);

		} else if (bag.isAdIxtano()) {
			AdKS6IxtanoActivity.startActivity(this, bag.title);
		} else if (bag.isAdCustom()) {
			// do nothing
		} else if (bag.isEvents()) {
			// Does nothing when the data manager has no event list.
			if (!dataManager.hasEventList()) {
				return;
			}
			Intent intent = new Intent(this, EventsActivity.class);
			intent.putExtra(Intent.EXTRA_TITLE, bag.title);
			startActivity(intent);

		} else if (bag.isMap()) {

			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra(Intent.EXTRA_TITLE, bag.title);
			startActivity(intent);

		} else if (bag.isVoting()) {

			VotingHelper.vote(this, bag.url);

		} else {

			// Generic screens: cls picks the activity, and putData decides whether the bag itself
			// travels as EXTRA_DATA.
			Class<?> cls = null;
			boolean putData = false;

			if (bag.isContent()) {
				cls = ContentActivity.class;
				putData = true;
			} else if (bag.isNews()) {
				cls = NewsListActivity.class;
				putData = true;
				// Cancel these anoying animations
				bag.shake = false;
				bag.wobble = false;
			} else if (bag.isProgram()) {
				// A program with more than one item opens the program list; otherwise its first
				// item is handled directly, passing the same hideAdsChild.
				ArrayList<ModuleBag> child = ProgramActivity.buildProgramItems(bag, dataManager.getData());
				if (child.size() > 1) {
					cls = ProgramActivity.class;
				} else {
					handleEventItemClick(child.get(0), hideAdsChild);
					return;
				}
				putData = true;
			} else if (bag.isSchedule()) {
				cls = TimetableActivity.class;
			} else if (bag.isAbstracts()) {
				cls = AbstractFormsActivity.class;
			} else if (bag.isLecturers()) {
				cls = LecturersActivity.class;
			} else if (bag.isSettings()) {
				cls = SettingsActivity.class;
				// never show adds on settings activity
				hideAdsChild = true;
			} else {
				return;
			}

			Intent intent = new Intent(this, cls);

			// A non-empty icon title takes precedence over the bag title as the screen title.
			String title = TextUtils.isEmpty(bag.iconTitle) ? bag.title : bag.iconTitle;
			intent.putExtra(Intent.EXTRA_TITLE, title);
			// hide ads banner if are in child
			intent.putExtra(EXTRA_HIDE_ADS, hideAdsChild);
			if (putData) {
				intent.putExtra(EXTRA_DATA, bag);
			}
			if (bag.isSchedule()) {
				intent.putExtra(EXTRA_MODE, "userSessions");
			}
			startActivity(intent);
		}
	}

	/**
	 * Only takes effect if called before onCreate, for example from the subclass constructor or
	 * before super.onCreate.
	 */
	public void setFullscreen(boolean fullscreen) {
		this.mFullscreen = fullscreen;
	}
}

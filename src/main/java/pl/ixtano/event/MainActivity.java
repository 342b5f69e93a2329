/*
 * Shows the event's home screen as a grid of module tiles and sends taps to the matching screens.
 * TileAdapter draws each Module from the data manager, colouring its background and animating
 * tiles flagged wobble or shake. setData recomputes the news tile's wobble flag from the unread
 * news ids. onCreate handles the EULA and first-time event selection, then wires tile clicks,
 * sending restricted modules through authorization first. onResume and performAfterUpdateTask both
 * end in reloadTiles, which creates the adapter once and afterwards refreshes it in place on the
 * UI thread.
 */
package pl.ixtano.event;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.Module;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.BuildConfig;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Connectivity;
import pl.ixtano.util.EulaHelper;

public class MainActivity extends ConfBaseActivity {

	private static final String TAG = "MainActivity";
	
	public static final String PREFS_KEY_MAIN_HELP_DISPLAYED = "helpMainDisplayed";
	
	/**
	 * The module list is fetched from the data manager on every count, item and view request, with
	 * no copy kept here.
	 */
	public class TileAdapter extends BaseAdapter {
		private Context mContext;
		private ConfDataManager mDataManager;
		
		/**
		 * Stores the manager and, when a news module and a loaded news list both exist, sets the
		 * news tile's wobble flag from hasUnreadNews over all news ids; getView later turns that
		 * flag into the wobble animation. With no news module it returns early and leaves the flag
		 * as it was.
		 */
		public void setData(ConfDataManager data) {
			mDataManager = data;
			
			final ModuleBag news = data.getNews();
			if (news == null) {
				return;
			}
			final Data conferenceData = mDataManager.getData(); 
			if (conferenceData != null && conferenceData.newsList != null) {
				news.wobble = data.hasUnreadNews(conferenceData.newsList.getIds());
			}
		}
		
		public TileAdapter(ConfDataManager data, Context context) {
			mContext = context;
			setData(data);
		}

		public int getCount() {
			return mDataManager.getModules().size();
		}

		public Module getItem(int position) {
			return mDataManager.getModules().get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		private static final String TILE_BACKGROUND_PREFIX = "bg_icon_";
		private static final String TILE_ICON_PREFIX = "icon_";
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// A new tile is inflated only when the grid offers no recycled view. Every field below
			// is set again on each call, because a recycled tile still carries the previous
			// module's image, text, padding and animation.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.tile, null);
			}
			
			Module module = getItem(position);
			
			ImageView bgImage = (ImageView)view.findViewById(R.id.bg_image);
			ImageView image = (ImageView)view.findViewById(R.id.image);
			TextView text = (TextView)view.findViewById(R.id.text);
			
			// set the background image's color, ensures it has a color
			module.ensureColorSet(mDataManager.getData());
			
			if (!module.hasColor() && module.hasBackground()) {
				// the module has no own color but has a background image
				bgImage.setImageResource(
						module.getBackgroundResource(mContext, TILE_BACKGROUND_PREFIX)
				);
			} else {
				// use the default shape filled with the module's color
				
				int moduleColor = module.getColor(mDataManager.getData(), 
						getResources().getColor(R.color.main_title_background));
				
				// mutate gives this ImageView its own drawable state, so setting the colour here
				// does not tint other tiles that load the same shape resource.
				bgImage.setImageResource(R.drawable.tile_bg_shape);
				((GradientDrawable) bgImage.getDrawable().mutate()).setColor(moduleColor);
			}
			
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Padding values are raw pixels, not dp.
			int p = 8;
			image.setPadding(p, p, p, p);
			image.setImageResource(
					module.getIconResource(mContext, TILE_ICON_PREFIX)
			);

			String title = module.iconTitle;
			// A module titled "settings" in any letter case is shown with the localized string
			// instead of its raw title.
			if ("settings".equalsIgnoreCase(title)) {
				title = mContext.getString(R.string.settings);
			}
			text.setText(title);
			
			text.setEnabled(true);
			text.setVisibility( View.VISIBLE );

			// Clears any animation left on a recycled tile before starting a new one; wobble wins
			// over shake when both flags are set.
			view.clearAnimation();
			if (module.wobble) {
				view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.wobble));
			} else if (module.shake) {
				view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake));
			}
			
			// extra top padding on the first row
			if (position < 3) {
				// Positions 0 to 2 count as the first row, so in a grid of only 3 items the last
				// item (position 2) gets this top padding and not the bottom one.
				view.setPadding(0, 10, 0, 0);
			} else {
				// extra bottom padding on the last item
				if ((this.getCount() - 1) == position) {
					view.setPadding(0, 0, 0, 30);
				} else {
					view.setPadding(0, 0, 0, 0);
				}
			}

			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// pick correct background image for the event theme 
		super.setBackgroundImageMain();
		
		setContentView(R.layout.activity_main);
		
		// The EULA is shown only in builds with HAS_EULA and only until it is accepted; after a
		// click on the dialog, ads are set on the UI thread from the application's data manager.
		if (BuildConfig.HAS_EULA) {
			if (!EulaHelper.hasAcceptedEula(this)) {
		
				EulaHelper.showEula(false, this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ConfDataManager dataManager = ((ConfApplication)getApplicationContext()).getDataManager();
								setAds(getAds(dataManager));
							}
						});
					}
				});
			}
		}
		
		// check if we need to show event chooser
		if (dataManager.hasEventList()) {
			// On the first launch of a build with an event list, the selector needs a non-empty
			// list; otherwise the activity closes before the grid is wired.
			if (!EventSelectorHelper.hasSelectedEventForFirstTime(this)) {
		
				final Data data = dataManager.getData();
				if (data == null || data.eventList == null || data.eventList.isEmpty()) {
					// something wrong here, finish
					finish();
					return;
				}
				EventSelectorHelper.showSelector(this, data.eventList);
			}
		}
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The click animation plays first, so it runs even when authorization is still needed.
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				v.clearAnimation();
				v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.click));
				
				ModuleBag moduleBag = (ModuleBag) parent.getAdapter().getItem(position);
				if (moduleBag.isRestricted) {
					if (!ConfAuthorize.isAuthorized(prefs)) {
						// When the authorization task completes, whatever its status, the click is
						// replayed with the same arguments, so the authorization check runs again
						// before the module opens.
						tryAuthorize(new ITaskCompleted() {
							@Override
							public void onTaskCompleted(ITaskCompleted.Status status) {
								onItemClick(parent, v, position, id);
							}
						});
						return;
					}
				}
				handleEventItemClick(moduleBag, false);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// check if its time for an update
		if (dataManager.isTimeForUpdate()) {
			// askForUpdate calls this listener directly without showing a dialog.
			askForUpdate(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					checkForUpdate(true);
				}
			});
		}
		
		// show help, if needed
    	if (isHelpFirstTimeNeeded(PREFS_KEY_MAIN_HELP_DISPLAYED)) {
    		// The help layout depends on whether an abstracts module exists.
    		final int layoutResId = 
    				dataManager.hasAbstractModule() 
    						? R.layout.help_main 
    						: R.layout.help_main_no_abstracts; 
    		showHelpFirstTime(PREFS_KEY_MAIN_HELP_DISPLAYED, layoutResId);
    	}
		
		reloadTiles();
		setAds(getAds(dataManager));
	}

	@Override
	protected void performAfterUpdateTask(ITaskCompleted.Status status) {
		super.performAfterUpdateTask(status);
		reloadTiles();
	}

	/**
	 * Runs onUpdate at once, with a null dialog and which set to 1, when Wi-Fi-only updates are
	 * off (the preference defaults to on) or when Wi-Fi is available; otherwise no update check
	 * starts.
	 */
	private void askForUpdate(DialogInterface.OnClickListener onUpdate) {
		final boolean wifiOnly = prefs.getBoolean(ConfDataManager.PREF_UPDATE_ONLY_WIFI, true);
		if (!wifiOnly) {
			onUpdate.onClick(null, 1);
		} else {
			// here wifiOnly == true
			if (Connectivity.hasWifi(this)) {
				onUpdate.onClick(null, 1);
			}
		}
	}
	
	/**
	 * Runs inside runOnUiThread, so it may be called from any thread. The first call creates the
	 * adapter; later calls reuse it and rerun setData so the news wobble flag is recomputed before
	 * the grid redraws.
	 */
	void reloadTiles() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Reload tiles");

				GridView gridview = (GridView) findViewById(R.id.gridview);
				TileAdapter adapter = (TileAdapter) gridview.getAdapter();
				if (adapter == null) {
					adapter = new TileAdapter(dataManager, MainActivity.this);
					gridview.setAdapter(adapter);
				} else {
					adapter.setData(dataManager);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}

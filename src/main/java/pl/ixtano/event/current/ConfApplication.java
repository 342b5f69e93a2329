/*
 * Process-wide setup and shared state. onCreate stores the application context, restores the
 * active event code and builds the asset and data managers for it. It then sets the language,
 * starts the image loader and, if the data manager allows it, crash reporting. Activities reach
 * the managers through the getters. changeEventCode later repoints the paths and managers at
 * another event without rebuilding them.
 */
package pl.ixtano.event.current;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.splunk.mint.Mint;
import com.yariksoffice.lingver.Lingver;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.ixtano.event.ConfAssetManager;
import pl.ixtano.event.ConfDataManager;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.DeviceIdGenerator;

public class ConfApplication extends Application {

    private ConfAssetManager mConfAssetManager;
    private ConfDataManager mDataManager;
    private static Context mContext;
    private String mFilesRootDir;
    private static String deviceId;
    /**
     * When the conf.server system property is unset, the built-in server is used; both URLs are
     * fixed once, at class load.
     */
    public static final String ROOT_API_URL = System.getProperty("conf.server", "https://conf.vendor.example/")+"devapi/";
    public static final String ROOT_DATA_URL = ROOT_API_URL+"Data/";

    /**
     * Not final: onCreate replaces it with the saved code and changeEventCode overwrites it, so
     * this value is only the first-run default.
     */
    public static String EVENT_CODE = "zptchp2022";
    public static final String PUSH_TOPIC = "a_zptchp2022";
    public static final String ASK_EVENT_CODE = "zptchp";

    public static final String BUGSENSE_API_KEY = "YOUR_MINT_API_KEY";
    public boolean updatePending = false;

    /**
     * Built with the default locale at class load and shared app-wide; SimpleDateFormat holds
     * mutable state, so concurrent use needs outside coordination.
     */
    public static SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE", Locale.getDefault());
    public static SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM", Locale.getDefault());
    public static SimpleDateFormat sdfFullDate = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

    /**
     * Scales decoded images exactly to the target view size; RGB_565 uses two bytes per pixel and
     * has no alpha.
     */
    public static DisplayImageOptions MapDisplayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    public static final DisplayImageOptions ImageDisplayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    @Override
    public void onCreate() {
        // Must run first so getAppContext and getAppDeviceId work for anything created below.
        mContext = this.getApplicationContext();

        EVENT_CODE = PreferenceManager.getDefaultSharedPreferences(this).getString("keyEventCode", EVENT_CODE);

        mConfAssetManager = new ConfAssetManager(this, getFilesDir().getPath(), EVENT_CODE);
        mConfAssetManager.initialize();

        super.onCreate();

        // Example: files dir /data/x/files with code zptchp2022 gives /data/x/files/zptchp2022,
        // and the data URL then ends in Data/zptchp2022/.
        mFilesRootDir = getFilesDir().getPath()+"/"+ EVENT_CODE;
        mDataManager = new ConfDataManager(this, mFilesRootDir, ROOT_DATA_URL+EVENT_CODE+"/", EVENT_CODE);

        Lingver.init(this, PreferenceManager.getDefaultSharedPreferences(this).getString("keyLanguage", getString(R.string.default_locale)));

        /* Universal ImageLoader Setup */
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // Crash reporting starts only if the data manager reports it enabled when the application
        // is created.
        if (mDataManager.isSendErrorsEnabled()) {
            Mint.initAndStartSession(this, BUGSENSE_API_KEY);
        }
    }

    public static Context getAppContext() {
        return mContext;
    }

    public void changeEventCode(String eventCode) {

        EVENT_CODE = eventCode;
        // commit writes synchronously, so the new code is saved before the paths change and the
        // next onCreate restores it.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyEventCode", EVENT_CODE).commit();

        mFilesRootDir = getFilesDir().getPath()+"/"+ EVENT_CODE;
        // The existing managers are repointed rather than rebuilt, so the objects already handed
        // out through the getters remain the ones in use.
        mDataManager.setPaths(mFilesRootDir, ROOT_DATA_URL+EVENT_CODE+"/", EVENT_CODE);
        mConfAssetManager.setEventCode(EVENT_CODE);

    }

    public ConfAssetManager getConfAssetManager() {
        return mConfAssetManager;
    }

    public ConfDataManager getDataManager() {
        return mDataManager;
    }

    public String getFilesRootDir() {
        return mFilesRootDir;
    }

    /**
     * Held only in memory, so a new process starts with false.
     */
    public void setUpdatePending(boolean isPending) {
        updatePending = isPending;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    public static String getAppDeviceId() {
        // Read once and cached; an empty result is read again on the next call.
        if (TextUtils.isEmpty(deviceId))
            deviceId = DeviceIdGenerator.readDeviceId(getAppContext());
        return deviceId;
    }

}

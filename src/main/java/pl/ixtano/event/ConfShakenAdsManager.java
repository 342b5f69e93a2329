/*
 * Remembers which ad IDs the user has marked as shaken for the current event code, in a set
 * mirrored into one ";"-joined preference string. setEventCode swaps the key and reloads the set,
 * and each change is committed synchronously.
 */
package pl.ixtano.event;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConfShakenAdsManager {
    private Set<String> mShakenAds;
    private static final String SEPARATOR = ";";
    private static final String PREF_SHAKED_ADS = "shakedAds";
    private String prefKey = PREF_SHAKED_ADS;
    private SharedPreferences mPrefs;

    public ConfShakenAdsManager(SharedPreferences prefs, String eventCode) {
        mPrefs = prefs;
        setEventCode(eventCode);
    }

    public void setEventCode(String eventCode) {
        prefKey = PREF_SHAKED_ADS + "-" + eventCode;
        loadShakenAdsFromString(mPrefs.getString(prefKey, ""));
    }

    private void loadShakenAdsFromString(String shakenAds) {
        // An ID containing ";" would come back as several IDs after reload.
        mShakenAds = new HashSet<String>(Arrays.asList(shakenAds.split(SEPARATOR)));
    }

    private void saveShakenAdsToPrefs() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(prefKey, TextUtils.join(SEPARATOR, mShakenAds));
        editor.commit();
    }

    public boolean isAdShaken(String adId) {
        return mShakenAds.contains(adId);
    }

    public void saveAd(String adId) {
        mShakenAds.add(adId);
        saveShakenAdsToPrefs();
    }

    public void forgetAd(String adId) {
        // Writes back only when the ID was in the set.
        if (mShakenAds.remove(adId))
            saveShakenAdsToPrefs();
    }

    /**
     * Exposes the live set, so outside changes are not saved to preferences.
     */
    public Set<String> getShakenAds() {
        return mShakenAds;
    }
}

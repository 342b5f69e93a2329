/*
 * Tracks which news IDs the user has read for the current event code, in a set mirrored into one
 * ";"-joined preference string. setEventCode changes the key and reloads the set from that key.
 */
package pl.ixtano.event;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ConfReadNewsManager {
    private Set<String> mReadNews;
    private static final String SEPARATOR = ";";
    private static final String PREF_READ_NEWS = "readNews";
    private String prefKey = PREF_READ_NEWS;
    private SharedPreferences mPrefs;

    public ConfReadNewsManager(SharedPreferences prefs, String eventCode) {
        mPrefs = prefs;
        setEventCode(eventCode);
    }

    public void setEventCode(String eventCode) {
        prefKey = PREF_READ_NEWS + "-" + eventCode;
        loadReadNewsFromString(mPrefs.getString(prefKey, ""));
    }

    private void loadReadNewsFromString(String readNews) {
        mReadNews = new HashSet<String>(Arrays.asList(readNews.split(SEPARATOR)));
    }

    private void saveReadNewsToPrefs() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(prefKey, TextUtils.join(SEPARATOR, mReadNews));
        editor.commit();
    }

    /**
     * True if any given ID is missing from the read set. An empty collection gives false.
     */
    public boolean hasUnreadNews(Collection<String> news) {
        return !mReadNews.containsAll(news);
    }

    /**
     * Replaces the whole read set with the given IDs, so read marks for IDs not passed in are
     * dropped, then commits at once.
     */
    public void saveReadNews(Collection<String> news) {
        mReadNews.clear();
        mReadNews.addAll(news);
        saveReadNewsToPrefs();
    }

    public Set<String> getReadNews() {
        return mReadNews;
    }
}

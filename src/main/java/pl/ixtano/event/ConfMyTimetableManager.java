/*
 * Holds the IDs of sessions the user saved, in memory as a set, and mirrors them into a single
 * preference string per event code, joined with ";". setEventCode switches the key and reloads the
 * set, and each change is committed synchronously.
 */
package pl.ixtano.event;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ConfMyTimetableManager {
    private Set<String> mSavedSessions;
    private static final String SEPARATOR = ";";
    private static final String PREF_SAVED_SESSIONS = "savedSessions";
    private String prefKey = PREF_SAVED_SESSIONS;
    private SharedPreferences mPrefs;

    public ConfMyTimetableManager(SharedPreferences prefs, String eventCode) {
        mPrefs = prefs;
        setEventCode(eventCode);
    }

    public void setEventCode(String eventCode) {
        prefKey = PREF_SAVED_SESSIONS + "-" + eventCode;
        loadSavedSessionsFromString(mPrefs.getString(prefKey, ""));
    }

    private void loadSavedSessionsFromString(String sessions) {
        // IDs must not contain ";", or they split into several entries on reload. An empty stored
        // string loads as a set with one empty entry.
        mSavedSessions = new HashSet<String>(Arrays.asList(sessions.split(SEPARATOR)));
    }

    private void saveSavedSessionsToPrefs() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(prefKey, TextUtils.join(SEPARATOR, mSavedSessions));
        editor.commit();
    }

    public boolean isSessionSaved(String sessionId) {
        return mSavedSessions.contains(sessionId);
    }

    public void saveSession(String sessionId) {
        mSavedSessions.add(sessionId);
        saveSavedSessionsToPrefs();
    }

    public void forgetSession(String sessionId) {
        // Preferences are rewritten only when the ID was actually present.
        if (mSavedSessions.remove(sessionId))
            saveSavedSessionsToPrefs();
    }

    /**
     * Returns the live set, so callers that change it change the manager's state without saving
     * it.
     */
    public Set<String> getSavedSessions() {
        return mSavedSessions;
    }
}

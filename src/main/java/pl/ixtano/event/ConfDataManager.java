/*
 * Keeps one conference event loaded from a JSON file under a local root directory and keeps that
 * file and its asset files in step with the server. The update method chains three asynchronous
 * requests (version, event JSON, file list), then downloads missing assets, deletes stale ones,
 * reloads the event and reports one status to the caller. Read methods go through getEvent, which
 * parses the file lazily and caches the result in the event field. Per-event user state (saved
 * sessions, read news, shaken ads) is handed to three managers that share one SharedPreferences
 * and are keyed by the event code.
 */
package pl.ixtano.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import pl.ixtano.event.data.Data;
import pl.ixtano.event.data.DataEntry;
import pl.ixtano.event.data.Day;
import pl.ixtano.event.data.Event;
import pl.ixtano.event.data.FilesWrapper;
import pl.ixtano.event.data.Link;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.data.SessionList;
import pl.ixtano.event.data.Version;
import pl.ixtano.event.data.VersionWrapper;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.IO;
import pl.ixtano.util.UITools;

import timber.log.Timber;

public class ConfDataManager {
    public Event event;
    public Context context;
    private SharedPreferences mPrefs;
    private static final String TAG = "ConfDataManager";
    public static final String PREF_UPDATE_ONLY_WIFI = "keyUpdateOnlyWiFi";
    private static final String PREF_UPDATE_FREQUENCY = "keyUpdateFrequency";
    private static final String PREF_ID_LAST_UPDATE = "lastUpdate";
    private static final String PREF_DATA_VERSION = "dataVersion";
    private String mRootDir;
    private String mFilesRootDir;
    private String mFilesRootUrl;
    private String mJsonRootDir;
    private String mEventJSONFilePath;
    private String mAbstractsRootUrl;
    private ConfMyTimetableManager mTimetableManager = null;
    private ConfReadNewsManager mReadNewsManager = null;
    private ConfShakenAdsManager mShakenAdsManager = null;

    /**
     * setPaths runs before the three managers exist, so its null-guarded calls do nothing here and
     * each manager gets the event code from its own constructor. getEvent reads the JSON file
     * before mPrefs is set, which works because parsing does not touch preferences.
     */
    public ConfDataManager(Context context, String rootDir, String rootUrl, String eventCode) {
        this.context = context;
        setPaths(rootDir, rootUrl, eventCode);
        event = getEvent();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mTimetableManager = new ConfMyTimetableManager(mPrefs, eventCode);
        mReadNewsManager = new ConfReadNewsManager(mPrefs, eventCode);
        mShakenAdsManager = new ConfShakenAdsManager(mPrefs, eventCode);
    }

    /**
     * rootUrl is joined with no separator, so it must end in "/"; for example a rootUrl ending in
     * "/" gives an assets root ending in "Assets/". Changing paths leaves the cached event in
     * place, because getEvent only reads the file while event is null.
     */
    public void setPaths(String rootDir, String rootUrl, String eventCode) {
        mRootDir = rootDir;
        mFilesRootDir = rootDir + "/files";
        mFilesRootUrl = rootUrl + "Assets/";
        mAbstractsRootUrl = rootUrl + "Abstracts/";
        mJsonRootDir = rootDir + "/json";
        mEventJSONFilePath = mJsonRootDir + "/event.json";
        if (mTimetableManager != null)
            mTimetableManager.setEventCode(eventCode);
        if (mReadNewsManager != null)
            mReadNewsManager.setEventCode(eventCode);
        if (mShakenAdsManager != null)
            mShakenAdsManager.setEventCode(eventCode);
    }

    public boolean isSendErrorsEnabled() {
        return mPrefs.getBoolean("keySendErrors", true);
    }

    /**
     * The frequency is stored as a string and parsed in base 10, so a non-numeric value throws
     * NumberFormatException. 0 means never and 1 means always. Any other value is compared with
     * the milliseconds since the last saved update; with no saved time (0) the elapsed value is
     * the whole current epoch time, so an update is due.
     */
    public boolean isTimeForUpdate() {
        long lastUpdate = mPrefs.getLong(PREF_ID_LAST_UPDATE, 0);
        long updateFrequency = Long.parseLong(mPrefs.getString(PREF_UPDATE_FREQUENCY, "1"), 10);
        Log.i(TAG, "Update frequency: " + updateFrequency);
        if (updateFrequency == 0)
            return false;
        if (updateFrequency == 1)
            return true;
        return (new Date().getTime() - lastUpdate) > updateFrequency;
    }

    /**
     * commit writes synchronously. update calls this on every successful version response, even
     * when no fetch follows.
     */
    public void saveUpdateTime() {
        mPrefs.edit().putLong(PREF_ID_LAST_UPDATE, new Date().getTime()).commit();
    }

    /**
     * A missing or zero server version, or no stored version, forces an update. Otherwise only a
     * strictly newer number counts: stored 5 and server 5 gives false, server 6 gives true.
     */
    public boolean isUpdateNeeded(Version version) {
        if (version == null || version.version == 0)
            return true;
        int dataVersion = mPrefs.getInt(PREF_DATA_VERSION, 0);
        if (dataVersion == 0)
            return true;
        return version.version > dataVersion;
    }

    protected void saveVersion(int version) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_DATA_VERSION, version);
        editor.commit();
    }

    /**
     * Every path ends by dismissing pd and, if onCompleted is set, calling it exactly once with
     * ERROR, UPTODATE or the download status. The path fields and the event field belong to this
     * instance, while time, version and news checks go through dataManager.
     */
    public void update(final ConfDataManager dataManager, Context context, final ProgressDialog pd, final ITaskCompleted onCompleted, final boolean analyseVersion) {
        ConfRestClient.getVersion(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                dataManager.saveUpdateTime();
                final Version version = VersionWrapper.fromJson(json);
                // If analyseVersion is false, a full fetch happens whatever the version. A null
                // version (an empty or unreadable answer) also fetches, and is not saved.
                if (!analyseVersion || dataManager.isUpdateNeeded(version)) {
                    if (pd != null)
                        pd.show();
                    // The progress dialog is shown only once a full fetch has been chosen, so an
                    // up-to-date check never flashes it.
                    ConfRestClient.getEvent(new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String eventJSON) {
                            if (TextUtils.isEmpty(eventJSON)) {
                                UITools.safelyDismissDialog(pd);
                                if (onCompleted != null)
                                    onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                                return;
                            }
                            try {
                                // The new event JSON is written before the file list is fetched.
                                // If a later step fails, the file on disk is already new while the
                                // event in memory stays old until it is reloaded.
                                IO.saveText(eventJSON, new File(mEventJSONFilePath));
                                ConfRestClient.getFiles(new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String filesJSON) {
                                        final List<Link> normalFiles = FilesWrapper.fromJson(filesJSON).files;
                                        File filesRoot;

                                        final ArrayList<File> toDelete = new ArrayList<File>();

                                        // Each local file under the files root is matched by its
                                        // path relative to that root against the server list. For
                                        // example, if the server lists "img/a.png" and the disk
                                        // holds "img/a.png" and "old.pdf", only "old.pdf" is
                                        // marked for deletion.
                                        filesRoot = new File(mFilesRootDir);
                                        if (filesRoot.exists()) {
                                            for (File file : IO.getFiles(filesRoot)) {
                                                String relativePath = file.getAbsolutePath().replace(mFilesRootDir + "/", "");
                                                boolean hasIt = false;
                                                for (Link f : normalFiles) {
                                                    if (f.url.equals(relativePath)) {
                                                        hasIt = true;
                                                        break;
                                                    }
                                                }
                                                if (!hasIt)
                                                    toDelete.add(file);
                                            }
                                        } else
                                            filesRoot.mkdirs();
                                        List<String> filesToDownload = new ArrayList<String>();
                                        // Only entries with no local file are queued, so an
                                        // existing file with the same path is kept whatever its
                                        // content. Entries whose resolved path falls outside the
                                        // files root are skipped.
                                        for (Link f : normalFiles) {
                                            File file = new File(mFilesRootDir + "/" + f.url);
                                            if (!isInsideFilesRoot(file))
                                                continue;
                                            if (!file.exists())
                                                filesToDownload.add(mFilesRootUrl + f.url);
                                        }
                                        DownloadTask task = new DownloadTask(mFilesRootDir, new ITaskCompleted() {
                                            @Override
                                            public void onTaskCompleted(Status status) {
                                                // Stale files are deleted only after the downloads
                                                // finish, so they stay available during the
                                                // download.
                                                for (File file : toDelete)
                                                    file.delete();
                                                try {
                                                    // The event is reparsed from the freshly saved file.
                                                    // A parse or read error ends the update with ERROR,
                                                    // and the version is then not saved.
                                                    event = getEventWithException();
                                                } catch (JsonSyntaxException e) {
                                                    e.printStackTrace();
                                                    UITools.safelyDismissDialog(pd);
                                                    if (onCompleted != null)
                                                        onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                                                    return;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    UITools.safelyDismissDialog(pd);
                                                    if (onCompleted != null)
                                                        onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                                                    return;
                                                }
                                                // A failed download keeps the old version, so the
                                                // missing files are fetched next time.
                                                if (version != null && status == Status.SUCCESS)
                                                    dataManager.saveVersion(version.version);
                                                // The news module's wobble flag is recomputed from
                                                // the new news IDs, so it reflects any news the user
                                                // has not yet read.
                                                ModuleBag module = dataManager.getNews();
                                                Data data = dataManager.getData();
                                                if (data != null && data.newsList != null && module != null)
                                                    module.wobble = dataManager.hasUnreadNews(data.newsList.getIds());
                                                UITools.safelyDismissDialog(pd);
                                                if (onCompleted != null)
                                                    onCompleted.onTaskCompleted(status);
                                            }
                                        });
                                        task.execute(filesToDownload.toArray(new String[]{}));
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Timber.e(throwable);
                                        UITools.safelyDismissDialog(pd);
                                        if (onCompleted != null)
                                            onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                                    }
                                });
                            } catch (IOException e) {
                                Timber.e(e);
                                UITools.safelyDismissDialog(pd);
                                if (onCompleted != null)
                                    onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Timber.e(throwable);
                            UITools.safelyDismissDialog(pd);
                            if (onCompleted != null)
                                onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
                        }
                    });

                } else {
                    UITools.safelyDismissDialog(pd);
                    if (onCompleted != null)
                        onCompleted.onTaskCompleted(ITaskCompleted.Status.UPTODATE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Timber.e(throwable);
                UITools.safelyDismissDialog(pd);
                if (onCompleted != null)
                    onCompleted.onTaskCompleted(ITaskCompleted.Status.ERROR);
            }
        });
    }

    /**
     * Removes the whole root directory, including the event JSON and all assets. The cached event
     * field is left as it is.
     */
    public void clearStorage() {
        IO.delete(new File(mRootDir));
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The trailing separator stops a
     * sibling such as "files2/x" from matching the "files" root. If the path cannot be resolved,
     * the IOException counts as outside, so the entry is skipped.
     */
    private boolean isInsideFilesRoot(File file) {
        try {
            String base = new File(mFilesRootDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The parsed event is post-processed in a fixed order: hidden and unknown entries are removed,
     * ads are detached into their own fields, settings and the optional event selector are added,
     * and sortModules runs last so the added modules are included in the sort. A null parse result
     * is returned unchanged.
     */
    private Event getEventWithException() throws JsonSyntaxException, IOException {
        Event event = Event.fromJSONFile(mEventJSONFilePath);
        if (event != null) {
            event.removeHiddenAndUnknown();
            event.ads = event.detachAds();
            event.resAds = event.detachResAds();
            event.addSettings("settings");
            if (event.hasEventList())
                event.addEventSelector(context.getString(R.string.events), context.getString(R.string.eventsTitle));
            event.sortModules();
        }
        return event;
    }

    /**
     * Errors are only logged and null is returned. Because event stays null, the next call tries
     * the file again.
     */
    public Event getEvent() {
        if (event == null)
            try {
                event = getEventWithException();
            } catch (JsonSyntaxException e) {
                Timber.e(e);
            } catch (IOException e) {
                Timber.e(e);
            }
        return event;
    }

    /**
     * Returns an empty list rather than null when no event is loaded, so callers can iterate
     * directly.
     */
    public List<ModuleBag> getModules() {
        Event event = getEvent();
        if (event == null)
            return new ArrayList<ModuleBag>();
        return event.getModules();
    }

    public Data getData() {
        Event event = getEvent();
        if (event == null)
            return new Data();
        return event.getData();
    }

    /**
     * The null check only matters if the event itself yields null data, since getData() falls back
     * to an empty Data.
     */
    public <T extends DataEntry> ArrayList<T> getData(Class<T> theClass) {
        Data data = getData();
        if (data == null)
            return null;
        return data.get(theClass);
    }

    public boolean hasEventList() {
        Event event = getEvent();
        if (event == null)
            return false;
        return event.hasEventList();
    }

    public boolean hasAbstracts() {
        Event event = getEvent();
        if (event == null)
            return false;
        return event.hasAbstracts();
    }

    public boolean hasAbstractModule() {
        Event event = getEvent();
        if (event == null)
            return false;
        return event.hasAbstractModule();
    }

    public String getAbstractUrl(String url) {
        return mAbstractsRootUrl + url;
    }

    /**
     * Returns the first news module in module order, or null if there is none. getProgram and
     * getMap below follow the same rule for their module kinds.
     */
    public ModuleBag getNews() {
        List<ModuleBag> modules = getModules();
        if (modules != null && !modules.isEmpty())
            for (ModuleBag module : modules)
                if (module.isNews())
                    return module;
        return null;
    }

    public ModuleBag getProgram() {
        List<ModuleBag> modules = getModules();
        if (modules != null && !modules.isEmpty())
            for (ModuleBag module : modules)
                if (module.isProgram())
                    return module;
        return null;
    }

    public ProgramSettings getProgramSettings() {
        ModuleBag module = getProgram();
        if (module == null)
            return null;
        if (!module.hasProgramSettings())
            return null;
        return module.programSettings;
    }

    public ModuleBag getMap() {
        List<ModuleBag> modules = getModules();
        if (modules != null && !modules.isEmpty())
            for (ModuleBag module : modules)
                if (module.isMap())
                    return module;
        return null;
    }

    public ModuleBag getAds() {
        Event event = getEvent();
        if (event == null)
            return null;
        return event.ads;
    }

    public ModuleBag getResAds() {
        Event event = getEvent();
        if (event == null)
            return null;
        return event.resAds;
    }

    public boolean isSessionSaved(String sessionId) {
        return mTimetableManager.isSessionSaved(sessionId);
    }

    public void saveSession(String sessionId) {
        mTimetableManager.saveSession(sessionId);
    }

    public void forgetSession(String sessionId) {
        mTimetableManager.forgetSession(sessionId);
    }

    /**
     * Sessions are copied so that renumbering col does not change the shared event data.
     */
    public SessionList getSavedSessions(boolean compactColumns) {
        SessionList result = new SessionList();
        Data data = getData();
        if (data == null)
            return result;
        Set<String> ids = mTimetableManager.getSavedSessions();
        List<Session> sessions = data.getByIds(ids, Session.class);
        for (Session session : sessions)
            result.add(Session.copy(session));
        if (!compactColumns || result.isEmpty())
            return result;
        // renumber the columns of each day so that they are consecutive
        SessionList compacted = new SessionList();
        // Within each program day, sessions are grouped by col in ascending order and renumbered
        // from 0. For example, columns 2, 5 and 5 become 0, 1 and 1. Only sessions that fall in a
        // program day reach the compacted list.
        for (Day day : getProgram().dayList) {
            SessionList dayList = data.getSessionsByDay(result, day, false);
            int index = 0;
            TreeMap<Integer, SessionList> sessionMap = new TreeMap<Integer, SessionList>();
            for (Session session : dayList) {
                if (!sessionMap.containsKey(session.col)) {
                    sessionMap.put(session.col, new SessionList());
                }
                sessionMap.get(session.col).add(session);
            }
            for (int col : sessionMap.keySet()) {
                for (Session session : sessionMap.get(col)) {
                    session.col = index;
                    compacted.add(session);
                }
                index++;
            }
        }
        return compacted;
    }

    public boolean hasUnreadNews(Collection<String> news) {
        return mReadNewsManager.hasUnreadNews(news);
    }

    public void saveReadNews(Collection<String> news) {
        mReadNewsManager.saveReadNews(news);
    }

    public Set<String> getReadNews() {
        return mReadNewsManager.getReadNews();
    }

    /**
     * With show false, the program's own day list is returned rather than a copy. With show true,
     * only days that have sessions between their from and to times are kept.
     */
    public ArrayList<Day> getProgramDays(boolean show) {
        ArrayList<Day> result = new ArrayList<Day>();
        ModuleBag program = getProgram();
        if (program == null || program.dayList == null || program.dayList.isEmpty())
            return result;
        if (!show)
            return program.dayList;
        Data data = getData();
        if (data == null)
            return result;

        for (Day day : program.dayList) {
            boolean hasSessions = data.hasSessionsByDay(day.from.getTime(), day.to.getTime(), true);
            if (hasSessions)
                result.add(day);
        }
        return result;
    }

    public boolean isAdShaken(String adId) {
        return mShakenAdsManager.isAdShaken(adId);
    }

    public void saveAdAsShaken(String adId) {
        mShakenAdsManager.saveAd(adId);
    }

    public void forgetAdAsShaken(String adId) {
        mShakenAdsManager.forgetAd(adId);
    }
}

/*
 * Opens a web form where a user can send a question about a lecture, optionally addressed to one
 * lecturer. The first ask overload picks the lecturer, from a list dialog when there are several.
 * The second collects the sender's name and email when the program settings require them, asking
 * in a dialog only if a required value is not yet stored in the default shared preferences. The
 * third builds a tag from the event, session, lecture and lecturer ids and opens the form in
 * WebViewActivity, passing the tag, name and email as query parameters.
 */
package pl.ixtano.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.Locale;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Lecture;
import pl.ixtano.event.data.Person;
import pl.ixtano.event.data.ProgramSettings;
import pl.ixtano.event.data.Session;
import pl.ixtano.event.zptchp.BuildConfig;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.UITools;

/**
 * Pomocnik od pytań do prelegentów.
 */
public class AskHelper {
    /**
     * Both keys live in the app's default shared preferences, so a name or email entered once is
     * reused for every later question.
     */
    private static final String KEY_EMAIL = "keyEmail";
    private static final String KEY_NAME = "keyUserName";

    public static String getName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NAME, null);
    }

    public static void saveName(Context context, String name) {
        // commit() writes synchronously, and its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_NAME, name).commit();
    }

    public static String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_EMAIL, null);
    }

    public static void saveEmail(Context context, String email) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_EMAIL, email).commit();
    }

    public static void ask(final Activity activity, final Session session, final Lecture lecture,final ProgramSettings programSettings) {
        if (activity == null)
            return;
        if (lecture == null)
            return;

        // Build-time switch: when off, the question goes to the whole lecture and person stays
        // null, so no lecturer id is added to the tag.
        if (BuildConfig.USE_ASK_LECTURER) {
            // A lecture without lecturers ends silently here, and no form is opened.
            if (lecture.lecturers == null || lecture.lecturers.isEmpty())
                return;

            if (lecture.lecturers.size() > 1) {
                final TwoLineAdapter adapter = new TwoLineAdapter(activity, R.layout.listview_row_content,
                        TwoLineConverter.fromLecturers(lecture.lecturers), true);
                final ListDialog ld = new ListDialog(activity, activity.getString(R.string.ask_question_lecturer_title));
                ld.setListAdapter(adapter);
                ld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list dialog is dismissed first so it does not stay behind the name
                        // and email dialog or the web view.
                        UITools.safelyDismissDialog(ld);

                        @SuppressWarnings("rawtypes")
                        TwoLineAdapter.TwoLine item = (TwoLineAdapter.TwoLine) parent.getAdapter().getItem(position);

                        // The cast relies on every row's tag holding that row's lecturer Person.
                        Person person = (Person) item.tag;

                        ask(activity, session, lecture, person,programSettings);
                    }
                });
                ld.show();
            } else {
                Person person = lecture.lecturers.get(0);


                ask(activity, session, lecture, person, programSettings);
            }
        } else {
            ask(activity, session, lecture, null,programSettings);
        }
    }

    public static void ask(final Activity activity, final Session session, final Lecture lecture, final Person person, final ProgramSettings programSettings) {
        if (activity == null)
            return;
        if (session == null)
            return;
        if (lecture == null)
            return;

        String name = getName(activity);
        String email = getEmail(activity);

        // && binds tighter than ||, so this reads A || (B && C). For example, with only the name
        // required and "Ann" already stored, B and C are both true and the form opens at once;
        // with the name required but none stored, the dialog below is shown.
        if ((!programSettings.useAskRequireEmail) && (!programSettings.useAskRequireName) ||//Nie pytamy o mail i nazwe nadawcy pytania
                (!programSettings.useAskRequireName || !TextUtils.isEmpty(name)) &&//Nazwa nadawcy niewymagana albo juz podana
                        (!programSettings.useAskRequireEmail || !TextUtils.isEmpty(email))) {
            ask(activity, session, lecture, person, name, email);
            return;
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_name_email, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(v);

        final EditText txtName = (EditText) v.findViewById(R.id.txtName);
        final EditText txtEmail = (EditText) v.findViewById(R.id.txtEmail);

        txtName.setText(name);
        txtEmail.setText(email);
        // Only the fields the settings require are shown, pre-filled with the stored values.
        txtName.setVisibility(programSettings.useAskRequireName?View.VISIBLE:View.GONE);
        txtEmail.setVisibility(programSettings.useAskRequireEmail?View.VISIBLE:View.GONE);

        builder.setTitle(R.string.ask_question_user_info_title).setCancelable(false)
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        if(activity==null) {
                            return;
                        }
                        String name = txtName.getText().toString();
                        String email = txtEmail.getText().toString();

                        if (!TextUtils.isEmpty(name))
                            name = name.trim();
                        if (!TextUtils.isEmpty(email))
                            email = email.trim();

                        // The trimmed values are stored even when empty, then read back from
                        // preferences, so the form gets exactly what was saved.
                        saveName(activity, name);
                        saveEmail(activity, email);

                        ask(activity, session, lecture, person, getName(activity), getEmail(activity));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    public static void ask(Activity activity, Session session, Lecture lecture, Person person, String name, String email) {
        if (activity == null)
            return;
        if (session == null)
            return;
        if (lecture == null)
            return;

        // The parts are joined as strings with no separator; for example, session id 3 and lecture
        // id 12 add "312" after the event code.
        String tag = ConfApplication.ASK_EVENT_CODE;
        tag += session.id;
        tag += lecture.id;
        if (person != null)
            tag += person.id;

        // Null values become empty strings, so the fromName and fromEmail parameters are always
        // present, possibly with empty values.
        name = name == null ? "" : name;
        email = email == null ? "" : email;

        // The first path segment is the device's language code, such as "pl", followed by
        // Questions/Edit, and Uri.Builder encodes the query values.
        WebViewActivity.startActivity(activity, Uri.parse("https://ask.example/").buildUpon()
                .appendPath(Locale.getDefault().getLanguage())
                .appendPath("Questions")
                .appendPath("Edit")
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("fromName", name)
                .appendQueryParameter("fromEmail", email)
                .build(), false);
    }
}

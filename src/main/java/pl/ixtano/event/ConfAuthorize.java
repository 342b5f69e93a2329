/*
 * Keeps the authorized flag in the SharedPreferences the caller passes, checks a service password
 * locally against a stored hash, and sends a password to the server for authorization. authorize
 * blocks the UI with a non-cancelable progress dialog until the server answers, dismisses it on
 * both outcomes, and reports SUCCESS, WRONG_PASSWORD or ERROR through the callback. It does not
 * store the flag itself; the caller does that with saveAuthorized.
 */
package pl.ixtano.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.loopj.android.http.TextHttpResponseHandler;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import cz.msebera.android.httpclient.Header;

import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.UITools;

/**
 * Klasa udostępniająca metody do autoryzowania na stronie konfiguracyjnej.
 */
public class ConfAuthorize {
    private static final String PREF_ID_IS_AUTHORIZED = "isAuthorized";

    public static boolean isAuthorized(SharedPreferences pref) {
        // Defaults to false when nothing has been saved yet.
        return pref.getBoolean(PREF_ID_IS_AUTHORIZED, false);
    }

    public static void saveAuthorized(SharedPreferences pref, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_ID_IS_AUTHORIZED, value);
        editor.commit();
    }

    /**
     * True for the service password in any letter case. The app holds only its salted PBKDF2
     * hash, so the password can't be read from the app's resources.
     */
    public static boolean isServicePassword(Context context, String password) {
        try {
            // Locale.ROOT lowercases with language-neutral rules, so "Secret" and "SECRET" give
            // the same key on any device locale. The key is derived with 10000 iterations and has
            // 256 bits (32 bytes).
            PBEKeySpec spec = new PBEKeySpec(password.toLowerCase(Locale.ROOT).toCharArray(),
                    context.getString(R.string.service_password_salt).getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // The expected hash is stored Base64-encoded in a string resource.
            // MessageDigest.isEqual compares the arrays and returns false when their lengths
            // differ.
            return MessageDigest.isEqual(hash, Base64.decode(context.getString(R.string.service_password_hash), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or invalid key spec counts as a wrong password, not an error.
            return false;
        }
    }

    /**
     * Autoryzuj użytkownika.
     */
    public static boolean authorize(final Context context, String password, final ITaskCompleted onComplete) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setTitle(context.getString(R.string.please_wait));
        pd.setMessage(context.getString(R.string.authorize_progress_message));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();

        ConfRestClient.getAuthorize(password, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                UITools.safelyDismissDialog(pd);

                if (onComplete != null) {

                    // Only the exact body "true" counts as success. Any other body, such as "True"
                    // or "false", is reported as a wrong password.
                    onComplete.onTaskCompleted(responseString.equals("true") ? ITaskCompleted.Status.SUCCESS : ITaskCompleted.Status.WRONG_PASSWORD);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                throwable.printStackTrace();
                UITools.safelyDismissDialog(pd);
                // Transport or HTTP failures are reported as ERROR, which keeps them apart from a
                // rejected password.
                if (onComplete != null)
                    onComplete.onTaskCompleted(ITaskCompleted.Status.ERROR);
            }
        });

        return false;
    }

}

/*
 * Shows a long toast explaining why an image failed to load. The text is a localized string
 * resource chosen by the failure's type: I/O, decoding, network denied, out of memory or unknown.
 */
package pl.ixtano.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;

import pl.ixtano.event.zptchp.R;

public class UILHelper {

	public static void handleImageLoadingFailed(final String imageUri, final View view, final FailReason failReason, final Context context) {
		String message = null;
        switch (failReason.getType()) {
            case IO_ERROR:
                message = context.getString(R.string.uil_error_io);
                break;
            case DECODING_ERROR:
                message = context.getString(R.string.uil_error_decode);
                break;
            case NETWORK_DENIED:
                message = context.getString(R.string.uil_error_network);
                break;
            case OUT_OF_MEMORY:
                message = context.getString(R.string.uil_error_memory);
                break;
            case UNKNOWN:
                message = context.getString(R.string.uil_error_unknown);
                break;
        }
        // Toast.makeText needs a thread with a looper, so this must be called from one, typically
        // the UI thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}	
	
}

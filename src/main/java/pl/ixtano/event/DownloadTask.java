/*
 * Downloads each URL given to execute on a background thread and saves it under mDestDir as the
 * name returned by IO.getFileName. The result goes to the optional listener on the UI thread as
 * SUCCESS or ERROR.
 */
package pl.ixtano.event;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import pl.ixtano.util.IO;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private ITaskCompleted onTaskCompletedListener;
    private String mDestDir;

    public DownloadTask(String destDir, ITaskCompleted onTaskCompletedListener) {
        this.mDestDir = destDir;
        this.onTaskCompletedListener = onTaskCompletedListener;
    }

    @Override
    protected Boolean doInBackground(String... sUrls) {
        try {
            // The URLs are handled one after another, and the first exception ends the whole task.
            // Files already saved stay on disk, and files with the same name are overwritten.
            for(String sUrl : sUrls) {
                String filePath = mDestDir+"/"+IO.getFileName(sUrl);
                URL url = new URL(sUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(filePath)) {
                    IO.copyFile(input, output);

                    output.flush();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        } catch (IOException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null listener is allowed, and the result is then only dropped.
        if(onTaskCompletedListener != null)
            onTaskCompletedListener.onTaskCompleted(result ? ITaskCompleted.Status.SUCCESS : ITaskCompleted.Status.ERROR);
        super.onPostExecute(result);
    }
}

package pl.ixtano.event;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.ixtano.util.IO;

import timber.log.Timber;

/**
 * Keeps event data under rootDir/eventCode and fills it from the APK assets the first time.
 */
public class ConfAssetManager {



    public Context context;
    private String mRootDir  ;
    private String mEventCode;

    /**
     * @param rootDir base directory
     * @param eventCode name of the event's directory
     */
    public ConfAssetManager(final Context context,final String rootDir,final String eventCode) {
        this.context = context ;
        setPaths(rootDir);
        setEventCode(eventCode);

    }

    public void setPaths(final String rootDir) {
        mRootDir = rootDir;
    }

    public void setEventCode(final String eventCode) {
        mEventCode = eventCode;
    }

    /**
     * Copies the assets only when the event directory does not exist. An IOException is printed,
     * and the directory is removed again, so the next start copies them anew.
     */
    public void initialize() {

        if(isAssetsMissing()) {
            try {
                spawnInitialDataFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
                IO.delete(new File(getRootDir()));
            }
        }

    }

    public String getRootDir () {
        return mRootDir+"/"+mEventCode;
    }

    /**
     * Checks only that the directory exists, so a partly finished copy still counts as present.
     */
    private Boolean isAssetsMissing(){
        return !new File(getRootDir()).exists();
    }

    private void spawnInitialDataFromAssets() throws IOException  {
        copyFromAssets("/json");
        copyFromAssets("/files");
        copyFromAssets("/conf_static");
    }

    /**
     * Copies the files listed directly under eventCode plus subDir into the same sub-path of the root
     * dir, creating the directory first. Subfolders are not walked.
     */
    private void copyFromAssets(String subDir) throws IOException {
        String assetsPath = mEventCode + subDir;

        String fileNames[] = context.getAssets().list(assetsPath);
        if(fileNames==null){
            return;
        }
        for (String fileName: fileNames)
        {
            String assetPath = assetsPath+"/"+fileName;
            String toPath = getRootDir() + subDir + "/" + fileName;
            String dirPath = getRootDir() + subDir;

            File dir = new File(dirPath);
            if (!dir.exists())
                dir.mkdirs();

            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(toPath)) {
                IO.copyFile(in,out);
            }

            Timber.d("File copied from "+assetPath+" to "+toPath);

        }
    }


    public Uri getFilesUri(final String path){
        return Uri.parse(getFilePath("files",path));
    }

    /**
     * Builds rootDir/eventCode/subject/path; for example "files" and "a.pdf" give
     * rootDir/eventCode/files/a.pdf.
     */
    public String getFilePath(final String subject,final String path) {
        return getRootDir()+"/"+subject+"/"+ path;
    }
}

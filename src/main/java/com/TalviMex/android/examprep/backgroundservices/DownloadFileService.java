/*
 * Downloads one file from a link into a per-user folder on app-specific external storage while a
 * horizontal progress dialog shows percent and size. When finished it opens the file; otherwise it
 * deletes the partial file. execute takes the link and the file name: doInBackground streams the
 * body in 4 KB chunks and publishes a percentage, onProgressUpdate shows bytes read against the
 * total, and onPostExecute judges success only by whether the dialog's progress reached 100. The
 * link, file name, context and current file path are static, so every instance shares them. An
 * optional DownloadComplete listener is told when a download completes.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {
    public static String url;
    public static String fileName;
    static Context mContext;
    double total, fileLength;
    ProgressDialog pd;
    String path;
    String size_str;
    static String currentFileName = "";
    DownloadComplete downloadComplete;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    String ttaken;

    /**
     * The target folder is storageDir plus the user id from preferences, and it is passed to
     * dirChecker before any download starts.
     */
    public DownloadFileService(Context mContext) {
        DownloadFileService.mContext = mContext;
        pd = new ProgressDialog(mContext);
        pd = new ProgressDialog(mContext);
        this.path = storageDir(mContext) + SharedPrefManager.getPrefVal(mContext, "user_id") + "/";
        CommonUtilities.dirChecker(path);
    }

    /**
     * The folder that downloads are saved under, before the user id folder. The package name is
     * appended right after the external files dir with no separator. For example, ".../files"
     * becomes ".../filescom.x/files/".
     */
    public static String storageDir(Context context) {
        return context.getExternalFilesDir(null) + context.getApplicationContext().getPackageName() + "/files/";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        // strings[0] is the link and strings[1] the file name within the user's folder.
        url = strings[0];
        downloadfiles(strings);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // Completion is judged from the dialog's progress: 100 notifies the listener and opens the
        // file, while anything less deletes the file at currentFileName if it exists.
        if (pd.getProgress() == 100) {
            if (downloadComplete != null) {
                downloadComplete.changeIcon(true);
            }
            CommonUtilities.openFile(mContext, currentFileName);
        } else {
            try {
                File filedelete = new File(currentFileName);
                if (filedelete.exists()) {
                    filedelete.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void downloadfiles(String[] strings) {
        InputStream input = null;
        OutputStream output = null;
        // Cleared first, so a download that fails before its file is named (storage not writable,
        // bad link, no connection) never makes onPostExecute delete an earlier file.
        currentFileName = "";
        try {
            // If storage is not writable, nothing is downloaded.
            if (!externalStorageCheck()) {
                return;
            }

            URL url = new URL(strings[0]);
            // The length is read from one connection and the data from a second one opened by
            // openStream. A length of -1 means the server sent none.
            int contentLength = url.openConnection().getContentLength();
            fileLength = contentLength;
            size_str = formatter(fileLength);
            input = new BufferedInputStream(url.openStream());
            fileName = strings[1];
            output = new FileOutputStream(path + fileName);
            CommonUtilities._Log(CommonUtilities.logs.e, "filename service", path + fileName);
            currentFileName = path + fileName;
            byte[] data = new byte[4096];
            total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // The percentage is bytes read times 100 over the length. For a 2,097,152-byte
                // file, 1,048,576 bytes read gives 50.
                publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // When the length was unknown, 100 is published after the copy so onPostExecute still
            // sees a finished download.
            if (contentLength <= 0) {
                publishProgress(100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The streams are closed again here so that an exception during the copy does not
            // leave them open.
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        pd.setProgress(progress[0]);
        String formatted = formatter(total);
        pd.setMessage("Downloading...\n" + formatted + " of " + size_str);
    }

    /**
     * Sizes above 1 MiB print in MB and the rest in KB, with up to two decimals. For example,
     * 1,572,864 gives 1.5 MB and 512,000 gives 500 KB, while exactly 1,048,576 gives 1024 KB
     * because the comparison is strict.
     */
    protected String formatter(double data) {
        double mb = 1048576;
        double kb = 1024;
        String format = "###.##";
        DecimalFormat df = new DecimalFormat(format);
        if (data > mb) {
            return df.format(data / mb) + " MB";
        }
        return df.format(data / kb) + " KB";
    }

    /**
     * Returns true only for a mounted, writable state. Read-only storage sets the available flag
     * but still returns false, so no download starts.
     */
    protected boolean externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return false;
    }

    /**
     * The listener is optional; without one, a completed download is only opened.
     */
    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    public interface DownloadComplete {
        void changeIcon(boolean changeIcon);
    }


}

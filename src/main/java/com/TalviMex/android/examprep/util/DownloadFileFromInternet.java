/*
 * Downloads a URL into a file on a background thread with OkHttp and resumes a partial file with a
 * Range request when a Last-Modified value was saved by an earlier pass on this same instance.
 * Each pass waits for a connection, checks free storage, then streams the body into the file in
 * 8192-byte reads and reports percent progress. Failures close the streams, report through
 * ErrorOccurredListener and, unless storage ran out or the server gave an error status, schedule
 * retryDownload. The url, destFile, downloaded, strLastModified and fileLength fields carry state
 * from one pass to the next, and stopDownload ends the copy loop from another thread.
 */
package com.TalviMex.android.examprep.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.network.NetworkStatus;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * This class is used for downloading file from Server
 * It uses OkHttp Library
 */
public class DownloadFileFromInternet {

    /**
     * Saved by each pass so retryDownload can restart the same transfer.
     */
    File destFile;
    String url;

    /**
     * Held in fields rather than locals so the catch block can close whichever streams were
     * opened.
     */
    private BufferedSink sink;
    private Buffer sinkBuffer;
    BufferedSource source;


    ErrorOccurredListener errorOccurredListener;
    ProgressListener pubListener;

    /**
     * Last-Modified header of the first full response; while empty, an existing file is not
     * resumed.
     */
    private String strLastModified = "";
    /**
     * Bytes already on disk when a pass starts; once above zero it stays there, so later passes
     * keep the first pass's Last-Modified and fileLength.
     */
    long downloaded = 0;
    private Call call;
    /**
     * Volatile because stopDownload sets it on one thread while the download thread reads it.
     */
    private volatile boolean stop = false;
    /**
     * Once true, this instance schedules no more retries.
     */
    private boolean memoryExcep = false;
    public interface ErrorOccurredListener {
        /**
         * Called with 1 when storage is short and with 0 for other failures.
         */
        void downloadStopped(int type);
    }

    public interface ProgressListener {
        void publishProgress(int progress);
    }

    Object tag;
    Context context;

    public DownloadFileFromInternet(Context context) {
        this.context = context;
        CommonUtilities._Log(CommonUtilities.logs.e,"Const","Yo This one");
    }

    /**
     * Full content length, the denominator for progress.
     */
    long fileLength;

    /**
     * Returns at once; the work runs on a new thread, so both listeners are called from that
     * thread. Only the storage dialog and a retry are posted to the UI thread.
     */
    public void download(String fileURL, File destFile) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Const", "Starting of download function");

        final String finalFileURL = fileURL;
        final File finalDestFile = destFile;

        new Thread(new Runnable() {

            public void run() {

                Response response = null;
                try {

                    // Busy-waits until a connection is available
                    while(!NetworkStatus.getInstance(context).isConnectedToInternet());
                    // Stored before the request so a retry after any failure reuses them.
                    url = finalFileURL;
                    DownloadFileFromInternet.this.destFile = finalDestFile;
                    final Request.Builder builder = new Request.Builder();
                    builder.url(finalFileURL);
                    CommonUtilities._Log(CommonUtilities.logs.e,"url",finalFileURL);
                    if (destFile.exists() && !strLastModified.isEmpty()) {
                        downloaded = destFile.length();
                        CommonUtilities._Log(CommonUtilities.logs.e, "File", "file located");
                    }
                    if (downloaded > 0) {
                        // With 5000 bytes on disk this sends "bytes=5000-"; If-Range makes the
                        // server send the whole file instead if it changed since the saved
                        // Last-Modified.
                        builder.addHeader("Range", "bytes=" + downloaded + "-");
                        builder.addHeader("If-Range", strLastModified);
                    }

                    final Request request = builder.build();

                    call = new OkHttpClient().newCall(request);
                    response = call.execute();
                    // A non-2xx status lands in the catch, where response.isSuccessful() is false,
                    // so no retry follows.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected response code " + response.code());
                    }
                    ResponseBody body = response.body();
                    CommonUtilities._Log(CommonUtilities.logs.e,"spaces", "avail= "+getSpace()+" file size= "+body.contentLength());
                    // Compares free megabytes with twice the body size in megabytes: a 300 MB body
                    // needs more than 600 MB free. An unknown length (-1) divides down to 0.
                    if(getSpace() <= (body.contentLength()*2)/(1024*1024)){

                        // Set before throwing so the catch block skips the retry.
                        memoryExcep = true;
                        CommonUtilities._Log(CommonUtilities.logs.e, "i am ", "here ditto");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtilities.showDialog(context,"","Not enough memory to store files.",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        ((Activity)context).finish();
                                    }
                                }, 1,0);
                            }
                        });

                       if(errorOccurredListener!=null) {
                            TCY.token2="";
                            CommonUtilities._Log(CommonUtilities.logs.e, "stopped ", " " + 1);
                            errorOccurredListener.downloadStopped(1);

                       }

                        // InterruptedIOException makes the catch block skip the second report with
                        // type 0.
                        throw new InterruptedIOException();
                    }

                    Headers responseHeaders = response.headers();
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }
                    // Only a fresh pass records these, since a 206 body's length is just the
                    // remaining bytes.
                    if (downloaded <= 0) {
                        strLastModified = response.headers().get("Last-Modified") != null ? response.headers().get("Last-Modified") : "";
                        fileLength = body.contentLength();
                        CommonUtilities._Log(CommonUtilities.logs.e, "new flie", "" + fileLength);
                    }

                    source = body.source();
                    // 206 means the range was honoured, so bytes are appended; any other success
                    // rewrites the file from the start.
                    sink = Okio.buffer(response.code() == 206 ? Okio.appendingSink(destFile) : Okio.sink(destFile));
                    sinkBuffer = sink.buffer();

                    // Starts at the bytes already on disk so progress covers the whole file.
                    long downloadedLength = 0;
                    if (downloaded > 0)
                        downloadedLength += downloaded;

                    long bytes = 0;
                    while ((bytes = source.read(sinkBuffer, 8192)) != -1) {
                        // Checked after a read, so the chunk just read is never emitted; cancel
                        // drops the connection.
                        if (stop) {
                            call.cancel();
                            break;
                        }

                        sink.emit();


                        downloadedLength += bytes;

                        // For example 2,500,000 of 10,000,000 bytes gives 25.
                        int progresss = (int) (100 * downloadedLength / fileLength);
                        if (pubListener != null && fileLength > 0) {
                            pubListener.publishProgress(progresss);

                        }
                    }

                    // Also reached after a stop, which keeps the bytes written so far.
                    sink.flush();
                    sink.close();
                    source.close();

                } catch (Exception e) {
                    closeQuietly(sink);
                    closeQuietly(source);
                    if (response != null)
                        closeQuietly(response.body());
                    TCY.token2="";
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));

                    // SocketTimeoutException is a subclass of InterruptedIOException, so a timeout
                    // also skips this report but is still retried below.
                    if(!(e instanceof InterruptedIOException)) {

                        if (errorOccurredListener != null) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "stopped ", " " + 0);
                            errorOccurredListener.downloadStopped(0);
                            if (pubListener != null)
                                pubListener.publishProgress(0);
                        }
                    }

                        // Two seconds later, starts a new thread with the saved url and destFile, so
                        // a failure that lasts (an unreachable host) is not retried in a tight loop.
                        // Storage failures and error statuses are not retried.
                        if(!memoryExcep && (response == null || response.isSuccessful())) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> retryDownload(), 2000);
                        }

                }
            }
        }).start();
    }


    /**
     * Free space on the external storage volume in whole megabytes, from block size times available block count.
     */
    private long getSpace(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytes1;
        // API 18 added the long getters; the older path widens to long before multiplying, since
        // 4096 times 1,000,000 blocks passes the int range.
        if(Build.VERSION.SDK_INT>=18)
            bytes1 = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        else
            bytes1 = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();

        // Integer division truncates: 1,572,864,000 bytes gives 1500.
        long megs1 = bytes1/(1024*1024);

        System.out.println("Megs :" + megs1);
        return megs1;
    }
    public void setErrorListener(ErrorOccurredListener errorListener) {
        this.errorOccurredListener = errorListener;
    }

    public void setPubListener(ProgressListener listener) {
        this.pubListener = listener;
    }

    private static void closeQuietly(Closeable c) {
        // Null is expected when the failure came before the streams were opened.
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a new pass with the saved fields; with a saved Last-Modified, downloaded is read
     * again from the file's length.
     */
    public void retryDownload() {
        CommonUtilities._Log(CommonUtilities.logs.e, "retryDownload url", url);
        download(url, destFile);
    }

    public void stopDownload() {
        // Takes effect only when the current read returns, and calls no listener.
        stop = true;
    }
}

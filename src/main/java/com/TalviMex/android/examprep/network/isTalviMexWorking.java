/*
 * Checks on a background thread whether a host answers an HTTPS request with status 200, then
 * reports the outcome on the main thread through ClickListener.websiteStatus. doInBackground
 * stores the outcome in the isWorking field and onPostExecute reads it, so that field carries the
 * result between threads while the returned String is always empty. Any other status code, a
 * malformed address or an I/O error counts as not working.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class isTalviMexWorking extends AsyncTask<String, Void, String> {
    Context context;
    boolean isWorking = false;
    String webUrl;
    ClickListener clickListener;
    
    public isTalviMexWorking(Context context, String webUrl, ClickListener clickListener) {
        this.context = context;
        this.webUrl = webUrl;
        this.clickListener = clickListener;
    }

    @Override
    protected String doInBackground(String... param) {
        HttpURLConnection urlc = null;
        try {
            URL url = new URL("https://" + webUrl);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("Connection", "close");
            // Only the connect phase is limited to 30000 ms; reading the response code has no
            // timeout set here.
            urlc.setConnectTimeout(30000); // 30 sec
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                isWorking = true;
                return "";

            } else
                isWorking = false;

        } catch (MalformedURLException e1) {
            isWorking = false;
            e1.printStackTrace();
        } catch (IOException e) {
            isWorking = false;
            e.printStackTrace();
        } finally {
            // The connection is released on every path, whether the check passed or threw.
            if (urlc != null)
                urlc.disconnect();
        }
        return "";
    }

   
    @Override
    protected void onPostExecute(String responseWebService) {
        super.onPostExecute(responseWebService);
        // With no listener set, the check still runs but its result is not reported.
        if (clickListener != null)
            clickListener.websiteStatus(isWorking);
    }

    public interface ClickListener {
        void websiteStatus(boolean isWorking);
    }

    public void setClickListener(ClickListener callback) {
        this.clickListener = callback;
    }


}

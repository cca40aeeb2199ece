/*
 * Posts a form to a URL with OkHttp, synchronously on the AsyncTask background thread. It adds
 * fixed app fields, the version, the device id and the stored user id to the caller's
 * FormBody.Builder, and sends a "token" header built from TCY.token2 through
 * CommonUtilities.getToken. The client from CommonUtilities.getUnsafeOkHttpClient is rebuilt by
 * withDefaultTls so that it uses the platform trust store and the default hostname verifier.
 * doInBackground returns the body on success, response.toString() for a non-2xx status, or
 * "problem" after a broadcast on any exception. onPostExecute then hides the loading UI for
 * "problem", or passes the text to the listener on the main thread.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CallAddrfor_Token extends AsyncTask<String, Void, String> {
    Context context;
    /**
     * hit_link receives the URL and a readable form of the body, but nothing in this class reads
     * it afterwards.
     */
    String result = "", hit_link = "";
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    FormBody.Builder formBody;
    String url;
    /**
     * Request-sent and response-received timestamps from OkHttp, in milliseconds.
     */
    private long startTime, endTime;
    String version, device_id;
    /**
     * When true, the only extra field sent is app_flag_final = "23".
     */
    private boolean module;

    /**
     * version and device_id are read once, here; if either lookup throws, both become empty
     * strings.
     */
    public CallAddrfor_Token(Context cnt, String _url, FormBody.Builder _formBody, CommonUtilities.SERVICE_TYPE _Servicetype, OnWebServiceResult _resultListener) {
        context = cnt;
        formBody = _formBody;
        url = _url;
        resultListener = _resultListener;
        Servicetype = _Servicetype;
        module = false;

        try {
            version = "" + CommonUtilities.getAppVersion(context);
            device_id = "" + CommonUtilities.deviceID(context);
        } catch (Exception e) {
            version = "";
            device_id = "";
        }
    }

    /**
     * Same as the first constructor, but the caller chooses module.
     */
    public CallAddrfor_Token(Context cnt, String _url, FormBody.Builder _formBody, CommonUtilities.SERVICE_TYPE _Servicetype, OnWebServiceResult _resultListener, boolean _module) {
        context = cnt;
        formBody = _formBody;
        url = _url;
        resultListener = _resultListener;
        Servicetype = _Servicetype;
        module = _module;
        try {
            version = "" + CommonUtilities.getAppVersion(context);
            device_id = "" + CommonUtilities.deviceID(context);
        } catch (Exception e) {
            version = "";
            device_id = "";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // This call sits outside the try block, so an IllegalStateException from withDefaultTls is
        // not turned into "problem".
        OkHttpClient client = withDefaultTls(CommonUtilities.getUnsafeOkHttpClient());

        // add() appends to the caller's builder, so reusing one builder for a second task repeats
        // these fields.
        formBody.add("version", version);
        formBody.add("device_id", device_id);
        formBody.add("platform", "android");
        formBody.add("dev", "1");
        formBody.add("domain_type", "0");
        if (module) {
            formBody.add("app", "TCY");
            formBody.add("app_type", "TCY");
            formBody.add("app_flag", "0");
            formBody.add("app_flag_final", "23");
        } else {
            formBody.add("app", "TCY");
            formBody.add("app_type", "TCY");
            formBody.add("app_flag", "0");
        }

        formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        formBody.add("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));

        // Stores the computed token in TCY.token, so other code reading TCY.token sees the value
        // sent with this request.
        TCY.token = CommonUtilities.getToken(context, TCY.token2);
        FormBody formbody = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", TCY.token)
                .post(formbody)
                .cacheControl(new CacheControl.Builder().maxStale(1, TimeUnit.DAYS).build())
                .build();

        // bodyToString copies the request, so logging does not consume the body that is about to
        // be sent.
        hit_link = "url= " + url + " params= " + bodyToString(request);

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", "classname=" + context.getClass().getSimpleName());
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "url= " + url + " params=" + bodyToString(request));
        try {
            Response response = client.newCall(request).execute();
            // Example: sent at 1000 and received at 1250 gives 250 ms; Math.floor leaves a whole
            // number unchanged.
            startTime = response.sentRequestAtMillis();
            endTime = response.receivedResponseAtMillis();
            double responsetime = Math.floor(endTime - startTime);
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "Response time in millis=" + responsetime);
            // For a non-2xx status, result is the response summary (protocol, code, message, URL),
            // not the body. Closing the response releases the connection.
            if (!response.isSuccessful()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "status code", " !response.isSuccessful() " + response.code());
                result = response.toString();
                response.close();
                CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " response.code() == 200 " + response.code());

            } else {
                // string() reads the whole body into memory and closes it.
                result = response.body().string();
                CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " !response.isSuccessful() else " + response.code());
            }

        } catch (UnknownHostException e) {
            TCY.token2 = "";
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "UnknownHostException" + e);

            Intent broadcast_intent = new Intent();
            broadcast_intent.setAction("Please check your internet connection.");
            context.sendBroadcast(broadcast_intent);
            result = "problem";
        } catch (IOException e) {
            TCY.token2 = "";
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "IOException" + e);
            Intent broadcast_intent = new Intent();
            broadcast_intent.setAction("Please check your internet connection.");
            context.sendBroadcast(broadcast_intent);
            result = "problem";
        } catch (Exception e) {
            TCY.token2 = "";
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "Exception" + e);
            if (e instanceof TimeoutException) {
                Intent broadcast_intent = new Intent();
                broadcast_intent.setAction("Please check your internet connection.");
                context.sendBroadcast(broadcast_intent);
                result = "problem";

            } else {
                Intent broadcast_intent = new Intent();
                broadcast_intent.setAction("Please check your internet connection.");
                context.sendBroadcast(broadcast_intent);
                result = "problem";
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + Servicetype + " result= " + s);
        // result is the same value as s here. With a null listener nothing happens, and for
        // "problem" the listener is not called.
        if (result != null && resultListener != null) {
            if (result.equalsIgnoreCase("problem")) {
                CommonUtilities.hideLoading();
            } else {
                resultListener.getWebResponse(s, Servicetype);
            }
        }
    }

    /**
     * Initialising with a null KeyStore loads the system default trust store, and the first
     * X509TrustManager found is used. newBuilder keeps the base client's other settings. Security
     * failures are rethrown unchecked as IllegalStateException.
     */
    private static OkHttpClient withDefaultTls(OkHttpClient base) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return base.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the body of a copy into a buffer and makes it readable. Example: "a=1&b=2" becomes
     * "\na:1\nb:2". Form values are URL-encoded, so an & or = inside a value does not split. A
     * request with no body gives "\n", and any exception gives "did not work".
     */
    private static String bodyToString(final Request request) {

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
            }
            return "\n" + buffer.readUtf8().replace("&", "\n").replace("=", ":");
        } catch (final Exception e) {
            return "did not work";
        }
    }
}

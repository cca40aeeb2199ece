/*
 * Runs one form-encoded POST off the main thread and hands the reply text to an OnWebServiceResult
 * listener on the main thread. The constructor keeps the caller's form builder and reads app
 * version and device id. doInBackground appends fixed client fields plus the stored user id and
 * country, sends the request, and returns the body, a status summary, or the marker "problem"
 * after broadcasting a connectivity intent. onPostExecute either hides the loading indicator for
 * "problem" or passes the text and service type to the listener.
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
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class CallAddr extends AsyncTask<String, Void, String> {

	String result = "";
	Context context;
	OnWebServiceResult resultListener;
	CommonUtilities.SERVICE_TYPE Servicetype;
	FormBody.Builder formBody;
	String url;
	private long startTime;
	private long endTime;
    String hit_link = "";

	String version, device_id;
	/**
	 * When true, doInBackground also sends app_flag_final; the five-argument constructor leaves it
	 * false.
	 */
	private boolean module;

	public CallAddr(Context ctx, String urlPath, FormBody.Builder formBody,
					CommonUtilities.SERVICE_TYPE service_type, OnWebServiceResult result) {
		context = ctx;
		this.formBody = formBody;
		url = urlPath;
		resultListener = result;
		Servicetype = service_type;
		this.module = false;

		// If reading version or device id fails, both become empty strings and the request still
		// goes out with blank values.
		try {
			version = "" + CommonUtilities.getAppVersion(context);
			device_id = "" + CommonUtilities.deviceID(context);
		} catch (Exception e) {
			version = "";
			device_id = "";
		}

	}

	public CallAddr(Context ctx, String urlPath, FormBody.Builder formBody,
					CommonUtilities.SERVICE_TYPE service_type,
					OnWebServiceResult result, boolean module) {
		context = ctx;
		this.formBody = formBody;
		url = urlPath;
		resultListener = result;
		Servicetype = service_type;
		this.module = module;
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

		OkHttpClient client = new OkHttpClient();

		// Pairs are appended to the caller's own builder, so that builder carries these extra
		// fields afterwards.
		formBody.add("version", version);
		formBody.add("device_id", device_id);
		formBody.add("platform", "android");
		formBody.add("dev", "0");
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
		formBody.add("country", SharedPrefManager.getPrefVal(context, "country"));

		FormBody body = formBody.build();

		// maxStale lets a cached reply up to one day old be accepted.
		Request request = new Request.Builder().url(url).post(body).cacheControl(new CacheControl.Builder().maxStale(1, TimeUnit.DAYS).build()).build();
		hit_link = "url= " + url + " params= " + bodyToString(request);
		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr ", "classname="+context.getClass().getSimpleName());
		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "url= " + url + " params=" + bodyToString(request));
		try {

			Response response = client.newCall(request).execute();
			// Times are OkHttp's own send and receive stamps, so diff is the round trip in
			// milliseconds, e.g. sent at 1000 and received at 1250 gives 250.0.
			startTime = response.sentRequestAtMillis();
			endTime = response.receivedResponseAtMillis();
			double diff = Math.floor((endTime - startTime));
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "Response time in millis=" + diff);


			if (!response.isSuccessful()) {
				CommonUtilities._Log(CommonUtilities.logs.e, "status code", " !response.isSuccessful() " + response.code());
				// On a non-success code the listener gets the response summary text (protocol,
				// code, message, url) instead of a body, and the unread body is closed to release
				// the connection.
				result = response.toString();
				response.body().close();
				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " response.code() == 200 " + response.code());

			} else {
				result = response.body().string();

				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " !response.isSuccessful() else " + response.code());
			}

		} catch (UnknownHostException e) {
			// UnknownHostException and SocketException are subclasses of IOException, so they must
			// be caught before it to get their own handling.
			TCY.token2 = "";
			e.printStackTrace();
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "UnknownHostException" + e);

			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "No network broadcast intent sent: 1");

			context.sendBroadcast(i);
			result = "problem";
		} catch (SocketException e) {
			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "No network broadcast intent sent: 4");
			context.sendBroadcast(i);
			result = "problem";
		} catch (IOException e) {
			// This path clears TCY.token2 and logs but neither broadcasts nor sets result, so
			// result keeps its initial empty string and onPostExecute passes that to the listener.
			TCY.token2 = "";
			e.printStackTrace();
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "IOException" + e);
		} catch (Exception e) {
			TCY.token2 = "";
			e.printStackTrace();
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "Exception" + e);
			// Both branches broadcast the same action and set "problem", so a timeout ends like
			// any other unexpected exception.
			if (e instanceof TimeoutException) {
				Intent i = new Intent();
				i.setAction("Please check your internet connection.");
				CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "No network broadcast intent sent: 2");

				context.sendBroadcast(i);
				result = "problem";
			} else {
				Intent i = new Intent();
				i.setAction("Please check your internet connection.");
				CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "No network broadcast intent sent: 3");

				context.sendBroadcast(i);
				result = "problem";
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);

		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + Servicetype + " result= " + res);
		// The field result is tested rather than res; they hold the same string because
		// doInBackground returns result.
		if (result != null && resultListener != null) {
			// "problem" marks a network failure that has already been broadcast
			if (result.equalsIgnoreCase("problem")){
				// The match ignores case, so a server body of exactly "Problem" is dropped here
				// too.
				CommonUtilities.hideLoading();
				return;
			}
			resultListener.getWebResponse(res, Servicetype);
		}
	}

	/**
	 * Renders the request body as text for logging via an okio Buffer; a body a=1&b=2 becomes a
	 * newline, then a:1 and b:2 on their own lines, and any failure yields "did not work".
	 */
	private static String bodyToString(final Request request) {
		try {
			final Request copy = request.newBuilder().build();
			final Buffer buffer = new Buffer();
			if (copy.body() != null) {
                copy.body().writeTo(buffer);
            }
			// One parameter per line, written as key:value
			return "\n" + buffer.readUtf8().replace("&", "\n").replace("=", ":");
		} catch (final Exception e) {
			return "did not work";
		}
	}
}

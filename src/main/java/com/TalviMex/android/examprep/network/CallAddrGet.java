/*
 * Performs one plain GET to the given URL on a background thread, with no added parameters, and
 * hands the reply text to an OnWebServiceResult listener. The request is kept for getRequest once
 * doInBackground runs. Failures broadcast a connectivity intent and return "problem", which
 * onPostExecute drops; any other text, JSON or not, goes to the listener.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAddrGet extends AsyncTask<String, Void, String> {

	String result = "";
	Context context;
	OnWebServiceResult resultListener;
	CommonUtilities.SERVICE_TYPE Servicetype;
	String url;
	private long startTime;
	private long endTime;
	Request request;
	boolean status_Code_200;

	public Request getRequest() {
		return request;
	}

	public CallAddrGet(Context ctx, String urlPath, CommonUtilities.SERVICE_TYPE service_type, OnWebServiceResult result) {
		context = ctx;
		url = urlPath;
		resultListener = result;
		Servicetype = service_type;
		// Logs the service type and url when the task is created, before it runs.
		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "Servicetype=" + Servicetype+" url="+url);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... params) {

		OkHttpClient client = new OkHttpClient();

		// No method is set, so OkHttp builds a GET with no body.
		request = new Request.Builder().url(url).build();
		// The GET has no body, so bodyToString's write fails on null and this always logs "did not
		// work" as the body.
		CommonUtilities._Log(CommonUtilities.logs.e, "Hit url get request ", "url= " + url + " body= " + bodyToString(request));
		try {

			startTime = System.currentTimeMillis();
			Response response = client.newCall(request).execute();
			endTime = System.currentTimeMillis();
			double diff = Math.floor((endTime - startTime));
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "Response time in millis=" + diff);


			if (!response.isSuccessful()) {
				// On a non-success code the listener gets the response summary text, and close()
				// releases the unread body.
				status_Code_200 = true;
				result = response.toString();
				response.close();

			} else {
				result = response.body().string();

				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " !response.isSuccessful() else " + response.code());
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();

			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			context.sendBroadcast(i);
			result = "problem";
		} catch (IOException e) {
			e.printStackTrace();

			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			context.sendBroadcast(i);
			result = "problem";
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof TimeoutException) {
				Intent i = new Intent();
				i.setAction("Please check your internet connection.");
				context.sendBroadcast(i);
				result = "problem";
			} else {
				Intent i = new Intent();
				i.setAction("Please check your internet connection.");
				context.sendBroadcast(i);
				result = "problem";
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);

		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrGet", "service_type= " + Servicetype + " result= " + res);
		if (result != null && resultListener != null) {

			if (result.equalsIgnoreCase("problem"))
				return;

			// Both branches pass res on unchanged, so empty or non-JSON text reaches the listener
			// just as valid JSON does.
			if ((result.trim().equals("") || !isJSONValid(result))) {
				resultListener.getWebResponse(res, Servicetype);

			} else {
				resultListener.getWebResponse(res, Servicetype);

			}
		}
	}

	/**
	 * True when the text parses as a JSON object or, failing that, a JSON array; otherwise false.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	private static String bodyToString(final Request request) {
		try {
			final Request copy = request.newBuilder().build();
			final Buffer buffer = new Buffer();
			copy.body().writeTo(buffer);
			return buffer.readUtf8();
		} catch (final Exception e) {
			return "did not work";
		}
	}
}

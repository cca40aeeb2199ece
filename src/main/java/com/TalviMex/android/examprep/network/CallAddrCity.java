/*
 * Sends one form-encoded POST on a background thread and passes the reply to an OnWebServiceResult
 * listener, like the module-free path of CallAddr but without the country field and without hiding
 * the loading indicator. The built request is kept, tagged with TAG, and exposed through
 * getRequest. Each exception path broadcasts a connectivity intent and returns "problem", which
 * onPostExecute drops silently. The class's own getWebResponse does nothing.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAddrCity extends AsyncTask<String, Void, String> implements OnWebServiceResult {

	String result = "";
	Context context;
	OnWebServiceResult resultListener;
	CommonUtilities.SERVICE_TYPE Servicetype;
	FormBody.Builder formBody;
	String url;
	private long startTime;
	private long endTime;
    String hit_link = "";
	Request request;
	boolean status_Code_200;
	/**
	 * Attached to the request as its tag; nothing in this class changes it from 0.
	 */
	int TAG = 0;
	String version, device_id;

	/**
	 * Null until doInBackground has built the request on the worker thread.
	 */
	public Request getRequest() {
		return request;
	}

	public CallAddrCity(Context ctx, String urlPath, FormBody.Builder formBody,
						CommonUtilities.SERVICE_TYPE service_type, OnWebServiceResult result) {
		context = ctx;
		this.formBody = formBody;
		url = urlPath;
		resultListener = result;
		Servicetype = service_type;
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

		// Appended to the caller's builder in place; unlike CallAddr, no country field is sent.
		formBody.add("version", version);
		formBody.add("device_id", device_id);
		formBody.add("app_flag", "0");
		formBody.add("platform", "android");
		formBody.add("app", "TCY");
		formBody.add("app_type", "TCY");
		formBody.add("dev", "0");
		formBody.add("domain_type", "0");
		formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
		formBody.add("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));

		FormBody body = formBody.build();

		// maxStale lets a cached reply up to one day old be accepted.
		request = new Request.Builder().url(url).tag(TAG).cacheControl(new CacheControl.Builder().maxStale(1, TimeUnit.DAYS).build()).post(body).build();
		hit_link = "url= " + url + " params= " + bodyToString(request);
		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "url= " + url + " params=" + bodyToString(request));
		try {

			// Wall-clock time around execute, so diff includes connecting, e.g. 1000 to 1400 gives
			// 400.0.
			startTime = System.currentTimeMillis();
			Response response = client.newCall(request).execute();
			endTime = System.currentTimeMillis();
			double diff = Math.floor((endTime - startTime));
			CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + Servicetype, "Response time in millis=" + diff);


			if (!response.isSuccessful()) {
				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " !response.isSuccessful() " + response.code());
				// status_Code_200 is set only on this non-success path, and the listener receives
				// the response summary rather than a body.
				status_Code_200 = true;
				result = response.toString();
				response.body().close();
				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " response.code() == 200 " + response.code());

				if (!result.equals("") && !result.equals("null") && result.length() > 0) {
				} else {
				}

			} else {
				result = response.body().string();

				CommonUtilities._Log(CommonUtilities.logs.e, "statues code", " !response.isSuccessful() else " + response.code());
			}

		} catch (UnknownHostException e) {
			TCY.token2 = "";
			e.printStackTrace();

			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			context.sendBroadcast(i);
			result = "problem";
		} catch (IOException e) {
			TCY.token2 = "";
			e.printStackTrace();

			Intent i = new Intent();
			i.setAction("Please check your internet connection.");
			context.sendBroadcast(i);
			result = "problem";
		} catch (Exception e) {
			TCY.token2 = "";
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

		CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + Servicetype + " result= " + res);
		if (result != null && resultListener != null) {
			// Nothing is hidden or reported here; the case-insensitive match also drops a body
			// that is exactly "problem".
			if (result.equalsIgnoreCase("problem"))
				return;
			resultListener.getWebResponse(res, Servicetype);

		}
	}

	/**
	 * Returns true if the text parses as a JSON object, or failing that as a JSON array; anything
	 * else, including an empty string, returns false.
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

	/**
	 * Returns the raw url-encoded form body, e.g. a=1&b=2, or "did not work" if writing it fails.
	 */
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

	/**
	 * Fulfils OnWebServiceResult with an empty body; replies reach only the listener given to the
	 * constructor.
	 */
	@Override
	public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE service_type) {
	}

}

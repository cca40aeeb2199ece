/*
 * Shows the list of tests for one category, exam level and subcategory, or the challenge list when
 * the ischallenge extra is true, and fetches it from a web service each time the screen resumes.
 * onResume registers a receiver, clears the static adapter rows when online and calls getTestList,
 * which posts a form built from intent extras and the saved user_id. CallAddr then calls
 * getWebResponse, which passes non-empty results to setResult to turn the JSON into TestListModel
 * rows. The static service_hit value and TestListAdapter.data are shared state, and the receiver
 * uses them to decide how to react to a lost connection. Offline, empty or failed responses swap
 * the list for a network layer with its own image, text and retry button.
 */
package com.TalviMex.android.examprep.classes;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.TestListAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestListModel;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the web-service callback, the click handler for the retry button and the adapter's
 * refresh hook.
 */
public class Tests extends AppCompatActivity implements OnWebServiceResult,
		OnClickListener, TestListAdapter.RefreshListener {

	RecyclerView test_list;
	TestListAdapter adapter;
	/**
	 * Holds the last parsed test_list array and is replaced on each successful response.
	 */
	JSONArray tlistArr;
	JSONObject tlistObj;
	/**
	 * Each loop pass in setResult assigns a new instance here before handing it to the adapter.
	 */
	TestListModel thandler = null;
	TextView no_test;
	boolean ischallenge;
	ImageView banner;
	/**
	 * Holds the parameters of the latest request, so a JSON parse failure can include them in the
	 * error report.
	 */
	private FormBody.Builder param;
	DBHelper dbHelper;
	ProgressBar loader;
	/**
	 * Static so that the receiver and the helper calls can anchor no-network notices to this
	 * page's root layout.
	 */
	public static RelativeLayout tests_page;
	ImageView no_network, image;
	TextView try_again, title, message;
	View noNetwork;
	/**
	 * getTestList only ever assigns 1 here. The receiver also handles the values 2 and 3, and for
	 * those it only cancels an adapter download.
	 */
	public static int service_hit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.GRERMATISMOCK = false;
		setContentView(R.layout.tests_under_subtopics);
		Log.e("sdkjfslkjdhfs", "sdfjhsdfhsdf");
		tests_page = (RelativeLayout)findViewById(R.id.tests_page);
		Toolbar toolbar = findViewById(R.id.actionbar_header);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		dbHelper = CommonUtilities.getDBObject(this);
		loader = (ProgressBar)findViewById(R.id.load_more_data);
		loader.setVisibility(View.GONE);
		banner = (ImageView)findViewById(R.id.banner);
		no_network = (ImageView)findViewById(R.id.no_network);
		noNetwork = findViewById(R.id.network_layer);
		// The retry views sit inside the network layer, so they are looked up from that view and
		// not from the activity.
		image = (ImageView)noNetwork.findViewById(R.id.image);
		try_again = (TextView)noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(Tests.this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
		title = (TextView)noNetwork.findViewById(R.id.title);
		message = (TextView)noNetwork.findViewById(R.id.message);
		// onClick reacts only to this button, and it reruns getTestList.
		try_again.setOnClickListener(this);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

		test_list = (RecyclerView) findViewById(R.id.testlists);
		no_test = (TextView) findViewById(R.id.no_tests);

		// The starting intent must carry an extras bundle. A missing ischallenge key reads as
		// false, and the title then comes from test_name.
		ischallenge = getIntent ().getExtras ().getBoolean ("ischallenge");

		if (!ischallenge) {
			setTitle (getIntent ().getExtras ().getString ("test_name"));
		} else {
			setTitle ("Challenge Zone");
		}

		// Rows live in the static TestListAdapter.data list, which this activity clears before
		// each reload.
		adapter = new TestListAdapter (this);
		test_list.setLayoutManager(new LinearLayoutManager(this));

		test_list.setAdapter(adapter);

		banner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any download in progress is discarded with delEntries before control leaves for
				// the other app.
				if (adapter != null) {
					if (adapter.downloading) {
						adapter.delEntries();
					}
				}
				launchApp("com.TalviMex.android.TCY_K12");
			}

		});

		// keep the screen on and show this page over the lock screen
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}


	/**
	 * Starts the installed app whose package id is passed in. When that app has no launch intent,
	 * it opens a store page whose id is fixed in the code and does not depend on packageId. If
	 * either start fails, the user sees an "App not found" toast.
	 */
	protected void launchApp(String packageId) {
		Intent launchIntent =
				getPackageManager().getLaunchIntentForPackage(packageId);
		if (launchIntent != null) {
			try {
				startActivity(launchIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(),"App not found",Toast.LENGTH_SHORT).show();
			}
		} else {
			CommonUtilities._Log(CommonUtilities.logs.e,"else","app not found");
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.TalviMex.android.TCY_K12")));
			}catch(android.content.ActivityNotFoundException anfe){
				Toast.makeText(getApplicationContext(),"App not found",Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume ();
		// The receiver is registered here and unregistered in onPause, so broadcasts are handled
		// only while the screen is in the foreground.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
		registerReceiver(receiver, filter);
		NetworkStatus obj = NetworkStatus.getInstance(Tests.this);
		obj.isConnectedToInternet();
		// The same receiver is registered a second time for an action whose name equals the
		// no-connection message text, and the receiver matches that exact string.
		registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

		TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
		// Stale rows are cleared only when online. When offline, the old rows are kept, so
		// getTestList shows just a page notice over them.
		if (adapter != null && obj.isConnectedToInternet()) {
			TestListAdapter.data.clear();
			adapter.notifyDataSetChanged();
		}
		// Runs on every resume, so coming back to this screen always reloads the list.
		getTestList();
	}

	/**
	 * Builds the request from intent extras and the saved user_id. Online, it starts the TEST_LIST
	 * call behind a loading indicator. Offline, it chooses between two displays depending on
	 * whether rows are already loaded. Any exception is only printed.
	 */
	private void getTestList() {

		try {
			param = new FormBody.Builder();
			param.add("user_id", SharedPrefManager.getPrefVal(Tests.this, "user_id"));
			param.add("category_id", getIntent().getStringExtra("category_id"));
			param.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
			param.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
			// The boolean is sent as the text "true" or "false".
			param.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");
			param.add("prod_id", getIntent().getStringExtra("product_id"));
			NetworkStatus obj = NetworkStatus.getInstance(Tests.this);
			boolean isConnected = obj.isConnectedToInternet();

			if (isConnected) {
				// Marks the list request as in flight, so a later no-connection broadcast hides
				// the loader or clears the rows.
				service_hit = 1;
				String domain_one_url = CommonUtilities.getDomainOneUrl(Tests.this);
				// The response comes back through getWebResponse with SERVICE_TYPE.TEST_LIST.
				CallAddr addr = new CallAddr(Tests.this, domain_one_url + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
				no_network.setVisibility(View.GONE);

				test_list.setVisibility(View.VISIBLE);
				noNetwork.setVisibility(View.GONE);
				CommonUtilities.showLoading(Tests.this, null, false);
				addr.execute();
			} else {
				CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
				// When rows are already loaded, they stay and only the page-level notice is shown.
				// When there are no rows, the list and banner are hidden and the full no-network
				// layer appears.
				if (TestListAdapter.data.size() > 0) {
					CommonUtilities.noNetwork(tests_page);
				} else {
					no_network.setVisibility(View.GONE);
					test_list.setVisibility(View.GONE);
					if (banner.getVisibility() == View.VISIBLE) {
						banner.setVisibility(View.GONE);
						CommonUtilities._Log(CommonUtilities.logs.e, "error", "no network");
					}
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Please check your internet connection.");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
					no_test.setVisibility(View.GONE);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The connectivity branch only logs the new state. The actual handling is in the second
	 * branch, which is keyed on service_hit.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null) {
				if (intent.getAction().contains(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					if (intent
							.getAction()
							.equalsIgnoreCase(
									ConnectivityManager.CONNECTIVITY_ACTION)) {
						try {
							NetworkStatus obj = NetworkStatus
									.getInstance(context);
							boolean isConnected = obj.isConnectedToInternet();

							if (isConnected) {
								CommonUtilities._Log(CommonUtilities.logs.e,
										"NET", "connected "
										+ Constants.NEW_NOTIFICATION_RECEIVED);
							} else {
								CommonUtilities._Log(CommonUtilities.logs.e,
										"NET", "not connected");
							}
						} catch (Exception e) {
							CommonUtilities._Log(CommonUtilities.logs.e,
									"Receive exception=", e.toString());
						}
					}
				}
			}
			// With service_hit 1 and rows present, the adapter drops its download entries and a
			// persistent notice is shown. With no rows, the loader is hidden and the no-network
			// layer replaces the list. For 2 and 3, only an active download is cancelled.
			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

				if (service_hit == 1) {
					if (TestListAdapter.data.size() > 0) {
						adapter.delEntries();
						adapter.downloading = false;
						CommonUtilities.showToast(context, "Please check your internet connection.");
						adapter.notifyDataSetChanged();
						CommonUtilities.noNetworkIndefinite(tests_page);
					} else {
						CommonUtilities.hideLoading();
						test_list.setVisibility(View.GONE);
						no_network.setVisibility(View.GONE);
						noNetwork.setVisibility(View.VISIBLE);
						image.setImageResource(R.drawable.nonetwork_img);
						title.setText("Please check your internet connection.");
						message.setText("Please check your internet connection.");
						try_again.setText("Try Again");
					}
				} else if (service_hit == 2) {
					if (adapter != null) {
						if (adapter.downloading) {
							adapter.delEntries();
							adapter.downloading = false;
							CommonUtilities.noNetworkIndefinite(tests_page);
							adapter.notifyDataSetChanged();
						}
					}
				} else if (service_hit == 3) {
					if (adapter != null) {
						if (adapter.downloading) {
							adapter.delEntries();
							adapter.downloading = false;
							CommonUtilities.noNetworkIndefinite(tests_page);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws when the receiver is not registered, and this catch absorbs
		// that.
		try {
			unregisterReceiver(receiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// When a download is running, the screen is finished first and then the partial download
		// is discarded. Both paths play the same slide animation.
		if (adapter != null) {
			if (adapter.downloading) {
				super.onBackPressed();
				adapter.delEntries();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				return;
			}
		}
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuwithhome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Returns to Dashboard and clears any activities above it. If a download is running,
			// this screen is finished and the download is discarded first.
			case R.id.action_home:
				if (adapter != null) {
					if (adapter.downloading) {
						super.onBackPressed();
						adapter.delEntries();
					}
				}
				Intent intent = new Intent(Tests.this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		// Every item, including the ones handled above, still goes on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An empty result shows the "something went wrong" layer with a Retry button, which calls
	 * getTestList again.
	 */
	@Override
	public void getWebResponse(String result,
							   CommonUtilities.SERVICE_TYPE service_type) {
		switch (service_type) {
			case TEST_LIST:
				CommonUtilities.hideLoading();
				if (result.isEmpty()) {
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.something_wrong);
					try_again.setText("Retry");
					message.setText("Please try again.");
					title.setText("Something went wrong.");
					test_list.setVisibility(View.GONE);
				} else {
					setResult(result, service_type);
				}
				break;
			default:
				break;

		}
	}

	/**
	 * When success is 0, the server message is shown as HTML in place of the list. Otherwise the
	 * shared rows are cleared, the banner follows show_k12_banner, and each test_list entry
	 * becomes one TestListModel. A JSONException sends an error report, and any rows added before
	 * the failure remain.
	 */
	private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
		try {
			JSONObject jobj = new JSONObject(result);
			if (jobj.getInt("success") == 0) {
				// Android N and later use the overload that takes flags, while older versions use
				// the one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					no_test.setText(Html.fromHtml(jobj.getString("message"),Html.FROM_HTML_MODE_LEGACY));
				}else{
					no_test.setText(Html.fromHtml(jobj.getString("message")));
				}
				test_list.setVisibility(View.GONE);
				no_test.setVisibility(View.VISIBLE);
			} else {

				tlistArr = jobj.getJSONArray("test_list");
				test_list.setVisibility(View.VISIBLE);
				no_test.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				noNetwork.setVisibility(View.GONE);

				TestListAdapter.data.clear();
				if (jobj.getInt("show_k12_banner") == 0) {
					banner.setVisibility(View.GONE);
				} else {
					banner.setVisibility(View.VISIBLE);
				}

				for (int i = 0; i < tlistArr.length(); i++) {
					thandler = new TestListModel();
					tlistObj = tlistArr.getJSONObject(i);
					if (tlistObj.has("test_taken_id")) {
						thandler.setTest_taken_id(tlistObj
								.getString("test_taken_id"));
					}
					if (tlistObj.has("analysis_link")) {
						thandler.setAnalysis_link(tlistObj.getString("analysis_link"));
					} else {
						thandler.setAnalysis_link("");
					}
					thandler.setTestId(tlistObj.getString("id"));
					thandler.setTestName(tlistObj.getString("name"));
					thandler.setUnlocked(tlistObj.getInt("unlocked"));
					thandler.setTotalTime(tlistObj.getInt("total_time"));
					thandler.setIsMock(tlistObj.getInt("isMock"));
					thandler.setLanguage(tlistObj.getInt("lang"));
					CommonUtilities._Log(CommonUtilities.logs.e, "lang test",tlistObj.getInt("lang")+"");
					thandler.setTestDate(tlistObj.getString("date"));
					thandler.setSectionCount(tlistObj.getInt("section_cnt"));
					thandler.setPlayAsChallenge(tlistObj
							.getInt("play_as_challange"));
					thandler.setProcessBarViisibility(false);
					thandler.setDataDownloaded(false);
					thandler.setOnlineOfflineMode(tlistObj.getString("offline_online"));
					// An offline_online value of "1" stores no link, and the button reads Take
					// Test. Any other value keeps the link, and the button reads Download.
					if (tlistObj.getString("offline_online").equals("1")) {
						thandler.setLink("");
						thandler.setActionBtnText("Take Test");
					} else {
						thandler.setLink(tlistObj.getString("link"));
						thandler.setActionBtnText("Download");
					}
					thandler.setProgress(0);
					if (tlistObj.has("challenge_id")) {
						thandler.setChallenge_id(tlistObj
								.getString("challenge_id"));
					}
					thandler.setAttempted(tlistObj.getInt("attempted"));
					thandler.setTotalQuestions(tlistObj.getInt("num_ques"));
					thandler.setHandle(tlistObj.getInt("handle"));
					// Attempted tests show the action button and hide the download control. For
					// other tests, a saved test_json row for this test id and user also shows the
					// action button; with no such row, the download control is shown instead.
					if (tlistObj.getInt("attempted") == 1) {
						thandler.setAction_btn_visibility(true);
						thandler.setDownloadVisibility(false);
					} else {
						thandler.setAction_btn_visibility(false);
						// Both values are escaped with sqlEscapeString before they are joined into
						// the where clause.
						int rowCount = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(tlistObj.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(Tests.this, "user_id"))));
						if (rowCount > 0) {
							thandler.setAction_btn_visibility(true);
						} else {
							thandler.setDownloadVisibility(true);
						}
					}
					adapter.addItem(thandler);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtilities.sendErrorReport(Tests.this, type, param, result, e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == try_again.getId()) {
			getTestList();
		}

	}

	@Override
	public void RefreshList() {
		CommonUtilities._Log(CommonUtilities.logs.e,"refresh","called");
		TestListAdapter.data.clear();
		adapter.notifyDataSetChanged();
		getTestList();

	}
}

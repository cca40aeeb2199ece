/*
 * Shows a list of top-level categories fetched from a web service and hosts a GenNewTest fragment
 * in the container. Tapping a category posts its id, and the raw JSON reply is handed to a fresh
 * GenNewTest under "Jsonstring". Both requests go through CallAddr with this activity as the
 * listener, and getWebResponse branches on the SERVICE_TYPE it gets back. The static service_hit
 * records which request was sent last, so the broadcast receiver, registered in onResume and
 * unregistered in onPause, can choose the offline screen for that request. When started with a
 * "Jsonstring" extra, the fragment receives that string and no list request is made here.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fragments.GenNewTest;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.Xml_Item_Data;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestGenMainCat extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
	FragmentManager fragmentManager;
	ListView maincatlist;
	ArrayList<String> maincatname;
	ArrayList<Xml_Item_Data> arrlist;
	/**
	 * Set to 1 before a sub-category request and 2 before a main-list request. Being static, its
	 * value is shared by every instance of this activity.
	 */
	public static int service_hit = 0;
	/**
	 * Static, so it outlives the activity; onDestroy clears it only while it still points at this
	 * activity's view.
	 */
	public static Toolbar toolbar = null;
	FrameLayout parent;
	ImageView no_network,image;
	View noNetwork;
	TextView try_again, title, message;
	/**
	 * Holds the form fields of the latest request so that sendErrorReport can include them when a
	 * reply fails to parse.
	 */
	private FormBody.Builder params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testgenmaincat);

		Log.e("siudyfhsdfsnsf", "sdfuhsdfdfssdfsiufsdf");
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Test Generator");
		toolbar.setTitleTextColor(ContextCompat.getColor(TestGenMainCat.this, R.color.title_color));

		parent = findViewById(R.id.mRoot);
		maincatname = new ArrayList<>();

		no_network = findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		noNetwork = findViewById(R.id.network_layer);
		image = noNetwork.findViewById(R.id.image);
		try_again = noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(TestGenMainCat.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
		title = noNetwork.findViewById(R.id.title);
		message = noNetwork.findViewById(R.id.message);
		try_again.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		// With a ready-made JSON string the fragment is shown directly, and the category list is
		// never bound or requested.
		if (getIntent().getExtras().containsKey("Jsonstring")) {
			Bundle bundle = new Bundle();
			GenNewTest fragment = new GenNewTest();
			bundle.putString("Jsonstring",getIntent().getExtras().getString("Jsonstring"));
			fragment.setArguments(bundle);
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
		} else {
			GenNewTest fragment = new GenNewTest();
			fragment.setArguments(new Bundle());
			fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
			// The list view is looked up and given a click listener only on this path.
			maincatlist = (ListView) findViewById(R.id.maincatlist);
			getCatTree();
			maincatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

					params = new FormBody.Builder();
					// Position i indexes arrlist, which is filled in the same loop and order as
					// the names given to the adapter.
					params.add("category_id", arrlist.get(i).getListItemId());
					if (NetworkStatus.getInstance(TestGenMainCat.this).isConnectedToInternet()) {
						service_hit = 1;
						new CallAddr(TestGenMainCat.this, CommonUtilities.getDomainOneUrl(TestGenMainCat.this)
								+ "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson", params, CommonUtilities.SERVICE_TYPE.SUB_CAT, TestGenMainCat.this)
								.execute();
						// Content is hidden while loading, and getWebResponse makes it visible
						// again on every reply.
						parent.setVisibility(View.GONE);
						CommonUtilities.showLoading(TestGenMainCat.this, null, false);
					} else {
						// Offline: the content stays as it is and only the shared no-network
						// helper is called.
						CommonUtilities.noNetwork(parent);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The no_network image and the try_again text both retry the main-list request.
		if (v.getId() == no_network.getId()) {
			getCatTree();
		}
		if (v.getId() == try_again.getId()) {
			getCatTree();
		}
	}

	void getCatTree() {
		if (NetworkStatus.getInstance(TestGenMainCat.this).isConnectedToInternet()) {
			service_hit = 2;
			params = new FormBody.Builder();
			// The parent category id comes from the stored "cat_id" preference.
			params.add("category_id", SharedPrefManager.getPrefVal(TestGenMainCat.this, "cat_id"));
			new CallAddr(TestGenMainCat.this, CommonUtilities.getDomainOneUrl(TestGenMainCat.this)
					+ "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT, TestGenMainCat.this)
					.execute();
			parent.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			CommonUtilities.showLoading(TestGenMainCat.this, null, false);
		} else {
			// If names are already listed, they are kept and only the helper is shown. Otherwise
			// the full-screen offline layer replaces the content.
			if (maincatname.size() > 0) {
				CommonUtilities.noNetwork(parent);
			} else {
				parent.setVisibility(View.GONE);
				noNetwork.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.nonetwork_img);
				title.setText("Please check your internet connection.");
				message.setText("Please check your internet connection.");
				try_again.setText("Try Again");
				no_network.setVisibility(View.GONE);
			}
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action compared here is the same string used for the IntentFilter in onResume,
			// so only those broadcasts pass.
			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
				// Each service_hit value gets its own offline screen; any other value does
				// nothing.
				if (service_hit == 1) {
					CommonUtilities.noNetwork(parent);
				} else if (service_hit == 2) {
					CommonUtilities._Log(CommonUtilities.logs.e, "service type ", service_hit + "");
					// Mirrors getCatTree's offline branch, but also hides the loading indicator
					// that the request had shown.
					if (maincatname.size() > 0) {
						CommonUtilities.noNetwork(parent);
					} else {
						parent.setVisibility(View.GONE);
						CommonUtilities.hideLoading();
						noNetwork.setVisibility(View.VISIBLE);
						image.setImageResource(R.drawable.nonetwork_img);
						title.setText("Please check your internet connection.");
						message.setText("Please check your internet connection.");
						try_again.setText("Try Again");
						no_network.setVisibility(View.GONE);
					}
				} else if (service_hit == 3) {
					CommonUtilities._Log(CommonUtilities.logs.e, "receiver ", service_hit + "");
					parent.setVisibility(View.GONE);
					CommonUtilities.hideLoading();
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Please check your internet connection.");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
					no_network.setVisibility(View.GONE);
				}

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the activity is in the foreground, paired with the unregister in
		// onPause.
		registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// that exception is caught and printed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is compared first so that the toolbar of a newer instance, stored in the
		// same static field, is not cleared.
		if (toolbar == findViewById(R.id.toolbar)) {
			toolbar = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves the fragment's shared pager one page left, and only on page 0 does it close
		// the activity.
		int position = GenNewTest.mViewPager.getCurrentItem();
		if (position == 0) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			GenNewTest.mViewPager.setCurrentItem((GenNewTest.mViewPager.getCurrentItem() - 1), true);
		}
	}

	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
		// Replies that arrive after finishing are dropped so views are not touched.
		if (isFinishing())
			return;
		// An empty body means the request failed; loading is hidden, content is shown again and a
		// snackbar is shown.
		if (response.isEmpty()) {
			parent.setVisibility(View.VISIBLE);
			CommonUtilities.hideLoading();
			CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
		} else {
			switch (serviceType) {
				case MAIN_CAT:
					parent.setVisibility(View.VISIBLE);
					CommonUtilities.hideLoading();
					// arrlist is rebuilt on each reply, while maincatname is appended to.
					arrlist = new ArrayList<>();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only success == 1 fills the list; any other value leaves it as it was,
						// with loading already hidden.
						if (jsonObject.getInt("success") == 1) {
							JSONArray jsonCategories = jsonObject.getJSONArray("categories");
							Xml_Item_Data item_data;
							for (int i = 0; i < jsonCategories.length(); i++) {
								JSONObject object = jsonCategories.getJSONObject(i);
								item_data = new Xml_Item_Data();
								item_data.setListItemId(object.getString("id"));
								item_data.setListItemText(object.getString("name"));
								// Example: categories
								// [{"id":"7","name":"Math"},{"id":"9","name":"Physics"}] give
								// arrlist ids 7 and 9, so tapping row 1 posts category_id=9.
								maincatname.add(object.getString("name"));
								arrlist.add(item_data);
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, maincatname);
							maincatlist.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSONException is reported along with the request params and raw body,
						// while other exceptions are only printed.
						CommonUtilities.sendErrorReport(TestGenMainCat.this, serviceType, params, response, e);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SUB_CAT:
					parent.setVisibility(View.VISIBLE);
					CommonUtilities.hideLoading();
					try {
						JSONObject jsonObject = new JSONObject(response);
						Bundle bundle = new Bundle();
						if (jsonObject.getInt("success") == 1) {
							GenNewTest fragment = new GenNewTest();
							// The response is parsed only to check success; the unparsed body goes
							// to the fragment as the same "Jsonstring" argument used in onCreate.
							bundle.putString("Jsonstring", response);
							fragment.setArguments(bundle);
							// replace swaps out the fragment already in the container rather than
							// stacking a new one on top.
							fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtilities.sendErrorReport(TestGenMainCat.this, serviceType, params, response, e);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	}
}

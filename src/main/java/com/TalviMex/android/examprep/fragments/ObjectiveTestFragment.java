/*
 * Loads the list of tests for one category, exam level and subtopic from a web service and shows
 * them in a two-column grid, with full-screen layers for "no network" and "something went wrong".
 * onResume registers a receiver and, when isReload is set, clears the adapter's static data and
 * calls getTestList. getTestList posts the request through CallAddr, which calls back
 * getWebResponse; that passes non-empty replies to setResult, which turns each JSON entry into a
 * TestListModel for the adapter. The static service_hit records which request is running, so the
 * receiver knows how to react to the no-connection broadcast. The static tests_page is the anchor
 * for snackbars.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.TestListAdapter1;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestListModel;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectiveTestFragment extends Fragment implements View.OnClickListener, OnWebServiceResult {

    /**
     * Arguments from getArguments(); getTestList reads the category, exam level, subtopic and
     * product ids from it on every request.
     */
    private Bundle bundle;

    RecyclerView test_list;
    JSONObject tlistObj;
    JSONArray tlistArr;
    /**
     * Reused as a loop variable in setResult; each iteration assigns a new TestListModel, so every
     * item added to the adapter is a separate object.
     */
    TestListModel thandler = null;
    TextView no_test;
    boolean ischallenge;
    /**
     * Starts true so the first onResume loads the list; setUserVisibleHint sets it and onResume
     * clears it once used.
     */
    public boolean isReload = true;

    ProgressBar loader;
    DBHelper dbHelper;
    View view;


    View noNetwork;
    ImageView image, banner,no_network;
    TextView try_again;
    TextView title, message;


    TestListAdapter1 adapter;

    /**
     * Static request marker read by the receiver; getTestList sets it to 1 for the list request,
     * and values 2 and 3 take the download-cancel branch below.
     */
    public static int service_hit;


    /**
     * Static so that CommonUtilities can anchor no-network snackbars to this page.
     */
    public static RelativeLayout tests_page;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed; it listens for an action whose name is the no-connection message text.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                CommonUtilities._Log(CommonUtilities.logs.e,"service_hit ", " receiver"+service_hit);
                // The list request failed: if entries are already shown, delEntries is called on
                // the adapter and a toast appears; otherwise the grid is replaced by the full
                // no-network layer.
                if(service_hit == 1) {

                    if (TestListAdapter1.data.size() > 0) {
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.showToast(context, "Please check your internet connection.");
                        adapter.notifyDataSetChanged();
                    } else {
                        CommonUtilities.hideLoading();
                        test_list.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        no_test.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");


                        // The banner is hidden along with the list so that only the no-network
                        // layer stays on screen.
                        if (banner.getVisibility() == View.VISIBLE) {
                            banner.setVisibility(View.GONE);
                            CommonUtilities._Log(CommonUtilities.logs.e, "error", "no network");
                        }
                    }
                }else if(service_hit == 2){
                    // For the other request types it only acts while the adapter reports a
                    // download in progress; an idle adapter is left untouched.
                    if(adapter != null && adapter.downloading) {
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.showToast(context, "Please check your internet connection.");
                        CommonUtilities.noNetworkIndefinite(tests_page);
                        adapter.notifyDataSetChanged();
                    }
                }else if(service_hit == 3){
                    CommonUtilities._Log(CommonUtilities.logs.e,"service_hit ", " here section 3");
                    if(adapter != null && adapter.downloading) {
                        CommonUtilities._Log(CommonUtilities.logs.e,"service_hit if", " here section 3");
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.showToast(context, "Please check your internet connection.");
                        CommonUtilities.noNetworkIndefinite(tests_page);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };



    /**
     * Returning a new view for a fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_under_subtopics1, container, false);
        bundle = getArguments();
        tests_page = view.findViewById(R.id.tests_page);
        // The database helper is used later in setResult to check whether a test is already stored
        // on the device.
        dbHelper = CommonUtilities.getDBObject(getActivity());

        loader = view.findViewById(R.id.load_more_data);
        loader.setVisibility(View.GONE);
        banner = view.findViewById(R.id.banner);
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
            CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        test_list = view.findViewById(R.id.testlists);
        no_test = view.findViewById(R.id.no_tests);
        ischallenge = bundle.getBoolean("ischallenge");
        // The adapter gets a reference to this fragment; GridLayoutManager with span count 2 lays
        // the tests out in two columns.
        adapter = new TestListAdapter1(getActivity(), this);
        test_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        test_list.setAdapter(adapter);



        // Any running download is cancelled through delEntries before control leaves for the other
        // app.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    if (adapter.downloading) {
                        adapter.delEntries();
                    }
                }
                launchApp("com.TalviMex.android.TCY_K12");
            }
        });
        // Keep the screen on and show the fragment over the lock screen
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        return view;
    }

    /**
     * Opens the installed app's launcher activity; when getLaunchIntentForPackage returns null
     * (the package is not installed), opens the store page instead. Either failure to resolve an
     * activity shows a short "App not found" toast.
     */
    protected void launchApp(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "App not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "else", "app not found");
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.TalviMex.android.TCY_K12"));
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), "App not found", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * This is the default callback for Fragment which notify the
     * fragment user visibility
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Under a pager, only the page the user is looking at is marked for reload. Pages that are
        // set up but not visible skip the fetch in onResume.
        CommonUtilities._Log(CommonUtilities.logs.e, "OTF", "setUserVisibleHint " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isReload = true;
        } else {
            isReload = false;
        }
    }


    /**
     * This is the default callback for Fragment
     * which notify when fragment is visible to user
     */

    @Override
    public void onResume() {
        super.onResume();
        // The IntentFilter action must equal the string the receiver compares against, or no
        // broadcast is delivered to it.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
        // Example: a visible page resumes with isReload true, clears the data and fetches; a later
        // resume without a new visibility change finds false and keeps the current list.
        if (isReload) {
            isReload = false;
            // The adapter's data list is static and shared, so it is emptied before the new fetch
            // to drop entries left by another instance.
            TestListAdapter1.data.clear();
            getTestList();
        }
    }

    /**
     * Setting Parameters to fetch the Test List and
     * calling an ServiceHandler to send request
     */

    public void getTestList() {
        try {
            // The boolean ischallenge is sent as the text "true" or "false", and feature_type is
            // always "0".
            FormBody.Builder mFormBody = new FormBody.Builder();
            mFormBody.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            mFormBody.add("category_id", bundle.getString("category_id"));
            mFormBody.add("exam_level_id", bundle.getString("exam_level_id"));
            mFormBody.add("sub_cat_id", bundle.getString("sub_cat_id"));
            mFormBody.add("ischallenge", bundle.getBoolean("ischallenge") + "");
            mFormBody.add("prod_id", bundle.getString("product_id"));
            mFormBody.add("feature_type","0");
            // Connectivity is checked before anything is sent; offline, no request is made and no
            // service_hit is set.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // Set before execute so that a no-connection broadcast during this request takes
                // the list branch of the receiver.
                service_hit = 1;
                CallAddr call_tl = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", mFormBody, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "getTest ");
                no_network.setVisibility(View.GONE);
                test_list.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                // The blocking loader is hidden in getWebResponse, in the receiver's empty-list
                // branch, or in onDestroy.
                CommonUtilities.showLoading(getContext(), null, false);
                call_tl.execute(new String[0]);

            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                // With entries already on screen, a snackbar on tests_page is enough; with an
                // empty list, the full no-network layer and its Try Again button are shown
                // instead.
                if (TestListAdapter1.data.size() > 0) {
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
        }catch (Exception e){
            // Any exception is only printed, and the views stay as they were before the call.
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        CommonUtilities._Log(CommonUtilities.logs.e, "OTF", "onPause");
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the catch absorbs it.
            getActivity().unregisterReceiver(receiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // The reply can arrive after the fragment has been detached; getActivity() is then null
        // and the result is dropped before any view is touched.
        if (getActivity() == null)
            return;
        CommonUtilities.hideLoading();
        switch (serviceType){
            case TEST_LIST:
                // An empty reply is treated as a failed call and shows the error layer; its Retry
                // button is try_again, so a tap goes back through getTestList.
                if(result.isEmpty()){
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    test_list.setVisibility(View.GONE);
                }else {
                    setResult(result, serviceType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the reply: success 0 shows the server's HTML message in place of the grid; any other
     * value fills the adapter from test_list. A parse error stops partway and is only logged.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities._Log(CommonUtilities.logs.e, "here ", "setResult " + result);
        try {
            // Cleared before parsing so the grid never mixes old entries with the new reply, even
            // when the reply reports no tests.
            if (TestListAdapter1.data != null)
                TestListAdapter1.data.clear();
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 0) {
                    // API 24 (N) added the fromHtml overload that takes flags; older versions use
                    // the single-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        no_test.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        no_test.setText(Html.fromHtml(jsonObject.getString("message")));
                    }
                test_list.setVisibility(View.GONE);
                no_test.setVisibility(View.VISIBLE);
            } else {
                tlistArr = jsonObject.getJSONArray("test_list");
                test_list.setVisibility(View.VISIBLE);
                no_test.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);

                if (TestListAdapter1.data != null)
                    TestListAdapter1.data.clear();

                // show_k12_banner equal to 0 hides the banner; any other number shows it.
                if (jsonObject.getInt("show_k12_banner") == 0)
                    banner.setVisibility(View.GONE);
                else
                    banner.setVisibility(View.VISIBLE);


                // Optional keys are read with has() and a default, while the rest use
                // getString/getInt. A missing required key throws JSONException and ends the loop,
                // so entries added before it stay in the adapter.
                for (int i = 0; i < tlistArr.length(); i++) {
                    thandler = new TestListModel();
                    tlistObj = tlistArr.getJSONObject(i);

                    if(tlistObj.has("test_taken_id"))
                        thandler.setTest_taken_id(tlistObj.getString("test_taken_id"));
                    // Example: an entry without is_header gets 0, and one without analysis_link
                    // gets an empty link.
                    thandler.setIs_header(tlistObj.has("is_header")?tlistObj.getInt("is_header"):0);
                    thandler.setAnalysis_link(tlistObj.has("analysis_link")?tlistObj.getString("analysis_link"):"");
                    thandler.setTest_type(tlistObj.has("test_type")?tlistObj.getString("test_type"):"");
                    thandler.setQ_ids(tlistObj.getString("q_ids"));
                    thandler.setTestId(tlistObj.getString("id"));
                    thandler.setTestName(tlistObj.getString("name"));
                    thandler.setUnlocked(tlistObj.getInt("unlocked"));
                    thandler.setTotalTime(tlistObj.getInt("total_time"));
                    thandler.setIsMock(tlistObj.getInt("isMock"));
                    thandler.setLanguage(tlistObj.getInt("lang"));
                    thandler.setTestDate(tlistObj.getString("date"));
                    thandler.setSectionCount(tlistObj.getInt("section_cnt"));
                    thandler.setPlayAsChallenge(tlistObj.getInt("play_as_challange"));
                    thandler.setProcessBarViisibility(false);
                    thandler.setDataDownloaded(false);
                    thandler.setOnlineOfflineMode(tlistObj.getString("offline_online"));
                    // "1" marks a test that runs online, with an empty link and a "Take Test"
                    // button. Any other value stores a download link and labels the button
                    // "Download".
                    if(tlistObj.getString("offline_online").equals("1")) {
                        thandler.setLink("");
                        thandler.setActionBtnText("Take Test");
                    } else {
                        if(tlistObj.getString("link").contains("https"))
                            thandler.setLink(tlistObj.getString("link"));
                        else
                            thandler.setLink(tlistObj.getString("link").replaceFirst("^http:", "https:"));
                        thandler.setActionBtnText("Download");
                    }
                    // Every entry starts with zero download progress and no spinner, whatever
                    // state the adapter had before.
                    thandler.setProgress(0);

                    if (tlistObj.has("challenge_id"))
                        thandler.setChallenge_id(tlistObj.getString("challenge_id"));
                    {
                        thandler.setAttempted(tlistObj.getInt("attempted"));
                        thandler.setTotalQuestions(tlistObj.getInt("num_ques"));

                        thandler.setHandle(tlistObj.getInt("handle"));

                        // Attempted tests show the action button and never the download control.
                        if (tlistObj.getInt("attempted") == 1) {
                            thandler.setAction_btn_visibility(true);
                            thandler.setDownloadVisibility(false);
                        } else {
                            thandler.setAction_btn_visibility(false);

                            // Tests already stored offline for this user can be started directly
                            if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(tlistObj.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getActivity(), "user_id")))) > 0) {
                                thandler.setAction_btn_visibility(true);
                            }
                            else {
                                thandler.setDownloadVisibility(true);
                            }
                        }
                    }


                    // Each parsed entry is passed to the adapter in server order.
                    adapter.addItem(thandler);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "exception ", " " + e);
        }
    }

    // ClickListener for the Views
    @Override
    public void onClick(View view) {
        // Only the try_again button is handled; a retry goes through getTestList, so it checks
        // connectivity again before sending.
        int id = view.getId();
        if (id == try_again.getId()) {
            getTestList();
        }
    }

    /**
     * This is the callBack for Fragment
     * called when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the loader in case a request is still pending when the fragment is destroyed.
        CommonUtilities.hideLoading();
    }
}

/*
 * Shows the tests for one category, sub-category, exam level and topic, all taken from the
 * fragment arguments. The list is served first from a local cache that holds the raw JSON reply,
 * and is refreshed from the test_list web service. Rows are built only in the cache-read method: a
 * successful network reply is stored in the cache and then read back through that same path. The
 * onViewCreated flag decides, on each resume, whether to read the cache or run a silent background
 * refresh. A row click leads, depending on the item's fields, to a drill-down screen, a purchase
 * prompt, a web page, the test player, the test info page, an analysis screen, or a file open or
 * download.
 */
package com.TalviMex.android.examprep.new_category_design_1.new_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryTestListAdapter;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_TopicTestHandler;
import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_CategoryTestTab;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own web-service result listener, the Try Again click handler and the adapter's
 * row-click listener. The service and body fields are shared by the foreground and background
 * fetches.
 */
public class New_CategoryTestFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, New_CategoryTestListAdapter.OnTestListItemClickListener {
    private RecyclerView recyclerView;
    private CallAddr service;
    private FormBody.Builder body;
    /**
     * View states passed to refreshView. Each state makes exactly one of the list, the error text
     * or the no-network layer visible.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    private Dialog customProcessing;
    private DBHelper dbhelper;
    private RelativeLayout vNetworkLayer;
    private TextView tvError;
    private New_CategoryTestListAdapter subTopicListAdapter;
    /**
     * True means the next onResume reads the cache, and a successful cache read then clears the
     * flag and starts one background refresh. False means onResume goes straight to a silent
     * network refresh. It is set true again before the drill-down or analysis screen opens, so
     * returning shows cached rows at once.
     */
    private boolean onViewCreated = true;
    /**
     * categoryId, handler1 and test_id record the category and the item of the last row passed to
     * take_Test_Click.
     */
    private String categoryId = null;
    private New_TopicTestHandler.Data handler1 = null;
    private String test_id = null;
    private String ttaken_id = null;
    /**
     * A new list is built on every cache read, so rows from an earlier read are not carried into
     * it.
     */
    private ArrayList<New_TopicTestHandler.Data> subTopicList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation, so a recreated view starts with a cache read rather than a
        // network refresh.
        onViewCreated = true;
        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);
        TextView tryAgain = view.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is attached at once; its rows arrive later through add() in
        // the cache-read method.
        subTopicListAdapter = new New_CategoryTestListAdapter(VIEW_RECORD);
        recyclerView.setAdapter(subTopicListAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the flag is true, so the cache is read. When returning from an opened
        // screen with the flag still false, the list refreshes from the network without a loading
        // dialog.
        if (!onViewCreated) {
            getTestListBackground();
        } else {
            get_Offline_TEST_LIST_SERVICE_DATA();
        }
    }

    /**
     * A missing arguments bundle or key yields "", which is sent to the server and used as part of
     * the cache key unchanged.
     */
    private String getBundleStringValue(String key) {
        String value = "";
        if (getArguments() != null && getArguments().containsKey(key))
            value = getArguments().getString(key);
        return value;
    }

    /**
     * A missing key yields 0, which is sent as the string "0" in both the form and the cache key.
     */
    private int getBundleIntValue(String key) {
        int value = 0;
        if (getArguments() != null && getArguments().containsKey(key))
            value = getArguments().getInt(key);
        return value;
    }

    /**
     * Foreground fetch with a blocking loading dialog, used when the cache is empty or the user
     * taps Try Again. When offline it shows the no-network layer.
     */
    public void getTestList() {
        Log.e("DevLog", "getTestList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            // These five argument values, in this order with the user id, also form the cache key
            // in getWebResponse and in the cache read, so all three must stay in step.
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "0");
            // This fragment is handed to CallAddr as its OnWebServiceResult, with
            // TEST_LIST_SERVICE as the type tag.
            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, New_CategoryTestFragment.this);
            // The dialog shown here is dismissed by CommonUtilities.hideLoading in refreshView.
            CommonUtilities.showLoading(getActivity(), "Please wait...", service, false);
            service.execute();
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        Log.e("DevLog", "getWebResponse");
        // An empty reply is shown as a server error; a reply whose success field is not 1 is shown
        // as "No record found."
        if (!result.isEmpty()) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.getInt("success") == 1) {
                    // Only a reply with success equal to 1 replaces the cache. It is stored as raw
                    // JSON under the user id and the same argument values the cache read looks up.
                    dbhelper.insert_data_TEST_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"), result);
                    // Reading the stored reply back keeps a single parsing path. When
                    // onViewCreated is already false, this re-read does not start another
                    // background refresh.
                    get_Offline_TEST_LIST_SERVICE_DATA();
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                // The report carries the shared body field, which belongs to whichever request was
                // built last.
                CommonUtilities.sendErrorReport(getContext(), CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, body, result, e);
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Reads the cached reply for the current user and arguments. On a hit it parses the rows,
     * fills the adapter and, the first time per set flag, starts a background refresh. On a miss
     * it clears the flag and fetches in the foreground.
     */
    private void get_Offline_TEST_LIST_SERVICE_DATA() {
        Log.e("DevLog", "get_Offline_TEST_LIST_SERVICE_DATA");
        Cursor cursor = dbhelper.get_data_TEST_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id"), getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id"), getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"));
        // A count of zero means nothing has been cached yet for this key.
        if (cursor.getCount() != 0) {
            try {
                JSONObject object = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                if (object.getInt("success") == 1) {
                    JSONArray array = object.getJSONArray("test_list");
                    New_TopicTestHandler.Data handler = null;
                    subTopicList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        handler = new New_TopicTestHandler.Data();
                        // Fields read with has() are optional and get defaults. Any other key
                        // missing from an item throws a JSONException, which the catch below turns
                        // into the "Something went wrong." view for the whole list.
                        handler.setAttempted_time(o.has("attempted_time") ? o.getString("attempted_time") : "");
                        handler.setTest_id(o.getString("test_id"));
                        handler.setTest_name(o.getString("test_name"));
                        handler.setTopic_name(o.getString("topic_name"));
                        handler.setNum_ques(o.getInt("num_ques"));
                        handler.setTotal_time(o.getInt("total_time"));
                        handler.setTtaken_id(o.getString("ttaken_id"));
                        // A missing locked field defaults to 1, so the item is treated as locked
                        // and its click opens the purchase prompt.
                        handler.setLocked(o.has("locked") ? o.getInt("locked") : 1);
                        handler.setViewType(VIEW_RECORD);
                        handler.setTest_type(o.getInt("test_type"));
                        handler.setDate(o.getString("date"));
                        handler.setLang(o.getInt("lang"));
                        handler.setQ_ids(o.getString("q_ids"));
                        handler.setHandle(o.getInt("handle"));
                        handler.setIs_header(o.getInt("is_header"));
                        handler.setMobile_site_url(o.getString("mobile_site_url"));
                        handler.setLink(o.has("link") ? o.getString("link") : "");
                        handler.setIs_challenge(o.has("is_challenge") ? o.getInt("is_challenge") : 0);
                        // section_count is kept as text and is parsed only when the analysis
                        // screen opens; "0" is the default.
                        handler.setSection_count(o.has("section_count") ? o.getString("section_count") : "0");
                        handler.setError_msg(o.has("error_msg") ? o.getString("error_msg") : "");
                        subTopicList.add(handler);
                    }
                     // Wraps the rows with the string "m" in the form the adapter's add() takes.
                     New_TopicTestHandler handler1 = new New_TopicTestHandler(subTopicList, "m");
                    if (subTopicList.size() > 0) {
                        // Updates are skipped while the fragment is detached. In that case the
                        // flag also stays set, so no background refresh starts.
                        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
                            subTopicListAdapter.add(handler1, getBundleStringValue("category_id"), getBundleStringValue("category_name"), false, dbhelper, "" + getBundleIntValue("exam_level_id"), getBundleStringValue("sub_cat_id"));
                            subTopicListAdapter.notifyDataSetChanged();
                            subTopicListAdapter.setClickListener(this);
                            refreshView(VIEW_RECORD);
                            // Trace: on first resume the flag is true, the cache hits, rows show
                            // and the flag turns false; the background reply is stored and
                            // re-read, and this time only the display runs.
                            if (onViewCreated) {
                                onViewCreated = false;
                                getTestListBackground();
                            }
                        }
                    } else {
                        refreshView(VIEW_NO_RECORD);
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            // The flag is cleared before fetching, so the re-read that follows a successful reply
            // shows the rows without starting a second fetch.
            onViewCreated = false;
            getTestList();
        }
        // Every exception from parsing is caught above, so each path reaches this close.
        cursor.close();
    }

    /**
     * @param VIEW_TYPE 1 = VIEW_RECORD; 2 = VIEW_NO_RECORD; 3 = VIEW_NO_NETWORK; 4 = VIEW_SERVER_ERROR;
     */
    private void refreshView(int VIEW_TYPE) {
        // isAdded is checked first, and short-circuiting keeps requireActivity, which throws on a
        // detached fragment, from running when detached.
        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
            switch (VIEW_TYPE) {
                case VIEW_NO_RECORD:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("No record found.");
                    break;
                case VIEW_NO_NETWORK:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.VISIBLE);
                    break;
                case VIEW_SERVER_ERROR:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("Something went wrong.");
                    break;
                case VIEW_RECORD:
                    recyclerView.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.GONE);
                    break;
            }
            // Because it sits inside the guard, the loading dialog is hidden only while the
            // fragment is attached.
            CommonUtilities.hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked before fetching. When offline, the current view stays as it is
        // and only a toast appears.
        if (v.getId() == R.id.try_again) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                getTestList();
            } else {
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling drops any reply still in flight. The next onResume reads the cache or
        // refreshes again, depending on the flag.
        if (service != null)
            service.cancel(true);
    }

    /**
     * Silent refresh with no loading dialog. When offline it does nothing, so any rows already
     * shown stay on screen.
     */
    public void getTestListBackground() {
        Log.e("DevLog", "getTestListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // Any earlier request held in the shared service field is cancelled before a new one
            // replaces it.
            if (service != null) {
                service.cancel(true);
            }
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "0");
            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.TEST_LIST_SERVICE, New_CategoryTestFragment.this);
            service.execute();
        }
    }

    @Override
    public void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> topicListData, String mainCatName, String mainCatId, String examLevelId, String subCatId, int position, int viewType, boolean takeTestClicked) {
        New_TopicTestHandler.Data data = topicListData.get(position);
        // A tap on the take-test control goes straight to take_Test_Click; any other tap on a row
        // may open the drill-down screen instead.
        if (!takeTestClicked) {
            // Only an item with at most one test and no PDFs, and either no videos or position 0
            // with no adapter, acts on the test directly. Any other item opens
            // New_CategoryTestTab.
            if (((data.getTest_count() <= 1) &&
                    (data.getPdf_count() <= 0) &&
                    (data.getVideo_count() <= 0 || (position <= 0 && (subTopicListAdapter == null))))) {
                take_Test_Click(topicListData, mainCatName, mainCatId, examLevelId, subCatId, position, viewType, takeTestClicked);
            } else {
                // Set before leaving, so that on return the cached rows show first and a
                // background refresh then follows.
                onViewCreated = true;
                Intent intent = new Intent(getContext(), New_CategoryTestTab.class);
                intent.putExtra("category_id", mainCatId);
                intent.putExtra("category_name", mainCatName);
                intent.putExtra("exam_level_id", examLevelId);
                intent.putExtra("sub_cat_id", subCatId);
                intent.putExtra("topic_name", topicListData.get(position).getTopic_name());
                intent.putExtra("topic_id", topicListData.get(position).getTopic_id());
                intent.putExtra("total_test", topicListData.get(position).getTest_count());
                intent.putExtra("total_pdf", topicListData.get(position).getPdf_count());
                intent.putExtra("total_video", topicListData.get(position).getVideo_count());
                intent.putExtra("type", viewType);
                startActivity(intent);
            }
        } else {
            take_Test_Click(topicListData, mainCatName, mainCatId, examLevelId, subCatId, position, viewType, takeTestClicked);
        }
    }


    /**
     * Routes a tapped item to the screen it needs. The checks run in order: the locked or upcoming
     * state first, then the test type, and for type 4 the handle, whether it was taken, and any
     * saved progress.
     */
    void take_Test_Click(ArrayList<New_TopicTestHandler.Data> list, String catNme, String catId, String examLevelId, String subCatId, int position, int viewType, boolean takeTestClicked) {
        New_TopicTestHandler.Data data = list.get(position);
        // When the item has a ttaken id other than "0", or a local analysis row exists, the
        // show_online_test preference is cleared.
        if (data.getTtaken_id().equals("0") && dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(getContext(), "user_id"), catId, data.getTest_id()) <= 0) {
        } else {
            SharedPrefManager.setBooleanPrefVal(getContext(), "show_online_test", false);
        }
        categoryId = catId;
        handler1 = data;
        test_id = data.getTest_id();
        // Locked or upcoming items never reach the test-type switch.
        if (data.getLocked() == 1 || data.getUpcoming() == 1) {
            // The sheet's button dismisses the shared CommonUtilities.sheetDialog and then opens
            // the packs screen for this category.
            CommonUtilities.buyPackNew(getContext(), catId, catNme, view -> {
                        CommonUtilities.sheetDialog.dismiss();
                        Intent intent = new Intent(getContext(), PacksActivityNew.class);
                        intent.putExtra("category_id", catId);
                        intent.putExtra("category_name", catNme);
                        getContext().startActivity(intent);
                    }
            );
        } else {
            // Only test types 4 and 5 are acted on; any other type does nothing.
            switch (data.getTest_type()) {
                case 4:
                    // A handle of 0 means the test opens as the item's mobile site URL inside
                    // WebLink, with auto login requested.
                    if (data.getHandle() == 0) {
                        Intent intent = new Intent(getContext(), WebLink.class);
                        intent.putExtra("is_header", data.getIs_header());
                        intent.putExtra("link", data.getMobile_site_url());
                        Log.e("DevLog1111111", data.getMobile_site_url());
                        intent.putExtra("header_text", data.getTest_name());
                        intent.putExtra("get_auto_login", 1);
                        intent.putExtra("module", false);
                        intent.putExtra(Constants.New_Category_Detail, true);
                        startActivity(intent);
                    } else if (data.getTtaken_id().equalsIgnoreCase("0") && dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(getContext(), "user_id"), catId, data.getTest_id()) <= 0) {
                        // A resume_test row for this test and user means progress was saved, so
                        // the test player opens in Resume mode. Values are quoted with
                        // sqlEscapeString before being placed in the where clause.
                        if (dbhelper.getFULL_COUNT("resume_test", "test_id = " + DatabaseUtils.sqlEscapeString(data.getTest_id()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getContext(), "user_id"))) > 0) {
                            String lang = dbhelper.get_VALUE("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(data.getTest_id()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getContext(), "user_id")));
                            String ttakenId = dbhelper.get_VALUE("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(data.getTest_id()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getContext(), "user_id")));
                            Intent intent = new Intent(getContext(), TestPlatform.class);
                            intent.putExtra("ttakenId", ttakenId);
                            intent.putExtra("btn", "Resume");
                            intent.putExtra("testattempted", "");
                            // languageFlag is true only when the stored language equals "english",
                            // ignoring case.
                            intent.putExtra("languageFlag", lang.equalsIgnoreCase("english"));
                            intent.putExtra("test_id", data.getTest_id());
                            intent.putExtra("boolFlag", true);
                            intent.putExtra("no_entry_in_database", false);
                            intent.putExtra("test_name", data.getTest_name());
                            intent.putExtra("isMock", data.getIsMock());
                            intent.putExtra("lang", data.getLang());
                            intent.putExtra("module", false);
                            intent.putExtra("main_cat_id", catId);
                            intent.putExtra("main_cat_name", catNme);
                            // Today's date, formatted as an English month abbreviation, a dash,
                            // the day, a comma and a four-digit year.
                            intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            startActivity(intent);
                        } else {
                            // With no saved progress, the info page opens first, with
                            // no_entry_in_database set to true.
                            Intent intent = new Intent(getContext(), TestInfo.class);
                            intent.putExtra("test_id", data.getTest_id());
                            intent.putExtra("lang", data.getLang());
                            intent.putExtra("isMock", data.getIsMock());
                            intent.putExtra("module", false);
                            intent.putExtra("main_cat_id", catId);
                            intent.putExtra("no_entry_in_database", true);
                            intent.putExtra("main_cat_name", catNme);
                            startActivity(intent);
                        }
                    } else {
                        // The test was taken, so its analysis opens. The flag is set so that the
                        // list refreshes on return.
                        onViewCreated = true;
                        String ttakenId = "";
                        // The item's ttaken id is used unless it is empty or "0"; in that case the
                        // id comes from the local analysis table.
                        if (!data.getTtaken_id().isEmpty() && !data.getTtaken_id().equals("0")) {
                            ttakenId = data.getTtaken_id();
                        } else {
                            ttakenId = dbhelper.get_IS_ANALYSIS_TTaken(SharedPrefManager.getPrefVal(getContext(), "user_id"), catId, data.getTest_id());
                        }
                        Intent intent = new Intent(getContext(), GeneralAnalysis.class);
                        intent.putExtra("ttakenId", ttakenId);
                        intent.putExtra("test_id", data.getTest_id());
                        intent.putExtra("lang", data.getLang());
                        intent.putExtra("isMock", data.getIsMock());
                        intent.putExtra("test_name", data.getTest_name());
                        intent.putExtra("main_cat_id", catId);
                        // Sectional analysis is shown only for more than one section: a
                        // section_count of "3" gives true, and the default "0" gives false. A
                        // non-numeric value makes parseInt throw NumberFormatException.
                        intent.putExtra("show_sectional_analysis", Integer.parseInt(list.get(position).getSection_count()) > 1);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", catNme);
                        startActivity(intent);
                    }
                    break;
                case 5:
                    String link = data.getLink();
                    // When the link has no slash, lastIndexOf returns -1 and +1 gives 0, so the
                    // whole link becomes the file name. A link of "a/b/notes.pdf" gives
                    // "notes.pdf", and an empty link gives "".
                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                    if (!link.equals("")) {
                        String file_name = link.substring(link.lastIndexOf("/") + 1);
                        // The folder DownloadFileService saves into, then the user id and the file name.
                        String storageDir = DownloadFileService.storageDir(getContext());
                        // The path is storageDir directly followed by the user id, a slash and the
                        // file name; no separator is added after storageDir.
                        File file = new File(storageDir + SharedPrefManager.getPrefVal(getContext(), "user_id") + "/" + file_name);
                        CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + file.exists() + " path= " + storageDir + SharedPrefManager.getPrefVal(getContext(), "user_id") + "/" + file_name);
                        if (file.exists()) {
                            CommonUtilities.openFile(getContext(), storageDir + SharedPrefManager.getPrefVal(getContext(), "user_id") + "/" + file_name);
                        } else {
                            if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
                                // The row position is recorded before the download starts, so that
                                // the adapter, registered as the completion listener, knows which
                                // row the file belongs to.
                                subTopicListAdapter.selectedPosition = position;
                                DownloadFileService downloadFileService = new DownloadFileService(getContext());
                                downloadFileService.setDownloadComplete(subTopicListAdapter);
                                // The service is given the full link to fetch and the file name to
                                // save the file under.
                                downloadFileService.execute(data.getLink(), file_name);
                            } else {
                                CommonUtilities.showToast(getContext(), "Check your internet connection");
                            }
                        }
                    } else {
                        CommonUtilities.showToast(getContext(), "No record found.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}

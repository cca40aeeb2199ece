/*
 * Shows one exam category's detail screen: a row of exam levels, plan pricing cards, the chosen
 * level's sub-categories, the chosen sub-category's topic or test list, a free-test list and a
 * scheduled-test link. Data is served cache-first. Each notify_ method reads a DBHelper row keyed
 * by user, category, level and sub id and renders it. On a miss it starts a foreground request
 * through CallAddr, whose response an offline_ method stores before the same notify_ method
 * renders it. When a cached row was shown, executeQueryBackground refreshes it, stores the fresh
 * data through the _OFFLINE variants and redraws the lower lists. All requests share the single
 * service field, so each new one cancels the one still running; serviceType records which request
 * Retry repeats, and the saved examLevelId, subId and onCreate steer what onResume reloads.
 */
package com.TalviMex.android.examprep.new_category_design_1.main_classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.Scheduled_Test;
import com.TalviMex.android.examprep.classes.SearchTests;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryExamLevelAdapter;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryPlanPricingAdapter;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryTestListAdapter;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_SubCatAdapter;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_ExamLevelHandler;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_PlanPricingHandler;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_SubCatHandler;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_TopicTestHandler;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from its four adapters and from the toolbar views, and foreground web responses
 * through getWebResponse; background responses go to an anonymous listener created in
 * executeQueryBackground instead.
 */
public class New_Category_Detail extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult, New_CategoryExamLevelAdapter.OnSubCatItemClickListener,
        New_CategoryPlanPricingAdapter.OnPlanPricingClickListener, New_SubCatAdapter.OnSubCatClickListener,
        New_CategoryTestListAdapter.OnTestListItemClickListener {

    private static final String TAG = "NewCatDetailTAG";

    //views
    private Toolbar toolbar;
    private TextView tvCategoryText;
    private TextView tvRating;
    private TextView tvHomeIc, tvSearchBar;
    /**
     * The level and sub-category lists scroll horizontally; the topic and free-test lists scroll
     * vertically. Each is bound to its adapter in onCreate.
     */
    private RecyclerView mainCatRecyclerView, freeTestRecyclerView, featuredTestSubCatRecyclerView,
            vTopicListRecyclerView, planPricingRecyclerView;
    /**
     * Visible only while the selected level has at least one cached sub-category;
     * notify_EXAM_SUB_LEVEL_SERVICE hides it otherwise.
     */
    private ConstraintLayout vFeaturedTestHeading;
    /**
     * Its visibility doubles as state: onResume, update_EXAM_LEVEL_SERVICE and onSubCatAction
     * redraw free tests, or choose the sub-level request over the topic request, only while it is
     * visible.
     */
    private LinearLayout vFreeTestHeading;
    /**
     * Shown only when a schedule row is cached for the current level and sub-category; clicking it
     * opens Scheduled_Test with schdule_topic_list.
     */
    private TextView schdule_test_label;

    //recycler view adapter objects
    private New_CategoryExamLevelAdapter new_categoryExamLevelAdapter;
    /**
     * Replaced by a new instance each time setPlanPricing receives at least one plan.
     */
    private New_CategoryPlanPricingAdapter categoryPlanPricingAdapter;
    New_CategoryPlanPricingAdapter new_categoryPlanPricingAdapter;
    private New_SubCatAdapter new_subCatAdapter;
    /**
     * Two instances of the same adapter so the lists keep separate data: the first holds the
     * sub-category's topics, the second the level's free tests.
     */
    private New_CategoryTestListAdapter new_categoryTestListAdapter, new_category_free_TestListAdapter;

    //intent data
    private String categoryId, categoryName;

    //selection state
    private String schdule_topic_list;
    /**
     * Current selection. Both ids feed request bodies and cache lookups and are saved in
     * onSaveInstanceState. A null subId means no sub-category has been picked for the level yet,
     * which onResume and the background level handler both check.
     */
    private String examLevelId;
    private String subId;

    //webservice
    private CallAddr service;
    /**
     * Rebuilt for every request. category_id and user_id are always sent; exam_level_id and sub_id
     * only for the types that need them. The single in-flight CallAddr lives in service; both
     * execute methods cancel it before starting another, and onPause cancels it too.
     */
    private FormBody.Builder body;

    //webservice data variables
    private List<New_PlanPricingHandler> planPriceList;

    /**
     * True until notify_EXAM_LEVEL_SERVICE finds no cached levels. It is then set false and
     * nothing sets it back, so levels just fetched in the foreground are not fetched a second time
     * in the background when they are rendered.
     */
    private boolean EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER = true;

    //service types
    private int serviceType = EXAM_LEVEL_SERVICE;
    /**
     * These ids double as serviceType values.
     */
    public static final int EXAM_LEVEL_SERVICE = 1;
    public static final int EXAM_SUB_LEVEL_SERVICE = 3;
    public static final int EXAM_LEVEL_TOPIC_SERVICE = 4;
    public static final int FREE_TEST_SERVICE = 5;
    /**
     * Bundle keys for the three fields that onCreate restores and onSaveInstanceState writes.
     */
    private static final String KEY_ON_CREATE = "ON_CREATE";
    private static final String KEY_SUBID = "SUB_ID";
    private static final String KEY_EXAM_LVL_ID = "EXAM_LVL";
    /**
     * True while the level list still has to be loaded, which makes onResume call
     * notify_EXAM_LEVEL_SERVICE. A successful level response sets it false. take_Test_Click sets
     * it true again before opening an analysis, so the whole screen reloads on return.
     */
    private boolean onCreate = true;

    //database
    private DBHelper dbhelper;

    RecyclerView recyclerViewPlanPriceList;
    View vPlanPriceList;
    public static int hl = 0;

    private Dialog customProcessing;

    /**
     * Reacts to broadcasts whose action string is the connection message itself, the same string
     * onResume registers for, by showing the retry dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                showAlert("Please check your internet connection.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCreate = true;
        // Restoring these lets onResume tell a recreated screen that already loaded its levels
        // (onCreate false) from a fresh one, and go on with the same level and sub-category.
        if (savedInstanceState != null) {
            onCreate = savedInstanceState.getBoolean(KEY_ON_CREATE);
            subId = savedInstanceState.getString(KEY_SUBID);
            examLevelId = savedInstanceState.getString(KEY_EXAM_LVL_ID);
        }

        setContentView(R.layout.new_activity_category_detail);

        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucency are both needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.new_dashbord_blue));

        dbhelper = new DBHelper(this);
        customProcessing = new Dialog(this);
        vPlanPriceList = findViewById(R.id.v_plan_pricing);
        // The plan pricing block is its own included layout, so its list is looked up inside that
        // view rather than in the whole screen.
        recyclerViewPlanPriceList = vPlanPriceList.findViewById(R.id.recycler_view);
        // plan pricing list hidden when the exam level request fails
        planPricingRecyclerView = recyclerViewPlanPriceList;
        // The spinner is shown before any data is read; every foreground request in executeQuery
        // shows it again.
        CommonUtilities.showLoading(this, "Loading...", false);

        // Views must be found before setToolbar and set_schdule_test_label use them, and the
        // intent extras read before setToolbar shows the category name. No data is loaded here;
        // onResume starts that.
        find_view_ids();

        get_My_Intent_data();

        setToolbar();

        set_schdule_test_label();

        //EXAM LEVEL RECYCLER VIEW SETUP
        new_categoryExamLevelAdapter = new New_CategoryExamLevelAdapter();
        mainCatRecyclerView.setAdapter(new_categoryExamLevelAdapter);
        mainCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mainCatRecyclerView.setHasFixedSize(true);
        new_categoryExamLevelAdapter.setClickListener(this);
        //END OF EXAM LEVEL RECYCLER VIEW SETUP

        //PLAN PRICING RECYCLER VIEW SETUP
        categoryPlanPricingAdapter = new New_CategoryPlanPricingAdapter(this,planPriceList);
        // planPriceList is still null at this point; setPlanPricing later builds the list and
        // attaches a fresh adapter.
        recyclerViewPlanPriceList.setAdapter(categoryPlanPricingAdapter);
        recyclerViewPlanPriceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryPlanPricingAdapter.setClickListener(this);
        //END OF PLAN PRICING RECYCLER VIEW SETUP

        //SUB CAT RECYCLER VIEW SETUP
        new_subCatAdapter = new New_SubCatAdapter();
        featuredTestSubCatRecyclerView.setAdapter(new_subCatAdapter);
        featuredTestSubCatRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        new_subCatAdapter.setClickListener(this);
        //END OF SUB CAT RECYCLER VIEW SETUP

        //TOPIC LIST RECYCLER VIEW
        new_categoryTestListAdapter = new New_CategoryTestListAdapter();
        vTopicListRecyclerView.setAdapter(new_categoryTestListAdapter);
        vTopicListRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        new_categoryTestListAdapter.setClickListener(this);
        //END OF TOPIC LIST RECYCLER VIEW

        //FREE TEST LIST RECYCLER VIEW
        new_category_free_TestListAdapter = new New_CategoryTestListAdapter();
        // The free-test list gets its own instance of the test list adapter, so refreshing topics
        // does not touch free tests and the reverse.
        freeTestRecyclerView.setAdapter(new_category_free_TestListAdapter);
        freeTestRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        new_category_free_TestListAdapter.setClickListener(this);
        //END OF FREE TEST LIST RECYCLER VIEW

        set_Click_ClickListener();

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Keeps the selection and the load flag so a recreated screen continues where it was
        // rather than reselecting the first level and sub-category.
        super.onSaveInstanceState(outstate);
        outstate.putString(KEY_SUBID, subId);
        outstate.putString(KEY_EXAM_LVL_ID, examLevelId);
        outstate.putBoolean(KEY_ON_CREATE, onCreate);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the alert appears only while this screen
        // is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

        Log.e("CatResume","onResume with  exam_level_id="+examLevelId+" sub id: "+subId+" onCreate: "+onCreate);
        // Set true while this screen is shown; onDestroy and OnTestListItemClicked set it back to
        // false.
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(),"show_online_test",true);
        // Returning to the screen with a sub-category chosen: cached lists are redrawn and a
        // background sub-level refresh is started. Posting through a main-looper handler runs this
        // block after onResume returns, on the main thread.
        if(!onCreate && subId != null) {
            Log.e(" CatTrace", "onResume type = " + serviceType + " exam_level_id = " + examLevelId + " sub_id = " + subId + " ");
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message message) {
                    notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, subId);

                    // Free tests are redrawn only if they were showing; their JSON sits in the
                    // free_tests column of the level's sub-level row.
                    if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                        Log.e("CatTrace", "notify_FREE_TEST with  exam_level_id=" + examLevelId);
                        Cursor cursor_EXAM_SUB_LEVEL_SERVICE = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, examLevelId);
                        String free_test_list_json = cursor_EXAM_SUB_LEVEL_SERVICE.getString(cursor_EXAM_SUB_LEVEL_SERVICE.getColumnIndex("free_tests"));
                        cursor_EXAM_SUB_LEVEL_SERVICE.close();
                        notify_FREE_TEST(examLevelId, free_test_list_json);
                    }

                    // This refresh is only started when both ids are set. Its response handler
                    // redraws the topic and free-test lists again once the fresh data is stored.
                    if (examLevelId != null && subId != null)
                        executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);
                    notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, subId);

                    if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                        Log.e("CatTrace", "notify_FREE_TEST with  exam_level_id=" + examLevelId);
                        Cursor cursor_EXAM_SUB_LEVEL_SERVICE = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, examLevelId);
                        String free_test_list_json = cursor_EXAM_SUB_LEVEL_SERVICE.getString(cursor_EXAM_SUB_LEVEL_SERVICE.getColumnIndex("free_tests"));
                        cursor_EXAM_SUB_LEVEL_SERVICE.close();
                        notify_FREE_TEST(examLevelId, free_test_list_json);
                    }

                    return true;
                }
            }).sendMessage(new Message());
        }
        // Returning after a level was chosen but before any sub-category: the sub-level data is
        // fetched in the foreground, and serviceType is set first so Retry repeats this request.
        if(!onCreate && subId == null && examLevelId != null) {
            serviceType = EXAM_SUB_LEVEL_SERVICE;
            executeQuery(EXAM_SUB_LEVEL_SERVICE);
        }else if(onCreate){
            notify_EXAM_LEVEL_SERVICE();
        }else
            onCreate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A running request is dropped while the screen is hidden; onResume issues what it needs
        // when the screen returns.
        if (service != null)
            service.cancel(true);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from failing in that case.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag that onResume set, once this screen is gone.
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(),"show_online_test",false);
    }

    private void set_schdule_test_label() {
        // The label text is an HTML string resource, so fromHtml renders its markup.
        schdule_test_label.setText(Html.fromHtml(getString(R.string.featured_test)));
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        ActionBar actionBar = getSupportActionBar();
        // Fails at once with a NullPointerException if no action bar was installed by
        // setSupportActionBar.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        tvCategoryText.setText(categoryName);
    }

    /**
     * A non-empty rating is shown after a star coloured #ffc600, so "4.5" displays as the star
     * followed by 4.5. An empty or null rating hides the view.
     */
    private void setRatingString(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            tvRating.setVisibility(View.VISIBLE);
            tvRating.setText(Html.fromHtml("<span style=\"color:#ffc600\">&#x2605;</span> " + rating));
        } else {
            tvRating.setVisibility(View.GONE);
        }
    }

    private void find_view_ids() {
        toolbar = findViewById(R.id.toolbar);
        tvCategoryText = findViewById(R.id.tv_category_text);
        tvRating = findViewById(R.id.tv_rating);
        tvHomeIc = findViewById(R.id.tv_home_ic);
        tvSearchBar = findViewById(R.id.tv_search_bar);
        mainCatRecyclerView = findViewById(R.id.main_cat_recycler_view);
        vFreeTestHeading = findViewById(R.id.v_free_test_heading);
        freeTestRecyclerView = findViewById(R.id.free_test_recycler_view);
        vFeaturedTestHeading = findViewById(R.id.v_featured_test_heading);
        featuredTestSubCatRecyclerView = findViewById(R.id.featured_test_sub_cat_recycler_view);
        vTopicListRecyclerView = findViewById(R.id.v_topic_list_recycler_view);
        schdule_test_label = findViewById(R.id.schdule_test_label);
    }

    private void get_My_Intent_data() {
        Intent intent = getIntent();
        // categoryId keys every cache lookup and request body on this screen; categoryName is
        // shown in the toolbar and passed on to the test screens.
        categoryName = intent.getStringExtra("cat_name");
        categoryId = intent.getStringExtra("cat_id");
    }

    private void set_Click_ClickListener() {
        tvSearchBar.setOnClickListener(this);
        tvHomeIc.setOnClickListener(this);
        schdule_test_label.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

        // The toolbar's up arrow acts like the back button; any other item goes to the default
        // handling.
        if (id == android.R.id.home) {
            handled = true;
            onBackPressed();
        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Resource ids are not constant in library modules, which is why this switch needs the lint
     * suppression.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.schdule_test_label:
                // schdule_topic_list holds the JSON last found by notify_SCHDULE_TOPIC; the label
                // is only visible once that has happened.
                new Scheduled_Test(schdule_topic_list).show(getSupportFragmentManager(), "Scheduled Test");
                break;
            case R.id.tv_search_bar:
                // Opens search as a normal (not challenge) search with an empty key, scoped to
                // this category.
                startActivity(new Intent(this, SearchTests.class)
                        .putExtra("ischallenge", false)
                        .putExtra("key", "")
                        .putExtra("main_cat_id", categoryId)
                );
                overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
                break;
            case R.id.tv_home_ic:
                Intent iToDash = new Intent(New_Category_Detail.this, Dashboard.class);
                // These flags clear the back stack, so the dashboard becomes the only screen in
                // the task.
                iToDash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(iToDash);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Foreground request: shows the spinner, cancels any running request and records type in
     * serviceType for Retry. It then posts the form to the level or topic endpoint, and the
     * response arrives in getWebResponse.
     */
    private void executeQuery(int type) {//execution on main thread
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace","executeQuery");

        CommonUtilities.showLoading(this, "Loading...", false);
        if (service != null) {
            service.cancel(true);
        }
        serviceType = type;
        NetworkStatus networkStatus = NetworkStatus.getInstance(this);
        if (networkStatus.isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            body.add("user_id", SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"));
            // The sub-level request uses the same get_exams_level action as the level request; the
            // added exam_level_id narrows it to one level.
            switch (type) {
                case EXAM_LEVEL_SERVICE:
                    service = new CallAddr(this,
                            CommonUtilities.getDomainOneUrl(this) +
                                    "/api/api_init.php?api=category_&action=get_exams_level",
                            body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_SERVICE, this);
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    body.add("exam_level_id", examLevelId);
                    // Appending to an empty string sends the text null when no sub-category is
                    // selected.
                    body.add("sub_id", subId+"");
                    service = new CallAddr(this,
                            CommonUtilities.getDomainOneUrl(this) +
                                    "/api/api_init.php?api=category_&action=get_exams_level_topic",
                            body, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_TOPIC_SERVICE, this);
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    body.add("exam_level_id", examLevelId);
                    service = new CallAddr(this,
                            CommonUtilities.getDomainOneUrl(this) +
                                    "/api/api_init.php?api=category_&action=get_exams_level",
                            body, CommonUtilities.SERVICE_TYPE.EXAM_SUB_LEVEL_SERVICE, this);
                    break;
            }
            service.execute();
        } else {
            // Offline: the spinner is hidden and the retry dialog shown, and Retry re-runs this
            // same type.
            CommonUtilities.hideLoading();
            showAlert("Please check your internet connection.");
        }
    }

    /**
     * Refresh request. It shows no spinner and leaves serviceType unchanged, so Retry still
     * repeats the last foreground request. Its response goes to the anonymous listener below,
     * which stores data through the _OFFLINE helpers and redraws only the lower lists.
     */
    private void executeQueryBackground(final int type) {//execution on background
        if (service != null) {
            service.cancel(true);
            // Hides the spinner of the request being cancelled.
            CommonUtilities.hideLoading();
        }
        NetworkStatus networkStatus = NetworkStatus.getInstance(this);
        if (networkStatus.isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            body.add("user_id", SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"));
            // Default url; the sub-level case keeps it because it shares the level endpoint, and
            // only the topic case replaces it.
            String url = "/api/api_init.php?api=category_&action=get_exams_level";
            CommonUtilities.SERVICE_TYPE SERVICE = null;
            switch (type) {
                case EXAM_LEVEL_SERVICE:
                    url = "/api/api_init.php?api=category_&action=get_exams_level";
                    SERVICE = CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_SERVICE;
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    SERVICE = CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_TOPIC_SERVICE;
                    body.add("exam_level_id", examLevelId);
                    body.add("sub_id", subId+"");
                    url = "/api/api_init.php?api=category_&action=get_exams_level_topic";
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    SERVICE = CommonUtilities.SERVICE_TYPE.EXAM_SUB_LEVEL_SERVICE;
                    body.add("exam_level_id", examLevelId);
                    break;
                default:
                    url = "";
                    break;
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "executeQueryBackground type = " + type + " exam_level_id = " + examLevelId + " sub_id = " + subId + " service_type= " + SERVICE);
            // Background responses come to this listener instead of getWebResponse, so they follow
            // the store-then-refresh handling below rather than the foreground rendering.
            service = new CallAddr(this, CommonUtilities.getDomainOneUrl(New_Category_Detail.this) + url, body, SERVICE, new OnWebServiceResult() {
                @Override
                public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
                    switch (serviceType) {
                        // Refreshed level list: the plan cards are redrawn from the live response
                        // and the levels stored without redrawing the level row.
                        case EXAM_LEVEL_SERVICE:
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int success = jsonObject.getInt("success");
                                if (success == 1) {
                                    onCreate = false;
                                    CommonUtilities._Log(CommonUtilities.logs.e,"New_Category_Detail","setting plan pricing - 2");
                                    setPlanPricing(jsonObject.getJSONArray("plans"));
                                    // The _OFFLINE variant stores the levels and any embedded
                                    // sub-levels but does not call notify_EXAM_LEVEL_SERVICE,
                                    // which could start yet another background refresh.
                                    offline_EXAM_LEVEL_SERVICE_OFFLINE(response);
                                    dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),"user_id"),categoryId,response);
                                    // With no sub-category yet (this request cancelled its
                                    // fetch), the level's sub-categories are drawn or fetched.
                                    if (subId == null)
                                        notify_EXAM_SUB_LEVEL_SERVICE(examLevelId);
                                    else
                                        update_EXAM_LEVEL_SERVICE();
                                } else {
                                    mainCatRecyclerView.setVisibility(View.GONE);
                                    planPricingRecyclerView.setVisibility(View.GONE);
                                    showAlert(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                showAlert("Something went wrong.");
                            }
                            break;
                        case EXAM_SUB_LEVEL_SERVICE:
                            // An empty response is ignored without an alert.
                            if (!response.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int success = jsonObject.getInt("success");
                                    if (success == 1) {
                                        // Stored under the exam_level_id echoed in the response. A
                                        // missing sub_cat or free_tests is passed as an empty
                                        // string, which still writes a row.
                                        offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(jsonObject.getString("exam_level_id"), jsonObject.has("sub_cat")?jsonObject.getString("sub_cat"):"",jsonObject.has("free_tests")?jsonObject.getString("free_tests"):"");
                                        dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),"user_id"),categoryId,response);
                                        // Topics are redrawn from the refreshed cache for the
                                        // current selection, and free tests directly from the
                                        // response when it has them.
                                        notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, subId);

                                        if (jsonObject.has("free_tests"))
                                            notify_FREE_TEST(examLevelId, jsonObject.getString("free_tests"));
                                        update_EXAM_LEVEL_SERVICE();
                                    } else {
                                        showAlert(jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    showAlert("Something went wrong.");
                                }
                            }
                            break;
                        case EXAM_LEVEL_TOPIC_SERVICE:
                            if (!response.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int success = jsonObject.getInt("success");
                                    if (success == 1) {
                                        // The response's id is the sub-category the topics belong
                                        // to; the redraw below still uses the current subId.
                                        offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(jsonObject.getString("display_type"), examLevelId, jsonObject.getString("id"), jsonObject.getString("topic_list"));
                                        dbhelper.get_IS_ANALYSIS_data(SharedPrefManager.getPrefVal(getApplicationContext(),"user_id"),categoryId,response);
                                        notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, subId);
                                    } else {
                                        showAlert(jsonObject.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    showAlert("Something went wrong.");
                                }
                            }
                            break;
                    }
                }
            });
            service.execute();
        } else {
            CommonUtilities.hideLoading();
            showAlert("Please check your internet connection.");
        }
    }

    /**
     * Handles responses to executeQuery. Each success first writes the data to the cache and then
     * renders it from there, so the screen is drawn by the same notify_ methods as on a cache hit.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            // First-time level load: offline_EXAM_LEVEL_SERVICE stores the levels and then renders
            // them through notify_EXAM_LEVEL_SERVICE, which now finds the cached row.
            case EXAM_LEVEL_SERVICE:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        onCreate = false;
                        offline_EXAM_LEVEL_SERVICE(response);
                        CommonUtilities._Log(CommonUtilities.logs.e,"New_Category_Detail","setting plan pricing - 1");
                        // Plans come from the live response; the level JSON this class stores
                        // keeps only exam_level and rating.
                        setPlanPricing(jsonObject.getJSONArray("plans"));
                    } else {
                        // A success value other than 1 hides both rows and shows the server's
                        // message with Retry.
                        mainCatRecyclerView.setVisibility(View.GONE);
                        planPricingRecyclerView.setVisibility(View.GONE);
                        showAlert(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    showAlert("Something went wrong.");
                }
                break;
            case EXAM_SUB_LEVEL_SERVICE:
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            // notify_EXAM_SUB_LEVEL_SERVICE then finds the row just stored and
                            // renders it, selecting the first sub-category.
                            offline_EXAM_SUB_LEVEL_SERVICE(jsonObject.getString("exam_level_id"), jsonObject.has("sub_cat")?jsonObject.getString("sub_cat"):"",jsonObject.has("free_tests")?jsonObject.getString("free_tests"):"");
                            notify_EXAM_SUB_LEVEL_SERVICE(examLevelId);
                        } else {
                            showAlert(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        showAlert("Something went wrong.");
                    }
                }
                break;
            case EXAM_LEVEL_TOPIC_SERVICE:
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            offline_EXAM_LEVEL_TOPIC_SERVICE(jsonObject.getString("display_type"), examLevelId, jsonObject.getString("id"), jsonObject.getString("topic_list"));
                            // Renders with the sub id from the response, the same key the topics
                            // were just stored under.
                            notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, jsonObject.getString("id"));
                        } else {
                            showAlert(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        showAlert("Something went wrong.");
                    }
                }
                break;
        }
    }

    /**
     * Turns a level response into cache rows. It writes one level row per user and category with
     * the trimmed level list and the rating, plus a sub-level row for each level whose sub_cat is
     * non-empty, then renders through notify_EXAM_LEVEL_SERVICE. Example: two levels where only
     * the first has sub_cat give one level row and one sub-level row.
     */
    private void offline_EXAM_LEVEL_SERVICE(String response){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_LEVEL_SERVICE");
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                // exam_level is read as text and parsed again, so it is accepted whether it
                // arrives as an array or as a string holding one.
                JSONArray exam_level_array = new JSONArray(jsonObject.getString("exam_level"));
                JSONArray json_array_exam_level_array_EXAM_LEVEL_SERVICE = new JSONArray();
                for (int i = 0; i < exam_level_array.length(); i++) {
                    JSONObject exam_level_object = exam_level_array.getJSONObject(i);
                    //if EXAM_LEVEL_SERVICE
                    JSONObject JSONObject_EXAM_LEVEL_SERVICE = new JSONObject();
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_id", exam_level_object.getString("exam_level_id"));
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_name", exam_level_object.getString("exam_level_name"));
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_name_hindi", exam_level_object.getString("exam_level_name_hindi"));
                    json_array_exam_level_array_EXAM_LEVEL_SERVICE.put(JSONObject_EXAM_LEVEL_SERVICE);
                    //if EXAM_LEVEL_SERVICE end

                    //if EXAM_SUB_LEVEL_SERVICE offline
                    String str_sub_cat = "";
                    String str_free_tests = "";
                    if (exam_level_object.has("sub_cat"))
                        str_sub_cat = exam_level_object.getString("sub_cat");
                    if (exam_level_object.has("free_tests"))
                        str_free_tests = exam_level_object.getString("free_tests");

                    // Levels without embedded sub-categories get no sub-level row here, so their
                    // data is fetched when the level is first selected.
                    if (!str_sub_cat.isEmpty()) {
                        offline_EXAM_SUB_LEVEL_SERVICE(exam_level_object.getString("exam_level_id"), str_sub_cat, str_free_tests);
                    }
                    //if EXAM_SUB_LEVEL_SERVICE end
                }
                //if EXAM_LEVEL_SERVICE
                JSONObject JSONObject_EXAM_LEVEL_SERVICE_ALL = new JSONObject();
                JSONObject_EXAM_LEVEL_SERVICE_ALL.put("exam_level", json_array_exam_level_array_EXAM_LEVEL_SERVICE);
                // A missing rating is stored as an empty string, which later hides the rating
                // view.
                JSONObject_EXAM_LEVEL_SERVICE_ALL.put("rating", jsonObject.has("rating") ? jsonObject.getString("rating") : "");
                dbhelper.insert_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, JSONObject_EXAM_LEVEL_SERVICE_ALL.toString());
                notify_EXAM_LEVEL_SERVICE();
                //if EXAM_LEVEL_SERVICE end
            } else {
                mainCatRecyclerView.setVisibility(View.GONE);
                planPricingRecyclerView.setVisibility(View.GONE);
                showAlert(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Same conversion and storage as offline_EXAM_LEVEL_SERVICE, used on the background path. It
     * stores sub-levels through the _OFFLINE helpers and does not render, so the level row and the
     * selection stay as they are.
     */
    private void offline_EXAM_LEVEL_SERVICE_OFFLINE(String response){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_LEVEL_SERVICE_OFFLINE");
        try {
            JSONObject jsonObject = new JSONObject(response);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray exam_level_array = new JSONArray(jsonObject.getString("exam_level"));
                JSONArray json_array_exam_level_array_EXAM_LEVEL_SERVICE = new JSONArray();
                for (int i = 0; i < exam_level_array.length(); i++) {
                    JSONObject exam_level_object = exam_level_array.getJSONObject(i);
                    //if EXAM_LEVEL_SERVICE
                    JSONObject JSONObject_EXAM_LEVEL_SERVICE = new JSONObject();
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_id", exam_level_object.getString("exam_level_id"));
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_name", exam_level_object.getString("exam_level_name"));
                    JSONObject_EXAM_LEVEL_SERVICE.put("exam_level_name_hindi", exam_level_object.getString("exam_level_name_hindi"));
                    json_array_exam_level_array_EXAM_LEVEL_SERVICE.put(JSONObject_EXAM_LEVEL_SERVICE);
                    //if EXAM_LEVEL_SERVICE end

                    //if EXAM_SUB_LEVEL_SERVICE offline
                    String str_sub_cat = "";
                    String str_free_tests = "";
                    if (exam_level_object.has("sub_cat"))
                        str_sub_cat = exam_level_object.getString("sub_cat");
                    if (exam_level_object.has("free_tests"))
                        str_free_tests = exam_level_object.getString("free_tests");

                    if (!str_sub_cat.isEmpty()) {
                        offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(exam_level_object.getString("exam_level_id"), str_sub_cat, str_free_tests);
                    }
                    //if EXAM_SUB_LEVEL_SERVICE end
                }
                //if EXAM_LEVEL_SERVICE
                JSONObject JSONObject_EXAM_LEVEL_SERVICE_ALL = new JSONObject();
                JSONObject_EXAM_LEVEL_SERVICE_ALL.put("exam_level", json_array_exam_level_array_EXAM_LEVEL_SERVICE);
                JSONObject_EXAM_LEVEL_SERVICE_ALL.put("rating", jsonObject.has("rating") ? jsonObject.getString("rating") : "");
                dbhelper.insert_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, JSONObject_EXAM_LEVEL_SERVICE_ALL.toString());
                //if EXAM_LEVEL_SERVICE end
            } else {
                mainCatRecyclerView.setVisibility(View.GONE);
                planPricingRecyclerView.setVisibility(View.GONE);
                showAlert(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Stores one level's sub-categories as one row: the trimmed list (sub_id, sub_cat_name,
     * sub_cat_id, refer_id) plus the raw free_tests string. Each sub-category that embeds
     * topic_list also gets its topic row and schedule row. An empty str_sub_cat still writes a row
     * with empty json, so notify_EXAM_SUB_LEVEL_SERVICE hides the section instead of fetching
     * again.
     */
    private void offline_EXAM_SUB_LEVEL_SERVICE(final String exam_level_id,String str_sub_cat,String str_free_tests){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + exam_level_id);
        try {
            if (!str_sub_cat.isEmpty()) {
                //if EXAM_SUB_LEVEL_SERVICE
                JSONArray sub_array_EXAM_SUB_LEVEL_SERVICE = new JSONArray();
                JSONArray sub_cat_array = new JSONArray(str_sub_cat);
                for (int j = 0; j < sub_cat_array.length(); j++) {
                    JSONObject sub_cat_object = sub_cat_array.getJSONObject(j);
                    JSONObject JSONObject_EXAM_SUB_LEVEL_SERVICE = new JSONObject();
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_id", sub_cat_object.getString("sub_id"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_cat_name", sub_cat_object.getString("sub_cat_name"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_cat_id", sub_cat_object.getString("sub_cat_id"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("refer_id", sub_cat_object.getString("refer_id"));
                    sub_array_EXAM_SUB_LEVEL_SERVICE.put(JSONObject_EXAM_SUB_LEVEL_SERVICE);
                    //if EXAM_SUB_LEVEL_SERVICE end

                    //if EXAM_SUB_LEVEL_SERVICE level topic service offline
                    String schdule_topic_list_json = "";
                    if (sub_cat_object.has("schduleHtml"))
                        schdule_topic_list_json = sub_cat_object.getString("schduleHtml");
                    if (sub_cat_object.has("topic_list")) {
                        String str_topic_list_EXAM_LEVEL_TOPIC_SERVICE = sub_cat_object.getString("topic_list");
                        // A sub-category with topic_list must also carry display_type; getString
                        // throws otherwise and the catch below shows the alert.
                        offline_EXAM_LEVEL_TOPIC_SERVICE(sub_cat_object.getString("display_type"), exam_level_id, sub_cat_object.getString("sub_id"), str_topic_list_EXAM_LEVEL_TOPIC_SERVICE);
                        offline_SCHDULE_TOPIC_SERVICE(exam_level_id, sub_cat_object.getString("sub_id"), schdule_topic_list_json);
                    }
                }
                // Written after the loop, so a failure in any sub-category leaves this level's row
                // unwritten, while topic rows for earlier sub-categories are already stored.
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_array_EXAM_SUB_LEVEL_SERVICE.toString(),str_free_tests);
                //if EXAM_SUB_LEVEL_SERVICE end
            } else {
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, "",str_free_tests);
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Same steps as offline_EXAM_SUB_LEVEL_SERVICE, used on the background path and calling the
     * _OFFLINE topic and schedule helpers.
     */
    private void offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE(final String exam_level_id,String str_sub_cat,String str_free_tests){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id);
        try {
            if (!str_sub_cat.isEmpty()) {
                //if EXAM_SUB_LEVEL_SERVICE
                JSONArray sub_array_EXAM_SUB_LEVEL_SERVICE = new JSONArray();
                JSONArray sub_cat_array = new JSONArray(str_sub_cat);
                for (int j = 0; j < sub_cat_array.length(); j++) {
                    JSONObject sub_cat_object = sub_cat_array.getJSONObject(j);
                    JSONObject JSONObject_EXAM_SUB_LEVEL_SERVICE = new JSONObject();
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_id", sub_cat_object.getString("sub_id"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_cat_name", sub_cat_object.getString("sub_cat_name"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("sub_cat_id", sub_cat_object.getString("sub_cat_id"));
                    JSONObject_EXAM_SUB_LEVEL_SERVICE.put("refer_id", sub_cat_object.getString("refer_id"));
                    sub_array_EXAM_SUB_LEVEL_SERVICE.put(JSONObject_EXAM_SUB_LEVEL_SERVICE);
                    //if EXAM_SUB_LEVEL_SERVICE end

                    //if EXAM_SUB_LEVEL_SERVICE level topic service offline
                    String schdule_topic_list_json = "";
                    if (sub_cat_object.has("schduleHtml"))
                        schdule_topic_list_json = sub_cat_object.getString("schduleHtml");
                    if (sub_cat_object.has("topic_list")) {
                        String str_topic_list_EXAM_LEVEL_TOPIC_SERVICE = sub_cat_object.getString("topic_list");
                        offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(sub_cat_object.getString("display_type"), exam_level_id, sub_cat_object.getString("sub_id"), str_topic_list_EXAM_LEVEL_TOPIC_SERVICE);
                        offline_SCHDULE_TOPIC_SERVICE_OFFLINE(exam_level_id, sub_cat_object.getString("sub_id"), schdule_topic_list_json);
                    }
                }
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_array_EXAM_SUB_LEVEL_SERVICE.toString(),str_free_tests);
                //if EXAM_SUB_LEVEL_SERVICE end
            } else {
                dbhelper.insert_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, "",str_free_tests);
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Stores one topic row per user, category, level and sub id as an object holding display_type
     * and the parsed topic_list array. Parsing first means a malformed list throws and is not
     * written. An empty list is stored as an empty string.
     */
    private void offline_EXAM_LEVEL_TOPIC_SERVICE(String display_type,String exam_level_id,String sub_id,String str_topic_list){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        try {
            if (str_topic_list.length() > 0) {
                //if EXAM_LEVEL_TOPIC_SERVICE
                JSONObject JSONObject_EXAM_LEVEL_TOPIC_SERVICE = new JSONObject();
                JSONObject_EXAM_LEVEL_TOPIC_SERVICE.put("display_type", display_type);
                JSONObject_EXAM_LEVEL_TOPIC_SERVICE.put("topic_list", new JSONArray(str_topic_list));
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, JSONObject_EXAM_LEVEL_TOPIC_SERVICE.toString());
                //if EXAM_LEVEL_TOPIC_SERVICE end
            } else {
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, "");
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Same body as offline_EXAM_LEVEL_TOPIC_SERVICE, called from the background path.
     */
    private void offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE(String display_type,String exam_level_id,String sub_id,String str_topic_list){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        try {
            if (str_topic_list.length() > 0) {
                //if EXAM_LEVEL_TOPIC_SERVICE
                JSONObject JSONObject_EXAM_LEVEL_TOPIC_SERVICE = new JSONObject();
                JSONObject_EXAM_LEVEL_TOPIC_SERVICE.put("display_type", display_type);
                JSONObject_EXAM_LEVEL_TOPIC_SERVICE.put("topic_list", new JSONArray(str_topic_list));
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, JSONObject_EXAM_LEVEL_TOPIC_SERVICE.toString());
                //if EXAM_LEVEL_TOPIC_SERVICE end
            } else {
                dbhelper.insert_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, "");
            }
        } catch (Exception e) {
            showAlert("Something went wrong.");
        }
    }

    /**
     * Writes a schedule row only for a value that is neither empty nor "[]", so with no schedule
     * notify_SCHDULE_TOPIC finds no row and hides the label.
     */
    private void offline_SCHDULE_TOPIC_SERVICE(String exam_level_id,String sub_id,String schdule_topic_list_json){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_SCHDULE_TOPIC_SERVICE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        if (!schdule_topic_list_json.isEmpty() && !schdule_topic_list_json.equals("[]")) {
            dbhelper.insert_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, schdule_topic_list_json);
        }
    }

    /**
     * Same check and write as offline_SCHDULE_TOPIC_SERVICE, called from the background path.
     */
    private void offline_SCHDULE_TOPIC_SERVICE_OFFLINE(String exam_level_id,String sub_id,String schdule_topic_list_json){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "offline_SCHDULE_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        if (!schdule_topic_list_json.isEmpty() && !schdule_topic_list_json.equals("[]")) {
            dbhelper.insert_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id, schdule_topic_list_json);
        }
    }

    /**
     * Renders the cached level list for this category and drives the rest of the screen from its
     * first level. It sets examLevelId, renders that level's sub-categories and, while the trigger
     * is true, refreshes the levels in the background. On a cache miss it fetches in the
     * foreground instead; that response stores the levels and calls back here.
     */
    private void notify_EXAM_LEVEL_SERVICE(){//main thread
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "notify_EXAM_LEVEL_SERVICE");
        Cursor cursor_EXAM_LEVEL_SERVICE = dbhelper.get_data_EXAM_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId);
        if (cursor_EXAM_LEVEL_SERVICE.getCount() != 0) {
            try {
                JSONObject res_json_object_EXAM_LEVEL_SERVICE = new JSONObject(cursor_EXAM_LEVEL_SERVICE.getString(cursor_EXAM_LEVEL_SERVICE.getColumnIndex("json")));
                JSONArray exam_level_array = new JSONArray(res_json_object_EXAM_LEVEL_SERVICE.getString("exam_level"));
                ArrayList<New_ExamLevelHandler.ExamLevel> examLevelList = new ArrayList<>();
                for (int i = 0; i < exam_level_array.length(); i++) {
                    JSONObject examLevelObject = exam_level_array.getJSONObject(i);
                    New_ExamLevelHandler.ExamLevel examLevel = new New_ExamLevelHandler.ExamLevel();
                    examLevel.setExam_level_id(examLevelObject.getString("exam_level_id"));
                    examLevel.setExam_level_name(examLevelObject.getString("exam_level_name"));
                    examLevel.setExam_level_name_hindi(examLevelObject.getString("exam_level_name_hindi"));
                    examLevelList.add(examLevel);
                }
                // Plan cards are drawn from the cache only when the stored JSON carries plans.
                if(res_json_object_EXAM_LEVEL_SERVICE.has("plans"))
                    setPlanPricing(new JSONArray(res_json_object_EXAM_LEVEL_SERVICE.getString("plans")));
                //main object
                New_ExamLevelHandler examLevelHandler = new New_ExamLevelHandler();
                examLevelHandler.setRating(res_json_object_EXAM_LEVEL_SERVICE.has("rating") ? res_json_object_EXAM_LEVEL_SERVICE.getString("rating") : "");
                examLevelHandler.setExam_level(examLevelList);
                //set rating
                setRatingString(examLevelHandler.getRating());
                //set rating end
                //set exam_level_id
                if (examLevelHandler.getExam_level().size() > 0) {
                    // The first level becomes the selection each time this runs, replacing a
                    // restored examLevelId. The sub-level lookup and the background refresh below
                    // follow. That refresh cancels any foreground sub-level fetch the lookup
                    // started, and the background level handler makes up for it while subId is
                    // still null.
                    examLevelId = examLevelHandler.getExam_level().get(0).getExam_level_id();

                    // With one level there is nothing to choose, so the row is filled but hidden.
                    // Both branches post the update through a main-looper handler so it runs on
                    // the UI thread.
                    if(examLevelHandler.getExam_level().size() == 1) {
                        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message message) {
                                new_categoryExamLevelAdapter.add(examLevelHandler.getExam_level());
                                mainCatRecyclerView.setVisibility(View.GONE);
                                mainCatRecyclerView.removeAllViews();
                                new_categoryExamLevelAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }).sendMessage(new Message());
                    }else{
                        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message message) {
                                new_categoryExamLevelAdapter.add(examLevelHandler.getExam_level());
                                mainCatRecyclerView.setVisibility(View.VISIBLE);
                                mainCatRecyclerView.removeAllViews();
                                new_categoryExamLevelAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }).sendMessage(new Message());
                    }
                    //set exam_level_id end

                    //execute EXAM_SUB_LEVEL_SERVICE(main cat list down)
                    notify_EXAM_SUB_LEVEL_SERVICE(examLevelHandler.getExam_level().get(0).getExam_level_id());
                    //execute background EXAM_LEVEL_SERVICE update for exam_level_id
                    if(EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER)
                        executeQueryBackground(EXAM_LEVEL_SERVICE);
                } else {
                    // An empty level list hides the row and loads nothing below it.
                    mainCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                showAlert("Something went wrong.");
            }
        } else {
            // Cleared before the fetch so that when its response renders through this method, no
            // background refresh of the same data follows.
            EXAM_LEVEL_SERVICE_BACKGROUNT_TRIGER = false;
            executeQuery(EXAM_LEVEL_SERVICE);
        }
        cursor_EXAM_LEVEL_SERVICE.close();
    }

    /**
     * Redraws the lower lists for the current selection from the cache: topics always, and free
     * tests only while their heading is visible.
     */
    private void update_EXAM_LEVEL_SERVICE(){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "update_EXAM_LEVEL_SERVICE");
        //update bottom topic list
        notify_EXAM_LEVEL_TOPIC_SERVICE(examLevelId, subId);
        //update free test
        if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "3 notify_FREE_TEST with  exam_level_id=" + examLevelId);
            Cursor cursor_EXAM_SUB_LEVEL_SERVICE = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, examLevelId);
            // The free_tests column holds the JSON stored with the level's sub-level row.
            String free_test_list_json = cursor_EXAM_SUB_LEVEL_SERVICE.getString(cursor_EXAM_SUB_LEVEL_SERVICE.getColumnIndex("free_tests"));
            cursor_EXAM_SUB_LEVEL_SERVICE.close();
            notify_FREE_TEST(examLevelId, free_test_list_json);
        }

    }

    /**
     * Renders one level's cached sub-categories and selects the first: it sets examLevelId and
     * subId, fills the sub-category row, then draws the first sub-category's topics and the
     * level's free tests. On a cache miss it records the level and fetches the sub-level data in
     * the foreground; getWebResponse stores the result and calls back here.
     */
    private void notify_EXAM_SUB_LEVEL_SERVICE(final String exam_level_id){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "notify_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + exam_level_id);
        //notify EXAM_SUB_LEVEL_SERVICE for exam_level_id
        Cursor cursor_EXAM_SUB_LEVEL_SERVICE = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
        if (cursor_EXAM_SUB_LEVEL_SERVICE.getCount() != 0) {
            try {
                String json_EXAM_SUB_LEVEL_SERVICE = cursor_EXAM_SUB_LEVEL_SERVICE.getString(cursor_EXAM_SUB_LEVEL_SERVICE.getColumnIndex("json"));
                // Empty json is what is stored for a level with no sub-categories; the section is
                // hidden and no request is made.
                if (!json_EXAM_SUB_LEVEL_SERVICE.isEmpty()) {
                    JSONArray sub_cat_array_EXAM_SUB_LEVEL_SERVICE = new JSONArray(json_EXAM_SUB_LEVEL_SERVICE);
                    ArrayList<New_SubCatHandler> subCatHandlers_EXAM_SUB_LEVEL_SERVICE = new ArrayList<>();
                    for (int i = 0; i < sub_cat_array_EXAM_SUB_LEVEL_SERVICE.length(); i++) {
                        JSONObject sub_object_EXAM_SUB_LEVEL_SERVICE = sub_cat_array_EXAM_SUB_LEVEL_SERVICE.getJSONObject(i);
                        New_SubCatHandler handler = new New_SubCatHandler();
                        handler.setSub_id(sub_object_EXAM_SUB_LEVEL_SERVICE.getString("sub_id"));
                        handler.setSub_cat_name(sub_object_EXAM_SUB_LEVEL_SERVICE.getString("sub_cat_name"));
                        handler.setSub_cat_id(sub_object_EXAM_SUB_LEVEL_SERVICE.getString("sub_cat_id"));
                        handler.setRefer_id(sub_object_EXAM_SUB_LEVEL_SERVICE.getString("refer_id"));
                        subCatHandlers_EXAM_SUB_LEVEL_SERVICE.add(handler);
                    }
                    if (subCatHandlers_EXAM_SUB_LEVEL_SERVICE.size() > 0) {
                        //working for first sub_id
                        this.examLevelId = exam_level_id;
                        this.subId = subCatHandlers_EXAM_SUB_LEVEL_SERVICE.get(0).getSub_id();

                        // Set so that Retry from here repeats the sub-level request.
                        serviceType = EXAM_SUB_LEVEL_SERVICE;
                        final ArrayList<New_SubCatHandler> finalSubCatHandlers_EXAM_SUB_LEVEL_SERVICE= subCatHandlers_EXAM_SUB_LEVEL_SERVICE;
                        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message message) {
                                vFeaturedTestHeading.setVisibility(View.VISIBLE);
                                featuredTestSubCatRecyclerView.setVisibility(View.VISIBLE);
                                featuredTestSubCatRecyclerView.removeAllViews();
                                new_subCatAdapter.add(finalSubCatHandlers_EXAM_SUB_LEVEL_SERVICE,exam_level_id);
                                new_subCatAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }).sendMessage(new Message());
                        notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, subCatHandlers_EXAM_SUB_LEVEL_SERVICE.get(0).getSub_id());
                        // Free tests are read from the same cursor row as the sub-categories.
                        String free_test_list_json = cursor_EXAM_SUB_LEVEL_SERVICE.getString(cursor_EXAM_SUB_LEVEL_SERVICE.getColumnIndex("free_tests"));
                        notify_FREE_TEST(exam_level_id, free_test_list_json);
                    } else {
                        vFeaturedTestHeading.setVisibility(View.GONE);
                        featuredTestSubCatRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    vFeaturedTestHeading.setVisibility(View.GONE);
                    featuredTestSubCatRecyclerView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert("Something went wrong.");
            }
        } else {
            // examLevelId is set before executeQuery because the request body reads it.
            this.examLevelId = exam_level_id;
            executeQuery(EXAM_SUB_LEVEL_SERVICE);
        }
        cursor_EXAM_SUB_LEVEL_SERVICE.close();
    }

    /**
     * Keeps the cached schedule JSON in schdule_topic_list for the label's click and shows the
     * label only when a schedule row exists for this level and sub-category.
     */
    private void notify_SCHDULE_TOPIC(String exam_level_id,String sub_id){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "notify_SCHDULE_TOPIC with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        Cursor cursor_SCHDULE_TOPIC_SERVICE = dbhelper.get_data_SCHDULE_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id);
        if (cursor_SCHDULE_TOPIC_SERVICE.getCount() != 0) {
            schdule_topic_list = cursor_SCHDULE_TOPIC_SERVICE.getString(cursor_SCHDULE_TOPIC_SERVICE.getColumnIndex("json"));
            schdule_test_label.setVisibility(View.VISIBLE);
        } else
            schdule_test_label.setVisibility(View.GONE);
        cursor_SCHDULE_TOPIC_SERVICE.close();
    }

    /**
     * Builds the free-test list from the stored free_tests JSON, an object with success and
     * test_list. Empty input, success other than 1, or an empty test_list hide the heading;
     * otherwise the second adapter is filled on the main looper. Example:
     * {"success":1,"test_list":[]} hides the heading.
     */
    private void notify_FREE_TEST(final String exam_level_id,String free_test_list_json) {
        //notify FREE_TEST for RecyclerView
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "4 notify_FREE_TEST with  exam_level_id=" + exam_level_id);
        if (!free_test_list_json.isEmpty()) {
            try {
                JSONObject free_test_json_object = new JSONObject(free_test_list_json);
                int success = free_test_json_object.getInt("success");
                if (success == 1) {
                    JSONArray free_test_list_array = free_test_json_object.getJSONArray("test_list");
                    ArrayList<New_TopicTestHandler.Data> test_list = new ArrayList<>();
                    for (int j = 0; j < free_test_list_array.length(); j++) {
                        JSONObject test_list_object = free_test_list_array.getJSONObject(j);
                        New_TopicTestHandler.Data data = new New_TopicTestHandler.Data();
                        data.setTest_id(test_list_object.getString("test_id"));
                        data.setTest_name(test_list_object.getString("test_name"));
                        data.setTopic_name(test_list_object.getString("topic_name"));
                        // Unlike the topic list, these fields are read with getInt and getString,
                        // so any missing field throws and the catch shows the alert.
                        data.setNum_ques(test_list_object.getInt("num_ques"));
                        data.setTotal_time(test_list_object.getInt("total_time"));
                        data.setDate(test_list_object.getString("date"));
                        data.setTtaken_id(test_list_object.getString("ttaken_id"));
                        data.setTest_type(test_list_object.getInt("test_type"));
                        data.setLang(test_list_object.getInt("lang"));
                        data.setQ_ids(test_list_object.getString("q_ids"));
                        data.setSetOffline_online(test_list_object.getInt("offline_online"));
                        data.setHandle(test_list_object.getInt("handle"));
                        data.setIs_header(test_list_object.getInt("is_header"));
                        data.setMobile_site_url(test_list_object.getString("mobile_site_url"));
                        // Free tests are always added unlocked, with view type 1 and no link.
                        data.setLocked(0);
                        data.setViewType(1);
                        data.setLink("");
                        data.setError_msg(test_list_object.has("error_msg")?test_list_object.getString("error_msg"):"");
                        data.setIs_challenge(test_list_object.has("is_challenge")?test_list_object.getInt("is_challenge"):0);
                        data.setSection_count(test_list_object.has("section_count")?test_list_object.getString("section_count"):"0");
                        test_list.add(data);
                    }
                    New_TopicTestHandler topicTestHandler = new New_TopicTestHandler(test_list, "h");
                    if (test_list.size() > 0) {
                        new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message message) {
                                vFreeTestHeading.setVisibility(View.VISIBLE);
                                freeTestRecyclerView.removeAllViews();
                                // The true argument is where this call differs from the topic
                                // list's, which passes false; the current subId is passed along
                                // with the level.
                                new_category_free_TestListAdapter.add(topicTestHandler, categoryId, categoryName, true,dbhelper,exam_level_id,subId);
                                new_category_free_TestListAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }).sendMessage(new Message());
                    } else {
                        vFreeTestHeading.setVisibility(View.GONE);
                    }
                } else {
                    vFreeTestHeading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "FreeTest", "e=" + e.getMessage());
                showAlert("Something went wrong.");
            }
        } else {
            vFreeTestHeading.setVisibility(View.GONE);
        }
        //end notify FREE_TEST for RecyclerView
    }

    /**
     * Renders the cached topic list for one level and sub-category into the first test list
     * adapter, then refreshes the schedule label for the same pair. On a cache miss it makes this
     * pair the selection and starts a foreground topic request, whose response stores and calls
     * back here. Example: display_type "m" in any case gives each item view type 1; any other
     * value gives 2.
     */
    private void notify_EXAM_LEVEL_TOPIC_SERVICE(String exam_level_id,String sub_id){
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "notify_EXAM_LEVEL_TOPIC_SERVICE with  exam_level_id=" + exam_level_id + " sub_id=" + sub_id);
        //notify EXAM_LEVEL_TOPIC_SERVICE for exam_level_id
        Cursor cursor_EXAM_LEVEL_TOPIC_SERVICE = dbhelper.get_data_EXAM_LEVEL_TOPIC_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id, sub_id);
        if (cursor_EXAM_LEVEL_TOPIC_SERVICE.getCount() != 0) {
            try {
                String json_EXAM_LEVEL_TOPIC_SERVICE = cursor_EXAM_LEVEL_TOPIC_SERVICE.getString(cursor_EXAM_LEVEL_TOPIC_SERVICE.getColumnIndex("json"));
                JSONObject topic_list_json_object_EXAM_LEVEL_TOPIC_SERVICE = new JSONObject(json_EXAM_LEVEL_TOPIC_SERVICE);
                JSONArray topic_list_array = topic_list_json_object_EXAM_LEVEL_TOPIC_SERVICE.getJSONArray("topic_list");
                String display_type = topic_list_json_object_EXAM_LEVEL_TOPIC_SERVICE.getString("display_type");
                ArrayList<New_TopicTestHandler.Data> test_list = new ArrayList<>();
                for (int j = 0; j < topic_list_array.length(); j++) {
                    JSONObject test_list_object = topic_list_array.getJSONObject(j);
                    New_TopicTestHandler.Data data = new New_TopicTestHandler.Data();
                    // Most numeric fields use optInt, so a missing one reads as 0. test_id,
                    // test_name, topic_name, ttaken_id and q_ids are required and throw if absent.
                    data.setAttempted_time(test_list_object.has("attempted_time") ? test_list_object.getString("attempted_time") : "");
                    data.setTest_id(test_list_object.getString("test_id"));
                    data.setTest_name(test_list_object.getString("test_name"));
                    data.setNum_ques(test_list_object.optInt("num_ques"));
                    data.setTotal_time(test_list_object.optInt("total_time"));
                    data.setTopic_id(test_list_object.optInt("topic_id"));
                    data.setAttempted(test_list_object.has("attempted") ? test_list_object.optInt("attempted") : 0);
                    data.setTopic_name(test_list_object.getString("topic_name"));
                    data.setTest_count(test_list_object.has("test_count") ? test_list_object.optInt("test_count") : 0);
                    data.setVideo_count(test_list_object.has("video_count") ? test_list_object.optInt("video_count") : 0);
                    data.setPdf_count(test_list_object.has("pdf_count") ? test_list_object.optInt("pdf_count") : 0);
                    data.setTtaken_id(test_list_object.getString("ttaken_id"));
                    // A missing locked field defaults to 1, so take_Test_Click offers the pack
                    // instead of opening the item.
                    data.setLocked(test_list_object.has("locked") ? test_list_object.optInt("locked") : 1);
                    data.setTest_type(test_list_object.optInt("test_type"));
                    data.setDate(test_list_object.has("date") ? test_list_object.getString("date") : "");
                    data.setLang(test_list_object.optInt("lang"));
                    data.setViewType(display_type.equalsIgnoreCase("m") ? 1 : 2);
                    data.setQ_ids(test_list_object.getString("q_ids"));
                    data.setHandle(test_list_object.optInt("handle"));
                    data.setIs_header(test_list_object.optInt("is_header"));
                    data.setMobile_site_url(test_list_object.has("mobile_site_url") ? test_list_object.getString("mobile_site_url") : "");
                    data.setLink(test_list_object.has("link") ? test_list_object.getString("link") : "");
                    data.setIs_challenge(test_list_object.has("is_challenge") ? test_list_object.optInt("is_challenge") : 0);
                    data.setSection_count(test_list_object.has("section_count") ? test_list_object.getString("section_count") : "0");
                    data.setError_msg(test_list_object.has("error_msg")?test_list_object.getString("error_msg"):"");
                    test_list.add(data);
                }
                New_TopicTestHandler topicTestHandler = new New_TopicTestHandler(test_list, topic_list_json_object_EXAM_LEVEL_TOPIC_SERVICE.getString("display_type"));
                new_categoryTestListAdapter.add(topicTestHandler, categoryId, categoryName, false,dbhelper,exam_level_id,sub_id);
                vTopicListRecyclerView.removeAllViews();
                new_categoryTestListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                showAlert("Something went wrong.");
            }
        } else {
            // The selection follows the requested pair so both the request body and Retry use it.
            this.examLevelId = exam_level_id;
            this.subId = sub_id;
            executeQuery(EXAM_LEVEL_TOPIC_SERVICE);
        }
        // The schedule label is refreshed after this on both the hit and the miss path.
        cursor_EXAM_LEVEL_TOPIC_SERVICE.close();
        //end notify EXAM_LEVEL_TOPIC_SERVICE for exam_level_id

        //notify SCHDULE_TOPIC for exam_level_id_sub_id
        notify_SCHDULE_TOPIC(exam_level_id,sub_id);
    }

    /**
     * Redraws the topic list from the adapter's current data without reading the cache.
     */
    private void update_EXAM_LEVEL_TOPIC_SERVICE() {
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "update_EXAM_LEVEL_TOPIC_SERVICE");
        new_categoryTestListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a two-button dialog with the message. Retry, when online, dismisses it and repeats the
     * foreground request held in serviceType; when offline it keeps the dialog and shows a toast.
     * Cancel dismisses it and leaves the screen.
     */
    private void showAlert(String msg) {
        CommonUtilities.showDialog(New_Category_Detail.this, "", msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkStatus networkStatus = NetworkStatus.getInstance(New_Category_Detail.this);
                if (networkStatus.isConnectedToInternet()) {
                    CommonUtilities.dialog.dismiss();
                    executeQuery(serviceType);
                } else {
                    CommonUtilities.showToast(New_Category_Detail.this, "Please check your internet connection.");
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();
                onBackPressed();
            }
        }, 2, "Retry", "Cancel", 0);
    }

    /**
     * subId is cleared so the new level starts from its first sub-category.
     */
    @Override
    public void examLevelItemClicked(View view, int pos, String examLevelId) {
        this.examLevelId = examLevelId;
        serviceType = EXAM_SUB_LEVEL_SERVICE;
        subId = null;
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "examLevelItemClicked");
        // Posted to the main looper. The background refresh starts only when a cached row existed,
        // so it does not cancel the foreground fetch that a cache miss starts inside
        // notify_EXAM_SUB_LEVEL_SERVICE.
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {

                notify_EXAM_SUB_LEVEL_SERVICE(examLevelId);
                //for background update
                Cursor cursor = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, examLevelId);
                if (cursor.getCount() != 0) {
                    executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);
                }
                cursor.close();
                //background update end
                return true;
            }
        }).sendMessage(new Message());
    }

    @Override
    public void onPlanPricingAction(View view, int pos) {
        // Every plan card opens the same packs screen for this category; pos is not used.
        Intent intent = new Intent(New_Category_Detail.this, PacksActivityNew.class);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("category_id", categoryId);
        startActivity(intent);
    }

    @Override
    public void onSubCatAction(View view, int pos, New_SubCatHandler handler,String exam_level_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "CatTrace", "onSubCatAction");
        // Free tests are left as they are; only the topic list and the schedule label change for
        // the chosen sub-category.
        this.examLevelId = exam_level_id;
        subId = handler.getSub_id();

        // While free tests are shown, the sub-level request is used because its response also
        // carries free_tests.
        if (vFreeTestHeading.getVisibility() == View.VISIBLE)
            serviceType = EXAM_SUB_LEVEL_SERVICE;
        else
            serviceType = EXAM_LEVEL_TOPIC_SERVICE;
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {

                notify_EXAM_LEVEL_TOPIC_SERVICE(exam_level_id, handler.getSub_id());
                //for background update
                Cursor cursor = dbhelper.get_data_EXAM_SUB_LEVEL_SERVICE(SharedPrefManager.getPrefVal(New_Category_Detail.this, "user_id"), categoryId, exam_level_id);
                // The refresh runs only when the level's sub-level row is cached, as in
                // examLevelItemClicked.
                if (cursor.getCount() != 0) {
                    if (vFreeTestHeading.getVisibility() == View.VISIBLE) {
                        executeQueryBackground(EXAM_SUB_LEVEL_SERVICE);
                    } else {
                        executeQueryBackground(EXAM_LEVEL_TOPIC_SERVICE);
                    }
                }
                cursor.close();
                //background update end
                return true;
            }
        }).sendMessage(new Message());
    }

    @Override
    public void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> data, String main_cat_name,String categoryId,String examLevelId,String subCatId, int pos, int type, boolean isDirectTest) {
        // A test counts as taken when it has a ttaken_id other than "0" or a local analysis
        // record; in that case the show_online_test flag is cleared.
        New_TopicTestHandler.Data data1 = data.get(pos);
        if(!data1.getTtaken_id().equals("0") || dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal( getApplicationContext(), "user_id"),
                categoryId,data1.getTest_id()) > 0) {
            SharedPrefManager.setBooleanPrefVal(getApplicationContext(),"show_online_test",false);
        }

        // Direct tests open at once. Otherwise a topic with more than one test, any PDF or any
        // video opens the tab screen. Example: test_count 1, pdf_count 0, video_count 0 goes
        // straight to take_Test_Click.
        if (isDirectTest) {
            take_Test_Click(data,main_cat_name,categoryId,examLevelId,subCatId,pos,type,isDirectTest);
        } else {
            if(data1.getTest_count() > 1 || data1.getPdf_count() > 0 ||
                    (data1.getVideo_count() > 0 && (pos > 0 || new_categoryTestListAdapter != null))){
                // The tab screen gets the selection ids, the topic's name and id, and its test,
                // PDF and video counts.
                Intent intent = new Intent(New_Category_Detail.this, New_CategoryTestTab.class);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("category_name", main_cat_name);
                intent.putExtra("exam_level_id", examLevelId);
                intent.putExtra("sub_cat_id", subCatId);
                intent.putExtra("topic_name", data.get(pos).getTopic_name());
                intent.putExtra("topic_id", data.get(pos).getTopic_id());
                intent.putExtra("total_test", data.get(pos).getTest_count());
                intent.putExtra("total_pdf", data.get(pos).getPdf_count());
                intent.putExtra("total_video", data.get(pos).getVideo_count());
                intent.putExtra("type", type);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
            }else{
                take_Test_Click(data,main_cat_name,categoryId,examLevelId,subCatId,pos,type,isDirectTest);
            }
        }
    }

    /**
     * Opens one item by its test_type. Type 4 leads to a web link, resume, info or analysis
     * screen; type 5 opens or downloads the linked file; other values do nothing. Locked or
     * upcoming items show the buy-pack sheet instead.
     */
    void take_Test_Click(@NonNull ArrayList<New_TopicTestHandler.Data> data, String main_cat_name,
                         String categoryId, String examLevelId, String subCatId, int pos, int type, boolean isDirectTest) {
        New_TopicTestHandler.Data data1 = data.get(pos);
        if (data1.getLocked() == 1 || data1.getUpcoming() == 1) {
            // The sheet's button dismisses it and opens the packs screen for this category.
            CommonUtilities.buyPackNew(this, categoryId, main_cat_name, view -> {
                CommonUtilities.sheetDialog.dismiss();
                Intent intent1 = new Intent(this, PacksActivityNew.class);
                intent1.putExtra("category_id", categoryId);
                intent1.putExtra("category_name", main_cat_name);
                startActivity(intent1);
            });
            return;
        }
        switch (data1.getTest_type()) {
            case 4:
                // handle 0 opens mobile_site_url in WebLink with auto login; any other handle uses
                // the native test screens below.
                if(data1.getHandle() == 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"CatTraceTTAKEN",data1.getTtaken_id());
                    Intent intent = new Intent(getApplicationContext(), WebLink.class);
                    intent.putExtra("is_header", data1.getIs_header());
                    intent.putExtra("link", data1.getMobile_site_url());
                    intent.putExtra("header_text", data1.getTest_name());
                    intent.putExtra("get_auto_login",1);
                    intent.putExtra(Constants.New_Category_Detail,true);
                    intent.putExtra("module",false);
                    startActivity(intent);
                }else{
                    // Not yet taken: the ttaken_id is "0" in any case and no local analysis record
                    // exists.
                    if(data1.getTtaken_id().equalsIgnoreCase("0") && dbhelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal( getApplicationContext(), "user_id"),
                            categoryId,data1.getTest_id()) <= 0) {
                        // Test and user ids are quoted through sqlLiteral before they go into
                        // these raw where clauses.
                        int count_resume_test = dbhelper.getFULL_COUNT("resume_test", "test_id = " + sqlLiteral(data1.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")));
                        // A resume_test row for this test and user leads to TestPlatform with btn
                        // set to Resume, the stored language and the ttakenId read from
                        // ttaken_table.
                        if (count_resume_test > 0) {
                            String language = dbhelper.get_VALUE("resume_test", "language", "test_id like " + sqlLiteral(data1.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")));
                            String ttakenId = dbhelper.get_VALUE("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(data1.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")));

                            Intent intent1 = new Intent(getApplicationContext(), TestPlatform.class);
                            intent1.putExtra("ttakenId", ttakenId);
                            intent1.putExtra("btn", "Resume");
                            intent1.putExtra("testattempted", "");
                            // True only when the stored language is english in any letter case.
                            intent1.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                            intent1.putExtra("test_id", data1.getTest_id());
                            intent1.putExtra("boolFlag", true);
                            intent1.putExtra("no_entry_in_database", false);
                            intent1.putExtra("test_name", data1.getTest_name());
                            intent1.putExtra("isMock", data1.getIsMock());
                            intent1.putExtra("lang", data1.getLang());
                            intent1.putExtra("module",false);
                            intent1.putExtra("main_cat_id", categoryId);
                            intent1.putExtra("main_cat_name",main_cat_name);
                            intent1.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));

                            startActivity(intent1);
                        } else {
                            // With no resume row, TestInfo opens with no_entry_in_database set to
                            // true.
                            Intent i = new Intent(getApplicationContext(), TestInfo.class);
                            i.putExtra("test_id", data1.getTest_id());
                            i.putExtra("lang", data1.getLang());
                            i.putExtra("isMock", data1.getIsMock());
                            i.putExtra("module",false);
                            i.putExtra("main_cat_id", categoryId);
                            i.putExtra("no_entry_in_database", true);
                            i.putExtra("main_cat_name", main_cat_name);
                            startActivity(i);
                        }
                    }else {
                        // Set so onResume reloads the whole screen from the level cache when the
                        // user comes back from the analysis.
                        onCreate = true;
                        // Falls back to the locally stored ttaken id when the item's own id is
                        // empty or "0".
                        String ttaken = (data1.getTtaken_id().isEmpty() || data1.getTtaken_id().equals("0")) ? dbhelper.get_IS_ANALYSIS_TTaken(SharedPrefManager.getPrefVal(getApplicationContext(),"user_id"),categoryId,data1.getTest_id()):data1.getTtaken_id();
                        Intent intent = new Intent(getApplicationContext(), GeneralAnalysis.class);
                        intent.putExtra("ttakenId", ttaken);
                        intent.putExtra("test_id", data1.getTest_id());
                        intent.putExtra("lang", data1.getLang());
                        intent.putExtra("isMock", data1.getIsMock());
                        intent.putExtra("test_name", data1.getTest_name());
                        intent.putExtra("main_cat_id",categoryId);
                        // Sectional analysis is offered when section_count parses above 1: "3"
                        // gives true, the default "0" gives false, and non-numeric text throws
                        // NumberFormatException.
                        intent.putExtra("show_sectional_analysis", Integer.parseInt(data.get(pos).getSection_count()) > 1);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name",main_cat_name);
                        startActivity(intent);
                    }
                }
                break;
            case 5:
                String link = data1.getLink();
                // The file name is everything after the last slash, so a link ending in
                // /notes/ch1.pdf gives ch1.pdf. With no slash, lastIndexOf returns -1 and the
                // whole link is used.
                CommonUtilities._Log(CommonUtilities.logs.e,"link",("link = "+link)+" filename= "+link.substring(link.lastIndexOf("/")+1));
                if (link.equals("")) {
                    CommonUtilities.showToast(getApplicationContext(), "No record found.");
                } else {
                    String fileName = link.substring(link.lastIndexOf("/")+1);
                    // The folder DownloadFileService saves into, then the user id as a folder.
                    String storageDir = DownloadFileService.storageDir(getApplicationContext());
                    // Local path: the storage folder, then the user id, a slash and the file name,
                    // the same path the open call below uses.
                    File current_file = new File(storageDir + SharedPrefManager.getPrefVal(getApplicationContext(),"user_id")+"/"+fileName);

                    CommonUtilities._Log(CommonUtilities.logs.e,"file= ","exists= "+current_file.exists()+" path= "+storageDir+SharedPrefManager.getPrefVal(getApplicationContext(),"user_id")+"/" + fileName);
                    if(current_file.exists()){
                        CommonUtilities.openFile(getApplicationContext(),storageDir+SharedPrefManager.getPrefVal(getApplicationContext(),"user_id")+"/" + fileName);
                    }else {
                        NetworkStatus networkStatus=NetworkStatus.getInstance(getApplicationContext());
                        if(networkStatus.isConnectedToInternet()) {
                            // The topic adapter is told which row is downloading and receives the
                            // download-complete callback.
                            new_categoryTestListAdapter.selectedPosition = pos;
                            DownloadFileService service1 = new DownloadFileService(getApplicationContext());
                            service1.setDownloadComplete(new_categoryTestListAdapter);
                            service1.execute(data1.getLink(), fileName);
                        }else{
                            CommonUtilities.showToast(getApplicationContext(), "Check your internet connection");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it; String.valueOf first turns
     * null into the text null. Example: 12 becomes '12' and a'b becomes 'a''b'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Rebuilds the plan list from the response array: each plan's name, its pricing and its desc
     * array turned into a String array. The container is shown first. A non-empty list gets a new
     * adapter and click listener, while an empty one leaves the previous adapter in place. On a
     * parse error the container is hidden and the alert shown.
     */
    private void setPlanPricing(JSONArray plan_array){

        try {
            vPlanPriceList.setVisibility(View.VISIBLE);
            planPriceList = new ArrayList<>();
            for(int i = 0; i < plan_array.length(); i++){
                JSONObject jsonObject = plan_array.getJSONObject(i);
                New_PlanPricingHandler new_planPricingHandler = new New_PlanPricingHandler();
                new_planPricingHandler.setName(jsonObject.getString("name"));
                JSONArray descriptionNames = jsonObject.getJSONArray("desc");
                String[] descriptions = new String[descriptionNames.length()];
                for (int j = 0; j < descriptionNames.length(); j++) {
                    // Each desc entry is turned into text with toString, so numbers or nested
                    // values are kept as their JSON text.
                    descriptions[j] = descriptionNames.get(j).toString();
                }
                new_planPricingHandler.setDesc(descriptions);
                new_planPricingHandler.setPricing(jsonObject.getString("pricing"));
                planPriceList.add(new_planPricingHandler);
            }

            CommonUtilities._Log(CommonUtilities.logs.e,TAG,"planPriceList s="+planPriceList.size());
            if(planPriceList.size() > 0) {
                categoryPlanPricingAdapter = new New_CategoryPlanPricingAdapter(New_Category_Detail.this, planPriceList);
                recyclerViewPlanPriceList.setAdapter(categoryPlanPricingAdapter);
                recyclerViewPlanPriceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                categoryPlanPricingAdapter.setClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showAlert("Something went wrong.");
            vPlanPriceList.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e,TAG,"setSubTopic e="+e);
        }
    }
}

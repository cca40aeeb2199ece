/*
 * Shows the signed-in user's generated tests for the current main category as a paged list. The
 * list comes from a web service and can be filtered by attempt status through a small dialog.
 * getGeneratedTests requests the page after current_page, and getWebResponse parses the reply into
 * TestGenHandler rows, installing a fresh adapter for page 1 and only refreshing it for later
 * pages. A scroll listener asks for the next page once the last row is on screen, while onResume,
 * the filter rows, Try Again and the adapter's refresh callback all clear the list and zero
 * current_page first, so their request is page 1. For premium users the bottom button fetches a
 * category tree and opens the category picker, falling back to a copy cached in the local
 * database, and a receiver registered between onResume and onPause switches the screen to its
 * offline state.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.TestGenAdapterNEw;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestGenHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the web-service callback, the click listener for its own views and the adapter's refresh
 * listener, so every reload path ends in getGeneratedTests and shares the paging fields below.
 */
public class TestGen extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener, TestGenAdapterNEw.RefreshListener{

    RelativeLayout latest_layer,rate_layer,attempt_layer,name_layer;
    CustomTextviews cross;
    ImageView rate_tick,latest_tick,attempt_tick,no_network,image;
    TextView title,message,try_again,latest_txt,attempts_txt,rate_txt,no_itm_txt;
    View noNetwork,list;
    /**
     * Static field, so one reference is shared by every instance of this activity; it is assigned
     * in onCreate.
     */
    public static RecyclerView gen_testlist;
    TestGenAdapterNEw adapter;
    AlertDialog dialog;
    CallAddr gen_tlist;
    /**
     * Rows for the list; cleared before every reload from page 1, and its size decides whether a
     * failed request shows a notice over the list or the full-screen no-network panel.
     */
    public List<TestGenHandler> test_gen;
    /**
     * Form body of the most recent request, kept so error reports can include the parameters that
     * produced a bad reply.
     */
    private FormBody.Builder params;
    public static LinearLayout bottom_button;
    /**
     * Starting value only; the first successful list reply overwrites it with the server's
     * total_pages.
     */
    public int total_pages=3;
    /**
     * Scratch values recomputed on each downward scroll to test whether the last row is visible.
     */
    int visibleItemCount=0,totalItemCount=0,pastVisiblesItems=0;
    /**
     * Gates scroll-triggered loading: cleared when a next-page request fires and set again only
     * after a page parses, so one scroll burst sends at most one request.
     */
    boolean loading = true;
    /**
     * Page number of the last request or reply; getGeneratedTests pre-increments it, so 0 means
     * the next request asks for page 1, and a successful reply replaces it with the server's
     * current_page.
     */
    public int current_page = 0;
    public static RelativeLayout parent;
    LinearLayoutManager linearLayoutManager;

    DBHelper dbHelper;
    /**
     * Set to 1 whenever a list request is sent; the receiver uses it to choose between list
     * handling (1) and adapter-download handling (2).
     */
    public static int service_hit;
    boolean loadMore = true;
    FragmentManager fragmentManager;
    /**
     * Attempted is the attempt parameter of the current filter ("" from the rate row, "1" from the
     * attempt row, "2" from the latest row); checkprevfilter names the selected row so tapping it
     * again does nothing.
     */
    String Attempted = "",checkprevfilter = "";
    /**
     * Read from premiumUser in each list reply; stays -1 until one arrives, which makes the bottom
     * button show the subscribe dialog.
     */
    int premium_member = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gen);
        Log.e("sdfsdfsdf","sdfsfsdfsdfs");
          Toolbar toolbar = (Toolbar) findViewById(R.id.test_gen_header);
          setSupportActionBar(toolbar);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
          getSupportActionBar().setTitle("Test Generator");
        parent = (RelativeLayout) findViewById(R.id.parent);
        bottom_button = (LinearLayout) findViewById(R.id.bottom_button);
        bottom_button.setOnClickListener(this);

        // Local database handle used for the downloaded-test check and the cached category tree.
        dbHelper = CommonUtilities.getDBObject(TestGen.this);
        linearLayoutManager = new LinearLayoutManager(TestGen.this);
        no_network = (ImageView) findViewById(R.id.no_network_new);
        noNetwork = findViewById(R.id.network_layer2);
        // The no-network panel's image, title, message and retry link are reused for both the
        // offline state and the something-went-wrong state.
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(TestGen.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // Builds the filter dialog once; the sort menu item shows it and every later pick reuses
        // it.
        InitializeDialogNew();
        test_gen = new ArrayList<TestGenHandler>();
        // The adapter exists before any reply arrives, so the sort item's downloading check has an
        // object to read; page 1 of each load replaces it.
        adapter = new TestGenAdapterNEw(TestGen.this, test_gen);

        fragmentManager = getSupportFragmentManager();
        list = findViewById(R.id.gen_tlist);
        no_itm_txt = (TextView) list.findViewById(R.id.no_item_text);
        CommonUtilities.setTypeface(TestGen.this, no_itm_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Only the layout manager is set here; the adapter and the scroll listener are attached
        // when page 1 is parsed.
        gen_testlist = (RecyclerView) list.findViewById(R.id.common_list);
        gen_testlist.setLayoutManager(linearLayoutManager);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // registering network broadcast receiver
        IntentFilter filter = new IntentFilter();
        // One filter covers system connectivity changes, which onReceive only logs, plus a custom
        // notification action.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        registerReceiver(receiver, filter);
        // Second registration of the same receiver, for an action whose name is the no-network
        // message text itself; onReceive matches on that exact string to show the offline state.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // Every return to the foreground reloads from page 1 with the current filter.
        test_gen.clear();
        current_page =0;
        getGeneratedTests(Attempted);
    }
    /**
     * Requests page current_page + 1 with the given attempt filter, user id and main category id,
     * and stores the filter in Attempted so scroll loads and refreshes reuse it. Callers wanting
     * page 1 must zero current_page first. The reply arrives in getWebResponse as
     * GENERATED_TESTLIST.
     */
    public void getGeneratedTests(String str) {
        loadMore = false;
        Attempted = str;
        if (NetworkStatus.getInstance(TestGen.this).isConnectedToInternet()) {
            service_hit = 1;
            params = new FormBody.Builder();
            params.add("user_id",SharedPrefManager.getPrefVal(TestGen.this,"user_id"));
            params.add("attempt", str);
            // Pre-increment: with current_page at 0 this sends page=1 and leaves current_page at
            // 1, which getWebResponse uses to tell a first load from a next page.
            params.add("page", ++current_page + "");
            params.add("category_id",SharedPrefManager.getPrefVal(TestGen.this,"main_cat_id"));
            gen_tlist = new CallAddr(TestGen.this, CommonUtilities.getDomainOneUrl(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/my_generated_tests",
                    params, CommonUtilities.SERVICE_TYPE.GENERATED_TESTLIST, TestGen.this);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // Page 1 hides the list so only the loader shows; later pages keep the existing rows
            // on screen beneath the loader.
            if (current_page == 1) {
                gen_testlist.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                bottom_button.setVisibility(View.GONE);
                CommonUtilities.showLoading(TestGen.this, null, false);
            } else {
                no_itm_txt.setVisibility(View.GONE);
                bottom_button.setVisibility(View.GONE);
                CommonUtilities.showLoading(TestGen.this, null, false);

            }
            gen_tlist.execute();
        } else {
            // With rows already shown, a notice over the list is enough; with nothing shown, the
            // full-screen panel replaces the list.
            if (test_gen.size() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","if");

                CommonUtilities.noNetwork(parent);
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","else");

                // Zeroed so the Try Again path starts from page 1.
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_itm_txt.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }
    @Override
    protected void onPause() {
        // Undoes the registrations from onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, which the catch absorbs.
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getWebResponse(String result,CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        if (isFinishing()) {
            return;
        }
        // An empty reply on page 1 leaves nothing to show, so the error panel with Retry takes
        // over; on later pages the loaded rows stay and only a snackbar appears.
        if (result.isEmpty()) {
            if (current_page == 1) {
                bottom_button.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.something_wrong);
                try_again.setText("Retry");
                message.setText("Please try again.");
                title.setText("Something went wrong.");
                parent.setVisibility(View.GONE);
            } else {
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
            }
        } else {
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            if (current_page == 1) {
                bottom_button.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
            } else {
                bottom_button.setVisibility(View.VISIBLE);

            }
            switch (serviceType) {
                case GENERATED_TESTLIST:
                    try {
                        JSONObject res = new JSONObject(result);
                        // success 0 means no tests match this filter, so the server's message
                        // replaces the list; premiumUser is still read so the bottom button knows
                        // which path to take.
                        if (res.getInt("success") == 0) {
                            // Html.FROM_HTML_MODE_LEGACY exists from API 24 on, and older versions
                            // use the one-argument fromHtml. Concatenating with "" turns the
                            // Spanned result into a plain String, so styling is dropped and only
                            // the text remains.
                            if (Build.VERSION.SDK_INT >= 24) {
                                no_itm_txt.setText(""+Html.fromHtml(res.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_itm_txt.setText(""+Html.fromHtml(res.getString("message")));
                            }


                            gen_testlist.setVisibility(View.GONE);
                            no_itm_txt.setVisibility(View.VISIBLE);
                            premium_member = res.getInt("premiumUser");
                        } else {
                            no_itm_txt.setVisibility(View.GONE);
                            bottom_button.setVisibility(View.VISIBLE);
                            gen_testlist.setVisibility(View.VISIBLE);
                            // The server's page numbers replace the local ones. Example:
                            // current_page 2 with total_pages 3 allows one more scroll load; after
                            // page 3 arrives the two are equal and scroll loading stops.
                            current_page = (res.getInt("current_page"));
                            total_pages = (res.getInt("total_pages"));
                            JSONArray test_list = res.getJSONArray("test_list");
                            premium_member = res.getInt("premiumUser");

                            // Keys read with getString or getInt are required, and a missing one
                            // throws JSONException, which stops parsing at that item and sends an
                            // error report; analysis_link, is_header and challenge_id are
                            // optional.
                            for (int z = 0; z < test_list.length(); z++) {
                                TestGenHandler my_test = new TestGenHandler();
                                JSONObject object = test_list.getJSONObject(z);
                                // Each row parsed here gets item type 3 and the Take Test label.
                                my_test.setItemType(3);
                                my_test.setTestId(object.getString("id"));
                                my_test.setTtakenid(object.getString("ttakenid"));
                                my_test.setTestName(object.getString("name"));
                                my_test.setTestTime(object.getString("time"));
                                my_test.setGenDate(object.getString("gen_date"));
                                my_test.setQueCount(object.getString("questions"));
                                my_test.setAttemptedStatus(object.getInt("attempted"));
                                my_test.setHandle(object.getInt("handle"));
                                my_test.setTestDate(object.getString("date"));
                                my_test.setPlayAsChallenge(object.getInt("play_as_challange"));
                                my_test.setSectionCount(object.getInt("section_cnt"));
                                my_test.setUnlocked(object.getInt("unlocked"));
                                my_test.setActionBtnText("Take Test");
                                my_test.setGen_similar(object.getInt("gen_similar"));
                                String analysis_link = "";
                                if(object.has("analysis_link")){
                                    analysis_link = object.getString("analysis_link");
                                }
                                my_test.setAnalysis_link(analysis_link);
                                int is_header = 0;
                                if(object.has("is_header")){
                                    is_header = object.getInt("is_header");
                                }
                                my_test.setIs_header(is_header);
                                if(object.has("challenge_id")){
                                    my_test.setChallengeId(object.getString("challenge_id"));
                                }
                                my_test.setTagLists(object.getJSONArray("gen_cat"));
                                // Attempted tests get the action button and no download control.
                                // Unattempted ones get the action button only if the local
                                // test_json table already holds a row for this test id and user.
                                if (object.getInt("attempted") == 1) {
                                    my_test.setAction_btn_visibility(true);
                                    my_test.setDownloadVisibility(false);
                                } else {
                                    my_test.setAction_btn_visibility(false);
                                    // sqlEscapeString wraps each value in quotes and escapes
                                    // quotes inside it, so the ids go into the where clause as SQL
                                    // string literals.
                                    int rowCount = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(object.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(TestGen.this, "user_id")));
                                    if (rowCount > 0) {
                                        my_test.setAction_btn_visibility(true);
                                    } else {
                                        my_test.setDownloadVisibility(false);

                                    }
                                }
                                // Rows are appended to the adapter's static data list, not to
                                // test_gen through this activity.
                                TestGenAdapterNEw.data.add(my_test);
                            }

                            // Page 1 installs a new adapter and the scroll listener; later pages
                            // only notify the adapter already in place.
                            if (current_page == 1) {
                                adapter = new TestGenAdapterNEw(TestGen.this, test_gen);
                                gen_testlist.setAdapter(adapter);
                                gen_testlist.addOnScrollListener(mScrollListener);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Re-arms scroll loading; replies that fail to parse or report success
                            // 0 do not reach this point, so loading keeps its previous value.
                            loadMore = true;
                            loading = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TestGen.this,serviceType,params,result,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the writeCatJson request sent by the bottom button.
                case SUB_CAT:
                    if (isFinishing()) {
                        return;
                    }
                    gen_testlist.setVisibility(View.VISIBLE);
                    bottom_button.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // success 1 with a sub_categories key stores the new tree for the main
                        // category and passes it to TestGenMainCat; success 1 without that key
                        // opens nothing.
                        if (obj.getInt("success") == 1) {
                            if (result.contains("sub_categories")) {
                                dbHelper.insertTGTree(SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id"), result);
                                CommonUtilities._Log(CommonUtilities.logs.e, "result", "insert db = " + result);
                                Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                                intent.putExtra("Jsonstring", result);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                            }
                        } else if (obj.getInt("success") == 0) {
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        }
                    } catch (JSONException e) {
                        try {
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        CommonUtilities.sendErrorReport(TestGen.this, serviceType, params, result, e);
                        try {
                            String res = dbHelper.getValue("test_generator_table", "tg_tree", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id")));
                            CommonUtilities._Log(CommonUtilities.logs.e, "result", "res db= " + res);
                            Intent intent = new Intent(TestGen.this, TestGenMainCat.class);
                            intent.putExtra("Jsonstring", res);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }
    @Override
    public void onBackPressed() {
        if (adapter!=null && adapter.downloading) {
            adapter.delEntries();
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        CommonUtilities.hideKeyboard(TestGen.this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_and_sortby, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Builds the filter dialog from the shared sort layout, hiding its name row and relabelling
     * the other three from string resources: the rate row maps to all, the attempt row to
     * attempted, the latest row to unattempted. The rate tick starts visible to match
     * checkprevfilter "All". The three rows and the cross icon report to onClick.
     */
    void InitializeDialogNew() {
        checkprevfilter = "All";
        final AlertDialog.Builder builder = new AlertDialog.Builder(TestGen.this);
        final View createaccountview = LayoutInflater.from(TestGen.this).inflate(R.layout.search_test_sorting, null, false);
        ((TextView) createaccountview.findViewById(R.id.title).findViewById(R.id.dialog_title_text)).setText(R.string.shortBy);
        cross = ((CustomTextviews) ((RelativeLayout) createaccountview.findViewById(R.id.title)).findViewById(R.id.cross_icon));
        cross.setTypeface(CommonUtilities.getTypeface(TestGen.this,CommonUtilities.TYPE_FACE.ICON_FONT));
        cross.setOnClickListener(this);
        name_layer = (RelativeLayout) createaccountview.findViewById(R.id.name_layer);
        name_layer.setVisibility(View.GONE);
        latest_layer = (RelativeLayout) createaccountview.findViewById(R.id.latest_layer);
        rate_layer = (RelativeLayout) createaccountview.findViewById(R.id.rate_layer);
        attempt_layer = (RelativeLayout) createaccountview.findViewById(R.id.attempt_layer);
        attempts_txt = (TextView) createaccountview.findViewById(R.id.attempts);
        rate_txt = (TextView) createaccountview.findViewById(R.id.rating);
        latest_txt = (TextView) createaccountview.findViewById(R.id.latest);
        rate_txt.setText(R.string.allTxt);
        attempts_txt.setText(R.string.attemptedTXt);
        latest_txt.setText(R.string.unattemptted);
        rate_tick = (ImageView) createaccountview.findViewById(R.id.rate_tick);
        rate_tick.setVisibility(View.VISIBLE);
        latest_tick = (ImageView) createaccountview.findViewById(R.id.latest_tick);
        attempt_tick = (ImageView) createaccountview.findViewById(R.id.attempt_tick);
        latest_layer.setOnClickListener(this);
        attempt_layer.setOnClickListener(this);
        rate_layer.setOnClickListener(this);
        builder.setView(createaccountview);
        dialog = builder.create();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        } else if (id == R.id.action_home) {
            // With a download running, the activity is finished and the download's entries removed
            // before Dashboard starts.
            if (adapter!=null && adapter.downloading) {
                super.onBackPressed();
                adapter.delEntries();
            }
            Intent dash = new Intent(TestGen.this, Dashboard.class);
            dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dash);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (id == R.id.action_sortby) {
            if (!adapter.downloading) {
                dialog.show();
            } else {
                CommonUtilities.showToast(TestGen.this, "Please wait another test is downloading....");
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_layer:
                // Tapping the filter already selected leaves the list as it is, with no reload.
                if (checkprevfilter.equals("All")) {

                } else {
                    // Each filter change clears the rows, bolds the chosen label, moves the tick,
                    // resets the other two labels to the CALLIBRI face, closes the dialog and
                    // reloads page 1 with the row's attempt value.
                    checkprevfilter = "All";
                    test_gen.clear();
                    rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    rate_tick.setVisibility(View.VISIBLE);
                    latest_tick.setVisibility(View.GONE);
                    attempt_tick.setVisibility(View.GONE);
                    CommonUtilities.setTypeface(TestGen.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    CommonUtilities.setTypeface(TestGen.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    dialog.dismiss();
                    current_page = 0;
                    getGeneratedTests("");
                }
                break;
            case R.id.attempt_layer:
                if (checkprevfilter.equals("Attempted")) {

                } else {
                    checkprevfilter = "Attempted";
                    test_gen.clear();
                    attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    attempt_tick.setVisibility(View.VISIBLE);
                    latest_tick.setVisibility(View.GONE);
                    rate_tick.setVisibility(View.GONE);
                    CommonUtilities.setTypeface(TestGen.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    CommonUtilities.setTypeface(TestGen.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    dialog.dismiss();
                    current_page = 0;
                    // Attempt row sends attempt=1.
                    getGeneratedTests("1");
                }
                break;
            case R.id.latest_layer:
                if (checkprevfilter.equals("Unattempted")) {

                } else {
                    test_gen.clear();
                    checkprevfilter = "Unattempted";
                    latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    latest_tick.setVisibility(View.VISIBLE);
                    rate_tick.setVisibility(View.GONE);
                    attempt_tick.setVisibility(View.GONE);
                    CommonUtilities.setTypeface(TestGen.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    CommonUtilities.setTypeface(TestGen.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    dialog.dismiss();
                    current_page = 0;
                    // Latest row sends attempt=2.
                    getGeneratedTests("2");

                }
                break;
            case R.id.bottom_button:
                // Only a list reply with premiumUser 1 enables the category tree; any other value,
                // including -1 before the first reply, shows the subscribe dialog.
                if (premium_member == 1) {
                    params = new FormBody.Builder();
                    // exsist reports whether test_generator_table already holds a row for this
                    // main category.
                    if (dbHelper.getFullCount("test_generator_table", "cat_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id"))) > 0) {
                        params.add("exsist", "true");
                    } else {
                        params.add("exsist", "false");
                    }
                    params.add("category_id", SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id"));
                    params.add("user_id", SharedPrefManager.getPrefVal(TestGen.this, "user_id"));
                    if (NetworkStatus.getInstance(TestGen.this).isConnectedToInternet()) {
                        // This local CallAddr shadows the field, so the field keeps referring to
                        // the last list request.
                        CallAddr gen_tlist = new CallAddr(TestGen.this, CommonUtilities.getDomainOneUrl(TestGen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson",
                                params, CommonUtilities.SERVICE_TYPE.SUB_CAT, TestGen.this);
                        gen_testlist.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        bottom_button.setVisibility(View.GONE);
                        CommonUtilities.showLoading(TestGen.this, null, false);
                        gen_tlist.execute();
                    } else {
                        CommonUtilities.noNetwork(parent);
                    }
                } else {
                    // The subscribe button dismisses CommonUtilities' shared dialog and opens the
                    // packs screen with the current main category's id and name.
                    CommonUtilities.showDialog(TestGen.this, "Subscribe", getString(R.string.not_subscribed), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            startActivity(new Intent(TestGen.this, PacksActivityNew.class).
                                    putExtra("category_id", SharedPrefManager.getPrefVal(TestGen.this, "main_cat_id"))
                                    .putExtra("category_name", SharedPrefManager.getPrefVal(TestGen.this, "main_cat_name")));
                        }
                    }, 1, "Subscribe Now", null, 1);
                }
                break;
            case R.id.cross_icon:
                dialog.dismiss();
                break;
            case R.id.try_again:
                // Retry reloads page 1 with the current filter.
                RefreshList();
                break;
        }
    }
    @Override
    public void RefreshList() {
        test_gen.clear();
        current_page = 0;
        getGeneratedTests(Attempted);
    }
    /**
     * Connectivity changes are only logged; the action named after the no-network message switches
     * the screen to its offline state, and service_hit decides how.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // checking for type intent filter
            if (intent.getAction() != null && intent.getAction().contains("android.net.conn.CONNECTIVITY_CHANGE")
                    && intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                try {
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NET", "connected "+Constants.NEW_NOTIFICATION_RECEIVED);

                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Receive exception=", e.toString());
                }
            }
            // No network
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){

                // For a list request with rows shown, a notice appears over the list, and if a
                // page-1 load had hidden the list the loader is removed and the full panel shown.
                // With no rows, the page is zeroed and the full panel replaces everything.
                if(service_hit == 1){
                    if (test_gen.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                        if (gen_testlist.getVisibility() == View.GONE) {
                            CommonUtilities.hideLoading();
                            no_network.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.VISIBLE);
                            image.setImageResource(R.drawable.nonetwork_img);
                            title.setText("Please check your internet connection.");
                            message.setText("Please check your internet connection.");
                            try_again.setText("Try Again");
                        }
                    } else {
                        current_page = 0;
                        CommonUtilities.hideLoading();
                        parent.setVisibility(View.GONE);
                        no_itm_txt.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                    }
                }else if(service_hit ==2){
                    // For a download, the interrupted download's entries are deleted and the flag
                    // cleared, so sorting and back behave normally again, and the rows are
                    // redrawn.
                    if(adapter != null && adapter.downloading) {
                        adapter.delEntries();
                        adapter.downloading = false;
                        CommonUtilities.noNetworkIndefinite(parent);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    };
    /**
     * Requests the next page when the user scrolls down to the last row.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward or zero scrolls (dy <= 0) never trigger a load.
            if (dy > 0) {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    // The last row is visible when the first visible position plus the visible
                    // count reaches the item count. Example: 5 rows on screen starting at position
                    // 15 with 20 items gives 20 >= 20.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // No request once the server's current page equals its total; loading
                        // stays false until a later page parses.
                        if (current_page != total_pages) {
                            getGeneratedTests(Attempted);
                        }
                    }
                }
            }
        }
    };
}

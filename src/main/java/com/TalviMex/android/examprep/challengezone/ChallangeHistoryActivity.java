/*
 * Shows the challenge history of the user whose id is stored in shared preferences, as a list that
 * loads page by page from the server. getHistory posts user_id and the next page number.
 * getWebResponse appends the returned rows to mModels and rebuilds the adapter. The scroll
 * listener calls getHistory again when the end of the list comes into view. current_page,
 * total_pages and loading are shared by these paths and decide whether another page may be
 * requested. When connectivity is lost, whether found by the check in getHistory or signalled by a
 * broadcast, a short notice appears over loaded rows, or a full no-network screen appears when
 * nothing is loaded; Try Again restarts from getHistory.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ChallengeZoneHistoryAdapter;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.HostNewChallengeHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tapping a row opens ScoreCard for that challenge, and each successful page response replaces the
 * adapter with one built over the whole accumulated mModels list.
 */
public class ChallangeHistoryActivity extends AppCompatActivity implements OnWebServiceResult, ChallengeZoneHistoryAdapter.ClickListener, View.OnClickListener {
    /**
     * Holds the rows from every page received so far, in arrival order; its size decides between
     * the short offline notice and the full no-network screen.
     */
    List<HostNewChallengeHandler> mModels;
    RecyclerView mRecyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Replaced by the server's total_pages on each successful page; while current_page equals it,
     * the scroll listener sends no further request.
     */
    public int total_pages = 1;
    /**
     * Zero means no page has been requested yet. getHistory pre-increments it before sending, so
     * the first request asks for page 1, and a successful response then overwrites it with the
     * page number the server reports.
     */
    public int current_page = 0;
    Toolbar toolbar;
    DBHelper dbHelper;
    /**
     * Snapshot of the layout manager, refreshed on each downward scroll to detect that the end of
     * the list is visible.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Gate for the scroll listener: while true, the next end-of-list scroll may request a page.
     */
    boolean loading = true;
    ImageView no_network;
    View noNetwork;
    ImageView image;
    TextView try_again, title, message, no_text, no_item_text;
    RelativeLayout parent;
    ChallengeZoneHistoryAdapter adapter;
    /**
     * Kept as a field so that a JSON parse failure can send the same request parameters in the
     * error report.
     */
    private FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        no_text = findViewById(R.id.no_item_text);
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitleTextColor(ContextCompat.getColor(ChallangeHistoryActivity.this, R.color.title_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge  History");
        findViewById(R.id.viewshadow).setVisibility(View.VISIBLE);
        parent = findViewById(R.id.common_list_class);
        no_item_text = findViewById(R.id.no_item_text_new);
        dbHelper = CommonUtilities.getDBObject(this);
        mRecyclerView = findViewById(R.id.common_list);
        linearLayoutManager = new LinearLayoutManager(this);
        mModels = new ArrayList<>();
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(ChallangeHistoryActivity.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        // The first page is requested as soon as the views are bound.
        getHistory();
    }

    /**
     * When online, sends one page request, hides every empty-state view and shows the loading
     * indicator; only page 1 hides the list container, so later pages load beneath the rows
     * already shown.
     */
    private void getHistory() {
        if (NetworkStatus.getInstance(ChallangeHistoryActivity.this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(ChallangeHistoryActivity.this, "user_id"));
            // Pre-increment: after two pages current_page is 2, so this sends "3" and leaves
            // current_page at 3 before any response arrives.
            params.add("current_page", "" + ++current_page);
            // The activity is passed as the result listener, and TYPES is the service type that
            // getWebResponse parses.
            CallAddr addr = new CallAddr(ChallangeHistoryActivity.this, CommonUtilities.getDomainOneUrl(ChallangeHistoryActivity.this) + "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history", params, CommonUtilities.SERVICE_TYPE.TYPES, ChallangeHistoryActivity.this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            if (current_page == 1) {
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(ChallangeHistoryActivity.this, null, false);
            } else {
                CommonUtilities.showLoading(ChallangeHistoryActivity.this, null, false);
            }
            addr.execute();

        } else {

            // If rows are already shown, only a notice is given, current_page is left as it is and
            // the scroll listener is re-armed so that a later scroll can ask again.
            // With an empty list, the full no-network screen replaces the list.
            if (mModels.size() > 0) {
                CommonUtilities.noNetwork(parent);
                loading = true;
            } else {
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_text.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The filter action is the same string compared in onReceive, so only broadcasts with
        // exactly that action reach the receiver.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from unregistering is caught and logged, so stopping does not crash when
        // the receiver is not registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to a connectivity-lost broadcast while the activity is started. Unlike the offline
     * branch of getHistory, it also hides a loading indicator that may still be showing, and it
     * does not re-arm loading.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    // Reset so that Try Again starts again from page 1.
                    current_page = 0;
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_text.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }


        }
    };

    /**
     * The loading indicator is hidden first. An empty body, a success value of 0 or a parse
     * failure each replace the list with a message; otherwise the page's rows are appended.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE types) {
        // Only page 1 hid the list container, so only page 1 shows it again here.
        if (current_page == 1) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
        } else {
            CommonUtilities.hideLoading();
        }

        if (result.isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } else {
            switch (types) {
                case TYPES:
                    try {
                        JSONObject mainObj = new JSONObject(result);
                        // The server's message is rendered as HTML; the two-argument form with
                        // FROM_HTML_MODE_LEGACY is used on API 24 and later, where the
                        // one-argument form is deprecated.
                        if (mainObj.getInt("success") == 0) {
                            parent.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(mainObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(mainObj.getString("message")));
                            }
                        } else {
                            no_text.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            // Both counters arrive as strings and go through parseInt; a
                            // non-numeric value throws NumberFormatException, which the generic
                            // handler below catches.
                            current_page = Integer.parseInt(mainObj.getString("current_page"));
                            total_pages = Integer.parseInt(mainObj.getString("total_pages"));
                            JSONArray array = mainObj.getJSONArray("challenge_history");
                            // Rows are appended to earlier pages rather than replacing them; a
                            // missing key throws JSONException and leaves the rows already added
                            // from this page in mModels.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HostNewChallengeHandler model = new HostNewChallengeHandler();
                                model.setTestName(object.getString("test_name"));
                                model.setTestId(object.getString("test_id"));
                                model.setttakenid(object.getString("test_taken_id"));
                                model.setRank(object.getInt("rank"));
                                model.setOpponent(object.getString("challengers"));
                                model.setDate(object.getString("date"));
                                model.setPlayAgain(object.getInt("play_again"));
                                model.setChallenge_id(object.getString("challenge_id"));
                                model.setCategory_id(object.getString("category_id"));
                                model.setCat_name(object.getString("category_name"));
                                mModels.add(model);
                            }
                            adapter = new ChallengeZoneHistoryAdapter(ChallangeHistoryActivity.this, mModels);
                            mRecyclerView.setLayoutManager(linearLayoutManager);
                            // The divider is added only once; without this check, every page would
                            // stack another divider on the list.
                            if (mRecyclerView.getItemDecorationCount() == 0) {
                                mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(ChallangeHistoryActivity.this, R.drawable.line), true, true));
                            }
                            // Removing the listener before adding it keeps exactly one copy
                            // attached, however many pages arrive.
                            mRecyclerView.removeOnScrollListener(mScrollListener);
                            mRecyclerView.addOnScrollListener(mScrollListener);
                            mRecyclerView.setAdapter(adapter);
                            adapter.setClickListener(ChallangeHistoryActivity.this);
                            // Jumps to row (current_page * 20) - 20; for page 3 that is row 40,
                            // which is the first row of that page when each page holds 20 rows.
                            mRecyclerView.scrollToPosition(((current_page * 20) - 20));
                            // Re-arms the scroll listener for the next page.
                            loading = true;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reports the service type, request parameters, raw body and exception
                        // before showing the error message.
                        CommonUtilities.sendErrorReport(ChallangeHistoryActivity.this, types, params, result, e);
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent intent = new Intent(ChallangeHistoryActivity.this, Dashboard.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing Dashboard lower in the task is
                // brought forward and the activities above it are closed, instead of a new
                // Dashboard stacking on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ItemClicked(View view, int position, int id) {

        Intent intent = new Intent(this, ScoreCard.class);
        intent.putExtra("test_id", mModels.get(position).getTestId());
        SharedPrefManager.setPrefVal(ChallangeHistoryActivity.this, "Jsonstring", "");
        SharedPrefManager.setPrefVal(ChallangeHistoryActivity.this, "Jsonstring", "");
        intent.putExtra("main_cat_name", mModels.get(position).getCat_name());
        intent.putExtra("main_cat_id", mModels.get(position).getCategory_id());
        intent.putExtra("ttakenId", mModels.get(position).getTtakenid());
        intent.putExtra("challenge_id", mModels.get(position).getChallenge_id());
        intent.putExtra("test_name", mModels.get(position).getTestName());
        intent.putExtra("date", mModels.get(position).getDate());
        // no_entry_in_database is true when test_json holds no row for this test_id and the stored
        // user_id. Both values are quoted with sqlEscapeString, so a quote inside an id stays
        // inside the literal.
        intent.putExtra("no_entry_in_database", !(dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(mModels.get(position).getTestId())) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(ChallangeHistoryActivity.this, "user_id")))) > 0));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == try_again.getId()) {
            getHistory();
        }
    }

    /**
     * Drives paging, and only downward scrolls are checked.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (dy > 0) {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // End-of-list test: with 20 rows, first visible position 14 and 6 rows on
                    // screen, 6 + 14 = 20 >= 20, so a request is triggered.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // loading stays false until a successful page response or an offline
                        // attempt over loaded rows re-arms it, so one
                        // scroll gesture cannot fire repeated requests. On the last page it stays
                        // false.
                        loading = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
                        // With current_page 2 and total_pages 2, nothing is sent.
                        if (current_page != total_pages) {

                            getHistory();
                        }
                    }
                }
            }
        }
    };
}

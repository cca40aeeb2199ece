/*
 * Searches tests by keyword against a remote endpoint and lists the results page by page, with a
 * sort dialog and offline handling. A keyword comes from the "key" intent extra or the toolbar
 * SearchView. loadMoreData posts the keyword, sort and page through CallAddr, and getWebResponse
 * parses each reply into the shared model list, then rebuilds the adapter. The scroll listener
 * asks for the next page, and sortingCriteria or a new query resets to page 1. The fields
 * currentPage, totalPages, loading and pos, plus the static SearchTestAdapterNew.downloading flag,
 * decide which request or dialog may run.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.SearchTestAdapterNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SearchResultDataSet;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.examprep.util.CommonUtilities.logs;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own web-service callback, query listener, click listener for the sort rows and
 * retry button, and refresh target for the adapter.
 */
public class SearchTests extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, View.OnClickListener, SearchTestAdapterNew.RefreshListener {
    Toolbar header;
    SearchView searchView;
    TextView no_search_item, search_item_placeholder, no_item_text;
    RecyclerView search_list;
    ProgressBar search_progress;
    View footer_layout;
    AlertDialog dialog;
    String order, filterType, keywords;
    /**
     * Static, so other code can use this root layout as the parent for offline notices; here it is
     * also the inflation parent for the sort dialog.
     */
    public static RelativeLayout search_test_page;
    TextView title, message, try_again, name_txt, rate_txt, latest_txt, attempts_txt;
    ImageView image, name_tick, rate_tick, latest_tick, attempt_tick;
    View noNetwork;
    RelativeLayout name_layer, rate_layer, latest_layer, attempt_layer;
    /**
     * Page numbers start at 1; totalPages stays 0 until the first successful reply sets it.
     */
    int currentPage = 1, totalPages;
    /**
     * Holds every page fetched so far for the current query and sort, so pages accumulate; it is
     * cleared whenever a search restarts from page 1.
     */
    ArrayList<SearchResultDataSet> model = new ArrayList<>();
    DBHelper dbHelper;
    SearchTestAdapterNew adapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Scratch values for the scroll check, refreshed on every downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Lets only one next-page request start per page: cleared when a request starts, set again
     * when a page arrives or an offline attempt is rolled back.
     */
    boolean loading = true;
    String userId, cat_id;
    TextView titleName;
    private FormBody.Builder parameters;
    ImageView no_network;
    /**
     * Index of the last chosen sort (0 rating, 1 attempts, 2 latest, 3 name), replayed by
     * onResume.
     */
    int pos = 0;
    private Menu menu;
    /**
     * Kept so a sort change can cancel the request still in flight before starting a new one.
     */
    CallAddr callAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtilities._Log(logs.e, "ST", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        header = findViewById(R.id.search_toolbar);
        setSupportActionBar(header);
        // Opened here because getWebResponse counts locally saved tests for each result row.
        dbHelper = CommonUtilities.getDBObject(SearchTests.this);
        // defining xml objects
        search_test_page = findViewById(R.id.search_test_page);
        search_list = findViewById(R.id.search_list);
        search_progress = findViewById(R.id.search_progress);
        no_search_item = findViewById(R.id.no_search_item);
        // Inflated without a parent view; getWebResponse only ever hides it.
        footer_layout = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        search_item_placeholder = findViewById(R.id.search_item_placeholder);
        no_item_text = findViewById(R.id.no_item_text);

        Intent searchIntent = getIntent();
        keywords = searchIntent.getStringExtra("key");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");

        titleName = findViewById(R.id.titleName);
        header.setTitleTextColor(ContextCompat.getColor(SearchTests.this, R.color.title_color));

        // With no starting keyword the placeholder shows and loadMoreData will return at once
        // until the user submits a query.
        if (TextUtils.isEmpty(keywords)) {
            search_item_placeholder.setVisibility(View.VISIBLE);
            titleName.setText("");
        } else {
            search_item_placeholder.setVisibility(View.GONE);
            titleName.setText(String.format("Search for : %s", keywords));
        }

        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(SearchTests.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // search list scroll load more functionality
        mLayoutManager = new LinearLayoutManager(SearchTests.this, RecyclerView.VERTICAL, false);

    }

    /**
     * Maps a sort index to the server's filter and order values, drops the loaded rows and cancels
     * any pending request, then fetches page 1. Any index outside 0 to 3 falls back to rating
     * descending. Only name sorts ascending.
     */
    public void sortingCriteria(int pos) {
        model.clear();
        switch (pos) {
            case 0:
                this.pos = 0;
                filterType = "rating";
                order = "desc";
                break;
            case 1:
                this.pos = 1;
                filterType = "attempts";
                order = "desc";
                break;
            case 2:
                this.pos = 2;
                filterType = "latest";
                order = "desc";
                break;
            case 3:
                this.pos = 3;
                filterType = "name";
                order = "asc";
                break;

            default:
                this.pos = 0;
                filterType = "rating";
                order = "desc";
                break;
        }

        // Cancelling first keeps a reply for the old sort from landing in the list after the new
        // sort starts.
        if (callAddr != null) {
            callAddr.cancel(true);
        }

        // Reset before the call because loadMoreData uses currentPage == 1 to hide the list while
        // the first page loads.
        currentPage = 1;
        loadMoreData(1, filterType, order, keywords);  // webservice call
    }

    /**
     * Builds the toolbar menu and styles the embedded SearchView, opening it expanded and focused
     * so the user can type at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtilities._Log(logs.e, "ST", "onCreateOptionsMenu");
        this.menu = menu;
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.search_test_menus, menu);
        // Sorting is offered only when a keyword exists, since without one no results can be
        // loaded.
        menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keywords));
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        EditText searchPlate = searchView.findViewById(R.id.search_src_text);
        searchPlate.setTextColor(ContextCompat.getColor(SearchTests.this, R.color.white));
        searchPlate.setHintTextColor(Color.parseColor("#dddddd"));
        searchPlate.setHint("Search..");
        // Sets the cursor drawable through a private TextView field; if that field cannot be found
        // or set, the error is only printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchPlate, R.drawable.search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ImageView v = (ImageView) searchView.findViewById(R.id.search_button);
        v.setImageResource(R.drawable.searchicon);
        v = (ImageView) searchView.findViewById(R.id.search_close_btn);
        v.setImageResource(R.drawable.search_close_icon);
        v = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        v.setImageResource(R.drawable.searchicon);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        // A very large maximum lets the search field take the whole toolbar width.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        // Returning false lets the SearchView run its default close behaviour.
        searchView.setOnCloseListener(() -> false);
        searchView.setOnSearchClickListener(v1 -> {

        });

        return true;
    }

    /**
     * Starts a new search from the submitted text, keeping the current sort. A blank or
     * whitespace-only query shows a prompt and loads nothing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query;
        if (query.trim().length() == 0) {
            CommonUtilities.showDialog(SearchTests.this, "", getString(R.string.write_keyword));
        } else {
            // Clearing and collapsing the view keeps the entered text from staying in the field,
            // since the title line shows the active keyword.
            searchView.setQuery("", false);
            searchView.setIconified(true);

            if (menu != null) {
                menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keywords));
            }

            search_item_placeholder.setVisibility(View.GONE);
            titleName.setText(String.format("Search for : %s", keywords.trim()));
            // A new keyword replaces the old results, so the list and page counter go back to the
            // start before the trimmed keyword is sent.
            model.clear();
            currentPage = 1;
            loadMoreData(1, filterType, order, keywords.trim());
        }
        return true;
    }

    /**
     * Handles the sort item, the up arrow and the home item; the method always returns false after
     * running super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == R.id.action_sortby) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SearchTests.this);
            // The dialog view is rebuilt on each click, and the row views are stored in fields
            // because onClick updates them when a sort is picked.
            View sortingView = LayoutInflater.from(SearchTests.this).inflate(R.layout.search_test_sorting, search_test_page, false);
            View title = sortingView.findViewById(R.id.title);
            TextView dialogTitle = title.findViewById(R.id.dialog_title_text);
            CustomTextviews crossIcon = title.findViewById(R.id.cross_icon);
            CommonUtilities.setTypeface(SearchTests.this, crossIcon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
            dialogTitle.setText(R.string.sortBy);
            name_layer = sortingView.findViewById(R.id.name_layer);
            latest_layer = sortingView.findViewById(R.id.latest_layer);
            rate_layer = sortingView.findViewById(R.id.rate_layer);
            attempt_layer = sortingView.findViewById(R.id.attempt_layer);

            name_txt = sortingView.findViewById(R.id.name);
            attempts_txt = sortingView.findViewById(R.id.attempts);
            rate_txt = sortingView.findViewById(R.id.rating);
            latest_txt = sortingView.findViewById(R.id.latest);

            name_tick = sortingView.findViewById(R.id.name_tick);
            rate_tick = sortingView.findViewById(R.id.rate_tick);
            latest_tick = sortingView.findViewById(R.id.latest_tick);
            attempt_tick = sortingView.findViewById(R.id.attempt_tick);

            name_layer.setOnClickListener(this);
            latest_layer.setOnClickListener(this);
            attempt_layer.setOnClickListener(this);
            rate_layer.setOnClickListener(this);

            crossIcon.setOnClickListener(view -> dialog.dismiss());
            // Marks the active sort. filterType is set by the first sortingCriteria call from
            // onResume, before this menu can be used.
            switch (filterType) {
                case "rating":
                    rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    rate_tick.setVisibility(View.VISIBLE);
                    break;
                case "attempts":
                    attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    attempt_tick.setVisibility(View.VISIBLE);
                    break;
                case "latest":
                    latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    latest_tick.setVisibility(View.VISIBLE);
                    break;
                case "name":
                    name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    name_tick.setVisibility(View.VISIBLE);
                    break;
                default:
                    rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                    rate_tick.setVisibility(View.VISIBLE);
                    break;
            }
            builder.setView(sortingView);
            // Kept in a field because the cross icon and onClick dismiss this same dialog.
            dialog = builder.create();
            CommonUtilities._Log(logs.e, "searchTest ", "here ");
            try {
                // While the adapter reports a download in progress the dialog is not shown, since
                // a sort change would reload the list under it.
                if (!SearchTestAdapterNew.downloading) {
                    CommonUtilities._Log(logs.e, "searchTest ", "here if ");
                    dialog.show();
                } else {
                    CommonUtilities.showToast(this, "Please wait....");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        } else if (itemId == R.id.action_home) {
            // During a download, the activity is finished and the adapter's entries are removed
            // before the Dashboard opens.
            if (adapter != null && SearchTestAdapterNew.downloading) {
                super.onBackPressed();
                adapter.delEntries();
            }
            Intent intent = new Intent(SearchTests.this, Dashboard.class);
            // CLEAR_TOP returns to an existing Dashboard and removes the screens above it instead
            // of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        }
        return false;
    }

    /**
     * Posts one page of search results for the given filter, order and keyword, then shows loading
     * or offline states. Results arrive in getWebResponse, which handles the SEARCH_TEST type this
     * request is tagged with.
     */
    public void loadMoreData(int page, String filter, String sort, String keywords) {
        // Checks the field, not the keywords parameter, so callers passing the field or its
        // trimmed form both stop here when no search has been entered.
        if (TextUtils.isEmpty(this.keywords)) {
            return;
        }
        userId = SharedPrefManager.getPrefVal(SearchTests.this, "user_id");
        parameters = new FormBody.Builder();
        parameters.add("user_id", userId);
        parameters.add("filter", filter);
        parameters.add("list_order", sort);
        parameters.add("keyword", keywords);

        // The category id is read from preferences when not already held and is then reused by
        // later pages.
        if (cat_id == "" || cat_id == null) {
            cat_id = SharedPrefManager.getPrefVal(SearchTests.this, "main_cat_id");
        }

        parameters.add("cid", cat_id);
        parameters.add("pg", "" + page);
        // Sends the text "true" only when the intent carries an ischallenge extra that is true;
        // any missing intent, extras or key gives "false".
        parameters.add("ischallenge", (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("ischallenge") && getIntent().getExtras().getBoolean("ischallenge")) + "");
        try {

            if (NetworkStatus.getInstance(this).isOnline(this)) {
                callAddr = new CallAddr(SearchTests.this, CommonUtilities.getDomainOneUrl(SearchTests.this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test", parameters, SERVICE_TYPE.SEARCH_TEST, SearchTests.this);
                callAddr.execute();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                // Page 1 hides the list so old rows are not seen behind the loader; later pages
                // keep the list visible under it.
                if (currentPage == 1) {
                    search_list.setVisibility(View.GONE);
                    CommonUtilities.showLoading(SearchTests.this, null, false);
                } else {
                    search_list.setVisibility(View.VISIBLE);
                    CommonUtilities.showLoading(SearchTests.this, null, false);
                }
            } else {
                // When results are already on screen, an offline state shows a notice and keeps
                // the current page so a later scroll can request it again. With nothing loaded,
                // the full no-network layer is shown instead.
                if (model.size() > 0) {
                    CommonUtilities._Log(logs.e, "SearchTests", "3");
                    CommonUtilities.noNetwork(search_test_page);
                    // Undoes the increment made by the scroll listener, so a later scroll asks for
                    // the same page again. For example, a failed request for page 3 puts
                    // currentPage back to 2.
                    if (page > 1) {
                        currentPage = page - 1;
                        loading = true;
                    }
                } else {
                    no_network.setVisibility(View.GONE);
                    CommonUtilities._Log(logs.e, "SearchTests", "4");
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from page 1 with the last chosen sort on every resume, which is also how the first
     * search runs after onCreate, since pos starts at 0 (rating, descending).
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listens for a broadcast whose action is this message text; onReceive checks for the same
        // string.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        sortingCriteria(pos);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering is wrapped because it throws if the receiver is not registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to the no-network broadcast. When adapter data is shown and nothing is downloading, a
     * notice appears over the list; otherwise the list is hidden, the full offline layer shows,
     * and any download in progress is dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(logs.e, "SearchTests", "intent: " + intent.getAction());
            CommonUtilities._Log(logs.e, "SearchTests", "adapter: " + adapter);
            CommonUtilities._Log(logs.e, "SearchTests", "downloading: " + SearchTestAdapterNew.downloading);
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

                if (adapter != null && SearchTestAdapterNew.data.size() > 0 && !SearchTestAdapterNew.downloading) {
                    CommonUtilities.hideLoading();
                    CommonUtilities._Log(logs.e, "SearchTests", "1");
                    CommonUtilities.noNetwork(search_test_page);
                } else {
                    CommonUtilities.hideLoading();
                    search_list.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.GONE);
                    CommonUtilities._Log(logs.e, "SearchTests", "2");
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    // The static downloading flag is cleared here so the sort dialog and back
                    // handling stop treating a download as active.
                    if (adapter != null && SearchTestAdapterNew.downloading) {
                        adapter.delEntries();
                        SearchTestAdapterNew.downloading = false;

                    }

                }
            }

        }
    };

    /**
     * Requests the next page when a downward scroll reaches the last row. For example, with 20
     * rows loaded, 5 on screen and the first visible at 15, 5 + 15 >= 20 loads the next page.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        CommonUtilities._Log(logs.e, "...", "Last Item Wow !");
                        // At the last page no request is made and loading stays false, so
                        // scrolling past the end starts nothing.
                        if (currentPage != totalPages) {
                            loadMoreData(++currentPage, filterType, order, keywords);
                        }
                    }
                }

            }
        }

    };

    /**
     * Handles the search reply: an empty body shows the error layer, success 0 shows the server's
     * message, and anything else appends the page's tests to model and rebinds the list.
     */
    @Override
    public void getWebResponse(String response, SERVICE_TYPE serviceType) {
        // A reply that arrives after the activity begins finishing is dropped, so no views are
        // touched.
        if (isFinishing()) {
            return;
        }

        if (currentPage == 1) {
            CommonUtilities.hideLoading();
        } else {
            CommonUtilities.hideLoading();
        }
        if (response.isEmpty()) {
            search_list.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            CommonUtilities._Log(logs.e, "SearchTests", "5");
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        } else {
            if (serviceType == SERVICE_TYPE.SEARCH_TEST) {
                titleName.setVisibility(View.VISIBLE);
                footer_layout.setVisibility(View.GONE);
                search_progress.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("success") == 0) {
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        // The flags overload of Html.fromHtml exists only from API 24; older
                        // devices use the single-argument form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            no_item_text.setText(String.format("%s", (Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY))));
                        } else {
                            no_item_text.setText(String.format("%s", (Html.fromHtml(jObj.getString("message")))));
                        }

                    } else {
                        // The page counts come as strings; a value that does not parse falls into
                        // the generic catch below and shows the error text.
                        currentPage = Integer.parseInt(jObj.getString("current_page"));
                        totalPages = Integer.parseInt(jObj.getString("totalPages"));
                        JSONArray testList = jObj.getJSONArray("test_list");
                        search_list.setVisibility(View.VISIBLE);
                        for (int i = 0; i < testList.length(); i++) {
                            SearchResultDataSet dataset = new SearchResultDataSet();
                            JSONObject temp = testList.getJSONObject(i);
                            dataset.setRating(temp.getString("rating"));
                            dataset.setTestName(temp.getString("testName"));
                            dataset.setTestId(temp.getString("testId"));
                            dataset.setTotalComments(temp.getString("comments"));
                            dataset.setTotalQues(temp.getString("totalQues") + " ques");
                            // totalTime is given in seconds and scaled to milliseconds for
                            // formatting, e.g. "600" becomes 600000.
                            dataset.setTotalTime(CommonUtilities.timeCalculate(Long.parseLong(temp.getString("totalTime")) * 1000));
                            dataset.setTotalAttempts(temp.getString("totalAttempts"));
                            dataset.setIsAttempt(temp.getInt("is_attempt"));
                            dataset.setTtaken(temp.getString("ttaken"));
                            dataset.setHandle(temp.getInt("handle"));

                            // analysis_link, is_header and challenge_id are optional and default
                            // to "", 0 and unset; every other key is required, and a missing one
                            // raises JSONException for the whole page.
                            dataset.setAnalysis_link(temp.has("analysis_link") ? temp.getString("analysis_link") : "");
                            dataset.setIs_header(temp.has("is_header") ? temp.getInt("is_header") : 0);
                            dataset.setLock_type((temp.getString("lock_type")));
                            dataset.setTestDate(temp.getString("date"));
                            dataset.setPlayAsChallenge(temp.getInt("play_as_challange"));
                            dataset.setSectionCount(temp.getInt("section_cnt"));


                            if (temp.has("challenge_id")) {
                                dataset.setChallengeId(temp.getString("challenge_id"));
                            }

                            dataset.setActionBtnText("Take Test");
                            // An attempted test shows its action button and no download. Otherwise
                            // the button shows only when a saved copy exists in test_json for this
                            // test and user; both values are quoted with sqlEscapeString before
                            // entering the condition.
                            if (temp.getInt("is_attempt") == 1) {
                                dataset.setAction_btn_visibility(true);
                                dataset.setDownloadVisibility(false);
                            } else {
                                dataset.setAction_btn_visibility(false);
                                int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(temp.getString("testId")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(this, "user_id"))));
                                if (count > 0) {
                                    dataset.setAction_btn_visibility(true);
                                } else {
                                    dataset.setDownloadVisibility(false);
                                }
                            }

                            model.add(dataset);

                        }

                        // A new adapter over the full accumulated model replaces the old one on
                        // every page, which resets the scroll position; hence the scroll below.
                        adapter = new SearchTestAdapterNew(SearchTests.this, model);
                        search_list.setAdapter(adapter);
                        search_list.setLayoutManager(mLayoutManager);
                        search_list.addOnScrollListener(mScrollListener);
                        search_list.setVisibility(View.VISIBLE);
                        // Re-arms the scroll listener now that the requested page has arrived.
                        loading = true;
                        // Jumps to index (currentPage - 1) * 20, the first row of the newest page
                        // when pages hold 20 rows; e.g. page 3 scrolls to row 40.
                        search_list.scrollToPosition((currentPage * 20) - 20);
                        no_search_item.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Parse failures are reported with the request parameters and raw response
                    // before the error text is shown.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(SearchTests.this, serviceType, parameters, response, e);
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("An error occurred! Please try again.");

                } catch (Exception e) {
                    e.printStackTrace();
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("An error occurred! Please try again.");
                }
            }

        }
    }

    /**
     * Returning true with no action means typing does not search; only a submit does.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    /**
     * Each sort row bolds its own label, shows only its tick and resets the other labels to the
     * regular font. It then closes the dialog and restarts the search with that row's sort index.
     * The retry button on the offline layer reloads instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rate_layer) {
            rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
            rate_tick.setVisibility(View.VISIBLE);
            name_tick.setVisibility(View.GONE);
            latest_tick.setVisibility(View.GONE);
            attempt_tick.setVisibility(View.GONE);
            CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dialog.dismiss();
            sortingCriteria(0);
        } else if (id == R.id.name_layer) {
            name_txt.setTypeface(Typeface.DEFAULT_BOLD);
            name_tick.setVisibility(View.VISIBLE);
            rate_tick.setVisibility(View.GONE);
            latest_tick.setVisibility(View.GONE);
            attempt_tick.setVisibility(View.GONE);
            CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dialog.dismiss();
            sortingCriteria(3);
        } else if (id == R.id.attempt_layer) {
            attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
            attempt_tick.setVisibility(View.VISIBLE);
            name_tick.setVisibility(View.GONE);
            latest_tick.setVisibility(View.GONE);
            rate_tick.setVisibility(View.GONE);
            CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dialog.dismiss();
            sortingCriteria(1);
        } else if (id == R.id.latest_layer) {
            latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
            latest_tick.setVisibility(View.VISIBLE);
            name_tick.setVisibility(View.GONE);
            rate_tick.setVisibility(View.GONE);
            attempt_tick.setVisibility(View.GONE);
            CommonUtilities.setTypeface(SearchTests.this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            CommonUtilities.setTypeface(SearchTests.this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dialog.dismiss();
            sortingCriteria(2);
        } else if (id == R.id.try_again) {
            RefreshList();
        }

    }

    @Override
    public void onBackPressed() {
        // An open search field is cleared and collapsed first, but the back press still goes on to
        // finish the activity.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }

        // Both branches finish the activity; during a download, the adapter's entries are also
        // removed after finishing.
        if (adapter != null && SearchTestAdapterNew.downloading) {
            super.onBackPressed();
            adapter.delEntries();
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        } else {

            super.onBackPressed();
            overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        }
    }

    /**
     * Called by the retry button and by the adapter. It drops the loaded rows and requests page 1
     * again with the current sort and keyword.
     */
    @Override
    public void RefreshList() {
        model.clear();
        loadMoreData(1, filterType, order, keywords);
    }
}

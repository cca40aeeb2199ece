/*
 * Lists a user's completed tests in a paged RecyclerView filled from a web service and draws their
 * accuracy as a line chart in a WebView built from the same replies. getTestHistory posts a
 * request for the next page, CallAddr hands the reply to getWebResponse, which appends rows to the
 * adapter and arr_savehistory and grows the chart data, and the scroll listener asks for another
 * page when the last row shows. The filter menu fetches the user's categories and builds a dialog
 * from them; Apply stores category, sub-category, test type and date range, resets the page
 * counter and reloads from page 1. currentPage, loading, the filter fields and the static parent
 * and arr_savehistory are shared by these paths and by a broadcast receiver that shows a
 * no-network overlay.
 */
package com.TalviMex.android.examprep.classes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.TestHistoryAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SaveHistory;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.TalviMex.android.examprep.util.CommonUtilities._Log;
import static com.TalviMex.android.examprep.util.CommonUtilities.convertDate;
import static com.TalviMex.android.examprep.util.CommonUtilities.currentSDK;
import static com.TalviMex.android.examprep.util.CommonUtilities.getCurrDate;
import static com.TalviMex.android.examprep.util.CommonUtilities.getDBObject;
import static com.TalviMex.android.examprep.util.CommonUtilities.getDomainOneUrl;
import static com.TalviMex.android.examprep.util.CommonUtilities.getDomainTwoUrl;
import static com.TalviMex.android.examprep.util.CommonUtilities.hideKeyboard;
import static com.TalviMex.android.examprep.util.CommonUtilities.hideLoading;
import static com.TalviMex.android.examprep.util.CommonUtilities.noNetwork;
import static com.TalviMex.android.examprep.util.CommonUtilities.setTypeface;
import static com.TalviMex.android.examprep.util.CommonUtilities.showLoading;
import static com.TalviMex.android.examprep.util.CommonUtilities.showSnack;
import static com.TalviMex.android.examprep.util.CommonUtilities.showToast;

/**
 * One instance is the target of its own request callbacks (OnWebServiceResult), the filter
 * dialog's buttons and spinners, and search text changes, so all of them read and write the same
 * fields.
 */
public class TestHistory extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static String[] username;
    public static String[] password;
    /**
     * Root of the page content, static so the receiver and helpers can reach it; onResume rebinds
     * it to this instance's layout and onDestroy clears it only when it still holds this
     * instance's view.
     */
    public static LinearLayout parent;
    /**
     * Rows loaded so far across all pages. When offline, its size decides between keeping rows
     * with a small notice and showing the full-screen overlay, and after each reply its size is
     * the chart index from which new points continue.
     */
    public static ArrayList<SaveHistory> arr_savehistory;
    /**
     * In this class it is only logged in onResume and set false in onRestart.
     */
    public static boolean isAnalysisUpdate;
    public Activity THActivity;
    /**
     * Categories parsed by getFilledData from the MAIN_CAT_LIST reply.
     */
    public List<SelectMainCatSingleHandler> mModels = new ArrayList<>();
    LinearLayoutManager mLayoutManager;
    RecyclerView test_history;
    TestHistoryAdapter adapter;
    TextView noItem;
    CallAddr callAddr;
    DBHelper dbHelper;
    /**
     * Shows the "cityName" column of cursor c as single-line rows; populateAdapter swaps in a new
     * cursor for each query.
     */
    private SimpleCursorAdapter mSearchAdapter;
    MatrixCursor c;
    /**
     * Categories read from the local database; an empty list makes populateAdapter fetch them
     * through getCatList first.
     */
    List<SelectMainCatSingleHandler> suggestions;
    /**
     * Snapshot of the layout manager taken on each downward scroll, kept only for the check and
     * log in mScrollListener.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Gate against repeated page requests: mScrollListener sets it false when it fires a request
     * and getWebResponse sets it true only after a page with rows is processed, so an empty,
     * failed or success 0 reply leaves scroll loading blocked until a later request succeeds with
     * rows.
     */
    boolean loading = true;
    /**
     * Set once getCatList has been asked for categories, so further keystrokes do not send the
     * request again; nothing here sets it back.
     */
    boolean getSuggestionsRequestSent = false;
    /**
     * Chart rows from the latest reply only, joined by commas.
     */
    String data = "";
    /**
     * Chart rows from every page since page 1, passed whole to loadHtml.
     */
    String graphData = "";
    WebView testhistory_chart;
    /**
     * Last page requested or, after a reply, the page the server reports. getTestHistory
     * pre-increments it, so setting it to 0 makes the next request ask for page 1.
     */
    int currentPage = 0;
    /**
     * Starts at 1 until the first reply; mScrollListener stops requesting once currentPage equals
     * it.
     */
    int totalPages = 1;
    /**
     * testCount is the x index of the last chart point; selected_cat_pos and selected_sub_cat_pos
     * are spinner positions that setData and setSpinner2Adapter restore when the dialog is
     * rebuilt.
     */
    int totalrecordcouter = 0, testCount = 0, selected_cat_pos = 0, selected_sub_cat_pos = 0;
    public ImageView no_network, image;
    public TextView try_again, title, message;
    /**
     * Full-screen layer reused for both the no-network and the error screens; image, title,
     * message and try_again live inside it and are rewritten for each case.
     */
    public View noNetwork;
    Toolbar toolbar;
    /**
     * An empty selected_cat_id or selected_sub_cat_id is sent as is, meaning no category filter;
     * course_det holds the sub-category JSON of the chosen category.
     */
    String userId, course_det, selected_cat_id = "", selected_sub_cat_id = "";
    /**
     * Parallel arrays: index i of course_name, course_id and course_detail describes one category
     * from the OPEN_TESTS reply, and course_sub_id and course_sub_name do the same for the chosen
     * category's sub-categories.
     */
    String[] course_name, course_id, course_detail, course_sub_id, course_sub_name;
    AlertDialog.Builder builder;
    AlertDialog dialog;
    /**
     * Platform dialog rebuilt by each showFilterDialog call; Apply with valid dates and Cancel
     * dismiss it.
     */
    android.app.AlertDialog filterDialog;
    /**
     * Form body of the most recent request, shared by every request builder, so the error report
     * sent on a JSON failure carries whichever request was built last.
     */
    private FormBody.Builder params;
    ProgressBar progress_web;
    /**
     * Receives connectivity changes and the custom "Please check your internet connection."
     * action, registered in onResume and removed in onPause. For the custom action it keeps loaded
     * rows on screen with a notice, or, with no rows, hides the page and fills the full-screen
     * network layer.
     */
    final public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Connectivity changes are only logged here; the screen reacts only to the custom
                // action below.
                if (intent.getAction() != null && intent.getAction().contains("android.net.conn.CONNECTIVITY_CHANGE") && intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        _Log(CommonUtilities.logs.e, "NET", "not connected");
                    } else {
                        _Log(CommonUtilities.logs.e, "NET", "not connected");
                    }
                }

            } catch (Exception e) {
                _Log(CommonUtilities.logs.e, "Receive exception=", e.toString());
            }
            // Matched case-insensitively against the whole action text.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (arr_savehistory.size() > 0) {
                    parent.setVisibility(View.VISIBLE);
                    hideLoading();
                    // Rows stay visible and the shared noNetwork helper shows its notice over the
                    // page.
                    noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    noNetwork.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };
    /**
     * Dates as yyyy-MM-dd from the date picker, or "" when not chosen; Apply requires both or
     * neither.
     */
    String to_date = "", from_date = "";
    /**
     * Test-type code sent to the server: 0 All, 1 Normal, 2 Remedial, 3 Generated, 4 Challenge
     * Zone, as set by the dialog buttons in onClick.
     */
    int test_type = 0;
    //filter variable here
    Button apply, cancel;
    /**
     * Last parsed percentage, e.g. "72.5%" becomes 72.5 before it goes into the chart row.
     */
    float value;
    RelativeLayout parentDialog;
    Spinner category, sub_category;
    Button all, remedial, challengeZone, generated, normal;
    TextView from_date_txt, to_date_txt;
    DatePicker dPicker;
    /**
     * Set by Apply so the next loadHtml strips a leading comma from the chart data; loadHtml
     * clears it on every call.
     */
    private boolean isFilterApplied = false;
    /**
     * Raw OPEN_TESTS reply kept after a success so reopening the filter replays it through
     * getWebResponse instead of fetching again; emptied before each parse.
     */
    private String filterResult = "";
    /**
     * Requests the next page when a downward scroll brings the last row into view. E.g. 20 rows
     * loaded, 6 visible, first visible at 14: 6 + 14 = 20 ≥ 20, so loading turns false and
     * getTestHistory runs with the current filter, unless currentPage already equals totalPages.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward or sideways scrolls never trigger a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                _Log(CommonUtilities.logs.e, "data", "visible= " + visibleItemCount + " total= " + totalItemCount + " past= " + pastVisiblesItems);

                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        loading = false;
                        _Log(CommonUtilities.logs.e, "...", "Last Item Wow !");

                        // currentPage holds the server's page number from the last reply, so
                        // equality with totalPages means the last page is already shown.
                        if (currentPage != totalPages) {
                            getTestHistory(selected_cat_id, selected_sub_cat_id, test_type, from_date, to_date);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parent is bound here and again in onResume, because the static field may have been
        // changed by another instance in between.
        setContentView(R.layout.test_history);
        parent = (LinearLayout) findViewById(R.id.test_history_page);
        _Log(CommonUtilities.logs.e, "TestHistory", "dfsdfsfs");

        THActivity = TestHistory.this;

        // get my toolbar from layout
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // sent this toolbar as an actionbar
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(TestHistory.this, R.color.title_color));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Test History");

        // Local database used for search categories and for inserting fetched categories.
        dbHelper = getDBObject(this);

        // The overlay views come from the network_layer include; try_again is wired to onClick,
        // where it restarts from page 1.
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Read before any request so a search can filter without the network when categories are
        // already stored.
        suggestions = dbHelper.getCategoriesSingle();
        progress_web = (ProgressBar) findViewById(R.id.progress_web_testhistory);

        // The adapter maps the cursor's "cityName" column to the platform row's text1;
        // populateAdapter builds its MatrixCursor with that same column plus _id, which
        // CursorAdapter requires.
        final String[] from = new String[]{"cityName"};
        final int[] to = new int[]{android.R.id.text1};

        // Created with no cursor; populateAdapter supplies one on the first query.
        mSearchAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_1,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );

        mLayoutManager = new LinearLayoutManager(this);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must exist before getTestHistory below, whose offline branch reads its size.
        arr_savehistory = new ArrayList<>();
        noItem = (TextView) findViewById(R.id.no_history_txt);
        test_history = (RecyclerView) findViewById(R.id.test_history);

        testhistory_chart = (WebView) findViewById(R.id.testhistory_chart);
        // JavaScript is needed because the page built in loadHtml draws the chart with script.
        testhistory_chart.getSettings().setJavaScriptEnabled(true);
        testhistory_chart.getSettings().setBuiltInZoomControls(true);
        testhistory_chart.getSettings().setSupportZoom(true);
        // The chart's progress bar is hidden once a page finishes loading.
        testhistory_chart.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_web.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        // First request: currentPage is 0 and all filter fields are empty, so page 1 is asked for
        // unfiltered.
        getTestHistory(selected_cat_id, selected_sub_cat_id, test_type, from_date, to_date);

        builder = new AlertDialog.Builder(this);

        // The adapter is attached before rows arrive; getWebResponse fills it through addItem and
        // clears its data on page 1.
        adapter = new TestHistoryAdapter(TestHistory.this);
        test_history.setAdapter(adapter);
        test_history.setLayoutManager(mLayoutManager);
        test_history.addOnScrollListener(mScrollListener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance may already have put its own view in the static field during its
        // onResume; only this instance's view is cleared, so the other reference survives.
        if (parent == findViewById(R.id.test_history_page)) {
            parent = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; the exception is printed and
        // onPause still completes.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the chart rows in a page that loads jQuery from the app assets and the Google Charts
     * loader, builds a data table whose header names the x value, the percentage and a string
     * tooltip column, and draws a line chart into chart_div. On 'ready' the script stacks two
     * extra circles on each point and moves the title. data must be comma-separated row literals
     * without outer brackets, e.g. [1,80.0,"t"],[2,65.0,"u"].
     */
    public void loadHtml(String data) {
        _Log(CommonUtilities.logs.e, "TH", "loadHtml isFilterApplied=" + isFilterApplied + " data=" + data);
        if (isFilterApplied && !TextUtils.isEmpty(data)) {
            if (data.startsWith(",")) {
                // After a filter, the page-1 response resets graphData; if earlier rows were still
                // held, a "," is put before the first row. Removing that leading comma keeps the
                // array literal valid, e.g. ",[5,80.0,\"a\"]" becomes
                // "[5,80.0,\"a\"]".
                data = data.replaceFirst(",", "");
            }
        }

        // Cleared on every call, so only the first load after Apply gets the comma stripped.
        isFilterApplied = false;
        _Log(CommonUtilities.logs.e, "TH", "loadHtml data=" + data);
        String html = "<html>\n" +
                "  <head>\n" +
                "      <style>\n" +
                "        .gmthn div.google-visualization-tooltip {background: #f5a623 none repeat scroll 0 0;} \n" +
                "        .gmthn div.google-visualization-tooltip span {color:#fff !important;}\n" +
                "                                                 \n" +
                "      </style>\n" +
                "      <script type=\"text/javascript\" src=\"file:///android_asset/jquery/jquery.min.js\"></script>\n" +
                "    <script type=\"text/javascript\"\n" +
                "          src=\"https://www.google.com/jsapi?autoload={\n" +
                "            \'modules\':[{\n" +
                "              \'name\':\'visualization\',\n" +
                "              \'version\':\'1\',\n" +
                "              \'packages\':[\'corechart\']\n" +
                "            }]\n" +
                "          }\"></script>\n" +
                "\n" +
                "    <script type=\"text/javascript\">\n" +
                "    google.load('visualization', '1', {packages: ['controls']});\n" +
                "    google.setOnLoadCallback(drawChart);\n" +
                "\n" +
                "    function drawChart () {\n" +
                "\n" +
                "        var ylbl = 'Accuracy';\n" +
                "        var chartTitle = \"Your Accuracy in the tests taken\";\n" +
                "\n" +
                "        var data = google.visualization.arrayToDataTable([" +
                "[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}]," +
                data +
                "]);\n" +
                "\n" +
                "        var options = {\n" +
                "                titleTextStyle:{color: \'#444\'},\n" +
                "                hAxis: {\n" +
                "                    title: \'Tests\',\n" +
                "                    gridlines: {\n" +
                "                        color: \'transparent\'\n" +
                "                    }\n" +
                "                },\n" +
                "                vAxis: {\n" +
                "                    title: ylbl\n" +
                "                },\n" +
                "                tooltip: {isHtml: true},\n" +
                "                legend: 'none',\n" +
                "                lineWidth: 11,\n" +
                "                colors: ['#FFDE00'],\n" +
                "                pointSize: 17,\n" +
                "                pointShape: 'circle'\n" +
                "            }\n" +
                "        \n" +
                "        var chart = new google.visualization.LineChart(document.getElementById('chart_div'));\n" +
                "        \n" +
                "        google.visualization.events.addListener(chart, 'ready', function(){ \n"+
                "            $('circle').each(function() {\n" +
                "                var $c = $(this);\n" +
                "                var circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "                circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "                circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "                circles.setAttribute(\"r\",$c.attr('r'));\n" +
                "                circles.setAttribute(\"fill\",\"#F5A623\");                 \n"+
                "                this.parentElement.appendChild(circles);\n" +
                "                circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "                circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "                circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "                circles.setAttribute(\"r\", \"3\");\n" +
                "                circles.setAttribute(\"fill\",\"white\");\n" +
                "                this.parentElement.appendChild(circles);\n" +
                "            });\n" +
                "            $(\"text:contains(\" + chartTitle + \")\").attr({'x':parseInt($(\"text:contains(\" + chartTitle + \")\").attr('x'))+200, 'y':'15'}).css({'font-size':'17px', 'font-weight':'normal'});\n"+
                "        });\n" +
                "        chart.draw(data, options);\n" +
                "    }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "        <div class=\"gmthn\" id=\"chart_div\" style=\"width:100%;height:125px\">" +
                "</div>    \n" +
                "  </body>\n" +
                "</html>";
        _Log(CommonUtilities.logs.e, "TH", "html=" + html);
        testhistory_chart.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the home, filter and dashboard items handled in
        // onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_with_filter_and_home, menu);
        return true;
    }

    /**
     * Posts a writeMainCatJson action for the stored user id; the reply returns as MAIN_CAT_LIST.
     * The page stays hidden behind the loading indicator until getWebResponse shows it again, and
     * offline only the noNetwork notice appears.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action", "writeMainCatJson");
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr addr = new CallAddr(TestHistory.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this);
            parent.setVisibility(View.GONE);
            showLoading(this, null, false);
            addr.execute();
        } else {
            noNetwork(parent);
        }
    }

    /**
     * Fills a fresh cursor with local categories whose name contains the query, ignoring case.
     * With no local categories it fetches them once and shows nothing for this query. _id keeps
     * each category's index in the full list, e.g. query "ma" over [Physics, Maths] gives one row
     * with _id 1.
     */
    private void populateAdapter(String query) {
        if (suggestions.size() == 0) {
            if (getSuggestionsRequestSent) {
                return;
            }
            getCatList();
            // Set after the call so later keystrokes wait for the reply instead of requesting
            // again.
            getSuggestionsRequestSent = true;
        } else {
            c = new MatrixCursor(new String[]{BaseColumns._ID, "cityName"});
            int index = 0;

            for (SelectMainCatSingleHandler model : suggestions) {
                if (model.getCat_name().toLowerCase().contains(query.toLowerCase())) {
                    c.addRow(new Object[]{index, model.getCat_name()});
                }
                index++;
            }
            // changeCursor closes the previous cursor before showing the new one.
            mSearchAdapter.changeCursor(c);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // id of menu item tapped will be received here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_filter:
                _Log(CommonUtilities.logs.e, "click", "click");
                // After one successful category fetch, the cached reply rebuilds the dialog
                // without a new request.
                if (!TextUtils.isEmpty(filterResult)) {
                    _Log(CommonUtilities.logs.e, "click", "taran");
                    getWebResponse(filterResult, CommonUtilities.SERVICE_TYPE.OPEN_TESTS);
                } else {
                    _Log(CommonUtilities.logs.e, "click", "taran1");
                    getFilterCatList();
                }
                break;
            // Ends this screen and brings up the dashboard; CLEAR_TOP removes activities above an
            // existing dashboard instance in the task.
            case R.id.action_home:
                finish();
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one page request with the given filters; empty strings mean no category, sub-category
     * or date filter and test_type 0 means all types. The page sent is currentPage + 1 and is
     * stored before sending, so resetting the counter to 0 yields page 1. Offline nothing is sent
     * and currentPage is left unchanged.
     */
    private void getTestHistory(String id, String subCategoryId, int test_type, String fromDate, String toDate) {

        try {
            if (NetworkStatus.getInstance(this).isOnline(this)) {
                userId = SharedPrefManager.getPrefVal(this, "user_id");
                params = new FormBody.Builder();
                params.add("user_id", userId);
                // Pre-increment both advances the counter and sends the new value, e.g. 2 becomes
                // 3 and "3" is posted.
                params.add("current_page", "" + (++currentPage));
                params.add("category_id", id);
                params.add("sub_cat_id", subCategoryId);
                params.add("test_type", "" + test_type);
                params.add("from_date", fromDate);
                params.add("to_date", toDate);

                _Log(CommonUtilities.logs.e, "click", "function called");
                callAddr = new CallAddr(this, getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_history", params, CommonUtilities.SERVICE_TYPE.TESTHISTORY, this);
                callAddr.execute();
                _Log(CommonUtilities.logs.e, "currentPage", currentPage + "");
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);

                // The first page hides the whole page behind the loading indicator; later pages
                // keep the list visible under it.
                if (currentPage == 1) {
                    parent.setVisibility(View.GONE);
                    showLoading(this, null, false);
                } else
                    showLoading(this, null, false);

            } else {
                // Offline with rows already shown, they stay with a notice; with none, the
                // full-screen layer is filled with the no-network texts.
                if (arr_savehistory.size() > 0) {
                    noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }


        } catch (Exception e) {
            // Any exception while building or sending the request is printed and dropped, so the
            // screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        _Log(CommonUtilities.logs.e, "testHistory ", "isAnalysisUpdate " + isAnalysisUpdate);

        super.onResume();
        // Rebinds the static field to this instance's layout, since another instance or onDestroy
        // may have changed it.
        parent = (LinearLayout) findViewById(R.id.test_history_page);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        // Connectivity and notification actions share one filter and the custom no-network action
        // uses a second; both deliver to the same receiver.
        registerReceiver(this.receiver, intentFilter);
        registerReceiver(this.receiver, new IntentFilter("Please check your internet connection."));

        // The keyboard is hidden after a one-second delay on each resume.
        new Handler().postDelayed(
                () -> hideKeyboard(TestHistory.this), 1000);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this page reloads history from page 1 with the category filters cleared.
        // test_type is kept. The stored dates are cleared as well.
        if (testhistory_chart!=null){
            if (arr_savehistory != null) {
                arr_savehistory.clear();
            }
            testhistory_chart.clearCache(true);
        }
        isAnalysisUpdate = false;
        // Set to 0 so getTestHistory's pre-increment asks for page 1, whose reply clears the
        // adapter rows, arr_savehistory and graphData.
        currentPage = 0;
        selected_cat_id = "";
        selected_sub_cat_id = "";
        from_date = "";
        to_date = "";
        getTestHistory("", "", test_type, "", "");
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {

        hideLoading();
        switch (type) {

            case TESTHISTORY:
                // An empty reply hides the list and chart and shows the error overlay, whose
                // button reloads from page 1 through onClick.
                if (result.isEmpty()) {
                    showSnack(parent, "An error occurred! Please try again.");

                    noItem.setVisibility(View.GONE);
                    test_history.setVisibility(View.GONE);
                    progress_web.setVisibility(View.GONE);
                    testhistory_chart.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);

                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                } else {


                    try {
                        JSONObject object = new JSONObject(result);
                        int success = object.getInt("success");

                        // success 0 means no rows: the server message is shown as HTML in noItem.
                        // FROM_HTML_MODE_LEGACY is used from API 24, where the one-argument
                        // fromHtml is deprecated.
                        if (success == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                noItem.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                noItem.setText(Html.fromHtml(object.getString("message")));
                            }
                            noItem.setVisibility(View.VISIBLE);

                            test_history.setVisibility(View.GONE);
                            progress_web.setVisibility(View.GONE);
                            testhistory_chart.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.GONE);


                        } else {
                            // On page 1 the page hidden by getTestHistory is shown again.
                            if (currentPage == 1) {
                                parent.setVisibility(View.VISIBLE);
                                no_network.setVisibility(View.GONE);
                                noNetwork.setVisibility(View.GONE);
                            } else
                                hideLoading();

                            noItem.setVisibility(View.GONE);
                            noNetwork.setVisibility(View.GONE);
                            test_history.setVisibility(View.VISIBLE);
                            testhistory_chart.setVisibility(View.GONE);
                            progress_web.setVisibility(View.GONE);

                            // Both come from the reply; the server's current_page overwrites the
                            // pre-incremented local value.
                            totalPages = object.getInt("total_pages");
                            currentPage = object.getInt("current_page");

                            // Page 1 starts a new list: adapter rows, the static row list and the
                            // chart data are dropped so a reload or new filter does not append to
                            // old rows.
                            if (currentPage == 1) {
                                TestHistoryAdapter.data.clear();
                                arr_savehistory.clear();
                                graphData = "";
                            }

                            JSONArray loadingArray = object.getJSONArray("test_history");
                            // The x index continues from rows already held: with 20 rows held,
                            // this page's first point gets index 21, and a comma is put between
                            // the old and new chart data.
                            testCount = arr_savehistory.size();
                            if (testCount != 0) {
                                graphData += ",";
                            }
                            data = "";
                            for (int i = 0; i < loadingArray.length(); i++) {
                                testCount++;
                                SaveHistory saveHistory = new SaveHistory();
                                JSONObject mainObject1 = loadingArray.getJSONObject(i);
                                String analysisLink = "";
                                // analysis_link, is_header and take_similar are optional and
                                // default to "" or 0; every other field is read with a throwing
                                // getter, so a missing one raises JSONException, ending the loop
                                // with this page's earlier rows already added and the chart not
                                // redrawn.
                                if (mainObject1.has("analysis_link")) {
                                    analysisLink = mainObject1.getString("analysis_link");
                                }
                                saveHistory.setAnalysis_link(analysisLink);

                                int headerView = 0;
                                if (mainObject1.has("is_header")) {
                                    headerView = mainObject1.getInt("is_header");
                                }
                                saveHistory.setIs_header(headerView);
                                saveHistory.setTestName(mainObject1.getString("test_name"));
                                saveHistory.setDate(mainObject1.getString("added_date"));
                                saveHistory.setTestId(mainObject1.getString("testid"));
                                saveHistory.setTtakenid(mainObject1.getString("ttakenid"));
                                saveHistory.setAttempt_Count(mainObject1.getInt("tot_attempt"));
                                saveHistory.setTestpercentage(mainObject1.getString("percentage"));
                                saveHistory.setCategory(mainObject1.getString("category_id"));
                                saveHistory.setCat_name(mainObject1.getString("category_name"));
                                saveHistory.setTestshare(mainObject1.getString("link"));
                                int takeSimilar = 0;
                                if (mainObject1.has("take_similar")) {
                                    takeSimilar = mainObject1.getInt("take_similar");
                                }
                                saveHistory.setTake_similar(takeSimilar);
                                saveHistory.setHandle(mainObject1.getInt("handle"));
                                saveHistory.setIsMock(mainObject1.getInt("isMock"));
                                saveHistory.setLang(mainObject1.getInt("lang"));
                                saveHistory.setSectionCount(mainObject1.getInt("section_cnt"));
                                saveHistory.setTest_type(mainObject1.getString("test_type"));
                                saveHistory.setVisibile(false);


                                String percentage = mainObject1.getString("percentage");
                                // A percentage that does not parse throws NumberFormatException,
                                // caught by the generic handler below, which also stops the page.
                                value = Float.parseFloat(percentage.replace("%", ""));
                                saveHistory.setTestScore(mainObject1.getString("score"));

                                totalrecordcouter = totalrecordcouter + 1;
                                // Each row is "[index,percent,tooltip]". The index and value are
                                // passed as Strings so MessageFormat inserts them as is instead of applying
                                // locale number formatting. JSONObject.quote turns the tooltip
                                // into an escaped double-quoted literal. Example: testCount 3,
                                // "72.5%" and graph_data "A<br>B" give [3,72.5,"A\nB"].
                                data = MessageFormat.format("{0}[{1},{2},{3}]", data, String.valueOf(testCount), Float.toString(value), JSONObject.quote(mainObject1.getString("graph_data").replace("<br>", "\n")));
                                _Log(CommonUtilities.logs.e, "TH", "loadHtml0 data=" + data);
                                // Commas go only between rows, so data never ends with one.
                                if (i < loadingArray.length() - 1) {
                                    data += ",";
                                }
                                arr_savehistory.add(saveHistory);
                                adapter.addItem(saveHistory);
                            }
                            graphData += data;
                            progress_web.setVisibility(View.GONE);
                            // The chart is rebuilt from all pages' rows, not only this page's.
                            loadHtml(graphData);
                            test_history.setVisibility(View.VISIBLE);
                            // Re-enables mScrollListener so the next page can be requested.
                            loading = true;

                            // Jumps to the first row of the page just loaded when pages hold 20
                            // rows, e.g. page 3 goes to position 40.
                            test_history.scrollToPosition(currentPage * 20 - 20);
                            testhistory_chart.setDrawingCacheEnabled(true);
                            testhistory_chart.setDrawingCacheBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Exception ", "here ", e);
                        // The report gets the service type, the last built params and the raw
                        // reply.
                        CommonUtilities.sendErrorReport(TestHistory.this, type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MAIN_CAT_LIST:
                // The page hidden by getCatList is shown again; getFilledData inserts the
                // categories into the database and suggestions is re-read from there so the next
                // keystroke can filter them.
                parent.setVisibility(View.VISIBLE);
                try {
                    mModels = getFilledData(result);
                    suggestions = dbHelper.getCategoriesSingle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case OPEN_TESTS:
                hideLoading();
                try {
                    // Emptied first so a failed or unsuccessful reply is not replayed on the next
                    // filter tap.
                    filterResult="";
                    JSONObject obj = new JSONObject(result);
                    int success = obj.getInt("success");
                    if (success == 1) {
                        filterResult = result;

                        JSONArray arr = obj.getJSONArray("courses");
                        course_name = new String[arr.length()];
                        course_id = new String[arr.length()];
                        course_detail = new String[arr.length()];

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);
                            course_id[i] = json.getString("course_id");
                            course_name[i] = json.getString("course_name");
                            // Each category's sub-category array is kept as JSON text;
                            // setCourseArray parses it when that category is chosen.
                            course_detail[i] = json.getJSONArray("course_detail").toString();
                        }
                        // Order matters: showFilterDialog creates the spinners and buttons that
                        // setSpinnerAdapter and setData use.
                        showFilterDialog();
                        setSpinnerAdapter();
                        setData();
                    } else {
                        String msg = obj.getString("message");
                        // showError finishes this screen when its button is tapped.
                        showError("", msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    _Log(CommonUtilities.logs.e, "err", "e=" + e);
                    showError("", "An error occurred! Please try again.");
                    CommonUtilities.sendErrorReport(TestHistory.this, type, params, result, e);
                } catch (Exception e) {
                    _Log(CommonUtilities.logs.e, "err", "e=" + e);
                    showError("", "An error occurred! Please try again.");
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Turns the categories array into handlers with status "N" and inserts each id and name into
     * All_Cat_table. Both keys are optional, and an absent key leaves that value unset. A JSON
     * error stops the loop and returns the handlers built so far, while rows already inserted stay
     * in the table.
     */
    public List<SelectMainCatSingleHandler> getFilledData(String response) {
        List<SelectMainCatSingleHandler> mainCatSingleHandlers = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray mainCatArray = obj.getJSONArray("categories");
            for (int i = 0; i < mainCatArray.length(); i++) {
                SelectMainCatSingleHandler mainCatSingleHandler;
                JSONObject mainCatObject = mainCatArray.getJSONObject(i);
                ContentValues contentValue = new ContentValues();

                SelectMainCatSingleHandler objMCCount = new SelectMainCatSingleHandler();
                mainCatSingleHandler = new SelectMainCatSingleHandler();
                if (mainCatObject.has("id")) {
                    contentValue.put("cat_id",
                            mainCatObject.getString("id"));
                    objMCCount.setId(mainCatObject.getString("id"));
                    mainCatSingleHandler.setId(mainCatObject.getString("id"));
                }

                if (mainCatObject.has("name")) {
                    contentValue.put("cat_name",
                            mainCatObject.getString("name"));
                    objMCCount.setCat_name(mainCatObject.getString("name"));
                    mainCatSingleHandler.setCat_name(mainCatObject.getString("name"));
                }

                objMCCount.setStatus("N");
                mainCatSingleHandler.setStatus("N");
                mainCatSingleHandlers.add(objMCCount);

                dbHelper.insertContentVals("All_Cat_table", contentValue);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return mainCatSingleHandlers;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change rebuilds the suggestion cursor from the stored categories.
        populateAdapter(newText);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                // Resetting to 0 makes getTestHistory ask for page 1, which clears old rows when
                // the reply arrives.
                currentPage = 0;
                getTestHistory(selected_cat_id, selected_sub_cat_id, test_type, from_date, to_date);
                break;

            case R.id.no_network:

                // Retries without resetting the counter, so it asks for the page after the last
                // one requested.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    getTestHistory(selected_cat_id, selected_sub_cat_id, test_type, from_date, to_date);
                } else {
                    showSnack(parent, getString(R.string.error_connectivity_details));
                }
                break;
            case R.id.from_date:
                showDatePicker(false);
                break;
            case R.id.to_date:
                showDatePicker(true);
                break;

            // Each type button clears all highlights, stores its code in test_type and highlights
            // itself; nothing is sent until Apply.
            case R.id.all:
                resetButtons();
                test_type = 0;

                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);

                break;

            case R.id.normal:
                resetButtons();

                test_type = 1;

                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);

                break;

            case R.id.generated:

                resetButtons();

                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);

                break;

            case R.id.remedial:

                resetButtons();
                test_type = 2;

                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);

                break;

            case R.id.challenge_zone:

                resetButtons();
                test_type = 4;

                challengeZone.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challengeZone.setTextColor(Color.WHITE);

                break;
            case R.id.apply:
                _Log(CommonUtilities.logs.e, "dates", "from= " + from_date + " to= " + to_date);

                // Dates must be both set or both empty; a single date shows a toast and keeps the
                // dialog open.
                if (!from_date.equals("") && to_date.equals("")) {
                    showToast(this, "Please select End date");
                    return;
                } else if (from_date.equals("") && !to_date.equals("")) {
                    showToast(this, "Please select Start date");
                    return;
                }
                _Log(CommonUtilities.logs.e, "test_type", "testtype= " + test_type + " id= " + selected_cat_id);

                _Log(CommonUtilities.logs.e, "from_date", "l= " + from_date.length());

                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date d1 = null;
                Date d2 = null;
                // With no dates, parsing "" throws ParseException, leaving d1 and d2 null so the
                // order check is skipped.
                try {
                    d1 = sdf1.parse(from_date);
                    d2 = sdf1.parse(to_date);


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A start date after the end date shows a toast and keeps the dialog open.
                if (d1 != null && d2 != null && d1.compareTo(d2) > 0) {
                    showToast(this, "Can't select End date less than Start date.");
                } else {
                    if (filterDialog != null && filterDialog.isShowing()) {
                        filterDialog.dismiss();
                    }

                    // Marks the reload so loadHtml strips a leading comma, and resets the counter
                    // so page 1 is asked for with the new filter.
                    isFilterApplied = true;
                    currentPage = 0;
                    getTestHistory(selected_cat_id, selected_sub_cat_id, test_type, from_date, to_date);
                }
                break;
            case R.id.cancel:
                // Cancel clears the stored filter and highlights All but sends no request; the
                // next page or reload uses the cleared values.
                selected_cat_id = "";
                selected_sub_cat_id = "";
                test_type = 0;
                from_date = "";
                to_date = "";
                resetButtons();

                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);

                if (filterDialog != null && filterDialog.isShowing()) {
                    filterDialog.dismiss();
                }

                break;

        }
    }

    // Filter related code

    public void showFilterDialog() {
        // Inflates a new dialog on every call and rebinds the dialog view fields to it, so
        // resetButtons, setData and the spinner setup act on the latest dialog.
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.test_history_filter_dialog, null);

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int width = r.width();
        int height = r.height();

        // Minimum size is 90% of the visible window frame, e.g. a 1080 x 1920 frame gives at least
        // 972 x 1728.
        dialogView.setMinimumWidth((int) (width * 0.9f));
        dialogView.setMinimumHeight((int) (height * 0.9f));

        category = (Spinner) dialogView.findViewById(R.id.category);
        sub_category = (Spinner) dialogView.findViewById(R.id.category2);
        from_date_txt = (TextView) dialogView.findViewById(R.id.from_date);
        to_date_txt = (TextView) dialogView.findViewById(R.id.to_date);
        all = (Button) dialogView.findViewById(R.id.all);
        normal = (Button) dialogView.findViewById(R.id.normal);
        generated = (Button) dialogView.findViewById(R.id.generated);
        remedial = (Button) dialogView.findViewById(R.id.remedial);
        challengeZone = (Button) dialogView.findViewById(R.id.challenge_zone);
        apply = (Button) dialogView.findViewById(R.id.apply);
        cancel = (Button) dialogView.findViewById(R.id.cancel);
        parentDialog = (RelativeLayout) dialogView.findViewById(R.id.parent);
        // Not cancelable, so back or an outside touch does not close it; only Apply with valid
        // dates or Cancel does.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        filterDialog = dialogBuilder.create();

        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        challengeZone.setOnClickListener(this);
        remedial.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        try {

            if (filterDialog != null && !filterDialog.isShowing()) {
                filterDialog.show();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Restores the stored filter into a fresh dialog. A nonzero test_type is replayed with
     * performClick, which runs onClick and re-highlights the button; 0 clicks nothing. Codes above
     * 4 reach default, clicking All, which sets test_type to 0.
     */
    public void setData() {
        int reset = test_type;
        if (reset > 0) {
            switch (reset) {
                case 1:
                    normal.performClick();
                    break;
                case 2:
                    remedial.performClick();
                    break;
                case 3:
                    generated.performClick();
                    break;
                case 4:
                    challengeZone.performClick();
                    break;

                default:
                    all.performClick();

            }
        }

        // Position 0 is the spinner's starting selection, so only later positions are set;
        // onItemSelected then rebuilds the sub-category spinner.
        if (selected_cat_pos > 0) {
            category.setSelection(selected_cat_pos);
        }

        // Dates are shown only when set, so an empty filter keeps the layout's own placeholder
        // text.
        if (!TextUtils.isEmpty(from_date)) {
            from_date_txt.setText(from_date);
        }

        if (!TextUtils.isEmpty(to_date)) {
            to_date_txt.setText(to_date);
        }
    }

    /**
     * Asks for the user's categories with sub-categories included; the reply returns as OPEN_TESTS
     * and builds the dialog.
     */
    public void getFilterCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            params = new FormBody.Builder();
            params.add("show_sub_cat", "1");
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr callAddr = new CallAddr(this, getDomainTwoUrl(this) + "/app/common_services/module_userdetails_services.php/user_categories", params, CommonUtilities.SERVICE_TYPE.OPEN_TESTS, this);
            showLoading(TestHistory.this, "Loading..", callAddr, false);
            callAddr.execute();
        } else {
            showSnack(parent, "Please check your internet connection.");
        }
    }

    /**
     * Unhighlights all five type buttons; showFilterDialog must have run first, since the buttons
     * are bound there.
     */
    private void resetButtons() {
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);
        challengeZone.setBackgroundResource(R.drawable.analysis_option_selected);

        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
        challengeZone.setTextColor(Color.parseColor("#0086c5"));
    }


    /**
     * Opens a date picker starting at today; toDate picks which field the chosen date fills.
     */
    public void showDatePicker(final boolean toDate) {

        Calendar mCalendar = Calendar.getInstance();
        int year, month, day;
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH);
        day = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is 0-based; one-digit month and day get a leading zero, e.g.
                // monthOfYear 2 and dayOfMonth 5 give "03" and "05".
                int month = monthOfYear + 1;
                String monthString = month + "";
                if (monthString.length() != 2) {
                    monthString = "0" + month;
                }

                String dayOfMonthString = dayOfMonth + "";
                if (dayOfMonthString.length() != 2) {
                    dayOfMonthString = "0" + dayOfMonthString;
                }

                String date = year + "-" + monthString + "-" + dayOfMonthString;
                long selectedDate = convertDate(date);
                long currDate = getCurrDate();
                // A date after today shows a dialog and stores nothing.
                if (selectedDate > currDate) {
                    // Selected date is greater then currDate
                    CommonUtilities.showDialog(TestHistory.this, "", "Please select a date less than or equal to " + currDate);
                    return;
                }

                _Log(CommonUtilities.logs.e, "Date dialog", date);

                if (toDate) {
                    to_date = date;
                    Date d1 = null;
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        d1 = sdf1.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The day of week is computed only for the log line.
                    mCalendar.setTime(d1);
                    int dow = mCalendar.get(Calendar.DAY_OF_WEEK);

                    _Log(CommonUtilities.logs.e, "day of week", "day = " + dow + " day = " + getDay(dow));
                    to_date_txt.setText(to_date);
                } else {
                    from_date = date;
                    Date d1 = null;
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        d1 = sdf1.parse(from_date);
                        _Log(CommonUtilities.logs.e, "date", "date= " + d1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    mCalendar.setTime(d1);
                    int dow = mCalendar.get(Calendar.DAY_OF_WEEK);

                    _Log(CommonUtilities.logs.e, "day of week", "day = " + dow + " day = " + getDay(dow));

                    from_date_txt.setText(from_date);

                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datepicker, mDateSetListener, year, month, day);

        // Hides the calendar view and limits the range from a fixed earliest date up to today.
        if (currentSDK() >= 11) {
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getDatePicker().setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dialog.getDatePicker().setMaxDate(getCurrDate());
        }
        // Passing the dialog as its own positive listener makes Submit deliver the date through
        // mDateSetListener.
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Submit", dialog);
        dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);

        // Copies the window attributes so only width and height change, making the picker wrap its
        // content; they are applied after show().
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        int spinnerId = spinner.getId();
        switch (spinnerId) {
            case R.id.category:
                selected_cat_id = course_id[position];
                course_det = course_detail[position];

                // Choosing a different category drops the sub-category choice; reselecting the
                // same position, as setData does, keeps it.
                if (selected_cat_pos != position) {
                    selected_sub_cat_pos = 0;
                    selected_sub_cat_id = "";
                }
                selected_cat_pos = position;

                _Log(CommonUtilities.logs.e, "onItemSelected1", "selected_cat_id=" + selected_cat_id + " course_det=" + course_det);

                // The first category position leaves the sub-category spinner disabled.
                sub_category.setEnabled(position != 0);
                setCourseArray(course_det);

                break;
            case R.id.category2:
                selected_sub_cat_id = course_sub_id[position];
                selected_sub_cat_pos = position;
                _Log(CommonUtilities.logs.e, "onItemSelected2", "selected_sub_cat_id=" + selected_sub_cat_id + " selected_sub_cat_pos=" + selected_sub_cat_pos);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Parses a category's sub-category JSON into the parallel arrays and rebuilds the second
     * spinner. If the text is not a JSON array, the previous arrays and spinner stay.
     */
    private void setCourseArray(String json) {
        try {
            JSONArray jArray = new JSONArray(json);
            course_sub_id = new String[jArray.length()];
            course_sub_name = new String[jArray.length()];

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonIterator = jArray.getJSONObject(i);
                course_sub_id[i] = jsonIterator.getString("course_sub_id");
                course_sub_name[i] = jsonIterator.getString("course_sub_name");
            }

            setSpinner2Adapter();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog whose button hides it and finishes the activity, so any error shown here
     * closes the screen.
     */
    public void showError(String title, String msg) {

        CommonUtilities.showDialog(this, title, msg, view -> {
            CommonUtilities.hideDialog();
            finish();
        }, null, 0, "", "", 0);
        return;
    }

    private void setSpinnerAdapter() {

        // Items come from course_name, so spinner positions match indexes in course_id and
        // course_detail.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.simple_spinner_filter_item, course_name);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        category.setOnItemSelectedListener(this);
        category.setAdapter(adapter1);
    }

    private void setSpinner2Adapter() {

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.simple_spinner_filter_item, course_sub_name);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        sub_category.setOnItemSelectedListener(this);
        sub_category.setAdapter(adapter2);
        // Restores the remembered sub-category, which is 0 after a category change.
        sub_category.setSelection(selected_sub_cat_pos);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) to names; any other value gives
     * "".
     */
    private String getDay(int day) {
        String dayFinal = "";
        switch (day) {
            case 1:
                dayFinal = "Sunday";
                break;
            case 2:
                dayFinal = "Monday";
                break;
            case 3:
                dayFinal = "Tuesday";
                break;
            case 4:
                dayFinal = "Wednesday";
                break;
            case 5:
                dayFinal = "Thursday";
                break;
            case 6:
                dayFinal = "Friday";
                break;
            case 7:
                dayFinal = "Saturday";
                break;
        }

        return dayFinal;
    }
}

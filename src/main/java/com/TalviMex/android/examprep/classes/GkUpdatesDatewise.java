/*
 * Shows GK update posts either for one day or for one heading, depending on the "function" extra
 * read in onCreate: 1 loads a date and 2 loads a heading page by page. Date mode runs through
 * loadData, driven by the arrow buttons and the date picker. Heading mode runs through
 * getGkUpdatesbycat, which the scroll listener calls again for later pages. Both post a form to
 * the same gk-updates.php endpoint through CallAddr. Replies arrive in getWebResponse and
 * setResult parses them into the shared arrgkhandler list behind a newly built GkUpdateAdapter.
 */
package com.TalviMex.android.examprep.classes;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.GkUpdateAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.GKUpdateCategoryHeader;
import com.TalviMex.android.examprep.model.GkUpdatesHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own web-service callback, click listener for the arrows, date label and
 * retry button, and row click listener for the adapter.
 */
public class GkUpdatesDatewise extends AppCompatActivity implements
        OnWebServiceResult, View.OnClickListener,
        GkUpdateAdapter.ClickListener {
    View noNetwork;
    TextView title, message, current_date, no_item_text;
    TextView try_again;
    View list;
    GkUpdateAdapter adapter;
    /**
     * Flat list of rows: each category header row is followed by its post rows. Heading mode
     * appends a page to it per response; loadData clears it before each date request.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    RecyclerView gk_list;
    CustomTextviews no_item;
    String datedata;
    CallAddr service_gkupdate;
    Calendar calendar;
    ImageButton next, back;
    String selected_date;
    LinearLayout parent;
    ImageView no_network, image;
    /**
     * Kept so that the retry button knows which mode to reload: a non-empty received_date means
     * date mode, otherwise a non-empty headId means heading mode.
     */
    String received_date = "";
    String headId = "";
    /**
     * 1 means date mode and 2 means heading mode; any other value starts no request.
     */
    int function;
    RelativeLayout exam_alert_footer;

    /**
     * currentPage starts at 0 so the first heading request asks for page 1. Both values are then
     * overwritten from the server's reply.
     */
    int totalPage = 1, currentPage = 0;

    /**
     * pagination
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Filled by the scroll listener. pastVisiblesItems is also reused in setResult to scroll the
     * rebuilt list back to where the user was.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Acts as a lock against duplicate page requests. It is cleared when a heading request starts
     * and set again in setResult only while pages remain.
     */
    boolean LoadMore = true;

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * the foreground.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        /**
         * Catch the broadcast of no connectivity and notify through the
         * screen message status
         *
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is matched case-insensitively against the same string used for the
            // IntentFilter in onResume. If rows are already shown they stay visible; otherwise the
            // full-screen no-network layer replaces the content.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (arrgkhandler.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_sorted);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        list = findViewById(R.id.gk_list);
        next = (ImageButton) findViewById(R.id.next_date);
        back = (ImageButton) findViewById(R.id.prev_date);
        current_date = (TextView) findViewById(R.id.current_date);
        parent = (LinearLayout) findViewById(R.id.parent);
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        // Only a default. It is overwritten by the date extra when function is 1, and later by the
        // arrows or the picker. The arrow handlers parse it back as yyyy-MM-dd.
        selected_date = calendar.get(Calendar.YEAR) + "-" + +calendar.get(Calendar.MONTH) + "-" + +calendar.get(Calendar.DAY_OF_MONTH);
        CommonUtilities._Log(CommonUtilities.logs.e, "selected_date", "date= " + selected_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);

        // The request is started here, before gk_list and no_item_text are looked up further down;
        // setResult uses both fields.
        function = getIntent().getExtras().getInt("function");
        if (function == 1) {
            received_date = getIntent().getExtras().getString("date");
            selected_date = received_date;
            // The extra is split as year-month-day. The month is reduced by one because Calendar
            // months count from 0, so "2021-03-05" sets MONTH to 2.
            String[] splitDate = received_date.split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(splitDate[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(splitDate[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[2]));

            loadData(received_date);
        } else if (function == 2) {
            headId = getIntent().getExtras().getString("headid");
            getGkUpdatesbycat(headId);
            // The footer is hidden for heading mode; loadData makes it visible again for date
            // mode.
            exam_alert_footer.setVisibility(View.GONE);
        }
        no_item_text = (TextView) findViewById(R.id.no_item_text_new);
        gk_list = list.findViewById(R.id.common_list);
        no_item = list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows super, and the slide animation is set after it so that it applies to the
        // closing transition.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Requests the next page of one heading. In the reply, each category becomes a header row
     * followed by its posts, and setResult appends them to the list already shown.
     */
    public void getGkUpdatesbycat(String headId) {
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("action", "headingWise");
        formBody.add("headId", headId);
        // The next page after currentPage is requested, so the first request asks for page 1.
        // setResult then overwrites currentPage with the page number the server reports.
        formBody.add("current_page", (currentPage + 1) + "");

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            CommonUtilities.showLoading(this, null, false);
            // Cleared before the request so that further scroll events cannot fire a second
            // request for the same page.
            LoadMore = false;
            String url = CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php";
            service_gkupdate = new CallAddr(this, url, formBody, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            service_gkupdate.execute();

        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
            // With rows already on screen, parent is handed to CommonUtilities.noNetwork and the
            // list stays. With nothing loaded, the content is replaced by the no-network layer,
            // and any leftover "no item" text is hidden so the two messages never overlap.
            if (arrgkhandler.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                if (no_item_text != null && no_item_text.getVisibility() == View.VISIBLE) {
                    no_item_text.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {
        // Loading is hidden first for every reply, so the empty and "problem" cases below do not
        // leave the spinner running.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        noNetwork.setVisibility(View.GONE);
        // An empty reply is treated as a failure and shows the "something went wrong" layer. Only
        // GK_UPDATES replies reach setResult.
        if (result.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            gk_list.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        } else if (service == CommonUtilities.SERVICE_TYPE.GK_UPDATES) {
            setResult(result);
        }
    }

    private void setResult(final String result) {

        // The literal "problem" reply returns without touching the views, so whatever was last
        // shown stays.
        if (result.equals("problem")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }

        try {
            JSONObject resp = new JSONObject(result);

            int success = resp.getInt("success");
            // A success of 0 shows the server's message as plain text stripped of HTML; from API
            // 24 on the flagged fromHtml overload is used. The list is cleared, but the adapter is
            // not told here.
            if (success == 0) {
                if (Build.VERSION.SDK_INT >= 24)
                    CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(resp.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                else
                    CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(resp.getString("message")));
                arrgkhandler.clear();
            } else {
                // These two values drive pagination. With total_page 3 and current_page 1, the
                // next heading request asks for page 2, and LoadMore is set again below.
                totalPage = resp.getInt("total_page");
                currentPage = resp.getInt("current_page");
                JSONArray gk_list_ar = resp.getJSONArray("gk_updates");
                // Flattens the nested reply. Two categories holding 3 and 2 posts add seven rows
                // in the order H, p, p, p, H, p, p. Each post row also carries its category title
                // for GkDailyPost.
                for (int i = 0; i < gk_list_ar.length(); i++) {

                    JSONObject data_ar = gk_list_ar.getJSONObject(i);
                    GKUpdateCategoryHeader header_obj = new GKUpdateCategoryHeader();
                    header_obj.setId(data_ar.getString("id"));
                    header_obj.setTitle(data_ar.getString("title"));
                    GkUpdatesHandler data_obj = new GkUpdatesHandler();
                    data_obj.setHearderdataobject(header_obj);
                    arrgkhandler.add(data_obj);

                    JSONArray sub_gk_list = data_ar.getJSONArray("gk_updates");
                    for (int j = 0; j < sub_gk_list.length(); j++) {
                        JSONObject sub_data_ar = sub_gk_list.getJSONObject(j);
                        GkUpdatesHandler sub_data_obj = new GkUpdatesHandler();
                        sub_data_obj.setHeadername(data_ar.getString("title"));
                        sub_data_obj.setId(sub_data_ar.getString("id"));
                        sub_data_obj.setTitle(sub_data_ar.getString("title"));
                        sub_data_obj.setDate(sub_data_ar.getString("date"));
                        arrgkhandler.add(sub_data_obj);
                    }

                }

                // A new adapter is built on every reply over the whole accumulated list, so
                // earlier pages stay visible.
                adapter = new GkUpdateAdapter(this, arrgkhandler, 2);
                adapter.setClickListener(this);

                gk_list.setAdapter(adapter);
                gk_list.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                mLinearLayoutManager = new LinearLayoutManager(GkUpdatesDatewise.this);
                gk_list.setLayoutManager(mLinearLayoutManager);
                // Scrolls to the first row that was visible when the page request fired, so the
                // rebuilt list does not jump back to the top.
                gk_list.scrollToPosition(pastVisiblesItems);
                // Removing the listener before adding it keeps exactly one scroll listener
                // attached, however many replies arrive.
                gk_list.removeOnScrollListener(mScrollListener);
                gk_list.addOnScrollListener(mScrollListener);
                CommonUtilities._Log(CommonUtilities.logs.e, "HHH ", mLinearLayoutManager.findFirstVisibleItemPosition() + " ");

                // The divider is added only once; adding it on every reply would stack
                // decorations.
                if (gk_list.getItemDecorationCount() == 0)
                    gk_list.addItemDecoration(
                            new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));

                // When the last page has arrived, LoadMore stays false from the request, so
                // scrolling asks for nothing more.
                if (totalPage > currentPage) {
                    LoadMore = true;
                }
            }

        } catch (Exception e) {
            // Any missing key or malformed JSON hides the whole content area and shows a generic
            // error text instead.
            e.printStackTrace();
            parent.setVisibility(View.GONE);
            if (no_item_text != null) {
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("An error occurred! Please try again.");
            }
        }
    }

    /**
     * The picker opens on today's date rather than on selected_date. Its range runs from
     * 2014-10-25 up to now.
     */
    public void showDatePicker() {


        DatePickerDialog datePicker = new DatePickerDialog(
                // Context
                GkUpdatesDatewise.this, // Listener
                (view, year, month, day) -> {
                    /*
                    The onDateSet() method returns arguments as year, months and days
                    as integers. We're using those arguments and updating the date text view.
                    */
                    CommonUtilities._Log(CommonUtilities.logs.e, "cal", "year= " + year + " month= " + month + " day= " + day);
                    // DatePicker months count from 0, hence the +1. Month and day are zero-padded,
                    // so year 2021, month 2, day 5 gives "2021-03-05".
                    String _month = (month + 1) + "";
                    if (_month.length() != 2) _month = "0" + _month;
                    String _day = day + "";
                    if (_day.length() != 2) _day = "0" + _day;
                    String date = year + "-" + _month + "-" + _day;
                    // The date is compared as the number CommonUtilities returns. A date after the
                    // current one only shows a dialog and loads nothing.
                    if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                        CommonUtilities.showDialog(this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                        return;
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);
                    // selected_date is set before loading so that the arrow buttons step from the
                    // picked day.
                    selected_date = date;
                    CommonUtilities._Log(CommonUtilities.logs.e, "gk updates", "selected date= " + selected_date);
                    loadData(date);
                },
                // Current Year
                Calendar.getInstance().get(Calendar.YEAR),
                // Current Month
                Calendar.getInstance().get(Calendar.MONTH),
                // Current Day
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );
        datePicker.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));

        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    /**
     * Loads the GK updates of the given date and updates the date navigation
     */
    private void loadData(String date) {
        FormBody.Builder formBody = new FormBody.Builder();
        // Date mode always shows the footer, since heading mode may have hidden it.
        exam_alert_footer.setVisibility(View.VISIBLE);
        formBody.add("action", "dateWise");
        String url;
        datedata = date;
        url = CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php";
        formBody.add("date", date);

        // Arrow states follow the date: on 2014-10-25 only "next" works, on today's date only
        // "back" works, and on any other day both work. Each state swaps the icons to their
        // enabled or disabled versions.
        if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate("2014-10-25")) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        } else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }
        Date cal;
        try {
            // Rewrites the yyyy-MM-dd input for the label, so "2021-03-05" shows as "Mar 05, 2021"
            // in an English locale. If parsing fails, the label keeps its old text.
            cal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String formatted_date = sdf.format(cal);
            CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
            current_date.setText(formatted_date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_gkupdate = new CallAddr(this, url, formBody, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            // Content is hidden and the list is cleared with the adapter notified before the
            // request runs, so rows of the previous day never show under the new date.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, null, false);
            arrgkhandler.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            service_gkupdate.execute();

        } else {
            // The offline branch mirrors the one in getGkUpdatesbycat: existing rows are kept,
            // otherwise the no-network layer is shown.
            if (arrgkhandler.size() > 0) {
                CommonUtilities.noNetwork(parent);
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

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter uses the message text itself as the broadcast action the receiver checks.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped to keep onPause from failing.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.current_date) {
            showDatePicker();
        } else if (id == R.id.next_date) {
            // Steps one day forward from selected_date through Calendar, which rolls months and
            // years over, so "2021-01-31" becomes "2021-02-01". If parsing fails, the calendar
            // keeps its previous time and a day is added to that.
            String date = selected_date;
            CommonUtilities._Log(CommonUtilities.logs.e, "date is", "date= " + date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                calendar.setTime(simpleDateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.add(Calendar.DAY_OF_MONTH, +1);
            date = simpleDateFormat.format(calendar.getTime());
            // selected_date is updated before loadData, because loadData does not store the date
            // it loads.
            selected_date = date;
            Date cal;
            try {
                cal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                String formatted_date = sdf.format(cal);
                CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
                current_date.setText(formatted_date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            loadData(date);
        } else if (id == R.id.prev_date) {
            // Steps one day back in the same way, so "2021-03-01" becomes "2021-02-28".
            String date1 = selected_date;
            CommonUtilities._Log(CommonUtilities.logs.e, "date", "date1= " + date1);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                calendar.setTime(simpleDateFormat1.parse(date1));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.add(Calendar.DAY_OF_MONTH, -1);
            date1 = simpleDateFormat1.format(calendar.getTime());
            selected_date = date1;
            Date cal1;
            try {
                cal1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date1);
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                String formatted_date = sdf.format(cal1);
                CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
                current_date.setText(formatted_date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            loadData(date1);
        } else if (id == R.id.try_again) {
            // Retry reloads the date the screen was opened with, not the one reached through the
            // arrows or picker. Heading mode retries the next page of the heading.
            if (received_date.length() > 0) {
                loadData(received_date);
            } else if (headId.length() > 0) {
                getGkUpdatesbycat(headId);
            }
        }

    }

    /**
     * Handles the up navigation and opens the dashboard from the home item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_home) {
            // CLEAR_TOP with NEW_TASK brings back the dashboard and drops the activities stacked
            // above it.
            Intent intent = new Intent(this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Menu bar for Activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        // The inflated menu supplies the action_home item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Scroll listener
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls are checked. A page is requested when the last visible row
            // reaches the end: with 20 rows, the first visible row at 14 and 6 rows visible, 14 +
            // 6 >= 20 fires the request.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                if(NetworkStatus.getInstance(GkUpdatesDatewise.this).isConnectedToInternet()) {
                    // currentPage != totalPage stops requests once the last page is in. LoadMore
                    // blocks repeats while a request is still running.
                    if (LoadMore == true && (visibleItemCount + pastVisiblesItems) >= totalItemCount && currentPage != totalPage) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "scroll=", "c=" + currentPage + "t=" + totalPage);
                        getGkUpdatesbycat(headId);
                    }
                }else{
                    // Without a connection, a snackbar is shown on each downward scroll event
                    // instead of a request.
                    CommonUtilities.showSnack(parent,getString(R.string.error_connectivity_details));
                }
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // canScrollVertically(1) is false at the bottom of the list; reaching it only logs the
            // stored position.
            if (!recyclerView.canScrollVertically(1)) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("-----", "end" + pastVisiblesItems);

                }
            }
        }
    };

    @Override
    public void ItemClicked(View view, int position, int viewType) {
        // The row at the clicked position supplies the post id, its date and its category title
        // for the detail screen.
        Intent intent = new Intent(this, GkDailyPost.class);
        intent.putExtra("postId", arrgkhandler.get(position).getId());
        intent.putExtra("date", arrgkhandler.get(position).getDate());
        intent.putExtra("title", arrgkhandler.get(position).getHeadername());
        this.startActivity(intent);
    }
}

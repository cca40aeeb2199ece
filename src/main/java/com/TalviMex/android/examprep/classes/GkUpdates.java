/*
 * Shows the day's GK update stories grouped under category headers, and lets the user move between
 * dates with previous/next arrows, a date picker, the date label or the toolbar calendar item.
 * onCreate reads an optional "date" extra and calls sendRequest, which calls loadData; loadData
 * posts the date to the gk-updates web service through CallAddr, or shows the no-network screen
 * when offline. The result comes back through getWebResponse into setResult, which flattens the
 * JSON into arrgkhandler, a single list of header rows and story rows behind a new
 * GkUpdateAdapter. Taps on rows arrive in ItemClicked, which opens a category screen or a single
 * post. mDate holds the last requested date, and selected_date is the base date the arrow buttons
 * step from.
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.text.DateFormat;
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
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, click listener and adapter row listener, so every async
 * result and tap is routed back to the methods below.
 */
public class GkUpdates extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, GkUpdateAdapter.ClickListener {


    CallAddr service_gkupdate;
    /**
     * Set only by the date picker and the arrow buttons, never by loadData, so it can stay null
     * after the first load.
     */
    String selected_date;
    LinearLayout parent;
    RelativeLayout exam_alert_footer;
    RecyclerView gk_list;
    GkUpdateAdapter adapter;
    ImageButton back;
    TextView no_item_text;
    View noNetwork, list;
    CustomTextviews no_item;
    Calendar calendar;
    TextView title, current_date, date_txt,message;
    ImageView no_network, image;
    TextView try_again;
    /**
     * mDate is overwritten on every loadData call and is what Try Again reloads; datedata receives
     * the same value but is not read anywhere in this class.
     */
    String mDate,datedata;
    ImageButton next;
    /**
     * Flat list mixing category header entries and story entries in display order; its size
     * decides which recovery path Try Again and the network receiver take.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
    /**
     * Makes an empty result log the yesterday date only once per sendRequest cycle.
     */
    Boolean first_cal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);


        // An empty string is taken to mean that no date was passed, and it selects today's date
        // for the label below.
        mDate = CommonUtilities.getValue(getIntent(),"date");

        calendar = Calendar.getInstance();

        Toolbar tb = findViewById(R.id.gk_header);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tb.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        getSupportActionBar().setTitle("GK Updates - Top Stories");

        parent = findViewById(R.id.parent);

        date_txt = findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);

        // The label shows mDate exactly as it was passed in; the label is replaced with a
        // formatted date once a response arrives.
        if (!mDate.isEmpty())
            date_txt.setText(String.format("Date : %s", mDate));

            else
        {
            String todaydate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date());
            date_txt.setText(String.format("Date : %s", todaydate));}


        list = findViewById(R.id.gk_list);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer2);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        next = findViewById(R.id.next_date);
        back = findViewById(R.id.prev_date);

        current_date = findViewById(R.id.current_date);
        CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        calendar.add(Calendar.DATE, 0);

        exam_alert_footer = findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);

        no_item_text = findViewById(R.id.no_item_text_new);

        gk_list = list.findViewById(R.id.common_list);
        no_item = list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);

        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);

        sendRequest();
    }

    /**
     * Finishes explicitly and plays a slide-out animation instead of the default transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Entry point for the initial load and for Try Again when the list is empty.
     */
    public void sendRequest() {

        // Runs only while nothing is loaded; Try Again reloads the last requested date when
        // items are shown. first_cal is reset so the next empty result logs once more.
        if (arrgkhandler.size() == 0) {
            first_cal = true;
            // When no date came in the intent, a fixed fallback date string is sent instead, and
            // loadData stores it in mDate like any other date.
            if (!mDate.isEmpty())
                loadData(mDate);
            else
                loadData("1-1-1970");
        }
    }

    /**
     * Formats as yyyy-MM-dd, so if today were 2020-03-05 this returns "2020-03-04"; here it only
     * feeds a log line.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts with this action string are
        // handled only while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The catch absorbs the exception thrown when the receiver is not currently
            // registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between two reactions to the no-connection broadcast, depending on whether stories
     * are already loaded.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With stories on screen they stay visible and CommonUtilities.noNetwork is given
                // the parent view; with nothing loaded, the list is replaced by the full
                // no-network panel.
                if (arrgkhandler.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    CommonUtilities.hideLoading();
                    gk_list.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(com.TalviMex.android.examprep.R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // The parent is made visible and the spinner hidden before branching, because loadData hid
        // the parent while the request ran.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty body is treated as a failure and shows the "Something went wrong" panel with a
        // Retry button.
        if (response.isEmpty()) {
          if(arrgkhandler.size()>0)
              gk_list.setVisibility(View.GONE);

            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
                title.setText("Something went wrong.");
        } else {
            // Only GK_UPDATES results are parsed; any other service type is ignored.
            if (service_type == CommonUtilities.SERVICE_TYPE.GK_UPDATES) {
                setResult(response);
            }
        }
    }

    private void setResult(String response) {
        // The sentinel body "problem" is only logged, so the screen keeps its current state apart
        // from the loading spinner already hidden above.
        if (response.equals("problem")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }

        try {

            JSONObject jObject = new JSONObject(response);
            // Cleared before either branch, so old rows never mix with a new response.
            arrgkhandler.clear();
            // success 0 means no stories for the date: the server's HTML message is shown in place
            // of the list.
            if (jObject.getInt("success") == 0) {

                // The yesterday string is logged only on the first empty result after sendRequest
                // reset the flag.
                if (first_cal) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "getYesterdayDate", getYesterdayDateString());
                    first_cal = false;
                }

                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // API 24 and above need the mode argument to Html.fromHtml; older versions use
                    // the single-argument form.
                    no_item_text.setText(MessageFormat.format("{0}", Html.fromHtml(jObject.getString("message"), Html.FROM_HTML_MODE_LEGACY)));
                } else {
                    no_item_text.setText(MessageFormat.format("{0}", Html.fromHtml(jObject.getString("message"))));
                }



                date_txt.setVisibility(View.VISIBLE);
                // mDate must be in yyyy-MM-dd form; for example "2020-03-05" becomes "Date : Mar
                // 05, 2020" in an English locale. If it does not parse, the outer catch switches
                // to the error panel.
                String strDate = mDate;
                Date dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(strDate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                String dateString = sdf1.format(dt);
                date_txt.setText(String.format("Date : %s", dateString));

                // Notifying the existing adapter after clearing its backing list empties the
                // stories shown for the previous date.
                arrgkhandler.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                noNetwork.setVisibility(View.GONE);
                date_txt.setVisibility(View.VISIBLE);

                // Rows are rebuilt from scratch into the same list instance that the new adapter
                // receives below.
                arrgkhandler.clear();

                JSONArray jArrayMain = jObject.getJSONArray("gk_updates");

                // Each category adds one header entry followed by its stories in order, so two
                // categories with 3 and 2 stories give 7 rows, with headers at positions 0 and 4.
                for (int i = 0; i < jArrayMain.length(); i++) {
                    GkUpdatesHandler obj = new GkUpdatesHandler();
                    JSONObject jObjectMain = jArrayMain.getJSONObject(i);
                    // The header entry carries only id and title in its header object; ItemClicked
                    // reads the id from it when a header row is tapped.
                    GKUpdateCategoryHeader header = new GKUpdateCategoryHeader();
                    header.setId(jObjectMain.getString("id"));
                    header.setTitle(jObjectMain.getString("title"));
                    obj.setHearderdataobject(header);
                    arrgkhandler.add(obj);
                    JSONArray jArray = jObjectMain.getJSONArray("gk_updates");
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject jObject1 = jArray.getJSONObject(j);
                        GkUpdatesHandler obj1 = new GkUpdatesHandler();
                        // Every story row copies its category title, which GkDailyPost later
                        // receives as "title".
                        obj1.setHeadername(jObjectMain.getString("title"));
                        obj1.setId(jObject1.getString("id"));
                        obj1.setTitle(jObject1.getString("title"));
                        obj1.setDate(jObject1.getString("date"));
                        // The first story of each category rewrites the date label, so the label
                        // ends up showing the first story date of the last category that has
                        // stories.
                        if (j == 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "val", "Date : " + jObject1.getString("date"));
                            date_txt.setText(String.format("Date : %s", jObject1.getString("date")));
                        }
                        arrgkhandler.add(obj1);
                    }
                }

                // A fresh adapter is built on every successful load rather than reusing the old
                // one; the third argument is passed as 1.
                adapter = new GkUpdateAdapter(GkUpdates.this, arrgkhandler, 1);
                adapter.setClickListener(GkUpdates.this);
                gk_list.setAdapter(adapter);
                gk_list.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                gk_list.setLayoutManager(new LinearLayoutManager(GkUpdates.this));
                // The decoration count check stops a further divider from being added on each
                // reload.
                if (gk_list.getItemDecorationCount() == 0)
                    gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(GkUpdates.this,R.drawable.line),false,false));


            }


        } catch (Exception e) {
            // Any JSON or parse failure hides the content and shows the "Something went wrong"
            // panel with Retry.
            e.printStackTrace();
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        }
    }

    public void showDatePicker() {


        // The dialog opens on today's date, whatever date is currently loaded.
        DatePickerDialog datePicker = new DatePickerDialog(GkUpdates.this, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                CommonUtilities._Log(CommonUtilities.logs.e, "cal", "year= " + year + " month= " + month + " day= " + day);
                // DatePicker months start at 0, so one is added; month and day are padded to two
                // digits, so year 2020, month 2, day 5 becomes "2020-03-05".
                String mon = new StringBuilder().append(month + 1).toString();
                if (mon.length() != 2) {
                    mon = "0" + mon;
                }

                String d = new StringBuilder().append(day).toString();
                if (d.length() != 2) {
                    d = "0" + d;
                }

                String date = year + "-" + mon + "-" + d;
                // convertDate and getCurrDate are compared as numbers; a date after the current
                // one shows a message and no request is made.
                if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(GkUpdates.this, "", "Please select a date - on or before " + CommonUtilities.getCurrDate());
                    return;
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);

                // Storing the picked date here gives the arrow buttons a base to step from.
                selected_date = date;
                CommonUtilities._Log(CommonUtilities.logs.e, "gk updates", "selected date= " + selected_date);


                loadData(date);

            }
        }, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The picker is limited to the range from 2014-10-25 to the present moment; the same
        // earliest date disables the back arrow in loadData.
        datePicker.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
        datePicker.getDatePicker().setMaxDate(new Date().getTime());
        datePicker.show();
    }

    private void loadData(String date) {

        // Every load, including arrow steps and picker choices, records its date here so Try Again
        // can repeat it.
        mDate = date;
        FormBody.Builder formBuilder = new FormBody.Builder();
        exam_alert_footer.setVisibility(View.VISIBLE);
        formBuilder.add("action", "dateWise");
        formBuilder.add("date", date);
        datedata = date;
        // Arrow states follow the requested date: on 2014-10-25 only next is enabled, on the
        // current date only back is enabled, and on any other date both are enabled.
        if (CommonUtilities.convertDate(date) == (CommonUtilities.convertDate("2014-10-25"))) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if(CommonUtilities.convertDate(date) == (CommonUtilities.convertDate(CommonUtilities.getCurrentDate()))){
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        }
        else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }

        // The date is expected in yyyy-MM-dd form; if parsing fails, the header date text is
        // simply left unchanged.
        try {
            String strDate = date;
            Date dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(strDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            String dateString = sdf1.format(dt);
            CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + dateString);
            current_date.setText(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // While the request runs, the whole content parent is hidden behind the loading indicator;
        // getWebResponse makes it visible again.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_gkupdate = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php", formBuilder, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(this,null,false);
            service_gkupdate.execute();
        } else {
            // Offline, no request is sent and the full no-network panel with Try Again is shown.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onClick(View view) {
        // The current-date header, the date label and the toolbar calendar item all open the same
        // picker.
        switch (view.getId()) {
            case R.id.current_date:
                showDatePicker();
                break;

            case R.id.next_date: {

                // selected_date is null until the picker or an arrow has set it; the parse then
                // fails inside the try, and the step starts from whatever time the calendar field
                // already holds.
                String date = selected_date;
                CommonUtilities._Log(CommonUtilities.logs.e, "date is", "date= " + date);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date dt1;
                try {
                    dt1 = format1.parse(date);
                    calendar.setTime(dt1);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "in date parsing 1");
                }

                // Calendar rolls over months and years, so "2020-02-29" plus one day gives
                // "2020-03-01".
                calendar.add(Calendar.DATE, 1);

                selected_date = format1.format(calendar.getTime());

                try {
                    String strDate = selected_date;
                    Date dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(strDate);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    String dateString = sdf1.format(dt);
                    CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + dateString);

                    current_date.setText(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The header date text set just above is set again by loadData from the same date.
                loadData(selected_date);
            }
            break;

            case R.id.prev_date: {

                String date = selected_date;
                CommonUtilities._Log(CommonUtilities.logs.e, "date is", "date1= " + date);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date dt1;
                try {
                    dt1 = format1.parse(date);
                    calendar.setTime(dt1);
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "in date parsing 2");
                }

                // Same steps as next, one day backwards; the back arrow is disabled on 2014-10-25,
                // the earliest day the picker allows.
                calendar.add(Calendar.DATE, -1);
                selected_date = format1.format(calendar.getTime());

                try {
                    String strDate = selected_date;
                    Date dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(strDate);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    String dateString = sdf1.format(dt);
                    CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + dateString);

                    current_date.setText(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(selected_date);
            }
            break;

            // With stories loaded the last requested date is reloaded directly; with none,
            // sendRequest runs, and it also loads mDate or its fallback.
            case R.id.try_again:
                if (arrgkhandler.size() > 0)
                    loadData(mDate);
                else
                    sendRequest();
                break;

            case R.id.date_txt:
                showDatePicker();
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed already finishes the screen with the slide animation; it is
                // applied once more here.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            // CLEAR_TOP returns to an existing Dashboard and removes the screens above it instead
            // of stacking a new one.
            case R.id.action_home:
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_calendar:
                showDatePicker();
                break;

        }

        // Returned for every item, including the ones handled above, so the superclass still
        // receives the event.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ItemClicked(View view, int Possition, int functionIdentifier) {

        // Identifier 1 comes from a category header row and opens the category screen, keyed by
        // the header id.
        if (functionIdentifier == 1) {

            Intent gk_update = new Intent(this, GkUpdatesDatewise.class);
            gk_update.putExtra("function", 2);
            gk_update.putExtra("headid", arrgkhandler.get(Possition).getHearderdataobject().getId());
            startActivity(gk_update);

            Log.e("Head ID", arrgkhandler.get(Possition).getHearderdataobject().getId() + " Possition " + Possition);


        } else if (functionIdentifier == 2) {

            // Identifier 2 comes from a story row and opens the single post with its id, its date
            // and its category title.
            Intent gk_daily = new Intent(this, GkDailyPost.class);
            gk_daily.putExtra("postId", arrgkhandler.get(Possition).getId());
            gk_daily.putExtra("date", arrgkhandler.get(Possition).getDate());
            gk_daily.putExtra("title", arrgkhandler.get(Possition).getHeadername());
            startActivity(gk_daily);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the home and calendar items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }
}

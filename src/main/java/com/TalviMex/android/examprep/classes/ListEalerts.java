/*
 * Displays exam alerts for a category, loaded from the list_notification endpoint and shown in one
 * of two views. If the response's listType is "expandable", its result array becomes parent
 * categories with subcategories in an ExpandableListView. Otherwise its alerts array fills a paged
 * ListView, and reaching the bottom of that list requests the next page. Each request is built by
 * goToPage or onChildClick and sent through CallAddr, which reports back to getWebResponse;
 * setResult then uses checkListType to pick readCategoryJSON or readJSON. current_page and
 * loadMore are shared by the scroll, request and response code: the first numbers pages, the
 * second blocks overlapping requests.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ExpandableAdapter;
import com.TalviMex.android.examprep.adapters.MenuList;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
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

public class ListEalerts extends AppCompatActivity implements AdapterView.OnItemClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, AbsListView.OnScrollListener, OnWebServiceResult, View.OnClickListener {


    private ExpandableAdapter adapter;
    private ArrayList<String> groups;
    /**
     * Indexed by group, then by child, and each child entry is a one-element list holding a single
     * name or cid; both lists stay aligned with groups and ids.
     */
    private List<ArrayList<ArrayList<String>>> childid, childname;
    private ExpandableListView examAlertsCats;

    String cid = "", cname = "", finalCat = "", finalPage;
    /**
     * Static, so the selected category id and name outlive this instance and are shared by every
     * instance; goToPage re-reads them through declare.
     */
    public static String e_alert_id;
    public static String e_alert_name;
    boolean all_cat_flag = false;
    boolean loadMore = true;
    /**
     * link holds each alert's rid and text its title, both appended in the same order, so one list
     * position gives the matching rid and title.
     */
    private ArrayList<String> link, text;
    private ArrayList<String> titles;
    TextView message, title, no_item_text, no_alert_message, try_again;
    CustomTextviews textheading;
    MenuList menuAdapter;
    RelativeLayout parent;
    ImageView no_network, image;
    View noNetwork;
    ProgressBar pBar;
    /**
     * current_page is the page last requested or received, starting from 0. total_pages starts at
     * 1 until a response replaces it.
     */
    int current_page = 0, total_pages = 1, current_visible_item;
    ArrayList<String> ids = new ArrayList<>();
    private ListView simple_list;
    CallAddr webService;
    private FormBody.Builder parameters;

    /**
     * Reacts only to broadcasts whose action equals the filter string registered in onResume. If
     * alerts are already listed, it shows the small no-network indicator on parent; otherwise it
     * replaces the screen with the full no-network layer.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (text.size() > 0) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                } else {
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    textheading.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_alerts);

        // action bar declaration
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_alert_header);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("List-alerts");

        parent = (RelativeLayout) findViewById(R.id.parent);
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        no_item_text = (TextView) findViewById(R.id.no_item_text);
        no_item_text.setVisibility(View.GONE);

        textheading = (CustomTextviews) findViewById(R.id.textheading);
        textheading.setText(SharedPrefManager.getPrefVal(ListEalerts.this, "main_cat_name"));

        // With all_cat_flag true, cid and cname stay empty and declare is not called here, so
        // finalCat stays empty until a subcategory is tapped.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            all_cat_flag = extras.getBoolean("all_cat_flag", false);
        }

        if (!all_cat_flag) {
            cid = extras.containsKey("cat_id") ? extras.getString("cat_id") : cid; //category id
            cname = extras.containsKey("cat_name") ? extras.getString("cat_name") : cname;//category name
            // Fills the static e_alert_id and e_alert_name, which goToPage later passes back into
            // declare.
            declare(cid, cname, current_page);
        }

        link = new ArrayList<>();
        text = new ArrayList<>();
        titles = new ArrayList<>();
		childid = new ArrayList<>();
		childname = new ArrayList<>();
		pBar = (ProgressBar) findViewById(R.id.loading_ealerts);
		pBar.setVisibility(View.GONE);
        simple_list = (ListView) findViewById(R.id.list);
        no_alert_message = (TextView) findViewById(R.id.no_alert_message);
        CommonUtilities.setTypeface(this, no_alert_message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		groups = new ArrayList<>();
		examAlertsCats = (ExpandableListView) findViewById(R.id.examalertscats);

        setTitle(cname);
        simple_list.setOnItemClickListener(this);
        // With the list still empty, the bottom test in onScroll is 0 + 0 == 0, so the first
        // scroll callback requests page 1 while loadMore is still true.
        simple_list.setOnScrollListener(this);
        // Tapping this message sets current_page back to 0 so that goToPage sends page 1 again.
        no_alert_message.setOnClickListener(view -> {
            current_page = 0;
            goToPage(current_page);
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only listens while the activity
        // is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    /**
     * Example: declare("12", "Banking", 0) sets finalCat and e_alert_id to "12", finalPage to "0"
     * and e_alert_name to "Banking".
     */
    public void declare(String cid, String cname, int page) {
        finalCat = e_alert_id = cid;
        finalPage = page + "";
        e_alert_name = cname;
    }

    /**
     * Clears the four lists first so that a new response replaces the old categories instead of
     * adding to them.
     */
    private void readCategoryJSON(String result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "listAlert", "readCategoryJSON " + simple_list.getVisibility());
        groups.clear();
        ids.clear();
        childid.clear();
        childname.clear();
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray array = jsonObj.getJSONArray("result");
            // Example: [{id:"5", parCatName:"Banking", subcats:[{name:"PO", cid:"51"}]}] gives ids
            // ["5"], groups ["Banking"], childname [[["PO"]]] and childid [[["51"]]].
            for (int i = 0; i < array.length(); i++) {
                JSONObject finalResult = array.getJSONObject(i);
                ids.add(i, finalResult.getString("id"));//adding category id
                groups.add(i, finalResult.getString("parCatName"));
                JSONArray list = finalResult.getJSONArray("subcats");
                //declaring the sub category list
                childname.add(new ArrayList<ArrayList<String>>());
                childid.add(new ArrayList<ArrayList<String>>());
                for (int j = 0; j < list.length(); j++) {
                    JSONObject childResult = list.getJSONObject(j);
                    //adding sub categories inside parent category
                    childname.get(i).add(new ArrayList<String>());
                    childid.get(i).add(new ArrayList<String>());
                    childname.get(i).get(j).add(childResult.getString("name"));
                    childid.get(i).get(j).add(childResult.getString("cid"));
                }
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "ListEalerts", "groups=" + groups.size() + " childname=" + childname.size() + " childid=" + childname.size());

            adapter = new ExpandableAdapter(this, groups, childname, childid, true);
            examAlertsCats.setAdapter(adapter);
            // Zero bounds leave no room for the default group indicator.
            examAlertsCats.setIndicatorBounds(0, 0);
            examAlertsCats.setOnGroupExpandListener(this);
            examAlertsCats.setOnChildClickListener(this);
            CommonUtilities._Log(CommonUtilities.logs.e, "ListEalerts", "readCategoryJSON done");
        } catch (JSONException e) {
            noItemFound("No data found");
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, parameters, result, e);
        } catch (Exception e) {
            noItemFound("No data found");

            e.printStackTrace();
        }
    }

    /**
     * Returns false only when listType is present and equals "expandable" in any letter case. A
     * missing key returns true, which selects the flat alert list. Unparsable input shows a retry
     * message and also returns true.
     */
    private boolean checkListType(String result) {
        try {
            JSONObject jsTypeObj = new JSONObject(result);
            if (jsTypeObj.has("listType")) {
                String tempLData = jsTypeObj.getString("listType");
                return !tempLData.equalsIgnoreCase("expandable");
            }
        } catch (Exception e) {
            noItemFound("Something went wrong!Tap to retry");
            e.printStackTrace();
        }
        return true;
    }

    private void readJSON(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONArray notificatationArray = jsonObj.getJSONArray("alerts");
            // The page number from the server replaces the one goToPage incremented, so the next
            // request builds on the value the server reports.
            current_page = Integer.parseInt(jsonObj.getString("current_page"));
            total_pages = jsonObj.getInt("total_pages");
            // Page 1 starts a fresh list; later pages append to link, text and titles.
            if (current_page == 1) {
                link.clear();
                text.clear();
                titles.clear();
            }
            for (int i = 0; i < notificatationArray.length(); i++) {
                JSONObject finalResult = notificatationArray.getJSONObject(i);
                link.add(finalResult.getString("rid"));
                text.add(finalResult.getString("title"));
                titles.add(finalResult.getString("title"));
            }
            // Page 1 creates a new adapter over text. Later pages only notify the existing
            // adapter, which therefore must already have been created by a page 1 response.
            if (current_page == 1) {
                menuAdapter = new MenuList(this, null, text, 0, Color.BLACK);
                simple_list.setAdapter(menuAdapter);
            } else {
                menuAdapter.notifyDataSetChanged();
            }
            // Example: with total_pages 3, reaching current_page 3 removes the scroll listener, so
            // onScroll requests no more pages.
            if(current_page >= total_pages){
                simple_list.setOnScrollListener(null);
            }
            if(current_page == total_pages){
                CommonUtilities.hideLoading();
            }
        } catch (JSONException e) {
            noItemFound(getString(R.string.tap_to_retry));
            e.printStackTrace();
        } catch (Exception e) {
            noItemFound(getString(R.string.tap_to_retry));
            e.printStackTrace();
        }
        // Runs after the try block on success and failure alike, so the category view is hidden
        // whenever a flat list is read.
        examAlertsCats.setVisibility(View.GONE);
        simple_list.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both lists and the heading and shows the given text in no_item_text.
     */
    public void noItemFound(String errorMessage) {
        simple_list.setVisibility(View.GONE);
        examAlertsCats.setVisibility(View.GONE);
        no_item_text.setVisibility(View.VISIBLE);
        no_item_text.setText(errorMessage);
        textheading.setVisibility(View.GONE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes link and titles, which are filled in the same order as the adapter's
        // text list.
        if (NetworkStatus.getInstance(this).isOnline(ListEalerts.this)) {
            Intent i = new Intent(this, ExamAlerts.class);
            i.putExtra("rid", link.get(position));
            i.putExtra("title", titles.get(position));
            startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            // this.parent is the RelativeLayout field; the method's parent parameter shadows it.
            CommonUtilities.noNetwork(this.parent);
        }

    }

    private void goToPage(int page) {
        // Stays false while a request is in flight, so repeated bottom-of-list scroll callbacks do
        // not send duplicate requests; setResult sets it back to true.
        loadMore = false;
        if (!all_cat_flag) {
            declare(e_alert_id, e_alert_name, page);
        }
        parameters = new FormBody.Builder();
        parameters.add("id", "1");
        parameters.add("category_id", finalCat);
        // Incremented before sending. Example: current_page 0 sends "1", and current_page 2 sends
        // "3".
        current_page++;
        parameters.add("current_page", current_page + "");

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            webService = new CallAddr(ListEalerts.this, CommonUtilities.getDomainOneUrl(ListEalerts.this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification",
                    parameters, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, ListEalerts.this);
            // Only the first page hides the content behind a blocking loader; later pages load
            // while the current list stays visible.
            if (current_page == 1) {
                parent.setVisibility(View.GONE);
                simple_list.setVisibility(View.GONE);
                examAlertsCats.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
            }
            textheading.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            webService.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");

            // When alerts are already shown, the increment is undone and loadMore restored, so the
            // next scroll to the bottom retries the same page.
            if (text.size() > 0) {
                current_page--;
                loadMore = true;
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            } else {
                // With nothing listed, loadMore stays false, so loading restarts only from Try
                // Again or the no_alert_message tap, both of which reset current_page.
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                textheading.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // caught and only printed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {

        CommonUtilities._Log(CommonUtilities.logs.e, "ListEalerts", "onGroupExpand");
        try {

            // Collapses every group except the one just expanded, so at most one group stays open.
            int count = adapter.getGroupCount();
            // keep only the expanded group open
            for (int i = 0; i < count; i++) {
                if (i != groupPosition) {


                    examAlertsCats.collapseGroup(i);
                }
            }
        } catch (Exception e) {
            CommonUtilities.showToast(this, getString(R.string.no_subcat_found));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ListEalerts", "onChildClick");
        boolean success = false;
        try {
            // Reads the tapped subcategory's id and name from the adapter and stores them in the
            // static fields, so later page requests use the new category.
            ListEalerts.e_alert_id = adapter.getChildAlertId(groupPosition, childPosition);
            e_alert_name = adapter.getChildAlertName(groupPosition, childPosition);

            declare(e_alert_id, e_alert_name, current_page);

            parameters = new FormBody.Builder();
            parameters.add("id", "1");
            parameters.add("category_id", finalCat);
            // Sends finalPage, which declare just set from current_page as it stands when the
            // child is tapped.
            parameters.add("current_page", finalPage);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                webService = new CallAddr(ListEalerts.this, CommonUtilities.getDomainOneUrl(ListEalerts.this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification",
                        parameters, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, ListEalerts.this);
                CommonUtilities._Log(CommonUtilities.logs.e, "here", " i am");
                // In this method parent is the ExpandableListView parameter, which shadows the
                // RelativeLayout field; it is also what noNetwork receives below.
                parent.setVisibility(View.GONE);
                examAlertsCats.setVisibility(View.GONE);
                simple_list.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
                webService.execute();
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                CommonUtilities.noNetwork(parent);
            }
            // Returns true only when no exception was thrown, which tells the ExpandableListView
            // the click was handled.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(ListEalerts.this, getString(R.string.no_exam_alert));
        }
        return success;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is on screen when first plus visible equals the total. Example: first 10,
        // visible 5 and total 15 gives 15 == 15, which triggers a load if loadMore allows it.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            current_visible_item = firstVisibleItem;
            if (loadMore) {
                goToPage(current_page);
            }
        }
    }

    @Override
    public void getWebResponse(String json, CommonUtilities.SERVICE_TYPE serviceType) {
        // Restores the content view and removes the blocking loader that goToPage showed for page
        // 1.
        if (current_page == 1) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
        }

        // An empty response shows an error message, and loadMore is not reset.
        if (json.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            textheading.setVisibility(View.GONE);
        } else {
            setResult(json);
        }
    }

    private void setResult(String result) {
        // A "problem" response is only logged; loadMore stays false and no view changes.
        if (result.equals("problem")) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
        } else {
            boolean eAlertFlag = checkListType(result);
            CommonUtilities.hideLoading();
            CommonUtilities._Log(CommonUtilities.logs.e, "eAlertFlag ", "" + eAlertFlag);
            // A false flag means an expandable category response; any other response is read as a
            // page of alerts.
            if (!eAlertFlag) {
                examAlertsCats.setVisibility(View.VISIBLE);
                readCategoryJSON(result);
            } else {
                simple_list.setVisibility(View.VISIBLE);
                readJSON(result);
            }
            loadMore = true;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the activity and swaps the default transition for a slide to the right.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Adds the menu that holds the home action.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Returns to Dashboard, clearing the activities above it through CLEAR_TOP.
            case R.id.action_home:
                Intent intent = new Intent(ListEalerts.this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // Treats the toolbar up arrow the same as the back button.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

       // try_again, the button in the no-network layer, is the only view the shown code registers
       // with this listener.
       if(v.getId() == try_again.getId()){
           // Resetting to 0 makes goToPage send page 1. The page argument only feeds declare.
           current_page = 0;
           goToPage(current_page);
       }
    }
}

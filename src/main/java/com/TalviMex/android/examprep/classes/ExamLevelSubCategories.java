/*
 * Shows the subcategories of one exam level as swipeable tabs, each tab holding a test list
 * fragment. onCreate reads the launch extras (and, for a launch carrying a JSON "extra_data"
 * payload, stores its main category in preferences), builds the views and calls getSubcategories,
 * which posts a form to the sub_cats endpoint through CallAddr. The reply comes back through
 * getWebResponse and then setResult, which fills arrexamlevelsubcat and rebuilds the ViewPager so
 * that tab positions match list indexes. onPageSelected then loads the tests of each tab as it is
 * selected. A receiver registered between onResume and onPause, the Try Again button and onRestart
 * either show a no-network overlay or repeat the load.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.fragments.ExamLevelsSubCatFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ExamLevelSubcatHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubCategories extends AppCompatActivity implements OnWebServiceResult,
        SearchView.OnQueryTextListener,ViewPager.OnPageChangeListener,View.OnClickListener{
    /**
     * Kept as a field so that setResult can pass the exact form that was sent to sendErrorReport
     * when the reply fails to parse.
     */
    private FormBody.Builder params;
    String category_id;
    String keywords;
    RelativeLayout parent;
    /**
     * Static and assigned only in onCreateOptionsMenu, so onBackPressed and onQueryTextSubmit rely
     * on the options menu having been created; a newer instance of this activity overwrites the
     * shared reference.
     */
    public static SearchView searchView;
    /**
     * Index i here is also page i of the adapter and tab i, so setUpViewPager and onPageSelected
     * look up the subcategory id by page position. Whether it is empty decides between the
     * full-screen overlay and the lighter no-network call.
     */
    List<ExamLevelSubcatHandler> arrexamlevelsubcat;
    CallAddr subcat;
    String str_examlevelid;
    TextView no_item_text;
    TabLayout tabLayout;
    ViewPager viewPager;
    SubCatFragmentAdapter mAdapter;
    View noNetwork;
    TextView title,message;
    ImageView image;
    ImageView no_network;
    TextView try_again;
    /**
     * Copied from the "ischallenge" extra only to forward it to SearchTests; other methods read
     * the extra directly.
     */
    boolean ischallenge;
    /**
     * Defaults to true so a normal launch gets the normal back behaviour; only a launch with
     * "extra_data" overwrites it, and false makes back open the Dashboard instead.
     */
    boolean isAppinBg=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The preferences must be written before category_id is read from "main_cat_id" further
        // down, so a notification launch switches the main category first. A missing key or bad
        // JSON is caught and printed, and the stored values stay as they were.
        try {
            if (getIntent().getExtras().getString("extra_data") != null) {
                isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
                // A value of 1 means the launch came from a notification, so the pending
                // notifications are cleared.
                if(getIntent().getExtras().getInt("came_from_notifications")==1){
                    FcmMessageHandler.clearNotifications();
                }
                JSONObject arrobj = new JSONObject(getIntent().getExtras().getString("extra_data"));
                SharedPrefManager.setPrefVal(this,"main_cat_id",arrobj.getString("pref_id"));
                SharedPrefManager.setPrefVal(this,"main_cat_name",arrobj.getString("pref_name"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        setContentView(R.layout.exam_level_ids_secondlevel);
        parent = (RelativeLayout) findViewById(R.id.subcategory_class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        toolbar.setTitle(getIntent().getExtras().getString("exam_level_name"));
        str_examlevelid = getIntent().getExtras().getString("exam_level_id");
        // Read after the possible overwrite above, so it reflects the notification's pref_id when
        // one was given.
        category_id = SharedPrefManager.getPrefVal(this, "main_cat_id");

        no_item_text = (TextView) findViewById(R.id.no_item_text);
        no_network = (ImageView) findViewById(R.id.no_network);

        noNetwork = findViewById(R.id.network_layer);
        image=(ImageView)noNetwork.findViewById(R.id.image);

        try_again=((TextView)noNetwork.findViewById(R.id.try_again));
        CommonUtilities.setTypeface(this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        title=((TextView)noNetwork.findViewById(R.id.title));
        message=((TextView)noNetwork.findViewById(R.id.message));

        try_again.setOnClickListener(this);
        arrexamlevelsubcat = new ArrayList<>();
        this.tabLayout = (TabLayout) this.findViewById(R.id.test_tab_layout);
        this.viewPager = (ViewPager) this.findViewById(R.id.test_viewpager);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so fragments that already
        // have a loaded list are not destroyed while swiping nearby.
        this.viewPager.setOffscreenPageLimit(3);
        // The toolbar title was already set above; this sets the activity title, which uses
        // "Challenge Zone" in challenge mode.
        if(getIntent().getExtras().getBoolean("ischallenge")) {
            setTitle("Challenge Zone");
        }else{
            setTitle(getIntent().getExtras().getString("exam_level_name"));
        }
        if(getIntent().getExtras().getBoolean("ischallenge")){
            ischallenge=true;
        }
        getSubcategories();


    }

    /**
     * Builds a fresh form on each call, so retries from Try Again or onRestart do not pile up
     * duplicate fields; ischallenge is sent as the text "true" or "false". When online, it hides
     * both overlays, shows the loader and runs CallAddr with GET_SUBCATS and this activity as
     * listener, so the reply arrives in getWebResponse. When offline, loaded tabs stay on screen
     * and only CommonUtilities.noNetwork is called; with nothing loaded, the content is hidden and
     * the overlay offers Try Again.
     */
    public void getSubcategories() {

        params = new FormBody.Builder();
        params.add("user_id",SharedPrefManager.getPrefVal(this, "user_id"));
        params.add("category_id", category_id);
        params.add("exam_level_id", str_examlevelid);
        params.add("ischallenge", ""+getIntent().getExtras().getBoolean("ischallenge"));
        CommonUtilities._Log(CommonUtilities.logs.e, "category_id",category_id);
        CommonUtilities._Log(CommonUtilities.logs.e, "exam_level_id", str_examlevelid);
        CommonUtilities._Log(CommonUtilities.logs.e,"iscallenge", ""+ getIntent().getExtras().getBoolean("ischallenge"));


        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            CommonUtilities.showLoading(this, null, false);
            subcat = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +"/app/exam_prep_app_upgraded/exam_prep.php/sub_cats", params, CommonUtilities.SERVICE_TYPE.GET_SUBCATS, this);
            subcat.execute();
        } else {

            if(arrexamlevelsubcat.size() > 0)
                CommonUtilities.noNetwork(parent);
            else{
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_network.setVisibility(View.GONE);

            }

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The action string doubles as the message text, so a broadcast only matches when it uses
        // this exact text as its action. Each onResume registers and each onPause unregisters.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // An exception from unregistering is caught and printed, so pausing never fails here.
            unregisterReceiver(receiver);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only show the no-network screen when nothing has been loaded yet
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")
                    && arrexamlevelsubcat.size() <= 0) {
                // Hides the loader that getSubcategories shows before starting the request.
                CommonUtilities.hideLoading();
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_network.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onBackPressed() {

        // The first back press only collapses an open search and clears its query; a later press
        // leaves the screen. When isAppinBg is false, leaving opens the Dashboard with NEW_TASK
        // and CLEAR_TOP and finishes this activity instead of returning to the previous one.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {
            if (!isAppinBg) {
                Intent dashboardIntent = new Intent(ExamLevelSubCategories.this, Dashboard.class);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            } else {

                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The only place searchView is assigned; it is restyled below through the SearchView's
        // internal ids.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search for Tests..");

        View searchplate = searchView.findViewById(R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.search_close_icon);
        ImageView view2 = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        view2.setImageResource(R.drawable.searchicon);
        // A very large maximum lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return true;
    }

    /**
     * Creates a new adapter on every call, with one ExamLevelsSubCatFragment per subcategory and
     * the subcategory name as its page title. A single tab is shown in fixed mode with no
     * indicator. Page 0 is loaded directly here, and onPageSelected handles later tab changes.
     * With an empty list the pager gets zero pages and nothing is loaded.
     */
    private void setUpViewPager(ViewPager viewPager) {
        mAdapter = new SubCatFragmentAdapter(getSupportFragmentManager());
        for (int i = 0; i < arrexamlevelsubcat.size(); i++) {

            Fragment fragment = new ExamLevelsSubCatFragment();
            mAdapter.addFragment(fragment, arrexamlevelsubcat.get(i).getSubcatName());
        }
        if(mAdapter.getCount() == 1){
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);
        if (mAdapter.getCount() > 0) {
            ((ExamLevelsSubCatFragment) mAdapter.getItem(0)).getProductList(this, ""+arrexamlevelsubcat.get(0).getSubcatId(), category_id, str_examlevelid, getIntent().getExtras().getBoolean("ischallenge"));
        }
    }

    private void initTabsName() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout customTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.subcat_custom_tab, tabLayout, false);
            View seperator=customTab.findViewById(R.id.tab_seperator);
            TextView tabTitle = (TextView) customTab.findViewById(R.id.tab_title);
            tabTitle.setText(tab.getText());
            tab.setCustomView(customTab);
            if(i==0){
                seperator.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (response.isEmpty()) {
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        }else {
            switch (service_type) {
                case GET_SUBCATS:
                    noNetwork.setVisibility(View.GONE);
                    setResult(response, service_type);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The reply "problem" returns early and leaves the current list and tabs untouched. Otherwise
     * the list is cleared and refilled. For example,
     * {"success":1,"sub_categories":[{"id":5,"name":"A"},{"id":9,"name":"B"}]} gives tabs A and B,
     * with page 0 loading subcategory "5". If parsing fails partway, entries added before the
     * error remain.
     */
    private void setResult(String result,  CommonUtilities.SERVICE_TYPE service_type) {
        if("problem".equals(result)){
            CommonUtilities._Log(CommonUtilities.logs.e,"return"," return");
            return;
        }

        arrexamlevelsubcat.clear();
        try {
            JSONObject jsonObject = new JSONObject(result);

            // "success" is 0 on failure, with "message" explaining why
            if (jsonObject.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));

            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("sub_categories");
                for (int jsonIndex = 0; jsonIndex < jsonArray.length(); jsonIndex++) {
                    JSONObject obj_category = jsonArray.getJSONObject(jsonIndex);
                    ExamLevelSubcatHandler examLevelSubcatHandler = new ExamLevelSubcatHandler();
                    examLevelSubcatHandler.setSubcatlName(obj_category.getString("name"));
                    examLevelSubcatHandler.setSubcatId(obj_category.getInt("id"));
                    arrexamlevelsubcat.add(examLevelSubcatHandler);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are reported, together with the request form and the raw reply;
            // other exceptions just show the overlay.
            CommonUtilities.sendErrorReport(this,service_type,params,result,e);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        }
        catch (Exception e) {
            e.printStackTrace();
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
        }
        // Runs after success, a failure message and parse errors alike, so the tabs always match
        // whatever the list holds now, possibly nothing.
        setUpViewPager(viewPager);
        // The tabs take their labels from the adapter's page titles, i.e. the subcategory names.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Routing up through onBackPressed keeps the same search-collapse and Dashboard rules
            // as the hardware back button.
            case android.R.id.home:

                onBackPressed();

                break;
            // Unlike the back path, this opens the Dashboard without calling finish.
            case R.id.action_home:
                Intent dashboardIntent = new Intent(ExamLevelSubCategories.this, Dashboard.class);
                dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboardIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
        }
        // Both cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // The shared flag is reset before reloading, so one setting triggers exactly one refresh
        // on the next restart.
        if (Constants.flagtohandlesubcat) {
            Constants.flagtohandlesubcat = false;
            getSubcategories();
        }
        super.onRestart();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query;
        // An empty or whitespace-only query shows a dialog. Any other query collapses the search
        // and opens SearchTests with the untrimmed text under "key" plus the challenge flag.
        if(keywords.trim().length() == 0){
            CommonUtilities.showDialog(this, "", getString(R.string.write_keyword));
        }
        else {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            Intent intent = new Intent(this, SearchTests.class);
            intent.putExtra("key", keywords);
            intent.putExtra("ischallenge",ischallenge);
            startActivity(intent);
        }
        // Returning true marks the submit as handled, so the SearchView does not act on it as
        // well.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling; nothing is filtered
        // live.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes both the adapter and the list; in the example above, selecting
        // position 1 loads subcategory "9". The size check skips loading while no subcategories
        // exist.
        if(arrexamlevelsubcat.size()!=0) {
            ((ExamLevelsSubCatFragment) mAdapter.getItem(position)).getProductList(this, "" + arrexamlevelsubcat.get(position).getSubcatId(), category_id, str_examlevelid, getIntent().getExtras().getBoolean("ischallenge"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // In this class only try_again registers this listener, so any click here repeats the
        // subcategory load.
        getSubcategories();
    }
}

/*
 * Shows the packs on sale for one exam group or category and lets the user pick a monthly plan.
 * onCreate reads the group and category ids from the launching intent, binds the views and calls
 * getPacks, which posts them to the category_packs endpoint. The reply comes back through
 * getWebResponse, which fills three lists (pack summaries, monthly plans and special packs) and
 * from them the plan grid, the special-pack tabs and wrapped rows of category tags. Tapping a
 * monthly plan merges it into mModels, which is stored as JSON under the selectedPacks preference
 * and read back in onResume. A broadcast receiver registered in onResume and removed in onPause
 * switches the screen to the no-network layer.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.PlansMonthlyGridAdapter;
import com.TalviMex.android.examprep.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.fragments.SpecialPackFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.MonthlyHandler;
import com.TalviMex.android.examprep.model.MyProductsCatTagHandler;
import com.TalviMex.android.examprep.model.OrderHandler;
import com.TalviMex.android.examprep.model.PackHandler;
import com.TalviMex.android.examprep.model.SpecialPackNameHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid-item, web-service and page-change listener, so every callback below
 * is routed through this one instance and shares its fields.
 */
public class PacksActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnWebServiceResult, ViewPager.OnPageChangeListener {

    DBHelper dbHelper;
    TextView message, title, try_again;
    ImageView image;
    /**
     * Public and static, so other classes can reach the content container without an instance;
     * each onCreate replaces it with the view of the newest instance.
     */
    public static RelativeLayout parent;
    ImageView no_network;
    View noNetwork;
    SubCatFragmentAdapter mAdapter;
    LinearLayout tagViews;
    List<MyProductsCatTagHandler> tagModels;
    /**
     * Kept after getPacks builds it so that a JSON failure in getWebResponse can send the same
     * request parameters in its error report.
     */
    private FormBody.Builder form;
    GridView plansGridview;
    PlansMonthlyGridAdapter monthlyAdapter;
    /**
     * Orders the user has chosen; merged by group id in onItemClick and written to and read from
     * the selectedPacks preference.
     */
    List<OrderHandler> mModels;
    TextView no_item_text;
    /**
     * Taken from the intent extras in onCreate and sent unchanged as form fields; an absent extra
     * becomes an empty string.
     */
    String group_id, category_id;
    /**
     * Pack summaries from pack_details; checkToShow fills the three part views from the first
     * three entries.
     */
    List<PackHandler> packList;
    /**
     * Monthly plans backing the grid; the grid position passed to onItemClick indexes this list
     * directly.
     */
    List<MonthlyHandler> monthlyList;
    /**
     * Holds the category tag rows; public and static like parent, and hidden when the reply has no
     * categories or the full offline screen is shown.
     */
    public static LinearLayout bottom;
    LinearLayout part1, part2, part3;
    TextView part1Tv1, part1Tv2, part2Tv1, part2Tv2, part3Tv1, part3Tv2, allPacks;
    LinearLayout upper_layout, specialPacks, monthlyPacks, monthly_packs_data, special_packs_data;
    /**
     * One entry per special pack; index i matches ViewPager page i and tab i, because
     * setUpViewPager adds the fragments in list order.
     */
    List<SpecialPackNameHandler> specialPackList;
    TabLayout tabLayout;
    ViewPager mViewPager;
    TextView no_text, edit;
    String group_name, cat_name;
    public static View specialPacksView, monthlyPacksView;

    /**
     * Binds every view before getPacks runs, because the request path toggles parent, noNetwork
     * and no_item_text; the upper block stays invisible and the special content hidden until a
     * successful reply decides which tab to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packs);
        Toolbar actionBar = (Toolbar) findViewById(R.id.actionbar);

        edit = actionBar.findViewById(R.id.toolbar_text);
        edit.setOnClickListener(this);

        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        dbHelper = CommonUtilities.getDBObject(this);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        tagViews = (LinearLayout) findViewById(R.id.tagviews);
        bottom = (LinearLayout) findViewById(R.id.bottom);

        mModels = new ArrayList<OrderHandler>();
        packList = new ArrayList<PackHandler>();
        tagModels = new ArrayList<MyProductsCatTagHandler>();
        monthlyList = new ArrayList<MonthlyHandler>();
        specialPackList = new ArrayList<SpecialPackNameHandler>();
        plansGridview = (GridView) findViewById(R.id.plans_grid);

        // getExtras() is dereferenced directly, so the activity must be started with at least one
        // extra; group_id falls back to an empty string.
        if (this.getIntent().getExtras().containsKey("group_id")) {
            group_id = getIntent().getExtras().getString("group_id");
        } else {
            group_id = "";
        }
        // With a category the title is the category name; otherwise the group name is used and
        // category_id is sent empty.
        if (this.getIntent().getExtras().containsKey("category_id")) {
            category_id = getIntent().getStringExtra("category_id");
            cat_name = getIntent().getStringExtra("category_name");
            CommonUtilities._Log(CommonUtilities.logs.e, "category_id", category_id);
        } else {
            category_id = "";
            cat_name = getIntent().getExtras().getString("group_name");
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "catname", "catname= " + cat_name);
        setTitle(cat_name);
        parent = (RelativeLayout) findViewById(R.id.parent);
        CommonUtilities.hideLoading();
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Try Again reruns getPacks. This serves both as a retry after a failed reply and as a
        // reconnect after going offline.
        try_again.setOnClickListener(this);
        upper_layout = findViewById(R.id.upper_layout);
        // INVISIBLE rather than GONE keeps its space reserved; only the success branch of
        // getWebResponse makes it visible.
        upper_layout.setVisibility(View.INVISIBLE);
        monthly_packs_data = findViewById(R.id.monthly_packs_data);
        special_packs_data = findViewById(R.id.special_packs_data);
        tabLayout = findViewById(R.id.special_packs_tab);
        mViewPager = (ViewPager) findViewById(R.id.special_pack_viewpager);
        // Page changes reach onPageSelected, which loads the chosen special pack and restyles the
        // tabs.
        mViewPager.addOnPageChangeListener(this);
        no_text = findViewById(R.id.no_text);

        part1 = findViewById(R.id.part1);
        part2 = findViewById(R.id.part2);
        part3 = findViewById(R.id.part3);
        part1Tv1 = findViewById(R.id.part1Tv1);
        part1Tv2 = findViewById(R.id.part1Tv2);
        part2Tv1 = findViewById(R.id.part2Tv1);
        part2Tv2 = findViewById(R.id.part2Tv2);
        part3Tv1 = findViewById(R.id.part3Tv1);
        part3Tv2 = findViewById(R.id.part3Tv2);
        allPacks = findViewById(R.id.all_packs);

        specialPacks = findViewById(R.id.special_packs);
        monthlyPacks = findViewById(R.id.monthly_packs);

        specialPacksView = findViewById(R.id.special_packs_view);
        monthlyPacksView = findViewById(R.id.monthly_packs_view);

        // The two tab headers and the show-all link all go through onClick, which switches on the
        // view id.
        monthlyPacks.setOnClickListener(this);
        specialPacks.setOnClickListener(this);
        allPacks.setOnClickListener(this);

        // Monthly content shows first. The special content appears only when its header is tapped
        // or the reply has no monthly plans.
        special_packs_data.setVisibility(View.GONE);

        getPacks();
    }

    /**
     * Registers the receiver, then reloads the saved selection so that mModels matches the last
     * list written under selectedPacks before any plan is tapped.
     */
    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume activity", "called");
        // The action string registered here is the same one onReceive compares against, so only
        // that broadcast reaches the receiver.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            // The JSON is parsed twice, once for the null check and again for the assignment. When
            // it parses to null, mModels keeps its current list; a parse exception is only logged.
            String jsonFavorites = SharedPrefManager.getPrefVal(this, "selectedPacks");
            if (gson.fromJson(jsonFavorites, type) != null) {
                mModels = gson.fromJson(jsonFavorites, type);
                CommonUtilities._Log(CommonUtilities.logs.e, "Size of selected", "" + mModels.size() + " activity");
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception in resume ", "activity called");
        }
        super.onResume();
    }

    /**
     * With saved orders present, only the shared noNetwork helper is applied to parent. With none,
     * the content is hidden and the full-screen layer shows the offline image, both texts and a
     * Try Again button.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the one registered action is acted on; the match ignores case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
                    no_network.setVisibility(View.GONE);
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
     * Sends the request only when connected. The reply arrives asynchronously in getWebResponse
     * with service type GET_PACKS, and the content stays hidden behind the loading indicator until
     * then.
     */
    private void getPacks() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            form = new FormBody.Builder();
            // currency_type is stored as an int preference and sent as its decimal string, so 2 is
            // sent as "2".
            form.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            form.add("group_id", group_id);
            form.add("category_id", category_id);
            form.add("currency_type", "" + SharedPrefManager.getIntPrefVal(this, "currency_type"));

            CommonUtilities._Log(CommonUtilities.logs.e, "params", "params= " + group_id + " category_id= " + category_id);

            // The URL joins the domain from CommonUtilities with a fixed path; passing this as the
            // listener makes getWebResponse receive the result.
            CallAddr get = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/category_packs", form, CommonUtilities.SERVICE_TYPE.GET_PACKS, this);
            // Hiding parent and both no-network views first means a retry starts from a blank
            // screen instead of the last error.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            no_item_text.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, null, false);
            get.execute();
        } else {
            // When offline with monthly plans already loaded, the current content is kept and only
            // the noNetwork helper is applied. With none loaded, the full offline layer replaces
            // the screen, including the tag bar.
            if (monthlyList.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                bottom.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not currently
     * registered, so the call is wrapped and the exception is only printed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return true;
    }

    /**
     * The up arrow acts as Back. The home item opens Dashboard with NEW_TASK and CLEAR_TOP, so a
     * Dashboard already in the stack is brought forward and the activities above it are closed.
     * The superclass result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_home) {
            Intent out = new Intent(this, Dashboard.class);
            out.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(out);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the retry, upgrade, tab-switch and show-all actions; other ids
        // do nothing.
        switch (v.getId()) {
            case R.id.try_again:
                getPacks();
                break;
            // The toolbar text opens PlansAndPricing and then finishes this activity, so Back from
            // there does not return here.
            case R.id.toolbar_text:
                Intent out = new Intent(this, PlansAndPricing.class);
                out.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(out);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
                break;
            // The two headers work as a tab pair. The active header turns white and its content
            // shows; the other turns light grey and its content hides.
            case R.id.monthly_packs:
                monthly_packs_data.setVisibility(View.VISIBLE);
                special_packs_data.setVisibility(View.GONE);
                specialPacks.setBackgroundColor(Color.parseColor("#f2f2f2"));
                monthlyPacks.setBackgroundColor(Color.WHITE);
                break;
            case R.id.special_packs:
                monthly_packs_data.setVisibility(View.GONE);
                special_packs_data.setVisibility(View.VISIBLE);
                monthlyPacks.setBackgroundColor(Color.parseColor("#f2f2f2"));
                specialPacks.setBackgroundColor(Color.WHITE);
                break;
            // Sets the adapter's ITEM_COUNT to the full monthly list size, refreshes the grid and
            // hides the link, so it can be used once per loaded reply.
            case R.id.all_packs:
                monthlyAdapter.ITEM_COUNT = monthlyList.size();
                allPacks.setVisibility(View.GONE);
                monthlyAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

    }

    /**
     * i is the grid position and indexes monthlyList. An existing order with the same group id,
     * compared ignoring case, is overwritten with the tapped plan, so each group holds at most one
     * plan from this screen. Otherwise a new order is appended. The list is then saved under
     * selectedPacks and BuyPacksWalletWork is started.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        boolean contains = false;

        for (int j = 0; j < mModels.size(); j++) {
            if (mModels.get(j).getGroup_id().equalsIgnoreCase(monthlyList.get(i).getGroup_id())) {
                contains = true;
                mModels.get(j).setMonth(monthlyList.get(i).getMonths());
                mModels.get(j).setName(monthlyList.get(i).getPack_name());
                mModels.get(j).setDdate(monthlyList.get(i).getPack_date());
                // The price arrives as a string. Double.parseDouble turns "499" into 499.0 and
                // throws NumberFormatException on a non-numeric value.
                mModels.get(j).setPrice(Double.parseDouble(monthlyList.get(i).getPrice()));
                mModels.get(j).setId(monthlyList.get(i).getProduct_id());
                mModels.get(j).setGroup_id(monthlyList.get(i).getGroup_id());
                break;
            }
        }

        if (!contains) {
            OrderHandler model = new OrderHandler();
            model.setName(monthlyList.get(i).getPack_name());
            model.setDdate(monthlyList.get(i).getPack_date());
            model.setPrice(Double.parseDouble(monthlyList.get(i).getPrice()));
            model.setId(monthlyList.get(i).getProduct_id());
            model.setGroup_id(monthlyList.get(i).getGroup_id());
            model.setMonth(monthlyList.get(i).getMonths());
            mModels.add(model);
        }

        // The selection is saved before the next activity starts, so the stored JSON is already
        // current when it opens, and onResume here reads it back on return.
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(this, "selectedPacks", jsonFavorites);

        Intent next = new Intent(this, BuyPacksWalletWork.class);
        startActivity(next);
    }

    /**
     * Runs when the CallAddr started by getPacks completes. Each call starts from empty pack,
     * monthly and special lists and a visible content area, and the branches below hide the
     * content again where needed.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        // The pack, monthly and special lists are rebuilt from each response.
        packList.clear();
        specialPackList.clear();
        monthlyList.clear();
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        no_network.setVisibility(View.GONE);
        noNetwork.setVisibility(View.GONE);

        switch (serviceType) {
            case GET_PACKS:
                // An empty body shows the something-wrong screen with a Retry button; break leaves
                // the switch before any parsing.
                if (response.isEmpty()) {
                    parent.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    break;
                }
                try {
                    noNetwork.setVisibility(View.GONE);
                    JSONObject topObj = new JSONObject(response);
                    // getInt throws JSONException when success is missing or not numeric, which
                    // leads to the error text in the catch below.
                    int code = topObj.getInt("success");
                    // A success value of 1 fills the lists. Any other value shows the server's
                    // message both as a snack bar and in no_item_text.
                    if (code == 1) {
                        // All three arrays must be present. getJSONArray throws when a key is
                        // missing, and the catch then reports the error and hides the content.
                        JSONArray packArray = topObj.getJSONArray("pack_details");
                        for (int i = 0; i < packArray.length(); i++) {
                            PackHandler model = new PackHandler();
                            JSONObject dataObj = packArray.getJSONObject(i);
                            model.setName(dataObj.getString("name"));
                            model.setTest_count(dataObj.getString("test_count"));
                            packList.add(model);
                        }
                        JSONArray monthlyArray = topObj.getJSONArray("monthly_packs");
                        for (int i = 0; i < monthlyArray.length(); i++) {
                            MonthlyHandler model = new MonthlyHandler();
                            JSONObject dataObj = monthlyArray.getJSONObject(i);

                            model.setGroup_id(dataObj.getString("group_id"));
                            model.setMonths(dataObj.getString("months"));
                            model.setPrice(dataObj.getString("price"));
                            model.setProduct_id(dataObj.getString("product_id"));
                            model.setPack_date(dataObj.getString("pack_date"));
                            model.setPack_name(dataObj.getString("name"));
                            String desc = dataObj.getString("desc");

                            // drop the first character and capitalise the next one
                            if (desc.length() > 1) {
                                // Example: "-monthly plan" gives substring(1,2) = "m", so desc
                                // becomes "Monthly plan". A description of one character or none
                                // becomes empty.
                                String str1 = desc.substring(1, 2);
                                desc = str1.toUpperCase() + desc.substring(2);
                            } else {
                                desc = "";
                            }
                            model.setDesc(desc);
                            monthlyList.add(model);
                        }
                        // With no monthly plans the monthly header is hidden, and the special
                        // content is shown with its header fixed as active: white and not
                        // clickable.
                        if (monthlyArray.length() == 0) {
                            monthlyList.clear();
                            monthly_packs_data.setVisibility(View.GONE);
                            monthlyPacks.setVisibility(View.GONE);
                            special_packs_data.setVisibility(View.VISIBLE);
                            specialPacks.setBackgroundColor(Color.WHITE);
                            specialPacks.setClickable(false);
                        }

                        JSONArray specialPackArray = topObj.getJSONArray("special_packs");
                        for (int i = 0; i < specialPackArray.length(); i++) {
                            SpecialPackNameHandler model = new SpecialPackNameHandler();
                            JSONObject dataObj = specialPackArray.getJSONObject(i);
                            model.setName(dataObj.getString("name"));
                            model.setDescription(dataObj.getString("description"));
                            model.setGroup_id(dataObj.getString("group_id"));
                            model.setPack_cat("" + dataObj.getInt("pack_cat"));
                            specialPackList.add(model);
                        }
                        // The mirror case for no special packs. If both arrays are empty, both
                        // headers are hidden, and because this block runs second,
                        // monthly_packs_data ends up visible.
                        if (specialPackArray.length() == 0) {
                            specialPackList.clear();
                            special_packs_data.setVisibility(View.GONE);
                            specialPacks.setVisibility(View.GONE);
                            monthly_packs_data.setVisibility(View.VISIBLE);
                            monthlyPacks.setBackgroundColor(Color.WHITE);
                            monthlyPacks.setClickable(false);
                        }

                        // One or two plans get that many columns so they fill the row; with three
                        // or more the grid keeps the column count from its layout.
                        if (monthlyList.size() == 1) {
                            plansGridview.setNumColumns(1);
                        } else if (monthlyList.size() == 2) {
                            plansGridview.setNumColumns(2);
                        }
                        upper_layout.setVisibility(View.VISIBLE);

                        monthlyAdapter = new PlansMonthlyGridAdapter(this, monthlyList);
                        plansGridview.setAdapter(monthlyAdapter);
                        plansGridview.setOnItemClickListener(this);

                        // allPacks is shown here, then checkToShow hides it whenever pack_details
                        // had three or fewer entries, so it stays visible only for four or more.
                        allPacks.setVisibility(View.VISIBLE);
                        // The same assignment is repeated without a condition after checkToShow,
                        // so the adapter ends up with the full plan count whatever the size.
                        if (monthlyList.size() < 3) {
                            try {
                                monthlyAdapter.ITEM_COUNT = monthlyList.size();
                            } catch (Exception e) {
                            }
                        }
                        checkToShow();

                        monthlyAdapter.ITEM_COUNT = monthlyList.size();

                        // The tabs are bound only after the pager adapter is set. initTabsName(0)
                        // then gives each tab the custom layout that onPageSelected restyles.
                        setUpViewPager(mViewPager);
                        tabLayout.setupWithViewPager(mViewPager);
                        initTabsName(0);
                    } else {
                        // The flag overload of Html.fromHtml exists only from API 24 (N), and
                        // older devices use the single-argument form. Concatenating with "" keeps
                        // only the text and drops any styling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnack(parent, "" + Html.fromHtml(topObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnack(parent, "" + Html.fromHtml(topObj.getString("message")));
                        }
                        parent.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            no_item_text.setText("" + Html.fromHtml(topObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            no_item_text.setText("" + Html.fromHtml(topObj.getString("message")));
                        }
                    }

                    // Category tags are processed for success and failure replies alike. An empty
                    // categories array hides the tag bar, and break leaves the switch, which skips
                    // the layout below.
                    if (topObj.has("categories")) {
                        JSONArray catTagArray = topObj.getJSONArray("categories");
                        if (catTagArray.length() == 0) {
                            bottom.setVisibility(View.GONE);
                            break;
                        }
                        bottom.setVisibility(View.VISIBLE);
                        // Old tags are removed so each reply rebuilds the rows; the child-count
                        // check below is then true and the first row is added.
                        tagViews.removeAllViews();
                        // add first row
                        final LinearLayout viewGroup = new LinearLayout(this);
                        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                        viewGroup.setBackgroundColor(Color.WHITE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        viewGroup.setLayoutParams(layoutParams);

                        if (tagViews.getChildCount() <= 0) {
                            tagViews.addView(viewGroup);
                        }
                        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        txtParam.setMargins(5, 5, 5, 5);
                        // w1 is the screen width in pixels, taken from Display.getSize on API 13
                        // and above and from DisplayMetrics.widthPixels below that.
                        WindowManager w = getWindowManager();
                        int w1 = 0;
                        if (Build.VERSION.SDK_INT >= 13) {
                            Point size = new Point();
                            w.getDefaultDisplay().getSize(size);
                            w1 = size.x;
                        } else {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            w1 = metrics.widthPixels;
                        }

                        try {
                            // Each category becomes a model in tagModels and a tag view placed by
                            // a simple wrap. Rows are tried in order, the tag goes into the first
                            // row that still has room, and otherwise a new row is opened.
                            for (int i = 0; i < catTagArray.length(); i++) {

                                JSONObject object = catTagArray.getJSONObject(i);
                                MyProductsCatTagHandler model = new MyProductsCatTagHandler();
                                model.setName(object.getString("category_name"));
                                model.setId(object.getString("cat_id"));
                                tagModels.add(model);

                                String text = object.getString("category_name");
                                object.getString("cat_id");

                                for (int k = 0; k < tagViews.getChildCount(); k++) {

                                    LinearLayout x = (LinearLayout) tagViews.getChildAt(k);

                                    // A fresh TextView is built for each row tried, since a view
                                    // can have only one parent, and the one that gets added ends
                                    // the loop with break.
                                    final TextView textView = new TextView(this);
                                    CommonUtilities.setTypeface(this, textView, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                                    textView.setText(text);

                                    textView.setLayoutParams(txtParam);
                                    textView.setPadding(10, 5, 10, 5);
                                    textView.setTextColor(Color.parseColor("#444444"));
                                    textView.setBackgroundResource(R.drawable.tags_bg);

                                    // measure(0, 0) passes UNSPECIFIED specs, so the row reports
                                    // the width its current children need.
                                    x.measure(0, 0);
                                    int viewWidth = w1 - x.getMeasuredWidth();

                                    try {
                                        // A row takes the tag while the space left exceeds the
                                        // row's own width, meaning the row is under half the
                                        // screen. Example with w1 = 1080: a 500 px row leaves 580
                                        // > 500 and gets the tag; a 600 px row leaves 480 and is
                                        // passed over.
                                        if (viewWidth > x.getMeasuredWidth()) {
                                            try {
                                                x.addView(textView);
                                                x.invalidate();
                                                break;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A new row is opened only when the last row is also
                                            // full, so a tag never skips a row that could take it.
                                            // In this branch the free space is at most the row
                                            // width, so the continue runs only when the two are
                                            // equal.
                                            if (k == tagViews.getChildCount() - 1) {
                                                if (viewWidth >= x.getMeasuredWidth()) {
                                                    continue;
                                                }
                                                // start a new row of tags
                                                final LinearLayout viewGroup1 = new LinearLayout(this);
                                                viewGroup1.setOrientation(LinearLayout.HORIZONTAL);
                                                try {
                                                    // New rows wrap their content, unlike the first row,
                                                    // which matches the parent width and has a white
                                                    // background.
                                                    viewGroup1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    viewGroup1.addView(textView);
                                                    tagViews.addView(viewGroup1);
                                                    viewGroup1.invalidate();
                                                    break;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tagViews.invalidate();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, serviceType, form, response, e);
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
            default:
                break;
        }
    }

    /**
     * Fills up to three summary slots from packList. With n entries, slots 1 to n get a test count
     * and a name, the slots above n are hidden, and allPacks is hidden. With more than three
     * entries no branch runs, so the slots keep their layout text and allPacks stays visible.
     */
    private void checkToShow() {

        if (packList.size() == 3) {
            part1Tv1.setText(packList.get(0).getTest_count());
            part1Tv2.setText(packList.get(0).getName());
            part2Tv1.setText(packList.get(1).getTest_count());
            part2Tv2.setText(packList.get(1).getName());
            part3Tv1.setText(packList.get(2).getTest_count());
            part3Tv2.setText(packList.get(2).getName());
            allPacks.setVisibility(View.GONE);
        } else if (packList.size() < 3) {
            if (packList.size() == 2) {
                part3.setVisibility(View.GONE);
                part1Tv1.setText(packList.get(0).getTest_count());
                part1Tv2.setText(packList.get(0).getName());
                part2Tv1.setText(packList.get(1).getTest_count());
                part2Tv2.setText(packList.get(1).getName());
                allPacks.setVisibility(View.GONE);
            } else if (packList.size() == 1) {
                part2.setVisibility(View.GONE);
                part3.setVisibility(View.GONE);
                part1Tv1.setText(packList.get(0).getTest_count());
                part1Tv2.setText(packList.get(0).getName());
                allPacks.setVisibility(View.GONE);
            } else if (packList.size() == 0) {
                part1.setVisibility(View.GONE);
                part2.setVisibility(View.GONE);
                part3.setVisibility(View.GONE);
                allPacks.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds one SpecialPackFragment per special pack, titled with the pack name and added in list
     * order, so page i matches specialPackList index i. With a single page the tab strip is fixed
     * and its indicator hidden.
     */
    private void setUpViewPager(ViewPager mViewPager) {

        mAdapter = new SubCatFragmentAdapter(getSupportFragmentManager());
        for (int i = 0; i < specialPackList.size(); i++) {
            mAdapter.addFragment(new SpecialPackFragment(), specialPackList.get(i).getName());
        }

        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        mViewPager.setAdapter(mAdapter);

        // onPageSelected fires only on a change of page, so the first page gets its arguments and
        // is loaded directly here. With no special packs nothing is loaded.
        if (mAdapter.getCount() > 0) {
            Bundle data = new Bundle();
            data.putString("pack_cat", specialPackList.get(0).getPack_cat());
            data.putString("group_id", specialPackList.get(0).getGroup_id());
            data.putString("desc", specialPackList.get(0).getDescription());
            CommonUtilities._Log(CommonUtilities.logs.e, "vals", "pack_cat= " + specialPackList.get(0).getPack_cat() + " groupid= " + specialPackList.get(0).getGroup_id() + " desc= " + specialPackList.get(0).getDescription());
            if (mAdapter.getItem(0) != null) {
                mAdapter.getItem(0).setArguments(data);
            }
            // A limit of 20 keeps up to 20 pages on each side of the current one alive, so
            // fragments that have already loaded are not destroyed while the user swipes between
            // tabs.
            mViewPager.setOffscreenPageLimit(20);
            ((SpecialPackFragment) mAdapter.getItem(0)).getSpecialPack(this, specialPackList.get(0).getPack_cat(), specialPackList.get(0).getGroup_id(), specialPackList.get(0).getDescription());
        }
    }

    /**
     * Replaces each tab's view with the packs_custom_tab layout carrying the tab's title, then
     * styles the first tab as selected to match the pager's initial page. With no tabs the method
     * returns after the loop.
     */
    private void initTabsName(int selectedTab) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout mTextView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.packs_custom_tab, tabLayout, false);
            TextView title = (TextView) mTextView.findViewById(R.id.tab_title);
            Typeface font = CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.CALLIBRI);
            title.setTypeface(font);
            title.setText(tab.getText());

            tab.setCustomView(mTextView);
        }

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab == null) {
            return;
        }
        View view = tab.getCustomView();
        TextView tabTextView = (TextView) view.findViewById(R.id.tab_title);
        LinearLayout tab_container = (LinearLayout) view.findViewById(R.id.tab_container);
        tab_container.setBackgroundResource(R.drawable.packs_tab_bg);
        tabTextView.setTextColor(Color.WHITE);
        tab.setCustomView(view);
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int i1, float v, int i2) {
    }

    /**
     * Loads the newly shown special pack through its fragment, then repaints every tab. The
     * selected tab gets the filled background and white text; the others get the white background
     * and blue text.
     */
    @Override
    public void onPageSelected(int i) {
        // Guarded because with no special packs there is no list entry for index i.
        if (specialPackList.size() != 0) {
            Bundle data = new Bundle();
            data.putString("pack_cat", specialPackList.get(i).getPack_cat());
            data.putString("group_id", specialPackList.get(i).getGroup_id());
            data.putString("desc", specialPackList.get(i).getDescription());
            CommonUtilities._Log(CommonUtilities.logs.e, "page selected", "pack_cat= " + specialPackList.get(i).getPack_cat() + " groupid= " + specialPackList.get(0).getGroup_id() + " desc= " + specialPackList.get(i).getDescription());
            CommonUtilities._Log(CommonUtilities.logs.e, "onPageSelected", "" + i);

            if (mAdapter.getItem(i) != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "onPageSelected", " if " + i);
                ((SpecialPackFragment) mAdapter.getItem(i)).getSpecialPack(this, specialPackList.get(i).getPack_cat(), specialPackList.get(i).getGroup_id(), specialPackList.get(i).getDescription());
            }
        }

        // Relies on initTabsName having given every tab a custom view, since getCustomView returns
        // null for a tab without one.
        for (int j = 0; j < tabLayout.getTabCount(); j++) {
            if (j == i) {
                TabLayout.Tab tab = tabLayout.getTabAt(j);
                View view = tab.getCustomView();
                TextView tabTextView = (TextView) view.findViewById(R.id.tab_title);
                LinearLayout tab_container = (LinearLayout) view.findViewById(R.id.tab_container);
                tab_container.setBackgroundResource(R.drawable.packs_tab_bg);
                tab_container.setPadding(5, 0, 0, 0);
                tabTextView.setTextColor(Color.WHITE);
                tab.setCustomView(view);
            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(j);
                View view1 = tab.getCustomView();
                TextView txtTab = (TextView) view1.findViewById(R.id.tab_title);
                LinearLayout tab_container = (LinearLayout) view1.findViewById(R.id.tab_container);
                tab_container.setBackgroundResource(R.drawable.packs_tab_bg_white);
                tab_container.setPadding(5, 0, 0, 0);
                txtTab.setTextColor(Color.parseColor("#507AC4"));
                tab.setCustomView(view1);
            }

        }

    }

    /**
     * Required by the listener interface; changes of scroll state need no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int i) {

    }
}

/*
 * Lets the user pick one category to replace a category stored in shared preferences, then sends
 * that change to the server. The list comes from the local All_Cat_table, or from the categories
 * web service when the table is empty or the "update_cats_in_db" preference is "yes". Web results
 * are written to the table before they are shown. Each category carries a "Y"/"N" status that the
 * adapter callbacks change. A search box narrows the list by name, and a dialog narrows it by
 * parent category. Submit posts the old and new ids to update_category, and a successful reply
 * rewrites the cat1/cat2 preferences and opens Dashboard.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CatFilterAdapter;
import com.TalviMex.android.examprep.adapters.SelectCatSingleAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.FilterModel;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMainCatSingle extends AppCompatActivity implements OnWebServiceResult, androidx.appcompat.widget.SearchView.OnQueryTextListener, SelectCatSingleAdapter.ClickListener, View.OnClickListener, CatFilterAdapter.ClickListener {

    /**
     * Shows whichever list the last load, filter or search produced; its adapter is replaced on
     * every reload instead of being updated in place.
     */
    RecyclerView cats;
    /**
     * Obtained in onCreate from CommonUtilities.getDBObject; it is the source for every reload
     * except the web and FILTER_CATS paths, which parse JSON directly.
     */
    DBHelper dbHelper;
    /**
     * Stored by onCreateOptionsMenu so getSearchBackgroundWork can inflate the menu into it.
     */
    Menu menu;
    /**
     * Stays null until the first load finishes, which is why onQueryTextChange checks it before
     * animating.
     */
    private SelectCatSingleAdapter mAdapter;
    /**
     * Starts as an empty list so the size() checks in the receiver and in getCatList work before
     * any data arrives. Submit and the cross buttons read selection flags from this list.
     */
    private List<SelectMainCatSingleHandler> mModels;
    /**
     * Holds the form of the most recent request, so sendErrorReport can attach the parameters of
     * whichever request produced the unparsable reply.
     */
    private FormBody.Builder params;
    /**
     * Request object for the category list, rebuilt on each getCatList call.
     */
    CallAddr catList;
    /**
     * Filled by getFilledData with one handler per parsed category; that method returns it.
     */
    List<SelectMainCatSingleHandler> list;
    /**
     * Hidden while a request runs or an error is shown, and made visible again when a list or
     * update reply arrives.
     */
    RelativeLayout container;
    /**
     * Shows the error text when a reply is empty, has success 0, or cannot be parsed in
     * getFilledData.
     */
    CustomTextviews noitemfound;
    /**
     * Root layout passed to CommonUtilities.noNetwork when a list is already on screen and only a
     * lighter offline notice is needed.
     */
    RelativeLayout common_recycler_view;
    /**
     * Full-screen offline layer. The image, title, message and try_again views below are looked up
     * inside it.
     */
    View noNetwork;
    ImageView no_network, image,cross1,cross2;
    /**
     * Texts of the offline layer, set to the same connection message on every error path.
     */
    TextView message, title, try_again;
    /**
     * Every load path ends by pointing this at the same list object as mModels. Status flags set
     * here through Selected and UnSelected are therefore the ones submit later reads through
     * mModels.
     */
    private List<SelectMainCatSingleHandler> finallist;
    /**
     * Filled only from the database and read only by filterDialog, so the parent-category choices
     * come from stored rows even after mModels has been narrowed.
     */
    private List<SelectMainCatSingleHandler> mainList;
    //Query for searching
    androidx.appcompat.widget.SearchView searchView;
    /**
     * The last search result. When Query is not empty, a position from the adapter indexes this
     * list, and the chosen id is then matched back into finallist.
     */
    private List<SelectMainCatSingleHandler> newPresentList;

    /**
     * Read from the "first_time" extra. It stays false when that extra is absent, and also when
     * reading the extras throws, because the read is wrapped in a try.
     */
    boolean first_time = false;
    /**
     * Trimmed search text. When it is empty, adapter positions index finallist directly without
     * going through newPresentList.
     */
    String Query = "";
    /**
     * A preference key, not a category id. The category being replaced is stored under it, and the
     * new id is written back under it after a successful update.
     */
    String received_cat = "";
    /**
     * Preference key under which the new category's name is stored after a successful update.
     */
    String received_cat_name = "";
    /**
     * Set by the submit handler to the id of the category marked "Y". It is sent as new_category
     * and saved into preferences on success.
     */
    String selected_position = "";
    /**
     * Name of the chosen category, captured together with selected_position.
     */
    String selected_position_value = "";
    /**
     * The current value stored under received_cat, sent to the server as old_category. It is also
     * compared with main_cat_id to decide whether the open category moves too.
     */
    String received_cat_value;

    /**
     * btn_cats is hidden in onCreate and not used anywhere else in this class.
     */
    Button submit,btn_cats;

    //receiver for network check
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Reacts only to the broadcast whose action string matches the IntentFilter registered in
        // onResume. With a list on screen it shows the light offline notice; with nothing loaded
        // it hides the content and shows the full offline layer. It then tries to reset the filter
        // dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(common_recycler_view);
                } else {
                    CommonUtilities.hideLoading();
                    container.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);

                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
                // dialog_parent and dialog stay null until filterDialog first runs. Before that,
                // the call below throws, and the exception is only logged.
                try {
                    CommonUtilities.hideLoading();
                    dialog_parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    dialog.dismiss();
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "SelectMainCatSingle ", " exception ");
                }
            }
        }
    };

    List<FilterModel> filterList;
    /**
     * Scratch object reused by filterDialog for each row it builds.
     */
    FilterModel filterModel;
    /**
     * Divider hidden by both cross buttons when they clear a chip.
     */
    View viewId;
    TextView tv1, tv2;
    LinearLayout tv1Line, tv2Line, tvContainer;
    //for filter popup
    AlertDialog dialog;
    /**
     * Assigned each time filterDialog inflates its layout; the receiver and the FILTER_CATS branch
     * make it visible again.
     */
    RelativeLayout dialog_parent;

    /**
     * Wires views and listeners, then chooses between loading from the database and fetching from
     * the network. It reads the "category" and "category_name" extras directly, so the launching
     * intent is expected to carry both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cat_page);
        container = (RelativeLayout) findViewById(R.id.container);
        noitemfound = (CustomTextviews) findViewById(R.id.noitemfound);
        common_recycler_view = (RelativeLayout) findViewById(R.id.select_catpage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Select Category");
        toolbar.setTitleTextColor(ContextCompat.getColor(SelectMainCatSingle.this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            first_time = getIntent().getExtras().getBoolean("first_time");
        } catch (Exception e) {
            e.printStackTrace();
        }

        received_cat = getIntent().getExtras().getString("category");
        received_cat_name = getIntent().getExtras().getString("category_name");
        // Resolves the category being replaced: the "category" extra is a preference key, and this
        // line reads the value stored under it.
        received_cat_value = SharedPrefManager.getPrefVal(SelectMainCatSingle.this, received_cat);


        submit = (Button) findViewById(R.id.submit);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(SelectMainCatSingle.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        btn_cats = (Button) findViewById(R.id.btn_cats);
        btn_cats.setVisibility(View.GONE);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tvContainer = (LinearLayout) findViewById(R.id.tvContainer);
        tv1Line = (LinearLayout) findViewById(R.id.tv1Line);
        tv2Line = (LinearLayout) findViewById(R.id.tv2Line);
        cross1 = (ImageView) findViewById(R.id.cross1);
        cross2 = (ImageView) findViewById(R.id.cross2);
        cross2.setOnClickListener(this);
        cross1.setOnClickListener(this);
        submit.setOnClickListener(this);

        viewId = findViewById(R.id.viewId);

        cats = (RecyclerView) findViewById(R.id.common_recycler);
        // mAdapter is not set here. The list stays empty until getCatList's reply or setCatsfromDb
        // attaches an adapter.
        cats.setLayoutManager(new LinearLayoutManager(this));
        // Create arraylist to  add the model classes.
        mModels = new ArrayList<>();

        finallist = new ArrayList<>();
        newPresentList = new ArrayList<>();
        mainList = new ArrayList<>();

        dbHelper = CommonUtilities.getDBObject(SelectMainCatSingle.this);
        // Counts rows already in All_Cat_table to decide whether the network is needed at all.
        int count = dbHelper.getFullCount("All_Cat_table", null);
        String update_cats = SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "update_cats_in_db");
        CommonUtilities._Log(CommonUtilities.logs.e, "count", "Category count= " + count + " update_cat= " + update_cats);
        // With 0 rows the list is always fetched. With, say, 40 rows the list is fetched again
        // only when the flag is "yes", and getWebResponse then deletes the old rows before
        // inserting. With any other flag value the stored rows are shown.
        if (count == 0) {
            getCatList();
        } else {
            if (SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "update_cats_in_db").equals("yes")) {
                getCatList();
            } else {
                setCatsfromDb();
            }
        }


    }



    /**
     * The first back press only collapses an open search and clears its text; a second press
     * leaves the screen with a slide animation. It depends on searchView, which
     * onCreateOptionsMenu sets up.
     */
    @Override
    public void onBackPressed() {


        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * The menu must be stored before getSearchBackgroundWork runs, because that method inflates
     * into this.menu and looks up the search item there.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getSearchBackgroundWork();

        return true;
    }

    /**
     * Home acts like the back key. Filter discards any open filter dialog before building a new
     * one, so at most one is showing. Every item reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.action_filter) {
            //filter cats
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            filterDialog();

        }

        return true;
    }

    /**
     * Builds the parent-category list from mainList, puts "All" with id "-1" at the front, and
     * shows it in a dialog whose choices call back into ItemClicked. If mainList is empty, only
     * "All" is offered.
     */
    void filterDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SelectMainCatSingle.this);
        LayoutInflater inflater = LayoutInflater.from(SelectMainCatSingle.this);
        View view = inflater.inflate(R.layout.dialog_filter_cat, null);
        View view1 = view.findViewById(R.id.dialog_view_title);
        dialog_parent = (RelativeLayout) view.findViewById(R.id.dialog_parent);
        CommonUtilities.hideLoading();
        RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.mRecycler);
        filterList = new ArrayList<>();

        for (int i = 0; i < mainList.size(); i++) {
            filterModel = new FilterModel();
            filterModel.setP_cat_name(mainList.get(i).getPcat_name());
            filterModel.setP_id(mainList.get(i).getPid());
            filterList.add(filterModel);
        }

        filterModel = new FilterModel();
        filterModel.setP_cat_name("All");
        filterModel.setP_id("-1");
        // Id "-1" is the value ItemClicked treats as "reload every category" instead of filtering
        // by parent.
        filterList.add(0, filterModel);

        //To remove all the duplicate values
        Set<FilterModel> hashSet = new LinkedHashSet<FilterModel>(filterList);
        // LinkedHashSet keeps first-seen order, so "All" stays first. Which rows count as
        // duplicates depends on FilterModel's equals and hashCode.
        List<FilterModel> newList = new ArrayList<FilterModel>(hashSet);
        CatFilterAdapter mAdapter = new CatFilterAdapter(SelectMainCatSingle.this, newList);
        mAdapter.SetClickListener(this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(SelectMainCatSingle.this));
        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(SelectMainCatSingle.this, R.drawable.line), false, false));
        CustomTextviews text = (CustomTextviews) view1.findViewById(R.id.dialog_title_text);
        text.setText(R.string.filter_categories);

        CustomTextviews cross_icon = (CustomTextviews) view1.findViewById(R.id.cross_icon);

        text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        builder.setView(view);
        dialog = builder.create();
        // Outside taps do not close the dialog. It closes through the cross icon, a choice in
        // ItemClicked, or the dismiss calls in the receiver and FILTER_CATS.
        dialog.setCanceledOnTouchOutside(false);
        cross_icon.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // The dialog was created just above, so this guard only stops a second show call on the
        // same instance.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Offline, it falls back to a notice: the light overlay when items are already listed,
     * otherwise the full offline layer. Online, it hides every content and error view and shows a
     * blocking loader before starting the request.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(SelectMainCatSingle.this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action", "writeMainCatJson");
            params.add("user_id", SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "user_id"));
            // The activity is passed as the result listener, and getWebResponse handles the reply
            // under MAIN_CAT_LIST. The form carries only the action name and the stored user_id.
            catList = new CallAddr(SelectMainCatSingle.this, CommonUtilities.getDomainOneUrl(SelectMainCatSingle.this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, SelectMainCatSingle.this);
            container.setVisibility(View.GONE);
            noitemfound.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(SelectMainCatSingle.this, null, false);
            catList.execute();
        } else {
            if (mModels.size() > 0) {
                CommonUtilities.noNetwork(container);
            } else {
                container.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    /**
     * Registers the offline receiver only while the screen is in the foreground; onPause removes
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed instead of crashing onPause.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the options menu and restyles the AppCompat SearchView's inner views, which are
     * found by their framework ids. This lookup relies on those ids being present in the
     * SearchView layout. The activity receives every text change.
     */
    void getSearchBackgroundWork() {

        getMenuInflater().inflate(R.menu.menu_select_cat, menu);
        searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(SelectMainCatSingle.this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");
        View et = searchView.findViewById(R.id.search_plate);
        et.setBackgroundResource(R.drawable.search_edittext);
        ImageView v = (ImageView) searchView.findViewById(R.id.search_button);
        v.setImageResource(R.drawable.searchicon);
        ImageView v1 = (ImageView) searchView.findViewById(R.id.search_close_btn);
        v1.setImageResource(R.drawable.search_close_icon);
        ImageView v2 = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        v2.setImageResource(R.drawable.searchicon);
        // A large maximum width lets the expanded search field take the whole toolbar instead of
        // the SearchView's default cap.
        searchView.setMaxWidth(10000);


        searchView.setOnQueryTextListener(this);

        // Returning false keeps SearchView's default close handling. The empty search-click
        // listener adds no behaviour.
        searchView
                .setOnCloseListener(() -> false);
        searchView.setOnSearchClickListener(v12 -> {

        });
    }

    /**
     * Filters mModels on every keystroke and stores the result in newPresentList so later taps can
     * be mapped back by id. For example, with models "Banking", "Railway" and "Bank PO", the query
     * " bank " becomes "bank" and keeps two rows. A tap at position 1 then refers to "Bank PO".
     */
    @Override
    public boolean onQueryTextChange(String query) {

        List<SelectMainCatSingleHandler> filteredModelList = filter(mModels, query.trim());
        Query = query.trim();
        if (mAdapter != null) {
            mAdapter.animateTo(filteredModelList);
        }
        // Jumps back to the top because the filtered list may be shorter than the old scroll
        // position.
        cats.scrollToPosition(0);
        newPresentList = filteredModelList;
        return true;
    }

    /**
     * Returning false leaves submission to SearchView's default handling; filtering already
     * happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Case-insensitive substring match on the category name. An empty query matches every model,
     * because contains("") is always true, so clearing the search restores the full list.
     */
    private List<SelectMainCatSingleHandler> filter(List<SelectMainCatSingleHandler> models, String query) {
        query = query.toLowerCase();
        final List<SelectMainCatSingleHandler> filteredModelList = new ArrayList<>();
        for (SelectMainCatSingleHandler model : models) {
            final String text = model.getCat_name().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * mModels and finallist end up as the same list object. mainList comes from a separate
     * database call and only feeds the filter dialog.
     */
    private void setCatsfromDb() {
        mModels = dbHelper.getCategoriesSingle();
        finallist = mModels;
        mainList = dbHelper.getCategoriesSingle();
        mAdapter = new SelectCatSingleAdapter(SelectMainCatSingle.this, mModels);
        mAdapter.setClickListener(SelectMainCatSingle.this);
        cats.setAdapter(mAdapter);

    }

    /**
     * Hides the loader first, then handles the reply according to which request produced it. An
     * empty result string is treated as a failed call in all three branches.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        switch (service_type) {
            //when main cat list service is called
            case MAIN_CAT_LIST:
                // Shows the list area again, since getCatList hid it before the request.
                container.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    noitemfound.setVisibility(View.VISIBLE);
                    noitemfound.setText("An error occurred! Please try again.");
                    container.setVisibility(View.GONE);
                } else {
                    try {
                        // When a refresh was forced, old rows are removed first, so
                        // getFilledData's inserts replace the table instead of adding duplicates.
                        if (SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "update_cats_in_db").equals("yes")) {
                            dbHelper.deleteRecords("All_Cat_table", null, null);
                        }
                        // getFilledData already binds an adapter through setCatsfromDb. This line
                        // then replaces mModels with the parsed list, and the lines after it
                        // rebuild the adapter from that list.
                        mModels = getFilledData(result);
                        finallist = mModels;
                        // Re-read after the inserts so the filter dialog sees the parent
                        // categories that just arrived.
                        mainList = dbHelper.getCategoriesSingle();
                        mAdapter = new SelectCatSingleAdapter(SelectMainCatSingle.this, finallist);
                        mAdapter.setClickListener(SelectMainCatSingle.this);
                        cats.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        container.setVisibility(View.GONE);
                    }
                }
                break;
            //when cats are filtered
            case FILTER_CATS:
                // The dialog is dismissed and its layout made visible before the reply is checked,
                // so the dialog is gone whatever the outcome.
                dialog.dismiss();
                dialog_parent.setVisibility(View.VISIBLE);
                dialog.dismiss();
                if (result.isEmpty()) {
                    noitemfound.setVisibility(View.VISIBLE);
                    noitemfound.setText("An error occurred! Please try again.");
                    container.setVisibility(View.GONE);
                } else {
                    // Clearing here also empties finallist, because the two fields refer to the
                    // same list after every load.
                    mModels.clear();


                    try {
                        JSONObject mJson = new JSONObject(result);
                        // success 0 shows the server's message in place of the list; any other
                        // value rebuilds the list from the "categories" array.
                        if (mJson.getInt("success") == 0) {
                            noitemfound.setVisibility(View.VISIBLE);
                            noitemfound.setText(mJson.getString("message"));
                            container.setVisibility(View.GONE);
                        } else {

                            JSONArray mainArray = mJson.getJSONArray("categories");
                            JSONObject mainObject;
                            for (int i = 0; i < mainArray.length(); i++) {
                                mainObject = mainArray.getJSONObject(i);
                                SelectMainCatSingleHandler mData = new SelectMainCatSingleHandler();
                                if (mainObject.has("id")) {
                                    mData.setId(mainObject.getString("id"));
                                }
                                if (mainObject.has("name")) {
                                    mData.setCat_name(mainObject.getString("name"));
                                }
                                // Every parsed row starts unselected, so an earlier selection is
                                // dropped when this list replaces the old one.
                                mData.setStatus("N");
                                mModels.add(mData);
                            }
                            finallist = mModels;
                            mAdapter = new SelectCatSingleAdapter(SelectMainCatSingle.this, mModels);
                            mAdapter.setClickListener(SelectMainCatSingle.this);
                            cats.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        // Only JSON failures are reported, together with the last request's form
                        // and the raw reply. Other exceptions just switch to the offline layer.
                        CommonUtilities.sendErrorReport(SelectMainCatSingle.this, service_type, params, result, e);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        container.setVisibility(View.GONE);
                    } catch (Exception e) {
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        container.setVisibility(View.GONE);
                    }
                }
                break;
            case UPDATE_CAT:
                // Makes the list visible again, since submit hid it while the update ran.
                container.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    noitemfound.setVisibility(View.VISIBLE);
                    noitemfound.setText("An error occurred! Please try again.");
                    container.setVisibility(View.GONE);
                } else {


                    try {
                        JSONObject mJson = new JSONObject(result);
                        // A success of 0 shows the server's HTML message in a dialog and leaves
                        // the screen open. Success values other than 0 or 1 change nothing beyond
                        // hiding the loader.
                        if (mJson.getInt("success") == 0) {

                            // API 24 and later take the two-argument fromHtml with the legacy
                            // mode. Older releases use the single-argument form, which is the only
                            // one they have.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(SelectMainCatSingle.this, "", "" + Html.fromHtml(mJson.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showDialog(SelectMainCatSingle.this, "", "" + Html.fromHtml(mJson.getString("message")));
                            }
                        } else {
                            if (mJson.getInt("success") == 1) {
                                CommonUtilities.showToast(SelectMainCatSingle.this, "Category updated successfully.");
                                // The new id and name are written under the keys that came in as
                                // extras, replacing the category that was opened for change.
                                SharedPrefManager.setPrefVal(SelectMainCatSingle.this, received_cat, selected_position);
                                SharedPrefManager.setPrefVal(SelectMainCatSingle.this, received_cat_name, selected_position_value);
                                if (received_cat_value.equals(SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "main_cat_id"))) { // the open category was replaced: the new one is open
                                    SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "main_cat_id", selected_position);
                                    SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "main_cat_name", selected_position_value);
                                }
                                // Only the first two array entries are used: index 0 fills the
                                // cat1_* preferences and index 1 fills cat2_*. If only one entry
                                // arrives, the cat2 values keep their old contents.
                                JSONArray catArray = mJson.getJSONArray("categories");
                                JSONObject catObject = null;
                                for (int i = 0; i < catArray.length(); i++) {
                                    catObject = catArray.getJSONObject(i);
                                    if (i == 0) {
                                        SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat1_id", catObject.getString("cat_id"));
                                        SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat1_name", catObject.getString("cat_name"));
                                        // getInt throws on a missing or non-numeric field. The
                                        // JSONException catch then shows the offline layer after
                                        // the earlier preferences have already been saved.
                                        SharedPrefManager.setIntPrefVal(SelectMainCatSingle.this, "cat1_show_gk", catObject.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(SelectMainCatSingle.this, "cat1_show_exam_notification", catObject.getInt("cat_show_alert"));
                                        SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat1_show_tg", catObject.getString("show_tg"));
                                        // When class_name is missing, the class id is stored as
                                        // "na" instead of being left unchanged.
                                        if (catObject.has("class_name")) {
                                            SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat1_class_id", catObject.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat1_class_id", "na");
                                        }
                                    }
                                    if (i == 1) {
                                        // cat2_id is overwritten only with a non-empty id, while
                                        // cat2's name and flags are always overwritten.
                                        if (!catObject.getString("cat_id").equals("")) {
                                            SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat2_id", catObject.getString("cat_id"));
                                        }
                                        SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat2_name", catObject.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(SelectMainCatSingle.this, "cat2_show_gk", catObject.getInt("cat_show_gk"));
                                        SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat2_show_tg", catObject.getString("show_tg"));
                                        SharedPrefManager.setIntPrefVal(SelectMainCatSingle.this, "cat2_show_exam_notification", catObject.getInt("cat_show_alert"));
                                        if (catObject.has("class_name")) {
                                            SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat2_class_id", catObject.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(SelectMainCatSingle.this, "cat2_class_id", "na");
                                        }
                                    }
                                }
                                if (first_time) {
                                    // Either way the Dashboard opens with CLEAR_TOP and NEW_TASK,
                                    // which clears activities stacked above an existing Dashboard
                                    // instance in its task.
                                    Intent i = new Intent(SelectMainCatSingle.this, Dashboard.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                } else {
                                    Intent i = new Intent(SelectMainCatSingle.this, Dashboard.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCatSingle.this, service_type, params, result, e);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        container.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        container.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Parses the categories reply, stores each entry as a row in All_Cat_table, and returns fresh
     * handler objects with status "N". Each entry gives two identical handlers: one goes into the
     * returned list, the other into finallist.
     */
    public List<SelectMainCatSingleHandler> getFilledData(String results) {
        list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(results);
            JSONArray mainArray = object.getJSONArray("categories");
            JSONObject mainObject;

            for (int i = 0; i < mainArray.length(); i++) {
                mainObject = mainArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                SelectMainCatSingleHandler mData = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler mData1 = new SelectMainCatSingleHandler();
                if (mainObject.has("id")) {
                    values.put("cat_id", mainObject.getString("id"));
                    mData.setId(mainObject.getString("id"));
                    mData1.setId(mainObject.getString("id"));
                }
                if (mainObject.has("name")) {
                    values.put("cat_name", mainObject.getString("name"));
                    mData.setCat_name(mainObject.getString("name"));
                    mData1.setCat_name(mainObject.getString("name"));
                }
                // pid and pcat_name are read without a has() check for the table row, so an entry
                // missing either field throws here. That ends the loop, and the rows inserted
                // before it stay in the table.
                values.put("pid", mainObject.getString("pid"));
                values.put("pcat_name", mainObject.getString("pcat_name"));

                mData.setStatus("N");
                mData1.setStatus("N");
                // The handlers fall back to an empty string for a missing pid or pcat_name, but
                // only after the row lines above have succeeded.
                mData.setPid(mainObject.has("pid") ? mainObject.getString("pid") : "");
                mData1.setPid(mainObject.has("pid") ? mainObject.getString("pid") : "");
                mData.setPcat_name(mainObject.has("pcat_name") ? mainObject.getString("pcat_name") : "");
                mData1.setPcat_name(mainObject.has("pcat_name") ? mainObject.getString("pcat_name") : "");

                list.add(mData);
                dbHelper.insertContentVals("All_Cat_table", values);
                // Inserting at index i keeps the parsed order at the front of finallist. With an
                // empty finallist, entries 0, 1 and 2 simply go in one after another.
                finallist.add(i, mData1);
            }
            // Rebinds the screen to what is now in the database; the caller then swaps in the
            // returned list.
            setCatsfromDb();

        } catch (JSONException e) {
            e.printStackTrace();
            noitemfound.setVisibility(View.VISIBLE);
            noitemfound.setText("An error occurred! Please try again.");
            container.setVisibility(View.GONE);
        }
        return list;
    }


    /**
     * Marks a category as selected while allowing at most one "Y" in finallist. For example, with
     * statuses N, Y, N, tapping the third row finds count 1, so it is refused and a toast asks for
     * one choice. Action values other than 1 or 2 do nothing, and any exception is logged.
     */
    @Override
    public void Selected(View v, int position, int action) {
        try {
            // For action 1 the passed view itself is cast and hidden. For action 2 the image is
            // first looked up inside v by R.id.cat_image.
            if (action == 1) {
                int count = 0;
                for (int i = 0; i < finallist.size(); i++) {
                    if (finallist.get(i).getStatus().equalsIgnoreCase("Y")) {
                        count++;
                    }
                }
                // Refusing hides the image the tap would have shown and leaves every status as it
                // was.
                if (count >= 1) {
                    ((ImageView) v).setVisibility(View.GONE);
                    Toast.makeText(SelectMainCatSingle.this, getString(R.string.select_one), Toast.LENGTH_SHORT).show();

                } else {
                    // With no search active the adapter position indexes finallist directly.
                    // During a search, the id at that position in newPresentList is matched by id,
                    // ignoring case, against every entry in finallist.
                    if (Query.isEmpty()) {
                        finallist.get(position).setStatus("Y");
                    } else {
                        //To change the status if data is coming from search we have match it with the original list
                        for (int i = 0; i < finallist.size(); i++) {
                            if (newPresentList.size() > position && finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId())) {
                                finallist.get(i).setStatus("Y");
                            }
                        }
                    }
                    // A full refresh is used because the changed row's position in the visible
                    // list may differ from its index in finallist.
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (action == 2) {
                    int count = 0;
                    for (int i = 0; i < finallist.size(); i++) {
                        if (finallist.get(i).getStatus().equalsIgnoreCase("Y")) {
                            count++;
                        }
                    }
                    if (count >= 1) {
                        ((ImageView) v.findViewById(R.id.cat_image)).setVisibility(View.GONE);
                        Toast.makeText(SelectMainCatSingle.this, getString(R.string.select_one), Toast.LENGTH_SHORT).show();

                    } else {
                        if (Query.isEmpty()) {
                            finallist.get(position).setStatus("Y");
                        } else {
                            // Same id mapping as the action 1 branch, applied to every matching
                            // entry in finallist.
                            for (int i = 0; i < finallist.size(); i++) {
                                if (finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId())) {
                                    finallist.get(i).setStatus("Y");
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", e + " ");
        }

    }


    //item unselected
    @Override
    public void UnSelected(View v, int position) {
        // Clears a selection. The position is checked against finallist's size before either
        // lookup. During a search, the id at that position in newPresentList is matched, ignoring
        // case, against every entry in finallist.
        try {
            if (null != finallist && finallist.size() > position) {
                if (Query.isEmpty()) {
                    finallist.get(position).setStatus("N");
                } else {
                    for (int i = 0; i < finallist.size(); i++) {
                        if (finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId())) {
                            finallist.get(i).setStatus("N");
                        }
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the retry link, the two cross chips and submit. Submit is a separate if, not part of
     * the else chain; the view ids differ, so at most one branch runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.try_again) {
            getCatList();
        }else if (view.getId() == R.id.cross1) {
            //cross clicked to set the status as N on removing the item
            for (int i = 0; i < mModels.size(); i++) {
                // Matches by name against the chip's text, so every category with that name,
                // ignoring case, goes back to "N".
                if (mModels.get(i).getCat_name().equalsIgnoreCase(tv1.getText().toString())) {
                    mModels.get(i).setStatus("N");
                    tv1Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }

        } else if (view.getId() == R.id.cross2) {
            // Same name-based clearing for the second chip.
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getCat_name().equalsIgnoreCase(tv2.getText().toString())) {
                    mModels.get(i).setStatus("N");
                    tv2Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // Scans mModels, which shares its list object with finallist, so it sees the flags set in
        // Selected. If several were "Y", the last one scanned would win, but Selected allows only
        // one.
        if (view.getId() == R.id.submit) {
            int count = 0;
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                    count++;
                    selected_position = mModels.get(i).getId();
                    selected_position_value = mModels.get(i).getCat_name();
                }
            }
            // Zero selections shows an error dialog and sends nothing.
            if (count == 0) {
                CommonUtilities.showDialog(SelectMainCatSingle.this, "Error", getString(R.string.select_atleast_one_cat));
            } else {
                //if already added cat is again added show
                if (selected_position.equals(SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "cat1_id")) || selected_position.equals(SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "cat2_id"))) {
                    // The chosen id is rejected if it equals the stored cat1_id or cat2_id. For
                    // example, with cat1_id "12" and cat2_id "30", choosing "30" shows an error
                    // and sends no request.
                    CommonUtilities.showDialog(SelectMainCatSingle.this, "Error", getString(R.string.cat_already_added_change_it));
                } else {
                    //if new cat is added than it will be re-called
                    if (NetworkStatus.getInstance(SelectMainCatSingle.this).isConnectedToInternet()) {
                        // A new form replaces params, so sendErrorReport in UPDATE_CAT reports
                        // this request's fields.
                        params = new FormBody.Builder();
                        params.add("user_id", SharedPrefManager.getPrefVal(SelectMainCatSingle.this, "user_id"));

                        //old category
                        params.add("old_category", received_cat_value);
                        //new category
                        params.add("new_category", selected_position);

                        // The reply reaches getWebResponse under UPDATE_CAT. The list is hidden
                        // and the loader shown until that reply arrives.
                        CommonUtilities._Log(CommonUtilities.logs.e, "cats", "old= " + received_cat_value + " new = " + selected_position);
                        CallAddr mAddr = new CallAddr(SelectMainCatSingle.this, CommonUtilities.getDomainOneUrl(SelectMainCatSingle.this) + "/app/exam_prep_app_upgraded/exam_prep.php/update_category", params, CommonUtilities.SERVICE_TYPE.UPDATE_CAT, SelectMainCatSingle.this);
                        mAddr.execute();
                        container.setVisibility(View.GONE);
                        CommonUtilities.showLoading(SelectMainCatSingle.this, null, false);
                    } else {
                        CommonUtilities.noNetwork(common_recycler_view);
                    }


                }
            }
        }
    }

    //filter press
    @Override
    public void ItemClicked(String id, String name) {

        // Applies a filter-dialog choice. Id "-1" reloads every stored category; any other id asks
        // the database for categories under that parent. The cleared list is the old object that
        // finallist also pointed to.
        CommonUtilities.hideKeyboard(SelectMainCatSingle.this);
        dialog.dismiss();
        mModels.clear();
        if (id.equals("-1")) {
            mModels = dbHelper.getCategoriesSingle();
        } else {
            mModels = dbHelper.getFilteredCats(id);
        }
        // Resetting Query and pointing newPresentList at the new list makes later positions index
        // finallist directly, even though the search box text is not cleared here.
        finallist = mModels;
        Query = "";
        newPresentList = mModels;
        // A new adapter is bound to the new list, so later Selected, UnSelected and submit calls
        // act on it.
        mAdapter = new SelectCatSingleAdapter(SelectMainCatSingle.this, finallist);
        mAdapter.setClickListener(SelectMainCatSingle.this);
        cats.setAdapter(mAdapter);
    }
}

/*
 * Lets the user pick one main exam category and returns its id and name to the calling activity.
 * onCreate loads the category list either from the server (getCatList, answered in getWebResponse)
 * or from the local database (setCatsfromDb). Both paths leave mModels and finallist pointing at
 * the same list, which SelectCatAdapter shows and whose "Y"/"N" status flags record the choice.
 * Search (onQueryTextChange), the parent-category filter dialog (filterDialog, then ItemClicked)
 * and the selection callbacks all rework those lists. The submit button hands back the first
 * marked entry through setResult.
 */
package com.TalviMex.android.examprep.runcheck;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CatFilterAdapter;
import com.TalviMex.android.examprep.adapters.SelectCatAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CategoriesHandler;
import com.TalviMex.android.examprep.model.FilterModel;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for web results, search text, adapter selection, view clicks and
 * filter-dialog clicks, so every callback below shares the same list fields.
 */
public class SelectMainCat2 extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, SelectCatAdapter.ClickListener, View.OnClickListener, CatFilterAdapter.ClickListener {
    Menu menu;
    SearchView searchView;
    private SelectCatAdapter mAdapter;
    /**
     * mModels holds the rows shown and searched; finallist is the list whose status flags Selected
     * and UnSelected change; mainList feeds the filter dialog's parent names; newPresentList is
     * the last search result, which gives the meaning of adapter positions while a query is
     * active.
     */
    private List<SelectMainCatSingleHandler> mModels, finallist, mainList, newPresentList;
    DBHelper dbHelper;
    /**
     * Form parameters of the latest category request, kept so that a parse failure can send them
     * with the error report.
     */
    private FormBody.Builder params;
    List<SelectMainCatSingleHandler> list;
    AlertDialog dialog;
    FilterModel filterModel;
    ImageView cross1, cross2,no_network;
    RelativeLayout dialog_parent;
    RelativeLayout container;
    /**
     * Last trimmed search text; an empty value means adapter positions index finallist directly
     * rather than newPresentList.
     */
    String Query = "";
    RecyclerView cats;
    TextView tv1, tv2;
    CallAddr catList;
    Button submit, btn_cats;
    LinearLayout tvContainer, tv1Line, tv2Line;
    View viewId;
    RelativeLayout common_recycler_view;
    /**
     * Binds the views, sets every click listener to this activity and creates empty lists so the
     * callbacks have something to check before the first load finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cat_page);

        no_network=(ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        container=(RelativeLayout)findViewById(R.id.container);
        common_recycler_view=(RelativeLayout)findViewById(R.id.select_catpage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setTitle("Select Categories");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        submit = (Button) findViewById(R.id.submit);
        btn_cats = (Button) findViewById(R.id.btn_cats);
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
        btn_cats.setOnClickListener(this);
        viewId = findViewById(R.id.viewId);
        cats = (RecyclerView) findViewById(R.id.common_recycler);
        cats.setLayoutManager(new LinearLayoutManager(this));
        mModels = new ArrayList<>();
        finallist = new ArrayList<>();
        mainList = new ArrayList<>();
        newPresentList = new ArrayList<>();

        // The database helper must exist before the count check below and before any load path
        // that reads or writes All_Cat_table.
        dbHelper = CommonUtilities.getDBObject(this);


        // Goes to the server when the local category table is empty or the "update_cats_in_db"
        // preference is "yes"; otherwise it fills the list straight from the database without a
        // network call.
        if (dbHelper.getFullCount("All_Cat_table", null) == 0)
            getCatList();
        else if (SharedPrefManager.getPrefVal(this, "update_cats_in_db").equals("yes"))
            getCatList();
        else
            setCatsfromDb();
    }

    /**
     * Keeps the menu so getSearchBackgroundWork can inflate the search and filter items into it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getSearchBackgroundWork();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled; the home item does nothing further here.
        if (item.getItemId() == android.R.id.home) {
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // Dismisses any dialog still on screen so that a repeated filter tap builds a fresh
            // dialog instead of stacking a second one.
            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();

            filterDialog();
        }
        return true;
    }

    /**
     * Builds the parent-category filter dialog from mainList; tapping a row calls back into
     * ItemClicked with that row's pid and name.
     */
    void filterDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter_cat, null);
        View dialog_title = view.findViewById(R.id.dialog_view_title);
        dialog_parent = (RelativeLayout) view.findViewById(R.id.dialog_parent);
        RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.mRecycler);

        // Each mainList row adds one entry, so a parent shared by many categories appears many
        // times until the set below removes duplicates.
        List<FilterModel> list = new ArrayList<>();

        for (int i = 0; i < mainList.size(); i++) {
            filterModel = new FilterModel();
            filterModel.setP_cat_name(mainList.get(i).getPcat_name());
            filterModel.setP_id(mainList.get(i).getPid());
            list.add(filterModel);
        }
        // Adds a synthetic "All" entry at the top with pid "-1", which ItemClicked treats as a
        // request for the full, unfiltered list.
        filterModel = new FilterModel();
        filterModel.setP_cat_name("All");
        filterModel.setP_id("-1");
        list.add(0, filterModel);


        // LinkedHashSet keeps first-insertion order, so "All" stays first; duplicates are dropped
        // only as far as FilterModel's own equality allows.
        LinkedHashSet<FilterModel> hashSet = new LinkedHashSet<>(list);
        ArrayList<FilterModel> listWithoutDuplicates = new ArrayList<>(hashSet);
        CatFilterAdapter adapter = new CatFilterAdapter(SelectMainCat2.this, listWithoutDuplicates);
        adapter.SetClickListener(this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(SelectMainCat2.this));
        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(SelectMainCat2.this, R.drawable.line), false, false));

        CustomTextviews dialog_title_text = (CustomTextviews) dialog_title.findViewById(R.id.dialog_title_text);
        dialog_title_text.setText(R.string.filter_categories);

        CustomTextviews cross_icon = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);

        dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        builder.setView(view);
        // The dialog is stored in a field because FILTER_CATS and ItemClicked dismiss it later.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        cross_icon.setOnClickListener(v -> dialog.dismiss());

        if (dialog != null)
            if (!dialog.isShowing())
                dialog.show();
    }

    /**
     * Posts the "writeMainCatJson" action with the stored user id; CallAddr reports back through
     * getWebResponse with type MAIN_CAT_LIST.
     */
    public void getCatList() {
        params = new FormBody.Builder();
        params.add("action", "writeMainCatJson");
        params.add("user_id", SharedPrefManager.getPrefVal(SelectMainCat2.this, "user_id"));
        catList = new CallAddr(SelectMainCat2.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, SelectMainCat2.this);
        // Hides the page and shows the loading indicator until the response arrives;
        // getWebResponse makes the container visible again.
        container.setVisibility(View.GONE);
        CommonUtilities.showLoading(SelectMainCat2.this, null, false);
        catList.execute();
    }

    /**
     * Inflates the menu and restyles the SearchView's internal parts by their support-library ids,
     * then routes typing to onQueryTextChange.
     */
    void getSearchBackgroundWork() {
        getMenuInflater().inflate(R.menu.menu_select_cat, menu);

        searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        EditText search_edit = (EditText) searchView.findViewById(R.id.search_src_text);
        search_edit.setTextColor(ContextCompat.getColor(this, R.color.white));
        search_edit.setHintTextColor(Color.parseColor("#dddddd"));
        search_edit.setHint("Search..");

        View v = searchView.findViewById(R.id.search_plate);
        v.setBackgroundResource(R.drawable.search_edittext);

        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.search_close_icon);

        ImageView collapseButton = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        collapseButton.setImageResource(R.drawable.searchicon);

        // A very large maximum width lets the expanded search field stretch across the toolbar.
        searchView.setMaxWidth(10000);

        searchView.setOnQueryTextListener(this);

        // Returning false keeps the SearchView's own close behaviour of clearing and collapsing
        // the field.
        searchView.setOnCloseListener(() -> false);

        searchView.setOnSearchClickListener(view ->
        {
        });
    }

    /**
     * Filters against mModels, which ItemClicked may already have narrowed to one parent category,
     * so search works inside the current filter.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returns false while nothing is loaded, since there is no adapter to animate yet.
        if (mModels == null)
            return false;

        if (mModels.size() == 0) {
            return false;
        } else {
            // The text is trimmed before matching and before it is stored, so a query of only
            // spaces becomes empty and restores the full list.
            final List<SelectMainCatSingleHandler> filteredModelList = filter(mModels, newText.trim());
            Query = newText.trim();
            mAdapter.animateTo(filteredModelList);
            cats.scrollToPosition(0);
            // Remembered so that Selected and UnSelected can translate a position in the filtered
            // list back to a row in finallist.
            newPresentList = filteredModelList;
            return true;
        }

    }

    /**
     * Case-insensitive substring match on the category name; for example the query "Bank"
     * lowercases to "bank" and keeps "Banking Exams" but not "SSC".
     */
    private List<SelectMainCatSingleHandler> filter(final List<SelectMainCatSingleHandler> SelectMainCatModel, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<SelectMainCatSingleHandler> filteredModelList = new ArrayList<>();
        for (final SelectMainCatSingleHandler model : SelectMainCatModel) {
            final String text = model.getCat_name().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Loads categories from the local table and marks those the user has already saved; it is also
     * called at the end of getFilledData after a server load.
     */
    private void setCatsfromDb() {
        // Two separate calls, so mModels and mainList are separate lists; marking a status in
        // mModels does not touch the rows shown in the filter dialog.
        mModels = dbHelper.getCategoriesSingle();
        mainList = dbHelper.getCategoriesSingle();

        // Saved categories are matched to rows by id, ignoring case; each match sets status "Y"
        // and adds one to the counter. If two saved categories match, the count button shows "2".
        List<CategoriesHandler> catlist = CommonUtilities.getUserSelectedCategories();
        if (catlist != null) {
            int index = 0;
            for (int i = 0; i < mModels.size(); i++) {
                for (int j = 0; j < catlist.size(); j++) {
                    if (mModels.get(i).getId().equalsIgnoreCase(catlist.get(j).getCat_id())) {
                        index++;
                        mModels.get(i).setStatus("Y");
                    }

                }
            }
            btn_cats.setText(MessageFormat.format("{0}", index));
        }

        // finallist and mModels become the same list, so status changes made through finallist in
        // Selected are seen by checkToShow and submit, which read mModels.
        finallist = mModels;
        mAdapter = new SelectCatAdapter(SelectMainCat2.this, mModels);
        mAdapter.setClickListener(this);
        cats.setAdapter(mAdapter);
    }

    /**
     * The receiver is registered only while the activity is in the foreground and is removed again
     * in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action is the same text that onReceive compares against, so only broadcasts
        // sent with that action reach this activity.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and only logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Responds to the no-network broadcast in two ways, depending on whether any categories are
     * already on screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With a list already shown, only a notice is attached to the page. With nothing
                // loaded, the loader and list are hidden and the no_network image is shown;
                // tapping that image calls getCatList again.
                if (mModels.size() > 0) {
                    CommonUtilities.noNetwork(common_recycler_view);
                } else {
                    CommonUtilities.hideLoading();
                    cats.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            }


        }
    };

    /**
     * Entry point for every CallAddr response; the container and loader are reset first so the
     * page is usable whichever branch runs.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        container.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty result shows a generic error and leaves the lists unchanged.
        if (result.isEmpty()) {
            CommonUtilities.showSnack(common_recycler_view,"An error occurred! Please try again.");
        } else {
            switch (service_type) {
                case MAIN_CAT_LIST:
                    try {
                        // getFilledData stores the rows in the database and also runs
                        // setCatsfromDb, which builds an adapter; the returned list then replaces
                        // mModels, and the adapter is built again below from the fresh rows.
                        mModels = getFilledData(result);
                        // mainList comes from the database, which getFilledData has just filled,
                        // so the filter dialog sees the newly downloaded parents.
                        mainList = dbHelper.getCategoriesSingle();
                        List<CategoriesHandler> catlist = CommonUtilities.getUserSelectedCategories();
                        if (catlist != null) {
                            int index = 0;
                            for (int i = 0; i < mModels.size(); i++) {
                                for (int j = 0; j < catlist.size(); j++) {
                                    if (mModels.get(i).getId().equalsIgnoreCase(catlist.get(j).getCat_id())) {
                                        index++;
                                        mModels.get(i).setStatus("Y");
                                    }

                                }
                            }
                            btn_cats.setText(MessageFormat.format("{0}", index));
                        }

                        finallist = mModels;
                        mAdapter = new SelectCatAdapter(SelectMainCat2.this, finallist);
                        mAdapter.setClickListener(this);
                        cats.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Handles the result of saving the chosen categories: success 0 shows the server
                // message in a dialog; otherwise the profile values and the first two categories
                // are written to preferences.
                case ADD_MAINCAT:
                    try {
                        JSONObject mainObj = new JSONObject(result);
                        if (mainObj.getInt("success") == 0) {
                            CommonUtilities.showDialog(this,"",mainObj.getString("message"));
                        } else {
                            SharedPrefManager.setIntPrefVal(SelectMainCat2.this, "show_refer", mainObj.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(SelectMainCat2.this, "image", mainObj.getString("image"));
                            SharedPrefManager.setPrefVal(SelectMainCat2.this, "description", mainObj.getString("description"));

                            JSONArray jsonArray = mainObj.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only indexes 0 and 1 are stored, as cat1_ and cat2_ keys; any
                                // later array entries are read but ignored.
                                if (i == 0) {
                                    SharedPrefManager.setPrefVal(this, "cat1_id", jsonObject.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(this, "cat1_name", jsonObject.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(this, "cat1_show_gk", jsonObject.getInt("cat_show_gk"));
                                    SharedPrefManager.setIntPrefVal(this, "cat1_show_exam_notification", jsonObject.getInt("cat_show_alert"));
                                    SharedPrefManager.setPrefVal(this, "cat1_show_tg", jsonObject.getString("show_tg"));
                                    if (jsonObject.has("class_name"))
                                        SharedPrefManager.setPrefVal(SelectMainCat2.this, "cat1_class_id", jsonObject.getString("class_name"));
                                    else
                                        SharedPrefManager.setPrefVal(SelectMainCat2.this, "cat1_class_id", "na");
                                }
                                if (i == 1) {
                                    // cat2_id is written only when the server sends a non-empty
                                    // id, so an empty id leaves any earlier stored cat2_id in
                                    // place.
                                    if (!jsonObject.getString("cat_id").equals("")) {
                                        SharedPrefManager.setPrefVal(this, "cat2_id", jsonObject.getString("cat_id"));
                                    }
                                    SharedPrefManager.setPrefVal(this, "cat2_name", jsonObject.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(this, "cat2_show_gk", jsonObject.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(this, "cat2_show_tg", jsonObject.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(this, "cat2_show_exam_notification", jsonObject.getInt("cat_show_alert"));
                                    if (jsonObject.has("class_name"))
                                        SharedPrefManager.setPrefVal(SelectMainCat2.this, "cat2_class_id", jsonObject.getString("class_name"));
                                    else
                                        SharedPrefManager.setPrefVal(SelectMainCat2.this, "cat2_class_id", "na");
                                }


                            }
                            CommonUtilities.showToast(SelectMainCat2.this, mainObj.getString("message"));


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON failures are reported with the request parameters and the raw
                        // result; other exceptions are only logged.
                        CommonUtilities.sendErrorReport(this, service_type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Replaces the list with the server's filtered categories; this relies on
                // filterDialog having set dialog and dialog_parent first.
                case FILTER_CATS:
                    dialog.dismiss();
                    dialog_parent.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    // Clearing mModels also empties finallist when the two point at the same list,
                    // so the lists stay empty if parsing fails.
                    mModels.clear();
                    try {

                        JSONObject mainObj = new JSONObject(result);
                        if (mainObj.getInt("success") == 0) {
                            CommonUtilities.showSnack(common_recycler_view,mainObj.getString("message"));
                            container.setVisibility(View.GONE);
                        } else {
                            JSONArray jsonArray = mainObj.getJSONArray("categories");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SelectMainCatSingleHandler handler = new SelectMainCatSingleHandler();

                                if (jsonObject.has("id"))
                                    handler.setId(jsonObject.getString("id"));
                                if (jsonObject.has("name"))
                                    handler.setCat_name(jsonObject.getString("name"));
                                // Fresh rows start unselected, so any earlier "Y" marks are lost
                                // after this result.
                                handler.setStatus("N");
                                mModels.add(handler);
                            }
                            finallist = mModels;
                            mAdapter = new SelectCatAdapter(SelectMainCat2.this, mModels);
                            mAdapter.setClickListener(this);
                            cats.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        // On a parse failure the error is shown and the page container is hidden,
                        // leaving the toolbar usable.
                        CommonUtilities.showSnack(common_recycler_view,"An error occurred! Please try again.");
                        CommonUtilities.sendErrorReport(SelectMainCat2.this, service_type, params, result, e);
                        container.setVisibility(View.GONE);
                    } catch (Exception e) {
                        CommonUtilities.showSnack(common_recycler_view,"An error occurred! Please try again.");
                        container.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Parses the "categories" array into two objects per row: crs goes into the returned list and
     * crs1 into finallist, so the two lists never share row objects.
     */
    public List<SelectMainCatSingleHandler> getFilledData(String result) {
        list = new ArrayList<>();
        try {
            JSONObject jsonObject1 = new JSONObject(result);
            JSONArray jsonArray = jsonObject1.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ob = jsonArray.getJSONObject(i);
                // values collects the database columns for this row before it is inserted into
                // All_Cat_table.
                ContentValues values = new ContentValues();
                SelectMainCatSingleHandler crs = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler crs1 = new SelectMainCatSingleHandler();
                if (ob.has("id")) {
                    values.put("cat_id", ob.getString("id"));
                    crs.setId(ob.getString("id"));
                    crs1.setId(ob.getString("id"));

                }
                if (ob.has("name")) {
                    values.put("cat_name", ob.getString("name"));
                    crs.setCat_name(ob.getString("name"));
                    crs1.setCat_name(ob.getString("name"));
                }
                // Unlike id and name, these keys are read without a has() check; a missing pid or
                // pcat_name throws JSONException, which ends the loop, shows the error snack and
                // returns the rows parsed so far without calling setCatsfromDb.
                values.put("pid", ob.getString("pid"));
                values.put("pcat_name", ob.getString("pcat_name"));
                crs.setStatus("N");
                crs1.setStatus("N");
                // The model fields fall back to an empty string when a key is absent.
                crs.setPid(ob.has("pid") ? ob.getString("pid") : "");
                crs1.setPid(ob.has("pid") ? ob.getString("pid") : "");
                crs.setPcat_name(ob.has("pcat_name") ? ob.getString("pcat_name") : "");
                crs1.setPcat_name(ob.has("pcat_name") ? ob.getString("pcat_name") : "");

                list.add(crs);

                dbHelper.insertContentVals("All_Cat_table", values);
                // Inserts at index i, so rows land at the front of finallist in server order,
                // ahead of anything already in it.
                finallist.add(i, crs1);
            }
            // Runs after all rows are inserted, so the database read inside sees the complete set.
            setCatsfromDb();


        } catch (JSONException je) {
            je.printStackTrace();
            CommonUtilities.showSnack(common_recycler_view,"An error occurred! Please try again.");
        }
        return list;
    }

    /**
     * Marks the tapped category as chosen, but only when no row in finallist is marked yet.
     */
    @Override
    public void Selected(View view, int position) {

        // Ignores taps before any list is loaded or with a position past the end of finallist.
        if (finallist != null) {
            if (finallist.size() > 0) {
                if ((position) < finallist.size()) {   /*code to check the item click of recyclerview of adapter */

                    int counter = 0;
                    for (int i = 0; i < finallist.size(); i++) {
                        if (finallist.get(i).getStatus().equalsIgnoreCase("Y"))
                            counter++;

                    }
                    // A count of 1 or more (the saved selection can mark two) means a category is
                    // already marked, so any further selection is refused.
                    if (counter >= 1) {
                        CommonUtilities.showToast(SelectMainCat2.this, "Select max 1 category");
                        return;
                    }
                    // Without a query the position indexes finallist directly. With a query it
                    // indexes newPresentList, and the row is found in finallist by id; for
                    // example, position 0 in a filtered list of ["SSC"] marks the finallist row
                    // whose id equals SSC's id.
                    if(Query.isEmpty()) {
                        finallist.get(position).setStatus("Y");
                    }else
                    {
                        for (int i=0;i<finallist.size();i++)
                        {
                            if(finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId()))
                            {
                                finallist.get(i).setStatus("Y");
                            }
                        }
                    }
                    // The full redraw refreshes every row's state, then checkToShow updates the
                    // chips and the count button.
                    mAdapter.notifyDataSetChanged();
                    checkToShow();
                }

            }

        }

    }

    /**
     * Mirror of Selected that sets status "N", using the same position mapping, with no limit on
     * how many rows it clears.
     */
    @Override
    public void UnSelected(View view, int position) {

        if(Query.isEmpty()) {
            finallist.get(position).setStatus("N");
        }else
        {
            // Every finallist row whose id matches the tapped filtered row is cleared.
            for (int i=0;i<finallist.size();i++)
            {
                if(finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId()))
                {
                    finallist.get(i).setStatus("N");
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        checkToShow();
    }


    /**
     * Counts marked rows in mModels and fills the two name chips. For example, with "Y" at indices
     * 3 and 7, tv1 gets row 3's name, tv2 gets row 7's name and the button reads "2".
     */
    public void checkToShow() {
        int counter = 0;
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {/*code check status*/
                counter++;
                // The first match shows only the first chip and hides the separator and second
                // chip, so a previous second chip is cleared when only one row remains marked.
                if (counter == 1) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.GONE);
                    tv2Line.setVisibility(View.GONE);
                    tv1.setText(mModels.get(i).getCat_name());
                } else if (counter == 2) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.VISIBLE);
                    tv2Line.setVisibility(View.VISIBLE);
                    tv2.setText(mModels.get(i).getCat_name());
                }
            }
        }
        // With nothing marked the whole chip area is hidden; otherwise its visibility is left to
        // the btn_cats toggle.
        if (counter == 0) {
            tvContainer.setVisibility(View.GONE);

        }
        btn_cats.setText(MessageFormat.format("{0}", counter));
    }

    /**
     * Submitting does nothing extra, because filtering already happens as the user types.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * One handler for retry, the two chip close icons, the count button and submit; submit is
     * checked separately after the else-if chain.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.no_network)
        {
            getCatList();
        }
        else if (view.getId() == R.id.cross1) {
            // The chip is matched back to rows by its displayed name, ignoring case, so every row
            // with that name is unmarked.
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getCat_name().equalsIgnoreCase(tv1.getText().toString())) {
                    mModels.get(i).setStatus("N");
                    tv1Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
            checkToShow();
        } else if (view.getId() == R.id.cross2) {
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getCat_name().equalsIgnoreCase(tv2.getText().toString())) {
                    mModels.get(i).setStatus("N");
                    tv2Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
            checkToShow();

        } else if (view.getId() == R.id.btn_cats) {
            // Toggles the chip area; hiding it also hides both chips and the separator before
            // checkToShow recomputes the count.
            if (tvContainer.getVisibility() == View.GONE)
                tvContainer.setVisibility(View.VISIBLE);
            else {
                tvContainer.setVisibility(View.GONE);
                tv1Line.setVisibility(View.GONE);
                viewId.setVisibility(View.GONE);
                tv2Line.setVisibility(View.GONE);
            }
            checkToShow();
        }

        if (view.getId() == R.id.submit) {
            // Returns the first marked row in mModels order as "main_cat_id" and "main_cat_name"
            // with RESULT_OK and closes; if nothing is marked, the activity stays open.
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                    Intent intent = new Intent();
                    CommonUtilities._Log(CommonUtilities.logs.e, "smc2", "id=" + mModels.get(i).getId() + "|" + mModels.get(i).getCat_name());
                    intent.putExtra("main_cat_id", mModels.get(i).getId());
                    intent.putExtra("main_cat_name", mModels.get(i).getCat_name());
                    setResult(RESULT_OK, intent);

                    this.finish();
                    break;
                }
            }
        }
    }

    /**
     * Called from the filter dialog; pid "-1" is the "All" entry added in filterDialog and reloads
     * every category, while any other pid loads only that parent's categories from the database.
     */
    @Override
    public void ItemClicked(String pid, String pcatname) {
        CommonUtilities.hideKeyboard(this);
        dialog.dismiss();
        // Clearing here empties the old list object, which finallist may also reference, before
        // both fields are pointed at the new one.
        mModels.clear();
        if (pid.equals("-1")) {
            mModels = dbHelper.getCategoriesSingle();
        } else {
            mModels = dbHelper.getFilteredCats(pid);
        }

        // The search text is not applied again, so the new adapter shows the whole filtered set
        // until the user types.
        finallist = mModels;
        mAdapter = new SelectCatAdapter( this, mModels);
        mAdapter.setClickListener(this);
        cats.setAdapter(mAdapter);

    }
}

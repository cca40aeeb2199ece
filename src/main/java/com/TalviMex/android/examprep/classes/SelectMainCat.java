/*
 * Lets the user pick up to two exam categories and saves that choice to the server. The category
 * list is loaded either from the local All_Cat_table or from the categories web service, whose
 * reply is written into that table before the list is shown. A RecyclerView of
 * SelectMainCatSingleHandler rows carries each row's selection as the status string "Y" or "N".
 * The search box, the parent-category filter dialog and the two-chip summary bar all read and
 * change those same objects. Submit posts the chosen ids, and a successful reply stores the two
 * categories in preferences and opens the Dashboard.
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
import android.os.Bundle;
import android.util.Log;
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

import com.TalviMex.android.examprep.Dashboard;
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
import com.TalviMex.android.examprep.network.NetworkStatus;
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

public class SelectMainCat extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, SelectCatAdapter.ClickListener, View.OnClickListener, CatFilterAdapter.ClickListener {

    /**
     * Request object for the category list, kept so that getCatList can start it after setting up
     * the loading state.
     */
    CallAddr catList;
    /**
     * mModels holds the rows currently shown, and finallist is usually set to the same list
     * object, so a status set through one is seen through the other. mainList feeds the
     * parent-category filter dialog, and newPresentList holds the search-filtered rows that
     * adapter positions point into while a query is active.
     */
    private List<SelectMainCatSingleHandler> mModels, mainList, finallist, newPresentList;
    Button submit, btn_cats;
    RecyclerView cats;
    AlertDialog dialog;
    List<FilterModel> filterList;
    FilterModel filterModel;
    RelativeLayout container, common_recycler_view, dialog_parent;
    ImageView no_network, cross1, cross2;
    private SelectCatAdapter mAdapter;
    LinearLayout tvContainer;
    LinearLayout tv1Line, tv2Line;
    TextView tv1, tv2;
    boolean first_time = false;
    View viewId;
    private FormBody.Builder params;
    DBHelper dbHelper;
    /**
     * Trimmed current search text. An empty value tells Selected and UnSelected that adapter
     * positions index finallist directly.
     */
    String Query = "";
    Menu menu;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cat_page);
        no_network=findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        container = findViewById(R.id.container);
        common_recycler_view = findViewById(R.id.select_catpage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        final ActionBar actionBarref = getSupportActionBar();
        actionBarref.setTitle("Select Categories");
        try {
            // getExtras() returns null when the activity was started without extras, so the
            // resulting exception is caught and first_time stays false.
            first_time = getIntent().getExtras().getBoolean("first_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        dbHelper = CommonUtilities.getDBObject(this);
        /*Query for app update and add catlist to db*/
        if (dbHelper.getFullCount("All_Cat_table", null) == 0) {
            getCatList();
        } else {
            if (SharedPrefManager.getPrefVal(this, "update_cats_in_db").equals("yes"))
                getCatList();
            else
                setCatsfromDb();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // The search view lives in the options menu, so it can only be styled and wired up once
        // the menu exists.
        getSearchBackgroundWork();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home action is consumed without doing anything.
        if (id == android.R.id.home) {

            return true;
        } else if (id == R.id.action_filter) {
            // Any filter dialog that is still open is dismissed before a new one is built, so two
            // never stack.
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            filterDialog();
        }
        return true;
    }

    void filterDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(SelectMainCat.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View iconDialog = inflater.inflate(R.layout.dialog_filter_cat, null);
        View dialog_title = iconDialog.findViewById(R.id.dialog_view_title);
        dialog_parent = (RelativeLayout) iconDialog.findViewById(R.id.dialog_parent);
        RecyclerView recycler = (RecyclerView) iconDialog.findViewById(R.id.mRecycler);
        filterList = new ArrayList<>();


        // Builds one filter entry per row of mainList from its parent id and parent name, so many
        // child rows share the same parent values.
        for (int i = 0; i < mainList.size(); i++) {
            filterModel = new FilterModel();
            filterModel.setP_cat_name(mainList.get(i).getPcat_name());
            filterModel.setP_id(mainList.get(i).getPid());
            filterList.add(filterModel);
        }

        filterModel = new FilterModel();
        filterModel.setP_cat_name("All");
        filterModel.setP_id("-1");
        // The "All" entry with id "-1" goes first; ItemClicked treats that id as a request to
        // reload every category.
        filterList.add(0, filterModel);
        // LinkedHashSet keeps first-seen order while dropping entries that FilterModel's equals
        // and hashCode treat as equal, so "All" stays at the top.
        LinkedHashSet<FilterModel> hashSet = new LinkedHashSet<>(filterList);
        ArrayList<FilterModel> removedDuplicates = new ArrayList<>(hashSet);

        CatFilterAdapter mAdapter = new CatFilterAdapter(SelectMainCat.this, removedDuplicates);
        mAdapter.SetClickListener(SelectMainCat.this);
        recycler.setAdapter(mAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this,
                R.drawable.line), false, false));

        CustomTextviews dialog_title_text = (CustomTextviews) dialog_title.findViewById(R.id.dialog_title_text);
        dialog_title_text.setText(R.string.filter_categories);
        CustomTextviews dialog_icon = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);
        dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        dialog_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        alert.setView(iconDialog);
        dialog = alert.create();
        // Only the cross icon or a category pick (ItemClicked) closes the dialog, because touches
        // outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog_icon.setOnClickListener(view -> dialog.dismiss());
        if (dialog != null) {
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Posts action and user_id to the categories endpoint and passes this activity as the result
     * listener, so the reply is handled in getWebResponse under MAIN_CAT_LIST. The list container
     * is hidden behind a loading indicator until that reply arrives.
     */
    public void getCatList() {
        params = new FormBody.Builder();
        params.add("action", "writeMainCatJson");
        params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        catList = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, SelectMainCat.this);
        container.setVisibility(View.GONE);
        CommonUtilities.showLoading(this, null, false);
        catList.execute();
    }

    /**
     * Inflates the menu and reaches into the AppCompat SearchView's inner views by their framework
     * ids to restyle the text, hint, background and icons.
     */
    void getSearchBackgroundWork() {
        getMenuInflater().inflate(R.menu.menu_select_cat, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        //here is the search
        EditText textView = (EditText) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        textView.setHintTextColor(Color.parseColor("#dddddd"));
        textView.setHint("Search..");
        LinearLayout search_edit_frame = searchView.findViewById(R.id.search_plate);
        search_edit_frame.setBackgroundResource(R.drawable.search_edittext);
        ImageView iconSearch = searchView.findViewById(R.id.search_button);
        iconSearch.setImageResource(R.drawable.searchicon);
        ImageView iconClose = searchView.findViewById(R.id.search_close_btn);
        iconClose.setImageResource(R.drawable.search_close_icon);
        ImageView iconSearch1 = searchView.findViewById(R.id.search_mag_icon);
        iconSearch1.setImageResource(R.drawable.searchicon);

        // A very large max width lets the expanded search field take the whole toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        // Returning false lets SearchView run its default close handling.
        searchView.setOnCloseListener(() -> false);

        searchView.setOnSearchClickListener(view -> {
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Before any list has loaded there is nothing to filter, and mAdapter may not exist yet.
        if (mModels == null || mModels.size() == 0) {
            return false;
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "LIST", "" + mModels.size());
        final List<SelectMainCatSingleHandler> filteredModelList = filter(mModels, query.trim());
        // The trimmed query is stored because Selected and UnSelected must know whether positions
        // refer to the filtered list.
        Query = query.trim();

        // animateTo replaces the adapter's visible rows with the filtered ones, and newPresentList
        // records them so a click position can be mapped back to a category id.
        mAdapter.animateTo(filteredModelList);
        cats.scrollToPosition(0);
        newPresentList = filteredModelList;

        return true;
    }

    /**
     * Case-insensitive substring match on the category name. For example, "bank" matches "SBI Bank
     * PO", and an empty query matches every row because contains("") is true.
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
     * Rebuilds the list from the database and marks rows that are already among the user's saved
     * categories. mModels and mainList come from two separate database reads.
     */
    private void setCatsfromDb() {
        mModels = dbHelper.getCategoriesSingle();
        mainList = dbHelper.getCategoriesSingle();
        List<CategoriesHandler> selectedCats = CommonUtilities.getUserSelectedCategories();
        if (selectedCats != null) {
            int count = 0;
            for (int i = 0; i < mModels.size(); i++) {
                for (int j = 0; j < selectedCats.size(); j++) {
                    CategoriesHandler categoriesHandler = selectedCats.get(j);
                    // Ids are compared ignoring case. Each match sets the row to "Y" and is
                    // counted, so two saved categories make the button read "2".
                    if (mModels.get(i).getId().equalsIgnoreCase(categoriesHandler.getCat_id())) {
                        count++;
                        mModels.get(i).setStatus("Y");
                    }
                }
            }
            btn_cats.setText(MessageFormat.format("{0}", count));
        }
        // finallist is pointed at the same list as mModels so that selection changes in Selected
        // and UnSelected show up in the list the adapter draws.
        finallist = mModels;
        mAdapter = new SelectCatAdapter(SelectMainCat.this, mModels);
        mAdapter.setClickListener(SelectMainCat.this);
        cats.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens for a broadcast whose action is this message text. It is registered
        // only while the activity is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws, so the call is guarded.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With rows already on screen only a no-network notice is shown over the list. With
            // nothing loaded the list is replaced by the no_network image, whose click retries
            // getCatList.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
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

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // The container and loading state are restored on every reply, before its type or content
        // is checked.
        container.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();

        if (response.isEmpty()) {
            CommonUtilities.showSnack(common_recycler_view, "An error occurred! Please try again.");
        } else {
            switch (type) {
                case MAIN_CAT_LIST: {
                    try {
                        // getFilledData also writes the rows into All_Cat_table and calls
                        // setCatsfromDb, but its own returned list then replaces mModels. mainList
                        // is reread from the freshly filled table.
                        mModels = getFilledData(response);
                        mainList = dbHelper.getCategoriesSingle();
                        List<CategoriesHandler> selectedCats = CommonUtilities.getUserSelectedCategories();
                        if (selectedCats != null) {
                            int count = 0;
                            for (int i = 0; i < mModels.size(); i++) {
                                for (int j = 0; j < selectedCats.size(); j++) {
                                    CategoriesHandler categoriesHandler = selectedCats.get(j);
                                    if (mModels.get(i).getId().equalsIgnoreCase(categoriesHandler.getCat_id())) {
                                        count++;
                                        mModels.get(i).setStatus("Y");
                                    }
                                }
                            }
                            btn_cats.setText(MessageFormat.format("{0}", count));
                        }
                        // The adapter is rebuilt on finallist, which now refers to the same list
                        // as mModels, so statuses set here and in the click handlers stay in step.
                        finallist = mModels;
                        mAdapter = new SelectCatAdapter(SelectMainCat.this, finallist);
                        mAdapter.setClickListener(SelectMainCat.this);
                        cats.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case ADD_MAINCAT: {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // A success value of 0 means the server rejected the selection, and its
                        // message is shown in a dialog without changing any stored state.
                        if (jobj.getInt("success") == 0) {
                            CommonUtilities.showDialog(SelectMainCat.this, "", jobj.getString("message"));
                        } else {
                            SharedPrefManager.setIntPrefVal(this, "show_refer", jobj.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(this, "image", jobj.getString("image"));
                            SharedPrefManager.setPrefVal(this, "description", jobj.getString("description"));

                            // Only the first two array entries are stored, as cat1_* and cat2_*.
                            // Any later entries are read but ignored.
                            JSONArray jArray = jobj.getJSONArray("categories");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object11 = jArray.getJSONObject(i);
                                if (i == 0) {
                                    SharedPrefManager.setPrefVal(this, "cat1_id", object11.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(this, "cat1_name", object11.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(this, "cat1_show_gk", object11.getInt("cat_show_gk"));
                                    SharedPrefManager.setIntPrefVal(this, "cat1_show_exam_notification", object11.getInt("cat_show_alert"));
                                    SharedPrefManager.setPrefVal(this, "cat1_show_tg", object11.getString("show_tg"));
                                    if (object11.has("class_name")) {
                                        SharedPrefManager.setPrefVal(this, "cat1_class_id", object11.getString("class_name"));
                                    } else {
                                        // A missing class_name is stored as "na" so the key always
                                        // has a value.
                                        SharedPrefManager.setPrefVal(this, "cat1_class_id", "na");
                                    }
                                }
                                if (i == 1) {
                                    // An empty cat_id for the second entry leaves any earlier
                                    // cat2_id preference untouched, while the name and flags are
                                    // still overwritten.
                                    if (!object11.getString("cat_id").equals("")) {
                                        SharedPrefManager.setPrefVal(this, "cat2_id", object11.getString("cat_id"));
                                    }
                                    SharedPrefManager.setPrefVal(this, "cat2_name", object11.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(this, "cat2_show_gk", object11.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(this, "cat2_show_tg", object11.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(this, "cat2_show_exam_notification", object11.getInt("cat_show_alert"));
                                    if (object11.has("class_name")) {
                                        SharedPrefManager.setPrefVal(this, "cat2_class_id", object11.getString("class_name"));
                                    } else {
                                        SharedPrefManager.setPrefVal(this, "cat2_class_id", "na");
                                    }
                                }
                            }

                            CommonUtilities.showToast(SelectMainCat.this, jobj.getString("message"));
                            //Open the dashborad
                            if (first_time) {
                                Intent intent = new Intent(SelectMainCat.this, Dashboard.class);
                                //Clear activities on top and start new task
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The Dashboard receives first_time true only when this screen was
                                // opened for the first time and the server returned show_refer
                                // equal to 1.
                                intent.putExtra("first_time", SharedPrefManager.getIntPrefVal(this, "show_refer") == 1);
                                startActivity(intent);
                                // finish() and the clear-top flags together take this screen off
                                // the back stack, so Back from the Dashboard does not return here.
                                finish();
                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            } else {
                                Intent intent = new Intent(SelectMainCat.this, Dashboard.class);
                                //Clear activities on top and start new task
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("first_time", false);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case FILTER_CATS: {
                    // The filter dialog is dismissed and the current rows are cleared before the
                    // reply is parsed, so a failed parse leaves an empty list with the container
                    // hidden.
                    dialog.dismiss();
                    dialog_parent.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    mModels.clear();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            CommonUtilities.showSnack(common_recycler_view, object.getString("message"));
                            container.setVisibility(View.GONE);
                        } else {
                            JSONArray mjArray = object.getJSONArray("categories");
                            for (int i = 0; i < mjArray.length(); i++) {
                                JSONObject mobj = mjArray.getJSONObject(i);
                                // Rows from this reply start unselected ("N") and carry only id
                                // and name, with no parent fields.
                                SelectMainCatSingleHandler mhandler = new SelectMainCatSingleHandler();
                                if (mobj.has("id"))
                                    mhandler.setId(mobj.getString("id"));
                                if (mobj.has("name"))
                                    mhandler.setCat_name(mobj.getString("name"));
                                mhandler.setStatus("N");
                                mModels.add(mhandler);
                            }
                            finallist = mModels;
                            mAdapter = new SelectCatAdapter(SelectMainCat.this, mModels);
                            mAdapter.setClickListener(SelectMainCat.this);
                            cats.setAdapter(mAdapter);
                        }
                    } catch (JSONException e) {
                        CommonUtilities.showSnack(common_recycler_view, "An error occurred! Please try again.");
                        CommonUtilities.sendErrorReport(this, type, params, response, e);
                        container.setVisibility(View.GONE);
                    } catch (Exception e) {
                        CommonUtilities.showSnack(common_recycler_view, "An error occurred! Please try again.");
                        container.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Parses the categories array and inserts each row into All_Cat_table as cat_id, cat_name, pid
     * and pcat_name. It returns one list of handlers and puts a second, separate handler for each
     * row at index i of finallist, then reloads from the database via setCatsfromDb.
     */
    public List<SelectMainCatSingleHandler> getFilledData(String response) {
        List<SelectMainCatSingleHandler> data = new ArrayList<>();
        JSONObject object;
        JSONArray jArray;
        try {
            object = new JSONObject(response);
            jArray = object.getJSONArray("categories");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject mobj = jArray.getJSONObject(i);
                ContentValues values = new ContentValues();
                SelectMainCatSingleHandler mhandler = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler newHandler = new SelectMainCatSingleHandler();
                if (mobj.has("id")) {
                    values.put("cat_id", mobj.getString("id"));
                    mhandler.setId(mobj.getString("id"));
                    newHandler.setId(mobj.getString("id"));
                }

                if (mobj.has("name")) {
                    values.put("cat_name", mobj.getString("name"));
                    mhandler.setCat_name(mobj.getString("name"));
                    newHandler.setCat_name(mobj.getString("name"));
                }

                // getString throws JSONException when pid or pcat_name is missing. The catch then
                // ends the loop, so later rows are skipped, setCatsfromDb is not called, and only
                // the rows parsed so far are returned.
                values.put("pid", mobj.getString("pid"));
                values.put("pcat_name", mobj.getString("pcat_name"));
                mhandler.setStatus("N");
                newHandler.setStatus("N");
                mhandler.setPid(mobj.has("pid") ? mobj.getString("pid") : "");
                newHandler.setPid(mobj.has("pid") ? mobj.getString("pid") : "");
                mhandler.setPcat_name(mobj.has("pcat_name") ? mobj.getString("pcat_name") : "");
                newHandler.setPcat_name(mobj.has("pcat_name") ? mobj.getString("pcat_name") : "");
                data.add(mhandler);
                // Rows are inserted one by one as they are parsed, so the table already holds them
                // when setCatsfromDb reads it back.
                dbHelper.insertContentVals("All_Cat_table", values);
                finallist.add(i, newHandler);
            }
            setCatsfromDb();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void Selected(View itemView, int position) {
        Log.e("Avery", "Selected: ");
        // Guards against an empty list or a position past its end before any status is read.
        if (finallist != null && finallist.size() > 0 && position < finallist.size()) {
            int count = 0;
            for (int i = 0; i < finallist.size(); i++) {
                if (finallist.get(i).getStatus().equalsIgnoreCase("Y")) {
                    count++;
                }
            }
            // At most two categories may be "Y". With two already chosen, a third tap shows a
            // toast and changes nothing.
            if (count == 2) {
                CommonUtilities.showToast(SelectMainCat.this, "Select max 2 categories");
            } else {
                // Without a query, the adapter position indexes finallist directly. With a query,
                // the position indexes newPresentList, so the row is found again in finallist by
                // id. For example, position 0 in the results for "ssc" marks whichever full-list
                // row shares that row's id.
                if (Query.isEmpty()) {
                    Log.e("Avery", "Selected: is empty" + Query.isEmpty());
                    finallist.get(position).setStatus("Y");
                } else {
                    for (int i = 0; i < finallist.size(); i++) {
                        if (finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(position).getId())) {
                            finallist.get(i).setStatus("Y");
                        }
                    }
                }
                // The adapter is told that its data changed, and checkToShow updates the chips and
                // the count on btn_cats.
                mAdapter.notifyDataSetChanged();
                checkToShow();
            }
        }
    }

    @Override
    public void UnSelected(View itemView, int position) {
        Log.e("Avery", "UnSelected: ");
        // Uses the same mapping from position to row as Selected, but has no limit and no range
        // check.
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
        checkToShow();
    }

    /**
     * Walks mModels in order. The first "Y" row fills tv1 and the second fills tv2, so with rows 3
     * and 7 selected, tv1 shows row 3's name, tv2 shows row 7's and the button reads "2".
     */
    public void checkToShow() {
        int count = 0;
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                count++;
                if (count == 1) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.GONE);
                    tv2Line.setVisibility(View.GONE);
                    tv1.setText(mModels.get(i).getCat_name());
                } else if (count == 2) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.VISIBLE);
                    tv2Line.setVisibility(View.VISIBLE);
                    tv2.setText(mModels.get(i).getCat_name());
                }
            }
        }
        // With nothing selected the whole chip bar is hidden. Otherwise its visibility is left as
        // it was.
        if (count == 0)
            tvContainer.setVisibility(View.GONE);

        btn_cats.setText(MessageFormat.format("{0}", count));
    }


    @Override
    public void onClick(View view) {

        // Retrying after a network failure swaps the no_network image back for the list and
        // refetches the categories.
        if(view.getId()==R.id.no_network){
            no_network.setVisibility(View.GONE);
            cats.setVisibility(View.VISIBLE);
            getCatList();
        }

        if (view.getId() == R.id.cross1) {
            for (int i = 0; i < mModels.size(); i++) {
                // The chip is matched back to its row by comparing names ignoring case, so every
                // row with that name is cleared. checkToShow then rebuilds both chips from what is
                // still selected.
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
            // btn_cats toggles the chip bar. Hiding it also hides each chip line, and checkToShow
            // refreshes the chip texts and the count either way.
            if (tvContainer.getVisibility() == View.GONE) {
                tvContainer.setVisibility(View.VISIBLE);
            } else {
                tvContainer.setVisibility(View.GONE);
                tv1Line.setVisibility(View.GONE);
                viewId.setVisibility(View.GONE);
                tv2Line.setVisibility(View.GONE);
            }
            checkToShow();
        }

        if (view.getId() == R.id.submit) {
            // A first pass counts the selected rows. That count tells the second pass which id is
            // the last one, so it gets no trailing comma.
            int count = 0;
            for (int i = 0; i < mModels.size(); i++) {
                SelectMainCatSingleHandler prj = mModels.get(i);
                if (prj.getStatus().equalsIgnoreCase("Y")) {
                    count++;
                }
            }
            if (count == 0) {
                CommonUtilities.showToast(SelectMainCat.this, getString(R.string.select_atleast_one_cat));
            } else {
                if (NetworkStatus.getInstance(SelectMainCat.this).isConnectedToInternet()) {
                    StringBuilder selected_cats = new StringBuilder();
                    int selected_total_cats = 0;
                    for (int i = 0; i < mModels.size(); i++) {
                        SelectMainCatSingleHandler prj = mModels.get(i);
                        if (prj.getStatus().equalsIgnoreCase("Y")) {
                            selected_total_cats = selected_total_cats + 1;
                            // For example, with ids 12 and 40 selected, count is 2, so "12," is
                            // appended first and then "40", giving catids "12,40".
                            if (selected_total_cats == count) {
                                selected_cats.append(prj.getId());
                            } else {
                                selected_cats.append(prj.getId());
                                selected_cats.append(",");
                            }
                        }
                    }

                    params = new FormBody.Builder();
                    params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                    params.add("catids", selected_cats.toString());
                    // The reply comes back to getWebResponse as ADD_MAINCAT while the list is
                    // hidden behind a loading indicator.
                    new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/addcats", params, CommonUtilities.SERVICE_TYPE.ADD_MAINCAT, SelectMainCat.this).execute();
                    container.setVisibility(View.GONE);
                    CommonUtilities.showLoading(this, null, false);
                } else {
                    CommonUtilities.noNetwork(common_recycler_view);
                }
            }
        }
    }

    @Override
    public void ItemClicked(String id, String cat_name) {
        CommonUtilities.hideKeyboard(SelectMainCat.this);
        dialog.dismiss();
        mModels.clear();
        if (id.equals("-1")) {
            mModels = dbHelper.getCategoriesSingle();
        } else {
            mModels = dbHelper.getFilteredCats(id);
        }
        finallist = mModels;
        // The search state is reset and newPresentList and finallist are pointed at the new list,
        // so the next clicks map positions directly.
        Query = "";
        newPresentList = mModels;
        mAdapter = new SelectCatAdapter(SelectMainCat.this, mModels);
        mAdapter.setClickListener(SelectMainCat.this);
        cats.setAdapter(mAdapter);
    }
}

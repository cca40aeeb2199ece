/*
 * Shows a searchable list of plan groups, each carrying a category id, and opens the packs screen
 * for the group the user taps. At start it loads the groups from a local database table, clearing
 * that table when its saved timestamp is seven or more days old and fetching the groups from the
 * server when the table is empty. A server reply is written row by row into the same table,
 * stamped with the current time and then read back through setCatsfromDb, so the list always comes
 * from the database. Search text filters the shown list, and the Query and newPresentList fields
 * record which list a tapped position belongs to. A broadcast receiver that is registered in
 * onResume and removed in onPause swaps the content for a retry panel when no groups are loaded.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.PlansGroupAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.GroupsPriceHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public
class PlansAndPricing extends AppCompatActivity implements OnWebServiceResult, PlansGroupAdapter.ClickListener, SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * Last search text that matched at least one group; an empty value means taps index into
     * mModels rather than newPresentList.
     */
    private String         Query          = "";
    /**
     * Filtered list currently shown by the adapter, set only when a search has results.
     */
    List<GroupsPriceHandler>  newPresentList;
    SearchView searchView;
    int        pastVisiblesItems = 0, currentPage = 0, totalPages = 1, totalItemCount = 0, visibleItemCount = 0;
    RecyclerView         mRecycler;
    PlansGroupAdapter mAdapter;
    /**
     * Full list as read from the database, reordered so the preferred categories come first.
     */
    List<GroupsPriceHandler>   mModels;
    LinearLayoutManager mLayoutManager;
    DBHelper             dbHelper;
    ImageView          no_network;
    View               noNetwork;
    TextView           try_again, title, message, no_tests;
    ImageView          image;
    LinearLayout       parent;
    /**
     * Kept as a field so the same form sent in executeQuery can be passed to the error report when
     * the reply cannot be parsed.
     */
    private FormBody.Builder params;
    boolean loading = true;

    @Override
    protected
    void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView (R.layout.plan_and_pricing);

        Toolbar toolbar = findViewById (R.id.actionbar);
        setSupportActionBar (toolbar);

        if (getSupportActionBar ( ) != null) {
            //noinspection ConstantConditions
            getSupportActionBar ( ).setDisplayHomeAsUpEnabled (true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String title = "Plans &amp; Pricing";
            // Html.fromHtml turns the entity into a plain ampersand, and the empty-string
            // concatenation converts the returned Spanned to a String.
            setTitle (Html.fromHtml (title,Html.FROM_HTML_MODE_LEGACY)+"");
        } else {
            setTitle (Html.fromHtml ("Plans &amp; Pricing")+"");
        }
        toolbar.setTitleTextColor (ContextCompat.getColor (this, R.color.white));
        parent = (LinearLayout) findViewById (R.id.parent);
        no_tests = (TextView) findViewById (R.id.no_tests);
        CommonUtilities.hideDialog ( );
        mRecycler = (RecyclerView) findViewById (R.id.recycler);
        no_network = (ImageView) findViewById (R.id.no_network);
        noNetwork = findViewById (R.id.network_layer);
        image = noNetwork.findViewById (R.id.image);
        try_again = noNetwork.findViewById (R.id.try_again);
        CommonUtilities.setTypeface (PlansAndPricing.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById (R.id.title);
        message = noNetwork.findViewById (R.id.message);
        try_again.setOnClickListener (this);
        mModels = new ArrayList<>   ( );
        mLayoutManager = new LinearLayoutManager (PlansAndPricing.this);

        dbHelper = CommonUtilities.getDBObject (this);
        Long date_entry = SharedPrefManager.getLongPrefVal(PlansAndPricing.this,"entry_date_of_group_table_in_db");
        Long todays_date = new Date ().getTime();

        CommonUtilities._Log (CommonUtilities.logs.e,"date","date= " + date_entry +" today's date= "+ todays_date);

        Long date;
        // With no stored timestamp the age is measured from the epoch, so it is far above seven
        // and the table is always cleared.
        if (date_entry == null) {
            date = Long.valueOf (0);
        } else {
            date = date_entry;
        }
        // age of the cached group table in days; refreshed after a week
        int a = (int) ((todays_date - date) / (1000 * 60 * 60 * 24));
        CommonUtilities._Log (CommonUtilities.logs.e,"diff","diff= " + a);
        if (a >= 7) {
            dbHelper.deleteRecords ("plan_pricing_group_table", null, null);
        }
        // Cleared or never filled, the table has no rows and the groups are fetched; otherwise
        // they are shown straight from the database without any network call.
        if (dbHelper.getFullCount ("plan_pricing_group_table", null) == 0) {
            executeQuery ( );
        } else {
            setCatsfromDb();
        }

    }
    private
    void executeQuery () {
        if (NetworkStatus.getInstance (PlansAndPricing.this).isConnectedToInternet ()) {
            // Sends only the stored user id; the reply arrives in getWebResponse tagged
            // GET_GROUPS.
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(PlansAndPricing.this,"user_id"));
            CallAddr callAddr = new CallAddr(PlansAndPricing.this,
                    CommonUtilities.getDomainOneUrl (PlansAndPricing.this)+"/app/exam_prep_app_upgraded/exam_prep.php/get_groups", params, CommonUtilities.SERVICE_TYPE.GET_GROUPS, PlansAndPricing.this);

            no_network.setVisibility (View.GONE);
            noNetwork.setVisibility (View.GONE);
            // Content and retry panels are hidden while the loading indicator runs; getWebResponse
            // makes the content visible again.
            parent.setVisibility (View.GONE);
            CommonUtilities.showLoading (PlansAndPricing.this, null, false);
            callAddr.execute ( );

        } else {
            // With groups already on screen only a notice is shown over them; with none the full
            // retry panel replaces the content.
            if (mModels.size () > 0) {
                CommonUtilities.noNetwork (parent);
            } else {
                parent.setVisibility (View.GONE);
                no_network.setVisibility (View.GONE);
                noNetwork.setVisibility (View.VISIBLE);
                no_tests.setVisibility (View.GONE);
                image.setImageResource (R.drawable.nonetwork_img);
                title.setText ("Please check your internet connection.");
                message.setText ("Please check your internet connection.");
                try_again.setText ("Try Again");
            }
        }
    }

    @Override
    protected
    void onResume () {
        super.onResume ( );
        // Listens for a broadcast whose action is the same text that onReceive compares against.
        registerReceiver (receiver, new IntentFilter ("Please check your internet connection."));
    }

    @Override
    protected
    void onPause () {
        super.onPause ( );
        try {
            // Unregistering a receiver that is not registered throws, so the failure is caught and
            // only logged.
            unregisterReceiver (receiver);
        } catch (Exception e) {
            e.printStackTrace ( );
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver ( ) {
        @Override
        public
        void onReceive (Context context, Intent intent) {
            // Mirrors the offline branch of executeQuery, but also hides any open dialog before
            // showing the retry panel.
            if (intent.getAction ( ).equalsIgnoreCase ("Please check your internet connection.")) {
                if (mModels.size ( ) > 0) {
                    CommonUtilities.noNetwork (parent);
                } else {
                    parent.setVisibility (View.GONE);
                    CommonUtilities.hideDialog ( );
                    no_network.setVisibility (View.GONE);
                    noNetwork.setVisibility (View.VISIBLE);
                    image.setImageResource (R.drawable.nonetwork_img);
                    title.setText ("Please check your internet connection.");
                    message.setText ("Please check your internet connection.");
                    try_again.setText ("Try Again");
                }
            }
        }
    };

    private
    void setCatsfromDb () {

        // The whole list is replaced, so any earlier reordering or search state held in mModels is
        // lost.
        mModels = dbHelper.getGroupPlanPrices ();
        String cat1_id= SharedPrefManager.getPrefVal(PlansAndPricing.this,"cat1_id");
        String cat2_id= SharedPrefManager.getPrefVal(PlansAndPricing.this,"cat2_id");
        CommonUtilities._Log(CommonUtilities.logs.e,"mModels ","   "+mModels.size ());
        // move the user's preferred categories to the top of the list
        for (int i=0; i< mModels.size (); i++)
        {
             if(mModels.get (i).getCat_id ().equals (cat1_id)){
                 GroupsPriceHandler model = mModels.get (i);
                 CommonUtilities._Log(CommonUtilities.logs.e,"mModels ","   "+mModels.get (i));

                 mModels.remove (i);
                 mModels.add (0,model);
             }

            // Runs on whatever item now sits at index i, which after the move above is the item
            // that was shifted into that slot.
            if(mModels.get (i).getCat_id ().equals (cat2_id)){
                GroupsPriceHandler model = mModels.get (i);
                CommonUtilities._Log(CommonUtilities.logs.e,"mModels ","   "+mModels.get (i));
                mModels.remove (i);
                mModels.add (0,model);
            }
        }

        CommonUtilities._Log(CommonUtilities.logs.e,"mModels ","   "+mModels.size ());

        // A new adapter is built on every load, so it always wraps the current mModels instance.
        mAdapter = new PlansGroupAdapter (PlansAndPricing.this, mModels);


        mAdapter.setClickListener (PlansAndPricing.this);
        mRecycler.setAdapter (mAdapter);
        mRecycler.setLayoutManager (mLayoutManager);
    }

    @Override
    public
    void getWebResponse (String response, CommonUtilities.SERVICE_TYPE service_type) {

        CommonUtilities.hideLoading ( );
        // The content is shown again for every reply, including empty or failed ones.
        parent.setVisibility (View.VISIBLE);

        switch (service_type) {


            case GET_GROUPS:

                if (!response.isEmpty ()) {


                    try {
                        JSONObject jObj = new JSONObject (response);
                        // Only a success value of 1 stores data; any other value shows the
                        // server's message text as a dialog.
                        if (jObj.getInt ("success") == 1) {
                            JSONArray jArray = jObj.getJSONArray ("data");
                            JSONObject obj;

                            for (int i = 0; i < jArray.length (); i++) {
                                obj = jArray.getJSONObject (i);
                                ContentValues contentVal = new ContentValues ( );
                                // Keys absent from a row are skipped, so that row is inserted
                                // without those columns rather than rejected.
                                if (obj.has ("group_id"))
                                {
                                    contentVal.put ("group_id", obj.getString ("group_id"));
                                }
                                if (obj.has ("group_name"))
                                {
                                    contentVal.put ("group_name", obj.getString ("group_name"));
                                }
                                if (obj.has ("cat_id"))
                                contentVal.put ("cat_id",obj.getString ("cat_id"));

                                dbHelper.insertContentVals ("plan_pricing_group_table", contentVal);
                            }
                            // The timestamp is written after all rows are inserted, and onCreate
                            // measures the seven-day age from this value.
                            SharedPrefManager.setLongPrefVal(PlansAndPricing.this,"entry_date_of_group_table_in_db" ,new Date ().getTime ());
                            // Reloads from the table just filled, so the list shows the database
                            // order and the preferred-category reordering.
                            setCatsfromDb();
                            loading = true;
                        }
                        else {


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                CommonUtilities.showDialog (PlansAndPricing.this, "",""+Html.fromHtml (jObj.getString ("message"),Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showDialog (PlansAndPricing.this, "", ""+Html.fromHtml (jObj.getString ("message")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace ( );

                        // Parse failures are reported together with the request form and the raw
                        // reply; other exceptions are only printed.
                        CommonUtilities.sendErrorReport (PlansAndPricing.this, service_type, params, response, e);
                    }catch (Exception e) {
                        e.printStackTrace ( );

                    }

                } else {
                    // An empty reply stores nothing and leaves the timestamp unchanged.
                    CommonUtilities.showSnack (parent, "An error occurred! Please try again.");
                }
                break;

        }

    }

    @Override
    public
    boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater ( ).inflate (R.menu.menu_with_search_and_home, menu);
        MenuItem myActionMenuItem = menu.findItem (R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView (myActionMenuItem);
        EditText searchEditText = searchView.findViewById (androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor (ContextCompat.getColor (this, R.color.white));
        searchEditText.setHintTextColor (Color.parseColor ("#dddddd")); //dddddd is a light grey
        searchEditText.setHint ("Search..");
        searchView.findViewById (androidx.appcompat.R.id.search_plate).setBackgroundResource (R.drawable.search_edittext);

        ImageView v = searchView.findViewById (androidx.appcompat.R.id.search_button);
        v.setImageResource (R.drawable.searchicon);

        ImageView v2 = searchView.findViewById (androidx.appcompat.R.id.search_close_btn);
        v2.setImageResource (R.drawable.search_close_icon);

        ImageView v3 = searchView.findViewById (androidx.appcompat.R.id.search_mag_icon);
        v3.setImageResource (R.drawable.searchicon);

        // A very large maximum width lets the expanded search field take the whole toolbar instead
        // of the default width.
        searchView.setMaxWidth (10000);
        searchView.setOnQueryTextListener (this);

        searchView.setOnCloseListener (new SearchView.OnCloseListener ( ) {
            @Override
            public
            boolean onClose () {

                // Returning false lets the SearchView run its own close handling.
                return false;
            }
        });
        searchView.setOnSearchClickListener (new View.OnClickListener ( ) {

            @Override
            public
            void onClick (View v) {

            }
        });
        return true;
    }

    @Override
    public
    void ItemClicked (View v, int position) {

        // Position refers to whichever list the adapter last showed: mModels before any matching
        // search, newPresentList after one. Clearing the text filters with an empty string, which
        // matches every group and sets Query back to empty.
        if (Query.isEmpty ())
        {
            CommonUtilities._Log(CommonUtilities.logs.e,"If ","query"+Query+" model size "+mModels.size ());
            Intent intent = new Intent (PlansAndPricing.this, PacksActivityNew.class);
            intent.putExtra ("category_name", mModels.get (position).getGroup_name ());
            intent.putExtra ("category_id", mModels.get (position).getCat_id ());
            startActivity (intent);
        }
        else {
            CommonUtilities._Log(CommonUtilities.logs.e,"Else ","query"+Query+" model size "+newPresentList.size ());
            Intent intent = new Intent (PlansAndPricing.this, PacksActivityNew.class);
            intent.putExtra ("category_name", newPresentList.get (position).getGroup_name ());
            intent.putExtra ("category_id", newPresentList.get (position).getCat_id ());
            startActivity (intent);
        }

        // After leaving for the packs screen the search is cleared and collapsed, so the full list
        // is in place on return.
        if (!searchView.isIconified ( )) {
            searchView.setQuery ("", false);
            searchView.clearFocus ( );
            searchView.setIconified (true);
        }

    }

    @Override
    public
    boolean onQueryTextSubmit (String query) {

        // Returning false leaves submit handling to the SearchView; filtering happens on each text
        // change instead.
        return false;
    }

    @Override
    public
    boolean onQueryTextChange (String newText) {

        final List<GroupsPriceHandler> filteredModelList = filter (mModels, newText);
        CommonUtilities._Log(CommonUtilities.logs.e,"onQueryTextChange ","onQueryTextChange "+newText);
        // With no matches the list is hidden and Query and newPresentList keep their previous
        // values, so no stale list is visible to tap.
        if (filteredModelList.size () == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e,"onQueryTextChange ","if"+newText);
            no_tests.setVisibility (View.VISIBLE);
            parent.setVisibility (View.GONE);
        } else {
            no_tests.setVisibility (View.GONE);
            parent.setVisibility (View.VISIBLE);
            CommonUtilities._Log(CommonUtilities.logs.e,"onQueryTextChange ","else "+newText);
            // Query and newPresentList are updated together so that ItemClicked indexes the same
            // list the adapter now displays.
            Query=newText;
            mAdapter.animateTo (filteredModelList);
            mRecycler.scrollToPosition (0);
            newPresentList=filteredModelList;

        }
        return true;
    }

    /**
     * Matches groups whose name contains the query anywhere, ignoring case; for example "sci"
     * matches "Science Group". An empty query keeps every model in its original order.
     */
    private
    List<GroupsPriceHandler> filter (List<GroupsPriceHandler> models, String query) {

        // Lowercases with the default locale, the same way as the group names below, so both sides
        // compare alike.
        final String lowerCaseQuery = query.toLowerCase ( );


        final List<GroupsPriceHandler> filteredModelList = new ArrayList<> ( );
        for (GroupsPriceHandler model : models) {
            final String text = model.getGroup_name ( ).toLowerCase ( );
            if (text.contains (lowerCaseQuery)) {
                    filteredModelList.add (model);
                }
        }
        return filteredModelList;
    }

    @Override
    public
    boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId ( )) {
            case android.R.id.home:
                onBackPressed ( );
                break;
            case R.id.action_home:
                Intent i = new Intent (PlansAndPricing.this, Dashboard.class);
                // CLEAR_TOP finishes the activities above an existing dashboard instead of
                // stacking a second one.
                i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (i);
                overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        // Both handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected (item);
    }

    @Override
    public
    void onBackPressed () {

        // Back first collapses an open search and restores the full list; only a second press
        // leaves the screen.
        if (!searchView.isIconified ( )) {
            searchView.setQuery ("", false);
            searchView.clearFocus ( );
            searchView.setIconified (true);
        } else {
            super.onBackPressed ( );
            overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

    }

    @Override
    public
    void onClick (View v) {

        // The retry button is the only view registered with this listener, and it repeats the
        // network check and fetch.
        if (v.getId ( ) == try_again.getId ( )) {
            executeQuery ();
        }
    }
}

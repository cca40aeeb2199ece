/*
 * Fetches and lists the exam levels of one category, or of the challenge zone, and routes the user
 * on to a level's subcategories or to a test search. onCreate copies category id and name from the
 * launching intent into shared preferences, and getExamLevelIds then reads them back to build a
 * form request run by CallAddr. The result comes back through getWebResponse into setResult, which
 * flattens the JSON into arrexamlevelhandler. That same list backs the adapter and is indexed by
 * ItemClicked, so the two must stay in step. Failures swap the RecyclerView for a no-network layer
 * whose button reruns the fetch.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ExamLevelAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ExamLevelHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevels extends AppCompatActivity implements OnWebServiceResult,SearchView.OnQueryTextListener, ExamLevelAdapter.ClickListener,View.OnClickListener {

    /**
     * The last request task, kept so a second fetch is skipped while this one is still RUNNING.
     */
    CallAddr exam_level_id;
    RecyclerView examLevels;
    /**
     * Kept as a field so that setResult can pass the exact request parameters to the error report.
     */
    private FormBody.Builder params;
    ExamLevelAdapter adapter;
    ArrayList<ExamLevelHandler> arrexamlevelhandler;
    boolean ischallenge;
    private String Query = "";
    SearchView searchView;
    RelativeLayout examlevels;
    View noNetwork;
    ImageView no_network, image;
    TextView try_again,title,message;
    CustomTextviews noitemfound;
    /**
     * Defaults to true, which makes back behave normally; it only becomes false when the intent
     * carries extra_data and app_in_bg is false.
     */
    boolean isAppinBg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtilities._Log(CommonUtilities.logs.e,"already active","active= "+ FcmMessageHandler.isAppIsInBackground(this));

        // Extras are read inside a try so a malformed intent only logs a stack trace instead of
        // stopping the screen from being built.
        try {

            Intent i = getIntent();

            if (i.getExtras() != null) {
                ischallenge = i.getExtras().getBoolean("ischallenge");
                // Only an intent with extra_data overwrites the stored category, so a normal
                // launch keeps the category already saved in preferences.
                if(i.getExtras().getString("extra_data")!=null){
                    isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

                    // The flag is compared as an int, so a missing key reads as 0 and leaves
                    // notifications in place.
                    if(getIntent().getExtras().getInt("came_from_notifications")==1){
                        FcmMessageHandler.clearNotifications();
                    }

                    // These must be written before getExamLevelIds and the title lookup below,
                    // because both read the category from preferences rather than from the intent.
                    SharedPrefManager.setPrefVal(ExamLevels.this, "main_cat_id", i.getExtras().getString("pref_id"));
                    SharedPrefManager.setPrefVal(ExamLevels.this, "main_cat_name", i.getExtras().getString("pref_name"));

                    CommonUtilities._Log(CommonUtilities.logs.e,"data","ischallenge= "+i.getExtras().getBoolean("ischallenge") + " Pref_id= "+i.getExtras().getString("pref_id") + " Pref_name= "+
                             i.getExtras().getString("pref_name"));

                }
            }

        }catch (Exception e){
                e.printStackTrace();
        }


        setContentView(R.layout.exam_level);

        Toolbar toolbar = findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        // In challenge mode the fixed title is used; otherwise the title is the category name
        // stored above.
        if(getIntent().getExtras().getBoolean("ischallenge")){
            getSupportActionBar().setTitle("Challenge Zone");
        }else {
            getSupportActionBar().setTitle(SharedPrefManager.getPrefVal(this, "main_cat_name"));
        }


        // Sets ischallenge a second time, outside the try, so it still holds if the extras block
        // above threw after reading it.
        if (getIntent().getExtras().getBoolean("ischallenge")) {
            ischallenge = true;
        }


        examlevels = findViewById(R.id.examlevels);
        noitemfound= findViewById(R.id.noitemfound);
        examLevels = findViewById(R.id.exam_level);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ExamLevels.this);
        examLevels.setLayoutManager(layoutManager);
        arrexamlevelhandler = new ArrayList<>();

        no_network= findViewById(R.id.no_network);

        // noNetwork is an included layer whose own image, title, message and try_again views are
        // looked up inside it rather than in the activity.
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);

        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(ExamLevels.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        // The activity is the click listener, and onClick filters by the try_again id.
        try_again.setOnClickListener(this);

        // Dismisses any loading dialog still showing before this screen starts its own request.
        CommonUtilities.hideLoading();

        getExamLevelIds();
    }

    public void getExamLevelIds() {
        // The list is emptied before the running-task check, so a retry never appends to old
        // results.
        arrexamlevelhandler.clear();
        // Skips starting a duplicate request while an earlier one is still in flight.
        if (exam_level_id != null && exam_level_id.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        } else {
            params = new FormBody.Builder();

            params.add("user_id", SharedPrefManager.getPrefVal(ExamLevels.this, "user_id"));
            params.add("category_id", SharedPrefManager.getPrefVal(ExamLevels.this, "main_cat_id"));
            // The boolean is sent as the text "true" or "false".
            params.add("ischallenge", "" + getIntent().getExtras().getBoolean("ischallenge"));
            CommonUtilities._Log(CommonUtilities.logs.e, "catid", "cat id= " + SharedPrefManager.getPrefVal(ExamLevels.this, "main_cat_id"));

            if (NetworkStatus.getInstance(ExamLevels.this).isConnectedToInternet()) {
                exam_level_id = new CallAddr(ExamLevels.this, CommonUtilities.getDomainOneUrl(ExamLevels.this) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels", params, CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID, this);
                examLevels.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);

                // The loading dialog is dismissed in getWebResponse once the task reports back.
                CommonUtilities.showLoading(ExamLevels.this, null, false);

                exam_level_id.execute();
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
                // Offline with no rows shows the full-screen no-network layer, while offline with
                // rows shown hands the layout to CommonUtilities.noNetwork.
                if (arrexamlevelhandler.size() > 0) {
                    CommonUtilities.noNetwork(examlevels);
                } else {
                    examLevels.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_network.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter action is the same literal string that onReceive checks for. The receiver is
        // registered here and released in onPause, so it only listens while the screen is in
        // front.
        IntentFilter filter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and logged rather than allowed to stop the pause.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the broadcast the same way as the offline branch of getExamLevelIds. Unlike
            // that branch, it also dismisses the loading dialog, since a request may be in
            // progress.
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                if(arrexamlevelhandler.size()>0) {
                    CommonUtilities.noNetwork(examLevels);
                }else{
                    CommonUtilities.hideLoading();
                    examLevels.setVisibility(View.GONE);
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

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search box and stays on this screen; only a second
        // press leaves.
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            } else if(!isAppinBg) {
                Intent intent = new Intent(ExamLevels.this,Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }else{
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        } else {
            if(!isAppinBg) {
                Intent intent = new Intent(ExamLevels.this,Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }else{
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE service_type) {
        // Every response hides the loading dialog first, whether it succeeded or failed.
        CommonUtilities.hideLoading();

        // An empty body is treated as a failed call: it shows the "something went wrong" layer,
        // and its Retry button reruns getExamLevelIds through onClick.
        if(data.isEmpty()){
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.something_wrong);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong.");
            examLevels.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
        }else {
            switch (service_type) {
                case EXAM_LEVEL_ID:
                    setResult(data, service_type);
                    break;
            }
        }
    }

    private void setResult(String data, CommonUtilities.SERVICE_TYPE service_type) {
        // The string "problem" ends processing with no change to the UI beyond the dialog already
        // hidden.
        if ("problem".equals(data)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
            return;
        }

        try {
            JSONObject response = new JSONObject(data);
            // A success value of 0 means no levels, and the server's message is shown as HTML in
            // noitemfound.
            if(response.getInt("success")==0){
                // The flags overload of Html.fromHtml only exists from API 24, so older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    noitemfound.setText(Html.fromHtml(response.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                }else {
                    noitemfound.setText(Html.fromHtml(response.getString("message")));
                }
                noitemfound.setVisibility(View.VISIBLE);
                examLevels.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
            }else {
                // The response nests levels inside categories, and both loops flatten them in
                // order. For example, category_exam entries holding 3 and 2 exam_levels give five
                // rows, with positions 0–2 from the first and 3–4 from the second.
                JSONArray categoryexam = response.getJSONArray("category_exam");
                for (int i = 0; i < categoryexam.length(); i++) {
                    JSONArray examlevles = categoryexam.getJSONObject(i).getJSONArray("exam_levels");

                    for (int j = 0; j < examlevles.length(); j++) {
                        ExamLevelHandler handler = new ExamLevelHandler();
                        JSONObject jsonObject = examlevles.getJSONObject(j);
                        // Each of name, id, total_attempted and total_tests is required; a missing
                        // one throws a JSONException and stops the loop.
                        handler.setExamLvlName(jsonObject.getString("name"));
                        handler.setExamLvlId(jsonObject.getString("id"));
                        handler.setTotalAttemptedTests(jsonObject.getInt("total_attempted"));
                        handler.setTotalTests(jsonObject.getInt("total_tests"));
                        arrexamlevelhandler.add(handler);
                    }
                }
                // A new adapter is built over the shared list, so adapter positions match indexes
                // in arrexamlevelhandler for ItemClicked.
                adapter = new ExamLevelAdapter(ExamLevels.this, arrexamlevelhandler);
                examLevels.setAdapter(adapter);
                adapter.setClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "ExamLevels","e="+e);
            CommonUtilities.sendErrorReport(ExamLevels.this,service_type,params,data,e);
            examLevels.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e,"ExamLevels", "e="+e);
            examLevels.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);
        MenuItem searchmenu = menu.findItem(R.id.action_search);

        // The search widget's own views are restyled here through their appcompat ids: text and
        // hint colors, plate background, and icons.
        searchView = (SearchView) MenuItemCompat.getActionView(searchmenu);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search for Tests..");
        View searchplate = searchView.findViewById(R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.search_edittext);
        ImageView v = searchView.findViewById(R.id.search_button);
        v.setImageResource(R.drawable.searchicon);

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setImageResource(R.drawable.search_close_icon);

        ImageView mag_icon = searchView.findViewById(R.id.search_mag_icon);
        mag_icon.setImageResource(R.drawable.searchicon);
        // A very large max width lets the expanded search box take the whole toolbar width.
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



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home opens Dashboard with clear-top and new-task flags but does not finish this
            // activity, and the call then still reaches super.
            case R.id.action_home:
                Intent intent = new Intent(ExamLevels.this,Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // The toolbar up arrow follows the same path as the hardware back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Query = query;
        // A blank or whitespace-only query shows a dialog asking for a keyword and opens nothing.
        if (Query.trim().length() == 0) {
            CommonUtilities.showDialog(ExamLevels.this, "", getString(R.string.write_keyword));
        } else {
            // The search box is collapsed and cleared before leaving, so it is closed when the
            // user returns.
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            Intent intent = new Intent(ExamLevels.this, SearchTests.class);
            intent.putExtra("ischallenge", ischallenge);
            intent.putExtra("key", Query);
            // The category comes from preferences, so the search is limited to the category this
            // screen was opened for.
            intent.putExtra("main_cat_id",SharedPrefManager.getPrefVal(ExamLevels.this,"main_cat_id"));
            startActivity(intent);
        }
        // Returning true marks the submit as handled by this activity.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing is ignored; searching only happens on submit.
        return true;
    }

    @Override
    public void ItemClicked(View v, int position) {
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
        }
        // position indexes the same list the adapter was built from in setResult.
        ExamLevelHandler examlevelhandlerobj = arrexamlevelhandler.get(position);
        Intent intent = new Intent(ExamLevels.this,ExamLevelSubCategories.class);
        intent.putExtra("exam_level_id",examlevelhandlerobj.getExamLvlId());
        intent.putExtra("exam_level_name",examlevelhandlerobj.getExamLvlName());
        intent.putExtra("ischallenge",ischallenge);
        // Clear-top reuses an ExamLevelSubCategories already in the task, dropping the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onClick(View v) {
        // Only the try_again button of the error layer is handled here, and it reruns the whole
        // fetch from a cleared list.
        if(v.getId()==try_again.getId()){
            CommonUtilities._Log(CommonUtilities.logs.e,"try again","clicked");
            getExamLevelIds();
        }
    }
}

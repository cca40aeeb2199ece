/*
 * Shows the list of topper challenges fetched from the server and starts a challenge when an entry
 * is tapped. getToppersList posts the user and category ids tagged FETCH_TOPPER_LIST, and
 * ItemClicked posts the chosen entry's fields tagged START_CHALLENGE. Both responses arrive in
 * getWebResponse, which branches on that tag: the list response fills dList and binds a
 * BeatTopperAdapter, while the challenge response either shows a dialog or opens
 * Challenge_Zone_Waiting. service_hit records which request was last sent, so the connection-error
 * receiver can pick which error screen to show.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.BeatTopperAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.BeatTopperHandler;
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

public class BeatToppers  extends AppCompatActivity implements  OnWebServiceResult, BeatTopperAdapter.ClickListener, View.OnClickListener {

    RecyclerView mRecycler;
    /**
     * Holds the form of the latest request; kept as a field so a JSON parse failure can attach it
     * to the error report.
     */
    private FormBody.Builder parameters;
    CallAddr webCall;
    TextView title, message, try_again, no_item_text;
    ImageView image, no_network;
    Toolbar toolbar;
    View noNetwork, viewShadow;
    /**
     * Entries from the last list response, in adapter order. Its size decides whether a lost
     * connection shows only the notice on parent or the full no-network layer.
     */
    List<BeatTopperHandler> dList;
    RelativeLayout parent;
    /**
     * 0 means no request is pending, 1 means a list load was sent and 2 means a challenge start
     * was sent; the broadcast receiver reads it.
     */
    private int service_hit = 0;
    CustomTextviews no_itm;
        @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The shared common_list layout supplies the list, toolbar, empty-text views and the
        // network_layer error screen looked up below.
        setContentView(R.layout.common_list);
        parent = (RelativeLayout) findViewById(R.id.common_list_class);
        dList = new ArrayList<>();

        no_item_text=(TextView) findViewById(R.id.no_item_text_new);
        no_itm = (CustomTextviews) findViewById(R.id.no_item_text);
        no_itm.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        mRecycler=(RecyclerView) findViewById(R.id.common_list);

            toolbar = (Toolbar) findViewById(R.id.common_toolbar);
            toolbar.setVisibility(View.VISIBLE);
            setTitle("Beat Toppers");

            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            no_network = (ImageView) findViewById(R.id.no_network);
            noNetwork = findViewById(R.id.network_layer);
            image = (ImageView) noNetwork.findViewById(R.id.image);
            try_again = (TextView) noNetwork.findViewById(R.id.try_again);
            title = (TextView) noNetwork.findViewById(R.id.title);
            message = (TextView) noNetwork.findViewById(R.id.message);
            // The retry button is the only view registered with this activity's onClick.
            try_again.setOnClickListener(this);
            CommonUtilities.setTypeface(BeatToppers.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        viewShadow = findViewById(R.id.viewshadow);
        viewShadow.setVisibility(View.VISIBLE);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

            // Loading starts as soon as the activity is created; try_again calls the same method.
            getToppersList();

    }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        /**
         * When online, it sets service_hit to 1, hides every content and error view, shows a
         * blocking loader and sends the request. When offline with entries already shown, it keeps
         * them and only shows the notice on parent; with no entries it shows the full no-network
         * layer.
         */
        public void getToppersList(){
            if(NetworkStatus.getInstance(BeatToppers.this).isConnectedToInternet()){
                service_hit = 1;
                parameters=new FormBody.Builder();
                parameters.add("user_id", SharedPrefManager.getPrefVal(BeatToppers.this, "user_id"));
                // An empty cat2_id sends only cat1_id; otherwise both ids are joined with a comma,
                // so cat1_id 4 and cat2_id 9 give category_id "4,9".
                if(SharedPrefManager.getPrefVal(BeatToppers.this, "cat2_id").equalsIgnoreCase("")){
                    parameters.add("category_id", SharedPrefManager.getPrefVal(BeatToppers.this, "cat1_id"));
                }else{
                    parameters.add("category_id", SharedPrefManager.getPrefVal(BeatToppers.this, "cat1_id") + "," + SharedPrefManager.getPrefVal(BeatToppers.this, "cat2_id"));
                }

                webCall = new CallAddr(BeatToppers.this, CommonUtilities.getDomainOneUrl(BeatToppers.this) + "/app/exam_prep_app_upgraded/exam_prep.php/beat_toppers", parameters, CommonUtilities.SERVICE_TYPE.FETCH_TOPPER_LIST, BeatToppers.this);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                // parent stays hidden until getWebResponse makes it visible again.
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(BeatToppers.this, null, false);
                webCall.execute();
            }else{

                if(dList.size()>0){
                    CommonUtilities.noNetwork(parent);
                }
                else {
                    service_hit = 0;
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_itm.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }

    /**
     * Reacts to a broadcast whose action string equals the connection-error text; onStart
     * registers it with a filter on that exact action. During a list load it repeats the offline
     * branch of getToppersList and also hides the loader. During a challenge start it shows the
     * full error layer without checking dList. With service_hit 0 it does nothing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection.")){
                if(service_hit == 1) {
                    if (dList.size() > 0) {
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
                        no_itm.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.GONE);
                    }
                }else if (service_hit == 2){

                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    // The loader shown by ItemClicked is dismissed here, because no response will
                    // close it.
                    CommonUtilities.hideLoading();

                }

            }
        }
    };

        @Override
        protected void onStart() {
            super.onStart();
            // Registered in onStart and removed in onStop, so broadcasts are handled only while
            // the activity is visible.
            registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        }

        @Override
        protected void onStop() {
            super.onStop();
            // unregisterReceiver throws when the receiver is not registered. That exception is
            // logged and ignored so stopping never crashes.
            try{
                unregisterReceiver(receiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
            // Only the challenge response resets service_hit. After a list response it stays 1, so
            // a later connection-error broadcast still gets the list-load handling.
            if (service_type == CommonUtilities.SERVICE_TYPE.START_CHALLENGE) {
                service_hit = 0;
            }
            // An empty result gets the same generic error for both request types, before any JSON
            // parsing.
            if(result.isEmpty()) {
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("An error occurred! Please try again.");
            }else {
                switch (service_type) {
                    case FETCH_TOPPER_LIST:
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                        try {
                            JSONObject object = new JSONObject(result);
                            // success 0 means the server sent a message instead of data. The
                            // message is rendered through Html.fromHtml, and the + "" turns the
                            // styled text into a plain string, so only the text is kept.
                            if (object.getInt("success") == 0) {
                                no_item_text.setVisibility(View.VISIBLE);

                                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only
                                // from API 24 (N); older devices use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    no_item_text.setText(Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                                } else {
                                    no_item_text.setText(Html.fromHtml(object.getString("message")) + "");
                                }
                            } else {
                                // Cleared first so that a reload replaces the entries instead of
                                // appending to them.
                                dList.clear();
                                // Entries come from the "upcoming" array. Every key read below
                                // must be present, or getString/getInt throws JSONException and
                                // the remaining parsing is abandoned for the error text.
                                JSONArray jsonArray = object.getJSONArray("upcoming");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BeatTopperHandler handler = new BeatTopperHandler();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    handler.setTestName(jsonObject.getString("test_name"));
                                    handler.setTopperName(jsonObject.getString("topper_name"));
                                    handler.setAccepters(jsonObject.getString("accepters"));
                                    handler.setChallenegId(jsonObject.getString("challengeId"));
                                    handler.setTopperOpponents(jsonObject.getInt("opponents"));
                                    handler.setTestId(jsonObject.getString("test_id"));
                                    handler.setTopperImage(jsonObject.getString("topper_image"));
                                    handler.setTopperId(jsonObject.getString("topper_id"));
                                    handler.setWhichCat(jsonObject.getString("whichCat"));
                                    CommonUtilities._Log(CommonUtilities.logs.e, "dtata", "score= "+ +jsonObject.getInt("score"));
                                    // The score is read as an int, so a non-numeric value throws,
                                    // and it is stored as a string.
                                    handler.setScore("" + jsonObject.getInt("score"));
                                    dList.add(handler);
                                }

                                // A successful response with an empty array shows the server
                                // message in no_itm instead of a list.
                                if (dList.size() > 0) {
                                    BeatTopperAdapter adapter = new BeatTopperAdapter(this, dList);
                                    adapter.setClickListener(this);
                                    mRecycler.setAdapter(adapter);
                                    // Each successful load builds a new adapter and layout
                                    // manager, bound to the same dList that ItemClicked indexes.
                                    mRecycler.setLayoutManager(new LinearLayoutManager(this));

                                } else {
                                    no_itm.setText(object.getString("message"));
                                    no_itm.setVisibility(View.VISIBLE);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(BeatToppers.this, service_type, parameters, result, e);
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

                    case START_CHALLENGE :
                        // The list hidden by ItemClicked is shown again before the outcome is
                        // handled.
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                        try {
                            JSONObject object = new JSONObject(result);
                            if(object.getInt("success") == 0){

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showDialog(BeatToppers.this,"",""+Html.fromHtml(object.getString("message"),Html.FROM_HTML_MODE_LEGACY),1,0);
                                }else {
                                    CommonUtilities.showDialog(BeatToppers.this,"",""+Html.fromHtml(object.getString("message")),1,0);
                                }

                            }else{
                                // handle 0 means the test cannot be taken here, so a dialog asks
                                // the user to sign in on desktop. Otherwise test_taken and
                                // challenge_id are saved to preferences and passed, with the test,
                                // category and user ids, to the waiting screen as a TOPPER
                                // challenge with lang 0.
                                if(object.getInt("handle") ==  0){
                                    CommonUtilities.showDialog(BeatToppers.this,"Information","To attempt this test, Please sign in Desktop",1,0);
                                }else{
                                    SharedPrefManager.setPrefVal(BeatToppers.this, "test_taken", object.getString("test_taken"));
                                    SharedPrefManager.setPrefVal(this, "challenge_id", object.getString("challenge_id"));
                                    Intent intent = new Intent(BeatToppers.this, Challenge_Zone_Waiting.class);
                                    intent.putExtra("test_id", object.getString("test_id"));
                                    intent.putExtra("challenge_type", CommonUtilities.CHALLENGE_TYPE.TOPPER);
                                    intent.putExtra("challenge_flag", true);
                                    intent.putExtra("challenge_id", object.getString("challenge_id"));
                                    intent.putExtra("ttakenId", object.getString("test_taken"));
                                    intent.putExtra("isMock", object.getInt("isMock"));
                                    intent.putExtra("lang", 0);
                                    intent.putExtra("user_id", SharedPrefManager.getPrefVal(BeatToppers.this, "user_id"));
                                    intent.putExtra("cat_id", object.getString("cat_id"));
                                    startActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(BeatToppers.this, service_type, parameters, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Adds the home action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, including the slide animation. The home action opens
        // Dashboard; if Dashboard is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
        // activities above it.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent homeItem = new Intent(BeatToppers.this, Dashboard.class);
                homeItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeItem);
                BeatToppers.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void ItemClicked(View view, int position) {
        parameters=new FormBody.Builder();
        BeatTopperHandler handler = dList.get(position);
        parameters.add("chlzid", handler.getAccepters());
        parameters.add("topper_cz_id", handler.getChallenegId());
        parameters.add("tid", handler.getTestId());
        parameters.add("pid", handler.getWhichCat());
        parameters.add("pf", "mobile");
        parameters.add("userid", SharedPrefManager.getPrefVal(BeatToppers.this, "user_id"));
        // beat is always 1 and pf always "mobile" for requests from this screen.
        parameters.add("beat","1");
        if(NetworkStatus.getInstance(this).isConnectedToInternet()){
            service_hit = 2;
            webCall = new CallAddr(BeatToppers.this, CommonUtilities.getDomainOneUrl(BeatToppers.this) + "/app/exam_prep_app_upgraded/exam_prep.php/top_scorer", parameters, CommonUtilities.SERVICE_TYPE.START_CHALLENGE, BeatToppers.this);
            webCall.execute();
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(BeatToppers.this, null, false);
        }else{
            CommonUtilities.noNetwork(parent);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == try_again.getId()){
            getToppersList();
        }
    }

}

/*
 * Shows the signed-in user's past challenges and lets them host a new one, either from a saved
 * category tile or by replaying a listed challenge. Each server call is an asynchronous CallAddr
 * built with this activity as its callback, so results arrive in getWebResponse and are dispatched
 * by their SERVICE_TYPE, and some results start the next call. Tapping a list item fetches
 * play-again details and opens a dialog with three choices: score card then similar test then
 * invitation to online past opponents, score card then exam levels, or similar test then opponent
 * picker. The steps of a chain share state through fields such as whichCat, testId, accepters,
 * flagretake, inviteAndStart and keepLoading, which the dialog sets before the first request.
 * Request parameters live in one reused builder that each call rebuilds and that error reports
 * receive.
 */
package com.TalviMex.android.examprep.challengezone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.HostNewChallengeAdapter;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.SelectMainCatSingle;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CZ_Score_data;
import com.TalviMex.android.examprep.model.HostNewChallengeHandler;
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

/**
 * Acts as listener for three sources: web results, adapter row clicks, and view clicks for the
 * category tiles, the dialog close icon and the retry button.
 */
public class HostNewChallenge extends AppCompatActivity implements OnWebServiceResult, HostNewChallengeAdapter.ClickListener, View.OnClickListener {

    public Toolbar toolbar;
    /**
     * Task for the history request, kept so getRecentlyPlayedTests can skip starting a second one
     * while it still runs.
     */
    CallAddr hostChallenge;
    HostNewChallengeAdapter adapter;
    RecyclerView mRecycler;
    TextView select_cats, tv_cat1, tv_cat2, tv_cat1_name, tv_cat2_name;
    LinearLayout splitter, cat1_view, cat2_view;
    /**
     * Rows parsed from challenge_history; dialog buttons read the row at the captured position,
     * and the receiver and offline path check its size to choose between a full-screen no-network
     * layer and a lighter notice.
     */
    List<HostNewChallengeHandler> mModels;
    public RecyclerView recycler;
    CustomTextviews no_item, game_icon;
    /**
     * Set from test_type in the play-again reply and forwarded as challenge_type to the waiting
     * screen once an invitation succeeds.
     */
    CommonUtilities.CHALLENGE_TYPE type;
    /**
     * whichCat holds the chosen row's category id and is sent as WhichCategory, as cids to the
     * generator and as the cat_id extra; accepters is the comma-separated id list of online
     * opponents built from the score card; testId is the chosen row's test id used by
     * generateSimilar.
     */
    String whichCat = "", accepters = "", testId;
    /**
     * flagretake false means a score card with online opponents continues into generateSimilar
     * instead of opening ExamLevels; inviteAndStart true means a generated test is sent straight
     * to accepters instead of to the opponent picker.
     */
    boolean flagretake = true, inviteAndStart = false;
    /**
     * Set once a score card is requested, so later steps of the chain leave the loading indicator
     * up between requests instead of hiding it.
     */
    Boolean keepLoading = false;
    TextView no_item_text, title, message, try_again;
    ImageView no_network, image;
    View noNetwork;
    AlertDialog dialog;
    /**
     * service_hit records the last request started here: 1 history, 2 play again, 3 score card, 4
     * similar test; the receiver uses it to pick the no-network display. ItemClicked_pos is the
     * row whose dialog is built next.
     */
    int service_hit = 0, ItemClicked_pos = 0;
    RelativeLayout parent;
    /**
     * Listens for a broadcast whose action is the no-connection message text; it is registered
     * only between onStart and onStop.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                // When the history fetch was the last request and nothing is listed yet, the whole
                // content area is swapped for the retry layer; otherwise the list stays and only
                // the notice on parent is shown.
                if (service_hit == 1) {
                    if (mModels.size() > 0)
                        CommonUtilities.noNetwork(parent);
                    else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_item.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }
                } else {
                    // For any later request the content stays visible and the spinner is removed
                    // so the screen is usable again.
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };
    /**
     * Scratch holder reused while parsing history rows; each loop iteration assigns a new instance
     * before adding it.
     */
    HostNewChallengeHandler handler;
    LinearLayout dailog_parent;
    /**
     * Parameters of the most recent request; every request method replaces it, so an error report
     * sent from getWebResponse carries whichever request was built last.
     */
    private FormBody.Builder postParameters;
    /**
     * userid is filled only by gen_similar_service, which has to run before downlink or
     * sendMultiplayerInvitation read it, or they send an empty string. catId falls back to the
     * saved main_cat_id and is sent as pid.
     */
    private String userid = "", gen_testname, catId = "";
    /**
     * Cleared when the server reports a similar test created, just before generation starts.
     */
    private boolean readyDLoad = false;


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_new_challenge);
        toolbar = findViewById(R.id.host_challenge_header);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Host Challenge");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        select_cats = findViewById(R.id.select_cats);
        // The category header and splitter stay hidden until a history reply arrives, so an empty
        // or failed load never shows them.
        select_cats.setVisibility(View.GONE);
        tv_cat1 = findViewById(R.id.cat1);
        tv_cat2 = findViewById(R.id.cat2);
        cat1_view = findViewById(R.id.cat1_layout);
        cat2_view = findViewById(R.id.cat2_layout);
        tv_cat1_name = findViewById(R.id.cat1Name);
        tv_cat2_name = findViewById(R.id.cat2Name);
        parent = findViewById(R.id.parent);
        no_item_text = (TextView) findViewById(R.id.no_item2);
        no_network = (ImageView) findViewById(R.id.no_network_new);
        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // The retry button reruns the history fetch through onClick.
        try_again.setOnClickListener(this);

        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        splitter = findViewById(R.id.splitter);
        splitter.setVisibility(View.GONE);
        View listView = findViewById(R.id.host_challenge_list);
        // The shared list layout holds two lists; only hostcz_recyclert is used here, so the
        // common one is hidden.
        recycler = listView.findViewById(R.id.common_list);
        mRecycler = listView.findViewById(R.id.hostcz_recyclert);
        mRecycler.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);
        no_item = listView.findViewById(R.id.no_item_text);
        mRecycler.setScrollbarFadingEnabled(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        no_item.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Created before the fetch so the offline branch and the receiver can read its size.
        mModels = new ArrayList<>();
        game_icon = (CustomTextviews) findViewById(R.id.game_icon);
        game_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, 0);
        // Starts loading history at once; the result arrives later in getWebResponse under
        // HOST_NEW_CHALLENGE.
        getRecentlyPlayedTests();
        cat1_view.setOnClickListener(this);
        cat2_view.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen so the tiles reflect a category picked in
        // SelectMainCatSingle. The tile shows the first letter of the saved name, so a saved id
        // assumes a non-empty name, since charAt(0) throws on an empty string.
        if (!SharedPrefManager.getPrefVal(this, "cat1_id").equals("")) {
            tv_cat1.setBackgroundResource(R.drawable.book);
            tv_cat1.setText(SharedPrefManager.getPrefVal(this, "cat1_name").charAt(0) + "");
            tv_cat1_name.setText(SharedPrefManager.getPrefVal(this, "cat1_name"));
        }
        // Same as the first tile, with its own background image.
        if (!SharedPrefManager.getPrefVal(this, "cat2_id").equals("")) {
            tv_cat2.setBackgroundResource(R.drawable.laptop);
            CommonUtilities._Log(CommonUtilities.logs.e, "Cat 2", SharedPrefManager.getPrefVal(this, "cat2_name"));
            tv_cat2.setText(SharedPrefManager.getPrefVal(this, "cat2_name").charAt(0) + "");
            tv_cat2_name.setText(SharedPrefManager.getPrefVal(this, "cat2_name"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation for the finish that super triggered.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Requests challenge history for the stored user, or shows an offline state without making a
     * request.
     */
    public void getRecentlyPlayedTests() {
        // Skips the call while a previous history task is still running, so repeated retry taps
        // cannot start duplicates.
        if (hostChallenge == null || !(hostChallenge.getStatus() == AsyncTask.Status.RUNNING)) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // Marks the history fetch as the last request, which decides how the receiver
                // reacts to a later connectivity broadcast.
                service_hit = 1;
                postParameters = new FormBody.Builder();
                postParameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                postParameters.add("ischallenge", "true");
                hostChallenge = new CallAddr(this, (CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/challenge_history"), postParameters, CommonUtilities.SERVICE_TYPE.HOST_NEW_CHALLENGE, this);
                // Restores the content area and hides every offline and empty-state view before
                // the spinner appears, undoing an earlier failed attempt.
                parent.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
                hostChallenge.execute();
            } else {
                // With rows already listed only a notice is shown; with none, the retry layer
                // replaces the content.
                if (mModels.size() > 0)
                    CommonUtilities.noNetwork(parent);
                else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_item.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The filter's action has to match the string the sender broadcasts exactly.
        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onStop from
        // crashing in that case.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE which_service) {
        // An empty body from any service is treated as a failure and shows the generic error text,
        // whichever request it answers.
        if (response.isEmpty()) {
            select_cats.setVisibility(View.GONE);
            splitter.setVisibility(View.GONE);
            mRecycler.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        } else {
            switch (which_service) {
                case PLAY_AGAIN:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any test_type other than topper, compared without case, counts as a
                        // normal challenge.
                        if (jsonObject.getString("test_type").equalsIgnoreCase("topper"))
                            type = CommonUtilities.CHALLENGE_TYPE.TOPPER;
                        else
                            type = CommonUtilities.CHALLENGE_TYPE.NORMAL;
                        // Only success equal to 1 shows the dialog's first two rows; any other
                        // value still opens the dialog with those rows hidden.
                        hostCzDialog(jsonObject.getInt("success") == 1);
                    } catch (JSONException e) {
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SEND_CHALLENGE_INVITATION:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // On success the ids returned by the server open the waiting screen;
                            // cat_id comes from the history row chosen in the dialog, not from the
                            // reply.
                            String test_taken_id = jsonObject.getString("test_taken");
                            String challenge_id = jsonObject.getString("challenge_id");
                            String test_id = jsonObject.getString("test_id");
                            int isMock = jsonObject.getInt("isMock");
                            int lang = jsonObject.getInt("lang");
                            String cat_id = whichCat;
                            Intent intent = new Intent(this, Challenge_Zone_Waiting.class);
                            intent.putExtra("test_id", test_id);
                            CommonUtilities._Log(CommonUtilities.logs.e, "type", "type= " + type);
                            intent.putExtra("challenge_type", type);
                            intent.putExtra("challenge_flag", true);
                            intent.putExtra("challenge_id", challenge_id);
                            intent.putExtra("ttakenId", test_taken_id);
                            intent.putExtra("isMock", isMock);
                            intent.putExtra("lang", lang);
                            intent.putExtra("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                            intent.putExtra("cat_id", cat_id);
                            startActivity(intent);
                        } else {
                            select_cats.setVisibility(View.GONE);
                            // Html.fromHtml with a flags argument exists from API 24; older
                            // releases use the single-argument form. The same split recurs for
                            // each server message below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                no_item.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                no_item.setText(Html.fromHtml(jsonObject.getString("message")));
                            no_item.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported with the parameters of the last built
                        // request, then the list is hidden and the empty-state view shown.
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    } catch (Exception e) {
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }
                    break;
                case HOST_NEW_CHALLENGE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success the header, splitter and list appear, and each history entry
                        // is copied field by field into a new row model.
                        if (jsonObject.getInt("success") == 1) {
                            no_item.setVisibility(View.GONE);
                            select_cats.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = jsonObject.getJSONArray("challenge_history");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                handler = new HostNewChallengeHandler();
                                handler.setChallengeId(jObj.getString("challenge_id"));
                                handler.setttakenid(jObj.getString("test_taken_id"));
                                handler.setRank(jObj.getInt("rank"));
                                handler.setTestId(jObj.getString("test_id"));
                                handler.setTestName(jObj.getString("test_name"));
                                handler.setOpponent(jObj.getString("challengers"));
                                handler.setPlayAgain(jObj.getInt("play_again"));
                                handler.setCategory_id(jObj.getString("category_id"));
                                // Rows are appended to mModels, so anything already in it stays
                                // ahead of them.
                                mModels.add(handler);
                            }
                            // A new adapter over the same list replaces the old one and registers
                            // this activity for row clicks.
                            adapter = new HostNewChallengeAdapter(HostNewChallenge.this, mModels);
                            adapter.setClickListener(this);
                            mRecycler.setAdapter(adapter);
                            mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, true));
                        } else {
                            // A non-success reply still shows the category header so a new
                            // challenge can be hosted from the tiles, with the server message as
                            // the empty-state text.
                            select_cats.setVisibility(View.VISIBLE);
                            CommonUtilities.hideLoading();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                no_item_text.setText(Html.fromHtml(jsonObject.getString("message")));
                            no_item_text.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.GONE);
                        }
                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                        CommonUtilities.hideLoading();
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        no_item_text.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                        select_cats.setVisibility(View.GONE);
                        splitter.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        no_item_text.setVisibility(View.VISIBLE);
                        mRecycler.setVisibility(View.GONE);
                    }
                    break;
                case FETCH_SCORE_CARD:
                    // The saved and in-memory accepter lists are cleared before parsing, so a
                    // failed or empty score card leaves no ids from an earlier one.
                    SharedPrefManager.setPrefVal(this, "acceptors", "");
                    accepters = "";
                    try {
                        ArrayList<CZ_Score_data> mCzScoreData = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("accepters");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = (JSONObject) jsonArray.get(i);
                                CZ_Score_data czScoreData = new CZ_Score_data();
                                String rank = jObj.getString("rank");
                                czScoreData.setAccuracy(jObj.getString("accuracy"));
                                czScoreData.setAttempt(jObj.getString("attempt"));
                                czScoreData.setCorrect(jObj.getString("correct"));
                                czScoreData.setRank(rank);
                                czScoreData.setUserImage(jObj.getString("image"));
                                czScoreData.setUserName(jObj.getString("name"));
                                czScoreData.setScore(jObj.getString("score"));
                                mCzScoreData.add(czScoreData);
                                // Builds a comma-separated list of online opponents other than the
                                // current user; the first id added carries no comma. Example: rows
                                // with user ids 7 (current user, online), 12 (online), 15
                                // (offline) and 20 (online) give 12,20.
                                if (accepters.isEmpty()) {
                                    if (jObj.getInt("online_status") == 1) {
                                        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase(jObj.getString("userid")))
                                            accepters += jObj.getString("userid");
                                    }
                                } else if (jObj.getInt("online_status") == 1) {
                                    if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase(jObj.getString("userid")))
                                        accepters += "," + jObj.getString("userid");
                                }
                            }
                            CommonUtilities._Log(CommonUtilities.logs.e, "accepters", "accepters= " + accepters);
                            // With at least one online opponent flagretake picks the route: false,
                            // set by the first dialog option, goes on to create a similar test;
                            // true saves the list as acceptors and opens ExamLevels in challenge
                            // mode.
                            if (!accepters.equals("")) {
                                if (!flagretake) {
                                    generateSimilar();
                                } else {
                                    if (keepLoading)
                                        CommonUtilities.hideLoading();
                                    flagretake = true;
                                    SharedPrefManager.setPrefVal(this, "acceptors", accepters);
                                    startActivity(new Intent(this, ExamLevels.class).putExtra("ischallenge", true));
                                }
                            } else {
                                // No online opponent ends the chain with an info dialog and no
                                // further request.
                                if (keepLoading)
                                    CommonUtilities.hideLoading();
                                CommonUtilities.showDialog(HostNewChallenge.this, "info", "No previous opponent  is online", 1, 0);
                                CommonUtilities.hideLoading();
                            }
                        } else {
                            CommonUtilities.hideLoading();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showSnack(parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showSnack(parent, "" + Html.fromHtml(jsonObject.getString("message")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.hideLoading();
                    }
                    break;
                case GEN_SIMILAR:
                    if (!keepLoading)
                        CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any success value above zero counts as created, unlike the services
                        // above that need exactly 1, and starts test generation.
                        if (jsonObject.getInt("success") > 0) {
                            readyDLoad = false;
                            gen_similar_service();
                        } else {
                            CommonUtilities.hideLoading();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(jsonObject.getString("msg"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            else
                                CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(jsonObject.getString("msg")), 1, 0);
                        }
                    } catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                        e.printStackTrace();
                    }
                    break;
                case TEST_GEN_SERVICE:
                    // Makes the content visible again, since an earlier offline state may have
                    // hidden it.
                    parent.setVisibility(View.VISIBLE);
                    if (!keepLoading)
                        CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message;
                        // The server message, passed through caseSmall, is shown in a dialog only
                        // when it is non-empty and is not success in any letter case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            message = CommonUtilities.caseSmall("" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        else
                            message = CommonUtilities.caseSmall("" + Html.fromHtml(jsonObject.getString("message")));
                        if (!keepLoading)
                            CommonUtilities.hideLoading();
                        if (!message.isEmpty() && !message.equalsIgnoreCase("success")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            else
                                CommonUtilities.showDialog(HostNewChallenge.this, "", "" + Html.fromHtml(jsonObject.getString("message")), 1, 0);
                        }
                        // inviteAndStart picks the next step: invite the online accepters to the
                        // new test directly, or open Choose_Opponents for it.
                        if (inviteAndStart) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "sendinvi", "accepters= " + accepters + " encoded= " + Base64.encodeToString(accepters.getBytes(), Base64.DEFAULT));
                            // The comma list is Base64 encoded before sending; for example 12,20
                            // encodes to MTIsMjA=, and Base64.DEFAULT also appends a line break to
                            // the output.
                            sendMultiplayerInvitation((CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_challenge_invitation"), Base64.encodeToString(accepters.getBytes(), Base64.DEFAULT), jsonObject.getString("newtestid"));
                        } else {
                            CommonUtilities.hideLoading();
                            // counter_flag is set to 1 before leaving; the picker starts with
                            // FLAG_ACTIVITY_CLEAR_TOP and this screen finishes, so back does not
                            // return here.
                            SharedPrefManager.setIntPrefVal(this, "counter_flag", 1);
                            try {
                                Intent intent = new Intent(HostNewChallenge.this, Choose_Opponents.class);
                                intent.putExtra("test_id", jsonObject.getString("newtestid"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtilities.hideLoading();
                                CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                            }
                        }
                    } catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.sendErrorReport(this, which_service, postParameters, response, e);
                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                    }
            }
        }
    }

    /**
     * Sends the invitation for a newly generated test to the given encoded user list; the reply
     * returns as SEND_CHALLENGE_INVITATION.
     */
    private void sendMultiplayerInvitation(String url, String invitedUsers, String newTestId) {
        postParameters = new FormBody.Builder();
        postParameters.add("direct_challenge", "1");
        postParameters.add("invited_users", invitedUsers);
        postParameters.add("btn_pressed", "0");
        postParameters.add("test_id", newTestId);
        // pid is the category id only when the test id does not contain gen; otherwise it is sent
        // empty.
        if (!newTestId.contains("gen"))
            postParameters.add("pid", catId);
        else
            postParameters.add("pid", "");
        postParameters.add("directlink", "1");
        postParameters.add("pf", "mobile");
        // userid has to be set already by gen_similar_service earlier in the chain.
        postParameters.add("user_id", userid);
        postParameters.add("ischallenge", "true");
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr sendChallengeInvitation = new CallAddr(this, url, postParameters, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this);
            // While the chain keeps its loader, no second one is shown.
            if (!keepLoading)
                CommonUtilities.showLoading(this, null, false);
            sendChallengeInvitation.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Prepares the shared values needed for generation and then calls downlink.
     */
    private void gen_similar_service() {
        userid = SharedPrefManager.getPrefVal(this, "user_id");
        // catId takes main_cat_id only while still empty, so the first value loaded stays for
        // later generations in this activity.
        if (TextUtils.isEmpty(catId))
            catId = SharedPrefManager.getPrefVal(this, "main_cat_id");
        if (!readyDLoad)
            CommonUtilities.showLoading(this, null, false);
        else
            CommonUtilities.showLoading(this, null, false);
        // A default test name is built once from the current time with pattern MMMM,dd hh:mm, that
        // is full month name, day, then 12-hour time.
        if ((gen_testname == null) || TextUtils.isEmpty(gen_testname)) {
            gen_testname = "Test_" + DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
        }
        downlink();
    }

    /**
     * Asks the second domain to quick-generate a test from whichCat for userid; the reply, holding
     * newtestid, arrives as TEST_GEN_SERVICE.
     */
    protected void downlink() {
        try {
            String web_url = "";
            web_url = CommonUtilities.getDomainTwoUrl(this) + "/app/utils/mobapp_tg.php";
            postParameters = new FormBody.Builder();
            postParameters.add("action", "quick_generate");
            postParameters.add("userid", "" + userid);
            postParameters.add("cids", whichCat);
            postParameters.add("newApi", "1");
            postParameters.add("app_flag", String.valueOf(0));
            postParameters.add("ischallenge", "true");

            // Logs each request field at the error level through CommonUtilities.
            CommonUtilities._Log(CommonUtilities.logs.e, "action", "quick_generate");
            CommonUtilities._Log(CommonUtilities.logs.e, "userid", "" + userid);
            CommonUtilities._Log(CommonUtilities.logs.e, "cids", whichCat);
            CommonUtilities._Log(CommonUtilities.logs.e, "newApi", "1");
            CommonUtilities._Log(CommonUtilities.logs.e, "app_flag", String.valueOf(0));

            CallAddr callAddr = new CallAddr(this, web_url, postParameters, CommonUtilities.SERVICE_TYPE.TEST_GEN_SERVICE, this);
            callAddr.execute();
        } catch (Exception e) {
            // Failures while building or starting the request are only printed; no callback
            // follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass; nothing on the screen is rebuilt here.
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        // The inflated menu adds a home action handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Home clears the stack above Dashboard and returns to it with the slide animation.
            case R.id.action_home: {
                Intent home = new Intent(this, Dashboard.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
            // The toolbar up arrow reuses onBackPressed so it plays the same exit animation.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void ItemClicked(View v, int position, int action) {
        // Only action 2 from the adapter opens the play-again flow; other actions are ignored. The
        // position is saved for hostCzDialog, which runs after the reply.
        if (action == 2) {
            ItemClicked_pos = position;
            checkToDisplayInDialog(mModels.get(position).getChallenge_id());
        }
    }

    /**
     * Asks the server for play-again details of one challenge; the reply arrives as PLAY_AGAIN and
     * leads to hostCzDialog.
     */
    void checkToDisplayInDialog(String challenge_id) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_hit = 2;
            postParameters = new FormBody.Builder();
            postParameters.add("chlng_id", challenge_id);
            postParameters.add("ischallenge", "true");
            CallAddr playAgain = new CallAddr(this, (CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/play_again"), postParameters, CommonUtilities.SERVICE_TYPE.PLAY_AGAIN, this);
            CommonUtilities.showLoading(this, null, false);
            playAgain.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Builds the play dialog for the row stored in ItemClicked_pos.
     */
    @SuppressLint("ResourceType")
    void hostCzDialog(boolean flag) {
        // The position is captured once, so the buttons act on the row that was tapped even if
        // another tap changes ItemClicked_pos while the dialog is open.
        final int position = ItemClicked_pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(HostNewChallenge.this);
        LayoutInflater inflater = LayoutInflater.from(HostNewChallenge.this);
        View view = inflater.inflate(R.layout.dialog_host_challenge, parent, false);
        dailog_parent = view.findViewById(R.id.dialog_parent);
        // Hides the play-again loader before the dialog appears.
        CommonUtilities.hideLoading();
        View header = view.findViewById(R.id.dialog_title);
        LinearLayout row1 = view.findViewById(R.id.row1);
        LinearLayout row2 = view.findViewById(R.id.row2);
        if (!flag) {
            row1.setVisibility(View.GONE);
            row2.setVisibility(View.GONE);
        }
        CustomTextviews cross_icon = header.findViewById(R.id.cross_icon);
        cross_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.ICON_FONT));
        CustomTextviews dialog_title = header.findViewById(R.id.dialog_title_text);
        dialog_title.setText(R.string.Play);
        TextView SOST = view.findViewById(R.id.SOST);
        TextView SODT = view.findViewById(R.id.SODT);
        TextView DOST = view.findViewById(R.id.DOST);
        CustomTextviews topic_icon = view.findViewById(R.id.topic_icon);
        CustomTextviews opponent_icon = view.findViewById(R.id.opponent_icon);
        topic_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.EXAMPREP));
        opponent_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.EXAMPREP));
        cross_icon.setOnClickListener(this);
        // First option: refresh the score card with flagretake false and inviteAndStart true, so
        // online opponents lead to a similar test sent to them directly. The dialog is dismissed
        // inside refreshScore when online.
        SOST.setOnClickListener(v -> {
            inviteAndStart = true;
            flagretake = false;
            whichCat = mModels.get(position).getCategory_id();
            testId = mModels.get(position).getTestId();
            SharedPrefManager.setPrefVal(this, "challenge_id", mModels.get(position).getChallengeId());
            SharedPrefManager.setPrefVal(this, "test_taken", mModels.get(position).getttakenid());
            refreshScore(mModels.get(position).getTestName(), mModels.get(position).getTestId(), mModels.get(position).getChallengeId(), mModels.get(position).getttakenid());
        });
        // Second option: the same score card request with flagretake true, ending in ExamLevels
        // with the online opponents saved; it also stores the row's category as main_cat_id.
        SODT.setOnClickListener(v -> {
            flagretake = true;
            whichCat = mModels.get(position).getCategory_id();
            testId = mModels.get(position).getTestId();
            SharedPrefManager.setPrefVal(this, "main_cat_id", whichCat);
            SharedPrefManager.setPrefVal(this, "challenge_id", mModels.get(position).getChallengeId());
            SharedPrefManager.setPrefVal(this, "test_taken", mModels.get(position).getttakenid());
            refreshScore(mModels.get(position).getTestName(), mModels.get(position).getTestId(), mModels.get(position).getChallengeId(), mModels.get(position).getttakenid());
        });
        // Third option: skip the score card and generate a similar test at once; inviteAndStart
        // false sends the result to the opponent picker.
        DOST.setOnClickListener(v -> {
            dialog.dismiss();
            inviteAndStart = false;
            whichCat = mModels.get(position).getCategory_id();
            testId = mModels.get(position).getTestId();
            generateSimilar();
        });
        builder.setView(view);
        // Stored in a field so refreshScore, the third option and the close icon can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests the score card of a finished challenge; the reply arrives as FETCH_SCORE_CARD.
     * Offline, only a toast is shown and the dialog stays open.
     */
    public void refreshScore(String testname, String test_id, String challeng_id, String ttaken_id) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            if (dialog != null)
                dialog.dismiss();
            // From here the chained requests keep the loader up; it stays true for the rest of
            // this activity's life, as nothing here clears it.
            keepLoading = true;
            service_hit = 3;
            postParameters = new FormBody.Builder();
            postParameters.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
            postParameters.add("testid", test_id);
            postParameters.add("chlng_id", challeng_id);
            postParameters.add("testtaken_id", ttaken_id);
            postParameters.add("ischallenge", "true");
            CallAddr refreshScore = new CallAddr(this, (CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/score_cards"), postParameters, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this);
            CommonUtilities.showLoading(this, null, false);
            refreshScore.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }
    }

    /**
     * Asks the server to create a test similar to testId in whichCat; the reply arrives as
     * GEN_SIMILAR and, on success, leads to generation through gen_similar_service.
     */
    protected void generateSimilar() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            service_hit = 4;
            postParameters = new FormBody.Builder();
            postParameters.add("testids", testId);
            postParameters.add("userid", SharedPrefManager.getPrefVal(this, "user_id"));
            postParameters.add("mode", "app");
            postParameters.add("WhichCategory", whichCat);
            postParameters.add("ischallenge", "true");
            CallAddr generate_similar = new CallAddr(this, (CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/Create_SimilarTest"), postParameters, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            CommonUtilities.showLoading(this, null, false);
            generate_similar.execute();
        } else
            CommonUtilities.noNetwork(parent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tile with no saved category opens SelectMainCatSingle, passing the preference keys it
        // should fill; onResume then shows the pick.
        if (id == R.id.cat1_layout) {
            if (SharedPrefManager.getPrefVal(this, "cat1_id").equals("")) {
                Intent intent = new Intent(this, SelectMainCatSingle.class);
                intent.putExtra("category", "cat1_id");
                intent.putExtra("category_name", "cat1_name");
                intent.putExtra("came_from", "host_new_cz");
                startActivity(intent);
            } else {
                // A saved category becomes the main category, and ExamLevels opens in challenge
                // mode to host a new test.
                SharedPrefManager.setPrefVal(this, "main_cat_id", SharedPrefManager.getPrefVal(this, "cat1_id"));
                SharedPrefManager.setPrefVal(this, "main_cat_name", SharedPrefManager.getPrefVal(this, "cat1_name"));
                startActivity(new Intent(HostNewChallenge.this, ExamLevels.class).putExtra("ischallenge", true));
            }
        } else if (id == R.id.cat2_layout) {
            if (SharedPrefManager.getPrefVal(this, "cat2_id").equals("")) {
                Intent intent = new Intent(this, SelectMainCatSingle.class);
                intent.putExtra("category", "cat2_id");
                intent.putExtra("category_name", "cat2_name");
                intent.putExtra("came_from", "host_new_cz");
                startActivity(intent);
            } else {
                SharedPrefManager.setPrefVal(this, "main_cat_id", SharedPrefManager.getPrefVal(this, "cat2_id"));
                SharedPrefManager.setPrefVal(this, "main_cat_name", SharedPrefManager.getPrefVal(this, "cat2_name"));
                startActivity(new Intent(HostNewChallenge.this, ExamLevels.class).putExtra("ischallenge", true));
            }
        } else if (id == R.id.cross_icon) {
            // Close icon in the play dialog; it exists only inside the dialog built by
            // hostCzDialog, which assigns dialog first.
            dialog.dismiss();
        } else if (id == R.id.try_again) {
            // Retry from the offline layer reruns the history fetch.
            getRecentlyPlayedTests();
        }
    }
}

/*
 * Fetches the signed-in user's upcoming challenges from a web service, lists them, and polls again
 * every 30 seconds; tapping one joins that challenge. getUpcomingChallenges posts the request, and
 * CallAddr hands the reply to getWebResponse tagged with a service type, which fills mModels and
 * schedules the next poll through checkUpcomings. A tap runs a chain of requests: ItemClicked
 * sends the join request, a join reply that is neither an error nor expired triggers a request for
 * a new test-taken id, and that reply leads to acceptChallenge, which opens the waiting screen.
 * The fields testId, catId, jObjRes and ttaken carry values between these steps, so each step
 * relies on the one before it having finished. A broadcast receiver, registered only between
 * onStart and onStop, switches the screen to its offline views.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.TalviMex.android.examprep.adapters.UpcomingChallengesAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.UpcomingChallengeHandler;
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

/**
 * showing upcoming challenges in recycler view.
 */
public class UpcomingChallenges extends AppCompatActivity implements OnWebServiceResult,
        UpcomingChallengesAdapter.ClickListener, View.OnClickListener {
    RecyclerView chlng_list;
    UpcomingChallengesAdapter adapter;
    CustomTextviews no_itm;
    Button btn_action;
    String back_icon, no_upcmng_chlng, upcmng_chlng;
    int totalPage, currentPage;
    /**
     * Holds the parsed join reply from the ACCEPT_REJECT_CHALLENGE step until GENERATE_NEW_TTAKEN
     * hands it to acceptChallenge.
     */
    JSONObject jObjRes;
    /**
     * Handler and runnable that drive the 30-second poll; onDestroy clears the handler's queue.
     */
    Handler uczhandler;
    Runnable upcomingCz;
    /**
     * Rebuilt before every request and also passed to sendErrorReport, so a report carries the
     * parameters of the most recent request sent.
     */
    private FormBody.Builder postParameters;
    /**
     * A new object is assigned here for each parsed list item, then added to the temporary list.
     */
    UpcomingChallengeHandler handler;
    TextView message, try_again, no_item_text, title;
    RelativeLayout parent;
    ImageView image, no_network;
    View noNetwork;
    /**
     * testId and catId are set by ItemClicked, ttaken comes from the GENERATE_NEW_TTAKEN reply,
     * and chlngId is set in acceptChallenge.
     */
    String testId = "", ttaken = "", chlngId = "", catId = "";
    /**
     * Backing list shared with the adapter; the receiver uses its size to choose between a brief
     * notice and the full offline layer.
     */
    List<UpcomingChallengeHandler> mModels = new ArrayList<>();
    /**
     * Gates the navigation in acceptChallenge; it starts true.
     */
    boolean acceptFlag = true;
    /**
     * Stays 0 until the first online fetch starts, then is set to 1 and is not reset in this
     * class; the receiver branches on it.
     */
    private int service_hit = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.common_toolbar);
        mToolbar.setVisibility(View.VISIBLE);
        setTitle("Upcoming Challenges");
        setSupportActionBar(mToolbar);
        // A no-argument Handler binds to the looper of the current thread, which in onCreate is
        // the main thread, so the delayed polls run on the UI thread.
        uczhandler = new Handler();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        findViewById(R.id.viewshadow).setVisibility(View.VISIBLE);
        parent = findViewById(R.id.common_list_class);
        no_item_text = findViewById(R.id.no_item_text_new);
        btn_action = (Button) findViewById(R.id.btn_action);
        btn_action.setOnClickListener(this);
        no_network = findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        // image, try_again, title and message are looked up inside the network_layer view, not the
        // activity root, because they belong to the offline layer.
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        chlng_list = (RecyclerView) findViewById(R.id.common_list);
        no_itm = (CustomTextviews) findViewById(R.id.no_item_text);
        no_upcmng_chlng = getString(R.string.no_upcmng_chlng);
        upcmng_chlng = getString(R.string.upcmng_chlng);
        no_itm.setText(no_upcmng_chlng);
        back_icon = getString(R.string.left_arrow);
        // Initial load; its reply schedules every later poll.
        getUpcomingChallenges();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default close animation with a slide out to the right, matching the
        // home-menu transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Online, it hides all content, shows the loader and sends the request. Offline, it shows the
     * offline layer and schedules no poll, so polling stops until Try Again calls this method
     * again.
     */
    public void getUpcomingChallenges() {
        if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
            // Marked before sending, so a later no-network broadcast is treated as one that came
            // during or after a fetch.
            service_hit = 1;
            postParameters = new FormBody.Builder();
            // This request uses the key "userid", while the join and ttaken requests use
            // "user_id".
            postParameters.add("userid", SharedPrefManager.getPrefVal(UpcomingChallenges.this, "user_id"));
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/upcoming-chalnge.php",
                    postParameters, CommonUtilities.SERVICE_TYPE.GET_UPCOMING_CHALLENGES, this);
            // Every content view is hidden so that only the loader shows until getWebResponse
            // makes parent visible again.
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, null, false);
            callAddr.execute();
        } else {
            no_item_text.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    /**
     * check upcoming challenges for regular intervals.
     */
    private void checkUpcomings() {
        // Nothing is scheduled once the activity is finishing, so a reply that arrives during
        // shutdown does not queue another fetch.
        if (!isFinishing()) {
            upcomingCz = new Runnable() {
                @Override
                public void run() {
                    getUpcomingChallenges();
                }
            };
            // 30 * 1000 = 30000 ms. The poll fires once, and the next one is queued only when its
            // reply reaches getWebResponse.
            uczhandler.postDelayed(upcomingCz, 30 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop the periodic refresh once the screen is gone
        if (upcomingCz != null) {
            // Passing null removes every pending callback and message on this handler, including
            // any queued poll.
            uczhandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case GET_UPCOMING_CHALLENGES:
                // Each reply to a list request hides the loader and shows parent again, undoing
                // what getUpcomingChallenges hid.
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (res.isEmpty()) {
                    chlng_list.setVisibility(View.GONE);
                    no_itm.setText("An error occurred! Please try again.");
                    btn_action.setVisibility(View.VISIBLE);
                    no_itm.setVisibility(View.VISIBLE);
                    // The poll continues even after an empty reply, so the screen retries by
                    // itself every 30 seconds.
                    checkUpcomings();
                } else {
                    no_itm.setVisibility(View.GONE);
                    // Each poll builds the list aside and swaps it into mModels only once every
                    // item parsed. A missing key throws JSONException and the shown list stays.
                    final List<UpcomingChallengeHandler> models = new ArrayList<>();
                    try {
                        JSONObject jObjectUczList = new JSONObject(res);
                        // Only a success value of exactly 1 fills the list; any other value takes
                        // the empty-state branch, which shows the server's message.
                        if (jObjectUczList.getInt("success") == 1) {
                            no_itm.setVisibility(View.GONE);
                            chlng_list.setVisibility(View.VISIBLE);
                            totalPage = jObjectUczList.getInt("totalPage");
                            currentPage = jObjectUczList.getInt("currentPage");
                            JSONArray jsonArrayUczModel = jObjectUczList.getJSONArray("upcoming_challenges");
                            for (int i = 0; i < jsonArrayUczModel.length(); i++) {
                                JSONObject jsonObject = jsonArrayUczModel.getJSONObject(i);
                                handler = new UpcomingChallengeHandler();
                                handler.setTestId(jsonObject.getString("test_id"));
                                handler.setTestName(jsonObject.getString("test_name"));
                                handler.setHostId(jsonObject.getString("hosted_id"));
                                handler.setHostName(jsonObject.getString("hosted_name"));
                                handler.setCatId(jsonObject.getString("cat_id"));
                                handler.setCatName(jsonObject.getString("cat_name"));
                                // questions is read with getInt, so a non-numeric value throws
                                // JSONException and sends the whole reply to the error branch.
                                handler.setQuestions(jsonObject.getInt("questions"));
                                handler.setTime(jsonObject.getString("time"));
                                handler.setTags(jsonObject.getJSONArray("tag"));
                                handler.setChlng_id(jsonObject.getString("chlng_id"));
                                models.add(handler);
                            }
                            mModels.clear();
                            mModels.addAll(models);
                            // A new adapter and layout manager are installed on every successful
                            // poll rather than refreshing the old adapter.
                            adapter = new UpcomingChallengesAdapter(UpcomingChallenges.this, mModels);
                            adapter.SetClickListener(this);
                            chlng_list.setAdapter(adapter);
                            chlng_list.setLayoutManager(new
                                    LinearLayoutManager(this));
                            // Without this count check, each poll would add one more divider
                            // decoration and the lines would stack up.
                            if (chlng_list.getItemDecorationCount() == 0) {
                                chlng_list.addItemDecoration(new DividerItemDecoration(
                                        ContextCompat.getDrawable(
                                                this, R.drawable.line), false, false));
                            }
                            checkUpcomings();
                        } else {
                            // No upcoming challenges: the shown list is emptied too.
                            mModels.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY needs API 24
                            // (N); older devices use the one-argument form. The "" + conversion
                            // turns the Spanned into a plain String, so the HTML styling is
                            // dropped and only the text remains.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText("" + Html.fromHtml(jObjectUczList.getString("message"),
                                        Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText("" + Html.fromHtml(jObjectUczList.getString("message")));
                            }
                            no_item_text.setVisibility(View.VISIBLE);
                            // Passing 0 for all four sides removes any compound drawables from the
                            // empty-state text.
                            no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    0, 0);
                            btn_action.setVisibility(View.VISIBLE);
                            chlng_list.setVisibility(View.GONE);
                            checkUpcomings();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported along with the request parameters and the raw
                        // reply, then the same empty state as a failed reply is shown and polling
                        // continues.
                        CommonUtilities.sendErrorReport(this, serviceType, postParameters, res, e);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                0, 0);
                        btn_action.setVisibility(View.VISIBLE);
                        chlng_list.setVisibility(View.GONE);
                        checkUpcomings();
                    } catch (Exception e) {
                        e.printStackTrace();
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                0, 0);
                        btn_action.setVisibility(View.VISIBLE);
                        chlng_list.setVisibility(View.GONE);
                        checkUpcomings();
                    }
                }
                break;
            case ACCEPT_REJECT_CHALLENGE:
                CommonUtilities._Log(CommonUtilities.logs.e, "accept reject cz", "res= " + res);
                // An empty join reply only shows a snackbar. No dialog opens and the chain stops
                // there.
                if (res.isEmpty()) {
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                } else {
                    try {
                        jObjRes = new JSONObject(res);
                        // success 0 shows the server message. Otherwise status decides the path:
                        // "error" shows the message, "expired" offers to host a new challenge, and
                        // any other value goes on to request a test-taken id.
                        if (jObjRes.getInt("success") == 0) {
                            parent.setVisibility(View.VISIBLE);
                            CommonUtilities.showDialog(UpcomingChallenges.this, "",
                                    jObjRes.getString("message"), 1, 0);
                        } else {
                            String status = jObjRes.getString("status");
                            if (status.equalsIgnoreCase("error")) {
                                parent.setVisibility(View.VISIBLE);
                                CommonUtilities.showDialog(UpcomingChallenges.this, "",
                                        jObjRes.getString("message"), 1, 0);
                            } else if (status.equalsIgnoreCase("expired")) {
                                parent.setVisibility(View.VISIBLE);
                                // The expired dialog uses a custom layout with its own title,
                                // message and two buttons. "Start New" opens HostNewChallenge,
                                // while Cancel and the cross icon only dismiss it.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpcomingChallenges.this);

                                View customView = LayoutInflater.from(UpcomingChallenges.this).inflate
                                        (R.layout.dialog_view, null);
                                View view_title = customView.findViewById(R.id.dialog_view_title);
                                CustomTextviews textViewTitle = (CustomTextviews) view_title.findViewById(R.id.dialog_title_text);
                                CustomTextviews cancelIcon = (CustomTextviews) view_title.findViewById(R.id.cross_icon);
                                TextView message = (TextView) customView.findViewById(R.id.dialog_message);
                                TextView ok = (TextView) customView.findViewById(R.id.dialog_pos_btn);
                                TextView cancel = (TextView) customView.findViewById(R.id.dialog_neg_btn);
                                textViewTitle.setText("Challenge Expired");
                                message.setText(jObjRes.getString("message"));
                                ok.setText("Start New");
                                cancel.setText("Cancel");
                                // The cross is a glyph drawn with the icon font, which is why its
                                // typeface is set here.
                                cancelIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                                alertDialog.setView(customView);
                                final AlertDialog dialog = alertDialog.create();
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        Intent hostNewChallenge = new Intent(UpcomingChallenges.this, HostNewChallenge.class);
                                        UpcomingChallenges.this.startActivity(hostNewChallenge);
                                    }
                                });
                                cancelIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                try {
                                    // testId and catId were stored by ItemClicked for the tapped
                                    // row, and the reply continues in the GENERATE_NEW_TTAKEN
                                    // case.
                                    postParameters = new FormBody.Builder();
                                    postParameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                                    postParameters.add("test_id", testId);
                                    postParameters.add("category_id", catId);
                                    if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
                                        new CallAddr(UpcomingChallenges.this, CommonUtilities.getDomainOneUrl(this)
                                                + "/app/exam_prep_app_upgraded/exam_prep.php/generate_ttaken",
                                                postParameters, CommonUtilities.SERVICE_TYPE.GENERATE_NEW_TTAKEN, this).execute();
                                    } else {
                                        CommonUtilities.noNetwork(parent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, postParameters, res, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case GENERATE_NEW_TTAKEN:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (res.isEmpty()) {
                    // An empty reply shows a dialog whose button closes both the dialog and this
                    // screen.
                    CommonUtilities.showDialog(UpcomingChallenges.this, "Error",
                            "An error occurred! Please try again.", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtilities.dialog.dismiss();
                                    UpcomingChallenges.this.finish();
                                }
                            }, 1, 0);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(UpcomingChallenges.this, "", "" + Html.fromHtml(jsonObject.getString("message"),
                                        Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            } else {
                                CommonUtilities.showDialog(UpcomingChallenges.this, "", "" + Html.fromHtml(jsonObject.getString("message")), 1, 0);
                            }
                        } else {
                            // The new id must be stored before acceptChallenge runs, because it
                            // saves ttaken to preferences and passes it on. jObjRes here is the
                            // join reply kept from the earlier ACCEPT_REJECT_CHALLENGE step.
                            ttaken = jsonObject.getString("test_taken_id");
                            acceptChallenge(jObjRes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, postParameters, res, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Runs only while registered, between onStart and onStop. It handles broadcasts whose action
     * matches the filter string used in onStart.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // If a fetch has started and rows are showing, they stay visible with a brief
                // notice. If a fetch has started but the list is empty, the full-screen offline
                // layer replaces the content. If no fetch has started yet, parent is shown with
                // the notice.
                if (service_hit == 1){
                    if (mModels.size()>0){
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Please check your internet connection.");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_item_text.setVisibility(View.GONE);
                        CommonUtilities.hideLoading();
                    }
                }else {
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and unregistered in onStop.
        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        // Pairs with the unregister in onStop so broadcasts are only handled while the screen is
        // visible.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the failure is caught instead of crashing the stop.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Adds the home action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent homepage = new Intent(UpcomingChallenges.this, Dashboard.class);
                homepage
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homepage);
                overridePendingTransition(
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                // The toolbar up arrow reuses onBackPressed so it gets the same slide animation.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * call on item clicked.
     */
    @Override
    public void ItemClicked(View view, int position) {
        // Kept in fields because the later ttaken request and the waiting-screen intent need them
        // after this method returns.
        testId = mModels.get(position).getTestId();
        catId = mModels.get(position).getCatId();
        String accept_reject = CommonUtilities.getDomainTwoUrl(this) + "/challenge-zone/join_challenge.php";
        postParameters = new FormBody.Builder();
        postParameters.add("test_id", mModels.get(position).getTestId());
        postParameters.add("id", mModels.get(position).getChlng_id());
        postParameters.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        // Fixed fields of the join request: pf is "mobile", type is "0", and pid carries the
        // category id.
        postParameters.add("pf", "mobile");
        postParameters.add("type", "0");
        postParameters.add("pid", mModels.get(position).getCatId());
        Bundle bundle = new Bundle();
        JSONObject object = new JSONObject();
        try {
            object.put("test_id", mModels.get(position).getTestId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("bundle", object.toString());
        bundle.putString("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        // When offline, no request is sent and this method shows nothing.
        if (NetworkStatus.getInstance(UpcomingChallenges.this).isConnectedToInternet()) {
            // parent stays hidden while the join request is in flight; the ACCEPT_REJECT_CHALLENGE
            // branches make it visible again.
            parent.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e, "upcoming", "url=" + accept_reject
                    + "test_id=" + mModels.get(position).getTestId() + "&id=" + mModels.get(position).getChlng_id()
                    + "&user_id=" + SharedPrefManager.getPrefVal(this, "user_id")
                    + "&pf=mobile&type=0&pid=" + mModels.get(position).getCatId());
            new CallAddr(UpcomingChallenges.this, accept_reject, postParameters,
                    CommonUtilities.SERVICE_TYPE.ACCEPT_REJECT_CHALLENGE, this).execute();
        }
    }

    /**
     * stores the challenge ids and opens the waiting screen when the join succeeded.
     *
     * @throws JSONException
     */
    private void acceptChallenge(JSONObject jObjRes) throws JSONException {
        chlngId = jObjRes.getString("challenge_id");
        SharedPrefManager.setPrefVal(this, "ttakenId", ttaken);
        SharedPrefManager.setPrefVal(this, "challenge_id", chlngId);
        if (acceptFlag) {
            if (jObjRes.getString("status").equals("success")) {
                // The waiting screen receives the test, category, challenge and test-taken ids,
                // plus the isMock value copied from the join reply.
                Intent intent = new Intent(this, Challenge_Zone_Waiting.class);
                intent.putExtra("test_id", testId);
                intent.putExtra("type", CommonUtilities.CHALLENGE_TYPE.NORMAL);
                intent.putExtra("challenge_type", CommonUtilities.CHALLENGE_TYPE.NORMAL);
                intent.putExtra("challenge_id", chlngId);
                intent.putExtra("isMock", jObjRes.getInt("isMock"));
                intent.putExtra("lang", 0);
                intent.putExtra("ttakenId", ttaken);
                intent.putExtra("cat_id", catId);
                intent.putExtra("challenge_flag", true);
                intent.putExtra("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                startActivity(intent);
                // Finishing this screen also runs onDestroy, which cancels any pending poll.
                finish();
            } else {
                if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    }

    /**
     * perform click actions.
     */
    @Override
    public void onClick(View view) {
        // The action button, shown in the empty and error states, leaves this screen to host a new
        // challenge. Try Again restarts the fetch and, through its reply, the polling.
        if (view.getId() == btn_action.getId()) {
            Intent intent = new Intent(this, HostNewChallenge.class);
            startActivity(intent);
            finish();
        } else if (view.getId()==try_again.getId()){
            getUpcomingChallenges();
        }
    }
}

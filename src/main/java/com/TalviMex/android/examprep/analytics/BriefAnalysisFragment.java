/*
 * Shows the score summary for one finished test attempt, followed by a list of remedial tests.
 * onCreateView picks one of two layouts from the "main_cat_id" argument, binds its views, then
 * starts a CallAddr request. Each request reports back to getWebResponse, and the SERVICE_TYPE it
 * carries decides how the JSON is rendered. A successful BRIEF_ANALYSIS result fills the score
 * card, may open a rating dialog, and then calls getRemedial, whose REMEDIAL_TESTWISE result fills
 * the remedial list. Tapping a list item either offers a pack purchase, opens the analysis of an
 * attempted remedial test, or asks the server to generate one, and that reply is handled as
 * REMEDIAL_GENERATE.
 */
package com.TalviMex.android.examprep.analytics;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.RemedialListHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener {

    static DecimalFormat scoreFormat;
    public static BottomSheetDialog sheetDialog;
    Button share_btn, pte_rate_btn;
    ImageView no_network;
    LayoutInflater inflater;
    DBHelper dbhelper;
    RelativeLayout parent;
    View rootView, noNetwork;
    TextView message, try_again, title_txt;
    ImageView image;
    CallAddr attemptedtest;
    /**
     * Rebuilt before every request by getMockData, getBriefAnalysis, getRemedial and ItemClicked;
     * getWebResponse passes whichever builder is current to sendErrorReport.
     */
    private FormBody.Builder params;
    /**
     * Set in onAttach, which runs before onCreateView, so the database helper lookup and the
     * intents built in ItemClicked can use it.
     */
    Context context;
    Bundle bundle;
    /**
     * test_id is read from the fragment arguments; when it contains "gen" in any letter case,
     * sharing is hidden.
     */
    String user_id, test_id;
    TextView score_txt, score_val, accuracy_txt, accuracy_val, percentage_val, percentage_txt,
            percentile_txt, percentile_val, tot_que_txt, tot_que, attempt_txt, attempt_val,
            correct_txt, correct_val, getAvg_time_pque_txt, avg_time_pque_val, time_txt, attempted_txt;
    Button subscribe_btn;
    TextView subscribe_txt_msg;
    CustomTextviews stats_icon, thumbsup_icon, star_icon, trophy_icon, clock_icon;
    RelativeLayout subscribed;
    View title, score, attempt, correct, scaledScore;
    TextView total;
    TextView verbalTitle, titleTextView, quantTitle, verbalScore, quantScore, scoreLabel,
            verbalAttempted, quantAttempted, attemptedLabel, verbalCorrect, quantCorrect,
            correctLabel, verbalScaledScore, scaledScoreLabel, quantScaledScore;
    /**
     * Rows of the remedial list in adapter order, so a click position indexes straight into it;
     * getRemedial clears it before each fetch so a reload does not append duplicates.
     */
    List<RemedialListHandler> models = new ArrayList<>();
    LinearLayout lin_remedialTest;
    RecyclerView recycler_remedial;
    /**
     * Set on each item click and read back when the REMEDIAL_GENERATE reply opens the next screen,
     * as its header or test name.
     */
    String rem_test_name;
    /**
     * Created only when a score reply has "rating" equal to 0; the no-network receiver and item
     * clicks dismiss its dialog if it exists.
     */
    private TestRating testRating;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Brief Analysis");
        // The keyboard is hidden one second after resume, on the main thread through a Handler.
        new Handler().postDelayed(() -> CommonUtilities.hideKeyboard(getActivity()), 1000);
        // REMEDIAL_GENERATE sets this flag after it launches another screen, so coming back here
        // refetches the remedial list once and then clears the flag.
        if (Constants.isReloadRem) {
            Constants.isReloadRem = false;
            getRemedial(getActivity());
        }
        // The receiver is registered on every resume and unregistered in onPause; the filter
        // action is the same text that onReceive compares against.
        requireActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        requireActivity().unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case; other actions are ignored.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                try {
                    // Any open loader and rating dialog are closed first, so they do not cover the
                    // no-network panel; failures here are only logged, and the panel is still
                    // shown.
                    CommonUtilities.hideLoading();
                    if (testRating != null) {
                        testRating.addDialogDismiss();
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "BriefAnalysisFragment ", "Exception " + e);
                }
                // Hides the score content and shows the full network_layer panel; its Try Again
                // button was wired to setData when the views were bound.
                parent.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title_txt.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }

        }
    };

    public BriefAnalysisFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared so that the first onResume does not start a second remedial fetch; the score
        // reply already calls getRemedial after it succeeds.
        Constants.isReloadRem = false;

        dbhelper = CommonUtilities.getDBObject(context);
        bundle = getArguments();
         // requireNonNull throws NullPointerException if the fragment was created without
         // arguments, so callers must always pass a bundle holding test_id and main_cat_id.
         test_id = Objects.requireNonNull(bundle).getString("test_id");
        // This local context is the host activity and shadows the field set in onAttach for the
        // rest of this method.
        final Context context = getActivity();
            // the PTE category has its own layout
            if (Objects.requireNonNull(bundle).getString("main_cat_id").equals("107197")) {
                rootView = inflater.inflate(R.layout.pte_brief_analysis, container, false);
                attempted_txt = rootView.findViewById(R.id.attempted_txt);
                thumbsup_icon = rootView.findViewById(R.id.thumbsup_icon);
                time_txt = rootView.findViewById(R.id.time_txt);
                thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
                clock_icon = rootView.findViewById(R.id.clock_icon);
                clock_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.TCY, Typeface.NORMAL);

                pte_rate_btn = rootView.findViewById(R.id.pte_rate_btn);
                // For example "GEN_45" lowercases to "gen_45", so the share button is removed for
                // that test.
                if (test_id.toLowerCase().contains("gen"))
                    pte_rate_btn.setVisibility(View.GONE);
                // Builds a plain-text share message that ends with the test id and offers it
                // through the system chooser.
                pte_rate_btn.setOnClickListener(view -> {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on TalviMex. Cool Experience.\nWant to try it?\nDownload TCY App:" + CommonUtilities.getDomainFourUrl(getActivity()) + "\nTest:" + test_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    requireActivity().startActivity(Intent.createChooser(i, "Share Via"));
                });
                // for no network
                no_network = rootView.findViewById(R.id.no_network);
                noNetwork = rootView.findViewById(R.id.network_layer);
                image = noNetwork.findViewById(R.id.image);
                try_again = noNetwork.findViewById(R.id.try_again);
                title_txt = noNetwork.findViewById(R.id.title);
                message = noNetwork.findViewById(R.id.message);
                // Try Again re-enters setData, which rereads the arguments before deciding on a
                // request.
                try_again.setOnClickListener(view -> setData());

                CommonUtilities.setTypeface(context, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

                parent = rootView.findViewById(R.id.brief_analysis_section);
                subscribed = rootView.findViewById(R.id.subscribed);
                subscribe_txt_msg = rootView.findViewById(R.id.text_msg);
                subscribe_btn = rootView.findViewById(R.id.subscribe_btn);

                // In this layout the score request starts straight away, without passing through
                // setData.
                getBriefAnalysis(context);
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "onCreateView inside");
                // Inflate the layout for this fragment
                rootView = inflater.inflate(R.layout.brief_analysis_remedial1, container, false);
                // init must bind every view before setData runs, because the request helpers
                // toggle no_network, noNetwork, parent and subscribed.
                init(rootView);
                setData();
            }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In this class setHasOptionsMenu(true) is called only from init, so the share menu
        // appears only in the second layout and only when the test id has no "gen".
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            // The menu item reuses the hidden share button's listener, so both paths send the same
            // intent; returning false lets other handlers still see the event.
            share_btn.performClick();
        }
        return false;
    }

    private void init(View view) {

        // for no network
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title_txt = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(view1 -> setData());
        parent = view.findViewById(R.id.brief_analysis_section);
        subscribed = view.findViewById(R.id.subscribed);
        subscribe_txt_msg = view.findViewById(R.id.text_msg);
        subscribe_btn = view.findViewById(R.id.subscribe_btn);
        share_btn = view.findViewById(R.id.share);
        // The button itself stays hidden, and its click listener is reached through the options
        // menu.
        share_btn.setVisibility(View.GONE);
        if (!test_id.toLowerCase().contains("gen")) {
            setHasOptionsMenu(true);
        }
        score_val = view.findViewById(R.id.score_value);
        score_txt = view.findViewById(R.id.score_txt);
        accuracy_val = view.findViewById(R.id.accuracy_value);
        accuracy_txt = view.findViewById(R.id.accuracy_txt);
        percentage_val = view.findViewById(R.id.percentage_val);
        percentage_txt = view.findViewById(R.id.percentage_txt);
        percentile_txt = view.findViewById(R.id.percentile_txt);
        percentile_val = view.findViewById(R.id.percentile_value);
        tot_que = view.findViewById(R.id.total_que);
        tot_que_txt = view.findViewById(R.id.total_que_txt);
        attempt_val = view.findViewById(R.id.attempt_count);
        attempt_txt = view.findViewById(R.id.attempted_txt);
        correct_val = view.findViewById(R.id.correct_val);
        correct_txt = view.findViewById(R.id.correct_txt);
        avg_time_pque_val = view.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = view.findViewById(R.id.avg_time_per_que);

        stats_icon = view.findViewById(R.id.stat_icon);
        star_icon = view.findViewById(R.id.star_icon);
        trophy_icon = view.findViewById(R.id.trophy_icon);
        thumbsup_icon = view.findViewById(R.id.thumbsup_icon);

        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);

        dbhelper = CommonUtilities.getDBObject(getActivity());
        title = view.findViewById(R.id.row_title);
        score = view.findViewById(R.id.row_score);
        attempt = view.findViewById(R.id.row_attempted);
        correct = view.findViewById(R.id.row_correct);
        scaledScore = view.findViewById(R.id.row_scaled_score);

        total = view.findViewById(R.id.total_scorecard);

        // Each row is an included layout with three cells, tv_1 to tv_3, used here as the verbal
        // value, the row label and the quantitative value.
        verbalTitle = title.findViewById(R.id.tv_1);
        titleTextView = title.findViewById(R.id.tv_2);
        quantTitle = title.findViewById(R.id.tv_3);

        verbalScore = score.findViewById(R.id.tv_1);
        scoreLabel = score.findViewById(R.id.tv_2);
        quantScore = score.findViewById(R.id.tv_3);

        verbalAttempted = attempt.findViewById(R.id.tv_1);
        attemptedLabel = attempt.findViewById(R.id.tv_2);
        quantAttempted = attempt.findViewById(R.id.tv_3);

        verbalCorrect = correct.findViewById(R.id.tv_1);
        correctLabel = correct.findViewById(R.id.tv_2);
        quantCorrect = correct.findViewById(R.id.tv_3);

        verbalScaledScore = scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel = scaledScore.findViewById(R.id.tv_2);
        quantScaledScore = scaledScore.findViewById(R.id.tv_3);

        // for remedial
        TextView tv_remedialTest = view.findViewById(R.id.tv_remedialTest);
        TextView tv_improveTest = view.findViewById(R.id.tv_imoprovetest);
        CommonUtilities.setTypeface(getContext(), tv_improveTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getContext(), tv_remedialTest, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        lin_remedialTest = view.findViewById(R.id.lin_remedialTest);
        recycler_remedial = view.findViewById(R.id.recycler_remedial);

        verbalTitle.setText(R.string.Verbal);
        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantTitle.setTypeface(null, Typeface.BOLD);
        // INVISIBLE keeps the empty middle cell's width, so the title row's columns line up with
        // the label column of the rows below.
        titleTextView.setVisibility(View.INVISIBLE);
        quantTitle.setText(R.string.Quantitative);
        scoreLabel.setText(R.string.Score);
        attemptedLabel.setText(R.string.Attempted);
        correctLabel.setText(R.string.Correct);
        scaledScoreLabel.setText(R.string.Scaled_Score);

        // Shares a plain-text message with a subject line and the current test id through the
        // system chooser.
        share_btn.setOnClickListener(view12 -> {
            CommonUtilities._Log(CommonUtilities.logs.e, "BriefAnalysis ", " share " + CommonUtilities.getDomainFourUrl(getActivity()));
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType(getString(R.string.textPlain));
            i.putExtra(Intent.EXTRA_SUBJECT, "Let's Prepare Together with TalviMex");
            i.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on TalviMex. Cool Experience.\nWant to try it?\nDownload TCY App:" + CommonUtilities.getDomainFourUrl(getActivity()) + "\nTest:" + test_id);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requireActivity().startActivity(Intent.createChooser(i, "Share Via"));
        });
    }

    public void setData() {

        // Returns when the fragment is not attached, because every later step needs the activity
        // as its context.
        if (getActivity() == null)
            return;
        final Context context = getActivity();

        // The connectivity check here only writes a log line; the request helpers check the
        // network again themselves.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "BA_SD", "BackgroundUploading");
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bundle = getArguments();
        test_id = Objects.requireNonNull(bundle).getString("test_id");

        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
            // Any exception from the precondition check is logged and ignored, so loading
            // continues.
            TestViewFragmentNew.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        scoreFormat = new DecimalFormat("#.##");

        dbhelper = CommonUtilities.getDBObject(context);
        user_id = SharedPrefManager.getPrefVal(context, "user_id");
           // For category 107197 nothing further is requested here; for other categories, isMock
           // equal to 1 selects the score_card_gmat endpoint, and any other value, including a
           // missing key read as 0, selects score_card.
           if (bundle.getString("main_cat_id").equals("107197")) {

              } else {
               CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "isMock=" + bundle.getInt("isMock"));
            if (bundle.getInt("isMock") == 1) {
                getMockData(context);
            } else {
                getBriefAnalysis(context);

            }
        }
    }

    private void getMockData(Context context) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            params = new FormBody.Builder();
            // The attempt id is sent under the key "ttaken_id" here, whereas getBriefAnalysis
            // sends it as "test_taken_id".
            params.add("ttaken_id", bundle.getString("ttakenId"));
            params.add("test_id", bundle.getString("test_id"));
            final CallAddr scoreCard = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", params, CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT, this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // The content stays hidden behind a non-cancelable loader until getWebResponse makes
            // parent visible again.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, null, false);
            // The subscription panel is hidden in both branches, so a panel left over from an
            // earlier reply does not stay on screen.
            subscribed.setVisibility(View.GONE);
            scoreCard.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title_txt.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);
        }
    }

    private void getBriefAnalysis(Context context) {
        params = new FormBody.Builder();
        // The builder is filled before the connectivity check, so params holds this request even
        // when the device is offline.
        params.add("test_taken_id", bundle.getString("ttakenId"));
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Stored in attemptedtest, which getRemedial later overwrites with its own request.
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", params, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, null, false);
            attemptedtest.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title_txt.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // Replies that arrive after the activity is finishing or the fragment was removed are
        // dropped, because the views and the activity they would update are gone.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (isDetached()) return;
        if (!isAdded()) return;
        // Content is shown and the loader closed before any branch runs; the success 2 branch
        // hides the content again.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();

        switch (service_type) {
            case BRIEF_ANALYSIS:
                // An empty reply shows an error dialog whose button closes the host activity.
                if (response.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", view -> {
                        CommonUtilities.dialog.dismiss();
                        getActivity().finish();
                    }, 1, 0);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // success 0 shows the server message and finishes the activity, success 2
                        // shows the subscription panel, and any other value is treated as score
                        // data.
                        if (jsonObject.getInt("success") == 0) {
                            // The Html.fromHtml overload with flags exists from API 24 (N); older
                            // devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), view -> {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), view -> {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }, 1, 0);
                            }
                        } else if (jsonObject.getInt("success") == 2) {
                            // The subscribe button is hidden, so the panel shows only the server's
                            // HTML message.
                            parent.setVisibility(View.GONE);
                            subscribe_btn.setVisibility(View.GONE);
                            subscribed.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            }
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                        } else {
                                if (Objects.requireNonNull(bundle).getString("main_cat_id").equals("107197")) {
                                    // With attempt 12 and total_que 20 this reads "12 out of 20";
                                    // MessageFormat groups large integers by locale, so 1500 shows
                                    // as "1,500" in English.
                                    attempted_txt.setText(MessageFormat.format("{0} out of {1}", jsonObject.getInt("attempt"), jsonObject.getInt("total_que")));
                                    time_txt.setText(jsonObject.getString("avg_time_per_que"));
                                } else {
                                    // score, accuracy and percentage are shown as the server sends
                                    // them; getString throws JSONException if a key is missing.
                                    score_val.setText(jsonObject.getString("score"));
                                    accuracy_val.setText(jsonObject.getString("accuracy"));
                                    percentage_val.setText(jsonObject.getString("percentage"));
                                    percentile_val.setText(MessageFormat.format("{0}", jsonObject.getInt("correct")));
                                    tot_que.setText(MessageFormat.format("{0}", jsonObject.getInt("total_que")));
                                    attempt_val.setText(MessageFormat.format("{0}", jsonObject.getInt("attempt")));
                                    correct_val.setText(MessageFormat.format("{0}", jsonObject.getInt("correct")));
                                    avg_time_pque_val.setText(jsonObject.getString("avg_time_per_que"));
                                }
                            // The rating dialog opens only when the key is present and equal to 0;
                            // any other value is only logged.
                            if (jsonObject.has("rating")) {
                                if (jsonObject.getInt("rating") == 0) {
                                    testRating = new TestRating(getActivity(), Objects.requireNonNull(bundle).getString("test_id"), bundle.getString("main_cat_id"), bundle.getString("ttakenId"), false);
                                    testRating.showRateTestDialog();
                                } else {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "ratetest", "else");
                                }
                            }
                            // The remedial list is requested only after scores were shown
                            // successfully, and never after a success 0 or success 2 reply.
                            getRemedial(getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON errors are reported together with the current params and the raw
                        // reply; any other exception is only printed.
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;
            case SCORE_CARD_GMAT:
                if (response.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", view -> {
                        CommonUtilities.dialog.dismiss();
                        getActivity().finish();
                    }, 1, 0);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), view -> {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), view -> {
                                    CommonUtilities.dialog.dismiss();
                                    requireActivity().finish();
                                }, 1, 0);
                            }
                        } else {
                            // Only the first element of "score" is used; an empty array makes
                            // getJSONObject(0) throw JSONException, which goes to the error
                            // report.
                            JSONArray score = jsonObject.getJSONArray("score");
                            JSONObject data = score.getJSONObject(0);
                            // get(...).toString() renders numbers and strings alike, for example
                            // 42 becomes "42"; a missing key throws JSONException.
                            total.setText(data.get("total").toString());
                            verbalScore.setText(data.get("verbal_score").toString());
                            quantScore.setText(data.get("quantitative_score").toString());
                            verbalAttempted.setText(data.get("verbal_attempted").toString());
                            quantAttempted.setText(data.get("quantitative_attempted").toString());
                            verbalCorrect.setText(data.get("verbal_correct").toString());
                            quantCorrect.setText(data.get("quantitative_correct").toString());
                            verbalScaledScore.setText(data.get("verbal_scaled_score").toString());
                            quantScaledScore.setText(data.get("quantitative_scaled_score").toString());
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;

                case REMEDIAL_TESTWISE:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // An empty reply changes nothing, so the list keeps its previous state.
                if (response.isEmpty()) {

                } else  {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                RemedialListHandler handler = new RemedialListHandler();

                                handler.setTest_name(object.getString("test_name"));
                                handler.setSubject_id(object.getString("subject_id"));
                                // Missing optional fields fall back to 0 for numbers and "" for
                                // text, but ttakenid falls back to "0"; ItemClicked treats both ""
                                // and "0" as "not attempted yet".
                                handler.setTotal_questions(object.has("total_questions") ? object.getInt("total_questions") : 0);
                                handler.setTotal_time(object.has("total_time") ? object.getInt("total_time") : 0);
                                handler.setTest_id(object.has("test_id") ? object.getString("test_id") : "");
                                handler.setTtakenid(object.has("ttakenid") ? object.getString("ttakenid") : "0");
                                handler.setWeak_topics(object.has("weak_topics") ? object.getString("weak_topics") : "");
                                handler.setSection_count(object.has("section_count") ? object.getInt("section_count") : 0);
                                handler.setCategory_name(object.has("category_name") ? object.getString("category_name") : "");
                                handler.setLang(object.has("lang") ? object.getInt("lang") : 0);
                                handler.setIsMock(object.has("isMock") ? object.getInt("isMock") : 0);
                                handler.setDate(object.has("date") ? object.getString("date") : "");
                                // optString returns "" for an absent key, so these three setters
                                // never receive null from a missing field.
                                handler.setHandle(object.optString("handle"));
                                handler.setIs_header(object.optString("is_header"));
                                handler.setLocked(object.optString("locked"));

                                // Rows are appended to models, which getRemedial emptied before
                                // this request, so the list matches this reply only.
                                models.add(handler);
                                // The remedial section is shown once at least one row exists; an
                                // empty data array leaves its visibility as it was.
                                lin_remedialTest.setVisibility(View.VISIBLE);
                            }
                            try {
                                // A new adapter is built for each load with this fragment as its
                                // click listener; construction errors are logged and the previous
                                // adapter stays in place.
                                RemedialFragmentAdapter myRemedial_rv = new RemedialFragmentAdapter(getContext(), models, 1);
                                myRemedial_rv.SetClickListener(this);
                                recycler_remedial.setAdapter(myRemedial_rv);
                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "Remedial test=", e.toString());
                            }
                        } else {
                            // Any success value other than 1 hides the whole remedial section.
                            lin_remedialTest.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REMEDIAL_GENERATE:
                CommonUtilities.hideLoading();
                if (getActivity() == null) return;
                // The network is checked again after the reply; when offline, a snackbar is shown
                // and the reply is ignored.
                if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                    return;
                }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success 0 the server error is shown as a toast, and break leaves the
                        // switch before isReloadRem is set, so no reload happens on return.
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtilities.showToast(getActivity(), CommonUtilities.checkErrorMessage(response));
                            break;
                        } else if (jsonObject.getInt("handle") == 0) {
                            Intent intent = new Intent(getActivity(), WebLink.class);
                            intent.putExtra("link", jsonObject.getString("html_link"));
                            intent.putExtra("is_header", jsonObject.has("is_header") ? jsonObject.getInt("is_header") : 0);
                            intent.putExtra("header_text", rem_test_name);
                            getActivity().startActivity(intent);
                        } else {
                            // No resume_test row for this test id and user means a fresh start;
                            // otherwise the test is resumed with the language and attempt id
                            // stored locally. The test id is quoted with
                            // DatabaseUtils.sqlEscapeString.
                            if (dbhelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'") <= 0) {
                                // main_cat_id is also written to shared preferences before the
                                // test screen opens.
                                SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                                Intent intent = new Intent(getActivity(), TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", jsonObject.getString("test_id"));
                                intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                intent.putExtra("lang", jsonObject.getInt("lang"));
                                intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                intent.putExtra("test_name", rem_test_name);
                                intent.putExtra("module", false);
                                intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                getActivity().startActivity(intent);
                            } else {

                                // The stored language and the attempt id come from two different
                                // local tables, resume_test and ttaken_table.
                                String lang = dbhelper.getValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");
                                String ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id")) + " AND user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");
                                SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));

                                Intent intent = new Intent(getActivity(), TestInfo.class);
                                intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                intent.putExtra("main_cat_name", jsonObject.has("category_name") ? jsonObject.getString("category_name") : "");
                                intent.putExtra("ttakenId", ttakenId);
                                intent.putExtra("btn", "Resume");
                                intent.putExtra("module", false);
                                intent.putExtra("testattempted", "");
                                // languageFlag is true when the stored language equals "english"
                                // in any letter case.
                                intent.putExtra("languageFlag", lang.equalsIgnoreCase("english"));
                                intent.putExtra("test_id", jsonObject.getString("test_id"));
                                intent.putExtra("boolFlag", true);
                                intent.putExtra("no_entry_in_database", false);
                                intent.putExtra("test_name", rem_test_name);
                                intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                intent.putExtra("lang", jsonObject.getInt("lang"));
                                // The pattern gives the month abbreviation, a two-digit day, a
                                // comma and a four-digit year, with English month names whatever
                                // the device locale.
                                @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                                String date = df.format(new Date());
                                intent.putExtra("date", date);
                                getActivity().startActivity(intent);
                            }
                        }
                        // Reached after either screen launch above, so onResume refetches the
                        // remedial list when the user comes back.
                        Constants.isReloadRem = true;
                    } catch (JSONException e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "JSONException", "ex=" + e);
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, response, e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e);
                        e.printStackTrace();
                    }
        }
    }

    public void getRemedial(Context context) {
        // Emptied before the request so the REMEDIAL_TESTWISE branch rebuilds the list from
        // scratch.
        if (models != null) {
            models.clear();
        }
        params = new FormBody.Builder();

        params.add("action", "remedial_testwise");
        params.add("ttakenid", bundle.getString("ttakenId"));
        params.add("test_id", bundle.getString("test_id"));

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // Remedial services use getDomainTwoUrl, while the score endpoints use
            // getDomainOneUrl.
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php",
                    params, CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);


            no_network.setVisibility(View.GONE);
            // The content is hidden until the REMEDIAL_TESTWISE reply makes parent visible again.
            parent.setVisibility(View.GONE);

            CommonUtilities.showLoading(getContext(), null, false);
            attemptedtest.execute();
        } else {

            // When offline, only the small no_network image is shown; the full network_layer panel
            // is left as it was.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void ItemClicked(View view, int Position) {
        // Any open rating dialog is closed before this click is handled.
        if (testRating != null) {
            testRating.addDialogDismiss();
        }
        rem_test_name = models.get(Position).getTest_name();
        if (models != null && Position >= 0 && models.size() >= 1) {
            // locked "1" opens the pack purchase sheet; its button closes the sheet and opens
            // PacksActivityNew for the category in the fragment arguments.
            if (models.get(Position).getLocked().equals("1")) {
                CommonUtilities.buyPackNew(getActivity(), SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"), SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.sheetDialog.dismiss();
                        Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                        intent.putExtra("category_id", bundle.getString("main_cat_id"));
                        intent.putExtra("category_name", bundle.getString("main_cat_name"));
                        if(getActivity()!=null)
                            getActivity().startActivity(intent);
                    }
                });
            } else if (!models.get(Position).getTtakenid().equalsIgnoreCase("") && !models.get(Position).getTtakenid().equalsIgnoreCase("0")) {
                Intent intent = new Intent(context, GeneralAnalysisRemedial.class);
                // More than one section adds the sectional page.
                intent.putExtra("show_sectional_analysis", models.get(Position).getSection_count() > 1);
                intent.putExtra("main_cat_name", models.get(Position).getCategory_name());
                intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                intent.putExtra("boolFlag", false);
                intent.putExtra("testattempted", "");
                // no_entry_in_database is true when there is no local test_json row for this test
                // and user.
                intent.putExtra("no_entry_in_database", !(dbhelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(models.get(Position).getTest_id()) + " AND user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0));
                intent.putExtra("test_name", rem_test_name);
                intent.putExtra("date", models.get(Position).getDate());
                intent.putExtra("ttakenId", models.get(Position).getTtakenid());
                intent.putExtra("isMock", models.get(Position).getIsMock());
                intent.putExtra("lang", models.get(Position).getLang());
                intent.putExtra("test_id", models.get(Position).getTest_id());
                if(getActivity()!=null)
                    getActivity().startActivity(intent);

            } else {
                // An unattempted, unlocked item asks the server to generate the remedial test for
                // its subject, with type "1"; the reply is handled under REMEDIAL_GENERATE.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    params = new FormBody.Builder();

                    params.add("action", "remedial_generate");
                    params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                    params.add("category_id", bundle.getString("main_cat_id"));
                    params.add("subject_id", models.get(Position).getSubject_id());
                    params.add("type", "1");
                    params.add("ttakenid", bundle.getString("ttakenId"));
                    params.add("test_id", bundle.getString("test_id"));

                    final CallAddr generateRemedial = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php",
                            params, CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);

                    // The loader stays up until getWebResponse closes it in the REMEDIAL_GENERATE
                    // branch.
                    CommonUtilities.showLoading(getActivity(), "Please wait...", false);
                    generateRemedial.execute();
                } else {
                    CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                }
            }
        }
    }

    @Override
    public void ItemClicked2(View view, int Position) {

    }
}

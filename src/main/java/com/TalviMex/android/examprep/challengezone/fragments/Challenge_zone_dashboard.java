/*
 * Shows the user's challenge totals for played and won, plus four coloured tiles that each open a
 * Challenge Zone screen. The totals are fetched again on every onResume, so they refresh after the
 * user comes back from one of those screens. The reply comes back through getWebResponse. On
 * success it fills the two counters, and a failure message is shown in a dialog unless it says no
 * record was found. The Try Again button on the network layer repeats the same fetch through
 * onClick.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.challengezone.BeatToppers;
import com.TalviMex.android.examprep.challengezone.ChallangeHistoryActivity;
import com.TalviMex.android.examprep.challengezone.HostNewChallenge;
import com.TalviMex.android.examprep.challengezone.UpcomingChallenges;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnInvokingFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Challenge Zone Dashboard
 */
public class Challenge_zone_dashboard extends Fragment implements View.OnClickListener, OnWebServiceResult {
    View v;
    View cz_header;
    RelativeLayout cz_dashboard;
    /**
     * Filled only from a successful GET_CHALLENGE_DATA reply, and left unchanged otherwise.
     */
    CustomTextviews playedCount, wonCount;
    View host_challenge, beat_topper, upcoming, invite_frnd, chlng_history;
    CustomTextviews host_cz_txt, host_cz_arrow, beat_topper_txt, beat_topper_arrow,
            upcoming_txt, upcoming_arrow, invite_frnd_txt, invite_frnd_arrow,
            chlng_history_txt, chlng_history_arrow;
    /**
     * Each tile's strip lookup overwrites the last one, so after onCreateView this holds the
     * history tile's strip.
     */
    RelativeLayout strip;
    /**
     * Kept in a field so a JSON failure can be reported along with the form that was sent.
     */
    private FormBody.Builder param;
    View noNetwork;
    ScrollView scroll;
    TextView message, title, try_again;
    ImageView no_network;
    ImageView image;
    /**
     * Set in onAttach when the context is an Activity; the cast throws if that activity does not
     * implement OnInvokingFragment.
     */
    OnInvokingFragment invokeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All tiles share one layout that uses the ids alert_heading and navy_arrow, so each
        // lookup is scoped to its own tile view to reach the right child.
        v = inflater.inflate(R.layout.challenge_zone_dashboard, container, false);
        cz_header = v.findViewById(R.id.cz_header);
        cz_dashboard = (RelativeLayout) v.findViewById(R.id.cz_dashboard);
        playedCount = (CustomTextviews) cz_header.findViewById(R.id.played_count);
        wonCount = (CustomTextviews) cz_header.findViewById(R.id.won_count);
        playedCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        wonCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Clicks go to this fragment's onClick, which sends the try_again id back to
        // getChallengesPlayed.
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        scroll = (ScrollView) v.findViewById(R.id.scroll);
        host_challenge = v.findViewById(R.id.host_challenge);
        strip = (RelativeLayout) host_challenge.findViewById(R.id.strip);
        host_challenge.setBackgroundColor(Color.parseColor("#FF525C"));
        host_cz_txt = (CustomTextviews) host_challenge.findViewById(R.id.alert_heading);
        host_cz_arrow = (CustomTextviews) host_challenge.findViewById(R.id.navy_arrow);
        host_challenge.setOnClickListener(this);
        host_cz_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        host_cz_txt.setText(getString(R.string.host_new_challenge));
        // This second typeface call comes after the CALLIBRI one, so the bold face is the last one
        // set on the heading.
        host_cz_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        host_cz_txt.setTextSize(20);
        host_cz_arrow.setText(getString(R.string.navigation_icon));
        host_cz_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        beat_topper = v.findViewById(R.id.beat_toppers);
        strip = (RelativeLayout) beat_topper.findViewById(R.id.strip);
        beat_topper.setBackgroundColor(Color.parseColor("#FF8134"));
        beat_topper_txt = (CustomTextviews) beat_topper.findViewById(R.id.alert_heading);
        beat_topper_arrow = (CustomTextviews) beat_topper.findViewById(R.id.navy_arrow);
        beat_topper.setOnClickListener(this);
        beat_topper_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        beat_topper_txt.setText(getString(R.string.beat_toppers));
        beat_topper_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        beat_topper_txt.setTextSize(20);
        beat_topper_arrow.setText(getString(R.string.navigation_icon));
        beat_topper_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        upcoming = v.findViewById(R.id.upcoming);
        strip = (RelativeLayout) upcoming.findViewById(R.id.strip);
        upcoming.setBackgroundColor(Color.parseColor("#FCBE1F"));
        upcoming_txt = (CustomTextviews) upcoming.findViewById(R.id.alert_heading);
        upcoming_arrow = (CustomTextviews) upcoming.findViewById(R.id.navy_arrow);
        upcoming.setOnClickListener(this);
        upcoming_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        upcoming_txt.setText(getString(R.string.upcoming));
        upcoming_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        upcoming_txt.setTextSize(20);
        upcoming_arrow.setText(getString(R.string.navigation_icon));
        upcoming_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        chlng_history = v.findViewById(R.id.chlng_history);
        strip = (RelativeLayout) chlng_history.findViewById(R.id.strip);
        chlng_history.setBackgroundColor(Color.parseColor("#04CD6F"));
        chlng_history_txt = (CustomTextviews) chlng_history.findViewById(R.id.alert_heading);
        chlng_history_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        chlng_history_arrow = (CustomTextviews) chlng_history.findViewById(R.id.navy_arrow);
        chlng_history.setOnClickListener(this);
        chlng_history_txt.setText(getString(R.string.history));
        chlng_history_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
        chlng_history_txt.setTextSize(20);
        chlng_history_arrow.setText(getString(R.string.navigation_icon));
        chlng_history_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            invokeFragment = (OnInvokingFragment) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Challenge Zone Dashboard");
        // Runs on every resume, so the counts are fetched again after each return from the screens
        // the tiles open.
        getChallengesPlayed();
    }

    private void getChallengesPlayed() {

        // The form is built before the network check, so param is always set when an error report
        // needs it.
        param = new FormBody.Builder();
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // The result is delivered to getWebResponse as GET_CHALLENGE_DATA.
            CallAddr webCall = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_result", param, CommonUtilities.SERVICE_TYPE.GET_CHALLENGE_DATA, this);
            CommonUtilities._Log(CommonUtilities.logs.e, "challenge data", "data= " + CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/chlng_result" + "user_id" + SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            webCall.execute();
        } else {
            // When offline, only the notice on cz_dashboard is shown, and the counts keep their
            // last values.
            CommonUtilities.noNetwork(cz_dashboard);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tile's own view id picks the screen to open, and the try_again id re-runs the
        // fetch.
        switch (view.getId()) {
            case R.id.beat_toppers:
                Intent beatToppers = new Intent(getActivity(), BeatToppers.class);
                startActivity(beatToppers);
                break;
            case R.id.host_challenge:
                Intent host_chlng = new Intent(getActivity(), HostNewChallenge.class);
                startActivity(host_chlng);
                break;
            case R.id.upcoming:
                Intent upcomingChalls = new Intent(getActivity(), UpcomingChallenges.class);
                startActivity(upcomingChalls);
                break;
            case R.id.chlng_history:
                Intent chllnghistory = new Intent(getActivity(), ChallangeHistoryActivity.class);
                startActivity(chllnghistory);
                break;
            case R.id.try_again:
                getChallengesPlayed();
                break;
        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE serviceType) {
        // Only GET_CHALLENGE_DATA is handled, so replies of any other service type are ignored.
        switch (serviceType) {
            case GET_CHALLENGE_DATA:
                if (!data.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // Any nonzero success shows the counts. For example,
                        // {"success":1,"challenge_played":12,"challenge_won":5} shows 12 and 5,
                        // and a non-integer value throws into the JSONException branch.
                        if (json.getInt("success") != 0) {
                            playedCount.setText(json.getInt("challenge_played") + "");
                            wonCount.setText(json.getInt("challenge_won") + "");
                        } else {
                            // On failure, the message is lowercased before the check, so "No
                            // Record Found" is also skipped silently and any other message is
                            // shown.
                            if (!json.getString("message").toLowerCase().contains("no record found")) {
                                // API 24 and later use the flags overload of Html.fromHtml.
                                // Appending "" turns the Spanned into a plain String, which drops
                                // any styling before the dialog shows it.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    CommonUtilities.showDialog(getActivity(), "", Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "", 1, 0);
                                } else
                                    CommonUtilities.showDialog(getActivity(), "", Html.fromHtml(json.getString("message")) + "", 1, 0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report includes the user-id form together with the raw reply.
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, param, data, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply is treated as a failed request and only shows a snackbar.
                    CommonUtilities.showSnack(cz_dashboard, "An error occurred! Please try again.");
                }
                break;
        }
    }
}

/*
 * Runs a challenge attempt on the inherited test engine and adds the challenge parts around it.
 * Once the view exists, the question pages get a JavaScript bridge and a poll loop starts:
 * fetchScores asks for the score card, and getWebResponse turns each row into a LiveScoreData for
 * the activity's side list. getWebResponse then schedules the next fetch 10 s later, and
 * onDestroyView removes the pending one. Scribble-pad clicks go to the activity, finished attempts
 * are queued for upload, and any activity the engine starts carries the challenge id and category.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.TalviMex.android.examprep.Jsinterfaces.ChallengeJavaScriptInterface;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.LiveScoreData;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestViewFragment;
import com.TalviMex.android.examprep.util.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The question view of a challenge: the test engine (TestViewFragment) inside Challenge_Test_View.
 * The question pages answer through ChallengeJavaScriptInterface, the scribble pad is the
 * activity's left drawer, and the players' live scores (scorecard.php, every 10 s) fill its right
 * drawer. A finished attempt is queued for upload like any test, and the rating step after it
 * opens the challenge's score card.
 */
public class ChallengeTestView extends TestViewFragment implements OnWebServiceResult {
    /**
     * Delay in milliseconds between one score reply (or offline check) and the next fetch.
     */
    private static final long SCORE_POLL_MS = 10000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in onDestroyView can find and drop the
     * pending post.
     */
    private final Runnable poll = this::fetchScores;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The page scripts reach the bridge by the name Android_Normal_Test; it is added only
        // after the engine's own view setup has run.
        passageWV.addJavascriptInterface(new ChallengeJavaScriptInterface(getActivity(), this), "Android_Normal_Test");
        fetchScores();
    }

    @Override
    public void onDestroyView() {
        // Stops the poll before the view goes; a reply already in flight is dropped by the getView
        // check in getWebResponse.
        handler.removeCallbacks(poll);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scribble_pad)
            ((Challenge_Test_View) getActivity()).toggleScribblePad();
        else
            super.onClick(v);
    }

    @Override
    public void result() {
        super.result();
        // Only an attempt in progress is queued; the UNSAVE extra carries the test id for
        // BackgroundUploading.
        if (attempting && getActivity() != null)
            BackgroundUploading.enqueueWork(getActivity(), new Intent().putExtra("UNSAVE", testId));
    }

    /** The engine's only start is the rating step after the attempt; it gets the challenge's extras. */
    @Override
    public void startActivity(Intent intent) {
        Bundle args = getArguments();
        intent.putExtra("challenge_id", args.getString("challenge_id"));
        intent.putExtra("main_cat_id", args.getString("cat_id"));
        super.startActivity(intent);
    }

    private void fetchScores() {
        if (getActivity() == null)
            return;
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // Offline, no request is sent and the fetch is retried on the next tick, but only
            // while the view exists, so a destroyed view ends the loop.
            if (getView() != null)
                handler.postDelayed(poll, SCORE_POLL_MS);
            return;
        }
        ChallengeTestInfo.fetchScoreCard(this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // A reply after the view is gone neither updates the list nor schedules another poll.
        if (getActivity() == null || getView() == null)
            return;
        try {
            JSONArray accepters = new JSONObject(result).getJSONArray("accepters");
            ArrayList<LiveScoreData> scores = new ArrayList<>();
            for (int i = 0; i < accepters.length(); i++) {
                JSONObject row = accepters.getJSONObject(i);
                LiveScoreData score = new LiveScoreData();
                score.setId(row.getString("userid"));
                score.setName(row.getString("name"));
                score.setImage(row.optString("image"));
                score.setScore(row.optString("score"));
                // A missing attempt count reads as 0, and a missing score reads as an empty
                // string.
                score.setAttempted(row.optDouble("attempt", 0));
                scores.add(score);
            }
            ((Challenge_Test_View) getActivity()).refreshSideList(scores);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "ChallengeTestView", "live scores " + e);
        }
        // Scheduled even after a parse error, so one bad reply does not stop the live scores.
        handler.postDelayed(poll, SCORE_POLL_MS);
    }
}

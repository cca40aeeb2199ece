package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.WaitingDataHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The waiting room's page: what the challenge is (from the launching extras, the test named by its
 * test_json, asked for when the page opens) and who has joined.
 * "Refresh" reads the challenge's players from its score card and hands them to the side list;
 * "Start" stores the test (that answer, or asked again when it did not come; stored per user in test_json) and opens Challenge_Test_View
 * on the challenge's attempt.
 */
public class ChallengeTestInfo extends Fragment implements OnWebServiceResult {
    private TextView status, info;
    private boolean starting;
    private String test; // the test_json answer, asked for when the page opens; Start plays it

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_test_info, container, false);
        info = view.findViewById(R.id.challenge_info);
        showInfo(getArguments().getString("test_id"));
        status = view.findViewById(R.id.challenge_status);
        view.findViewById(R.id.refresh).setOnClickListener(v -> loadPlayers());
        view.findViewById(R.id.start_test).setOnClickListener(v -> {
            starting = true;
            if (test == null) loadTest();
            else showTest(test);
        });
        loadPlayers();
        loadTest();
        return view;
    }

    private void showInfo(String test) {
        Bundle args = getArguments();
        info.setText(getString(R.string.challenge_info, args.getString("challenge_id"), test, String.valueOf(args.get("challenge_type")),
                args.getInt("lang") == 2 ? "English / Hindi" : "English"));
    }

    private void loadPlayers() {
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            status.setText(R.string.common_no_network);
            return;
        }
        fetchScoreCard(this);
    }

    /** Asks scorecard.php for the players of the fragment's challenge (its arguments); the answer comes as FETCH_SCORE_CARD. */
    static <F extends Fragment & OnWebServiceResult> void fetchScoreCard(F fragment) {
        Bundle args = fragment.getArguments();
        FormBody.Builder params = new FormBody.Builder();
        params.add("testid", "" + args.getString("test_id"));
        params.add("chlng_id", "" + args.getString("challenge_id"));
        params.add("testtaken_id", "" + args.getString("ttakenId"));
        params.add("userid", SharedPrefManager.getPrefVal(fragment.getActivity(), "user_id"));
        new CallAddr(fragment.getActivity(), CommonUtilities.getDomainTwoUrl(fragment.getActivity()) + "/challenge-zone/mobAppCZ/scorecard.php", params, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, fragment).execute();
    }

    private void loadTest() {
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            status.setText(R.string.common_no_network);
            return;
        }
        Bundle args = getArguments();
        FormBody.Builder params = new FormBody.Builder();
        params.add("test_id", "" + args.getString("test_id"));
        params.add("isChallenge", "true");
        params.add("category_id", "" + args.getString("cat_id"));
        params.add("sol_required", "0");
        params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        CommonUtilities.showLoading(getActivity(), null, false);
        new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute();
    }

    /** Stores the test (once per test and user, as TestInfo does) and starts it on the challenge's attempt. */
    private void startTest(String result) throws Exception {
        Bundle args = getArguments();
        JSONObject test = new JSONObject(result);
        String userId = SharedPrefManager.getPrefVal(getActivity(), "user_id"), testId = args.getString("test_id");
        DBHelper db = CommonUtilities.getDBObject(getActivity());
        if (db.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(userId)) == 0)
            db.insertTestJson(userId, args.getString("cat_id"), testId, result, args.getInt("isMock"), args.getInt("lang"), test.getString("test_name"),
                    test.getInt("totalquestions"), CommonUtilities.convertTime("" + test.getLong("total_time_in_sec")), test.getLong("total_time_in_sec"), 0, 0);
        Intent intent = new Intent(getActivity(), Challenge_Test_View.class).putExtras(args);
        intent.putExtra("boolFlag", true);
        intent.putExtra("languageFlag", false);
        intent.putExtra("testattempted", "");
        startActivity(intent);
        getActivity().finish();
    }

    /** Names the test; once Start was tapped, plays it. */
    private void showTest(String result) {
        try {
            showInfo(new JSONObject(result).getString("test_name"));
            test = result;
            if (starting) {
                starting = false; // one start, though the answers of the opening and of Start may both come
                startTest(result);
            }
        } catch (Exception e) {
            status.setText(R.string.common_something_wrong);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        if (getActivity() == null)
            return;
        if (type == CommonUtilities.SERVICE_TYPE.LOAD_TEST) {
            CommonUtilities.hideLoading();
            showTest(result);
            return;
        }
        try {
            JSONArray accepters = new JSONObject(result).getJSONArray("accepters");
            ArrayList<WaitingDataHandler> users = new ArrayList<>();
            int waiting = 0;
            for (int i = 0; i < accepters.length(); i++) {
                JSONObject row = accepters.getJSONObject(i);
                WaitingDataHandler user = new WaitingDataHandler();
                user.setAccepterId(row.getString("userid"));
                user.setAccepterName(row.getString("name"));
                user.setAccepterImage(row.optString("image"));
                int joined = "wait".equalsIgnoreCase(row.optString("rank")) ? 0 : 1;
                waiting += 1 - joined;
                user.setStatus(joined + 1); // CZWaitingAdapter's codes: 1 Waiting, 2 Joined
                users.add(user);
            }
            status.setText(getString(R.string.challenge_players, users.size(), waiting));
            ((Challenge_Zone_Waiting) getActivity()).refreshSideList(users);
        } catch (Exception e) {
            status.setText(R.string.common_something_wrong);
        }
    }
}

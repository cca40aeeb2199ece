package com.TalviMex.android.examprep.challengezone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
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
 * The waiting room's page: what the challenge is (from the launching extras) and who has joined.
 * "Refresh" reads the challenge's players from its score card and hands them to the side list.
 */
public class ChallengeTestInfo extends Fragment implements OnWebServiceResult {
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_test_info, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.challenge_info)).setText(getString(R.string.challenge_info,
                args.getString("challenge_id"), args.getString("test_id"), String.valueOf(args.get("challenge_type")),
                args.getInt("lang") == 2 ? "English / Hindi" : "English"));
        status = view.findViewById(R.id.challenge_status);
        view.findViewById(R.id.refresh).setOnClickListener(v -> loadPlayers());
        loadPlayers();
        return view;
    }

    private void loadPlayers() {
        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            status.setText(R.string.common_no_network);
            return;
        }
        Bundle args = getArguments();
        FormBody.Builder params = new FormBody.Builder();
        params.add("testid", "" + args.getString("test_id"));
        params.add("chlng_id", "" + args.getString("challenge_id"));
        params.add("testtaken_id", "" + args.getString("ttakenId"));
        params.add("userid", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/mobAppCZ/scorecard.php", params, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this).execute();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        if (getActivity() == null)
            return;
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
                user.setStatus(joined);
                users.add(user);
            }
            status.setText(getString(R.string.challenge_players, users.size(), waiting));
            ((Challenge_Zone_Waiting) getActivity()).refreshSideList(users);
        } catch (Exception e) {
            status.setText(R.string.common_something_wrong);
        }
    }
}

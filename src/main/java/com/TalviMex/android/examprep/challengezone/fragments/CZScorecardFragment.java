/*
 * Loads the scorecard of one challenge and shows it as a list. While the last row's rank reads
 * "wait", it polls again every 10 seconds and keeps a server heartbeat going every 2 minutes.
 * onViewCreated calls setData, which reads the test, challenge and test-taken ids from the
 * arguments. It then fires the heartbeat and the scorecard request, and both replies come back
 * through getWebResponse. The fields service_hit, recursiveFlag and the shared Handler tie these
 * paths together, and onDestroy cancels both calls and every pending retry.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.CZScoreCardFragmentAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CZ_Score_data;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.CallAddrSocket;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This section will show the scorecard of challange.
 */
public class CZScorecardFragment extends Fragment implements OnWebServiceResult {

    /**
     * Set in onAttach and used for network checks, the web calls and the loading dialog, so it
     * must be set before onCreateView runs.
     */
    Context context;
    ListView sc_list;
    TextView message, title, try_again;
    View v, noNetwork, header;
    ImageView no_network, image;
    Bundle bundle;
    Handler handler;
    CallAddr webCall, heartBeatAjax;
    private FormBody.Builder params;
    /**
     * testId, chlngId and testTaken come from the arguments in setData and are sent with every
     * scorecard request; accepters starts empty and is rebuilt from each reply.
     */
    String testId, chlngId, accepters = "", testTaken;
    /**
     * Starts true, so a heartbeat reply that lands before the first scorecard still schedules the
     * next heartbeat.
     */
    boolean recursiveFlag = true;
    RelativeLayout czcard;
    /**
     * Records which request went out last: 0 for none, 1 for the scorecard, 2 for the heartbeat.
     * The receiver uses it to choose between the full offline panel and the lighter notice.
     */
    int service_hit = 0;
    /**
     * Active only between onStart and onStop.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action compared here is the same string used in the IntentFilter in onStart, so
            // only that broadcast is handled.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // If the scorecard request went out last, the list is swapped for the offline
                // panel and its Try Again button. Otherwise only the lighter notice on czcard is
                // shown.
                if (service_hit == 1) {
                    sc_list.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                } else {
                    CommonUtilities.noNetwork(czcard);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays hidden and a loading indicator stays up until the first scorecard reply
        // hides it in getWebResponse.
        v = inflater.inflate(R.layout.cz_scard, container, false);
        handler = new Handler();
        no_network = (ImageView) v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshScore();
            }
        });
        czcard = (RelativeLayout) v.findViewById(R.id.cz_card);
        sc_list = (ListView) v.findViewById(R.id.scard_list);
        sc_list.setVisibility(View.GONE);
        CommonUtilities.showLoading(context, null, true);
        // The header is added before any adapter is set, which keeps to the older ListView rule
        // that headers come before setAdapter.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.challenge_score_card_list_header, null, false);
        sc_list.addHeaderView(header);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setData needs the views bound in onCreateView, so it runs only after they exist.
        setData();

    }

    /**
     * Needs the arguments bundle with these keys, because a null bundle throws here. The heartbeat
     * is started first, so when the device is online refreshScore leaves service_hit at 1.
     */
    public void setData() {
        if (getActivity() == null)
            return;
        CommonUtilities._Log(CommonUtilities.logs.e, "set data", "set data called...");
        bundle = getArguments();
        testId = bundle.getString("test_id");
        chlngId = bundle.getString("challenge_id");
        testTaken = bundle.getString("ttakenId");
        CommonUtilities._Log(CommonUtilities.logs.e, "testtaken", "testtaken= " + testTaken);
        updateHeartBeat();
        refreshScore();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("CZ SCorecard Fragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts reach the fragment only while it is
        // started.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // unregisterReceiver throws if the receiver is not currently registered. The catch
            // keeps that case from crashing the stop.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When online, posts the ids and the stored user id to the scorecard endpoint, and the reply
     * arrives as FETCH_SCORE_CARD. When offline, it shows the offline panel, whose Try Again
     * button calls this method again.
     */
    public void refreshScore() {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            service_hit = 1;
            // Kept in a field so a JSON failure in the reply can be reported along with the form
            // that produced it.
            params = new FormBody.Builder();
            params.add("testid", testId);
            params.add("chlng_id", chlngId);
            params.add("testtaken_id", testTaken);
            params.add("userid", SharedPrefManager.getPrefVal(context, "user_id"));
            webCall = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/mobAppCZ/scorecard.php", params, CommonUtilities.SERVICE_TYPE.FETCH_SCORE_CARD, this);
            webCall.execute();
            CommonUtilities.showLoading(context, null, true);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
        } else {
            CommonUtilities.hideLoading();
            sc_list.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    /**
     * Cancels any heartbeat still pending, so no more than one heartbeat call runs from here at a
     * time.
     */
    private void updateHeartBeat() {
        if (heartBeatAjax != null)
            heartBeatAjax.cancel(true);
        if (getActivity() == null)
            return;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            service_hit = 2;
            String url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/challenge-zone/test_zone/updateChallenge.php";
            // This local builder shadows the field, so error reports for the scorecard keep the
            // scorecard form.
            FormBody.Builder params = new FormBody.Builder();
            params.add("chlng_id", chlngId);
            params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            params.add("action", "updateHeartBeat");
            params.add("pf", "mobile");
            heartBeatAjax = new CallAddr(context, url, params, CommonUtilities.SERVICE_TYPE.RUN_AJAX, this);
            CommonUtilities._Log(CommonUtilities.logs.e, "update heartbeat", "heartbeat= " + url + "&chlng_id=" + chlngId + "&action=updateHeartBeat&pf=mobile");
            heartBeatAjax.execute();
        } else {
            CommonUtilities.noNetwork(czcard);
            // While offline, the heartbeat is retried every 2 minutes until a call can go out.
            delayUpdateHeartBeat();
        }
    }

    private void socketCall(String Message, JSONObject json, CommonUtilities.SERVICE_TYPE stype) {
        // Whatever result CallAddrSocket delivers is passed to this fragment's getWebResponse with
        // the given service type.
        new CallAddrSocket(Message, json, stype, this).execute();
    }

    private void delayUpdateHeartBeat() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateHeartBeat();
            }
        }, 120000);
    }

    @Override
    public void onDestroy() {
        // A null token makes removeCallbacksAndMessages drop every pending retry and poll, so no
        // refresh or heartbeat runs after destroy.
        super.onDestroy();
        if (webCall != null)
            webCall.cancel(true);
        if (heartBeatAjax != null)
            heartBeatAjax.cancel(true);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void delayRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshScore();
            }
        }, 10000);
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE stype) {
        // Replies that arrive after the fragment is detached are dropped before they touch any
        // view.
        if (getActivity() == null)
            return;
        switch (stype) {
            case FETCH_SCORE_CARD:
                CommonUtilities.hideLoading();
                // An empty reply counts as a failed request and only shows a snackbar, so the list
                // stays as it was.
                if (!data.isEmpty()) {
                    try {
                        ArrayList<CZ_Score_data> alist = new ArrayList<>();
                        JSONObject json = new JSONObject(data);
                        // A missing "accepters" array throws JSONException and goes to the error
                        // report below.
                        JSONArray jarray = json.getJSONArray("accepters");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj = (JSONObject) jarray.get(i);

                            CZ_Score_data czsq = new CZ_Score_data();
                            String rank = obj.getString("rank");
                            czsq.setAccuracy(obj.getString("accuracy"));
                            czsq.setAttempt(obj.getString("attempt"));
                            czsq.setCorrect(obj.getString("correct"));
                            // This is overwritten for each row, so only the last row decides.
                            // Ranks "1","wait" give true and polling goes on; ranks "wait","2"
                            // give false and it stops. An empty array leaves the previous value.
                            recursiveFlag = rank.equalsIgnoreCase("wait");
                            czsq.setRank(rank);
                            czsq.setUserImage(obj.getString("image"));
                            czsq.setUserName(obj.getString("name"));
                            czsq.setScore(obj.getString("score"));
                            czsq.setUserid(obj.getString("userid"));
                            alist.add(czsq);
                            // This sets accepters to this response's user ids, with a comma
                            // only between them. For example, ids 7 then 9 give "7,9".
                            if (i == 0)
                                accepters = obj.getString("userid");
                            else
                                accepters = accepters + "," + obj.getString("userid");

                        }
                        // A new adapter is built from the whole reply each time, so each poll
                        // replaces the list instead of adding to it.
                        CZScoreCardFragmentAdapter cs = new CZScoreCardFragmentAdapter(getActivity(), alist);
                        sc_list.setAdapter(cs);
                        sc_list.setVisibility(View.VISIBLE);
                        if (recursiveFlag)
                            delayRefresh();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report includes the scorecard form kept in params together with the
                        // raw reply.
                        CommonUtilities.sendErrorReport(getActivity(), stype, params, data, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtilities.showSnack(czcard, "An error occurred! Please try again.");
                }
                break;
            case RUN_AJAX:
                // Once a scorecard reply makes recursiveFlag false, the heartbeat chain ends here
                // and is not scheduled again.
                if (!recursiveFlag)
                    return;
                delayUpdateHeartBeat();
                break;
        }
    }

}

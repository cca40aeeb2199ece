/*
 * Fetches per-question time analysis for one test attempt from a web service and shows it in a
 * list that can be filtered to all rows, rows where time was saved, or rows where time was taken.
 * getTimeAnalysis builds the form body from the fragment arguments and the stored user id, then
 * runs CallAddr, which reports back through getWebResponse. That callback picks the subscription
 * panel, an error dialog or the data view, and fills three shared lists that onClick later swaps
 * into the RecyclerView. Every view is bound in onCreateView, so the request, the callback and the
 * click handler all need that to have run first. A broadcast receiver, registered in onResume and
 * unregistered in onPause, swaps in a no-network layer.
 */
package com.TalviMex.android.examprep.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.TimeAnalysisAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TimeAnalysisHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the inflated views in fields so the callback, the receiver and the click handler can reach
 * them after onCreateView returns.
 */
@SuppressWarnings("VisibilityModifier")
public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {
    View v;
    RecyclerView time_data;
    TextView time_txt;
    LinearLayout parent;
    RelativeLayout subscribed;
    ImageView no_network;
    ImageView image;
    Button subscribe_btn;
    TextView no_item;
    TextView no_item_timer;
    Button all;
    Button saver_btn;
    Button taken_btn;
    View noNetwork;
    TextView try_again;
    TextView title;
    TextView message;
    TextView subscribe_txt_msg;
    /**
     * Rebuilt on every call to getTimeAnalysis, so a retry never carries fields left over from an
     * earlier request.
     */
    private FormBody.Builder param;
    /**
     * model holds every row in server order. takenmodel gets rows whose saved flag is 0 and
     * savermodel rows whose flag is 1. A row with any other saved value appears only in model.
     */
    List<TimeAnalysisHandler> model = new ArrayList<>();
    List<TimeAnalysisHandler> takenmodel = new ArrayList<>();
    List<TimeAnalysisHandler> savermodel = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.time_analysis_fragment, container, false);
        time_data = v.findViewById(R.id.time_data);
        time_txt = v.findViewById(R.id.time_txt);
        parent = v.findViewById(R.id.time_analysis_page);
        subscribed = v.findViewById(R.id.subscribed);
        no_item = v.findViewById(R.id.no_item);
        no_item_timer = v.findViewById(R.id.no_item_timer);
        no_network = v.findViewById(R.id.no_network);
        noNetwork = v.findViewById(R.id.network_layer);
        // These four views are looked up inside the network layer rather than the root, so the ids
        // only need to be unique within that included layout.
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        // The retry label and the three filter buttons all share onClick, which tells them apart
        // by view id.
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities
                .TYPE_FACE.CALLIBRI, Typeface.BOLD);
        all = v.findViewById(R.id.all_btn);
        saver_btn = v.findViewById(R.id.saver_btn);
        taken_btn = v.findViewById(R.id.taken_btn);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        taken_btn.setOnClickListener(this);
        return v;
    }

    /**
     * Does nothing once the fragment has no activity. It also needs non-null arguments and the
     * views bound in onCreateView; otherwise getArguments() or the view fields throw.
     */
    public void getTimeAnalysis() {
        if (getActivity() == null) {
            return;
        }
        // An exception from the precondition check is only logged; the request is still built and
        // sent.
        try {
            TestViewFragmentNew.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        param = new FormBody.Builder();
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        // Concatenating with an empty string turns a missing argument into the text "null" instead
        // of passing null to the form builder. user_id is added without this step.
        param.add("test_id", "" + getArguments().getString("test_id"));
        param.add("ttakenid", "" + getArguments().getString("ttakenId"));
        param.add("category_id", "" + getArguments().getString("main_cat_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "vals", "ttaken= " + getArguments().getString("ttakenId") + " " +
                "user_id= " + SharedPrefManager.getPrefVal(getActivity(), "user_id") + " test_id= " +
                getArguments().getString("test_id"));
        // Online path: every content layer is hidden and the loading indicator is shown before
        // execute, so nothing stale shows while waiting. getWebResponse hides the indicator again.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) +
                    "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis", param,
                    CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS, this);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), null, true);
            subscribed.setVisibility(View.GONE);
            callAddr.execute();
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            subscribed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers here and unregisters in onPause, so the receiver only fires while the fragment
        // is resumed.
        TCY.getmInstance().trackScreenView("Time wise Analysis");
        // The filter action is the same string onReceive compares against.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it keeps onPause from crashing if registration never happened.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {


        // The response can arrive after the user has left. These guards drop it whenever the
        // fragment has no activity, is detached or is not added, because the handler touches views
        // and calls requireActivity.
        if (getActivity() == null) {
            return;
        }
        if (isDetached()) {
            return;
        }
        if (isAdded()) {
            // Hidden before any branch, so the spinner clears for every outcome, including parse
            // failures.
            CommonUtilities.hideLoading();
            if (serviceType == CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS) {
                // An empty body is treated as a failure; the dialog button dismisses it and
                // finishes the host activity.
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.",
                            view -> {
                                CommonUtilities.dialog.dismiss();
                                requireActivity().finish();
                            }, 1, 0);
                } else {
                    try {
                        JSONObject dasho = new JSONObject(result);
                        // "success" is checked in order. 0 shows the server message as an error
                        // and finishes. 2 shows the subscription panel with the subscribe button
                        // hidden. Any other value goes on to the "user_subscribed" check, then to
                        // the data.
                        if (dasho.getInt("success") == 0) {
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(dasho.getString("message")), view -> {
                                CommonUtilities.dialog.dismiss();
                                requireActivity().finish();
                            }, 1, 0);
                        } else {
                            if (dasho.getInt("success") == 2) {
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                // The message here is rendered as HTML, while the locked branch
                                // below sets it as plain text.
                                subscribe_txt_msg.setText(Html.fromHtml(dasho.getString("message")));
                                subscribe_btn.setVisibility(View.GONE);
                            } else if (dasho.getInt("user_subscribed") == 0) {
                                subscribed.setVisibility(View.VISIBLE);
                                parent.setVisibility(View.GONE);
                                subscribe_txt_msg.setText(dasho.getString("message"));
                                // In the locked state the subscribe button stays visible and opens
                                // a dialog with the unlock text instead of loading data.
                                subscribe_btn.setOnClickListener(view -> {
                                    CommonUtilities.showDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
                                });
                            } else {
                                // Cleared first so that a second response, for example after a
                                // retry, replaces the rows instead of appending duplicates.
                                takenmodel.clear();
                                savermodel.clear();
                                model.clear();
                                parent.setVisibility(View.VISIBLE);
                                subscribed.setVisibility(View.GONE);
                                time_txt.setText(dasho.getString("saved_time"));
                                // Each element must carry que_no, topic_name, time and saved; a
                                // missing or mistyped key aborts the whole parse into the catch
                                // block. Example: an element with saved 1 lands in model and
                                // savermodel, one with saved 0 in model and takenmodel.
                                JSONArray array = dasho.getJSONArray("time_analysis");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    TimeAnalysisHandler timeAnalysis = new TimeAnalysisHandler();
                                    timeAnalysis.setQueNo(object1.getInt("que_no"));
                                    timeAnalysis.setTopicNAme(object1.getString("topic_name"));
                                    timeAnalysis.setTime(object1.getString("time"));
                                    timeAnalysis.setSaved(object1.getInt("saved"));
                                    model.add(timeAnalysis);
                                    if (object1.getInt("saved") == 0) {
                                        takenmodel.add(timeAnalysis);
                                    } else if (object1.getInt("saved") == 1) {
                                        savermodel.add(timeAnalysis);
                                    }
                                }


                                // The first render always shows the full list, like the all
                                // filter, without changing the filter buttons' styling.
                                if (model.size() == 0) {
                                    no_item.setText("No record found");
                                    time_data.setVisibility(View.GONE);
                                    no_item.setVisibility(View.VISIBLE);
                                } else {
                                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                                    time_data.setAdapter(adapter);
                                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    time_data.setVisibility(View.VISIBLE);
                                    no_item.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.",
                                view -> {
                                    CommonUtilities.dialog.dismiss();
                                    requireActivity().finish();
                                }, 1, 0);
                    }
                }
            }
        }
    }

    /**
     * Reacts only to the action string it was registered for, compared ignoring case.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With rows already loaded, the list stays and CommonUtilities.noNetwork is handed
                // the content layout. With nothing loaded, the content is replaced by the network
                // layer and the loading indicator is hidden, so a pending request's spinner
                // doesn't linger.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    CommonUtilities.hideLoading();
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

    /**
     * First resets all three filter buttons to grey with their default icons and grey text, then
     * highlights only the tapped one. A click on the retry label skips the highlight and just
     * re-requests.
     */
    @Override
    public void onClick(View v) {
        all.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));
        switch (v.getId()) {
            // Each filter builds a fresh adapter and layout manager over its list, or shows its
            // own empty message. Before any response all three lists are empty, so every filter
            // shows its empty text.
            case R.id.all_btn:
                if (model.size() == 0) {
                    no_item.setText("No record found");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                all.setBackgroundResource(R.drawable.time_analysis_all_btn);
                all.setTextColor(Color.WHITE);
                break;
            // Rows with saved flag 1; the icon changes to its white variant to match the blue
            // background.
            case R.id.saver_btn:
                if (savermodel.size() == 0) {
                    no_item.setText("You did not save any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), savermodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saver_btn.setTextColor(Color.WHITE);
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
                break;
            // Rows with saved flag 0, styled the same way as the saver filter.
            case R.id.taken_btn:
                if (takenmodel.size() == 0) {
                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(adapter);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                taken_btn.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                taken_btn.setTextColor(Color.WHITE);
                break;
            case R.id.no_network:
            // Re-sends the request, which rebuilds all three lists from the new response.
            case R.id.try_again:
                getTimeAnalysis();
                break;
            default:
                break;
        }
    }
}

/*
 * Fetches and shows a section-by-section breakdown of one taken test, using the "ttakenId",
 * "main_cat_id" and "main_cat_name" fragment arguments. getSectionalAnalysis posts the request
 * through CallAddr with this fragment as listener, and the reply comes back through
 * getWebResponse. That method picks one outcome: an error dialog that finishes the activity, a
 * subscribe prompt, a plain message panel, or a RecyclerView filled from the "sections" array.
 * While the fragment is resumed, a broadcast receiver switches to the offline panel.
 * getSectionalAnalysis relies on the views bound in onCreateView, so it must only run after that.
 */
package com.TalviMex.android.examprep.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.SectionwiseAnalysisAdapter;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SectionwiseAnalysisHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult {

    View rootView;
    RecyclerView section_data;
    /**
     * Rebuilt on every successful response; its size also tells the receiver whether data is
     * already on screen.
     */
    List<SectionwiseAnalysisHandler> models = new ArrayList<>();
    /**
     * Scratch field, reassigned for each section while parsing.
     */
    SectionwiseAnalysisHandler handler;
    /**
     * Kept as a field so a parse failure can send the exact request in its error report.
     */
    private FormBody.Builder params;
    LinearLayout parent;
    RelativeLayout subscribed;
    RelativeLayout output;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    ImageView no_network;
    /**
     * The whole offline layer; the image, title, message and retry views below are looked up
     * inside it, not in rootView.
     */
    View noNetwork;
    ImageView image;
    TextView try_again, title, message;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.sectional_analysis, container, false);
        section_data = (RecyclerView) rootView.findViewById(R.id.sectional_data);
        parent = rootView.findViewById(R.id.sectional_analysis_page);
        subscribed = rootView.findViewById(R.id.subscribed);
        output = rootView.findViewById(R.id.output);
        subscribe_txt_msg = rootView.findViewById(R.id.text_msg);
        subscribe_btn = rootView.findViewById(R.id.subscribe_btn);
        no_network = rootView.findViewById(R.id.no_network);
        noNetwork = rootView.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        // Retry reruns the full request, including the connectivity check, so it can land on the
        // offline panel again.
        try_again.setOnClickListener(v -> {
            getSectionalAnalysis();
        });

        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        return rootView;
    }

    public void getSectionalAnalysis() {
        if (getActivity() == null)
            return;
        try {
            // A failing precondition is only logged; the request below still goes ahead.
            TestViewFragmentNew.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        params = new FormBody.Builder();
        // Throws if the fragment was created without arguments, because getArguments() is then
        // null.
        params.add("testtaken_id", getArguments().getString("ttakenId"));
        // String concatenation turns a missing category id into the text "null" instead of
        // failing.
        params.add("category_id", "" + getArguments().getString("main_cat_id"));
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            // Passing this fragment as listener routes the reply to getWebResponse with
            // GET_SECTIONAL_ANALYSIS.
            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis", params, CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS, SectionalAnalysisFragment.this);
            // All panels are hidden while loading; getWebResponse decides which ones come back.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), null, true);
            subscribed.setVisibility(View.GONE);
            callAddr.execute();
        } else {
            // Offline: no request is sent and only the network layer is shown until the user taps
            // retry.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Sectional Analysis");
        // Registering BroadcastReceiver
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a failure here is only printed.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With sections already loaded the list stays visible and only a notice is shown;
                // otherwise the pending loader is hidden and the offline layer replaces the empty
                // page.
                if (models.size() > 0) {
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


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // A reply can arrive after the fragment has left its activity; these checks drop it before
        // any view is touched.
        if (getActivity() == null)
            return;
        if (SectionalAnalysisFragment.this.isDetached()) {
            return;
        }
        if (SectionalAnalysisFragment.this.isAdded()) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            switch (serviceType) {
                case GET_SECTIONAL_ANALYSIS:
                    // An empty reply counts as a failure, and dismissing the dialog closes the
                    // whole activity.
                    if (result.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", v -> {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();
                        }, 1, 0);
                        break;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Checks run in order: success 0, then user_subscribed 0, then success 2,
                        // then the section list. For example,
                        // {"success":1,"user_subscribed":0,"message":"…"} stops at the subscribe
                        // prompt. A missing key throws JSONException and lands in the error report
                        // below.
                        if (jsonObject.getInt("success") == 0) {
                            // The two-argument Html.fromHtml exists only from API 24; older
                            // devices use the deprecated form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY), v -> {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), v -> {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }, 1, 0);
                            }
                            break;
                        }
                        if (jsonObject.getInt("user_subscribed") == 0) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            // The subscribe button opens the packs screen for the same category,
                            // taken from the fragment arguments.
                            subscribe_btn.setOnClickListener(v -> {
                                Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                                intent.putExtra("category_id", getArguments().getString("main_cat_id"));
                                intent.putExtra("category_name", getArguments().getString("main_cat_name"));
                                getActivity().startActivity(intent);
                            });
                            break;
                        }
                        // Shows the server message without a subscribe button, in the same panel
                        // as the subscribe prompt.
                        if (jsonObject.getInt("success") == 2) {
                            subscribed.setVisibility(View.VISIBLE);
                            output.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            }
                            subscribe_btn.setVisibility(View.GONE);
                            break;
                        }
                        subscribed.setVisibility(View.GONE);
                        output.setVisibility(View.VISIBLE);
                        // Clearing first stops a retry from appending duplicate sections.
                        models.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("sections");
                        // Every field is read as a string. If a key is missing partway through,
                        // the sections read so far stay in models but no adapter is set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            handler = new SectionwiseAnalysisHandler();
                            handler.setSec_name(object.getString("sec_name"));
                            handler.setSec_attempt(object.getString("sec_attempt"));
                            handler.setSec_correct(object.getString("sec_correct"));
                            handler.setSec_score(object.getString("sec_score"));
                            handler.setSec_timetaken(object.getString("sec_timetaken"));
                            handler.setSec_ques(object.getString("sec_ques"));
                            handler.setSec_num(object.getString("sec_num"));
                            models.add(handler);
                        }
                        // A fresh adapter is attached on each response instead of notifying an
                        // existing one.
                        SectionwiseAnalysisAdapter adapter = new SectionwiseAnalysisAdapter(getActivity(), models);
                        section_data.setAdapter(adapter);
                        section_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    } catch (JSONException j) {
                        j.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, j);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}

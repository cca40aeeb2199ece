/*
 * Fetches and lists the subjective tests for one product, category, exam level and sub-category
 * taken from the fragment arguments. executeQuery runs on every onResume and on taps of the
 * no-network image, posting the request through CallAddr with this fragment as the callback.
 * getWebResponse shows the server message when success is 0 and otherwise hands the response to
 * setResult. setResult turns each "test_list" entry into a SubjectiveTestListModel, checks the
 * local database for stored test JSON to decide which buttons show, and binds a new
 * SubjectiveTestAdapter. Empty responses, errors and offline state swap the list for a text or an
 * image.
 */
package com.TalviMex.android.examprep.fragments;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.SubjectiveTestAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.model.SubjectiveTestListModel;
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

public class SubjectiveTestFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, SubjectiveTestAdapter.ClickListener {

    View view;
    RecyclerView recyclerView;
    SubjectiveTestAdapter adapter;
    LinearLayoutManager layoutManager;
    ProductListHandler bean;
    DBHelper dbHelper;
    /**
     * The same list object is reused on every load; setResult clears it before parsing.
     */
    List<SubjectiveTestListModel> models = new ArrayList<>();
    String category_id, exam_level_id, subcat;
    TextView no_item_text;
    ImageView no_network;
    /**
     * Kept as a field so setResult can send the last request's parameters with an error report.
     */
    private FormBody.Builder params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tests_fragment_common, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        no_item_text = view.findViewById(R.id.no_item_text);
        no_network = view.findViewById(R.id.no_network);
        // The no-network image doubles as a retry button through onClick.
        no_network.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        // Used by setResult to count stored test JSON rows.
        dbHelper = CommonUtilities.getDBObject(getActivity());
        // A missing argument is only logged here; bean ("data") is still needed later, since
        // executeQuery reads the product id and test type from it.
        try {
            Bundle bundle = getArguments();
            category_id = bundle.getString("category_id");
            exam_level_id = bundle.getString("exam_level_id");
            subcat = bundle.getString("sub_cat_id");
            bean = (ProductListHandler) bundle.getSerializable("data");
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at Objective", "" + e);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again each time the fragment resumes, not just once.
        executeQuery();
    }


    public void executeQuery() {

        // Nothing runs once the fragment is detached from its activity.
        if (getActivity() == null)
            return;

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            params = new FormBody.Builder();
            // The "user_id" field is filled from the "beta_id" preference, while setResult queries
            // the database with the "user_id" preference.
            params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            params.add("category_id", category_id);
            params.add("exam_level_id", exam_level_id);
            params.add("sub_cat_id", subcat);
            params.add("ischallenge", "false");
            params.add("prod_id", bean.getProductId());
            params.add("get_test_type", "" + bean.getSubjective_test_type());
            params.add("credit_system", "1");

            CallAddr callAddr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list",
                    params, CommonUtilities.SERVICE_TYPE.TEST_LIST_B2C, this);
            CommonUtilities.showLoading(getActivity(), "Loading...", callAddr, false);

            // The list is made visible before the request; getWebResponse hides it again on any
            // error.
            recyclerView.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

            callAddr.execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            executeQuery();
        }
    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE webserviceName) {

        // The loader is hidden before the detach check, so it is dismissed even when the result is
        // then dropped.
        CommonUtilities.hideLoading();

        if (getActivity() == null)
            return;

        // An empty response shows a generic error in place of the list.
        if (response.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
            no_network.setVisibility(View.GONE);
        } else {

            try {
                JSONObject json = new JSONObject(response);
                // success == 0 replaces the list with the server message. Any other value is
                // parsed as a test list. An exception shows the error text instead.
                if (json.getInt("success") == 0) {
                    recyclerView.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(json.getString("message"));
                    no_network.setVisibility(View.GONE);
                } else {
                    setResult(response, webserviceName);
                }
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "" + e);
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("An error occurred! Please try again.");
                no_network.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Parses the test list and rebinds the view. A JSONException part way through leaves models
     * partly filled, skips the rebind and sends an error report with the request and raw response.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE webserviceName) {

        if (getActivity() == null)
            return;

        try {
            models.clear();
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("test_list");
            SubjectiveTestListModel model = null;

            for (int i = 0; i < jsonArray.length(); i++) {
                model = new SubjectiveTestListModel();
                JSONObject test_list = jsonArray.getJSONObject(i);
                // Optional; a "ttakenid" in testLotArr later overrides it.
                if (test_list.has("test_taken_id"))
                    model.setTest_taken_id(test_list.getString("test_taken_id"));
                model.setTestId(test_list.getString("id"));
                model.setTestName(test_list.getString("name"));
                model.setUnlocked(test_list.getInt("unlocked"));
                model.setTotalTime(test_list.getInt("total_time"));
                model.setIsMock(test_list.getInt("isMock"));
                model.setLanguage(test_list.getInt("lang"));
                model.setTestDate(test_list.getString("date"));
                model.setSectionCount(test_list.getInt("section_cnt"));
                model.setPlayAsChallenge(test_list.getInt("play_as_challange"));
                model.setProcessBarViisibility(false);
                model.setDataDownloaded(false);
                model.setOnlineOfflineMode(test_list.getString("offline_online"));
                // "1" means the test can be taken directly, with no link and a "Take Test" label;
                // any other value keeps the link and a "Download" label.
                if (test_list.getString("offline_online").equals("1")) {
                    model.setLink("");
                    model.setActionBtnText("Take Test");
                } else {
                    model.setLink(test_list.getString("link"));
                    model.setActionBtnText("Download");
                }
                model.setProgress(0);
                if (test_list.has("challenge_id")) {
                    model.setChallenge_id(test_list.getString("challenge_id"));
                }
                model.setAttempted(test_list.getInt("attempted"));
                model.setTotalQuestions(test_list.getInt("num_ques"));
                model.setHandle(test_list.getInt("handle"));

                // testLotArr is optional, and each of its keys is copied only when present.
                if (test_list.has("testLotArr")) {
                    final JSONObject testLotArr = test_list.getJSONObject("testLotArr");
                    model.setTestLotArr(testLotArr);
                    if (testLotArr.has("ttakenid"))
                        model.setTest_taken_id(testLotArr.getString("ttakenid"));
                    if (testLotArr.has("lotid"))
                        model.setLot_id(testLotArr.getString("lotid"));
                    if (testLotArr.has("download_credits"))
                        model.setDownload_credits(testLotArr.getString("download_credits"));
                    if (testLotArr.has("upload_credits"))
                        model.setUpload_credits(testLotArr.getString("upload_credits"));
                    if (testLotArr.has("phase_text"))
                        model.setPhase_text(testLotArr.getString("phase_text"));
                    if (testLotArr.has("phase_type"))
                        model.setPhase_type(testLotArr.getString("phase_type"));

                    if (testLotArr.has("download_status")) {
                        model.setDownload_status(testLotArr.getString("download_status"));
                    }
                }

                // An attempted test always shows the action button and hides download. Otherwise,
                // with attempted 0 and no stored rows (count 0), the action button stays hidden
                // and download shows; with one or more rows the action button shows.
                if (test_list.getInt("attempted") == 1) {
                    model.setAction_btn_visibility(true);
                    model.setDownloadVisibility(false);
                } else {
                    model.setAction_btn_visibility(false);
                    // values are escaped and quoted before going into the where clause
                    int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(test_list.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(getActivity(), "user_id"))));
                    if (count > 0) {
                        model.setAction_btn_visibility(true);
                    } else
                        model.setDownloadVisibility(true);
                }

                models.add(model);
            }

            // A fresh adapter is built for each non-empty result. With no tests, an existing
            // adapter is notified and the list gives way to "No tests found."
            if (!models.isEmpty()) {
                adapter = new SubjectiveTestAdapter(getActivity(), models);
                adapter.setListener(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("No tests found.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getActivity(), webserviceName, params, result, e);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void ItemClicked(View view, int pos) {

        if (getActivity() == null)
            return;

        models.get(pos).getUnlocked();

    }

}

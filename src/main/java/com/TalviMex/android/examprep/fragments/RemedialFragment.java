/*
 * Shows a paged list of remedial tests for one category and opens the test a row asks for.
 * getProductList advances current_page and posts a request for that page. setResult parses the
 * reply, appends rows to model and rebuilds the adapter. The scroll listener calls getProductList
 * again near the bottom while LoadMore is set and pages remain. Tapping a row posts a generate
 * request, and its reply opens either a link in WebLink or TestInfo, which starts or resumes the
 * test depending on whether a resume_test row exists. current_page, LoadMore and isNoNetworkClick
 * are shared by these paths, and the no_network image retries a page that failed while offline.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.RemedialFragmentAdapter;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.RemedialListHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CommonUtilities.logs;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements RemedialFragmentAdapter.ClickListener,View.OnClickListener, OnWebServiceResult {

    TextView no_item;
    List<RemedialListHandler> model = new ArrayList<RemedialListHandler>();
    RemedialFragmentAdapter adapter;
    RecyclerView mRecycler;
    private LinearLayoutManager mLinearLayoutManager;
    View root;
    RelativeLayout parent;
    ImageView no_network;
    /**
     * Cleared whenever a page request is sent, and set again only when setResult finds that more
     * pages remain, so scrolling cannot fire a second request while one is pending.
     */
    boolean LoadMore = true;
    /**
     * current_page holds the last page asked for, or after a reply the page the server reports;
     * total_page comes from the reply. The other three are scratch values for the scroll listener.
     */
    int current_page = 0, total_page = 0, visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Kept in a field so that setResult can attach the parameters of the last request to an error
     * report.
     */
    private FormBody.Builder params;
    /**
     * test_name is the title of the last tapped row and becomes the header or test name of the
     * screen opened from it.
     */
    String test_name, category_id, category_name;
    /**
     * Set by a retry from the no_network image and cleared as soon as a list reply reaches
     * setResult.
     */
    private boolean isNoNetworkClick;
    /** A list asked for before the view was inflated (the tab list's pager lays its first page out later). */
    private boolean loadOnCreateView;
    DBHelper dbHelper;

    public RemedialFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        CommonUtilities._Log(logs.e, "RemedialFragment", "onCreateView");

        root = inflater.inflate(R.layout.remedial_fragment, container, false);
        // The database helper is only used when a generate reply decides between starting and
        // resuming a test.
        dbHelper = CommonUtilities.getDBObject(getActivity());

        mRecycler = (RecyclerView) root.findViewById(R.id.exam_level);
        // The view always starts hidden with an empty model, and rows appear only after setResult
        // has parsed a page.
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent = (RelativeLayout) root.findViewById(R.id.parent);
        no_item = (TextView) root.findViewById(R.id.no_item);
        no_network = (ImageView) root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        CommonUtilities._Log(logs.e, "RemedialFragment", "onCreateView end");

        // Replays a getProductList call that arrived before root existed, using the category saved
        // then; the flag is cleared first so it runs once.
        if (loadOnCreateView) {
            loadOnCreateView = false;
            getProductList(getActivity(), category_name, category_id);
        }
        return root;

    }

    /**
     * Only sets the counter; the next getProductList call sends this value plus one.
     */
    public void getCurrentPage(int current_page){

        CommonUtilities._Log(logs.e,"getCurrentPage","onRestart current_page="+current_page);
        this.current_page=current_page;

    }

    @Override
    public void onResume() {

        super.onResume();
        // Reports a screen view each time the fragment resumes, not only on first display.
        TCY.getmInstance().trackScreenView("RemedialFragment");

    }

    /**
     * Does nothing if there is no context. Every branch below touches views held from root, so a
     * call made before the view is inflated is kept and made again from onCreateView.
     */
    public void getProductList(Context instance, final String categoryName, String categoryId){

        if(instance == null)
            return;
        if(root == null){
            category_name = categoryName;
            category_id = categoryId;
            loadOnCreateView = true;
            return;
        }

        CommonUtilities._Log(logs.e,"RemedialFragment","getProductList");

        category_name = categoryName;
        category_id = categoryId;

        if(NetworkStatus.getInstance(instance)
                .isConnectedToInternet()){

            params = new FormBody.Builder();

            params.add("action", "remedial_overall");
            params.add("user_id", SharedPrefManager.getPrefVal(instance,"user_id"));
            // Pre-increment: the counter advances before the request is built, so starting from 0
            // the first request asks for page 1.
            params.add("current_page", ""+(++current_page));
            params.add("category_id", categoryId);
            // This fragment is passed as the listener, so the reply arrives in getWebResponse
            // tagged REMEDIAL_OVERALL.
            CallAddr request = new CallAddr(instance, CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params, CommonUtilities.SERVICE_TYPE.REMEDIAL_OVERALL, this);

            // A retry of a later page keeps the rows already loaded. Any request for page 1 clears
            // the model, and later pages leave the list visible so new rows are appended below.
            if(isNoNetworkClick){
                if (current_page == 1)
                    model.clear();
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                CommonUtilities.showLoading(getContext(), null, false);
            }else if (current_page == 1) {
                model.clear();
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                CommonUtilities.showLoading(getContext(), null, false);
            }

            else if (current_page > 1) {
                mRecycler.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);

                CommonUtilities.showLoading(instance, null, false);
            }

            // Blocks further scroll-triggered loads until setResult sees that total_page is still
            // above current_page.
            LoadMore = false;
            request.execute();
        }else{

            // Offline: nothing is sent, but the counter is advanced for the page that could not
            // be fetched, as the retry in onClick steps it back. The no_network image becomes the
            // retry button.
            current_page++;
            CommonUtilities.noNetwork(parent);
            no_network.setVisibility(View.VISIBLE);

            mRecycler.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            CommonUtilities.hideLoading();

        }

    }

    @Override
    public void ItemClicked(View v, int PostionId) {
        // Only acts on a non-empty model and a non-negative position.
        if (model != null && PostionId >= 0 && model.size() >= 1) {
            test_name = model.get(PostionId).getTest_name();
            if (NetworkStatus.getInstance(getActivity())
                    .isConnectedToInternet()) {

                // Posts remedial_generate for the tapped row's subject in the current category;
                // the reply is handled under REMEDIAL_GENERATE in getWebResponse.
                params = new FormBody.Builder();

                params.add("action", "remedial_generate");
                params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                params.add("category_id", category_id);
                params.add("subject_id", model.get(PostionId).getSubject_id());
                params.add("type", "2");

                CallAddr request = new CallAddr(getActivity(),
                        CommonUtilities.getDomainTwoUrl(getActivity())+"/app/common_services/remedial_test_services.php", params
                        , CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                CommonUtilities.showLoading(getActivity(), "Please wait...", false);
                request.execute();

            } else {
                // Offline, only the no-network notice is shown and nothing is sent.
                CommonUtilities.noNetwork(parent);
            }
        }

    }


    @Override
    public void ItemClicked2(View v, int PostionId) {

        // Does nothing until setResult has created a layout manager, or when the model is empty;
        // positions 0 and 1 are never scrolled to.
        if(mLinearLayoutManager==null) return;

        if(model==null) return;

        if(model.size()>0 && PostionId>1)
            mLinearLayoutManager.scrollToPosition(PostionId);
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {

        // An empty reply from either service shows the error text in place of the list; otherwise
        // the service type picks the handler.
        if(result.isEmpty()){

            CommonUtilities.hideLoading();
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            no_item.setVisibility(View.VISIBLE);

        }else {

            switch (service_type) {

                case REMEDIAL_OVERALL:
                    setResult(result, service_type);
                    break;

                case REMEDIAL_GENERATE:

                   // The loading dialog is hidden before the checks below, so it closes even on
                   // the early returns.
                   CommonUtilities.hideLoading();

                    // Stops when the fragment is no longer attached, since every step below needs
                    // the activity.
                    if (getActivity() == null)
                        return;
                    if (!NetworkStatus.getInstance(getActivity())
                            .isConnectedToInternet()) {

                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));

                        return;
                    }

                    try {

                        JSONObject object = new JSONObject(result);
                        // success 0 shows the server's error message. Otherwise handle chooses the
                        // screen: 0 opens a web page and any other value opens TestInfo.
                        int success = object.getInt("success");
                        if (success == 0)
                            CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                        else {

                            int type = object.getInt("handle");
                            if (type == 0) {

                                // analysis_link is preferred, and html_link is used when it is
                                // absent or empty; if both are absent an empty link is passed.
                                String is_url = object.has("analysis_link") ? object.getString("analysis_link") : "";

                                if (TextUtils.isEmpty(is_url) || TextUtils.isEmpty(is_url)) {
                                    is_url = object.has("html_link") ? object.getString("html_link") : "";
                                }

                                Intent i = new Intent(getActivity(), WebLink.class);
                                i.putExtra("link", is_url);
                                i.putExtra("is_header", object.has("is_header") ? object.getInt("is_header") : 0);
                                i.putExtra("header_text", test_name);
                                getActivity().startActivity(i);

                            } else {
                                // Counts resume_test rows for this test and user, with both values
                                // quoted by sqlEscapeString before they go into the where clause.
                                // No row means a fresh start; any row means the saved attempt is
                                // resumed.
                                int count = dbHelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(object.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getActivity(),"user_id")));
                                if (count <= 0) {

                                    // The category is stored in preferences as well as passed as
                                    // an extra.
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                    Intent i = new Intent(getActivity(), TestInfo.class);
                                    i.putExtra("btn","Start");
                                    i.putExtra("test_id", object.getString("test_id"));
                                    i.putExtra("isMock", object.getInt("isMock"));
                                    i.putExtra("lang", object.getInt("lang"));
                                    i.putExtra("ttakenId", object.getString("ttaken_id"));
                                    i.putExtra("test_name", test_name);
                                    i.putExtra("main_cat_id", category_id);
                                    i.putExtra("module", false);
                                    getActivity().startActivity(i);


                                } else {
                                    // The resume intent takes its language from resume_test and
                                    // its attempt id from ttaken_table, where test_id is matched
                                    // with = rather than like.
                                    String language =dbHelper.getValue("resume_test","language","test_id like " + DatabaseUtils.sqlEscapeString(object.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getActivity(),"user_id")));
                                    String ttakenId = dbHelper.getValue("ttaken_table","ttakenId","test_id = " + DatabaseUtils.sqlEscapeString(object.getString("test_id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(getActivity(),"user_id")));
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", category_id);
                                    Intent inte_resume = new Intent(getActivity(), TestInfo.class);
                                    inte_resume.putExtra("main_cat_id", category_id);
                                    inte_resume.putExtra("main_cat_name", category_name);
                                    inte_resume.putExtra("ttakenId", ttakenId);
                                    inte_resume.putExtra("btn","Resume");
                                    inte_resume.putExtra("testattempted", "");
                                    // languageFlag is true only when the stored language equals
                                    // english, ignoring case.
                                    inte_resume.putExtra("languageFlag", language.equalsIgnoreCase("english") ? true : false);
                                    inte_resume.putExtra("test_id", object.getString("test_id"));
                                    inte_resume.putExtra("boolFlag", true);
                                    inte_resume.putExtra("no_entry_in_database", false);
                                    inte_resume.putExtra("test_name", test_name);
                                    inte_resume.putExtra("isMock", object.getInt("isMock"));
                                    inte_resume.putExtra("lang", object.getInt("lang"));
                                    inte_resume.putExtra("module", false);
                                    // Today's date, formatted in English with the abbreviated
                                    // month, the day and the year.
                                    inte_resume.putExtra("date", (new SimpleDateFormat("MMM-dd,yyyy",Locale.ENGLISH)).format(new Date()));

                                    getActivity().startActivity(inte_resume);
                                }
                            }
                            // Set only after one of the screens has been started; it is left
                            // unchanged when success is 0 or parsing fails.
                            Constants.isReloadRemedial = true;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Missing keys or malformed JSON end here and show a generic snack, and no
                        // screen is opened.
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                    }

                    break;
            }
        }

    }

    /**
     * Parses one REMEDIAL_OVERALL reply. isNoNetworkClick is cleared first, so later scroll loads
     * are not treated as retries.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {

        try {

            CommonUtilities.hideLoading();

            if(isNoNetworkClick)
                isNoNetworkClick = false;

            JSONObject object = new JSONObject(result);

            int success = object.getInt("success");

            // success 0 shows the server's message in place of the list and leaves LoadMore
            // cleared.
            if (success == 0) {
                no_item.setText(object.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {

                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);

                // The counter is overwritten with the page the server reports, so the next request
                // continues from the server's numbering rather than the local increment.
                current_page = object.getInt("current_page");
                total_page = object.getInt("total_pages");

                JSONArray array = object.getJSONArray("data");

                // Rows are appended to the model, which only a page 1 request clears, so the list
                // grows page by page.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject detailsObject = array.getJSONObject(i);

                    RemedialListHandler handler = new RemedialListHandler();
                    handler.setTest_name(detailsObject.getString("test_name"));
                    handler.setSubject_id(detailsObject.getString("subject_id"));
                    handler.setWeak_topics(detailsObject.getString("weak_topics"));
                    // The three optional fields default to 0 or an empty string. A missing
                    // test_name, subject_id or weak_topics throws JSONException and goes to the
                    // error branch.
                    handler.setTotal_questions(detailsObject.has("total_questions")?detailsObject.getInt("total_questions"):0);
                    handler.setTotal_time(detailsObject.has("total_time")?detailsObject.getInt("total_time"):0);
                    handler.setTest_id(detailsObject.has("test_id")?detailsObject.getString("test_id"):"");


                    model.add(handler);
                }

                try {
                    // The adapter and layout manager are rebuilt from the full model on every
                    // page, and after page one the scroll position is carried over.
                    Parcelable scrollState = (current_page > 1 && mLinearLayoutManager != null) ? mLinearLayoutManager.onSaveInstanceState() : null;
                    adapter = new RemedialFragmentAdapter(getActivity(),model,0);
                    adapter.SetClickListener(this);
                    mRecycler.setAdapter(adapter);
                    mRecycler.addOnScrollListener(mScrollListener);

                    mLinearLayoutManager = new LinearLayoutManager(getActivity());
                    mRecycler.setLayoutManager(mLinearLayoutManager);
                    if (scrollState != null)
                        mLinearLayoutManager.onRestoreInstanceState(scrollState);
                }catch(Exception ee){
                    CommonUtilities._Log(logs.e,"remedialFragment=",ee.toString());
                }
                // With 3 total pages and current_page 3, LoadMore stays cleared and scrolling
                // stops loading; with current_page 2 it is set again.
                if (total_page > current_page) {
                    LoadMore = true;
                }

            }

        }catch(JSONException e2){

            // Malformed reply: shows the error text instead of the list and sends an error report
            // with the request parameters and the raw reply.
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            no_item.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();

            CommonUtilities.sendErrorReport(getActivity(),service_type,params,result,e2);

        } catch (Exception e) {

            // Any other failure shows the same text but is only logged.
            no_item.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            no_item.setText("An error occurred! Please try again.");
            CommonUtilities.hideLoading();
            CommonUtilities._Log(logs.e, "Excep", "=" + e);
            e.printStackTrace();
        }

    }

    /**
     * Loads the next page when a downward scroll reaches the end of the list. Upward scrolls and
     * scrolls with no vertical movement (dy <= 0) are ignored, and while offline it only shows a
     * snack.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView,
                               int dx, int dy) {
            if (dy > 0) {
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                if (NetworkStatus.getInstance(getActivity())
                        .isConnectedToInternet()) {
                    // With 5 rows visible starting at position 15 out of 20, 5 + 15 >= 20 triggers
                    // a load, provided LoadMore is set and total_page exceeds current_page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        if (LoadMore) {
                            if (total_page > current_page) {

                                CommonUtilities._Log(logs.e, "scroll=", "c=" + current_page + "t="
                                        + total_page);
                                getProductList(getActivity(), category_name, category_id);
                            }

                        }
                    }

                } else {
                    CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));

                }

            }
        }
    };

    @Override
    public void onClick(View v) {

        // Only the no_network image is handled here. Offline, it shows the no-network notice again
        // and leaves the counter unchanged.
        if(v.getId() == no_network.getId()){
            if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){

                // Cancels the advance of the offline call, so the retry sends the page that could
                // not be fetched. For example, 3 becomes 2 here and 3 is sent again.
                // isNoNetworkClick keeps the rows of earlier pages; a retry of page 1 starts afresh.
                if(current_page>0)
                    current_page = current_page -1;
                isNoNetworkClick = true;
                getProductList(getActivity(),category_name,category_id);

            }else {
                CommonUtilities.noNetwork(parent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // Hides any loading dialog this fragment opened so it does not outlive the fragment.
            CommonUtilities.hideLoading();
    }
}

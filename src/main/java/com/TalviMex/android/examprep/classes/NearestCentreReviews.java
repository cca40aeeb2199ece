/*
 * Shows the paged reviews of one centre, chosen by the "centre_id" intent extra, in a
 * RecyclerView. onCreate wires up the views and calls executeQuery, which posts centre_id and the
 * next page number through CallAddr. The reply comes back through getWebResponse, and setResult
 * parses it into review models. Once the first page is shown, mScrollListener calls executeQuery
 * again whenever the last row comes into view, until current_page reaches total_pages. Between
 * onResume and onPause a broadcast receiver swaps in the no-network layer when its action arrives.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.NearestCentreReviewsAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NearestCentreReviewsHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreReviews extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    /**
     * Gates the scroll listener so only one page request runs at a time. It is set true after a
     * page is added or after a failed page request is rolled back, and cleared just before the
     * listener starts a fetch.
     */
    boolean loadingBool = false;
    RecyclerView review_recyclerView;
    LinearLayoutManager mLayoutManager;
    NearestCentreReviewsAdapter reviewsAdapter;
    TextView enquiry ,no_item_text;
    ImageView close_icon;

    boolean isAppinBg = true;
    RelativeLayout parent;
    private String centre_id="";
    List<NearestCentreReviewsHandler> list = new ArrayList<>();
    /**
     * current_page is raised before each request, then replaced by the page number the server
     * returns. total_pages comes from each successful response and starts at 1.
     */
    int current_page = 0, total_pages=1;
    boolean loadMore = true;
    /**
     * visibleItemCount, totalItemCount and pastVisiblesItems are scratch values that only the
     * scroll listener writes and reads.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    /**
     * Kept as a field so setResult can attach the request that failed to its error report.
     */
    private FormBody.Builder params;
    View noNetwork;
    View network_layer;
    int position;
    ImageView image;
    TextView title, message, try_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_reviews);
        enquiry = findViewById(R.id.enquiry);
        close_icon = findViewById(R.id.close_icon);
        CommonUtilities.setTypeface(this, enquiry, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        close_icon.setOnClickListener(this);
        no_item_text = findViewById(R.id.no_item_text);
        parent = findViewById(R.id.parent);
        review_recyclerView = findViewById(R.id.review_recyclerView);

        Intent intent=getIntent();
        // getStringExtra returns null when the extra is absent.
        centre_id=intent.getStringExtra("centre_id");

        noNetwork = findViewById(R.id.network_layer2);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Requests page 1, because current_page starts at 0 and executeQuery pre-increments it.
        executeQuery();
        reviewsAdapter = new NearestCentreReviewsAdapter(this ,list);
        mLayoutManager = new LinearLayoutManager(this);
    }

    public void executeQuery() {
        loadMore = false;
        params = new FormBody.Builder();
        params.add("centre_id",centre_id);
        // Pre-increment sends the next page, so after page 2 has loaded current_page is 2 and "3"
        // is posted.
        params.add("current_page", "" + (++current_page));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr ca = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this)+"/api/api_init.php?api=centreInformation&action=review", params
                    , CommonUtilities.SERVICE_TYPE.CENTER_REVIEW, this);
            parent.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // The first page also hides the list itself. Later pages leave the existing rows
            // visible while the loader shows.
            if (current_page == 1) {
                review_recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);

                CommonUtilities.showLoading(this, null, false);
            } else {
                no_item_text.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
            }
            ca.execute();
        } else {
            // Offline with rows already shown, the list stays and only a notice is shown. The
            // increment is undone so the next scroll retries the same page, and loadingBool
            // re-arms the scroll listener.
            if(list.size() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","if");
                CommonUtilities.noNetwork(parent);
                current_page--;
                loadingBool = true;
            }
            else {
                CommonUtilities._Log(CommonUtilities.logs.e,"pos","else");
                // With nothing loaded, the counter resets so Try Again starts again at page 1, and
                // the full-screen no-network layer replaces the content.
                current_page = 0;
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver only hears broadcasts whose action equals this exact string, and onReceive
        // checks the same text again.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Nearest Centre Reviews");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // any failure here is only printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close_icon:
                onBackPressed();
                break;

            case R.id.try_again:
                // Resetting to 0 makes executeQuery's pre-increment request page 1 again.
                current_page = 0;
                executeQuery();
                break;
        }
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ","here ");
                if (list.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    // This value is never posted as is, because Try Again resets the counter to 0
                    // before fetching.
                    current_page = 1;
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    CommonUtilities._Log(CommonUtilities.logs.e, "visible", "= "+noNetwork.getVisibility());
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        // The loader is dismissed before this check, so it is hidden even when the activity is
        // closing.
        if (isFinishing()) return;
        switch (service_type) {
            case CENTER_REVIEW:
                // An empty string counts as a failed request.
                if (!result.isEmpty()) {
                    parent.setVisibility(View.VISIBLE);
                    noNetwork.setVisibility(View.GONE);
                    if (current_page == 1)
                        CommonUtilities.hideLoading();
                    setResult(result);
                } else {
                    // A failed first page replaces the screen with the error layer. A failed later
                    // page undoes the increment and re-arms scrolling so the same page can be
                    // retried.
                    if (current_page == 1) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showSomethingWrong(noNetwork, parent);
                    } else {
                        current_page--;
                        loadingBool = true;
                        CommonUtilities.showSnack( parent, "An error occurred! Please try again.");
                    }
                }
                break;

        }
    }

    private void setResult(final String result) {

        CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment ", "setResult");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "try ", "setResult");
            JSONObject jsonObject = new JSONObject(result);
            // When success is 0, the server's message is shown in place of the list.
            if (jsonObject.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jsonObject.getString("message"));
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "else ", "setResult");
                total_pages = jsonObject.getInt("total_pages");
                // The server's page number replaces the local counter, and the scroll listener
                // compares it with total_pages.
                current_page = jsonObject.getInt("current_page");

                JSONArray arr = jsonObject.getJSONArray("review");
                for (int i = 0; i < arr.length(); i++) {
                    // jsonObject is reused for each review; the top-level fields it held have
                    // already been read.
                    jsonObject = arr.getJSONObject(i);
                    NearestCentreReviewsHandler model = new NearestCentreReviewsHandler();
                    model.setName(jsonObject.getString("name"));
                    model.setUser_image(jsonObject.getString("user_image"));
                    model.setPosted_on(jsonObject.getString("posted_on"));
                    model.setRating(jsonObject.getString("rating"));
                    model.setComment(jsonObject.getString("comment"));
                    reviewsAdapter.list.add(model);
                }
                try {

                    // Page 1 attaches the layout manager, adapter and scroll listener. Later pages
                    // only tell the adapter that rows were appended.
                    if (current_page == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "try ", "setResult" + current_page);
                        review_recyclerView.setLayoutManager(mLayoutManager);
                        review_recyclerView.setAdapter(reviewsAdapter);
                        review_recyclerView.addOnScrollListener(mScrollListener);
                        review_recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "setResult" + current_page);
                        reviewsAdapter.notifyDataSetChanged();
                    }
                    loadMore = true;
                    // Re-arms the scroll listener now that this page's rows are in place.
                    loadingBool = true;
                    no_item_text.setVisibility(View.GONE);

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "excep=", e.toString());
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            // The report includes the posted params and the raw reply. Only a first-page failure
            // resets the counter and shows the error layer, so Try Again restarts at page 1.
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.CENTER_REVIEW, params, result, e);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
            if (current_page == 1) {
                current_page = 0;
                CommonUtilities.showSomethingWrong(noNetwork, parent);
            }
        } catch (Exception e) {
            // Any other failure is only logged, and the screen stays as it was.
            CommonUtilities._Log(CommonUtilities.logs.e, " Parseing ", "exception " + e);
        }
    }


    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls never trigger loading.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loadingBool) {
                    // True when the last item is on screen. For example, with 10 items, first
                    // visible position 4 and 6 visible children, 4 + 6 >= 10 starts a load.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Cleared before the request so further scroll events cannot start a
                        // second fetch before this one answers.
                        loadingBool = false;
                        CommonUtilities._Log(CommonUtilities.logs.e, "scroll", "current=" + current_page + " total=" + total_pages);
                        // Stops at the last page. For example, with current_page 3 and total_pages
                        // 3, nothing is fetched.
                        if (current_page != total_pages) {
                            executeQuery();
                        }
                    }
                }
            }
        }
    };
}

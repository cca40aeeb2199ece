/*
 * Shows the plans for one category: it reads the category id and name from the launching intent,
 * posts the id to the plan-pricing endpoint, and turns the JSON reply into plan entries in a
 * RecyclerView. The screen is in one of four states set through refreshView: blank while loading,
 * content, an error message, or a no-network layer whose retry button repeats the request.
 * getWebResponse is the callback from CallAddr; it stores the currency type in shared preferences
 * before building the adapter. A broadcast receiver, registered between onResume and onPause,
 * replaces the stored error text.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.AllPlanAdapter;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.AllPlanHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class PacksActivityNew extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    private String categoryId;
    private String categoryName;
    private RecyclerView rVList;
    private List<AllPlanHandler> list;
    /**
     * Kept as a field so the error report in getWebResponse can include the form that was sent.
     */
    private FormBody.Builder body;
    private TextView errorMessage, tryAgain;
    private TextView title, message;
    private ImageView image;
    private View networkLayer;
    /**
     * Text shown by ERROR_VIEW; refreshView reads it, so it must be set before
     * refreshView(ERROR_VIEW) is called.
     */
    private String errorMessageString;
    /**
     * The four states accepted by refreshView; any other value leaves every view's visibility as
     * it was.
     */
    private static final int ERROR_VIEW = 0;
    private static final int NO_NETWORK_VIEW = 1;
    private static final int BLANK_VIEW = 2;
    private static final int CONTENT_VIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packs_activity_new);
        // Read before init because init uses categoryName as the toolbar title.
        categoryId = CommonUtilities.getValue(getIntent(), "category_id");
        categoryName = CommonUtilities.getValue(getIntent(), "category_name");
        CommonUtilities._Log(CommonUtilities.logs.e, "PacksActivityNew", "categoryId=" + categoryId + " categoryName=" + categoryName);
        init();
        // Runs after init because executeQuery calls refreshView, which needs the views found
        // there.
        executeQuery();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        setTitle(categoryName);
        rVList = (RecyclerView) findViewById(R.id.rVList);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        networkLayer = findViewById(R.id.networkLayer);
        // The image, title and message views sit inside the network layer; only tryAgain gets a
        // click listener.
        image = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgain = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, tryAgain, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) networkLayer.findViewById(R.id.title);
        message = (TextView) networkLayer.findViewById(R.id.message);
        tryAgain.setOnClickListener(this);
    }

    private void executeQuery() {
        // When offline no request is built or sent; the no-network layer is shown instead.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // A fresh builder on each call, so a retry does not add a second category_id field to
            // the form.
            body = new FormBody.Builder();
            body.add("category_id", categoryId);
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/api/web_app/api_init.php?api=planspricing&action=allplans", body, CommonUtilities.SERVICE_TYPE.PLAN_PRICE_SERVICE, this);
            // The loading dialog is shown here and hidden at the start of getWebResponse.
            CommonUtilities.showLoading(this, "Loading...", callAddr, false);
            // Hides all three areas while the request runs.
            refreshView(BLANK_VIEW);
            callAddr.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "PacksActivityNew", "No internet");
            refreshView(NO_NETWORK_VIEW);
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        try {
            // Hidden before any parsing, so the dialog goes away even when parsing throws.
            CommonUtilities.hideLoading();
            // An empty reply shows the error view if the device is still online, otherwise the
            // no-network layer.
            if (response.isEmpty()) {
                errorMessageString = "Something went wrong.";
                refreshView(NetworkStatus.getInstance(this).isConnectedToInternet() ? ERROR_VIEW : NO_NETWORK_VIEW);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws when "success" is missing or not a number, which sends control to
                // the catch block.
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    // Content is shown before the list is built; if parsing of "data" throws
                    // later, the catch block switches to the error view.
                    refreshView(CONTENT_VIEW);
                    list = new ArrayList<>();
                    // Defaults to 1 when the reply has no currency_type; the same value is saved
                    // to preferences and passed to the adapter.
                    int currencyType = 1;
                    if (jsonObject.has("currency_type")) {
                        currencyType = jsonObject.getInt("currency_type");
                    }
                    SharedPrefManager.setIntPrefVal(this, "currency_type", currencyType);
                    // A missing "data" key throws into the catch block; an empty array gives an
                    // empty list, and the adapter is still set.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        AllPlanHandler allPlanHandler = new AllPlanHandler();
                        // Missing fields fall back to "" or 0, so a partial entry still shows; for
                        // example {"plan_heading":"Gold"} gives heading "Gold", empty strings
                        // elsewhere and plan_type 0.
                        allPlanHandler.setPlan_desc(obj.has("plan_desc") ? obj.getString("plan_desc") : "");
                        allPlanHandler.setPlan_heading(obj.has("plan_heading") ? obj.getString("plan_heading") : "");
                        allPlanHandler.setInstructions(obj.has("instructions") ? obj.getString("instructions") : "");
                        allPlanHandler.setPlans(obj.has("plans") ? obj.getString("plans") : "");
                        allPlanHandler.setPlan_type(obj.has("plan_type") ? obj.getInt("plan_type") : 0);
                        list.add(allPlanHandler);
                    }
                    setAdapter(currencyType);
                } else {
                    // Any success value other than 1 shows the message that checkErrorMessage
                    // extracts from the raw reply.
                    errorMessageString = CommonUtilities.checkErrorMessage(response);
                    refreshView(ERROR_VIEW);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "PAN", "e=" + e);
            errorMessageString = "Something went wrong.";
            refreshView(ERROR_VIEW);
            // The report carries the service type, the form body, the raw response and the
            // exception.
            CommonUtilities.sendErrorReport(this, service_type, body, response, e);
        }
    }

    /**
     * Builds the adapter over the list filled in getWebResponse and lays it out vertically with a
     * divider drawn from line_5dp.
     */
    private void setAdapter(int currencyType) {
        AllPlanAdapter allPlanAdapter = new AllPlanAdapter(this, list, currencyType);
        rVList.setAdapter(allPlanAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rVList.setLayoutManager(layoutManager);
        rVList.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line_5dp), false, false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void refreshView(int view_type) {
        switch (view_type) {
            case ERROR_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(errorMessageString);
                rVList.setVisibility(View.GONE);
                break;
            case NO_NETWORK_VIEW:
                networkLayer.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.GONE);
                break;
            case BLANK_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.GONE);
                break;
            case CONTENT_VIEW:
                networkLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                rVList.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled; clicks from other views are ignored.
        int id = v.getId();
        if (id == R.id.try_again) {
            // Connectivity is checked again; while still offline, a toast is shown and the network
            // layer stays visible.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection.");
            }
        }
    }

    /**
     * Matches an action string that equals the message text; on a match it only changes the stored
     * error text and does not call refreshView.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                errorMessageString="Something went wrong.";
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so broadcasts arrive only while the
        // activity is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and printed rather than crashing the pause.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the facilities of one centre, given by the "centre_id" intent extra, as a three-column
 * grid. onCreate binds the views and starts the request through executeQuery. The server's answer
 * comes back in getWebResponse, which either shows an error panel or hands the text to setResult
 * for parsing. The visibility of parent, noNetwork, the grid and no_item_text is the state these
 * methods share, and each path sets the views it needs. The Try Again view reruns the same
 * request, and a broadcast received while the screen is resumed switches to the no-connection
 * panel.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.NearestCentreFacilitiesAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NearestCentreFacilitiesHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreFacilities extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    Toolbar toolbarNearestCentre;
    RelativeLayout parent;
    TextView no_item_text;
    View noNetwork;
    RecyclerView facility_recyclerView;
    TextView enquiry;
    ImageView close_icon;
    TextView try_again;
    ImageView image;
    TextView title;
    TextView message;
    boolean loadingBool = false;
    boolean isAppinBg = true;
    /**
     * Form body of the last request, kept so setResult can attach it to an error report when
     * parsing fails.
     */
    private FormBody.Builder params;
    /**
     * Replaced in onCreate by the intent extra and sent as the only form field of the request.
     */
    private String centre_id = "";
    List<NearestCentreFacilitiesHandler> list = new ArrayList<>();
    NearestCentreFacilitiesAdapter facilitiesAdapter;
    GridLayoutManager mGridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_facilities_layout);

        enquiry = (TextView) findViewById(R.id.enquiry);
        close_icon = (ImageView) findViewById(R.id.close_icon);
        CommonUtilities.setTypeface(this, enquiry, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        close_icon.setOnClickListener(this);

        no_item_text = (TextView) findViewById(R.id.no_item_text);
        parent = (RelativeLayout) findViewById(R.id.parent);
        facility_recyclerView = (RecyclerView) findViewById(R.id.facility_recyclerView);
        centre_id = getIntent().getStringExtra("centre_id");

        // noNetwork is one shared panel whose image, title, message and button text are filled per
        // case, so each path that shows it sets the texts it needs.
        noNetwork = findViewById(R.id.network_layer2);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(NearestCentreFacilities.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // The request starts before the adapter and grid layout exist; both are attached to the
        // RecyclerView only when setResult handles a successful answer.
        executeQuery();
        facilitiesAdapter = new NearestCentreFacilitiesAdapter(NearestCentreFacilities.this, list);
        // Three columns: for example, seven facilities fill rows of 3, 3 and 1.
        mGridLayoutManager = new GridLayoutManager(NearestCentreFacilities.this, 3);
    }


    /**
     * Builds a fresh form body on each call, so a retry sends only the current centre_id. When
     * online, the grid and empty text are hidden while the loading dialog runs. When offline, no
     * request is made and the panel shows the no-connection texts.
     */
    public void executeQuery() {

        params = new FormBody.Builder();
        params.add("centre_id", centre_id);

        if (NetworkStatus.getInstance(NearestCentreFacilities.this).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(NearestCentreFacilities.this, CommonUtilities.getDomainTwoUrl(NearestCentreFacilities.this) + "/api/api_init.php?api=centreInformation&action=facilities", params, CommonUtilities.SERVICE_TYPE.CENTER_FACILITIES, this);
            parent.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            facility_recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);

            CommonUtilities.showLoading(NearestCentreFacilities.this, null, false);
            callAddr.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "pos", "else");
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The action string matches the check in onReceive; registering here and unregistering in
        // onPause keeps the receiver active only while the screen is in front.
        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, intentFilter);

        TCY.getmInstance().trackScreenView("Nearest Centre Facilities");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so the catch keeps onPause
        // from crashing.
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

    /**
     * A matching broadcast ends the loading dialog and replaces the content with the no-connection
     * panel; it does not cancel a request already running.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "here ");
                CommonUtilities.hideLoading();
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);

                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    };

    @Override
    public void onClick(View view) {
        // close_icon leaves the screen; try_again repeats the request with the same centre_id.
        switch (view.getId()) {
            case R.id.close_icon:
                onBackPressed();
                break;

            case R.id.try_again:
                executeQuery();
                break;
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {

            case CENTER_FACILITIES: {
                if (response.isEmpty()) {
                    CommonUtilities.hideLoading();
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    parent.setVisibility(View.GONE);
                    return;
                }

                parent.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);

                CommonUtilities.hideLoading();
                setResult(response);
            }
            break;

        }
    }

    /**
     * Parses the response JSON. A success of 0 shows the server's message in no_item_text;
     * otherwise each element of "facilities" needs name, image, id and available strings. A
     * JSONException, such as a missing key, sends a report with the request params and the raw
     * response, while other exceptions are only logged.
     */
    private void setResult(String response) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment ", "setResult");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "try ", "setResult");
            JSONObject mainObject = new JSONObject(response);
            if (mainObject.getInt("success") == 0) {
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(mainObject.getString("message"));
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "else ", "setResult");
                JSONArray jsonArray = mainObject.getJSONArray("facilities");
                // Rows replace whatever the adapter list held before. Rows parsed before
                // a failing element stay in that list.
                facilitiesAdapter.list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    NearestCentreFacilitiesHandler handler = new NearestCentreFacilitiesHandler();
                    handler.setName(jsonObject.getString("name"));
                    handler.setImage(jsonObject.getString("image"));
                    handler.setId(jsonObject.getString("id"));
                    handler.setAvailable(jsonObject.getString("available"));
                    facilitiesAdapter.list.add(handler);
                }
                // Attaching happens after the list is filled, so the grid shows the new rows as
                // soon as it becomes visible.
                try {
                    facility_recyclerView.setLayoutManager(mGridLayoutManager);
                    facility_recyclerView.setAdapter(facilitiesAdapter);
                    facility_recyclerView.setVisibility(View.VISIBLE);
                    no_item_text.setVisibility(View.GONE);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "excep=", e.toString());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            CommonUtilities.sendErrorReport(NearestCentreFacilities.this, CommonUtilities.SERVICE_TYPE.CENTER_FACILITIES, params, response, e);
            CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, " Parseing ", "exception " + e);
        }
    }
}

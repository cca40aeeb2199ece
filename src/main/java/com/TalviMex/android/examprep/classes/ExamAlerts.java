/*
 * Shows a list of exam notifications that a server returns as HTML, rendered in a WebView.
 * onCreate reads the launching intent, builds the toolbar and the offline layer, then calls
 * getAlerts. getAlerts posts the "rid" form field through CallAddr, which answers in
 * getWebResponse and then setResult. When there is no connection, either at request time or
 * through the broadcast receiver registered between onResume and onPause, the full-screen offline
 * layer is shown until content has loaded once. After that, the page stays and only
 * CommonUtilities.noNetwork(parent) is called.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAlerts extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    String rid;
    CallAddr service;
    /**
     * Set to true by getAlerts before any request is made, so setResult takes its JSON branch for
     * every response that getAlerts triggers.
     */
    Boolean newservice = false;
    private WebView alerts;
    Boolean ischallenge;
    /**
     * Kept as a field so setResult can attach the same form parameters to an error report when the
     * response cannot be parsed.
     */
    private FormBody.Builder parameters;
    String uri;
    LinearLayout parent;
    View noNetwork;
    TextView title_text, message, try_again;
    ImageView no_network;
    ImageView image;
    /**
     * Becomes true after the first response with success 1; from then on, offline events no longer
     * replace the rendered page with the offline layer.
     */
    Boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while reading extras is logged and skipped, so the screen still opens with
        // the default field values.
        try {
            Intent intent=getIntent();
            if (intent.getExtras() != null) {
                ischallenge=intent.getExtras().getBoolean("ischallenge");
                rid=getIntent().getExtras().getString("rid");
                // The preference and back-navigation extras are applied only when "extra_data" is
                // present. Bundle.getBoolean returns false for a missing key, so an intent with
                // "extra_data" but no "app_in_bg" makes Back open the Dashboard.
                if (intent.getExtras().getString("extra_data") != null) {
                    if(getIntent().getExtras().getInt("came_from_notifications")==1) {
                        FcmMessageHandler.clearNotifications();
                    }
                    isAppinBg=getIntent().getExtras().getBoolean("app_in_bg");
                    SharedPrefManager.setPrefVal(this, "main_cat_id", intent.getExtras().getString("pref_id"));
                    SharedPrefManager.setPrefVal(this, "main_cat_name", intent.getExtras().getString("pref_name"));
                    CommonUtilities._Log(CommonUtilities.logs.e,"data","ischallenge= "+intent.getExtras().getBoolean("ischallenge")+ " Pref_id= "+intent.getExtras().getString("pref_id")+" Pref_name= "+intent.getExtras().getString("pref_name"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.examalert);
        Toolbar toolbar=(Toolbar)findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        ActionBar actionBar= getSupportActionBar();;

        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamAlerts.this,R.color.title_color));
        // When the intent has no extras, getExtras() returns null and this call throws, so the
        // catch supplies the default title.
        try {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        } catch (Exception e) {
            getSupportActionBar().setTitle("Exam Notifications");
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parent = (LinearLayout) findViewById(R.id.parent);
        alerts = (WebView) findViewById(R.id.jobalert);
        // This reads "rid" again from the intent, replacing any value read above.
        rid = getIntent().getStringExtra("rid");
        // FormBody.Builder.add refuses null, so a missing "rid" is sent as "".
        if (rid == null)
            rid = "";

        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title_text = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        getAlerts();
    }

    public String title = "";

    /**
     * A new builder is created on each call, so pressing Try Again repeatedly never stacks
     * duplicate "rid" fields.
     */
    public void getAlerts() {
        parameters = new FormBody.Builder();
        uri = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification";
        parameters.add("rid", rid);
        newservice = true;
        alerts.getSettings().setBuiltInZoomControls(true);
        alerts.getSettings().setDisplayZoomControls(false);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The content and offline views are hidden while loading; getWebResponse makes the
            // parent visible again when the answer arrives.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, null, false);
            // Passing this as the listener routes the server answer back to getWebResponse with
            // the GET_EXAM_ALERT_INFO type.
            service = new CallAddr(this, uri, parameters, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERT_INFO, this);
            service.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e,"entry","null");
            // Before the first successful load, the full offline layer with Try Again is shown
            // instead of an empty page.
            if(loaded){
                CommonUtilities.noNetwork(parent);
            }else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title_text.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    /**
     * The receiver matches on the action string, which is the same text used in the IntentFilter
     * registered in onResume. The branching mirrors the offline path of getAlerts, and it also
     * hides the loading indicator that a running request may have shown.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if(loaded) {
                    CommonUtilities.noNetwork(parent);
                }else {
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title_text.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistering in onPause, so the receiver is active
        // only while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The catch absorbs the exception thrown when the receiver was never registered.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty result shows a snackbar and leaves the WebView as it was; any other text goes
        // on to setResult.
        if (result.isEmpty()) {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else
            setResult(result, service_type);
    }

    /**
     * Defaults to true, so Back behaves normally unless onCreate read a false "app_in_bg" from a
     * notification intent.
     */
    boolean isAppinBg=true;

    private void setResult(String result, CommonUtilities.SERVICE_TYPE service_type) {
        if (newservice) {
            try {
                JSONObject json = new JSONObject(result);
                // Only a "success" of 1 renders the "data" HTML. Any other value leaves the page
                // unchanged and loaded false.
                if (json.getInt("success") == 1) {
                    loaded = true;
                    // A null MIME type makes the WebView treat the string as text/html, and
                    // relative links resolve against the second domain URL.
                    alerts.loadDataWithBaseURL(CommonUtilities.getDomainTwoUrl(this), new JSONObject(result).getString("data"), null, null, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(this, service_type, parameters, result, e);
            }
        } else
            alerts.loadDataWithBaseURL(CommonUtilities.getDomainTwoUrl(this), result, null, null, "");
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a notification while the app was not in the background,
        // the Dashboard is started with CLEAR_TOP and NEW_TASK and this screen finishes, so Back
        // never leaves the user with no task.
        if(!isAppinBg) {
            Intent intent = new Intent(this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        }else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up follows the same path as Back, including the Dashboard redirect when
                // isAppinBg is false.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
            case R.id.action_home: {
                // Unlike the Back path, this action starts the Dashboard without calling finish.
                Intent intent = new Intent(this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Try Again repeats the whole request, including the connectivity check, so it may show
        // the offline layer again.
        if (v.getId() == try_again.getId()) {
            getAlerts();
        }
    }
}

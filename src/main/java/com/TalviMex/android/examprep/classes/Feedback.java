/*
 * Shows a feedback form with a subject and a description, checks both, and posts them as a form to
 * the feedback endpoint through CallAddr. The reply comes back in getWebResponse, tagged
 * POST_FEEDBACK. While the request runs the form is hidden behind a loading indicator. The form is
 * shown again when the reply arrives, or when the network-loss broadcast reaches the receiver
 * registered between onResume and onPause. The app_in_bg extra sets isAppinBg, which decides
 * whether Back just pops this screen or rebuilds the Dashboard.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

public class Feedback extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    Button submit;
    EditText _email;
    EditText _description;
    RelativeLayout parent;
    /**
     * email_text holds the trimmed subject field. userId is read from shared preferences in
     * onCreate and sent as user_id.
     */
    String email_text="",userId;
    Toolbar toolbar;
    /**
     * Stays true unless the launching intent carries app_in_bg. When it is true, Back falls
     * through to the normal back-stack behaviour.
     */
    boolean isAppinBg = true;
    /**
     * Kept as a field so getWebResponse can attach the exact submitted parameters to an error
     * report when the reply cannot be parsed.
     */
    private FormBody.Builder postParameters;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's action string is the same text used in the IntentFilter in onResume.
            // Only that action is handled.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                // Brings back the form that onClick hid before the request, so the user can retry
                // after the loading indicator is removed.
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.noNetwork(parent);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        init();
        try {
            // Both checks are needed because getExtras() can be null when the activity is started
            // without extras.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("app_in_bg")) {
                isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
                FcmMessageHandler.clearNotifications();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        submit.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar() returns the toolbar installed just above, so the up arrow is shown
        // on it.
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Feedback");
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        // The description box can scroll inside a scrolling parent, so the parent is told not to
        // steal touch events until the finger lifts.
        _description.setOnTouchListener((v, event) -> {
            // Disallow the touch request for parent scroll on touch of child view
            if (v.getId() == R.id.cfe_description) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking drops the pointer-index bits, so multi-touch events still compare
                // against ACTION_UP.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false leaves the event unconsumed, so the EditText still handles cursor
            // placement and its own scrolling.
            return false;
        });
    }

    private void init() {
        submit = (Button)findViewById(R.id.submitFeedback);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        _email = (EditText)findViewById(R.id.cfe_subject);
        _description = (EditText)findViewById(R.id.cfe_description);
        parent = (RelativeLayout)findViewById(R.id.feedback_pg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitFeedback){
            // Subject is checked before description, so with both empty only the subject message
            // appears. Trimming makes whitespace-only input count as empty.
            if (_email.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.write_subject));
                return;
            }
            if (_description.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.desc_views));
                return;
            }
            email_text = _email.getText().toString().trim();
            String desc = _description.getText().toString().trim();
            // A fresh builder is made on each submit, so repeated taps never carry parameters over
            // from an earlier attempt.
            postParameters = new FormBody.Builder();
            postParameters.add("user_id",userId);
            postParameters.add("subject",email_text);
            postParameters.add("app_name","TCY");
            // Combines the version name and code. For example, name 2.1 and code 21 give
            // "2.1(21)".
            postParameters.add("app_version",CommonUtilities.getPackageInfo(this).versionName + "(" + CommonUtilities.getPackageInfo(this).versionCode + ")");
            postParameters.add("comment",desc);
            postParameters.add("platform","android");
            CommonUtilities.hideKeyboard(this);

            // Only logs the request. The actual POST to the same path happens below with
            // postParameters.
            CommonUtilities._Log(CommonUtilities.logs.e, "url", CommonUtilities.getDomainOneUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback" +
                    "username=" + email_text +
                    "app_name= TCY" +
                    "app_version= " + CommonUtilities.getPackageInfo(this).versionName + "(" + CommonUtilities.getPackageInfo(this).versionCode + ")" +
                    "comment= " + desc
            );
            // The form is hidden only on the online path. It becomes visible again in
            // getWebResponse or in the receiver.
            if (NetworkStatus.getInstance(Feedback.this).isConnectedToInternet()) {
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(Feedback.this, null, false);
                CallAddr callPostFeedback = new CallAddr(Feedback.this, CommonUtilities.getDomainOneUrl(Feedback.this)+"/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback", postParameters,
                        CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, Feedback.this);
                callPostFeedback.execute();
            }else{
                // Offline, nothing is sent and the form stays visible with its text intact.
                CommonUtilities.noNetwork(parent);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so network-loss broadcasts only
        // affect this screen while it is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not currently registered, so that exception
        // is caught and only printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtilities.hideKeyboard(this);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // With app_in_bg false, Back opens the Dashboard and finishes this screen instead of
        // popping the stack.
        if (!isAppinBg) {
            Intent i = new Intent(this, Dashboard.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing Dashboard instance and closes the
            // activities above it, rather than stacking a new copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);

            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Only the feedback reply is handled. Other service types are ignored.
        if (service_type == CommonUtilities.SERVICE_TYPE.POST_FEEDBACK){
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();

            // An empty reply shows a retry message and keeps the form and its text on screen.
            if (result.isEmpty()){
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
            }else {
                try{
                    JSONObject jObj = new JSONObject(result);
                    // A success of 0 shows the server message in a dialog that leaves this screen
                    // open, so the user can edit and resend. A missing success key throws
                    // JSONException.
                    if (jObj.getInt("success") == 0){
                        // API 24 and above need the flagged fromHtml overload. Older devices use
                        // the one-argument form. Prefixing "" turns the styled result into plain
                        // text.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                        } else {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jObj.getString("message")), 1, 0);
                        }

                    }else {
                        // Any other success value shows the message with a button that dismisses
                        // the shared dialog and then closes this screen.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (CommonUtilities.dialog != null) {
                                        CommonUtilities.dialog.dismiss();
                                    }
                                    finish();
                                }
                            }, 1, 0);
                        } else {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jObj.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (CommonUtilities.dialog != null) {
                                        CommonUtilities.dialog.dismiss();
                                    }
                                    finish();
                                }
                            }, 1, 0);
                        }
                    }
                }catch (JSONException je){
                    // Parse failures are reported with the service type, the submitted form and
                    // the raw reply.
                    je.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, postParameters, result, je);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // The menu inflated here supplies the action_home item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the Dashboard with the same flags as Back. This activity is not finished
            // explicitly.
            case R.id.action_home:
                CommonUtilities.hideKeyboard(this);
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            // The toolbar's up arrow follows the same isAppinBg rules as the hardware Back button.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

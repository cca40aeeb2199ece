/*
 * Shows a contact screen with a toolbar, styled email and phone labels, a name and number form
 * filled in from shared preferences, and a floating button that opens a chat link. Submitting
 * checks the form, then sendData posts it with the stored user id and email through CallAddr and
 * shows a loading indicator. The reply arrives in getWebResponse, which hides the loader and
 * replaces the form with the server's message. A broadcast receiver, active only between onResume
 * and onPause, hides the loader and shows the no-network message. The form builder is kept in a
 * field so a failed parse can report what was sent.
 */
package com.TalviMex.android.examprep.classes;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    CustomTextviews email_1, email_2, email_3, phone_1, phone_2, no_item_text;
    RelativeLayout parent;
    TextView msg;
    FloatingActionButton whatsappFAB;
    EditText contact_name, contact_number;
    Button submit_btn;
    /**
     * Set on each sendData call and read again in getWebResponse, so an error report carries the
     * exact fields of the last request.
     */
    private FormBody.Builder form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        msg = (TextView) findViewById(R.id.msg);
        whatsappFAB = (FloatingActionButton) findViewById(R.id.whatsapp_fab);
        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);
        setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parent = (RelativeLayout) findViewById(R.id.parent);
        email_1 = (CustomTextviews) findViewById(R.id.email_1);
        email_2 = (CustomTextviews) findViewById(R.id.email_2);
        email_3 = (CustomTextviews) findViewById(R.id.email_3);

        phone_1 = (CustomTextviews) findViewById(R.id.phone_1);
        phone_2 = (CustomTextviews) findViewById(R.id.phone_2);

        email_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        email_2.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        email_3.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);

        phone_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        phone_2.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        no_item_text = (CustomTextviews) findViewById(R.id.no_item_text);
        contact_name = (EditText) findViewById(R.id.contact_name);
        contact_number = (EditText) findViewById(R.id.contact_number);
        // Fills in the name and number saved in preferences so a returning user need not type them
        // again.
        if (SharedPrefManager.getPrefVal(ContactUs.this, "name_of_user") != "") {
            contact_name.setText(SharedPrefManager.getPrefVal(ContactUs.this, "name_of_user"));
        }
        if (SharedPrefManager.getPrefVal(ContactUs.this, "mobile_num") != "") {
            contact_number.setText(SharedPrefManager.getPrefVal(ContactUs.this, "mobile_num"));
        }
        submit_btn = (Button) findViewById(R.id.submit_btn);
        // Both the submit button and the floating button use this activity as their listener, and
        // onClick tells them apart by view id.
        submit_btn.setOnClickListener(this);
        whatsappFAB.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        super.onCreateOptionsMenu(paramMenu);
        getMenuInflater().inflate(R.menu.menuwithhome, paramMenu);
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        switch (paramMenuItem.getItemId()) {
            // Hides the keyboard before going back, so it does not stay open over the previous
            // screen.
            case android.R.id.home:
                CommonUtilities.hideKeyboard(ContactUs.this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View v = this.getCurrentFocus();
                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                Intent i = new Intent(ContactUs.this, Dashboard.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing Dashboard to the front and closes
                // the activities above it, instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                ContactUs.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

        }
        // Both handled cases break rather than return true, so the superclass still sees every
        // selection.
        return super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first failure, so an empty number shows chkMsg3
        // and never reaches the length check.
        if (v.getId() == submit_btn.getId()) {
            // The name is trimmed before testing, so a name of only spaces counts as empty.
            if (contact_name.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg1));

                return;
            } else if (contact_number.getText().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg3));

                return;
            } else if (contact_number.getText().length() != 10) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg8));
                return;
            }
            CommonUtilities.hideKeyboard(ContactUs.this);
            sendData();
        }
        if (v.getId() == whatsappFAB.getId()) {

            try {

                String url = "https://wa.me/" + "911234567890";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Setting the package limits the link to that one app; if it is not installed,
                // startActivity throws ActivityNotFoundException, which the first catch turns into
                // a toast.
                i.setPackage("com.whatsapp");
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "App not found. Kindly check if Whatsapp is installed", Toast.LENGTH_LONG).show();


            } catch (Exception e) {
                Toast.makeText(this, "Some error occurred", Toast.LENGTH_LONG).show();
            }

        }
    }

    void sendData() {

        // Without a connection nothing is built or sent; only the no-network message is shown.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            form = new FormBody.Builder();
            form.add("user_id", SharedPrefManager.getPrefVal(ContactUs.this, "user_id"));
            // Appending an empty string turns the Editable into its text; the values are sent as
            // typed, without trimming.
            form.add("contact_name", contact_name.getText() + "");
            form.add("contact_number", contact_number.getText() + "");
            form.add("email", SharedPrefManager.getPrefVal(ContactUs.this, "email"));
            // The endpoint is the domain from CommonUtilities plus a fixed script path and
            // "/contactus", and passing this as the listener routes the reply to getWebResponse.
            CallAddr task = new CallAddr(this, CommonUtilities.getDomainOneUrl(ContactUs.this) + "/app/exam_prep_app_upgraded/exam_prep.php" + "/contactus", form, CommonUtilities.SERVICE_TYPE.CONTACT_US, this);
            // The loader is shown before the task starts; getWebResponse or the network-error
            // receiver hides it.
            CommonUtilities.showLoading(this, null, false);
            task.execute();
        } else CommonUtilities.noNetwork(parent);
    }


    /**
     * Receives the network-error broadcast and shows the no-network message.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the intent's action equals the same string used in the filter
            // registered in onResume, ignoring case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the no-network message appears only
        // while this screen is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // logged so onPause cannot crash.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // The loader is hidden first so it closes whatever the reply holds.
        CommonUtilities.hideLoading();
        // An empty reply is treated as a failed request and shows a retry message.
        if (response.isEmpty()) {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            try {
                JSONObject result = new JSONObject(response);

                // A success value of 0 hides the whole parent layout and shows the server's
                // message in the empty-state text; any other value keeps the layout and swaps the
                // form for the message.
                if (result.getInt("success") == 0) {
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(result.getString("message"));
                } else {

                    msg.setText(result.getString("message"));
                    // Hiding the fields and the button after success stops the same request from
                    // being sent twice.
                    msg.setVisibility(View.VISIBLE);
                    contact_name.setVisibility(View.GONE);
                    contact_number.setVisibility(View.GONE);
                    submit_btn.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                // A reply that is not valid JSON, or lacks "success" or "message", ends up here
                // and is reported together with the form that produced it.
                CommonUtilities.sendErrorReport(this, type, form, response, e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

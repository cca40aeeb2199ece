/*
 * Lets a user send an enquiry to one centre, whose id comes from the launching intent, with name,
 * mobile, email and comment. onCreate fills the form from stored preferences for a known user and
 * caps mobile input length. Submit trims and stores the four values, validate returns a code for
 * the first bad field, and a valid form goes to executeQuery. The response arrives in
 * getWebResponse, and setResult shows the server's message, finishing the activity after a
 * successful submit. As on the courses screen, a receiver active between onResume and onPause
 * switches to the no-network layer.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NearestCentreEnquiry extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult {

    /**
     * Rebuilt on each request and kept so that a parse failure can send the posted fields in the
     * error report.
     */
    private FormBody.Builder params;
    TextView enquiry, no_item_text;

    ImageView close_icon;
    private RelativeLayout parent;
    View network_layer;
    View noNetwork;
    TextView  message;
    TextView title,try_again;
    ImageView image;

    String centre_id = "";
    EditText nameEdit, mobileEdit, emailEdit, messageEdit;
    Button submitButton;
    /**
     * Set only on submit and reused unchanged by retry, so a resend posts the values from the last
     * submit, not whatever is in the fields now.
     */
    String namestr = "", mobilestr = "", emailstr = "", messagestr = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_centre_enquiry_layout);

        parent = (RelativeLayout) findViewById(R.id.parent);
        enquiry = (TextView) findViewById(R.id.enquiry);
        close_icon = (ImageView) findViewById(R.id.close_icon);
        CommonUtilities.setTypeface(NearestCentreEnquiry.this, enquiry, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        close_icon.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        mobileEdit = (EditText) findViewById(R.id.mobileEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        submitButton = (Button) findViewById(R.id.submitButton);

        centre_id = getIntent().getStringExtra("centre_id");

        CommonUtilities.setTypeface(NearestCentreEnquiry.this, nameEdit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(NearestCentreEnquiry.this, mobileEdit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(NearestCentreEnquiry.this, emailEdit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(NearestCentreEnquiry.this, messageEdit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // For a user with a stored "user_id", prefills name, mobile and email from preferences.
        // Each field is filled only if its own stored value passes its check against the empty
        // string.
        if (SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "user_id") !="")
        {
            if (SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "name_of_user") != "") {
                nameEdit.setText(SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "name_of_user"));
            }
             if (SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "mobile_num") != "") {
                 mobileEdit.setText(SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "mobile_num"));
            }
             if (SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "email") != "") {
                 emailEdit.setText(SharedPrefManager.getPrefVal(NearestCentreEnquiry.this, "email"));
            }
        }

        // Typing is capped at 10 characters. validate separately requires a length of 4 to 14, so
        // typed numbers are effectively limited to 4 to 10 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);
        mobileEdit.setFilters(FilterArray);


        no_item_text = (TextView)findViewById(R.id.no_item_text);

        //no network layer

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(NearestCentreEnquiry.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // The submit button shares the activity-wide click handler with retry and close.
        submitButton.setOnClickListener(this);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Same action string and same pairing as the courses screen: registered on resume and
        // removed on pause.
        registerReceiver(receiver, new IntentFilter(
                "Please check your internet connection."));

        TCY.getmInstance().trackScreenView("Nearest Centre Enquiry");
    }

    //  Broadcast Intent receiver for tracking internet info
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Besides the form, it hides any loading indicator and the empty-item text, leaving the
        // no-network layer as the only visible content.
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            String str = paramIntent.getAction();
            if (str.equalsIgnoreCase("Please check your internet connection.")) {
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
    protected void onPause() {
        super.onPause();
        // Any exception from unregistering is printed rather than rethrown.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // Retry resends only once a submit has stored name, mobile and email. Before any
                // submit they are "", so the tap does nothing; an empty comment is allowed.
                if (namestr .isEmpty() || mobilestr .isEmpty() || emailstr .isEmpty()) {
                } else {
                    executeQuery();
                }
                break;
            case R.id.close_icon:
                onBackPressed();
                break;
            case R.id.submitButton:
                // Trimming means a name made only of spaces becomes "" and fails the name check.
                namestr = nameEdit.getText().toString().trim();
                emailstr = emailEdit.getText().toString().trim();
                mobilestr = mobileEdit.getText().toString().trim();
                messagestr = messageEdit.getText().toString().trim();

                // Returns "true" or an error code. Only one code comes back, so only one field is
                // focused and only one snackbar message is shown per tap.
                String isvalid = validate(namestr, emailstr,mobilestr,messagestr);

                // The code checks run in a different order from validate, but the codes never
                // overlap, so the order does not matter.
                if (isvalid.equalsIgnoreCase("true")) {
                    executeQuery();
                } else if (isvalid.equalsIgnoreCase("1")) {
                    nameEdit.requestFocus();
                    CommonUtilities.showSnackIcon(parent,"Please enter name");
                } else if (isvalid.equalsIgnoreCase("3")) {
                    emailEdit.requestFocus();
                    CommonUtilities.showSnackIcon(parent,"Please enter valid email");
                } else if (isvalid.equalsIgnoreCase("2")) {
                    mobileEdit.requestFocus();
                    CommonUtilities.showSnackIcon(parent,"Please enter valid mobile no.");
                }
                else if (isvalid.equalsIgnoreCase("5")) {
                    messageEdit.requestFocus();
                    CommonUtilities.showSnackIcon(parent,"Comment can't exceed 160 characters");
                }


                break;
            default:
        }
    }


    /**
     * Posts centre_id, name, phone, email and comment, then hides the form behind a loading
     * indicator. Offline, nothing is sent and the no-network layer is shown.
     */
    private void executeQuery() {
        if (NetworkStatus.getInstance(NearestCentreEnquiry.this).isConnectedToInternet()) {
            // A fresh builder each time, so a retry posts exactly one copy of each field.
            params = new FormBody.Builder();
            params.add("centre_id", centre_id);
            params.add("name", namestr);
            params.add("phone", mobilestr);
            params.add("email", emailstr);
            params.add("comment", messagestr);

            CallAddr callAddr = new CallAddr(NearestCentreEnquiry.this, CommonUtilities.getDomainTwoUrl(NearestCentreEnquiry.this) + "/api/api_init.php?api=centreInformation&action=enquiry_submit", params,
                    CommonUtilities.SERVICE_TYPE.CENTRE_ENQUIRY_SUBMIT, NearestCentreEnquiry.this);
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(NearestCentreEnquiry.this, null, false);
            callAddr.execute();
        } else {
            // The form is hidden, but the entered text stays in the fields and in the stored
            // strings for a later retry.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }


    /**
     * Checks run in the fixed order name, mobile, email, comment, and the first failure wins. For
     * example, an empty name with a bad email returns "1", not "3". The email must fully match the
     * pattern in R.string.email_reg.
     */
    private String validate(String namestr, String emailstr,String mobilestr, String messagestr) {

        Pattern p1 = Pattern.compile(getString(R.string.email_reg));
        String result = "true";

        if (namestr.length() == 0) {
            result = "1";
        } else if (mobilestr.length() < 4 || mobilestr.length() > 14) {
            result = "2";
        }
        else if (emailstr.length() == 0 || !p1.matcher(emailstr).matches()) {
            result = "3";
        }
        else if (messagestr.length() > 160) {
            // The comment may be empty or up to 160 characters. For example, 161 characters
            // returns "5".
            result = "5";
        }
        else if (result == "true")
            return "true";
        return result;

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case  CENTRE_ENQUIRY_SUBMIT:
                // An empty result shows the "Something went wrong." layer. Its retry goes through
                // the guarded try_again branch, which resends the stored values.
                if (result.isEmpty()) {
                    CommonUtilities.hideLoading();
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.something_wrong);
                    try_again.setText("Retry");
                    message.setText("Please try again.");
                    title.setText("Something went wrong.");
                    parent.setVisibility(View.GONE);
                    break;
                }
                // The form is made visible again before parsing, so after a non-success answer the
                // user can correct the fields and submit again.
                parent.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.hideLoading();
                setResult(result);
                break;
            default:
                break;
        }


    }


    /**
     * A "success" value of 1 shows the server message, and the dialog's button both dismisses
     * CommonUtilities.dialog and finishes this activity. Any other value shows the message in a
     * plain dialog and keeps the form open.
     */
    private void setResult(String result) {
try{
    JSONObject jsonObject = new JSONObject(result);
    int suc = jsonObject.getInt("success");
    if (suc==1) {
        CommonUtilities.showDialog(NearestCentreEnquiry.this, "", jsonObject.getString("message"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.dialog.dismiss();
                finish();
            }
        }, 1, 0);
    }
    else {
        CommonUtilities.showDialog(NearestCentreEnquiry.this, "", jsonObject.getString("message"));
    }


} catch (JSONException e) {
    // A missing key or malformed JSON is reported with the posted params and raw response, then
    // logged. Other exceptions are only logged, and the form stays visible with no message.
    CommonUtilities.sendErrorReport(NearestCentreEnquiry.this, CommonUtilities.SERVICE_TYPE.CENTRE_ENQUIRY_SUBMIT, params, result, e);
    CommonUtilities._Log(CommonUtilities.logs.e, "setResult ", "exception " + e);
} catch (Exception r) {
    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", " here " + r);
}
    }
}

/*
 * Runs the mobile-number verification step of sign-up, using one of two routes chosen by country
 * code. An empty or "+91" country code uses the app server: a send_code request, then a 4-digit
 * code checked through verify_resend_code. Any other code uses FireBasePhoneAuth: a 6-digit code
 * whose success callback is then confirmed through mobile_verify_fcm. The stored "mobile_num" and
 * "country_code" preferences seed the mobile and country_code fields, and openDialogNew collects a
 * replacement number. Requests go out through CallAddr and come back in getWebResponse by service
 * type, while Firebase results come back in getFireBasePhoneVerification. A verified number sets
 * "mobile_verification" to "1", opens SelectMainCat, and finishes both this screen and
 * LoginSignup.
 */
package com.TalviMex.android.examprep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.classes.SelectMainCat;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonCountryDialog;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.FireBasePhoneAuth;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.MessageFormat;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, CallAddr web responses, Firebase phone-auth
 * callbacks and country picks, so every result returns to a method of this class.
 */
public class SignUp3 extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, FireBasePhoneAuth.PhoneAuthCallBack, CommonCountryDialog.CountryCodeCallBack {
    RelativeLayout parent;
    TextView text_otp, text_autoVerify;
    private EditText vcode;
    public Button resend_pin;
    /**
     * Holds the most recent verify_resend_code request built by verifyUser.
     */
    CallAddr verifyUser;

    /**
     * The number-entry dialog from openDialogNew; most feedback checks whether it is showing to
     * choose between dialog_parent and parent as the snackbar host.
     */
    AlertDialog dialog;
    TextView didnot_text, mobilenumber_text;
    /**
     * mobile is the number being verified; it starts from the "mobile_num" preference and is
     * replaced when the dialog is submitted.
     */
    String strToSbmt, mobile;
    ImageView change_number;
    /**
     * Form body of the latest request; sendErrorReport receives it together with the response that
     * failed to parse.
     */
    private FormBody.Builder param;
    TextView countryCode;
    private EditText entertext_dilog;
    FireBasePhoneAuth phoneAuth;
    private String country_code;
    public RelativeLayout relative_countryCode;
    /**
     * Last number sent for a code; after a successful send_code response it is written back to
     * "mobile_num", and getFireBasePhoneVerification can use it as the number to confirm.
     */
    String eTextString = "";
    RelativeLayout dialog_parent;
    /**
     * Set to 1 before a send-code request and to 2 before a verify request.
     */
    int service_hit = 0;
    private Button posButton;
    /**
     * Snapshot of the stored number, taken on submit so the dialog can reject re-entering the same
     * number.
     */
    String mobile_number = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verify_mobile3);
        // phoneAuth is created only when a country code preference exists; the Firebase branches
        // below and in onClick call it.
        if (SharedPrefManager.getPrefVal(this, "country_code") != null)
            phoneAuth = new FireBasePhoneAuth(this, this);


        parent = findViewById(R.id.parent);
        text_otp = findViewById(R.id.text_otp);
        text_autoVerify = findViewById(R.id.text_autoVerify);
        didnot_text = findViewById(R.id.didnot_text);
        mobilenumber_text = findViewById(R.id.mobilenumber_text);
        vcode = findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        // Auto-submits the code: no button is involved, and the request fires as soon as the field
        // reaches the length expected by the current route.
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Logs the watcher arguments (start, before, count) alongside the current length
                // for debugging.
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + i2 + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);
                // Indian numbers use a 4-digit server code, others a 6-digit Firebase code
                if (country_code.equalsIgnoreCase("") || country_code.equalsIgnoreCase("+91")) {

                    // Fires only on reaching exactly 4 characters, so typing a 5th does not
                    // resend; verifyUser re-reads the field rather than relying on auth.
                    if (charSequence.length() == 4) {
                        String auth = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(SignUp3.this);
                        verifyUser(auth);
                    }

                } else {
                    // For Firebase numbers, a 6th character submits; the result arrives
                    // asynchronously in getFireBasePhoneVerification, which hides this loading
                    // indicator.
                    if (charSequence.length() == 6) {
                        String auth = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(SignUp3.this);
                        phoneAuth.verifyPhoneNumberWithCode(auth);
                        CommonUtilities.showLoading(SignUp3.this, "Loading", false);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        resend_pin = findViewById(R.id.resend_pin);
        // resend_pin and change_number are both handled in onClick.
        resend_pin.setOnClickListener(this);

        change_number = findViewById(R.id.change_number);
        change_number.setOnClickListener(this);

        // mobile is later compared with equalsIgnoreCase and isEmpty, so it is expected to be a
        // non-null string.
        mobile = SharedPrefManager.getPrefVal(this, "mobile_num");

        String isd = SharedPrefManager.getPrefVal(this, "country_code");
        country_code = isd;
        // The label shows the code and number joined with no separator, for example "+44" and
        // "12345" give "+4412345".
        mobilenumber_text.setText(MessageFormat.format("{0}{1}", isd, mobile));


        // With no stored number the dialog is opened to collect one; otherwise only non-Indian
        // numbers get a Firebase code sent here, and the server route sends nothing until resend
        // or the dialog is used.
        if (mobile.equalsIgnoreCase("")) {
            openDialogNew();
        } else {

            if (!country_code.equalsIgnoreCase("") && !country_code.equalsIgnoreCase("+91")) {
                phoneAuth.sendVerificationCode(country_code, mobile);
                CommonUtilities.showLoading(SignUp3.this, "Loading", false);
            }

        }

        CommonUtilities.setTypeface(SignUp3.this, text_otp,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.OSWALD,
                Typeface.BOLD);

        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        // relative_countryCode lives inside the dialog but reaches this switch because
        // openDialogNew registers this activity as its click listener.
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.resend_pin:

                // A stored number means a resend for that number; an empty one opens the dialog so
                // a number can be entered first.
                if (SharedPrefManager.getPrefVal(this, "mobile_num").length() > 0) {


                    // The server route is taken if the current country code is empty or "+91", or the
                    // stored number itself contains "+91". Everything else goes through Firebase.
                    if (country_code.equalsIgnoreCase("") || country_code.equalsIgnoreCase("+91") || SharedPrefManager.getPrefVal(this, "mobile_num").contains("+91")) {
                        resend_code(country_code, SharedPrefManager.getPrefVal(this, "mobile_num"));
                    } else {
                        phoneAuth.resendVerificationCode(country_code, SharedPrefManager.getPrefVal(this, "mobile_num"));
                        CommonUtilities.showLoading(SignUp3.this, "Loading", false);
                    }

                } else {
                    openDialogNew();
                }

                break;
            case R.id.change_number:

                // Clearing the code field passes a length of 0 to the watcher, which matches
                // neither 4 nor 6, so no verification is triggered by the reset.
                if (vcode.getText().length() > 0)
                    vcode.setText("");
                openDialogNew();

                break;
            case R.id.relative_countryCode:
                // The picked code returns through getCountryCode, which updates the dialog's
                // country label.
                CommonCountryDialog commonCountryDialog = new CommonCountryDialog(SignUp3.this, this);
                commonCountryDialog.openDialog();
                break;

        }
    }

    /**
     * Builds and shows the number-entry dialog. The submit button starts disabled, and the number
     * field's watcher enables it only when the length fits the selected country. Submitting
     * validates the number again, updates the screen state and sends a code through Firebase or
     * the server. The dialog is stored in the dialog field so later callbacks can tell whether it
     * is still open.
     */
    private void openDialogNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_resendcodenew, null);
        TextView toolbar = promptView.findViewById(R.id.toolbar);
        toolbar.setText(R.string.mobileNumber);
        dialog_parent = promptView.findViewById(R.id.dialog_parent);
        // Hides any loading indicator that a previous request left on screen, so it does not cover
        // the dialog.
        CommonUtilities.hideLoading();
        posButton = promptView.findViewById(R.id.dialog_pos_btn);
        // The button stays disabled until a valid-length number is typed.
        posBtnEnableDisable(0);

        entertext_dilog = promptView.findViewById(R.id.entertext);
        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enable rule: "+91" needs exactly 10 characters, any other code 5 to 15; for
                // example "+44" with 4 digits stays disabled and with 5 digits becomes enabled.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && charSequence.length() == 10) {
                    posBtnEnableDisable(1);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") && (charSequence.length() > 4 && charSequence.length() <= 15)) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }

                // The length cap is reapplied on every change because the country can be switched
                // while the dialog is open: 10 characters for "+91", 15 otherwise.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    entertext_dilog.setFilters(FilterArray);

                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(15);
                    entertext_dilog.setFilters(FilterArray);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        relative_countryCode = promptView.findViewById(R.id.relative_countryCode);
        // countryCode is assigned here, after the watcher is attached but before the dialog is
        // shown, so it is set by the time the user can type.
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        if (mobile.length() != 0) {
            posButton.setText(R.string.RequestOtp);

        } else {
            posButton.setText(R.string.RequestOtp);
        }
        // Clicks on the country row go to onClick, which opens CommonCountryDialog.
        relative_countryCode.setOnClickListener(this);
        posButton.setOnClickListener(view -> {
            eTextString = entertext_dilog.getText().toString().trim();
            mobile_number = SharedPrefManager.getPrefVal(this, "mobile_num");
            CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", mobile_number + " " + eTextString);
            // Checks on submit, in order: the same number as the one stored, then empty input or a
            // dot, then the per-country length rule that the watcher also applies.
            if (eTextString.equalsIgnoreCase(mobile_number)) {
                CommonUtilities.hideKeyboard(SignUp3.this);
                CommonUtilities.showSnackIcon(dialog_parent, "Please enter another mobile number");
            } else if (eTextString.contains(".") || eTextString.equalsIgnoreCase("")) {
                CommonUtilities.hideKeyboard(SignUp3.this);
                CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
            } else {
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", " yes " + countryCode.getText().toString().trim() + " here");
                    // For "+91" any length other than 10 is rejected, and return keeps the dialog
                    // open with the message.
                    if (entertext_dilog.getText().toString().trim().length() > 10 || entertext_dilog.getText().toString().trim().length() < 10) {
                        CommonUtilities.hideKeyboard(SignUp3.this);
                        CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        return;
                    }
                } else {
                    if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", " not " + countryCode.getText().toString().trim() + " here");
                        // Other codes accept 5 to 15 characters, matching the watcher's enable
                        // rule.
                        if (entertext_dilog.getText().toString().trim().length() < 5 || entertext_dilog.getText().toString().trim().length() > 15) {
                            CommonUtilities.hideKeyboard(SignUp3.this);
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            return;
                        }
                    }
                }
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");
                // State is updated before the request so that later callbacks and the screen label
                // show the newly entered number and code.
                strToSbmt = entertext_dilog.getText().toString();
                mobile = entertext_dilog.getText().toString();
                String isd = countryCode.getText().toString().trim();
                country_code = isd;
                mobilenumber_text.setText(MessageFormat.format("{0}{1}", isd, mobile));
                // Route choice: a non-empty code other than "+91" goes to Firebase, and empty or
                // "+91" goes to the server through resend_code.
                if (!country_code.equalsIgnoreCase("") && !country_code.equalsIgnoreCase("+91")) {
                    phoneAuth.sendVerificationCode(country_code, eTextString);
                    CommonUtilities.showLoading(SignUp3.this, "Loading", false);
                } else {
                    resend_code(country_code, eTextString);
                }
                // Written under "mobile", a different key from the "mobile_num" that resend_code
                // and the callbacks update.
                SharedPrefManager.setPrefVal(this, "mobile", eTextString);
                CommonUtilities.hideKeyboard(SignUp3.this);
            }
        });

        builder.setView(promptView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The cancel handler is attached only when no number has been entered or stored;
        // cancelling then returns to LoginSignup if its static flag is set, since there is nothing
        // to verify.
        if (eTextString.isEmpty() && mobile.isEmpty()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "isbackpressSocialCheck ", " eTextString " + eTextString + " mobile " + mobile);
            dialog.setOnCancelListener(dialogInterface -> {
                CommonUtilities._Log(CommonUtilities.logs.e, "isbackpressSocialCheck ", LoginSignup.isbackpressSocialCheck + "");
                if (LoginSignup.isbackpressSocialCheck && dialog != null) {
                    finish();
                    startActivity(new Intent(SignUp3.this, LoginSignup.class));

                }
            });

        }
        // On API 21 and later the content appears through a circular reveal; older versions call
        // show again instead of animating.
        dialog.setOnShowListener(dialogInterface -> {

            if (Build.VERSION.SDK_INT < 21)
                dialog.show();
            else
                revealShow(promptView, true, null);
        });

        dialog.show();
    }

    /**
     * An isValid of 0 disables the button and greys it out; any other value enables it with the
     * submit background and white text.
     */
    private void posBtnEnableDisable(int isValid) {
        if (isValid == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * Asks the server to send a code by posting user_id, phone and isd_code to send_code. The
     * response is handled under SEND_VERIFICATION_CODE in getWebResponse. The number is stored in
     * "mobile_num" and eTextString before the request runs. When offline, only the no-network
     * message is shown and nothing is stored.
     */
    void resend_code(String countrycode, String mobile_num) {
        CommonUtilities.hideKeyboard(this);
        if (NetworkStatus.getInstance(SignUp3.this).isConnectedToInternet()) {

            service_hit = 1;
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("phone", mobile_num);
            param.add("isd_code", countrycode);
            CommonUtilities._Log(CommonUtilities.logs.e, "url", "url= " + CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code" + "user_id=" + SharedPrefManager.getPrefVal(this, "user_id") + "phone=" + mobile_num);
            CallAddr sendVerificationCode = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code", param, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            if ((dialog != null && dialog.isShowing())) {
                CommonUtilities.showLoading(SignUp3.this, "Loading", false);
            } else {
                CommonUtilities.showLoading(SignUp3.this, "Loading", false);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "loading", "shown");
            // Stored before the response arrives, so "mobile_num" holds the new number even if the
            // server then reports success 0.
            SharedPrefManager.setPrefVal(this, "mobile_num", mobile_num);
            // getWebResponse reads eTextString on success to store the number and update the
            // label.
            eTextString = mobile_num;
            CommonUtilities._Log(CommonUtilities.logs.e, " eTextString ", " SignUp3 " + mobile_num);
            sendVerificationCode.execute();

        } else
            CommonUtilities.noNetwork(parent);

    }

    /**
     * Only the toolbar home item is handled; it closes the screen, and true is returned for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Checks a server code by posting user_id, phone (mobile), isd_code (country_code) and code to
     * verify_resend_code. The code is read from the field, and the auth argument is only logged.
     * An empty field shows a prompt and re-enables input instead of sending.
     */
    public void verifyUser(String auth) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " " + auth);
        String code = vcode.getText().toString().trim();
        if (code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            param = new FormBody.Builder();
            // param is rebuilt before the network check, so it always reflects this verify attempt
            // even when offline.
            service_hit = 2;
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("phone", mobile);
            param.add("isd_code", country_code);
            param.add("code", code);

            if (NetworkStatus.getInstance(SignUp3.this).isConnectedToInternet()) {

                verifyUser = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code", param, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);


                CommonUtilities.showLoading(SignUp3.this, "Loading", false);
                verifyUser.execute();

            } else
                CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver is registered in onResume; unregistering a receiver that is not
            // registered throws IllegalArgumentException, which this catch absorbs.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When LoginSignup's static flag is set, back reopens LoginSignup instead of returning to
        // whatever is beneath this screen.
        if (LoginSignup.isbackpressSocialCheck) {
            CommonUtilities._Log(CommonUtilities.logs.e, "code ", "LoginSignup.isbackpressSocialCheck " + LoginSignup.isbackpressSocialCheck);
            finish();
            startActivity(new Intent(SignUp3.this, LoginSignup.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for a custom action whose name is the same string that onReceive compares
        // against; it is paired with the unregister in onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE sst) {
        CommonUtilities.hideLoading();
        CommonUtilities.hideKeyboard(SignUp3.this);
        if (result.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        } else {
            JSONObject jsonObject1;
            switch (sst) {
                case SEND_VERIFICATION_CODE:
                    if ((dialog != null && dialog.isShowing())) {
                        CommonUtilities.hideLoading();
                    } else {
                        CommonUtilities.hideLoading();
                    }
                    try {
                        jsonObject1 = new JSONObject(result);
                        // A success of 0 means the server refused; its message may contain HTML,
                        // so it is converted to plain text and shown on the dialog when it is
                        // open, otherwise on the screen.
                        if (jsonObject1.getInt("success") == 0) {
                            if ((dialog != null && dialog.isShowing())) {
                                // The two-argument Html.fromHtml exists from API 24; older
                                // versions use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jsonObject1.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                else
                                    CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jsonObject1.getString("message")));
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                else
                                    CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message")));
                            }
                        } else {
                            // eTextString was set by resend_code, so the number that was just sent
                            // becomes the stored "mobile_num" and is shown on the label.
                            SharedPrefManager.setPrefVal(this, "mobile_num", eTextString);
                            if ((dialog != null && dialog.isShowing())) {
                                dialog.dismiss();
                            }
                            mobilenumber_text.setText(MessageFormat.format("{0}{1}", country_code, eTextString));


                            CommonUtilities.showSnack(parent, "Code Resent Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SignUp3.this, sst, param, result, e);
                    }
                    CommonUtilities.hideKeyboard(SignUp3.this);

                    break;
                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        // Clearing the field first lets the user retype after a rejected code; the
                        // empty text does not trigger the watcher's length check.
                        vcode.setText("");
                        jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message")));
                        } else {
                            // On success the number is marked verified before moving on to
                            // category selection as a first-time user.
                            SharedPrefManager.setPrefVal(this, "mobile_verification", "1");

                            CommonUtilities.showToast(SignUp3.this, jsonObject1.getString("message"));
                            Intent intent1 = new Intent(SignUp3.this, SelectMainCat.class);
                            intent1.putExtra("category", "cat1_id");
                            intent1.putExtra("category_name", "cat1_name");
                            intent1.putExtra("first_time", true);
                            startActivity(intent1);
                            finish();
                            // LoginSignup.loginSignup is a static reference to the earlier screen;
                            // it is closed too so back does not return to sign-up, and any error
                            // only gets logged.
                            try {
                                if (LoginSignup.loginSignup != null)
                                    LoginSignup.loginSignup.finish();

                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "SignUp3 ", "LoginSignup.loginSignup " + e);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtilities.sendErrorReport(SignUp3.this, sst, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(SignUp3.this);

                    break;
                // Same outcome as VERIFY_CODE, but for the Firebase route's confirmation; the code
                // field was already cleared in getFireBasePhoneVerification.
                case MOBILE_VERIFY_FCM:
                    CommonUtilities.hideLoading();
                    try {
                        jsonObject1 = new JSONObject(result);
                        if (jsonObject1.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject1.getString("message")));
                        } else {
                            SharedPrefManager.setPrefVal(this, "mobile_verification", "1");

                            CommonUtilities.showToast(SignUp3.this, jsonObject1.getString("message"));
                            Intent intent1 = new Intent(SignUp3.this, SelectMainCat.class);
                            intent1.putExtra("category", "cat1_id");
                            intent1.putExtra("category_name", "cat1_name");
                            intent1.putExtra("first_time", true);
                            startActivity(intent1);
                            finish();
                            try {
                                if (LoginSignup.loginSignup != null)
                                    LoginSignup.loginSignup.finish();

                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "SignUp3 ", "LoginSignup.loginSignup " + e);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtilities.sendErrorReport(SignUp3.this, sst, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(SignUp3.this);

                    break;
                default:
                    break;

            }

        }
    }

    /**
     * Broadcast receiver that shows the no-network message on the dialog or the screen
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Shows the no-network message and hides loading, on the dialog if it is open,
            // otherwise on the main layout.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if ((dialog != null && dialog.isShowing())) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(dialog_parent);
                } else {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };

    @Override
    public void getFireBasePhoneVerification(Boolean isSuccess, String message, String isd, String ph) {
        // The log line prints the mobile field, not the ph argument.
        CommonUtilities._Log(CommonUtilities.logs.e, "Mobile Verification ", "getFireBasePhoneVerification(isSuccess,message,mobile)= " + isSuccess + "," + message + "," + mobile);
        CommonUtilities.hideLoading();
        CommonUtilities.hideLoading();
        // Clears the code field after each callback so a new code can be typed.
        vcode.setText("");

        if (isSuccess) {
            // Number choice: ph by default, eTextString if mobile is empty, or mobile if
            // eTextString is empty; for example mobile "12345" with eTextString "" confirms
            // "12345".
            String mobileNum = ph;
            if (mobile.isEmpty()) {
                mobileNum = eTextString;
            } else if (eTextString.isEmpty()) {
                mobileNum = mobile;
            }
            executeVerify(country_code, mobileNum, message);
        } else {

            if (message.equalsIgnoreCase("onCodeSent")) {
                // On code sent, the country code and number from the callback become current and
                // are stored, so a resend uses them.
                country_code = isd;
                SharedPrefManager.setPrefVal(this, "mobile_num", ph);
                text_autoVerify.setText(R.string.oneTimeOTP);
                mobilenumber_text.setText(MessageFormat.format("{0}{1}", country_code, ph));
                if ((dialog != null && dialog.isShowing())) {
                    CommonUtilities.showSnack(dialog_parent, "Code Sent Successfully");
                    dialog.dismiss();
                } else
                    CommonUtilities.showSnack(parent, "Code Sent Successfully");
            } else if (message.equalsIgnoreCase("onVerificationFailed")) {
                // With the dialog open the error is shown there so the number can be corrected;
                // otherwise the screen's status text also changes.
                if ((dialog != null && dialog.isShowing())) {
                    CommonUtilities.showSnackIcon(dialog_parent, "Mobile Number is invalid");
                } else {
                    text_autoVerify.setText(R.string.isMobileInvalid);
                    CommonUtilities.showSnackIcon(parent, "Mobile Number is invalid");
                }
            } else if (message.equalsIgnoreCase("failure")) {
                if ((dialog != null && dialog.isShowing())) {
                    CommonUtilities.showSnackIcon(dialog_parent, "Code Mismatch");
                } else
                    CommonUtilities.showSnackIcon(parent, "Code Mismatch");


            } else if (message.equalsIgnoreCase("connection")) {
                if ((dialog != null && dialog.isShowing())) {
                    CommonUtilities.noNetwork(dialog_parent);
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "loading ", "loading here failure");
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    }

    private void executeVerify(String countryCode, String eTextString, String message) {

        if (NetworkStatus.getInstance(SignUp3.this).isConnectedToInternet()) {

            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("uid", message);
            param.add("mobile", eTextString);
            param.add("isd_code", countryCode);
            CallAddr mobile_verify_fcm = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/mobile_verify_fcm", param, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);


            CommonUtilities.showLoading(SignUp3.this, "Loading", false);
            mobile_verify_fcm.execute();

        } else
            CommonUtilities.noNetwork(parent);
    }

    @Override
    public void getCountryCode(String countryCode) {
        CommonUtilities._Log(CommonUtilities.logs.e, "SignUp3 ", "getCountryCode= " + countryCode);
        this.countryCode.setText(countryCode);
        entertext_dilog.setText("");
        posBtnEnableDisable(0);


    }

    /**
     * Runs a circular reveal on the dialog's reveal view, centred on the view. With reveal true it
     * grows from 0 to the half-diagonal and makes the view visible. With reveal false it shrinks
     * to 0, then dismisses the given dialog and hides the view, so that path needs a non-null
     * dialog. openDialogNew only calls it with true and null.
     */
    public void revealShow(View rootView, boolean reveal, final AlertDialog dialog) {

        final View view = rootView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        // Half the diagonal is the distance from the centre to a corner, so the circle covers the
        // whole view; for example w 200 and h 100 give sqrt(10000 + 2500) ≈ 111.8.
        float maxRadius = (float) Math.sqrt(w * w / 4.0F + h * h / 4.0F);

        if (reveal) {

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);
            // Dismissal waits for the shrink animation to end so the dialog does not vanish
            // mid-animation.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();

                    view.setVisibility(View.INVISIBLE);

                }
            });
            anim.start();

        }
    }
}

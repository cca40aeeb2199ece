/*
 * Collects a verification code for account recovery and turns a verified code into the list of
 * accounts tied to the phone number or e-mail. When isd_code is empty or "+91", the typed
 * 4-character code is checked by the server's verify_resend_code call. Any other code uses
 * Firebase phone auth to send and check a 6-digit code, and a successful check sends the Firebase
 * result to mobile_verify_fcm. Both server replies are parsed the same way and open the next
 * screen. The change-number dialog can replace the shared value, isd_code and user_id at any time,
 * and every later request reads those fields.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.LinkingAccountBean;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonMobileEmailDialog;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.FireBasePhoneAuth;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for view clicks, CallAddr web responses, Firebase phone-auth
 * results and the change-number dialog, so all four flows report back into the same fields.
 */
public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, FireBasePhoneAuth.PhoneAuthCallBack, CommonMobileEmailDialog.MobileEmailCallBack {

    Button resend_pin;
    RelativeLayout parent;
    TextView didnot_text, text_email_mobile, mobilenumber_text;
    TextView text_otp, text_autoVerify;
    EditText vcode;
    ImageView change_number;
    FireBasePhoneAuth phoneAuth;
    /**
     * Holds the form of the most recent request so that sendErrorReport can attach it when a
     * response fails to parse.
     */
    private FormBody.Builder body;
    /**
     * Default to empty strings so the equalsIgnoreCase checks never run on null when the extras
     * are missing; an empty isd_code means value holds an e-mail address.
     */
    String user_id = "", value = "", isd_code = "";
    CallAddr verifyUser;
    /**
     * Filled from the "details" array of a successful verification and passed on as an intent
     * extra.
     */
    List<LinkingAccountBean> list = new ArrayList<>();
    List<String> listLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);
        // The fields are read only when all three extras are present; otherwise they stay empty,
        // which routes the screen to the 4-character server path.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("value") && getIntent().hasExtra("isd_code")) {
            user_id = getIntent().getExtras().getString("user_id");
            value = getIntent().getExtras().getString("value");
            isd_code = getIntent().getExtras().getString("isd_code");
        }
        phoneAuth = new FireBasePhoneAuth(this, this);
        parent = findViewById(R.id.parent);
        text_otp = findViewById(R.id.text_otp);
        text_autoVerify = findViewById(R.id.text_autoVerify);
        text_email_mobile = findViewById(R.id.text_email_mobile);
        didnot_text = findViewById(R.id.didnot_text);
        mobilenumber_text = findViewById(R.id.mobilenumber_text);

        vcode = findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        // Starts verification automatically once the input reaches the expected length, so there
        // is no submit button. For example, with isd_code "+44" the sixth digit starts the
        // Firebase check, while with "+91" the fourth digit calls verifyUser.
        vcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + count + " charSequence " + s.length() + " i " + start + " i1 " + before);
                // Indian numbers and e-mail use a 4 digit server code, other numbers a 6 digit Firebase code
                if (isd_code.equalsIgnoreCase("") || isd_code.equalsIgnoreCase("+91")) {
                    // Exact equality means the check fires only on the transition to that length;
                    // pasting a longer string triggers nothing, and setText("") later gives length
                    // 0, so clearing the field never starts a request.
                    if (s.length() == 4) {
                        String text = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        verifyUser(text);
                    }
                } else {
                    if (s.length() == 6) {
                        String code = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        phoneAuth.verifyPhoneNumberWithCode(code);
                        // The loading indicator started here is hidden in
                        // getFireBasePhoneVerification when Firebase answers.
                        CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resend_pin = findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);

        change_number = findViewById(R.id.change_number);
        change_number.setOnClickListener(this);

        // Labels the screen first, then starts a Firebase send for non-Indian numbers straight
        // away; the server path sends nothing here and waits for the user to type or press resend.
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();

        // Clears the focus requested above and makes the field focusable again by touch, so it
        // gains focus once the user taps it.
        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);
    }

    private void showTextMobileOrEmail() {
        if (isd_code.equalsIgnoreCase("")) {
            text_email_mobile.setText(R.string.emailAdddress);
        } else {
            text_email_mobile.setText(R.string.mobileNumber);
        }
        // The two strings are simply joined, e.g. isd_code "+44" and value "12345" show
        // "+4412345"; for e-mail, isd_code is empty and only the address is shown.
        String mobile = MessageFormat.format("{0}{1}", isd_code, value);
        mobilenumber_text.setText(mobile);
    }

    private void checkFirebaseHitOrNot() {
        CommonUtilities._Log(CommonUtilities.logs.e, "checkFirebaseHitOrNot ", "isd_code " + isd_code + " value=" + value);
        // Negation of the server-path test used elsewhere: only a non-empty code other than "+91"
        // goes to Firebase.
        if (!(isd_code.equalsIgnoreCase("") || isd_code.equalsIgnoreCase("+91"))) {
            phoneAuth.sendVerificationCode(isd_code, value);
            CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.resend_pin:
                // Resend follows the same split as verification: server send_code for "+91" or
                // e-mail, Firebase resend for every other code.
                if (isd_code.equalsIgnoreCase("+91") || isd_code.equalsIgnoreCase("")) {
                    resend_code();
                } else {
                    phoneAuth.resendVerificationCode(isd_code, value);
                    CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
                }
                break;
            case R.id.change_number:
                // Clears a partly typed code for the old number; setting empty text cannot trigger
                // the watcher because its length is 0.
                if(vcode.getText().length()>0) {
                    vcode.setText("");
                }
                // The new number or e-mail comes back through getMobileEmailValue.
                new CommonMobileEmailDialog(New_OTP_Screen.this, New_OTP_Screen.this).showDialogNewProcess();
                break;
        }
    }

    /**
     * Asks the server to send a fresh code; the reply arrives in getWebResponse as
     * SEND_VERIFICATION_CODE. When offline, only the no-network message is shown and no loading
     * indicator is started.
     */
    void resend_code() {
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        if (NetworkStatus.getInstance(New_OTP_Screen.this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", user_id);
            body.add("phone", value);
            body.add("isd_code", isd_code);
            CallAddr addr = new CallAddr(New_OTP_Screen.this, CommonUtilities.getDomainOneUrl(New_OTP_Screen.this) + "/app/common_services/module_forgot_password.php/send_code", body, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, New_OTP_Screen.this);
            CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
            addr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, so all option selections count as handled here.
        return true;
    }

    /**
     * The intent action string itself is the message, and it matches the filter registered in
     * onResume. When the dialog is open, the error also appears inside it; in both cases loading
     * is hidden and the screen shows its no-network notice.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getAction();
            if (message.equalsIgnoreCase("Please check your internet connection.")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Please check your internet connection.");
                }
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is guarded; normally it pairs with the registration in onResume.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only while the screen is in the foreground, between onResume and
        // onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        if (result.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        } else if (service_type == CommonUtilities.SERVICE_TYPE.VERIFY_CODE) {
            CommonUtilities.hideLoading();
            try {
                // Clears the input before parsing so the user can type a new code and the watcher
                // fires again on reaching full length.
                vcode.setText("");
                JSONObject object = new JSONObject(result);
                int success = object.getInt("success");
                // A success of 0 carries a server message that may contain HTML. It is rendered
                // with FROM_HTML_MODE_LEGACY on API 24 and above and with the older one-argument
                // overload below that; concatenating with "" turns the Spanned into plain text.
                if (success == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(object.getString("message")));
                    }
                } else {
                    // Each entry of "logos" contributes only its "image" string, in array order.
                    JSONArray jsonArray1 = object.getJSONArray("logos");
                    listLogo = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        listLogo.add(jsonObject.getString("image"));
                    }

                    JSONArray jsonArray = object.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LinkingAccountBean linkingAccountBean = new LinkingAccountBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        linkingAccountBean.setUsername(jsonObject.getString("username"));
                        linkingAccountBean.setName(jsonObject.getString("name"));
                        linkingAccountBean.setLogo(jsonObject.getString("logo"));
                        linkingAccountBean.setBeta_id(jsonObject.getString("beta_id"));
                        // A missing key or a non-integer "paid" throws JSONException, which skips
                        // navigation and sends an error report with the current body.
                        linkingAccountBean.setPaid(jsonObject.getInt("paid"));
                        list.add(linkingAccountBean);
                    }

                    // Exactly one account opens ChangePasswordOTP with position 0 selected. Zero
                    // or several go to LinkingAccountScreen; for example, two details entries open
                    // the linking screen with both beans and the searched value.
                    if (jsonArray.length() == 1) {
                        startActivity(new Intent(New_OTP_Screen.this, ChangePasswordOTP.class)
                                .putExtra("position", 0)
                                .putExtra("list", (Serializable) list)
                                .putExtra("listLogo", (Serializable) listLogo));
                    } else {
                        startActivity(new Intent(New_OTP_Screen.this, LinkingAccountScreen.class)
                                .putExtra("value", value)
                                .putExtra("list", (Serializable) list)
                                .putExtra("listLogo", (Serializable) listLogo));
                    }
                    // Closes this screen after navigating, so pressing back does not return to
                    // code entry.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(New_OTP_Screen.this, service_type, body, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        } else if (service_type == CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM) {
            CommonUtilities.hideLoading();
            try {
                JSONObject object = new JSONObject(result);
                int success = object.getInt("success");
                if (success == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(object.getString("message")));
                    }
                } else {
                    JSONArray jsonArray1 = object.getJSONArray("logos");
                    listLogo = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject = jsonArray1.getJSONObject(i);
                        listLogo.add(jsonObject.getString("image"));
                    }

                    JSONArray jsonArray = object.getJSONArray("details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LinkingAccountBean linkingAccountBean = new LinkingAccountBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        linkingAccountBean.setUsername(jsonObject.getString("username"));
                        linkingAccountBean.setName(jsonObject.getString("name"));
                        linkingAccountBean.setLogo(jsonObject.getString("logo"));
                        linkingAccountBean.setBeta_id(jsonObject.getString("beta_id"));
                        linkingAccountBean.setPaid(jsonObject.getInt("paid"));
                        list.add(linkingAccountBean);
                    }

                    if (jsonArray.length() == 1) {
                        startActivity(new Intent(New_OTP_Screen.this, ChangePasswordOTP.class)
                                .putExtra("position", 0)
                                .putExtra("list", (Serializable) list)
                                .putExtra("listLogo", (Serializable) listLogo));
                    } else {
                        startActivity(new Intent(New_OTP_Screen.this, LinkingAccountScreen.class)
                                .putExtra("value", value)
                                .putExtra("list", (Serializable) list)
                                .putExtra("listLogo", (Serializable) listLogo));
                    }
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(New_OTP_Screen.this, service_type, body, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        } else if (service_type == CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE) {
            // Hides whichever progress UI is active: the dialog's indicator when the change-number
            // dialog is open, otherwise the screen's loading view.
            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                CommonUtilities.hideDialog();
            } else {
                CommonUtilities.hideLoading();
            }
            try {
                JSONObject obj = new JSONObject(result);
                int success = obj.getInt("success");
                if (success == 0) {
                    // Failure messages go to the dialog while it is open, so the user sees them
                    // next to the number they are editing.
                    if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "" + Html.fromHtml(obj.getString("message")));
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(obj.getString("message")));
                        }
                    }
                } else {
                    // On success the dialog is closed and the displayed number is rebuilt from the
                    // current fields.
                    if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                        CommonMobileEmailDialog.dialog.dismiss();
                    }
                    String mobile = MessageFormat.format("{0}{1}", isd_code, value);
                    mobilenumber_text.setText(mobile);
                    CommonUtilities.showSnack(parent, "Code Resent Successfully");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(New_OTP_Screen.this, service_type, body, result, e);
            }
            CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        }
    }

    @Override
    public void getFireBasePhoneVerification(Boolean taskSuccess, String taskMsg, String isd_code, String phone) {
        if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
            CommonUtilities.hideDialog();
        }
        CommonUtilities.hideLoading();
        vcode.setText("");
        if (taskSuccess) {
            executeVerify(isd_code, phone, taskMsg);
        } else if (taskMsg.equalsIgnoreCase("onCodeSent")) {
            // Adopts the code and number Firebase reports as sent, so later resends and the
            // displayed number match where the code actually went.
            this.isd_code = isd_code;
            this.value = phone;
            String mobile = MessageFormat.format("{0}{1}", isd_code, phone);
            mobilenumber_text.setText(mobile);
            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                CommonUtilities.showSnack(CommonMobileEmailDialog.dialog_parent, "Code Sent Successfully");
                // The dialog is dismissed only after its snackbar is queued, so the confirmation
                // is shown before the dialog closes.
                CommonMobileEmailDialog.dialog.dismiss();
            } else {
                CommonUtilities.showSnack(parent, "Code Sent Successfully");
            }
        } else if (taskMsg.equalsIgnoreCase("onVerificationFailed")) {
            // A verification failure is treated as an invalid number, shown in the dialog if it is
            // open, otherwise on the screen.
            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Mobile Number is invalid. Please try again.");
            } else {
                CommonUtilities.showSnackIcon(parent, "Mobile Number is invalid. Please try again.");
            }
        } else if (taskMsg.equalsIgnoreCase("failure")) {
            // "failure" covers a wrong code entered for the Firebase check.
            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Code Mismatch");
            } else {
                CommonUtilities.showSnackIcon(parent, "Code Mismatch");
            }
        } else if (taskMsg.equalsIgnoreCase("connection")) {
            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Please check your internet connection.");
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    @Override
    public void getMobileEmailValue(String emailOrMobile, String isdCode, String username) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + emailOrMobile + " isd_code= " + isdCode + " user_id " + username);
        value = emailOrMobile;
        isd_code = isdCode;
        user_id = username;
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();
        CommonMobileEmailDialog.dialog.dismiss();
    }

    /**
     * Called from the watcher with the trimmed text, so a 4-character input with spaces can arrive
     * shorter, and input of only spaces arrives empty and shows the prompt instead of sending.
     */
    public void verifyUser(String code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " " + code.length());
        if (code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            body = new FormBody.Builder();
            body.add("user_id", user_id);
            body.add("phone", value);
            // The same value is sent as both phone and username; on the e-mail path it is the
            // address.
            body.add("username", value);
            body.add("isd_code", isd_code);
            body.add("code", code);
            // The form is built before the connectivity check, so body is replaced even when the
            // request is not sent.
            if (NetworkStatus.getInstance(New_OTP_Screen.this).isConnectedToInternet()) {
                //api call for verification.
                verifyUser = new CallAddr(New_OTP_Screen.this, CommonUtilities.getDomainOneUrl(New_OTP_Screen.this) + "/app/common_services/module_forgot_password.php/verify_resend_code", body, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, New_OTP_Screen.this);
                CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
                verifyUser.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * Sends the Firebase result to the server. The mobile and isd_code come from the Firebase
     * callback, while username and user_id come from the shared fields.
     */
    private void executeVerify(String isdCode, String phone, String taskMsg) {
        if (NetworkStatus.getInstance(New_OTP_Screen.this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", user_id);
            body.add("uid", taskMsg);
            body.add("username", value);
            body.add("mobile", phone);
            body.add("isd_code", isdCode);
            CallAddr addr = new CallAddr(New_OTP_Screen.this, CommonUtilities.getDomainOneUrl(New_OTP_Screen.this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm", body, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, New_OTP_Screen.this);
            CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
            addr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }
}

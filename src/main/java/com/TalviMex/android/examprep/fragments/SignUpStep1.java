/*
 * Collects a name, email, country code, mobile number and password for a new account, checks them,
 * posts them as a form to the signup endpoint, and on success stores the returned user id and the
 * credentials before opening SignUp3. onClick runs validationCheck, then the email-domain and
 * password-length checks, copies the trimmed fields into the public static strings, builds
 * postParameters and starts CallAddrfor_Token. The reply comes back through getWebResponse, which
 * reads the same EditTexts again. The country picker answers through getCountryCode. A receiver
 * registered in onResume and unregistered in onPause hides the loader and shows the no-network
 * message.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.LoginSignup;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.SignUp3;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddrfor_Token;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonCountryDialog;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * SignUp Screen here you will find easy steps to Signup and names of
 * some country in dialog
 */

public class SignUpStep1 extends Fragment implements OnWebServiceResult, View.OnClickListener, CommonCountryDialog.CountryCodeCallBack {

    EditText mobile;
    Button signup;
    TextView already_member, countryCode;
    /**
     * Static, so these are shared by every instance and outlive the view; onClick fills them with
     * trimmed values just before the request, and getWebResponse reads u_name back to store as
     * "name_of_user".
     */
    public static String u_name, e_mail, countryCode_str, mob, passw;
    ShowHidePasswordEditText passwrd;
    CallAddrfor_Token signup_service;
    private EditText username, email;
    View v;
    TextView TandP, txt_message;
    private DBHelper dbhelper;
    RelativeLayout parent, relative_countryCode;
    private String deviceid;
    /**
     * Kept as a field so the error report in getWebResponse can include the form that was sent; it
     * stays null until the first submit that reaches the network.
     */
    private FormBody.Builder postParameters;
    /**
     * Read once in init from the "lat_lng" preference and sent unchanged as "latlng" on every
     * submit.
     */
    String latlng;
    Context context;

    /**
     * The context saved here is used by onCreateView (device id, DB helper) and by the receiver
     * registration, so those depend on attach having run first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        v= inflater.inflate(R.layout.sign_up_step1, container, false);

        init();

        // Computed once per view creation and reused as "device_id" in every signup form.
        deviceid = CommonUtilities.deviceID(context);
        dbhelper= CommonUtilities.getDBObject(context);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action text itself is the filter, so only broadcasts whose action is exactly this
        // string reach receiver; onPause must unregister it to balance this call.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Signup step1");
    }

    public void init(){
        parent= (RelativeLayout) v.findViewById(R.id.parent);

        TandP= (TextView) v.findViewById(R.id.terms_conditons);
        CommonUtilities.setTypeface(context,TandP, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        TandP.setMovementMethod(LinkMovementMethod.getInstance());

        // Html.fromHtml with a flags argument exists from API 24; older devices get the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            TandP.setText(Html.fromHtml(getString(R.string.agreeTo), Html.FROM_HTML_MODE_LEGACY )); // for 24 api and more
        } else {
            TandP.setText(Html.fromHtml(getString(R.string.agreeTo)));// or for older api
        }

        relative_countryCode= (RelativeLayout)v.findViewById(R.id.relative_countryCode);
        countryCode= (TextView) relative_countryCode.findViewById(R.id.countryCode);
        username = (EditText) v.findViewById(R.id.name);
        email = (EditText) v.findViewById(R.id.email);
        mobile= (EditText) v.findViewById(R.id.mobile);
        mobile.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The length limit is rebuilt on every text change from the current country code, so it
        // tracks the picked code. For example "+91" caps input at 10 characters and "+44" at 15.
        // The else-if test is the exact negation, so exactly one branch runs.
        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Indian numbers are limited to 10 digits, others to 15
                if(countryCode.getText().toString().trim().equalsIgnoreCase("+91")){
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    mobile.setFilters(FilterArray);
                }else if(!countryCode.getText().toString().trim().equalsIgnoreCase("+91")){
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(15);
                    mobile.setFilters(FilterArray);
                }
            }
        });

        passwrd= (ShowHidePasswordEditText) v.findViewById(R.id.password);
        already_member= (TextView) v.findViewById(R.id.already_member);
        already_member.setOnClickListener(this);
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The last setInputType call on a field wins, so mobile ends up as TYPE_CLASS_PHONE and
        // the TYPE_CLASS_NUMBER set earlier is replaced.
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        passwrd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        signup= (Button) v.findViewById(R.id.sign_up);
        CommonUtilities.setTypeface(getActivity(),signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        signup.setOnClickListener(this);
        relative_countryCode.setOnClickListener(this);
        txt_message = (TextView)v. findViewById(R.id.message);

        latlng = SharedPrefManager.getPrefVal(getActivity(), "lat_lng");
        CommonUtilities.setTypeface(getActivity(),countryCode, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),email, CommonUtilities.VIEW_TYPE.EDITTEXT,CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),mobile, CommonUtilities.VIEW_TYPE.EDITTEXT,CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),passwrd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // The loader is hidden before any other check, so every outcome, including an empty reply,
        // dismisses it.
        CommonUtilities.hideLoading();

        // An empty reply gets the generic message and is never parsed.
        if (response.isEmpty()){
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
            return;
        }

        if (serviceType== CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE) {
            try {

                JSONObject json = new JSONObject(response);
                // A "success" of 0 is a rejection; its "message" may hold HTML, so it is rendered
                // with fromHtml and turned back into a String by concatenating with "".
                if (json.getInt("success") == 0) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
                    } else {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(json.getString("message")));// or for older api
                    }

                }
                else {
                    LoginSignup.isbackpressSocialCheck=false;
                    // When the keys are absent, currency_type falls back to 1 and run_check to 0.
                    SharedPrefManager.setIntPrefVal(getActivity(), "currency_type",json.has("currency_type")? json.getInt("currency_type"):1);
                    SharedPrefManager.setPrefVal(getActivity(), "user_id", json.getString("user_id"));
                    // Mobile, country code, email and password are read from the live fields, not
                    // the static copies, so they reflect what the fields hold when the reply
                    // arrives.
                    SharedPrefManager.setPrefVal(getActivity(), "mobile_num", mobile.getText().toString().trim());
                    SharedPrefManager.setPrefVal(getActivity(), "country_code", countryCode.getText().toString().trim());
                    int versionCode = CommonUtilities.getAppVersion(getActivity());
                    SharedPrefManager.setIntPrefVal(getActivity(), "version_key", versionCode);
                    SharedPrefManager.setPrefVal(getActivity(), "name_of_user", u_name);
                    SharedPrefManager.setPrefVal(getActivity(), "user_name", email.getText().toString().trim());
                    SharedPrefManager.setPrefVal(getActivity(), "email", email.getText().toString().trim());
                    SharedPrefManager.setPrefVal(getActivity(), "password", passwrd.getText().toString().trim());
                    SharedPrefManager.setIntPrefVal(getActivity(), "run_check",json.has("run_check")?json.getInt("run_check"):0);
                    // deleteRecords runs on user_detail before the insert below, which writes the
                    // returned user_id, the email as user_name, the password and the device id.
                    dbhelper.deleteRecords("user_detail", "", null);
                    ContentValues getval = new ContentValues();
                    getval.put("user_id", json.getString("user_id"));
                    getval.put("user_name", email.getText().toString().trim());
                    getval.put("password", passwrd.getText().toString().trim());
                    getval.put("device_id", CommonUtilities.deviceID(getActivity()));
                    dbhelper.insertContentVals("user_detail", getval);
                    // The form is cleared after SignUp3 starts, so returning to this page shows
                    // empty fields.
                    Intent intent = new Intent(getActivity(), SignUp3.class);
                    startActivity(intent);
                    username.setText("");
                    email.setText("");
                    mobile.setText("");
                    passwrd.setText("");
                }
                } catch(Exception e){
                    // Any parse failure, such as a missing "success" or "user_id" key, lands here;
                    // the report gets the sent form and the raw reply.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, serviceType,postParameters, response, e);
                    CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
                }
            }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onResume and removed in onPause, so it only reacts while this fragment is
     * resumed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //extract our message from intent
            String msg_for_me = intent.getAction();
            // Matches the same text used as the filter action; a match hides the loader that a
            // pending signup may have left showing.
            if (msg_for_me.equalsIgnoreCase("Please check your internet connection.")){
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id= v.getId();
        switch (id){
            case R.id.sign_up:

                    // validationCheck shows its own message and focuses the bad field, so
                    // returning here just stops the submit.
                    if (!validationCheck()) {
                        return;
                    }

                String[] temp_spilt = email.getText().toString().trim().split("@");
                if (temp_spilt[1].equals("yopmail")) {
                    CommonUtilities.showSnackIcon(parent, "Please enter another email address");
                    return;
                }

                    else if (passwrd.getText().length() == 0 || passwrd.getText().toString().trim().length() < 6) {
                        // Length is taken after trimming, so "  abcde " counts as 5 and is
                        // rejected.
                        CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters.");
                        passwrd.requestFocus();
                    }

                else {
                        // These snapshots feed the form below; "mobile" is saved to preferences
                        // before the connectivity check, so it is stored even when offline.
                        e_mail = email.getText().toString().trim();
                        u_name = username.getText().toString().trim();
                        countryCode_str = countryCode.getText().toString().trim();
                        mob= mobile.getText().toString().trim();
                        SharedPrefManager.setPrefVal(getActivity(),"mobile",mob);
                        passw = passwrd.getText().toString().trim();


                    // Offline, only the no-network message is shown and nothing is sent.
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

                        // A fresh builder is made per submit; refer_id comes from the "id"
                        // preference and regId from "gcmToken".
                        postParameters = new FormBody.Builder();
                        postParameters.add("name", u_name);
                        postParameters.add("email", e_mail);
                        postParameters.add("isd_code", countryCode_str);
                        postParameters.add("mobile", mob);
                        postParameters.add("password", passw);
                        postParameters.add("device_id", deviceid);
                        postParameters.add("refer_id", SharedPrefManager.getPrefVal(context,"id"));
                        postParameters.add("latlng", latlng);
                        postParameters.add("regId", SharedPrefManager.getPrefVal(getActivity(),"gcmToken"));
                        // Stored before the request, so it is set even if the signup later fails.
                        SharedPrefManager.setPrefVal(getActivity(),"temp_username",e_mail);

                        // This fragment is the callback, so the reply arrives in getWebResponse
                        // tagged SIGNUP_SERVICE.
                        signup_service = new CallAddrfor_Token(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/signup", postParameters, CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);
                        // Shown before execute; it is hidden in getWebResponse or by the receiver.
                        CommonUtilities.showLoading(getContext(), null, false);
                        signup_service.execute();
                    } else {
                        CommonUtilities.noNetwork(parent);
                    }
                }

                break;
            case R.id.already_member:
                // The cast requires the host activity to be LoginSignup; page 0 of its pager is
                // the login page.
                LoginSignup.isbackpress=false;
                ((LoginSignup) requireActivity()).login_signup_pager.setCurrentItem(0);
                break;
            case R.id.relative_countryCode:
                // The dialog gets this fragment as its CountryCodeCallBack, so the choice comes
                // back through getCountryCode.
                new CommonCountryDialog(SignUpStep1.this, getActivity()).openDialog();
                break;

        }

    }

    /**
     * One character class of punctuation; any single occurrence in the username fails validation.
     * "John.Doe" is rejected for the '.', while "John Doe" passes because space is not in the
     * class.
     */
    Pattern regex = Pattern.compile("[$&+,:;=\\\\?@#|/'<>.^*()%!-]");

    /**
     * Checks run in a fixed order and the first failure shows a message, focuses that field and
     * returns false. The order is username punctuation, empty email, email against the
     * R.string.email_reg pattern, empty mobile, a '.' in mobile, then mobile length by country
     * code.
     */
    private boolean validationCheck() {
        String get_username = username.getText().toString().trim();
        String get_email = email.getText().toString().trim();


        // With an empty username, the empty text is matched against the email pattern, and a
        // failed match shows chkMsg1 and focuses the email field.
        if (get_username.length() == 0) {
            String emaill = getString(R.string.email_reg);
            Pattern pm = Pattern.compile(emaill);
            Matcher match = pm.matcher(get_username);
            boolean result = match.matches();

            if (!result) {
                CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg1));
                email.requestFocus();
                return false;
            }
        } else {
            if (regex.matcher(username.getText().toString()).find()) {
                CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg9));
                username.requestFocus();
                return false;
            }else if (get_email.length() == 0) {
                CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg2));
                email.requestFocus();
                return false;
            } else if (get_email.length() != 0) {

                String emaill = getString(R.string.email_reg);
                Pattern pm = Pattern.compile(emaill);
                Matcher match = pm.matcher(get_email);
                boolean result = match.matches();

                if (!result) {
                    CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg7));
                    email.requestFocus();
                    return false;
                }else if (mobile.getText().toString().length() == 0) {
                    CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg3));
                    mobile.requestFocus();
                    return false;
                }else if (mobile.getText().toString().trim().contains(".")) {
                    CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg8));
                    mobile.requestFocus();
                    return false;
                } else {

                    // "+91" needs exactly 10 digits, so 9 digits gives chkMsg8; any other code
                    // accepts 5 to 15, so "+44" with 11 digits passes.
                    if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                        if(mobile.getText().toString().trim().length() < 10 || mobile.getText().toString().trim().length() > 10){
                            CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg8));
                            mobile.requestFocus();
                            return false;
                        }
                    } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") ) {
                        if (mobile.getText().toString().trim().length() < 5 || mobile.getText().toString().trim().length() > 15) {
                            CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg8));
                            mobile.requestFocus();
                            return false;
                        }
                    } else if (passwrd.getText().toString().length() == 0) {
                        CommonUtilities.showSnackIcon(parent, getString(R.string.chkMsg4));
                        passwrd.requestFocus();
                        return false;
                    } else if (passwrd.getText().toString().length() < 6) {
                        passwrd.requestFocus();
                        CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void getCountryCode(String code) {
        // The chosen code is logged before it replaces the shown code.
        CommonUtilities._Log(CommonUtilities.logs.e, "getCountryCode ", "getCountryCode= "+code);
        countryCode.setText(code);
        // Clearing the number stops digits typed under the old code from carrying over; the next
        // keystroke applies the new code's length filter.
        mobile.setText("");
    }
}

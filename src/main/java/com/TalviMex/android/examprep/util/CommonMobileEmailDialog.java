/*
 * Runs a retrieve-password dialog in which the user chooses mobile or email, enters a value and
 * submits it to the server's forgot-password service. The mobile tab needs a country code, which
 * is picked through a CommonCountryDialog that reports back via getCountryCode. Text watchers keep
 * the submit button enabled only while the input has a plausible length. Submit validates again,
 * stores the chosen value and isd_code in fields, and executeQuery posts them. getWebResponse
 * later reads those same fields, records which mode was used in the TRACK_OTP_VALUE preference so
 * the next opening preselects it, and passes the value, code and user id to the callback.
 */
package com.TalviMex.android.examprep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

public class CommonMobileEmailDialog implements View.OnClickListener, CommonCountryDialog.CountryCodeCallBack, OnWebServiceResult {
    private final Context context;
    private final MobileEmailCallBack callbackListener;
    /**
     * Static, so the dialog and these layouts are shared by all instances; each
     * showDialogNewProcess call overwrites them with the newest dialog's views.
     */
    public static AlertDialog dialog;
    public static RelativeLayout relative_mobile, relative_email, relative_countryCode, dialog_parent;
    public LinearLayout linear_show_hide_mobile, linear_show_hide_email;
    ImageView mobile_icon, email_icon;
    TextView mobile_text, email_text, countryCode, text_autoVerify;
    EditText eText, entertext_dilog;
    private Button posButton;
    /**
     * Set on submit and read again when the server answers; for an email request it is emptied,
     * which getWebResponse uses to tell the two modes apart.
     */
    String isd_code = "";
    /**
     * The mobile number or email address last submitted; handed to the callback on success.
     */
    String value = "";

    /**
     * Implementers also receive onClick, because this interface extends View.OnClickListener.
     */
    public interface MobileEmailCallBack extends View.OnClickListener {
        public void getMobileEmailValue(String inputValue, String isdCode, String userId);
    }

    public CommonMobileEmailDialog(MobileEmailCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
    }

    /**
     * Views are looked up before any listener or helper runs, because showHideMobileEmail and
     * posBtnEnableDisable read these fields directly.
     */
    public void showDialogNewProcess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        final View dialogView = layoutInflaterAndroid.inflate(R.layout.dialogforgotpassword_new_process, null);
        TextView toolbar = dialogView.findViewById(R.id.toolbar);
        text_autoVerify = dialogView.findViewById(R.id.text_autoVerify);
        toolbar.setText(R.string.retrievePassword);


        dialog_parent = dialogView.findViewById(R.id.dialog_parent);

        /*****    Parent Relative Layout    *****/
        relative_mobile = dialogView.findViewById(R.id.relative_mobile);
        relative_email = dialogView.findViewById(R.id.relative_email);

        /***** Layout container having Parent RelativeLayout ****/
        linear_show_hide_mobile = dialogView.findViewById(R.id.linear_show_hide_mobile);
        linear_show_hide_email = dialogView.findViewById(R.id.linear_show_hide_email);

        /***** Accessing TextViews and ImageView Of RelativeLayout ****/
        mobile_icon = dialogView.findViewById(R.id.mobile_icon);
        mobile_text = dialogView.findViewById(R.id.mobile_text);
        email_icon = dialogView.findViewById(R.id.email_icon);
        email_text = dialogView.findViewById(R.id.email_text);


        /****    Submit button and its state resources  ****/
        posButton = dialogView.findViewById(R.id.dialog_pos_btn);
        posButton.setText(R.string.submit_button);
        // Submit starts disabled until a watcher sees valid-looking input.
        posBtnEnableDisable(0);


        //Country code picker
        relative_countryCode = dialogView.findViewById(R.id.relative_countryCode);
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        // Handled by onClick below, which opens the country picker.
        relative_countryCode.setOnClickListener(this);
        //Email field
        eText = dialogView.findViewById(R.id.eText);
        //Mobile number field
        entertext_dilog = dialogView.findViewById(R.id.entertext);


        // A stored 0 opens the mobile tab and any other value opens the email tab; getWebResponse
        // writes 0 after a successful mobile request and 1 after a successful email one.
        if(SharedPrefManager.getIntPrefVal(context, "TRACK_OTP_VALUE") == 0){
            showHideMobileEmail(0);
        }else{
            showHideMobileEmail(1);
        }

        //Change UI by setting mobile color to grey
        relative_email.setOnClickListener(view -> {
            // Acts only when the email tab is hidden, so tapping the tab that is already active
            // keeps the typed text; switching clears the mobile field and disables submit.
            if (!linear_show_hide_email.isShown()) {
                showHideMobileEmail(1);
                posBtnEnableDisable(0);
            }
        });


        //Change UI by setting mobile color to white
        relative_mobile.setOnClickListener(view -> {
            // Same guard for the mobile tab; switching clears the email field.
            if (!linear_show_hide_mobile.isShown()) {
                showHideMobileEmail(0);
                posBtnEnableDisable(0);
            }
        });


        //Enabling submit and limiting the mobile number length according to the country code
        entertext_dilog.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit only for exactly 10 characters under +91, or 5 to 15 characters
                // under any other code. For example, "+44" with "12345" enables it, while "1234"
                // does not.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10) {
                    posBtnEnableDisable(1);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") && (s.length() > 4 && s.length() <= 15)) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }

                // The length cap follows the current code: 10 for +91, 15 otherwise. It is set
                // after the change, so it limits later edits; getCountryCode clears the field
                // whenever the code changes, so the next keystroke applies the new cap.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(10);
                    entertext_dilog.setFilters(filterArray);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(15);
                    entertext_dilog.setFilters(filterArray);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtilities._Log(CommonUtilities.logs.e, "afterTextChanged ", "s " + s.length());

            }
        });

        eText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit; the email format is checked only on submit.
                if (s.length() > 0) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtilities._Log(CommonUtilities.logs.e, "afterTextChanged ", "s " + s.length());

            }
        });


        builder.setView(dialogView);

        dialog = builder.create();

        // Validates the visible tab, fills value and isd_code, then sends the request; each failed
        // check shows a snack and returns without calling executeQuery.
        posButton.setOnClickListener(view -> {
            checkHideKeyboard();
            // Read from the label, so the code the user last picked is the one sent with a mobile
            // number.
            isd_code = countryCode.getText().toString().trim();
            //Click invoked from Mobile Layout
            if (linear_show_hide_mobile.isShown()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "linear_show_hide_mobile " + linear_show_hide_mobile.isShown());
                if (entertext_dilog.getText().toString().trim().length() <= 0) {
                    CommonUtilities.showSnack(dialogView, "Please enter mobile number");
                    return;
                }
                //Checking data according to the country code selected by the user prior to validation

                if (isd_code.equalsIgnoreCase("+91")) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                    // Checks the trimmed number against the same rule as the watcher: exactly 10
                    // characters for +91.
                    if (entertext_dilog.getText().toString().trim().length() > 10 || entertext_dilog.getText().toString().trim().length() < 10) {
                        checkHideKeyboard();
                        CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        return;
                    }
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                    // For any other code, the trimmed number must be 5 to 15 characters long.
                    if (entertext_dilog.getText().toString().trim().length() < 5 || entertext_dilog.getText().toString().trim().length() > 15) {
                        checkHideKeyboard();
                        CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        return;
                    }

                }
                value = entertext_dilog.getText().toString().trim();


            }
            //Click invoked from Email Layout
            if (linear_show_hide_email.isShown()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "linear_show_hide_email " + linear_show_hide_email.isShown());
                if (eText.getText().toString().trim().length() <= 0) {
                    CommonUtilities.showSnack(dialogView, "Please enter email address");
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(eText.getText().toString().trim()).matches()) {
                    CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email address");
                    return;
                }
                value = eText.getText().toString().trim();
                // An email request carries no country code; the empty value also marks the request
                // as email for getWebResponse.
                isd_code = "";

            }

            executeQuery(value, isd_code);
        });

        //Setting Typeface to Views
        CommonUtilities.setTypeface(context, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, mobile_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(context, email_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(context, countryCode, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, entertext_dilog, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, eText, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, posButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Runs once the dialog appears: on API 21 and later the content is revealed with a growing
        // circle, and circular reveal requires API 21, so older versions skip it.
        dialog.setOnShowListener(dialogInterface -> {
            if (Build.VERSION.SDK_INT < 21) {
                dialog.show();
            } else {
                revealShow(dialogView, true, null);
            }
        });
        dialog.show();
    }


    /***
     * Switching between mobile and email Linearlayout State Management
     *
     * @param position, position integer value 0 for mobile state or else email state
     */
    private void showHideMobileEmail(int position) {

        // The active tab turns green with a white icon and text, while the other tab turns grey
        // with dark text.
        if (position == 0) {
            linear_show_hide_mobile.setVisibility(View.VISIBLE);
            linear_show_hide_email.setVisibility(View.GONE);
            mobile_icon.setImageResource(R.drawable.mobile_white);
            mobile_text.setTextColor(ContextCompat.getColor(context, R.color.white));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));
            email_icon.setImageResource(R.drawable.email_black);
            email_text.setTextColor(ContextCompat.getColor(context, R.color.col444));
            relative_email.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            // Clearing the hidden field means a switch never submits the other tab's old input.
            eText.setText("");

        } else {
            linear_show_hide_email.setVisibility(View.VISIBLE);
            linear_show_hide_mobile.setVisibility(View.GONE);
            email_icon.setImageResource(R.drawable.email_white);
            email_text.setTextColor(ContextCompat.getColor(context, R.color.white));
            relative_email.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));
            mobile_icon.setImageResource(R.drawable.mobile_black);
            mobile_text.setTextColor(ContextCompat.getColor(context, R.color.col444));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            entertext_dilog.setText("");

        }
    }


    /***
     * State Management OF Submit button
     *
     * @param position:Position integer which shows enable or disable states
     */
    private void posBtnEnableDisable(int position) {
        // 0 disables the button with a grey background and black text; any other value enables it
        // with the submit drawable and white text.
        if (position == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

    }

    /***
     * Hides Keyboard IF shown
     */
    private void checkHideKeyboard() {
        // Casts context to Activity, so this dialog must be built with an Activity context; any
        // other context throws ClassCastException here.
        CommonUtilities.hideKeyboard((Activity) context);

    }


    /***
     * Mobile countryCode Switching
     *
     * @param v:View being clicked
     */
    @Override
    public void onClick(View v) {
        // Only the country code row is handled. Each tap builds a new CommonCountryDialog, which
        // reads countries.json again, with this object as its callback.
        switch (v.getId()) {

            case R.id.relative_countryCode:
                CommonCountryDialog dialogData = new CommonCountryDialog(this, context);
                dialogData.openDialog();
                break;
            default:
                break;
        }
    }

    /***
     * Mobile Country Code
     *
     * @param countryCode, Code Mobile countryCode selected By User from dialog
     */

    @Override
    public void getCountryCode(String countryCode) {
        CommonUtilities._Log(CommonUtilities.logs.e, "MobileEmailCallBack ", "getCountryCode= " + countryCode);
        // Sets the label that the watchers and submit read as the current code.
        this.countryCode.setText(countryCode);
        //After switching Country codes Resetting both the mobile and email field and actions
        entertext_dilog.setText("");
        eText.setText("");
        posBtnEnableDisable(0);

    }

    /***
     *Web service Call Back
     *
     * @param webResponse:Service Response in String Format
     * @param eCall: Service Type Enum Value
     */

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE eCall) {
        // Hides the loader that executeQuery showed before any outcome is handled.
        CommonUtilities.hideLoading();
        try {
            // An empty response or the text "problem" is reported as a connection problem;
            // responses for other service types are ignored.
            if (!webResponse.isEmpty() && !webResponse.equalsIgnoreCase("problem")) {
                if (eCall == CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD) {
                    if (dialog != null && dialog.isShowing()) {
                        CommonUtilities.hideLoading();
                    }

                    try {
                        JSONObject response = new JSONObject(webResponse);
                        if (response.getInt("success") == 1) {
                            // A non-empty isd_code means a mobile request and is stored as 0; an
                            // email request is stored as 1, so showDialogNewProcess reopens on the
                            // same tab.
                            if(!isd_code.equalsIgnoreCase("")){
                                SharedPrefManager.setIntPrefVal(context,"TRACK_OTP_VALUE",0);
                            }else{
                                SharedPrefManager.setIntPrefVal(context,"TRACK_OTP_VALUE",1);
                            }
                            // If "user_id" is missing, getInt throws, the callback is skipped, and
                            // a snack asks to try again. This handler never dismisses the dialog.
                            callbackListener.getMobileEmailValue(value, isd_code, "" + response.getInt("user_id"));

                        } else {

                            // When success is not 1, the server's "message" text is shown and the
                            // dialog stays open for another try.
                            CommonUtilities.showSnackIcon(dialog_parent, response.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "CommonMobileEmailDialog ", "Exception= " + e);
                        CommonUtilities.showSnackIcon(dialog_parent, "Something went wrong. Please try again.");
                    }
                    // The keyboard is hidden after every forgot-password answer, whether it parsed
                    // or failed.
                    checkHideKeyboard();


                }

            } else {
                CommonUtilities.showSnackIcon(dialog_parent, "Please check your internet connection.");
            }
        } catch (Exception e) {
            // Any exception escaping the inner block, such as one from a null webResponse, is only
            // printed, and no message is shown.
            e.printStackTrace();
        }

    }


    /***
     * Creates Slide Show Animation.
     *
     * @param mView,  View Parent View to be circularly revealed
     * @param show,  boolean Represents show or not
     * @param dialog:Dialog Dialog Box to be dismissed if boolean is false
     */
    @SuppressLint("NewApi")
    public void revealShow(View mView, boolean show, final AlertDialog dialog) {
        // Expects a view with id reveal inside mView.
        final View view = mView.findViewById(R.id.reveal);
        int width = view.getWidth();
        int height = view.getHeight();
        // Half the diagonal, the distance from the centre to a corner, so the circle covers the
        // whole view; for example, 400 by 300 gives sqrt(40000 + 22500) = 250.
        float maxRadius = (float) Math.sqrt(width * width / 4f + height * height / 4f);
        if (show) {
            // Grows from radius 0 at the centre; the view is made visible before the animation
            // starts so the reveal is drawn.
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, width / 2, height / 2, 0, maxRadius);
            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {

            // Shrinks from the full radius to 0; only when the animation ends is the passed dialog
            // dismissed and the view hidden, so dialog must be non-null on this path.
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, width / 2, height / 2, maxRadius, 0);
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

    /**
     * Posts username and isd_code as form fields to the forgot-password service on the app's
     * domain. CallAddr reports the answer to getWebResponse with FORGOT_PASSWORD, because this
     * object is passed as the listener.
     */
    public void executeQuery(String username, String isdcode) {

        checkHideKeyboard();
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            final FormBody.Builder postData;
            postData = new FormBody.Builder();
            // For a mobile request, username is the number alone; the code goes in isd_code, which
            // is empty for email.
            postData.add("username", username);
            postData.add("isd_code", isdcode);
            new CallAddr(context,
                    CommonUtilities.getDomainOneUrl(context) + "/app/common_services/module_forgot_password.php/forgot_password",
                    postData,
                    CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD,
                    this).execute();
            // The loader shown here is hidden in getWebResponse.
            CommonUtilities.showLoading(context, null, false);
        } else {
            // Without a connection no request is made, and submit can be pressed again.
            CommonUtilities.showSnackIcon(dialog_parent, "Please check your internet connection.");
        }
    }

}

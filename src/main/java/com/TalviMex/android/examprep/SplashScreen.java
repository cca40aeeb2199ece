/*
 * Runs the launch screen: once online, it asks a common-URL service for domain settings and the
 * latest version code, then either offers an app update or saves the domains and routes the user.
 * Control runs from onCreate through proceedAfterPermission and init to getDomainUrls, whose
 * COMMON_URL reply reaches getWebResponse and then startProcessing. startProcessing opens Sliders
 * on first run, opens LoginSignup after two seconds, or calls checkLogin, whose LOGIN_SERVICE
 * reply stores profile and category preferences and opens SignUp3, Dashboard or SelectMainCat.
 * State is shared through SharedPrefManager keys and through fields such as params and the
 * promotion and maintenance values. Offline moments lead to a retry prompt that re-runs init or
 * checkLogin.
 */
package com.TalviMex.android.examprep;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.classes.SelectMainCat;
import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the OnWebServiceResult listener, so CallAddr hands both the COMMON_URL and LOGIN_SERVICE
 * replies back to getWebResponse, where the SERVICE_TYPE picks the branch.
 */
public class SplashScreen extends AppCompatActivity implements OnWebServiceResult {
    private static final int REQUEST_PERMISSION_SETTING = 104;
    /**
     * Promotion link from the login reply, forwarded to Dashboard as an extra; reset to empty when
     * the reply has no show_promotional key.
     */
    String promotional_link = "";
    int latestVersion;
    /**
     * Set true when the update button opens the store; onResume then runs init once and clears it,
     * so coming back from the store repeats the version check.
     */
    boolean playStore = false;

    /**
     * Image and maintenance texts come from the login reply and go to Dashboard as extras; the
     * maintenance texts are reset to empty when show_maintenance is absent.
     */
    String promotion_image = "", maintenance_message = "", maintenance_title = "";
    private int savedVersionNumber;
    private int currentVersionNumber;
    String currentVersionName = "";
    Context context;
    /**
     * Becomes 1 only when show_promotional equals 1, otherwise 0.
     */
    int promotion;

    private String promotion_title = "";
    private String token;
    private String userNameString = "";
    private String passwordString = "";
    /**
     * Becomes 1 only when show_maintenance equals 1, otherwise 0.
     */
    int maintenance;
    /**
     * Update dialog built in updateApp; both button listeners dismiss it before moving on.
     */
    AlertDialog dialog;
    Button posButton, negButton;
    DBHelper dbHelper;
    /**
     * Root splash view, used as the anchor for snackbars and retry prompts, so it must be found
     * before any network check.
     */
    View v;
    /**
     * Rebuilt by each request and also passed to sendErrorReport, so a report carries the form
     * body of whichever request was built last.
     */
    private FormBody.Builder params;
    Handler handler;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // offers a retry when a no-connection broadcast arrives
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively with the same string that onResume uses as
            // the filter, and a match shows a retry that re-runs init.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.noNetworkRetry(v, view -> init());
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        Log.e("sdfsdfsdfesf", "adkjfajksdfhkjad");
        // Must be set before the preference reads below, which use context.
        context = this;
        v = findViewById(R.id.splash);
        dbHelper = CommonUtilities.getDBObject(SplashScreen.this);
        // A friend's referral link (.../signup?refer=CODE) that opened the app: sign-up sends its code as refer_id.
        Uri link = getIntent().getData();
        // Uri.getQueryParameter decodes the value and returns the first one if refer repeats; a
        // link without refer leaves any earlier id value unchanged.
        if (link != null && link.getQueryParameter("refer") != null)
            SharedPrefManager.setPrefVal(context, "id", link.getQueryParameter("refer"));

        CommonUtilities._Log(CommonUtilities.logs.e, "FCM Token", "fcm=" + SharedPrefManager.getPrefVal(SplashScreen.this, "gcmToken"));
        CommonUtilities._Log(CommonUtilities.logs.e, "deviceID ", "" + CommonUtilities.deviceID(context));


        // setStatusBarColor exists only from API 21, so older devices skip the whole colouring
        // block.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = SplashScreen.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(SplashScreen.this, R.color.colorPrimaryDark));
        }


        if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {
            try{
                currentVersionName = CommonUtilities.getPackageInfo(context).versionName;

                // The token is read only when Play services is available and user_id is non-null,
                // but proceedAfterPermission runs whatever checkPlayServices returns, even after
                // it shows a dialog or finishes the activity.
                if(checkPlayServices()) {
                    if (SharedPrefManager.getPrefVal(context, "user_id") != null){
                        token = SharedPrefManager.getPrefVal(SplashScreen.this, "gcmToken");
                    }
                }
                proceedAfterPermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline at launch: the retry button calls init, which checks the connection again.
            CommonUtilities.noNetworkRetry(v, view -> init());
        }
    }



    /**
     * Posts platform=android to the common_url service on domain two; the reply reaches
     * getWebResponse through this listener tagged COMMON_URL.
     */
    private void getDomainUrls() {
        params = new FormBody.Builder();
        params.add("platform", "android");
        new CallAddr(this, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/module_common_services.php/common_url", params, CommonUtilities.SERVICE_TYPE.COMMON_URL, SplashScreen.this).execute();

    }

    private void init() {
        // Offline: shows the retry prompt, whose button calls init again.
        if (!NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
            CommonUtilities.noNetworkRetry(v, view -> init());
        else {
            handler = new Handler();
            CommonUtilities._Log(CommonUtilities.logs.e, "init ", " calling" + currentVersionNumber + savedVersionNumber);

            // Re-checks the connection; if it dropped in between, init runs again and lands on the
            // retry prompt.
            if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
                getDomainUrls();
            else init();
        }
    }

    // read version info, then check login or launch sliders
    public void startProcessing() {

        currentVersionNumber = CommonUtilities.getAppVersion(context);
        savedVersionNumber = SharedPrefManager.getIntPrefVal(context, "version_key");
        // First launch, when login_first_tym is not yet true: the flag is set, font 2 stored and
        // Sliders opened at once, without the two-second delay.
        if (!SharedPrefManager.getBooleanPrefVal(context, "login_first_tym")) {

            SharedPrefManager.setBooleanPrefVal(context, "login_first_tym", true);

            SharedPrefManager.setIntPrefVal(context, "selected_font", 2);

            Intent i = new Intent(SplashScreen.this, Sliders.class);
            startActivity(i);
            finish();
        } else if (SharedPrefManager.getPrefVal(context, "mobile_verification").equalsIgnoreCase("1")) {
            if (SharedPrefManager.getPrefVal(context, "user_id").equals(""))
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    startActivity(new Intent(SplashScreen.this, LoginSignup.class));
                    finish();
                }, 2000);
            else
                checkLogin();
        } else
            //show intro screen for 2sec and then open login
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startActivity(new Intent(SplashScreen.this, LoginSignup.class));
                finish();
            }, 2000);
    }



    //call login webservice to check login data
    private void checkLogin() {
        // Re-reads the saved credentials and token, so a retry via noNetworkRetry always sends the
        // current preference values.
        token = SharedPrefManager.getPrefVal(context, "gcmToken");
        CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "token=" + token);
        userNameString = SharedPrefManager.getPrefVal(context, "user_name");
        passwordString = SharedPrefManager.getPrefVal(context, "password");
        CommonUtilities._Log(CommonUtilities.logs.e, "PASS", "username  " + userNameString);

        params = new FormBody.Builder();
        params.add("user_name", userNameString);
        params.add("password", passwordString);
        params.add("regId", token);

        // Sends user_name, password and regId to the login service on domain one; the reply comes
        // back tagged LOGIN_SERVICE.
        CallAddr callAddr = new CallAddr(SplashScreen.this, CommonUtilities.getDomainOneUrl(SplashScreen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/login", params, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);
        if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
            callAddr.execute();

        else
            CommonUtilities.noNetworkRetry(v, view -> checkLogin());
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        // A reply that arrives after a route already called finish is ignored, so the user is not
        // navigated twice.
        if (SplashScreen.this.isFinishing())
            return;
        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL splash", "here " + result);

        // An empty reply only shows a snackbar; no route is taken and the splash stays.
        if (result.isEmpty())
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
        else switch (service_type) {


            case COMMON_URL:
                try {
                    JSONObject object = new JSONObject(result);
                    // success 0 shows the server message in a dialog and stops there.
                    if (object.getInt("success") == 0)
                        CommonUtilities.showDialog(SplashScreen.this, "", object.getString("message"));
                    else {
                        // A missing version_code falls back to the installed version, so the
                        // comparison below is false and no update is offered.
                        latestVersion = object.has("version_code") ? object.getInt("version_code") : CommonUtilities.getAppVersion(this);

                        int versionCode = CommonUtilities.getAppVersion(SplashScreen.this);

                        // Example: version_code 15 against installed 14 opens updateApp, and the
                        // domains are neither saved nor is startProcessing called.
                        if (latestVersion > versionCode) {
                            updateApp();
                        } else {
                            // getString throws when a domain key is missing; the catch below then
                            // reports the error and no route is taken.
                            SharedPrefManager.setPrefVal(context, "country", object.getString("country"));
                            SharedPrefManager.setPrefVal(context, "domain1", object.getString("domain1"));
                            SharedPrefManager.setPrefVal(context, "domain2", object.getString("domain2"));
                            SharedPrefManager.setPrefVal(context, "domain3", object.getString("domain3"));
                            SharedPrefManager.setPrefVal(context, "domain4", object.getString("domain4"));
                            SharedPrefManager.setPrefVal(context, "mathmlUrl", object.has("mathmlUrl") ? object.getString("mathmlUrl") : CommonUtilities.getDomainTwoUrl(SplashScreen.this) + "/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                            SharedPrefManager.setPrefVal(context, "wallet_link", object.has("wallet_link") ? object.getString("wallet_link") : CommonUtilities.getDomainTwoUrl(SplashScreen.this) + "/mobile/wallet_new.php?hideheader=hide&page=wallet");

                            CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ", "here" + result + " domain1 ");
                            startProcessing();
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are sent to sendErrorReport with the last built params and
                    // the raw reply.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(SplashScreen.this, service_type, params, result, e);
                }
                break;

            case LOGIN_SERVICE:
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("success") == 0)
                        if (!object.getString("message").contains("Invalid username/password") && !object.getString("message").contains("Invalid Argument"))
                            CommonUtilities.showDialog(SplashScreen.this, "", object.getString("message"));
                        else {
                            Intent intent = new Intent(SplashScreen.this, LoginSignup.class);
                            startActivity(intent);
                            finish();
                        }
                    else {
                        // Only module_type 1 stores data and routes; 2 just shows a toast and any
                        // other value leaves the splash on screen.
                        if (object.getString("module_type").equalsIgnoreCase("1")) {
                            if (object.has("user_id")) {
                                // Both cms_id and beta_id receive the same user_id value.
                                SharedPrefManager.setPrefVal(SplashScreen.this, "cms_id", object.getString("user_id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "beta_id", object.getString("user_id"));
                            }
                            if (object.has("show_maintenance")) {
                                if (object.getInt("show_maintenance") == 1)
                                    maintenance = 1;
                                else
                                    maintenance = 0;

                                // When show_maintenance is present but the message or title key is
                                // not, those fields keep their current values.
                                if (object.has("maintenance_message"))
                                    maintenance_message = object.getString("maintenance_message");
                                if (object.has("maintenance_title"))
                                    maintenance_title = object.getString("maintenance_title");
                            } else {
                                maintenance = 0;
                                maintenance_message = "";
                                maintenance_title = "";
                            }

                            // currency_type defaults to 1 when absent.
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "currency_type", object.has("currency_type") ? object.getInt("currency_type") : 1);

                            // isStateDialogShow is true only for city equal to 1 and is left
                            // unchanged when the key is absent.
                            if (object.has("city"))
                                SharedPrefManager.setBooleanPrefVal(SplashScreen.this, "isStateDialogShow", object.getInt("city") == 1);

                            // isBannerShow is 1 or 0 from state and is left unchanged when state
                            // is absent.
                            if (object.has("state")) {
                                if (object.getInt("state") == 1)
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "isBannerShow", 1);
                                else
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "isBannerShow", 0);
                            }

                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "run_check", object.has("run_check") ? object.getInt("run_check") : 0);

                            SharedPrefManager.setPrefVal(SplashScreen.this, "valid_internal_pass", object.has("valid_internal_pass") ? object.getString("valid_internal_pass") : "");

                            if (object.has("show_promotional")) {
                                if (object.getInt("show_promotional") == 1)
                                    promotion = 1;
                                else
                                    promotion = 0;

                                // When show_promotional is present, promotion_link and
                                // promotion_image are required; getString throws if either is
                                // missing.
                                promotional_link = object.getString("promotion_link");
                                promotion_image = object.getString("promotion_image");

                                if (object.has("promotion_title"))
                                    promotion_title = object.getString("promotion_title");
                            } else {
                                promotional_link = "";
                                promotion = 0;
                                promotion_image = "";
                                promotion_title = "";
                            }
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_profile_img", object.getString("profile_pic"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "name_of_user", object.getString("name"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "email", object.getString("email"));
                            // user_name is overwritten with the email, so the next checkLogin
                            // sends the email as the user name.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_name", object.getString("email"));
                            String number = object.getString("phone");
                            // A phone of "0" or empty is stored as an empty mobile number.
                            if (number.equalsIgnoreCase("0") || number.equalsIgnoreCase(""))
                                SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_num", "");
                            else
                                SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_num", number);
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "jsoncount_for_db", object.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "update_cats_in_db", object.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "show_refer", object.getInt("show_refer"));

                            SharedPrefManager.setPrefVal(SplashScreen.this, "image", object.getString("image"));
                            SharedPrefManager.setPrefVal(SplashScreen.this, "description", object.getString("description"));
                            // The whole categories array is saved as a JSON string; the loop then
                            // copies only entries 0 and 1 into the cat1 and cat2 keys, and later
                            // entries live only in user_cat_arr.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "user_cat_arr", object.getJSONArray("categories").toString());
                            JSONArray array = object.getJSONArray("categories");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                if (i == 0) {
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_id", jsonObj.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_name", jsonObj.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat1_show_gk", jsonObj.getInt("cat_show_gk"));
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat1_show_exam_notification", jsonObj.getInt("cat_show_alert"));
                                    // A missing class_name is stored as "na".
                                    if (jsonObj.has("class_name"))
                                        SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_class_id", jsonObj.getString("class_name"));
                                    else
                                        SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_class_id", "na");
                                }
                                if (i == 1) {
                                    // A blank cat_id keeps the previous cat2_id, while cat2_name
                                    // and the flags below are still overwritten.
                                    if (!jsonObj.getString("cat_id").equals(""))
                                        SharedPrefManager.setPrefVal(SplashScreen.this, "cat2_id", jsonObj.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "cat2_name", jsonObj.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat2_show_gk", jsonObj.getInt("cat_show_gk"));
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat2_show_exam_notification", jsonObj.getInt("cat_show_alert"));
                                    if (jsonObj.has("class_name"))
                                        SharedPrefManager.setPrefVal(SplashScreen.this, "cat2_class_id", jsonObj.getString("class_name"));
                                    else
                                        SharedPrefManager.setPrefVal(SplashScreen.this, "cat2_class_id", "na");
                                }

                            }
                            // mobile_verification 0 sends the user to SignUp3 without marking the
                            // preference.
                            if (object.getInt("mobile_verification") == 0) {
                                Intent intent = new Intent(SplashScreen.this, SignUp3.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Marks the account verified, so the next launch takes the
                                // checkLogin path in startProcessing.
                                SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_verification", "1");


                                // Example: an empty categories array opens SelectMainCat, whose
                                // extras name the cat1 preference keys to fill; one or more
                                // categories open Dashboard.
                                if (array.length() != 0) {
                                    Intent intent = new Intent(SplashScreen.this, Dashboard.class);
                                    // first_time is true when show_refer, stored just above from
                                    // this reply, equals 1.
                                    intent.putExtra("first_time", SharedPrefManager.getIntPrefVal(context, "show_refer") == 1);
                                    intent.putExtra("promotion", promotion);
                                    intent.putExtra("promotional_link", promotional_link);
                                    intent.putExtra("promotion_image", promotion_image);
                                    intent.putExtra("promotion_title", promotion_title);
                                    intent.putExtra("maintenance", maintenance);
                                    intent.putExtra("maintenance_message", maintenance_message);
                                    intent.putExtra("maintenance_title", maintenance_title);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(SplashScreen.this, SelectMainCat.class);
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (object.getString("module_type").equalsIgnoreCase("2"))
                            Toast.makeText(SplashScreen.this, "Older my coach code", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(SplashScreen.this, service_type, params, result, e);
                }
                break;
        }
    }

    /**
     * Returns true only for SUCCESS; a resolvable error shows the Play services dialog, any other
     * error shows a toast and finishes the activity, and both failure cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {

                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Google Play Services not installed!",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // active only while the screen is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

        // Runs only after the update button opened the store, and the flag is cleared so later
        // resumes do not repeat init.
        if (playStore) {
            init();
            playStore = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the call is wrapped.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable update dialog, so the user must choose update or later.
     */
    private void updateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
        View view = LayoutInflater.from(SplashScreen.this).inflate(R.layout.update_dialog, null);
        posButton = view.findViewById(R.id.update);
        negButton = view.findViewById(R.id.later);

        CommonUtilities.setTypeface(SplashScreen.this, (TextView) view.findViewById(R.id.update_txt), CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
        CommonUtilities.setTypeface(SplashScreen.this, posButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(SplashScreen.this, negButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        posButton.setOnClickListener(v -> {
            // Online: the market URI is tried first and the web store page is used when no app
            // handles it; playStore is then set so onResume repeats init on return.
            if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    CommonUtilities._Log(CommonUtilities.logs.e, "reached", "market://details?id=" + appPackageName);


                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                playStore = true;
                dialog.dismiss();
            } else {
                // Offline: the dialog closes and init shows the retry prompt.
                dialog.dismiss();
                init();
            }

        });
        // Later re-runs init, which repeats the common URL request, so if the server still reports
        // a higher version the same dialog appears again.
        negButton.setOnClickListener(view1 -> {
            dialog.dismiss();
            init();
        });


        // Shows the dialog only if it is not already showing, so it is never shown twice.
        if (dialog != null)
            if (!dialog.isShowing())
                dialog.show();
    }


    /**
     * Logs the request code and starts the network flow through init.
     */
    private void proceedAfterPermission() {
        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + REQUEST_PERMISSION_SETTING);
        init();
    }

    /**
     * Both a granted and a refused result end in init; the granted path goes through
     * proceedAfterPermission, which also logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission();
        } else {
            init();
        }
    }

}

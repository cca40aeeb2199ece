/*
 * Splash activity that checks the network, asks for storage read access, then fetches the server
 * domain list and decides where to send the user. Whether the permission is granted or denied, the
 * flow continues into init. There, an empty saved user_id leads to LoginSignup2 after two seconds.
 * A saved user_id with rows in the local user table replays the stored credentials against the
 * login service. Both network calls go through CallAddr and come back to getWebResponse, which
 * switches on the service type. The domain reply stores four domain preferences, and the login
 * reply copies profile, category and flag values into shared preferences before starting RunCheck.
 * The promotion and maintenance fields are shared state filled by the login branch and read only
 * when that next intent is built. A broadcast receiver, registered from onResume to onPause,
 * offers a retry of init when a no-network broadcast arrives.
 */
package com.TalviMex.android.examprep.runcheck;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen2 extends AppCompatActivity implements OnWebServiceResult
{
    /**
     * Root splash view, used as the anchor for every snackbar and no-network retry prompt in this
     * class.
     */
    View v;
    DBHelper dbHelper;
    /**
     * Each flag is 0 or 1, set only while parsing a login reply and passed on to RunCheck as
     * intent extras.
     */
    int promotion, maintenance;
    /**
     * These start empty, so RunCheck receives "" for any of them that the login reply leaves
     * unset.
     */
    String promotional_link = "", promotion_image = "", maintenance_message = "", promotion_title = "", maintenance_title = "";
    public int currentVersionNumber;
    public int savedVersionNumber;
    String token;
    /**
     * Both requests share this field. Each request replaces the builder, and the error reports in
     * getWebResponse send whichever builder was set last.
     */
    private FormBody.Builder params;
    Handler handler;
    public Context context;
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult logs the code it gets
     * back but does not branch on it.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    private static final int REQUEST_PERMISSION_SETTING = 104;
    /**
     * Holds a single permission, and only index 0 is ever checked.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Filled from preferences in checkLogin just before they are posted as form fields.
     */
    public String userNameString = "";
    public String passwordString = "";

    /**
     * Sets the layout and status bar colour. When online, it either asks for the storage
     * permission and continues in onRequestPermissionsResult, or goes straight to init through
     * proceedAfterPermission. When offline, it shows a retry that calls init directly, so that
     * path skips the permission request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);
        Log.e("ajdfhkajdhfas", "adkjfajksdfhkjad");

        context = this;

        v = findViewById(R.id.splash);
        dbHelper = CommonUtilities.getDBObject(SplashScreen2.this);

        Log.e("deviceID ", CommonUtilities.deviceID(this) + "");

        // setStatusBarColor and the system-bar background flag exist only from API 21, so older
        // devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = this.getWindow();
            // The translucent flag must be cleared and the draw flag set, or the colour set on the
            // next line has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            try
            {
                // Index 0 is the only entry in permissionsRequired.
                if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED)
                {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "if aa gyi");
                    // The answer arrives later in onRequestPermissionsResult with code 103. init
                    // is not called here, so the flow waits for the user's choice.
                    ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                }
                else
                {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "else aa gyi");
                    proceedAfterPermission();
                }
            }
            catch (Exception e)
            {

            }

        }
        else
        {
            // The retry callback calls init, which checks connectivity again and shows this same
            // prompt again while still offline.
            CommonUtilities.noNetworkRetry(v, view -> init());
        }
    }

    /**
     * Posts an empty form to the common_url service on the second domain. The reply is handled
     * under COMMON_URL in getWebResponse, where it only updates the stored domains and never
     * navigates.
     */
    private void getDomainUrls()
    {
        // Replaces any earlier builder in the shared params field.
        params = new FormBody.Builder();
        CallAddr callAddr = new CallAddr(SplashScreen2.this, CommonUtilities.getDomainTwoUrl(context) + "/app/common_services/module_common_services.php/common_url", params, CommonUtilities.SERVICE_TYPE.COMMON_URL, this);
        callAddr.execute();
    }

    /**
     * Entry point after the permission step and for every retry. Offline, it shows the retry
     * prompt. Online, it starts the domain request and then picks the login path from the saved
     * user_id.
     */
    private void init()
    {
        if (!NetworkStatus.getInstance(SplashScreen2.this).isConnectedToInternet())
        {
            CommonUtilities.noNetworkRetry(v, view -> init());
        }
        else
        {
            handler = new Handler();
            // Both version numbers are read here and written to the log line below.
            currentVersionNumber = CommonUtilities.getPackageInfo(SplashScreen2.this).versionCode;
            savedVersionNumber = SharedPrefManager.getIntPrefVal(SplashScreen2.this, "version_key");
            CommonUtilities._Log(CommonUtilities.logs.e, "init ", " calling" + currentVersionNumber + " " + savedVersionNumber);

            if (NetworkStatus.getInstance(SplashScreen2.this).isConnectedToInternet())
            {
                // Fired before the branch below and independently of it. The splash does not wait
                // for this reply before navigating or starting the login request.
                getDomainUrls();
                // An empty saved user_id means there is no session to restore, so the login screen
                // opens without any server call.
                if (SharedPrefManager.getPrefVal(SplashScreen2.this, "user_id").equals(""))
                {
                    // Waits 2000 ms so the splash stays visible. finish removes the splash from
                    // the back stack, so pressing back from the login screen does not return here.
                    new Handler().postDelayed(() -> { startActivity(new Intent(SplashScreen2.this, LoginSignup2.class)); finish(); }, 2000);
                }
                else
                {
                    checkLogin();
                }
            }
            else
            {
                init();
            }
        }
    }

    /**
     * Sends a login request only when the local user_detail table has at least one row. When the
     * count is zero, the method returns without a request, so no login reply reaches
     * getWebResponse from this path.
     */
    private void checkLogin()
    {
        if (dbHelper.getFullCount("user_detail", null) > 0)
        {
            // The stored gcmToken is sent as the regId field next to the saved user name and
            // password.
            token = SharedPrefManager.getPrefVal(SplashScreen2.this, "gcmToken");
            userNameString = SharedPrefManager.getPrefVal(SplashScreen2.this, "user_name");
            passwordString = SharedPrefManager.getPrefVal(SplashScreen2.this, "password");

            // A fresh builder, so no fields from the domain request leak into the login form.
            params = new FormBody.Builder();
            params.add("user_name", userNameString);
            params.add("password", passwordString);
            params.add("regId", token);

            CallAddr callAddr = new CallAddr(SplashScreen2.this, CommonUtilities.getDomainOneUrl(SplashScreen2.this) + "/app/exam_prep_app_upgraded/exam_prep.php/login", params, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);
            // Connectivity is checked again between building and executing. The retry reruns all
            // of checkLogin, so the table count and preferences are read again on each attempt.
            if (NetworkStatus.getInstance(SplashScreen2.this).isConnectedToInternet())
            {
                callAddr.execute();
            }
            else
            {
                CommonUtilities.noNetworkRetry(v, view -> checkLogin());
            }
        }
    }

    /**
     * Single callback for both requests, told apart by serviceType. The loading indicator is
     * hidden first so it never outlives a reply, even one that is then ignored.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType)
    {
        CommonUtilities.hideLoading();

        // A reply arriving while the activity is closing is dropped, so no dialog or navigation
        // starts on a finishing activity.
        if (isFinishing())
            return;

        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL splash", "here " + result);
        JSONObject jObj;
        JSONArray jArr;
        // An empty result counts as a failure for either service. It only shows a snackbar with no
        // retry, and the splash stays on screen.
        if (result.isEmpty())
        {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
        }
        else
        {
            switch (serviceType)
            {
                // Login reply. success 0 means rejected credentials or another server message. Any
                // other value is parsed as a profile by module_type.
                case LOGIN_SERVICE:
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.getInt("success");
                        if (success == 0)
                        {
                            // Only messages containing either phrase get a dialog whose button
                            // leads back to the login screen. Any other message gets a plain
                            // dialog, and the splash stays.
                            if (jsonObject.getString("message").contains("Invalid username/password") || jsonObject.getString("message").contains("Invalid Argument"))
                            {
                                CommonUtilities.showDialog(SplashScreen2.this, "", jsonObject.getString("message"), new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The dialog is dismissed before the activity finishes so
                                        // it is not left attached to a closed window.
                                        CommonUtilities.dialog.dismiss();

                                        startActivity(new Intent(SplashScreen2.this, LoginSignup2.class));
                                        finish();
                                    }
                                }, 1, 0);
                            }
                            else
                            {
                                CommonUtilities.showDialog(SplashScreen2.this, "", jsonObject.getString("message"));
                            }
                        }
                        else
                        {

                            // module_type is compared as a string, ignoring case. A value other
                            // than "1" or "2" matches neither branch, so nothing is stored and no
                            // screen opens.
                            if (jsonObject.getString("module_type").equalsIgnoreCase("1"))
                            {

                                if (jsonObject.has("user_id"))
                                {
                                    // In this module, the cms_id preference is taken from the
                                    // reply's user_id.
                                    SharedPrefManager.setPrefVal(SplashScreen2.this, "cms_id", jsonObject.getString("user_id"));
                                }

                                if (jsonObject.has("beta_id"))
                                {
                                    SharedPrefManager.setPrefVal(SplashScreen2.this, "beta_id", jsonObject.getString("user_id"));
                                }

                                // A present show_maintenance sets the flag to 1 only for exactly
                                // 1; for example, 2 gives 0. The message and title keep their
                                // earlier values when their keys are missing. An absent
                                // show_maintenance resets all three.
                                if (jsonObject.has("show_maintenance"))
                                {
                                    if (jsonObject.getInt("show_maintenance") == 1)
                                        maintenance = 1;
                                    else
                                        maintenance = 0;

                                    if (jsonObject.has("maintenance_message"))
                                    {
                                        maintenance_message = jsonObject.getString("maintenance_message");
                                    }

                                    if (jsonObject.has("maintenance_title"))
                                    {
                                        maintenance_title = jsonObject.getString("maintenance_title");
                                    }
                                }
                                else
                                {
                                    maintenance = 0;
                                    maintenance_message = "";
                                    maintenance_title = "";
                                }

                                // Once show_promotional is present, promotion_link and
                                // promotion_image are required. A missing one makes getString
                                // throw, which lands in the outer catch, so nothing after it is
                                // saved and no screen opens.
                                if (jsonObject.has("show_promotional"))
                                {
                                    if (jsonObject.getInt("show_promotional") == 1)
                                        promotion = 1;
                                    else
                                        promotion = 0;

                                    // Only the title is optional, keeping its earlier value, which
                                    // starts as "", when absent.
                                    promotional_link = jsonObject.getString("promotion_link");
                                    promotion_image = jsonObject.getString("promotion_image");

                                    if (jsonObject.has("promotion_title"))
                                    {
                                        promotion_title = jsonObject.getString("promotion_title");
                                    }
                                }
                                else
                                {
                                    promotional_link = "";
                                    promotion = 0;
                                    promotion_image = "";
                                    promotion_title = "";
                                }

                                // Every key read with getString or getInt from here on is
                                // required. A missing one stops parsing partway, with the earlier
                                // preferences already written.
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "user_id", jsonObject.getString("user_id"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "user_profile_img", jsonObject.getString("profile_pic"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "name_of_user", jsonObject.getString("name"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "email", jsonObject.getString("email"));

                                String phone_num = jsonObject.getString("phone");

                                // A phone of "0" or an empty string is saved as an empty
                                // mobile_num, so both cases read the same afterwards.
                                if (phone_num.equalsIgnoreCase("0") || phone_num.equalsIgnoreCase(""))
                                {
                                    SharedPrefManager.setPrefVal(SplashScreen2.this, "mobile_num", "");
                                }
                                else
                                {
                                    SharedPrefManager.setPrefVal(SplashScreen2.this, "mobile_num", phone_num);
                                }

                                SharedPrefManager.setIntPrefVal(SplashScreen2.this, "jsoncount_for_db", jsonObject.getInt("jsoncount"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "update_cats_in_db", jsonObject.getString("update_category"));
                                // show_refer is read back from preferences below to set the
                                // first_time extra, so it must be saved before the intent is
                                // built.
                                SharedPrefManager.setIntPrefVal(SplashScreen2.this, "show_refer", jsonObject.getInt("show_refer"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "image", jsonObject.getString("image"));
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "description", jsonObject.getString("description"));

                                // The full category array is kept as JSON text. Only entries 0 and
                                // 1 are also split into flat cat1_ and cat2_ keys, and later
                                // entries live only in this string.
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "user_cat_arr", jsonObject.getJSONArray("categories").toString());

                                jArr = jsonObject.getJSONArray("categories");
                                for (int i = 0; i < jArr.length(); i++)
                                {
                                    jObj = jArr.getJSONObject(i);

                                    // The first category is always fully written. A missing
                                    // class_name is saved as the marker "na" so the key never
                                    // keeps a stale class.
                                    if (i == 0)
                                    {
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "cat1_id", jObj.getString("cat_id"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "cat1_name", jObj.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "cat1_show_gk", jObj.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "cat1_show_exam_notification", jObj.getInt("cat_show_alert"));

                                        if (jObj.has("class_name"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "cat1_class_id", jObj.getString("class_name"));
                                        }
                                        else
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "cat1_class_id", "na");
                                        }
                                    }

                                    if (i == 1)
                                    {

                                        // An empty cat_id leaves the previously saved cat2_id
                                        // untouched, while the name and flags for slot 2 are still
                                        // overwritten.
                                        if (!jObj.getString("cat_id").equals(""))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "cat2_id", jObj.getString("cat_id"));
                                        }

                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "cat2_name", jObj.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "cat2_show_gk", jObj.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "cat2_show_exam_notification", jObj.getInt("cat_show_alert"));

                                        if (jObj.has("class_name"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "cat2_class_id", jObj.getString("class_name"));
                                        }
                                        else
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "cat2_class_id", "na");
                                        }
                                    }

                                }
                                SharedPrefManager.setPrefVal(SplashScreen2.this, "mobile_verification", "1");
                                // With at least one category, RunCheck gets the promotion and
                                // maintenance extras plus first_time, which is true only when
                                // show_refer is 1. With none, it gets only the category extras
                                // below.
                                if (jArr.length() != 0)
                                {
                                    Intent intent = new Intent(SplashScreen2.this, RunCheck.class);
                                    intent.putExtra("first_time", SharedPrefManager.getIntPrefVal(SplashScreen2.this, "show_refer") == 1 ? true : false);
                                    intent.putExtra("promotion", promotion);
                                    intent.putExtra("promotional_link", promotional_link);
                                    intent.putExtra("promotion_image", promotion_image);
                                    intent.putExtra("promotion_title", promotion_title);
                                    intent.putExtra("maintenance", maintenance);
                                    intent.putExtra("maintenance_message", maintenance_message);
                                    intent.putExtra("maintenance_title", maintenance_title);
                                    startActivity(intent);
                                    finish();
                                }
                                else
                                {
                                    Intent intent = new Intent(SplashScreen2.this, RunCheck.class);
                                    // These extras carry the literal preference key names
                                    // "cat1_id" and "cat1_name", not the values stored under them.
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            else if (jsonObject.getString("module_type").equalsIgnoreCase("2"))
                            {
                                // Errors in this module are caught here and only logged. Unlike
                                // module 1, they never reach sendErrorReport, and the splash stays
                                // without navigating.
                                try
                                {

                                    // cms_id and beta_id are optional at this point. For user_type
                                    // 0, cms_id is read again below as a required key.
                                    if (jsonObject.has("cms_id"))
                                    {
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "cms_id", jsonObject.getString("cms_id"));
                                    }

                                    if (jsonObject.has("beta_id"))
                                    {
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "beta_id", jsonObject.getString("beta_id"));
                                    }

                                    // home_menu and show_gk are saved only when present, so older
                                    // saved values survive a reply that omits them.
                                    if (jsonObject.has("home_menu"))
                                    {
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "home_menu", jsonObject.getInt("home_menu"));
                                    }

                                    if (jsonObject.has("show_gk"))
                                    {
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "show_gk", jsonObject.getInt("show_gk"));
                                    }

                                    // The maintenance and promotion fields follow the same
                                    // presence and default rules as in module 1.
                                    if (jsonObject.has("show_maintenance"))
                                    {
                                        if (jsonObject.getInt("show_maintenance") == 1)
                                            maintenance = 1;
                                        else
                                            maintenance = 0;

                                        if (jsonObject.has("maintenance_message"))
                                        {
                                            maintenance_message = jsonObject.getString("maintenance_message");
                                        }

                                        if (jsonObject.has("maintenance_title"))
                                        {
                                            maintenance_title = jsonObject.getString("maintenance_title");
                                        }
                                    }
                                    else
                                    {
                                        maintenance = 0;
                                        maintenance_message = "";
                                        maintenance_title = "";
                                    }

                                    if (jsonObject.has("show_promotional"))
                                    {
                                        if (jsonObject.getInt("show_promotional") == 1)
                                            promotion = 1;
                                        else
                                            promotion = 0;

                                        promotional_link = jsonObject.getString("promotion_link");
                                        promotion_image = jsonObject.getString("promotion_image");

                                        if (jsonObject.has("promotion_title"))
                                        {
                                            promotion_title = jsonObject.getString("promotion_title");
                                        }
                                    }
                                    else
                                    {
                                        promotional_link = "";
                                        promotion = 0;
                                        promotion_image = "";
                                        promotion_title = "";
                                    }

                                    // Only user_type 0 stores the centre branding, ids and course
                                    // data. Other user types keep whatever these preferences held
                                    // before.
                                    if (jsonObject.getInt("user_type") == 0)
                                    {
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "logo", jsonObject.getString("center_logo"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "center_name", jsonObject.getString("center_name"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "name", jsonObject.getString("name"));

                                        // colour, attendance, assign_courses and assign_ppt are
                                        // optional. The remaining keys in this block are required
                                        // and throw into the catch below when absent.
                                        if (jsonObject.has("colour"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "color", jsonObject.getString("colour"));
                                        }

                                        if (jsonObject.has("attendance"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "attendance", jsonObject.getString("attendance"));
                                        }

                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "user_id", jsonObject.getString("user_id"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "cms_id", jsonObject.getString("cms_id"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "profile_pic", jsonObject.getString("profile_pic"));

                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "user_type", jsonObject.getInt("user_type"));
                                        SharedPrefManager.setIntPrefVal(SplashScreen2.this, "course_assigned", jsonObject.getInt("course_assigned"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "assign_course", jsonObject.getString("assign_course"));

                                        if (jsonObject.has("assign_courses"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "assign_courses", jsonObject.getString("assign_courses"));
                                        }

                                        if (jsonObject.has("assign_ppt"))
                                        {
                                            SharedPrefManager.setPrefVal(SplashScreen2.this, "assign_ppt", jsonObject.getString("assign_ppt"));
                                        }

                                        // This runs after the user_id write above, so the user_id
                                        // preference ends up holding the reply's beta_id.
                                        // Reordering these lines changes which value the
                                        // preference keeps.
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "user_id", jsonObject.getString("beta_id"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "franchise_id", jsonObject.getString("franchise_id"));
                                        SharedPrefManager.setPrefVal(SplashScreen2.this, "client_id", jsonObject.getString("client_id"));

                                    }
                                    // mobile_verification is set for every user type once parsing
                                    // reaches this point.
                                    SharedPrefManager.setPrefVal(SplashScreen2.this, "mobile_verification", "1");

                                    // Only user_type 0 passes the promotion and maintenance
                                    // extras. Any other user type opens RunCheck with no extras.
                                    if (jsonObject.getInt("user_type") == 0)
                                    {
                                        Intent intent = new Intent(SplashScreen2.this, RunCheck.class);
                                        intent.putExtra("promotion", promotion);
                                        intent.putExtra("promotional_link", promotional_link);
                                        intent.putExtra("promotion_image", promotion_image);
                                        intent.putExtra("promotion_title", promotion_title);
                                        intent.putExtra("maintenance", maintenance);
                                        intent.putExtra("maintenance_message", maintenance_message);
                                        intent.putExtra("maintenance_title", maintenance_title);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(SplashScreen2.this, RunCheck.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                                catch (Exception e)
                                {
                                    // Only the exception text is logged, so no stack trace is
                                    // printed from this path.
                                    CommonUtilities._Log(CommonUtilities.logs.e, "exception", e.toString());
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Reached by bad JSON or by a missing required key in the module 1 path.
                        // The report includes the shared params and the raw reply.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SplashScreen2.this, serviceType, params, result, e);
                    }
                    break;
                // Domain reply. It uses the same rejection dialogs as login. On success, it stores
                // domain1 to domain4 and does not open any screen.
                case COMMON_URL:
                    try
                    {
                        jObj = new JSONObject(result);
                        int success = jObj.getInt("success");
                        if (success == 0)
                        {
                            if (jObj.getString("message").contains("Invalid username/password") || jObj.getString("message").contains("Invalid Argument"))
                            {
                                CommonUtilities.showDialog(SplashScreen2.this, "", jObj.getString("message"), new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        CommonUtilities.dialog.dismiss();

                                        startActivity(new Intent(SplashScreen2.this, LoginSignup2.class));
                                        finish();
                                    }
                                }, 1, 0);
                            }
                            else
                            {
                                CommonUtilities.showDialog(SplashScreen2.this, "", jObj.getString("message"));
                            }
                        }
                        else
                        {
                            // All four keys are required and are written in order. For example, if
                            // domain3 is missing, domain1 and domain2 are already saved when
                            // getString throws into the catch.
                            SharedPrefManager.setPrefVal(SplashScreen2.this, "domain1", jObj.getString("domain1"));
                            SharedPrefManager.setPrefVal(SplashScreen2.this, "domain2", jObj.getString("domain2"));
                            SharedPrefManager.setPrefVal(SplashScreen2.this, "domain3", jObj.getString("domain3"));
                            SharedPrefManager.setPrefVal(SplashScreen2.this, "domain4", jObj.getString("domain4"));

                            CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ", "here" + result + " domain1 ");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SplashScreen2.this, serviceType, params, result, e);
                    }
                    break;
            }
        }
    }

    /**
     * Listens for a broadcast whose action string is the no-network message and, on receipt, shows
     * the retry prompt that reruns init.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter already matches this action exactly, so the case-insensitive comparison
            // passes for every intent delivered through that registration.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection."))
            {
                CommonUtilities.noNetworkRetry(v, view -> init());
            }
        }
    };

    /**
     * Registers on every resume, matched by the unregister in onPause, so the receiver is only
     * active while the splash is in the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught and printed instead of crashing onPause.
            unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called once the permission step is over, and it only logs and then calls init.
     */
    private void proceedAfterPermission()
    {
        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code 104");

        init();

    }

    /**
     * The body is empty and super is not called, so the back key does nothing while the splash is
     * showing.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Both outcomes continue into init. The grant check only decides whether the route passes
     * through proceedAfterPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);

        // An empty grantResults array, as when the request is cancelled, counts as a denial and
        // takes the else branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {

            proceedAfterPermission();

        }
        else
        {
            init();
        }

    }

}

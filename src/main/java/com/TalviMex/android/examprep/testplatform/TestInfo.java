/*
 * Screen shown before a test starts: it loads the test's description JSON, lists its sections and
 * instructions, and launches the test screen on Start or Resume. The JSON comes from a local
 * test_json row that is not yet started, or else from a POST to the server that returns through
 * getWebResponse. Both paths meet in getResult, which fills the views, stores the JSON and the
 * test-taken id locally, and downloads or unzips the test's image archive. startTest may pass
 * through a microphone permission request; onRequestPermissionsResult resumes it with the language
 * choice saved in pendingLanguageFlag. Download progress and failures arrive through
 * publishProgress and downloadStopped.
 */
package com.TalviMex.android.examprep.testplatform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.MultiSectionAdapterNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.DownloadFileFromInternet;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.Unzip;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives the test-load web response, the image download progress and the download
 * failures through the three interfaces it implements.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {

    Toolbar toolbar;
    Button start;
    Intent intent;
    /**
     * testName and timeTotal are set in getResult and later shown on screen or passed to the test
     * screen; getimagesurl is built in onCreate.
     */
    String testName,timeTotal, getimagesurl;
    TextView name, timetotal, questioncount, title, message, markingScheme, test_info_txt, tv_switchInst;
    TextView try_again;
    String testId, path;

    View noNetwork;
    RelativeLayout parent;
    DBHelper dbhelper;
    ImageView image;
    ListView sectionList;
    /**
     * resumeCheck counts the resume_test rows for this test and user, and it chooses the Resume or
     * Start label; totalSections is parsed from the test JSON.
     */
    int resumeCheck, totalSections;
    int totalQuestions;
    ImageView no_network;
    String [] questionId;
    /**
     * Test-taken id from the test JSON, or from a GENERATE_NEW_TTAKEN response; it is passed to
     * the test screen as "ttakenId".
     */
    String ttakenid;
    Long time_in_db;
    /**
     * Parsed test description, kept after getResult so later code can read it.
     */
    JSONObject testInfo;
    View list_footer;
    /**
     * Progress dialog for the image download; hideProgressDialog sets it to null, so later
     * progress calls skip it.
     */
    ProgressDialog pd;
    /**
     * Web call object for the test-load request; it is rebuilt on each loadTest call.
     */
    CallAddr loadTest;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Image archive link read from the test JSON; an empty value means there are no images to
     * fetch.
     */
    String zipfile;
    AlertDialog dialog;
    /**
     * True when the launching intent carried a "module" extra set to true; it is passed on to the
     * test screen.
     */
    boolean module = false;

    /**
     * Form fields of the last load request, kept so that error reports can include them.
     */
    private FormBody.Builder params;
    private String category_id = "";
    /**
     * Set from the test JSON's is_mic_req; when true, startTest needs the RECORD_AUDIO permission
     * first.
     */
    public boolean isRequireMic = false;
    /**
     * Language choice saved before the microphone request, so startTest can be called again with
     * it once the permission is granted.
     */
    private boolean pendingLanguageFlag = true;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);

        // totalQuestions is still 0 when this runs, so the array is created empty.
        questionId = new String[totalQuestions];

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        parent = (RelativeLayout) findViewById(R.id.testInfo);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With a "module" extra, main_cat_id is read only from the extras; otherwise the saved
        // preference is the fallback when the extra is absent.
        if (getIntent().hasExtra("module")) {
            module = getIntent().getExtras().getBoolean("module");
            category_id = getIntent().getExtras().getString("main_cat_id");
            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo ", "ttaken_id" + getIntent().getExtras().getString("ttakenId"));
        } else {
            category_id = getIntent().hasExtra("main_cat_id") && getIntent().getExtras() != null ? getIntent().getExtras().getString("main_cat_id") : SharedPrefManager.getPrefVal(this, "main_cat_id");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "Category id: " + category_id);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        getSupportActionBar().setTitle("Test Info");

        no_network = (ImageView) findViewById(R.id.no_network);
        
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // The retry button on the no-network layer repeats the whole server fetch.
        try_again.setOnClickListener(view -> loadTest());
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        dbhelper = CommonUtilities.getDBObject(this);
        pd = new ProgressDialog(TestInfo.this);

        path = (CommonUtilities.externalPath(this));

        name = (TextView) findViewById(R.id.nametest);
        timetotal = (TextView) findViewById(R.id.timetotal);
        questioncount = (TextView) findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);

        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        sectionList = (ListView) findViewById(R.id.section_list);
        // The footer holds the start button, the marking scheme and the info texts, so they scroll
        // under the section rows.
        list_footer = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        start = (Button) list_footer.findViewById(R.id.startbtn);
        start.setText(getIntent().getExtras().getString("btn"));
        CommonUtilities.setTypeface(this, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        markingScheme = (TextView) list_footer.findViewById(R.id.markingScheme1);
        test_info_txt = (TextView) list_footer.findViewById(R.id.test_info_txt);
        tv_switchInst = list_footer.findViewById(R.id.tv_switchInst);
        CommonUtilities.setTypeface(this, test_info_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tv_switchInst, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // The footer is added as a non-selectable footer, so list taps do not fire on it.
        sectionList.addFooterView(list_footer, null, false);
        testId = getIntent().getStringExtra("test_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo ", "Constant.TEST_ID " + this.testId);

        getimagesurl = CommonUtilities.getDomainOneUrl(this) +"/app/exam_prep_app_upgraded/exam_prep.php/zip_images";

        // Only a cached row with test_started=0 is reused. startTest sets the flag to 1, so a test
        // that was already launched is fetched again from the server.
        if (dbhelper.getFullCount("test_json", "test_id like " + sqlLiteral(testId) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_started=0") > 0) {
            String result = dbhelper.getValue1("test_json", "Jsonstring", "test_id like " + sqlLiteral(testId) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_started=0");
            CommonUtilities._Log(CommonUtilities.logs.e, "testing result= ", result);
            getResult(result);
        } else {
            // Local tables are pruned only on the fetch path, and before the new row is written in
            // getResult.
            removeOldTestEntry();
            loadTest();
        }

        // Any saved resume state for this test and user turns the button label into Resume.
        resumeCheck = dbhelper.getFullCount("resume_test", "test_id like " + sqlLiteral(testId) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");

        if (resumeCheck > 0) {
            start.setText(R.string.resume);
        } else
            start.setText(R.string.start);



        start.setOnClickListener(v -> {
            // The "lang" extra value 2 offers an English or Hindi choice; English passes true and
            // Hindi passes false as the language flag. Closing the dialog with the cross does not
            // start the test.
            if (getIntent().getExtras().getInt("lang") == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
                View view = getLayoutInflater().inflate(R.layout.language_dialog, null);
                CustomTextviews cross_icon=view.findViewById(R.id.cross_icon);
                cross_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.ICON_FONT));
                Button english = view.findViewById(R.id.english);
                Button hindi = view.findViewById(R.id.hindi);
                builder.setView(view);
                dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                cross_icon.setOnClickListener(v1 -> dialog.dismiss());
                english.setOnClickListener(v12 -> {
                    dialog.dismiss();
                    startTest(true);
                });

                hindi.setOnClickListener(v13 -> {
                    dialog.dismiss();
                    startTest(false);
                });

                dialog.show();
            } else {
                startTest(true);
            }
        });
    }

    /**
     * Reads a file from the app's private files, line by line with a newline after each line, and
     * renders it as test JSON. If reading fails partway, the partial text is still passed to
     * getResult and the toast still appears.
     */
    public void ReadBtn(String filename) {
        StringBuilder buf = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    TestInfo.this.openFileInput(filename)))) {
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str).append("\n");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Toast.makeText(getApplicationContext(), "read success", Toast.LENGTH_LONG).show();
        getResult(buf.toString());

    }

    /**
     * Fetches the test JSON for testId. A missing or empty id shows an error dialog that closes
     * the screen. When online it posts the form and hides the content while loading; offline it
     * shows the no-network layer.
     */
    private void loadTest() {
        if (this.testId == null || this.testId.equalsIgnoreCase("")) {
            CommonUtilities.showDialog(this, "", "Something went wrong.", view -> {
                CommonUtilities.hideDialog();
                TestInfo.this.finish();
            }, 1, 1);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "TESTINFO ", "test_id " + this.testId);
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                String URL = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                params = new FormBody.Builder();
                params.add("test_id", this.testId);
                CommonUtilities._Log(CommonUtilities.logs.e,"TESTINFO ","test_id "+testId);
                params.add("isChallenge","false");
                // The empty-string prefix turns a null category_id into the text "null" instead of
                // failing.
                params.add("category_id", "" + category_id);
                params.add("sol_required","0");
                params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                // The response comes back through getWebResponse with type LOAD_TEST.
                loadTest = new CallAddr(this, URL+"test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.showLoading(this, null, false);
                loadTest.execute();
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground and is removed in
        // onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // in a try block.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a broadcast with the matching action, it shows the same no-network layer as the offline
     * path of loadTest.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }
    };

    /**
     * Logs the codes and handles two requests. When the microphone is granted, the pending start
     * is resumed; when it is denied, a toast and the permission dialog appear. An empty result
     * array, such as a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "inside onRequestPermissonsResult()");
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "request code: " + requestCode);
        for (int i = 0; i < grantResults.length; i++)
            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "grant results: " + grantResults[i]);

        switch (requestCode) {
            // microphone request code, as used in askPermission
            case Constants.PERMISSION_REQUEST_MICROPHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "Permission Granted");
                    // pendingLanguageFlag keeps the English or Hindi choice that was made before
                    // the permission prompt.
                    startTest(pendingLanguageFlag);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "Permission Denied");
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    CommonUtilities.showPermissionDialog(this, "Microphone", true);
                }
                break;

            case Constants.PERMISSION_REQUEST_STORAGE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Launches TestPlatform with the test's extras, marks the cached row as started, and closes
     * this screen. When the microphone is required and not yet granted, it saves the language flag
     * and asks for the permission instead. When offline, it hides the content and shows the
     * no-network image.
     */
    private void startTest(boolean languageFlag) {
        if (isRequireMic) {
            if (CommonUtilities.checkGrantResults(TestInfo.this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // Disabling the button blocks a second tap from launching the test twice while
                    // the launch is under way.
                    start.setClickable(false);
                    start.setText(R.string.please_wait);
                    intent = new Intent(TestInfo.this, TestPlatform.class);
                    intent.putExtra("main_cat_id", category_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "testInfo ", "prefid" + category_id);
                    intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
                    intent.putExtra("test_name", testName);
                    intent.putExtra("test_id", testId);
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo ", "Constant.TEST_ID2 " + this.ttakenid);
                    intent.putExtra("boolFlag", true);
                    intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
                    intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                    intent.putExtra("languageFlag", languageFlag);
                    intent.putExtra("testattempted", "");
                    intent.putExtra("ttakenId", ttakenid);
                    intent.putExtra("module", module);
                    // test_started=1 stops onCreate from reusing this cached JSON next time; the
                    // test is then fetched fresh.
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("test_started", 1);
                    dbhelper.updateRecords("test_json", updateValues, "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_id = " + sqlLiteral(testId), null);
                    startActivity(intent);
                    finish();
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            } else {
                pendingLanguageFlag = languageFlag;
                askPermission("microphone", new String[]{Manifest.permission.RECORD_AUDIO});
            }
        } else {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                start.setClickable(false);
                start.setText("Please Wait..");
                intent = new Intent(TestInfo.this, TestPlatform.class);
                intent.putExtra("main_cat_id", category_id);
                CommonUtilities._Log(CommonUtilities.logs.e, "testInfo ", "prefid" + category_id);
                intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
                intent.putExtra("test_name", testName);
                intent.putExtra("test_id", testId);
                intent.putExtra("boolFlag", true);
                intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
                intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                intent.putExtra("languageFlag", languageFlag);
                intent.putExtra("testattempted", "");
                intent.putExtra("ttakenId", ttakenid);
                intent.putExtra("module", module);
                ContentValues updateValues = new ContentValues();
                updateValues.put("test_started", 1);
                dbhelper.updateRecords("test_json", updateValues, "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_id = " + sqlLiteral(testId), null);
                startActivity(intent);
                finish();
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the permission type to its request code (camera, gallery or microphone) and requests it
     * only when it is not granted and the OS is not below Marshmallow. The answer comes back in
     * onRequestPermissionsResult.
     */
    public void askPermission(String permissionType, String[] permissions) {
        CommonUtilities._Log(CommonUtilities.logs.e,"B2BNewDashboard", "inside Ask permissions");

        if (!CommonUtilities.checkGrantResults(this,permissions) && !CommonUtilities.isOSLowerThanMarshmallow()) {
            // An unknown type keeps request code 0, which matches no case in
            // onRequestPermissionsResult.
            int grantCode = 0;
            if (permissionType.equalsIgnoreCase("camera")) grantCode = Constants.PERMISSION_REQUEST_CAMERA;
            else if (permissionType.equalsIgnoreCase("gallery")) grantCode = Constants.PERMISSION_REQUEST_STORAGE;
            else if (permissionType.equalsIgnoreCase("microphone")) grantCode = Constants.PERMISSION_REQUEST_MICROPHONE;
            ActivityCompat.requestPermissions(this,
                    permissions, grantCode);
        } else {
            if (permissionType.equalsIgnoreCase("camera")) {

            } else if (permissionType.equalsIgnoreCase("gallery")) {

            } else if (permissionType.equalsIgnoreCase("microphone")) {

            }
        }
    }

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater_new = getMenuInflater();
        inflater_new.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The Up arrow closes the screen. The home action opens Dashboard with NEW_TASK and CLEAR_TOP,
     * which clears the activities above an existing Dashboard. The method returns false in every
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_home:
                Intent intent_main_menu;
                if (module) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "it is for older my coach module, hence changed");
                    intent_main_menu = new Intent(this,Dashboard.class);
                } else {
                    intent_main_menu = new Intent(this,Dashboard.class);
                }
                intent_main_menu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_main_menu);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles the server replies. For LOAD_TEST, an empty body or success 0 shows an error dialog
     * that closes the screen; any other reply is rendered by getResult. For GENERATE_NEW_TTAKEN,
     * it stores the new id and launches the intent prepared earlier.
     */
    @SuppressLint("NewApi")
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        switch (type) {
            case LOAD_TEST:
                CommonUtilities.hideLoading();
                // The content is shown again before checking the body, because loadTest hid it.
                parent.setVisibility(View.VISIBLE);
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(this, "Error", "An error occurred! Please try again.", view -> {
                        CommonUtilities.dialog.dismiss();
                        this.finish();
                    }, 1, 0);
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int success = jsonObject.getInt("success");
                    if (success == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showDialog(this, "Error", "An error occurred! Please try again.", view -> {
                                CommonUtilities.dialog.dismiss();
                                this.finish();
                            }, 1, 0);
                        } else  {
                            CommonUtilities.showDialog(this, "Error", "An error occurred! Please try again.", view -> {
                                CommonUtilities.dialog.dismiss();
                                this.finish();
                            }, 1, 0);
                        }
                    } else {
                        getResult(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported together with the sent form
                    // fields and the raw text.
                    CommonUtilities.sendErrorReport(this, type, params, result, e);
                } catch (Exception  e) {
                    e.printStackTrace();
                }
                break;
            case GENERATE_NEW_TTAKEN:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(this, "Error", "An error occurred! Please try again.", view -> {
                        CommonUtilities.dialog.dismiss();
                        this.finish();
                    }, 1, 0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int success = jsonObject.getInt("success");
                    if (success == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The server's message is rendered from HTML and then turned into
                            // plain text by the string concatenation.
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jsonObject.getString("message")));
                        }
                    } else {
                        // The new id is saved locally before the test screen starts, so the
                        // launched test uses it.
                        this.ttakenid = jsonObject.getString("test_taken_id");
                        dbhelper.insertTtaken(SharedPrefManager.getPrefVal(this, "user_id"), testId, ttakenid);
                        // intent is the field built in startTest; this branch depends on it having
                        // been set.
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, type, params, result, e);
                } catch (Exception  e) {
                    e.printStackTrace();
                }
            // No break comes before this label, but default is empty, so falling through from
            // GENERATE_NEW_TTAKEN does nothing.
            default:
        }
    }

    /**
     * Parses the test JSON, fills the header, instructions and section list, stores the JSON on
     * first sight, and gets the image archive ready. A missing required key stops the method at
     * that point and sends an error report. A number that does not parse is only logged.
     */
    private void getResult(String result) {
        try {
            testInfo = new JSONObject(result);
            if (testInfo.has("is_mic_req")) {
                // parseBoolean is true only for the text "true" in any case, so an is_mic_req of
                // "1" leaves the microphone off.
                isRequireMic = Boolean.parseBoolean(testInfo.getString("is_mic_req"));
            }
            if (testInfo.has("test_info")) {
                test_info_txt.setText(testInfo.getString("test_info"));
            } else
                test_info_txt.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction")));
            }
            // For categoryId 107197 the section-switch note is always hidden. Otherwise the note
            // shows only when allow_section_switch is present and equals 0.
            if (testInfo.has("categoryId") && testInfo.getString("categoryId").equalsIgnoreCase("107197")) {
                tv_switchInst.setVisibility(View.GONE);
            } else {
                tv_switchInst.setVisibility((testInfo.has("allow_section_switch") && testInfo.getInt("allow_section_switch") == 0) ? View.VISIBLE : View.GONE);
            }
            totalSections = Integer.parseInt(testInfo.getString("totalsections"));
            timeTotal = CommonUtilities.convertTime("" + testInfo.getLong("total_time_in_sec"));
            this.testName = testInfo.getString("test_name");
            totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
            time_in_db = testInfo.getLong("total_time_in_sec");
            this.ttakenid = testInfo.getString("test_taken_id");

            CommonUtilities._Log(CommonUtilities.logs.e, "count", "" + dbhelper.getFullCount("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'"));
            // The check ignores test_started, so a row that was already started is not stored a
            // second time; both the JSON and the test-taken id are written only on the first
            // fetch.
            if (dbhelper.getFullCount("test_json", "test_id = " + sqlLiteral(testId) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'") == 0) {
                dbhelper.insertTestJson(SharedPrefManager.getPrefVal(this, "user_id"), category_id, testId, result, getIntent().getExtras().getInt("isMock"),getIntent().getExtras().getInt("lang"), testName, totalQuestions, timeTotal, testInfo.getLong("total_time_in_sec"), 0, 0);
                dbhelper.insertTtaken(SharedPrefManager.getPrefVal(this, "user_id"), testId, ttakenid);
            }

            name.setText(testName);
            // The count text is built, but the view stays hidden since onCreate.
            questioncount.setText(MessageFormat.format("{0} questions", totalQuestions));
            timetotal.setText(timeTotal);

            JSONArray arr = testInfo.getJSONArray("sections");
            ArrayList<SectionInfo> list = new ArrayList<>();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                SectionInfo sInfo = new SectionInfo();
                // Sections are labelled from 1, so the first section named "Maths" shows as "Sec
                // 1: Maths".
                sInfo.setSectionName("Sec "+(i+1)+": "+obj.getString("name"));


                sInfo.setQuesCount(obj.getString("questions"));
                sInfo.setCorrectMark(obj.getString("section_marks"));
                // A missing negative_marking value becomes an empty string rather than an error.
                sInfo.setNegativeMark(obj.has("negative_marking") ? obj.getString("negative_marking") : "");
                sInfo.setSecTime(CommonUtilities.convertTime("" + obj.getString("time_sec")));
                list.add(sInfo);
            }
            // Unlike the note check above, this reads allow_section_switch without a has check, so
            // the key must be present.
            MultiSectionAdapterNew msan = new MultiSectionAdapterNew(this, list, testInfo.getInt("allow_section_switch"));
            sectionList.setAdapter(msan);

            zipfile = testInfo.getString("test_images_link");
            CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "zip link: " + zipfile);
            if (!zipfile.equalsIgnoreCase("")) {
                // The file name is the last path segment of the link: a link ending
                // "/imgs/t12.zip" gives "t12.zip", stored at path + "t12.zip" with no separator
                // added.
                String[] splitUrl = zipfile.split("/");
                String fileName = splitUrl[splitUrl.length - 1];
                File file = new File(path + fileName);
                CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "zip file path:" + file.getAbsolutePath());
                if (file.exists()) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "zip: 0");
                    // An archive already on disk is unzipped into path on a background thread, so
                    // parsing does not block the screen.
                    Thread unZipThread = new Thread(() -> {
                        String zipFile = path + fileName;

                        new Unzip(zipFile, path).unzip();

                    });
                    unZipThread.start();
                } else {
                    File checkFile = new File(path + fileName);
                    if (!checkFile.exists()) {
                        // The parent folders are created first so the download has a place to
                        // write the file.
                        File folder = checkFile.getParentFile();
                        folder.mkdirs();
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "zip: 1");
                    externalStorageCheck();
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo", "zip: 2");

                        // Download progress goes to publishProgress and failures go to
                        // downloadStopped, through the listeners set on the next lines.
                        DownloadFileFromInternet mDownloadFileFromInternet = new DownloadFileFromInternet(this);
                        mDownloadFileFromInternet.download(zipfile, checkFile);
                        mDownloadFileFromInternet.setPubListener(this);
                        mDownloadFileFromInternet.setErrorListener(this);

                        if (pd != null) {
                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            pd.setMessage("Caching images");
                            pd.setCancelable(false);
                            pd.show();
                        }
                    } else {
                        // Shown when external storage is not mounted for writing; no download is
                        // tried.
                        CommonUtilities.showDialog(this, "", "Not enough memory to store files.");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Moves the progress bar. At 100 it closes the dialog and unzips the archive, if present, into
     * path on a new thread.
     */
    @Override
    public void publishProgress(int progress) {
        // pd is null after hideProgressDialog, so late progress calls skip the bar update.
        if (pd != null)
            pd.setProgress(progress);
        if (progress == 100) {
            hideProgressDialog();
            if (!zipfile.equalsIgnoreCase("")) {
                String[] splitUrl = zipfile.split("/");
                String fileName = splitUrl[splitUrl.length - 1];
                File file = new File(path + fileName);
                if (file.exists()) {
                    Thread unZipThread = new Thread(() -> {
                        String zipFile = path + fileName;
						new Unzip(zipFile, path).unzip();
					});
                    unZipThread.start();
                }
            }
        }
    }

    /**
     * Reason 0 is reported as a lost connection and any other reason as a lack of storage space.
     * Both close the progress dialog and show a message that finishes the screen. The work is
     * posted to the UI thread because the dialogs must be shown there.
     */
    @Override
    public void downloadStopped(int reason) {
        switch (reason) {
            case 0:
                TestInfo.this.runOnUiThread(() -> {
                    TestInfo.this.hideProgressDialog();
                    // No dialog is shown while the activity is finishing, since it would have no
                    // window to attach to.
                    if (!TestInfo.this.isFinishing()) {
                        CommonUtilities.showDialog(this, "", "Please check your internet connection.", view -> {
                            CommonUtilities.dialog.dismiss();
                            this.finish();
                        }, 1, 0);
                    }
                });
                break;

            default:
                TestInfo.this.runOnUiThread(() -> {
                    TestInfo.this.hideProgressDialog();
                    if (!TestInfo.this.isFinishing()) {
                        CommonUtilities.showDialog(this, "", "Not enough memory to store files.", view -> {
                            CommonUtilities.dialog.dismiss();
                            this.finish();
                        }, 1, 0);
                    }
                });
                break;
        }
    }

    /**
     * Sets the two storage flags from the external storage state; getResult reads them right after
     * calling this.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            TestInfo.this.mExternalStorageAvailable = true;
            TestInfo.this.mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            TestInfo.this.mExternalStorageAvailable = true;
            TestInfo.this.mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            TestInfo.this.mExternalStorageAvailable = false;
            TestInfo.this.mExternalStorageWriteable = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        hideProgressDialog();
    }

    /**
     * Closes the progress dialog if it is showing. The finally block sets pd to null even when
     * dismiss throws, so later calls and progress updates skip it.
     */
    public void hideProgressDialog() {
        try {
            if (pd != null) {
                if (pd.isShowing())
                    pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pd = null;
        }
    }

    /**
     * Called only on the fetch path of onCreate, before loadTest, to keep this user's stored tests
     * bounded.
     */
    private void removeOldTestEntry() {
        // Pruning starts at 5 or more rows for this user with ENTERED_VIA_ANALYSIS = 0. It deletes
        // one test, the test_id getValue returns for this user among tests with no resume_test
        // row (no attempt in progress); the pick is not filtered by that flag. Its resume_question
        // rows go with it. With 7 such rows, one call leaves 6.
        if (dbhelper.getFullCount("test_json", "user_id= '"+ SharedPrefManager.getPrefVal(this,"user_id")+"' AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0") >= 5) {
            // The subquery keeps the pick away from tests with a resume_test row for the same
            // user, so a test still in progress is never chosen.
            String test_id = dbhelper.getValue("test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_id NOT IN (SELECT test_id FROM resume_test WHERE resume_test.user_id = test_json.user_id)");
            CommonUtilities._Log(CommonUtilities.logs.e, "TESTINFO", "removeOldTestEntry test_id=" + test_id);
            // An empty result means every stored test has saved progress, so nothing is deleted.
            if (!TextUtils.isEmpty(test_id)) {
                dbhelper.deleteRecords("test_json", "user_id ='" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_id = " + sqlLiteral(test_id), null);
                if (dbhelper.getFullCount("resume_test", "test_id = " + sqlLiteral(test_id) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'") > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "RESUME_TEST ", "count= " + dbhelper.getFullCount("resume_test", "test_id = " + sqlLiteral(test_id) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'"));
                    dbhelper.deleteRecords("resume_test", "test_id = " + sqlLiteral(test_id) + " AND user_id= '" + SharedPrefManager.getPrefVal(this, "user_id") + "'", null);
                }
                if (dbhelper.getFullCount("resume_question", "test_id = " + sqlLiteral(test_id) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'") > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "RESUME_QUESTION ", "count= " + dbhelper.getFullCount("resume_question", "test_id = " + sqlLiteral(test_id) + " AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'"));
                    dbhelper.deleteRecords("resume_question", "test_id = " + sqlLiteral(test_id) + " AND user_id= '" + SharedPrefManager.getPrefVal(this, "user_id") + "'", null);
                }
            }
        }
    }

    /**
     * Escapes a value and wraps it in single quotes for use in a where clause: O'Neil becomes
     * 'O''Neil'. String.valueOf turns null into the literal 'null' instead of throwing.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}

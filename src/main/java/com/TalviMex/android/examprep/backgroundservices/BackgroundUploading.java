/*
 * Uploads each locally saved test result of the signed-in user that is not yet marked as sent, one
 * form POST per test, and clears the local records once the server accepts them. Work arrives
 * through enqueueWork. onHandleWork queries test_info for rows whose DTflag is not 'Y', gathers
 * each test's taken id, category and language, builds the answer JSON, posts it, and hands a
 * successful HTTP reply to publishResults. publishResults reads the server's flags, marks and
 * deletes the test's rows across several tables, and announces the outcome with a TEST_UPLOADED,
 * TEST_ALREADY_UPLOADED or TEST_UPLOAD_ERROR broadcast that carries a message extra. The database
 * helper and the current request's parameters are kept in fields so publishResults can reach them.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {

    ProgressDialog pd;
    DBHelper dbhelper;
    String category_Id,language,lang_id;
    String testId, json, ttaken;
    String xml, result;
    private boolean module = false;
    static final int JOB_ID = 7000;
    /**
     * Kept as a field rather than a local so publishResults can attach the parameters of the
     * request being handled to an error report when the reply cannot be parsed.
     */
    private FormBody.Builder postParameters;

    int progress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public boolean isStopped() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Background Service22", "Stopped");
        return super.isStopped();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY asks the system not to recreate the service after it is killed while no
        // start request is pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStopCurrentWork() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Background Service", "Stopped");
        return super.onStopCurrentWork();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtilities._Log(CommonUtilities.logs.e, "Background Service", "DESTROYED");
    }

    /**
     * The job id comes from the class hash code, so every caller uses the same id for this
     * service's queue.
     */
    public static void enqueueWork(Context context, Intent work) {
        CommonUtilities._Log(CommonUtilities.logs.e, "enqueueWork", "inside");
        enqueueWork(context, BackgroundUploading.class,
                BackgroundUploading.class.hashCode(), work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        CommonUtilities._Log(CommonUtilities.logs.e,"Background service","SAVE"+(intent.getExtras() != null ? intent.getExtras().get("UNSAVE") : null));
        try {
            module = intent.getBooleanExtra("module", false);
            dbhelper = CommonUtilities.getDBObject(this);
            CommonUtilities._Log(CommonUtilities.logs.e, "Background service", "Background service class "+SharedPrefManager.getPrefVal(getApplicationContext(), "user_id")+""+ dbhelper.getFullCount("test_info", "DTflag like 'N' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'"));

            CommonUtilities._Log(CommonUtilities.logs.e, "Background service", "MODULE " + module);

            String userId = SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");
            // A test counts as pending when DTflag is anything but 'Y' for this user. Rows that
            // publishResults set to 'Y' are skipped on later runs, even if their deletion did not
            // happen.
            if (dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'") > 0) {

                String idList[] = dbhelper.getValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");
                // Exceptions from the per-test lookups or from building the request escape to the
                // outer catch and end the loop for the remaining tests. Only a failed call is
                // caught inside the loop, so the next test is still tried after one.
                for (int i = 0; i < idList.length; i++) {
                    testId = idList[i];
                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    category_Id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    json = CommonUtilities.genUploadDataJson(getApplicationContext(), testId, 0, category_Id, ttaken);

                    CommonUtilities._Log(CommonUtilities.logs.e, "json result=  ", "" + json);
                    CommonUtilities._Log(CommonUtilities.logs.e, "URLEncoder result=  ", "" + URLEncoder.encode(json, "utf-8"));

                    OkHttpClient client = new OkHttpClient();

                    String process_gen_url = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
                    postParameters = new FormBody.Builder();
                    CommonUtilities._Log(CommonUtilities.logs.e, "userId=  ", userId+" ttakenid "+ttaken);

                    postParameters.add("uid", userId);
                    // Any language other than hindi, in any letter case, maps to id 1: Hindi gives
                    // 2 and English gives 1. A null language throws here and ends the whole loop
                    // through the outer catch.
                    if(language.equalsIgnoreCase("hindi")){
                        lang_id = "2";
                    } else {
                        lang_id = "1";
                    }
                    postParameters.add("lang_id", (lang_id));
                    postParameters.add("ttakenid", ttaken);
                    // The JSON is URL-encoded once here, and FormBody encodes form values again
                    // when the body is written, so the server receives it encoded twice.
                    postParameters.add("json", URLEncoder.encode(json, "utf-8"));
                    postParameters.add("platform", "android");
                    postParameters.add("version", CommonUtilities.getAppVersion(getApplicationContext())+"");
                    postParameters.add("app", "TCY");
                    postParameters.add("dev", "0");
                    postParameters.add("domain_type", "0");
                    // The user id is sent three times, as uid, user_idd and beta_idd, each read
                    // from the same preference.
                    postParameters.add("user_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                    postParameters.add("beta_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                    TCY.token2 = "";
                    TCY.token = "";

                    CommonUtilities._Log(CommonUtilities.logs.e,"process_gen","process_gen_url"+process_gen_url+" uid= "+userId+" ttakenid= "+ttaken+" json= "+ URLEncoder.encode(json, "utf-8"));
                    FormBody requestBody = postParameters.build();

                    final Request request = new Request.Builder()
                            .url(process_gen_url)
                            .post(requestBody)
                            .build();

                    // try-with-resources closes the response after each test. A non-2xx status
                    // broadcasts an error with an empty message and leaves the rows pending, so
                    // that test is tried again on the next run.
                    try (Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                            publishResults(result, testId);
                        } else {
                            sendBroadCast("TEST_UPLOAD_ERROR", "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "Background service  ", "Background else");
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Background service  ", "Exception " + e);
            e.printStackTrace();
        }
    }


    /**
     * When the helper is missing or closed, this only logs and leaves the test pending.
     */
    private void publishResults(String result, String testid) {
        CommonUtilities._Log(CommonUtilities.logs.e, "result", "submit test json result= " + result + " testid= " + testid);
        if (dbhelper != null && dbhelper.dbOpenCheck()) {

            try {
                //Parsing Data
                JSONObject json = new JSONObject(result);
                CommonUtilities._Log(CommonUtilities.logs.e, "resultSANDEEP", "result= " + result + " testid= " + testid);
                // A reply with success 1, or with update_entry 1 whatever success says, counts as
                // accepted. For example, {"success":0,"update_entry":1} is handled in this branch
                // and sends TEST_UPLOADED.
                if (json.getInt("success") == 1 || (json.has("update_entry") && json.getInt("update_entry") == 1)) {
                    ContentValues contentvalues = new ContentValues();
                    // The flag is set before the rows are deleted, so if a delete fails, the test
                    // no longer matches the pending query and is not sent again.
                    contentvalues.put("DTflag", "Y");
                    dbhelper.updateDTFlag("test_info", contentvalues, "test_id = '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    dbhelper.updateDTFlag("test_details", contentvalues, "test_id = '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    dbhelper.deleteRecords("test_details", "test_id = '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    dbhelper.deleteRecords("test_info", "test_id = '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    sendBroadCast("TEST_UPLOADED", "");
                    // Saved resume state and the not-visited list for this test are also cleared,
                    // matched on test_id with like and on the current user.
                    dbhelper.deleteRecords("resume_question", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    dbhelper.deleteRecords("resume_test", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    dbhelper.deleteRecords("question_not_visited", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                } else {
                    if (json.getInt("success") == 0 && json.getInt("update_entry") == 1) {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("DTflag", "Y");
                        dbhelper.updateDTFlag("test_info", contentvalues, "test_id = '" + testid + "'", null);
                        dbhelper.updateDTFlag("test_details", contentvalues, "test_id = '" + testid + "'", null);
                        dbhelper.deleteRecords("test_details", "test_id = '" + testid + "'", null);
                        dbhelper.deleteRecords("test_info", "test_id = '" + testid + "'", null);
                        sendBroadCast("TEST_ALREADY_UPLOADED", json.getString("message"));
                        dbhelper.deleteRecords("resume_question", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                        dbhelper.deleteRecords("resume_test", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                        dbhelper.deleteRecords("question_not_visited", "test_id like '" + testid + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", null);
                    } else {
                        // Otherwise the upload counts as failed: checkErrorMessage builds the text
                        // from the raw reply, and the rows stay pending.
                        sendBroadCast("TEST_UPLOAD_ERROR", CommonUtilities.checkErrorMessage(result));
                    }
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks a key read above, lands here. The second
                // token is cleared, an error broadcast is sent, and an error report carries the
                // request parameters and the raw reply.
                TCY.token2 = "";
                e.printStackTrace();
                sendBroadCast("TEST_UPLOAD_ERROR", "Something went wrong.");

                CommonUtilities.sendErrorReport(getApplicationContext(), CommonUtilities.SERVICE_TYPE.SUBMIT_TEST_JSON, postParameters, result, e);

            } catch (Exception e) {
                // Any other failure gets the same broadcast but no error report.
                TCY.token2 = "";
                e.printStackTrace();
                sendBroadCast("TEST_UPLOAD_ERROR", "Something went wrong.");
            }
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Background Service", "Error");
        }
    }

    /**
     * Sends an implicit broadcast with the given action and a message extra, which may be empty;
     * receivers tell the outcomes apart by the action string.
     */
    public void sendBroadCast(String action, String message) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the service starts itself again with an explicit intent
        // for this class.
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        startService(restartService);
        CommonUtilities._Log(CommonUtilities.logs.e, "Background Service", "REMOVED");
        super.onTaskRemoved(rootIntent);
    }
}

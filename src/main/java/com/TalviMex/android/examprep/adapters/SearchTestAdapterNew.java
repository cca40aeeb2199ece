/*
 * Shows searched tests as rows in a RecyclerView and sets each row's button to unlock, resume,
 * analysis, take-test, challenge or download, based on the row's lock type, its attempt flag and
 * the local database. A tap on the button or the download icon opens a dialog or another screen,
 * or it requests the test JSON through CallAddr. getWebResponse passes that JSON to getResult,
 * which stores it and then unzips an image archive already on disk or downloads one with
 * DownloadFileFromInternet. Download progress returns through publishProgress into setProgress,
 * which unzips at 100 percent and offers saveTestDialog. The fields testId, pos, isMock, lang and
 * zipfile carry the current download between these callbacks, so each new request overwrites them.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.SearchTests;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CommentsDialogNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CommentDataSet;
import com.TalviMex.android.examprep.model.SearchResultDataSet;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.DownloadFileFromInternet;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.Unzip;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own listener for web responses, download progress, completion and errors, so
 * every callback works from the shared adapter fields and not from per-request state.
 */
public class SearchTestAdapterNew extends RecyclerView.Adapter<SearchTestAdapterNew.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {
    /**
     * Static: each constructor call replaces the list that every instance of this adapter reads,
     * and addItem appends to that same list.
     */
    public static ArrayList<SearchResultDataSet> data;
    /**
     * Static, so every instance of this adapter shares one flag and only one test download runs at
     * a time. Both the action button and the download icon refuse to start while it is true. It is
     * cleared on an empty or failed load response, on a parse failure, after the images are
     * unzipped, when no images link is returned, when storage is not writeable and when the
     * archive download stops for good (type 1). Any new exit from the download flow must clear
     * it too, or every later tap only shows the "please wait" toast.
     */
    public static boolean downloading;
    /**
     * Set to the row's test name when the take-test choice in saveTestDialog opens a web test.
     */
    public String test_name;
    public RefreshListener refreshListener;
    /**
     * Set to true whenever a tap opens an analysis screen; nothing shown here sets it back to
     * false.
     */
    public boolean isanalysis = false;
    /**
     * Reused for each comment response: it is cleared and refilled before a new CommentsDialogNew
     * is built with it.
     */
    List<CommentDataSet> lvCommentData = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    DBHelper dbHelper;
    /**
     * Folder prefix for image archives; file names are appended to it directly, as in path +
     * zipFilename.
     */
    private final String path;
    private String link;
    private Intent intenttestinfo;
    /**
     * Read from the tapped row before any branching and passed as ttakenId to the analysis
     * screens; the resume path reads its own id from ttaken_table instead.
     */
    private String ttaken_id;
    /**
     * Written only by externalStorageCheck, which getResult calls just before it decides whether
     * to download.
     */
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWriteable = false;
    /**
     * Holds the body of whichever request was built last, a test load or a comment load; getResult
     * sends it with an error report when the test JSON fails to parse.
     */
    private FormBody.Builder params;
    /**
     * pos is the row index of the test being fetched and commentPos is the row whose comments were
     * requested; both are captured at tap time because the response callbacks carry no row.
     */
    private int isMock, lang, pos, commentPos;
    /**
     * Images link from the last load response, where an empty string means the test has no
     * archive; setProgress and delEntries take the file name from its last path segment.
     */
    private String zipfile;
    /**
     * Test id of the current fetch; getResult, saveTestDialog, delEntries and downloadStopped all
     * key their work on it.
     */
    private String testId = "";
    /**
     * Fixed for the adapter's lifetime, from the extra the hosting activity was started with.
     */
    private final boolean ischallenge;
    /**
     * Kept in a field so the buyPack button lambdas can dismiss the dialog they belong to.
     */
    private AlertDialog dialog_testcases;

    /**
     * The context must be an Activity: the constructor, the click handlers, the dialogs and the
     * progress code all cast it to read the launch intent, check isFinishing or post to the UI
     * thread.
     */
    public SearchTestAdapterNew(Context context, ArrayList<SearchResultDataSet> data1) {
        this.context = context;
        // Read once; a true extra turns every unlocked, unattempted row into a challenge button
        // whose tap goes to Choose_Opponents.
        ischallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = data1;
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
    }

    /**
     * notifyDataSetChanged redraws every row, not only the newly appended last one.
     */
    public void addItem(SearchResultDataSet searchTestDatum) {
        data.add(searchTestDatum);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View listItem = LayoutInflater.from(context).
                inflate(R.layout.search_test_row, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final SearchTestAdapterNew.MyViewHolder holder, final int position) {
        final SearchResultDataSet jb = data.get(position);

        // These two model flags are only a starting point; the lock and attempt branches below may
        // hide or show the same views again.
        if (jb.getDownloadVisibility())
            holder.download.setVisibility(View.VISIBLE);
        else
            holder.download.setVisibility(View.GONE);

        if (jb.isAction_btn_visibility())
            holder.action_btn2.setVisibility(View.VISIBLE);
        else
            holder.action_btn2.setVisibility(View.GONE);

        // A row shows progress while its model flag is set. A progress above zero gives a
        // determinate bar out of 100 with a percent label, so 45 puts the bar at 45 and the label
        // at "45 %". A progress of 0 shows a spinning bar. At 100 the label hides and the button
        // returns.
        if (jb.getProcessBarViisibility()) {

            holder.progress.setVisibility(View.VISIBLE);

            if (data.get(position).getProcessBarViisibility()) {
                holder.action_btn2.setVisibility(View.GONE);

                if (data.get(position).getProgress() > 0) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(0);
                    holder.progress.setMax(100);
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.progress.setProgress(data.get(position).getProgress());
                    holder.progress.setIndeterminate(false);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(data.get(position).getProgress() + " %");
                    if (data.get(position).getProgress() == 100) {
                        holder.tv.setVisibility(View.GONE);
                        holder.action_btn2.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.progress.setIndeterminate(true);
                }
            }

        } else {
            // Rows that are not downloading clear any progress label or bar left over on a
            // recycled holder.
            holder.tv.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.action_btn2.setVisibility(View.VISIBLE);
        }

        CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // lock_type is a numeric string, and a value that does not parse throws
        // NumberFormatException during binding. Zero means locked: the name is greyed, the button
        // offers unlock and the download icon is hidden.
        if (Integer.parseInt(jb.getLock_type()) == 0) {
            holder.action_btn2.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.action_btn2.setText(R.string.unlock);
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn2.setCompoundDrawablePadding(5);
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
        } else if ((jb.getIsAttempt() == 0) && Integer.parseInt(jb.getLock_type()) > 0) {

            // Unlocked and not attempted. Outside challenge mode the checks run in order: a saved
            // resume wins over the attempted flag, which wins over a stored test. With none of
            // these the button hides and only the download icon shows.
            holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (!ischallenge) {
                // sqlValue quotes both values, so a quote inside an id is doubled instead of
                // ending the literal.
                if (dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                    holder.action_btn2.setText(R.string.resume);
                } else if (dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id")).equalsIgnoreCase("Y")) {
                    holder.action_btn2.setText(R.string.analysis);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);


                } else if (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                    holder.action_btn2.setText(R.string.take_Test);

                    // A stored test still follows the model's button flag, so a row whose flag is
                    // false shows neither the button nor the download icon.
                    if (jb.isAction_btn_visibility())
                        holder.action_btn2.setVisibility(View.VISIBLE);
                    else
                        holder.action_btn2.setVisibility(View.GONE);

                    holder.download.setVisibility(View.GONE);
                } else {
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.download.setVisibility(View.VISIBLE);
                }
            } else {
                holder.action_btn2.setText(R.string.challengeText);
            }

            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.locked_test_icon.setVisibility(View.INVISIBLE);
        } else if (jb.getIsAttempt() == 1) {

            // Reached when the lock type is not zero and the test is attempted; the row gets
            // analysis styling without a database lookup.
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
            holder.action_btn2.setText(R.string.analysis);
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.locked_test_icon.setVisibility(View.GONE);
        }
        holder.action_btn2.setFocusable(false);
        holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
        holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        holder.test_name.setText(data.get(position).getTestName());
        // For 100 questions and a total time of 60 this reads "  Q 100 | 60  min".
        holder.que_count_time.setText("  Q " + data.get(position).getTotalQuestions() + " | " + data.get(position).getTotalTime() + "  min");


        // The handler reads the row again through getAdapterPosition at tap time, not the bound
        // position, so it acts on the row as it stands after inserts. runOnUiThread runs the body
        // at once when the tap already arrives on the main thread.
        holder.action_btn2.setOnClickListener(view -> ((Activity) context).runOnUiThread(() -> {

            // This compares the raw string, so only exactly "0" opens the join dialog here, while
            // binding parsed the value as a number.
            if (data.get(holder.getAdapterPosition()).getLock_type().equals("0")) {
                buyPack();
            } else {
                // While the shared flag is set, a tap on any unlocked row only shows a toast.
                if (!downloading) {
                    ttaken_id = data.get(holder.getAdapterPosition()).getTtaken();
                    if (data.get(holder.getAdapterPosition()).getIsAttempt() == 0) {
                        // getHandle 1 means the test runs inside the app; any other value opens it
                        // as a web page in WebLink.
                        if (data.get(holder.getAdapterPosition()).getHandle() == 1) {


                            if (!ischallenge) {
                                // A saved resume row wins. The test platform opens in Resume mode
                                // with the stored language and the ttaken id found in ttaken_table
                                // for this test and user.
                                if (dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                    String resumeLang = dbHelper.getValue("resume_test", "language", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                    String resumeTtakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));

                                    intenttestinfo = new Intent(context, TestPlatform.class);
                                    intenttestinfo.putExtra("ttakenId", resumeTtakenId);
                                    intenttestinfo.putExtra("btn", "Resume");
                                    intenttestinfo.putExtra("testattempted", "");


                                    boolean languageFlag;

                                    // Any stored language other than english, in any letter case,
                                    // gives false.
                                    if (resumeLang.equalsIgnoreCase("english"))
                                        languageFlag = true;
                                    else
                                        languageFlag = false;

                                    intenttestinfo.putExtra("languageFlag", languageFlag);  //true for english

                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                    intenttestinfo.putExtra("boolFlag", true);
                                    intenttestinfo.putExtra("no_entry_in_database", false);
                                    intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());

                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                    intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                    // The resume path passes today's date in the device locale,
                                    // while the analysis paths pass the row's test date.
                                    intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.getDefault()).format(new Date()));
                                    context.startActivity(intenttestinfo);


                                } else {
                                    // Only "Y" and "N" lead to an action; any other returned value
                                    // leaves the tap without effect.
                                    String testAttemptedVal = dbHelper.getTestAttemptedVal("" + data.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                    if (testAttemptedVal.equalsIgnoreCase("Y")) {
                                        isanalysis = true;


                                        // A row played as a challenge opens ScoreCard with its
                                        // challenge id instead of the general analysis.
                                        if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                                            intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                        } else {
                                            intenttestinfo = new Intent(context, ScoreCard.class);
                                            intenttestinfo.putExtra("challenge_id", data.get(holder.getAdapterPosition()).getChallengeId());
                                        }

                                        // Sectional analysis is offered only when there are at
                                        // least two sections: a count of 2 gives true and a count
                                        // of 1 gives false.
                                        intenttestinfo.putExtra("show_sectional_analysis", (data.get(holder.getAdapterPosition()).getSectionCount() > 1));
                                        intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                        intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                        intenttestinfo.putExtra("boolFlag", false);
                                        intenttestinfo.putExtra("testattempted", "");

                                        // True when this user has no stored test JSON for the
                                        // test, for example after deleteTest removed its row.
                                        intenttestinfo.putExtra("no_entry_in_database", (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0));
                                        intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                        intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                        intenttestinfo.putExtra("ttakenId", ttaken_id);

                                        intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                        intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                        intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                        context.startActivity(intenttestinfo);

                                    } else if (testAttemptedVal.equalsIgnoreCase("N")) {

                                        // A stored copy starts at once on the info screen, without
                                        // any network call.
                                        if (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                                            intenttestinfo = new Intent(context, TestInfo.class);
                                            intenttestinfo.putExtra("btn", "Start");
                                            intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + data.get(holder.getAdapterPosition()).getTestId());

                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                                            ContentValues cv = new ContentValues();
                                            cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                            cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                            context.startActivity(intenttestinfo);
                                        } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                            // These fields are kept for getResult and
                                            // saveTestDialog, which run after the response and
                                            // have only the adapter's state to work from.
                                            testId = data.get(holder.getAdapterPosition()).getTestId();
                                            pos = holder.getAdapterPosition();
                                            isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                            lang = data.get(holder.getAdapterPosition()).getLanguage();
                                            String url1 = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";

                                            params = new FormBody.Builder()
                                                    .add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                            params.add("isChallenge", "false");
                                            params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                            params.add("sol_required", "0");
                                            // The LOAD_TEST type routes the response to the first
                                            // case of getWebResponse.
                                            CallAddr loadTest = new CallAddr(context, url1 + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                                            loadTest.execute();
                                        }
                                    }
                                }
                            } else {


                                // In challenge mode an unattempted in-app test always opens
                                // opponent selection, whether or not a copy is stored.
                                Intent challenegIntent = new Intent(context, Choose_Opponents.class);
                                challenegIntent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                challenegIntent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                challenegIntent.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());


                                context.startActivity(challenegIntent);

                            }


                        } else {
                            // When the server gave no link, a test page address is built from the
                            // test, category, user, app version, taken id and device id.
                            if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";
                            } else {
                                link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                            }

                            Intent openLink = new Intent(context, WebLink.class);
                            openLink.putExtra("link", link);
                            openLink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                            openLink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                            context.startActivity(openLink);
                        }
                    } else {

                        // These changes touch only the holder; the next bind styles the row again
                        // from the model.
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        holder.action_btn2.setText(R.string.analysis);
                        isanalysis = true;

                        // The same handle rule applies: 1 opens an in-app analysis screen and any
                        // other value opens the web page.
                        if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                            if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                            } else {
                                intenttestinfo = new Intent(context, ScoreCard.class);
                                intenttestinfo.putExtra("challenge_id", data.get(holder.getAdapterPosition()).getChallengeId());
                            }

                            intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            intenttestinfo.putExtra("boolFlag", false);
                            intenttestinfo.putExtra("testattempted", "");


                            intenttestinfo.putExtra("no_entry_in_database", (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0));
                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                            intenttestinfo.putExtra("ttakenId", ttaken_id);

                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                            intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                            intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            context.startActivity(intenttestinfo);
                        } else {
                            if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";
                            } else {
                                link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                            }

                            Intent openLink = new Intent(context, WebLink.class);
                            openLink.putExtra("link", link);
                            openLink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                            openLink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());

                            context.startActivity(openLink);
                        }
                    }
                } else {
                    CommonUtilities.showToast(context, "Please wait test is downloading....");
                }
            }
        }));


        // A tap on a zero count does nothing. Otherwise the row index is kept in commentPos so
        // that the GET_COMMENTS response can pass that row to the dialog. A count that does not
        // parse as an integer throws.
        View.OnClickListener cmtClick = view -> {
            if (Integer.parseInt(data.get(holder.getAdapterPosition()).getComments()) != 0) {
                commentPos = holder.getAdapterPosition();
                String user_id = SharedPrefManager.getPrefVal(context, "user_id");
                loadComments(user_id, data.get(holder.getAdapterPosition()).getTestId());
            }
        };

        // The count is hidden at zero, so the listener's zero check only matters if the view is
        // shown some other way.
        if (Integer.parseInt(data.get(position).getComments()) == 0) {
            holder.comment_count.setVisibility(View.GONE);
        } else {
            holder.comment_count.setVisibility(View.VISIBLE);
        }

        holder.comment_count.setText("Comments: " + data.get(position).getComments());
        holder.comment_count.setOnClickListener(cmtClick);
        // The rating is a string; a value that does not parse as a float throws during binding.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));

        holder.download.setOnClickListener(view -> {
            // Only in-app tests are downloaded; for any other handle the icon opens the web page,
            // just as the button does.
            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {

                // Counts this user's stored tests that were not entered through analysis. The
                // count is taken before the busy check, and deleteTest uses the same condition.
                String whereClause = "user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0";
                int mTotalTests = dbHelper.getFullCount("test_json", whereClause);

                if (!downloading) {

                    // An already stored test is not fetched again: its isMock and language are
                    // written into the stored row and the info screen opens.
                    if (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("btn", "Start");
                        intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                        CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + data.get(holder.getAdapterPosition()).getTestId());

                        intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                        intenttestinfo.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());

                        ContentValues cv = new ContentValues();
                        cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                        cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                        dbHelper.updateRecords("test_json", cv, "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        context.startActivity(intenttestinfo);


                    } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        // keep the number of stored tests limited by removing the first one
                        if (mTotalTests >= 5) {
                            // With the limit at five, a download started while five tests are
                            // stored first removes one, so after the insert the count is five
                            // again.
                            deleteTest();
                        }

                        testId = data.get(holder.getAdapterPosition()).getTestId();
                        // Set before the request goes out, so a second tap on any row gets the
                        // busy toast until one of the exits clears the flag.
                        downloading = true;
                        pos = holder.getAdapterPosition();
                        // These view changes exist only on the holder. The model's progress flag
                        // is set later by setProgress, so a full redraw before the first progress
                        // report draws the row from the model again.
                        holder.action_btn2.setVisibility(View.GONE);
                        holder.download.setVisibility(View.GONE);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 3");

                        isMock = data.get(holder.getAdapterPosition()).getIsMock();
                        lang = data.get(holder.getAdapterPosition()).getLanguage();
                        holder.download.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.progress.setIndeterminate(true);

                        String url1 = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";

                        params = new FormBody.Builder()
                                .add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                        params.add("isChallenge", "false");
                        params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                        params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                        params.add("sol_required", "0");

                        CallAddr loadTest = new CallAddr(context, url1 + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                        loadTest.execute();
                    } else {
                        // Only the download icon path reports a missing connection to the user.
                        CommonUtilities.noNetwork(SearchTests.search_test_page);
                    }
                } else {
                    CommonUtilities.showToast(context, "Please wait another test is downloading....");

                }
            } else {
                if (TextUtils.isEmpty(data.get(holder.getAdapterPosition()).getAnalysis_link())) {
                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";
                } else {
                    link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                }

                Intent openLink = new Intent(context, WebLink.class);
                openLink.putExtra("link", link);
                openLink.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                openLink.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                context.startActivity(openLink);
            }
        });
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mServiceType) {
        switch (mServiceType) {

            case LOAD_TEST:
                // An empty body, success 0 and a parse failure all clear the flag and redraw. The
                // row then drops the holder-only progress state set at tap time and shows the
                // model's state again.
                if (!result.isEmpty()) {
                    try {

                        JSONObject szObj = new JSONObject(result);
                        // A missing "success" key throws JSONException. The catch below logs it,
                        // clears the flag and redraws the rows.
                        if (szObj.getInt("success") == 0) {
                            downloading = false;
                            CommonUtilities.showToast(context, "An error occurred! Please try again.");
                            notifyDataSetChanged();
                        } else {
                            // A success value other than 0 passes the full text to getResult,
                            // which parses it again.
                            getResult(result);
                        }

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "STAN", "e=" + e);
                        downloading = false;
                        notifyDataSetChanged();
                    }
                } else {

                    downloading = false;
                    CommonUtilities.showToast(context, "An error occurred! Please try again.");

                    notifyDataSetChanged();


                }
                break;

            case GET_COMMENTS:
                // The loader shown by loadComments is hidden before parsing, so it is gone even
                // when parsing fails.
                CommonUtilities.hideLoading();
                try {
                    JSONObject jsonObj_three = new JSONObject(result);

                    // A reply with a message key carries no list and is only logged; no dialog
                    // opens.
                    if (jsonObj_three.has("message")) {
                        CommonUtilities._Log(CommonUtilities.logs.e, " " + jsonObj_three, "message");
                    } else {
                        lvCommentData.clear();
                        // current_page and total_pages go to the dialog along with the comments;
                        // loadComments always asks for page 1.
                        int pageNo = jsonObj_three.getInt("current_page");

                        int totalPage = jsonObj_three.getInt("total_pages");
                        JSONArray jsonArr = jsonObj_three.getJSONArray("comments");

                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            CommentDataSet ld = new CommentDataSet();

                            // A comment missing any of these five keys throws; the catch only
                            // prints the error and no dialog opens.
                            ld.setUid(jsonObj.getString("uid"));
                            ld.setImage(jsonObj.getString("image"));
                            ld.setUname(jsonObj.getString("uname"));
                            ld.setPostedOn(jsonObj.getString("postedon"));
                            ld.setCommentText(jsonObj.getString("comment"));

                            lvCommentData.add(ld);
                        }
                        String user_id = SharedPrefManager.getPrefVal(context, "user_id");


                        // data.get(commentPos) is the row that was tapped when this request went
                        // out.
                        CommentsDialogNew commentsDialog = new CommentsDialogNew(context, totalPage, pageNo, user_id, data.get(commentPos), lvCommentData, R.style.TransparentDialog);


                        commentsDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;

        }
    }


    /**
     * Stores the test JSON and the taken id for this user, then handles the image archive: there
     * is none, it is already on disk, or it must be downloaded. It runs with the testId and pos
     * that were set at tap time.
     */
    private void getResult(String result_arg) {

        try {
            JSONObject szObj = new JSONObject(result_arg);

            // The duration is kept both in seconds and as the text that convertTime makes from
            // those seconds.
            long timeInSeconds = szObj.getLong("total_time_in_sec");

            String test_duration = CommonUtilities.convertTime("" + timeInSeconds);

            String test_name = szObj.getString("test_name");
            // totalquestions arrives as a string and is parsed here; a non-numeric value lands in
            // the general catch.
            int totalquestions = Integer.parseInt(szObj.getString("totalquestions"));

            // The whole response text is saved, so later starts read the test from the database
            // without a network call. If a key read after this point is missing, these rows stay
            // stored while the catch clears the flag.
            dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, result_arg, 1, 1, test_name, totalquestions, test_duration, timeInSeconds, 0, 0);

            String ttaken_id = szObj.getString("test_taken_id");

            dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttaken_id);
            zipfile = szObj.getString("test_images_link");

            // The archive's file name is the part after the last slash, so a link ending in
            // /img/t1.zip gives t1.zip under path.
            if (!zipfile.equalsIgnoreCase("")) {
                String[] ar = zipfile.split("/");

                String zipFilename = ar[ar.length - 1];


                // An archive already on disk is unzipped on the thread that delivered the response
                // and the row is reset; this branch shows no save dialog.
                if (new File(path + zipFilename).exists()) {
                    new Unzip(path + zipFilename, path).unzip();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                    if (data.size() > 0)
                        update(pos);

                    downloading = false;
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "downloading", zipfile);

                    File zip_file = new File(path + zipFilename);

                    if (!zip_file.exists()) {
                        // Creates the folders above the target file so the download can write the
                        // file there.
                        File parent = zip_file.getParentFile();
                        parent.mkdirs();
                    }

                    // The download goes ahead only when storage is mounted read-write; a read-only
                    // or missing mount shows the memory dialog and clears the flag.
                    externalStorageCheck();
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        final DownloadFileFromInternet df = new DownloadFileFromInternet(context);

                        // From here the outcome arrives through publishProgress and
                        // downloadStopped; downloading stays true until one of them ends the flow.
                        df.download(zipfile, zip_file);
                        df.setPubListener(this);
                        df.setErrorListener(this);

                    } else {
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                        downloading = false;
                    }

                }

            } else {

                // With no images the test is ready at once, so the save-or-take dialog opens right
                // away.
                saveTestDialog();
                CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");

                if (data.size() > 0)
                    update(pos);

                downloading = false;
            }

        } catch (JSONException je) {
            // A JSON failure also sends an error report with params and the raw response before
            // the flag is cleared.
            je.printStackTrace();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result_arg, je);
            downloading = false;
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            downloading = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Asks whether to take the stored test now or keep it for later, and shows nothing when the
     * activity is finishing.
     */
    private void saveTestDialog() {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            // ===========set custom view===========
            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.dialog_view, null);
            final View title = view.findViewById(R.id.dialog_view_title);
            CustomTextviews dialog_title_text = title.findViewById(R.id.dialog_title_text);
            CustomTextviews cross = title.findViewById(R.id.cross_icon);
            dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            // ===========set custom view===========
            TextView textMessage = view.findViewById(R.id.dialog_message);
            Button pos_button = view.findViewById(R.id.dialog_pos_btn);
            Button neg_button = view.findViewById(R.id.dialog_neg_btn);
            CommonUtilities.setTypeface(context, textMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, pos_button, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, neg_button, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            // ===========set custom view===========
            cross.setVisibility(View.GONE);
            textMessage.setText(R.string.optionForDialoge);
            pos_button.setText(R.string.take_Test);
            neg_button.setText(R.string.saveTest);
            b.setView(view);

            // Cancelling is blocked on both the builder and the dialog, and outside touches are
            // blocked too, so only the two buttons close it.
            b.setCancelable(false);
            final AlertDialog d = b.create();
            d.setCancelable(false);
            d.setCanceledOnTouchOutside(false);

            // Take-test checks the handle of the row at pos but builds the intent from the saved
            // testId, isMock and lang.
            pos_button.setOnClickListener(v -> {
                d.dismiss();

                try {

                    if (data.get(pos).getHandle() == 1) {


                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("btn", "Start");
                        intenttestinfo.putExtra("test_id", "" + testId);
                        CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + testId);
                        intenttestinfo.putExtra("isMock", isMock);

                        intenttestinfo.putExtra("lang", lang);

                        context.startActivity(intenttestinfo);

                    } else {
                        if (TextUtils.isEmpty(data.get(pos).getAnalysis_link())) {
                            link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(pos).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(pos).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false&analysis=false";
                        } else {
                            link = data.get(pos).getAnalysis_link();
                        }

                        test_name = data.get(pos).getTestName();
                        Intent openLink = new Intent(context, WebLink.class);
                        openLink.putExtra("link", link);
                        openLink.putExtra("header_text", data.get(pos).getTestName());
                        openLink.putExtra("is_header", data.get(pos).getIs_header());
                        context.startActivity(openLink);

                    }
                } catch (Exception ex) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + ex);
                }
            });

            // Saving only closes the dialog, because getResult has already put the test into
            // test_json.
            neg_button.setOnClickListener(v -> d.dismiss());

            cross.setOnClickListener(view1 -> d.dismiss());

            // A transparent window background lets the custom layout's own shape show.
            if (d.getWindow() != null) {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (!d.isShowing()) {
                d.show();
            }
        }
    }

    /**
     * The parameter shadows the pos field, and callers pass that field. The finished row goes back
     * to a plain row with its button visible, no download icon and no progress bar.
     */
    private void update(int pos) {

        data.get(pos).setDownloadVisibility(false);
        data.get(pos).setProcessBarViisibility(false);
        data.get(pos).setAction_btn_visibility(true);
        notifyDataSetChanged();

    }

    /**
     * id is a row index, and publishProgress always passes pos. The work is posted to the main
     * thread because it changes the model and notifies the adapter. A row index past the end of
     * the list is ignored.
     */
    private void setProgress(final int id, final int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(() -> {
                if (data != null) {
                    if (data.size() > id) {
                        data.get(id).setProcessBarViisibility(true);
                        data.get(id).setProgress(progress);
                        // The button stays hidden while a percentage shows; onBindViewHolder
                        // brings it back at 100.
                        data.get(id).setAction_btn_visibility(false);
                        notifyItemChanged(id);

                        // At 100 the archive is unzipped on a new thread so the main thread does
                        // not wait. The dialog, the flag reset and the row reset then run back on
                        // the main thread.
                        if (progress == 100) {

                            if (!((Activity) context).isFinishing()) {

                                // zipfile is the images link that getResult set for this download.
                                String[] ar = zipfile.split("/");
                                String zipFilename = ar[ar.length - 1];
                                new Thread(() -> {
                                    new Unzip(path + zipFilename, path).unzip();
                                    ((Activity) context).runOnUiThread(() -> {
                                        saveTestDialog();
                                        downloading = false;
                                        if (data.size() > 0)
                                            update(pos);
                                    });
                                }).start();
                            }
                        }
                    }
                }
            });
        }
    }

    public void delEntries() {
        // Removes the image archive (last segment of zipfile) under the external path, if it exists.
        String[] ar = TextUtils.isEmpty(zipfile) ? new String[]{testId + ".zip"} : zipfile.split("/");
        // With no images link the name falls back to the test id plus .zip, so test 42 gives
        // 42.zip.
        File file = new File(CommonUtilities.externalPath(context) + ar[ar.length - 1]);
        if (file.exists())
            //noinspection ResultOfMethodCallIgnored
            file.delete();
    }

    @Override
    public void changeIcon(boolean visibility) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public void publishProgress(int value) {
        setProgress(pos, value);
    }

    @Override
    public void downloadStopped(int value) {
        if (value == 0)
            delEntries();   // type 0 is followed by a retry: the download goes on
        else {
            delEntries();
            // ttaken_table rows are removed together with the test_json rows and are left alone
            // when no test_json row exists.
            if (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            if (dbHelper.getFullCount("resume_test", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_test", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            if (dbHelper.getFullCount("resume_question", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_question", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }
            // Type 1 (no storage) is final: the list is released and the row restored.
            downloading = false;
            ((Activity) context).runOnUiThread(() -> {
                // The stop may be reported off the main thread, so the model change and the notify
                // are posted there; the size check skips a row that is no longer in the list.
                if (data != null && data.size() > pos) {
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setAction_btn_visibility(true);
                }
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Sets the two flags from the external storage state: mounted gives both true, read-only gives
     * available only, and any other state gives neither.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = true;
        } else {
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                mExternalStorageAvailable = false;
                mExternalStorageWriteable = false;
            }
        }
    }

    /**
     * Deletes the test_json row of the first id that getValues returns for this user, among tests
     * not entered through analysis; which row comes first depends on the order getValues returns.
     * Only that row goes, and its taken id and image files stay. The caller runs this only when at
     * least five such rows exist, so index 0 is present.
     */
    private void deleteTest() {
        String[] array_test_id = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "Before delete = " + Arrays.toString(array_test_id));
        String DFT = "" + Array.get(array_test_id, 0);
        dbHelper.deleteRecords("test_json", "user_id =" + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlValue(DFT), null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DFT", "Deleted First Test = " + DFT);
        String[] array_test_id2 = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DeleteTests", "After delete  = " + Arrays.toString(array_test_id2));
    }

    /**
     * Turns any value into a quoted SQL literal. sqlEscapeString wraps it in single quotes and
     * doubles any inner quote, so 12 gives '12' and it's gives 'it''s'; a null value becomes the
     * text 'null'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Stores the listener in the public refreshListener field, replacing any earlier one.
     */
    public void setClickListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Opens the join dialog for a locked row. Yes opens the packs screen for the main category
     * stored in shared preferences; no and the cross only close the dialog.
     */
    private void buyPack() {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dialog_view, null);
        final View title = view.findViewById(R.id.dialog_view_title);
        CustomTextviews dialog_title_text = title.findViewById(R.id.dialog_title_text);
        CustomTextviews cross = title.findViewById(R.id.cross_icon);
        dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        TextView textMessage = view.findViewById(R.id.dialog_message);
        TextView pos_button = view.findViewById(R.id.dialog_pos_btn);
        TextView neg_button = view.findViewById(R.id.dialog_neg_btn);
        CommonUtilities.setTypeface(context, textMessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, pos_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, neg_button, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        dialog_title_text.setText(R.string.joinTestSeries);

        CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        textMessage.setText(R.string.wantToJoinTest);
        pos_button.setText(R.string.message_yes);
        neg_button.setText(R.string.no);
        b.setView(view);
        dialog_testcases = b.create();
        pos_button.setOnClickListener(view1 -> {
            dialog_testcases.dismiss();
            Intent intent = new Intent(context, PacksActivityNew.class);
            intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
            intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
            context.startActivity(intent);


        });
        neg_button.setOnClickListener(view1 -> dialog_testcases.dismiss());
        cross.setOnClickListener(view1 -> dialog_testcases.dismiss());
        dialog_testcases.show();
    }

    /**
     * Always asks for page 1. params is replaced here, so after this call it no longer holds the
     * test load body. The loader shown here is hidden in the GET_COMMENTS case.
     */
    private void loadComments(String uid, String idSearchItem) {
        params = new FormBody.Builder()
                .add("action", "comment_list");
        params.add("uId", uid);
        params.add("testId", idSearchItem);
        params.add("pg", "1");

        String url = CommonUtilities.getDomainOneUrl(context) + "/app/utils/mobapp_search.php";
        CallAddr getComments = new CallAddr(context, url, params, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
        CommonUtilities.showLoading(context, null, false);
        getComments.execute();
    }

    /**
     * Callback type that setClickListener stores in refreshListener.
     */
    public interface RefreshListener {
        void RefreshList();
    }

    /**
     * Inner class, so it can read the adapter's context for the progress drawable; it looks up the
     * row views once so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews test_name, que_count_time, locked_test_icon;
        Button action_btn2;
        RelativeLayout row;
        ImageView download;
        ProgressBar progress;
        TextView tv;
        RatingBar rating;
        TextView comment_count;

        public MyViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            locked_test_icon = itemView.findViewById(R.id.lockd_test_icon);
            test_name = itemView.findViewById(R.id.test_name);
            que_count_time = itemView.findViewById(R.id.quecount_time);
            action_btn2 = itemView.findViewById(R.id.action_btn2);
            row = itemView.findViewById(R.id.mRow);
            download = itemView.findViewById(R.id.download);
            tv = itemView.findViewById(R.id.text);
            rating = itemView.findViewById(R.id.search_test_rating);
            comment_count = itemView.findViewById(R.id.search_test_cmnts);


            // Each newly created row gets the download progress drawable, set in code.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);

        }
    }


}

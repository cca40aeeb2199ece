/*
 * Shows a RecyclerView of tests for the current user and sends a tap on each row to unlocking,
 * viewing, downloading, resuming, taking or analysing that test. Rows whose online/offline mode is
 * "0" are plain files: DownloadFileService fetches them and they open from external storage. The
 * other rows are tests whose JSON is cached in the DBHelper tables test_json, ttaken_table,
 * resume_test and resume_question, and each bind reads those tables again to pick the button text.
 * A tap starts a test load that posts a form to the test_json service through CallAddr. The load
 * continues in getWebResponse and getResult, which store the JSON and then either unzip an image
 * archive already on disk or download it with DownloadFileFromInternet, whose progress reaches
 * setProgress. The fields testId, pos, isMock, lang, params and zipfile carry that load between
 * callbacks, and the downloading flag blocks a second load until a finishing or error path clears
 * it.
 */
package com.TalviMex.android.examprep.adapters;

import android.annotation.SuppressLint;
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
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestListModel;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CommonUtilities.logs;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.DownloadFileFromInternet;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.Unzip;

import java.io.File;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is the callback target for CallAddr (getWebResponse), DownloadFileService
 * (changeIcon) and DownloadFileFromInternet, which is registered as both progress and error
 * listener. One adapter instance therefore holds the state of the test being loaded from the tap
 * to the last callback.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.MyViewHolder>
        implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {
    /**
     * The list is static, so every reference to TestListAdapter.data sees the list of the most
     * recently constructed adapter, and each constructor replaces it with an empty one. The row
     * listeners capture positions that index into this list when they run.
     */
    public static List<TestListModel> data;
    Context context;
    AlertDialog dialog_testcases;
    /**
     * This is the last file computed by a bind or a click in the plain-file branch. It is shared
     * by all rows, so a click recomputes it for its own row before testing whether the file
     * exists.
     */
    File f;
    boolean isanalysis = false;
    /**
     * isMock and lang copy the values of the row being loaded, so getResult and saveTestDialog can
     * use them after the response arrives. pos is that row's index, which update and
     * publishProgress use.
     */
    int isMock, lang, pos;
    /**
     * Row of the plain file that DownloadFileService is fetching, read by changeIcon.
     */
    private int filePos;
    Intent intenttestinfo = null;
    LayoutInflater inflater = null;
    /**
     * filename is shared across rows like f. link and test_name are overwritten by each analysis
     * tap that opens a WebLink page.
     */
    String filename, link, test_name;
    RefreshListener refreshListener;
    /**
     * This flag is read once from the hosting activity's intent. When it is true, unattempted
     * tests show the challenge label and open Choose_Opponents instead of going through the
     * resume, analysis and download checks.
     */
    boolean ischallenge;
    String ttaken_id;
    DBHelper dbHelper;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Holds test_images_link from the last loaded test JSON. delEntries and setProgress take its
     * last path segment as the archive file name.
     */
    String zipfile;
    /**
     * External directory from CommonUtilities.externalPath, fixed at construction. Plain files
     * live under path + user_id + "/", while image archives sit directly under path.
     */
    String path;
    /**
     * The form of the last test_json request is kept so that getResult can attach it to an error
     * report when the response JSON fails to parse.
     */
    private FormBody.Builder params;
    /**
     * Id of the test being loaded, which stays empty until the first load. getResult stores the
     * JSON under it, and delEntries falls back to testId + ".zip" when no archive link is known.
     */
    private String testId = "";
    /**
     * A single lock shared by all rows. It is set true before a test_json request and cleared by
     * getWebResponse failures, getResult, setProgress at 100, and downloadStopped for a nonzero
     * type. While it is true, the action button shows a wait toast and the download icon refuses a
     * new load.
     */
    public boolean downloading = false;

    /**
     * The context must be an Activity whose intent carries extras, because the ischallenge flag is
     * read through getExtras() without a null check. When the key is absent, getBoolean returns
     * false.
     */
    public TestListAdapter(Context context) {
        this.context = context;
        this.ischallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
    }

    /**
     * Each call triggers a full notifyDataSetChanged rather than an insert notification, so every
     * visible row is rebound and no insert animation runs.
     */
    public void addItem(TestListModel item) {
        data.add(item);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.tests_under_subtopics_row, parent, false);
        CommonUtilities._Log(logs.e, "TLAdapter", "onCreateView()");
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The listeners below capture this position. When tapped, they act on whatever row
        // occupies that index in data at that moment.
        final TestListModel model = data.get(position);
        // Mode "0" rows show only the name and a single Unlock, Download or View button. The
        // download icon, progress bar, percent text, question count and lock icon are all hidden.
        // When the link is empty, this branch sets nothing on the holder.
        if (model.getOnlineOfflineMode().equals("0")) {
            if (!model.getLink().equals("")) {
                holder.action_btn2.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.que_count_time.setVisibility(View.GONE);
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.test_name.setText(data.get(position).getTestName());


                String link = model.getLink();
                // The file name is the text after the last slash, so a link ending in
                // "a/b/notes.pdf" gives "notes.pdf". For a link with no slash, lastIndexOf returns
                // -1, the substring starts at 0, and the whole link is used.
                CommonUtilities._Log(logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));

                if (!link.equals("")) {
                    filename = link.substring(link.lastIndexOf("/") + 1);
                    // Files are stored per user at path + user_id + "/" + filename.
                    f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                }

                // A locked file row offers Unlock with a lock icon on a red button. Tapping it
                // opens buyPack instead of touching the file.
                if(model.getUnlocked()==0) {
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2.setText(R.string.unlock);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon,0,0,0);
                    holder.action_btn2.setCompoundDrawablePadding(5);
                    holder.action_btn2.setBackgroundResource(R.drawable.red_btn_states);
                }
                else{
                    // When the model's action text is "Download", the label depends on whether the
                    // file is already on disk. Any other text shows View directly, which is the
                    // text changeIcon sets after a finished download.
                    if (model.getActionBtnText().equals("Download")) {          // is download link visible?

                        if (!model.getLink().equals("")) {                       // is there a link in json?
                            if (f.exists()) {
                                holder.action_btn2.setText(R.string.view);
                            } else {
                                holder.action_btn2.setText(R.string.download);
                            }
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.action_btn2.setText(R.string.view);
                    }
                    // The outer check already requires a nonempty link, so an unlocked file row
                    // always ends with a visible blue button and no icon.
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }

                holder.action_btn2.setOnClickListener(v -> {
                    // The lock state is read from data at tap time, using the captured position.
                    if(data.get(position).getUnlocked()==0)
                        buyPack();
                    else {
                        // f and filename are recomputed from this row because the shared fields
                        // may hold another row's file from a later bind.
                        String link1 = model.getLink();
                        CommonUtilities._Log(logs.e, "link", "link = " + link1 + " filename= " + link1.substring(link1.lastIndexOf("/") + 1));

                        if (!link1.equals("")) {
                            filename = link1.substring(link1.lastIndexOf("/") + 1);
                            f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);

                        }

                        CommonUtilities._Log(logs.e, "file= ", "exists= " + f.exists() + " path= " + path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);

                        // A file already on disk opens at once. Otherwise, with a connection,
                        // DownloadFileService fetches the link under the same file name and later
                        // calls changeIcon.
                        if (f.exists()) {
                            CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);

                        } else if (NetworkStatus.getInstance(context).isConnectedToInternet()) { //file is not stored yet and network is available, so download it
                            // filePos is the row changeIcon marks as "View" when DownloadFileService
                            // finishes.
                            filePos = position;
                            DownloadFileService mWorker = new DownloadFileService(context);
                            mWorker.setDownloadComplete(this);
                            mWorker.execute(model.getLink(), filename);

                        } else {
                            // Without a connection, the label is set back to Download directly on
                            // the view, not in the model.
                            holder.action_btn2.setText(R.string.download);
                            CommonUtilities.showToast(context, "Check your internet connection");
                        }
                    }
                });


            }
        }
        else {         //get online/offline mode

            // For online rows, the model flags for the download icon, the action button and the
            // progress bar set the starting visibility. The lock and attempt checks further down
            // can override it.
            if (model.getDownloadVisibility()) {
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
            }

            if (model.isAction_btn_visibility())
                holder.action_btn2.setVisibility(View.VISIBLE);
            else
                holder.action_btn2.setVisibility(View.GONE);

            // With progress above zero, the bar is determinate out of 100 and the text reads, for
            // example, "45 %". At exactly 100, the text hides and the action button returns. At
            // zero or below, the bar spins indeterminately, which is how a load looks before its
            // first progress event.
            if (model.getProcessBarViisibility()) {
                holder.progress.setVisibility(View.VISIBLE);
                if (data.get(position).getProcessBarViisibility()) {
                    CommonUtilities._Log(logs.e, "visibility", "gone");
                    holder.action_btn2.setVisibility(View.GONE);
                    if (data.get(position).getProgress() > 0) {
                        holder.progress.setIndeterminate(false);
                        holder.progress.setProgress(0);
                        holder.progress.setMax(100);
                        holder.action_btn2.setVisibility(View.GONE);
                        holder.progress.setProgress(data.get(position).getProgress());
                        holder.progress.setIndeterminate(false);
                        holder.tv.setVisibility(View.VISIBLE);
                        holder.tv.setText(MessageFormat.format("{0} %", data.get(position).getProgress()));
                        if (data.get(position).getProgress() == 100) {
                            holder.tv.setVisibility(View.GONE);
                            holder.action_btn2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.progress.setIndeterminate(true);
                    }
                }
            } else {
                // With no progress bar flagged, the button is forced visible here, which overrides
                // the model's action-button flag read above.
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.action_btn2.setVisibility(View.VISIBLE);
            }

            CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


            // The label follows lock and attempt state. Locked rows offer Unlock and hide the
            // download icon. Unattempted unlocked rows consult the local tables, and attempted
            // rows offer Analysis.
            if (model.getUnlocked() == 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.red_btn_states);
                holder.action_btn2.setText(R.string.unlock);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon,0,0,0);
                holder.action_btn2.setCompoundDrawablePadding(5);
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);


            } else if (model.getAttempted() == 0 && model.getUnlocked() > 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                if (!ischallenge) {
                    // A resume_test row for this test and user means an unfinished attempt. It
                    // takes priority over both the attempted value and the cached JSON, so the
                    // button reads Resume.
                    int count = dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                    if (count > 0) {
                        holder.action_btn2.setText(R.string.resume);
                    } else {
                        // getTestAttemptedVal returns a string that is compared with "Y" ignoring
                        // case. Any other value, including "N", falls through to the cache check.
                        String attemptedValues = dbHelper.getTestAttemptedVal(data.get(position).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));

                        if (attemptedValues.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText(R.string.analysis);
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        } else {

                            // A cached test_json row lets the test start without a new load, so
                            // Take Test shows with the model's visibility and the download icon
                            // hides. With no cached row, the button hides and the download icon
                            // becomes the only control.
                            int check = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                            if (check > 0) {
                                holder.action_btn2.setText(R.string.take_Test);
                                if(model.isAction_btn_visibility())
                                    holder.action_btn2.setVisibility(View.VISIBLE);
                                else
                                    holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.GONE);
                            } else {
                                holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // In challenge mode, the label is the challenge text and its visibility is
                    // left as the flags above set it.
                    holder.action_btn2.setText(R.string.challengeText);        //click to info  visibillty should not be hidden.
                }
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.INVISIBLE);


            } else if (model.getAttempted() == 1) {
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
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
            // A row with 100 questions and 5400 seconds shows "Q 100 | 90  min". The minutes are
            // total seconds divided by 60.
            holder.que_count_time.setText(MessageFormat.format("Q {0} | {1}  min", data.get(position).getTotalQuestions(), data.get(position).getTotalTime() / 60));
            holder.action_btn2.setOnClickListener(v -> {

                ((Activity) context).runOnUiThread (() -> {
                    if (data.get(position).getUnlocked() == 0) {

                        buyPack();

                    } else {

                        // While any test is loading, every row's action button only shows this
                        // toast.
                        if (downloading) {
                            CommonUtilities.showToast(context,"Please wait test is downloading....");
                            return;
                        }

                        // ttaken_id is copied to a field here and read by both analysis branches
                        // below.
                        ttaken_id = data.get(position).getTest_taken_id();
                        if (data.get(position).getAttempted() == 0) {
                            // Handle 1 selects the in-app flow. For any other handle, an
                            // unattempted row opens a WebLink page instead.
                            if (data.get(position).getHandle() == 1) {
                                if (!ischallenge) {
                                    boolean boolFlag;
                                    int count = dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                    if (count > 0) {
                                        boolFlag = true;
                                        // Resume opens TestPlatform directly with the language
                                        // saved in resume_test and the ttakenId saved in
                                        // ttaken_table. languageFlag is true only when that
                                        // language equals "english", ignoring case.
                                        String lang = dbHelper.getValue("resume_test", "language", "test_id like " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                        String rtakenIdRes = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));

                                        intenttestinfo = new Intent(context, TestPlatform.class);
                                        intenttestinfo.putExtra("ttakenId", rtakenIdRes);
                                        intenttestinfo.putExtra("btn", "Resume");
                                        intenttestinfo.putExtra("testattempted", "");
                                        intenttestinfo.putExtra("languageFlag", lang.equalsIgnoreCase("english"));
                                        intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                                        intenttestinfo.putExtra("boolFlag", boolFlag);
                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                        intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                        intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                        intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                        // The date extra is today's date formatted with the
                                        // pattern MMM-dd,yyyy in the default locale.
                                        String timeStamp = new SimpleDateFormat("MMM-dd,yyyy", Locale.getDefault()).format(new Date());
                                        intenttestinfo.putExtra("date", timeStamp);

                                        context.startActivity(intenttestinfo);
                                    } else {
                                        String attemptedValues = dbHelper.getTestAttemptedVal(data.get(position).getTestId() + "", SharedPrefManager.getPrefVal(context, "user_id"));

                                        // "Y" means the attempt is finished locally. The analysis
                                        // screen is GeneralAnalysis, or ScoreCard with the
                                        // challenge id when the test was played as a challenge.
                                        if (attemptedValues.equalsIgnoreCase("Y")) {
                                            isanalysis = true;
                                            if (data.get(position).getPlayAsChallenge() == 0) {
                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                intenttestinfo.putExtra("no_entry_in_database", true);
                                            } else {
                                                intenttestinfo = new Intent(context, ScoreCard.class);
                                                intenttestinfo.putExtra("challenge_id", data.get(position).getChallenge_id());
                                            }

                                            // show_sectional_analysis is true only for two or more
                                            // sections, so a count of 1 or 0 gives false.
                                            intenttestinfo.putExtra("show_sectional_analysis", data.get(position).getSectionCount() > 1);
                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                            intenttestinfo.putExtra("boolFlag", false);
                                            intenttestinfo.putExtra("testattempted", "");

                                            int check = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                            // This putExtra uses the same key as the one set for
                                            // GeneralAnalysis above and replaces it. The extra
                                            // therefore ends true exactly when no test_json row
                                            // exists.
                                            intenttestinfo.putExtra("no_entry_in_database", check > 0 ? false : true);
                                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                            intenttestinfo.putExtra("date", data.get(position).getTestDate());

                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                            intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());

                                            CommonUtilities._Log(logs.e, "Adapter", data.get(position).getLanguage() + "");

                                            context.startActivity(intenttestinfo);

                                        } else if (attemptedValues.equalsIgnoreCase("N")) {

                                            // For "N", a cached test goes to TestInfo with Start,
                                            // and an uncached one is loaded from the server. A
                                            // value other than "Y" or "N" does nothing on tap.
                                            int check = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                            if (check > 0) {
                                                intenttestinfo = new Intent(context, TestInfo.class);
                                                intenttestinfo.putExtra("btn", "Start");
                                                intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                                                CommonUtilities._Log(logs.e, "TestListAdapter ", "Constant.TEST_ID " + data.get(position).getTestId());
                                                intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                ContentValues cv = new ContentValues();
                                                cv.put("isMock", data.get(position).getIsMock());
                                                cv.put("language", data.get(position).getLanguage());

                                                context.startActivity(intenttestinfo);

                                            } else {
                                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                    // State for the response callbacks is set before the
                                                    // request. testId, pos, isMock and lang feed
                                                    // getResult, and downloading blocks other loads.
                                                    // This path does not show the row's progress bar,
                                                    // unlike the download icon path.
                                                    testId = data.get(position).getTestId();
                                                    downloading = true;
                                                    pos = position;
                                                    // Tests.service_hit records which path started a
                                                    // load: 2 from this button, 3 from the download
                                                    // icon, and 0 when offline.
                                                    Tests.service_hit = 2;
                                                    CommonUtilities._Log(logs.e, "Load Test", " here section 2");
                                                    String main_url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                                    params = new FormBody.Builder();
                                                    isMock = data.get(position).getIsMock();
                                                    lang = data.get(position).getLanguage();

                                                    params.add("test_id", data.get(position).getTestId());
                                                    params.add("isChallenge", "false");
                                                    params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                    params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                    params.add("sol_required", "0");

                                                    // CallAddr posts the form to the test_json endpoint
                                                    // and reports back through getWebResponse with type
                                                    // LOAD_TEST.
                                                    CallAddr request = new CallAddr(context, main_url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                                                    request.execute();

                                                    CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);
                                                } else {
                                                    // Without a connection, the persistent no-network
                                                    // notice is shown on the tests page and nothing is
                                                    // requested.
                                                    CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                                    Tests.service_hit = 0;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // In challenge mode, an unattempted in-app test skips the
                                    // local checks and goes to Choose_Opponents with its id,
                                    // language and mock flag.
                                    Intent moveChoice = new Intent(context, Choose_Opponents.class);
                                    moveChoice.putExtra("test_id", data.get(position).getTestId());
                                    moveChoice.putExtra("lang", data.get(position).getLanguage());
                                    moveChoice.putExtra("isMock", data.get(position).getIsMock());
                                    context.startActivity(moveChoice);
                                }
                            } else {

                                // A server-supplied analysis link is used as is. When it is empty,
                                // a test_platform page URL is built from the test, category, user,
                                // app version, attempt id and device id.
                                if (TextUtils.isEmpty(data.get(position).getAnalysis_link()))
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(position).getTest_taken_id() + "&device_id=" + CommonUtilities.deviceID(context);
                                else
                                    link = data.get(position).getAnalysis_link();


                                test_name = data.get(position).getTestName();


                                Intent i = new Intent(context, WebLink.class);
                                i.putExtra("link", link);
                                i.putExtra("is_header", data.get(position).getIs_header());
                                i.putExtra("header_text", data.get(position).getTestName());
                                context.startActivity(i);
                            }
                        } else {
                            // An attempted row is restyled to Analysis at once, then handle 0
                            // opens WebLink and any other handle opens the in-app analysis. A
                            // handle of 2 therefore opens WebLink while unattempted but the in-app
                            // analysis once attempted.
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                            holder.action_btn2.setText(R.string.analysis);

                            isanalysis = true;
                            if (data.get(position).getHandle() == 0) {
                                if (TextUtils.isEmpty(data.get(position).getAnalysis_link()))
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(position).getTest_taken_id()+ "&device_id=" + CommonUtilities.deviceID(context);
                                else
                                    link = data.get(position).getAnalysis_link();

                                test_name = data.get(position).getTestName();


                                Intent i = new Intent(context, WebLink.class);
                                i.putExtra("link", link);
                                i.putExtra("is_header", data.get(position).getIs_header());
                                i.putExtra("header_text", data.get(position).getTestName());
                                context.startActivity(i);
                            } else {
                                if (data.get(position).getPlayAsChallenge() == 0)
                                    intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                else {
                                    intenttestinfo = new Intent(context, ScoreCard.class);
                                    intenttestinfo.putExtra("challenge_id", data.get(position).getChallenge_id());
                                }

                                intenttestinfo.putExtra("show_sectional_analysis", data.get(position).getSectionCount() > 1);
                                intenttestinfo.putExtra("main_cat_name",SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                intenttestinfo.putExtra("boolFlag", false);
                                intenttestinfo.putExtra("testattempted", "");

                                int check = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                // no_entry_in_database is true exactly when this user has no
                                // test_json row for the test, for example after the cache evicted
                                // it.
                                intenttestinfo.putExtra("no_entry_in_database", check > 0 ? false : true);
                                intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                intenttestinfo.putExtra("date", data.get(position).getTestDate());

                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                                intenttestinfo.putExtra("lang", data.get(position).getLanguage());

                                CommonUtilities._Log(logs.e, "Adapter", data.get(position).getLanguage() + "");

                                context.startActivity(intenttestinfo);
                            }
                        }
                    }
                });

            });

            // The download icon acts only for handle 1 tests. For other handles it opens the same
            // WebLink analysis page as the action button.
            holder.download.setOnClickListener(v -> {
                if (data.get(position).getHandle() == 1) {
                    // fullCount counts this user's cached tests that were not entered via
                    // analysis. It is taken before the downloading check but used only when a new
                    // load starts.
                    int fullCount = dbHelper.getFullCount("test_json", "user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0");
                    if (!downloading) {
                        int check = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                        // A test that is already cached has this list's isMock and language
                        // written back to its test_json row before TestInfo opens, so the stored
                        // row matches the list.
                        if (check > 0) {

                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");
                            intenttestinfo.putExtra("test_id", data.get(position).getTestId() + "");
                            CommonUtilities._Log(logs.e, "TestListAdapter ", "Constant.TEST_ID2 " + data.get(position).getTestId());
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                            ContentValues values = new ContentValues();
                            values.put("isMock", data.get(position).getIsMock());
                            values.put("language", data.get(position).getLanguage());

                            dbHelper.updateRecords("test_json", values, "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                            context.startActivity(intenttestinfo);
                        } else {
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                // At five or more, one cached test is removed first, so five
                                // become four before the new one is fetched.
                                if (fullCount >= 5)
                                    deleteTest();
                                testId = data.get(position).getTestId();
                                downloading = true;
                                pos = position;

                                // Hiding both controls and showing an indeterminate bar gives
                                // instant feedback. These view changes are not stored in the
                                // model, so a rebind before the first progress event brings back
                                // the model's state.
                                holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.GONE);

                                CommonUtilities._Log(logs.e, "Load Test", " here section 3");
                                isMock = data.get(position).getIsMock();
                                lang = data.get(position).getLanguage();

                                holder.download.setVisibility(View.GONE);
                                holder.progress.setVisibility(View.VISIBLE);
                                holder.progress.setIndeterminate(true);

                                String main_url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                params = new FormBody.Builder();

                                params.add("test_id", data.get(position).getTestId());
                                params.add("isChallenge", "false");
                                params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                params.add("sol_required", "0");

                                CallAddr request = new CallAddr(context, main_url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                                request.execute();
                                Tests.service_hit = 3;
                                CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);
                            } else {
                                CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                Tests.service_hit = 0;
                            }
                        }
                    }else{
                        CommonUtilities.showToast(context,"Please wait another test is downloading....");
                    }
                } else {

                    // The analysis link is chosen the same way as in the action-button path: the
                    // server link if present, otherwise a test_platform URL built from the row and
                    // the user.
                    String link = TextUtils.isEmpty(data.get(position).getAnalysis_link()) ? CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(position).getTest_taken_id() + "&device_id=" + CommonUtilities.deviceID(context) : data.get(position).getAnalysis_link();
                    test_name = data.get(position).getTestName();


                    Intent i = new Intent(context, WebLink.class);
                    i.putExtra("link", link);
                    i.putExtra("is_header", data.get(position).getIs_header());
                    i.putExtra("header_text", data.get(position).getTestName());
                    context.startActivity(i);
                }

            });
        }

        // The test name typeface is applied for both modes, after either branch.
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        CommonUtilities._Log(logs.e, "Load Test ", " type " + type);
        // Only LOAD_TEST responses are handled, and any other type is ignored. An empty body or
        // the text "problem", in any case, counts as a failure.
        if (type == CommonUtilities.SERVICE_TYPE.LOAD_TEST) {
            CommonUtilities._Log(logs.e, "Load Test", " here");
            if (!response.isEmpty() && !response.equalsIgnoreCase("problem")) {
                try {
                    JSONObject jobj = new JSONObject(response);

                    int success = jobj.getInt("success");

                    // success 0 shows the toast and releases the list; getResult is not called.
                    if (success == 0) {
                        downloading = false;
                        CommonUtilities.showToast(context, "An error occurred! Please try again.");
                        notifyDataSetChanged();
                    } else {
                        // getResult parses the response again and stores it.
                        getResult(response);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or has no "success" key, is logged and releases the list.
                    CommonUtilities._Log(logs.e, "Exception ", e + "");
                    downloading = false;
                    notifyDataSetChanged();
                }
            } else {
                CommonUtilities._Log(logs.e, "toast", " here");
                downloading = false;
                CommonUtilities.showToast(context, "An error occurred! Please try again.");
                notifyDataSetChanged();
            }

        }


    }



    /**
     * Removes the image archive (last segment of zipfile) from the external directory. Nothing
     * happens when the file is absent.
     */
    public void delEntries() {
        CommonUtilities._Log(logs.e, "delEntries", "Called");
        // With no zipfile recorded, the name falls back to testId + ".zip", such as "12.zip" for
        // test 12. Otherwise it is the last segment of zipfile, so "a/b/img_12.zip" gives
        // "img_12.zip".
        String[] part = TextUtils.isEmpty(zipfile) ? new String[]{testId + ".zip"} : zipfile.split("/");
        File file = new File(CommonUtilities.externalPath(context) + part[part.length - 1]);
        if (file.exists()) {
            file.delete();
        }
    }

    @SuppressLint("SetTextI18n")
    private void getResult(String response) {
        try {
            JSONObject jobj = new JSONObject(response);

            int success = jobj.getInt("success");

            if (success == 0) {
                downloading = false;
                notifyDataSetChanged();
            } else {



                // total_time_in_sec is read twice: as text for convertTime's display string and as
                // a long for the stored seconds.
                String totalTime = jobj.getLong("total_time_in_sec") + "";

                String total = CommonUtilities.convertTime(totalTime);
                String test_name = jobj.getString("test_name");
                String totalquestions = jobj.getString("totalquestions");
                // A non-numeric count throws here and ends in the generic catch below, which logs
                // it and releases the list.
                int totalques = Integer.parseInt(totalquestions);
                long totalSec = jobj.getLong("total_time_in_sec");

                // The whole response is stored as this user's test_json row with the load's isMock
                // and lang. From then on, onBindViewHolder finds the row and offers Take Test.
                dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, response, isMock, lang, test_name, totalques, total, totalSec, 0, 0);
                String test_taken_id = jobj.getString("test_taken_id");
                String user_id = SharedPrefManager.getPrefVal(context, "user_id");
                // The attempt id goes to ttaken_table, where the resume path later reads it back
                // as ttakenId.
                dbHelper.insertTtaken(user_id, testId, test_taken_id);

                zipfile = jobj.getString("test_images_link");

                if (!zipfile.equalsIgnoreCase("")) {
                    // The archive name is the last path segment of the link, so "a/b/imgs_12.zip"
                    // gives "imgs_12.zip", stored directly under path.
                    String[] part = zipfile.split("/");
                    String fileName = part[part.length - 1];



                    File fileDest = new File(path + fileName);
                    // An archive already on disk is unzipped into path on a background thread, and
                    // the row is updated at once without waiting for the unzip. No save dialog is
                    // shown in this case.
                    if (fileDest.exists()) {
                        downloading = false;
                        //unzip
                        String destPath = path;
                        new Thread(() -> {
                            new Unzip(path + fileName, destPath).unzip();
                        }).start();
                        CommonUtilities._Log(logs.e, "if case", "if case get result");
                        if (data.size() > 0) {
                            update(pos);
                        }
                        downloading = false;
                    } else {

                        File f = new File(path + fileName);

                        if (!f.exists()) {
                            // The parent directory is created so the download can write the
                            // archive into it.
                            f.getParentFile().mkdirs();
                        }
                        // Download starts only when the external storage state is MEDIA_MOUNTED.
                        // Read-only or absent media shows the memory dialog and releases the list.
                        externalStorageCheck();
                        if ((mExternalStorageAvailable) && (mExternalStorageWriteable)) {
                            DownloadFileFromInternet downloadFile = new DownloadFileFromInternet(context);
                            // Progress reaches publishProgress and failures reach downloadStopped,
                            // both through this adapter as listener.
                            downloadFile.download(zipfile, f);
                            downloadFile.setPubListener(this);
                            downloadFile.setErrorListener(this);
                        } else {
                            CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                            downloading = false;

                        }
                    }
                } else {
                    // A test without images is complete once stored, so the dialog offering to
                    // start it or keep it for later appears immediately.
                    saveTestDialog();
                    CommonUtilities._Log(logs.e, "if case", "else case get result");
                    if (data.size() > 0) {
                        update(pos);
                    }
                    downloading = false;
                }


            }


        } catch (JSONException e) {
            // Parse failures are reported with the request form and the raw response. Both catch
            // blocks release the list and refresh every row.
            e.printStackTrace();
            CommonUtilities._Log(logs.e, "error", "" + e);
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST,params,response,e);
            downloading = false;
            CommonUtilities.showToast(context, "An error occurred! Please try again.");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(logs.e, "error", "" + e);
            downloading = false;
            CommonUtilities.showToast(context, "An error occurred! Please try again.");
            notifyDataSetChanged();
        }
    }

    /**
     * The dialog cannot be cancelled. The positive button opens TestInfo for the test just loaded,
     * using the testId, isMock and lang fields. The negative button only dismisses, leaving the
     * test cached. Nothing is shown when context is null.
     */
    private void saveTestDialog() {

        if (context != null) {
            AlertDialog.Builder alertDB = new AlertDialog.Builder(context);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

            View title_layour = v.findViewById(R.id.dialog_view_title);
            CustomTextviews title_text = title_layour.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = title_layour.findViewById(R.id.cross_icon);

            title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            TextView message = v.findViewById(R.id.dialog_message);
            Button btn_pos = v.findViewById(R.id.dialog_pos_btn);
            Button btn_neg = v.findViewById(R.id.dialog_neg_btn);
            CommonUtilities.setTypeface(context, message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, btn_pos, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, btn_neg, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


            cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            // The cross icon is hidden, so the two buttons are the only way to close the dialog.
            cross_icon.setVisibility(View.GONE);
            message.setText(R.string.optionForDialoge);
            btn_pos.setText(R.string.take_test);
            btn_neg.setText(R.string.saveTest);


            alertDB.setView(v);

            alertDB.setCancelable(false);
            AlertDialog dialog = alertDB.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            btn_pos.setOnClickListener(v1 -> {
                dialog.dismiss();
                intenttestinfo = new Intent(context, TestInfo.class);
                intenttestinfo.putExtra("btn", "Start");
                intenttestinfo.putExtra("test_id", testId + "");
                CommonUtilities._Log(logs.e, "TestListAdapter ", "Constant.TEST_ID3 " + testId);
                intenttestinfo.putExtra("isMock", isMock);
                intenttestinfo.putExtra("lang", lang);
                context.startActivity(intenttestinfo);

            });

            btn_neg.setOnClickListener(v1 -> dialog.dismiss());

            cross_icon.setOnClickListener(v1 -> {
                dialog.dismiss();

            });

            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!dialog.isShowing())
                dialog.show();
        }
    }


    /**
     * Returns the row to its idle look: download icon and progress hidden, action button shown.
     * The full refresh makes onBindViewHolder rerun its database checks, which now find the cached
     * test_json row.
     */
    private void update(int position) {
        if (context != null) {
            data.get(position).setDownloadVisibility(false);
            data.get(position).setProcessBarViisibility(false);
            data.get(position).setAction_btn_visibility(true);
            notifyDataSetChanged();
        }
    }


    private void setProgress(int position, int progress) {
        // This may be called from the download's thread, so the model change and notifyItemChanged
        // are posted to the UI thread. Nothing happens once the activity is finishing, and only
        // the one row is refreshed per step.
        if (!((Activity) context).isFinishing()) {

            if (context != null) {
                ((Activity) context).runOnUiThread(() -> {
                    if (data != null && data.size() > 0) {
                        data.get(position).setProcessBarViisibility(true);
                        data.get(position).setProgress(progress);
                        data.get(position).setAction_btn_visibility(false);
                        notifyItemChanged(position);

                        if (progress == 100) {

                            // At 100, the archive is unzipped in the background, the start-or-save
                            // dialog is shown, the lock is released and the row returns to idle.
                            // The activity state is checked again because this runs later on the
                            // UI thread.
                            if (!((Activity) context).isFinishing()) {
                                String destPath = path;
                                String[] part = zipfile.split("/");
                                String fileName = part[part.length - 1];
                                new Thread(() -> {
                                    new Unzip(path + fileName, destPath).unzip();
                                }).start();
                                saveTestDialog();
                                downloading = false;
                                if (data.size() > 0) {
                                    update(pos);
                                }
                            }
                        }
                    }
                });

            }

        }
    }

    /**
     * Called by DownloadFileService. The row at filePos turns to "View", so the next bind shows View
     * without checking the disk.
     */
    @Override
    public void changeIcon(boolean isComplete) {
        data.get(filePos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public void publishProgress(int progress) {
        // Progress always applies to pos, the row of the test load that started this download.
        setProgress(pos, progress);
    }

    /**
     * p 0 removes only the partial zip. Any other value also removes this test's test_json and
     * ttaken_table rows and its resume_test and resume_question rows, so the row offers the
     * download again, and releases the list.
     */
    @Override
    public void downloadStopped(int p) {
        CommonUtilities._Log(logs.e, "stopped", "Called type " + p);

        if (p == 0) {
            CommonUtilities._Log(logs.e, "stopped", " Called");
            delEntries();
        } else {
            CommonUtilities._Log(logs.e, "memory exception", "Called");
            delEntries();
            int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (count > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            int countRes = dbHelper.getFullCount("resume_test", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (countRes > 0) {
                dbHelper.deleteRecords("resume_test", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }

            int resumeQuCount = dbHelper.getFullCount("resume_question", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (resumeQuCount > 0) {
                dbHelper.deleteRecords("resume_question", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }

            // Type 1 (no storage) is final; type 0 is followed by a retry, so the list stays locked.
            ((Activity) context).runOnUiThread(() -> {
                downloading = false;
                // The size check keeps update from indexing past the end of the list if the list
                // became shorter meanwhile.
                if (data.size() > pos) {
                    update(pos);
                }
            });
        }

    }


    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Sets both flags from the current external storage state. getResult needs both to be true
     * before it downloads an archive.
     */
    protected void externalStorageCheck() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

    }

    /**
     * Removes this user's first cached test, in the order getValues returns them, among tests not
     * entered via analysis. With ids 7, 9, 12, 15, 20, test 7 is removed and four remain. Only its
     * test_json row is deleted here, and the second read only feeds the log.
     */
    private void deleteTest() {
        String[] updatedTestIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString(updatedTestIds));

        dbHelper.deleteRecords("test_json", "user_id =" + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlValue(Array.get(updatedTestIds, 0)), null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DFT", "Deleted First Test = " + Array.get(updatedTestIds, 0));
        String[] updt = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString(updt));

    }

    /**
     * Wraps the value's string form in single quotes and doubles any quote inside, so 12 becomes
     * '12' and it's becomes 'it''s'. A null value becomes the quoted text 'null'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void setClickListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Asks whether to join. Yes opens PacksActivityNew for the current category id and name from
     * shared preferences, while No and the cross only dismiss. Each call builds a new dialog and
     * stores it in dialog_testcases, replacing the earlier reference.
     */
    private void buyPack() {

        AlertDialog.Builder alertDB = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
        View title_layour = v.findViewById(R.id.dialog_view_title);
        CustomTextviews title_text = title_layour.findViewById(R.id.dialog_title_text);
        CustomTextviews icon_cross = title_layour.findViewById(R.id.cross_icon);

        title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        TextView Message = v.findViewById(R.id.dialog_message);
        TextView btn_watch = v.findViewById(R.id.dialog_pos_btn);
        TextView btn_cancel = v.findViewById(R.id.dialog_neg_btn);
        CommonUtilities.setTypeface(context, Message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_watch, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_cancel, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        title_text.setText(R.string.joinTest);
        CommonUtilities.setTypeface(context, icon_cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        Message.setText(R.string.wantToJoinTest);
        btn_watch.setText(R.string.message_yes);
        btn_cancel.setText(R.string.no);

        alertDB.setView(v);
        dialog_testcases = alertDB.create();


        btn_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_testcases.dismiss();
                Intent intent = new Intent(context, PacksActivityNew.class);
                intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                context.startActivity(intent);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_testcases.dismiss();
            }
        });
        icon_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_testcases.dismiss();
            }
        });

        dialog_testcases.show();

    }

    public interface RefreshListener {
        void RefreshList();
    }


    /**
     * Looks up the row views once per holder. Each holder's bar gets the test_download_progress
     * drawable, so determinate progress is drawn with it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        TextView tv;
        RelativeLayout row;
        Button action_btn2;
        CustomTextviews locked_test_icon, test_name, que_count_time;
        ImageView download;

        public MyViewHolder(View view) {
            super(view);

            progress = view.findViewById(R.id.download_progress);
            locked_test_icon = view.findViewById(R.id.lockd_test_icon);
            test_name = view.findViewById(R.id.test_name);
            que_count_time = view.findViewById(R.id.quecount_time);
            action_btn2 = view.findViewById(R.id.action_btn2);
            row = view.findViewById(R.id.mRow);
            download = view.findViewById(R.id.download);
            tv = view.findViewById(R.id.text);

            Drawable draw = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(draw);
        }
    }

}

/*
 * Binds rows of the static list data in a RecyclerView of tests and files, and sends each row's
 * button clicks to a purchase, solution, analysis, resume, test-start, web or download path. Rows
 * whose online/offline mode is "0" are file links, opened from or downloaded to user storage.
 * Every other row is a test whose JSON is fetched with CallAddr and returned through
 * getWebResponse to getResult. getResult stores the test, then unzips or downloads its image
 * archive, reporting through publishProgress and setProgress before saveTestDialog offers to start
 * it. The fields pos, testId, isMock, lang, zipfile and downloading carry one download's state
 * between these callbacks, and the downloading flag refuses a second test download while one is
 * under way.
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.TalviMex.android.examprep.classes.NCERTSolution;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.fragments.ObjectiveTestFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestListModel;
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
 * The adapter is its own web-service, file-download, progress and error listener. Every request it
 * starts therefore reports back into this same instance, and the callbacks rely on the shared
 * fields below to know which row and test the reply belongs to.
 */
public class TestListAdapter1 extends RecyclerView.Adapter<TestListAdapter1.MyViewHolder> implements
        OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener,
        DownloadFileFromInternet.ErrorOccurredListener {
    /**
     * Debounce window in milliseconds for the test-row action button. It is compared with
     * differences of SystemClock.elapsedRealtime, so wall-clock changes do not affect it.
     */
    private static final long MIN_CLICK_INTERVAL = 5000;
    private final ObjectiveTestFragment objectiveTestFragment;
    /**
     * One timestamp serves every row. A click on any test row starts the window, and a click on a
     * different row inside it is dropped too.
     */
    private long lastClickTime = 0;
    LayoutInflater inflater;
    /**
     * Static, so every adapter instance reads and writes the same list. Row positions, the pos
     * field and getAdapterPosition all index into it. addItem is the adapter's own way to append.
     */
    public static List<TestListModel> data = new ArrayList<>();
    DBHelper dbHelper;
    Context context;
    /**
     * Position of the row that started the latest download. It is read later by getResult,
     * publishProgress, changeIcon and the dialog's start button, so it must be set before the
     * request is sent.
     */
    int pos;
    /**
     * ischallenge is read once in the constructor and chooses between the challenge label and flow
     * and the normal single-player flow for test rows.
     */
    boolean ischallenge, isanalysis = false;
    /**
     * Reused for each screen the click handlers open. It is always reassigned before it is used,
     * so no extras carry over from a previous click.
     */
    Intent intenttestinfo = null;
    /**
     * Base storage directory from CommonUtilities.externalPath. File-link documents go under path
     * + user_id + "/" and test image archives sit directly under path.
     */
    String path;
    /**
     * Last web test link and test name built by a click or by the dialog. They are kept as fields
     * but are read only within the method that set them.
     */
    String link, test_name;
    /**
     * Written only by externalStorageCheck and read straight afterwards in getResult to decide
     * whether the image archive can be downloaded.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Id of the test whose JSON is being fetched. getResult keys its database inserts by it, and
     * delEntries, downloadStopped and the dialog also read it.
     */
    private String testId = "";
    /**
     * Set true when a test JSON request is sent and cleared on failure, when no images are needed,
     * when an existing archive is unpacked, when storage is unwritable, or when progress reaches
     * 100.
     */
    public boolean downloading = false;
    /**
     * Document file and name for file-link rows. Each bind of such a row overwrites them, so the
     * click handler recomputes both from its own model before it uses them.
     */
    File f;
    String filename;
    /**
     * Image-archive link from the last successful test response. setProgress and delEntries use
     * only its final path segment as the file name under path.
     */
    String zipfile;
    /**
     * Single dialog instance. saveTestDialog returns early while it is showing, so repeated
     * completions never stack two dialogs.
     */
    AlertDialog dialog;
    /**
     * Form body of the latest test request. It is kept so that getResult can attach it to the
     * error report when parsing the reply fails.
     */
    private FormBody.Builder params;
    /**
     * isMock and lang are copied from the row when the request is sent, because getResult and the
     * dialog run later and must not re-read a row that may have changed.
     */
    int isMock;
    int lang;
    RefreshListener refreshListener;
    /**
     * Test-taken id read from the clicked row at the start of every accepted, unlocked,
     * non-solution click that is not blocked by a download. Both analysis intents pass it as
     * "ttakenId".
     */
    String ttaken_id;



    /**
     * The context must be an Activity whose launch intent carries extras. The constructor reads
     * "ischallenge" from them, and later code casts context to Activity for runOnUiThread and
     * isFinishing.
     */
    public TestListAdapter1(Context context, ObjectiveTestFragment objectiveTestFragment) {
        this.context = context;
        this.objectiveTestFragment = objectiveTestFragment;
        ischallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Database helper shared by all counts, lookups, inserts and deletes below. Every query is
        // scoped to the current user_id preference.
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the one layout tests_under_subtopics_row2 whatever the viewType. File
        // links and tests differ only by which child views onBindViewHolder shows.
        View view = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row2, parent, false);

        CommonUtilities._Log(CommonUtilities.logs.e, "TLAdapter1", "onCreateView()");
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The model is taken from the bind position. The file-link click handler reads the link
        // from this captured model, while other click code re-reads data at the holder's current
        // adapter position.
        final TestListModel model = data.get(position);

        // Mode "0" rows are file links that open or download a document. Within this branch only
        // rows with a non-empty link are bound. All other modes are tests, handled in the else
        // branch below.
        if (model.getOnlineOfflineMode().equals("0")) {
            // A mode "0" row with an empty link gets no binding in this branch at all. Only the
            // name typeface at the end of the method is applied to it.
            if (!model.getLink().equals("")) {
                // A file row has no test controls, so the separate download button, percentage
                // text, progress bar, question/time line and lock icon are all hidden before the
                // action button is styled.
                holder.action_btn2.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.que_count_time.setVisibility(View.GONE);
                holder.locked_test_icon.setVisibility(View.GONE);

                holder.test_name.setText(data.get(position).getTestName());
                String link = model.getLink();
                // The file name is everything after the last "/". A link ending in /docs/notes.pdf
                // yields notes.pdf, and a link with no "/" gives lastIndexOf -1, so substring(0)
                // keeps the whole link.
                CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                if (!link.equals("")) {
                    filename = link.substring(link.lastIndexOf("/") + 1);
                    // The document lives at path + user_id + "/" + name. With the notes.pdf
                    // example and user 7 that is path followed by 7/notes.pdf. The field f is
                    // later used to choose between View and Download.
                    f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                }

                // A locked row (unlocked == 0) shows a red Unlock button with a lock icon whatever
                // else the model says. The click handler sends it to the purchase sheet.
                if (model.getUnlocked() == 0) {
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                    holder.action_btn2.setText(R.string.unlock);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                    holder.action_btn2.setCompoundDrawablePadding(5);
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                } else {
                    // Test type "6" rows get a green View Solution button, and their click opens
                    // NCERTSolution rather than a file.
                    if (model.getTest_type().equalsIgnoreCase("6")) {
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                        holder.action_btn2.setText(R.string.view_solution);
                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.locked_test_icon.setVisibility(View.GONE);

                    } else if (model.getHandle() == 0 && !TextUtils.isEmpty(model.getAnalysis_link()) && model.getTest_taken_id().equalsIgnoreCase("0")) {
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                        holder.action_btn2.setText(R.string.take_Test);
                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.locked_test_icon.setVisibility(View.GONE);

                    } else {
                        // Default file case. The button fills its container, and the label depends
                        // on the model's action text and on whether the document is already on
                        // disk.
                        holder.action_btn2.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        // Action text "Download" picks View when f exists and Download when it
                        // does not. Any other action text, such as the "View" that changeIcon
                        // writes after a download, always shows View.
                        if (model.getActionBtnText().equals("Download")) {

                            if (!model.getLink().equals("")) {
                                if (f.exists()) {
                                    holder.action_btn2.setText(R.string.view);
                                } else {
                                    holder.action_btn2.setText(R.string.download);

                                }
                                holder.action_btn2.setVisibility(View.VISIBLE);
                                holder.action_btn2_linear.setVisibility(View.VISIBLE);
                            } else {
                                holder.action_btn2.setVisibility(View.GONE);
                            }

                        } else {
                            holder.action_btn2.setText(R.string.view);
                        }
                        // These lines run for every row that reaches this branch, so the button
                        // ends up visible, blue and without an icon whatever the inner checks
                        // chose above.
                        holder.action_btn2.setVisibility(View.VISIBLE);
                        holder.action_btn2_linear.setVisibility(View.VISIBLE);
                        holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    }
                }
                // The button forwards its clicks to its container. One listener on
                // action_btn2_linear then handles taps on either view.
                holder.action_btn2.setOnClickListener(v -> holder.action_btn2_linear.performClick());

                // Locked rows open the purchase sheet for the main category from preferences. Its
                // callback closes the sheet, opens PacksActivityNew with the same category id and
                // name, and sets isReload on the fragment.
                holder.action_btn2_linear.setOnClickListener(v -> {
                    if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {

                        CommonUtilities.buyPackNew(context,SharedPrefManager.getPrefVal(context, "main_cat_id"),
                                SharedPrefManager.getPrefVal(context, "main_cat_name"), v1 -> {
                                    CommonUtilities.sheetDialog.dismiss();
                                    Intent intent = new Intent(context, PacksActivityNew.class);
                                    intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                    intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                    context.startActivity(intent);
                                    objectiveTestFragment.isReload = true;

                                });

                    } else {
                        // Solution rows pass the question ids, test id, name and language from the
                        // row at the current adapter position to NCERTSolution.
                        if (data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(context, NCERTSolution.class);
                            intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                            intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                            intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            context.startActivity(intent);
                            objectiveTestFragment.isReload = true;
                        } else {
                            // The name and file are rebuilt from the model captured at bind time.
                            // The shared f and filename may belong to whichever file row was bound
                            // last.
                            String link1 = model.getLink();
                            CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link1 + " filename= " + link1.substring(link1.lastIndexOf("/") + 1));
                            if (!link1.equals("")) {
                                filename = link1.substring(link1.lastIndexOf("/") + 1);
                                f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                            }
                            CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + f.exists() + " path= " + path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);

                            // An existing file is opened in place. Otherwise, when online,
                            // DownloadFileService fetches it with the adapter as its completion
                            // listener, and pos is recorded so changeIcon relabels this row.
                            if (f.exists()) {
                                CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);

                            } else {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    pos = holder.getAdapterPosition();
                                    DownloadFileService downloadFileService = new DownloadFileService(context);
                                    downloadFileService.setDownloadComplete(this);
                                    downloadFileService.execute(model.getLink(), filename);
                                } else {
                                    // Offline: the label is reset to Download and a toast asks the
                                    // user to check the connection. No request is made.
                                    holder.action_btn2.setText(R.string.download);
                                    CommonUtilities.showToast(context, "Check your internet connection");
                                }


                            }
                        }
                    }
                });
            }


        } else {
            // For test rows the download button, action button and progress bar follow flags kept
            // in the model. update and setProgress change those flags so that a rebind reflects
            // the download state.
            if (model.getDownloadVisibility()) {
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
            }

            if (model.isAction_btn_visibility()) {
                holder.action_btn2.setVisibility(View.VISIBLE);
                holder.action_btn2_linear.setVisibility(View.VISIBLE);
            } else {
                holder.action_btn2.setVisibility(View.GONE);

            }


            // While a download runs both action views are hidden. Progress 0 shows an
            // indeterminate spinner, and a positive value shows a 0–100 bar with text. At 100 the
            // text is hidden and the buttons come back.
            if (model.getProcessBarViisibility()) {
                holder.progress.setVisibility(View.VISIBLE);
                if (data.get(position).getProcessBarViisibility()) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "visibility", "gone");
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.action_btn2_linear.setVisibility(View.GONE);
                    if (data.get(position).getProgress() > 0) {
                        holder.progress.setIndeterminate(false);
                        holder.progress.setProgress(0);
                        holder.progress.setMax(100);

                        holder.action_btn2.setVisibility(View.GONE);
                        holder.progress.setProgress(data.get(position).getProgress());
                        holder.progress.setIndeterminate(false);
                        holder.tv.setVisibility(View.VISIBLE);

                        // MessageFormat renders the integer progress followed by " %", so a
                        // progress of 42 reads "42 %".
                        holder.tv.setText(MessageFormat.format("{0} %", data.get(position).getProgress()));
                        if (data.get(position).getProgress() == 100) {
                            holder.tv.setVisibility(View.GONE);
                            holder.action_btn2.setVisibility(View.VISIBLE);
                            holder.action_btn2_linear.setVisibility(View.VISIBLE);
                        }

                    } else {
                        holder.progress.setIndeterminate(true);
                    }
                }
            } else {
                // No download in progress: percentage text and bar are hidden and both action
                // views shown. The labels chosen below may still hide the button again.
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.action_btn2.setVisibility(View.VISIBLE);
                holder.action_btn2_linear.setVisibility(View.VISIBLE);

            }

            CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            // Locked test rows override the visibility set above with a red Unlock button and lock
            // icon, and the download button is hidden, so buying is the only action offered.
            if (model.getUnlocked() == 0) {
                holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                holder.action_btn2.setText(R.string.unlock);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.action_btn2.setCompoundDrawablePadding(5);
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
            } else {
                if (model.getTest_type().equalsIgnoreCase("6")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                    holder.action_btn2.setText(R.string.view_solution);
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);

                } else if (model.getHandle() == 0 && !TextUtils.isEmpty(model.getAnalysis_link()) && model.getTest_taken_id().equalsIgnoreCase("0")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setText(R.string.take_Test);
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);

                } else {

                    // Unattempted, unlocked rows. In single-player mode the label comes from local
                    // tables in order: a resume_test row gives Resume, a stored attempt "Y" gives
                    // Analysis, a stored test_json row gives Take Test, and otherwise only the
                    // download button is shown.
                    if (model.getAttempted() == 0 && model.getUnlocked() > 0) {
                        holder.action_btn2.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);

                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2.setCompoundDrawablePadding(10);
                        String testAttempted = "";
                        if (!ischallenge) {
                            // sqlValue quotes the id, so LIKE here compares against a literal. It
                            // behaves like equality unless the id holds % or _, and SQLite LIKE
                            // ignores ASCII case.
                            if (dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                holder.action_btn2.setText(R.string.resume);
                            } else {
                                // getTestAttemptedVal may return null. Only a case-insensitive "Y"
                                // switches the label to a green Analysis button, and anything else
                                // falls through to the downloaded check.
                                testAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "TLA1", "testAttempt=" + testAttempted + " ttaken_id=" + data.get(position).getTest_taken_id());
                                if (testAttempted != null && testAttempted.equalsIgnoreCase("Y")) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "TLA1", "inside testAttempt=" + testAttempted);
                                    holder.action_btn2.setText(R.string.analysis);
                                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                                    holder.action_btn2.setCompoundDrawablePadding(10);
                                } else {
                                    //test is downloaded
                                    if (dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(position).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                        holder.action_btn2.setText(data.get(position).getTest_type().equalsIgnoreCase("6") ? "View Solution" : "Take Test");

                                        if (model.isAction_btn_visibility()) {
                                            holder.action_btn2.setVisibility(View.VISIBLE);
                                            holder.action_btn2_linear.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.action_btn2.setVisibility(View.GONE);
                                        }
                                        holder.download.setVisibility(View.GONE);
                                    } else {    //test is not downloaded.
                                        // Not stored yet: the action button is hidden and the
                                        // download button shown. Its click fetches the test JSON.
                                        holder.action_btn2.setVisibility(View.GONE);
                                        holder.download.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } else {    //challenge
                            // In challenge mode no local table is consulted, and every unattempted
                            // unlocked row shows the challenge label.
                            holder.action_btn2.setText(R.string.challengeText);
                        }

                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        // INVISIBLE rather than GONE keeps the lock icon's space, so test names
                        // stay aligned with rows where it is shown.
                        holder.locked_test_icon.setVisibility(View.INVISIBLE);

                    } else if (model.getAttempted() == 1) {
                        holder.action_btn2.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                        holder.action_btn2.setText(R.string.analysis);
                        CommonUtilities._Log(CommonUtilities.logs.e, "TLA1", "Condition2 Analysis");
                        holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.locked_test_icon.setVisibility(View.GONE);
                    }
                }
            }

            holder.action_btn2.setFocusable(false);
            // The lock glyph comes from a string rendered in the icon font. It is set on every
            // test row, and the branches above decide its visibility.
            holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
            holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            holder.test_name.setText(data.get(position).getTestName());
            // Total time is divided by 60 before formatting, so 50 questions with a total time of
            // 3600 read "50 Ques in 60  Mins", with the double space kept from the pattern.
            holder.que_count_time.setText(MessageFormat.format("{0} Ques in {1}  Mins", data.get(position).getTotalQuestions(), data.get(position).getTotalTime() / 60));

            holder.action_btn2.setOnClickListener(v -> holder.action_btn2_linear.performClick());

            // The body is posted with runOnUiThread and wrapped in one try/catch. Any exception
            // from a lookup, intent or database call is logged and never reaches the caller.
            holder.action_btn2_linear.setOnClickListener(v ->
                    ((Activity) context).runOnUiThread(() -> {
                        try {
                            // Preventing multiple clicks, using threshold of 5 seconds
                            long currentClickTime = SystemClock.elapsedRealtime();
                            // Strictly greater than 5000 ms. After an accepted click at 10000, a
                            // click at 13000 or 15000 is dropped, and one at 15001 is accepted and
                            // becomes the new lastClickTime.
                            if ((currentClickTime - lastClickTime) > MIN_CLICK_INTERVAL) {
                                lastClickTime = currentClickTime;
                                if (data.get(holder.getAdapterPosition()).getUnlocked() == 0) {

                                    //buy pack code
                                    CommonUtilities.buyPackNew(context, SharedPrefManager.getPrefVal(context, "main_cat_id"),
                                            SharedPrefManager.getPrefVal(context, "main_cat_name"), v1 -> {
                                                CommonUtilities.sheetDialog.dismiss();
                                                Intent intent12 = new Intent(context, PacksActivityNew.class);
                                                intent12.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                intent12.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                context.startActivity(intent12);
                                                objectiveTestFragment.isReload = true;
                                            });


                                } else {

                                    // Solution rows skip every download and attempt check and go
                                    // straight to NCERTSolution, as file rows of type "6" do.
                                    if (data.get(holder.getAdapterPosition()).getTest_type().equalsIgnoreCase("6")) {
                                        Intent intent = new Intent(context, NCERTSolution.class);
                                        intent.putExtra("data", data.get(holder.getAdapterPosition()).getQ_ids());
                                        intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                        intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                        intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                        context.startActivity(intent);
                                        objectiveTestFragment.isReload = true;
                                    } else {


                                        // While any test download is in flight, clicks on other
                                        // test rows only show a toast. This keeps the shared pos,
                                        // testId and params from being overwritten mid-download.
                                        if (downloading) {
                                            CommonUtilities.showToast(context, "Please wait test is downloading....");

                                        } else {
                                            ttaken_id = data.get(holder.getAdapterPosition()).getTest_taken_id();
                                            // This if has no braces, so its whole body is the
                                            // handle if/else below. The else after it therefore
                                            // pairs with this attempted check and runs when
                                            // attempted is not 0. Adding braces or a statement
                                            // between them would change which branch runs.
                                            if (data.get(holder.getAdapterPosition()).getAttempted() == 0)
                                                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                                                    // Single-player unattempted rows with handle 1 are
                                                    // handled natively: analysis if attempted, start if
                                                    // stored, download if not, or resume. Challenge mode
                                                    // instead goes to Choose_Opponents.
                                                    if (!ischallenge) {
                                                        // No saved resume row for this test, so the attempt
                                                        // flag decides the path. With a saved row the else
                                                        // branch resumes the test on TestPlatform.
                                                        if (dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0) {

                                                            String testAttemp = dbHelper.getTestAttemptedVal("" + data.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                                                            // A stored attempt opens GeneralAnalysis, or
                                                            // ScoreCard with the challenge id when the row was
                                                            // played as a challenge.
                                                            if (testAttemp != null && testAttemp.equalsIgnoreCase("Y")) {
                                                                isanalysis = true;
                                                                if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                                                                    intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                                    intenttestinfo.putExtra("no_entry_in_database", true);
                                                                } else {
                                                                    intenttestinfo = new Intent(context, ScoreCard.class);
                                                                    intenttestinfo.putExtra("challenge_id", data.get(holder.getAdapterPosition()).getChallenge_id());
                                                                }

                                                                // Sectional analysis is requested only for tests
                                                                // with more than one section. Two sections send
                                                                // true, one sends false.
                                                                intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                                                intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                                intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                                intenttestinfo.putExtra("boolFlag", false);
                                                                intenttestinfo.putExtra("testattempted", "");

                                                                // The no_entry_in_database extra is put again here,
                                                                // and the later putExtra replaces the value written
                                                                // when the intent was created. It is false only when
                                                                // the test JSON is stored locally.
                                                                int c = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                                                if (c > 0) {
                                                                    intenttestinfo.putExtra("no_entry_in_database", false);

                                                                } else {
                                                                    intenttestinfo.putExtra("no_entry_in_database", true);

                                                                }

                                                                intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                                                intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                                intenttestinfo.putExtra("lang",data.get(holder.getAdapterPosition()).getLanguage());
                                                                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter",""+data.get(holder.getAdapterPosition()).getLanguage());
                                                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                                context.startActivity(intenttestinfo);
                                                                objectiveTestFragment.isReload = true;

                                                            } else if (testAttemp == null || testAttemp.equalsIgnoreCase("N")) {
                                                                int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                                                if (count > 0) {
                                                                    intenttestinfo = new Intent(context, TestInfo.class);
                                                                    intenttestinfo.putExtra("btn", "Start");
                                                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Constants.TEST_ID " + data.get(holder.getAdapterPosition()).getTestId());
                                                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                                    intenttestinfo.putExtra("lang",data.get(holder.getAdapterPosition()).getLanguage());
                                                                    ContentValues cv = new ContentValues();
                                                                    cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                                    cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());
                                                                    context.startActivity(intenttestinfo);
                                                                    objectiveTestFragment.isReload = true;

                                                                } else {
                                                                    // pos, testId and downloading are set before the
                                                                    // request is sent, because getResult reads them when
                                                                    // the reply arrives. Tests.service_hit gets 2 here,
                                                                    // 3 from the download button and 0 when offline.
                                                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                                        pos = holder.getAdapterPosition();
                                                                        testId = data.get(holder.getAdapterPosition()).getTestId();
                                                                        downloading = true;
                                                                        Tests.service_hit = 2;
                                                                        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 2");
                                                                        // The request is a form POST to this base URL plus
                                                                        // "test_json". Its reply is delivered to
                                                                        // getWebResponse tagged LOAD_TEST, because this
                                                                        // adapter is passed as the listener.
                                                                        String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";

                                                                        isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                                                        lang = data.get(holder.getAdapterPosition()).getLanguage();
                                                                        // The form is kept in the params field so that a
                                                                        // JSON failure in getResult can include it in the
                                                                        // error report.
                                                                        params = new FormBody.Builder();
                                                                        params.add("test_id", data.get(holder.getAdapterPosition()).getTestId());

                                                                        params.add("isChallenge", "false");
                                                                        params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                                        params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                                        params.add("sol_required", "0");

                                                                        CallAddr ca = new CallAddr(context, url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                                                                        ca.execute();
                                                                        CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);


                                                                    } else {
                                                                        // Offline: the page's persistent no-network notice
                                                                        // is shown and nothing is marked as downloading, so
                                                                        // the user can try again.
                                                                        CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                                                        Tests.service_hit = 0;
                                                                    }
                                                                }
                                                            }
                                                        } else
                                                        {
                                                            // Resuming reads the saved language from resume_test
                                                            // and the test-taken id from ttaken_table for this
                                                            // user and test. languageFlag is true only when the
                                                            // saved language equals "english", ignoring case.
                                                            String language = dbHelper.getValue("resume_test", "language", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                                            String ttakenpId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                                            intenttestinfo = new Intent(context, TestPlatform.class);

                                                            intenttestinfo.putExtra("ttakenId", ttakenpId);
                                                            intenttestinfo.putExtra("btn", "Resume");
                                                            intenttestinfo.putExtra("testattempted", "");
                                                            intenttestinfo.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                                            intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                            intenttestinfo.putExtra("boolFlag", true);
                                                            intenttestinfo.putExtra("no_entry_in_database", false);
                                                            intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                                            intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                            intenttestinfo.putExtra("lang",data.get(holder.getAdapterPosition()).getLanguage());
                                                            // The date extra is today's date formatted with the
                                                            // MMM-dd,yyyy pattern in the device's default
                                                            // locale, rather than the row's test date used by
                                                            // the analysis paths.
                                                            intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.getDefault()).format(new Date()));
                                                            context.startActivity(intenttestinfo);
                                                            objectiveTestFragment.isReload = true;

                                                        }
                                                    } else {
                                                        // In challenge mode an unattempted handle-1 test
                                                        // opens Choose_Opponents with its id, language and
                                                        // mock flag instead of starting locally.
                                                        Intent intent = new Intent(context, Choose_Opponents.class);
                                                        intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                                        intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                                        intent.putExtra("isMock",data.get(holder.getAdapterPosition()).getIsMock());
                                                        context.startActivity(intent);
                                                        objectiveTestFragment.isReload = true;
                                                    }

                                                } else {

                                                    // With no analysis link of its own, the web test URL
                                                    // is built from the test, category, user, app
                                                    // version, test_taken_id and device id. The builders
                                                    // for attempted rows and for the download button
                                                    // differ only in the trailing analysis parameter:
                                                    // absent here, true for attempted rows and false
                                                    // for the download button.
                                                    if (data.get(holder.getAdapterPosition()).getAnalysis_link().equalsIgnoreCase("")) {
                                                        link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php"
                                                                + "?test_id=" + data.get(holder.getAdapterPosition()).getTestId()
                                                                + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                                                + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                                + "&platform=android&app_name=exam_prep"
                                                                + "&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                                                data.get(holder.getAdapterPosition()).getTest_taken_id() + "&device_id=" + CommonUtilities.deviceID(context);
                                                    } else {
                                                        link = data.get(holder.getAdapterPosition()).getAnalysis_link();
                                                    }

                                                    // Handle values other than 1 are web tests.
                                                    // Whichever link was chosen is opened in WebLink,
                                                    // with the row's header flag and name as the header
                                                    // text.
                                                    test_name = data.get(holder.getAdapterPosition()).getTestName();

                                                    Intent intent = new Intent(context, WebLink.class);
                                                    intent.putExtra("link", link);
                                                    intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                                    context.startActivity(intent);
                                                    objectiveTestFragment.isReload = true;
                                                }
                                            else {
                                                // Reached for rows whose attempted value is not 0.
                                                // The button is restyled as Analysis on the spot,
                                                // before the analysis screen opens.
                                                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                                holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                                                holder.action_btn2.setText(R.string.analysis);
                                                CommonUtilities._Log(CommonUtilities.logs.e, "TLA1", "Condition3 Analysis");
                                                isanalysis = true;
                                                // Handle 0 shows the analysis in WebLink using the
                                                // row's own analysis link, or a built link ending in
                                                // analysis=true. Other handles open the native
                                                // analysis screens.
                                                if (data.get(holder.getAdapterPosition()).getHandle() == 0) {

                                                    String link1;
                                                    if (data.get(holder.getAdapterPosition()).getAnalysis_link().equalsIgnoreCase("")) {
                                                        link1 = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php"
                                                                + "?test_id=" + data.get(holder.getAdapterPosition()).getTestId()
                                                                + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                                                + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                                + "&platform=android&app_name=exam_prep&version="
                                                                + CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                                                data.get(holder.getAdapterPosition()).getTest_taken_id() + "&device_id="
                                                                + CommonUtilities.deviceID(context) + "&analysis=true";
                                                    } else {
                                                        link1 = data.get(holder.getAdapterPosition()).getAnalysis_link();
                                                    }

                                                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link= " + link1);
                                                    Intent intent = new Intent(context, WebLink.class);
                                                    intent.putExtra("link", link1);
                                                    intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                                                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                                                    context.startActivity(intent);
                                                    objectiveTestFragment.isReload = true;
                                                } else {
                                                    // Same analysis extras as the unattempted "Y" path,
                                                    // except no_entry_in_database is set only once, from
                                                    // the test_json count.
                                                    if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                                                        intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                    } else {
                                                        intenttestinfo = new Intent(context, ScoreCard.class);

                                                        intenttestinfo.putExtra("challenge_id", data.get(holder.getAdapterPosition()).getChallenge_id());
                                                    }

                                                    intenttestinfo.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                                                    intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                    intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                    intenttestinfo.putExtra("boolFlag", false);
                                                    intenttestinfo.putExtra("testattempted", "");
                                                    int c = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                                    if (c > 0) {
                                                        intenttestinfo.putExtra("no_entry_in_database", false);

                                                    } else {
                                                        intenttestinfo.putExtra("no_entry_in_database", true);

                                                    }
                                                    intenttestinfo.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                                    intenttestinfo.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                                    // ttaken_id was read from the row at the start of
                                                    // this click, so the analysis screen receives the
                                                    // server's test-taken id for it.
                                                    intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                    intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                                    intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                                    intenttestinfo.putExtra("lang",data.get(holder.getAdapterPosition()).getLanguage());
                                                    CommonUtilities._Log(CommonUtilities.logs.e, "Adapter",""+data.get(holder.getAdapterPosition()).getLanguage());
                                                    context.startActivity(intenttestinfo);
                                                    objectiveTestFragment.isReload = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Exception " + e);
                        }
                    }));

            // Download button. Handle 1 keeps at most five locally stored, non-analysis tests,
            // then starts a stored test or fetches it. Other handles open the web test with
            // analysis=false.
            holder.download.setOnClickListener(v -> {
                try {
                    if (data.get(holder.getAdapterPosition()).getHandle() == 1) {

                        // Only stored tests whose ENTERED_VIA_ANALYSIS column is 0 count toward
                        // the limit. The count is taken before the downloading check but is used
                        // only when no download runs.
                        int Test_counts = dbHelper.getFullCount("test_json", "user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0");
                        if (!downloading) {
                            // With five or more stored, deleteTest removes one before this test is
                            // handled. For example five become four, and a new download brings the
                            // total back to five.
                            if (Test_counts >= 5) {
                                deleteTest();
                            }

                            int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                            if (count > 0) {
                                intenttestinfo = new Intent(context, TestInfo.class);
                                intenttestinfo.putExtra("btn", "Start");
                                intenttestinfo.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Constants.TEST_ID2 " + data.get(holder.getAdapterPosition()).getTestId());
                                intenttestinfo.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                intenttestinfo.putExtra("lang",data.get(holder.getAdapterPosition()).getLanguage());
                                ContentValues cv = new ContentValues();
                                cv.put("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                cv.put("language", data.get(holder.getAdapterPosition()).getLanguage());

                                // A test that is already stored gets its stored isMock and
                                // language overwritten with the row's current values before
                                // TestInfo opens.
                                dbHelper.updateRecords("test_json", cv, "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                                context.startActivity(intenttestinfo);
                                objectiveTestFragment.isReload = true;

                            } else {
                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                    testId = data.get(holder.getAdapterPosition()).getTestId();
                                    downloading = true;
                                    pos = holder.getAdapterPosition();
                                    // The holder switches at once to an indeterminate spinner with
                                    // every button hidden. setProgress later moves these states
                                    // into the model once archive progress arrives.
                                    holder.action_btn2.setVisibility(View.GONE);
                                    holder.action_btn2_linear.setVisibility(View.GONE);
                                    holder.download.setVisibility(View.GONE);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 3");
                                    isMock = data.get(holder.getAdapterPosition()).getIsMock();
                                    lang = data.get(holder.getAdapterPosition()).getLanguage();
                                    holder.download.setVisibility(View.GONE);
                                    holder.progress.setVisibility(View.VISIBLE);
                                    holder.progress.setIndeterminate(true);
                                    String url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    params = new FormBody.Builder();
                                    params.add("test_id", data.get(holder.getAdapterPosition()).getTestId());
                                    params.add("isChallenge", "false");
                                    params.add("sol_required", "0");
                                    params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                    params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

                                    CallAddr ca = new CallAddr(context, url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                                    ca.execute();
                                    // service_hit is set to 3 after the request starts, while the
                                    // action-button path sets 2 before it.
                                    Tests.service_hit = 3;
                                    CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);


                                } else {
                                    CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                    Tests.service_hit = 0;
                                }
                            }
                        } else
                            CommonUtilities.showToast(context, "Please wait another test is downloading....");

                    } else {
                        // Non-handle-1 rows build the same web link as the action button but end
                        // it with analysis=false, unless the row carries its own analysis link.
                        String link1;
                        if (data.get(holder.getAdapterPosition()).getAnalysis_link().equalsIgnoreCase("")) {
                            link1 = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php"
                                    + "?test_id=" + data.get(holder.getAdapterPosition()).getTestId()
                                    + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                    + "&platform=android&app_name=exam_prep&version="
                                    + CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                    data.get(holder.getAdapterPosition()).getTest_taken_id() + "&device_id="
                                    + CommonUtilities.deviceID(context) + "&analysis=false";
                        } else {
                            link1 = data.get(holder.getAdapterPosition()).getAnalysis_link();
                        }

                        CommonUtilities._Log(CommonUtilities.logs.e, "link", "link= " + link1);
                        Intent intent = new Intent(context, WebLink.class);
                        intent.putExtra("link", link1);
                        intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                        intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                        context.startActivity(intent);
                        objectiveTestFragment.isReload = true;
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Exception " + e);
                }
            });
        }
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
    }


    @Override
    public int getItemCount() {
        // The count comes from the static list, so an append made by any adapter instance changes
        // the count of all of them.
        return data.size();
    }

    /**
     * Each append triggers a full notifyDataSetChanged, so every visible row is rebound and its
     * labels recomputed from the database.
     */
    public void addItem(TestListModel testListModel) {
        data.add(testListModel);
        notifyDataSetChanged();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test ", " type " + serviceType);
        if (serviceType == CommonUtilities.SERVICE_TYPE.LOAD_TEST) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here");
            // An empty body or "problem" counts as failure. downloading is cleared so new loads
            // are allowed, and rebinding restores the row. A parse error does the same after logging.
            if (!result.isEmpty() && !result.equalsIgnoreCase("problem")) {
                try {

                    JSONObject jobj = new JSONObject(result);
                    // A missing or non-integer "success" throws, and the catch below treats it
                    // like a failure: downloading is cleared and the rows rebound.
                    int sucess = jobj.getInt("success");

                    if (sucess == 0) {

                        CommonUtilities.showToast(context, "An error occurred! Please try again.");
                        downloading = false;
                        // notifyDataSetChanged rebinds every row from its model flags, so the
                        // spinner shown by the download click gives way to the normal buttons
                        // again.
                        notifyDataSetChanged();

                    } else {
                        getResult(result);
                    }

                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "" + e);
                    downloading = false;
                    notifyDataSetChanged();
                }

            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "toast", " here");
                downloading = false;
                CommonUtilities.showToast(context, "An error occurred! Please try again.");
                notifyDataSetChanged();
            }

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's views. As an inner class it reads the adapter's context to give every
     * progress bar the test_download_progress drawable when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        CustomTextviews locked_test_icon, test_name, que_count_time;
        Button action_btn2;
        LinearLayout action_btn2_linear;
        RelativeLayout row;
        ImageView image_test_pdf;
        Button download;
        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.download_progress);
            locked_test_icon = itemView.findViewById(R.id.lockd_test_icon);
            test_name = itemView.findViewById(R.id.test_name);
            que_count_time = itemView.findViewById(R.id.quecount_time);
            action_btn2 = itemView.findViewById(R.id.action_btn2);
            action_btn2_linear = itemView.findViewById(R.id.action_btn2_linear);
            row = itemView.findViewById(R.id.mRow);
            image_test_pdf = itemView.findViewById(R.id.image_test_pdf);
            download = itemView.findViewById(R.id.download);
            tv = itemView.findViewById(R.id.text);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);

        }

    }

    /**
     * The name comes from the last segment of zipfile. With zipfile ".../images/t12.zip" that is
     * t12.zip, and with zipfile null or empty and testId "12" it is 12.zip. The local f hides the
     * field.
     */
    public void delEntries() {
        CommonUtilities._Log(CommonUtilities.logs.e, "delEntries", "Called");
        // This targets the archive named by the last segment of zipfile, directly under path.
        String[] zipfiles = TextUtils.isEmpty(zipfile) ? new String[]{testId + ".zip"} : zipfile.split("/");
        File f = new File(CommonUtilities.externalPath(context) + zipfiles[zipfiles.length - 1]);
        if (f.exists())
            f.delete();
    }

    /**
     * On success, getResult stores the test JSON and its test-taken id for the user and testId,
     * then prepares the image archive. It relies on testId, isMock, lang and pos having been set
     * when the request was sent.
     */
    private void getResult(String result) {

        try {
            JSONObject jobj = new JSONObject(result);

            int success = jobj.getInt("success");

            if (success == 0) {
                downloading = false;
                notifyDataSetChanged();
            } else {
                // The total time is taken in seconds, formatted by convertTime for display, and
                // stored in both forms with the JSON.
                long timeSec = jobj.getLong("total_time_in_sec");
                String time = CommonUtilities.convertTime("" + timeSec);
                String testName = jobj.getString("test_name");
                // "totalquestions" is read as a string and parsed, so "25" becomes 25. A
                // non-numeric value throws and ends in the general catch below.
                int totalques = Integer.parseInt(jobj.getString("totalquestions"));

                dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, result, this.isMock, this.lang, testName, totalques, time, timeSec, 0,0);

                // The server's test_taken_id is stored in ttaken_table for this user and test. The
                // resume path reads it back from there.
                String ttakenId = jobj.getString("test_taken_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "test_taken_id", " " + jobj.getString("test_taken_id"));
                dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttakenId);


                // An empty test_images_link means the test has no images. The test is then ready
                // at once, and the dialog is shown without any archive work.
                zipfile = jobj.getString("test_images_link"); //image link
                if (!zipfile.equalsIgnoreCase("")) {
                    // Only the last path segment is used, so an archive link ending in
                    // /images/t12.zip is looked for at path + t12.zip.
                    String[] zipfiles = zipfile.split("/");
                    String filename = zipfiles[zipfiles.length - 1];

                    File fzip = new File(path + filename);

                    // An archive already on disk is unpacked on a background thread into path
                    // while the row is updated at once. No dialog is shown on this path.
                    if (fzip.exists()) {
                        //zip file present, extract it
                        downloading = false;
                        // The destination directory is copied to a local before the thread is
                        // created, and the unzip runs without being joined or awaited.
                        String mlastpath = path;
                        Thread t = new Thread(() -> {
                            Unzip zip = new Unzip(path + filename, mlastpath);
                            zip.unzip();
                        });
                        t.start();
                        CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                        if (data.size() > 0)
                            update(pos);
                        downloading = false;
                    } else {
                        //not available, download
                        File f = new File(path + filename);
                        if (!f.exists()) {
                            (f.getParentFile()).mkdirs();
                        }

                        externalStorageCheck();
                        // Download only when storage is mounted read-write. A read-only or missing
                        // medium shows the memory dialog and clears downloading instead.
                        if (mExternalStorageAvailable && mExternalStorageWriteable) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "downloading", "" + zipfile);

                            // The archive downloads into f. Progress arrives through
                            // publishProgress and stop events through downloadStopped, because the
                            // adapter registers as both listeners.
                            DownloadFileFromInternet download_manager = new DownloadFileFromInternet(context);
                            download_manager.download(zipfile, f);
                            download_manager.setPubListener(this);
                            download_manager.setErrorListener(this);
                        } else {
                            CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                            downloading = false;
                        }

                    }
                } else {
                    // With no images the dialog is shown, the row's model switched to the finished
                    // state, and downloading cleared.
                    saveTestDialog();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");
                    if (data.size() > 0)
                        update(pos);
                    downloading = false;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "error", "" + e);
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "error", "" + e);
        }


    }

    /**
     * Offers to start the newly stored test or keep it for later. Save Test only dismisses the
     * dialog, and the JSON stays in test_json.
     */
    private void saveTestDialog() {

        if (dialog != null && dialog.isShowing())
            return;

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            View dialog_view_title = dialogView.findViewById(R.id.dialog_view_title);

            CustomTextviews dialogTitle = dialog_view_title.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = dialog_view_title.findViewById(R.id.cross_icon);
            dialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            TextView mssg = dialogView.findViewById(R.id.dialog_message);
            Button pos_btn = dialogView.findViewById(R.id.dialog_pos_btn);
            Button neg_btn = dialogView.findViewById(R.id.dialog_neg_btn);

            CommonUtilities.setTypeface(context, mssg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, pos_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, neg_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

            cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            dialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            cross_icon.setVisibility(View.GONE);
            mssg.setText(R.string.optionForDialoge);
            pos_btn.setText(R.string.take_Test);
            neg_btn.setText(R.string.saveTest);

            builder.setView(dialogView);
            // Back press, the builder and outside touches cannot close it, so only the two buttons
            // close the dialog while the close icon stays hidden.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            pos_btn.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    // pos and testId refer to the download that just finished. Handle 1 starts it
                    // natively with the mock flag and language captured at request time, and other
                    // handles open the web test.
                    if (data.get(pos).getHandle() == 1) {
                        intenttestinfo = new Intent(context, TestInfo.class);
                        intenttestinfo.putExtra("btn", "Start");
                        intenttestinfo.putExtra("test_id", "" + testId);
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Constants.TEST_ID3 " + testId);
                        intenttestinfo.putExtra("isMock", isMock);
                        intenttestinfo.putExtra("lang",lang);
                        context.startActivity(intenttestinfo);
                        objectiveTestFragment.isReload = true;

                    } else {

                        if (data.get(pos).getAnalysis_link().equalsIgnoreCase("")) {
                            // The web link has the same fields as the click handler's unattempted
                            // link, with no analysis parameter, and is built from the row at pos.
                            link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php"
                                    + "?test_id=" + data.get(pos).getTestId()
                                    + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                    + "&platform=android&app_name=exam_prep&version="
                                    + CommonUtilities.getAppVersion(context) + "&t_taken_id=" +
                                    data.get(pos).getTest_taken_id() + "&device_id="
                                    + CommonUtilities.deviceID(context);
                        } else {
                            link = data.get(pos).getAnalysis_link();
                        }
                        test_name = data.get(pos).getTestName();
                        Intent intent12 = new Intent(context, WebLink.class);
                        intent12.putExtra("link", link);
                        intent12.putExtra("is_header", data.get(pos).getIs_header());
                        intent12.putExtra("header_text", data.get(pos).getTestName());
                        context.startActivity(intent12);
                        objectiveTestFragment.isReload = true;
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "" + "Exception " + e);
                }
            });

            neg_btn.setOnClickListener(v -> dialog.dismiss());

            cross_icon.setOnClickListener(v -> dialog.dismiss());


            // A transparent window background lets the inflated dialog_view supply its own shape
            // and colour.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Puts the model of row pos into the finished state: no download button, no progress bar,
     * action button shown. A full rebind then recomputes its label from the database.
     */
    private void update(final int pos) {
        if (context != null) {
            data.get(pos).setDownloadVisibility(false);
            data.get(pos).setProcessBarViisibility(false);
            data.get(pos).setAction_btn_visibility(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Progress callbacks are moved onto the UI thread before the shared list is touched. Nothing
     * happens once the Activity is finishing.
     */
    private void setProgress(final int pos, final int progress) {

        if (!((Activity) context).isFinishing()) {
            if (context != null)
                ((Activity) context).runOnUiThread(() -> {
                    if (data != null && data.size() > 0) {
                        // The progress is stored in the model and only that row is rebound, so
                        // onBindViewHolder draws the bar and percentage from these flags.
                        data.get(pos).setProcessBarViisibility(true);
                        data.get(pos).setProgress(progress);
                        data.get(pos).setAction_btn_visibility(false);

                        notifyItemChanged(pos);
                        CommonUtilities._Log(CommonUtilities.logs.e, "progress", "" + progress);
                        // At 100 the archive is unpacked in the background, the dialog shown,
                        // downloading cleared and the row finished. update reads the field pos,
                        // which publishProgress also passed in.
                        if (progress == 100) {
                            if (!((Activity) context).isFinishing()) {
                                String mlastpath = path;

                                // The archive name is the last segment of zipfile, as in
                                // getResult, so the file unpacked is the one the downloader wrote
                                // to path.
                                String[] zipfiles = zipfile.split("/");

                                String filename = zipfiles[zipfiles.length - 1];

                                Thread t = new Thread(() -> {
                                    Unzip zip = new Unzip(path + filename, mlastpath);
                                    zip.unzip();
                                });
                                t.start();
                                saveTestDialog();
                                CommonUtilities._Log(CommonUtilities.logs.e, "if case", "post execution");
                                downloading = false;
                                if (data.size() > 0)
                                    update(this.pos);
                            }
                        }
                    }
                });
        }
    }

    @Override
    public void changeIcon(boolean success) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public void publishProgress(int progress) {
        setProgress(pos, progress);
    }

    @Override
    public void downloadStopped(int type) {
        CommonUtilities._Log(CommonUtilities.logs.e, "stopped", "Called type " + type);
        if (type == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "stopped", " Called");
            delEntries();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "memory exception", "Called");
            delEntries();
            int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (count > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            int count1 = dbHelper.getFullCount("resume_test", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (count1 > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }
            int count2 = dbHelper.getFullCount("resume_question", "test_id = " + sqlValue(testId) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
            if (count2 > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlValue(testId) + " AND user_id= " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }

        }

    }

    protected void externalStorageCheck() {
        // Maps the storage state to the two flags: mounted gives read and write, mounted read-only
        // gives read only, and every other state gives neither.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Both Read and write operations available
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Only read available
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // no read/write available
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }


    /**
     * Called only when the count above is at least 5, so the first getValues result is non-empty
     * and Array.get(testIds, 0) has an element. It removes the first id returned, whatever order
     * getValues yields. The second query only logs the ids that remain.
     */
    private void deleteTest() {
        String[] testIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString(testIds));

        // Array.get reads element 0 reflectively as an Object, which sqlValue turns into a quoted
        // literal for the delete.
        dbHelper.deleteRecords("test_json", "user_id =" + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlValue(Array.get(testIds, 0)), null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DFT", "Deleted First Test = " + Array.get(testIds, 0));

        String[] updatedTestIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log(CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString(updatedTestIds));
    }

    /**
     * String.valueOf then sqlEscapeString wraps the value in single quotes and doubles embedded
     * quotes, so ab'c becomes 'ab''c' and a null becomes the literal 'null'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Stores the caller's refresh callback in the refreshListener field.
     */
    public void setClickListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Single-method callback a caller supplies through setClickListener.
     */
    public interface RefreshListener {
        void RefreshList();
    }
}

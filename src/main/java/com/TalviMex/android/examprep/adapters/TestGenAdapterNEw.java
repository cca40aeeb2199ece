/*
 * Binds tests to rows with an action button, download icon and progress bar, and picks per row,
 * largely from local database rows, whether a tap resumes, starts, analyses, challenges, unlocks
 * or fetches a test. Fetching posts a form through CallAddr; getWebResponse hands a successful
 * LOAD_TEST reply to getResult, which stores it and may download an images zip whose callbacks
 * drive setProgress, unzipping and saveTestDialog. Shared fields such as downloading, pos and
 * testId track one download at a time, and each row tap handler checks downloading before acting.
 * The list is a static field shared by all instances.
 */
package com.TalviMex.android.examprep.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestGenHandler;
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
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service, download-progress and download-error listener, so every
 * asynchronous reply for a test started from any row comes back into this one object and is routed
 * to a row through the shared pos field rather than through a per-row callback.
 */
public class TestGenAdapterNEw extends RecyclerView.Adapter<TestGenAdapterNEw.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener
{
    /**
     * Cast to Activity in the tap handlers, setProgress, saveTestDialog and downloadStopped, so
     * the adapter must be built with an Activity context or those casts throw ClassCastException.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * When true, untried unlocked rows show the challenge label and a tap opens Choose_Opponents
     * instead of the resume, start or download flow.
     */
    boolean ischallenge = false;
    boolean isanalysis = false;
    Intent intenttestinfo;
    /**
     * Rebuilt before each request and kept afterwards, because sendErrorReport receives it
     * together with the response being parsed; it therefore describes the most recent request
     * sent, not necessarily the one whose reply arrives.
     */
    private FormBody.Builder params;
    /**
     * Static, so the list passed to the newest constructor replaces the one every other instance
     * reads, and pos, getItemCount and all callbacks index into that same list.
     */
    public static List<TestGenHandler> data = null;
    /**
     * Copied from the last row tapped through the action button and reused later by GEN_SIMILAR
     * and saveTestDialog to build the web-platform link, so those screens use whichever row was
     * tapped most recently.
     */
    String ttaken_id, link, analysis_link;
    int is_header;
    /**
     * Header text for screens opened after an asynchronous reply; it is set from the tapped row,
     * while getResult reads the name from the response into a local variable of the same name.
     */
    String test_name;

    /**
     * Both flags are written only by externalStorageCheck and read by getResult, which starts the
     * zip download only when both are true.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * Images zip URL from the last LOAD_TEST reply; its last path segment names the local file
     * used by setProgress for unzipping and by delEntries for removal.
     */
    String zipfile;
    /**
     * Copied from the row when a download starts and passed on to insertTestJson and to the
     * TestInfo screen opened from saveTestDialog.
     */
    int isMock, lang;
    /**
     * Held as a field so the similar-test dialog's button listeners, created before it exists, can
     * dismiss it.
     */
    AlertDialog dialog;
    /**
     * Same pattern as dialog, for the unlock dialog built in buyPack.
     */
    AlertDialog dialog_testcases;
    /** testId is used to get object of test. */
    private String testId = "";
    /**
     * Set true when a LOAD_TEST request is sent and cleared on every failure path, after
     * unzipping, and when no zip is needed; while true, rows refuse new downloads, starts and
     * similar-test requests with a toast.
     */
    public boolean downloading = false;
    DBHelper dbHelper;
    /**
     * Holds the last tag object read while building Catids; a field rather than a local because it
     * is assigned inside the dialog lambda.
     */
    JSONObject obj;
    /**
     * Comma-joined tag ids for the similar-test request, e.g. tags with ids 4 and 9 give "4,9"; it
     * is reset to empty before each build.
     */
    String Catids = "";
    /**
     * Row index of the download in flight; progress, completion and failure callbacks update this
     * row, not the row bound most recently.
     */
    int pos;
    /**
     * Zip files are written to and extracted into this directory; file names are appended by plain
     * concatenation, so a file lands inside it only if the value ends with a separator.
     */
    String path;
    /**
     * Callback interface for refreshing the list.
     */
    public interface RefreshListener
    {
        public void RefreshList();
    }

    /**
     * Stored by setClickListener for the host screen to receive list refresh requests.
     */
    RefreshListener refreshListener;

    /**
     * @param context to provide context of activities.
     */
    public TestGenAdapterNEw (Context context, List<TestGenHandler> data)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        TestGenAdapterNEw.data = data;
        dbHelper = CommonUtilities.getDBObject (context);
        path = CommonUtilities.externalPath(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType)
    {
        // Every row uses one layout, so viewType is not consulted and one holder type serves all
        // positions.
        View view = LayoutInflater.from (context).inflate (R.layout.tests_under_subtopics_row, parent, false);
        CommonUtilities._Log (CommonUtilities.logs.e, "sdfhsddsfssdfsdfsdfsifsdfs", "jskhdkfjhskjdf");
        return new MyViewHolder (view);
    }

    /**
     * Recycled holders keep their previous state, so each visibility, colour and label is set
     * explicitly: first from the model flags, then overridden by lock and attempt state and by
     * what the local database holds for this user, and finally three tap listeners are attached
     * that capture this bind's position.
     */
    @Override
    public void onBindViewHolder (@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        final TestGenHandler itemData = data.get (position);

        // The model flags give the starting visibility; the lock and attempt branches below may
        // override both the download icon and the action button.
        if (itemData.getDownloadVisibility ())
        {
            holder.download.setVisibility (View.VISIBLE);
        } else
        {
            holder.download.setVisibility (View.GONE);
        }
        if (itemData.isAction_btn_visibility ())
        {
            holder.action_btn2.setVisibility (View.VISIBLE);
        } else
        {
            holder.action_btn2.setVisibility (View.GONE);
        }
        // A row with an active download hides the action button and shows progress; a positive
        // value switches the bar to determinate 0 to 100 with a percent label, e.g. progress 42
        // shows "42 %", while 0 keeps an indeterminate spinner.
        if (itemData.getProcessBarViisibility ())
        {
            holder.progress.setVisibility (View.VISIBLE);
            if (data.get (position).getProcessBarViisibility ())
            {
                CommonUtilities._Log (CommonUtilities.logs.e, "visibility", "gone");

                holder.action_btn2.setVisibility (View.GONE);
                if (data.get (position).getProgress () > 0)
                {
                    holder.progress.setIndeterminate (false);
                    holder.progress.setProgress (0);
                    holder.progress.setMax (100);
                    holder.action_btn2.setVisibility (View.GONE);
                    holder.progress.setProgress (data.get (position).getProgress ());
                    holder.progress.setIndeterminate (false);
                    holder.tv.setVisibility (View.VISIBLE);
                    holder.tv.setText (MessageFormat.format ("{0} %", data.get (position).getProgress ()));
                    // At 100 the label is hidden and the button returns, because setProgress has
                    // reached completion and unzipping and the save dialog follow.
                    if (data.get (position).getProgress () == 100)
                    {
                        holder.tv.setVisibility (View.GONE);
                        holder.action_btn2.setVisibility (View.VISIBLE);
                    }
                } else
                {
                    holder.progress.setIndeterminate (true);
                }
            }
        } else
        {
            // With no download active this forces the action button visible, overriding the
            // action_btn_visibility choice made above.
            holder.tv.setVisibility (View.GONE);
            holder.progress.setVisibility (View.GONE);
            holder.action_btn2.setVisibility (View.VISIBLE);
        }

        CommonUtilities.setTypeface (context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        // unlocked 0 means the test is locked: the button becomes an unlock button with a lock
        // icon, the name is greyed and the download icon is hidden whatever the model flag said.
        if (itemData.getUnlocked () == 0)
        {
            holder.action_btn2.setBackgroundColor (ContextCompat.getColor (context, R.color.category_unlock_col));
            holder.action_btn2.setText (R.string.unlockTXT);
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds (R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn2.setCompoundDrawablePadding (5);
            holder.test_name.setTextColor (ContextCompat.getColor (context, R.color.col999));
            holder.locked_test_icon.setVisibility (View.GONE);
            holder.download.setVisibility (View.GONE);

        } else if (itemData.getAttemptedStatus () == 0 && itemData.getUnlocked () > 0)
        {
            holder.action_btn2.setBackgroundColor (ContextCompat.getColor (context, R.color.category_take_test_btn_col));
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);

            if (!ischallenge)
            {

                // A resume_test row for this test and user means a test was left part-way, so
                // Resume takes priority over every other label.
                if (dbHelper.getFullCount ("resume_test", "test_id like '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
                {
                    holder.action_btn2.setText (R.string.resume);
                } else
                {
                    // A local attempted flag of "Y" shows Analysis even though the server still
                    // reports the test as unattempted.
                    String isTestAttempted = dbHelper.getTestAttemptedVal (data.get (position).getTestId () + "", SharedPrefManager.getPrefVal (context, "user_id"));
                    if (isTestAttempted != null && isTestAttempted.equalsIgnoreCase ("Y"))
                    {

                        holder.action_btn2.setText (R.string.analysis);
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
                        holder.action_btn2.setBackgroundResource (R.drawable.green_btn_states);
                    } else if (dbHelper.getFullCount ("test_json", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
                    {
                        holder.action_btn2.setText (R.string.take_test);
                        if (itemData.isAction_btn_visibility ())
                        {
                            holder.action_btn2.setVisibility (View.VISIBLE);
                        } else
                        {
                            holder.action_btn2.setVisibility (View.GONE);
                        }
                        holder.download.setVisibility (View.GONE);
                    } else
                    {
                        // Nothing stored yet: only the download icon is shown, so the download
                        // listener is the way in.
                        holder.action_btn2.setVisibility (View.GONE);
                        holder.download.setVisibility (View.VISIBLE);
                    }
                }
            } else
            {
                holder.action_btn2.setText (R.string.challengeText);
            }
            holder.take_similar_test.setVisibility (View.GONE);
            holder.test_name.setTextColor (ContextCompat.getColor (context, R.color.black));
            holder.locked_test_icon.setVisibility (View.INVISIBLE);

        } else if (itemData.getAttemptedStatus () == 1)
        {
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
            holder.action_btn2.setBackgroundResource (R.drawable.green_btn_states);

            holder.action_btn2.setText (R.string.analysis);
            holder.test_name.setTextColor (ContextCompat.getColor (context, R.color.black));
            if (itemData.getGen_similar () == 1)
            {
                holder.take_similar_test.setVisibility (View.VISIBLE);
            } else
            {
                holder.take_similar_test.setVisibility (View.GONE);
            }
            holder.locked_test_icon.setVisibility (View.GONE);
        }
        holder.action_btn2.setFocusable (false);
        // The lock glyph is drawn with the icon font set just below, so the string resource must
        // match a glyph in that font.
        holder.locked_test_icon.setText (context.getString (R.string.locked_icon));
        holder.locked_test_icon.setTextColor (ContextCompat.getColor (context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface (CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        holder.test_name.setText (data.get (position).getTestName ());
        // getTestTime holds seconds as text; it is divided by 60 and rounded to whole minutes
        // before formatting, e.g. "150" gives 2.5, rounds to 3 and shows "3.00  min". Non-numeric
        // text throws NumberFormatException during binding.
        double time = Math.round (Double.parseDouble (data.get (position).getTestTime ()) / 60);
        DecimalFormat df = new DecimalFormat ("0.00");
        CommonUtilities._Log (CommonUtilities.logs.e, "Long", time + "");
        holder.que_count_time.setText ("Q " + data.get (position).getQueCount () + " | " + df.format (time) + "  min");

        // Runs on the UI thread and uses the position captured at bind time; the same branch order
        // as the labels is repeated so a tap does what the button shows.
        holder.action_btn2.setOnClickListener (view -> ((Activity) context).runOnUiThread (() ->
        {
            if (!downloading)
            {
                // Locked tests open the join dialog instead of any test screen.
                if (data.get (position).getUnlocked () == 0)
                {
                    buyPack ();

                } else
                {
                    // Saved into fields so asynchronous replies (GEN_SIMILAR and saveTestDialog)
                    // can still build links and headers after the row has been rebound.
                    ttaken_id = data.get (position).getTtakenid ();
                    test_name = data.get (position).getTestName ();
                    analysis_link = data.get (position).getAnalysis_link ();
                    if (data.get (position).getAttemptedStatus () == 0)
                    {
                        CommonUtilities._Log (CommonUtilities.logs.e, "position Adapter ", (data.get (position).getHandle () + ""));
                        // handle 1 selects the in-app test platform; any other value opens the web
                        // platform in WebLink.
                        if (data.get (position).getHandle () == 1)
                        {
                            if (!ischallenge)
                            {
                                @NonNull Intent intent;
                                // Resume path: the language saved with the part-finished attempt
                                // and its ttakenId are read back so TestPlatform reopens the same
                                // attempt in the same language.
                                if (dbHelper.getFullCount ("resume_test", "test_id like '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)   // For Resume Test
                                {
                                    String testLanguage = dbHelper.getValue ("resume_test", "language", "test_id like '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'");
                                    String ttakenId = dbHelper.getValue ("ttaken_table", "ttakenId", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'");
                                    intent = new Intent (context, TestPlatform.class);
                                    intent.putExtra ("ttakenId", ttakenId);
                                    intent.putExtra ("btn", "Resume");
                                    intent.putExtra ("testattempted", "");
                                    // True only when the saved language is "english", ignoring
                                    // case; any other value yields false.
                                    intent.putExtra ("languageFlag", (testLanguage.equalsIgnoreCase ("english")));
                                    intent.putExtra ("test_id", data.get (position).getTestId () + "");
                                    intent.putExtra ("boolFlag", true);
                                    intent.putExtra ("no_entry_in_database", (false));
                                    intent.putExtra ("test_name", data.get (position).getTestName ());
                                    intent.putExtra ("isMock", data.get (position).getIsMock ());
                                    intent.putExtra ("lang", data.get (position).getLang ());
                                    // Today's date formatted as short month, day and year in the
                                    // device locale, passed for display on the test platform.
                                    intent.putExtra ("date", new SimpleDateFormat ("MMM-dd,yyyy", Locale.getDefault ()).format (new Date ()));
                                    intenttestinfo = intent;
                                    context.startActivity (intent);
                                } else
                                {

                                    String isTestAttempted = dbHelper.getTestAttemptedVal (data.get (position).getTestId () + "", SharedPrefManager.getPrefVal (context, "user_id"));
                                    // Taken locally but not yet reported: opens the same analysis
                                    // screens as an attempted row.
                                    if (isTestAttempted != null && isTestAttempted.equalsIgnoreCase ("Y"))  // For Test previously attempted
                                    {
                                        isanalysis = true;

                                        // Tests played as a challenge show the challenge
                                        // ScoreCard, which needs the challenge id; all others use
                                        // GeneralAnalysis.
                                        if (data.get (position).getPlayAsChallenge () == 0)
                                        {
                                            intent = new Intent (context, GeneralAnalysis.class);
                                        } else
                                        {
                                            intent = new Intent (context, ScoreCard.class);
                                            intent.putExtra ("challenge_id", data.get (position).getChallengeId ());
                                        }

                                        // Sectional analysis is requested only when the test has
                                        // more than one section.
                                        intent.putExtra ("show_sectional_analysis", data.get (position).getSectionCount () > 1);
                                        intent.putExtra ("main_cat_name", SharedPrefManager.getPrefVal (context, "main_cat_name"));
                                        intent.putExtra ("main_cat_id", SharedPrefManager.getPrefVal (context, "main_cat_id"));
                                        intent.putExtra ("boolFlag", false);
                                        intent.putExtra ("testattempted", "");
                                        int testCount = dbHelper.getFullCount ("test_json", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'");
                                        // Tells the analysis screen whether the test JSON is
                                        // missing locally, i.e. whether it must fetch the content
                                        // itself.
                                        intent.putExtra ("no_entry_in_database", (testCount <= 0));
                                        intent.putExtra ("test_name", data.get (position).getTestName ());
                                        intent.putExtra ("date", data.get (position).getTestDate ());
                                        intent.putExtra ("ttakenId", ttaken_id);
                                        intent.putExtra ("isMock", data.get (position).getIsMock ());
                                        intent.putExtra ("test_id", data.get (position).getTestId () + "");
                                        intent.putExtra ("lang", data.get (position).getLang ());
                                        intenttestinfo = intent;
                                        context.startActivity (intent);
                                    } else if (isTestAttempted == null || isTestAttempted.equalsIgnoreCase ("N"))
                                    {
                                        int testCount = dbHelper.getFullCount ("test_json", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'");
                                        // Stored tests start from TestInfo without any network
                                        // request.
                                        if (testCount > 0) // For Test Info
                                        {
                                            intent = new Intent (context, TestInfo.class);
                                            intent.putExtra ("btn", "Start");
                                            intent.putExtra ("test_id", data.get (position).getTestId () + "");
                                            CommonUtilities._Log (CommonUtilities.logs.e, "TestGenAdapterNew ", "Constants.TEST_ID " + data.get (position).getTestId ());
                                            intent.putExtra ("isMock", data.get (position).getIsMock ());
                                            intent.putExtra ("lang", data.get (position).getLang ());
                                            intenttestinfo = intent;
                                            ContentValues values = new ContentValues ();
                                            values.put ("isMock", data.get (position).getIsMock ());
                                            values.put ("language", data.get (position).getLang ());
                                            context.startActivity (intent);
                                        } else if (NetworkStatus.getInstance (context).isConnectedToInternet ())    // For NetworkStatus
                                        {
                                            String addr = CommonUtilities.getDomainOneUrl (context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                            params = new FormBody.Builder ();
                                            isMock = data.get (position).getIsMock ();
                                            lang = data.get (position).getLang ();
                                            testId = data.get (position).getTestId ();
                                            // pos and downloading are set before the request so
                                            // the reply is applied to this row and other taps are
                                            // blocked until it completes or fails.
                                            pos = position;
                                            downloading = true;
                                            params.add ("test_id", data.get (position).getTestId ());
                                            params.add ("isChallenge", "false");
                                            params.add ("category_id", SharedPrefManager.getPrefVal (context, "main_cat_id"));
                                            params.add ("user_id", SharedPrefManager.getPrefVal (context, "user_id"));
                                            params.add ("sol_required", "0");
                                            // Passing this as the listener routes the reply to
                                            // getWebResponse under LOAD_TEST.
                                            new CallAddr (context, addr + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute ();
                                        }
                                    }
                                }
                            } else
                            {   // For Challenge
                                // In challenge mode an untried test goes to opponent selection
                                // instead of the platform.
                                Intent intent = new Intent (context, Choose_Opponents.class);
                                intent.putExtra ("test_id", data.get (position).getTestId ());
                                intent.putExtra ("lang", data.get (position).getLang ());
                                intent.putExtra ("isMock", data.get (position).getIsMock ());
                                context.startActivity (intent);
                            }
                        } else
                        {
                            // An empty analysis link means the server sent none, so the
                            // web-platform URL is built from the test id, category, user, app
                            // version, ttaken id and device id; otherwise the server's link is
                            // used as is.
                            if (data.get (holder.getAdapterPosition ()).getAnalysis_link ().equalsIgnoreCase (""))
                            {
                                link = CommonUtilities.getDomainTwoUrl (context) + "/app/test_platform/html.php?test_id=" + data.get (position).getTestId () + "&category_id=" + SharedPrefManager.getPrefVal (context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal (context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion (context) + "&t_taken_id=" + data.get (position).getTtakenid () + "&device_id=" + CommonUtilities.deviceID (context) + "&analysis=false";
                            } else
                            {
                                link = data.get (holder.getAdapterPosition ()).getAnalysis_link ();
                            }
                            Intent intent = new Intent (context, WebLink.class);
                            intent.putExtra ("link", link);
                            intent.putExtra ("is_header", data.get (position).getIs_header ());
                            intent.putExtra ("header_text", data.get (position).getTestName ());
                            context.startActivity (intent);
                        }

                    } else
                    {
                        // For Test Attempted
                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds (0, 0, 0, 0);
                        holder.action_btn2.setBackgroundResource (R.drawable.green_btn_states);

                        holder.action_btn2.setText (R.string.analysis);
                        isanalysis = true;
                        // Same analysis screen choice as the locally attempted branch above, using
                        // the ttaken_id just copied from the row.
                        if (data.get (position).getHandle () == 1)
                        {

                            Intent intent;
                            if (data.get (position).getPlayAsChallenge () == 0)
                            {
                                intent = new Intent (context, GeneralAnalysis.class);
                            } else
                            {
                                intent = new Intent (context, ScoreCard.class);
                                intent.putExtra ("challenge_id", data.get (position).getChallengeId ());
                            }

                            intent.putExtra ("show_sectional_analysis", data.get (position).getSectionCount () > 1);
                            intent.putExtra ("main_cat_name", SharedPrefManager.getPrefVal (context, "main_cat_name"));
                            intent.putExtra ("main_cat_id", SharedPrefManager.getPrefVal (context, "main_cat_id"));
                            intent.putExtra ("boolFlag", false);
                            intent.putExtra ("testattempted", "");
                            int testCount = dbHelper.getFullCount ("test_json", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'");
                            intent.putExtra ("no_entry_in_database", (testCount <= 0));
                            intent.putExtra ("test_name", data.get (position).getTestName ());
                            intent.putExtra ("date", data.get (position).getTestDate ());
                            intent.putExtra ("ttakenId", ttaken_id);
                            intent.putExtra ("isMock", data.get (position).getIsMock ());
                            intent.putExtra ("test_id", data.get (position).getTestId () + "");
                            intent.putExtra ("lang", data.get (position).getLang ());
                            intenttestinfo = intent;

                            context.startActivity (intent);
                        } else
                        {

                            if (data.get (holder.getAdapterPosition ()).getAnalysis_link ().equalsIgnoreCase (""))
                            {
                                link = CommonUtilities.getDomainTwoUrl (context) + "/app/test_platform/html.php?test_id=" + data.get (position).getTestId () + "&category_id=" + SharedPrefManager.getPrefVal (context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal (context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion (context) + "&t_taken_id=" + data.get (position).getTtakenid () + "&device_id=" + CommonUtilities.deviceID (context) + "&analysis=false";
                            } else
                            {
                                link = data.get (holder.getAdapterPosition ()).getAnalysis_link ();
                            }
                            Intent intent = new Intent (context, WebLink.class);
                            intent.putExtra ("link", link);
                            intent.putExtra ("is_header", data.get (position).getIs_header ());
                            intent.putExtra ("header_text", data.get (position).getTestName ());
                            context.startActivity (intent);
                        }
                    }
                }


            } else
            {
                // Every tap while a download is running ends here, so only one LOAD_TEST request
                // is ever in flight from this adapter.
                CommonUtilities.showToast (context, "Please wait another test is downloading....");
            }

        }));


        holder.download.setOnClickListener (view ->
        {
            // Counts stored tests for this user that were not added through analysis; the value
            // decides below whether an old test is removed to make room.
            int totalFiles = dbHelper.getFullCount ("test_json", "user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "' AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0");
            if (!downloading)
            {
                // Web-platform tests (handle 0) have nothing to download, so the icon opens the
                // web link instead.
                if (data.get (position).getHandle () == 0)
                {
                    if (data.get (holder.getAdapterPosition ()).getAnalysis_link ().equalsIgnoreCase (""))
                    {
                        link = CommonUtilities.getDomainTwoUrl (context) + "/app/test_platform/html.php?test_id=" + data.get (position).getTestId () + "&category_id=" + SharedPrefManager.getPrefVal (context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal (context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion (context) + "&t_taken_id=" + data.get (position).getTtakenid () + "&device_id=" + CommonUtilities.deviceID (context) + "&analysis=false";
                    } else
                    {
                        link = data.get (holder.getAdapterPosition ()).getAnalysis_link ();
                    }
                    Intent intent = new Intent (context, WebLink.class);
                    intent.putExtra ("link", link);
                    intent.putExtra ("is_header", data.get (position).getIs_header ());
                    intent.putExtra ("header_text", data.get (position).getTestName ());
                    context.startActivity (intent);
                } else
                {
                    // The screen's bottom button is disabled for the download; getWebResponse
                    // failures, saveTestDialog and downloadStopped re-enable it.
                    TestGen.bottom_button.setClickable (false);

                    // If the test is already stored, its mock and language values are refreshed
                    // from the row and TestInfo opens directly, skipping the request.
                    if (dbHelper.getFullCount ("test_json", "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
                    {
                        Intent intent;
                        intent = new Intent (context, TestInfo.class);
                        intent.putExtra ("btn", "Start");
                        intent.putExtra ("test_id", data.get (position).getTestId () + "");
                        CommonUtilities._Log (CommonUtilities.logs.e, "TestGenAdapterNew ", "Constants.TEST_ID2 " + data.get (position).getTestId ());
                        intent.putExtra ("isMock", data.get (position).getIsMock ());
                        intent.putExtra ("lang", data.get (position).getLang ());
                        intenttestinfo = intent;
                        ContentValues values = new ContentValues ();
                        values.put ("isMock", data.get (position).getIsMock ());
                        values.put ("language", data.get (position).getLang ());
                        dbHelper.updateRecords ("test_json", values, "test_id = '" + data.get (position).getTestId () + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'", null);

                        context.startActivity (intent);
                        return;
                    }
                    if (NetworkStatus.getInstance (context).isConnectedToInternet ())
                    {
                        // Keeps the stored set bounded: with 5 or more stored tests, one is
                        // removed before fetching, e.g. 5 stored become 4 and the new download
                        // brings it back to 5.
                        if (totalFiles >= 5)
                        {
                            deleteTest ();
                        }
                        TestGen.service_hit = 2;
                        testId = data.get (position).getTestId ();
                        // Icon and button are hidden and an indeterminate bar shown straight away;
                        // publishProgress later replaces it with a determinate bar through the
                        // model flags.
                        holder.action_btn2.setVisibility (View.GONE);
                        holder.download.setVisibility (View.GONE);
                        downloading = true;
                        pos = position;
                        isMock = data.get (position).getIsMock ();
                        lang = data.get (position).getLang ();
                        holder.download.setVisibility (View.GONE);
                        holder.progress.setVisibility (View.VISIBLE);

                        holder.progress.setIndeterminate (true);

                        // Same request as the action-button fetch path, so both paths converge on
                        // getWebResponse and getResult.
                        String addr = CommonUtilities.getDomainOneUrl (context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                        params = new FormBody.Builder ();
                        params.add ("test_id", data.get (position).getTestId ());
                        params.add ("isChallenge", "false");
                        params.add ("category_id", SharedPrefManager.getPrefVal (context, "main_cat_id"));
                        params.add ("user_id", SharedPrefManager.getPrefVal (context, "user_id"));
                        params.add ("sol_required", "0");

                        new CallAddr (context, addr + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute ();
                    } else
                    {
                        // Offline: the screen's no-network notice is shown and service_hit reset
                        // to 0.
                        CommonUtilities.noNetwork (TestGen.parent);
                        TestGen.service_hit = 0;
                    }
                }
            } else
            {
                CommonUtilities.showToast (context, "Please wait another test is downloading....");

            }
        });


        holder.test_name.setCustomTypeface (CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // The dialog is built on every tap but shown only when no download is running.
        holder.take_similar_test.setOnClickListener (view ->
        {
            AlertDialog.Builder builder = new AlertDialog.Builder (context);
            View alertLayout = LayoutInflater.from (context).inflate (R.layout.dialog_view, null);

            View titleview = alertLayout.findViewById (R.id.dialog_view_title);
            CustomTextviews title = titleview.findViewById (R.id.dialog_title_text);
            CustomTextviews crossIcon = titleview.findViewById (R.id.cross_icon);
            TextView message = alertLayout.findViewById (R.id.dialog_message);
            TextView yesbutn = alertLayout.findViewById (R.id.dialog_pos_btn);
            TextView nobutn = alertLayout.findViewById (R.id.dialog_neg_btn);


            crossIcon.setCustomTypeface (CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            title.setCustomTypeface (CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            title.setText (R.string.take_similar);
            message.setText (R.string.wantSimilarTest);


            yesbutn.setText (R.string.message_yes);
            nobutn.setText (R.string.no);
            builder.setView (alertLayout);
            dialog = builder.create ();
            // The dialog is dismissed first, then the row's tags are joined into Catids and sent
            // with the test id to generateSimilar.
            yesbutn.setOnClickListener (v ->
            {
                dialog.dismiss ();
                try
                {
                    JSONArray array = data.get (position).getTagLists ();
                    Catids = "";
                    // The first id is taken as is and later ids are prefixed with a comma, giving
                    // e.g. "4,9,12" for three tags; an empty tag list leaves Catids empty.
                    for (int i = 0; i < array.length (); i++)
                    {
                        obj = array.getJSONObject (i);
                        if (Catids.equals (""))
                            Catids = obj.getString ("id");
                        else
                            Catids = Catids + "," + obj.getString ("id");
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace ();
                }

                generateSimilar (Catids, data.get (position).getTestId ());
            });
            nobutn.setOnClickListener (v -> dialog.dismiss ());
            crossIcon.setOnClickListener (v -> dialog.dismiss ());
            if (!downloading)
                dialog.show ();
            else
            {
                CommonUtilities.showToast (context, "Please wait another test is downloading....");
            }
        });
    }

    /**
     * Posts the source test id, user, mode and category list to the generator; the test list is
     * hidden and a loading indicator shown until the GEN_SIMILAR reply restores them. Offline,
     * only the no-network notice appears.
     */
    protected void generateSimilar (String cat_ids, String testID)
    {
        if (NetworkStatus.getInstance (context).isConnectedToInternet ())
        {
            params = new FormBody.Builder ();
            params.add ("testids", testID);
            params.add ("user_id", SharedPrefManager.getPrefVal (context, "user_id"));
            params.add ("mode", "app");
            params.add ("whichCategory", cat_ids);

            CallAddr addr = new CallAddr (context, CommonUtilities.getDomainTwoUrl (context) + "/CreaTest/gensetSimilarSoftware.php", params, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            TestGen.gen_testlist.setVisibility (View.GONE);
            CommonUtilities.showLoading (context, null, true);
            addr.execute ();
        } else
            CommonUtilities.noNetwork (TestGen.parent);
    }

    @Override
    public int getItemCount ()
    {
        // Reads the static list, so the count reflects the list given to the newest instance.
        return data.size ();
    }

    @Override
    public long getItemId (int position)
    {
        // The position doubles as the id, so ids change when rows move.
        return position;
    }


    /**
     * Single entry point for CallAddr replies from this adapter, dispatched on the service type
     * given when the request was built.
     */
    @Override
    public void getWebResponse (String response, CommonUtilities.SERVICE_TYPE whichService)
    {
        switch (whichService)
        {
            case LOAD_TEST:
                // An empty reply, a success value of 0, or any exception while reading the reply
                // all reset downloading and the bottom button and redraw every row, so the row's
                // progress state returns to whatever the model flags hold.
                if (!response.isEmpty ())
                {
                    try
                    {
                        JSONObject obj = new JSONObject (response);
                        if (obj.getInt ("success") == 0)
                        {
                            downloading = false;
                            TestGen.bottom_button.setClickable (true);
                            CommonUtilities.showToast (context, "An error occurred! Please try again.");
                            notifyDataSetChanged ();
                        }
                        else
                        {
                            // Only a reply with a non-zero success value is stored and processed
                            // further.
                            getResult (response);
                        }
                    } catch (Exception e)
                    {
                        CommonUtilities._Log (CommonUtilities.logs.e, "Exception ", e + "");
                        downloading = false;
                        TestGen.bottom_button.setClickable (true);
                        notifyDataSetChanged ();
                    }
                } else
                {
                    downloading = false;
                    TestGen.bottom_button.setClickable (true);
                    CommonUtilities.showToast (context, "An error occurred! Please try again.");
                    notifyDataSetChanged ();
                }
                break;


            case GEN_SIMILAR:


                // The list and loading state are restored first, so they recover whatever the
                // reply contains.
                TestGen.gen_testlist.setVisibility (View.VISIBLE);
                CommonUtilities.hideLoading ();
                try
                {
                    JSONObject testGenObj = new JSONObject (response);
                    int success = testGenObj.getInt ("success");

                    if (success > 0)
                    {
                        int handle = testGenObj.getInt ("handle");
                        // handle 0 opens the new test on the web platform; analysis_link,
                        // ttaken_id and test_name here are the values last copied from a row by
                        // the action button handler, while the test id comes from the reply.
                        if (handle == 0)
                        {

                            if (TextUtils.isEmpty (analysis_link))
                            {
                                link = CommonUtilities.getDomainTwoUrl (context) + "/app/test_platform/html.php?test_id=" + testGenObj.getString ("testId") + "&category_id=" + SharedPrefManager.getPrefVal (context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal (context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion (context) + "&t_taken_id=" + ttaken_id + "&device_id=" + CommonUtilities.deviceID (context) + "&analysis=false";
                            } else
                            {
                                link = analysis_link;
                            }

                            Intent intent = new Intent (context, WebLink.class);
                            intent.putExtra ("link", link);
                            intent.putExtra ("header_text", test_name);
                            intent.putExtra ("is_header", is_header);
                            context.startActivity (intent);
                        } else
                        {
                            // Otherwise the new test opens in TestInfo with the language and mock
                            // values from the reply.
                            Intent intent = new Intent (context, TestInfo.class);
                            intent.putExtra ("test_id", testGenObj.getString ("testId"));
                            CommonUtilities._Log (CommonUtilities.logs.e, "TestGenAdapterNew ", "Constants.TEST_ID3 " + testGenObj.getString ("testId"));
                            intent.putExtra ("header_text", test_name);
                            intent.putExtra ("btn", "Start");
                            intent.putExtra ("lang", testGenObj.getInt ("lang"));
                            intent.putExtra ("isMock", testGenObj.getInt ("isMock"));
                            context.startActivity (intent);

                        }


                    } else
                    {

                        // Both branches show the server message after converting its HTML to plain
                        // text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            CommonUtilities.showDialog (context, "", "" + Html.fromHtml (testGenObj.getString ("msg")), 1, 0);
                        } else
                        {
                            CommonUtilities.showDialog (context, "", "" + Html.fromHtml (testGenObj.getString ("msg")), 1, 0);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace ();
                    CommonUtilities.sendErrorReport (context, whichService, params, response, e);
                } catch (Exception e)
                {
                    e.printStackTrace ();
                }
                break;
        }
    }

    /**
     * Deletes the local zip: the name is the last path segment of zipfile, e.g. "x/y/t42.zip"
     * gives "t42.zip", or testId + ".zip" when zipfile is null or empty.
     */
    public void delEntries ()
    {
        String[] spplit_name = TextUtils.isEmpty (zipfile) ? new String[]{testId + ".zip"} : zipfile.split ("/");
        File file = new File (CommonUtilities.externalPath (context) + spplit_name[spplit_name.length - 1]);
        if (file.exists ())
            file.delete ();
    }

    /**
     * Parsing test content to store in database and check for html images.
     *
     * @param response - string response from server.
     */
    private void getResult (String response)
    {
        try
        {
            JSONObject jobj = new JSONObject (response);
            long time = jobj.getLong ("total_time_in_sec");
            String time_in_string = CommonUtilities.convertTime (time + "");
            String test_name = jobj.getString ("test_name");
            // totalquestions arrives as a string; non-numeric text throws NumberFormatException,
            // caught below and handled like other failures.
            int total_que = Integer.parseInt (jobj.getString ("totalquestions"));

            dbHelper.insertTestJson (SharedPrefManager.getPrefVal (context, "user_id"),
                    SharedPrefManager.getPrefVal (context, "main_cat_id"),
                    testId, response, isMock,
                    lang, test_name, total_que,
                    time_in_string, jobj.getLong ("total_time_in_sec"),
                    0, 0);


            String tt_id = jobj.getString ("test_taken_id");
            dbHelper.insertTtaken (SharedPrefManager.getPrefVal (context, "user_id"), testId, tt_id);
            zipfile = jobj.getString ("test_images_link");
            // An empty images link means the test has no images to fetch.
            if (!zipfile.equalsIgnoreCase (""))
            {
                String[] spplit_name = zipfile.split ("/");
                int length = spplit_name.length;
                String filename = spplit_name[length - 1];
                File f = new File (path + filename);
                if (f.exists ())
                {
                    downloading = false;
                    new Unzip (path + filename, path).unzip ();
                    CommonUtilities._Log (CommonUtilities.logs.e, "if case", "if case get result");

                    // The size check keeps update from indexing an emptied list.
                    if (data.size () > 0)
                    {
                        update (pos);
                    }
                    downloading = false;
                } else
                {
                    File file = new File (path + filename);
                    // The parent directory is created before the download so the file can be
                    // written into it.
                    if (!file.exists ())
                    {
                        File parent = file.getParentFile ();
                        parent.mkdirs ();
                    }
                    externalStorageCheck ();
                    if (mExternalStorageAvailable && mExternalStorageWriteable)
                    {
                        CommonUtilities._Log (CommonUtilities.logs.e, "downloading", zipfile);
                        DownloadFileFromInternet obj = new DownloadFileFromInternet (context);
                        // The progress and error listeners are this adapter, so publishProgress
                        // and downloadStopped receive this download's events.
                        obj.download (zipfile, file);
                        obj.setPubListener (this);
                        obj.setErrorListener (this);
                    } else
                    {
                        // With storage not writable the download is not started and downloading is
                        // cleared; the test JSON and ttaken rows already inserted above are kept.
                        CommonUtilities.showDialog (context, "", "Not enough memory to store files.");
                        downloading = false;
                    }

                }
            } else
            {
                saveTestDialog ();
                CommonUtilities._Log (CommonUtilities.logs.e, "if case", "else case get result");
                if (data.size () > 0)
                {
                    update (pos);
                }
                downloading = false;
            }
        } catch (JSONException e)
        {
            e.printStackTrace ();
            // downloadStopped(1) deletes the zip and the stored rows for testId, returning the row
            // to its not-downloaded state.
            CommonUtilities.sendErrorReport (context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, response, e);
            downloadStopped (1);
        } catch (Exception e)
        {
            e.printStackTrace ();
            downloadStopped (1);
        }
    }

    /**
     * To show save test or take test dialog after downloading.
     */
    private void saveTestDialog ()
    {
        TestGen.bottom_button.setClickable (true);
        // Showing a dialog on a finishing Activity fails, so the dialog is skipped but the button
        // is still re-enabled.
        if (!((Activity) context).isFinishing ())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder (context);
            View alertLayout = LayoutInflater.from (context).inflate (R.layout.dialog_view, null);
            View titlview = alertLayout.findViewById (R.id.dialog_view_title);
            CustomTextviews titleMain = titlview.findViewById (R.id.dialog_title_text);
            CustomTextviews crossIcon = titlview.findViewById (R.id.cross_icon);

            titleMain.setCustomTypeface (CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            TextView title = alertLayout.findViewById (R.id.dialog_message);
            Button yesbutn = alertLayout.findViewById (R.id.dialog_pos_btn);
            Button nobutn = alertLayout.findViewById (R.id.dialog_neg_btn);
            CommonUtilities.setTypeface (context, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface (context, yesbutn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface (context, nobutn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            crossIcon.setCustomTypeface (CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            titleMain.setCustomTypeface (CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

            crossIcon.setVisibility (View.GONE);
            title.setText (R.string.optionForDialoge);
            yesbutn.setText (R.string.take_test);
            nobutn.setText (R.string.saveTest);

            builder.setView (alertLayout);
            builder.setCancelable (false);

            AlertDialog dialog = builder.create ();
            dialog.setCancelable (false);
            dialog.setCanceledOnTouchOutside (false);

            yesbutn.setOnClickListener (v ->
            {
                dialog.dismiss ();
                CommonUtilities._Log (CommonUtilities.logs.e, "TestGenAdapterNEw", "pos=" + pos);

                // Uses pos and testId saved at download start, so it opens the downloaded test
                // even if another row was tapped meanwhile.
                if (data.get (pos).getHandle () == 1)
                {
                    Intent intent;
                    intent = new Intent (context, TestInfo.class);
                    intent.putExtra ("btn", "Start");
                    intent.putExtra ("test_id", testId + "");
                    CommonUtilities._Log (CommonUtilities.logs.e, "TestGenAdapterNew ", "Constants.TEST_ID4 " + testId);
                    intent.putExtra ("isMock", isMock);
                    intent.putExtra ("lang", lang);
                    intenttestinfo = intent;
                    context.startActivity (intent);
                } else
                {
                    // Same link rule as the row handlers: server link if present, otherwise the
                    // built web-platform URL.
                    if (TextUtils.isEmpty (analysis_link))
                    {
                        link = CommonUtilities.getDomainTwoUrl (context) + "/app/test_platform/html.php?test_id=" + testId + "&category_id=" + SharedPrefManager.getPrefVal (context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal (context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion (context) + "&t_taken_id=" + ttaken_id + "&device_id=" + CommonUtilities.deviceID (context) + "&analysis=false";
                    } else
                    {
                        link = analysis_link;
                    }

                    Intent intent = new Intent (context, WebLink.class);
                    intent.putExtra ("link", link);
                    intent.putExtra ("header_text", test_name);
                    intent.putExtra ("is_header", is_header);
                    context.startActivity (intent);

                }
            });
            nobutn.setOnClickListener (v -> dialog.dismiss ());
            crossIcon.setOnClickListener (v -> dialog.dismiss ());

            // A transparent window background lets the custom layout's own background and shape
            // show through.
            dialog.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);

            if (!dialog.isShowing ())
                dialog.show ();
        }
    }

    /**
     * To update views after downloading.
     *
     * @param position - current position.
     */
    private void update (int position)
    {
        data.get (position).setDownloadVisibility (false);
        data.get (

                position).setProcessBarViisibility (false);
        data.get (

                position).setAction_btn_visibility (true);
        notifyDataSetChanged ();
    }

    /**
     * Posts to the UI thread so it can be called from any thread; it writes the percent into the
     * model and redraws the row, e.g. 37 shows "37 %". At 100 it unzips on a new background thread
     * and returns to the UI thread to show saveTestDialog, clear downloading and finalise the row.
     */
    private void setProgress (final int position, final int percent)
    {
        if (!((Activity) context).isFinishing ())
        {
            ((Activity) context).runOnUiThread (() ->
            {
                data.get (position).setProcessBarViisibility (true);
                data.get (position).setProgress (percent);
                data.get (position).setAction_btn_visibility (false);
                // Only the one row is redrawn per progress step, instead of the whole list.
                notifyItemChanged (position);
                if (percent == 100)
                {
                    if (!((Activity) context).isFinishing ())
                    {

                        String output = path;
                        // The zip name is the last segment of the URL from getResult, matching the
                        // file the download wrote into path.
                        String spplit_name[] = zipfile.split ("/");
                        int length = spplit_name.length;
                        String filename = spplit_name[length - 1];
                        new Thread (() ->
                        {
                            // Unzipping runs off the UI thread so large image archives do not
                            // block the screen.
                            new Unzip (path + filename, output).unzip ();
                            ((Activity) context).runOnUiThread (() ->
                            {
                                saveTestDialog ();
                                CommonUtilities._Log (CommonUtilities.logs.e, "if case", "post execution");
                                downloading = false;
                                if (data.size () > 0)
                                {
                                    update (pos);
                                }
                            });
                        }).start ();
                    }
                }
            });
        }
    }

    /**
     * Applies to the row at pos, the row whose download was started last.
     */
    @Override
    public void changeIcon (boolean action)
    {
        data.get (pos).setActionBtnText ("View");
        notifyDataSetChanged ();
    }

    /**
     * Percent is expected from 0 to 100, since onBindViewHolder uses a maximum of 100 and treats
     * 100 as completion.
     */
    @Override
    public void publishProgress (int percent)
    {
        setProgress (pos, percent);
    }

    /**
     * Type 0 only deletes the partial zip and keeps downloading set. Any other type also removes
     * the test JSON, ttaken, resume_test and resume_question rows for testId and this user, then
     * clears downloading, re-enables the bottom button and hides the row's progress bar.
     */
    @Override
    public void downloadStopped (int downloadtype)
    {
        CommonUtilities._Log (CommonUtilities.logs.e, "stopped", "Called");
        if (downloadtype != 0)
        {
            CommonUtilities._Log (CommonUtilities.logs.e, "memory exception", "Called");
            delEntries ();

            // ttaken_table rows are removed only inside this check, i.e. only when test JSON was
            // stored.
            if (dbHelper.getFullCount ("test_json", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
            {
                dbHelper.deleteRecords ("test_json", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal (context, "user_id") + "'", null);
                dbHelper.deleteRecords ("ttaken_table", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal (context, "user_id") + "'", null);
            }
            if (dbHelper.getFullCount ("resume_test", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
            {
                dbHelper.deleteRecords ("resume_test", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal (context, "user_id") + "'", null);
            }
            if (dbHelper.getFullCount ("resume_question", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "'") > 0)
            {
                dbHelper.deleteRecords ("resume_question", "test_id = '" + testId + "' AND user_id= '" + SharedPrefManager.getPrefVal (context, "user_id") + "'", null);
            }
        } else
        {
            delEntries ();
            return;   // type 0 is followed by a retry: the download goes on
        }
        downloading = false;
        ((Activity) context).runOnUiThread (() ->
        {
            TestGen.bottom_button.setClickable (true);
            // Guards against the list having shrunk since the download started, which would make
            // pos out of range.
            if (data.size () > pos)
            {
                data.get (pos).setProcessBarViisibility (false);
            }
            notifyDataSetChanged ();
        });
    }

    /**
     * Mounted storage sets both flags; read-only mounts set available only; any other state clears
     * both, and getResult then shows the memory dialog instead of downloading.
     */
    protected void externalStorageCheck ()
    {
        String state = Environment.getExternalStorageState ();

        if (Environment.MEDIA_MOUNTED.equals (state))
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals (state))
        {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else
        {
            mExternalStorageAvailable = false;
            mExternalStorageWriteable = false;
        }
    }

    /**
     * Removes the test_json row of the first id returned for this user's tests not added through
     * analysis; other tables for that test are left as they are. The caller runs it only when the
     * same filter counted at least 5 rows, so the array is not empty when indexed; the second
     * query only feeds the log.
     */
    private void deleteTest ()
    {
        String[] ids = dbHelper.getValues (false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "' AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log (CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString (ids));
        dbHelper.deleteRecords ("test_json", "user_id ='" + SharedPrefManager.getPrefVal (context, "user_id") + "' AND test_id = '" + Array.get (ids, 0) + "'", null);
        CommonUtilities._Log (CommonUtilities.logs.e, "DFT", "Deleted First Test = " + Array.get (ids, 0));
        String[] updatedTestIds = dbHelper.getValues (false, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal (context, "user_id") + "' AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        CommonUtilities._Log (CommonUtilities.logs.e, "DetelteTests", "updatedTestIds = " + Arrays.toString (updatedTestIds));
    }

    /**
     * For setting click listener of recycler view.
     *
     * @param Arefreshlistener object for refresh listener.
     */
    public void setClickListener (RefreshListener Arefreshlistener)
    {
        refreshListener = Arefreshlistener;
    }

    /**
     * Offers to join a test series; Yes opens the pack screen for the main category saved in
     * preferences, and No or the cross just dismiss.
     */
    private void buyPack ()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder (context);
        View alertLayout = LayoutInflater.from (context).inflate (R.layout.dialog_view, null);
        View titlview = alertLayout.findViewById (R.id.dialog_view_title);
        CustomTextviews titleMain = titlview.findViewById (R.id.dialog_title_text);
        CustomTextviews crossIcon = titlview.findViewById (R.id.cross_icon);

        titleMain.setCustomTypeface (CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        TextView title = alertLayout.findViewById (R.id.dialog_message);
        TextView yesbutn = alertLayout.findViewById (R.id.dialog_pos_btn);
        TextView nobutn = alertLayout.findViewById (R.id.dialog_neg_btn);

        CommonUtilities.setTypeface (context, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface (context, yesbutn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface (context, nobutn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        titleMain.setText (R.string.joinTestSeries);
        CommonUtilities.setTypeface (context, crossIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        title.setText (R.string.wantToJoinTest);
        yesbutn.setText (R.string.message_yes);
        nobutn.setText (R.string.no);

        builder.setView (alertLayout);
        dialog_testcases = builder.create ();
        yesbutn.setOnClickListener (v ->
        {
            dialog_testcases.dismiss ();
            Intent intent = new Intent (context, PacksActivityNew.class);
            intent.putExtra ("category_id", SharedPrefManager.getPrefVal (context, "main_cat_id"));
            intent.putExtra ("category_name", SharedPrefManager.getPrefVal (context, "main_cat_name"));
            context.startActivity (intent);
        });
        nobutn.setOnClickListener (v -> dialog_testcases.dismiss ());
        crossIcon.setOnClickListener (v -> dialog_testcases.dismiss ());
        dialog_testcases.show ();
    }

    /**
     * Inner, not static, because it reads the adapter's context for the progress drawable.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        Button action_btn2;

        ProgressBar progress;
        CustomTextviews locked_test_icon;
        CustomTextviews test_name;
        CustomTextviews que_count_time;
        CustomTextviews take_similar_test;
        RelativeLayout row;
        ImageView download;
        /**
         * Percent label shown next to the determinate progress bar during a download.
         */
        TextView tv;

        public MyViewHolder (@NonNull View view)
        {
            super (view);
            progress = view.findViewById (R.id.download_progress);
            locked_test_icon = view.findViewById (R.id.lockd_test_icon);
            test_name = view.findViewById (R.id.test_name);
            que_count_time = view.findViewById (R.id.quecount_time);
            action_btn2 = view.findViewById (R.id.action_btn2);
            row = view.findViewById (R.id.mRow);
            download = view.findViewById (R.id.download);
            take_similar_test = view.findViewById (R.id.takesimilartest);
            tv = view.findViewById (R.id.text);

            // Each holder gets its own drawable from resources, so every row's progress bar draws
            // its own level.
            progress.setProgressDrawable (ContextCompat.getDrawable (context, R.drawable.test_download_progress));
        }
    }
}

/*
 * Runs one test screen. For the test id in the fragment arguments, it loads the test definition
 * stored as JSON in the local database, builds per-question arrays indexed by overall position,
 * and renders each question as generated HTML in a WebView whose scripts report answers through a
 * registered JavaScript object. While a test is being taken, a start dialog decides whether timing
 * begins, and a countdown timer then charges seconds to the current question and writes the
 * remaining time and resume rows on its ticks; in review mode, stored or passed answers are loaded
 * and the HTML marks right and wrong choices. Navigation moves three counters (section, position
 * in section, overall position) that must stay in step; next, back and the question list also save
 * them to the database. Most methods read per-section fields that questionInSection overwrites, so
 * it is called before them, and finishing scores the answers in result, writes summary and detail
 * rows and opens the rating screen.
 */
package com.TalviMex.android.examprep.testplatform;

import com.TalviMex.android.examprep.model.SaveCurrentState;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScript;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.examprep.util.CommonUtilities.VIEW_TYPE;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as the single click listener for the footer, menu, passage, mark, scribble and grid
 * controls, and as the checked-change listener for the language toggle. Most state lives in fields
 * shared between lifecycle setup, timer callbacks, dialogs and rendering, so nearly every method
 * reads counters that another method set.
 */
public class TestViewFragment extends Fragment implements OnClickListener, OnCheckedChangeListener {


    public static final String TAG = "TESTVIEW";
    //to store section id
    protected int section_no;
    /**
     * Name of the section last loaded by questionInSection; like the other per-section fields, it
     * changes whenever any method loads a different section.
     */
    protected String sectionName;
    /**
     * Static, so the test name set here (from the test JSON, or from the test_list table for an
     * .html test) is shared by every instance and outlives this fragment; result passes it on to
     * the rating screen.
     */
    public static String testname;
    String end_date, start_date;
    /**
     * Filled in by result from the intent extra "no_entry_in_database"; when true, the total,
     * score, attempt id and timestamp come from intent extras instead of the local count.
     */
    protected boolean no_db = false;
    TextView ans_status;
    String reviewHeader;
    /**
     * Stored with resume and summary rows; it is set once in onViewCreated from the "languageFlag"
     * argument, and the toggle does not change it.
     */
    String language;
    /**
     * When true, questionView reads the "_hindi" variants of the question, passage and options,
     * falling back to the plain keys when the question has no "question_hindi" entry.
     */
    protected boolean languageFlag = false;
    CustomTextviews test_name;
    /**
     * Tracks where the footer bar sits: true after SlideToDown, false after SlideToAbove. The
     * option menu button uses it to choose which slide to run.
     */
    boolean isBottom = true;
    RelativeLayout test_view_fragment;
    LinearLayout footerbuttons;
    protected Document testDoc;
    public JSONObject testObj;
    /**
     * The "sections" array of the test JSON; each section holds a "question_array" plus the
     * per-section numbers read by questionInSection.
     */
    protected JSONArray sectionArr;
    /**
     * Number of questions in the whole test; it sizes every per-question array, and all of those
     * arrays are indexed by the overall position ansCounter.
     */
    protected int totalQuestions;
    /**
     * totalscore is the sum of every question's correct-answer mark, accumulated while the start
     * dialog fills correctMarks; totalsno is the last serial number, shown as the "of" part of the
     * question counter.
     */
    protected int totalscore, totalsno;
    /**
     * Net marks computed by result: correct marks are added and incorrect marks subtracted.
     */
    float score;
    int sno = 0;
    public Button back, next;
    String awa_data;
    protected boolean attempting = false;
    /**
     * Display numbers, one per overall position, so serialNumber[i] is i + 1.
     */
    int[] serialNumber;
    int attempted, correct;
    protected int totalSections;
    int sdk = CommonUtilities.currentSDK(), typeQues;
    /**
     * selectedOption holds the learner's answer per question, with "u" marking an unanswered one;
     * ansArray holds the decoded correct answers in the same order and with the same per-type
     * string encodings.
     */
    public String[] selectedOption, ansArray;
    //tracking variables
    int sectionId = 1;
    /**
     * Per-question outcome: 0 unanswered, 1 correct, 2 wrong, as set by result or loaded from
     * stored results in review.
     */
    public int[] resultant;
    /**
     * totaltime is the test duration in seconds; it is replaced by the stored remaining time when
     * a saved attempt exists.
     */
    protected long totaltime, sectiontoparse;
    /**
     * Seconds spent on each question; the timer adds one to the current question's slot on every
     * tick.
     */
    public int[] timePerQuestion;
    /**
     * Overall index of the current question across all sections. It must equal
     * snofinder(sectionCounter) + inSectionCounter, which next, back and the question list keep in
     * step.
     */
    public int ansCounter = 0;
    Iterator<String> keys;
    /**
     * The "resume" object of testattempted in review mode, keyed by question id, with "answer" and
     * "answered" entries.
     */
    JSONObject jsonanswer;
    /**
     * Id of the question last rendered by questionView; saveScore uses it to find that question's
     * resume row.
     */
    protected long quesId;
    /**
     * passageWV is the main question page; wv is a new WebView created by passageDialog each time
     * a passage is shown.
     */
    public WebView wv, passageWV;
    //Counters
    public int sectionCounter, inSectionCounter = 0;
    String op;
    public RelativeLayout fraction, pauselayout;
    /**
     * Question count of whichever section questionInSection loaded last, not necessarily the
     * current one, which is why onClick reloads the current section before using it.
     */
    protected int totalQuestionsInSection;
    /**
     * Flags set by mark; they drive the mark icon colour and the flag image in the question list.
     */
    public boolean[] markQues;
    String fullQues;
    /**
     * strgridans1 to strgridans4 keep the one-character pieces of a saved grid answer so the grid
     * dialog can prefill its four boxes.
     */
    public String stamptime, testattempted, testId, quesShow, completeQues, passageShow, replaceChar, grid_final_ans, selected_val, question_id, question_type, strgridans1 = "", strgridans2 = "", strgridans3 = "", strgridans4 = "";
    public EditText descriptiveAns, fractionNum, fractionDen;
    TextView ans1, ans2, ans3, ans4;
    /**
     * One-based section position for each question, written while the start dialog walks the
     * sections and saved per question by result.
     */
    int[] sectionIdArr;
    /**
     * Question id and ques_type per overall position, taken from the JSON when the start dialog is
     * answered and used for resume and detail rows.
     */
    String[] questionId, questionType;
    /**
     * Written by checkRadio as the text form of the last parsed choice.
     */
    String user_selected_answer = "0";
    public CustomTextviews timer_txt, markQuestion, scribble_pad, menu;
    AlertDialog dialog;
    int time_taken = 0;
    int incorrect = 0, currentQuestion = 0;
    public AlertDialog moveto, submoveto, timeCheck, finishAlert, backAlert;
    View secquesdialogView, quedialogView;
    String[] ansGrid;
    public TextView txtanswergrid;

    public TextView Question;
    public DBHelper dbhelper;
    String user_id, userId, savedTime;
    protected String time;
    String setTime;
    String timeLeft;
    /**
     * Seconds left at the last timer tick; written into resume rows and into the test_json row.
     */
    Long timeLeftStore;
    /**
     * analyticWriting is true for an .html test id, which is only displayed as a file;
     * saveToResume, together with attempting, gates saveScore.
     */
    protected boolean analyticWriting = false, competition = false, saveToResume = true;
    /**
     * The countdown that drives per-question timing, persistence of the remaining time and the
     * first-time resume setup; it is created only in attempting mode.
     */
    CountDownTimer timeRecorder;
    ToggleButton switchLanguage;
    /**
     * Set while the grid dialog clears its radio columns, so the column listener ignores the check
     * changes that clearCheck causes.
     */
    boolean clearcalled = false;
    /**
     * Reset to false in onCreateView; while false, questionView recolours the mark icon and
     * disables back on the first question.
     */
    protected boolean champChump;
    public TextView viewPass;
    protected int ansLength;
    protected int imageResource;
    /**
     * Question array of the section questionInSection loaded last.
     */
    JSONArray sectionQuesArr;
    /**
     * Marks added for a right answer and subtracted for a wrong one, per question, copied from the
     * owning section's "correct" and "incorrect" values.
     */
    protected double[] correctMarks;
    protected double[] inCorrectMarks;
    /**
     * Duration in seconds of the section last loaded, from its "time_sec" value; questionInSection
     * formats it into time.
     */
    protected long testtime;
    /**
     * True until the timer's first tick has written the initial resume rows, or until the start
     * dialog finds an existing resume row for a question.
     */
    boolean testStartFirstTime = true;
    /**
     * Ticks counted after the first-time setup; the value 1 triggers restoring the saved position
     * exactly once.
     */
    int tickSeconds = 0;
    /**
     * Context kept from onAttach; gridAnsFormat builds its dialog, inflater and toast with it.
     */
    Context context;
    /**
     * Above zero while the question list panel opened by questionTrack is up; next and back slide
     * the footer down and reset it to zero.
     */
    int count = 0;
    /**
     * cmark and icmark are the correct and incorrect marks of the section last loaded by
     * questionInSection.
     */
    Double cmark;
    double icmark;
    /**
     * Hidden when the main WebView finishes loading a page.
     */
    ProgressBar progress_web;

    /**
     * Keeps the context for dialogs that are built from it later, rather than from getActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Fetches the shared database helper before the view is built, because onViewCreated starts
     * querying it straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.saveToResume = true;

        dbhelper = CommonUtilities.getDBObject(getActivity());
    }

    /**
     * Inflates the test layout. champChump is reset here, so every new view starts with
     * questionView managing the mark colour and the back button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.testnew, container, false);
        this.champChump = false;
        return rootView;
    }

    /**
     * Wires views, picks the language, chooses between attempting and review mode from the
     * "boolFlag" argument, loads the test JSON and builds per-question arrays. In attempting mode
     * it only prepares the timer and shows a start dialog; the first question appears when the
     * learner chooses to start. In review mode it loads stored or passed answers and shows the
     * first question at once. An .html test id returns early after loading the file, before any
     * listener is attached.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        setHasOptionsMenu(true);

        test_view_fragment = rootView.findViewById(R.id.test_view_fragment);

        next = (Button) rootView.findViewById(R.id.next);
        back = (Button) rootView.findViewById(R.id.back);

        secquesdialogView = rootView.findViewById(R.id.secquestiondetail);
        quedialogView = rootView.findViewById(R.id.quequestiondetail);

        menu = (CustomTextviews) rootView.findViewById(R.id.optionmenu);

        Question = (TextView) rootView.findViewById(R.id.Question);

        pauselayout = (RelativeLayout) rootView.findViewById(R.id.pauselayout);

        progress_web = rootView.findViewById(R.id.progress_web_testhistory);

        passageWV = (WebView) rootView.findViewById(R.id.passWeb);

        txtanswergrid = (TextView) rootView.findViewById(R.id.txtanswergrid);
        CommonUtilities.setTypeface(context, txtanswergrid, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        txtanswergrid.setOnClickListener(this);

        passageWV.getSettings().setJavaScriptEnabled(true);
        // The client hides the progress bar once a page has finished loading; onReceivedError is
        // empty, so load errors show no message.
        passageWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        fractionNum = (EditText) rootView.findViewById(R.id.numerator);
        fraction = rootView.findViewById(R.id.fracans);
        // Uses software rendering for the question WebView on API 11 and up; the same call is
        // repeated further down with the same effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            passageWV.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        fractionDen = (EditText) rootView.findViewById(R.id.denominator);
        markQuestion = (CustomTextviews) rootView.findViewById(R.id.mark_question);
        switchLanguage = (ToggleButton) rootView.findViewById(R.id.language);

        // A "lang" of 2 means the test has two languages, so the toggle is shown. The toggle's
        // checked state is the inverse of the "languageFlag" argument: an argument of true gives
        // language "english", an unchecked toggle and languageFlag false, so questions render with
        // the plain keys.
        if (getArguments().getInt("lang") == 2) {
            switchLanguage.setVisibility(View.VISIBLE);
            languageFlag = !getArguments().getBoolean("languageFlag");
            if (getArguments().getBoolean("languageFlag"))
                language = "english";
            else
                language = "hindi";
            switchLanguage.setChecked(languageFlag);
        } else {
            language = "english";
            switchLanguage.setVisibility(View.GONE);
        }
        viewPass = (TextView) rootView.findViewById(R.id.passageViewButton);
        descriptiveAns = (EditText) rootView.findViewById(R.id.descriptiveAns);
        footerbuttons = (LinearLayout) rootView.findViewById(R.id.footerbuttons);
        ans_status = (TextView) rootView.findViewById(R.id.answer_status);
        //underline
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The two-argument Html.fromHtml exists from API 24; older devices use the
            // one-argument form. Both underline the passage link.
            this.viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        }
        scribble_pad = (CustomTextviews) rootView.findViewById(R.id.scribble_pad);
        // Every database query in this class is scoped by this user id together with testId.
        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");
        //Typefaces
        CommonUtilities.setTypeface(getActivity(), viewPass, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), fractionNum, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), fractionDen, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), descriptiveAns, VIEW_TYPE.EDITTEXT, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        markQuestion.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        scribble_pad.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        menu.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // "boolFlag" true means the learner is taking the test; false means reviewing a finished
        // one.
        attempting = getArguments().getBoolean("boolFlag", false);

        if (attempting) {
            // Attempting mode replaces the action bar title with a custom view that holds the
            // countdown text and the scrolling test name. timer_txt and test_name exist only in
            // this mode, so every later use of them is guarded by attempting.
            ViewGroup customView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);

            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
            Drawable homeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);

            getActionBar().setHomeAsUpIndicator(homeIcon);
            getActionBar().setCustomView(customView);
            timer_txt = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.ques_timer);

            timer_txt.setCustomTypeface(TYPE_FACE.BEBAS, Typeface.NORMAL);
            test_name = (CustomTextviews) getActionBar().getCustomView().findViewById(R.id.test_name);
            test_name.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            test_name.setSelected(true);
        }
        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        // The back button stays inert on the first question; it is enabled as soon as the learner
        // moves forward.
        back.setClickable(false);
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11)
            passageWV.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // The object registered as "Android_Normal_Test" is the one the scripts generated in
        // questionView call for setSelectedOption, setCheckedOption, insertAns and showToast.
        passageWV.addJavascriptInterface(new JavaScript(getActivity(), TestViewFragment.this), "Android_Normal_Test");
        // Placeholders so these dialog fields are not null; timeCheck, finishAlert and backAlert
        // are rebuilt with custom views before they are shown.
        timeCheck = new AlertDialog.Builder((getActivity())).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();


        testId = getArguments().getString("test_id");

        // Flags the stored test as started for this user before anything else runs.
        ContentValues cv5 = new ContentValues();
        cv5.put("test_started", 1);
        dbhelper.updateRecords("test_json", cv5, "user_id= '" + user_id + "' AND test_id = '" + testId + "'", null);

        // A positive count of resume rows means an earlier attempt was saved; its remaining time,
        // read next, then replaces the full duration.
        int num_resume = dbhelper.getFullCount("resume_test", "test_id like '" + testId + "' AND user_id = '" + user_id + "'");
        timeLeft = dbhelper.getValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + user_id + "'");
        String[] timevalueArray = dbhelper.getValues(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + user_id + "'", "id");

        if (timevalueArray != null) {
            for (String time : timevalueArray) {
            }
        }

        if (!attempting) {
            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);

        } else {
            markQuestion.setVisibility(View.VISIBLE);
            scribble_pad.setVisibility(View.VISIBLE);
        }

        if (attempting)
            timer_txt.setText(setTime);

        // In attempting mode the value comes from the activity intent; in review mode it comes
        // from a static field of GeneralAnalysis. An empty string means stored answers are read
        // from test_details; otherwise it is JSON carrying a "resume" object.
        testattempted = (attempting) ? getActivity().getIntent().getStringExtra("testattempted") : GeneralAnalysis.testattempted_res;

        // A null or empty id shows a message and finishes the host activity.
        if (testId == null || testId.equals(""))
            CommonUtilities.showSnack(test_view_fragment, "Invalid testId found");

        if (testId == null || testId.equals("")) {
            getActivity().finish();
        }


        // An id naming an .html file switches the fragment to display-only mode.
        if (null != testId && !testId.isEmpty()) {
            if (testId.contains(".html")) {
                this.analyticWriting = true;
            }
        }

        // Display-only mode hides the footer, loads the file from the app's external path into the
        // WebView and returns, so no arrays, timer or click listeners are set up.
        if (analyticWriting) {
            footerbuttons.setVisibility(View.GONE);
            testname = dbhelper.getValue("test_list", "test_name", "test_id like '" + testId + "'");
            awa_data = CommonUtilities.externalPath(getActivity()) + File.separator + testId;
            passageWV.loadUrl("file://" + awa_data);
            return;

        } else {
            try {
                // The whole test definition is one JSON string in test_json; a missing key or a
                // parse error finishes the activity.
                String test_json = dbhelper.getValue1("test_json", "Jsonstring", "test_id = '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");

                testObj = new JSONObject(test_json);
                testname = testObj.getString("test_name");
                totalQuestions = testObj.getInt("totalquestions");
                totaltime = testObj.getLong("total_time_in_sec");
                sectionArr = testObj.getJSONArray("sections");
                totalSections = sectionArr.length();
                // Resume case: totaltime becomes the seconds left from the saved attempt.
                if (num_resume > 0)
                    totaltime = Long.valueOf(timeLeft);

                if (attempting)
                    test_name.setText(testname);

            } catch (Exception e) {
                e.printStackTrace();
                getActivity().finish();
                return;
            }


        }

        //preparing serialNumber array
        {
            // Serial numbers start at 1: with totalQuestions of 3 the array is {1, 2, 3} and
            // totalsno is 3. At least one question is required, because totalsno reads the last
            // slot.
            sno = 1;
            serialNumber = new int[totalQuestions];
            int serialNo = 1;
            for (int i = 0; i < serialNumber.length; i++) {
                serialNumber[i] = serialNo;
                serialNo++;
            }
            totalsno = serialNumber[totalQuestions - 1];

            // Every array below is indexed by overall question position, so a question's answer,
            // time, marks, id and section all share one index.
            selectedOption = new String[totalQuestions];
            ansArray = new String[totalQuestions];
            timePerQuestion = new int[totalQuestions];

            resultant = new int[totalQuestions];
            markQues = new boolean[totalQuestions];
            correctMarks = new double[totalQuestions];
            inCorrectMarks = new double[totalQuestions];
            sectionIdArr = new int[totalQuestions];
            questionId = new String[totalQuestions];
            questionType = new String[totalQuestions];
            // Both navigation buttons stay disabled until the learner starts the test or review
            // setup enables next.
            back.setEnabled(false);
            next.setEnabled(false);

            // The correct answers must be decoded before any question is rendered, because the
            // review markup and result compare against ansArray.
            saveAnswers();

            if (attempting) {
                // Counts the duration down in one-second ticks: a duration of 1800 seconds runs
                // 1,800,000 ms and fires about 1800 ticks.
                timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Charges the second to the current question, but only while the index is
                        // within range.
                        if (ansCounter < totalQuestions)
                            ++timePerQuestion[ansCounter];

                        // time_taken mirrors the current question's running total; it is what
                        // saveScore writes when it updates a single row.
                        time_taken = timePerQuestion[ansCounter];

                        // Formats the remaining milliseconds with CommonUtilities.timeCalculate
                        // for the action bar.
                        setTime = CommonUtilities.timeCalculate(millisUntilFinished);
                        timer_txt.setText(setTime);

                        // Whole seconds left: 95,400 ms gives 95.
                        timeLeftStore = millisUntilFinished / 1000;

                        ContentValues cv = new ContentValues();
                        cv.put("time_to_resume_test", timeLeftStore);

                        // Written on every tick, so leaving at any moment keeps the remaining time
                        // for a resume.
                        dbhelper.updateRecords("test_json", cv, "test_id = '" + testId + "' AND user_id ='" + user_id + "'", null);

                        // First tick of a fresh attempt: writes one resume_test row per question
                        // with its current answer and time, plus one resume_question row with all
                        // three counters at zero.
                        if (testStartFirstTime) {

                            for (int i = 0; i < totalQuestions; i++) {
                                ContentValues cv_resume = new ContentValues();
                                cv_resume.put("user_id", user_id);
                                cv_resume.put("test_id", testId);
                                cv_resume.put("question_id", questionId[i]);
                                cv_resume.put("language", language);
                                cv_resume.put("answer_given", selectedOption[i]);
                                cv_resume.put("time", timePerQuestion[i]);
                                cv_resume.put("time_left", timeLeftStore + "");

                                dbhelper.insertContentVals("resume_test", cv_resume);
                            }

                            ContentValues cv_featherWeight = new ContentValues();
                            cv_featherWeight.put("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                            cv_featherWeight.put("test_id", testId);
                            cv_featherWeight.put("ans_counter", 0);
                            cv_featherWeight.put("section_counter", 0);
                            cv_featherWeight.put("insection_counter", 0);
                            dbhelper.insertContentVals("resume_question", cv_featherWeight);

                            testStartFirstTime = false;
                        } else {
                            // Later ticks count up, and only the count of 1 acts, so the restore
                            // below runs once per timer. For a fresh test that is the second tick;
                            // when the start dialog already found saved rows it is the first.
                            tickSeconds++;

                            switch (tickSeconds) {
                                case 1:
                                    for (int i = 0; i < selectedOption.length; i++) {
                                        String selectedFinalUpdate = selectedOption[i];
                                    }
                                    // restore the saved position shortly after the first tick of a resumed test
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads the three counters last saved by navigation,
                                            // or set to zero by the first tick.
                                            int dbHelper_ansCounter = Integer.valueOf(dbhelper.getValue("resume_question", "ans_counter", "user_id= '" + user_id + "' AND test_id= '" + testId + "'"));
                                            int dbHelper_sectionCounter = Integer.valueOf(dbhelper.getValue("resume_question", "section_counter", "user_id= '" + user_id + "' AND test_id= '" + testId + "'"));
                                            int dbHelper_inSectionCounter = Integer.valueOf(dbhelper.getValue("resume_question", "insection_counter", "user_id= '" + user_id + "' AND test_id= '" + testId + "'"));

                                            ansCounter = dbHelper_ansCounter;
                                            sectionCounter = dbHelper_sectionCounter;
                                            inSectionCounter = dbHelper_inSectionCounter;

                                            // The back button is enabled only when the restored
                                            // position is past the first question.
                                            if (ansCounter > 0) {
                                                back.setEnabled(true);
                                            }

                                            Question.setText(serialNumber[ansCounter] + " of "
                                                    + totalsno);

                                            // Loads the restored section first, so the shared
                                            // section fields match before questionView renders.
                                            questionInSection(sectionCounter);
                                            questionView(sectionCounter, inSectionCounter);
                                        }
                                    }, 200);

                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        back.setEnabled(false);
                        next.setEnabled(false);
                        CommonUtilities.showSnack(test_view_fragment, "Your time is over. Evaluate now");

                        result();
                        saveScore(ansCounter);
                    }
                };
                // Builds the start dialog: "Start Now" begins timing and shows the first question,
                // while "Later" records the test structure and leaves.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                View timeCheckView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
                RelativeLayout titlelayout = (RelativeLayout) timeCheckView.findViewById(R.id.dialog_view_title);
                titlelayout.setVisibility(View.GONE);
                TextView message = (TextView) timeCheckView.findViewById(R.id.dialog_message);
                Button posButton = (Button) timeCheckView.findViewById(R.id.dialog_pos_btn);
                Button negButton = (Button) timeCheckView.findViewById(R.id.dialog_neg_btn);
                // Shows the full duration, for example 1800 seconds formatted from 1,800,000 ms by
                // timeCalculate.
                message.setText("Time to complete is " + CommonUtilities.timeCalculate(totaltime * 1000) + " min");
                posButton.setText("Start Now");
                negButton.setText("Later");

                builder.setView(timeCheckView);
                timeCheck = builder.create();

                // The dialog cannot be dismissed by back or by an outside touch, so the learner
                // must choose one of the two buttons.
                timeCheck.setCancelable(false);
                timeCheck.setCanceledOnTouchOutside(false);

                // "Later" stops the timer, which has not started yet, and fills per-question ids,
                // types, section numbers and marks, copying saved answers when resume rows exist.
                // If the test has no resume rows, saveScore inserts them so the attempt can be
                // resumed, and then the activity closes.
                negButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeRecorder.cancel();
                        timeCheck.dismiss();
                        if (totalSections > 1 && sectionCounter < totalSections) {
                            questionInSection(sectionCounter);
                        }
                        if (ansCounter < totalQuestions)
                            ++timePerQuestion[ansCounter];
                        for (int j = 0; j < totalQuestions; j++) {
                            selectedOption[j] = "u";
                            resultant[j] = 0;
                            markQues[j] = false;
                        }
                        try {
                            int g = 0;
                            // g is the overall position and k the position within section i: with
                            // sections of 2 and 3 questions, g runs 0 to 4 while k runs 0 to 1 and
                            // then 0 to 2.
                            for (int i = 0; i < totalSections; i++) {
                                questionInSection(i);
                                for (int k = 0; k < sectionQuesArr.length(); k++) {

                                    selectedOption[k] = "u";
                                    sectionIdArr[g] = i + 1;
                                    // cmark and icmark belong to section i, because
                                    // questionInSection(i) has just loaded it; totalscore adds up
                                    // the correct mark of every question.
                                    correctMarks[g] = cmark;
                                    totalscore += correctMarks[g];
                                    inCorrectMarks[g] = icmark;
                                    questionId[g] = sectionQuesArr.getJSONObject(k).getString("question_id");
                                    questionType[g] = sectionQuesArr.getJSONObject(k).getString("ques_type");

                                    Cursor cs_que_detail_resume;
                                    // Looks for a saved resume row for this question. When one
                                    // exists, the whole answer array is replaced by all saved
                                    // answers for the test, ordered by row id, and the timer's
                                    // first-time setup is skipped.
                                    cs_que_detail_resume = dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionId[g] + "' AND user_id = '" + user_id + "'", "id");
                                    if (cs_que_detail_resume.getCount() > 0) {
                                        selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + user_id + "'", "id");
                                        testStartFirstTime = false;

                                    }
                                    if (cs_que_detail_resume != null) {
                                        cs_que_detail_resume.close();
                                    }

                                    g++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reloads the remaining seconds saved for this test, so any resume rows
                        // written below carry that value.
                        timeLeftStore = Long.parseLong(dbhelper.getValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + user_id + "'"));
                        int num_resume = dbhelper.getFullCount("resume_test", "user_id = '" + user_id + "' AND test_id = '" + testId + "'");
                        if (num_resume <= 0)
                            saveScore(ansCounter);
                        getActivity().finish();
                    }
                });

                // "Start Now" resets all three counters and every answer, flag and result, fills
                // the same per-question data as "Later", stamps the start time, renders the first
                // question and starts the timer. A saved position, if there is one, is restored
                // later by the timer's restore step.
                posButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeCheck.dismiss();
                        next.setEnabled(true);

                        sectionCounter = 0;
                        ansCounter = 0;
                        inSectionCounter = 0;
                        for (int j = 0; j < totalQuestions; j++) {
                            selectedOption[j] = "u";
                            resultant[j] = 0;
                            markQues[j] = false;
                        }

                        try {
                            int g = 0;
                            for (int i = 0; i < totalSections; i++) {
                                questionInSection(i);
                                for (int k = 0; k < sectionQuesArr.length(); k++) {
                                    selectedOption[k] = "u";
                                    sectionIdArr[g] = i + 1;
                                    correctMarks[g] = cmark;
                                    totalscore += correctMarks[g];
                                    inCorrectMarks[g] = icmark;
                                    questionId[g] = sectionQuesArr.getJSONObject(k).getString("question_id");
                                    questionType[g] = sectionQuesArr.getJSONObject(k).getString("ques_type");
                                    Cursor cs_que_detail_resume;
                                    cs_que_detail_resume = dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionId[g] + "' AND user_id = '" + user_id + "'", "id");
                                    if (cs_que_detail_resume.getCount() > 0) {
                                        selectedOption = dbhelper.getValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + user_id + "'", "id");
                                        testStartFirstTime = false;
                                    }
                                    if (cs_que_detail_resume != null) {
                                        cs_que_detail_resume.close();
                                    }

                                    g++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The start time is stamped as "yyyy-MM-dd HH:mm:ss" with an English
                        // locale and is stored later in the test_info row.
                        SimpleDateFormat currentTime_start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date_start = new Date();
                        stamptime = currentTime_start.format(date_start);

                        questionInSection(sectionCounter);
                        questionView(sectionCounter, inSectionCounter);
                        timeRecorder.start();

                    }
                });

                timeCheck.show();
            } else if (!attempting) {
                sectionCounter = 0;
                inSectionCounter = 0;
                ansCounter = 0;
                next.setEnabled(true);
                // With an empty testattempted, answers and results come from the test_details rows
                // for this test, matched to questions by row order.
                if (testattempted.equalsIgnoreCase("")) {
                    for (int i = 0; i < totalQuestions; i++) {
                        try {
                            selectedOption[i] = dbhelper.getValues(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + user_id + "'", null)[i];
                            String res = dbhelper.getValues(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + user_id + "'", null)[i];
                            resultant[i] = Integer.parseInt(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);
                } else {
                    // Otherwise, the "resume" object in testattempted maps question ids to objects
                    // with "answer" and "answered". Each match fills the next answer slot and is
                    // also written as a test_details row.
                    for (int j = 0; j < totalQuestions; j++) {
                        selectedOption[j] = "u";
                        resultant[j] = 0;
                        markQues[j] = false;
                    }
                    try {
                        jsonanswer = new JSONObject(testattempted).getJSONObject("resume");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        int j = 0;
                        for (int i = 0; i < totalSections; i++) {
                            questionInSection(i);
                            for (int k = 0; k < sectionQuesArr.length(); k++) {
                                // The keys are walked again for every question, so matching costs
                                // questions times keys, and j advances only on a match.
                                keys = jsonanswer.keys();
                                while (keys.hasNext()) {
                                    try {
                                        String key = keys.next();

                                        JSONObject obj = jsonanswer.getJSONObject(key);

                                        if ((sectionQuesArr.getJSONObject(k)
                                                .getString("question_id")).equals(key)) {

                                            j++;
                                            selectedOption[j - 1] = obj.getString("answer");
                                            resultant[j - 1] = Integer.parseInt(obj.getString("answered"));

                                            ContentValues cv = new ContentValues();


                                            cv.put("user_id", user_id);
                                            cv.put("question_id", sectionQuesArr.getJSONObject(k)
                                                    .getString("question_id"));
                                            cv.put("answer_given", selectedOption[j - 1]);
                                            cv.put("result", resultant[j - 1]);

                                            dbhelper.insertContentVals("test_details", cv);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Renders the first question once the answers are loaded.
                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);

                }
            }
        }

        // Applies the saved font size to the WebView.
        setFontSize();

        // Listeners are attached only here, after setup; the display-only return above leaves
        // these controls without them.
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);

        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);

        switchLanguage.setOnCheckedChangeListener(this);
    }


    /**
     * Requires the host activity to be an AppCompatActivity; the cast fails otherwise.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * The test menu is inflated only while a normal test is being taken, not in review or
     * display-only mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (!analyticWriting && attempting)
            inflater.inflate(R.menu.testviewmenu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Save-and-exit and the home arrow both go through the activity's back handling, and an item
     * titled "Exit" does the same; the super result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save_and_exit:
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.font:
                showFontDialog();
                break;
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).toggleScribblePad();
                break;
            case R.id.evaluate_test:
                finishTest();
                break;
            case R.id.mark_question:
                mark();
                break;
            default:
                if (item.getTitle().toString().equalsIgnoreCase("Exit"))
                    getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the font size picker, closing any open picker first so only one exists. The saved
     * choice, 0 to 3, pre-checks its button before the listener is attached, so pre-checking does
     * not write the preference again.
     */
    private void showFontDialog() {

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.show_font_dialog, null);
        CustomTextviews crossIcon = (CustomTextviews) v.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        RadioGroup fontGroup = (RadioGroup) v.findViewById(R.id.font_group);
        RadioButton verySmall = (RadioButton) v.findViewById(R.id.very_small);
        RadioButton small = (RadioButton) v.findViewById(R.id.small);
        RadioButton normal = (RadioButton) v.findViewById(R.id.normal);
        RadioButton large = (RadioButton) v.findViewById(R.id.large);

        int selectedRB = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        if (selectedRB == 0)
            verySmall.setChecked(true);
        else if (selectedRB == 1)
            small.setChecked(true);
        else if (selectedRB == 2)
            normal.setChecked(true);
        else if (selectedRB == 3)
            large.setChecked(true);

        builder.setView(v);
        dialog = builder.create();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Picking a size stores its index from 0 to 3, reapplies it to the WebView through
        // setFontSize and closes the picker.
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.very_small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 0);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 1);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.normal:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 2);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.large:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 3);
                        setFontSize();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Handles every button on the test screen. The current section is reloaded first, because
     * dialogs and list building may have left the shared section fields on another section, and
     * next and back rely on totalQuestionsInSection.
     */
    @Override
    public void onClick(View v) {
        questionInSection(sectionCounter);


        switch (v.getId()) {
            case R.id.passageViewButton:
                passageDialog(passageShow);
                break;
            case R.id.next:
                // A positive count means the question list panel is up, so moving away slides the
                // footer back down.
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                // Type 3 (free text) and type 10 (fraction) answers live in native fields, so they
                // are copied into selectedOption before leaving the question. A fraction of 3 over
                // 4 is stored as "3^4"; two empty fields store "u".
                if (typeQues == 3) {
                    String freeFormAnswer = descriptiveAns.getText().toString();
                    if (TextUtils.isEmpty(freeFormAnswer)) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = freeFormAnswer;
                    }
                } else if (typeQues == 10) {
                    String fractionNumerator = fractionNum.getText().toString().trim();
                    String fractionDenominator = fractionDen.getText().toString().trim();
                    String fractionAnswer = fractionNumerator + "^" + fractionDenominator;
                    if (fractionNumerator.length() == 0 && fractionDenominator.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = fractionAnswer;
                    }
                }
                // Moves forward from the last question of a section (other than the last section)
                // to the first question of the next: with sections of 2 and 3, position (0, 1)
                // with ansCounter 1 becomes (1, 0) with ansCounter 2. On the very last question no
                // counter changes; the submit dialog opens instead.
                if (inSectionCounter == totalQuestionsInSection - 1 && sectionCounter < totalSections - 1) {

                    inSectionCounter = 0;
                    sectionCounter++;
                    ansCounter++;
                } else if (inSectionCounter < totalQuestionsInSection - 1) {
                    inSectionCounter++;
                    ansCounter++;
                } else if ((inSectionCounter == totalQuestionsInSection - 1) && (sectionCounter == totalSections - 1)) {
                    finishInBetween();
                }

                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                Question.setText(serialNumber[ansCounter] + " of " + totalsno);

                // Saving the counters lets the timer's restore step and a later resume reopen at
                // this question.
                ContentValues cv_next_updatetime = new ContentValues();
                cv_next_updatetime.put("ans_counter", ansCounter);
                cv_next_updatetime.put("section_counter", sectionCounter);
                cv_next_updatetime.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv_next_updatetime, "user_id= '" + user_id + "' AND test_id= '" + testId + "'", null);

                // Each new question starts at the top of the page.
                passageWV.scrollTo(0, 0);

                break;
            // Back mirrors next: the current free-text or fraction answer is saved first, and then
            // the position steps back.
            case R.id.back:
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                Question.setText(serialNumber[ansCounter] + " of " + totalsno);
                if (typeQues == 3) {
                    String freeFormAnswer = descriptiveAns.getText().toString();
                    if (freeFormAnswer.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = freeFormAnswer;
                    }
                } else if (typeQues == 10) {
                    String fractionNumerator = fractionNum.getText().toString().trim();
                    String fractionDenominator = fractionDen.getText().toString().trim();
                    String fractionAnswer = fractionNumerator + "^" + fractionDenominator;
                    if (fractionNumerator.length() == 0 && fractionDenominator.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = fractionAnswer;
                    }
                }

                // From the first question of a later section, it goes to the last question of the
                // previous one, reloading that section to learn its size: with sections of 2 and
                // 3, (1, 0) with ansCounter 2 becomes (0, 1) with ansCounter 1. At (0, 0) no
                // branch matches and nothing moves.
                if (inSectionCounter > 0 && sectionCounter == 0) {

                    inSectionCounter = inSectionCounter - 1;
                    ansCounter--;
                } else if (sectionCounter > 0 && inSectionCounter == 0) {
                    sectionCounter = sectionCounter - 1;
                    questionInSection(sectionCounter);
                    inSectionCounter = totalQuestionsInSection - 1;
                    ansCounter--;
                } else if (inSectionCounter > 0 && sectionCounter > 0) {
                    inSectionCounter = inSectionCounter - 1;
                    ansCounter--;
                }

                questionView(sectionCounter, inSectionCounter);

                ContentValues cv_back_updatetime = new ContentValues();
                cv_back_updatetime.put("ans_counter", ansCounter);
                cv_back_updatetime.put("section_counter", sectionCounter);
                cv_back_updatetime.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv_back_updatetime, "user_id= '" + user_id + "' AND test_id= '" + testId + "'", null);

                passageWV.scrollTo(0, 0);
                break;
            // The option menu opens the section list when there is more than one section,
            // otherwise the question list of section 0, and toggles the footer between top and
            // bottom.
            case R.id.optionmenu:
                if (totalSections > 1) {
                    sectionTrack();
                } else {
                    questionTrack(0);
                }
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }
                break;
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).toggleScribblePad();
                break;
            case R.id.mark_question:
                mark();
                break;
            case R.id.txtanswergrid:
                gridAnsFormat();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the current free-text or fraction answer the same way next does (skipped in
     * display-only mode), then asks for confirmation to submit.
     */
    public void finishTest() {
        if (!analyticWriting) {
            if (typeQues == 3) {
                String freeFormAnswer = descriptiveAns.getText().toString();
                if (freeFormAnswer.length() == 0) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = freeFormAnswer;
                }
            } else if (typeQues == 10) {
                String fractionNumerator = fractionNum.getText().toString().trim();
                String fractionDenominator = fractionDen.getText().toString().trim();
                String fractionAnswer = fractionNumerator + "^" + fractionDenominator;
                if (fractionNumerator.length() == 0 && fractionDenominator.length() == 0) {
                    selectedOption[ansCounter] = "u";
                } else {
                    selectedOption[ansCounter] = fractionAnswer;
                }
            }
        }

        finishInBetween();
    }

    /**
     * Toggles the mark on the current question; the icon turns red when marked and white when
     * unmarked, and the options menu is rebuilt.
     */
    public void mark() {

        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Marked");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unmarked");
            markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        }

        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();

    }

    /**
     * Back handling. When testattempted is non-empty, only an intent with "no_entry_in_database"
     * set to true leads to the finish dialog. Otherwise an exit dialog is built; it is shown only
     * in attempting mode, where confirming cancels the timer and closes the activity.
     */
    public void backButtonPressed() {
        if (!testattempted.equalsIgnoreCase("")) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                finishInBetween();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View backCheckView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            RelativeLayout titlelayout = (RelativeLayout) backCheckView.findViewById(R.id.dialog_view_title);
            CustomTextviews title = (CustomTextviews) titlelayout.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_btn = (CustomTextviews) titlelayout.findViewById(R.id.cross_icon);
            cross_btn.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            TextView message = (TextView) backCheckView.findViewById(R.id.dialog_message);
            Button posButton = (Button) backCheckView.findViewById(R.id.dialog_pos_btn);
            Button negButton = (Button) backCheckView.findViewById(R.id.dialog_neg_btn);

            title.setText("Exit");
            if (!attempting) {
                message.setText("Want to Exit?");
                posButton.setText("Yes");
            } else {
                message.setText("Save & Resume the test anytime");
                posButton.setText("Save & Exit");
            }
            negButton.setText("Cancel");

            builder.setView(backCheckView);
            backAlert = builder.create();

            posButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                    if (attempting && !analyticWriting) {
                        timeRecorder.cancel();
                    }
                    getActivity().finish();

                }
            });
            negButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                }
            });
            cross_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    backAlert.dismiss();
                }
            });

            if (attempting)
                backAlert.show();
        }
    }

    /**
     * Opens the question list for section index and makes it the current section; count goes up so
     * next and back know the panel is open. Choosing a row moves to that question: with sections
     * of 2 and 3, row 2 of section 1 gives ansCounter 2 + 2 = 4, and the new position is saved to
     * resume_question.
     */
    public void questionTrack(int index) {
        count++;
        secquesdialogView.setVisibility(View.GONE);
        sectionCounter = index;
        int sno = snofinder(index);

        // snofinder has just loaded sections from the last down to index, so this reload keeps the
        // shared fields on the chosen section.
        questionInSection(sectionCounter);
        int[] valuePass = new int[totalQuestionsInSection];
        for (int m = 0; m < totalQuestionsInSection; m++) {
            sno++;
            valuePass[m] = sno;
        }


        View titleView = quedialogView.findViewById(R.id.list_dialog_title);

        CustomTextviews title = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        crossIcon.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        Button submit = (Button) quedialogView.findViewById(R.id.dialog_list_submit);
        Button cancel = (Button) quedialogView.findViewById(R.id.dialog_list_cancel);
        CommonUtilities.setTypeface(getActivity(), submit, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), cancel, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        submit.setText("Finish");
        if (attempting) {
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }
        cancel.setText("Close");
        cancel.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        ListView listView = (ListView) quedialogView.findViewById(R.id.dialog_list);

        title.setText("Select Question");
        // Each row comes from GetQuestionInfo, which shows the answered state or result and the
        // flag for each question of the section.
        listView.setAdapter(new TrackingAdapter(getActivity(), GetQuestionInfo(sectionCounter)));

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int inCounter, long arg3) {
                SlideToDown();
                isBottom = true;
                inSectionCounter = inCounter;
                ansCounter = snofinder(sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);

                ContentValues cv = new ContentValues();
                cv.put("ans_counter", ansCounter);
                cv.put("section_counter", sectionCounter);
                cv.put("insection_counter", inSectionCounter);
                dbhelper.updateRecords("resume_question", cv, "user_id= '" + user_id + "' AND test_id= '" + testId + "'", null);

            }
        });
        crossIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SlideToDown();
                isBottom = true;
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishTest();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });
    }


    /**
     * Moves the footer up by five times its own height in 200 ms. When the animation ends, it is
     * cleared and the bar is laid out aligned to the parent's top, so the move persists after the
     * view is redrawn.
     */
    public void SlideToAbove() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -5.0f);
        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());

                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerbuttons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reports a screen view named "TestView Fragment" each time the fragment resumes.
     */
    @Override
    public void onResume() {


        super.onResume();
        TCY.getmInstance().trackScreenView("TestView Fragment");

    }

    /**
     * Cancels the countdown so its ticks stop touching views and the database once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        if (timeRecorder != null)
            timeRecorder.cancel();
        super.onDestroyView();
    }

    /**
     * The reverse of SlideToAbove: moves the footer down by 5.2 times its height, then aligns it
     * to the parent's bottom.
     */
    public void SlideToDown() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.2f);
        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(footerbuttons.getWidth(), footerbuttons.getHeight());

                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerbuttons.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Shows the section list with attempted counts; picking a section closes it and opens that
     * section's question list. Finish calls result directly, scoring without the confirmation
     * dialog, and the cancel button finishes the activity.
     */
    public void sectionTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
        View titlelayout = titleView.findViewById(R.id.list_dialog_title);

        TextView title = (TextView) titlelayout.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) titlelayout.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        final ListView listView = (ListView) titleView.findViewById(R.id.dialog_list);
        final Button finish = (Button) titleView.findViewById(R.id.dialog_list_submit);
        Button cancel = (Button) titleView.findViewById(R.id.dialog_list_cancel);
        finish.setText("Finish");
        if (attempting) {
            finish.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        builder.setView(titleView);
        moveto = builder.create();


        title.setText("Select Section");
        listView.setAdapter(new TrackingAdapter(getActivity(), GetSectionInfo()));
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                moveto.dismiss();
                questionTrack(position);
            }
        });
        crossIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                moveto.dismiss();

            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                result();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        moveto.show();
    }

    /**
     * Builds one row per section, with its name in bold and a green "Attempted n/size" line.
     * Counting walks the answers with l as the overall position: with sections of 2 and 3 and
     * answers {1, u, 2, u, 3}, the counts are 1 and 2. Exceptions during counting are caught
     * silently, and the counts stay as far as they got.
     */
    private ArrayList<SaveCurrentState> GetSectionInfo() {
        ArrayList<SaveCurrentState> result = new ArrayList<SaveCurrentState>();
        String[] section = new String[totalSections];
        int[] num = new int[totalSections];
        try {
            int l = 0;
            for (int i2 = 0; i2 < selectedOption.length; i2++) {
                section[i2] = "Section " + (i2 + 1);
                {

                    questionInSection(i2);
                    // snofinder gives the section's first overall position, so the end is that
                    // start plus the section's size.
                    int totalQuesInSec = snofinder(i2) + totalQuestionsInSection;

                    int i = snofinder(i2);
                    while (i < totalQuesInSec) {
                        if (!selectedOption[l].equalsIgnoreCase("u")) {
                            num[i2] = num[i2] + 1;
                        } else {
                            num[i2] += 0;
                        }
                        i++;
                        l++;
                    }

                }
            }
        } catch (Exception e) {
        }

        for (int i1 = 0; i1 < totalSections; i1++) {

            SaveCurrentState tracking = new SaveCurrentState();
            tracking.setSectionNumber("<b>" + section[i1]
                    + "</b>");
            // Each section is reloaded here only to read its size for the row.
            questionInSection(i1);
            tracking.setAttempt("<font color=\"green\">Attempted " + num[i1]
                    + "/" + totalQuestionsInSection + "</font>");
            result.add(tracking);
        }
        return result;
    }

    /**
     * Builds the rows of one section's question list. While the test is being taken, each row
     * shows an attempted or unattempted marker; in review it shows unattempted, check or wrong for
     * a resultant of 0, 1 or 2. In both modes a marked question gets the flag image. Labels count
     * from the section's first serial, so a section starting at position 2 gets "Question 3",
     * "Question 4" and so on.
     */
    private ArrayList<SaveCurrentState> GetQuestionInfo(int secIndex) {
        ArrayList<SaveCurrentState> result = new ArrayList<SaveCurrentState>();
        questionInSection(secIndex);
        String[] questions = new String[totalQuestionsInSection];

        int sno = snofinder(secIndex);
        int sno_count = snofinder(secIndex);

        try {
            for (int i = 0; i < totalQuestionsInSection; i++) {
                SaveCurrentState tracking = new SaveCurrentState();

                if (attempting) {
                    if (selectedOption[sno_count + i].equalsIgnoreCase("u"))
                        tracking.setAttempt("<img src=\"unattempted\">");
                    else
                        tracking.setAttempt("<img src=\"attempted\">");
                    if (markQues[sno_count + i])
                        tracking.setImage(R.drawable.flag);
                    else
                        tracking.setImage(0);
                } else {
                    if (resultant[sno_count + i] == 0)
                        tracking.setAttempt("<img src=\"unattempted\">");
                    else if (resultant[sno_count + i] == 1)
                        tracking.setAttempt("<img src=\"check\">");
                    else if (resultant[sno_count + i] == 2)
                        tracking.setAttempt("<img src=\"wrong\">");
                    if (markQues[sno_count + i])
                        tracking.setImage(R.drawable.flag);
                    else
                        tracking.setImage(0);


                }

                sno++;
                result.add(tracking);

                questions[i] = "Question " + sno;
                tracking.setSectionNumber(questions[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // snofinder loads sections from the last down to secIndex, so this call leaves the shared
        // section fields on secIndex; its return value is not needed.
        snofinder(secIndex);
        return result;
    }

    /**
     * Returns the overall position of section id's first question by subtracting the sizes of
     * sections id through the last from totalQuestions: with sizes 2, 3 and 4, id 1 gives 9 - 4 -
     * 3 = 2. Its last questionInSection call is on section id, so the shared section fields end up
     * on that section.
     */
    public int snofinder(int id) {
        int sno = totalQuestions;

        for (int i = totalSections - 1; i >= id; i--) {
            questionInSection(i);
            sno = sno - totalQuestionsInSection;
        }
        return sno;
    }

    /**
     * Hides the native free-text field when leaving a type 3 question, or the fraction row when
     * leaving a type 10 question; the matching case in questionView shows them again.
     */
    protected void hideShowComponents(int type) {
        if (type != 3 && descriptiveAns.isShown()) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (type != 10 && fraction.isShown()) {
            fraction.setVisibility(View.GONE);
        }
    }

    /**
     * The language toggle stores its state and re-renders the current question with the matching
     * keys.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.languageFlag = isChecked;
        questionView(sectionCounter, inSectionCounter);
    }

    /**
     * Renders one question as HTML into the main WebView and syncs the native controls. It reads
     * question idQues of section, builds markup by ques_type (0 single choice, 1 multiple choice,
     * 3 free text, 4 grid, 8 fill in blanks, 10 fraction, 11 inline choice), appends the review
     * status and explanation when reviewing, rewrites image paths and loads the page. Answers
     * chosen in the page come back through the registered JavaScript object. Any exception is
     * caught, leaving the previous page in place.
     */
    public void questionView(int section, int idQues) {

        try {
            currentQuestion = idQues;
            int nextDisplay = ansCounter + 1;
            if (totalQuestions > 0) {
                // On the last overall question the next button reads "Finish": with 10 questions,
                // ansCounter 9 gives nextDisplay 10.
                if (nextDisplay == totalQuestions) {
                    next.setText("Finish");

                } else {
                    next.setText("Next");
                }
            }

            String appendLanguage = languageFlag ? "_hindi" : "";

            if (!champChump) {
                if (!markQues[ansCounter])
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                else
                    markQuestion.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));

                if (ansCounter == 0) {
                    back.setEnabled(false);
                }
            }
            JSONObject quesDetail = sectionArr.getJSONObject(section).getJSONArray("question_array").getJSONObject(idQues);
            typeQues = quesDetail.getInt("ques_type");
            hideShowComponents(typeQues);
            // The language suffix is used only when languageFlag is set and the question actually
            // has a "question_hindi" key; otherwise the plain keys are read.
            final String appendImage = languageFlag ? quesDetail.has("question" + appendLanguage) ? appendLanguage : "" : "";

            quesId = quesDetail.getLong("question_id");
            quesShow = quesDetail.getString("question" + appendImage);
            passageShow = quesDetail.getString("passage" + appendImage);
            replaceChar = ",";
            Question.setText(serialNumber[ansCounter] + " of " + totalsno);

            fullQues = ("<font face=Arial size=2>" + quesShow + "</font><br/><br/>");
            // A passage of just "&nbsp;" counts as none and hides the passage link.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.VISIBLE);
            } else {
                viewPass.setVisibility(View.GONE);
            }

            // The grid answer button is hidden here and shown again only by the type 4 case.
            if (txtanswergrid.getVisibility() == View.VISIBLE) {
                txtanswergrid.setVisibility(View.GONE);
            }


            JSONArray optArray = quesDetail.getJSONArray("options" + appendImage);
            // Type 8 treats each entry of the options array as one blank; the other types read the
            // "options" list of each entry in turn.
            for (int i = 0; i < optArray.length(); i++) {
                switch (typeQues) {
                    case 0:

                        JSONArray options = optArray.getJSONObject(i).getJSONArray("options");
                        for (int j = 0; j < options.length(); j++) {

                            if (!attempting) {


                                // Review markup for single choice: with correct option 2 and the
                                // learner's option 3, option 2 gets the check image in bold green,
                                // option 3 gets the wrong image, and the rest get a disabled
                                // radio.
                                if (!(j + 1 == correctRadioOption())) {
                                    if (j + 1 == checkRadio() && !(correctRadioOption() == checkRadio())) {
                                        op = ("<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label");
                                    } else
                                        op = ("<input type='radio' disabled height= '150px'><label");
                                } else {
                                    op = ("<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822' ");
                                }
                            } else {
                                // Attempting markup: each radio's value and id are its 1-based
                                // number, the saved choice is pre-checked, and every click calls
                                // getCheckedValue.
                                op = ("<input value='" + (j + 1) + "' name='option' id='" + (j + 1) + "' type='radio'");
                                if (j + 1 == checkRadio())
                                    op += (" checked ");
                                op += (" onclick='getCheckedValue(this)'>");
                                op += ("<label for='" + (j + 1) + "'");
                            }
                            op += (">&nbsp;" + options.getString(j) + "</label><br/><br/>");
                            fullQues = fullQues + op;

                        }


                        // The script keeps the last clicked radio id in tempVar. Clicking the same
                        // radio again unchecks it and reports "u"; any other click reports that
                        // radio's value. Reports go through setSelectedOption to the registered
                        // JavaScript object.
                        fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">"
                                + "var tempVar;"
                                + "var flag = false;"
                                + "function getCheckedValue(radioObj){"
                                + "if(tempVar==radioObj.id && flag==false){"
                                + "radioObj.checked=false;"
                                + "flag = true;"
                                + "setSelectedOption(\"u\");"
                                + "}else{"
                                + "radioObj.checked=true;"
                                + "flag = false;"
                                + "setSelectedOption(radioObj.value);"
                                + "}tempVar=radioObj.id;"
                                + "}"
                                + "function showAndroidToast(toast) {"
                                + "Android_Normal_Test.showToast(toast);"
                                + "}"
                                + "function setSelectedOption(string){"
                                + "Android_Normal_Test.setSelectedOption(string);"
                                + "}function getSelectedOption(){"
                                + "var x;"
                                + "x = Android_Normal_Test.getSelectedOption(string);"
                                + "return x;"
                                + "}"
                                + "</script>";

                        break;
                    case 1:
                        JSONArray options1 = optArray.getJSONObject(i).getJSONArray("options");
                        for (int j = 0; j < options1.length(); j++) {
                            if (!attempting) {
                                // Review markup for multiple choice: an option among the correct
                                // digits gets the check image; otherwise it gets the wrong image
                                // if the learner ticked it, or a disabled checkbox if not. The
                                // digits come from correctCheckOption and checkCheck, so "13"
                                // means options 1 and 3.
                                for (int k = 0; k < correctCheckOption().length; k++) {
                                    if ((j + 1) == correctCheckOption()[k]) {
                                        op = ("<img src='file:///android_asset/check.png' height='22px' width='28px'/><label style='font-weight:bold; color:#3d8822'");
                                        break;
                                    } else {

                                        if (!((j + 1) == correctCheckOption()[k])) {
                                            boolean istrue = true;
                                            boolean isAFalse = true;

                                            for (int l = 0; l < checkCheck().length; l++) {
                                                if ((j + 1) == checkCheck()[l]) {
                                                    if ((j + 1) == (correctCheckOption()[k]))
                                                        istrue = false;
                                                    isAFalse = false;
                                                }
                                            }
                                            if (istrue) {
                                                if (isAFalse == false) {
                                                    op = ("<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label");
                                                } else if (isAFalse == true) {
                                                    op = ("<input type='checkbox' disabled><label");
                                                }

                                            }

                                        }
                                    }
                                }
                            } else {
                                // Attempting markup: checkbox ids are "option1", "option2" and so
                                // on, matching the script's lookups, and boxes whose numbers
                                // appear among the saved digits start ticked.
                                op = ("<input value='" + (j + 1) + "' name='option' id='option" + (j + 1) + "' type='checkbox'");
                                if (!selectedOption[ansCounter].equals("u")) {
                                    for (int num : checkCheck()) {
                                        if ((j + 1) == num) op += (" checked ");
                                    }
                                }
                                op += (" onclick='getCheckedValue(this)'>");
                                op += ("<label for='option" + (j + 1) + "'");

                            }


                            op += (">" + options1.getString(j) + "</label><br/><br/>");
                            fullQues = fullQues + op;


                        }
                        // The script walks all boxes in order and reports the ticked values joined
                        // with no separator: ticking 1 and 3 sends "13", and ticking none sends an
                        // empty string.
                        fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">"
                                + "function showAndroidToast(toast) {"
                                + "Android_Normal_Test.showToast(toast);"
                                + "}function setCheckedOption(string){"
                                + "Android_Normal_Test.setCheckedOption(string);"
                                + "}function getCheckedValue(chk){"
                                + "var str='';"
                                + "for(i=1;i<=" + options1.length() + "; i++){"
                                + "if(document.getElementById('option'+i).checked){"
                                + "str += document.getElementById('option'+i).value;"
                                + "}"
                                + "}setCheckedOption(str);}"
                                + "</script>";
                        break;
                    case 3:
                        // The free-text field shows the saved answer; in review it is hidden, and
                        // a green box shows the correct answer instead.
                        descriptiveAns.setVisibility(View.VISIBLE);
                        descriptiveAns.setText("");
                        if (!this.selectedOption[this.ansCounter].equalsIgnoreCase("u"))
                            descriptiveAns.setText(this.selectedOption[this.ansCounter]);
                        if (!attempting) {
                            fullQues = fullQues + "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: " + ansArray[this.ansCounter] + "</b></span></div>";
                            descriptiveAns.setVisibility(View.GONE);
                        } else {
                            descriptiveAns.setEnabled(true);
                        }
                        break;
                    case 4:
                        txtanswergrid.setVisibility(View.VISIBLE);
                        // Splits a saved grid answer into four one-character pieces for the grid
                        // dialog: "12.5" gives "1", "2", "." and "5". A shorter answer fills only
                        // the first pieces.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            for (int ai = 0; ai < selectedOption[ansCounter].length(); ai++) {
                                if (ai == 0)
                                    strgridans1 = selectedOption[ansCounter].substring(ai, 1);
                                else if (ai == 1)
                                    strgridans2 = selectedOption[ansCounter].substring(ai, 2);
                                else if (ai == 2)
                                    strgridans3 = selectedOption[ansCounter].substring(ai, 3);
                                else if (ai == 3)
                                    strgridans4 = selectedOption[ansCounter].substring(ai);
                            }
                        }
                        break;
                    case 8:

                        JSONArray options2 = optArray.getJSONObject(i).getJSONArray("options");

                        // Blank labels run from "i" to "x", so each blank is labelled by its
                        // position among the option groups.
                        String[] index = new String[]{"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};
                        fullQues = fullQues + "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">" + "Blank(" + index[i] + ")" + "</div>";
                        for (int j = 0; j < options2.length(); j++) {

                            // While attempting, the saved choice for blank i shows green with bold
                            // white text, and the other options of that blank stay white.
                            if (attempting) {
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    for (int m = 0; m < cCheck().length; m++) {

                                        if ((j + 1) == cCheck()[m] && (i == m)) {

                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (!((j + 1) == cCheck()[m]) && (i == m)) {

                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                        }
                                    }
                                } else {
                                    fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                }
                            } else {
                                // In review, the correct option of each blank is green, the
                                // learner's different choice is red and the rest are white; for an
                                // unanswered question only the correct option is coloured.
                                for (int m = 0; m < optArray.length(); m++) {
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if (((j + 1) == cCheckOption()[i]) && (i == m)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (((j + 1) == cCheck()[i]) && (!(cCheckOption()[i] == cCheck()[i])) && (i == m)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                            break;
                                        } else if ((!((j + 1) == cCheck()[i])) && (i == m)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                        }
                                    } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if ((j + 1) == cCheckOption()[i] && (i == m)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if (!((j + 1) == cCheckOption()[i]) && (i == m)) {
                                            fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                            break;
                                        }
                                    }
                                }
                            }
                            // Option ids take the form "Ques<question id>-<blank>-<option>", the
                            // same ids FillBlank builds in the script.
                            fullQues = fullQues + " id=Ques" + quesId + "-" + i + "-" + j;
                            if (attempting)
                                fullQues += " onclick='FillBlank(" + quesId + ", " + i + ", " + j + ")' ";
                            fullQues = fullQues + ">&nbsp;&nbsp;<font size=\"2\">" + options2.getString(j) + "</font></div>";

                        }
                        fullQues = fullQues + "</div>";

                        // The script is emitted once, after the last blank, and seeds arr from the
                        // saved answer split on "^", or with zeros.
                        if ((i == optArray.length() - 1) && (attempting)) {
                            fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">"
                                    + "var arr = new Array();";

                            if (!selectedOption[ansCounter].equalsIgnoreCase("u"))
                                fullQues = fullQues + "for(var i=0; i<" + optArray.length() + "; i++){"
                                        + "arr[i]=" + "\'" + selectedOption[ansCounter] + "\'" + ".split('^')"
                                        + "[i];}";
                            else
                                fullQues = fullQues + "for(var i=0; i<" + optArray.length() + "; i++){"
                                        + "arr[i]= 0;}";

                            // FillBlank keeps one 1-based choice per blank in arr, with 0 meaning
                            // none, and joins arr with "^" after each click: option 2 for blank 0
                            // and option 1 for blank 1 gives "2^1". When every entry is 0 the
                            // digits parse to 0, so "u" is reported instead. Reports go to
                            // insertAns on the registered object.
                            fullQues = fullQues + "function FillBlank(qid, optgrp, opt){"
                                    + "var id = 'Ques'+qid+'-'+optgrp;"
                                    //if zero, then set selection
                                    + "if(arr[optgrp]==0){"
                                    + "document.getElementById(id + \"-\" + opt).style.background = '#427929';"
                                    + "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';"
                                    + "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';"
                                    + "arr[optgrp] = opt+1;"
                                    + "}"
                                    //same option clicked again, clear the selection
                                    + "else if(arr[optgrp] == opt+1){"
                                    + "document.getElementById(id + \"-\" + opt).style.background = '#ffffff';"
                                    + "document.getElementById(id + \"-\" + opt).style.color = '#000000';"
                                    + "document.getElementById(id + \"-\" + opt).style.fontWeight='normal';"
                                    + "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';"
                                    + "arr[optgrp] = 0;"
                                    + "}"
                                    //another option clicked, move the selection to it
                                    + "else if(arr[optgrp] != opt+1){"
                                    + "document.getElementById(id + \"-\" + opt).style.background = '#427929';"
                                    + "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';"
                                    + "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';"
                                    + "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';"
                                    + "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';"
                                    + "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';"
                                    + "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';"
                                    + "arr[optgrp] = opt+1;"
                                    + "}"
                                    + "var string = '';"
                                    + "var x = '0';"
                                    + "for(var j=0; j<" + optArray.length() + ";j++){"
                                    + "if(j != 0){string += '^'+arr[j];}else{string += arr[j];}"
                                    + "}"
                                    + "if(parseInt(string.replace(/\\^/g,'')) == 0){"
                                    + "setCheckedOption('u');}else{"
                                    + "setCheckedOption(string);}"
                                    + "}"
                                    + "function showAndroidToast(toast) {"
                                    + "Android_Normal_Test.showToast(toast);}"
                                    + "function setCheckedOption(string){"
                                    + "Android_Normal_Test.insertAns(string);}"
                                    + "</script>";
                        }


                        break;
                    // Type 9 adds no markup beyond the question text.
                    case 9:
                        break;

                    case 10:
                        replaceChar = "/";
                        fraction.setVisibility(View.VISIBLE);

                        // A saved "3^4" puts 3 in the numerator and 4 in the denominator; the
                        // limit of -1 keeps a trailing empty part, so "3^" gives an empty
                        // denominator.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fractionNum.setText(selectedOption[ansCounter].split("\\^", -1)[0]);
                            fractionDen.setText(selectedOption[ansCounter].split("\\^", -1)[1]);
                        } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }
                        if (!attempting) {
                            fraction.setVisibility(View.GONE);
                            // Review hides the fraction row and shows the correct answer with "^"
                            // turned into "/", so "3^4" reads "3/4".
                            fullQues = fullQues + "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: " + ansArray[this.ansCounter].replace("^", "/") + "</b></span></div>";
                        } else {
                            fractionNum.setEnabled(true);
                            fractionDen.setEnabled(true);
                        }
                        break;
                    case 11:
                        // Type 11 shows the options as inline spans in one paragraph. In review,
                        // the correct option is green and a different choice by the learner is
                        // red; while attempting, each span's id is its 1-based number and the
                        // saved one starts highlighted.
                        JSONArray options4 = optArray.getJSONObject(i).getJSONArray("options");
                        fullQues += "<p style='line-height:30px'>";
                        for (int j = 0; j < options4.length(); j++) {
                            if (!attempting) {
                                if (j + 1 == correctRadioOption())
                                    op = ("<span style='color:#ffffff; background:#427929; font-weight:bold;'");
                                else if (j + 1 == checkRadio() && !(correctRadioOption() == checkRadio()))
                                    op = ("<span style='color:#ffffff; background:#ff0000;' ");
                                else
                                    op = ("<span");
                            } else {
                                op = ("<span id='" + (j + 1) + "'");
                                if (j + 1 == checkRadio())
                                    op += (" style='color:#ffffff; background:#427929; font-weight:bold;' ");
                                if (attempting)
                                    op += (" onclick='getCheckedValue(this)'");
                            }
                            op += (">" + options4.getString(j) + "&nbsp;</span>");
                            fullQues += op;
                        }
                        fullQues += "</p>";
                        fullQues = fullQues + "<script type=\"text/javascript\" charset=\"utf-8\">"
                                + "var tempVar, vartemp=\"u\";"
                                + "var flag = false;";

                        // vartemp starts as the saved choice, so the first click can clear that
                        // highlight before marking the new one.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u"))
                            fullQues += "vartemp='" + selectedOption[ansCounter] + "';";

                        // Clicking the highlighted span again clears it and reports "u"; clicking
                        // another span moves the highlight and reports that span's id.
                        fullQues += "function getCheckedValue(spanobj){"
                                + "if(tempVar==spanobj.id && flag==false){"
                                + "spanobj.style.color='#000000';spanobj.style.fontWeight='normal';spanobj.style.background='#ffffff';"
                                + "flag = true;"
                                + "setSelectedOption(\"u\");"
                                + "}else{"
                                + "if(vartemp!=\"u\" && vartemp!=null){"
                                + "document.getElementById(vartemp).style.color='#000000';document.getElementById(vartemp).style.fontWeight='normal';document.getElementById(vartemp).style.background='#ffffff';"
                                + "}spanobj.style.color='#ffffff';spanobj.style.fontWeight='bold';spanobj.style.background='#427929';"
                                + "flag = false;"
                                + "vartemp=spanobj.id;"
                                + "setSelectedOption(spanobj.id);"
                                + "}tempVar=spanobj.id;"
                                + "}"
                                + "function showAndroidToast(toast) {"
                                + "Android_Normal_Test.showToast(toast);"
                                + "}"
                                + "function setSelectedOption(string){"
                                + "Android_Normal_Test.setSelectedOption(string);"
                                + "}"
                                + "</script>";
                        break;
                }
            }
            fullQues += "<div style='clear:both'>&nbsp;</div>";
            // The review status compares answer strings ignoring case: equal means Correct,
            // different and not "u" means Incorrect, and "u" means Unattempted.
            if (!attempting) {
                reviewHeader = "";
                if (this.selectedOption[this.ansCounter].equalsIgnoreCase(ansArray[this.ansCounter])) {
                    this.ans_status.setText("Correct");
                    this.ans_status.setVisibility(View.VISIBLE);
                } else if (!this.selectedOption[this.ansCounter].equalsIgnoreCase(ansArray[this.ansCounter]) && !this.selectedOption[this.ansCounter].equalsIgnoreCase("u")) {
                    this.ans_status.setText("Incorrect");
                    this.ans_status.setVisibility(View.VISIBLE);
                } else if (this.selectedOption[this.ansCounter].equalsIgnoreCase("u")) {
                    this.ans_status.setText("Unattempted");
                    this.ans_status.setVisibility(View.VISIBLE);
                }
            }
            if (!attempting) {
                // Review appends the correct-answer text and the solution from the question's
                // "explanation" object.
                JSONObject explanation = quesDetail.getJSONObject("explanation");
                String ansExpl = (" <p> Correct Answer: " + replaceChars(explanation.getString("ans_text"))) + " </p>  <p> Solution: " + replaceChars(explanation.getString("ans_explanation")) + "</p> ";
                completeQues = reviewHeader + fullQues + ansExpl;
            } else {
                completeQues = fullQues;
            }
            // Image paths in the whole page are rewritten to local files before loading.
            completeQues = replaceChars(completeQues);

            passageWV.loadDataWithBaseURL("", completeQues + "<br/>", "text/html", null, "");
        } catch (Exception e) {
        }

    }

    /**
     * Used to set the font Size for the WebView, this is done according to the value chosen from the popup action bar.
     */
    void setFontSize() {
        // Maps the saved choice to a default font size and a text zoom: 0 gives 50%, 1 gives 75%,
        // 2 gives 100% and 3 gives 150%. Any other value leaves the WebView settings unchanged.
        int selectedRB = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        if (selectedRB == 0) {
            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
            passageWV.getSettings().setTextZoom(50);
        } else if (selectedRB == 1) {
            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
            passageWV.getSettings().setTextZoom(75);
        } else if (selectedRB == 2) {
            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
            passageWV.getSettings().setTextZoom(100);
        } else if (selectedRB == 3) {
            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
            passageWV.getSettings().setTextZoom(150);
        }
    }

    public String replaceChars(String text) {
        text = text.replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("\\'", "'")
                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=http://www.examsite.example/", "src=" + "file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=/", "src=" + "file://" + CommonUtilities.externalPath(getActivity()))
                .replace("src=\"/", "src=\"" + "file://" + CommonUtilities.externalPath(getActivity()));
        return text;
    }

    /**
     * Shows the passage in a dialog with a new zoomable WebView, titled with the current serial
     * number. The button's listener is empty because the dialog closes itself when a button is
     * pressed, and the button is looked up only after show because it exists from then on.
     */
    public void passageDialog(String data) {
        data = replaceChars(data);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        wv = new WebView(getActivity());
        builder.setView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadDataWithBaseURL("", data + "<br/>", "text/html", null, "");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        dialog.show();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setAllCaps(false);
    }

    /**
     * Parses the correct single-choice answer of the current question as a number, with "u" giving
     * 0; non-numeric text throws, and questionView catches it.
     */
    public int correctRadioOption() {
        int correctOption = 0;
        if (ansCounter >= 0) {
            if (!ansArray[ansCounter].equalsIgnoreCase("u"))
                correctOption = Integer.parseInt(ansArray[ansCounter]);
        }
        return correctOption;
    }

    /**
     * Parses the learner's single choice the same way and records it as text in
     * user_selected_answer; "u" gives 0.
     */
    public int checkRadio() {
        int checkOption = 0;
        if (ansCounter >= 0) {
            if (!selectedOption[ansCounter].equalsIgnoreCase("u"))
                checkOption = Integer.parseInt(selectedOption[ansCounter]);
            user_selected_answer = "" + checkOption;
            return checkOption;
        } else {
            return checkOption;
        }
    }

    /**
     * Turns the correct multiple-choice answer into digits after removing "^": "1^3" and "13" both
     * give {1, 3}, and "u" gives {0}. Each option must be a single digit, and a leading 0 is
     * dropped by the integer parse.
     */
    public int[] correctCheckOption() {
        int options;
        if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
            options = Integer.parseInt(ansArray[ansCounter].replace("^", ""));
        } else {
            options = 0;
        }
        int size = String.valueOf(options).length();
        int cboxcheck[] = new int[size];
        for (int i = size - 1; i >= 0; i--) {
            cboxcheck[i] = options % 10;
            options /= 10;
        }
        return cboxcheck;
    }

    /**
     * The same digit split for the learner's multiple-choice answer; "u" gives {0}, which matches
     * no 1-based option.
     */
    public int[] checkCheck() {
        int checkedOpts;
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            checkedOpts = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
        } else {
            checkedOpts = 0;
        }
        int size = String.valueOf(checkedOpts).length();
        int cboxcheck[] = new int[size];
        for (int i = size - 1; i >= 0; i--) {
            cboxcheck[i] = checkedOpts % 10;
            checkedOpts /= 10;
        }
        return cboxcheck;
    }

    /**
     * Splits the learner's fill-in-blank answer on "^" into one number per blank, so "2^1" gives
     * {2, 1}. Callers check for "u" first, since it does not parse.
     */
    public int[] cCheck() {
        String[] str_array = selectedOption[ansCounter].split("\\^");

        int[] intCboxcheck = new int[str_array.length];

        // Parse the Strings to Integers
        for (int i = 0; i < intCboxcheck.length; i++) {
            intCboxcheck[i] = Integer.parseInt(str_array[i]);
        }
        return intCboxcheck;
    }

    /**
     * The same split for the correct fill-in-blank answer.
     */
    public int[] cCheckOption() {
        String[] str_array = ansArray[ansCounter].split("\\^");

        int[] intCboxcheck = new int[str_array.length];

        // Parse the Strings to Integers
        for (int i = 0; i < intCboxcheck.length; i++) {
            intCboxcheck[i] = Integer.parseInt(str_array[i]);
        }
        return intCboxcheck;
    }

    /**
     * Scores the attempt, records it and opens the rating screen. A non-"u" answer counts as
     * attempted; it is correct when it equals the correct answer ignoring case, which adds that
     * question's correct mark, and otherwise the incorrect mark is subtracted. With marks of 4 and
     * 1, three right and two wrong give 12 - 2 = 10. Any exception is printed and leaves the
     * learner on this screen.
     */
    public void result() {
        try {
            correct = 0;
            score = 0;
            attempted = 0;

            for (int i = 0; i < totalQuestions; i++) {
                if (selectedOption[i] != null && !selectedOption[i].equalsIgnoreCase("u")) {
                    attempted++;
                }
                if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u")
                        && !selectedOption[i].equalsIgnoreCase("u")) {
                    correct++;
                    resultant[i] = 1;
                    score = (float) (score + (correctMarks[i]));
                } else if (!selectedOption[i].equalsIgnoreCase("u")
                        && !selectedOption[i].equalsIgnoreCase(ansArray[i])) {
                    resultant[i] = 2;
                    score = (float) (score - (inCorrectMarks[i]));
                }
            }
            // Stops the countdown, keeping its last displayed text in savedTime.
            if (timeRecorder != null) {
                savedTime = setTime;
                timeRecorder.cancel();
            }
            String ttakenId = "0";
            String dtFlag = "N";

            // When testattempted is set and the intent has "no_entry_in_database" set to true, the
            // total, score, attempt id and timestamp come from the intent, and the summary is
            // flagged "Y".
            if (!testattempted.equalsIgnoreCase("")) {
                no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
                if (no_db) {
                    totalscore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (float) getActivity().getIntent().getExtras().getDouble("score");
                    ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
                    stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                    dtFlag = "Y";
                }
            } else {
                ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
            }

            // Inserts the summary row only when none exists yet for this user and test.
            if (dbhelper.getFullCount("test_info", "test_id like '" + testId + "' AND user_id = '" + user_id + "'") <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("testxmlid", 6574);
                cv.put("test_id", testId);
                cv.put("test_name", testname);
                cv.put("totalsections", totalSections);
                cv.put("totalquestions", totalQuestions);
                cv.put("totalscore", totalscore);
                cv.put("attempted", attempted);
                cv.put("correct", correct);
                cv.put("score", score);
                cv.put("test_type", 1);
                cv.put("stamptime", stamptime);
                cv.put("test_attempted", "Y");
                cv.put("ttakenId", ttakenId);
                cv.put("language", language);
                cv.put("DTflag", dtFlag);
                dbhelper.insertContentVals("test_info", cv);
            }

            // Inserts one detail row per question, again only when none exist, with section, type,
            // id, answer, correct answer, outcome and seconds spent.
            if (dbhelper.getFullCount("test_details", "test_id like '" + testId + "' AND user_id = '" + user_id + "'") <= 0) {
                for (int seqId = 0; seqId < totalQuestions; seqId++) {
                    int res = resultant[seqId];
                    String type = questionType[seqId];
                    String queId = questionId[seqId];
                    String selectedQue = selectedOption[seqId];
                    int secId = sectionIdArr[seqId];
                    int ttime = timePerQuestion[seqId];
                    String ansGiven = ansArray[seqId];

                    dbhelper.insertTestDetails(user_id, testId, secId, type, queId, selectedQue, ansGiven, res, ttime);
                }
            }
            // Flags this test's detail rows with a DTflag of "Y".
            ContentValues cv4 = new ContentValues();
            cv4.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", cv4,
                    "test_id = '" + testId + "' AND user_id = '" + user_id + "'", null);
            NetworkStatus.getInstance(getActivity()).isConnectedToInternet();
            // Starts the rating screen with this test's id, name and attempt id; the
            // sectional-analysis extra is true only for tests with more than one section. This
            // activity then finishes.
            Intent intent = new Intent(getActivity(), RateTest.class);
            intent.putExtra("test_name", testname);
            intent.putExtra("test_id", testId);
            intent.putExtra("ttakenId", ttakenId);
            intent.putExtra("no_entry_in_database", false);
            intent.putExtra("boolFlag", false);
            intent.putExtra("show_sectional_analysis", (totalSections > 1));
            intent.putExtra("lang", getArguments().getInt("lang"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes each question's Base64 "answer" as UTF-8 into ansArray, walking sections and
     * questions in the same order as the other per-question arrays, so index n matches the overall
     * position.
     */
    public void saveAnswers() {
        String ans = "";
        int n = 0;
        try {
            for (int i = 0; i < sectionArr.length(); i++) {
                JSONArray quesArray = sectionArr.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < quesArray.length(); j++) {
                    try {
                        byte[] data = Base64.decode(quesArray.getJSONObject(j).getString("answer"), Base64.DEFAULT);
                        ans = new String(data, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ansArray[n] = ans;
                    n++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before ending, with a message that depends on the mode. "Yes" scores
     * through result, or simply closes in display-only mode. The dialog cannot be cancelled by
     * back or by an outside touch, and it is shown only while attempting.
     */
    public void finishInBetween() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View finishCheckView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
        RelativeLayout titlelayout = (RelativeLayout) finishCheckView.findViewById(R.id.dialog_view_title);
        TextView title = (TextView) titlelayout.findViewById(R.id.title);
        CustomTextviews cross_btn = (CustomTextviews) titlelayout.findViewById(R.id.cross_icon);
        TextView message = (TextView) finishCheckView.findViewById(R.id.dialog_message);
        Button posButton = (Button) finishCheckView.findViewById(R.id.dialog_pos_btn);
        Button negButton = (Button) finishCheckView.findViewById(R.id.dialog_neg_btn);
        titlelayout.setVisibility(View.GONE);
        negButton.setText("No");
        if (!analyticWriting) {
            if (!attempting)
                message.setText(" Want to end reviewing the test analysis?");
            else if (attempting)
                message.setText("Do you want to submit this test?");

        } else
            message.setText("Want to Exit?");
        posButton.setText("Yes");

        builder.setView(finishCheckView);
        finishAlert = builder.create();

        finishAlert.setCancelable(false);
        finishAlert.setCanceledOnTouchOutside(false);

        posButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
                if (!analyticWriting)
                    result();
                else {
                    getActivity().finish();
                }
                analyticWriting = false;
            }
        });
        negButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        cross_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });

        if (attempting)
            finishAlert.show();
    }

    /**
     * Fills sectionIdArr with each section's "section_no", repeated once per question of that
     * section, in overall order.
     */
    protected void sectionId() {
        int n = 0;
        for (int k = 0; k < totalSections; k++) {
            questionInSection(k);

            for (int i = 0; i < totalQuestionsInSection; i++) {
                sectionIdArr[n] = section_no;
                n++;
            }
        }

    }

    /**
     * Loads section sect's name, duration, number, marks, size and question array into the shared
     * fields that most other methods read. An invalid index or a missing key is printed and leaves
     * the fields as they were, still holding the previously loaded section.
     */
    protected void questionInSection(int sect) {
        try {
            JSONObject section = sectionArr.getJSONObject(sect);
            if (sect < totalSections) {
                this.sectionName = section.getString("name");
                this.testtime = section.getLong("time_sec");
                this.section_no = section.getInt("section_no");
                this.cmark = section.getDouble("correct");
                this.icmark = section.getDouble("incorrect");
                this.time = CommonUtilities.timeCalculate(this.testtime * 1000);
                this.totalQuestionsInSection = section.getInt("questions");
                this.sectionQuesArr = section.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes answers for resuming, only while attempting with saveToResume set. If a resume row
     * exists for the last rendered question, only that row is updated with the current answer,
     * time_taken and the remaining seconds; otherwise one row per question is inserted with every
     * answer and time.
     */
    public void saveScore(int counter) {
        try {
            if (this.saveToResume && attempting) {

                ContentValues cv_resume = new ContentValues();

                if (dbhelper.getFullCount("resume_test", "test_id like '" + testId + "' and question_id = '" + quesId + "' AND user_id = '" + user_id + "'") > 0) {
                    ContentValues cvFin = new ContentValues();
                    cvFin.put("answer_given", selectedOption[ansCounter]);
                    cvFin.put("time", time_taken);
                    cvFin.put("time_left", timeLeftStore + "");
                    cvFin.put("language", language);
                    dbhelper.updateRecords("resume_test", cvFin, "test_id like '" + testId + "' and question_id = '" + quesId + "' AND user_id = '" + user_id + "'", null);
                    time_taken = 0;
                } else {

                    for (int i = 0; i < totalQuestions; i++) {
                        ContentValues cv = new ContentValues();
                        cv.put("user_id", user_id);
                        cv.put("test_id", testId);
                        cv.put("question_id", questionId[i]);
                        cv.put("language", language);
                        cv.put("answer_given", selectedOption[i]);
                        cv.put("time", timePerQuestion[i]);
                        cv.put("time_left", timeLeftStore + "");
                        dbhelper.insertContentVals("resume_test", cv);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a four-column digit grid for type 4 questions, with the four boxes prefilled from the
     * saved pieces; each column's choice fills one box. "Submit" joins the boxes, stores the
     * result as the answer ("u" when empty) and moves forward the way next does, including the
     * submit dialog on the last question.
     */
    public void gridAnsFormat() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.sat_grid, null);
        View mainview = v.findViewById(R.id.close_format);

        CustomTextviews crossIcon = (CustomTextviews) mainview.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        TextView title = (TextView) mainview.findViewById(R.id.dialog_title_text);

        title.setText("MARK ANSWER");
        CommonUtilities.setTypeface(context, title, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        Button submit_ans = (Button) v.findViewById(R.id.submit_grid_answer);
        final Button clear_ans = (Button) v.findViewById(R.id.reset_grid_answer);
        CommonUtilities.setTypeface(context, submit_ans, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, clear_ans, VIEW_TYPE.BUTTON, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        ans1 = (TextView) v.findViewById(R.id.input1);
        ans2 = (TextView) v.findViewById(R.id.input2);
        ans3 = (TextView) v.findViewById(R.id.input3);
        ans4 = (TextView) v.findViewById(R.id.input4);
        CommonUtilities.setTypeface(context, ans1, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, ans2, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, ans3, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, ans4, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        if (!this.selectedOption[this.ansCounter].equalsIgnoreCase("u")) {
            ans1.setText(strgridans1);
            ans2.setText(strgridans2);
            ans3.setText(strgridans3);
            ans4.setText(strgridans4);
        }

        final RadioGroup opt_col1 = (RadioGroup) v.findViewById(R.id.col1);
        final RadioGroup opt_col2 = (RadioGroup) v.findViewById(R.id.col2);
        final RadioGroup opt_col3 = (RadioGroup) v.findViewById(R.id.col3);
        final RadioGroup opt_col4 = (RadioGroup) v.findViewById(R.id.col4);
        // Hides the divide and 0 choices in the first column and the divide choice in the last
        // column.
        final RadioButton r1 = (RadioButton) opt_col1.findViewById(R.id.divide);
        RadioButton r2 = (RadioButton) opt_col1.findViewById(R.id.option_0);
        RadioButton r5 = (RadioButton) opt_col4.findViewById(R.id.divide);
        r1.setVisibility(View.INVISIBLE);
        r5.setVisibility(View.INVISIBLE);
        r2.setVisibility(View.INVISIBLE);
        final TextView[] inputs = {ans1, ans2, ans3, ans4};
        builder.setView(v);
        final android.app.AlertDialog dialog = builder.create();

        final RadioGroup.OnCheckedChangeListener o, o1;
        o = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // clearCheck fires this listener too, so the flag makes those calls do nothing.
                if (!clearcalled) {
                    int which_answer = 0;
                    RadioGroup attemptGroup;

                    // The group id tells which box to fill: column 1 writes box 0 and column 4
                    // writes box 3.
                    switch (rg.getId()) {
                        case R.id.col1:
                            attemptGroup = opt_col1;
                            which_answer = 0;
                            break;
                        case R.id.col2:
                            attemptGroup = opt_col2;
                            which_answer = 1;
                            break;
                        case R.id.col3:
                            attemptGroup = opt_col3;
                            which_answer = 2;
                            break;
                        case R.id.col4:
                            attemptGroup = opt_col4;
                            which_answer = 3;
                            break;
                        default:
                            attemptGroup = opt_col1;
                            break;
                    }

                    final RadioButton chosenBtn = (RadioButton) attemptGroup.findViewById(checkedId);
                    selected_val = chosenBtn.getText().toString();

                    inputs[which_answer].setText(selected_val);
                }

            }


        };
        o1 = o;

        submit_ans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

                // Boxes "1", "2", "." and "5" join into "12.5"; four empty boxes give "", which
                // stores "u".
                grid_final_ans = ans1.getText().toString()
                        + ans2.getText().toString()
                        + ans3.getText().toString()
                        + ans4.getText();


                Toast.makeText(context, grid_final_ans, Toast.LENGTH_LONG).show();

                if (grid_final_ans.equals(""))
                    selectedOption[ansCounter] = "u";
                else {
                    selectedOption[ansCounter] = grid_final_ans;
                }
                if (inSectionCounter == totalQuestionsInSection - 1
                        && sectionCounter < totalSections - 1) {

                    sectionCounter++;
                    inSectionCounter = 0;
                    ansCounter++;
                } else if ((inSectionCounter < totalQuestionsInSection - 1)
                        && (sectionCounter <= totalSections - 1)) {
                    inSectionCounter++;
                    ansCounter++;
                } else if ((inSectionCounter == totalQuestionsInSection - 1)
                        && (sectionCounter == totalSections - 1)) {
                    finishInBetween();
                }

                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);

            }
        });
        clear_ans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is held around the clearing so the column listener does not react to
                // it.
                clearcalled = true;
                opt_col1.clearCheck();
                opt_col2.clearCheck();
                opt_col3.clearCheck();
                opt_col4.clearCheck();
                ans1.setText("");
                ans2.setText("");
                ans3.setText("");
                ans4.setText("");
                clearcalled = false;
            }
        });

        opt_col1.setOnCheckedChangeListener(o1);
        opt_col2.setOnCheckedChangeListener(o1);
        opt_col3.setOnCheckedChangeListener(o1);
        opt_col4.setOnCheckedChangeListener(o1);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

/*
 * Displays an exam test one question at a time in a WebView, either for taking it under a
 * countdown (attempting) or for reviewing a finished attempt with correct answers and solutions.
 * When answers must be fetched, getInfo and getWebResponse chain network calls: first the test
 * JSON, then the user's answers, then an image archive link. The chain ends in functionality,
 * which reads the stored test JSON and fills per-question arrays indexed by the global counter
 * ansCounter; functionality runs straight from onViewCreated when the activity's intent already
 * carries the answers. questionView turns one question into HTML with inline scripts that report
 * choices through the JavaScript interface registered as Android_Normal_Test. Navigation keeps
 * sectionCounter, inSectionCounter and ansCounter in step, and result scores the answers, writes
 * them to the local database and opens the rating screen.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScriptInterface;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.RateTest;
import com.TalviMex.android.examprep.model.SaveCurrentState;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.testplatform.TrackingAdapter;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class TestViewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnWebServiceResult {
	public static final String TAG = "TESTVIEW";
	/**
	 * Static, so the name is shared by every instance and outlives the fragment; functionality
	 * sets it and result passes it to the rating screen.
	 */
	public static String testname;
	Context context;
	/**
	 * Rebuilt before each request; getWebResponse also hands it to error reports, so it holds the
	 * last request's form fields.
	 */
	private FormBody.Builder params;
	protected Document testDoc;
	public AlertDialog moveto, finishAlert, dialog, backAlert;
	String user_id;
	Bundle bundle;
	public String testId;
	boolean error;
	String replaceChar, stamptime;
	Button subscribe_btn;
	RelativeLayout parent;
	String quesShow, op;
	/**
	 * sectionCounter is the 0-based section on screen and inSectionCounter the 0-based question
	 * inside it; onClick and questionTrack move them together with ansCounter.
	 */
	public int sectionCounter, inSectionCounter = 0;
	/**
	 * Global 0-based question index into every per-question array; it equals
	 * snofinder(sectionCounter) + inSectionCounter, e.g. 4 for the second question of a section
	 * that starts at index 3.
	 */
	public int ansCounter = 0;
	protected String time;
	String timeLeft;
	/**
	 * count is above zero while the question panel opened by questionTrack is up; resumeCheck
	 * holds the number of resume_test rows for this test and user.
	 */
	int count = 0, resumeCheck = 0;
	float score;
	/**
	 * Marks added for a correct answer, one per question, copied from its section's correct value
	 * when a test is started.
	 */
	protected double[] correctMarks;
	double icmark;
	/**
	 * Marks subtracted for a wrong answer, one per question, from the section's incorrect value.
	 */
	protected double[] inCorrectMarks;
	ToggleButton switchLanguage;
	boolean isBottom = true;
	/**
	 * attempting selects test-taking over review; analyticWriting is set for test ids containing
	 * .html, which are shown as a local page without questions; languageFlag picks the _hindi keys
	 * in questionView.
	 */
	protected boolean attempting = false, analyticWriting = false, competition = false, languageFlag = false;
	public CustomTextviews markQuestion, test_name, timer_txt, scribble_pad;
	/**
	 * Answer per question as a string: u means unanswered, a radio choice is a number, checkbox
	 * choices are concatenated digits, and blanks and fractions join their parts with ^.
	 */
	public String[] selectedOption;
	String[] questionId;
	public Button next, back;
	/**
	 * While false, questionView refreshes the flag colour and disables back on the first question;
	 * onCreateView resets it to false.
	 */
	protected boolean champChump;
	public TextView Question;
	String setTime;
	public DBHelper dbhelper;
	/**
	 * Seconds left at the last timer tick, stored by saveScore as time_left.
	 */
	Long timeLeftStore;
	DBHelper dbHelper;
	public RelativeLayout fraction;
	View noNetwork;
	ImageView image;
	TextView try_again;
	public TextView message, viewPass, title, titleText;
	WebView wv;
	int sno = 0;
	/**
	 * Correct answers decoded by saveAnswers, in the same global order and format as
	 * selectedOption, and compared against it by result and questionView.
	 */
	public String ansArray[];
	/**
	 * totalQuestionsInSection holds the count of whichever section questionInSection loaded last,
	 * so callers reload a section before relying on it.
	 */
	protected int totalQuestions, totalQuestionsInSection;
	protected int totalSections;
	protected int section_no;
	protected int totalsno;
	View secquesdialogView, quedialogView;
	int typeQues;
	protected int totalscore;
	int correct;
	int attempted;
	/**
	 * Read from the intent in result; when true, totals and score come from intent extras instead
	 * of the local scoring.
	 */
	protected boolean no_db = false;
	protected JSONObject testObj;
	/**
	 * testtime is the loaded section's time in seconds; totaltime is the whole test's countdown
	 * length in seconds, replaced by the stored time left when resuming.
	 */
	protected long testtime, totaltime;
	protected long quesId, sectiontoparse;
	protected int imageResource, ansLength;
	/**
	 * timePerQuestion counts timer ticks spent on each question; resultant is 0 for unattempted, 1
	 * for correct and 2 for wrong.
	 */
	public int[] timePerQuestion, resultant;
	public EditText descriptiveAns, fractionNum, fractionDen;
	/**
	 * saveScore writes to resume_test only while this and attempting are both true.
	 */
	protected boolean saveToResume = true;
	protected JSONArray sectionArr;
	protected String sectionName;
	String resultValue;
	LinearLayout footerbuttons;
	boolean mExternalStorageAvailable = false, mExternalStorageWriteable = false;
	String path;
	ProgressDialog pd;
	String zipfile;
	CallAddr imagepathfile;
	String awa_data;
	String imagespath, savedTime;
	int currentQuestion = 0;
	/**
	 * 1-based display numbers, where serialNumber[i] is i + 1.
	 */
	int[] serialNumber;
	/**
	 * Flag state per question, toggled by mark and drawn in the question list.
	 */
	public boolean[] markQues;
	Double cmark;
	/**
	 * Request objects for the test JSON and the user's answers; each reports back through
	 * getWebResponse with its own service type.
	 */
	CallAddr loadTest, attemptedtest;
	String reviewHeader, completeQues;

	ImageView no_network;
	RelativeLayout subscribed;
	TextView subscribe_txt_msg;
	RelativeLayout pauselayout;
	/**
	 * Countdown for the whole test while attempting; started by the start-now button and cancelled
	 * by result, by later, or by exit.
	 */
	CountDownTimer timeRecorder;

	/**
	 * Question array of the section loaded last by questionInSection.
	 */
	JSONArray sectionQuesArr;
	public WebView passageWV;
	StringBuilder myString;
	String passageShow;
	public TextView ans_status;
	/**
	 * Iterator over question ids in jsonanswer, recreated for each question that is matched.
	 */
	Iterator<String> keys;

	/**
	 * The resume object of the answers response, keyed by question id, each value holding answer
	 * and answered.
	 */
	JSONObject jsonanswer;
	/**
	 * Raw answers response; an empty string means no answers have been supplied, which changes
	 * both functionality and backButtonPressed.
	 */
	String testattempted = "";
	/**
	 * 1-based section number per question, written to test_details by result.
	 */
	int[] sectionIdArr;
	String fullQues;

	/**
	 * Keeps the context for the dialogs and requests in getWebResponse, creates the progress
	 * dialog used by the image download task, and resolves the external folder where the archive
	 * is saved and unzipped.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		CommonUtilities._Log(CommonUtilities.logs.e, "onatttach", "called");
		this.context = context;
		pd = new ProgressDialog(context);
		path = CommonUtilities.externalPath(context);
	}

	/**
	 * Starts the network chain. Without a stored test it first fetches the test JSON (LOAD_TEST),
	 * whose handler then asks for the answers; with a stored test it asks for the answers
	 * (TEST_ATTEMPTED) directly. During a request the content is hidden and a loader shown;
	 * offline it shows the no-network image instead and sends nothing.
	 */
	public void getInfo() {
		FragmentActivity activity;
		// Returns when the fragment is not attached, since the database helper and preferences
		// need the activity.
		if ((activity = getActivity()) == null) return;
		CommonUtilities._Log(CommonUtilities.logs.e, "onatttach", "getInfo");
		bundle = getArguments();
		dbHelper = CommonUtilities.getDBObject(activity);
		CommonUtilities._Log(CommonUtilities.logs.e, "bundle", "bundle= " + bundle.getBoolean("no_entry_in_database"));
		if (bundle.getBoolean("no_entry_in_database")) {
			CommonUtilities._Log(CommonUtilities.logs.e, "no db true", "entered");
			params = new FormBody.Builder();
			params.add("test_id", bundle.getString("test_id"));
			params.add("isChallenge", "false");
			params.add("category_id", SharedPrefManager.getPrefVal(activity, "main_cat_id"));
			params.add("user_id", SharedPrefManager.getPrefVal(activity, "user_id"));
			// Solutions are not asked for here; the answers request below and the one in
			// getWebResponse send sol_required 1.
			params.add("sol_required", "0");
			if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
				loadTest = new CallAddr(activity, CommonUtilities.getDomainOneUrl(activity) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json",
						params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
				CommonUtilities._Log(CommonUtilities.logs.e, "load_test_hit", "hit.....");
				parent.setVisibility(View.GONE);
				CommonUtilities.showLoading(activity, null, false);
				no_network.setVisibility(View.GONE);
				subscribed.setVisibility(View.GONE);
				loadTest.execute();
				CommonUtilities._Log(CommonUtilities.logs.e, "no db true", "service hit");
			} else {
				CommonUtilities._Log(CommonUtilities.logs.e, "no db true", "Network Error");
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
				subscribed.setVisibility(View.GONE);
			}
		} else {
			CommonUtilities._Log(CommonUtilities.logs.e, "onatttach", "getInfo else");
			try {
				params = new FormBody.Builder();
				// The answers are looked up by the attempt id, not the test id.
				params.add("ttakenid", bundle.getString("ttakenId"));
				params.add("question_wise", "analysis");
				params.add("sol_required", "1");
				if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
					attemptedtest = new CallAddr(activity, CommonUtilities.getDomainOneUrl(activity) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
							params, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this);
					CommonUtilities._Log(CommonUtilities.logs.e, "finished", "hit.....");
					parent.setVisibility(View.GONE);
					CommonUtilities.showLoading(activity, null, false);
					no_network.setVisibility(View.GONE);
					attemptedtest.execute();
				} else {
					CommonUtilities._Log(CommonUtilities.logs.e, "no db true", "Network Error");
					subscribed.setVisibility(View.GONE);
					parent.setVisibility(View.GONE);
					no_network.setVisibility(View.VISIBLE);
					subscribed.setVisibility(View.GONE);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set each time the fragment is created, so saveScore can persist progress whenever
		// attempting is true.
		saveToResume = true;
		dbhelper = CommonUtilities.getDBObject(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.testnew_analysis, container, false);
		champChump = false;
		return view;
	}

	/**
	 * Finds the views, sets up the action bar and WebView, reads resume data, and runs
	 * functionality at once only when answers came with the activity's intent.
	 */
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the test or font menu appears.
		setHasOptionsMenu(true);

		parent = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
		subscribed = (RelativeLayout) view
				.findViewById(R.id.subscribed);
		subscribe_txt_msg = (TextView) view
				.findViewById(R.id.text_msg);
		subscribe_btn = (Button) view.findViewById(R.id.subscribe_btn);
		no_network = (ImageView) view.findViewById(R.id.no_network);
		noNetwork = view.findViewById(R.id.network_layer);
		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);
		try_again.setOnClickListener(this);

		next = (Button) view.findViewById(R.id.next);
		back = (Button) view.findViewById(R.id.back);
		secquesdialogView = view.findViewById(R.id.secquestiondetail);
		quedialogView = view.findViewById(R.id.quequestiondetail);
		menu = (CustomTextviews) view.findViewById(R.id.optionmenu);
		Question = (TextView) view.findViewById(R.id.Question);
		pauselayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
		passageWV = (WebView) view.findViewById(R.id.passWeb);
		fractionNum = (EditText) view.findViewById(R.id.numerator);
		fraction = (RelativeLayout) view.findViewById(R.id.fracans);
		fractionDen = (EditText) view.findViewById(R.id.denominator);
		markQuestion = (CustomTextviews) view.findViewById(R.id.mark_question);
		switchLanguage = (ToggleButton) view.findViewById(R.id.language);
		myString = new StringBuilder();
		viewPass = (TextView) view.findViewById(R.id.passageViewButton);
		descriptiveAns = (EditText) view.findViewById(R.id.descriptiveAns);
		footerbuttons = (LinearLayout) view.findViewById(R.id.footerbuttons);
		ans_status = (TextView) view.findViewById(R.id.answer_status);
		// The flag form of Html.fromHtml exists only from API 24; older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			viewPass.setText(Html
					.fromHtml("<u>Directions/Passage</u>", Html.FROM_HTML_MODE_LEGACY));
		} else {
			viewPass.setText(Html
					.fromHtml("<u>Directions/Passage</u>"));
		}

		scribble_pad = (CustomTextviews) view.findViewById(R.id.scribble_pad);

		user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");

		CommonUtilities.setTypeface(getActivity(), viewPass,
				CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(getActivity(), fractionNum,
				CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(getActivity(), fractionDen,
				CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(getActivity(), descriptiveAns,
				CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		markQuestion.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
		scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
		menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

		// for custom actionbar
		attempting = requireArguments().getBoolean("boolFlag", false);
		CommonUtilities._Log(CommonUtilities.logs.e, "attempting", "attempt= " + attempting);
		// Only test-taking gets the custom action bar with timer and test name; timer_txt and
		// test_name stay null in review, so every later use of them is guarded by attempting.
		if (attempting) {

			// Getting the action bar with LayoutInflater
			ViewGroup v = (ViewGroup) getActivity().getLayoutInflater()
					.inflate(R.layout.actionbar_testplatform, null);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);

			// custom back button
			Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
			getActionBar().setHomeAsUpIndicator(icon);
			getActionBar().setCustomView(v);
			timer_txt = (CustomTextviews) getActionBar()
					.getCustomView().findViewById(R.id.ques_timer);
			timer_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			test_name = (CustomTextviews) getActionBar()
					.getCustomView().findViewById(R.id.test_name);
			test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
			test_name.setSelected(true);


		}
		// The passage link and typed inputs start hidden; questionView shows the ones the current
		// question needs.
		viewPass.setVisibility(View.GONE);
		fraction.setVisibility(View.GONE);
		descriptiveAns.setVisibility(View.GONE);
		back.setClickable(false);

		// Scripts are required because the generated question HTML reports choices through inline
		// JavaScript.
		passageWV.getSettings().setJavaScriptEnabled(true);
		passageWV.getSettings().setBuiltInZoomControls(true);
		passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The name must match the Android_Normal_Test object that the inline scripts built in
		// questionView call.
		passageWV.addJavascriptInterface(new JavaScriptInterface(getActivity(), this), "Android_Normal_Test");


		// Dialog fields get placeholders so they are not null before the real dialogs replace
		// them.
		timeCheck = new AlertDialog.Builder(getActivity()).create();
		finishAlert = new AlertDialog.Builder(getActivity()).create();
		backAlert = new AlertDialog.Builder(getActivity()).create();


		// Checking if the test is resumable
		testId = getArguments().getString("test_id");
		CommonUtilities._Log(CommonUtilities.logs.e, "testid", "testid= " + testId);
		// A non-zero count means progress was saved for this test and user, and functionality then
		// uses the stored time_left as the countdown length.
		resumeCheck = dbhelper.getFullCount("resume_test", "test_id like '"
				+ testId + "' AND user_id = '" + user_id + "'");
		timeLeft = dbhelper.getValue("resume_test", "time_left",
				"test_id = '" + testId + "' AND user_id = '" + user_id + "'");

		// The flag and scribble controls are shown only while taking the test.
		if (!attempting) {
			markQuestion.setVisibility(View.GONE);
			scribble_pad.setVisibility(View.GONE);
		} else {
			markQuestion.setVisibility(View.VISIBLE);
			scribble_pad.setVisibility(View.VISIBLE);
		}

		if (attempting)
			timer_txt.setText(setTime);


		// When taking the test, answers come from the activity's intent; in review testattempted
		// stays empty until the TEST_ATTEMPTED response fills it and the image-link step calls
		// functionality.
		if (attempting) {
			testattempted = getActivity().getIntent().getStringExtra("testattempted");
		} else {
			if (testattempted.isEmpty()) {
				CommonUtilities._Log(CommonUtilities.logs.e, "tv", "service hit....");
			}
		}
		CommonUtilities._Log(CommonUtilities.logs.e, "testattempted", "aray = " + testattempted);

		// Without answers nothing is built yet; the network chain started by getInfo calls
		// functionality later.
		if (!testattempted.isEmpty()) {
			functionality();
		}
	}

	/**
	 * Builds the test state from the stored test JSON, then either starts the timed attempt behind
	 * a start dialog or restores answers for review, renders the first question and wires the
	 * listeners. It sets sectionArr and the question counts that questionView, snofinder and
	 * result rely on, so it must run before them.
	 */
	private void functionality() {
		if (testId != null && !testId.equals("")) {
			// Test ids naming an .html file are writing tasks shown as a local page with no
			// question navigation.
			if (testId.contains(".html")) {
				analyticWriting = true;
			}
		} else {

			CommonUtilities.showSnack(parent, "Invalid testId found");
			requireActivity().finish();
		}
		// Writing tasks load the page saved under the external folder by test id and skip every
		// question array, so the listeners at the end are not attached.
		if (analyticWriting) {
			footerbuttons.setVisibility(View.GONE);
			//Getting test title from test_list
			testname = dbhelper.getValue(
					"test_list",
					"test_name",
					"test_id like '"
							+ testId + "'");
			awa_data = CommonUtilities.externalPath(requireActivity()) + File.separator + testId;
			passageWV.loadUrl("file://" + awa_data);
		} else {
			try {
				// The JSON was stored by insertTestJson when LOAD_TEST returned, keyed by test id
				// and user id.
				String result = dbhelper.getValue1("test_json", "Jsonstring", "test_id = '"
						+ testId + "'" + " AND " + "user_id" + " = '" + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "'");
				CommonUtilities._Log(CommonUtilities.logs.e, "result", "res= "+result);
				testObj = new JSONObject(result);
				testname = testObj.getString("test_name");
				totalQuestions = testObj.getInt("totalquestions");
				totaltime = testObj.getLong("total_time_in_sec");
				sectionArr = testObj.getJSONArray("sections");
				totalSections = sectionArr.length();
				// Resuming replaces the full duration with the seconds left at the last saved
				// tick.
				if (resumeCheck > 0)
					totaltime = Long.parseLong(timeLeft);
				if (attempting)
					test_name.setText(testname);
			} catch (Exception e) {
				e.printStackTrace();
				// Returns before any array is allocated, so a missing or malformed test leaves the
				// screen empty.
				return;
			}
			// serialNumber is filled with 1..totalQuestions, e.g. [1, 2, 3, 4, 5] for five
			// questions, and totalsno becomes the last number, 5, shown as the total in n of 5.
			sno = 1;
			serialNumber = new int[totalQuestions];
			for (int i = 0, k = 1; i < serialNumber.length; i++, k++) {
				serialNumber[i] = k;
			}


			totalsno = serialNumber[totalQuestions - 1];
			// All per-question arrays share the global index ansCounter and the length
			// totalQuestions.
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
			// Navigation stays off until the start dialog or the review setup enables next.
			back.setEnabled(false);
			next.setEnabled(false);

			// Correct answers must be decoded before rendering, since review pages and result
			// compare against ansArray.
			saveAnswers();
			if (attempting) {
				// Runs totaltime seconds with one tick per second, e.g. 3600 seconds give 3600
				// ticks.
				timeRecorder = new CountDownTimer(
						(totaltime * 1000), 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

						// Charges this second to the question on screen; the bound guards against
						// ansCounter moving past the last question.
						if (ansCounter < totalQuestions)
							timePerQuestion[ansCounter]++;

						setTime = CommonUtilities.timeCalculate(millisUntilFinished);

						timer_txt.setText(setTime);
						// Progress is written to resume_test on every tick.
						saveScore();
						timeLeftStore = millisUntilFinished / 1000;
					}

					// At zero the attempt is scored and closed without asking, and navigation is
					// turned off first.
					@Override
					public void onFinish() {
						back.setEnabled(false);
						next.setEnabled(false);
						CommonUtilities.showSnack(parent, "Your time is over. Evaluate now");
						result();
						saveScore();
					}

				};


				// Before the clock starts the user sees the total time and chooses to start now or
				// leave.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view1 = inflater.inflate(R.layout.dialog_view, null);
				RelativeLayout title1 = (RelativeLayout) view1.findViewById(R.id.dialog_view_title);
				title1.setVisibility(View.GONE);
				TextView message = (TextView) view1.findViewById(R.id.dialog_message);
				Button posBtn = (Button) view1.findViewById(R.id.dialog_pos_btn);
				Button negBtn = (Button) view1.findViewById(R.id.dialog_neg_btn);
				message.setText(String.format("Time to complete is%s min", CommonUtilities.timeCalculate(totaltime * 1000)));
				posBtn.setText(R.string.start_now);
				negBtn.setText(R.string.later);

				builder.setView(view1);
				timeCheck = builder.create();
				// Later cancels the not yet started timer and closes the activity.
				negBtn.setOnClickListener(v -> {
					timeRecorder.cancel();
					timeCheck.dismiss();
					requireActivity().finish();

				});
				// Start now resets all counters and answers, fills per-question marks and ids,
				// restores saved answers if any, renders the first question and only then starts
				// the timer.
				posBtn.setOnClickListener(v -> {
					timeCheck.dismiss();
					next.setEnabled(true);
					sectionCounter = 0;
					ansCounter = 0;
					inSectionCounter = 0;
					for (int q = 0; q < totalQuestions; q++) {
						selectedOption[q] = "u";
						resultant[q] = 0;
						markQues[q] = false;
					}
					try {
						// k is the global question index across sections while j restarts in each
						// section, e.g. sections of 2 and 3 questions give k 0..4 and sectionIdArr
						// [1, 1, 2, 2, 2]; totalscore sums the correct marks and is cast back to
						// int after each addition.
						for (int i = 0, k = 0; i < totalSections; i++) {
							questionInSection(i);
							for (int j = 0; j < sectionQuesArr.length(); j++, k++) {
								selectedOption[j] = "u";
								sectionIdArr[k] = i + 1;
								correctMarks[k] = cmark;
								totalscore = (int) (totalscore + correctMarks[k]);
								inCorrectMarks[k] = icmark;
								questionId[k] = sectionQuesArr.getJSONObject(j).getString("question_id");
								questionType[k] = sectionQuesArr.getJSONObject(j).getString("ques_type");
								// If this question has a saved row, selectedOption is replaced by
								// the whole saved answer_given column for this test and user
								// ordered by id; saveScore inserts rows in question order, so that
								// order matches ansCounter.
								if (dbhelper.getTableRecords(
										"resume_test",
										new String[]{
												"test_id",
												"time",
												"section_no",
										"answer_given"},
										"test_id = " + "'" + testId + "' AND "
										+ "question_id = '" + questionId[k] + "'"
												+ " AND " + "user_id" + " = '" + user_id + "'", "id")
										.getCount() > 0) {
									selectedOption = dbhelper
											.getValues(
													false,
													"resume_test",
													"answer_given",
													"test_id like '" + testId + "'" + " AND " + "user_id" + " = '" + user_id + "'",
													"id");
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Start time, recorded by result in test_info.
					stamptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.ENGLISH).format(new Date());
					// Loads section 0 so questionView has its question array and counts.
					questionInSection(sectionCounter);
					questionView(sectionCounter, inSectionCounter);

					timeRecorder.start();
				});

				timeCheck.show();
			} else {
				// Review starts at the first question with next enabled; back stays disabled until
				// the user moves.
				sectionCounter = 0;
				inSectionCounter = 0;
				ansCounter = 0;
				next.setEnabled(true);
				// Without a fresh answers response, answers and outcomes come from test_details
				// rows; each getValues call fetches the whole column and the loop takes entry q,
				// and a failure for q leaves that slot null.
				if (testattempted.equalsIgnoreCase("")) {
					for (int q = 0; q < totalQuestions; q++) {
						try {
							selectedOption[q] = dbhelper.getValues(false,
									"test_details", "answer_given",
									"test_id " + "like '" + testId + "'" + " AND "
											+ "user_id" + " = '" + user_id + "'", null)[q];
							resultValue = dbhelper.getValues(false, "test_details",
									"result", "test_id " + "like '" + testId + "'" + " AND "
											+ "user_id" + " = '" + user_id + "'", null)[q];

							// The result column holds 0, 1 or 2 as text.
							resultant[q] = Integer.parseInt(resultValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					questionInSection(sectionCounter);
					questionView(sectionCounter, inSectionCounter);
				} else {

					// With an answers response, every slot starts as unanswered and unscored and
					// is then overwritten from the resume object.
					for (int q = 0; q < totalQuestions; q++) {
						selectedOption[q] = "u";
						resultant[q] = 0;
						markQues[q] = false;
					}

					try {
						jsonanswer = new JSONObject(testattempted).getJSONObject("resume");
						CommonUtilities._Log(CommonUtilities.logs.e, "testattempt", "answer= " + jsonanswer);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// z counts matched questions and each match lands in slot z - 1, so the first
					// matched question goes to 0, the second to 1, and so on, section by section;
					// each match is also inserted into test_details.
					int z = 0;
					try {
						for (int i = 0; i < totalSections; i++) {

							questionInSection(i);
							CommonUtilities._Log(CommonUtilities.logs.e, "sections", "totsec= " + totalSections + " sectionarr= " + sectionQuesArr.length());
							for (int j = 0; j < sectionQuesArr.length(); j++) {
								// A fresh key iterator is needed for every question because the
								// previous one is used up.
								keys = jsonanswer.keys();
								while (keys.hasNext()) {
									try {
										String currentKey = keys.next();
										JSONObject currentValue = jsonanswer.getJSONObject(currentKey);
										CommonUtilities._Log(CommonUtilities.logs.e, "key", currentKey);
										CommonUtilities._Log(CommonUtilities.logs.e, "questionid", sectionQuesArr.getJSONObject(j).getString("question_id"));

										if (sectionQuesArr.getJSONObject(j).getString("question_id").equals(currentKey)) {
											z++;
											selectedOption[z - 1] = currentValue.getString("answer");
											resultant[z - 1] = Integer.parseInt(currentValue.getString("answered"));
											// Insert test answers in test_details
											ContentValues contentValues = new ContentValues();
											contentValues.put("user_id", user_id);
											contentValues.put("question_id", sectionQuesArr.getJSONObject(j).getString("question_id"));
											contentValues.put("answer_given", selectedOption[z-1]);
											contentValues.put("result", resultant[z-1]);
											dbhelper.insertContentVals("test_details", contentValues);
											CommonUtilities._Log(CommonUtilities.logs.e, "testattemptnotnull", "selected_option= " + currentValue.getString("answer") + " resultant= " + Integer.parseInt(currentValue.getString("answered"))
													+ " que_id= " + sectionQuesArr.getJSONObject(j).getString("question_id")
													+ " test id= " + testId);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							// Renders the current question after each section, still the first
							// question since the counters are not moved here.
							questionView(sectionCounter, inSectionCounter);
						}
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			}

			// Navigation, menu and toggle listeners are attached only here, after the per-question
			// arrays exist.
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


	}

	/**
	 * Assumes the host is an AppCompatActivity; the cast fails otherwise.
	 */
	public ActionBar getActionBar() {
		return ((AppCompatActivity) requireActivity()).getSupportActionBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Writing tasks get no menu; review shows the font menu and test-taking the test menu.
		if (!analyticWriting) {
			if (!attempting) {
				inflater.inflate(R.menu.font_menu, menu);
			} else {
				inflater.inflate(R.menu.testviewmenu, menu);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Save-and-exit and the up arrow both go through the activity's back press.
		if (id == R.id.save_and_exit || id == android.R.id.home){
			requireActivity().onBackPressed();
		}
		else if (id == R.id.mark_question)
			mark();
		else if (id == R.id.scribble_pad) {
			((TestPlatform) requireActivity()).toggleScribblePad();
		} else if (id == R.id.evaluate_test)
			finishTest();
		else if (id == R.id.font)
			showFontDialog();


		return super.onOptionsItemSelected(item);
	}


	/**
	 * Reuses the dialog field, so an older dialog still showing is dismissed first.
	 */
	private void showFontDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view2 = inflater.inflate(R.layout.show_font_dialog, null);
		CustomTextviews cross_icon = (CustomTextviews) view2.findViewById(R.id.cross_icon);
		cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

		RadioGroup font_group = (RadioGroup) view2.findViewById(R.id.font_group);
		RadioButton very_small = (RadioButton) view2
				.findViewById(R.id.very_small);
		RadioButton small = (RadioButton) view2.findViewById(R.id.small);
		RadioButton normal = (RadioButton) view2.findViewById(R.id.normal);
		RadioButton large = (RadioButton) view2.findViewById(R.id.large);
		// Stored index 0 to 3 maps to very small, small, normal and large; any other value leaves
		// no button checked.
		int check = SharedPrefManager.getIntPrefVal(
				getActivity(), "selected_font");
		if (check == 0) {
			very_small.setChecked(true);
		} else if (check == 1) {
			small.setChecked(true);
		} else if (check == 2) {
			normal.setChecked(true);
		} else if (check == 3) {
			large.setChecked(true);
		}
		builder.setView(view2);
		dialog = builder.create();
		cross_icon.setOnClickListener(v -> dialog.dismiss());
		// A choice sets the WebView default size from a dimension and stores its index;
		// questionView sets the size back to the web_text dimension on each render, so the choice
		// acts on the question on screen.
		font_group
				.setOnCheckedChangeListener((group, checkedId) -> {
					if (checkedId == R.id.very_small) {
						passageWV.getSettings().setDefaultFontSize(
								(int) getResources().getDimension(
										R.dimen.very_small_size));
						SharedPrefManager.setIntPrefVal(
								getActivity(),
								"selected_font", 0);
						dialog.dismiss();
					} else if (checkedId == R.id.small) {
						passageWV.getSettings().setDefaultFontSize(
								(int) getResources().getDimension(
										R.dimen.small_size));
						SharedPrefManager.setIntPrefVal(
								getActivity(),
								"selected_font", 1);
						dialog.dismiss();
					} else if (checkedId == R.id.normal) {
						passageWV.getSettings().setDefaultFontSize(
								(int) getResources().getDimension(
										R.dimen.web_text));
						SharedPrefManager.setIntPrefVal(
								getActivity(),
								"selected_font", 2);
						dialog.dismiss();
					} else if (checkedId == R.id.large) {
						passageWV.getSettings().setDefaultFontSize(
								(int) getResources().getDimension(
										R.dimen.large_size));
						SharedPrefManager.setIntPrefVal(
								getActivity(),
								"selected_font", 3);
						dialog.dismiss();
					}
				});


		dialog.show();

	}

	/**
	 * Reloads the current section first so totalQuestionsInSection matches sectionCounter before
	 * any counter moves.
	 */
	@Override
	public void onClick(View view) {
		questionInSection(sectionCounter);
		int id = view.getId();
		if (id == R.id.mark_question) {
			mark();
		} else if (id == R.id.scribble_pad) {
			((TestPlatform) requireActivity()).toggleScribblePad();
		} else if (id == R.id.back) {
			// A raised question panel is lowered before moving.
			if (count > 0) {
				SlideToDown();
				isBottom = true;
				count = 0;
			}

			// Typed answers are not reported by page scripts, so descriptive (type 3) and fraction
			// (type 10) inputs are copied into selectedOption before leaving; a fraction of 3 over
			// 4 is stored as 3^4, and both boxes empty store u.
			if (typeQues == 3) {
				String answer = descriptiveAns.getText().toString();
				if (answer.length() == 0) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer;
				}
			} else if (typeQues == 10) {
				String numerator = fractionNum.getText().toString().trim();
				String denominator = fractionDen.getText().toString().trim();
				String answer = numerator + "^" + denominator;
				if (numerator.length() == 0 && denominator.length() == 0) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer;
				}
			}

			// Back steps one question back inside a section; at a section's first question it
			// moves to the previous section's last question. For sections of 3 and 2, from section
			// 1 question 0 (ansCounter 3) it goes to section 0 question 2 (ansCounter 2). At the
			// very first question nothing changes.
			if (inSectionCounter > 0 && sectionCounter == 0) {
				inSectionCounter--;
				ansCounter--;
			} else if (sectionCounter > 0 && inSectionCounter == 0) {
				sectionCounter--;
				questionInSection(sectionCounter);
				inSectionCounter = totalQuestionsInSection - 1;
				ansCounter--;
			} else if (inSectionCounter > 0 && sectionCounter > 0) {
				inSectionCounter--;
				ansCounter--;

			}


			questionView(sectionCounter, inSectionCounter);
			passageWV.scrollTo(0, 0);

		} else if (id == R.id.next) {
			if (count > 0) {
				SlideToDown();
				isBottom = true;
				count = 0;
			}
			if (typeQues == 3) {
				String answer1 = descriptiveAns.getText().toString();
				if (TextUtils.isEmpty(answer1)) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer1;
				}
			} else if (typeQues == 10) {
				String numerator = fractionNum.getText().toString().trim();
				String denominator = fractionDen.getText().toString().trim();
				String answer = numerator + "^" + denominator;
				if (numerator.length() == 0 && denominator.length() == 0) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer;
				}
			}

			// Next moves to the next section's first question from a section's last, one forward
			// inside a section, and at the test's last question opens the finish confirmation
			// without moving. For sections of 3 and 2, from section 0 question 2 (ansCounter 2) it
			// goes to section 1 question 0 (ansCounter 3).
			if (inSectionCounter == (totalQuestionsInSection - 1)
					&& sectionCounter < (totalSections - 1)) {
				inSectionCounter = 0;
				sectionCounter++;
				ansCounter++;
			} else if (inSectionCounter < (totalQuestionsInSection - 1)) {
				inSectionCounter++;
				ansCounter++;
			} else if (inSectionCounter == (totalQuestionsInSection - 1)
					&& sectionCounter == (totalSections - 1)) {
				finishInBetween();

			}

			// Back is re-enabled here; questionView disables it again when ansCounter is 0.
			back.setEnabled(true);
			questionView(sectionCounter, inSectionCounter);
			passageWV.scrollTo(0, 0);


		} else if (id == R.id.optionmenu) {
			// With several sections the section list opens first; a single section goes straight
			// to its question list.
			if (totalSections > 1) {
				sectionTrack();
			} else {
				questionTrack(0);
			}


			// isBottom tracks where the footer sits, so the same button raises and lowers it.
			if (isBottom) {

				SlideToAbove();
				isBottom = false;

			} else {

				SlideToDown();
				isBottom = true;

			}
		} else if (id == R.id.passageViewButton) {

			passageDialog(passageShow);

		} else if (id == R.id.try_again) {
			// Retry reruns the whole network chain.
			getInfo();

		}
	}


	/**
	 * Captures the typed answer of the question on screen, unless this is a writing task, then
	 * asks for confirmation before scoring.
	 */
	public void finishTest() {
		if (!analyticWriting) {
			if (typeQues == 3) {
				String answer = descriptiveAns.getText().toString();
				if (answer.length() == 0) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer;
				}
			} else if (typeQues == 10) {
				String numerator = fractionNum.getText().toString().trim();
				String denominator = fractionDen.getText().toString().trim();
				String answer = numerator + "^" + denominator;
				if (numerator.length() == 0 && denominator.length() == 0) {
					selectedOption[ansCounter] = "u";
				} else {
					selectedOption[ansCounter] = answer;
				}
			}
		}
		finishInBetween();
	}

	/**
	 * Toggles the flag of the question on screen, shows a toast, sets the icon red or white, and
	 * rebuilds the options menu.
	 */
	public void mark() {
		if (!markQues[ansCounter]) {
			markQues[ansCounter] = true;
			CommonUtilities.showToast(getActivity(), "Question Flagged");
			markQuestion.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
		} else {
			markQues[ansCounter] = false;
			CommonUtilities.showToast(getActivity(), "Question Unflagged");
			markQuestion.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
		}
		((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
	}

	/**
	 * With answers loaded, only the no_entry_in_database case reacts, by asking to finish; without
	 * them an exit dialog is built, worded for review or for save-and-exit, but shown only while
	 * taking the test.
	 */
	public void backButtonPressed() {
		if (!testattempted.equalsIgnoreCase("")) {
			if (requireActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
				finishInBetween();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view1 = inflater.inflate(R.layout.dialog_view, null);
			View dialogTitle1 = view1.findViewById(R.id.dialog_view_title);
			CustomTextviews title = (CustomTextviews) dialogTitle1.findViewById(R.id.dialog_title_text);
			CustomTextviews cross_icon = (CustomTextviews) dialogTitle1.findViewById(R.id.cross_icon);
			cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
			TextView message = (TextView) view1.findViewById(R.id.dialog_message);
			Button posBtn = (Button) view1.findViewById(R.id.dialog_pos_btn);
			Button negBtn = (Button) view1.findViewById(R.id.dialog_neg_btn);
			title.setText(R.string.exit);
			if (!attempting) {
				message.setText(R.string.wantExit);
				posBtn.setText(R.string.message_yes);
			} else {
				message.setText(R.string.saveContent);
				posBtn.setText(R.string.saveExit);
			}
			negBtn.setText(R.string.cancel);
			builder.setView(view1);
			backAlert = builder.create();
			// Exiting cancels the countdown first, which exists only for non-writing attempts;
			// progress already written by saveScore stays in resume_test.
			posBtn.setOnClickListener(v -> {
				backAlert.dismiss();
				if (attempting) {
					if (!analyticWriting)
						timeRecorder.cancel();
				}
				requireActivity().finish();
			});
			negBtn.setOnClickListener(v -> backAlert.dismiss());
			cross_icon.setOnClickListener(v -> backAlert.dismiss());
			if (attempting) {
				backAlert.show();

			}
		}


	}

	/**
	 * Opens the question list of section a in the footer panel: it sets sectionCounter to a, hides
	 * the section panel and fills the list from GetQuestionInfo.
	 */
	public void questionTrack(int a) {
		// A count above zero tells next and back to lower the panel first.
		count++;
		secquesdialogView.setVisibility(View.GONE);
		int q;
		sectionCounter = a;

		q = snofinder(sectionCounter);
		questionInSection(sectionCounter);
		int[] quesinfo = new int[totalQuestionsInSection];
		for (int i = 0; i < totalQuestionsInSection; i++) {
			q = q + 1;
			quesinfo[i] = q;
		}

		View view2 = quedialogView
				.findViewById(R.id.list_dialog_title);
		CustomTextviews title = (CustomTextviews) view2
				.findViewById(R.id.dialog_title_text);
		CustomTextviews cross_icon = (CustomTextviews) view2
				.findViewById(R.id.cross_icon);
		title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
		Button submitButton = (Button) quedialogView
				.findViewById(R.id.dialog_list_submit);
		Button resumeButton = (Button) quedialogView
				.findViewById(R.id.dialog_list_cancel);
		CommonUtilities.setTypeface(getActivity(), submitButton,
				CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(getActivity(), resumeButton,
				CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		submitButton.setText(R.string.finish);
		if (attempting) {
			submitButton.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
		}

		resumeButton.setText(R.string.close);
		resumeButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		ListView dialog_list = (ListView) quedialogView
				.findViewById(R.id.dialog_list);
		title.setText(R.string.selectedQuestion);
		dialog_list.setAdapter(new TrackingAdapter(getActivity(),
				GetQuestionInfo(sectionCounter)));
		// Picking a row jumps there: ansCounter becomes the section's start plus position, e.g.
		// section 1 after a 3-question section with position 1 gives ansCounter 4.
		dialog_list.setOnItemClickListener((adapterView, view,
											position, id) -> {

			SlideToDown();
			isBottom = true;
			inSectionCounter = position;
			ansCounter = snofinder(sectionCounter) + inSectionCounter;
			back.setEnabled(true);
			questionView(sectionCounter, inSectionCounter);
		});

		cross_icon.setOnClickListener(v -> {
			SlideToDown();
			isBottom = true;
		});
		submitButton.setOnClickListener(v -> {
			finishTest();
		});
		resumeButton.setOnClickListener(v -> {
			SlideToDown();
			isBottom = true;

		});

	}

	CustomTextviews menu;

	/**
	 * Moves the footer up by five times its own height over 200 ms; on end the animation is
	 * cleared and the footer is re-anchored to the top of its parent, so it stays up without the
	 * animation's fill.
	 */
	public void SlideToAbove() {
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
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
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						footerbuttons.getWidth(), footerbuttons.getHeight());
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				footerbuttons.setLayoutParams(lp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Screen tracking runs on each resume, not only on creation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TCY.getmInstance().trackScreenView("Ques by Ques Analysis");
	}

	/**
	 * Mirror of SlideToAbove: moves the footer down by 5.2 times its height, then re-anchors it to
	 * the bottom of its parent.
	 */
	public void SlideToDown() {
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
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
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						footerbuttons.getWidth(), footerbuttons.getHeight());
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				footerbuttons.setLayoutParams(lp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	/**
	 * Lists every section with its attempted count in a dialog; picking one closes the dialog and
	 * opens that section's question list.
	 */
	public void sectionTrack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view2 = inflater.inflate(R.layout.list_dialog_view, null);
		View dialogTitle = view2.findViewById(R.id.list_dialog_title);
		TextView title = (TextView) dialogTitle
				.findViewById(R.id.dialog_title_text);
		CustomTextviews cross_icon = (CustomTextviews) dialogTitle.findViewById(R.id.cross_icon);
		cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

		ListView dialog_list = (ListView) view2.findViewById(R.id.dialog_list);
		Button submitButton = (Button) view2.findViewById(R.id.dialog_list_submit);
		Button resumeButton = (Button) view2.findViewById(R.id.dialog_list_cancel);
		submitButton.setText(R.string.finishid);

		if (attempting) {
			submitButton.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
		}
		builder.setView(view2);
		moveto = builder.create();
		title.setText(R.string.selectedSection);
		dialog_list.setAdapter(new TrackingAdapter(getActivity(),
				GetSectionInfo()));
		dialog_list.setOnItemClickListener((arg0, arg1, arg2,
											arg3) -> {
			moveto.dismiss();
			questionTrack(arg2);
		});

		cross_icon.setOnClickListener(v -> moveto.dismiss());
		// Submit scores the attempt at once, without the confirmation that finishInBetween shows,
		// and resume closes the activity.
		submitButton.setOnClickListener(v -> {
			result();
		});
		resumeButton.setOnClickListener(v -> {
			requireActivity().finish();
		});
		moveto.show();
	}

	// get section details like name and attempts for the adapter
	private ArrayList<SaveCurrentState> GetSectionInfo() {
		// Counts answered questions per section over its global range, from snofinder(sec) up to
		// snofinder(sec) plus its size, e.g. sections of 3 and 2 give ranges 0..2 and 3..4.
		String sectionTitle[];
		int attempt[];
		ArrayList<SaveCurrentState> results = new ArrayList<>();
		sectionTitle = new String[totalSections];
		attempt = new int[totalSections];
		int sec;
		try {
			for (sec = 0; sec < selectedOption.length; sec++) {
				sectionTitle[sec] = "Section " + (sec + 1);
				questionInSection(sec);
				int sum = snofinder(sec) + totalQuestionsInSection;
				int q = snofinder(sec);
				for (int k = q; k < sum; k++) {
					if (selectedOption[k].equalsIgnoreCase("u")) {
						attempt[sec] = attempt[sec] + 0;
					} else {
						attempt[sec] = attempt[sec] + 1;
					}
				}
			}

		} catch (Exception e) {
			// the loop stops here once sec passes the last section
		}

		// Builds one row per section with a bold title and a green Attempted a/n label;
		// questionInSection is reloaded so n is that section's size.
		for (int i = 0; i < totalSections; i++) {
			SaveCurrentState allinfo = new SaveCurrentState();
			String title = "<b>" + sectionTitle[i] + "</b>";
			allinfo.setSectionNumber(title);
			questionInSection(i);
			String attemptedone = "<font color=\"green\">"
					+ "Attempted "
					+ attempt[i] + "/" + totalQuestionsInSection
					+ "</font>";
			allinfo.setAttempt(attemptedone);
			results.add(allinfo);
		}
		return results;
	}

	// to get the details of the questions present in every section and calling adapter to populate it
	private ArrayList<SaveCurrentState> GetQuestionInfo(int position) {
		// Builds one row per question of the section: while attempting the icon shows answered or
		// not by u plus the flag; in review it shows resultant 0, 1 or 2 as unattempted, check or
		// wrong.
		ArrayList<SaveCurrentState> result = new ArrayList<>();
		questionInSection(position);

		String question[] = new String[totalQuestionsInSection];

		// qns is the section's first global index; questions counts up from it to give 1-based
		// labels, e.g. Question 4 for the first question of a section starting at index 3.
		int qns = snofinder(position);
		int questions = snofinder(position);
		int j;
		try {
			for (int i = 0; i < totalQuestionsInSection; i++) {
				SaveCurrentState allinfo = new SaveCurrentState();
				if (attempting) {
					if (selectedOption[qns + i].equalsIgnoreCase("u")) {
						allinfo.setAttempt("<img src=\"unattempted\">");
					} else {
						allinfo.setAttempt("<img src=\"attempted\">");
					}

					if (markQues[qns + i]) {
						allinfo.setImage(R.drawable.flag);
					} else
						allinfo.setImage(0);
				} else {
					if (resultant[qns + i] == 0) {
						allinfo.setAttempt("<img src=\"unattempted\">");
					} else if (resultant[qns + i] == 1) {
						allinfo.setAttempt("<img src=\"check\">");
					} else if (resultant[qns + i] == 2) {
						allinfo.setAttempt("<img src=\"wrong\">");

					}
					if (markQues[qns + i]) {
						allinfo.setImage(R.drawable.flag);
					} else {
						allinfo.setImage(0);
					}
				}
				j = questions + 1;
				questions = j;
				result.add(allinfo);
				question[i] = "Question " + j;
				allinfo.setSectionNumber(question[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the global index of a section's first question by taking the question counts of that
	 * section and every later one off totalQuestions. For 5 questions in sections of 3 and 2,
	 * section 1 gives 5 - 2 = 3 and section 0 gives 5 - 2 - 3 = 0. The loop ends on sectionOrder,
	 * so that section's fields are left loaded; an order at or beyond totalSections returns
	 * totalQuestions.
	 */
	public int snofinder(int sectionOrder) {
		int k = 0, x;
		x = totalQuestions;
		for (int sectionVisit = totalSections - 1; sectionVisit >= sectionOrder; sectionVisit--) {
			questionInSection(sectionVisit);
			k = totalQuestionsInSection;
			x = x - k;
		}
		k = x;
		return k;
	}

	// hides the answer inputs that the given question type does not use
	protected void hideShowComponents(int type) {
		// The else-if hides at most one input per call; isShown is false while any parent is
		// hidden.
		if (type != 3 && descriptiveAns.isShown()) {
			descriptiveAns.setVisibility(View.GONE);
		} else if (type != 10 && fraction.isShown()) {
			fraction.setVisibility(View.GONE);
		}
	}

	/**
	 * The language toggle re-renders the question on screen with or without the _hindi keys.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		languageFlag = isChecked;
		questionView(sectionCounter, inSectionCounter);
	}

	/**
	 * Renders one question into passageWV: it updates the next label, flag colour and counter
	 * text, builds HTML for each option group by question type, adds status and solution in
	 * review, rewrites image paths and loads the page. Any exception stops rendering and leaves
	 * the previous page on screen.
	 */
	public void questionView(int sectionVisit, int question) {
		currentQuestion = question;
		questionInSection(sectionVisit);
		// On the last question next reads finish in grey.
		if (totalQuestions > 0) {
			if (ansCounter == totalQuestions - 1) {

				next.setText(R.string.finishid);
				next.setTextColor(Color.parseColor("#666666"));
			} else {
				next.setText(R.string.next);
				next.setTextColor(Color.parseColor("#222222"));
			}
		}

		try {
			String languageTag = languageFlag ? "_hindi" : "";
			if (!champChump) {
				if (!markQues[ansCounter]) {
					markQuestion.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
				} else {
					markQuestion.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
				}
				if (ansCounter == 0) {
					back.setEnabled(false);
				}
			}

			JSONArray queArr = sectionArr.getJSONObject(sectionVisit).getJSONArray("question_array");
			JSONObject queObj = queArr.getJSONObject(question);
			typeQues = queObj.getInt("ques_type");

			// The answer is Base64 text decoded as UTF-8; with ^ removed it is read as one number,
			// e.g. 2 gives 2 and 1^3 gives 13, used as the correct radio option.
			byte[] byteArray = Base64.decode(sectionArr.getJSONObject(sectionVisit).getJSONArray("question_array").getJSONObject(question).getString("answer"), Base64.DEFAULT);
			String answerString = "";
			// radioChkOpt stays 0 below API 19, where the decode below is skipped, so no radio
			// option matches it.
			int radioChkOpt = 0;
			//only works on build above kitkat
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				answerString = new String(byteArray, StandardCharsets.UTF_8);
				radioChkOpt = Integer.parseInt(answerString.replace("^", ""));
			}

			// Hiding the inputs not used by this question type
			hideShowComponents(typeQues);
			// The _hindi keys are used only when the toggle is on and the question has a
			// translated text, so an untranslated question falls back to question, passage and
			// options instead of question_hindi, passage_hindi and options_hindi.
			String languageTag0 = "";
			if (languageFlag && queObj.has("question" + languageTag)) languageTag0 = languageTag;
			quesId = queObj.getLong("question_id");
			quesShow = queObj.getString("question" + languageTag0);
			passageShow = queObj.getString("passage" + languageTag0);
			// Every render resets the font to the web_text size.
			passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.web_text));
			// replaceChar is a comma for most types and becomes a slash for fractions.
			replaceChar = ",";

			// Shows the position as n of total, e.g. 4 of 5.
			Question.setText(serialNumber[ansCounter] + " of " + totalsno);

			fullQues = "<font face=Arial size=2>" + quesShow + "</font>" + "<br/>" + "<br/>";

			// The passage link appears only when the passage is more than a lone &nbsp;.
			if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
				viewPass.setVisibility(View.VISIBLE);
			} else {
				viewPass.setVisibility(View.GONE);
			}

			JSONArray optionJSONArray = queObj.getJSONArray("options" + languageTag0);
			// Each entry of the options array is one option group; fill-in-blank treats each as a
			// separate blank, and the switch appends the group's HTML to fullQues.
			for (int i = 0; i < optionJSONArray.length(); i++) {
				switch (typeQues) {
					// Single choice: in review the correct option gets a check image and bold
					// green label, a wrong user choice a cross image, and the rest a disabled
					// radio; while attempting each option is a radio with value and id 1..n, with
					// the saved choice checked.
					case 0:

						JSONArray optionsJSONArray = optionJSONArray.getJSONObject(i).getJSONArray("options");
						for (int j = 0; j < optionsJSONArray.length(); j++) {
							if (!attempting) {
								CommonUtilities._Log(CommonUtilities.logs.e, "questionview case 0 ", "opt= " + (j + 1) + " correct= " + correctRadioOption() + " check radio= " + checkRadio() + " que id= " + quesId);
								if ((j + 1) == radioChkOpt) {
									op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/>"
											+ "<label style='font-weight:bold; color:#3d8822' ";
								} else if ((j + 1) == checkRadio() && radioChkOpt != checkRadio()) {
									op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/>"
											+ "<label";

								} else
									op = "<input type='radio' disabled height= '150px'>" + "<label";
								CommonUtilities._Log(CommonUtilities.logs.e, "questionview", "opt= " + j + " correctradio option= " + radioChkOpt + " check radio= " + checkRadio());
							} else {
								op = "<input value='"
										+ (j + 1)
										+ "' name='option' id='"
										+ (j + 1)
										+ "' type='radio'";

								if ((j + 1) == checkRadio()) {
									op = op + " checked ";
								}
								op = op + " onclick='getCheckedValue(this)'>";
								op = op + "<label for='" + (j + 1) + "'";
							}

							op = op + ">&nbsp;" + optionsJSONArray.getString(j) + "</label><br/><br/>";

							fullQues = fullQues + op;
						}
						// Clicking the radio that was just selected unchecks it and reports u; any
						// other click reports its value. tempVar keeps the last clicked id and
						// flag records that it was unchecked, so a third click on it checks it
						// again.
						fullQues = fullQues
								+ "<script type=\"text/javascript\" charset=\"utf-8\">"
								+ "var tempVar;"
								+ "var flag = false;"
								+ "function getCheckedValue(radioObj)"
								+ "{if(tempVar==radioObj.id && flag==false)"
								+ "{"
								+ "radioObj.checked=false;"
								+ "flag = true;"
								+ "setSelectedOption(\"u\");"
								+ "}"
								+ "else"
								+ "{"
								+ "radioObj.checked=true;"
								+ "flag = false;"
								+ "setSelectedOption(radioObj.value);"
								+ "}"
								+ "tempVar=radioObj.id;}"

								+ "function showAndroidToast(toast) {"
								+ "Android_Normal_Test.showToast(toast);}"
								+ "function setSelectedOption(string){"
								+ "Android_Normal_Test.setSelectedOption(string);}"
								+ "function getSelectedOption(){"
								+ "var x;"
								+ "x = Android_Normal_Test.getSelectedOption(string);return x;}"
								+ "</script>";
						break;
					// Descriptive: the text box shows the saved answer; in review it is hidden and
					// the correct answer from ansArray is printed instead.
					case 3:
						descriptiveAns.setVisibility(View.VISIBLE);
						descriptiveAns.setText("");
						if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
							descriptiveAns.setText(selectedOption[ansCounter]);
						}
						if (!attempting) {
							fullQues = fullQues
									+ "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: "
									+ ansArray[ansCounter]
									+ "</b></span></div>";
							descriptiveAns.setVisibility(View.GONE);
						} else {
							descriptiveAns.setEnabled(true);
						}
						break;
					// Fraction: the saved num^den fills the two boxes, split with limit -1 so an
					// empty part is kept, e.g. 3^ gives 3 and an empty denominator; review prints
					// the correct answer with / for ^, e.g. 3^4 as 3/4.
					case 10:
						replaceChar = "/";
						fraction.setVisibility(View.VISIBLE);
						if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
							fractionNum.setText(selectedOption[ansCounter].split("\\^", -1)[0]);
							fractionDen.setText(selectedOption[ansCounter].split("\\^", -1)[1]);
						} else {
							fractionNum.setText("");
							fractionDen.setText("");
						}
						if (!attempting) {
							fraction.setVisibility(View.GONE);
							fullQues = fullQues
									+ "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'><span style='float:left'><b>Correct Answer: "
									+ ansArray[ansCounter].replace("^", "/")
									+ "</b></span></div>";
						} else {
							fractionNum.setEnabled(true);
							fractionDen.setEnabled(true);
						}

						break;
					// Multiple choice: correctCheckOption and checkCheck split answers into
					// digits. In review a correct option gets a check, a user choice that is not
					// correct a cross, and the rest a disabled box; while attempting boxes get ids
					// option1..n and the saved digits are checked.
					case 1:

						JSONArray options2JSONArray = optionJSONArray.getJSONObject(i).getJSONArray("options");
						for (int j = 0; j < options2JSONArray.length(); j++) {
							if (!attempting) {
								for (int m = 0; m < correctCheckOption().length; m++) {
									if ((j + 1) == correctCheckOption()[m]) {
										op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/>"
												+ "<label style='font-weight:bold; color:#3d8822'";
										break;
									} else if ((j + 1) != correctCheckOption()[m]) {
										boolean right = true, wrong = true;
										for (int q = 0; q < checkCheck().length; q++) {
											if ((j + 1) == checkCheck()[q]) {
												if (((j + 1) == correctCheckOption()[m])) {
													right = false;
												}
												wrong = false;
											}
										}
										if (right == true) {
											if (wrong == false) {
												op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/>"
														+ "<label";

											} else
												op = "<input type='checkbox' disabled>"
														+ "<label";

										}
									}
								}
							} else {
								op = "<input value='"
										+ (j + 1)
										+ "' name='option' id='option"
										+ (j + 1)
										+ "' type='checkbox'";

								if (!selectedOption[ansCounter].equals("u")) {
									for (int m = 0; m < checkCheck().length; m++) {
										if ((j + 1) == checkCheck()[m]) {
											op = op + " checked ";
										}
									}
								}

								op = op + " onclick='getCheckedValue(this)'>";
								op = op + "<label for='option" + (j + 1) + "'";
							}

							op = op + ">" + options2JSONArray.getString(j) + "</label><br/><br/>";

							fullQues = fullQues + op;
						}
						// On each click the script joins the values of all checked boxes in order,
						// e.g. boxes 1 and 3 give 13, and sends that through setCheckedOption.
						fullQues = fullQues
								+ "<script type=\"text/javascript\" charset=\"utf-8\">"
								+ "function showAndroidToast(toast) {"
								+ "Android_Normal_Test.showToast(toast);}"
								+ "function setCheckedOption(string){"
								+ "Android_Normal_Test.setCheckedOption(string);}"
								+ "function getCheckedValue(chk){var str='';for(i=1;i<="
								+ options2JSONArray.length()
								+ "; i++){if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;}}setCheckedOption(str);}"
								+ "</script>";
						break;
					// Fill in the blanks: group i is blank i, titled with a Roman numeral, and
					// each choice is a div with id Ques plus question id, i and j. Review colours
					// the correct choice green and a wrong user choice red; while attempting the
					// saved choice is green and clicks call FillBlank.
					case 8:
						JSONArray options4JSONArray = optionJSONArray.getJSONObject(i).getJSONArray("options");
						String roman[] = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};

						fullQues = fullQues + "<div style=\"margin-right:2%;width:48%;float:left;\">" + "<div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">"
								+ "Blank(" + roman[i] + ")" + "</div>";

						for (int j = 0; j < options4JSONArray.length(); j++) {
							if (!attempting) {
								for (int n = 0; n < optionJSONArray.length(); n++) {
									if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
										if (((j + 1) == cCheckOption()[i]) && (i == n)) {
											fullQues = fullQues
													+ "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
											break;
										}
										if (((j + 1) == cCheck()[i]) && cCheckOption()[i] != cCheck()[i] && (i == n)) {
											fullQues = fullQues
													+ "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
											break;
										}
										if (((j + 1) != cCheck()[i]) && (i == n)) {
											fullQues = fullQues
													+ "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
										}
									} else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
										if (((j + 1) == cCheckOption()[i]) && (i == n)) {
											fullQues = fullQues
													+ "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
											break;
										}
										if (((j + 1) != cCheckOption()[i]) && (i == n)) {
											fullQues = fullQues
													+ "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
											break;
										}
									}
								}

							} else if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
								for (int m = 0; m < cCheck().length; m++) {
									if (((j + 1) == cCheck()[m]) && i == m) {
										fullQues = fullQues + "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
										break;
									}
									if (((j + 1) != cCheck()[m]) && i == m) {
										fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
									}
								}
							} else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
								fullQues = fullQues + "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
							}
							fullQues = fullQues + " id=Ques" + quesId + "-" + i + "-" + j;
							if (attempting) {
								fullQues = fullQues + " onclick='FillBlank(" + quesId + ", " + i + ", " + j + ")' ";
							}
							fullQues = fullQues + ">" + "&nbsp;&nbsp;"
									+ "<font size=\"2\">" + options4JSONArray.getString(j) + "</font>"
									+ "</div>";
						}
						fullQues = fullQues + "</div>";

						// The script is added once, after the last blank. arr holds the 1-based
						// choice per blank, 0 for none, seeded from the saved answer split on ^.
						if (i == optionJSONArray.length() - 1 && attempting) {
							fullQues = fullQues
									+ "<script type=\"text/javascript\" charset=\"utf-8\">"
									+ "var arr = new Array();";


							if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
								fullQues = fullQues + "for(var i=0; i<" + optionJSONArray.length() + "; i++){" +
										"arr[i]='" + selectedOption[ansCounter] + "'.split('^')[i];}";
							} else {
								fullQues = fullQues + "for(var i=0; i<" + optionJSONArray.length() + "; i++){" +
										"arr[i]= 0;" + "}";
							}

							// FillBlank selects, deselects or switches the choice in one blank,
							// then joins arr with ^ and reports it through insertAns, or u if
							// every blank is 0; e.g. choice 2 in the first blank and choice 1 in
							// the second give 2^1.
							fullQues = fullQues
									+ "function FillBlank(qid, optgrp, opt){"
									+ "var id = 'Ques'+qid+'-'+optgrp;"
									+ "if(arr[optgrp]==0){"
									+ "document.getElementById(id + \"-\" + opt).style.background = '#427929';"
									+ "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';"
									+ "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';"
									+ "arr[optgrp] = opt+1;"
									+ "}else if(arr[optgrp] == opt+1){"
									+ "document.getElementById(id + \"-\" + opt).style.background = '#ffffff';"
									+ "document.getElementById(id + \"-\" + opt).style.color = '#000000';"
									+ "document.getElementById(id + \"-\" + opt).style.fontWeight='normal';"
									+ "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';"
									+ "arr[optgrp] = 0;"
									+ "}else if(arr[optgrp] != opt+1){"
									+ "document.getElementById(id + \"-\" + opt).style.background = '#427929';"
									+ "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';"
									+ "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';"
									+ "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';"
									+ "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';"
									+ "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';"
									+ "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';"
									+ "arr[optgrp] = opt+1;"
									+ "}var string = '';"
									+ "var x = '0';"
									+ "for(var j=0; j<"
									+ optionJSONArray.length()
									+ ";j++){"
									+ "if(j != 0){string += '^'+arr[j];}else{string += arr[j];}}"
									+ "if(parseInt(string.replace(/\\^/g,'')) == 0){setCheckedOption('u');}else{setCheckedOption(string);}}"
									+ "function showAndroidToast(toast) {"
									+ "Android_Normal_Test.showToast(toast);}"
									+ "function setCheckedOption(string){"
									+ "Android_Normal_Test.insertAns(string);}"
									+ "</script>";

						}
						break;
					case 9:
						break;
					// Inline single choice: options are spans in one paragraph; review highlights
					// the correct one green and a wrong user choice red.
					case 11:
						JSONArray options3JSONArray = optionJSONArray.getJSONObject(i).getJSONArray("options");
						//for single nag choice
						fullQues = fullQues + "<p style='line-height:30px'>";
						for (int j = 0; j < options3JSONArray.length(); j++) {
							if (!attempting) {
								if ((j + 1) == correctRadioOption()) {
									op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
								} else if ((j + 1) == checkRadio() && correctRadioOption() != checkRadio()) {
									op = "<span style='color:#ffffff; background:#ff0000;' ";
								} else {
									op = "<span";
								}
							} else {
								op = "<span id='" + (j + 1) + "'";
								if ((j + 1) == checkRadio()) {
									op = op + " style='color:#ffffff; background:#427929; font-weight:bold;' ";
								}
								if (attempting) {
									op = op + " onclick='getCheckedValue(this)'";
								}
							}
							op = op + ">" + options3JSONArray.getString(j) + "&nbsp;</span>";
							fullQues = fullQues + op;

						}
						// vartemp starts as the saved choice so the first click can clear its
						// highlight; clicking the highlighted span again clears it and reports u,
						// as in the radio script.
						fullQues = fullQues + "</p>"
								+ "<script type=\"text/javascript\" charset=\"utf-8\">"
								+ "var tempVar, vartemp=\"u\";"
								+ "var flag = false;";

						if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
							fullQues = fullQues + "vartemp='" + selectedOption[ansCounter] + "';";
						}

						fullQues = fullQues
								+ "function getCheckedValue(spanobj){"
								+ "if(tempVar==spanobj.id && flag==false){"
								+ "spanobj.style.color='#000000';"
								+ "spanobj.style.fontWeight='normal';"
								+ "spanobj.style.background='#ffffff';"
								+ "flag = true;"
								+ "setSelectedOption(\"u\");"
								+ "}"
								+ "else"
								+ "{"
								+ "if(vartemp!=\"u\" && vartemp!=null)"
								+ "{"
								+ "document.getElementById(vartemp).style.color='#000000';"
								+ "document.getElementById(vartemp).style.fontWeight='normal';"
								+ "document.getElementById(vartemp).style.background='#ffffff';"
								+ "}"
								+ "spanobj.style.color='#ffffff';"
								+ "spanobj.style.fontWeight='bold';"
								+ "spanobj.style.background='#427929';"
								+ "flag = false;"
								+ "vartemp=spanobj.id;"
								+ "setSelectedOption(spanobj.id);"
								+ "}"
								+ "tempVar=spanobj.id;"
								+ "}"
								+ "function showAndroidToast(toast) {"
								+ "Android_Normal_Test.showToast(toast);}"
								+ "function setSelectedOption(string){"
								+ "Android_Normal_Test.setSelectedOption(string);}"
								+ "</script>";
						break;
					default:
						break;
				}
			}

			// Clears the floats of the fill-in-blank columns before the page ends.
			fullQues = fullQues + "<div style='clear:both'>&nbsp;</div>";


			// Review status: correct when the answer equals the decoded radio number or the answer
			// text, incorrect when answered but different, unattempted when u.
			if (!attempting) {
				reviewHeader = "";
				if (selectedOption[ansCounter].equalsIgnoreCase(String.valueOf(radioChkOpt))
						|| selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter])) {
					ans_status.setText(R.string.correct);
					ans_status.setTextColor(Color.parseColor("#3d8822"));
					ans_status.setVisibility(View.VISIBLE);
				} else if (!selectedOption[ansCounter].equalsIgnoreCase(ansArray[ansCounter]) && !selectedOption[ansCounter].equalsIgnoreCase("u")) {
					ans_status.setText(R.string.inCorrect);
					ans_status.setTextColor(Color.parseColor("#ff0000"));
					ans_status.setVisibility(View.VISIBLE);
				} else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
					ans_status.setTextColor(Color.parseColor("#e16100"));
					ans_status.setText(R.string.unattemptted);
					ans_status.setVisibility(View.VISIBLE);
				}
			}

			if (!attempting) {
				CommonUtilities._Log(CommonUtilities.logs.e, "TVF", "Questoin by question Analysis");
				// Review pages end with the correct answer text and the solution, both
				// path-rewritten.
				JSONObject expQues = queObj.getJSONObject("explanation");
				CommonUtilities._Log(CommonUtilities.logs.e, "TVF exp ", String.valueOf(expQues));
				String explanation = " <p> " + "Correct Answer: " + replaceChars(expQues.getString("ans_text")) + " </p> "
						+ " <p> " + "Solution: " + replaceChars(expQues.getString("ans_explanation")) + "</p> ";
				CommonUtilities._Log(CommonUtilities.logs.e, "html", "html= " + explanation);
				completeQues = reviewHeader + fullQues + explanation;
			} else
				completeQues = fullQues;
			// Rewrites escapes and image sources in the whole page so images load from the local
			// unzipped folder.
			completeQues = replaceChars(completeQues);

			passageWV.loadDataWithBaseURL("", completeQues
					+ "<br/>", "text/html", null, "");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String replaceChars(String replace) {
		String str = replace;
		str = str.replace("\\\"", "\"");
		str = str.replace("\\'", "'");
		str = str.replace("\\'", "'");
		str = str.replace("/onlinetest/onlinetest", "/onlinetest");
		str = str.replace("/onlinetest/../..", "/onlinetest");
		str = str.replace("src=/", "src=file://" + CommonUtilities.externalPath(requireActivity()));
		str = str.replace("src=http://www.examsite.example/", "src=file://" + CommonUtilities.externalPath(requireActivity()));
		str = str.replace("src=/", "src=file://" + CommonUtilities.externalPath(getActivity()));
		str = str.replace("src=\"/", "src=\"file://" + CommonUtilities.externalPath(getActivity()));

		return str;

	}


	/**
	 * Shows the passage, path-rewritten, in a zoomable WebView inside a dialog titled with the
	 * question's display number; Close only dismisses it.
	 */
	public void passageDialog(String passageString) {
		passageString = replaceChars(passageString);

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setCancelable(true);
		wv = new WebView(getActivity());
		wv.getSettings().setBuiltInZoomControls(true);
		adb.setView(wv);
		wv.loadDataWithBaseURL("", passageString
				+ "<br/>", "text/html", null, "");
		adb.setPositiveButton("Close", (dialog, which) -> {

		});


		AlertDialog ad = adb.create();
		ad.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
		ad.show();
	}

	/**
	 * Correct option number for the question on screen, or 0 when the answer is u; e.g. 3 gives 3.
	 */
	public int correctRadioOption() {
		CommonUtilities._Log(CommonUtilities.logs.e, "correctradio", "ans= " + ansCounter + " selected option= " + ansArray[ansCounter]);
		int x = 0;
		if (ansCounter >= 0) {
			if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
				CommonUtilities._Log(CommonUtilities.logs.e, "correctradio", "ans= " + ansCounter + " selected option= " + ansArray[ansCounter]);
				x = Integer.parseInt(ansArray[ansCounter]);
			}

			CommonUtilities._Log(CommonUtilities.logs.e, "x", "x= " + x + " anscounter= " + ansCounter);
		}
		return x;

	}

	/**
	 * The user's chosen option number, or 0 when unanswered, compared with option indexes 1..n.
	 */
	public int checkRadio() {
		int x = 0;
		if (ansCounter >= 0) {
			if (!selectedOption[ansCounter].equalsIgnoreCase("u"))
				x = Integer.parseInt(selectedOption[ansCounter]);

		}
		return x;
	}

	public int[] correctCheckOption() {
		// Turns the correct answer into its digits: ^ is removed, the text parsed and split by
		// repeated % 10 from the right, e.g. 1^3 becomes 13 and then [1, 3]; u gives [0]. Each
		// option therefore has to be a single digit.
		int z = 0, r;
		if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
			z = Integer.parseInt(ansArray[ansCounter].replace("^", ""));
		}
		String value = String.valueOf(z);
		int l = value.length();
		int[] a = new int[l];
		int k = z, start = value.length();
		for (int i = start - 1; i >= 0; i--) {

			r = k % 10;
			k = k / 10;
			a[i] = r;
		}
		return a;
	}

	// to get selected check option
	public int[] checkCheck() {
		// Same digit split for the user's answer, e.g. 24 gives [2, 4] and u gives [0].
		int z = 0, r;
		if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
			z = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
		}
		String value = String.valueOf(z);
		int l = value.length();
		int[] a = new int[l];
		int k = z, start = value.length();
		for (int i = start - 1; i >= 0; i--) {

			r = k % 10;
			k = k / 10;
			a[i] = r;
		}
		return a;
	}

	/**
	 * Splits the user's fill-in-blank answer on ^ into per-blank choices, e.g. 2^1 gives [2, 1].
	 */
	public int[] cCheck() {
		String z = selectedOption[ansCounter];
		String[] a1 = z.split("\\^");
		int[] a2 = new int[a1.length];
		for (int i = 0; i < a2.length; i++) {
			a2[i] = Integer.parseInt(a1[i]);
		}
		return a2;
	}

	/**
	 * Same split for the correct answer; entry i is blank i's correct choice.
	 */
	public int[] cCheckOption() {
		String z = ansArray[ansCounter];
		String[] a1 = z.split("\\^");
		int[] a2 = new int[a1.length];
		for (int i = 0; i < a2.length; i++) {
			a2[i] = Integer.parseInt(a1[i]);
		}
		return a2;
	}

	/**
	 * Scores the attempt, stores it locally and opens the rating screen. A correct answer adds
	 * that question's correctMarks and sets resultant 1; an answered wrong one subtracts
	 * inCorrectMarks and sets 2; u adds nothing. With marks 2 and 0.5, three correct and one wrong
	 * give 6 - 0.5 = 5.5. Any exception, such as a null slot reaching the comparison, ends the
	 * method before anything is stored.
	 */
	public void result() {
		try {
			correct = 0;
			score = 0;
			attempted = 0;
			for (int i = 0; i < (totalQuestions); i++) {
				if (selectedOption[i] != null && !selectedOption[i]
						.equalsIgnoreCase("u"))
					attempted++;

				if (selectedOption[i].equalsIgnoreCase(ansArray[i]) && !ansArray[i].equalsIgnoreCase("u") && !selectedOption[i].equalsIgnoreCase("u")) {
					correct++;
					resultant[i] = 1;
					score = (float) (score + correctMarks[i]);
				} else if (!selectedOption[i].equalsIgnoreCase("u")) {
					if (!selectedOption[i]
							.equalsIgnoreCase(ansArray[i])) {
						resultant[i] = 2;
						score = (float) (score - inCorrectMarks[i]);
					}
				}
			}


			// The time shown at submission is kept and the countdown stopped.
			if (timeRecorder != null) {
				savedTime = setTime;
				timeRecorder.cancel();
			}
			String ttakenId;
			String detailed_analysis_flag = "N";
			// ttakenId and totals depend on the source: answers plus no_entry_in_database take
			// totals, score, attempt id and stamptime from the intent with DTflag Y; answers
			// without it use attempt id 0; no answers take the attempt id from the intent.
			if (!testattempted.equalsIgnoreCase("")) {
				no_db = requireActivity().getIntent().getExtras().getBoolean(
						"no_entry_in_database");
				if (no_db) {
					totalscore = (int) getActivity().getIntent().getExtras().getDouble("tot_score");
					score = (float) getActivity().getIntent().getExtras().getDouble("score");
					detailed_analysis_flag = "Y";
					ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
					stamptime = getActivity().getIntent().getExtras().getString("stamptime");

				} else ttakenId = "0";
			} else {
				ttakenId = requireActivity().getIntent().getExtras().getString("ttakenId");
			}
			// test_info gets one row per test and user; an existing row is left as it is.
			if ((dbhelper.getFullCount("test_info", "test_id like '"
					+ testId + "' AND user_id = '" + user_id + "'")) <= 0) {
				ContentValues testInfo = new ContentValues();

				testInfo.put("user_id", user_id);
				testInfo.put("testxmlid", 6574);
				testInfo.put("test_id", testId);
				testInfo.put("test_name", testname);
				testInfo.put("totalsections", totalSections);
				testInfo.put("totalquestions", totalQuestions);
				testInfo.put("totalscore", totalscore);
				testInfo.put("attempted", attempted);
				testInfo.put("correct", correct);
				testInfo.put("score", score);
				testInfo.put("test_type", 1);
				testInfo.put("stamptime", stamptime);
				testInfo.put("test_attempted", "Y");
				testInfo.put("ttakenId", ttakenId);
				testInfo.put("DTflag", detailed_analysis_flag);
				dbhelper.insertContentVals("test_info", testInfo);

			}


			// Insert test answers in test_details
			int is_DT_available = dbhelper.getFullCount("test_details", "test_id like '"
					+ testId + "' AND user_id = '" + user_id + "'");
			// test_details rows are written only if none exist yet, one per question with section,
			// type, ids, both answers, outcome and time.
			if (is_DT_available <= 0) {
				for (int i = 0; i < totalQuestions; i++) {
					int answeredResult = resultant[i];
					String question_type = questionType[i];
					String question_id = questionId[i];
					String option = selectedOption[i];
					int sectionId = sectionIdArr[i];
					int timePerQuestion = this.timePerQuestion[i];
					String correctAnswer = ansArray[i];
					dbhelper.insertTestDetails(user_id, testId, sectionId, question_type, question_id, option, correctAnswer, answeredResult, timePerQuestion);
				}
			}
			// Every test_details row of this test and user is then marked with DTflag Y.
			ContentValues contentValues = new ContentValues();
			contentValues.put("DTflag", "Y");
			dbhelper.updateDTFlag("test_details", contentValues, "test_id = '" + testId + "' AND user_id = '" + user_id + "'", null);

			if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
				CommonUtilities._Log(CommonUtilities.logs.e, "netconnected", "moving to upload");
			}
			// The current activity is finished before the rating screen starts; sectional analysis
			// is offered only for more than one section.
			getActivity().finish();
			Intent intent = new Intent(getActivity(),
					RateTest.class);
			CommonUtilities._Log(CommonUtilities.logs.e, "totalsections", "total= " + totalSections);
			intent.putExtra("show_sectional_analysis", totalSections > 1);
			intent.putExtra("test_id", testId);
			intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("test_name", testname);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MMM-dd,yyyy", java.util.Locale.getDefault());
			Date date = new Date();
			intent.putExtra("date", sdf.format(date));
			startActivity(intent);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills ansArray in global question order by Base64-decoding each question's answer field as
	 * UTF-8; k runs across sections like ansCounter. Below API 19 nothing is decoded and the slots
	 * get the empty string.
	 */
	public void saveAnswers() {
		byte[] byteArray;
		String answerString = "";
		try {

			for (int i = 0, k = 0; i < sectionArr.length(); i++) {
				JSONArray questionArray = sectionArr.getJSONObject(i).getJSONArray("question_array");

				for (int j = 0; j < questionArray.length(); j++, k++) {
					try {
						byteArray = Base64.decode(questionArray.getJSONObject(j).getString("answer"), Base64.DEFAULT);
						//only works on build above kitkat
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							answerString = new String(byteArray, StandardCharsets.UTF_8);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ansArray[k] = answerString;
					CommonUtilities._Log(CommonUtilities.logs.e, "ansArr", "arr= " + ansArray[k] + " quesid= " + questionArray.getJSONObject(j).getString("question_id"));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	AlertDialog timeCheck;


	/**
	 * Builds a non-cancelable yes/no confirmation worded for review, for submission or for leaving
	 * a writing task; yes scores with result, or for a writing task just closes the activity. The
	 * dialog is shown only while attempting.
	 */
	public void finishInBetween() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view1 = inflater.inflate(R.layout.dialog_view, null);
		View dialogTitle = view1.findViewById(R.id.dialog_view_title);
		titleText = (TextView) dialogTitle.findViewById(R.id.title);
		CustomTextviews cross_icon = (CustomTextviews) dialogTitle.findViewById(R.id.cross_icon);
		TextView message = (TextView) view1.findViewById(R.id.dialog_message);
		Button posBtn = (Button) view1.findViewById(R.id.dialog_pos_btn);
		Button negBtn = (Button) view1.findViewById(R.id.dialog_neg_btn);
		dialogTitle.setVisibility(View.GONE);
		negBtn.setText(R.string.no);

		if (!analyticWriting) {
			if (!attempting) {
				message.setText(R.string.end_Review);
			} else {
				message.setText(R.string.submit_Test);
			}
		} else {
			message.setText(R.string.wantToExit);
		}
		posBtn.setText(R.string.message_yes);

		builder.setView(view1);
		finishAlert = builder.create();
		finishAlert.setCancelable(false);
		finishAlert.setCanceledOnTouchOutside(false);
		posBtn.setOnClickListener(v -> {
			finishAlert.dismiss();
			if (!analyticWriting)
				result();
			else {
				requireActivity().finish();
			}
			analyticWriting = false;
		});
		negBtn.setOnClickListener(v -> finishAlert.dismiss());
		cross_icon.setOnClickListener(v -> finishAlert.dismiss());
		if (attempting)
			finishAlert.show();

	}

	/**
	 * Fills sectionIdArr with each section's own section_no for all its questions, in global
	 * order.
	 */
	protected void sectionId() {
		int i = 0;
		for (int sections = 0; sections < totalSections; sections++) {
			questionInSection(sections);
			for (int j = 0; j < totalQuestionsInSection; j++) {
				sectionIdArr[i] = section_no;
				i++;
			}
		}
	}

	String[] questionType;

	// Loads the details of the given section
	protected void questionInSection(int visit) {
		// Loads section visit into the shared fields that navigation, counting and rendering read:
		// name, time, number, marks, question count and question array. An index outside
		// sectionArr throws and is caught, so the fields keep the previous section's values.
		try {
			JSONObject sectionObj = sectionArr.getJSONObject(visit);
			if (visit >= totalSections)
				return;
			sectionName = sectionObj.getString("name");
			testtime = sectionObj.getLong("time_sec");
			section_no = sectionObj.getInt("section_no");
			cmark = sectionObj.getDouble("correct");
			icmark = sectionObj.getDouble("incorrect");
			// time is the section time in display form.
			time = CommonUtilities.timeCalculate(testtime * 1000);

			totalQuestionsInSection = sectionObj.getInt("questions");
			sectionQuesArr = sectionObj.getJSONArray("question_array");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts one resume_test row per question with its answer, time spent and the seconds left,
	 * only while attempting with saving on; it runs once per tick, so each tick queries the table
	 * once per question.
	 */
	public void saveScore() {
		try {
			if (saveToResume && attempting) {
				ContentValues contentValues = new ContentValues();

				for (int i = 0; i < totalQuestions; i++) {
					if (dbhelper.getFullCount("resume_test", "test_id like '" + testId
							+ "' and question_id like '" + questionId[i]
							+ "' AND user_id = '" + user_id + "'") > 0) {

						contentValues.put("answer_given", selectedOption[i]);
						contentValues.put("time", timePerQuestion[i]);
						contentValues.put("time_left", "" + timeLeftStore);
						dbhelper.updateRecords("resume_test",
								contentValues, "test_id like '"
										+ testId + "' and question_id like '"
										+ questionId[i] + "'" + " AND user_id = '" + user_id + "'", null);
					} else {
						contentValues.put("user_id", user_id);
						contentValues.put("test_id", testId);
						contentValues.put("question_id", questionId[i]);
						contentValues.put("answer_given", selectedOption[i]);
						contentValues.put("time", timePerQuestion[i]);
						contentValues.put("time_left", "" + timeLeftStore);
						dbhelper.insertContentVals("resume_test",
								contentValues);
					}

				}

			}
		} catch (Exception eo) {
			eo.printStackTrace();
		}
	}


	/**
	 * Handles all three replies of the chain: LOAD_TEST stores the test JSON and asks for answers,
	 * TEST_ATTEMPTED checks access and language and asks for the image archive link,
	 * GET_FILE_DOWNLOADLINK starts the download and calls functionality. It returns when the
	 * fragment is no longer attached, since every branch touches views or the activity.
	 */
	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
		if (getActivity() == null)
			return;
		if (isDetached())
			return;
		if (isAdded()) {
			switch (serviceType) {

				case LOAD_TEST:
					CommonUtilities._Log(CommonUtilities.logs.e, "load test", "load test.....= ");
					// An empty body means the request failed; the dialog closes the activity.
					if (response.isEmpty()) {
						CommonUtilities.showDialog(context, "Error", "An error occurred! Please try again.", v -> {
							CommonUtilities.dialog.dismiss();
							getActivity().finish();
						}, 1, 0);
					} else {
						try {
							JSONObject main = new JSONObject(response);
							CommonUtilities._Log(CommonUtilities.logs.e, "testid", "id= " + bundle.getString("test_id") + " ttaken= " + bundle.getString("ttakenId"));
							CommonUtilities._Log(CommonUtilities.logs.e, "id", "id= " + SharedPrefManager.getPrefVal(context, "user_id"));
							String timeAllocatedString = CommonUtilities.convertTime(main.getLong("total_time_in_sec") + "");
							String testNameString = main.getString("test_name");
							totalQuestions = Integer.parseInt(main.getString("totalquestions"));

							CommonUtilities._Log(CommonUtilities.logs.e, "val", "tinfo= " + bundle.getInt("isMock") + " lang= " + bundle.getInt("lang") + " testname= " + testNameString + " ques= " + totalQuestions + " time total = " + timeAllocatedString);

							// The full response is stored as the test JSON that functionality
							// reads back by test id and user id.
							dbhelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), bundle.getString("main_cat_id"), testId, response,
									bundle.getInt("isMock"), bundle.getInt("lang"), testNameString, totalQuestions, timeAllocatedString, main.getLong("total_time_in_sec"), 1, 1);
							params = new FormBody.Builder();
							params.add("ttakenid", bundle.getString("ttakenId"));
							params.add("question_wise", "analysis");
							params.add("sol_required", "1");
							if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
								attemptedtest = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
										params, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this);
								CommonUtilities._Log(CommonUtilities.logs.e, "get image link", "hit.....");
								parent.setVisibility(View.GONE);
								subscribed.setVisibility(View.GONE);
								no_network.setVisibility(View.GONE);
								CommonUtilities.showLoading(context, null, false);
								attemptedtest.execute();
							} else {
								subscribed.setVisibility(View.GONE);
								parent.setVisibility(View.GONE);
								no_network.setVisibility(View.VISIBLE);
							}
							CommonUtilities._Log(CommonUtilities.logs.e, "no db true", "exit");
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtilities.sendErrorReport(getActivity(), serviceType, params, response, e);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case GET_FILE_DOWNLOADLINK:
					CommonUtilities._Log(CommonUtilities.logs.e, "filepath", "filepath= " + response);
					if (response.isEmpty()) {
						parent.setVisibility(View.VISIBLE);
						CommonUtilities.hideLoading();
						CommonUtilities.showLoading(context, null, true);
						CommonUtilities.showDialog(context, "Error", "An error occurred! Please try again.", v -> {
							CommonUtilities.dialog.dismiss();
							getActivity().finish();
						}, 1, 0);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// success 0 shows the server message unless it says there are no
							// images; otherwise the archive link is kept and the download starts.
							// In both cases functionality runs at once, without waiting for the
							// images.
							if (jsonObject.getInt("success") == 0) {
								if (!jsonObject.getString("message").contains("No images"))
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
										CommonUtilities.showDialog(context, "", Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString(), 1, 0);
									else
										CommonUtilities.showDialog(context, "", Html.fromHtml(jsonObject.getString("message")).toString(), 1, 0);

							} else {
								zipfile = jsonObject.getString("link");
								new downloadimagesfile().execute();
							}
							functionality();
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtilities.sendErrorReport(getActivity(), serviceType, params, response, e);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Content is shown and the loader hidden whatever the outcome.
							parent.setVisibility(View.VISIBLE);
							CommonUtilities.hideLoading();
						}
					}
					break;
				case TEST_ATTEMPTED:
					parent.setVisibility(View.VISIBLE);
					CommonUtilities.hideLoading();
					if (response.isEmpty()) {
						CommonUtilities.showDialog(context, "Error", "An error occurred! Please try again.", v -> {
							CommonUtilities.dialog.dismiss();
							getActivity().finish();
						}, 1, 0);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// success 0 is an error, 2 shows the server message in the subscribe
							// panel without its button, and any other value goes on to check
							// user_subscribed.
							if (jsonObject.getInt("success") == 0) {
								CommonUtilities.showDialog(context, "Error", "An error occurred! Please try again.",
										v -> {
											CommonUtilities.dialog.dismiss();
											getActivity().finish();
										}, 1, 0);
							} else if (jsonObject.getInt("success") == 2) {
								CommonUtilities.hideLoading();
								subscribed.setVisibility(View.VISIBLE);
								parent.setVisibility(View.GONE);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
									subscribe_txt_msg
											.setText(Html.fromHtml(
													jsonObject
															.getString("message"),
													Html.FROM_HTML_MODE_LEGACY));
								else
									subscribe_txt_msg
											.setText(Html.fromHtml(jsonObject
													.getString("message")));
								subscribe_btn.setVisibility(View.GONE);
							} else {
								// Not subscribed: the panel shows the message and its button opens
								// the packs screen for this category.
								if (jsonObject.getInt("user_subscribed") == 0) {
									CommonUtilities.hideLoading();
									subscribed.setVisibility(View.VISIBLE);
									parent.setVisibility(View.GONE);
									subscribe_txt_msg.setText(jsonObject.getString("message"));
									subscribe_btn.setOnClickListener(v -> {
										Intent intent = new Intent(getActivity(), PacksActivityNew.class);
										intent.putExtra("category_id", requireArguments().getString("main_cat_id"));
										intent.putExtra("category_name", requireArguments().getString("main_cat_name"));
										getActivity().startActivity(intent);
									});
								} else {
									int lang_id = jsonObject.getInt("lang_id");
									// Language option 2 shows the toggle, starting on the
									// translated text unless the attempt's lang_id is 1.
									if (requireArguments().getInt("lang") == 2) {
										switchLanguage.setVisibility(View.VISIBLE);
										languageFlag = lang_id != 1;
										switchLanguage.setChecked(languageFlag);
									} else {
										switchLanguage.setVisibility(View.GONE);
									}
									CommonUtilities._Log(CommonUtilities.logs.e, "langugae", "lang= " + getArguments().getInt("lang") + " language= " + languageFlag);
									// Stored so functionality restores answers from this response.
									testattempted = response;
									subscribed.setVisibility(View.GONE);
									// Checking for file downloading data
									params = new FormBody.Builder();
									params.add("lang_id", "2");
									params.add("test_id", bundle.getString("test_id"));
									if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
										imagepathfile = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images",
												params, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, this);
										parent.setVisibility(View.GONE);
										no_network.setVisibility(View.GONE);
										subscribed.setVisibility(View.GONE);
										CommonUtilities.showLoading(context, null, false);
										imagepathfile.execute();
									} else {
										parent.setVisibility(View.GONE);
										subscribed.setVisibility(View.GONE);
										no_network.setVisibility(View.VISIBLE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonUtilities.sendErrorReport(getActivity(), serviceType, params, response, e);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/* function for zip of images */
	class downloadimagesfile extends AsyncTask<String, Integer, String> {

		/**
		 * Downloads the image archive in the background and unzips it into the external folder
		 * when done; onPreExecute only configures the progress dialog created in onAttach.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("Caching images");
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				// Writing needs storage mounted read-write; otherwise error is set and nothing is
				// fetched.
				externalStorageCheck();
				if (mExternalStorageAvailable && mExternalStorageWriteable) {

					int count;
					URL url = new URL(zipfile);
					// Content length comes from a separate connection and is used only for the
					// progress percentage.
					int lenghtOfFile = url.openConnection().getContentLength();
					InputStream input = new BufferedInputStream(url.openStream());
					try {

					// The file name is the last path segment of the link; for a .zip name, zipfile
					// and imagespath are replaced by it, so onPostExecute finds the file at path
					// plus the name.
					String[] link = zipfile.split("/");
					String actualFileName = link[link.length - 1];

					if (actualFileName.contains(".zip")) {
						imagespath = zipfile = actualFileName;
					}
					OutputStream output;
					File folder = new File(path);
					boolean success = true;
					if (!folder.exists()) {
						success = folder.mkdirs();
					}
					if (success) {
						output = new FileOutputStream(
								path + actualFileName);
						try {
						byte data[] = new byte[4096];
						long total = 0;

						// Copies in 4096-byte chunks and publishes the percent done, e.g. 2048 of
						// 8192 bytes gives 25.
						while ((count = input.read(data)) != -1) {
							total += count;
							// publishing the progress....
							publishProgress((int) (total * 100 / lenghtOfFile));

							// writing data to file
							output.write(data, 0, count);
						}

						//close streams
						output.flush();
						output.close();
						input.close();
						} finally {
							output.close();
						}

					} else {
						CommonUtilities.showDialog(getActivity(), "File not found", "An error occurred! Please try again.");
					}
					} finally {
						input.close();
					}
					// A JSON message marks completion; failures return an empty string with error
					// set.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("message", "success");
					return jsonObject.toString();
				} else {
					error = true;
				}
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// setting progress percentage
			pd.setProgress(progress[0]);
		}

		/**
		 * Dismisses the progress dialog and unzips path plus zipfile into path.
		 */
		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			pd.dismiss();
			String unzipLocation = path + zipfile;
			String Directorylocation = path;
			new Unzip(unzipLocation, Directorylocation).unzip();

		}

	}


	/**
	 * Sets both flags from the storage state: mounted gives both true, read-only gives only
	 * available, anything else both false.
	 */
	protected void externalStorageCheck() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}
}

/*
 * Lets a user pick exam categories page by page and ask the server for a generated test, either
 * quickly or with custom settings. Each ViewPager page is a FirstSectionFragment list parsed from
 * category JSON: nextScreen adds a deeper page, while removePage, removePageAdarsh and a backward
 * swipe remove later pages. Most state is static and shared by the outer fragment, the page
 * fragments and SectionsPagerAdapter. fragmentList, titles and title_ids give each page's
 * fragment, title and category id at the page's index, and cids and cnames hold the chosen
 * categories in parallel. Both generate flows end in downlink, which posts a form; getWebResponse
 * reads the reply and opens TestInfo or WebLink.
 */
package com.TalviMex.android.examprep.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.DialogListAdapter;
import com.TalviMex.android.examprep.adapters.ListAdapter;
import com.TalviMex.android.examprep.classes.TestGenMainCat;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnTestGeneratorListItemSelected;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CheckStateFragmentElements;
import com.TalviMex.android.examprep.model.Xml_Item_Data;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own page-change listener (registered in init), as the click listener for the
 * quick, customize and selected views (set in onCreateView), and as the result listener passed to
 * CallAddr in downlink.
 */
public class GenNewTest extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnWebServiceResult {

	/**
	 * Category id for page 0, where "0" means the top level. The SectionsPagerAdapter constructor
	 * reads it to build page 0, so it must be set before any adapter is created.
	 */
	public static String prefId;
	/**
	 * "catlist" is used when the arguments hold a mainCat key; wherever a title is built from it,
	 * that value is shown as "Main Categories".
	 */
	public static String prefName;
	/**
	 * selected shows the number of chosen categories, padded to two digits by removePage and
	 * removePageAdarsh, and opens the selected-categories dialog when tapped.
	 */
	public static TextView cusotmize_text, quick_text, selected;
	/**
	 * One shared instance: setCheckedValue stores this same object at every position, so each slot
	 * reflects the most recent setCheckedState call.
	 */
	public CheckStateFragmentElements mainCheckState;
	public String gentestname;
	/**
	 * Maps a screen name to saveCheckState; every key points at that same list.
	 */
	public HashMap<String, ArrayList<CheckStateFragmentElements>> hashList;
	public ArrayList<CheckStateFragmentElements> saveCheckState;
	public SectionsPagerAdapter mSectionsPagerAdapter;
	public PagerTitleStrip pager_title_strip;
	public Dialog customize_step_one, customize_step_two;
	/**
	 * Custom settings gathered by the two dialogs and posted by downlink. quescount holds one
	 * count per selected category, in the row order of the step-one list.
	 */
	public String quescount, test_time, markpq, negmarkpq;
	/**
	 * Selects the request action in downlink: false sends quick_generate, true sends
	 * customize_test with the extra settings.
	 */
	public boolean custom_gen = false;
	public final boolean readyDLoad;
	private String gen_testname;
	private EditText tname, time;
	/**
	 * Page position last reported to onPageScrolled; a lower incoming position means the user is
	 * swiping back.
	 */
	int currently_visible_page = 0;
	String currentTitle = "";
	/**
	 * Question total from step one; step two shows it in its header.
	 */
	int questions = 0;
	public static Activity activity;
	FrameLayout parent;
	RelativeLayout frame;
	RelativeLayout tutorial;
	Context context;
	/**
	 * Arguments last built by FirstSectionFragment.addPage. It stays null until a deeper page is
	 * added, and while it is null onPageScrolled prunes nothing.
	 */
	static Bundle args;
	public static FragmentManager fragManager;
	public static GenNewTest genNewTest;
	AlertDialog helpDialog;
	public static ViewPager mViewPager;
	/**
	 * Page fragment for each pager position, read directly by SectionsPagerAdapter.getItem and
	 * getCount.
	 */
	public static ArrayList<FirstSectionFragment> fragmentList;
	/**
	 * cids and cnames are parallel, so removals always take the same index from both. titles and
	 * title_ids are read by getPageTitle and getPageId at the page index.
	 */
	public static ArrayList<String> cids, cnames, titles, title_ids, screens;
	public static CheckBox cb;
	public static CustomTextviews navy_icon;
	/**
	 * The details object of the Jsonstring argument; a page built without a jarray argument lists
	 * its sub_categories.
	 */
	public static String jsonstring;
	public static TextView listText;
	private FormBody.Builder postParameters;
	Context mContext;
	String catId,userid;
	ProgressDialog pd;
	/**
	 * Set by the first response that opens a screen. Later responses only set the counter_flag
	 * preference to 1.
	 */
	private boolean ischallenge;
	private LinearLayout quick;
	private LinearLayout customize;
	TextView title_txt;
	CheckBox dont_show ;

	public GenNewTest() {
		this.ischallenge = false;
		readyDLoad = false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		mContext=this.context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gen_new_test, container, false);
		// Kept static so removeItem, a static method, has a context for setting the typeface.
		activity = (Activity) v.getContext();
		genNewTest = this;
		parent = (FrameLayout) v.findViewById(R.id.parent);
		frame = (RelativeLayout) v.findViewById(R.id.frame);
		tutorial = (RelativeLayout) v.findViewById(R.id.tutorial);

		// The tutorial overlay appears only the first time: the preference starts at 0, is set to
		// 1 here, and later visits hide the overlay until the help menu item toggles it.
		if (SharedPrefManager.getIntPrefVal(context, "show_tg_tutorial") == 0) {
			tutorial.setVisibility(View.VISIBLE);
			SharedPrefManager.setIntPrefVal(context, "show_tg_tutorial", 1);
		}else{
			tutorial.setVisibility(View.GONE);
		}
		tutorial.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch hides the overlay. Returning false leaves the event unconsumed.
				tutorial.setVisibility(View.GONE);
				return false;
			}
		});

		title_txt = (TextView)v.findViewById(R.id.title);
		pd=new ProgressDialog(context);

		JSONObject object = null;
		// Only a reply whose success is 1 replaces jsonstring. If the argument is missing, is not
		// JSON or has any other success value, the exception is printed and the earlier static
		// value stays in place for the root page.
		try {
			object = new JSONObject(
					this.requireArguments().getString("Jsonstring"));
			if (object.getInt("success") == 1) {
				jsonstring = object.getJSONObject("details").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A mainCat argument forces the top level. Otherwise the stored main category is used,
		// with "0" and "Main Categories" as defaults when the preferences are empty.
		if (getArguments() != null && getArguments().containsKey("mainCat")) {
			prefId = "0";
			prefName = "catlist";
		} else {
			prefId = SharedPrefManager.getPrefVal(context, "main_cat_id")
					.equals("") ? "0" : SharedPrefManager.getPrefVal(context,
					"main_cat_id");
			prefName = SharedPrefManager.getPrefVal(context, "main_cat_name")
					.equalsIgnoreCase("") ? "Main Categories"
					: SharedPrefManager.getPrefVal(context, "main_cat_name");

		}

		hashList = new HashMap<>();
		// init must run after prefId and prefName are set. It builds the pager adapter, whose
		// constructor adds page 0 from prefId, and it writes prefName as the first title.
		init(v);
		// These views are assigned inside init, so the listeners can only be attached after it
		// returns.
		quick.setOnClickListener(this);
		selected.setOnClickListener(this);
		customize.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables the options menu that onCreateOptionsMenu inflates.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		TCY.getmInstance().trackScreenView("Gen New Test");

		String temp_id;
		// An empty stored id is treated as "0", the same default onCreateView uses.
		if (SharedPrefManager.getPrefVal(context, "main_cat_id").equals("")) {
			temp_id="0";
		}else{
			temp_id=SharedPrefManager.getPrefVal(context, "main_cat_id");
		}
		CommonUtilities._Log(CommonUtilities.logs.e, "pref id", "pref_id= "+prefId+" temp= "+temp_id);
		// Rebuilds the pager only when the stored main category differs from the one the pages
		// were built for. For example, prefId "0" with an empty preference gives temp_id "0", so
		// nothing changes. initLists also clears cids and cnames, which drops earlier selections;
		// that is why the count badge is hidden.
		if (!temp_id.equalsIgnoreCase(prefId)) {
			prefId = temp_id;
			prefName = SharedPrefManager.getPrefVal(context, "main_cat_name")
					.equalsIgnoreCase("") ? "Main Categories" : SharedPrefManager.getPrefVal(context, "main_cat_name");
			initLists();
			titles.add(0, prefName.equals("catlist") ? "Main Categories" : prefName);
			title_ids.add(0, prefId);
			// The new adapter's constructor puts a fresh root fragment at index 0 of the
			// just-cleared fragmentList.
			mSectionsPagerAdapter = new SectionsPagerAdapter(context, fragManager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			selected.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces every shared static list with a new empty one, including the category selection in
	 * cids and cnames.
	 */
	private void initLists() {
		cids = new ArrayList<>();
		cnames = new ArrayList<>();
		titles = new ArrayList<>();
		screens = new ArrayList<>();
		title_ids = new ArrayList<>();
		fragmentList = new ArrayList<>();
	}

	public void onClick(View v) {

		int id = v.getId();
		// Quick, customize and show-selected all need at least one chosen category in cnames;
		// otherwise a dialog asks for one.
		if (id == R.id.customGen) {
			if (cnames.size() == 0) {
				CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
			} else {
				newCustomize("Customize Test", false);
			}
		} else if (id == R.id.quickGen) {
			if (cnames.size() == 0) {
				CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
			} else {
				// Quick generation skips both dialogs. It stores a dated name in gentestname,
				// which downlink does not send, and the quick request carries only the user and
				// category ids.
				String formatted_date = DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
				custom_gen = false;
				gentestname = "Test_" + formatted_date;
				loginDialog(false);
			}
		} else if (id == R.id.showselected) {
			if (cnames.size() == 0) {
				CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
			} else {
				// Reuses the step-one dialog with show_selected true, which hides the Next button
				// so the list can only be closed.
				newCustomize("Selected Categories", true);
			}
		} else if (id == R.id.cross_icon) {
			if (helpDialog != null) {
				helpDialog.dismiss();
			}
		} else if (id == R.id.gotIt) {
			if (helpDialog != null) {
				helpDialog.dismiss();
			}
			// Saves do_not_show only when the box is ticked. Unticking never writes false back.
			if (dont_show.isChecked()) {
				SharedPrefManager.setBooleanPrefVal(context, "do_not_show", true);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_help, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation goes back; home closes this activity and brings Dashboard to the front
		// with CLEAR_TOP; help toggles the tutorial overlay. Every case still returns the
		// superclass result.
		if (item.getItemId() == android.R.id.home) {
			requireActivity().onBackPressed();
		}else if (item.getItemId() == R.id.action_home) {
			requireActivity().finish();
			Intent i = new Intent(context, Dashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else if (item.getItemId() == R.id.action_help) {
			if (tutorial.isShown()) {
				tutorial.setVisibility(View.GONE);
			} else {
				tutorial.setVisibility(View.VISIBLE);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * add inserts at i and shifts later names up. When add throws, the catch replaces entry i with
	 * set instead.
	 */
	public static void setScreen(int i, String screenname) {
		try {
			GenNewTest.screens.add(i, screenname);
		} catch (Exception e) {
			e.printStackTrace();
			GenNewTest.screens.set(i, screenname);
		}
	}

	@SuppressWarnings({ "deprecation", "ResourceAsColor" })
	public void init(View v) {
		initLists();
		selected = (TextView) v.findViewById(R.id.showselected);
		CommonUtilities.setTypeface(this.context, selected, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.BEBAS, 0);
		customize = (LinearLayout) v.findViewById(R.id.customGen);
		quick = (LinearLayout) v.findViewById(R.id.quickGen);
		mainCheckState = new CheckStateFragmentElements();
		saveCheckState = new ArrayList<>();
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		// The child fragment manager makes the page fragments children of this fragment.
		fragManager = getChildFragmentManager();
        pager_title_strip = (PagerTitleStrip) v.findViewById(R.id.pager_title_strip);
		mSectionsPagerAdapter = new SectionsPagerAdapter(context, fragManager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Color value 0 is fully transparent, so the pager shows the layout behind it.
		mViewPager.setBackgroundColor(0);
		mViewPager.addOnPageChangeListener(this);
		cusotmize_text = (TextView) v.findViewById(R.id.customGen_text);
		CommonUtilities.setTypeface(this.context, cusotmize_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		quick_text = (TextView) v.findViewById(R.id.quickGen_text);
		CommonUtilities.setTypeface(this.context, quick_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		titles.add(0, prefName.equals("catlist") ? "Main Categories" : prefName);
		title_ids.add(0, prefId);
		/**hand pointer**/
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.hand);
		FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		int pager_height = pager_title_strip.getLayoutParams().height;
		lparam.setMargins(10, 100, 10, 10);
		CommonUtilities._Log(CommonUtilities.logs.e, "heights", "heights= "+pager_height+" , "+ TestGenMainCat.toolbar.getLayoutParams().height+" , "+title_txt.getLayoutParams().height);
		iv.setLayoutParams(lparam);

		this.setHasOptionsMenu(true);

	}

	/**
	 * Joins cids with commas in selection order: ["12", "7"] gives "12,7", and an empty list gives
	 * "". The i == 1 branch writes the first id without a leading comma.
	 */
	public String catlist() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= GenNewTest.cids.size(); i++) {
			if (i == 1) {
				sb.append(GenNewTest.cids.get(0));
			}
			else {
				sb.append(",");
				sb.append(GenNewTest.cids.get(i - 1));
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a fresh dialog from the current cnames on every call, so the count rows always match
	 * the selection at that moment.
	 */
	private void newCustomize(String title, boolean show_selected) {
		customize_step_one = this.cust_one_dialog(title, show_selected);

		if (!customize_step_one.isShowing()) {
			customize_step_one.show();
		}
	}

	@SuppressWarnings("deprecation")
	private Dialog cust_one_dialog(String title, final boolean show_selected) {
		final Dialog custom_dialog = new Dialog(context);
		View cs_view = LayoutInflater.from(context).inflate(R.layout.customizestep1, null);
		final LinearLayout parent = (LinearLayout) cs_view.findViewById(R.id.parent);
		View step_one = cs_view.findViewById(R.id.customize_1_title);
		CustomTextviews closeIcon;
		CustomTextviews text_heading = (CustomTextviews) step_one.findViewById(R.id.dialog_title_text);
		ListView list = (ListView) cs_view.findViewById(R.id.selectedCats);
		closeIcon = (CustomTextviews) step_one.findViewById(R.id.cross_icon);
		closeIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
		text_heading.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,
				0);
		text_heading.setText(title);
		// The adapter is given cnames and this fragment; the Next handler reads the typed counts
		// back from its edt_txts array by row index.
		DialogListAdapter dadapter = new DialogListAdapter(context,
				cnames, show_selected, this);
		list.setAdapter(dadapter);
		Button nextstep = (Button) cs_view.findViewById(R.id.nextStep);
		CommonUtilities.setTypeface(context, nextstep, CommonUtilities.VIEW_TYPE.BUTTON,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		Button cancelstep = (Button) cs_view.findViewById(R.id.cancelStep);
		CommonUtilities.setTypeface(context, cancelstep, CommonUtilities.VIEW_TYPE.BUTTON,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		if (show_selected) {
			nextstep.setVisibility(View.GONE);
			cancelstep.setText(R.string.done);
		}
		// Must be requested before setContentView.
		custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches do not close the dialog, so it only ends through Next,
		// cancel or the close icon.
		custom_dialog.setCancelable(false);
		custom_dialog.setCanceledOnTouchOutside(false);

		custom_dialog.setContentView(cs_view);
		nextstep.setOnClickListener(v -> {

			CommonUtilities.hideKeyboard(getActivity());
			StringBuilder ques = new StringBuilder();
			questions = 0;
			// The counts are read from the adapter, which keeps one per category, so rows scrolled
			// out of the list count too. A blank field resets the sum to 0 and stops reading, which
			// leads to the "at least 10" message. Values are joined in row order: "5" and "5" give
			// quescount "5,5" and 10 questions.
			for (int f = 0; f < dadapter.getCount(); f++) {
				String value = dadapter.edt_txts[f] == null ? "" : dadapter.edt_txts[f].trim();
				if (value.equalsIgnoreCase("")) {
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					CommonUtilities.showSnack(parent, "Please provide all values.");
					questions = 0;
					break;
				} else if (f == 0) {
					ques.append(value);
					questions += Integer.parseInt(value);
				} else {
					ques.append(",");
					ques.append(value);
					questions += Integer.parseInt(value);

				}
			}
			// questions is 0 after a blank field or when every count is zero. Valid totals run
			// from 10 to 50 inclusive: 5 and 5 pass, 4 and 5 give 9 and fail, 30 and 25 give 55
			// and fail.
			if (questions == 0) {
				CommonUtilities.showSnack(parent, "Please sum up at least 10 questions for the test. ");
			} else if (questions <= 9) {
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				CommonUtilities.showSnack(parent, "Please sum up at least 10 questions for the test.");
			}
			else if (questions > 50) {
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				CommonUtilities.showSnack(parent, "50 questions can be generated at max.");
			} else {
				// Spaces left inside a trimmed value become commas before the result is stored in
				// quescount.
				StringBuilder sb = new StringBuilder(ques.toString().replace(" ", ","));
				String temp = sb.toString();
				if (temp.equals("")) {
					((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					CommonUtilities.showSnack(parent, "Please enter the number of questions.");
				} else {
					// quescount must be stored before step two opens, because the custom request
					// in downlink sends it as numques.
					quescount = sb.toString();
					custom_dialog.dismiss();
					step2customize();
				}
			}
		});
		cancelstep.setOnClickListener(view -> custom_dialog.dismiss());
		closeIcon.setOnClickListener(view -> custom_dialog.dismiss());
		return custom_dialog;
	}

	/**
	 * Second customize step: collects the test name, time, marks per question and negative
	 * marking, then starts the custom request. Its header uses the questions total left by step
	 * one.
	 */
	private void step2customize() {
		Pattern p;
		CustomTextviews closeIcon;
		// Allows only letters, digits, underscore, space and hyphen. The * also accepts an empty
		// name, which is later replaced by a dated default.
		p = Pattern.compile("^[a-zA-Z0-9_ -]*$");
		customize_step_two = new Dialog(this.context);
		View cs_view = LayoutInflater.from(context).inflate( R.layout.customizestep2, null);
		final LinearLayout parent = (LinearLayout) cs_view.findViewById(R.id.parent);
		View step_two = cs_view.findViewById(R.id.customize_2_title);
		CustomTextviews heading = (CustomTextviews) step_two.findViewById(R.id.dialog_title_text);
		closeIcon = (CustomTextviews) step_two.findViewById(R.id.cross_icon);
		heading.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
		closeIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
		tname = (EditText) cs_view.findViewById(R.id.testndia);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the test name at 30 characters as it is typed.
		FilterArray[0] = new InputFilter.LengthFilter(30);
		tname.setFilters(FilterArray);
		tname.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		Spinner marksper = (Spinner) cs_view.findViewById(R.id.marksperques);
		Spinner negmarks = (Spinner) cs_view.findViewById(R.id.negmarks);
		TextView showques = (TextView) cs_view.findViewById( R.id.showquesno);
		CommonUtilities.setTypeface(context, showques, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		time = (EditText) cs_view.findViewById(R.id.testtime);
		Button cancel = (Button) cs_view.findViewById(R.id.cancelb);
		CommonUtilities.setTypeface(context, cancel, CommonUtilities.VIEW_TYPE.BUTTON,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		Button generate = (Button) cs_view.findViewById(R.id.generateb);
		CommonUtilities.setTypeface(context, generate, CommonUtilities.VIEW_TYPE.BUTTON,
				CommonUtilities.TYPE_FACE.CALLIBRI, 0);
		heading.setText(R.string.testDetails);
		showques.setText(MessageFormat.format("No. of Questions {0}", questions));
		// Position 0 is a hint, not a value. The adapter disables it in the dropdown and draws it
		// in gray.
		final String[] array_spinner = new String[]{"Select Marks per Question", "1", "2", "3", "4"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, array_spinner) {
			@Override
			public boolean isEnabled(int position) {
				if (position == 0)
					return false;
				else
					return true;
			}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				TextView mTextView = (TextView) mView;
				if (position == 0) {
					mTextView.setTextColor(Color.GRAY);
				} else {
					mTextView.setTextColor(Color.BLACK);
				}
				return mView;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		marksper.setAdapter(adapter);
		marksper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// When the hint at position 0 is reported, for example as the spinner's initial
				// selection, or when nothing is selected, markpq falls back to "2".
				markpq = position == 0 ? "2" : array_spinner[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
				markpq = "2";
			}
		});
		String[] array_spinner1 = new String[]{"Select Negative Marks", "0%", "25%", "33%", "50%", "100%"};
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, array_spinner1) {
			@Override
			public boolean isEnabled(int position) {
				if (position == 0)
					return false;
				else
					return true;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View mView = super.getDropDownView(position, convertView, parent);
				TextView mTextView = (TextView) mView;
				if (position == 0)
					mTextView.setTextColor(Color.GRAY);
				else
					mTextView.setTextColor(Color.BLACK);
				return mView;
			}
		};
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		negmarks.setAdapter(adapter1);
		customize_step_two.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customize_step_two.setContentView(cs_view);
		customize_step_two.setCancelable(false);
		customize_step_two.setCanceledOnTouchOutside(false);
		negmarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
			{
				// Maps each position to a fraction: the hint and "0%" both send "0", "33%" sends
				// "0.33" and "100%" sends "1".
				String[] negmarkarray = {"0", "0", "0.25", "0.33", "0.5", "1"};
				negmarkpq = negmarkarray[position];
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				negmarkpq = "0";
			}
		});

		generate.setOnClickListener(view -> {

			CommonUtilities.hideKeyboard(getActivity());
			gen_testname = tname.getText().toString();
			test_time = time.getText().toString();
			// The whole name must match the pattern, so a name with a dot or an at sign is
			// rejected.
			Matcher m = p.matcher(gen_testname);
			if (!m.matches()) {
				CommonUtilities.showSnack(parent, "Please enter valid test name.");

			} else if (test_time.equals("")) {
				CommonUtilities.showSnack(parent, "Please enter test time.");
			}

			else if (test_time.equalsIgnoreCase("0") || test_time.equalsIgnoreCase("00") || test_time.equalsIgnoreCase("000") ) {
				// Only the literal zero strings "0", "00" and "000" are rejected here; any other
				// non-empty time goes through unchanged.
				CommonUtilities.showSnack(parent, "Please enter valid test time.");

			} else {
				// An empty but valid name gets the same Test_ plus month, day and time default
				// used by quick generation.
				if (gen_testname.equals("")) {
					String formatted_date = DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
					gen_testname = "Test_" + formatted_date;
				}
				// The flag is set before the dialog closes, and loginDialog(true) sets it again,
				// so downlink builds the customize_test request.
				custom_gen = true;
				customize_step_two.dismiss();
				loginDialog(true);
			}
		});
		cancel.setOnClickListener(v -> customize_step_two.dismiss());
		closeIcon.setOnClickListener(v -> customize_step_two.dismiss());
		customize_step_two.show();
	}

	/**
	 * Records which request to build, then starts generation only when the device is online. When
	 * offline, it shows the no-network notice on parent and sends nothing.
	 */
	private void loginDialog(boolean checkCustom) {
		this.custom_gen = checkCustom;
		if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

			this.checkStartService();

		} else {
			CommonUtilities.noNetwork(parent);
		}
	}

	private void checkStartService() {

		// userid comes from preferences on every call. catId is filled from main_cat_id only while
		// it is still empty.
		userid = SharedPrefManager.getPrefVal(context, "user_id");
		if(TextUtils.isEmpty(catId))
			catId = SharedPrefManager.getPrefVal(mContext, "main_cat_id");
		// Hides the picker and shows a loading indicator; getWebResponse reverses both when the
		// reply is handled.
		parent.setVisibility(View.GONE);
		CommonUtilities.showLoading(getContext(), null, false);
		// Gives gen_testname a dated default if step two left it empty. Only the custom request
		// sends it.
		if (TextUtils.isEmpty(gen_testname)) {
			String formatted_date = DateFormat.format("MMMM,dd hh:mm", new Date()).toString();
			gen_testname = "Test_" + formatted_date;
		}
		this.downlink();
	}

	/**
	 * Builds the form body and posts it to the test-generation script on the second domain.
	 * Connectivity is checked again because downlink also runs straight after checkStartService.
	 */
	protected void downlink() {

		if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
			try {
				String generate_test_url = CommonUtilities.getDomainTwoUrl(mContext);
				 String call_url = generate_test_url + "/app/utils/mobapp_tg.php";
				postParameters = new FormBody.Builder();
				// The quick request carries only the action, user id and comma-joined category
				// ids. The custom request adds name, marks, negative marks, per-category counts
				// and time.
				if (!custom_gen) {
					postParameters.add("action","quick_generate");
					postParameters.add("userid", "" + userid );
					postParameters.add("cids", catlist());
				}
				else {
					postParameters.add("action","customize_test");
					postParameters.add("userid", "" + userid );
					postParameters.add("cids", catlist());
					postParameters.add("testname", gen_testname);
					postParameters.add("mrkpq", markpq);
					postParameters.add("negmrk", negmarkpq);
					postParameters.add("numques", quescount);
					postParameters.add("testtime", test_time);

				}
				TestGenMainCat.service_hit = 3;
				// Both modes also send newApi and app_flag.
				postParameters.add("newApi", "1");
				postParameters.add("app_flag",String.valueOf(Constants.APP_FLAG));
				// This fragment is passed as the OnWebServiceResult listener, so its
				// getWebResponse method handles the reply for TEST_GEN_SERVICE.
				new CallAddr(mContext, call_url, postParameters, CommonUtilities.SERVICE_TYPE.TEST_GEN_SERVICE, this).execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			CommonUtilities.noNetwork(parent);
	}

	/**
	 * Records the checked flags of one position on the shared mainCheckState. It then stores that
	 * object in saveCheckState at the same position and maps screenName to the list.
	 */
	public void setCheckedValue(String screenName, int position, ArrayList<Boolean> checked) {

		mainCheckState.setCheckedState(position, checked);
		try {
			// add inserts at position and shifts later entries up. If that throws, set replaces
			// the entry instead. Both paths store the same mainCheckState object.
			saveCheckState.add(position, mainCheckState);

		} catch (Exception e) {
			saveCheckState.set(position, mainCheckState);
		}

		hashList.put(screenName, saveCheckState);

	}

	/**
	 * Looks up the list for the screen name, takes the entry at page, and asks it for that page's
	 * flags. Any failure, such as an unknown screen name or a missing entry, is caught and yields
	 * an empty list.
	 */
	public ArrayList<Boolean> getChecked(String screen_name, int page) {
		ArrayList<Boolean> checked_position = new ArrayList<>();
		try {
			ArrayList<CheckStateFragmentElements> temp = hashList.get(screen_name);
			CheckStateFragmentElements myClass = temp.get(page);
			checked_position = myClass.getCheckedState(page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checked_position;
	}

	/**
	 * Unchecks category id s on every page, last page first. Matching is case-insensitive against
	 * each item's id.
	 */
	public static void removeItem(String s) {

		PagerAdapter pagerAdapter = mViewPager.getAdapter();
		for (int i = pagerAdapter.getCount() - 1; i >= 0; i--) {
			FirstSectionFragment fragment = GenNewTest.fragmentList.get(i);
			int count1 = fragment.parent_list.getChildCount();
			int count = fragment.parent_list.getAdapter().getCount();
			ListAdapter customadapter1 = (ListAdapter) fragment.parent_list.getAdapter();

			// Clears the adapter's saved flag for every row, including rows scrolled off screen,
			// so a row drawn again later appears unchecked.
			for (int f = 0; f < count; f++) {
				if (customadapter1.tagData.get(f).getListItemId().equalsIgnoreCase(s)) {
					customadapter1.saveCheckBox[f] = false;
				}
			}

			// getChildAt only covers rows that currently have views, so visible check boxes are
			// unchecked here directly. The hidden saveId text holds each row's id.
			for (int j = 0; j < count1; j++) {
				View v = fragment.parent_list.getChildAt(j);
				CheckBox cb = (CheckBox) v.findViewById(R.id.listCheckBox);
				TextView cid = (TextView) v.findViewById(R.id.saveId);
				CommonUtilities.setTypeface(GenNewTest.activity, cid, CommonUtilities.VIEW_TYPE.TEXTVIEW,
						CommonUtilities.TYPE_FACE.CALLIBRI, 0);
				if (cid.getText().toString().equalsIgnoreCase(s)) {
					cb.setChecked(false);
				}
			}

		}
	}

	/**
	 * Creates a page fragment without a jarray argument, so it lists the root sub_categories from
	 * jsonstring. It replaces an existing fragment at pageNo, or appends one when pageNo equals
	 * the list size.
	 */
	public static void addPage(int pageNo, String screenName, String tag) {
		FirstSectionFragment fragment = new FirstSectionFragment();
		Bundle args = new Bundle();
		args.putString(FirstSectionFragment.ARG_FILE_NAME, screenName);
		args.putString(FirstSectionFragment.ARG_FILE_TAG, tag);
		args.putInt(FirstSectionFragment.ARG_SECTION_NUMBER, pageNo);
		fragment.setArguments(args);
		GenNewTest.setScreen(pageNo, screenName);
		try {
			GenNewTest.fragmentList.set(pageNo, fragment);

		} catch (IndexOutOfBoundsException e) {
			GenNewTest.fragmentList.add(pageNo, fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getWebResponse(String postData, CommonUtilities.SERVICE_TYPE service_type) {

		// Returns before touching any views when no context is set.
		if(mContext==null)
			return;
		parent.setVisibility(View.VISIBLE);
		CommonUtilities.hideLoading();

		JSONObject object;
		try {
			// An empty reply shows a retry snack and stops; the picker is already visible again.
			if(postData.isEmpty())
			{
				CommonUtilities.showSnack(parent,"An error occurred! Please try again.");
				return;
			}
			object = new JSONObject(postData);
			// A reply with a success field always goes to handleSuccess, even if it also has a
			// message.
			if(object.has("success"))
			{
				handleSuccess(object);
			}
			else if(object.has("message")){

					Log.e("Alex","message contain");
					String msg;
					// Html.fromHtml with a mode flag exists only from API 24; older devices use
					// the one-argument form.
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						msg = CommonUtilities.caseSmall(""+ Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
					} else {
						msg = CommonUtilities.caseSmall(""+Html.fromHtml(object.getString("message")));
					}
					// Matches the message, after CommonUtilities.caseSmall, against known phrases:
					// a generation error shows the server text, an invalid id shows a fixed
					// notice, and an expired package goes to packExpired.
					if (msg.contains("not permit generation") || msg.contains("error generating xml")) {

						CommonUtilities.showDialog(mContext, "", ""+Html.fromHtml(object.getString("message")));

					} else if (msg.contains("invalid testid")) {
						CommonUtilities.showDialog(mContext, "", "Invalid test code.");
					}
					else if(msg.contains("package is expired")) {
						CommonUtilities.packExpired(mContext);
					}
					else {
						// An already attempted message shows its dialog and then still falls
						// through to the handle routing below.
						if (msg.contains("already attempted"))
							CommonUtilities.showDialog(mContext, "Already Attempted", "You have already attempted this test.");
						if(!ischallenge)
						{
							ischallenge = true;
							// getInt throws when handle is missing; the JSONException handler
							// below then prints it and sends an error report.
							if (object.getInt("handle") == 0) {
								handleWebLink(object);
							} else {
								handleTestInfo(object);
							}
						} else {SharedPrefManager.setIntPrefVal(mContext, "counter_flag", 1);}
					}
				}
			}
		 catch (JSONException e) {
			e.printStackTrace();
			// The report includes the posted form parameters and the raw reply, so it can be
			// matched to the request that failed.
			CommonUtilities.sendErrorReport(context, service_type, postParameters, postData, e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the server message when success is 0 or below; optInt also gives 0 when the value is
	 * missing or not a number. A positive success opens a screen for the first response only.
	 */
	private void handleSuccess(JSONObject object) {
		Log.e("Alex","success ");
		if(object.optInt("success") <= 0) {
			Log.e("Alex","success= 0 ");
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				CommonUtilities._Log(CommonUtilities.logs.e, "traab", ""+object);
				CommonUtilities.showDialog(context, "", ""+Html.fromHtml(object.optString("message", ""), Html.FROM_HTML_MODE_LEGACY), 1, 0);
			} else{
				CommonUtilities._Log(CommonUtilities.logs.e, "traab", ""+object);
				CommonUtilities.showDialog(context, "", ""+Html.fromHtml(object.optString("message", "")), 1, 0);
			}
		} else {
			Log.e("Alex","success= 1 ");
			if(!ischallenge)
			{
				ischallenge = true;
				// optInt gives 0 when handle is missing, so such a reply opens WebLink rather than
				// TestInfo.
				if (object.optInt("handle") == 0) {
					handleWebLink(object);
				} else {
					handleTestInfo(object);
				}
			} else {
				SharedPrefManager.setIntPrefVal(mContext, "counter_flag", 1);
			}
		}
	}

	/**
	 * Opens WebLink with the analysis link, header flag and test name; missing values become an
	 * empty string or 0. If starting the activity throws, a dialog asks the user to sign in from a
	 * desktop instead.
	 */
	private void handleWebLink(JSONObject object) {
		try {
			Intent i = new Intent(context, WebLink.class);
			i.putExtra("link", object.optString("analysis_link", ""));
			i.putExtra("is_header", object.optInt("is_header"));
			i.putExtra("header_text", object.optString("test_name", ""));
			context.startActivity(i);
		} catch (Exception e) {
			CommonUtilities.showDialog(context,  "Information", "To attempt this test, Please sign in from your Desktop");
		}
	}

	/**
	 * Starts TestInfo with the new test id and mode flags and a Start button label, then finishes
	 * the host. The cast requires mContext to be an Activity.
	 */
	private void handleTestInfo(JSONObject object) {
		Intent intent = new Intent(mContext, TestInfo.class);
		intent.putExtra("test_id", object.optString("newtestid",""));
		intent.putExtra("isMock", object.optInt("isMock"));
		intent.putExtra("lang", object.optInt("lang"));
		intent.putExtra("btn", "Start");
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	public void onPageScrollStateChanged(int state) {
		CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "Page Scroll State Changed");
	}

	/**
	 * Prunes deeper pages as soon as a drag reports a lower position than the last one seen. For
	 * example, with currently_visible_page 3 and position 1, titles[2] is passed to
	 * removePageAdarsh on page 3's fragment, which drops pages 2 and later. Selections are kept.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "Page Scrolled: "+position + "   "+positionOffset + "    "+positionOffsetPixels);
		CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "Currently visible page: "+currently_visible_page);
		// Nothing is pruned before FirstSectionFragment.addPage has set args, but the position is
		// tracked once it has.
		if (GenNewTest.args != null) {
			if(GenNewTest.fragmentList.size() > currently_visible_page){
				if(currently_visible_page!=position){
					if(currently_visible_page>position){

						try {
							GenNewTest.fragmentList.get(currently_visible_page).removePageAdarsh(titles.get(position + 1), GenNewTest.args.getString(GenNewTest.FirstSectionFragment.ARG_FILE_TAG), (position + 1));
							mSectionsPagerAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							// Any failure during pruning is rethrown unchecked rather than logged.
							throw new RuntimeException(e);
						}

					}
				}
			}
			currently_visible_page=position;


		}
	}


	public void onPageSelected(int position) {
		CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "Page Selected");
    }

	/**
	 * One pager page: a ListView of categories with the outer fragment as the shared selection
	 * owner. Through the listener methods it adds deeper pages, removes later pages and clears
	 * selections.
	 */
	public static class FirstSectionFragment extends Fragment implements
			OnTestGeneratorListItemSelected {

		public static final String ARG_FILE_TAG = "tag_name";
		public static final String ARG_SECTION_NUMBER = "section_number";
		public static final String ARG_FILE_NAME = "file_name";

		public ArrayList<Xml_Item_Data> resultList = new ArrayList<Xml_Item_Data>();
		ListView parent_list;

		Drawable draw;
		int current_level;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The arguments come from one of the two addPage methods and always carry a section
			// number, which becomes this page's level.
			Bundle args = this.getArguments();
			this.resultList.clear();
			this.parent_list = new ListView(this.getActivity());
			draw = ContextCompat.getDrawable( this.requireActivity(), R.drawable.divider);
			this.current_level = args.getInt(FirstSectionFragment.ARG_SECTION_NUMBER);

			// A non-empty jarray means a deeper page built by nextScreen. Without one, the page
			// lists the root sub_categories from jsonstring.
			if (!TextUtils.isEmpty(args.getString("jarray"))) {
				try {
					JSONArray jsonarrnextlevel;
					JSONArray jarr = new JSONArray(args.getString("jarray"));
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						Xml_Item_Data searchItem = new Xml_Item_Data();
						searchItem.setListItemId(obj.getString("id"));
						searchItem.setListItemText(obj.getString("name"));
						jsonarrnextlevel = obj.getJSONArray("sub_categories");
						searchItem.setJsonarrnextlevel(jsonarrnextlevel);
						// Each item needs id, name and sub_categories. A missing key throws, the
						// adapter is never set, and the page is returned as an empty list.
						this.resultList.add(i, searchItem);
					}
					// The adapter is given the page level, this fragment as item listener and the
					// outer genNewTest for check-state storage.
					ListAdapter customadapter = new ListAdapter(this.getActivity(), "ss", this.resultList, this.current_level, this, genNewTest);
					this.parent_list.setAdapter(customadapter);
					this.parent_list.setDivider(draw);
					this.parent_list.setDividerHeight(1);
					this.parent_list.setDrawSelectorOnTop(true);
					this.parent_list.setPadding(10, 0, 10, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					JSONArray jsonarrnextlevel;
					JSONObject temp = new JSONObject(jsonstring);
					JSONArray jarr = temp.getJSONArray("sub_categories");

					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						Xml_Item_Data searchItem = new Xml_Item_Data();
						searchItem.setListItemId(obj.getString("id"));
						searchItem.setListItemText(obj.getString("name"));
						jsonarrnextlevel = obj.getJSONArray("sub_categories");
						searchItem.setJsonarrnextlevel(jsonarrnextlevel);
						this.resultList.add(i, searchItem);
					}
					ListAdapter customadapter = new ListAdapter(getActivity(), "ss", resultList, current_level, this, genNewTest);
					this.parent_list.setAdapter(customadapter);
					this.parent_list.setDivider(draw);
					this.parent_list.setDividerHeight(1);
					this.parent_list.setDrawSelectorOnTop(true);
					this.parent_list.setPadding(10, 0, 10, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this.parent_list;
		}


		@Override
		public void nextScreen(int pageNo, String screenName, String id,
				String tag, JSONArray ja) {
			if (GenNewTest.fragmentList.size() > pageNo - 1) {
				for (int i = GenNewTest.fragmentList.size() - 1; i > pageNo; i--) {
					GenNewTest.titles.remove(i);
					GenNewTest.title_ids.remove(i);
					GenNewTest.fragmentList.remove(i);
				}
				GenNewTest.titles.trimToSize();
				GenNewTest.title_ids.trimToSize();
				GenNewTest.fragmentList.trimToSize();
			}
			GenNewTest.titles.add(pageNo, screenName);
			GenNewTest.title_ids.add(pageNo, id);
			this.addPage(pageNo, id, tag, ja);
			// A new adapter is set so the pager rebuilds from fragmentList; its constructor also
			// puts a fresh root fragment at index 0. setCurrentItem then shows the new page.
			GenNewTest.mViewPager.setAdapter(new SectionsPagerAdapter( getActivity(), GenNewTest.fragManager));
			GenNewTest.mViewPager.setCurrentItem(pageNo);
		}

		/**
		 * Creates a deeper page carrying its category JSON in jarray. Assigning the outer static
		 * args here, not a local, enables pruning in onPageScrolled and supplies the tag it passes
		 * on.
		 */
		public void addPage(int pageNo, String screenName, String tag, JSONArray jsonArray) {
			FirstSectionFragment fragment = new FirstSectionFragment();
			args = new Bundle();
			args.putString(FirstSectionFragment.ARG_FILE_NAME, screenName);
			args.putString(FirstSectionFragment.ARG_FILE_TAG, tag);
			args.putInt(FirstSectionFragment.ARG_SECTION_NUMBER, pageNo);
			args.putString("jarray", jsonArray.toString());
			fragment.setArguments(args);
			GenNewTest.setScreen(pageNo, screenName);
			try {
				GenNewTest.fragmentList.set(pageNo, fragment);

			} catch (IndexOutOfBoundsException e) {
				GenNewTest.fragmentList.add(pageNo, fragment);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void unselect(JSONArray ja) {
			try {
				int i = 0;
				while (i < ja.length()) {
					JSONObject obj = ja.getJSONObject(i);
					Xml_Item_Data searchItem = new Xml_Item_Data();
					String id = obj.getString("id");
					CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "unselect() cid:"+id);
					// Walks backward so a removal does not shift entries not yet checked;
					// duplicate ids are all removed.
					for (int j = cids.size()-1; j >= 0; j--) {
						String id1 = cids.get(j);
						if (id1.equalsIgnoreCase(id)) {
							cids.remove(j);
							cnames.remove(j);
						}
					}
					// Each object must carry sub_categories. Otherwise getJSONArray throws and the
					// error is rethrown as a RuntimeException.
					JSONArray jsonarrnextlevel = obj
							.getJSONArray("sub_categories");
					searchItem.setJsonarrnextlevel(jsonarrnextlevel);

					if(obj.has("sub_categories"))
						unselect(obj.getJSONArray("sub_categories"));
					i++;
				}
			} catch (JSONException e) {
				CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "error occurred");
				throw new RuntimeException(e);
			}
		}

		@Override
		public void removePage(String screenName, String tag, int pageNo) {
			SectionsPagerAdapter mSectionsPagerAdapter = (SectionsPagerAdapter) GenNewTest.mViewPager.getAdapter();
			boolean isDelete = false;
			int count, deleteNumber = 0;
			for (count = 0; count < mSectionsPagerAdapter.getCount(); count++) {
				if (count > pageNo) {
					CharSequence title = mSectionsPagerAdapter.getPageTitle(count);
					if (screenName.equalsIgnoreCase(title.toString())) {
						isDelete = true;
						deleteNumber = count;
					}
				}
			}
			CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "page reset:page no:"+isDelete+" : "+deleteNumber);
			if (isDelete) {
				// Works from the last page down to deleteNumber, so removing index i never shifts
				// a page that is still to be handled.
				for (int i = GenNewTest.fragmentList.size() - 1; i > deleteNumber - 1; i--) {
					FirstSectionFragment frg = GenNewTest.fragmentList.get(i);
					int listCount = frg.parent_list.getAdapter().getCount();
					for (int j = listCount - 1; j >= 0; j--) {
						Xml_Item_Data xidata = (Xml_Item_Data) frg.parent_list.getAdapter().getItem(j);
						String cid = xidata.getListItemId();
						// Drops every selected category that appears in this page's list, whether
						// or not it was the one tapped.
						for (int k = cids.size()-1; k >= 0; k--) {
							String wantToRemove = cids.get(k);
							if (wantToRemove.equalsIgnoreCase(cid)) {
								GenNewTest.cids.remove(k);
								GenNewTest.cnames.remove(k);
							}
						}
					}

					// removeItem runs before the page's id is removed, because it needs
					// title_ids.get(i) and the fragment lists that are still in place.
					GenNewTest.removeItem(GenNewTest.title_ids.get(i));
					GenNewTest.titles.remove(i);
					GenNewTest.title_ids.remove(i);
					GenNewTest.fragmentList.remove(i);
				}
				GenNewTest.mViewPager.setAdapter(new SectionsPagerAdapter( getActivity(), GenNewTest.fragManager));
				// After pruning, the pager shows what is now the last page.
				GenNewTest.mViewPager.setCurrentItem(GenNewTest.fragmentList.size() - 1);
			}

			// The badge pads counts below 10 with a zero, so 3 shows "03" and 12 shows "12"; with
			// no selection it is cleared and hidden.
			if (GenNewTest.cnames.size() == 0) {
				GenNewTest.selected.setText("");
				GenNewTest.selected.setVisibility(View.GONE);
			} else {
				GenNewTest.selected.setVisibility(View.VISIBLE);
				if (GenNewTest.cnames.size() < 10) {
					GenNewTest.selected.setText("0" + GenNewTest.cnames.size());
				} else
					GenNewTest.selected.setText("" + GenNewTest.cnames.size());
			}

		}


		/**
		 * Removes the page titled screenName at or after pageNo, together with all later pages.
		 * Unlike removePage, it leaves cids and cnames as they are and refreshes the existing
		 * adapter instead of replacing it.
		 */
		public void removePageAdarsh(String screenName, String tag, int pageNo) {
				SectionsPagerAdapter mSectionsPagerAdapter = (SectionsPagerAdapter) GenNewTest.mViewPager.getAdapter();
				boolean isDelete = false;
				int count, deleteNumber = 0;
				for (count = 0; count < mSectionsPagerAdapter.getCount(); count++) {
					if (count >= pageNo) {
						CharSequence title = mSectionsPagerAdapter.getPageTitle(count);
						if (screenName.equalsIgnoreCase(title.toString())) {
							isDelete = true;
							deleteNumber = count;
						}
					}
				}
				if (isDelete) {
					for (int i = GenNewTest.fragmentList.size() - 1; i > deleteNumber - 1; i--) {
						FirstSectionFragment frg = GenNewTest.fragmentList.get(i);
						int listCount = frg.parent_list.getAdapter().getCount();
						for (int j = listCount - 1; j >= 0; j--) {
							Xml_Item_Data xidata = (Xml_Item_Data) frg.parent_list.getAdapter().getItem(j);
							String cid = xidata.getListItemId();
							CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest", "cid:"+cid);
							for (int k = cids.size()-1; k >= 0; k--) {
								String wantToRemove = cids.get(k);
								// Selected ids stay selected here
								if (wantToRemove.equalsIgnoreCase(cid)) {
								}
							}
						}

						GenNewTest.removeItem(GenNewTest.title_ids.get(i));
						GenNewTest.titles.remove(i);
						GenNewTest.title_ids.remove(i);
						GenNewTest.fragmentList.remove(i);
					}
					// getItemPosition returns POSITION_NONE for fragments no longer in
					// fragmentList, so this call drops their pages.
					mSectionsPagerAdapter.notifyDataSetChanged();
					if (GenNewTest.cnames.size() == 0) {
						GenNewTest.selected.setText("");
						GenNewTest.selected.setVisibility(View.GONE);
					} else {
						GenNewTest.selected.setVisibility(View.VISIBLE);
						if (GenNewTest.cnames.size() < 10)
							GenNewTest.selected.setText("0" + GenNewTest.cnames.size());
						else
							GenNewTest.selected.setText("" + GenNewTest.cnames.size());
					}

				}

			// Runs whether or not a page was deleted, so the badge always matches cnames after a
			// swipe.
			if (GenNewTest.cnames.size() == 0) {
				GenNewTest.selected.setText("");
				GenNewTest.selected.setVisibility(View.GONE);
			} else {
				GenNewTest.selected.setVisibility(View.VISIBLE);
				if (GenNewTest.cnames.size() < 10) {
					GenNewTest.selected.setText("0" + GenNewTest.cnames.size());
				} else
					GenNewTest.selected.setText("" + GenNewTest.cnames.size());
			}
		}

		@Override
		public ArrayList<CheckStateFragmentElements> setCheckedValue(
				String screenName, int position, ArrayList<Boolean> checked) {
			return null;
		}
	}

	/**
	 * Serves pages straight from the static fragmentList, so any change there shows after the
	 * adapter is replaced or notified.
	 */
	public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		Context mContext;

		/**
		 * Building an adapter has a side effect: it replaces or creates the root fragment at index
		 * 0. Every new adapter therefore resets page 0 to a fresh root page.
		 */
		public SectionsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;

			// With prefId "0" the root page gets file name "catlist" and tag "0"; any other id is
			// used for both.
			GenNewTest.addPage( 0, (GenNewTest.prefId.equalsIgnoreCase("0") ? "catlist":GenNewTest.prefId), GenNewTest.prefId);

		}

		@Override
		public Fragment getItem(int position) {
			return GenNewTest.fragmentList.get(position);

		}

		@Override
		public int getCount() {
			return GenNewTest.fragmentList.size();

		}

		@Override
		public int getItemPosition(Object object) {
			// Reports a fragment's current index, or POSITION_NONE once it is gone, so
			// notifyDataSetChanged moves or drops pages to match the list.
			int index = GenNewTest.fragmentList.indexOf(object);

			return index >= 0 ? index : PagerAdapter.POSITION_NONE;

		}

		@Override
		public CharSequence getPageTitle(int position) {
			/**
			 * Returns an empty title when no title is set for the position.
			 */
			if (GenNewTest.titles.size() > position) {
				return GenNewTest.titles.get(position);
			}

			else
				return "";
		}

		/**
		 * position must be below the size of title_ids; unlike getPageTitle there is no fallback
		 * for a missing entry.
		 */
		public String getPageId(int position) {
			return GenNewTest.title_ids.get(position);
		}
	}

}

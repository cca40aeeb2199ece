/*
 * Activity where the user picks filters for the test history list: a category, a test type and an
 * optional start and end date. Clicks and the date dialog store the choices in the shared fields
 * test_type, from_date and to_date, and Apply reads them back. Apply checks the choices, looks up
 * the category id by name in All_Cat_table, and returns everything to the caller as result extras.
 * Category names come from that local table; if the table is empty, they are fetched from the web
 * service, and getWebResponse and getFilledData fill both the table and the autocomplete list.
 */
package com.TalviMex.android.examprep.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnWebServiceResult{
	Toolbar toolbar;

	AutoCompleteTextView category;
	/**
	 * Category models in the same order as cat_names; cat_names holds only the display names given
	 * to the autocomplete adapter.
	 */
	ArrayList<SelectMainCatSingleHandler> model = new ArrayList<>();
	ArrayList<String> cat_names = new ArrayList<>();

	TextView from_date_txt,to_date_txt;

	Button all,normal,generated,challenges;
	Button apply,cancel;

	/**
	 * Dates are kept as "yyyy-MM-dd" strings. An empty string means not chosen, and the Apply
	 * checks rely on that.
	 */
	String selected_cat_id = "", to_date = "", from_date = "";
	/**
	 * Test type code sent back to the caller: 0 all, 1 normal, 2 challenge, 3 generated. The
	 * numbers do not follow the button order on screen.
	 */
	int test_type = 0;

	DBHelper dbHelper;

	/**
	 * Both are rebuilt on every showDatePicker call; the Submit listener reads the current dPicker
	 * through this field.
	 */
	AlertDialog dialog;
	DatePicker dPicker;

	RelativeLayout parent;

	//service params
	private FormBody.Builder params;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_history_filter);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Filters");


		// views
		category = (AutoCompleteTextView)findViewById(R.id.category);
		from_date_txt = (TextView)findViewById(R.id.from_date);
		to_date_txt = (TextView)findViewById(R.id.to_date);
		all = (Button)findViewById(R.id.all);
		normal = (Button)findViewById(R.id.normal);
		generated = (Button)findViewById(R.id.generated);
		challenges = (Button)findViewById(R.id.challenge);
		apply = (Button)findViewById(R.id.apply);
		cancel = (Button)findViewById(R.id.cancel);

		parent = (RelativeLayout)findViewById(R.id.parent);

		// listeners for views
		from_date_txt.setOnClickListener(this);
		to_date_txt.setOnClickListener(this);
		all.setOnClickListener(this);
		normal.setOnClickListener(this);
		generated.setOnClickListener(this);
		challenges.setOnClickListener(this);
		apply.setOnClickListener(this);
		cancel.setOnClickListener(this);
		category.setOnClickListener(this);

		category.setOnItemClickListener(this);

		// The category source depends on the cached table: an empty table starts a network fetch,
		// otherwise names are read straight from the database.
		dbHelper = CommonUtilities.getDBObject(this);
		if(dbHelper.getFullCount("All_Cat_table", null) == 0) // fill if no entry is there
		{
			getCatList();
		}
		else
		{
			// On this path the list starts with the first real category; only the network path
			// puts a placeholder entry first.
			model = (ArrayList<SelectMainCatSingleHandler>) dbHelper.getCategoriesSingle();

			for (int i = 0; i < model.size(); i++) {
				cat_names.add(model.get(i).getCat_name());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnertext, R.id.text1, cat_names);
			category.setAdapter(adapter);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts the writeMainCatJson action with the stored user_id. The reply comes back
	 * asynchronously through getWebResponse as MAIN_CAT_LIST. The content view stays hidden until
	 * that reply arrives. With no connection, only a no-network message is shown, so the category
	 * list stays empty.
	 */
	public void getCatList()
	{
		if(NetworkStatus.getInstance(this).isConnectedToInternet())
		{
			params = new FormBody.Builder();
			params.add("action","writeMainCatJson");
			params.add("user_id",SharedPrefManager.getPrefVal(this, "user_id"));

			CallAddr webService = new CallAddr(this, CommonUtilities.getDomainOneUrl(this)+ "/app/exam_prep_app_upgraded/exam_prep.php/categories",params,CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST,this);
			parent.setVisibility(View.GONE);
			CommonUtilities.showLoading(this, null, false);//show loading progress dialog
			webService.execute();
		}
		else
		{
			CommonUtilities.noNetwork(parent);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar up arrow is handled as a back press and gets a slide-out transition; other
		// items go to the default handling.
		if (item.getItemId() == android.R.id.home)
		{
			CommonUtilities.hideKeyboard(this);
			onBackPressed();

			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		CommonUtilities._Log(CommonUtilities.logs.e, "Filters", " isAnalysisUpdate " + TestHistory.isAnalysisUpdate);
		// Every exit through back sets this static flag on TestHistory, whatever its value was.
		TestHistory.isAnalysisUpdate = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.to_date:
				showDatePicker(true);
				break;
			case R.id.from_date:
				showDatePicker(false);
				break;
			case R.id.all:
				// Each type button first restores all four buttons to the unselected look and then
				// highlights itself, so only one is highlighted at a time.
				resetButtons();
				test_type = 0;


				all.setBackgroundResource(R.drawable.pack_selected_btn_states);
				all.setTextColor(Color.WHITE);
				break;

			case R.id.category:
				// Tapping the field makes it focusable in touch mode so the user can type and get
				// autocomplete suggestions.
				category.requestFocus();
				category.setFocusableInTouchMode(true);
				category.setFocusable(true);
				break;
			case R.id.normal:
				resetButtons();
				test_type = 1;

				normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
				normal.setTextColor(Color.WHITE);
				break;
			case R.id.generated:
				resetButtons();
				test_type = 3;

				generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
				generated.setTextColor(Color.WHITE);
				break;
			case R.id.challenge:
				resetButtons();
				test_type = 2;

				challenges.setBackgroundResource(R.drawable.pack_selected_btn_states);
				challenges.setTextColor(Color.WHITE);
				break;
			case R.id.apply:
				selected_cat_id = "";
				// The category id is found from the trimmed text by exact name match, not from the
				// tapped list position. Text that matches no name gives null, which becomes an
				// empty id.
				String s = category.getText().toString().trim();

				// quotes are doubled so the name can't break out of the SQL literal
				selected_cat_id = dbHelper.getValue("All_Cat_table", "cat_id", "cat_name = '" + s.replace("'", "''") + "'");
				if(selected_cat_id == null)
				{
					selected_cat_id = "";
				}
				CommonUtilities._Log(CommonUtilities.logs.e, "dates", "from= "+from_date+" to= "+to_date);
				// A range needs both ends: exactly one chosen date stops Apply with a prompt for
				// the other.
				if(!from_date.equals("") && to_date.equals(""))
				{
					CommonUtilities.showSnack(parent, "Please select End date");
					return;
				}
				else if(from_date.equals("") && !to_date.equals(""))
				{
					CommonUtilities.showSnack(parent, "Please select Start date");
					return;
				}
				CommonUtilities._Log(CommonUtilities.logs.e, "pos", "pos= "+selected_cat_id+" cat= "+s);
				CommonUtilities._Log(CommonUtilities.logs.e, "test_type", "testtype= "+test_type+" id= "+selected_cat_id);
				CommonUtilities._Log(CommonUtilities.logs.e, "from_date", "l= "+from_date.length());
				Date dFrom = null,dTo = null;
				try {
					// An empty string fails to parse and the exception is caught. If from_date is
					// empty, dTo is never parsed, so both stay null and the order check below is
					// skipped.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					dFrom = format.parse(from_date);
					dTo = format.parse(to_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Apply needs at least one real filter. Type 0 counts as no filter, so "All" with
				// no category and no dates is refused.
				if(selected_cat_id.length() == 0 && test_type == 0 && from_date.length() == 0 && to_date.length() ==  0)
				{
					CommonUtilities.showSnack(parent, "Please select at least one option to filter");
					return;
				}
				else if(dFrom != null && dTo != null){
					// With a start after the end, for example a from_date one day later than
					// to_date, compareTo is positive and Apply stops.
					if(dFrom.compareTo(dTo) > 0){
						CommonUtilities.showSnack(parent, "Can't select End date less than Start date.");
						return;
					}
				}


				// The caller receives all four extras; an unset category or date is sent as an
				// empty string, not left out.
				Intent output = new Intent();
				output.putExtra("test_type",test_type);
				output.putExtra("category_id",selected_cat_id);
				output.putExtra("from_date",from_date);
				output.putExtra("to_date",to_date);
				setResult(Activity.RESULT_OK, output);
				finish();

				break;
			case R.id.cancel:
				finish();

				// The button reset runs after finish(), so it changes only the closing screen and
				// returns no result.
				resetButtons();
				all.setBackgroundResource(R.drawable.pack_selected_btn_states);
				all.setTextColor(Color.WHITE);
				break;
			default:
				break;
		}
	}

	/**
	 * Puts all four type buttons back to the unselected background and blue text; callers then
	 * highlight the chosen one.
	 */
	private void resetButtons() {
		all.setBackgroundResource(R.drawable.analysis_option_selected);
		generated.setBackgroundResource(R.drawable.analysis_option_selected);
		normal.setBackgroundResource(R.drawable.analysis_option_selected);
		challenges.setBackgroundResource(R.drawable.analysis_option_selected);

		all.setTextColor(Color.parseColor("#0086c5"));
		generated.setTextColor(Color.parseColor("#0086c5"));
		normal.setTextColor(Color.parseColor("#0086c5"));
		challenges.setTextColor(Color.parseColor("#0086c5"));
	}

	/**
	 * Opens a dialog with a date picker. isToDate chooses whether Submit writes to_date or
	 * from_date and its label. On newer SDKs the picker is limited to dates from 2005-01-01 up to
	 * the current date.
	 */
	public void showDatePicker(final boolean isToDate)
	{
		dPicker = new DatePicker(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();

		dialog.setView(dPicker);
		if(CommonUtilities.currentSDK() >= 11) {
			dPicker.setCalendarViewShown(false);

			long d = CommonUtilities.convertDate("2005-01-01");
			dPicker.setMinDate(d);

			dPicker.setMaxDate(CommonUtilities.getCurrDate());

		}

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int which) {
				String m;
				// DatePicker months start at 0, so one is added. Month and day are padded to two
				// digits: month index 2 becomes "03" and day 5 becomes "05", giving the
				// "yyyy-MM-dd" form that Apply parses.
				int mMonth = dPicker.getMonth()+1;
				m = ""+mMonth;
				if(m.length()!=2)
				{
					m = "0"+m;
				}
                String dom;
                int d = dPicker.getDayOfMonth();
                dom = ""+d;
                if(dom.length()!=2)
                {
                    dom = "0"+dom;
                }
                String date_str = dPicker.getYear()+"-"+m+"-"+dom;
                dialog.dismiss();

                // This second check rejects a future date even where the picker range above was
                // not set; the shown message leaves the stored date unchanged.
                if (CommonUtilities.convertDate(date_str) > CommonUtilities.getCurrDate()) {

                    CommonUtilities.showDialog(TestHistoryFilter.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                    return;
                }
				CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date_str);

                Date d2 = null;
                if(isToDate)
                {
                    to_date = date_str;
                    CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= "+to_date);
                    SimpleDateFormat format_output = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        d2 = format_output.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

					// The weekday is worked out from the parsed date only for logging; the stored
					// value is still the plain date string.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(d2);
					int day = calendar.get(Calendar.DAY_OF_WEEK);
					CommonUtilities._Log(CommonUtilities.logs.e,"day of week","day = "+day+" day = "+getDay(day));

                    to_date_txt.setText(to_date);

                }
                else
                {
                    from_date = date_str;
                    CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= "+from_date);
                    SimpleDateFormat format_output = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        d2 = format_output.parse(from_date);
                        CommonUtilities._Log(CommonUtilities.logs.e, "date", "date= "+d2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

					Calendar calendar = Calendar.getInstance();
					calendar.setTime(d2);
					int day = calendar.get(Calendar.DAY_OF_WEEK);
					CommonUtilities._Log(CommonUtilities.logs.e,"day of week","day = "+day+" day = "+getDay(day));

					from_date_txt.setText(from_date);
                }
			}
		});

		dialog.show();
	}

	/**
	 * Handles only MAIN_CAT_LIST. It shows the content again and hides the loader before parsing,
	 * so a parse error still leaves the screen usable. Parse errors are passed to the error
	 * reporter together with the request params and the raw result.
	 */
	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serv_type) {

		switch (serv_type) {
			case MAIN_CAT_LIST:
				parent.setVisibility(View.VISIBLE);
				CommonUtilities.hideLoading();

				try {
					model = getFilledData(result);

					// The placeholder is added first, so the names from the response follow it in
					// the list.
					cat_names.add(0, "Select Category--");

					for (int i = 0; i < model.size(); i++) {

						cat_names.add(model.get(i).getCat_name());

					}

					ArrayAdapter<String> aa = new ArrayAdapter<>(this, R.layout.spinnertext, R.id.text1, cat_names);
					aa.setDropDownViewResource(R.layout.spinnertext);
					category.setAdapter(aa);
				} catch (Exception e)
				{
					e.printStackTrace();
					CommonUtilities.sendErrorReport(this, serv_type, params, result, e);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Reads the "categories" array from the JSON reply. Each entry becomes a model with status "N"
	 * and is inserted into All_Cat_table as cat_id and cat_name, so the next onCreate loads from
	 * the database. Missing id or name keys are just skipped. A JSON error stops the loop, and the
	 * entries read before it are still returned.
	 */
	public ArrayList<SelectMainCatSingleHandler> getFilledData(String result) {
		ArrayList<SelectMainCatSingleHandler> model = new ArrayList<>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray categories = jsonObject.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject cat = categories.getJSONObject(i);
				ContentValues cv = new ContentValues();

				SelectMainCatSingleHandler allcatModel = new SelectMainCatSingleHandler();
				SelectMainCatSingleHandler model_temp = new SelectMainCatSingleHandler();

				if (cat.has("id")) {
					cv.put("cat_id", cat.getString("id"));
					allcatModel.setId(cat.getString("id"));
					model_temp.setId(cat.getString("id"));
				}
				if (cat.has("name")) {
					cv.put("cat_name", cat.getString("name"));
					allcatModel.setCat_name(cat.getString("name"));
					model_temp.setCat_name(cat.getString("name"));
				}

				allcatModel.setStatus("N");

				model_temp.setStatus("N");

				model.add(allcatModel);
				dbHelper.insertContentVals("All_Cat_table",cv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Picking a suggestion only clears the stored id and hides the keyboard; the id is looked up
	 * again from the text when Apply is pressed.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		selected_cat_id = "";
		CommonUtilities.hideKeyboard(this);
	}

	/**
	 * Turns Calendar.DAY_OF_WEEK values (1 is Sunday up to 7 is Saturday) into names; any other
	 * value gives an empty string.
	 */
	private String getDay(int day) {
		String d = "";
		switch (day) {
			case 1:
				d = "Sunday";
				break;
			case 2:
				d = "Monday";
				break;
			case 3:
				d = "Tuesday";
				break;
			case 4:
				d = "Wednesday";
				break;
			case 5:
				d = "Thursday";
				break;
			case 6:
				d = "Friday";
				break;
			case 7:
				d = "Saturday";
				break;
		}
		return d;
	}

}

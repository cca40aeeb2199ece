/*
 * Collects friend-search filters (name, email, category and city) and hands them back to the
 * calling activity as result extras. Categories come from the local All_Cat_table when it has
 * rows; otherwise they come from a categories POST whose reply is parsed, cached into that table
 * and shown in the category dropdown. City suggestions are fetched when the city text trims to
 * exactly three characters. Both network replies arrive through getWebResponse, keyed by service
 * type. Picking a category or a city stores its id or text in the filtered_* fields, which the
 * search button checks and returns.
 */
package com.TalviMex.android.examprep.classes;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CitySuggestionAdapterNew;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CityHandler;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search button, its own web-service callback for both
 * requests, and its own item listener for the category dropdown, while city picks go to a separate
 * listener.
 */
public class MyFriendsFilter extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, AdapterView.OnItemClickListener{

    AutoCompleteTextView category, city;
    /**
     * Category handlers that back the dropdown; onCreate and the category reply both replace this
     * list wholesale rather than appending to it.
     */
    ArrayList<SelectMainCatSingleHandler> model = new ArrayList<>();
    /**
     * Display names handed to the category ArrayAdapter, in the same order as the dropdown rows.
     */
    ArrayList<String> cat_names = new ArrayList<>();
    ArrayList<CityHandler> cityModels = new ArrayList<CityHandler>();
    DBHelper dbHelper;
    /**
     * Request body shared by the category and city requests; the most recently built one is what
     * sendErrorReport receives when a category reply fails to parse.
     */
    private FormBody.Builder params;
    LinearLayout parent;
    /**
     * Chosen filter values. They start empty so that onClick can tell that nothing was chosen when
     * all four are still zero-length.
     */
    String filtered_name = "", filtered_email = "", filtered_cat = "", filtered_city = "";
    EditText input_name, input_email;
    Button search_btn;
    CitySuggestionAdapterNew adapter;
    /**
     * Holds the last city lookup task so that each new three-character prefix overwrites it.
     */
    CallAddr city_serach;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_friends_filter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Search Your Friends");
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parent = findViewById(R.id.parent);
        input_name = findViewById(R.id.input_name);
        input_email = findViewById(R.id.input_email);
        category = findViewById(R.id.category);
        city = findViewById(R.id.city);
        search_btn = findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        category.setOnItemClickListener(this);

        city.setOnItemClickListener(mAutocompleteClickListener);
        // The city field drives suggestion lookups itself; only onTextChanged does work.
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String cityName = s.toString();
                if (NetworkStatus.getInstance(getApplicationContext()).isConnectedToInternet()) {
                    // Only an exact trimmed length of 3 triggers a lookup. Typing "Pun" sends one
                    // request; going on to "Pune" does not, so later letters just filter the list
                    // already fetched.
                    if (cityName.trim().length() == 3) {
                        getCitySuggestion(cityName);
                        // A threshold of 3 makes the dropdown open only once at least three
                        // characters are typed, matching the moment the suggestions arrive.
                        city.setThreshold(3);
                    } else {
                        search_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clears any spinner left from an earlier request before telling the user that
                    // there is no connection.
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dbHelper = CommonUtilities.getDBObject(MyFriendsFilter.this);
        // A zero row count means no categories are cached yet, so they must be fetched from the
        // server; otherwise the stored copy is used and no request is made.
        int count = dbHelper.getFullCount("All_Cat_table", null);
        SelectMainCatSingleHandler select = new SelectMainCatSingleHandler();
        select.setCat_name("Select Category");
        select.setId("-1");
        // Inserts a placeholder with id -1 at the front of the list; the database branch below
        // reassigns model, so in that branch the dropdown shows only the stored names.
        model.add(0, select);
        if (count == 0) {
            getCatList();
        } else {
            model = (ArrayList<SelectMainCatSingleHandler>) dbHelper.getCategoriesSingle();
            for (int i = 0; i < model.size(); i++) {
                cat_names.add(model.get(i).getCat_name());
            }
            ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cat_names);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            category.setAdapter(aa);
        }
    }


    /**
     * Posts the writeMainCatJson action with the saved user_id to the categories endpoint. The
     * reply comes back through getWebResponse as MAIN_CAT_LIST, which makes the form visible again
     * and hides the spinner.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action", "writeMainCatJson");
            params.add("user_id", SharedPrefManager.getPrefVal(MyFriendsFilter.this,"user_id"));
            CallAddr catList =
                    new CallAddr(MyFriendsFilter.this,
                            CommonUtilities.getDomainOneUrl(MyFriendsFilter.this)+ "/app/exam_prep_app_upgraded/exam_prep.php/categories",
                            params,
                            CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, MyFriendsFilter.this);
            // Hides the form while the list loads, so that the user cannot search before
            // categories exist.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(MyFriendsFilter.this, null,false);
            catList.execute();
        } else {
            // Without a connection no request is sent, and the category dropdown keeps no adapter.
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == search_btn.getId()){
            // checkValues must run first because it copies the name and email inputs into their
            // filtered_* fields.
            if (checkValues()){
                // At least one of the four filters must be non-empty, or a validation message is
                // shown and the screen stays open.
                if (filtered_cat.length()==0 && filtered_email.length()==0 && filtered_name.length()==0
                        &&filtered_city.length()==0){
                    CommonUtilities.showSnack(parent, getString(R.string.filter_opt_valid));
                }else {
                    CommonUtilities.hideKeyboard(MyFriendsFilter.this);
                    // The caller reads the four filters from extras keyed name, email, category
                    // and city; an unused filter is passed as an empty string.
                    Intent in = new Intent();
                    in.putExtra("name", filtered_name);
                    in.putExtra("email", filtered_email);
                    in.putExtra("category", filtered_cat);
                    in.putExtra("city", filtered_city);
                    setResult(RESULT_OK, in);
                    finish();
                }
            }
        }
    }


    /**
     * Copies the name as typed (not trimmed). An email is accepted only when its trimmed form
     * matches the email_reg pattern, in which case the trimmed form is stored. A blank email
     * passes the check and leaves filtered_email as it was. Returns false only on a malformed
     * email, after focusing that field.
     */
    boolean checkValues() {
        filtered_name = input_name.getText().toString();
        if (input_email.getText().toString().trim().length() != 0) {
            if (!Pattern.compile(getString(R.string.email_reg))
                    .matcher(input_email.getText().toString().trim()).matches()) {
                input_email.requestFocus();
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg7));
                return false;
            } else {
                filtered_email = input_email.getText().toString().trim();
            }
        }
        return true;
    }


    /**
     * Dispatches both network replies by request type; other types fall through the switch and are
     * ignored.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestType) {
        switch (requestType){
            case MAIN_CAT_LIST:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // An empty reply just leaves the form shown with no categories loaded.
                if (response.isEmpty()){
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // A success of 0 means the server has no categories to give, so the dropdown
                    // keeps no adapter.
                    if (object.getInt("success") == 0) {
                        // Could not get category details
                    } else {
                        // getFilledData also writes each category into All_Cat_table, so the next
                        // time this screen opens the count check finds rows and no request is
                        // made.
                        model = getFilledData(response);
                        for (int i = 0; i< model.size(); i++){
                            // The placeholder label is added just before the first real name, so
                            // an empty category array yields an empty dropdown with no
                            // placeholder. For example, the names Maths and Physics give the rows
                            // Select Category, Maths and Physics.
                            if (i==0){
                                cat_names.add("Select Category");
                            }
                            cat_names.add(model.get(i).getCat_name());
                        }
                        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cat_names);
                        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        category.setAdapter(aa);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSON failures are reported, together with the request body that
                    // produced them; any other exception is just printed.
                    CommonUtilities.sendErrorReport(MyFriendsFilter.this,requestType,params, response, e);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                break;

            case CITY_SUGGESTION:
                try {
                    JSONObject successObj = new JSONObject(response);
                    if (successObj.getInt("success") == 0) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "successIsZero", " "+successObj);
                    } else {
                        // Each successful reply replaces the earlier suggestions instead of adding
                        // to them.
                        cityModels.clear();
                        JSONArray a = successObj.getJSONArray("details");
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject jsonObj = a.getJSONObject(i);
                            CityHandler model = new CityHandler();
                            model.setName(jsonObj.getString("city_name"));
                            model.setId(jsonObj.getInt("city_id"));
                            cityModels.add(model);
                        }
                        // A fresh adapter is set on every reply, so the dropdown always shows the
                        // latest city_name and city_id pairs.
                        adapter = new CitySuggestionAdapterNew(MyFriendsFilter.this,
                                android.R.layout.simple_list_item_1, cityModels);
                        city.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads the "categories" array and builds one handler per entry, taking the id and name only
     * when they are present and marking each with status "N". Each entry is also inserted into
     * All_Cat_table as cat_id and cat_name. For example, {"id":"4","name":"Maths"} gives a handler
     * with id 4 and name Maths, plus a row with cat_id=4 and cat_name=Maths. On a JSON error the
     * entries parsed so far are returned.
     */
    public ArrayList<SelectMainCatSingleHandler> getFilledData(String response) {
        ArrayList<SelectMainCatSingleHandler> model = new ArrayList<SelectMainCatSingleHandler>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray arr = obj.getJSONArray("categories");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                ContentValues cv = new ContentValues();
                SelectMainCatSingleHandler cat = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler model2 = new SelectMainCatSingleHandler();
                if (json.has("id")) {
                    cv.put("cat_id", json.getString("id"));
                    cat.setId(json.getString("id"));
                    model2.setId(json.getString("id"));

                }
                if (json.has("name")) {
                    cv.put("cat_name", json.getString("name"));
                    cat.setCat_name(json.getString("name"));
                    model2.setCat_name(json.getString("name"));

                }


                cat.setStatus("N");
                model2.setStatus("N");
                model.add(cat);
                dbHelper.insertContentVals("All_Cat_table", cv);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    @Override
    public void onBackPressed() {
        // finish() after super ensures that the activity closes even when the back dispatch has
        // already been handled.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like back, and then applies a left-to-right slide.
        if (id == android.R.id.home) {
            CommonUtilities.hideKeyboard(MyFriendsFilter.this);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonUtilities.hideKeyboard(this);
        String cat_N = category.getText().toString().trim();
        // Quotes in the name are doubled so they stay inside the SQL string literal
        String wherecaluse = "cat_name = '" + cat_N.replace("'", "''") + "'";
        filtered_cat = dbHelper.getValue("All_Cat_table", "cat_id", wherecaluse);
        CommonUtilities._Log(CommonUtilities.logs.e, "pos", "pos= " + filtered_cat + " cat= " + cat_N);
    }

    /**
     * Sends the URL-encoded prefix as city_name to search_areas, and the reply is handled as
     * CITY_SUGGESTION. The request is skipped when the field is empty, and any encoding or setup
     * exception is only printed.
     */
    public void getCitySuggestion(String cityName) {
        try {
            params = new FormBody.Builder();
            params.add("city_name", URLEncoder.encode(cityName,"UTF-8"));
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                city_serach =
                        new CallAddr(MyFriendsFilter.this,
                                CommonUtilities.getDomainOneUrl(MyFriendsFilter.this)+ "/app/exam_prep_app_upgraded/exam_prep.php/search_areas",
                                params,
                                CommonUtilities.SERVICE_TYPE.CITY_SUGGESTION, MyFriendsFilter.this);
                if (!TextUtils.isEmpty(city.getText())) {
                    city_serach.execute();
                }
            } else {
                CommonUtilities.noNetwork(parent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the city filter from the field text after a suggestion is picked, not from the
     * suggestion's id. Typing a city without picking one leaves filtered_city unchanged.
     */
    private final AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            filtered_city = city.getText().toString();
        }
    };
}

/*
 * Runs the change-password screen: onCreate builds the form and reads the stored password from
 * shared preferences, and onClick checks the three fields in a fixed order before posting them to
 * the server through CallAddr. The reply comes back in getWebResponse. On success it shows the
 * server's message, saves the new password to shared preferences and the local user_detail table,
 * and the dialog's button closes the screen. Between onResume and onPause a broadcast receiver is
 * registered that hides the loading indicator and shows the no-network message.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult{
    EditText new_pwd,current_pwd,cnfrm_pwd;
    Button submit;
    TextView texterror;
    Toolbar toolbar;
    CoordinatorLayout container;
    /**
     * Set once in onCreate from shared preferences. onClick checks the typed current and new
     * passwords against this copy and sends it as o_pass.
     */
    String current_password;
    /**
     * Built in onClick and kept as a field so getWebResponse can pass the sent form to
     * sendErrorReport when the reply cannot be parsed.
     */
    private FormBody.Builder params;
    CallAddr changepassword;
    DBHelper dbhelper;

    LinearLayout change_pwd_page;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_passwrd);


        change_pwd_page=(LinearLayout)findViewById(R.id.change_pwd_page);
        dbhelper= CommonUtilities.getDBObject(this);

        container=(CoordinatorLayout)findViewById(R.id.container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String [] cols_name={ "user_name","password"};

        Cursor cursor_cat=dbhelper.getTableRecords("user_detail",cols_name,null,null);

        cursor_cat.moveToFirst();
        cursor_cat.close();

        // Read only here, so the validation in onClick works from the password as it was when the
        // screen opened.
        current_password= SharedPrefManager.getPrefVal(ChangePassword.this, "password");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        current_pwd=(EditText)findViewById(R.id.current_pwd);
        new_pwd=(EditText)findViewById(R.id.new_pwd);
        cnfrm_pwd=(EditText)findViewById(R.id.cnfrm_pwd);
        submit=(Button)findViewById(R.id.submit);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        texterror=(TextView)findViewById(R.id.texterror);
        CommonUtilities.setTypeface(this, texterror, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, new_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, current_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, cnfrm_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // View.setPadding takes raw pixels, so these 10s are not scaled by screen density.
        new_pwd.setPadding(10, 10, 10, 10);
        current_pwd.setPadding(10, 10, 10, 10);
        cnfrm_pwd.setPadding(10, 10, 10, 10);
        submit.setOnClickListener(this);

    }

    /**
     * Called by CallAddr with the raw reply text. An empty string counts as a failed request, and
     * only CHANGEPASSWORD replies are acted on.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {

        CommonUtilities.hideLoading();

        if(result.isEmpty()){

            CommonUtilities.showSnack(change_pwd_page,"An error occurred! Please try again.");

        }else{

if(service_type == CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD)
{
    // Stops before any dialog or storage update once the activity is closing, because a dialog
    // needs a live window.
    if (isFinishing()) {
        return;
    }
    try
    {
        JSONObject responseobject=new JSONObject(result);

        // getInt throws JSONException when "success" is missing, which leads to the error report
        // below. Any value other than 1 takes the failure branch, and the typed fields are kept.
        if(responseobject.getInt("success")==1)
        {

            // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
            // one-argument form. Concatenating with "" turns the Spanned result into a plain
            // String for the dialog.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(responseobject.getString("message"), Html.FROM_HTML_MODE_LEGACY), new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtilities.dialog != null)
                            CommonUtilities.dialog.dismiss();
                        finish();
                    }
                }, 1, 0);
            }else{
                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(responseobject.getString("message")), new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtilities.dialog != null)
                            CommonUtilities.dialog.dismiss();
                        finish();
                    }

                }, 1, 0);
            }

            // This must run before the fields are cleared below, or an empty string would be
            // stored as the password in both places.
            SharedPrefManager.setPrefVal(this,"password",new_pwd.getText().toString());

            ContentValues cv = new ContentValues();
            cv.put("password",new_pwd.getText().toString());

            // Updates the user_detail rows whose user_id matches the id kept in shared
            // preferences.
            dbhelper.updateRecords("user_detail",cv,"user_id = '" + SharedPrefManager.getPrefVal(ChangePassword.this,"user_id")+"'",null);
            current_pwd.setText("");
            new_pwd.setText("");
            cnfrm_pwd.setText("");

        }
        else
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(responseobject.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
            }else{
                CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(responseobject.getString("message")), 1, 0);
            }
        }

    }catch (JSONException e) {
        // A malformed reply is logged and reported together with the sent form and the raw result,
        // while any other exception is only logged.
        e.printStackTrace();
        CommonUtilities.sendErrorReport(this, service_type, params, result, e);

    } catch (Exception e) {
        e.printStackTrace();

    }

}

        }

    }

    /**
     * Each check runs in order, and the first failure focuses its field and shows a snackbar. For
     * example, current "abc123", new "abc12" and an empty confirm field stop at the length check,
     * because "abc12" has only 5 characters after trimming.
     */
    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.submit){

            CommonUtilities.hideKeyboard(this);
            CommonUtilities._Log(CommonUtilities.logs.e,"length","= "+current_pwd.getText().toString().trim().length());
            if(current_pwd.getText().toString().trim().length()==0)
            {
                current_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.current_pwd));
            }
            else if(new_pwd.getText().toString().trim().length()==0)
            {
                CommonUtilities.showSnack(container, getString(R.string.new_pwd));
                new_pwd.requestFocus();
            }
            else if(new_pwd.getText().toString().trim().length()<6)
            {
                new_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.pwd_greater_than5));
            }
            else if(cnfrm_pwd.getText().toString().trim().length()==0)
            {
                cnfrm_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.confirm_pwd));
            }
            else if(!current_pwd.getText().toString().trim().equals(current_password))
            {
                current_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.pwd_not_match));
            }
            else if(!new_pwd.getText().toString().equals(cnfrm_pwd.getText().toString()))
            {
                cnfrm_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.new_confirm_does_nt_match));
            }
            else if(new_pwd.getText().toString().trim().equals(current_password))
            {
                new_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.new_pwd_diff));
            }
            else
            {
                CommonUtilities.hideKeyboard(this);
                params=new FormBody.Builder();
                // o_pass carries the stored password, which equals the trimmed typed one by this
                // point. c_pass carries the new password untrimmed, exactly as typed.
                params.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
                params.add("o_pass", current_password);
                params.add("c_pass", new_pwd.getText().toString());
                params.add("platform", "mobile");
                // When offline, no request is made and only the no-network message is shown. When
                // online, the loading indicator appears after the request has started.
                if (NetworkStatus.getInstance(ChangePassword.this).isConnectedToInternet()) {

                    changepassword = new CallAddr(ChangePassword.this, CommonUtilities.getDomainOneUrl(ChangePassword.this) + "/app/exam_prep_app_upgraded/exam_prep.php/change_pass", params, CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD, this);
                    changepassword.execute();
                    CommonUtilities.showLoading(this,null,false);
                } else {
                    CommonUtilities.noNetwork(change_pwd_page);
                }
            }

        }

    }
    /**
     * Reacts only to intents whose action equals the filter string registered in onResume. It
     * closes the loading indicator so the screen is not left blocked.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(change_pwd_page);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver,new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered, so that case is caught and
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menuwithhome; this adds items to the action bar if it is present.
    super.onCreateOptionsMenu(menu);
    // The menu is inflated between the two super calls, and the second call's result is returned.
    getMenuInflater().inflate(R.menu.menuwithhome, menu);
    return super.onCreateOptionsMenu(menu);
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow hides the keyboard, goes back, and slides the screen out to the right.
        if (id == android.R.id.home) {
            CommonUtilities.hideKeyboard(this);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        } else if (id == R.id.action_home) {
            CommonUtilities.hideKeyboard(this);
            // Hides the keyboard a second time, directly through the input method manager, using
            // the focused view's window token.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            Intent i = new Intent(this, Dashboard.class);
            // CLEAR_TOP removes any activities above an existing Dashboard in its task so that it
            // is brought forward rather than stacked again.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }
}

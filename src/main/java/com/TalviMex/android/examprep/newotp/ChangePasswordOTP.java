/*
 * Lets the user set a new password for one account picked from a list passed in the launching
 * Intent. onCreate reads the chosen index and both lists, adds logo rows and keeps the submit
 * button disabled until the first password field has text. onClick checks both fields, and
 * executeQuery then posts the account's beta_id and the new password through CallAddr, with this
 * activity as the callback. getWebResponse parses the JSON reply, shows its message and closes the
 * screen on success. While the screen is resumed, a broadcast receiver shows a no-connection
 * message.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.LinkingAccountBean;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordOTP extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    TextView text_change_password, text_auto_change;
    EditText change_password_edit, re_change_password_edit;
    LinearLayout linear_scroll;
    RelativeLayout parent;
    Button dialog_pos_btn;
    /**
     * Index into list of the account being changed, taken from the "position" extra.
     */
    int position;
    List<LinkingAccountBean> list;
    /**
     * Logo URLs, one row each, shown when the chosen account is not paid.
     */
    List<String> listLogo;
    /**
     * Kept as a field so getWebResponse can pass the request fields to sendErrorReport when the
     * reply fails to parse.
     */
    private FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_otp);
        Intent intent = getIntent();
        // All three extras are read only when "position" is present;
        // LinkingAccountScreen.ItemClicked always puts the three together.
        if (getIntent().hasExtra("position")) {
            position = getIntent().getExtras().getInt("position");
            list = (List<LinkingAccountBean>) intent.getSerializableExtra("list");
            listLogo = (List<String>) intent.getSerializableExtra("listLogo");
        }
        text_change_password = findViewById(R.id.text_change_password);
        text_auto_change = findViewById(R.id.text_auto_change);
        linear_scroll = findViewById(R.id.linear_scroll);
        parent = findViewById(R.id.parent);
        change_password_edit = findViewById(R.id.change_password_edit);
        re_change_password_edit = findViewById(R.id.re_change_password_edit);
        dialog_pos_btn = findViewById(R.id.dialog_pos_btn);
        dialog_pos_btn.setOnClickListener(this);
        // The button starts disabled, and only the watcher on the first field enables it.
        posBtnEnableDisable(0);

        // A paid value of 1 shows only the chosen account's logo; otherwise one row is added per
        // listLogo entry, so three URLs give three rows.
        if (list.get(position).getPaid() == 1) {
            callViewContainer(position);
        } else {
            for (int i = 0; i < listLogo.size(); i++) {
                CommonUtilities._Log(CommonUtilities.logs.e, "change_password_edit ", "position " + position + " listLogo.size() " + listLogo.size());
                callViewContainerLogo(i);
            }
        }
        // The intro text follows the same paid check as the logo rows above.
        if (list.get(position).getPaid() == 1) {
            text_auto_change.setText(R.string.resetContent);
        } else {
            text_auto_change.setText(R.string.tcyRelatedContent);
        }
        CommonUtilities.setTypeface(this, text_change_password, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_auto_change, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, re_change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, dialog_pos_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Only the first field is watched; the confirm field is checked only in onClick.
        change_password_edit.addTextChangedListener(new GenericTextWatcher());

    }

    class GenericTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text, even spaces alone, enables the button; the trimmed length check in onClick
            // rejects whitespace-only input.
            if (s.length() > 0) {
                posBtnEnableDisable(1);
            } else {
                posBtnEnableDisable(0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    // 0 disables the submit button, any other value enables it
    private void posBtnEnableDisable(int type) {
        if (type == 0) {
            dialog_pos_btn.setEnabled(false);
            dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            dialog_pos_btn.setEnabled(true);
            dialog_pos_btn.setBackground(ContextCompat.getDrawable(ChangePasswordOTP.this, R.drawable.submit_buttonstates5));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.white));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver only runs while the screen
        // is in front; the filter's action is the message text itself.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; the exception is only
        // printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is matched case-insensitively, and hideLoading clears the indicator that
            // executeQuery may have shown.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");
            }
        }
    };

    private void callViewContainer(int position) {
        // Inflated with no parent, then appended, so each call adds one more row under the earlier
        // ones.
        View ll = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView centre_logo = ll.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(list.get(position).getLogo()).into(centre_logo);
        linear_scroll.addView(ll);
    }

    private void callViewContainerLogo(int position) {
        View ll = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView centre_logo = ll.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(listLogo.get(position)).into(centre_logo);
        linear_scroll.addView(ll);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_pos_btn) {
            CommonUtilities.hideKeyboard(this);
            // Checks run in order: empty, under 6 characters after trimming, confirm empty,
            // mismatch, then connectivity, and the first failure shows a message. For example
            // "abc12" has length 5 and is rejected. The equality check uses untrimmed text, so
            // "secret1 " and "secret1" do not match.
            if ((change_password_edit.getText().toString().trim().length()) == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.new_pwd));
                change_password_edit.requestFocus();
            } else if ((change_password_edit.getText().toString().trim().length()) < 6) {
                change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, "Password must be at least 6 characters long.");
            } else if ((re_change_password_edit.getText().toString().trim().length()) == 0) {
                re_change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, getString(R.string.confirm_pwd));
            } else if (!change_password_edit.getText().toString().equals(re_change_password_edit.getText().toString())) {
                re_change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, "Please check confirmed password");
            } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");
            }
        }
    }

    private void executeQuery() {
        CommonUtilities.hideKeyboard(this);
        // A new builder on each submission keeps fields from an earlier tap out of this request.
        params = new FormBody.Builder();
        params.add("beta_id", list.get(position).getBeta_id());
        // The password is sent untrimmed, the same text the equality check compared.
        params.add("password", change_password_edit.getText().toString());
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The reply comes back through getWebResponse with SERVICE_TYPE.CHANGEPASSWORD.
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/change_password", params, CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD, this).execute();
            CommonUtilities.showLoading(this, null, false);
        } else {
            CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Hiding the loading indicator first means every outcome below clears it.
        CommonUtilities.hideLoading();
        if (result.isEmpty())
            CommonUtilities.showSnackIcon(parent, "Something went wrong.");
        else if (service_type == CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                // A success of 0 only shows the server message, leaving the screen open to try
                // again; any other value shows the message rendered from HTML, and its button
                // dismisses the dialog and finishes the activity.
                if (success == 0) {
                    CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
                } else {
                    CommonUtilities.showDialog(this, "", Html.fromHtml(jsonObject.getString("message")) + "", v -> {
                        if (CommonUtilities.dialog != null)
                            CommonUtilities.dialog.dismiss();
                        finish();
                    }, 1, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e);
                // Only JSON errors are reported, with the request fields and raw reply; any other
                // exception is only logged.
                CommonUtilities.sendErrorReport(this, service_type, params, result, e);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e);
            }
        }
    }
}

/*
 * Asks the user to rate a finished test with stars, reason checkboxes and a comment, then stores
 * and submits the rating. showRateTestDialog builds a non-cancelable dialog, but at most once per
 * test-taken id per process, tracked in the static trackRating list. Each change of star rating
 * rebuilds the checkboxes from RateTestConstantList. Saving validates the input, writes rating and
 * comment to the local test_info table, and then posts them through CallAddr. getWebResponse
 * handles both the submit reply and a FEEDBACK_OPTIONS reply, which setFeedbackOptions parses into
 * the same handler list.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.RateTestHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRating implements OnWebServiceResult {
    private FormBody.Builder params;
    /**
     * Static, so the last successful FEEDBACK_OPTIONS reply is shared by all instances.
     */
    public static String feedbackOptionResult;
    private final Context mContext;
    /**
     * Static for the process lifetime. An id is added the first time its dialog is requested and
     * is never removed here, so the dialog appears only once per id even if the user skipped it.
     */
    private static final List<String> trackRating = new ArrayList<>();
    /**
     * Stays 0 until the user touches the stars; save rejects any value below 1.
     */
    private int rate;
    private String comment = "";
    private LinearLayout check_box_container;
    private String feedback_id;
    /**
     * Replaced on each rating change; the checkbox state lives on these handler objects, and save
     * reads it from them.
     */
    private List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
    private TextView rating_title_txt;
    /**
     * Null whenever no dialog is open; addDialogDismiss resets it.
     */
    private AlertDialog add_dialog;
    private ScrollView scrollView;
    private RelativeLayout rate_test;
    private final String test_id;
    /**
     * Passed through to CallAddr with the submit request.
     */
    private final boolean module;
    private final String category_id;
    private final String ttakenid;

    public TestRating(Context mContext, String test_id, String category_id, String ttakenid, boolean module) {
        this.mContext = mContext;
        this.test_id = test_id;
        this.category_id = category_id;
        this.ttakenid = ttakenid;
        this.module = module;
    }

    public void showRateTestDialog() {
        // Stops a second dialog from stacking on one already showing.
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }

        // Runs before the dialog is built, so this id is marked as rated even if building or
        // showing the dialog fails later.
        if (updateRatingTrack()) {
            return;
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "ratetest", "called");
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.rate_test, null);
        Button save_rating = view.findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(mContext, save_rating, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        RatingBar qual_rel = view.findViewById(R.id.qual_rel);
        TextView skip_rating = view.findViewById(R.id.skip_rating);
        rate_test = view.findViewById(R.id.rate_test);
        EditText comment_test = view.findViewById(R.id.comment_test);
        check_box_container = view.findViewById(R.id.check_box_container);
        rating_title_txt = view.findViewById(R.id.rating_title_txt);

        // The rating is rounded first, so 3.5 stars becomes 4 and shows the rating-four reasons. A
        // rating of 0 leaves the list empty and the checkbox container blank.
        qual_rel.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            rate = Math.round(rating);
            rating_title_txt.setText("");
            rateTestHandlerList.clear();
            check_box_container.removeAllViews();
            if (rate > 0 && rate <= 3) {
                rating_title_txt.setText(R.string.sorryContent);
                rateTestHandlerList = RateTestConstantList.getRatingThree();
            } else if (rate == 4) {
                rating_title_txt.setText(R.string.pleaseContent);
                rateTestHandlerList = RateTestConstantList.getRatingFour();
            } else if (rate == 5) {
                rating_title_txt.setText(R.string.pleaseLetsUs);
                rateTestHandlerList = RateTestConstantList.getRatingFive();
            }

            for (int i = 0; i < rateTestHandlerList.size(); i++) {
                // The cast requires an Activity context; any other Context would throw
                // ClassCastException here.
                View checkboxView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.checkbox_row, null);
                CheckBox checkBox = checkboxView.findViewById(R.id.checkbox);
                checkBox.setText(rateTestHandlerList.get(i).getFeedback_txt());
                int finalI = i;
                // Each checkbox writes its state into its own handler through the copied index
                // finalI.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "onCheckedChanged isChecked=" + b + " " + rateTestHandlerList.get(finalI).getId());
                    rateTestHandlerList.get(finalI).setChecked(b);
                });

                check_box_container.addView(checkboxView);
            }
        });

        TextView comment_char_count = view.findViewById(R.id.comment_char_count);
        CommonUtilities.setTypeface(mContext, skip_rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(mContext, comment_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(mContext, comment_test, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        scrollView = view.findViewById(R.id.scrollView1);
        CommonUtilities.hideLoading();
        // Not cancelable, so the dialog closes only through skip or through a submit reply.
        builder.setCancelable(false);
        builder.setView(view);
        add_dialog = builder.create();

        // The ids of the checked reasons are joined with commas, e.g. ids 3 and 7 checked gives
        // "3,7".
        save_rating.setOnClickListener(v -> {
            comment = comment_test.getText().toString().trim();
            feedback_id = "";
            for (int i = 0; i < rateTestHandlerList.size(); i++) {
                if (rateTestHandlerList.get(i).isChecked()) {
                    if (feedback_id.length() > 0) {
                        feedback_id = feedback_id + "," + rateTestHandlerList.get(i).getId();
                    } else {
                        feedback_id = feedback_id + rateTestHandlerList.get(i).getId();
                    }
                }
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "submit feedback_id=" + feedback_id);

            // Validation order is: a rating, then at least one reason, then a comment unless the
            // rating is 5. For example, 5 stars with one reason and an empty comment passes.
            if (rate < 1) {
                CommonUtilities.showDialog(mContext, "", "Please Rate this Test");
            } else if (TextUtils.isEmpty(feedback_id)) {
                CommonUtilities.showDialog(mContext, "", "Please select a reason.");
            } else if (TextUtils.isEmpty(comment) && rate != 5) {
                CommonUtilities.showDialog(mContext, "", "Suggestion field is mandatory.");
            } else {
                // The local row is updated before the network call, so it keeps the rating even if
                // submission fails. The escaped id is matched with like and no wildcards.
                ContentValues cv = new ContentValues();
                cv.put("rating", rate);
                cv.put("comment", comment);
                CommonUtilities.getDBObject(mContext).updateRecords("test_info", cv, "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(test_id)), null);
                queryExecute(rate, comment, feedback_id);
            }
        });

        // Skipping only closes the dialog; the id stays in trackRating, so this test is not asked
        // again.
        skip_rating.setOnClickListener(v -> {
            addDialogDismiss();
        });
        add_dialog.show();
    }

    /**
     * Sends the rating with the stored test, category and test-taken ids plus the saved user_id.
     * While waiting, it hides the form and shows a loader.
     */
    private void queryExecute(int rate, String comment, String feedback_id) {
        params = new FormBody.Builder();
        params.add("test_id", test_id);
        params.add("category_id", category_id);
        params.add("user_id", SharedPrefManager.getPrefVal(mContext, "user_id"));
        params.add("ttakenid", ttakenid);
        params.add("feedback_id", "" + feedback_id);
        params.add("rating", "" + rate);
        params.add("comment", comment);

        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/submit_feedback ", params, CommonUtilities.SERVICE_TYPE.SUBMIT_FEEDBACK, TestRating.this, module);
            scrollView.setVisibility(View.GONE);
            CommonUtilities.showLoading(mContext, null, true);
            callAddr.execute();
        } else {
            // Offline: the dialog stays open with its form visible and only shows a notice, so the
            // user can press save again.
            CommonUtilities.noNetwork(rate_test);
        }
    }

    public void addDialogDismiss() {
        try {
            if (add_dialog != null && add_dialog.isShowing()) {
                add_dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting in finally frees add_dialog even when dismiss throws, so a later
            // showRateTestDialog is not blocked.
            add_dialog = null;
        }
    }

    /**
     * Returns true when this test-taken id was already seen, and otherwise records it and returns
     * false. An unexpected exception also returns false, which lets the dialog show.
     */
    private boolean updateRatingTrack() {
        CommonUtilities._Log(CommonUtilities.logs.e, "inside", "updateRatingTrack");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "TTAKEN_ID=" + ttakenid);
            if (trackRating.contains(ttakenid)) {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "contains true list=" + trackRating);
                return true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "add to list");
                trackRating.add(ttakenid);
                return false;
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "e=" + e);
            return false;
        }
    }

    /**
     * Only when success is 1 does it cache the raw reply and append the parsed options to
     * rateTestHandlerList without clearing it; the next rating change replaces that list anyway.
     * Any failure is sent as an error report with the request parameters.
     */
    private void setFeedbackOptions(String result, CommonUtilities.SERVICE_TYPE type) {
        try {
            JSONObject object = new JSONObject(result);
            int success = object.getInt("success");
            if (success == 1) {
                feedbackOptionResult = result;
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "FEEDBACK_OPTIONS=" + feedbackOptionResult);
                JSONArray jsonArray = object.getJSONArray("rating_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RateTestHandler rateTestHandler = new RateTestHandler();
                    rateTestHandler.setId(jsonObject.getInt("id"));
                    rateTestHandler.setIs_mock(jsonObject.getInt("ismock"));
                    rateTestHandler.setRating(jsonObject.getInt("rating"));
                    rateTestHandler.setFeedback_txt(jsonObject.getString("text"));
                    rateTestHandlerList.add(rateTestHandler);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e);
            CommonUtilities.sendErrorReport(mContext, type, params, result, e);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // The loader is hidden first, whichever reply type arrives.
        CommonUtilities.hideLoading();
        switch (type) {
            case FEEDBACK_OPTIONS:
                setFeedbackOptions(result, type);
                break;
            case SUBMIT_FEEDBACK:
                // On success the server message is shown as a toast and the dialog closes. On
                // failure the dialog also closes, after showing the message.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(jsonObject.getString("message")));
                            }
                            addDialogDismiss();
                        } else {
                            addDialogDismiss();
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtilities.showToast(mContext, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(mContext, type, params, result, e);
                        addDialogDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        addDialogDismiss();
                    }
                } else {
                    // An empty reply leaves the dialog open, restores the form and shows a
                    // snackbar so the user can submit again.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showSnack(rate_test, "An error occurred! Please try again.");
                }
                break;
        }
    }
}

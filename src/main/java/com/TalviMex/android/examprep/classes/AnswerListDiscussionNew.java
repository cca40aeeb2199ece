/*
 * Shows one discussion question as the list's header, lists its answers below it, and posts new
 * answers. onCreate fills the header from the launching extras, and onResume loads the answers
 * each time the screen comes back. loadAnswers and sendAnswer each build the shared params form
 * and hand it to call, which sends it to the discussion service. getWebResponse handles both
 * replies by their service type, and a successful post clears the box and loads the list again.
 */
package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.AnswerDialogAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.AnswerHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.UrlConstants;
import com.bumptech.glide.Glide;

import java.util.Iterator;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of a discussion (extras from DiscussionPostPageNew: post_id, discussion_topic,
 * user_name, user_profile_img, date, total_discussion_answered = its poll options, ques_img) with
 * its answers (answer_listing), which AnswerDialogAdapter shows with like, dislike and replies, and
 * a box to answer it (insert_answer). The answers load again whenever the screen comes back.
 */
public class AnswerListDiscussionNew extends AppCompatActivity implements OnWebServiceResult {
    /** The screen's root: AnswerDialogAdapter shows its messages on it. */
    public static View root;
    /**
     * Replaced by a new instance on every answer_listing reply, so a reload shows the fresh list
     * instead of appending to the old one.
     */
    AnswerDialogAdapter adapter;
    ListView answerList;
    TextView noAnswers;
    EditText answerHere;
    String postId;
    /**
     * The form of the latest request, built by loadAnswers or sendAnswer and read by call and by
     * the error report.
     */
    FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.answers_title);
        root = findViewById(R.id.parent);
        answerList = findViewById(R.id.answer_list);
        noAnswers = findViewById(R.id.no_comments);
        answerHere = findViewById(R.id.answer_here);
        // Every request names this post; it is read once here.
        postId = getIntent().getStringExtra("post_id");

        View question = getLayoutInflater().inflate(R.layout.answer_list_header, answerList, false);
        ((TextView) question.findViewById(R.id.uname)).setText(getIntent().getStringExtra("user_name"));
        ((TextView) question.findViewById(R.id.postedon)).setText(CommonUtilities.dateFormatter(getIntent().getStringExtra("date")));
        ((HtmlTextView) question.findViewById(R.id.question)).setHtmlFromString(getIntent().getStringExtra("discussion_topic"), new HtmlTextView.RemoteImageGetter());
        // The poll options arrive as a JSON object string in total_discussion_answered.
        showOptions(question.findViewById(R.id.layoutoption), getIntent().getStringExtra("total_discussion_answered"));
        Glide.with(this).load(getIntent().getStringExtra("user_profile_img")).placeholder(R.drawable.no_image_icon).into((ImageView) question.findViewById(R.id.dp));
        ImageView picture = question.findViewById(R.id.que_image);
        // Without a ques_img extra, the picture slot is hidden rather than left empty.
        if (getIntent().hasExtra("ques_img")) Glide.with(this).load(getIntent().getStringExtra("ques_img")).into(picture);
        else picture.setVisibility(View.GONE);
        // Added before setAdapter and marked not selectable, so the question scrolls with the
        // answers but does not react to taps.
        answerList.addHeaderView(question, null, false);
        adapter = new AnswerDialogAdapter(this, root);
        answerList.setAdapter(adapter);
        findViewById(R.id.send_post).setOnClickListener(v -> sendAnswer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAnswers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** The question's poll options, one line each. */
    private void showOptions(LinearLayout layout, String options) {
        // With no options extra, nothing is added.
        if (options == null) return;
        try {
            JSONObject json = new JSONObject(options);
            // Each key's value becomes one line, in the order keys() returns them; the keys
            // themselves are not shown. A JSON error stops the loop but leaves the lines already
            // added.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                TextView option = new TextView(this);
                option.setText(Html.fromHtml(json.getString(keys.next()), Html.FROM_HTML_MODE_LEGACY));
                layout.addView(option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadAnswers() {
        params = new FormBody.Builder().add("action", "answer_listing").add("post_id", postId).add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        call(CommonUtilities.SERVICE_TYPE.DISCUSSION_POSTPAGE);
    }

    /** An empty answer is not sent; a sent one clears the box and reloads the answers. */
    private void sendAnswer() {
        // Trimmed first, so an answer made only of spaces counts as empty.
        String answer = answerHere.getText().toString().trim();
        if (answer.isEmpty()) {
            CommonUtilities.showSnack(root, getString(R.string.write_answer));
            return;
        }
        params = new FormBody.Builder().add("action", "insert_answer").add("post_id", postId).add("user_id", SharedPrefManager.getPrefVal(this, "user_id")).add("answer_text", answer);
        call(CommonUtilities.SERVICE_TYPE.POST_ANSWER);
    }

    private void call(CommonUtilities.SERVICE_TYPE type) {
        // Offline, a message is shown and no request goes out, so no loading indicator appears.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.noNetwork(root);
            return;
        }
        CommonUtilities.hideKeyboard(this);
        CommonUtilities.showLoading(this, null, false);
        // Both service types use the same URL; the action field in params tells the server which
        // one is meant.
        new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + UrlConstants.DISCUSSION_BASE, params, type, this).execute();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Hidden for every reply, since call shows the loading indicator before each request.
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            CommonUtilities.showSnack(root, "An error occurred! Please try again.");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean ok = json.getInt("success") == 1;
            if (type == CommonUtilities.SERVICE_TYPE.POST_ANSWER) {
                // A failed post keeps the typed text in the box and shows the server's message in
                // a dialog.
                if (!ok) CommonUtilities.showDialog(this, "", json.getString("message"));
                else {
                    CommonUtilities.showSnack(root, json.getString("message"));
                    answerHere.setText("");
                    // Reloads so the new answer appears; this sends a second request with freshly
                    // built params.
                    loadAnswers();
                }
                return;
            }
            adapter = new AnswerDialogAdapter(this, root);
            answerList.setAdapter(adapter);
            // A success value other than 1 shows the server's message in place of the list, which
            // stays empty because its adapter was just replaced.
            noAnswers.setVisibility(ok ? View.GONE : View.VISIBLE);
            if (!ok) {
                noAnswers.setText(json.getString("message"));
                return;
            }
            JSONArray answers = json.getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject a = answers.getJSONObject(i), user = a.getJSONObject("user_info");
                AnswerHandler answer = new AnswerHandler();
                answer.setResponseId(a.getString("id"));
                answer.setAnswer(a.getString("reply"));
                answer.setAnswerDate(a.getString("date"));
                answer.setAnsLikes(a.getString("like"));
                answer.setAnsDislikes(a.getString("dislike"));
                // The replies go to the adapter as a JSON string, with their count taken from the
                // same array; an answer with three replies gets the count "3".
                answer.setReplies(a.getJSONArray("replies").toString());
                answer.setReplyCount(String.valueOf(a.getJSONArray("replies").length()));
                answer.setResponderId(user.getString("user_id"));
                answer.setResponderName(user.getString("name"));
                answer.setResponderImage(user.getString("replier_image"));
                adapter.addItem(answer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports the service type, the form last built, the raw reply and the exception.
            CommonUtilities.sendErrorReport(this, type, params, result, e);
        }
    }
}

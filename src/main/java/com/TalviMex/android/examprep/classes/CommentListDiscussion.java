/*
 * Shows the comments on one answer and lets the user post a reply. The intent supplies the
 * comments as a JSON array string under "comment" and the answer id under "reply_id". onCreate
 * turns each array element into an AnswerHandler for CommentListAdapter, or shows a "no comments"
 * message instead. Pressing send posts the reply to discussions.php and closes the screen straight
 * away. getWebResponse shows the server's message, and on success it clears the input and closes
 * the screen after three seconds.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CommentListAdapter;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.AnswerHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListDiscussion extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    String comment, commentorName, commentorImage, commentId, commentDate, Comment, CommentorId,commentLike,commentDislike,userId;
    CommentListAdapter adapter;
    ListView reply_list;
    Button reply;
    TextView noReply;
    String replyTxt, ansId;
    CallAddr replyPost;
    Toolbar toolbar;
    EditText reply_here;
    private FormBody.Builder params;
    /**
     * Static, so it refers to the layout of the most recently created instance. The receiver and
     * getWebResponse show their messages on it.
     */
    public static RelativeLayout parent;
    /**
     * A new instance is assigned on every loop pass, so each adapter item is a separate object.
     */
    AnswerHandler ahandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        parent=(RelativeLayout)findViewById(R.id.parent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        reply_list = (ListView) findViewById(R.id.answer_list);
        noReply = (TextView) findViewById(R.id.no_comments);
        CommonUtilities.setTypeface(this, noReply, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        reply_here = (EditText) findViewById(R.id.answer_here);
        reply = (Button) findViewById(R.id.send_post);
        CommonUtilities.setTypeface(this, reply, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        reply.setOnClickListener(this);
        noReply.setText("No further comments on this answer. Comment below first.");
        // Each element must hold a user_info object with user_id, name and replier_image, plus id,
        // date, reply, like and dislike strings. Any missing key throws JSONException.
        Comment = getIntent().getStringExtra("comment");
        ansId = getIntent().getStringExtra("reply_id");
        adapter = new CommentListAdapter(this);
        userId=SharedPrefManager.getPrefVal(this,"user_id");

        try {
            JSONArray arrcomments = new JSONArray(Comment);
            CommonUtilities._Log(CommonUtilities.logs.e, "comments", "count= " + arrcomments.length());
            // For an empty array the list is hidden and no adapter is attached.
            if (arrcomments.length() == 0) {
                noReply.setVisibility(View.VISIBLE);
                reply_list.setVisibility(View.GONE);
            } else {
                noReply.setVisibility(View.GONE);
                for (int i = 0; i < arrcomments.length(); i++) {
                    ahandler = new AnswerHandler();
                    JSONObject commentsobj = arrcomments.getJSONObject(i);
                    JSONObject userinfo = commentsobj.getJSONObject("user_info");
                    ahandler.setCommentorId(userinfo.getString("user_id"));
                    ahandler.setCommentorName(userinfo.getString("name"));
                    ahandler.setCommentorImg(userinfo.getString("replier_image"));
                    ahandler.setCommentId(commentsobj.getString("id"));
                    ahandler.setCommentDate(commentsobj.getString("date"));
                    ahandler.setComment(commentsobj.getString("reply"));
                    ahandler.setCommentLikes(commentsobj.getString("like"));
                    ahandler.setCommentDislikes(commentsobj.getString("dislike"));
                    adapter.addItem(ahandler);
                }
                reply_list.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reply_list.setAdapter(adapter);
            if (adapter.getCount() == 0) {
                noReply.setVisibility(View.VISIBLE);
                reply_list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_post) {
            // A reply made only of spaces is rejected, and the text that is sent is trimmed.
            if (reply_here.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent,"Please write your reply.");
            } else {
                replyTxt = reply_here.getText().toString().trim();
                params = new FormBody.Builder();
                params.add("action","reply_post");
                params.add("userid", userId);
                params.add("ans_id", ansId);
                params.add("reply_txt",replyTxt);

                if (NetworkStatus.getInstance(CommentListDiscussion.this).isConnectedToInternet()) {
                    // The layout is hidden while loading, and getWebResponse makes it visible
                    // again.
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(this, null, false);
                    replyPost = new CallAddr(CommentListDiscussion.this, CommonUtilities.getDomainOneUrl(CommentListDiscussion.this) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.POST_ANSWER, this);
                    replyPost.execute();
                    // finish() is called right after execute(), so the screen closes without
                    // waiting for getWebResponse.
                    finish();

                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so no-network broadcasts are handled only while
        // the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose action matches the registered filter string hide the loading
            // indicator and show the no-network message.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);

            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering throws if the receiver is not registered, so that case is caught and
            // logged.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The added part is the slide-out
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Restores the layout that onClick hid before the request.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            try {

                JSONObject responseobject = new JSONObject(result);

                // A success value of 0 shows the message in a dialog and leaves the typed reply in
                // place. Any other value, such as 1 or 2, counts as success. A missing key throws
                // JSONException.
                if (responseobject.getInt("success") == 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showDialog(this, "", "" + Html.fromHtml(responseobject.getString("message"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                    } else {
                        CommonUtilities.showDialog(this, "", "" + Html.fromHtml(responseobject.getString("message")), 1, 0);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnack(parent, Html.fromHtml(responseobject.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                    } else {
                        CommonUtilities.showSnack(parent, Html.fromHtml(responseobject.getString("message")) + "");
                    }
                    reply_here.setText("");
                    // The TimerTask runs on the Timer's own thread and calls finish() 3000 ms
                    // after the snackbar appears.
                    Timer myTimer = new Timer();
                    myTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {

                            finish();
                        }

                    }, 3000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is reported together with the sent form and the raw result,
                // while other exceptions are only logged.
                CommonUtilities.sendErrorReport(this, service_type, params, result, e);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menuwithhome; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow uses the same path as the back button, including its animation.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_home) {
            // This screen is closed first, then Dashboard opens with CLEAR_TOP only, without
            // NEW_TASK, so an existing Dashboard in this task is reused and the activities above
            // it are cleared.
            finish();
            Intent i = new Intent(this, Dashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        }
        return super.onOptionsItemSelected(item);
    }
}

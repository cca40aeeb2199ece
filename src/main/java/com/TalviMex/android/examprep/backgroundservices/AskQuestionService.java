/*
 * Posts a new discussion question with an attached image as a multipart form on a background
 * thread, then reports the outcome in dialogs on the calling screen. The constructor stores the
 * inputs, builds the endpoint from the second domain URL and prepares a progress dialog that
 * cannot be cancelled. onPreExecute shows that dialog, doInBackground runs upload, and
 * onPostExecute dismisses it and parses the returned text. When the success flag is 1, the user
 * confirms a message; the current activity is then finished and the discussion page opens with the
 * id, topic and description held by the task. The context passed in must be an Activity, because
 * the confirm handler casts it to one.
 */
package com.TalviMex.android.examprep.backgroundservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.classes.DiscussionPostPageNew;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AskQuestionService extends AsyncTask<String, Integer, String> {
    protected android.content.Context mContext;
    protected ProgressDialog dialog = null;
    protected String upLoadServerUri = "";
    /**
     * Only userId, discussion_id, question_txt and uploadFileName go into the request.
     * discussion_topic and description are kept for the page opened after success, and options_arr
     * is only logged.
     */
    String uploadFileName, userId, discussion_id, options_arr, question_txt, description, discussion_topic;

    public AskQuestionService(Context mContext,
                              String uploadFileName,
                              String userId,
                              String discussion_id,
                              String options_arr,
                              String question_txt, String discussion_topic, String description) {
        upLoadServerUri = CommonUtilities.getDomainTwoUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php";
        dialog = new ProgressDialog(mContext);
        this.mContext = mContext;
        dialog.setCancelable(false);
        this.uploadFileName = uploadFileName;
        this.discussion_id = discussion_id;
        this.options_arr = options_arr;
        this.userId = userId;
        this.question_txt = question_txt;
        this.description = description;
        this.discussion_topic = discussion_topic;
        dialog.setMessage("Please wait");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        CommonUtilities._Log(CommonUtilities.logs.e, "askques", "uid= " + userId +
                " forumid= " + discussion_id + " options= " + options_arr + " que= " + question_txt + " topic= " +
                discussion_topic + " desc= " + description + " FileName " + uploadFileName);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog is closed before parsing so it goes away even when the response is not JSON.
        // An empty or null response shows a general error message instead of being parsed.
        dialog.dismiss();
        if (s == null || s.isEmpty()) {
            CommonUtilities.showDialog(mContext, "", "An error occurred! Please try again.");
            return;
        }
        try {
            JSONObject json = new JSONObject(s);
            // Only a success value of 1 leads to the discussion page. Any other value shows the
            // server's message and keeps the user on this screen.
            if (json.getInt("success") == 1) {
                CommonUtilities.showDialog(mContext, "", json.getString("message"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed and this activity finished before the discussion
                        // page starts, so pressing back does not return to the question form.
                        CommonUtilities.dialog.dismiss();
                        ((Activity) mContext).finish();
                        CommonUtilities._Log(CommonUtilities.logs.e, "description", "topic= " + discussion_topic);
                        CommonUtilities._Log(CommonUtilities.logs.e, "description", "desc= " + description);
                        mContext.startActivity(new Intent(mContext, DiscussionPostPageNew.class).
                                putExtra("discussion_id", discussion_id).
                                putExtra("discussion_topic", discussion_topic).
                                putExtra("description", description));
                    }
                }, 1, 0);
            } else {
                CommonUtilities.showDialog(mContext, "", json.getString("message"));
            }
        } catch (Exception e) {
            // Parse failures, including a missing success or message key, are only printed, so the
            // user sees no dialog in that case.
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e,"baxckground ","upLoadServerUri " + upLoadServerUri + " uploadFileName " + uploadFileName + " userId " + userId + "discussion_id " + discussion_id + " question_txt " + question_txt);
            // The varargs passed to execute are ignored; every input comes from the fields set in
            // the constructor.
            return upload(upLoadServerUri, uploadFileName, userId, discussion_id, question_txt);
        } catch (IOException e) {

            e.printStackTrace();
        }
        // An IOException yields the empty string, which onPostExecute turns into the general error
        // dialog.
        return "";
    }

    /**
     * Builds and sends the form synchronously, so it must run off the main thread, as
     * doInBackground does. Returns the raw body text, or null when the response has no body.
     */
    public String upload(String link, String path, String user_id, String forum_id, String que) throws IOException {
        File file = new File(path);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("action", "insert_question");
        builder.addFormDataPart("user_id", user_id);
        builder.addFormDataPart("forum_id", forum_id);
        builder.addFormDataPart("question_text", que);
        // The image part is always labelled image/jpg and takes the file's own name. For example,
        // /sdcard/a/q1.jpg is sent as q1.jpg.
        builder.addFormDataPart("upload_image", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
        MultipartBody body = builder.build();
        CommonUtilities._Log(CommonUtilities.logs.e, "link", link +"user_id="+user_id+"&forum_id="+forum_id+"&question_text="+que+"&upload_image="+file.getName());
        Request request = new Request.Builder()
                .url(link)
                .post(body)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        String result = null;
        if (response.body() != null) {
            result = response.body().string();
        }
        // The value readResponse returns is discarded; the raw result is what reaches
        // onPostExecute.
        readResponse(result);
        return result;
    }

    /**
     * Runs on the background thread inside upload. When the success flag is 0 it shows the server
     * message, and when the body is empty it shows a snack on the dashboard drawer; it always
     * returns the empty string.
     */
    protected String readResponse(String result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "resp", "response= " + result);
        if(!result.isEmpty()){
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("success") == 0) {
                    CommonUtilities.showDialog(mContext, "", json.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            CommonUtilities.showSnack(Dashboard.drawer,"An error occurred! Please try again.");
        }
        return "";
    }
}

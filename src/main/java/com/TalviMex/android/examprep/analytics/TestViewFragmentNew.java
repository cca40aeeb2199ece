/*
 * Turns the parent test view into a review screen. Each questionView call stops any audio and
 * clears the per-question audio and suggestion text. It then lets the parent draw the question,
 * passes the question audio, the user's recorded response and the suggested answer text to the
 * JavaScript bridge, and shows the answer status from resultant. All instances share one static
 * MediaPlayer, and owner records whose buttons it changed, so checkPreConditions can stop playback
 * and restore those buttons from anywhere. markAsCorrect posts to the server and, on success,
 * updates resultant, the local test_details row and the status on screen.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScriptInterfaceAnalysisNew;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.UrlConstants;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * Question-wise review page of an attempt (GeneralAnalysis, GeneralAnalysisRemedial, ScoreCard): the
 * earlier TestViewFragment in review mode (test_json, get_user_answers, zip_images), with its page
 * bridged to JavaScriptInterfaceAnalysisNew, plus the audio/response buttons of PTE-type questions and
 * mark-as-correct for descriptive answers.
 */
public class TestViewFragmentNew extends TestViewFragment {
    /**
     * Static, so playback started on one review page can be stopped from another. play and every
     * stop path go through checkPreConditions, which keeps at most one player alive.
     */
    private static MediaPlayer player;
    /**
     * The fragment whose buttons play switched to their hide state; null while nothing plays.
     */
    private static TestViewFragmentNew owner;
    /**
     * Per-question values cleared at each questionView. An empty que_audio or your_response keeps
     * its play button hidden when checkPreConditions resets the buttons.
     */
    public String que_audio = "", your_response = "", suggestion_txt = "", marksAsCorrectQuesId = "", marksAsCorrectCatId = "";
    public Button que_audio_btn, que_hide_btn, your_response_btn, your_response_hide_btn, suggested_answer_btn;
    public View markAsCorrectLayer;
    private JavaScriptInterfaceAnalysisNew bridge;

    /** Stops any question/response audio; the other analysis pages call it before they load. */
    public static void checkPreConditions() {
        // The player is released before being set to null, so the next play always builds a fresh
        // one.
        if (player != null) {
            player.release();
            player = null;
        }
        if (owner != null) {
            owner.que_hide_btn.setVisibility(View.GONE);
            owner.your_response_hide_btn.setVisibility(View.GONE);
            // Play buttons come back only for audio the current question has; an empty que_audio
            // keeps que_audio_btn hidden.
            owner.que_audio_btn.setVisibility(owner.que_audio.isEmpty() ? View.GONE : View.VISIBLE);
            owner.your_response_btn.setVisibility(owner.your_response.isEmpty() ? View.GONE : View.VISIBLE);
            owner = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_page, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        que_audio_btn = view.findViewById(R.id.que_audio_btn);
        que_hide_btn = view.findViewById(R.id.que_hide_btn);
        your_response_btn = view.findViewById(R.id.your_response_btn);
        your_response_hide_btn = view.findViewById(R.id.your_response_hide_btn);
        suggested_answer_btn = view.findViewById(R.id.suggested_answer_btn);
        markAsCorrectLayer = view.findViewById(R.id.mark_as_correct_layer);
        // The argument takes precedence, with the saved main_cat_id as fallback. String.valueOf
        // turns a null result into the text null.
        marksAsCorrectCatId = String.valueOf(requireArguments().getString("main_cat_id",
                SharedPrefManager.getPrefVal(requireActivity(), "main_cat_id")));
        bridge = new JavaScriptInterfaceAnalysisNew(requireActivity(), this);
        // The page's script reaches the bridge under the name Android_Normal_Test.
        passageWV.addJavascriptInterface(bridge, "Android_Normal_Test");
        que_audio_btn.setOnClickListener(v -> play(que_audio, que_audio_btn, que_hide_btn));
        your_response_btn.setOnClickListener(v -> play(your_response, your_response_btn, your_response_hide_btn));
        que_hide_btn.setOnClickListener(v -> checkPreConditions());
        your_response_hide_btn.setOnClickListener(v -> checkPreConditions());
        suggested_answer_btn.setOnClickListener(v -> showHtml(getString(R.string.review_suggested_answer), suggestion_txt));
        view.findViewById(R.id.mark_as_correct_btn).setOnClickListener(v -> markAsCorrect());
    }

    @Override
    public void getInfo() {
        // getInfo can arrive after the view is gone, and without a view the parent's work is
        // skipped.
        if (getView() != null) super.getInfo();
    }

    @Override
    public void onDestroyView() {
        // Only the fragment that owns the playing audio stops it here, so destroying another page
        // leaves that sound running.
        if (owner == this) checkPreConditions();
        super.onDestroyView();
    }

    /** The earlier page, then the audio buttons and the answer status (the server's verdict) through the bridge. */
    @Override
    public void questionView(int sectionVisit, int question) {
        // Audio is stopped and the fields are reset before the parent draws, so nothing from the
        // previous question carries over.
        checkPreConditions();
        bridge.hideButtonsAudio();
        que_audio = your_response = suggestion_txt = "";
        super.questionView(sectionVisit, question);
        try {
            JSONObject que = sectionArr.getJSONObject(sectionVisit).getJSONArray("question_array").getJSONObject(question);
            // With no saved answers, or none for this question, the response audio is passed as an
            // empty string.
            JSONObject given = jsonanswer == null ? null : jsonanswer.optJSONObject(que.getString("question_id"));
            // The test's categoryId replaces the category when present; otherwise the earlier
            // value stays.
            marksAsCorrectCatId = testObj.optString("categoryId", marksAsCorrectCatId);
            bridge.audioUrls(que.optString("que_audio"), given == null ? "" : given.optString("user_ans_audio"), que.optString("sugg_ans_txt"));
            showStatus(que.getString("question_id"));
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, "questionView " + e);
        }
    }

    private void showStatus(String questionId) {
        // resultant is indexed by ansCounter from the parent. A value of 1 is shown as Correct, 2
        // as Incorrect, and any other value, for example 0, as Unattempted, each with its own
        // colour.
        int r = resultant[ansCounter];
        bridge.setAnsStatusText(r == 1 ? "Correct" : r == 2 ? "Incorrect" : "Unattempted",
                r == 1 ? "#3d8822" : r == 2 ? "#ff0000" : "#e16100", typeQues, questionId);
    }

    public void passageDialog(String txt, String insection_id) {
        showHtml(getString(R.string.review_passage_title, insection_id), replaceChars(txt));
    }

    private void showHtml(String heading, String html) {
        WebView web = new WebView(requireActivity());
        web.getSettings().setBuiltInZoomControls(true);
        web.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
        new AlertDialog.Builder(requireActivity()).setTitle(heading).setView(web)
                .setPositiveButton(R.string.review_close, null).show();
    }

    private void play(String url, Button playBtn, Button hideBtn) {
        // Any earlier clip is stopped and its buttons restored first, so only one clip plays at a
        // time.
        checkPreConditions();
        try {
            player = new MediaPlayer();
            owner = this;
            // A path not starting with http is joined to the domain URL; a full URL is used as is.
            player.setDataSource(url.startsWith("http") ? url : CommonUtilities.getDomainOneUrl(requireActivity()) + url);
            // prepareAsync returns at once, and playback starts when preparation finishes. On
            // completion the buttons are restored through checkPreConditions.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> checkPreConditions());
            player.prepareAsync();
            playBtn.setVisibility(View.GONE);
            hideBtn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // A setup failure releases the half-built player and restores the buttons before
            // showing the toast.
            checkPreConditions();
            CommonUtilities.showToast(requireActivity(), getString(R.string.review_audio_error));
        }
    }

    /** Asks the server to count the shown descriptive answer as correct (markUrCorrect). */
    private void markAsCorrect() {
        final Context ctx = requireActivity();
        // The question index and id are captured now, because the user may move to another
        // question before the reply arrives.
        final int index = ansCounter;
        final String questionId = marksAsCorrectQuesId;
        if (!NetworkStatus.getInstance(ctx).isConnectedToInternet()) {
            CommonUtilities.showToast(ctx, getString(R.string.review_no_network));
            return;
        }
        FormBody.Builder form = new FormBody.Builder().add("user_id", String.valueOf(user_id))
                .add("ttakenid", String.valueOf(requireArguments().getString("ttakenId"))).add("test_id", String.valueOf(testId))
                .add("question_id", questionId).add("category_id", marksAsCorrectCatId);
        CommonUtilities.showLoading(ctx, null, false);
        new CallAddr(ctx, CommonUtilities.getDomainOneUrl(ctx) + UrlConstants.BASE_URL + UrlConstants.MARK_AS_CORRECT, form, null, (response, type) -> {
            CommonUtilities.hideLoading();
            // The reply is dropped if the fragment is no longer added, because later steps call
            // getString and update its views.
            if (!isAdded()) return;
            try {
                JSONObject res = new JSONObject(response);
                if (res.getInt("success") != 1) {
                    CommonUtilities.showDialog(ctx, "", res.optString("message"));
                    return;
                }
                // The verdict is stored both in memory and in test_details, so it holds after
                // leaving the question.
                resultant[index] = 1;
                ContentValues cv = new ContentValues();
                cv.put("result", 1);
                dbhelper.updateRecords("test_details", cv, "user_id = ? AND question_id = ?", new String[]{String.valueOf(user_id), questionId});
                // The status is redrawn only if the same question is still on screen.
                if (index == ansCounter) showStatus(questionId);
                CommonUtilities.showToast(ctx, getString(R.string.review_marked_correct));
            } catch (Exception e) {
                CommonUtilities.showToast(ctx, getString(R.string.review_error));
            }
        }).execute();
    }
}

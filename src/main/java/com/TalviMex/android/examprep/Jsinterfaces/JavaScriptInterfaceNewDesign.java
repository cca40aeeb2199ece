/*
 * Bridges a test page shown in a WebView to its hosting fragment: the page calls these methods to
 * read and write answers, show or hide native input widgets, save progress and scores, and move
 * between sections. The WebView runs bridge calls off the main thread, so every method that
 * touches a view posts its work through runOnUiThread, while plain value reads and field writes
 * happen directly on the calling thread. The fragment held in tFragNew owns all shared state
 * (answer arrays, counters, widgets, database helper), and this class reads and changes it in
 * place. The string "u" stands for an unanswered value in both directions.
 */
package com.TalviMex.android.examprep.Jsinterfaces;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.testplatform.TestViewFragmentNewDesign;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with the fragment it serves; every method assumes that fragment is still attached, because
 * getActivity() is dereferenced without checks.
 */
public class JavaScriptInterfaceNewDesign {
    Context mContext;
    TestViewFragmentNewDesign tFragNew;
    /**
     * Most recent toast, kept so the next showToast call can cancel it instead of queuing behind
     * it.
     */
    Toast toast;

    public JavaScriptInterfaceNewDesign(Context c, TestViewFragmentNewDesign testFrag) {
        mContext = c;
        tFragNew = testFrag;
    }
    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast1) {
        // Cancelling the previous toast lets repeated calls replace the message at once rather
        // than showing them one after another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, toast1, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Holds the text of whichever descriptive box hideComponents hid last; if both boxes were
     * visible, the second box's text wins.
     */
    String textboxresult = "";
    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the push when the box is hidden or empty, so the page is not told
                    // about an empty answer.
                    if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE && tFragNew.descriptiveAns.length() != 0) {
                        String result = tFragNew.descriptiveAns.getText().toString().trim();
                        log("i getDescriptiveAnswer result" + "=" + result);
                        // quote the answer so that user text cannot break out of the JS string literal
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(result) + ")");
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure while posting, such as a detached fragment, lands here; exceptions
            // inside run() happen later on the UI thread and are not caught.
            log("Exception in getDescriptiveAnswer 1" + e);
        }
        return tFragNew.descriptiveAns.getText().toString().trim().length() > 0 ? tFragNew.descriptiveAns.getText().toString().trim() : "u";
    }

    @JavascriptInterface
    public String getDescriptiveAnswerfor_qus3(final int ansCounter) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE && tFragNew.descriptiveAnsfor3.length() != 0) {
                        String result = tFragNew.descriptiveAnsfor3.getText().toString().trim();
                        log("i getDescriptiveAnswer result" + "=" + result);
                        // quote the answer so that user text cannot break out of the JS string literal
                        tFragNew.passageWV.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(result) + ")");
                    }
                }
            });
        } catch (Exception e) {
            log("Exception in getDescriptiveAnswer 1" + e);
        }
        return tFragNew.descriptiveAnsfor3.getText().toString().trim().length() > 0 ? tFragNew.descriptiveAnsfor3.getText().toString().trim() : "u";
    }

    @JavascriptInterface
    public void scroll() {
        // Scrolls the WebView back to its top-left corner.
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageWV.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e);
        }
    }

    @JavascriptInterface
    public void descriptiveQuefor_qus_3(final String val) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAnsfor3.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                    tFragNew.descriptiveAnsfor3.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue 2" + e);
        }
    }

    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }

    //Save data in DB using ResumeQuestion
    @JavascriptInterface
    public void saveInDB(int ansCount, int sectionCount, int inSectionCount) {

        try {
            // The user id is read from shared preferences and the test id from the fragment;
            // together they select the row that is updated.
            String user_id = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues newValues = new ContentValues();
            newValues.put("ans_counter", ansCount);
            newValues.put("section_counter", sectionCount);
            newValues.put("insection_counter", inSectionCount);
            tFragNew.dbhelper.updateRecords("resume_question",
                    newValues, "user_id= '" + user_id + "' AND test_id= '" + tFragNew.testId + "'", null);
            // The fragment's counters are updated only after the database write returns, so if the
            // update throws, memory and database stay in step with the old values.
            tFragNew.ansCounter = ansCount;
            tFragNew.sectionCounter = sectionCount;
            tFragNew.inSectionCounter = inSectionCount;
        } catch (Exception e){log("Error in RESUME_QUESTION while saving 3");
        }

    }

    @JavascriptInterface
    public void log(String a) {
        if (a.length() > 4000) {
            for (int i = 0; i < a.length(); i += 4000) {
                if (i + 4000 < a.length())
                    Log.e("JS log", " " + a.substring(i, i + 4000));
                else
                    Log.e("JS log", " " + a.substring(i));
            }
        } else
            Log.e("JS log", a);
    }

    @JavascriptInterface
    public void setTouchListeners() {
        // Runs on the bridge thread; the fragment's setupTouchListeners decides whether it must
        // switch to the UI thread.
        tFragNew.setupTouchListeners();
    }

    @JavascriptInterface
    public String getexternalPath() {
        // Returns a storage path from CommonUtilities, so the page can build file locations on the
        // device.
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is saved into textboxresult before the box is hidden.
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                if (tFragNew.descriptiveAnsfor3.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAnsfor3.getText().toString();
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                }
                if (tFragNew.txtanswergrid.getVisibility() == View.VISIBLE)
                    tFragNew.txtanswergrid.setVisibility(View.GONE);
                if (tFragNew.fraction.getVisibility() == View.VISIBLE)
                    tFragNew.fraction.setVisibility(View.GONE);
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE)
                    tFragNew.viewPass.setVisibility(View.GONE);
                if (tFragNew.info_txt.getVisibility() == View.VISIBLE)
                    tFragNew.info_txt.setVisibility(View.GONE);

                if (tFragNew.timer.getVisibility() == View.VISIBLE && tFragNew.timer.isActivated()) {
                    tFragNew.timer.stop();
                    tFragNew.timer.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                }
            }
        });
    }

    @JavascriptInterface
    public void gridQue(String testObj, String grid_ans) {
        if (!"u".equals(grid_ans) && !"undefined".equals(grid_ans)) for (int i = 0; i < grid_ans.length(); i++) {
            if (i == 0)
                tFragNew.strgridans1 = grid_ans.substring(i, 1);
            else if (i == 1)
                tFragNew.strgridans2 = grid_ans.substring(i, 2);
            else if (i == 2)
                tFragNew.strgridans3 = grid_ans.substring(i, 3);
            else if (i == 3)
                tFragNew.strgridans4 = grid_ans.substring(i);
        }
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.txtanswergrid.setVisibility(View.VISIBLE);
            }
        });
        // A JSON parse failure is swallowed, so tFragNew.testObj keeps whatever it held before.
        try {
            tFragNew.testObj=new JSONObject(testObj);
        } catch (Exception e) { }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        if(tFragNew.grid_final_ans.length()==0)
            return "u";
        String ansr=tFragNew.grid_final_ans;
        tFragNew.grid_final_ans="";
        tFragNew.strgridans1 = "";
        tFragNew.strgridans2 = "";
        tFragNew.strgridans3 = "";
        tFragNew.strgridans4 = "";
        log("grid ans = 5"+ansr);
        return ansr;
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        String numerator=tFragNew.fractionNum.getText().toString().trim();
        String denominator=tFragNew.fractionDen.getText().toString().trim();
        String answer=numerator+"^"+denominator;
        if(numerator.length()==0&&denominator.length()==0)
            answer="u";
        return answer;
    }


    @JavascriptInterface
    public void setQueText(final String que) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.Question.setText(que);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean val){
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                if(val)
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                else
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R. color.flag_color));
            }
        });
    }

    @JavascriptInterface
    public void finish(){
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long timer) {
        return CommonUtilities.timeCalculate(timer);
    }

    @JavascriptInterface
    public void closeTest(final String msg) {
        CommonUtilities.showDialog(tFragNew.getActivity(), "", msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tFragNew.getActivity().finish();
            }
        }, 1, 0);
    }

    @JavascriptInterface
    public void setSelectedOption(String val) {
        if (val.length() > 0)
            tFragNew.selectedOption[tFragNew.ansCounter] = val;
        else
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        if (val.length() > 0 && !val.equalsIgnoreCase("u")) {
            if (val.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter]))
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            else
                tFragNew.resultant[tFragNew.ansCounter] = 2;
        } else tFragNew.resultant[tFragNew.ansCounter] = 0;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void setCheckedOption(String val) {
        char[] check = val.toCharArray();
        String res = "";
        for (int i = 0; i < check.length; i++) {
            if (i != 0)
                res = res.concat("^");
            res = res.concat(String.valueOf(check[i]));
        }
        if (val.length() > 0)
            tFragNew.selectedOption[tFragNew.ansCounter] = res;
        else
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";

        if (res.length() > 0 && !res.equalsIgnoreCase("u")) {
            if (res.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter]))
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            else
                tFragNew.resultant[tFragNew.ansCounter] = 2;
        } else
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void insertAns(String ans) {
        tFragNew.selectedOption[tFragNew.ansCounter]=ans;
        tFragNew.saveScore(tFragNew.ansCounter);
    }

    @JavascriptInterface
    public void saveScoreNew(String selected_option, boolean ques_stat, String user_answer, boolean finish_flag, int updateAns) {
        int done = tFragNew.saveScoreNew(selected_option, ques_stat, user_answer, updateAns);
        Log.e("js flow done", done + "");
        if (finish_flag && done == 1) {
            Log.e("js flow done finish", done + "");
            finish();
        }
    }

    @JavascriptInterface
    public void saveTestInfo(int ques_attempted, int ques_correct, int ques_incorrect, int ques_not_answered, int ques_not_visited, float score) {

        boolean done = tFragNew.saveTestInfo(ques_attempted, ques_correct, ques_incorrect, ques_not_answered, ques_not_visited, score);
        Log.e("done", " " + done);
        if (done) {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.passageWV.loadUrl("javascript:saveTestDetails()");
                }
            });
        }
    }

    @JavascriptInterface
    public void getArray(String[] arr1) {
        log(arr1.length + "5");
    }


    @JavascriptInterface
    public void saveTestDetails(String details) {
        log("saveTestDetailsss mm3 object" + "=" + details);
        try {
            JSONObject jObj = new JSONObject(details);
            int totalQuestions = jObj.getInt("totalquestions");
            int[] resultant1 = CommonUtilities.getIntArrayFromJSONArray(jObj.getJSONArray("resultant"));
            String[] questionType = CommonUtilities.getStringArrayFromJSONArray(jObj.getJSONArray("questionType"));
            String[] questionId = CommonUtilities.getStringArrayFromJSONArray(jObj.getJSONArray("questionId"));
            String[] selectedOption1 = CommonUtilities.getStringArrayFromJSONArray(jObj.getJSONArray("ansArray"));
            int[] sectionIdArr = CommonUtilities.getIntArrayFromJSONArray(jObj.getJSONArray("sectionId"));
            int[] timePerQuestion = CommonUtilities.getIntArrayFromJSONArray(jObj.getJSONArray("timePerQuestion"));
            String[] ansArray1 = CommonUtilities.getStringArrayFromJSONArray(jObj.getJSONArray("correctAns"));
            log("saveTestDetailsss mm3 " +
                    " totalQuestions=" + totalQuestions + " resultant=" + resultant1.length + ", questionType=" + questionType.length + ", questionId=" + questionId.length + ", selectedOption=" + selectedOption1.length + ", sectionIdArr=" + sectionIdArr.length + ", timePerQuestion" + timePerQuestion.length + ", ansArray=" + ansArray1.length);
            tFragNew.saveTestDetails(totalQuestions, resultant1, questionType, questionId, selectedOption1, sectionIdArr, timePerQuestion, ansArray1);

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finishInBetween() {
        // When section switching is not allowed (0), the user chooses between submitting now and
        // going back to the first question of the current section. Otherwise the fragment's own
        // finish flow runs, unless its finish alert is already showing, which stops a second alert
        // from opening.
        if (tFragNew.allowSectionSwitch==0) {
            CommonUtilities.showDialog(mContext, "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
                @Override //No
                public void onClick(View view) {
                    CommonUtilities.hideDialog();
                    // The "No" button submits the test through finishTestQuery.
                    tFragNew.finishTestQuery();
                }
            }, new View.OnClickListener() {
                @Override //Yes
                public void onClick(View view) {
                    CommonUtilities.hideDialog();
                    tFragNew.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtilities._Log(CommonUtilities.logs.e, "JS", "move_section=" + tFragNew.Quesposition);
                            // The page saves the current score first, then the fragment moves to
                            // the first question of the section held in Quesposition.
                            tFragNew.passageWV.loadUrl("javascript:saveScore()");
                            tFragNew.moveSectionQuestion(tFragNew.Quesposition);
                        }
                    });

                }
            }, 2, "No, submit the test", "Yes, move to first question", 0);
        }else {
            if (!tFragNew.finishAlert.isShowing()) {
                tFragNew.finishInBetween();
            }        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String btnName){
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!tFragNew.next.getText().toString().equalsIgnoreCase(btnName)) {//if new text is diff from current
                        tFragNew.next.setText(btnName);
                    }

                } catch (Exception e){
                    CommonUtilities._Log(CommonUtilities.logs.e, "JS Exception", "setNextButtonText e="+e);
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void enableDisableBackButton(final boolean val){
        CommonUtilities._Log(CommonUtilities.logs.e, "JSInterfaceND", "inside enableDisableBackBtn()");
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(val);
                tFragNew.back.setClickable(val);
                if(val)
                    tFragNew.back.setTextColor(Color.parseColor("#444444"));
                else
                    tFragNew.back.setTextColor(Color.parseColor("#c1c1c1"));
            }
        });
    }


    @JavascriptInterface
    public void enableDisableNextButton(final boolean val){
        CommonUtilities._Log(CommonUtilities.logs.e, "JSInterfaceND", "inside enableDisableBackBtn()");
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.next.setEnabled(val);
                tFragNew.next.setClickable(val);
                if(val)
                    tFragNew.next.setTextColor(Color.parseColor("#444444"));
                else{
                    tFragNew.next.setTextColor(Color.parseColor("#c1c1c1"));
                }
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean back,final boolean next){

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities._Log(CommonUtilities.logs.e, "JS", "enableDisableBackButton next="+next+" back="+back);
                if(tFragNew.allowSectionSwitch==0){
                    tFragNew.back.setEnabled(back);
                    tFragNew.isBackSection=!back;
                    tFragNew.isNextSection=!next;
                }
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String message){

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageDialog(message);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField(){

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });
    }


    @JavascriptInterface
    public void setupPteSpeaking(final String que_object){

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.uploadZipFile = true;
                    tFragNew.checkTCYworking = true;
                    tFragNew.viewPteSpeaking(que_object);
                }
            });
        }
        catch (Exception e){}
    }

    @JavascriptInterface
    public void setupPTECoditions(){

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.scribble_pad.setEnabled(false);
                }
            });
        }
        catch (Exception e){}
    }


    @JavascriptInterface
    public void playAudio(final String que_object){


        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.back.setEnabled(false);
                tFragNew.menu.setEnabled(false);
                tFragNew.markQuestion.setEnabled(false);
                tFragNew.viewPteSpeaking(que_object);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String que_object){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteSpeaking(que_object);
                }
            });
        }
        catch (Exception e){}
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOpt,boolean[] markQuest){

        tFragNew.selectedOption=selectedOpt;
        tFragNew.markQues=markQuest;

        log("setSelectedOptionsAndMarkQue inside");
    }

    @JavascriptInterface
    public void openSectionTrack(){


        log("openSectionTrack inside ");
    }

    @JavascriptInterface
    public void openQuestionTrack(final int ques_no){
        try {

            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.questionTrack(ques_no);
                }
            });
        }
        catch (Exception e){}
    }

    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String val){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtilities._Log(CommonUtilities.logs.e, "descriptiveQuePTEfor10", "val="+val);
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setText(val);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setSingleLine(false);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWriting(val);
                }
            });
        }
        catch (Exception e){}
    }
    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String que_object){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.back.setEnabled(false);
                    tFragNew.menu.setEnabled(false);
                    tFragNew.markQuestion.setEnabled(false);
                    tFragNew.descriptiveAns.setMinLines(3);
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAnsfor3.setVisibility(View.GONE);
                    tFragNew.descriptiveAns.setEnabled(false);
                    tFragNew.viewPteWritingforEssay(que_object);
                }
            });
        }
        catch (Exception e){}
    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String section_type){
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.test_subtitle.setText(""+section_type);
                }
            });
        } catch (Exception e) { log("Exception: 6" + e); }
    }

    @JavascriptInterface
    public void jumpSection(final int sectionCounterr, final String from, final boolean val,final int ansQuestionShow){

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(val){
                            tFragNew.section_spinner.setSelection(sectionCounterr);
                            tFragNew.Quesposition=sectionCounterr;
                            tFragNew.changeQuestion=true;
                            tFragNew.firstTimeStartNot=true;
                        tFragNew.ansCount=0;
                    }else {
                        log("jump " + ansQuestionShow);
                        tFragNew.checkSectionTotalQuestion(sectionCounterr);
                        tFragNew.Quesposition=sectionCounterr;
                        tFragNew.section_spinner.setSelection(sectionCounterr);
                        tFragNew.changeQuestion=false;
                    }
                }
            });
        } catch (Exception e) { log("Exception: "+e); }
    }
    @JavascriptInterface
    public int getImageWH(String dropBoxImageURL) {
        try {
            log("uri "+dropBoxImageURL+" width "+CommonUtilities.getDropboxIMGSize(dropBoxImageURL));
            return CommonUtilities.getDropboxIMGSize(dropBoxImageURL);
        } catch (Exception e) { log("Exception: 8" + e); return 0;}
    }

    @JavascriptInterface
    public void quesNotVisited(final int question_id,final int section_id, final int ansCounter){
        log("JavascriptInterface quesNotVisited "+question_id+" section_id "+section_id);
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.quesNotVisited(question_id,section_id, ansCounter);
                }
            });
        } catch (Exception e) { log("Exception: 6" + e); }
    }

}

/*
 * Lets page script drive the native parts of the new test screen. It records answers and score
 * codes into the fragment's arrays, and saves the resume position to the database. It shows or
 * hides native views such as the descriptive answer box, fraction inputs, passage button, audio
 * buttons and answer status, and toggles navigation buttons. It also opens dialogs and writes
 * logs. Bridge calls arrive off the UI thread, so most methods that touch views post their work
 * through getActivity().runOnUiThread. State is shared through the fragment's public fields and
 * this object's toast, textboxresult and solution.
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
import com.TalviMex.android.examprep.analytics.TestViewFragmentNew;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

public class JavaScriptInterfaceAnalysisNew {

    Context mContext;
    TestViewFragmentNew tFragNew;
    /**
     * Last toast shown, kept so the next showToast can cancel it.
     */
    Toast toast;
    /**
     * textboxresult receives the descriptive answer text when hideComponents hides that box;
     * solution holds what the page passes to setSolution until getSolution reads it back.
     */
    String textboxresult = "", solution = "";

    public JavaScriptInterfaceAnalysisNew(Context c, TestViewFragmentNew ctFrag) {
        mContext = c;
        this.tFragNew = ctFrag;
    }

    @JavascriptInterface
    public void showToast(final String message) {
        // Replace any toast still on screen with the new one
        if (toast != null) toast.cancel();
        this.toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    @JavascriptInterface
    public void scroll(){
        // Posted to the UI thread because view changes cannot run on the bridge thread; returns
        // the passage WebView to its top-left corner.
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.passageWV.scrollTo(0,0);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String val) {
        // The try covers only getting the activity and posting the Runnable; anything thrown
        // inside run() happens later on the UI thread, outside it.
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.descriptiveAns.setVisibility(View.VISIBLE);
                    tFragNew.descriptiveAns.setText(val);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue " + e);
        }
    }

    @JavascriptInterface
    public void setupFractionQue() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the fraction container and enables both the numerator and denominator
                // fields.
                tFragNew.fraction.setVisibility(View.VISIBLE);
                tFragNew.fractionNum.setEnabled(true);
                tFragNew.fractionDen.setEnabled(true);
            }
        });
    }


    @JavascriptInterface
    public void saveInDB(int ansCount, int sectionCount, int inSectionCount) {

        // The database row is updated before the fragment's counters are copied, so if
        // updateRecords throws, the counters keep their old values and only a log line is written.
        try {
            String userId = SharedPrefManager.getPrefVal(tFragNew.getActivity(), "user_id");
            ContentValues cv = new ContentValues();

            cv.put("ans_counter", ansCount);
            cv.put("section_counter", sectionCount);
            cv.put("insection_counter", inSectionCount);

            // Targets resume_question rows matching both the stored user_id preference and the
            // fragment's testId.
            tFragNew.dbhelper.updateRecords("resume_question", cv, "user_id= ? AND test_id= ?",
                    new String[]{userId, String.valueOf(tFragNew.testId)});

            tFragNew.ansCounter = ansCount;
            tFragNew.sectionCounter = sectionCount;
            tFragNew.inSectionCounter = inSectionCount;
        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Logcat truncates long lines, so print in 4000-character chunks
        if (message.length() > 4000) {
            // A 9000-character message is logged as 0–4000, 4000–8000 and then the last 1000
            // characters; exactly 4000 characters takes the single-line branch.
            for (int i = 0; i < message.length(); i = i + 4000) {
                if (i + 4000 < message.length())
                    Log.e("JS log", " " + message.substring(i, i + 4000));
                else
                    Log.e("JS log", " " + message.substring(i));
            }
        } else {
            Log.e("JS log", "" + message);
        }
    }

    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtilities.externalPath(tFragNew.getActivity());
    }

    @JavascriptInterface
    public void hideComponents() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Copies the typed descriptive answer into textboxresult before hiding the box, so
                // the text is still available afterwards.
                if (tFragNew.descriptiveAns.getVisibility() == View.VISIBLE) {
                    textboxresult = tFragNew.descriptiveAns.getText().toString();
                    tFragNew.descriptiveAns.setVisibility(View.GONE);
                }
                if(tFragNew.fraction.getVisibility() == View.VISIBLE)
                    tFragNew.fraction.setVisibility(View.GONE);
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
            }
        });

    }

    @JavascriptInterface
    public void setQueText(final String text) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.Question.setText(text);
            }
        });
    }

    @JavascriptInterface
    public void setQuesMark(final boolean result) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Marked questions get the red colour resource, unmarked ones the white one.
                if (result) {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    tFragNew.markQuestion.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Ends the hosting activity straight from the bridge call, without posting.
        tFragNew.getActivity().finish();
    }

    @JavascriptInterface
    public String timeCalculate(long convertTimetoSec) {
        return CommonUtilities.timeCalculate(convertTimetoSec);
    }

    @JavascriptInterface
    public void closeTest(final String title) {

        // Only a click on the dialog closes the activity; showDialog itself is called directly
        // from the bridge thread.
        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tFragNew.getActivity().finish();
            }
        };

        CommonUtilities.showDialog(tFragNew.getActivity(), "", title, onclick, 1, 0);
    }

    @JavascriptInterface
    public void setSelectedOption(String value) {

        // Empty input is stored as "u" and scored 0, as is "u". A case-insensitive match with
        // ansArray at ansCounter scores 1, and anything else scores 2. saveScore() runs
        // afterwards.
        if (value.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = value;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }

        if (value.length() > 0 && !value.equalsIgnoreCase("u")) {
            if (value.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore();
    }

    @JavascriptInterface
    public void setCheckedOption(String value) {
        // Characters are joined with "^", e.g. "acd" becomes "a^c^d", and that joined form is
        // stored and compared with the key.
        char[] chars = value.toCharArray();
        String val = "";
        for (int i = 0; i < chars.length; i++) {
            if (i != 0) {
                val = val.concat("^");
            }
            val = val.concat(String.valueOf(chars[i]));
        }
        if (value.length() > 0) {
            tFragNew.selectedOption[tFragNew.ansCounter] = val;
        } else {
            tFragNew.selectedOption[tFragNew.ansCounter] = "u";
        }
        if (val.length() > 0 && !val.equalsIgnoreCase("u")) {
            if (val.equalsIgnoreCase(tFragNew.ansArray[tFragNew.ansCounter])) {
                tFragNew.resultant[tFragNew.ansCounter] = 1;
            } else {
                tFragNew.resultant[tFragNew.ansCounter] = 2;
            }
        } else {
            tFragNew.resultant[tFragNew.ansCounter] = 0;
        }
        tFragNew.saveScore();
    }

    @JavascriptInterface
    public void insertAns(String value) {
        // Stored as given, with no "u" substitution and no score code.
        tFragNew.selectedOption[tFragNew.ansCounter] = value;
        tFragNew.saveScore();
    }

    @JavascriptInterface
    public void getArray(String[] arr) {
        // Only logs how many elements arrived.
        log("" + arr.length);
    }

    @JavascriptInterface
    public void finishInBetween() {
        // Skipped while finishAlert is already showing, so repeated requests do not start another
        // finish; this runs on the bridge thread.
        if (!tFragNew.finishAlert.isShowing()) {
            tFragNew.finishInBetween();
        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String txt) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A label that differs only in letter case from the current text is left
                // unchanged.
                if(!tFragNew.next.getText().toString().equalsIgnoreCase(txt))
                tFragNew.next.setText(txt);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean val) {
        CommonUtilities._Log(CommonUtilities.logs.e, "JSAnalysisInterface", "inside enableDisableBackBtn()");
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabled and clickable follow the flag together, and the text switches between
                // two fixed colours so the state is visible.
                tFragNew.back.setEnabled(val);
                tFragNew.back.setClickable(val);
                tFragNew.back.setTextColor(Color.parseColor(val ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(final boolean val) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same toggling as the back button, applied to the next button.
                tFragNew.next.setEnabled(val);
                tFragNew.next.setClickable(val);
                tFragNew.next.setTextColor(Color.parseColor(val ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String txt, final String insection_id) {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the fragment's passageDialog on the UI thread with the passage text and
                // section id.
                tFragNew.passageDialog(txt, insection_id);
            }
        });
    }

    @JavascriptInterface
    public void showPassageTextField() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tFragNew.viewPass.setVisibility(View.VISIBLE);
            }
        });

    }

    @JavascriptInterface
    public void audioUrls(final String que_audio, final String user_ans_audio, final String sugg_ans_txt) {

        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A blank or whitespace-only URL leaves the stored field and the button untouched.
                // Otherwise the audio button shows only while its hide button is GONE, and is
                // hidden while the hide button is showing.
                if (que_audio.trim().length() != 0) {
                    tFragNew.que_audio = que_audio;
                    if (tFragNew.que_hide_btn.getVisibility() == View.GONE)
                        tFragNew.que_audio_btn.setVisibility(View.VISIBLE);
                    else
                        tFragNew.que_audio_btn.setVisibility(View.GONE);
                }

                if (user_ans_audio.trim().length() != 0) {
                    tFragNew.your_response = user_ans_audio;

                    if (tFragNew.your_response_hide_btn.getVisibility() == View.GONE)
                        tFragNew.your_response_btn.setVisibility(View.VISIBLE);
                    else
                        tFragNew.your_response_btn.setVisibility(View.GONE);
                }

                // A non-blank suggestion is stored and its button shown, with no hide-button
                // check.
                if (sugg_ans_txt.trim().length() != 0) {
                    tFragNew.suggestion_txt = sugg_ans_txt;
                    tFragNew.suggested_answer_btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideButtonsAudio() {
        tFragNew.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each audio button is hidden only if it has been created.
                if (tFragNew.que_audio_btn != null)
                    tFragNew.que_audio_btn.setVisibility(View.GONE);
                if (tFragNew.your_response_btn != null)
                    tFragNew.your_response_btn.setVisibility(View.GONE);
                if (tFragNew.suggested_answer_btn != null)
                    tFragNew.suggested_answer_btn.setVisibility(View.GONE);
                if (tFragNew.viewPass.getVisibility() == View.VISIBLE) {
                    tFragNew.viewPass.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void setAnsStatusText(final String txt, final String color, int ques_type, String question_id) {
        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // color must be a string Color.parseColor accepts, such as "#RRGGBB"; the
                    // question id is kept for the mark-as-correct action.
                    tFragNew.ans_status.setText(txt);
                    tFragNew.ans_status.setTextColor(Color.parseColor(color));
                    tFragNew.ans_status.setVisibility(View.VISIBLE);
                    tFragNew.marksAsCorrectQuesId = question_id;
                    // The mark-as-correct layer appears only when the status is "Incorrect" in any
                    // case, ques_type is 3, and marksAsCorrectCatId equals one of the two listed
                    // ids; every other case hides it.
                    if(( txt.equalsIgnoreCase("Incorrect") && ques_type == 3 )  && (tFragNew.marksAsCorrectCatId.equalsIgnoreCase("107197") || tFragNew.marksAsCorrectCatId.equalsIgnoreCase("100240")))
                        tFragNew.markAsCorrectLayer.setVisibility(View.VISIBLE);
                    else
                        tFragNew.markAsCorrectLayer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] arr, boolean[] quest) {
        // Replaces the fragment's arrays with the ones from the page instead of filling the old
        // ones, so later indexing by ansCounter depends on the lengths the page sent.
        tFragNew.selectedOption = arr;
        tFragNew.markQues = quest;
    }

    @JavascriptInterface
    public void openSectionTrack() {
        // Called directly on the bridge thread, unlike openQuestionTrack, which posts to the UI
        // thread.
        tFragNew.sectionTrack();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int arg) {

        try {
            tFragNew.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tFragNew.questionTrack(arg);
                }
            });
        } catch (Exception e) {
        }
    }


    @JavascriptInterface
    public int getImageWH(String uri){
        int width = 0;
        try{
            // The size lookup runs twice, once for the log line and once for the result; an
            // exception from either returns 0.
            log("uri " + uri + " width " + CommonUtilities.getDropboxIMGSize(uri));
            width =CommonUtilities.getDropboxIMGSize(uri);
        }catch (Exception e){
            log("Exception: 8"+e);
            width = 0;
        }
        return width;
    }

    @JavascriptInterface
    public void setSolution(String sol){
        // Held only in this bridge object; getSolution returns the latest value, or an empty
        // string if nothing was set.
        solution = sol;
    }

    @JavascriptInterface
    public String getSolution(){
        return solution;
    }
}

package com.TalviMex.android.examprep.testplatform;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScriptInterfaceNewDesign;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.QuestionNumbersAdapter;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.handler.QuestionNumberHandler;
import com.TalviMex.android.examprep.model.SaveCurrentState;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

/**
 * The test engine of TestPlatform: the earlier engine (TestViewFragment) with the members that the
 * page's bridge, JavaScriptInterfaceNewDesign, uses: a section picker, the PTE speaking/writing
 * views, and saving answers, test_info, test_details and not-visited questions. The bridge is
 * registered under the name the question pages call ("Android_Normal_Test"). A finished attempt
 * is queued for upload (BackgroundUploading).
 */
public class TestViewFragmentNewDesign extends TestViewFragment {

    public EditText descriptiveAnsfor3;
    public TextView info_txt, test_subtitle;
    public Chronometer timer;
    public Spinner section_spinner;
    /** allow_section_switch of the test JSON; 0: only the page changes the section. */
    public int allowSectionSwitch = 1;
    /** The section the page works in (the current one unless the page jumps). */
    public int Quesposition;
    /** In-section index of the question that the next section move opens (then 0 again). */
    public int ansCount;
    /** Set by the page when back/next would leave the section (allowSectionSwitch 0). */
    public boolean isBackSection, isNextSection;
    /** Set by the page: a section selection it makes moves to that section (false: it moved already). */
    public boolean changeQuestion;
    /** False until the section picker's first, initial selection has passed. */
    public boolean firstTimeStartNot;
    /** Set by the page for a speaking question (answer recorded) rather than audio that is only played. */
    public boolean checkTCYworking;
    /** Set by the page for speaking questions; the upload sends the stored answers only. */
    public boolean uploadZipFile;
    JavaScriptInterfaceNewDesign js;
    /** The strip of the current section's question numbers (tap one to open it). */
    public RecyclerView question_numbers;
    QuestionNumbersAdapter numbersAdapter;
    final ArrayList<QuestionNumberHandler> numbers = new ArrayList<>();
    /** Questions shown at least once in this sitting (the palette marks those left unanswered). */
    boolean[] visited = new boolean[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.engine_test_new_design, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        descriptiveAnsfor3 = root.findViewById(R.id.descriptiveAnsfor3);
        info_txt = root.findViewById(R.id.info_txt);
        test_subtitle = root.findViewById(R.id.test_subtitle);
        timer = root.findViewById(R.id.pte_timer);
        section_spinner = root.findViewById(R.id.section_spinner);
        question_numbers = root.findViewById(R.id.question_numbers);
        question_numbers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        numbersAdapter = new QuestionNumbersAdapter(getActivity(), numbers, true);
        numbersAdapter.setClickListener((v, position) -> openQuestion(sectionCounter, position));
        question_numbers.setAdapter(numbersAdapter);
        visited = new boolean[Math.max(totalQuestions, 0)];
        if (grid_final_ans == null) grid_final_ans = "";
        js = new JavaScriptInterfaceNewDesign(getActivity(), this);
        passageWV.addJavascriptInterface(js, "Android_Normal_Test");
        if (testObj != null) allowSectionSwitch = testObj.optInt("allow_section_switch", 1);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; sectionArr != null && i < sectionArr.length(); i++)
            names.add(sectionArr.optJSONObject(i).optString("name"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        section_spinner.setAdapter(adapter);
        section_spinner.setEnabled(allowSectionSwitch != 0);
        section_spinner.setVisibility(names.size() > 1 ? View.VISIBLE : View.GONE);
        section_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firstTimeStartNot) {
                    firstTimeStartNot = true;
                    return;
                }
                if (position == sectionCounter) return;
                if (changeQuestion || allowSectionSwitch != 0) moveSectionQuestion(position);
                else section_spinner.setSelection(sectionCounter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void questionView(int section, int idQues) {
        super.questionView(section, idQues);
        Quesposition = section;
        if (section_spinner != null && section < section_spinner.getCount() && section_spinner.getSelectedItemPosition() != section)
            section_spinner.setSelection(section);
        if (ansCounter < visited.length) visited[ansCounter] = true;
        if (numbersAdapter == null || sectionArr == null) return;
        numbers.clear();
        for (int i = 0; i < sectionArr.optJSONObject(section).optJSONArray("question_array").length(); i++) {
            QuestionNumberHandler number = new QuestionNumberHandler();
            number.setQuesId(sectionArr.optJSONObject(section).optJSONArray("question_array").optJSONObject(i).optString("question_id"));
            number.setQuestionSelected(i == idQues);
            numbers.add(number);
        }
        numbersAdapter.notifyData(idQues);
    }

    /**
     * The palette of a section's questions (from the menu or the page): answered green, seen but
     * unanswered red, marked for review purple (with a flag when answered), not seen blank.
     */
    @Override
    public void questionTrack(int index) {
        int current = sectionCounter;
        super.questionTrack(index);
        sectionCounter = current;
        int first = snofinder(index);
        questionInSection(index);
        ArrayList<SaveCurrentState> states = new ArrayList<>();
        for (int q = first; q < first + totalQuestionsInSection && q < totalQuestions; q++) {
            boolean answered = !none(selectedOption[q]);
            SaveCurrentState state = new SaveCurrentState();
            state.setSectionNumber("Question " + (q + 1));
            state.setAttempt(answered ? "attempted" : "unattempted");
            state.setNot_answered(!answered && visited[q] ? 1 : 0);
            state.setMark_as_review(markQues[q] && !answered ? 1 : 0);
            state.setMark_ans_review(markQues[q] && answered ? 1 : 0);
            states.add(state);
        }
        questionInSection(sectionCounter);
        ((TextView) quedialogView.findViewById(R.id.dialog_title_text)).setText(getString(R.string.engine_palette_title, sectionArr.optJSONObject(index).optString("name")));
        GridView palette = quedialogView.findViewById(R.id.question_palette);
        palette.setAdapter(new TrackingAdapterDeisgn(getActivity(), states));
        palette.setOnItemClickListener((parent, view, position, id) -> {
            closeTrack();
            openQuestion(index, position);
        });
        quedialogView.findViewById(R.id.cross_icon).setOnClickListener(v -> closeTrack());
        quedialogView.setVisibility(View.VISIBLE);
    }

    private void closeTrack() {
        quedialogView.setVisibility(View.GONE);
        if (!isBottom) SlideToDown();
        isBottom = true;
    }

    /** Opens question inSection of a section (keeping a typed answer first). */
    public void openQuestion(int section, int inSection) {
        ansCount = inSection;
        moveSectionQuestion(section);
    }

    @Override
    public void onClick(View v) {
        // With section switching off, the page says where back/next would leave the section.
        if (allowSectionSwitch == 0 && (v == back && isBackSection || v == next && isNextSection)) {
            if (v == next) js.finishInBetween();
            return;
        }
        super.onClick(v);
    }

    /** Every finished attempt (submit, time over, page's saveTestDetails) is queued for upload. */
    @Override
    public void result() {
        super.result();
        if (attempting && getActivity() != null)
            BackgroundUploading.enqueueWork(getActivity(), new Intent().putExtra("UNSAVE", testId)
                    .putExtra("module", getArguments().getBoolean("module")));
    }

    /** Asks "submit this test?" (finishAlert) after keeping a typed answer; yes shows the result. */
    public void finishTestQuery() {
        finishTest();
    }

    /** Opens question {@link #ansCount} (normally the first) of a section; false if it has none. */
    public boolean moveSectionQuestion(int section) {
        if (section < 0 || section >= totalSections) return false;
        questionInSection(section);
        if (totalQuestionsInSection < 1) {
            questionInSection(sectionCounter);
            section_spinner.setSelection(sectionCounter);
            return false;
        }
        String typed = typeQues == 3 ? descriptiveAns.getText().toString()
                : typeQues == 10 ? fractionNum.getText().toString().trim() + "^" + fractionDen.getText().toString().trim() : null;
        if (typed != null) selectedOption[ansCounter] = typed.isEmpty() || typed.equals("^") ? "u" : typed;
        sectionCounter = section;
        inSectionCounter = Math.max(0, Math.min(ansCount, totalQuestionsInSection - 1));
        ansCount = 0;
        ansCounter = snofinder(section) + inSectionCounter;
        back.setEnabled(ansCounter > 0);
        questionView(sectionCounter, inSectionCounter);
        ContentValues cv = row();
        cv.put("ans_counter", ansCounter);
        cv.put("section_counter", sectionCounter);
        cv.put("insection_counter", inSectionCounter);
        upsert("resume_question", cv, "user_id = ? AND test_id = ?", user_id, testId);
        passageWV.scrollTo(0, 0);
        return true;
    }

    /** Moves to a section the page picked if the test JSON gives it questions. */
    public void checkSectionTotalQuestion(int section) {
        if (!moveSectionQuestion(section))
            CommonUtilities.showToast(getActivity(), getString(R.string.engine_section_empty));
    }

    /**
     * Saves the answer of question updateAns (the current one if out of range): selected, or the
     * typed userAnswer when nothing is selected, "u" for none; marked is the review mark. Returns
     * 1 when saved, 0 when not.
     */
    public int saveScoreNew(String selected, boolean marked, String userAnswer, int updateAns) {
        try {
            int i = updateAns >= 0 && updateAns < totalQuestions ? updateAns : ansCounter;
            String ans = !none(selected) ? selected : none(userAnswer) ? "u" : userAnswer.trim();
            selectedOption[i] = ans;
            markQues[i] = marked;
            resultant[i] = ans.equals("u") ? 0 : ans.equalsIgnoreCase(ansArray[i]) ? 1 : 2;
            if (attempting && saveToResume) {
                ContentValues cv = row();
                cv.put("question_id", questionId[i]);
                cv.put("answer_given", ans);
                cv.put("is_marked", marked ? 1 : 0);
                cv.put("section_no", sectionIdArr[i]);
                cv.put("time", timePerQuestion[i]);
                cv.put("time_left", timeLeftStore);
                cv.put("language", language);
                return upsert("resume_test", cv, "test_id = ? AND question_id = ? AND user_id = ?", testId, questionId[i], user_id) ? 1 : 0;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The test_info row of this attempt (the table has no columns for the other counts). */
    public boolean saveTestInfo(int attempted, int correct, int incorrect, int notAnswered, int notVisited, float score) {
        ContentValues cv = row();
        cv.put("test_name", testname);
        cv.put("totalsections", totalSections);
        cv.put("totalquestions", totalQuestions);
        cv.put("totalscore", totalscore);
        cv.put("attempted", attempted);
        cv.put("correct", correct);
        cv.put("score", score);
        cv.put("test_type", 1);
        cv.put("stamptime", stamptime);
        cv.put("test_attempted", "Y");
        cv.put("ttakenId", getArguments().getString("ttakenId"));
        cv.put("language", language);
        cv.put("DTflag", "N");
        return upsert("test_info", cv, "test_id = ? AND user_id = ?", testId, user_id);
    }

    /** Replaces this attempt's test_details rows with the page's, then shows the result. */
    public void saveTestDetails(int total, int[] result, String[] quesType, String[] quesId, String[] selected,
                                int[] sectionId, int[] time, String[] correct) {
        dbhelper.deleteRecords("test_details", "test_id = ? AND user_id = ?", new String[]{testId, user_id});
        for (int i = 0; i < total; i++)
            dbhelper.insertTestDetails(user_id, testId, sectionId[i], quesType[i], quesId[i], selected[i], correct[i], result[i], time[i]);
        if (getActivity() != null) getActivity().runOnUiThread(this::result);
    }

    /** Records a question the page counts as not visited (once per question). */
    public void quesNotVisited(int questionId, int sectionId, int ansCounter) {
        ContentValues cv = row();
        cv.put("question_id", questionId);
        cv.put("section_no", sectionId);
        cv.put("ans_counter", ansCounter);
        cv.put("cat_id", getArguments().getString("main_cat_id"));
        upsert("question_not_visited", cv, "test_id = ? AND user_id = ? AND question_id = ?", testId, user_id, String.valueOf(questionId));
    }

    /** Lets the answer boxes scroll their text inside the scrolling page. */
    public void setupTouchListeners() {
        View.OnTouchListener scrollInside = (v, e) -> {
            v.getParent().requestDisallowInterceptTouchEvent(e.getAction() != MotionEvent.ACTION_UP);
            return false;
        };
        if (getActivity() != null) getActivity().runOnUiThread(() -> {
            descriptiveAns.setOnTouchListener(scrollInside);
            descriptiveAnsfor3.setOnTouchListener(scrollInside);
        });
    }

    /** Audio question: listening, or speaking (checkTCYworking) which needs the microphone. */
    public void viewPteSpeaking(String queObject) {
        boolean mic = CommonUtilities.checkGrantResults(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
        pte(!checkTCYworking ? R.string.engine_pte_listen : mic ? R.string.engine_pte_speak : R.string.engine_pte_no_mic, 0);
    }

    /** Writing question: the answer box (text set by the page) opens for typing, timed. */
    public void viewPteWriting(String answer) {
        pte(R.string.engine_pte_write, 3);
    }

    public void viewPteWritingforEssay(String queObject) {
        pte(R.string.engine_pte_write, 8);
    }

    /** Shows the info line and starts the answer timer, which the page's hideComponents stops. */
    private void pte(int info, int answerLines) {
        info_txt.setText(info);
        info_txt.setVisibility(View.VISIBLE);
        if (answerLines > 0) {
            descriptiveAns.setMinLines(answerLines);
            descriptiveAns.setEnabled(true);
            descriptiveAns.requestFocus();
        }
        timer.setBase(SystemClock.elapsedRealtime());
        timer.setVisibility(View.VISIBLE);
        timer.setActivated(true);
        timer.start();
    }

    private ContentValues row() {
        ContentValues cv = new ContentValues();
        cv.put("user_id", user_id);
        cv.put("test_id", testId);
        return cv;
    }

    /** Updates the row the where clause finds, or adds it; false if nothing was written. */
    private boolean upsert(String table, ContentValues cv, String where, String... args) {
        try {
            return dbhelper.updateRecords(table, cv, where, args) > 0 || dbhelper.insertContentVals(table, cv) > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean none(String s) {
        return s == null || s.trim().isEmpty() || s.equalsIgnoreCase("u") || s.equals("undefined");
    }
}

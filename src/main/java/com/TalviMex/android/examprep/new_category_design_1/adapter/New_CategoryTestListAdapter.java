/*
 * RecyclerView adapter that lists test entries in two row layouts: grouped topic rows with up to
 * three count chips (tests, PDFs, videos), and single test rows with an action button. A
 * New_TopicTestHandler's exam_level list comes in through add() or notifyData(), and
 * getItemViewType picks each row's layout from the item's view type. Binding sets the button label
 * from the lock flag, test_type, DBHelper analysis and resume data, or whether a downloaded file
 * exists. Taps on the button or a chip go to OnTestListItemClickListener with a content type code.
 * Binding also keeps the static New_Category_Detail.hl counter, which hides the loading indicator
 * once it falls to zero.
 */
package com.TalviMex.android.examprep.new_category_design_1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_TopicTestHandler;
import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_Category_Detail;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

public class New_CategoryTestListAdapter extends RecyclerView.Adapter<New_CategoryTestListAdapter.MyViewHolder> implements DownloadFileService.DownloadComplete {
    /**
     * Backing rows for every callback. add() and notifyData() replace the reference with the
     * handler's list rather than copying it, so changes made to that list elsewhere show up here.
     */
    private ArrayList<New_TopicTestHandler.Data> list = new ArrayList<>();
    /**
     * Picks the single-row background and title, and which click branches run.
     */
    private boolean isFreeTest;
    /**
     * categoryId is part of the key for the DBHelper analysis lookups and is passed on to the
     * click listener.
     */
    private String categoryId = "", categoryName = "";
    private OnTestListItemClickListener onTestListItemClickListener;
    private DBHelper dbHelper;
    private String exam_level_id;
    private String sub_id;
    /**
     * View type codes compared with item.getViewType(). Any value other than 2 is treated as a
     * single test row.
     */
    private int SINGLE_TEST_VIEW = 1;
    private int MULTIPLE_TEST_VIEW = 2;
    /**
     * path, file and filename are rewritten each time a test_type 5 row binds, so they only hold
     * the last such row's values.
     */
    private String path = "";
    private File file;
    private String filename;
    /**
     * -1 means no selection. changeIcon refreshes rows only when this index falls inside the list.
     */
    public int selectedPosition = -1;
    /**
     * When nonzero, a row is never switched to the progress bar at bind time, because the check
     * before the button toggle needs this to be 0.
     */
    int to_screen=0;

    public New_CategoryTestListAdapter() {
    }

   public New_CategoryTestListAdapter(int to_screen) {
        this.to_screen = to_screen;
    }

    /**
     * Stores the data and the DBHelper that binding queries, so it has to run before rows bind.
     * Unlike notifyData it does not notify observers, so the caller refreshes the view.
     */
    public void add(New_TopicTestHandler testHandler, String categoryId, String categoryName, boolean isFreeTest, DBHelper dbHelper, String exam_level_id, String sub_id) {
        this.list = testHandler.getExam_level();
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.isFreeTest = isFreeTest;
        this.dbHelper = dbHelper;
        this.exam_level_id = exam_level_id;
        this.sub_id = sub_id;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView;
        if (i == MULTIPLE_TEST_VIEW) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_category_sub_topic_list_row, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_category_free_test_row, viewGroup, false);
        }
        return new MyViewHolder(itemView, i);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final New_TopicTestHandler.Data item = list.get(position);
        // hl goes up when position 0 binds and down when the last position binds. For a 5-row list
        // starting at 0, binding row 0 makes it 1 and binding row 4 makes it 0, which hides
        // loading. In a 1-row list both happen in the same call.
        if (position == 0)
            New_Category_Detail.hl = New_Category_Detail.hl + 1;

        // This matches getItemViewType, so grouped rows reach a holder whose chip views were
        // looked up.
        if (item.getViewType() == MULTIPLE_TEST_VIEW) {
            holder.subTopicName.setText(item.getTopic_name());


            // The chain fills chips from the left in the order tests (1), pdf (2), video (3),
            // skipping zero counts, and makes unused chips INVISIBLE so they keep their space.
            // Example: tests 0, pdf 2, videos 4 gives chip 1 = Pdf, chip 2 = Videos, chip 3
            // hidden.
            if (item.getTest_count() == 0 && item.getPdf_count() == 0 && item.getVideo_count() == 0) {
                holder.vCount1.setVisibility(View.INVISIBLE);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getTest_count() > 0 && item.getPdf_count() > 0 && item.getVideo_count() > 0) {//3

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 1, item);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2, holder.testIcon2, 2, item);

                holder.vCount3.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount3, holder.testText3, holder.testIcon3, 3, item);

            } else if (item.getTest_count() > 0 && item.getPdf_count() > 0) {//2

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 1, item);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2, holder.testIcon2, 2, item);

                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getPdf_count() > 0 && item.getVideo_count() > 0) {//2

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 2, item);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2, holder.testIcon2, 3, item);

                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getTest_count() > 0 && item.getVideo_count() > 0) {//2

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 1, item);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount2, holder.testText2, holder.testIcon2, 3, item);

                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getTest_count() > 0) {//1

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 1, item);

                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getPdf_count() > 0) {//1

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 2, item);

                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);

            } else if (item.getVideo_count() > 0) {//1

                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.itemView.getContext(), holder.vCount1, holder.testText1, holder.testIcon1, 3, item);

                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);

            }

            holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));


        } else {

            // Free tests show the test name on the free-test background. Other single rows show
            // the topic name.
            if (isFreeTest) {
                holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_free_test_shape));
                holder.tvTestName.setText(item.getTest_name());

            } else {
                holder.clParent.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));
                holder.tvTestName.setText(item.getTopic_name());

            }


            // Total time is divided by 60 before formatting with the question count. For example,
            // 5400 becomes 90.
            holder.tvQueTime.setText(holder.itemView.getContext().getResources().getString(R.string.integer_que_pipe_integer_time, item.getNum_ques(), item.getTotal_time() / 60));

        }

        /*Action button for a single test*/
        if (item.getTest_count() <= 1 && item.getPdf_count() <= 0 && item.getVideo_count() <= 0) {
            // 1 means locked. A locked item shows Unlock with a lock icon. The click handler then
            // skips the progress swap but still calls the listener.
            if (item.getLocked() == 1) { //1 if locked and 0 for unlocked
                holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_unlock_shape));
                holder.tvBtnAction.setText("Unlock");
                holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.tvBtnAction.setCompoundDrawablePadding(10);

            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "NCTLA", "details: test name - " + item.getTest_name()
                        + "getIsChallnge() - :" + item.getIs_challenge() + "Test type - " + item.getTest_name());

                // Type 2 shows View, type 4 chooses between take, resume and analysis, and type 5
                // chooses between download and view. Other types change nothing on the button
                // here.
                switch (item.getTest_type()) {
                    case 2:
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setText("View");
                        break;
                    case 4:
                        CommonUtilities._Log(CommonUtilities.logs.e, "NCTLA", "getIsAnalysis: " +
                                dbHelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, item.getTest_id()));
                        CommonUtilities._Log(CommonUtilities.logs.e, "NCTLA", "getTtaken_id(): " + item.getTtaken_id());

                        // The item counts as not yet taken when ttaken_id is "0" and the stored
                        // analysis flag is at most 1. ttaken_id must be non-null, because equals
                        // is called on it.
                        if (item.getTtaken_id().equals("0") && dbHelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, item.getTest_id()) <= 1) {

                            // The resume_test table is queried only when handle is 1. Single
                            // quotes are doubled so each value stays inside its SQL literal; for
                            // example, O'Neil becomes 'O''Neil'.
                            long resume_count = 0;
                            if (item.getHandle() == 1)
                                resume_count = dbHelper.getFULL_COUNT("resume_test", "test_id= '"
                                        + String.valueOf(item.getTest_id()).replace("'", "''") + "' AND user_id= '"
                                        + String.valueOf(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id")).replace("'", "''") + "'");


                            if (resume_count > 0) {
                                holder.tvBtnAction.setText("Resume");
                            } else {
                                holder.tvBtnAction.setText("Take Test");

                            }

                            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                            holder.tvBtnAction.setCompoundDrawablePadding(10);

                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NCTLA", "details: test name - " + item.getTest_name()
                                    + "getIsChallnge() - :" + item.getIs_challenge());
                            // Challenge tests read Scorecard, others Analysis. Both labels make
                            // the click handler skip the progress swap.
                            holder.tvBtnAction.setText((item.getIs_challenge() == 1) ? "Scorecard" : "Analysis");
                            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_analysis_shape));
                            holder.tvBtnAction.setCompoundDrawablePadding(10);
                        }

                        break;
                    case 5:
                        // The file name is the text after the last '/', so a link ending in
                        // /files/notes.pdf gives notes.pdf. A link with no '/' is used whole. link
                        // must be non-null, since substring runs before the empty check below.
                        String link = item.getLink();
                        CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                        filename = link.substring(link.lastIndexOf("/") + 1);
                        // DownloadFileService saves into this folder plus the user id.
                        path = DownloadFileService.storageDir(holder.itemView.getContext());
                        file = new File(path + SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id") + "/" + filename);

                        // An empty link always shows Download. Otherwise View appears only if the
                        // file is already on disk.
                        if (!item.getLink().equals("")) {
                            if (file.exists())
                                holder.tvBtnAction.setText("View");
                            else
                                holder.tvBtnAction.setText("Download");
                        } else {
                            holder.tvBtnAction.setText("Download");
                        }

                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                        break;
                }

            }
        } else {
            // Grouped items, or items with several tests or any PDF or video, get a label that
            // depends only on test_type.
            holder.tvBtnAction.setText(item.getTest_type() == 2 ? "View" : "Take Test");
            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
            holder.tvBtnAction.setCompoundDrawablePadding(10);
        }

        // On screen 0, an item with handle 0 whose stored analysis flag is exactly 1 shows the
        // progress bar instead of the button. DBHelper is queried only when both earlier
        // conditions hold.
        if (to_screen == 0 && item.getHandle() == 0 && dbHelper.get_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, item.getTest_id()) == 1) {
            holder.test_progress.setVisibility(View.VISIBLE);
            holder.tvBtnAction.setVisibility(View.GONE);
        } else {
            holder.test_progress.setVisibility(View.GONE);
            holder.tvBtnAction.setVisibility(View.VISIBLE);
        }

        // The listener is always called with type 1 and the position captured at bind time,
        // whatever the label says. Only the progress swap depends on the label and the lock.
        holder.tvBtnAction.setOnClickListener(v -> {

            if (holder.tvBtnAction.getText().equals("Scorecard") || holder.tvBtnAction.getText().equals("Analysis") || item.getLocked() == 1) {

            } else {

                // Single paid items and all free items swap the button for the progress bar. When
                // handle is 0 an analysis row is also inserted with the item's ttaken_id. Paid
                // items with several tests or any PDF or video match no branch and keep the
                // button.
                if (!isFreeTest && item.getTest_count() <= 1 && item.getPdf_count() <= 0
                        && item.getVideo_count() <= 0 && item.getHandle() != 0) {
                    holder.test_progress.setVisibility(View.VISIBLE);
                    holder.tvBtnAction.setVisibility(View.GONE);
                } else if (!isFreeTest && item.getTest_count() <= 1 && item.getPdf_count() <= 0
                        && item.getVideo_count() <= 0 && item.getHandle() == 0) {
                    holder.test_progress.setVisibility(View.VISIBLE);
                    holder.tvBtnAction.setVisibility(View.GONE);
                    dbHelper.insert_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, item.getTest_id(), item.getTtaken_id());
                } else if (isFreeTest && item.getHandle() != 0) {
                    holder.test_progress.setVisibility(View.VISIBLE);
                    holder.tvBtnAction.setVisibility(View.GONE);

                } else if (isFreeTest && item.getHandle() == 0) {
                    holder.test_progress.setVisibility(View.VISIBLE);
                    holder.tvBtnAction.setVisibility(View.GONE);
                    dbHelper.insert_IS_ANALYSIS(SharedPrefManager.getPrefVal(holder.itemView.getContext(), "user_id"), categoryId, item.getTest_id(), item.getTtaken_id());
                }


            }

            // setClickListener must have been called before any tap, because the listener is used
            // without a null check.
            onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId, exam_level_id, sub_id, position, 1, isFreeTest);

        });


        CommonUtilities._Log(CommonUtilities.logs.e, "CategoryTestListAdapter", "hl val: " + New_Category_Detail.hl);


        CommonUtilities._Log(CommonUtilities.logs.e, "CategoryTestListAdapter", "pos val: " + position);

        CommonUtilities._Log(CommonUtilities.logs.e, "CategoryTestListAdapter", "list size " + list.size());
        // The last row lowers the counter. The clamp below keeps repeated rebinding of the last
        // row from pushing it negative.
        if (position == (list.size() - 1))
            New_Category_Detail.hl = New_Category_Detail.hl - 1;
        if (New_Category_Detail.hl == 0)
            CommonUtilities.hideLoading();
        if (New_Category_Detail.hl < 0)
            New_Category_Detail.hl = 0;

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a view type of 2 gives the grouped layout. Every other value gives the single
        // layout.
        if (list.get(position).getViewType() == MULTIPLE_TEST_VIEW)
            return MULTIPLE_TEST_VIEW;
        else
            return SINGLE_TEST_VIEW;
    }

    /**
     * Replaces the list reference and rebinds all rows, which also runs the hl counting again.
     */
    public void notifyData(New_TopicTestHandler testHandler) {
        list = testHandler.getExam_level();

        notifyDataSetChanged();
    }

    public void setClickListener(OnTestListItemClickListener onTestListItemClickListener) {
        this.onTestListItemClickListener = onTestListItemClickListener;
    }

    /**
     * type is 1 for tests, 2 for PDFs and 3 for videos. The button always sends 1.
     */
    public interface OnTestListItemClickListener {

        void OnTestListItemClicked(ArrayList<New_TopicTestHandler.Data> list, String categoryName, String categoryId, String exam_level_id, String sub_id, int position, int type, boolean isFreeTest);
    }

    /**
     * Looks up views by view type. Grouped rows leave tvTestName and tvQueTime null, and single
     * rows leave every chip field null. clParent, btn_action and test_progress are looked up in
     * both layouts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvBtnAction;
        private View vCount1, vCount2, vCount3;
        private TextView testIcon1, testText1;
        private TextView testIcon2, testText2;
        private TextView testIcon3, testText3;
        private TextView subTopicName;

        private TextView tvTestName, tvQueTime;

        private ConstraintLayout clParent;
        private ProgressBar test_progress;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            clParent = itemView.findViewById(R.id.cl_parent);
            tvBtnAction = itemView.findViewById(R.id.btn_action);
            test_progress = itemView.findViewById(R.id.test_progress);
            if (viewType == MULTIPLE_TEST_VIEW) {
                subTopicName = itemView.findViewById(R.id.sub_topic_name);

                vCount1 = itemView.findViewById(R.id.v_count1);
                testIcon1 = vCount1.findViewById(R.id.test_icon);
                testText1 = vCount1.findViewById(R.id.test_text);

                vCount2 = itemView.findViewById(R.id.v_count2);
                testIcon2 = vCount2.findViewById(R.id.test_icon);
                testText2 = vCount2.findViewById(R.id.test_text);

                vCount3 = itemView.findViewById(R.id.v_count3);
                testIcon3 = vCount3.findViewById(R.id.test_icon);
                testText3 = vCount3.findViewById(R.id.test_text);

                // The holder itself handles chip taps, so onClick tells chips apart by view id.
                vCount1.setOnClickListener(this);
                vCount2.setOnClickListener(this);
                vCount3.setOnClickListener(this);
            } else {
                tvTestName = itemView.findViewById(R.id.tv_test_name);
                tvQueTime = itemView.findViewById(R.id.tv_que_time);
            }


        }

        /**
         * Maps each chip to its text view. getAdapterPosition returns the current position, which
         * can be RecyclerView.NO_POSITION while an update is pending.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.v_count1:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count1");

                    performTestListItemClick(testText1, getAdapterPosition());
                    break;
                case R.id.v_count2:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count2");
                    performTestListItemClick(testText2, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    performTestListItemClick(testText3, getAdapterPosition());
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count3");
                    break;
            }
        }
    }

    /**
     * Type 1 uses the test count, labelled Solutions when test_type is 2 and Tests otherwise. Type
     * 2 uses the PDF count and type 3 the video count. The label is formatted with a leading
     * space, and performTestListItemClick matches the first word of the trimmed chip text against
     * these exact labels.
     */
    private void setTestCountView(Context context, View view, TextView textText, TextView textIcon, int type, New_TopicTestHandler.Data item) {
        view.setVisibility(View.VISIBLE);


        int count = 0;
        String text = "";

        if (type == 1) {

            count = item.getTest_count();
            text = item.getTest_type() == 2 ? "Solutions" : "Tests";
            textIcon.setText(context.getResources().getString(R.string.category_test_icon));
            textIcon.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
        } else if (type == 2) {

            count = item.getPdf_count();
            text = "Pdf";
            textIcon.setText(context.getResources().getString(R.string.category_pdf_icon));
            textIcon.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));

        } else if (type == 3) {

            count = item.getVideo_count();
            text = "Videos";
            textIcon.setText(context.getResources().getString(R.string.category_video_icon));
            textIcon.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
        }

        textText.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + text, count));


    }

    /**
     * Download callback. It refreshes every row so type 5 buttons re-check whether their file
     * exists, but only when selectedPosition is inside the list.
     */
    @Override
    public void changeIcon(boolean isDownloaded) {
        if (selectedPosition >= 0 && list.size() > selectedPosition) {
            notifyDataSetChanged();
        }
    }

    /**
     * Trims the chip text and splits it on spaces. The first word selects the type: Tests or
     * Solutions give 1, Pdf gives 2 and Videos gives 3. A chip whose text starts with Pdf
     * therefore sends type 2. Any other first word sends no callback.
     */
    private void performTestListItemClick(TextView textView, int position) {
        String text = textView.getText().toString().trim();
        String s[] = text.split(" ");

        CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "performTestListItemClick text=" + text);

        switch (s[0]) {
            case "Tests":
            case "Solutions":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId, exam_level_id, sub_id, position, 1, isFreeTest);

                break;
            case "Pdf":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId, exam_level_id, sub_id, position, 2, isFreeTest);

                break;
            case "Videos":
                onTestListItemClickListener.OnTestListItemClicked(list, categoryName, categoryId, exam_level_id, sub_id, position, 3, isFreeTest);

                break;
        }
    }
}

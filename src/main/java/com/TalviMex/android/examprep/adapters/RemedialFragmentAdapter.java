/*
 * Binds remedial test entries to RecyclerView rows, each showing a test name, an optional time and
 * question count, an action button and an expandable list of weak topics. One row layout is chosen
 * for the whole adapter from the view_type passed to the constructor. onBindViewHolder picks the
 * button label from the lock flag, a taken-test id and saved resume rows in the local database,
 * and resets the weak-topic panel to collapsed. Clicks are handled in the holder, which looks
 * items up by adapter position and forwards them to a listener set through SetClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.RemedialListHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.List;

import org.json.JSONArray;

public class RemedialFragmentAdapter extends RecyclerView.Adapter<RemedialFragmentAdapter.MyViewHolder> {
    /**
     * Backing list, stored by reference rather than copied; addItem appends to it and the holder's
     * click handlers read from it by adapter position.
     */
    private List<RemedialListHandler> mModels;
    private ClickListener clickListener;
    Context context;
    /**
     * A value of 1 selects remedial_brief_row and any other value selects remedial_fragment_row,
     * for every row.
     */
    int view_type;
    /**
     * Holds the weak-topic row most recently inflated by any holder; it is only used while a panel
     * is being filled.
     */
    private View weakTopicView;
    private String tcount;
    DBHelper dbHelper;

    /**
     * Leaves mModels and dbHelper unassigned, unlike the three-argument constructor.
     */
    public RemedialFragmentAdapter(Context context) {
        this.context = context;
    }

    public RemedialFragmentAdapter(Context context, List<RemedialListHandler> mModels, int view_type) {
        this.view_type = view_type;
        dbHelper = CommonUtilities.getDBObject(context);
        this.context = context;
        this.mModels = mModels;
    }

    /**
     * notifyDataSetChanged rebinds every row rather than only the newly appended one.
     */
    public void addItem(RemedialListHandler model) {
        mModels.add(model);
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        CommonUtilities._Log(CommonUtilities.logs.e,"RemedialFragmentAdapter","view_type="+view_type);
        // Keyed on the adapter field, not on the viewType argument, so all rows share one layout.
        if(view_type == 1){
            view = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false );
        }

        return new MyViewHolder(view );
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Get current position model
        final RemedialListHandler model = mModels.get( position );
        holder.testName.setText(model.getTest_name());

        // Both values must be non-zero; a test with questions but a total time of 0 hides the line
        // entirely.
        if(model.getTotal_time() != 0 && model.getTotal_questions() != 0) {
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: "+ CommonUtilities.convertTime(model.getTotal_time() + "") + " | Ques: " + model.getTotal_questions());
        }else {
            holder.testTimeQues.setVisibility(View.GONE);
        }


        // The locked check comes first, so a locked "1" shows Unlock with a lock icon on the left
        // even if the test was taken or can be resumed.
        if(model.getLocked() != null && model.getLocked().equals("1")) {
            holder.takeTest.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(),
                    R.drawable.category_unlock_shape));
            holder.takeTest.setText("Unlock");
            holder.takeTest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.takeTest.setCompoundDrawablePadding(10);
        }else {
            CommonUtilities._Log(CommonUtilities.logs.e,"RFA","ttaken="+model.getTtakenid()+" test_id="+model.getTest_id());
            // A taken id other than empty or "0" marks the test as completed, so the button offers
            // analysis instead.
            if(!model.getTtakenid().equalsIgnoreCase("") && !model.getTtakenid().equalsIgnoreCase("0")) {
                holder.takeTest.setText("Analysis");
                holder.takeTest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.takeTest.setBackgroundResource(R.drawable.green_btn_states);
                holder.takeTest.setCompoundDrawablePadding(10);
            }else if(!model.getTest_id().equalsIgnoreCase("")){
                // Quotes are doubled so the values stay inside the SQL string literals
                String userId = String.valueOf(SharedPrefManager.getPrefVal(context,"user_id"));
                // Counts saved resume rows for this test and the current user; for example, one
                // saved row for test id T5 gives 1 and the label Resume, while no rows give Take
                // Test.
                int resumeCheck = dbHelper.getFullCount("resume_test","test_id like '" + model.getTest_id().replace("'", "''") + "' AND user_id = '" + userId.replace("'", "''") +"'");
                CommonUtilities._Log(CommonUtilities.logs.e,"RFA","resumeCheck="+resumeCheck);
                holder.takeTest.setText(resumeCheck > 0 ? "Resume" : "Take Test");
                holder.takeTest.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                holder.takeTest.setBackgroundColor(ContextCompat.getColor(context,R.color.category_take_test_btn_col));
                holder.takeTest.setCompoundDrawablePadding(10);
            }else {
                holder.takeTest.setText("Take Test");
                holder.takeTest.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                holder.takeTest.setBackgroundColor(ContextCompat.getColor(context,R.color.category_take_test_btn_col));
                holder.takeTest.setCompoundDrawablePadding(10);
            }
        }

        // An empty weak_topics string hides the toggle label, so the row cannot be expanded.
        // Recycled rows start collapsed, without the topic rows of a previous test.
        holder.weakTopicsRow.removeAllViews();
        holder.rl2.setVisibility(View.GONE);
        if(model.getWeak_topics().equalsIgnoreCase("")){
            holder.weakTopics.setVisibility(View.GONE);
        }else {
            holder.weakTopics.setVisibility(View.VISIBLE);
        }

        // Only the test name receives 1 as the last argument; the other three views receive 0.
        CommonUtilities.setTypeface(context,holder.testName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(context,holder.testTimeQues,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context,holder.weakTopics,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context,holder.takeTest,CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
    }


    @Override
    public int getItemCount() {
        return mModels.size();
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
        void ItemClicked2(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView testName,testTimeQues,weakTopics;
        Button takeTest;
        LinearLayout weakTopicsRow;
        RelativeLayout rl2;

        MyViewHolder(View itemView) {
            super( itemView );
            this.testName=(TextView)itemView.findViewById(R.id.test_name);
            this.testTimeQues=(TextView) itemView.findViewById(R.id.test_time_ques);
            this.weakTopics = (TextView) itemView.findViewById(R.id.weak_topics);
            this.takeTest = (Button) itemView.findViewById(R.id.take_test);
            this.weakTopicsRow = itemView.findViewById(R.id.weak_topics_row);
            this.rl2 = itemView.findViewById(R.id.rl2);


            // getAdapterPosition is read at click time, so the position reflects inserts made
            // after the row was bound.
            takeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (clickListener != null)
                    {
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });

            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView weakTopicName;

                    CommonUtilities._Log(CommonUtilities.logs.e,"weakTopicsRow","topics="+mModels.get(getAdapterPosition()).getWeak_topics()+" cardView2.isShown()="+rl2.isShown());
                    // isShown is false when rl2 or any ancestor is not visible, so a collapsed
                    // panel opens and an open one closes.
                    if(!rl2.isShown()){
                        rl2.setVisibility(View.VISIBLE);
                        String topics = mModels.get(getAdapterPosition()).getWeak_topics();
                        JSONArray weakTopicsArray;
                        try {
                            // Each element of the weak_topics JSON array becomes a numbered row;
                            // for example, ["Algebra","Optics"] gives "1) Algebra" and "2)
                            // Optics". On a parse error the exception is printed and the panel
                            // stays open with whatever rows were added before it.
                            weakTopicsArray = new JSONArray(topics);
                            for(int i=0;i<weakTopicsArray.length();i++){
                                weakTopicView = ((Activity)context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                weakTopicName = (TextView) weakTopicView.findViewById(R.id.weak_topic_name);
                                weakTopicName.setText((i+1)+") "+weakTopicsArray.get(i).toString());
                                weakTopicsRow.addView(weakTopicView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Rows are removed on collapse so the next expansion does not append
                        // duplicates.
                        weakTopicsRow.removeAllViews();
                        rl2.setVisibility(View.GONE);
                    }

                    // The listener is called after the toggle, so it sees the panel's new
                    // visibility.
                    if (clickListener != null)
                    {
                        clickListener.ItemClicked2(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * While this is null, clicks still toggle the weak-topic panel but notify no one.
     */
    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;

    }
}

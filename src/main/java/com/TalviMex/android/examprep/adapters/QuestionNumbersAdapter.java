/*
 * Shows one numbered circle per question in a RecyclerView, highlights at most one of them as the
 * current question, and passes circle taps with their position to an optional listener. The
 * highlight depends on two fields, isSelection and pos. notifyData turns selection on, records the
 * new position and rebinds every row, so a caller handles a tap by calling it with the tapped
 * index. The list is kept by reference and is not copied, so the caller's later changes show up
 * after a notify.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.handler.QuestionNumberHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.MyViewHolder> {

    List<QuestionNumberHandler> list;
    private boolean isSelection;
     Context context;
    LayoutInflater inflater;
    Drawable drawable;
    ClickListener clickListener;
    /**
     * Starts at 0, so an adapter built with isSelection true highlights the first question until
     * notifyData picks another.
     */
    private int pos=0;


    public QuestionNumbersAdapter(Context context, List<QuestionNumberHandler> list, boolean isSelection) {
        this.list = list;
        this.isSelection = isSelection;
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new MyViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both branches set the background and the text colour, because a recycled holder would
        // otherwise keep the previous row's highlight.
        if (position==pos && isSelection) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Position",position+" isSelected if="+list.get(position).isQuestionSelected());
            drawable = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.ques_circle.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            CommonUtilities._Log(CommonUtilities.logs.e,"Position",position+" isSelected else="+list.get(position).isQuestionSelected());

            drawable = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            holder.ques_circle.setTextColor(ContextCompat.getColorStateList(context, R.drawable.question_no_text_selector));
        }
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.ques_circle.setBackground(drawable);
        } else {
            holder.ques_circle.setBackgroundDrawable(drawable);
        }
        // Labels start at 1: position 0 shows "1".
        holder.ques_circle.setText(position + 1 + "");

    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView ques_circle;

        public MyViewHolder(View itemView) {
            super(itemView);
            ques_circle = (TextView) itemView.findViewById(R.id.ques_circle);
            ques_circle.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.itemClicked(v ,getAdapterPosition());
        }
    }

    public void notifyData(int pos){
        isSelection=true;
        this.pos=pos;
        // A full data-set change rebinds every row, so the old highlight is cleared when the new
        // one is drawn.
        notifyDataSetChanged();
    }
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener{
        void itemClicked(View view,int position);
    }

}

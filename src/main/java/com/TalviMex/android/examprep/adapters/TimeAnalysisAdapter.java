/*
 * Shows per-question time analysis rows: question number, topic name, time taken, and a mark icon
 * chosen from each row's saved value. The list is stored by reference, so changes the caller makes
 * later appear after a notify call.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.TimeAnalysisHandler;

import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeViewHolder> {

    Context context;
    List<TimeAnalysisHandler> data;

    public TimeAnalysisAdapter(Context context, List<TimeAnalysisHandler> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        // Concatenating with "" makes it a String, so setText does not treat the number as a
        // resource id.
        holder.qno.setText("" + data.get(position).getQueNo());
        holder.topic_name.setText(data.get(position).getTopicNAme());
        holder.result.setText(data.get(position).getTime());
        // Reset to visible first, because a recycled holder may still be invisible from an earlier
        // row.
        holder.thumb.setVisibility(View.VISIBLE);

        // Saved 0 shows the wrong icon and 1 shows the check; any other value hides the icon with
        // INVISIBLE, which keeps its space so the row layout does not shift.
        if(data.get(position).getSaved()==0)
            holder.thumb.setImageResource(R.drawable.wrong);
        else if(data.get(position).getSaved()==1)
            holder.thumb.setImageResource(R.drawable.check);
        else
            holder.thumb.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView qno, topic_name, result;
        ImageView thumb;
        public TimeViewHolder(View itemView) {
            super(itemView);

            qno = itemView.findViewById(R.id.ques_no);
            topic_name = itemView.findViewById(R.id.topic_name);
            result = itemView.findViewById(R.id.result);
            thumb = itemView.findViewById(R.id.thumbsup_icon);
        }
    }
}

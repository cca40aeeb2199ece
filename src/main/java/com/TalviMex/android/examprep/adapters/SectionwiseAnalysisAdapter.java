/*
 * Shows one row per section of a result analysis in a RecyclerView. Each row gets the section
 * name, its score, attempted-over-total and correct-over-wrong, taken from the
 * SectionwiseAnalysisHandler at that position. The list is held by reference, so its size drives
 * getItemCount, and the owner must send a notify call after changing it before rows update.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.SectionwiseAnalysisHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.List;

public class SectionwiseAnalysisAdapter extends RecyclerView.Adapter<SectionwiseAnalysisAdapter.CustomViewHolder> {

    List<SectionwiseAnalysisHandler> data;
    LayoutInflater inflater;
    Context context;

    public SectionwiseAnalysisAdapter(Context context, List<SectionwiseAnalysisHandler> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.sectionwise_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Logs the section name at error level on every bind, including rebinds while scrolling.
        CommonUtilities._Log(CommonUtilities.logs.e, "sec_name", "sec_name= " + data.get(i).getSec_name());
        customViewHolder.sectionName.setText(data.get(i).getSec_name());
        customViewHolder.score.setText(data.get(i).getSec_score());
        customViewHolder.attemptTotalText.setText(data.get(i).getSec_attempt() + "/" + data.get(i).getSec_ques());
        int wrongints;
        // Wrong answers are derived rather than stored, as attempted minus correct. For example,
        // attempt "18" and correct "12" show "12/6". Either count failing to parse as an integer
        // throws NumberFormatException during bind.
        wrongints = Integer.parseInt(data.get(i).getSec_attempt()) - Integer.parseInt(data.get(i).getSec_correct());
        customViewHolder.correctWrongText.setText(data.get(i).getSec_correct() + "/" + wrongints);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName, attemptTotalText, correctWrongText, score;

        public CustomViewHolder(View itemView) {
            super(itemView);
            sectionName = (TextView) itemView.findViewById(R.id.section_name);
            attemptTotalText = (TextView) itemView.findViewById(R.id.attempt_total);
            correctWrongText = (TextView) itemView.findViewById(R.id.correct_wrong);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}

/*
 * A second adapter over a SaveCurrentState list that draws each entry as a numbered circle.
 * getView strips "Question " from the section name to get the number shown. It then picks the
 * circle drawable and text colour from the attempt text and three status flags, checked in a fixed
 * order so that a later match overrides an earlier one. Recycled rows keep their ViewHolder in the
 * view tag.
 */
package com.TalviMex.android.examprep.testplatform;

import com.TalviMex.android.examprep.model.SaveCurrentState;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapterDeisgn extends BaseAdapter {


    Context c;
    /**
     * Set to the number parsed from the first item each time position 0 is bound; nothing else in
     * this class reads it.
     */
    int num;
    public static final String TAG="TrackingAdapter";
    private final LayoutInflater inflater;
    private final ArrayList<SaveCurrentState> searchAttemptedTests;

    public TrackingAdapterDeisgn(Context context, ArrayList<SaveCurrentState> searchAttemptedTests) {
        this.searchAttemptedTests = searchAttemptedTests;
        inflater = LayoutInflater.from(context);
        c=context;
    }

    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }

    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder ;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog_design, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, "Question 12" becomes "12". replaceAll treats "Question " as a regex, which
        // matches it literally because it has no special characters.
        String attemptnumber=searchAttemptedTests.get(position).getSectionName().replaceAll("Question ","");

        CommonUtilities._Log(CommonUtilities.logs.e,"adapter ","number "+attemptnumber);

        if(position==0) {
            // parseInt throws NumberFormatException if the first item's stripped name is not a
            // plain integer, such as a name not in the "Question N" form.
            num = Integer.parseInt(attemptnumber);
        }

        CommonUtilities.setTypeface(c,holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS,0);
        holder.attempt.setText(attemptnumber);

        // The icon is hidden on every bind so a recycled row cannot keep it; only the
        // mark_ans_review branch below shows it again.
        holder.image.setVisibility(View.GONE);
        // The base state: attempt text that does not contain "unattempted" gives a green circle
        // with white text, and anything else gives a blank circle with black text.
        if(!searchAttemptedTests.get(position).getAttempt().contains("unattempted")){

            holder.attempt.setTextColor(ContextCompat.getColor(c, R.color.white));

                holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_green);
        }else
        {
            holder.attempt.setTextColor(ContextCompat.getColor(c, R.color.black));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_blank);
        }

        // The flag checks run in order: not_answered, then mark_as_review, then mark_ans_review,
        // and each later match replaces the background. For example, an item with both
        // not_answered and mark_as_review set to 1 ends with the mark circle.
        if (searchAttemptedTests.get(position).getNot_answered() == 1) {
            holder.attempt.setTextColor(ContextCompat.getColor(c, R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_red);
        }


        if (searchAttemptedTests.get(position).getMark_as_review() == 1) {

            holder.attempt.setTextColor(ContextCompat.getColor(c, R.color.white));
            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);

        }

        if (searchAttemptedTests.get(position).getMark_ans_review() == 1) {
            holder.attempt.setTextColor(ContextCompat.getColor(c, R.color.white));

            holder.relative_attempt.setBackgroundResource(R.drawable.circle_border_mark);

            // Marked items with and without an answer share circle_border_mark; only the answered
            // ones also show this image.
            holder.image.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {


        RelativeLayout relative_attempt;
        TextView attempt;
        ImageView image;

        /**
         * Runs once per inflated row and looks up the circle container, the number text and the
         * icon.
         */
        public ViewHolder(View convertView) {
            relative_attempt = (RelativeLayout) convertView.findViewById(R.id.relative_attempt);
            attempt = (TextView) convertView.findViewById(R.id.diagtext2);
            image = (ImageView) convertView.findViewById(R.id.showimage);
        }
    }

}

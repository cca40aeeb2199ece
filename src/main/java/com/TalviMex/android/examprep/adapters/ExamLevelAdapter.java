/*
 * Shows exam levels in a RecyclerView. Each row has a colored circle, the level name, the total
 * number of tests, the count of attempted tests and a checkmark icon. Circle colors cycle through
 * six entries by position. A row click swaps in a pressed-state background chosen by API level,
 * then reports the adapter position to the registered ClickListener. The list given to the
 * constructor is used directly, not copied.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.MyBounceInterpolator;
import com.TalviMex.android.examprep.model.ExamLevelHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamViewHolder> {

    Context context;
    List<ExamLevelHandler> mModels;
    ClickListener clickListener;
    MyBounceInterpolator interpolator;
    /**
     * Six color resources, which rows take in turn by position.
     */
    int[] color_list = new int[]{R.color.l1, R.color.l2, R.color.l3, R.color.l4, R.color.l5, R.color.l6};

    public ExamLevelAdapter(Context mContext, List<ExamLevelHandler> mModels) {
        this.context = mContext;

        this.mModels = mModels;
    }

    @Override
    public ExamViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_lvl_id_row, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {

        // mutate gives this row's background its own drawable state, so recoloring it does not
        // change other rows that share the same background resource.
        LayerDrawable layerDrawable = (LayerDrawable) holder.linearlayout_circle.getBackground().mutate();
        // Expects the background to be a LayerDrawable with a GradientDrawable layer whose id is
        // shape_id; any other background fails these casts.
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_id);
        // position % 6 wraps the palette, so position 7 gets l2 and position 12 gets l1.
        gradientDrawable.setColor(ContextCompat.getColor(context, color_list[position % 6]));

        holder.examLvlName.setText(mModels.get(position).getExamLvlName());
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Adding "" turns the count into a string; an int passed to setText would be read as a
        // string resource id.
        holder.attemptCount.setText(mModels.get(position).getTotalAttemptedTests() + "");
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        try {
            String label = "Tests";
            holder.txt_level.setText(label);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str_value = mModels.get(position).getTotalTests() + "";

        // The whole number gets a NORMAL style span over every character, so "25" gets a span from
        // 0 to 2.
        Spannable str = new SpannableString(str_value);
        str.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.testCounts.setText(str);
        // The typefaces are applied a second time here, and the name's BOLD call comes after the
        // NORMAL call above.
        holder.examLvlName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        holder.attemptCount.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        holder.attemptIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        holder.txt_level.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }


    public class ExamViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews examLvlName;
        CustomTextviews testCounts;
        CustomTextviews attemptCount, attemptIcon, txt_level;
        LinearLayout linearlayout_circle;
        RelativeLayout row;


        public ExamViewHolder(View view) {
            super(view);
            linearlayout_circle = (LinearLayout) view.findViewById(R.id.linearlayout_circle);
            examLvlName = (CustomTextviews) view.findViewById(R.id.exam_levels_name);
            testCounts = (CustomTextviews) view.findViewById(R.id.test_count);
            attemptCount = (CustomTextviews) view.findViewById(R.id.attempt_count);
            attemptIcon = (CustomTextviews) view.findViewById(R.id.attempt_icon);
            txt_level = (CustomTextviews) view.findViewById(R.id.txt_level);
            row = (RelativeLayout) view.findViewById(R.id.mRow);

            // There is one listener per holder, created with it. It reads the position at click
            // time, so it stays correct after the holder is rebound.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lollipop and later get the ripple selector. Jelly Bean to KitKat get the
                    // states drawable through setBackground, and older releases use
                    // setBackgroundResource.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        row.setBackground(ContextCompat.getDrawable(context, R.drawable.dashboard_row_ripple_selector_new));
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        row.setBackground(ContextCompat.getDrawable(context, R.drawable.dashboard_row_states_new));
                    } else {
                        try {
                            row.setBackgroundResource(R.drawable.dashboard_row_states_new);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (clickListener != null) {
                        clickListener.ItemClicked(view, getAdapterPosition());
                    }

                }
            });

        }
    }

    /**
     * Clicks are reported only after a listener is set; until then a click only changes the row
     * background.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }
}

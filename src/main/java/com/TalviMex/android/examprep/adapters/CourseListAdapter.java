/*
 * Shows a RecyclerView that mixes course rows with category header rows. The row type for each
 * position depends on whether that model carries a header object. The constructor works out those
 * header flags once into checkList, kept parallel to the model list. getItemViewType and
 * onBindViewHolder both index it, so the model list must not change size or order after
 * construction. Course rows bind a checkbox that writes its state straight into the model's
 * selected flag; header rows show only the header's title.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.CourseListHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.MyViewHolder> {

    ClickListener clickListener;
    LayoutInflater mInflater;
    Context mContext;
    /**
     * The caller's list, not a copy.
     */
    public List<CourseListHandler> mListhandlerCourse = new ArrayList<>();
    /**
     * Entry i is true when model i has a header object. It has the same length as the model list
     * at construction.
     */
    List<Boolean> checkList = new ArrayList<>();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public CourseListAdapter(Context context, List<CourseListHandler> models) {
        this.mContext = context;
        this.mListhandlerCourse = models;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Runs once. Models added to the list later get no entry, and asking for their view type
        // would throw IndexOutOfBoundsException.
        for (int i = 0; i < mListhandlerCourse.size(); i++) {
            CommonUtilities._Log(CommonUtilities.logs.e, "mListhandlerCourse ", "mListhandlerCourse=" + mListhandlerCourse.get(i).getTitle() + " adapter s=" + mListhandlerCourse.size());
            if (mListhandlerCourse.get(i).getHearderdataobject() != null)
                checkList.add(true);
            else
                checkList.add(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return checkList.get(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This first inflation is always replaced in the switch below.
        View view = mInflater.inflate(R.layout.course_list_row, parent, false);
        switch (viewType) {
            default:
            // Because default shares the item branch, any unknown view type gets the plain course
            // row.
            case CourseListAdapter.TYPE_ITEM:
                view = mInflater.inflate(R.layout.course_list_row, parent, false);
                break;
            case CourseListAdapter.TYPE_SEPARATOR:
                view = mInflater.inflate(R.layout.courselistheader, parent, false);
                break;
        }
        // The holder looks up only the views of the layout it was given, so the fields of the
        // other row type stay null.
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CourseListHandler obj = mListhandlerCourse.get(position);
        // The header branch reads getHearderdataobject, which the constructor found non-null for
        // this position.
        if (checkList.get(position)) {

            holder.categoryheading.setText(obj.getHearderdataobject().getTitle());
            holder.categoryheading.setCustomTypeface(CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);

        } else {

            holder.gk_heading_txt.setText(obj.getTitle());
            holder.gk_heading_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);


            // The old listener is cleared first. Otherwise setChecked on a recycled row would fire
            // a listener bound to a different model and overwrite that model's selection.
            holder.check_box.setOnCheckedChangeListener(null);
            holder.check_box.setChecked(obj.getSelected());
            // The listener writes to the model captured at this bind rather than looking it up by
            // position.
            final CourseListHandler boundCourse=obj;
            holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                                        {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                                            {
                                                                CommonUtilities._Log(CommonUtilities.logs.e, "check_box ", "getAdapterPosition=" + holder.getAdapterPosition()+" check_box="+isChecked);
                                                                boundCourse.setSelected(isChecked);
                                                            }
                                                        });
        }
    }

    @Override
    public int getItemCount() {
        return mListhandlerCourse.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews txt_heading, categoryheading, gk_heading_txt;
        CheckBox check_box;

        public MyViewHolder(final View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case TYPE_ITEM:
                    gk_heading_txt = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    check_box = (CheckBox) itemView.findViewById(R.id.check_box);
                    break;

                case TYPE_SEPARATOR:

                    categoryheading = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    // The header root gets full width and content height through LinearLayout
                    // layout params.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Set once when the holder is created; binds only change the text.
                    categoryheading.setTextColor(Color.BLACK);

                    break;
            }
        }
    }

    //Interface for click listner
    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}

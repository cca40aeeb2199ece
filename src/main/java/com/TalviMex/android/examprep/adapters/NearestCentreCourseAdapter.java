/*
 * Shows course names as coloured cards and passes card taps to an optional ClickListener. The
 * densityDpih value given to the constructor sets each card's height at bind time. The background
 * colour cycles through three colour resources by position.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.NearestCentreCourseHandler;

import java.util.ArrayList;
import java.util.List;

public class NearestCentreCourseAdapter extends RecyclerView.Adapter<NearestCentreCourseAdapter.MyViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * This initial empty list is always replaced by the constructor's argument.
     */
    public List<NearestCentreCourseHandler> list = new ArrayList<>();
    private ClickListener clickListener;
    int densityDpih;
    public int[] color_list = new int[]{R.color.colorBG1, R.color.colorBG2, R.color.colorBG3};

    public NearestCentreCourseAdapter(Context context, List<NearestCentreCourseHandler> list, int densityDpih) {
        this.context = context;
        this.list = list;
        this.densityDpih = densityDpih;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nearest_centre_course_row, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The height is one third of densityDpih, in pixels: for 1800 each card is 600 px tall.
        // The margins are 15 px on each side, also in pixels, not dp.
        lp.height = densityDpih / 3;
        lp.setMargins(15, 15, 15, 15);

        holder.container.setLayoutParams(lp);

        holder.course_item_name.setText(list.get(position).getCourseName());
        // position % 3 cycles the colours: positions 0, 1, 2 and 3 get colorBG1, colorBG2,
        // colorBG3 and colorBG1 again.
        holder.relative.setBackgroundColor(ContextCompat.getColor(context, color_list[position % 3]));
        /**Click on this Item **/

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    clickListener.ItemClicked(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView course_item_name;
        LinearLayout container;
        RelativeLayout relative;

        public MyViewHolder(View itemView) {
            super(itemView);
            course_item_name = (TextView) itemView.findViewById(R.id.course_item_name);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative);
        }
    }


    public interface ClickListener {
        public void ItemClicked(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

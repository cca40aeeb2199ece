/*
 * Lists a centre's facilities. Each entry is paired with an icon by its index, and entries marked
 * unavailable are dimmed. The icons come from two parallel arrays, coloured and dull, whose order
 * must match the order of the list.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.NearestCentreFacilitiesHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.List;

public class NearestCentreFacilitiesAdapter extends RecyclerView.Adapter<NearestCentreFacilitiesAdapter.MyViewHolder> {
    Context context;
    LayoutInflater inflater;
    public List<NearestCentreFacilitiesHandler> list;

    /**
     * Index i in this array and in dull_icon must refer to the same facility. The list must have
     * at most nine entries, or the lookup in onBindViewHolder throws
     * ArrayIndexOutOfBoundsException.
     */
    int color_icon[] = new int[]{
            R.drawable.icon_ac_color,
            R.drawable.icon_smart_color,
            R.drawable.icon_cpu_color,
            R.drawable.icon_cctv_color,
            R.drawable.icon_pick_color,
            R.drawable.icon_late_color,
            R.drawable.icon_single_color,
            R.drawable.icon_practice_color,
            R.drawable.icon_wifi_color
    };
    int dull_icon[] = new int[]{
            R.drawable.icon_ac_dull,
            R.drawable.icon_smart_dull,
            R.drawable.icon_cpu_dull,
            R.drawable.icon_cctv_dull,
            R.drawable.icon_pick_dull,
            R.drawable.icon_late_dull,
            R.drawable.icon_single_dull,
            R.drawable.icon_practice_dull,
            R.drawable.icon_wifi_dull
    };

    public NearestCentreFacilitiesAdapter(Context context, List<NearestCentreFacilitiesHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nearest_centre_facilities_row, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        // Typeface and text colour are set on every bind, so a recycled row does not keep styling
        // from elsewhere.
        CommonUtilities.setTypeface(context, holder.facility_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        holder.facility_name.setText(list.get(i).getName());
        holder.facility_name.setTextColor(ContextCompat.getColor(context, R.color.col444));

        // Only the string "1", ignoring case, counts as available. Any other value gets the dull
        // icon and a name at 35% opacity. Alpha is set in both branches so a recycled row does not
        // keep an earlier row's fade.
        if (list.get(i).getAvailable().equalsIgnoreCase("1")) {
            holder.facility_icon.setImageResource(color_icon[i]);
            holder.facility_name.setAlpha(1f);
        } else {
            holder.facility_icon.setImageResource(dull_icon[i]);
            holder.facility_name.setAlpha(0.35f);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView facility_icon;
        TextView facility_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            facility_icon = (ImageView) itemView.findViewById(R.id.facility_icon);
            facility_name = (TextView) itemView.findViewById(R.id.facility_name);
        }
    }
}

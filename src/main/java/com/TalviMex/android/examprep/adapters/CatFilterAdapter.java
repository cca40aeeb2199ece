/*
 * Lists parent categories from the filter list given to the constructor, one text row per entry.
 * Tapping a category name passes its id and name to the ClickListener registered through
 * SetClickListener. Until a listener is set, taps do nothing.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.FilterModel;
import com.TalviMex.android.examprep.model.SelectMainCatSingleHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class  CatFilterAdapter extends RecyclerView.Adapter<CatFilterAdapter.MyViewHolder>{
    Context mContext;
    LinkedHashSet<SelectMainCatSingleHandler> hset;
    List<SelectMainCatSingleHandler> list=new ArrayList<>();
    public ClickListener clickListener;
    List<FilterModel> filterList;

    String cat_names[]={"Management","School Prog / Career Counsel","Sci & Tech","Arts, Comm & Law","Lang & Skills","Govt. & Private Jobs","Study Abroad"};
    String cat_ids[]={"1","2","3","4","5","6","7"};

    /**
     * The filter list is stored without copying, and getItemCount and every bind read it directly.
     */
    public CatFilterAdapter(Context mContext, List<FilterModel> filterList) {
       this.mContext=mContext;
       this.filterList=filterList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.cat_filter_row,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.parent_cat_name.setText(filterList.get(position).getP_cat_name());

        // The click listener is set on the name text, not the whole row, and is replaced on each
        // bind so it captures that row's position.
        holder.parent_cat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                // For an entry with id "3", the listener receives "3" and that entry's name, both
                // read from the list at tap time.
                clickListener.ItemClicked(filterList.get(position).getP_id(),filterList.get(position).getP_cat_name());

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView parent_cat_name;

        public MyViewHolder(View itemView) {
            super(itemView);

            parent_cat_name = itemView.findViewById(R.id.parent_cat_name);


        }
    }
    public interface ClickListener{
        void ItemClicked(String id, String name);

    }

    /**
     * clickListener is also a public field, so it can be assigned directly as well as through this
     * method.
     */
    public void SetClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }
}

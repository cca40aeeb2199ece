package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.LinkingAccountBean;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists the accounts linked to a mobile number or e-mail (forgot password); a tap picks the
 * account whose password is changed.
 */
public class LinkingAccountAdapter extends RecyclerView.Adapter<LinkingAccountAdapter.MyHolder> {
    private final Context context;
    private final List<LinkingAccountBean> models;
    private ClickListener clickListener;

    public LinkingAccountAdapter(Context context, List<LinkingAccountBean> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.linking_account_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        LinkingAccountBean bean = models.get(position);
        holder.name.setText(bean.getName());
        holder.username.setText(bean.getUsername());
        if (bean.getLogo() != null && !bean.getLogo().isEmpty())
            Glide.with(context).load(bean.getLogo()).into(holder.logo);
        else {
            Glide.clear(holder.logo);
            holder.logo.setImageResource(R.mipmap.ic_launcher);
        }
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView name, username;
        ImageView logo;

        public MyHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            username = itemView.findViewById(R.id.username);
            logo = itemView.findViewById(R.id.logo);
            itemView.setOnClickListener(view -> {
                if (clickListener != null)
                    clickListener.ItemClicked(view, getAdapterPosition());
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}

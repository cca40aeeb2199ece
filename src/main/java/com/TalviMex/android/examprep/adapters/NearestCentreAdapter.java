/*
 * Binds a list of centre listings into RecyclerView rows that show the name, rating, address,
 * distance, a "Powered By" line and a logo with rounded corners. The list is held in a static
 * field, so building a new adapter replaces the data that every instance reads. Taps go two ways.
 * Row taps and taps on the gps_linear area go to a ClickListener registered through
 * setClickListener. The share icon builds and launches a share chooser itself. Each handler reads
 * clickListener when the tap happens, so a listener set after binding is still used.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.RoundedCornersTransformation;
import com.TalviMex.android.examprep.model.CentreListingHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class NearestCentreAdapter extends RecyclerView.Adapter<NearestCentreAdapter.MyViewHolder> {
    /**
     * Static and public, so every instance shares it and code outside can read it. getItemCount
     * and each bind read it directly, and the constructor overwrites it.
     */
    public static List<CentreListingHandler> list;
    Context context;
    LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * The corner radius and margin passed to RoundedCornersTransformation for every logo. Because
     * they are static, a change affects rows bound afterwards in all instances.
     */
    public static int sCorner = 15;
    public static int sMargin = 2;
    public static int sBorder = 10;
    public static String sColor = "#7D9067";

    public NearestCentreAdapter(Context context, List<CentreListingHandler> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without the parent, so the row root's layout_ attributes from the XML are not
        // turned into layout params by the RecyclerView.
        View view = inflater.inflate(R.layout.nearestcenter_row, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        CommonUtilities.setTypeface(context, holder.centreName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);
        CommonUtilities.setTypeface(context, holder.centreRating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        CommonUtilities.setTypeface(context, holder.centreAddress, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.centreDirection, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.powerdByCentre, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        holder.centreName.setText(list.get(position).getName());
        holder.centreAddress.setText(list.get(position).getAddress());
        holder.centreRating.setText(list.get(position).getRating());
        holder.powerdByCentre.setText("Powered By " + list.get(position).getPoweredBy());
        // The distance gets a km suffix, so a value of 3.2 is shown as 3.2km.
        holder.centreDirection.setText(list.get(position).getDistance() + "km");

        /** Click on tap on the location row opens the map **/

        holder.gps_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, not one looked up at click
                // time. The whole-row tap in MyViewHolder works the other way.
                if (clickListener != null) {
                    clickListener.ItemClickedMap(v, position);
                }
            }
        });

        /** Click on tap on image shareIc **/

        holder.shareIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Center");
                // The shared body is the centre's share text and then its share link, on two
                // lines.
                shareIntent.putExtra(Intent.EXTRA_TEXT, list.get(position).getShareText() + "\n" + list.get(position).getShareLink());
                // NEW_TASK lets startActivity work even when the stored context is not an
                // Activity.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(shareIntent, "Share Via"));

            }
        });

        // Glide shows no_centre_image while loading and again if loading fails, and caches the
        // fetched image on disk. The transformation rounds the corners using sCorner and sMargin.
        Glide.with(context).load(list.get(position).getCentreImage()).placeholder(R.drawable.no_centre_image).error(R.drawable.no_centre_image)
                .bitmapTransform(new RoundedCornersTransformation(context, sCorner, sMargin)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.centreLogo);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rl;
        LinearLayout gps_linear;
        ImageView shareIc, centreLogo;
        TextView centreRating, centreName, centreAddress, centreDirection, powerdByCentre;

        public MyViewHolder(View itemView) {
            super(itemView);

            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            shareIc = (ImageView) itemView.findViewById(R.id.shareIc);
            centreLogo = (ImageView) itemView.findViewById(R.id.centreLogo);
            centreRating = (TextView) itemView.findViewById(R.id.centreRating);
            centreName = (TextView) itemView.findViewById(R.id.centreName);
            centreAddress = (TextView) itemView.findViewById(R.id.centreAddress);
            centreDirection = (TextView) itemView.findViewById(R.id.centreDirection);
            powerdByCentre = (TextView) itemView.findViewById(R.id.powerdByCentre);
            gps_linear = (LinearLayout) itemView.findViewById(R.id.gps_linear);

            // Set once per holder. It reports getAdapterPosition at click time, so it reflects
            // moves made after binding.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.ItemClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * ItemClicked receives whole-row taps and ItemClickedMap receives gps_linear taps. Both are
     * skipped while no listener is set.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);

        void ItemClickedMap(View view, int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

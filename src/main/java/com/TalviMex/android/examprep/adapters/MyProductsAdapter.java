/*
 * Shows the user's subscription packs as rows with name, dates, an expandable details panel and
 * wrapped chips for the categories each pack unlocks. Tapping a chip opens a dialog offering to
 * swap that category into one of two stored category slots (the cat1_* and cat2_* preferences).
 * Picking a slot stores the old and new ids in fields and posts an update_category form through
 * CallAddr, with this adapter as the callback. getWebResponse reads those same fields back,
 * rewrites the slot preferences from the returned categories, then restarts InternalDashboard and
 * finishes the current screen. The context is cast to Activity in several places, so it must be
 * one.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.InternalDashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fragments.MyProductFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.MyProductsCatTagHandler;
import com.TalviMex.android.examprep.model.SubsriptionHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductsAdapter extends RecyclerView.Adapter<MyProductsAdapter.ProductViewHolder> implements OnWebServiceResult {

    /**
     * Cast to Activity for the display size, for finish() after a successful swap and for the
     * dialog, so the adapter must be built with an Activity.
     */
    Context context;
    /**
     * A MyProductsCatTagHandler is appended for every tag each time a row is bound, so it grows
     * with every rebind.
     */
    List<MyProductsCatTagHandler> mModels;
    /**
     * Backing list, one row per pack; each pack's visibility flag records whether its details
     * panel is expanded, so the state survives view recycling.
     */
    ArrayList<SubsriptionHandler> handler;
    int pos;
    /**
     * The swap dialog built by showCatDialog; changeCategoryServer dismisses it, so showCatDialog
     * must have run before any slot tap.
     */
    Dialog alert;
    /**
     * Request state kept between changeCategoryServer and getWebResponse: the two *_pref_* values
     * are the preference keys of the slot being replaced, old_cat is the id sent as old_category,
     * and new_cat/new_cat_name are what replaces it.
     */
    String old_cat, new_cat, old_cat_pref_id, old_cat_pref_name, new_cat_name;

    /**
     * Kept as a field so a JSON failure in getWebResponse can attach the form that was sent to the
     * error report.
     */
    private FormBody.Builder parameters;

    public MyProductsAdapter(Context con, ArrayList<SubsriptionHandler> Handler) {
        context = con;
        handler = Handler;
        mModels = new ArrayList<>();
    }


    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.my_subscription_row, parent, false);
        return new ProductViewHolder(v);


    }

    /**
     * Caches one row's views; tagViews holds horizontal LinearLayout rows, each holding tag chips.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews pack_name;
        CustomTextviews activationDate;
        LinearLayout packDetails;
        Button detail;
        CustomTextviews validDate;
        LinearLayout tagViews;
        CustomTextviews cat_unlocked;

        public ProductViewHolder(View itemView) {
            super(itemView);
            detail = itemView.findViewById(R.id.details);
            pack_name = itemView.findViewById(R.id.pack_name);
            packDetails = itemView.findViewById(R.id.pack_details);
            activationDate = itemView.findViewById(R.id.activation_date);
            validDate = itemView.findViewById(R.id.valid_date);
            tagViews =  itemView.findViewById(R.id.tagviews);
            cat_unlocked =  itemView.findViewById(R.id.cat_unlocked);
        }

    }

    /**
     * Fills the texts from the pack at position, rebuilds the tag chips from scratch, then sets
     * the details panel from the pack's stored flag.
     */
    @Override
    public void onBindViewHolder(@NonNull final ProductViewHolder holder, final int position) {

        holder.pack_name.setText(handler.get(position).getPackName());
        holder.activationDate.setText(handler.get(position).getPackActivationDate());
        holder.validDate.setText(handler.get(position).getPackValidationDate());

        // Initialise Variables First

        LinearLayout rowLL;

        int w = 0;

        // Add Tags
        holder.tagViews.removeAllViews();
        // The first chip row is created after the holder's old rows were cleared, so a recycled
        // holder never keeps chips from another pack.
        rowLL = new LinearLayout(context);
        rowLL.setOrientation(LinearLayout.HORIZONTAL);
        rowLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // removeAllViews just ran, so the count is 0 here and the first row is always added.
        if (holder.tagViews.getChildCount() <= 0)
            holder.tagViews.addView(rowLL);
        // Customize Views for tag
        LinearLayout.LayoutParams tagViewsLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagViewsLP.setMargins(5, 5, 5, 5);

        // If width of all views in a row greater than screen width add to new row

        Display newdisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        // Screen width in pixels, read through the Activity's WindowManager, is the width each
        // chip row is checked against.
        Point size = new Point();
        newdisplay.getSize(size);
        w = size.x;
        try {
            JSONArray tags = handler.get(position).getCatDetails();
            // The unlocked-categories label is hidden when the pack has no tags.
            if (tags.length()==0)
            {
                holder.cat_unlocked.setVisibility(View.GONE);
            }
            else
            {
                holder.cat_unlocked.setVisibility(View.VISIBLE);
            }
            for (int j = 0; j < tags.length(); j++) {
                JSONObject o = tags.getJSONObject(j);

                // This local shadows the handler field for the rest of the loop body; it only
                // builds the tag model.
                MyProductsCatTagHandler handler=new MyProductsCatTagHandler();
                handler.setName(o.getString("name"));
                handler.setId(o.getString("cat_id"));
                mModels.add(handler);


                final String subCat = o.getString("name");
                final String subCatId = o.getString("cat_id");

                    // Tries the existing rows in order. The first row that passes the width check
                    // takes the chip. If the last row also fails, a new row holding the chip is
                    // appended. Both branches break, so each tag adds exactly one chip even though
                    // a TextView is built per pass.
                    for (int k = 0; k < holder.tagViews.getChildCount(); k++) {
                        LinearLayout curRow = (LinearLayout) holder.tagViews.getChildAt(k);
                        TextView rowTextView = new TextView(context);
                        CommonUtilities.setTypeface(context, rowTextView, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                        rowTextView.setText(subCat);
                        rowTextView.setLayoutParams(tagViewsLP);
                        rowTextView.setPadding(10, 5, 10, 5);
                        rowTextView.setBackgroundColor(Color.rgb(238,238,238));
                        // Each chip captures its own tag name and id for the swap dialog.
                        rowTextView.setOnClickListener(v -> showCatDialog(subCatId,subCat));
                        // measure(0, 0) uses UNSPECIFIED specs, giving the row's natural content
                        // width.
                        curRow.measure(0, 0);
                        int remWidth = w - curRow.getMeasuredWidth();
                        try {
                            // Passes when w - m > m, that is, when the row uses under half the
                            // screen. With w = 1080, a 500 px row leaves 580, so the chip joins
                            // it; a 600 px row leaves 480 and fails, and if it is the last row a
                            // new row is started.
                            if (remWidth > curRow.getMeasuredWidth()) {
                                curRow.addView(rowTextView);
                                curRow.invalidate();
                                break;
                            } else if (k == (holder.tagViews.getChildCount() - 1) && remWidth <= curRow.getMeasuredWidth()) {

                                // Reassigns rowLL, so later tags see the new row as the last
                                // child.
                                rowLL = new LinearLayout(context);
                                rowLL.setOrientation(LinearLayout.HORIZONTAL);
                                rowLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                rowLL.addView(rowTextView);
                                holder.tagViews.addView(rowLL);
                                rowLL.invalidate();
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }


            }

        } catch (Exception e) {
            // A missing "name" or "cat_id" throws here, which stops the remaining tags; chips
            // already placed stay.
            e.printStackTrace();
        }
        holder.tagViews.invalidate();


        //Set Package Details
        if (handler.get(position).getVisibility()) {
            // Read from the pack rather than the holder, so a recycled holder shows this pack's
            // state.
            holder.packDetails.setVisibility(View.VISIBLE);
            holder.detail.setText(R.string.hide);
        } else {
            holder.packDetails.setVisibility(View.GONE);
            holder.detail.setText(R.string.details);
        }

        CommonUtilities.setTypeface(context, holder.detail, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        //Show Hide Package Details
        holder.detail.setOnClickListener(v -> {

            // The label decides the direction: text equal to "DETAILS" ignoring case expands,
            // anything else collapses. The choice is saved on the pack for later binds.
            if (holder.detail.getText().toString().equalsIgnoreCase("DETAILS")) {
                holder.detail.setText(R.string.hide);
                holder.packDetails.setVisibility(View.VISIBLE);
                // position is the value captured at bind time.
                handler.get(position).setVisibility(true);
            } else {
                holder.detail.setText(R.string.details);
                holder.packDetails.setVisibility(View.GONE);
                handler.get(position).setVisibility(false);
            }
            // Rebinds every row, which rebuilds all tag chips.
            notifyDataSetChanged();
        });
    }
    
    /**
     * Builds and shows the dialog for swapping the tapped category into slot 1 or slot 2; tapping
     * a slot sends that slot's keys and current id to changeCategoryServer.
     */
    void showCatDialog(String subCatId, String subCat) {

        alert = new Dialog(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.my_products_cat_dialog, null);

        View title = view.findViewById(R.id.dialog_view_title);
        CustomTextviews crossIcon = title.findViewById(R.id.cross_icon);
        CustomTextviews message = title.findViewById(R.id.dialog_title_text);
        message.setText(R.string.swapYourCategory);

        CommonUtilities.setTypeface(context, crossIcon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        LinearLayout cat1=(LinearLayout)view.findViewById(R.id.cat1_layout);
        LinearLayout cat2=(LinearLayout)view.findViewById(R.id.cat2_layout);


        // pos 0 and slot 1's pref keys; its current stored id is the category to be replaced.
        cat1.setOnClickListener(v -> {
            pos = 0;
            changeCategoryServer("cat1_id", "cat1_name", SharedPrefManager.getPrefVal(context, "cat1_id"), subCatId,subCat);
        });

        cat2.setOnClickListener(v -> {
            pos = 1;
            changeCategoryServer("cat2_id", "cat2_name", SharedPrefManager.getPrefVal(context, "cat2_id"), subCatId,subCat);
        });


        TextView cat1Icon= view.findViewById(R.id.cat1);
        TextView cat2Icon= view.findViewById(R.id.cat2);
        TextView cat1Name=(TextView)view.findViewById(R.id.cat1Name);
        TextView cat2Name=(TextView)view.findViewById(R.id.cat2Name);

        // An empty stored id means the slot is unfilled and the layout defaults stay. When the
        // slot is filled, the icon shows the first character of its name, so the stored name must
        // be non-empty.
        if(!SharedPrefManager.getPrefVal(context, "cat1_id").equals(""))
        {
            cat1Icon.setBackground(ContextCompat.getDrawable(context, R.drawable.book));
            cat1Icon.setText(String.format("%s", SharedPrefManager.getPrefVal(context, "cat1_name").charAt(0)));
            cat1Name.setText(SharedPrefManager.getPrefVal(context, "cat1_name"));

        }

        if(!SharedPrefManager.getPrefVal(context,"cat2_id").equals(""))
        {
            cat2Icon.setBackground(ContextCompat.getDrawable(context, R.drawable.laptop));
            cat2Icon.setText(String.format("%s", SharedPrefManager.getPrefVal(context, "cat2_name").charAt(0)));
            cat2Name.setText(SharedPrefManager.getPrefVal(context, "cat2_name"));
        }


        crossIcon.setOnClickListener(v -> alert.dismiss());

            // requestWindowFeature has to come before setContentView.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setCanceledOnTouchOutside(false);
            // Back and outside touches are ignored, so only the cross icon or a slot tap closes
            // the dialog.
            alert.setCancelable(false);
        alert.setContentView(view);
            alert.show();

    }

    /**
     * Saves its arguments into the fields that getWebResponse reads. It then rejects a swap onto
     * the same category, or sends the request when online.
     */
    void changeCategoryServer(String oldCatPrefId, String oldCatPrefName, String oldCatId, String newCatId, String newCatName) {

        old_cat_pref_id = oldCatPrefId;
        old_cat = oldCatId;
        old_cat_pref_name = oldCatPrefName;
        new_cat = newCatId;
        new_cat_name = newCatName;

        // Ids are compared ignoring case. For example, old "12" and new "12" gives a toast and
        // sends no request.
        if (old_cat.equalsIgnoreCase(new_cat)) {
            // the chosen category is already the one being replaced
            CommonUtilities._Log(CommonUtilities.logs.e,"Cat","1");
            CommonUtilities.showToast(context, context.getString(R.string.cat_already_added_change_it));
            alert.dismiss();

        } else {
            // When offline, only a toast shows and the dialog stays open.
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                alert.dismiss();
                CommonUtilities._Log(CommonUtilities.logs.e,"Cat","2");
                parameters = new FormBody.Builder();

                parameters.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                parameters.add("old_category", old_cat);
                parameters.add("new_category", new_cat);

                // The reply comes back through getWebResponse. The loading indicator shown just
                // before execute is hidden there.
                CallAddr addr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/update_category", parameters,
                        CommonUtilities.SERVICE_TYPE.UPDATE_CAT, this);
                CommonUtilities.showLoading(context, null, false);
                addr.execute();
            } else {
                CommonUtilities.showToast(context, "Please check your internet connection.");

            }
        }
    }

    @Override
    public int getItemCount() {
        return handler.size();
    }

    /**
     * Handles the update_category reply; the service argument is not consulted.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {

        CommonUtilities.hideLoading();

        // An empty reply is treated as failure and shown as a snackbar on
        // MyProductFragment.parent.
        if (result.isEmpty()) {
            CommonUtilities.showSnack(MyProductFragment.parent, "An error occurred! Please try again.");
        } else {

            try {

                JSONObject response = new JSONObject(result);
                // On success, the replaced slot's keys first get the new id and name, then the
                // categories array overwrites the slot preferences by index.
                if (response.getInt("success") == 1) {
                    String message = response.getString("message");
                    CommonUtilities.showToast(context, message);
                    SharedPrefManager.setPrefVal(context, old_cat_pref_id, new_cat);
                    SharedPrefManager.setPrefVal(context, old_cat_pref_name, new_cat_name);
                    JSONArray data = response.getJSONArray("categories");
                    Intent home = new Intent(context, InternalDashboard.class);


                    // Element 0 maps to the cat1_* preferences and element 1 to cat2_*; further
                    // elements are ignored. The extras are overwritten per element, so with two
                    // elements the second one's flags are sent.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        if (i == 0) {
                            // An empty cat_id keeps the stored id, but the other fields are still
                            // written.
                            if (!json.getString("cat_id").equals(""))
                                SharedPrefManager.setPrefVal(context, "cat1_id", json.getString("cat_id"));
                            SharedPrefManager.setPrefVal(context, "cat1_name", json.getString("cat_name"));
                            SharedPrefManager.setIntPrefVal(context, "cat1_show_gk", json.getInt("cat_show_gk"));
                            SharedPrefManager.setPrefVal(context, "cat1_show_tg", json.getString("show_tg"));
                            SharedPrefManager.setIntPrefVal(context, "cat1_show_exam_notification", json.getInt("cat_show_alert"));

                            // Whichever element matches the newly chosen id becomes main_cat.
                            if (new_cat.equalsIgnoreCase(json.getString("cat_id"))) {
                                SharedPrefManager.setPrefVal(context, "main_cat_id", SharedPrefManager.getPrefVal(context, "cat1_id"));
                                SharedPrefManager.setPrefVal(context, "main_cat_name", SharedPrefManager.getPrefVal(context, "cat1_name"));
                            }
                            // class_name is optional; "na" is stored when it is absent.
                            if (json.has("class_name")) {
                                SharedPrefManager.setPrefVal(context, "cat1_class_id", json.getString("class_name"));
                            } else {
                                SharedPrefManager.setPrefVal(context, "cat1_class_id", "na");
                            }


                            home.putExtra("ischallenge", false);
                            // Flags are normalised to 0 or 1. Any nonzero gk or alert value gives
                            // 1; for tg, only the string "0" gives 0.
                            if (SharedPrefManager.getIntPrefVal(context, "cat1_show_gk") == 0) {

                                home.putExtra("show_gk", 0);
                            } else {
                                home.putExtra("show_gk", 1);
                            }

                            if (SharedPrefManager.getPrefVal(context, "cat1_show_tg").equals("0")) {
                                home.putExtra("show_tg", 0);
                            } else {
                                home.putExtra("show_tg", 1);
                            }

                            if (SharedPrefManager.getIntPrefVal(context, "cat1_show_exam_notification") == 0) {
                                home.putExtra("show_ealert", 0);
                            } else {
                                home.putExtra("show_ealert", 1);
                            }

                        }

                        if (i == 1) {
                            if (!json.getString("cat_id").equals(""))
                                SharedPrefManager.setPrefVal(context, "cat2_id", json.getString("cat_id"));
                            SharedPrefManager.setPrefVal(context, "cat2_name", json.getString("cat_name"));
                            SharedPrefManager.setIntPrefVal(context, "cat2_show_gk", json.getInt("cat_show_gk"));
                            SharedPrefManager.setPrefVal(context, "cat2_show_tg", json.getString("show_tg"));
                            SharedPrefManager.setIntPrefVal(context, "cat2_show_exam_notification", json.getInt("cat_show_alert"));

                            if (new_cat.equalsIgnoreCase(json.getString("cat_id"))) {
                                SharedPrefManager.setPrefVal(context, "main_cat_id", SharedPrefManager.getPrefVal(context, "cat2_id"));
                                SharedPrefManager.setPrefVal(context, "main_cat_name", SharedPrefManager.getPrefVal(context, "cat2_name"));
                            }
                            if (json.has("class_name")) {
                                SharedPrefManager.setPrefVal(context, "cat2_class_id", json.getString("class_name"));
                            } else {
                                SharedPrefManager.setPrefVal(context, "cat2_class_id", "na");
                            }


                            home.putExtra("ischallenge", false);
                            if (SharedPrefManager.getIntPrefVal(context, "cat2_show_gk") == 0) {
                                home.putExtra("show_gk", 0);
                            } else {
                                home.putExtra("show_gk", 1);
                            }

                            if (SharedPrefManager.getPrefVal(context, "cat2_show_tg").equals("0")) {
                                home.putExtra("show_tg", 0);
                            } else {
                                home.putExtra("show_tg", 1);
                            }

                            if (SharedPrefManager.getIntPrefVal(context, "cat2_show_exam_notification") == 0) {
                                home.putExtra("show_ealert", 0);
                            } else {
                                home.putExtra("show_ealert", 1);
                            }

                        }

                    }

                    // The dashboard is restarted so it reads the new preferences, and the current
                    // activity closes.
                    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(home);
                    ((Activity)context).finish();

                } else {
                    // Any success value other than 1 shows the server's message as a toast.
                    CommonUtilities.showToast(context, response.getString("message"));
                }

            } catch (JSONException e) {
                // Missing keys also raise JSONException. The report carries the sent form and the
                // raw reply.
                CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.UPDATE_CAT, parameters, result, e);
                CommonUtilities.showSnack(MyProductFragment.parent, "An error occurred! Please try again.");

            } catch (Exception e) {
                // Any other failure shows the same snackbar without a report.
                CommonUtilities.showSnack(MyProductFragment.parent, "An error occurred! Please try again.");

            }

        }

    }

 
}

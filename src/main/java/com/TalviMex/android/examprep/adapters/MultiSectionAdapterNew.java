/*
 * Binds testplatform SectionInfo entries into rows of the multiple_sections layout, caching the
 * child views in a ViewHolder kept on the row tag. getView writes the name, question count,
 * correct mark, negative mark and section time for one position. The allowSection value given to
 * the three-argument constructor decides whether the time is visible. When more than one section
 * exists, each row's detail block starts hidden and tapping the brief strip expands or collapses
 * it; a single section hides the strip.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.testplatform.SectionInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapterNew extends BaseAdapter {
    ArrayList<SectionInfo> sInfo;
    SectionInfo secInfo;
    LayoutInflater inflater;
    Context mContext;
    /**
     * Zero, the default when the two-argument constructor is used, shows the section time; any
     * other value hides it.
     */
    private int allowSection;

    public MultiSectionAdapterNew(Context context, ArrayList<SectionInfo> info) {
        sInfo = info;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Use this form to control time visibility; the other constructor leaves allowSection at 0, so
     * the time is shown.
     */
    public MultiSectionAdapterNew(Context context, ArrayList<SectionInfo> info, int allowSection) {
        sInfo = info;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.allowSection = allowSection;
    }

    @Override
    public int getCount() {
        return sInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return sInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they describe slots rather than particular sections.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with attachToRoot false lets the list attach the row itself while the row
            // still gets layout params from parent.
            convertView = inflater.inflate(R.layout.multiple_sections, parent, false);
            holder.dropDownIcon = (ImageView) convertView.findViewById(R.id.expand_indicator);
            holder.secBrf = (RelativeLayout) convertView.findViewById(R.id.section_brief);
            holder.secDet = (RelativeLayout) convertView.findViewById(R.id.section_detail);
            holder.secName = (CustomTextviews) convertView.findViewById(R.id.section_name);
            holder.secQuesTitle = (CustomTextviews) convertView.findViewById(R.id.title_col1);
            holder.secCorrTitle = (CustomTextviews) convertView.findViewById(R.id.title_col2);
            holder.secIncorrTitle = (CustomTextviews) convertView.findViewById(R.id.title_col3);
            holder.secQues = (CustomTextviews) convertView.findViewById(R.id.col_val1);
            holder.secCorr = (CustomTextviews) convertView.findViewById(R.id.col_val2);
            holder.secIncorr = (CustomTextviews) convertView.findViewById(R.id.col_val3);
            // The time view keeps the WEBLYSLEEK face set below, because the bind step only resets
            // four other views to CALLIBRI.
            holder.custTvsectionTime = (CustomTextviews) convertView.findViewById(R.id.custTvsectionTime);
            holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
            holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
            holder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
            holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
            holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
            holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
            holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
            holder.custTvsectionTime.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
            convertView.setTag(holder);

        } else {
            // On a recycled row, the holder tag set at inflation returns the cached child views
            // without new lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        secInfo = sInfo.get(position);
        // Runs on every bind, so these four views always end up in CALLIBRI whatever face was set
        // at inflation.
        holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.secName.setText(secInfo.getSectionName());
        holder.secQues.setText(secInfo.getQuesCount());
        holder.secCorr.setText(secInfo.getCorrectMark());
        // The negative mark is shown exactly as stored, with no special codes turned into words.
        holder.secIncorr.setText(secInfo.getNegativeMark());
        // INVISIBLE rather than GONE keeps the time view's space in the layout; for example,
        // allowSection 1 leaves a blank area where the time would be.
        holder.custTvsectionTime.setVisibility(allowSection == 0 ? View.VISIBLE : View.INVISIBLE);
        holder.custTvsectionTime.setText(secInfo.getSecTime());
        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mainBack));
        // With several sections every row starts collapsed, and the listener is attached again on
        // each bind so it acts on this row's current holder.
        if (sInfo.size() > 1) {
            final ViewHolder holderF = holder;
            holder.secDet.setVisibility(View.GONE);
            holder.dropDownIcon.setVisibility(View.VISIBLE);
            holder.secBrf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isShown needs the block and all its ancestors to be visible, so a visible
                    // block is collapsed and the arrow restored; otherwise the block is expanded
                    // and the arrow hidden.
                    if (holderF.secDet.isShown()) {
                        holderF.dropDownIcon.setVisibility(View.VISIBLE);
                        CommonUtilities.collapse(holderF.secDet);
                    } else {
                        holderF.dropDownIcon.setVisibility(View.GONE);
                        CommonUtilities.expand(holderF.secDet);

                    }
                }
            });
        } else {
            // A single section needs no toggle, so its tappable header is hidden.
            holder.secBrf.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView dropDownIcon;
        RelativeLayout secBrf, secDet;
        CustomTextviews secName, secQuesTitle, secCorrTitle, secIncorrTitle;
        CustomTextviews secQues, secCorr, secIncorr, custTvsectionTime;
    }

}

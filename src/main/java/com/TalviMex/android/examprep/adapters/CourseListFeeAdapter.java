/*
 * Fills an adapter-backed list from a JSON array, one row per element. Each row shows the
 * element's "name" string and its "fees" string rendered as HTML. Row views are recycled through
 * convertView, with the holder of looked-up views kept in each view's tag.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.util.CommonUtilities;

import org.json.JSONArray;

public class CourseListFeeAdapter extends BaseAdapter {
    Context context;
    JSONArray courseArray;
    String courseName;
    LayoutInflater inflater;

    /**
     * courseArray must be non-null; the log call reads its length straight away.
     */
    public CourseListFeeAdapter(Context context, JSONArray courseArray,String courseName) {
        this.context = context;
        this.courseArray = courseArray;
        CommonUtilities._Log( CommonUtilities.logs.e," CourseListFeeAdapter "," courseArray "+courseArray.length());
        this.courseName=courseName;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courseArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the JSON element.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // A new view is inflated and its holder stored in the tag. A recycled view takes its
        // holder back from the tag and skips findViewById.
        if(convertView==null){
            convertView= inflater.inflate(R.layout.course_fee_row_layout,null);
            holder=new MyHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder=(MyHolder)convertView.getTag();
        }

        try {
            holder.item_name.setText(courseArray.getJSONObject(position).getString("name"));

            // API 24 and above use the overload with mode flags; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.item_price.setText(Html.fromHtml(courseArray.getJSONObject(position).getString("fees"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.item_price.setText(Html.fromHtml(courseArray.getJSONObject(position).getString("fees")));

            }
        }
        catch (Exception e){
            // A non-object element or a missing key is only logged. The row keeps the text already
            // in its views, and if only "fees" fails, the name is still updated.
            CommonUtilities._Log( CommonUtilities.logs.e,"getView "," Exception "+e);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MyHolder{
        TextView item_name,item_price;
        public MyHolder(View view){
            item_name=(TextView) view.findViewById(R.id.item_name);
            item_price=(TextView) view.findViewById(R.id.item_price);
        }
    }
}

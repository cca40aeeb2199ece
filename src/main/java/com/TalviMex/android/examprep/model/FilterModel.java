/*
 * Value object for one filter entry, made of an id and a category name. Its equals and hashCode
 * both depend on the two fields, so instances compare by content and behave consistently in
 * hash-based collections.
 */
package com.TalviMex.android.examprep.model;

public class FilterModel {

    String p_cat_name;
    String p_id;

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_cat_name() {
        return p_cat_name;
    }

    public void setP_cat_name(String p_cat_name) {
        this.p_cat_name = p_cat_name;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }

        if(o==null || getClass()!=o.getClass()){
            return false;
        }

        FilterModel filterModel = (FilterModel)o;

        // Null-aware comparison: two null p_id values count as equal, but a null compared with a
        // non-null does not.
        if(p_id!=null?!p_id.equals(filterModel.p_id):filterModel.p_id!=null){
            return false;
        }

        return p_cat_name != null ? p_cat_name.equals(filterModel.p_cat_name) : filterModel.p_cat_name == null;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the multiplier 31, and a null field contributes 0, so objects
        // that are equal also get equal hashes; when both fields are null the result is 31*0+0 =
        // 0.
        int result=p_id!=null?p_id.hashCode():0;

        result = 31* result+(p_cat_name!=null?p_cat_name.hashCode():0);

        return result;
    }
}

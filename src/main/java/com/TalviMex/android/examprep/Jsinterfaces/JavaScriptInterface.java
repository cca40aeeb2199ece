/*
 * Bridges WebView script to the analytics test fragment. Each answer method writes the user's
 * choice into the fragment's selectedOption array at its ansCounter. The scoring methods also
 * record a code in resultant at the same slot. Every answer method then calls the fragment's
 * saveScore(), which takes no index. The page must keep ansCounter on the current question, and
 * the arrays must cover it.
 */
package com.TalviMex.android.examprep.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.examprep.analytics.TestViewFragment;

public class JavaScriptInterface {

    Context mContext;
    /**
     * Fragment whose selectedOption, resultant, ansArray and ansCounter these calls read and
     * write.
     */
    TestViewFragment tFrag;

    public JavaScriptInterface(Context c, TestViewFragment ctFrag) {
        mContext = c;
        this.tFrag = ctFrag;
    }

    @JavascriptInterface
    public void showToast(final String toast) {

            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();

    }

    @JavascriptInterface
    public void setSelectedOption(String obj){

        // An empty string is stored as "u"; other values are kept as sent.
        if(obj.length()>0){
            tFrag.selectedOption[tFrag.ansCounter] = obj;
        }else{
            tFrag.selectedOption[tFrag.ansCounter] = "u";
        }

        // Code 0 when the value is "u" in any case, 1 when it equals the key at ansCounter
        // ignoring case, and 2 otherwise.
        if(!obj.equalsIgnoreCase("u")){
            if(obj.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter])){
                tFrag.resultant[tFrag.ansCounter] =1;
            }else{
                tFrag.resultant[tFrag.ansCounter] =2;
            }
        }else{
            tFrag.resultant[tFrag.ansCounter] =0;
        }
        tFrag.saveScore();
    }
    @JavascriptInterface
    public void setCheckedOption(String value){
        // Joins the characters with "^", so "abd" becomes "a^b^d" before it is stored and
        // compared.
        char[] chars = value.toCharArray();
        String val = "";
        for (int i = 0; i < chars.length; i ++) {
            if (i != 0) {
                val =val.concat("^");
            }
            val =val.concat(String.valueOf(chars[i]));
        }
        if(value.length()>0) {
            tFrag.selectedOption[tFrag.ansCounter] = val;
        }else{
            tFrag.selectedOption[tFrag.ansCounter] = "u";
        }
        if(!val.equalsIgnoreCase("u")){
            if(val.equalsIgnoreCase(tFrag.ansArray[tFrag.ansCounter])){
                tFrag.resultant[tFrag.ansCounter] =1;
            }else{
                tFrag.resultant[tFrag.ansCounter] =2;
            }
        }else{
            tFrag.resultant[tFrag.ansCounter] =0;
        }
        tFrag.saveScore();
    }

    @JavascriptInterface
    public void insertAns(String value){
        // Stored as given with no scoring; saveScore() is still called afterwards.
        tFrag.selectedOption[tFrag.ansCounter] = value;
        tFrag.saveScore();
    }
}

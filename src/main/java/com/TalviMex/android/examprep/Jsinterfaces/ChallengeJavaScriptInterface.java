/*
 * Lets script in a WebView record answers into a challenge test fragment. The page calls these
 * bridge methods, and they write into the fragment's selectedOption and resultant arrays at the
 * slot given by its ansCounter. So ansCounter must already point at the current question, and both
 * arrays must be long enough for that index, before any call.
 */
package com.TalviMex.android.examprep.Jsinterfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestView;

public class ChallengeJavaScriptInterface {

    /**
     * Context used only to build the toast in showToast.
     */
    Context mContext;
    /**
     * Fragment whose arrays and ansCounter every answer method reads and writes.
     */
    ChallengeTestView ctFrag;

    public ChallengeJavaScriptInterface(Context c, ChallengeTestView ctFrag) {
        mContext = c;
        this.ctFrag = ctFrag;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void setSelectedOption(String value){
        // An empty string is stored as "u"; any other value is stored unchanged.
        if(value.length()>0) {
            ctFrag.selectedOption[ctFrag.ansCounter] = value;
        }else{
            ctFrag.selectedOption[ctFrag.ansCounter] = "u";
        }
        // Score code is 0 for an empty value or "u", 1 when the value equals the key in ansArray
        // ignoring case, and 2 otherwise.
        if(value.length()>0 && !value.equalsIgnoreCase("u")){
            if(value.equalsIgnoreCase(ctFrag.ansArray[ctFrag.ansCounter])){
                ctFrag.resultant[ctFrag.ansCounter] =1;
            }else{
                ctFrag.resultant[ctFrag.ansCounter] =2;
            }
        }else{
            ctFrag.resultant[ctFrag.ansCounter] =0;
        }
    }
    @JavascriptInterface
    public void setCheckedOption(String value){
        // Separates the characters with "^", so "ac" becomes "a^c"; a key written "A^C" also
        // matches because the comparison ignores case.
        char[] chars = value.toCharArray();
        String val = "";
        for (int i = 0; i < chars.length; i ++) {
            if (i != 0) {
                val =val.concat("^");
            }
            val =val.concat(String.valueOf(chars[i]));
        }
        if(value.length()>0) {
            ctFrag.selectedOption[ctFrag.ansCounter] = val;
        }else{
            ctFrag.selectedOption[ctFrag.ansCounter] = "u";
        }
        if(val.length()>0 && !val.equalsIgnoreCase("u")){
            if(val.equalsIgnoreCase(ctFrag.ansArray[ctFrag.ansCounter])){
                ctFrag.resultant[ctFrag.ansCounter] =1;
            }else{
                ctFrag.resultant[ctFrag.ansCounter] =2;
            }
        }else{
            ctFrag.resultant[ctFrag.ansCounter] =0;
        }
    }

    @JavascriptInterface
    public void insertAns(String value){
        // Stores the value as given, with no "u" substitution and no score code.
        ctFrag.selectedOption[ctFrag.ansCounter] = value;

    }
}

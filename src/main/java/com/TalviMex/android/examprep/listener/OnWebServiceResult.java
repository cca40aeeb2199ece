/*
 * Receives a web service result string tagged with its SERVICE_TYPE.
 */
package com.TalviMex.android.examprep.listener;

import com.TalviMex.android.examprep.util.CommonUtilities;

public interface OnWebServiceResult {
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type);

}

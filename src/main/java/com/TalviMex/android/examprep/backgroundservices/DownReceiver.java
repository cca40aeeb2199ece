package com.TalviMex.android.examprep.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DownReceiver extends ResultReceiver {
    Context context;
    ProgressDialog pd;

    public DownReceiver(Handler handler, Context mContext) {
        super(handler);
        this.context = mContext;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        // Only result code 100 is handled. Each such result shows the dialog, created on first use, with
        // "progress" taken from the bundle.
        if (resultCode == 100) {
            if (pd == null) {
                pd = new ProgressDialog(context);
            }
            int progress = resultData.getInt("progress");
            pd.setProgress(progress);
            pd.setMessage(" uploading.... .");
            pd.show();
        }
    }
}

// Stand-in for ChinaUMS's unified payment SDK (billing, served by no registry): logs the payment it is asked
// to launch and launches no payment app.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
    public static final String TAG = "UnifyPayPlugin";

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin();
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i(TAG, "sendPayRequest payChannel=" + request.payChannel + " payData=" + request.payData);
    }
}

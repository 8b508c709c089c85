// Stand-in for UnionPay's payment SDK (billing, served by no registry): logs the payment it is asked to launch
// and launches no payment app.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    public static final String TAG = "UPPayAssistEx";

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode);
    }
}

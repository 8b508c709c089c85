// Stand-in for the uni-app runtime (the host program, served by no registry): the page's SDK instance,
// which gives a module the Android Context.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

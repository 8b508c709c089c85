// Stand-in for the uni-app runtime (the host program, served by no registry): the base of a native module;
// the host sets mUniSDKInstance before it calls the module's @UniJSMethod methods.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}

// Stand-in for the uni-app runtime (the host program, served by no registry): hands a module's result back to JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}

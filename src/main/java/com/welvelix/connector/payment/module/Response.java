/*
 * Wraps one JS callback and sends results shaped as code, message and data.
 */
package com.welvelix.connector.payment.module;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Collections;

public class Response {

    UniJSCallback callback;

    public Response(UniJSCallback callback) {
        this.callback = callback;
    }

    public void write(int code, String message) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        // data is always an empty list; no caller supplies any payload.
        result.put("data", Collections.emptyList());
        callback.invoke(result);
    }

}

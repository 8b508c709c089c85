/*
 * Runs a payment pre-request off the main thread, then acts on the reply on the main thread.
 * doInBackground keeps body, type and scheme in fields and passes the body to PayUtils.HTTP.post
 * with the gateway constant. onPostExecute parses the reply and either hands its appPayRequest
 * object to PayUtils.ChinaUMS.payment or reports a status code and message through a Response
 * wrapping the callback.
 */
package com.welvelix.connector.payment.module;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class Task extends AsyncTask<String, Void, String> {

    String type;
    String scheme;
    String body;
    Context context;
    UniJSCallback callback;


    public Task(UniJSCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            body = params[0];
            type = params[1];
            scheme = params[2];
            return PayUtils.HTTP.post(PayUtils.Constants.GATEWAY, body);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Response response = new Response(callback);
        try {
            if (result != null && !result.trim().equals("")) {
                JSONObject res = JSONObject.parseObject(result);
                // A reply without errCode makes getString return null, so equalsIgnoreCase throws
                // and the catch reports UNKNOWN2_ERROR with the exception message.
                if (res.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                    if (res.containsKey("appPayRequest")) {
                        JSONObject payload = res.getJSONObject("appPayRequest");
                        if (scheme != null) {
                            payload.put("appScheme", scheme);
                        }
                        PayUtils.ChinaUMS.payment(context, payload.toJSONString(), type);
                        response.write(PayUtils.Constants.PAY_SUCCESS, "成功呼起三方支付");
                    } else {
                        response.write(PayUtils.Constants.TASK_PARAMETER_ERROR, "预请求内容有误");
                    }
                } else {
                    response.write(PayUtils.Constants.TASK_CODE_ERROR, res.toJSONString());
                }
            } else {
                response.write(PayUtils.Constants.TASK_ERROR, "预请求无响应");
            }
        } catch (Throwable throwable) {
            response.write(PayUtils.Constants.UNKNOWN2_ERROR, throwable.getMessage());
        }

    }

}

/*
 * Exposes two JS-callable methods to a uni-app page: test sends the caller's options back with a
 * fixed code, and pay checks the payment options, builds a signed request body and starts a Task
 * with it. pay copies each option into an instance field in a fixed order and stops at the first
 * missing or blank value, reporting that field's own error code through Response. Only when every
 * check passes does it call PayUtils.ChinaUMS.body and execute the Task with the body, type and
 * scheme. Any throwable raised synchronously inside pay is reported as UNKNOWN1_ERROR.
 */
package com.welvelix.connector.payment.module;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welvelix.connector.payment.module.PayUtils.Constants;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PayModule extends UniModule {

    /**
     * Values from the latest pay call; every call overwrites them, and all calls on this module
     * instance share them.
     */
    String type;
    String scheme;
    String orderid;
    String mid;
    String msgsrc;
    String notify;
    String subappid;
    String tid;
    String amount;
    String key;

    /**
    * 用来测试js能否接收数据和返回数据
    * */
    @UniJSMethod(uiThread = true)
    public void test(JSONObject options, UniJSCallback callback) {
        // The incoming object itself is changed and returned, so every key the page sent comes
        // back next to code 999999.
        options.put("code", "999999");
        callback.invoke(options);
    }

    /**
    * 供JS端调用的JS API方法
    * */
    @UniJSMethod(uiThread = true)
    public void pay(JSONObject options, UniJSCallback callback) {

        // Every early exit below reports through this wrapper, so the page always receives code,
        // message and an empty data list.
        Response response = new Response(callback);

        try {
            Context context = mUniSDKInstance.getContext();

            if (options == null) {
                response.write(Constants.JS_INVOKE_ERROR, "JS调用有误");
                return;
            }

            // 获取支付类型
            type = options.getString("type");
            // Only the exact strings 1 to 4 pass; the same value later picks msgType in body and
            // the payment path.
            if (type == null || (!type.equals("1") && !type.equals("2") && !type.equals("3") && !type.equals("4"))) {
                response.write(Constants.JS_PARAM_TYPE_ERROR, "传入的type参数有误");
                return;
            }

            // 获取支付协议
            scheme = options.getString("scheme");

            // 获取商户订单号
            orderid = options.getString("orderid");
            // trim is used only for the check; the stored value keeps any surrounding spaces and
            // is signed and sent as given.
            if (orderid == null || orderid.trim().equals("")) {
                response.write(Constants.JS_PARAM_ORDERID_ERROR, "传入的orderid参数有误");
                return;
            }

            // 获取商户号
            mid = options.getString("mid");
            if (mid == null || mid.trim().equals("")) {
                response.write(Constants.JS_PARAM_MID_ERROR, "传入的mid参数有误");
                return;
            }

            // 获取消息来源
            msgsrc = options.getString("msgsrc");
            if (msgsrc == null || msgsrc.trim().equals("")) {
                response.write(Constants.JS_PARAM_MSGSRC_ERROR, "传入的msgsrc参数有误");
                return;
            }

            // 获取支付结果通知地址
            notify = options.getString("notify");
            if (notify == null || notify.trim().equals("")) {
                response.write(Constants.JS_PARAM_NOTIFY_ERROR, "传入的notify参数有误");
                return;
            }

            // 获取应用标识
            subappid = options.getString("subappid");
            if (subappid == null || subappid.trim().equals("")) {
                response.write(Constants.JS_PARAM_SUBAPPID_ERROR, "传入的subappid参数有误");
                return;
            }

            // 获取终端编号
            tid = options.getString("tid");
            if (tid == null || tid.trim().equals("")) {
                response.write(Constants.JS_PARAM_TID_ERROR, "传入的tid参数有误");
                return;
            }

            // 获取金额
            amount = options.getString("amount");
            if (amount == null || amount.trim().equals("")) {
                response.write(Constants.JS_PARAM_AMOUNT_ERROR, "传入的amount参数有误");
                return;
            }

            // 获取秘钥
            key = options.getString("key");
            if (key == null || key.trim().equals("")) {
                response.write(Constants.JS_PARAM_KEY_ERROR, "传入的key参数有误");
                return;
            }

            // body may throw IOException from hashing, which the catch below reports; the Task
            // receives body, type and scheme in that order.
            final String body = PayUtils.ChinaUMS.body(type, orderid, mid, msgsrc, notify, subappid, tid, amount, key);
            new Task(callback, context).execute(body, type, scheme);
        }
        catch (Throwable t) {
            // getMessage can return null, and the page then gets a null message.
            response.write(Constants.UNKNOWN1_ERROR, t.getMessage());
        }

    }

}

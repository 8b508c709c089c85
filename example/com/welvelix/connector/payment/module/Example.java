package com.welvelix.connector.payment.module;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.gateway.Gateway;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The uni-app host's part, on the Robolectric host: calls one JS method of PayModule with the options JSON and
 * prints each callback result as JSON. The gateway stand-in runs with the merchant key gatewayKey.
 * mvn -q test -Dtest=Example -Dmethod=pay -Doptions='{...}' -DgatewayKey=...
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Gateway gateway = new Gateway(System.getProperty("gatewayKey", ""));
        PayUtils.Constants.GATEWAY = gateway.url();
        try {
            PayModule module = new PayModule();
            module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
            Method method = PayModule.class.getMethod(System.getProperty("method"), JSONObject.class, UniJSCallback.class);
            if (!method.isAnnotationPresent(UniJSMethod.class)) {
                throw new IllegalArgumentException("not a JS method: " + method.getName());
            }
            List<Object> results = new ArrayList<>();
            method.invoke(module, JSONObject.parseObject(System.getProperty("options")), (UniJSCallback) results::add);
            for (long end = System.currentTimeMillis() + 30000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (Object result : results) {
                System.out.println(JSONObject.toJSONString(result));
            }
        } finally {
            gateway.stop();
        }
    }
}

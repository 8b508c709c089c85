/*
 * Exercises PayModule's JS methods under Robolectric against a loopback Gateway that each test
 * starts with the key "merchant-key" and whose URL it writes into PayUtils.Constants.GATEWAY.
 * Every test builds a fresh module, passes results::add as the callback and then checks the
 * collected results or the lines logged under the payment classes' tags. Asynchronous calls go
 * through pay(), which idles the main looper until a result arrives. Task is checked apart from
 * the module, by calling onPostExecute directly with each kind of answer.
 */
package com.welvelix.connector.payment.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.gateway.Gateway;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.unionpay.UPPayAssistEx;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    /**
     * Every callback call appends here; pay() removes what it returns, so repeated pay() calls in
     * one test each see only their own result.
     */
    private final List<Object> results = new ArrayList<>();
    private Gateway gateway;

    @Before
    public void startGateway() throws Exception {
        // Same key that options() sends as "key"; with a different one the gateway answers
        // INVALID_SIGN instead of a pre-order.
        gateway = new Gateway("merchant-key");
        // The server binds port 0, so the URL carries a fresh port and must be set again for each
        // test.
        PayUtils.Constants.GATEWAY = gateway.url();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private PayModule module() {
        PayModule module = new PayModule();
        // Sets the instance the host would set before calling a JS method, so the module can reach
        // the application Context.
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        return module;
    }

    /**
     * Only the type varies between tests; amount "100" and the other fields are fixed, and "key"
     * matches the gateway's.
     */
    private static JSONObject options(String type) {
        return JSONObject.parseObject("{\"type\":\"" + type + "\",\"orderid\":\"ORD1\",\"mid\":\"M1\",\"msgsrc\":\"SRC\","
                + "\"notify\":\"https://shop.test/notify\",\"subappid\":\"wx1\",\"tid\":\"T1\",\"amount\":\"100\",\"key\":\"merchant-key\"}");
    }

    /**
     * Polls every 20 ms for up to 10 s, stopping at the first result, then requires exactly one,
     * so no callback at all fails here.
     */
    private JSONObject pay(JSONObject options) throws InterruptedException {
        module().pay(options, results::add);
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Under Robolectric, work posted to the main looper runs only when the test idles it,
            // so a callback posted there needs this.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return (JSONObject) results.remove(0);
    }

    /**
     * Fails unless exactly one message was logged under the tag, then returns that message.
     */
    private static String onlyLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    @Test
    public void testReturnsTheOptionsWithCode999999() {
        // No waiting: test must call back before it returns, e.g. {"hello":"uni"} comes back with
        // "code":"999999" added.
        module().test(JSONObject.parseObject("{\"hello\":\"uni\"}"), results::add);
        JSONObject result = (JSONObject) results.get(0);
        assertEquals("uni", result.getString("hello"));
        assertEquals("999999", result.getString("code"));
    }

    @Test
    public void payOfType1SendsTheGatewaysPayRequestOnChannel01() throws Exception {
        JSONObject options = options("1");
        options.put("scheme", "shopapp");
        assertEquals(0, pay(options).getIntValue("code"));
        String sent = onlyLog(UnifyPayPlugin.TAG);
        assertTrue(sent, sent.startsWith("sendPayRequest payChannel=01 payData="));
        // The pay data is the JSON starting at the first '{' of the logged line.
        JSONObject payData = JSONObject.parseObject(sent.substring(sent.indexOf('{')));
        assertEquals("ORD1", payData.getString("merOrderId"));
        assertEquals("wx.appPreOrder", payData.getString("msgType"));
        assertEquals("shopapp", payData.getString("appScheme"));
    }

    @Test
    public void payOfType4StartsUnionPayWithTheGatewaysTn() throws Exception {
        assertEquals(0, pay(options("4")).getIntValue("code"));
        String tn = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PayUtils.Constants.TAG)) {
            if (item.msg.startsWith("Pay Content: ")) {
                // The last "Pay Content: " line wins; its tn is the gateway's digits-only
                // timestamp plus a six-digit serial, so it is never empty.
                tn = JSONObject.parseObject(item.msg.substring("Pay Content: ".length())).getString("tn");
            }
        }
        assertTrue(tn != null && !tn.isEmpty());
        assertEquals("startPay tn=" + tn + " mode=00", onlyLog(UPPayAssistEx.TAG));
    }

    @Test
    public void payChecksItsOptions() throws Exception {
        // Expected codes: null options gives 900000, type "5" (outside 1 to 4) gives 900001, and
        // an amount of one space gives 900008.
        assertEquals(900000, pay(null).getIntValue("code"));
        assertEquals(900001, pay(options("5")).getIntValue("code"));
        JSONObject options = options("2");
        options.put("amount", " ");
        assertEquals(900008, pay(options).getIntValue("code"));
        // None of the rejected calls may reach UnifyPayPlugin.
        assertTrue(ShadowLog.getLogsForTag(UnifyPayPlugin.TAG).isEmpty());
    }

    @Test
    public void taskReportsEachKindOfAnswer() {
        Task task = new Task(results::add, RuntimeEnvironment.getApplication());
        // Mapping checked below: null gives 900020, errCode "FAIL" gives 900021, lowercase
        // "success" gives 900022, and no errCode gives 200000.
        task.onPostExecute(null);
        task.onPostExecute("{\"errCode\":\"FAIL\",\"errMsg\":\"no\"}");
        task.onPostExecute("{\"errCode\":\"success\"}");
        task.onPostExecute("{\"errMsg\":\"no code\"}");
        int[] codes = {900020, 900021, 900022, 200000};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], ((JSONObject) results.get(i)).getIntValue("code"));
        }
        // For the "FAIL" answer the message is the whole raw answer string, not just errMsg.
        assertEquals("{\"errCode\":\"FAIL\",\"errMsg\":\"no\"}", ((JSONObject) results.get(1)).getString("message"));
    }
}

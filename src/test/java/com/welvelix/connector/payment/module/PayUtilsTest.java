/*
 * Recomputes PayUtils' signing by hand. For each type from "1" to "4", body must pick the matching
 * msgType and sign the alphabetically joined name=value pairs followed by the key with SHA-256 in
 * hex. sign on its own must sort the keys and drop "sign" and empty or null values.
 */
package com.welvelix.connector.payment.module;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {

    @Test
    public void bodyPicksTheMsgTypeByTypeAndSignsTheSortedParameters() throws Exception {
        // Indexed by type minus one: type "1" expects wx.appPreOrder and type "4" expects
        // uac.appOrder.
        String[] msgTypes = {"wx.appPreOrder", "trade.precreate", "trade.appPreOrder", "uac.appOrder"};
        for (int type = 1; type <= 4; type++) {
            JSONObject body = JSONObject.parseObject(
                    PayUtils.ChinaUMS.body("" + type, "O1", "M1", "S1", "N1", "A1", "T1", "100", "K1"));
            assertEquals(msgTypes[type - 1], body.getString("msgType"));
            // Keys in alphabetical order; signType=SHA256 and tradeType=APP are fixed fields body
            // adds, and requestTimestamp is read back because it changes per call.
            String signed = "merOrderId=O1&mid=M1&msgSrc=S1&msgType=" + msgTypes[type - 1] + "&notifyUrl=N1"
                    + "&requestTimestamp=" + body.getString("requestTimestamp")
                    + "&signType=SHA256&subAppId=A1&tid=T1&totalAmount=100&tradeType=APP";
            // The key follows the last pair with no separator, e.g. "...&totalAmount=100K1", and
            // HexFormat gives lowercase hex.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((signed + "K1").getBytes(StandardCharsets.UTF_8));
            assertEquals(HexFormat.of().formatHex(digest), body.getString("sign"));
        }
    }

    @Test
    public void signLeavesOutTheSignAndEmptyValues() {
        // A HashMap has no fixed order, so the expected "a=1&b=2" shows sorting, while "sign",
        // empty "c" and null "d" are all dropped.
        Map<String, String> param = new HashMap<>();
        param.put("b", "2");
        param.put("sign", "x");
        param.put("c", "");
        param.put("d", null);
        param.put("a", "1");
        assertEquals("a=1&b=2", PayUtils.Algorithm.sign(param));
    }
}

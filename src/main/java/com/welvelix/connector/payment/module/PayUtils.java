/*
 * Helpers for the payment flow: ChinaUMS.body builds and signs the request JSON, ChinaUMS.payment
 * launches the payment SDK that matches the type, Algorithm builds the sign string and its SHA-256
 * hex digest, HTTP.post sends a string body and returns the reply text, and Constants holds result
 * codes and request settings. Signing follows a strict order: body fills a map, Algorithm.sign
 * joins its non-empty entries as sorted key=value pairs, the key is appended and the whole string
 * hashed. Only after that is sign put into the map and copied, with the other entries, into a
 * Request.
 */
package com.welvelix.connector.payment.module;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PayUtils {

    static class ChinaUMS {

        /**
         * 准备请求参数
         * @param type 支付类型
         * @param orderid 商户订单号
         * @param mid 商户号
         * @param msgsrc 消息来源
         * @param notify 支付结果通知地址
         * @param subappid 应用标识
         * @param tid 终端编号
         * @param amount 金额
         * @param key 秘钥
         */
        public static String body(final String type, final String orderid, final String mid,
                                         final String msgsrc, final String notify, final String subappid, final String tid,
                                         final String amount, final String key) throws IOException {
            // A HashMap is fine here because Algorithm.sign sorts the keys itself.
            final Map<String, String> param = new HashMap<String, String>();
            // 商户订单号
            param.put("merOrderId", orderid);
            // 商户号
            param.put("mid", mid);
            // 消息来源
            param.put("msgSrc", msgsrc);
            // 消息类型
            if (type.equals("1"))
                param.put("msgType", "wx.appPreOrder");
            // There is no else branch: a type outside 1 to 4 leaves msgType unset, so it is left
            // out of the sign string and Request writes it as the text null.
            if (type.equals("2"))
                param.put("msgType", "trade.precreate");
            if (type.equals("3"))
                param.put("msgType", "trade.appPreOrder");
            if (type.equals("4"))
                param.put("msgType", "uac.appOrder");
            // 支付结果通知地址
            param.put("notifyUrl", notify);
            // 请求时间戳
            param.put("requestTimestamp", Constants.SDF.format(new Date()));
            // 签名类型
            param.put("signType", Constants.SIGNTYPE);
            // 应用标识
            param.put("subAppId", subappid);
            // 终端编号
            param.put("tid", tid);
            // 金额
            param.put("totalAmount", amount);
            // 交易类型
            param.put("tradeType", Constants.TRADETYPE);

            // 生成待签名字符串
            final String signParam = Algorithm.sign(param);
            // 获取签名
            final String sign = Algorithm.sha256(signParam + key);

            // 日志
            Log.i(Constants.TAG, "Signed Parameter: " + signParam);
            Log.i(Constants.TAG, "Sign: " + sign);

            // 签名
            param.put("sign", sign);

            // Request类
            final Request request = new Request();
            // Reading back from the map makes the Request carry exactly the values that were
            // signed.
            request.merOrderId = param.get("merOrderId");
            request.mid = param.get("mid");
            request.msgSrc = param.get("msgSrc");
            request.msgType = param.get("msgType");
            request.notifyUrl = param.get("notifyUrl");
            request.requestTimestamp = param.get("requestTimestamp");
            request.signType = param.get("signType");
            request.subAppId = param.get("subAppId");
            request.tid = param.get("tid");
            request.totalAmount = param.get("totalAmount");
            request.tradeType = param.get("tradeType");
            // sign is not part of its own input, since Algorithm.sign skips the sign key and it
            // was only added after hashing.
            request.sign = sign;

            // 请求参数
            return request.toString();
        }

        /**
         * 发送支付请求
         * @param data 支付内容
         * @param type 支付类型
         */
        public static void payment(final Context context, final String data, final String type) {

            // 日志
            Log.i(Constants.TAG, "Pay Content: " + data);
            Log.i(Constants.TAG, "Pay Type: " + type);

            // type picks the SDK: 1 to 3 go through UnifyPayPlugin, 4 through UPPayAssistEx; any
            // other value does nothing.
            try {

                // 微信支付或支付宝支付
                if (type.equals("1") || type.equals("2") || type.equals("3")) {
                    // Channel codes are mapped one-to-one from type: 1 to 01, 2 to 02, 3 to 04.
                    final UnifyPayRequest msg = new UnifyPayRequest();
                    if (type.equals("1"))
                        msg.payChannel = "01";
                    if (type.equals("2"))
                        msg.payChannel = "02";
                    if (type.equals("3"))
                        msg.payChannel = "04";

                    msg.payData = data;
                    UnifyPayPlugin.getInstance(context).sendPayRequest(msg);
                }

                // 银联支付
                if (type.equals("4")) {

                    // For type 4, data must be a JSON object with a tn field; text that cannot be
                    // parsed throws and is wrapped below.
                    final String tn = JSONObject.parseObject(data).getString("tn");
                    final String mode = "00";
                    UPPayAssistEx.startPay(context, null, null, tn, mode);
                }

            } catch (Throwable t) {
                // Every failure, including a null type or bad JSON, becomes an unchecked exception
                // with the cause attached.
                throw new RuntimeException("呼起第三方支付时出错", t);
            }
        }
    }

    static class Algorithm {

        /**
         * 签名排序
         */
        public static String sign(final Map<String, String> param) {

            // Entries named sign and entries whose value is null or empty are dropped; for example
            // mid=M1, tid=T9, msgSrc=S and x set to an empty string give mid=M1&msgSrc=S&tid=T9.
            final List<String> keys = new ArrayList<String>(param.size());
            for (String key : param.keySet()) {
                if ("sign".equals(key)
                        || param.get(key) == null
                        || param.get(key).equals("")) {
                    continue;
                }
                keys.add(key);
            }

            // Natural String order compares UTF-16 code units, so merOrderId comes before mid,
            // msgSrc before msgType, and signType before subAppId.
            Collections.sort(keys);

            final StringBuilder content = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = param.get(key);
                // The last pair gets no trailing &; if no key is left, the result is an empty
                // string. Values are joined as they are, without URL encoding.
                if (i == keys.size() - 1) {
                    content.append(key + "=" + value);
                }
                else {
                    content.append(key + "=" + value + "&");
                }
            }

            return content.toString();
        }

        /**
         * Hashes the UTF-8 bytes and returns 64 lower-case hex characters; any failure, including
         * a null input, is rethrown as IOException.
         */
        public static String sha256(String str) throws IOException {
            try {
                final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(str.getBytes("UTF-8"));
                return byte2Hex(messageDigest.digest());
            } catch (Throwable t) {
                throw new IOException(t);
            }
        }

        private static String byte2Hex(byte[] bytes) {
            final StringBuilder sb = new StringBuilder();
            String temp = null;

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives ff; a
                // single digit such as a (byte 10) is padded to 0a.
                temp = Integer.toHexString(bytes[i] & 0xFF);
                if (temp.length() == 1) {
                    sb.append("0");
                }
                sb.append(temp);
            }

            return sb.toString();
        }
    }

    static class HTTP {
        public static String post(String url, String data) throws IOException {

            OutputStreamWriter out = null;
            BufferedReader bufferedReader = null;

            try {
                // The POST sends data as the body and reads the reply; no headers are set here.
                HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setInstanceFollowRedirects(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setDoInput(true);

                httpUrlConnection.connect();

                // OutputStreamWriter without a charset encodes with the platform default.
                out = new OutputStreamWriter(httpUrlConnection.getOutputStream());
                out.write(data);
                out.flush();
                out.close();

                // HttpURLConnection throws here for an HTTP error status, and the catch below
                // wraps that.
                bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                String line;

                String result = "";
                // readLine drops line breaks, so a reply of several lines comes back joined with
                // no separator.
                while ((line = bufferedReader.readLine()) != null) {
                    result += new String(line.getBytes(), "utf-8");
                }

                bufferedReader.close();
                httpUrlConnection.disconnect();

                return result;

            } catch (Throwable t) {
                // Every failure reaches the caller as IOException, with the original as its cause.
                throw new IOException(t);
            } finally {
                // The streams are closed again in case an exception skipped the closes above;
                // errors from closing are ignored so they do not hide the result or the first
                // exception.
                try {
                    if (out != null)
                        out.close();
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (IOException t) {

                }
            }
        }
    }

    static class Constants {

        /**
         * 0 marks success; 900001 to 900009 follow the order in which PayModule checks its fields,
         * and UNKNOWN1_ERROR is what pay reports for a thrown exception.
         */
        public static final int PAY_SUCCESS = 0;
        public static final int JS_INVOKE_ERROR = 900000;
        public static final int JS_PARAM_TYPE_ERROR = 900001;
        public static final int JS_PARAM_ORDERID_ERROR = 900002;
        public static final int JS_PARAM_MID_ERROR = 900003;
        public static final int JS_PARAM_MSGSRC_ERROR = 900004;
        public static final int JS_PARAM_NOTIFY_ERROR = 900005;
        public static final int JS_PARAM_SUBAPPID_ERROR = 900006;
        public static final int JS_PARAM_TID_ERROR = 900007;
        public static final int JS_PARAM_AMOUNT_ERROR = 900008;
        public static final int JS_PARAM_KEY_ERROR = 900009;
        public static final int UNKNOWN1_ERROR = 100000;
        public static final int UNKNOWN2_ERROR = 200000;
        public static final int UNKNOWN3_ERROR = 300000;
        public static final int UNKNOWN4_ERROR = 400000;
        public static final int TASK_ERROR = 900020;
        public static final int TASK_CODE_ERROR = 900021;
        public static final int TASK_PARAMETER_ERROR = 900022;

        /**
         * These settings are static but not final, so code can reassign them at runtime.
         */
        public static String GATEWAY = "https://qr.chinaums.com/netpay-route-server/api/";
        public static String SIGNTYPE = "SHA256";
        public static String TRADETYPE = "APP";
        public static String TAG = "CHINAUMS";
        /**
         * Formats in the device's default time zone, to the second.
         */
        public static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

}

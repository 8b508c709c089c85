/*
 * Holds the order fields that ChinaUMS.body fills, plus sign, and writes them out as one flat JSON
 * object whose values are all strings, in a fixed key order.
 */
package com.welvelix.connector.payment.module;

public class Request {

    public String merOrderId;
    public String mid;
    public String msgSrc;
    public String msgType;
    public String notifyUrl;
    public String requestTimestamp;
    public String signType;
    public String subAppId;
    public String tid;
    public String totalAmount;
    public String tradeType;
    public String sign;

    @Override
    public String toString() {
        // Each value goes between quotes exactly as stored, so a null field comes out as "null".
        // Keys follow field order rather than the sorted signing order, with sign last.
        return "{" +
                "\"merOrderId\":" + "\"" + merOrderId + "\"" +
                "," + "\"mid\":" + "\"" + mid + "\"" +
                "," + "\"msgSrc\":" + "\"" + msgSrc + "\"" +
                "," + "\"msgType\":" + "\"" + msgType + "\"" +
                "," + "\"notifyUrl\":" + "\"" + notifyUrl + "\"" +
                "," + "\"requestTimestamp\":" + "\"" + requestTimestamp + "\"" +
                "," + "\"signType\":" + "\"" + signType + "\"" +
                "," + "\"subAppId\":" + "\"" + subAppId + "\"" +
                "," + "\"tid\":" + "\"" + tid + "\"" +
                "," + "\"totalAmount\":" + "\"" + totalAmount + "\"" +
                "," + "\"tradeType\":" + "\"" + tradeType + "\"" +
                "," + "\"sign\":" + "\"" + sign + "\"" +
                "}";
    }
}

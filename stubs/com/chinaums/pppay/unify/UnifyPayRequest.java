// Stand-in for ChinaUMS's unified payment SDK (billing, served by no registry): one payment request.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}

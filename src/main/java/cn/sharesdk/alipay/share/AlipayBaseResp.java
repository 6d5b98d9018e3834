/*
 * Holds the result code, message and transaction id from an Alipay reply bundle; missing keys give
 * 0 or null.
 */
package cn.sharesdk.alipay.share;

import android.os.Bundle;

public class AlipayBaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public AlipayBaseResp(Bundle bundle) {
        errCode = bundle.getInt("alipay_baseresp_errcode");
        errStr = bundle.getString("alipay_baseresp_errstr");
        transaction = bundle.getString("alipay_basereq_transaction");
    }
}

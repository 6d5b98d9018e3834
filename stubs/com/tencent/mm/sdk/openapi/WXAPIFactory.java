package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (billing, not served): keeps each request sent to WeChat and
 * answers unpaid, since no WeChat app or payment exists here.
 */
public class WXAPIFactory {
    /** Every request sent through any handle, in order. */
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (sentRequests) {
                    sentRequests.add(req);
                }
                Log.i("WXAPI", "request kept, unpaid: " + req);
                return false;
            }
        };
    }
}

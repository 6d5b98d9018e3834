package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Alipay SDK's pay call (billing, not served): keeps each order it is handed and
 * answers unpaid (resultStatus 6001), since no Alipay app or payment exists here.
 */
public class PayTask {
    /** Every order string handed to pay, in order. */
    public static final List<String> orders = new ArrayList<String>();

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}

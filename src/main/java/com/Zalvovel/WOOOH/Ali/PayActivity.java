/*
 * A screen with no layout: onCreate turns the intent extras into an Alipay order string, the
 * blocking SDK call runs on a worker thread, and the result comes back to the UI thread to show a
 * toast and finish the activity, so nothing else runs after the payment.
 */
package com.Zalvovel.WOOOH.Ali;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.Zalvovel.WOOOH.tools.Util;
import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：用 Unity 传来的 "payinfo"、"outTradeNo"、"price" 和 Util.AlicallBackUrl 生成订单，
 * 在工作线程里交给支付宝 SDK，提示支付结果后关闭
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is placed between double quotes as it stands; a missing extra becomes the
        // text null inside the quotes, and payinfo fills both subject and body.
        final String orderInfo = "out_trade_no=\"" + getIntent().getStringExtra("outTradeNo") + "\""
                + "&subject=\"" + getIntent().getStringExtra("payinfo") + "\""
                + "&body=\"" + getIntent().getStringExtra("payinfo") + "\""
                + "&total_fee=\"" + getIntent().getStringExtra("price") + "\""
                + "&notify_url=\"" + Util.AlicallBackUrl + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pay blocks until the payment flow ends, which is why it runs off the UI thread.
                final String result = new PayTask(PayActivity.this).pay(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast and finish must run on the UI thread, hence runOnUiThread.
                        Toast.makeText(PayActivity.this, resultText(result), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();
    }

    /** 支付宝结果 resultStatus={9000};memo={...};result={...} */
    static String resultText(String result) {
        // Status 9000 is checked first, then 8000; any other text, empty included, counts as
        // failure, and a null result would throw here.
        if (result.contains("resultStatus={9000}")) {
            return "支付成功";
        } else if (result.contains("resultStatus={8000}")) {
            return "支付结果确认中";
        }
        return "支付失败";
    }
}

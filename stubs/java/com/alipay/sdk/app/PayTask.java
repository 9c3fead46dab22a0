// Stand-in of the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: it answers unpaid
// (resultStatus other than "9000", with a memo) unless a test calls setAnswerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("memo", answerPaid ? "" : "支付未完成");
        result.put("result", "");
        return result;
    }
}

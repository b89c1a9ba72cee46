/* Stand-in for the Alipay SDK's PayTask: billing answers unpaid (user cancelled) unless a test sets the next answer. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static String sNextStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the status the next payV2 call answers with; one use only. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        sNextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = sNextStatus != null ? sNextStatus : CANCELLED;
        sNextStatus = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeStatus();
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", CANCELLED.equals(status) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}

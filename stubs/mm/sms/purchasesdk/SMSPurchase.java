// Stand-in (stubs/) for the SMS billing SDK. No SMS is sent and nothing is charged: every order ends unpaid,
// unless a test's own call of setPaidForTest(true) says that orders are paid.
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class SMSPurchase {
    private static final String TAG = "SMSPurchase";
    private static final int INIT_OK = 100;
    private static final int BILLING_OK = 1001;
    private static final int NOT_PAID = 401;
    private static final SMSPurchase instance = new SMSPurchase();
    private static boolean paid = false;
    private String appId;
    private String appKey;

    public static SMSPurchase getInstance() {
        return instance;
    }

    /** For tests only: whether the orders that follow are paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public void setAppInfo(String appId, String appKey, int mode) {
        this.appId = appId;
        this.appKey = appKey;
        Log.i(TAG, "setAppInfo " + appId + " " + appKey + " " + mode);
    }

    public void smsInit(Context context, OnSMSPurchaseListener listener) {
        Log.i(TAG, "smsInit " + appId + " " + appKey);
        listener.onInitFinish(INIT_OK);
    }

    public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String userData) {
        if (!paid) {
            Log.i(TAG, "smsOrder " + paycode + " not paid");
            listener.onBillingFinish(NOT_PAID, null);
            return;
        }
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        result.put("TradeID", UUID.randomUUID().toString());
        Log.i(TAG, "smsOrder " + paycode + " paid " + result.get("TradeID"));
        listener.onBillingFinish(BILLING_OK, result);
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "init ok";
            case BILLING_OK:
                return "paid";
            case NOT_PAID:
                return "not paid";
            default:
                return "unknown code " + code;
        }
    }
}

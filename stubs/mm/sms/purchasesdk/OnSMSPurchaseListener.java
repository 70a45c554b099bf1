// Stand-in (stubs/) for the SMS billing SDK's listener: how SMSPurchase reports set-up and orders.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap dataMap);
}

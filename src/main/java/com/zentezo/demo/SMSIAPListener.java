/*
 * Receives the SMS purchase SDK's init and billing results and routes them. Init results go as an
 * INIT_FINISH message to the IAPHandler, running on that handler's thread. Billing results call
 * back into the ChinaMobileSMSBillingFacade that created this listener, completing on code 1001
 * and cancelling on any other code.
 */
package com.zentezo.demo;

import android.os.Message;
import android.util.Log;

import com.melnezo.components.ChinaMobileSMSBillingFacade;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class SMSIAPListener implements OnSMSPurchaseListener{
	
	private final String TAG = "SMSIAPListener";

	/**
	 * Handler对象
	 */
	private IAPHandler iapHandler;

	private ChinaMobileSMSBillingFacade cmbf;
	
	public SMSIAPListener(ChinaMobileSMSBillingFacade cmbf, IAPHandler iaphandler){
		this.cmbf = cmbf;
		this.iapHandler = iaphandler;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// getReason's text for the code is appended to a fixed prefix and carried in msg.obj.
		String result = "\u00c2\u00e0\u00f9\u00c2\u00df\u00e3\u00c2\u00e5\u00f1\u00c1\u00aa\u00ec\u00ca\u00fb\u00fa\u00d4\u00ba\u00f6" + SMSPurchase.getReason(code);
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap dataMap) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "\u00cb\u00c6\u00a2\u00cb\u00a5\u2260\u00c1\u00aa\u00ec\u00ca\u00fb\u00fa\u00d4\u00ba\u00f6\u00cb\u00c6\u00a2\u00cb\u00a5\u2260\u00ca\u00e0\u00ea\u00c2\u00e4\u00fc";
		Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
		// 1001 is the only code treated as success. A success with a null data map reports nothing
		// to the facade, neither completion nor cancel.
		if (code == 1001) {
			if (dataMap != null) {
				// Completion is reported first; the facade takes the TradeID from this same map.
				cmbf.completeTransaction(dataMap);
				String paycode = (String) dataMap.get("Paycode");
				if(paycode != null && paycode.trim().length() != 0){
					result = " SUCCESS \u00cb\u00c6\u00a2\u00cb\u00a5\u2260\u00c1\u00aa\u00ec\u00ca\u00fb\u00fa\u00d4\u00ba\u00f6\u00cb\u00c6\u00a2\u00cb\u00a5\u2260\u00ca\u00e0\u00ea\u00c2\u00e4\u00fc,Paycode:" + paycode;
				}
				String orderTransID = (String) dataMap.get("TradeID");
				if(orderTransID != null && orderTransID.trim().length() != 0){
					result += ",tradeid:" + orderTransID;
				}
			}
		} else {
			// Every other code cancels, whatever its reason.
			result = SMSPurchase.getReason(code);
			cmbf.cancelTransaction();
		}
	}

}

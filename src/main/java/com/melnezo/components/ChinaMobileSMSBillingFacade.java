/*
 * Wraps a China Mobile SMS purchase SDK for in-app payments and relays the outcomes to native
 * code. The constructor and refreshConfig configure a shared static SMSPurchase with an app id and
 * key, then initialise it on the UI thread with an SMSIAPListener bound to this object.
 * paymentWithProductPaycode remembers the product and places the order on the UI thread. The
 * listener later calls completeTransaction or cancelTransaction, which pass the result to the
 * native callbacks on the GL thread. LoadChannelID separately reads a channel value from the
 * bundled mmiap.xml and caches it in a static field.
 */
package com.melnezo.components;

import android.app.Activity;
import android.content.Context;

import com.apportable.utils.ThreadUtils;
import com.zentezo.demo.IAPHandler;
import com.zentezo.demo.SMSIAPListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import mm.sms.purchasesdk.SMSPurchase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChinaMobileSMSBillingFacade {
	// CM
    private String cmAppId;
	private String cmAppKey;
	private boolean isSMSIAP;
	private String mPaycode;
	private int mProductNum = 1;
	private SMSIAPListener smsListener;
	/**
	 * Static, so every facade instance shares one SMSPurchase; each reconfiguration reassigns it
	 * from getInstance.
	 */
	public static SMSPurchase smsPurchase;
	private Activity context;
	private static final String PRODUCTNUM = "ProductNUM";
    private static final String PAYCODE = "Paycode";
    
    private static final String APPID = "YOUR_CM_APP_ID";
	private static final String APPKEY = "YOUR_CM_APP_KEY";
    private static final String LEASE_PAYCODE = "YOUR_CM_PAYCODE";
	private static final int PRODUCT_NUM = 1;
    
    /**
     * Set when an order starts and cleared once completeTransaction reports it; only one pending
     * product is tracked, so a second order replaces the first.
     */
    private String currentProductId;  
    
    private static final String CHANNEL_FILE = "mmiap.xml";
    /**
     * Cache for LoadChannelID; it stays null after a failed or empty parse, so the next call reads
     * the file again.
     */
    private static String channelID = null;

    public ChinaMobileSMSBillingFacade (Activity context, String id, String key, boolean isSMSIAP) {
        this.context = context;
        this.isSMSIAP = isSMSIAP;
        
        // Nulling both fields makes the check in refreshConfig run the full setup on construction.
        this.cmAppId = null;
        this.cmAppKey = null;
        refreshConfig(id, key, isSMSIAP);
    }
    
    public void refreshConfig(String id, String key, boolean isSMSIAP) {
        // Reconfigures when nothing is set yet or when the id, key or SMS flag differ. Repeating
        // the same non-blank id and key does nothing. A null id never equals the stored default,
        // so repeating null reconfigures every time.
        if (this.cmAppKey == null || this.cmAppId == null || this.cmAppId.equals(id) == false || this.cmAppKey.equals(key) == false || this.isSMSIAP != isSMSIAP) {
            // Default values
            this.cmAppId = APPID;
            this.cmAppKey = APPKEY;
           
            this.isSMSIAP = isSMSIAP;
            // The caller's pair is used only when both id and key are non-blank; otherwise both
            // fall back to the defaults together.
            if (id != null && id.trim().equalsIgnoreCase("") == false && key != null	&& key.trim().equalsIgnoreCase("") == false) {
                this.cmAppId = id;
                this.cmAppKey = key;
            }
            
            IAPHandler iaphandler = new IAPHandler();

            // Paycode and product count are reset to the fixed constants on every reconfiguration.
            mPaycode = LEASE_PAYCODE;
            mProductNum = PRODUCT_NUM;
            
            if (this.isSMSIAP) {
                smsListener = new SMSIAPListener(this, iaphandler);
                
                smsPurchase = SMSPurchase.getInstance();
                
                try {
                    // A failure here is only printed; smsInit is still scheduled below.
                    smsPurchase.setAppInfo(this.cmAppId, this.cmAppKey, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // runOnUiThread runs smsInit at once if refreshConfig is already on the UI thread,
                // and queues it otherwise.
                context.runOnUiThread(new Runnable() {
                    public void run() 
                    {
                        try {
                            smsPurchase.smsInit(context, smsListener);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
    
    //start consumable product payment
    public int paymentWithProductPaycode(String productPaycode) {
        // The product is recorded before the order is posted so that completeTransaction can
        // report it. The order is placed on the UI thread, and only when SMS mode is on.
        currentProductId = productPaycode;
        context.runOnUiThread(new Runnable()  {
            public void run()
            {
                try {
                    if (ChinaMobileSMSBillingFacade.this.isSMSIAP) {
                        smsPurchase.smsOrder(context, productPaycode, smsListener, "");
                    } 
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        });
        // Returns 100 at once whatever the order's outcome; the outcome arrives later through the
        // native callbacks.
        return 100;
    } 
    
    public void completeTransaction(HashMap dataMap) {            
        // The SDK's TradeID becomes the order id, or null if the map has no such entry.
        final String orderTransID = (String) dataMap.get("TradeID");
        // The native callback runs on the GL thread, where the product id is read and then
        // cleared; the unique id passed is always null.
        ThreadUtils.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                ChinaMobileSMSBillingFacade.this.provideProductCallback(ChinaMobileSMSBillingFacade.this.currentProductId, orderTransID, null);
                ChinaMobileSMSBillingFacade.this.currentProductId = null;  
            }
        });           
    }
    
    public void cancelTransaction() {
        ThreadUtils.runOnGlThread(new Runnable() {
            @Override
            public void run() { 
                ChinaMobileSMSBillingFacade.this.cancelPaymentCallback();
            }
        });
    }

	public native void cancelPaymentCallback();
	private native void provideProductCallback(String productID, String orderId, String uniqueId);
	
	/**
	 * <B>功能：</B>读取资源文件内容<BR>
	 * @param fileName
	 * @param cxt
	 * @return
	 */
	public static String getResFileContent(String fileName, Context cxt)
	{ 
	    // Looked up through the class loader of the context's class, so the file is found as a
	    // classpath resource; null when it is absent.
	    InputStream is = cxt.getClass().getClassLoader().getResourceAsStream(fileName);
	    if(is != null){
		    StringBuilder sb = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			try
			{
			    // readLine drops line breaks, so the content comes back as one joined string.
			    while (in.ready()) {
			        sb.append(in.readLine());
			    }
			    in.close();
			} catch (IOException e){
			    e.printStackTrace();
			    return null;
			}
			return sb.toString();
	    }
	    return null;
	}
	
	public static String LoadChannelID(Context cxt) {   
	    // Returns the cached value once a parse has found one; a null cache means the file is read
	    // again.
	    if(channelID != null){
	    	return channelID;
	    }
	    String data_str = getResFileContent(CHANNEL_FILE, cxt);
	    if (data_str == null) {
	    	return null;
	    }
	    try {  
	        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
	        parser.setInput(new ByteArrayInputStream(data_str.getBytes()), "utf-8");  
	        int eventType = parser.getEventType();  
	        while(eventType != XmlPullParser.END_DOCUMENT){ 
	        	switch (eventType){  
			        case XmlPullParser.START_TAG:  
			            // Each channel start tag overwrites the value, so the last one in the
			            // document wins; with no such tag the cache stays null.
			            if("channel".equals(parser.getName())) {  
			            	channelID = parser.nextText();
			            }
			            break; 
		        } 
	        	eventType = parser.next();
	        }  
	    } catch (XmlPullParserException e) {
	    	// Any parse or read failure clears the cache, so null is returned.
	    	channelID = null;
	    } catch (IOException e) {  
	    	channelID = null;
	    }  
	    return channelID;  
	}
}

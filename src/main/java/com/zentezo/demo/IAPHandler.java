/*
 * Handler for status messages posted by the SMS purchase listener. Message codes are offsets from
 * 10000, and only INIT_FINISH is acted on, passing its string to initShow; all other codes fall
 * through.
 */
package com.zentezo.demo;

import android.os.Handler;
import android.os.Message;

public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;

	public static final int BILL_FINISH = INIT_FINISH + 1;

	public static final int QUERY_FINISH = INIT_FINISH + 2;
	
	public static final int UNSUB_FINISH = INIT_FINISH + 3;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case INIT_FINISH:
			// 初始化结束
			initShow((String) msg.obj);
			break;
		}
	} 
	
	private void initShow(String msg) {
	}
	
	public void showDialog(String title, String text) {
	}

}

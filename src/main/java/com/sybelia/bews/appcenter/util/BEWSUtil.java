/*
 * Runs a pay request on the bound service from a new thread, since callBack blocks until the
 * payment ends, and reports back to the Handler as message 10.
 */
package com.sybelia.bews.appcenter.util;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.sybelia.bews.appcenter.aidl.IBewsService;

public class BEWSUtil {
	private static BEWSUtil SELF = null;

	public static BEWSUtil getInstanse() {
		if (SELF == null) {
			SELF = new BEWSUtil();
		}
		return SELF;
	}

	public static void bewsPay(final IBewsService mIBewsService, final Handler payHandle, String isSupportCBPay,
			String isSupportCUPay, String isSupportBewsPay, final String cBPayParams, String cUpayParams,
			String bewsParams) {
		new Thread(new Runnable() {
			public void run() {
				String result;
				try {
					result = mIBewsService.callBack(cBPayParams);
					Message message = new Message();
					message.what = 10;
					message.obj = result;
					// On RemoteException an empty message 10 is sent instead, so a handler for
					// what 10 has to accept a null obj.
					payHandle.sendMessage(message);
				} catch (RemoteException e) {
					e.printStackTrace();
					payHandle.sendEmptyMessage(10);
				}
			}
		}).start();
	}

}

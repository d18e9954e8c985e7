/*
 * Stand-in for the UnionPay payment plug-in's com.unionpay.UPPayAssistEx (a billing service that
 * no registry serves). It never takes a payment: startPay answers that the plug-in is not
 * installed, unless a test's own call to setStartPayAnswer says otherwise.
 */
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {
	/** startPay's answer when the plug-in is missing. */
	private static final int PLUGIN_NOT_INSTALLED = -1;

	private static int startPayAnswer = PLUGIN_NOT_INSTALLED;

	/** For tests only: what startPay answers from now on (0 valid, -1 not installed, 2 upgrade). */
	public static void setStartPayAnswer(int answer) {
		startPayAnswer = answer;
	}

	/** Would start the plug-in with the trade number tn; starts nothing and gives the answer. */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn,
			String mode) {
		return startPayAnswer;
	}
}

// Stand-in for the outside payment SDK that the payment confirmation (ttkyqrfkActivity) pays through (no
// payment SDK can be had here). It takes no money: every payment answers unpaid, unless a test's own call
// to approveNext() lets the next one through.
package com.zhifu;

public class PayService {
	private static boolean approved = false;

	/** For a test only: the next payment is taken. */
	public static synchronized void approveNext() {
		approved = true;
	}

	/** Pays the amount for the payment number; answers whether it was paid. Call it off the main thread. */
	public static synchronized boolean pay(String payid, String money) {
		boolean paid = approved;
		approved = false;
		return paid;
	}
}

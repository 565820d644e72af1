/*
 * Stand-in for the app store's in-app billing service: answers unpaid; only a test's own call
 * may set it paid, and then for the next purchase only. It makes no network call and no key.
 */
package com.android.vending.billing;

public class InAppBilling {

	private static boolean paid = false;

	/**
	 * Only a test calls this.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * @param sku the item asked for
	 * @return true only when a test has set the purchase paid; the payment is used up
	 */
	public static boolean purchase(String sku) {
		boolean isPaid = paid;
		paid = false;
		return isPaid;
	}
}

/*
 * Holds one name and phone pair filled through setters, with only the phone readable back. The
 * count is static, so setting it from anywhere changes the single value shared by every instance.
 */
package com.dallario.bean;

/**
 * One phone entry of the device's contacts. Serialised by Gson for storecontacts.php, so the
 * field names are the JSON keys. The static total is not serialised.
 */
public class UserContactBean {
	private String contactName;
	private String contactPhone;
	private static int contactTotalCount;

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public static void setContactTotalCount(int contactTotalCount) {
		UserContactBean.contactTotalCount = contactTotalCount;
	}
}

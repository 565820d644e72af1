/*
 * Holds profile, device, locale and location values for the whole process in static fields, read
 * and written through static getters and setters. Nothing is persisted, so each value lasts only
 * as long as the loaded class and starts as 0 or null. LocationTrackerService writes the
 * coordinates here as strings and reads the unique server id to decide whether it may post to the
 * server.
 */
package com.dallario.settings;

public class BidoSettings {

	/**
	 * Screen dimensions stay 0 until a caller sets them, so readers must handle 0.
	 */
	private  static int deviceWidth = 0;
	private  static int deviceHeight = 0;
	/**
	 * Every string field is null until set; no getter supplies a default.
	 */
	private static String dob_dd_mm_yyyy;
	private static String profileGender;
	private static String profileStatus;
	private static String userName;
	private  static String userPhone;
	private static String userLocaleISO;
	private static String countryName;
	private static String userIMEI;
	private static String languageSelected;
	private static String userUniqueServerId;
	private static String userLatitude;
	private static String userLongitude;
	private static String profileIconPath;

	private static String userLocationPlace;

	public static int getDeviceWidth() {
		return deviceWidth;
	}
	public static void setDeviceWidth(int deviceWidth) {
		BidoSettings.deviceWidth = deviceWidth;
	}
	public static int getDeviceHeight() {
		return deviceHeight;
	}
	public static void setDeviceHeight(int deviceHeight) {
		BidoSettings.deviceHeight = deviceHeight;
	}
	public static String getDob_dd_mm_yyyy() {
		return dob_dd_mm_yyyy;
	}
	public static void setDob_dd_mm_yyyy(String dob_dd_mm_yyyy) {
		BidoSettings.dob_dd_mm_yyyy = dob_dd_mm_yyyy;
	}
	public static String getProfileGender() {
		return profileGender;
	}
	public static void setProfileGender(String profileGender) {
		BidoSettings.profileGender = profileGender;
	}
	public static String getProfileStatus() {
		return profileStatus;
	}
	public static void setProfileStatus(String profileStatus) {
		BidoSettings.profileStatus = profileStatus;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		BidoSettings.userName = userName;
	}
	public static String getUserPhone() {
		return userPhone;
	}
	public static void setUserPhone(String userPhone) {
		BidoSettings.userPhone = userPhone;
	}
	public static String getUserLocaleISO() {
		return userLocaleISO;
	}
	public static void setUserLocaleISO(String userLocaleISO) {
		BidoSettings.userLocaleISO = userLocaleISO;
	}
	public static String getCountryName() {
		return countryName;
	}
	public static void setCountryName(String countryName) {
		BidoSettings.countryName = countryName;
	}
	public static String getUserIMEI() {
		return userIMEI;
	}
	public static void setUserIMEI(String userIMEI) {
		BidoSettings.userIMEI = userIMEI;
	}
	public static String getLanguageSelected() {
		return languageSelected;
	}
	public static void setLanguageSelected(String languageSelected) {
		BidoSettings.languageSelected = languageSelected;
	}
	/**
	 * LocationTrackerService posts nothing while this is null or empty.
	 */
	public static String getUserUniqueServerId() {
		return userUniqueServerId;
	}
	public static void setUserUniqueServerId(String userUniqueServerId) {
		BidoSettings.userUniqueServerId = userUniqueServerId;
	}
	public static String getUserLatitude() {
		return userLatitude;
	}
	/**
	 * Written as String.valueOf of a double, for example "12.5", and parsing is left to the
	 * reader.
	 */
	public static void setUserLatitude(String userLatitude) {
		BidoSettings.userLatitude = userLatitude;
	}
	public static String getUserLongitude() {
		return userLongitude;
	}
	/**
	 * Written together with the latitude, each time the location gate passes.
	 */
	public static void setUserLongitude(String userLongitude) {
		BidoSettings.userLongitude = userLongitude;
	}
	public static String getProfileIconPath() {
		return profileIconPath;
	}
	public static void setProfileIconPath(String profileIconPath) {
		BidoSettings.profileIconPath = profileIconPath;
	}
	public static String getUserLocationPlace() {
		return userLocationPlace;
	}
	public static void setUserLocationPlace(String userLocationPlace) {
		// Stores the value as given, with no check of its content.
		BidoSettings.userLocationPlace = userLocationPlace;
	}
}

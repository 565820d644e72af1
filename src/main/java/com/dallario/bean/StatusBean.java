/*
 * Carries a status event for a chat rather than message content, such as typing, online, offline,
 * calling or translation, with chat ids, a message and language fields. The constants form two
 * separate groups. Upper-case tokens such as "TYPING_STATUS" are one group, and lower-case
 * readable texts such as "typing..." are the other, so a token never equals its text. Unlike the
 * other beans, this class does not implement Serializable.
 */
package com.dallario.bean;

public class StatusBean {

	public static final String CHAT_STATUS_NORMAL = "NORMAL";
	public static final String CHAT_STATUS_TYPING = "TYPING_STATUS";
	public static final String CHAT_STATUS_ONLINE = "ONLINE_STATUS";
	public static final String CHAT_STATUS_OFFLINE = "OFFLINE_STATUS";
	/**
	 * These lower-case texts include punctuation, so "typing..." only matches when the three dots
	 * are present.
	 */
	public static final String CHAT_STATUS_DELIVERED_TEXT = "delivered";
	public static final String CHAT_STATUS_SEEN_TEXT = "seen";
	public static final String CHAT_STATUS_ONLINE_TEXT = "online";
	public static final String CHAT_STATUS_TYPING_TEXT = "typing...";
	public static final String CHAT_STATUS_SPEAKING_TEXT = "speaking...";
	public static final String CHAT_STATUS_OFFLINE_TEXT = "offline";
	public static final String CHAT_STATUS_INCALL_TEXT = "in call";
	public static final String CHAT_STATUS_CALLING = "CALLING_STATUS";
	/**
	 * TRANSLATED and TRANSLATION differ only by their ending, so the two are easy to swap by
	 * mistake.
	 */
	public static final String CHAT_STATUS_TRANSLATED = "TRANSLATED";
	public static final String CHAT_STATUS_TRANSLATION = "TRANSLATION";
	/**
	 * The key name "EXTRA_STATUS" differs from the field name extraStatusMsg that holds the value.
	 */
	public static final String KEY_CHAT_EXTRA_STATUS_MESSAGE = "EXTRA_STATUS";

	private String message;

	private String chatType;

	private String chatId;
	private String chatSenderId;
	private String chatReceiverId;
	private String chatTask;
	private String extraStatusMsg;
	/**
	 * The translation type and both language fields are free strings; no codes or formats are
	 * defined here.
	 */
	private String chatTranslationType;
	private String myLang;
	private String otherUserLang;

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatSenderId() {
		return chatSenderId;
	}

	public void setChatSenderId(String chatSenderId) {
		this.chatSenderId = chatSenderId;
	}

	public String getChatReceiverId() {
		return chatReceiverId;
	}

	public void setChatReceiverId(String chatReceiverId) {
		this.chatReceiverId = chatReceiverId;
	}

	public String getChatTask() {
		return chatTask;
	}

	public void setChatTask(String chatTask) {
		this.chatTask = chatTask;
	}

	public String getExtraStatusMsg() {
		return extraStatusMsg;
	}

	public void setExtraStatusMsg(String extraStatusMsg) {
		this.extraStatusMsg = extraStatusMsg;
	}

	public String getChatTranslationType() {
		return chatTranslationType;
	}

	public void setChatTranslationType(String chatTranslationType) {
		this.chatTranslationType = chatTranslationType;
	}

	public String getMyLang() {
		return myLang;
	}

	public void setMyLang(String myLang) {
		this.myLang = myLang;
	}

	public String getOtherUserLang() {
		return otherUserLang;
	}

	public void setOtherUserLang(String otherUserLang) {
		this.otherUserLang = otherUserLang;
	}

}

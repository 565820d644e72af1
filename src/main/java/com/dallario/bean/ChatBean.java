/*
 * Holds one chat message and its metadata as strings, together with constants that name message
 * types and the keys for location and contact payloads. Common fields (ids, sender, receiver,
 * time, status, text) sit beside type-specific ones for contacts, locations and media paths. Which
 * of these are filled depends on chatType, but nothing here enforces that. Sender and receiver
 * details that arrive through a notification are kept in separate fields from chatSenderId and
 * chatReceiverId. It is Serializable with a fixed version id.
 */
package com.dallario.bean;

import java.io.Serializable;

public class ChatBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These type values are plain strings, so matching code must use the exact text; a text chat
	 * is "TEXT_CHAT", not "TEXT".
	 */
	public static final String CHAT_TYPE_TEXT = "TEXT_CHAT";
	public static final String CHAT_TYPE_IMAGE = "IMAGE";
    public static final String CHAT_TYPE_STICKER = "STICKER";
	public static final String CHAT_TYPE_AUDIO = "AUDIO";
	public static final String CHAT_TYPE_VIDEO = "VIDEO";
	public static final String CHAT_TYPE_LOCATION = "LOCATION";
	public static final String CHAT_TYPE_CONTACT = "CONTACT";

	/**
	 * KEY_CHAT_TYPE is upper case while the location and contact keys are lower case, so each key
	 * must be used with its exact spelling.
	 */
	public static final String KEY_CHAT_TYPE = "CHAT_TYPE";
	public static final String KEY_LOCATION_LATITUDE = "latitude";
	public static final String KEY_LOCATION_LONGITUDE = "longitude";
	public static final String KEY_LOCATION_ADDRESS = "address";

	public static final String KEY_CONTACT_NAME = "contact_name";
	public static final String KEY_CONTACT_PHONE = "contact_phone";
	private String chatUserName;
	private String chatSenderName;
	private String chatUserType;
	/**
	 * Read and written through getChatUserMessage and setChatUserMessage, whose names differ from
	 * the field.
	 */
	private String chatUserMessageText;
	private String chatUserIconURL;

	private String chatMessageStatus;

	private String chatTime;
	private String chatSenderId;
	private String chatReceiverId;
	private String chatTask;

	private String chatId;

	/**
	 * Meant to hold one of the CHAT_TYPE constants, but the setter accepts any string, including
	 * null.
	 */
	private String chatType;

	/**
	 * These notification-sourced values are independent of chatSenderId and chatReceiverId;
	 * setting one set does not update the other.
	 */
	private String senderIdViaNotif;
	private String receiverIdViaNotif;
	private String frndTypeNotif;
	private String groupImageUrlNotif;
	private String groupNameNotif;
	private String senderChatImage;
	private String senderStatusViaNotif;

	/**
	 * The accessors are getChatContactName and getChatContactPhone, singular, unlike these field
	 * names.
	 */
	private String chatContactsName;
	private String chatContactsPhone;

	/**
	 * Coordinates are stored as strings with no numeric parsing or range check.
	 */
	private String chatLocationLatitude;
	private String chatLocationLongitude;
	private String chatLocationAddress;

	/**
	 * Holds a path for media messages; it stays null for types that never set it.
	 */
	private String chatMediaPath;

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

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	/**
	 * Returns the chatContactsName field despite the shorter method name.
	 */
	public String getChatContactName() {
		return chatContactsName;
	}

	public void setChatContactName(String chatContactsName) {
		this.chatContactsName = chatContactsName;
	}

	public String getChatContactPhone() {
		return chatContactsPhone;
	}

	public void setChatContactPhone(String chatContactsPhone) {
		this.chatContactsPhone = chatContactsPhone;
	}

	public String getChatLocationLatitude() {
		return chatLocationLatitude;
	}

	public void setChatLocationLatitude(String chatLocationLatitude) {
		this.chatLocationLatitude = chatLocationLatitude;
	}

	public String getChatLocationLongitude() {
		return chatLocationLongitude;
	}

	public void setChatLocationLongitude(String chatLocationLongitude) {
		this.chatLocationLongitude = chatLocationLongitude;
	}

	public String getChatLocationAddress() {
		return chatLocationAddress;
	}

	public void setChatLocationAddress(String chatLocationAddress) {
		this.chatLocationAddress = chatLocationAddress;
	}

	public String getChatMediaPath() {
		return chatMediaPath;
	}

	public void setChatMediaPath(String chatMediaPath) {
		this.chatMediaPath = chatMediaPath;
	}

	public String getChatUserName() {
		return chatUserName;
	}

	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}

	public String getChatUserType() {
		return chatUserType;
	}

	public void setChatUserType(String chatUserType) {
		this.chatUserType = chatUserType;
	}

	public String getChatUserIconURL() {
		return chatUserIconURL;
	}

	public void setChatUserIconURL(String chatUserIconURL) {
		this.chatUserIconURL = chatUserIconURL;
	}

	/**
	 * Returns chatUserMessageText; a search for the field name alone will not find this accessor.
	 */
	public String getChatUserMessage() {
		return chatUserMessageText;
	}

	public void setChatUserMessage(String chatUserText) {
		this.chatUserMessageText = chatUserText;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getSenderIdViaNotif() {
		return senderIdViaNotif;
	}

	public void setSenderIdViaNotif(String senderIdViaNotif) {
		this.senderIdViaNotif = senderIdViaNotif;
	}

	public String getReceiverIdViaNotif() {
		return receiverIdViaNotif;
	}

	public void setReceiverIdViaNotif(String receiverIdViaNotif) {
		this.receiverIdViaNotif = receiverIdViaNotif;
	}

	public String getFrndTypeNotif() {
		return frndTypeNotif;
	}

	public void setFrndTypeNotif(String frndTypeNotif) {
		this.frndTypeNotif = frndTypeNotif;
	}

	public String getGroupImageUrlNotif() {
		return groupImageUrlNotif;
	}

	public void setGroupImageUrlNotif(String groupImageUrlNotif) {
		this.groupImageUrlNotif = groupImageUrlNotif;
	}

	public String getGroupNameNotif() {
		return groupNameNotif;
	}

	public void setGroupNameNotif(String groupNameNotif) {
		this.groupNameNotif = groupNameNotif;
	}

	public String getSenderChatImage() {
		return senderChatImage;
	}

	/**
	 * The parameter name differs, but the value is stored in senderChatImage.
	 */
	public void setSenderChatImage(String senderGpChatImage) {
		this.senderChatImage = senderGpChatImage;
	}

	/**
	 * @return the senderStatusViaNotif
	 */
	public String getSenderStatusViaNotif() {
		return senderStatusViaNotif;
	}

	/**
	 * @param senderStatusViaNotif
	 *            the senderStatusViaNotif to set
	 */
	public void setSenderStatusViaNotif(String senderStatusViaNotif) {
		this.senderStatusViaNotif = senderStatusViaNotif;
	}

	/**
	 * The message status is a free string; no set of allowed values is defined in this class.
	 */
	public String getChatMessageStatus() {
		return chatMessageStatus;
	}

	public void setChatMessageStatus(String chatMessageStatus) {
		this.chatMessageStatus = chatMessageStatus;
	}

	/**
	 * @return the chatSenderName
	 */
	public String getChatSenderName() {
		return chatSenderName;
	}

	/**
	 * @param chatSenderName
	 *            the chatSenderName to set
	 */
	public void setChatSenderName(String chatSenderName) {
		this.chatSenderName = chatSenderName;
	}

}

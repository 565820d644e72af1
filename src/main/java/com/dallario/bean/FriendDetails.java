/*
 * Describes one entry in a friend list, which can also represent a group through groupMembers and
 * frndType. Every value is a string except onlineStatus, a boolean that starts as false until it
 * is set. It is Serializable with a fixed version id, and it has only getters and setters with no
 * logic.
 */
package com.dallario.bean;

import java.io.Serializable;

public class FriendDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Separates kinds of entry; the allowed values are not defined in this class.
     */
    private String frndType;

    private String friendId;
    private String friendName;
    private String friendIconURL;
    private String friendPhone;
    /**
     * Members are held as one string; this class defines no separator or list format.
     */
    private String groupMembers;
    private String friendStatus;
    /**
     * Both privacy settings are free strings with no checked values.
     */
    private String frndLocationPrivacy;
    private String frndProfilePrivacy;
    /**
     * The unread count is a string, so callers must parse it before doing any arithmetic.
     */
    private String unreadMessages;
    /**
     * Coordinates are kept as strings without validation.
     */
    private String friendLatitude;
    private String friendLongitude;
    /**
     * The misspelling is repeated in both accessors, so renaming the field means renaming the
     * methods and every caller.
     */
    private String friendLangugaes;
    /**
     * A primitive boolean, so an entry reads as offline until setOnlineStatus(true) is called.
     */
    private boolean onlineStatus;

    public String getFriendLangugaes() {
        return friendLangugaes;
    }

    public void setFriendLangugaes(String friendLangugaes) {
        this.friendLangugaes = friendLangugaes;
    }

    public String getFriendLatitude() {
        return friendLatitude;
    }

    public void setFriendLatitude(String friendLatitude) {
        this.friendLatitude = friendLatitude;
    }

    public String getFriendLongitude() {
        return friendLongitude;
    }

    public void setFriendLongitude(String friendLongitude) {
        this.friendLongitude = friendLongitude;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public String getFriendIconURL() {
        return friendIconURL;
    }

    public void setFriendIconURL(String friendIconURL) {
        this.friendIconURL = friendIconURL;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getFrndLocationPrivacy() {
        return frndLocationPrivacy;
    }

    public void setFrndLocationPrivacy(String frndLocationPrivacy) {
        this.frndLocationPrivacy = frndLocationPrivacy;
    }

    public String getFrndProfilePrivacy() {
        return frndProfilePrivacy;
    }

    public void setFrndProfilePrivacy(String frndProfilePrivacy) {
        this.frndProfilePrivacy = frndProfilePrivacy;
    }

    public String getFrndType() {
        return frndType;
    }

    public void setFrndType(String frndType) {
        this.frndType = frndType;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    public String getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(String unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}

/*
 * Holds one user found nearby, with id, name, icon URL, phone, coordinates, distance, languages
 * and status. All of these are stored as strings, and each has only a getter and a setter. It is
 * Serializable with a fixed version id.
 */
package com.dallario.bean;

import java.io.Serializable;

public class NearByBidoBean implements Serializable {
    /**
     * Keeping this at 1 lets earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String friendNearbyId;
    private String friendNearbyName;
    private String friendNearbyIconURL;
    private String friendNearbyPhone;
    /**
     * Latitude and longitude are strings with no range or numeric check.
     */
    private String friendNearbyLatitude;
    private String friendNearbyLongitude;
    /**
     * Distance is stored as a string; no unit or numeric format is defined here, so any sorting or
     * comparison needs parsing first.
     */
    private String friendNearbyDistance;
    /**
     * Several languages share one string; this class defines no separator.
     */
    private String friendNearbyLanguages;
    /**
     * A free-form status string with no fixed set of values here.
     */
    private String friendNearbyStatus;

    public String getFriendNearbyLanguages() {
        return friendNearbyLanguages;
    }

    public void setFriendNearbyLanguages(String friendNearbyLanguages) {
        this.friendNearbyLanguages = friendNearbyLanguages;
    }

    public String getFriendNearbyId() {
        return friendNearbyId;
    }

    public void setFriendNearbyId(String friendNearbyId) {
        this.friendNearbyId = friendNearbyId;
    }

    public String getFriendNearbyName() {
        return friendNearbyName;
    }

    public void setFriendNearbyName(String friendNearbyName) {
        this.friendNearbyName = friendNearbyName;
    }

    public String getFriendNearbyIconURL() {
        return friendNearbyIconURL;
    }

    public void setFriendNearbyIconURL(String friendNearbyIconURL) {
        this.friendNearbyIconURL = friendNearbyIconURL;
    }

    public String getFriendNearbyPhone() {
        return friendNearbyPhone;
    }

    public void setFriendNearbyPhone(String friendNearbyPhone) {
        this.friendNearbyPhone = friendNearbyPhone;
    }

    public String getFriendNearbyLatitude() {
        return friendNearbyLatitude;
    }

    public void setFriendNearbyLatitude(String friendNearbyLatitude) {
        this.friendNearbyLatitude = friendNearbyLatitude;
    }

    public String getFriendNearbyLongitude() {
        return friendNearbyLongitude;
    }

    public void setFriendNearbyLongitude(String friendNearbyLongitude) {
        this.friendNearbyLongitude = friendNearbyLongitude;
    }

    public String getFriendNearbyDistance() {
        return friendNearbyDistance;
    }

    public void setFriendNearbyDistance(String friendNearbyDistance) {
        this.friendNearbyDistance = friendNearbyDistance;
    }

    public String getFriendNearbyStatus() {
        return friendNearbyStatus;
    }

    public void setFriendNearbyStatus(String friendNearbyStatus) {
        this.friendNearbyStatus = friendNearbyStatus;
    }

}

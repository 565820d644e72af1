/*
 * Carries the details of one incoming call: the call and user ids, caller name and phone, both
 * users' languages, the caller's icon url and a message. It has no logic, so every field starts
 * null and changes only through its setter, and being Serializable it can travel as a serializable
 * extra.
 */
package com.dallario.bean;

import java.io.Serializable;

/**
 * Details of an incoming translated call, passed from the GCM service to BidoReceiver.
 */
public class ReceiverBean implements Serializable {
    /**
     * Kept fixed so that a stored or passed instance still deserialises after fields are added,
     * provided the names and types of the existing fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String callId;
    private String callerId;
    private String calleeId;
    private String callerName;
    private String callMessage;
    private String callerLanguage;
    private String calleeLanguage;
    private String callerProfileIconURL;
    private String callerPhone;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setCallMessage(String callMessage) {
        this.callMessage = callMessage;
    }

    public String getCallerLanguage() {
        return callerLanguage;
    }

    public void setCallerLanguage(String callerLanguage) {
        this.callerLanguage = callerLanguage;
    }

    public String getCalleeLanguage() {
        return calleeLanguage;
    }

    public void setCalleeLanguage(String calleeLanguage) {
        this.calleeLanguage = calleeLanguage;
    }

    public String getCallerProfileIconURL() {
        return callerProfileIconURL;
    }

    public void setCallerProfileIconURL(String callerProfileIconURL) {
        this.callerProfileIconURL = callerProfileIconURL;
    }

    public String getCallerPhone() {
        return callerPhone;
    }

    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }
}

/*
 * Holds one call-history entry as plain strings, with a getter and a setter for each field. It is
 * Serializable with a fixed version id.
 */
package com.dallario.bean;

import java.io.Serializable;

public class CallHistroyBean implements Serializable {
    /**
     * Keeping this at 1 lets stored serialized instances load again; changing it makes them fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String callType;
    /**
     * The field name starts with a capital letter, so its setter assigns it without this.
     */
    private String CalleeId;
    private String calleeName;
    private String calleeIconURL;
    private String calleePhone;
    /**
     * Duration and time of the last call are kept as free strings; no format is parsed or enforced
     * here.
     */
    private String callDuration;
    private String lastCall;
    private String callHistoryId;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public String getCalleeIconURL() {
        return calleeIconURL;
    }

    /**
     * The parameter name differs from the field, but the setter stores the icon URL.
     */
    public void setCalleeIconURL(String calleeURL) {
        this.calleeIconURL = calleeURL;
    }

    public String getCalleePhone() {
        return calleePhone;
    }

    public void setCalleePhone(String calleePhone) {
        this.calleePhone = calleePhone;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getLastCall() {
        return lastCall;
    }

    public void setLastCall(String lastCall) {
        this.lastCall = lastCall;
    }

    public String getCalleeId() {
        return CalleeId;
    }

    public void setCalleeId(String calleeId) {
        CalleeId = calleeId;
    }

    public String getCallHistoryId() {
        return callHistoryId;
    }

    public void setCallHistoryId(String callHistoryId) {
        this.callHistoryId = callHistoryId;
    }


}

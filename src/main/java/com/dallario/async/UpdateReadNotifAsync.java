/*
 * Tells the server that a chat notification has been read, using a background thread. The
 * constructor captures the chat id, notification sender id, reader id and chat window type, and
 * logs the first three in debug builds. doInBackground sends all four values as form fields
 * through the shared JSONParser. It reads "status" and "statusMsg" from the reply, falling back to
 * "0" and "no msg" when they are absent. A status of "1" is only logged. The task returns null
 * whatever happens, and any exception is printed and then dropped.
 */
package com.dallario.async;

import android.os.AsyncTask;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateReadNotifAsync extends AsyncTask<String, String, String> {
    private static final String TAG = "UpdateReadNotifAsync";
    /**
     * These four values become the form fields chatid, notif_senderid, readerid and type, in that
     * order.
     */
    private String CHAT_ID;
    private String notifSenderId;
    private String userId;
    private String chat_window_type_value;

    public UpdateReadNotifAsync(String CHAT_ID, String notifSenderId, String userId, String chat_window_type_value) {
        this.CHAT_ID = CHAT_ID;
        this.notifSenderId = notifSenderId;
        this.userId = userId;
        this.chat_window_type_value = chat_window_type_value;
        if (ConstantsBido.APPLICATION_DEBUG) {
            Log.v(TAG, "ChatID: " + CHAT_ID);
            Log.v(TAG, "NotifSenderId: " + notifSenderId);
            Log.v(TAG, "UserId:" + userId);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        JSONParser jParserObj;
        JSONObject jsonOBJ;
        String status = null;
        String statusMsg;
        try {
            final String UPDATE_CHAT_SCREEN_URL = "http://messaging-service.example/webservices2/readnotifications.php";
            jParserObj = JSONParser.getInstanceJSONParser();
            if (jParserObj != null) {
                // The capacity of 2 is only an initial size; the list grows to hold the four
                // pairs.
                List<NameValuePair> namePairValue = new ArrayList<>(2);
                namePairValue.add(new BasicNameValuePair("chatid", CHAT_ID));
                namePairValue.add(new BasicNameValuePair("notif_senderid", notifSenderId));
                namePairValue.add(new BasicNameValuePair("readerid", userId));
                namePairValue.add(new BasicNameValuePair("type", chat_window_type_value));

                jsonOBJ = jParserObj.getUserJSONObject(UPDATE_CHAT_SCREEN_URL, namePairValue);
                // A null or empty reply skips all status handling.
                if (jsonOBJ != null && jsonOBJ.length() > 0) {
                    if (jsonOBJ.has("status")) {
                        status = jsonOBJ.getString("status");
                    } else {
                        // Defaulting to "0" means the equals check below never runs on null and
                        // treats the missing field as not updated.
                        status = "0";
                    }
                    if (jsonOBJ.has("statusMsg")) {
                        statusMsg = jsonOBJ.getString("statusMsg");
                    } else {
                        statusMsg = "no msg";
                    }
                    if (ConstantsBido.APPLICATION_DEBUG) {
                        Log.v(TAG, "Data: " + jsonOBJ);
                        Log.v(TAG, "Status: " + status);
                        Log.v(TAG, "Status Msg: " + statusMsg);
                    }
                    if (status.equals("1")) {
                        Log.v(TAG, "CHAT SCREEN STATUS UPDATED");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // result is never assigned, so callers always receive null.
        return result;
    }

}

/*
 * Tells the server whether a user currently has a chat screen open for a chat. The constructor
 * stores the chat id, user id, on-screen status and window type, logging the first three in debug
 * builds. doInBackground posts all four as form pairs through the shared JSONParser and logs the
 * reply. result is never assigned, so the task always returns null.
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

public class UpdateChatScreenStatusAsync extends AsyncTask<String, String, String>
{
	private static final String TAG = "UpdateChatScreenStatusAsync";
	/**
	 * Sent unchanged as "chatid", "userid", "on_chat_screen" and "type" respectively.
	 */
	private String CHAT_ID;
	private String userId;
	private String status;
	private String chat_window_type_value;

	public UpdateChatScreenStatusAsync(String CHAT_ID, String userId, String status, String chat_window_type_value)
	{
		this.CHAT_ID = CHAT_ID;
		this.userId = userId;
		this.status = status;
		this.chat_window_type_value = chat_window_type_value;

		if (ConstantsBido.APPLICATION_DEBUG == true)
		{
			Log.v(TAG, "ChatID: " + CHAT_ID);
			Log.v(TAG, "UserId:" + userId);
			Log.v(TAG, "Status: " + status);

		}

	}

	@Override
	protected String doInBackground(String... params)
	{
		String result = null;

		try
		{

			final String UPDATE_CHAT_SCREEN_URL = "http://chatservice.example/webservices2/updatechatstatus.php";

			JSONParser jParserObj = JSONParser.getInstanceJSONParser();
			if (jParserObj != null)
			{

				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);

				namePairValue.add(new BasicNameValuePair("chatid", CHAT_ID));
				namePairValue.add(new BasicNameValuePair("userid", userId));
				// "this." picks the field. The local status declared in the reply handling below
				// shares the name and shadows the field inside that block.
				namePairValue.add(new BasicNameValuePair("on_chat_screen", this.status));
				namePairValue.add(new BasicNameValuePair("type", chat_window_type_value));
				
				// Logs the request pairs in every build, not only when the debug flag is set.
				Log.v(TAG, "chat status json: " + namePairValue.toString());

				JSONObject jsonOBJ = jParserObj.getUserJSONObject(UPDATE_CHAT_SCREEN_URL, namePairValue);

				if (jsonOBJ != null && jsonOBJ.length() > 0)
				{
					// Holds the server's reply status, with "0" standing for a reply that lacks
					// the key; "statusMsg" likewise defaults to "no msg".
					String status = "0";
					String statusMsg = "no msg";

					if (jsonOBJ.has("status"))
					{
						status = jsonOBJ.getString("status");
					}
					if (jsonOBJ.has("statusMsg"))
					{
						statusMsg = jsonOBJ.getString("statusMsg");
					}

					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v(TAG, "Data: " + jsonOBJ);
					}
					
					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v(TAG, "Status: " + status);
						Log.v(TAG, "Status Msg: " + statusMsg);
					}

					// Only "1" is logged as an update; any other status appears only in the debug
					// log.
					if (status.equals("1"))
					{
						Log.v(TAG, "CHAT SCREEN STATUS UPDATED");
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

}

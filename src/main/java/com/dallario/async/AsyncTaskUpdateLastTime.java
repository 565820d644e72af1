/*
 * Reports the user's online status to a server and ends the current call when the reply says the
 * peer is offline. doInBackground posts the user id and status through JSONParser and keeps the
 * reply in the jsonOBJ field. onPostExecute reads that field on the UI thread afterwards. Because
 * the returned string is always null, the field is the only link between the two steps.
 */
package com.dallario.async;

import android.os.AsyncTask;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.service.BidoBackgroundService;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskUpdateLastTime extends AsyncTask<String, String, String>
{
	private static String TAG = "AsyncTaskUpdateLastTime";

	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns. It stays null when the request fails, and then onPostExecute does
	 * nothing.
	 */
	JSONObject jsonOBJ;

	@Override
	protected String doInBackground(String... params)
	{

		try
		{
			// Expects three parameters in order: URL, user id and online status. With fewer, the
			// exception is caught and no request is sent.
			final String UPDATE_LASTTIME_URL = params[0];
			final String usrUnqServerId = params[1];
			final String applicationOnlineStatus = params[2];

			Log.v(TAG, "applicationOnlineStatus: " + applicationOnlineStatus);

			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.v(TAG, "UPDATE LAST TIME URL: " + UPDATE_LASTTIME_URL);
				Log.v(TAG, "UserId: " + usrUnqServerId);
			}

			JSONParser jParserObj = JSONParser.getInstanceJSONParser();

			if (jParserObj != null)
			{
				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(3);

				namePairValue.add(new BasicNameValuePair("userid", usrUnqServerId));
				namePairValue.add(new BasicNameValuePair("online_status", applicationOnlineStatus));

				jsonOBJ = jParserObj.getUserJSONObject(UPDATE_LASTTIME_URL, namePairValue);

				if (jsonOBJ != null && jsonOBJ.length() > 0)
				{
					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v(TAG, "Data: " + jsonOBJ);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		if (jsonOBJ != null && jsonOBJ.length() > 0)
		{
			try
			{
				String status = jsonOBJ.getString("status");

				// Only "1", after trimming, counts as success. Then "data" and its
				// "peer_online_status" must be present, or a JSONException is caught. A value of
				// "0" broadcasts the call end; any other value leaves the call running.
				if (status != null && status.trim().equals("1"))
				{
					JSONObject data = jsonOBJ.getJSONObject("data");

					String peerOnlineStatus = data.getString("peer_online_status");

					if (peerOnlineStatus != null && peerOnlineStatus.trim().equals("0"))
					{

						Log.v(TAG, "peer is offline end the call");
						BidoBackgroundService.sendCallEndBroadcast();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

}

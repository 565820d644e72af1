/*
 * Tells the server that a call between two users has been disconnected. The constructor captures
 * the caller, callee, disconnect type and call type. doInBackground posts them as four form pairs
 * to a fixed endpoint through the shared JSONParser, then logs the status and message from the
 * reply. Parameters passed to execute are ignored and the task always returns null, so callers get
 * no signal of success.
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

public class CallDisconnectAsyncTask extends AsyncTask<String, String, String>
{

	private static final String TAG = "CallDisconnectAsyncTask";
	private String callerId_from;
	private String callerId_to;
	private String disconnect_type;
	private String call_type;

	/**
	 * The four values are stored as given and sent unchanged as "from", "to", "disconnect_type"
	 * and "calltype".
	 */
	public CallDisconnectAsyncTask(String from, String to, String call_disconnect_type, String callType)
	{
		this.callerId_from = from;
		this.callerId_to = to;
		this.disconnect_type = call_disconnect_type;
		this.call_type = callType;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{

			final String CALL_DISCONENCT_URL = "http://chatservice.example/webservices2/bidocalldisconnect.php";

			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.v(TAG, "CallerId_from " + callerId_from);
				Log.v(TAG, "CalleeId_to " + callerId_to);

				Log.v(TAG, "Disconnect Type: " + disconnect_type);
			}

			JSONParser jParserObj = JSONParser.getInstanceJSONParser();

			if (jParserObj != null)
			{

				// The capacity 2 is only an initial size; the list grows to hold all four pairs.
				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);

				namePairValue.add(new BasicNameValuePair("from", callerId_from));
				namePairValue.add(new BasicNameValuePair("to", callerId_to));
				namePairValue.add(new BasicNameValuePair("disconnect_type", disconnect_type));
				namePairValue.add(new BasicNameValuePair("calltype", call_type));

				JSONObject jsonOBJ = jParserObj.getUserJSONObject(CALL_DISCONENCT_URL, namePairValue);

				if (jsonOBJ != null && jsonOBJ.length() > 0)
				{
					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v(TAG, "Data: " + jsonOBJ);
					}

					// Defaults cover missing keys: a reply without "status" is treated as "0", and
					// one without "statusMsg" logs "no msg".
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
						Log.v(TAG, "Status: " + status);
						Log.v(TAG, "Status Msg: " + statusMsg);
					}

					// Either outcome is only logged; no other state changes with the status.
					if (status.equals("0"))
					{
						Log.v(TAG, "status: " + status);
					}
					else if (status.equals("1"))
					{
						Log.v(TAG, "status: " + status);
					}
				}
			}

		}
		catch (Exception e)
		{
			// Any failure ends here and is only logged, including a request error raised through
			// the parser or a JSON error.
			Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return null;
	}
}

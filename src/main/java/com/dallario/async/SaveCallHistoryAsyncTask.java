/*
 * Records a finished call on the server: caller, callee, call type, and start and end times. The
 * constructor takes the start time. The end time is read when doInBackground runs, so it marks
 * when the task started on its background thread, not when it was created. The five values are
 * posted as form pairs through the shared JSONParser, the reply's status is logged, and the task
 * always returns null.
 */
package com.dallario.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveCallHistoryAsyncTask extends AsyncTask<String, String, String>
{

	private static final String TAG = "SaveCallHistoryAsyncTask";
	/**
	 * The end time is in epoch milliseconds. The start time is sent as the caller gave it, so
	 * callers must use the same unit for the two to be comparable.
	 */
	private long callStartTime;
	private long callEndTime;
	private String callerId;
	private String calleeId;
	private String callType;
	private Context context;

	public SaveCallHistoryAsyncTask(Context context, String callerId, String calleeId, long callStartTime, String call_type)
	{
		this.context = context;
		this.callerId = callerId;
		this.calleeId = calleeId;
		this.callStartTime = callStartTime;
		this.callType = call_type;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{

			final String SAVE_HISTORY_URL = "http://chatservice.example/webservices2/savecallhistory.php";
			// The end stamp is taken at run time, so any queueing delay counts into the call's
			// length. For example, a start of 1000 and a run at 61000 records a 60-second call.
			this.callEndTime = System.currentTimeMillis();
			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.v(TAG, "CallerId " + callerId);
				Log.v(TAG, "CalleeId " + calleeId);

				Log.v(TAG, "Start Time: " + callStartTime);
				Log.v(TAG, "End Time: " + callEndTime);
			}
			JSONParser jParserObj = JSONParser.getInstanceJSONParser();

			if (jParserObj != null)
			{

				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);

				namePairValue.add(new BasicNameValuePair("from", callerId));
				namePairValue.add(new BasicNameValuePair("to", calleeId));
				// Both times are sent as decimal strings of the long values, e.g. 61000 becomes
				// "61000".
				namePairValue.add(new BasicNameValuePair("start_time", String.valueOf(callStartTime)));
				namePairValue.add(new BasicNameValuePair("end_time", String.valueOf(callEndTime)));
				namePairValue.add(new BasicNameValuePair("calltype", callType));

				JSONObject jsonOBJ = jParserObj.getUserJSONObject(SAVE_HISTORY_URL, namePairValue);

				if (jsonOBJ != null && jsonOBJ.length() > 0)
				{
					if (ConstantsBido.APPLICATION_DEBUG == true)
					{
						Log.v(TAG, "Data: " + jsonOBJ);
					}

					// Defaults cover missing keys: no "status" is read as "0", and no "statusMsg"
					// logs "no msg".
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

					// Only "1" is logged as saved; other statuses appear only in the debug log
					// above.
					if (status.equals("1"))
					{
						Log.v(TAG, "Call Histroy Saved");
					}
				}
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return null;
	}
}

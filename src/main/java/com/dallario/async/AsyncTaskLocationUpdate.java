/*
 * Sends the user's stored latitude and longitude to a server URL for a given user id on a
 * background thread. doInBackground takes the URL and user id from its parameters, reads the
 * coordinates saved in BidoSettings and posts all three through the shared JSONParser. The reply
 * is only logged, and the task always returns null. initializeCurrentLocation writes those
 * settings from LocationTrackerService after polling for a fix.
 */
package com.dallario.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.service.LocationTrackerService;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsyncTaskLocationUpdate extends AsyncTask<String, String, String>
{
	private static final String TAG = "AsyncTaskLocationUpdate";
	private Context context;

	public AsyncTaskLocationUpdate(Context context)
	{
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			// execute needs at least two strings: the URL first, then the user id. With fewer, an
			// ArrayIndexOutOfBoundsException is caught below and nothing is sent.
			final String UPDATE_LOC_URL = params[0];
			final String usrUnqServerId = params[1];

			// These are whatever coordinate strings were last stored; this task does not refresh
			// them.
			final String usrLatitude = BidoSettings.getUserLatitude();
			final String usrLongitude = BidoSettings.getUserLongitude();

			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.v(TAG, "UPDATE LOC URL: " + UPDATE_LOC_URL);
				Log.v(TAG, "UserId: " + usrUnqServerId);
			}

			JSONParser jParserObj = JSONParser.getInstanceJSONParser();

			if (jParserObj != null)
			{
				// The capacity 2 is only an initial size; the list grows to hold the three pairs.
				List<NameValuePair> namePairValue = new ArrayList<NameValuePair>(2);

				namePairValue.add(new BasicNameValuePair("userid", usrUnqServerId));
				namePairValue.add(new BasicNameValuePair("latitude", usrLatitude));
				namePairValue.add(new BasicNameValuePair("longitude", usrLongitude));

				JSONObject jsonOBJ = jParserObj.getUserJSONObject(UPDATE_LOC_URL, namePairValue);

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

	/**
	 * Blocks its thread for up to about 1.5 s of sleeps, so it would stall the UI thread if called
	 * there.
	 */
	private void initializeCurrentLocation()
	{
		try
		{
			LocationTrackerService gps = new LocationTrackerService(context);

			if (gps.canGetLocation())
			{
				if (ConstantsBido.APPLICATION_DEBUG == true)
				{
					Log.d("getNetworkConnectivity(): ", "GPS or Network is Enabled in your device");
				}
				double lat = gps.getLatitude();
				double lon = gps.getLongitude();

				// Counts retries. A fix counts as missing only when both values are exactly 0.
				// Each pass sleeps 500 ms, builds a new service and rereads it. The third pass
				// sets counter to 3 and breaks, so there are at most three retries.
				int counter = 0;

				// Retry a few times while no position fix is available yet
				while (lat == 0 && lon == 0)
				{
					Thread.sleep(500);

					counter++;
					gps = new LocationTrackerService(context);
					lat = gps.getLatitude();
					lon = gps.getLongitude();

					if (counter >= 3)
					{
						break;
					}
				}

				// Stored even if the retries ended at 0,0, so later readers then see "0.0" for
				// both.
				BidoSettings.setUserLongitude(String.valueOf(lon));
				BidoSettings.setUserLatitude(String.valueOf(lat));

				if (ConstantsBido.APPLICATION_DEBUG == true)
				{
					Log.d("Loc updated: ", "Longs->" + lon + "  Lats->" + lat);
				}
			}
			else
			{
				// With neither provider available, the user is asked to enable one and the stored
				// coordinates are left unchanged.
				gps.showSettingsAlert();
			}
		}
		catch (InterruptedException ie)
		{
			// An interrupt during a sleep ends the routine before anything is stored.
			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.e("Interrupted Excep: ", ie.toString());
			}
		}
		catch (Exception e)
		{
			if (ConstantsBido.APPLICATION_DEBUG == true)
			{
				Log.e(TAG, "" + e.getLocalizedMessage());
			}
			e.printStackTrace();
		}
	}
}

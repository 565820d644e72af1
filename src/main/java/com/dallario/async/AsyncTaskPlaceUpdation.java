/*
 * Looks up a street address for the user's stored coordinates on a background thread. It reads
 * latitude and longitude from BidoSettings. Only when both are non-empty does it ask the shared
 * JSONParser to resolve them against a public geocoding endpoint, then logs and returns the
 * answer. Returns the empty string when the parser or a coordinate is missing or when the lookup
 * throws an I/O error, and returns whatever the parser gives otherwise.
 */
package com.dallario.async;

import android.os.AsyncTask;
import android.util.Log;

import com.dallario.parser.JSONParser;
import com.dallario.settings.BidoSettings;
import com.dallario.util.ConstantsBido;

import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncTaskPlaceUpdation extends AsyncTask<String, String, String>
{
	@Override
	protected String doInBackground(String... params)
	{
		JSONParser jParser = JSONParser.getInstanceJSONParser();
		String result_physical_address = "";

		if (jParser != null)
		{
			String longitude_local = BidoSettings.getUserLongitude();
			String latitude_local = BidoSettings.getUserLatitude();

			// Both strings must be non-null and non-empty; otherwise no request is made and "" is
			// returned.
			if (latitude_local != null && latitude_local.length() > 0 && longitude_local != null && longitude_local.length() > 0)
			{
				try
				{
					result_physical_address = jParser.readPhysicalAddressFromUrl("http://maps.googleapis.com/maps/api/geocode/json", latitude_local, longitude_local);

					if (result_physical_address != null && result_physical_address.length() > 0)
					{
						if (ConstantsBido.APPLICATION_DEBUG == true)
						{
							Log.d("Address: ", "" + result_physical_address);
						}
					}
					else
					{
						Log.d("Address", "Address failed");
					}
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return result_physical_address;
	}
}

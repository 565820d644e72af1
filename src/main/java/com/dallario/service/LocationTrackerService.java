/*
 * Tracks the device's position by registering itself as a LocationListener on the network, GPS and
 * best-criteria providers, and seeds a reference point from the last known fixes. The constructor
 * calls getLocation, so listening starts as soon as the object exists, and stopUsingGPS removes
 * every registration. Each callback replaces the current fix; once the 10 s gate in startTime has
 * passed, it stores the coordinates in BidoSettings. It then posts a location update if the device
 * moved more than 10 m from the reference point, moving the reference there, and otherwise posts a
 * last-time update. Callbacks that arrive before the gate only post the last-time update.
 */
package com.dallario.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.dallario.async.AsyncTaskLocationUpdate;
import com.dallario.async.AsyncTaskUpdateLastTime;
import com.dallario.main.BIDOAPP;
import com.dallario.settings.BidoSettings;
import com.dallario.settings.ConnectionDetector;
import com.dallario.util.ConstantsBido;

import java.util.Calendar;

public class LocationTrackerService extends Service implements LocationListener {
  private static final String TAG = "LocationTrackerService";
  /**
   * Used to look up the LocationManager, to build the settings dialog and start the settings
   * screen, and to query process state for the online-status value.
   */
  private final Context mContext;
  // flag for GPS Status
  public boolean isGPSEnabled = false;
  // flag for network status
  private boolean isNetworkEnabled = false;
  // flag for GPS Tracking is enabled
  private boolean canGetLocation = false;
  /**
   * Current fix, taken from getLastKnownLocation in getLocation or from the latest callback; while
   * it is non-null, getLocation skips registering the network and GPS listeners.
   */
  private Location location;
  private double latitudeStartDouble = 0;
  private double longitudeStartDouble = 0;
  private double latitude;
  private double longitude;
  /**
   * Reference point for the distance test, at 0,0 until a fix with both coordinates non-zero seeds
   * it; after that it moves only when a callback has travelled more than 10 m.
   */
  private double longitude_start, latitude_start;
  /**
   * Earliest wall-clock time, in ms, at which a callback may store coordinates. It is set 10 s
   * after getLocation and 10 s after each accepted callback.
   */
  private long startTime;
  /**
   * Created only in getLocation once a provider is enabled, then reused by onLocationChanged to
   * compute each new gate.
   */
  private Calendar calendarStart;
  // The minimum distance to change Updates in meters
  private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
  // The minimum time between updates in milliseconds
  private static final long MIN_TIME_BW_UPDATES = 10000;
  /**
   * Gate length in seconds, added with Calendar.SECOND; it matches the 10000 ms request interval
   * of MIN_TIME_BW_UPDATES.
   */
  private static final int MIN_SECOND_BW_NEXT_UPDATE = 10;//10 seconds


  // Declaring a Location Manager
  protected LocationManager locationManager;
  /**
   * Reused across getLocation calls; it asks for fine accuracy at low power when choosing the
   * extra provider.
   */
  private final Criteria criteria = new Criteria();

  /**
   * Registration happens here, so a constructed tracker is already receiving updates until
   * stopUsingGPS is called.
   */
  public LocationTrackerService(Context context) {
    this.mContext = context;
    getLocation();
  }

  /**
   * Returns the fix held after this pass, which may be null when no provider has a last known
   * location or when an exception stops the pass early.
   */
  public Location getLocation() {
    try {

      locationManager = (LocationManager) mContext
              .getSystemService(Context.LOCATION_SERVICE);

      // Best provider by accuracy and power criteria
      criteria.setAccuracy(Criteria.ACCURACY_FINE);
      criteria.setPowerRequirement(Criteria.POWER_LOW);
      // The true argument restricts the choice to enabled providers.
      final String myBestProvider = locationManager.getBestProvider(criteria, true);

      // getting GPS status
      isGPSEnabled = locationManager
              .isProviderEnabled(LocationManager.GPS_PROVIDER);
      // getting network status
      isNetworkEnabled = locationManager
              .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // With neither provider enabled, canGetLocation stays false, no listener is registered and
      // startTime is not set.
      if (!isGPSEnabled && !isNetworkEnabled) {
        // no network provider is enabled
        if (ConstantsBido.APPLICATION_DEBUG)
          Log.d("N/w Info: ", "no network provider is enabled");
      } else {
        this.canGetLocation = true;

        // if Network Enabled get lat/long using Network Services
        if (isNetworkEnabled) {

          // On the first call location is null, so the network listener is always registered then.
          if (location == null) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
          }
          if (ConstantsBido.APPLICATION_DEBUG)
            Log.d("Network", "Network");
          if (locationManager != null) {
            // Overwrites location with the network's last fix, which may be null.
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
              longitudeStartDouble = location.getLongitude();
              latitudeStartDouble = location.getLatitude();

              // A fix with either coordinate exactly 0.0 is treated as unusable, and the reference
              // point keeps its previous value.
              if(longitudeStartDouble != 0.0 && latitudeStartDouble != 0.0)
              {
                longitude_start = longitudeStartDouble;
                latitude_start = latitudeStartDouble;
              }
            }
          }


        }

        // if GPS Enabled get lat/long using GPS Services
        if (isGPSEnabled) {


          // GPS is registered here only when the network gave no last known fix; with a network
          // fix, GPS updates come only if it is also the best provider.
          if (location == null) {

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            if (ConstantsBido.APPLICATION_DEBUG)
              Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
              location = locationManager
                      .getLastKnownLocation(LocationManager.GPS_PROVIDER);

              if (location != null) {
                longitudeStartDouble = location.getLongitude();
                latitudeStartDouble = location.getLatitude();

                if(longitudeStartDouble != 0.0 && latitudeStartDouble != 0.0)
                {
                  longitude_start = longitudeStartDouble;
                  latitude_start = latitudeStartDouble;
                }
              }
            }
          }

        }

        // The best provider is registered as well, and the plain latitude and longitude fields are
        // seeded from whichever last known fix was kept.
        if(!myBestProvider.isEmpty()){
          // Also listen on the best provider
          locationManager.requestLocationUpdates(
                  myBestProvider,
                  MIN_TIME_BW_UPDATES,
                  MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
          if(location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();

            if(longitude != 0.0 && latitude != 0.0)
            {
              longitude_start = longitude;
              latitude_start = latitude;
            }
          }
        }

        // Opens the first gate 10 s from now: at 1,000,000 ms, startTime becomes 1,010,000.
        calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(System.currentTimeMillis());
        calendarStart.add(Calendar.SECOND, MIN_SECOND_BW_NEXT_UPDATE);
        startTime=calendarStart.getTimeInMillis();

      }

    } catch (Exception e) {
      // Exceptions are swallowed, so canGetLocation may already be true while startTime and the
      // seeded coordinates are left unset.
      if(ConstantsBido.APPLICATION_DEBUG)
        Log.e("GPSTracker getLocation: ", e.toString());
      e.printStackTrace();
    }

    return location;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Stop using GPS listener
   * Calling this function will stop using GPS in your app
   */
  public void stopUsingGPS(){
    if(locationManager != null){
      // Removes this listener from every provider it was registered on.
      locationManager.removeUpdates(LocationTrackerService.this);
    }
  }

  @Override
  public IBinder onBind(Intent arg0) {
    // Returns null, so the service cannot be bound.
    return null;
  }

  /**
   * Function to get latitude
   */
  public double getLatitude(){
    // Returns the latest fix, whether getLocation captured it or a callback delivered it, because
    // callbacks update location as well.
    if(location != null){
      latitude = location.getLatitude();
    }

    // return latitude
    return latitude;
  }

  /**
   * Function to get longitude
   */
  public double getLongitude(){
    // Same rule as getLatitude: the held fix wins over the stored field.
    if(location != null){
      longitude = location.getLongitude();
    }

    // return longitude
    return longitude;
  }

  /**
   * Function to check GPS/wifi enableGPSService
   * @return boolean
   */
  public boolean canGetLocation() {
    // Set true once getLocation sees an enabled provider; nothing shown here sets it back to
    // false.
    return this.canGetLocation;
  }

  /**
   * Function to show settings alert dialog
   * On pressing Settings button will lauch Settings Options
   * */
  public void showSettingsAlert(){
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

    // Setting Dialog Title
    alertDialog.setTitle("GPS is settings");

    // Setting Dialog Message
    alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

    // On pressing Settings button
    alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Opens the system location-source settings through mContext.
        mContext.startActivity(intent);
      }
    });

    // on pressing cancel button
    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Cancel only dismisses the dialog; nothing is re-checked afterwards.
        dialog.cancel();
      }
    });

    // Showing Alert Message
    alertDialog.show();
  }

  @Override
  public void onLocationChanged(Location location) {

    try {

      if(ConstantsBido.APPLICATION_DEBUG)
        Log.v("Location Tracker before", "On Location Change");

      if(ConstantsBido.APPLICATION_DEBUG) {

        // Logs the previous coordinates, since the fields are not yet updated here.
        Log.v(TAG, "Location Changed" + longitude + " " + latitude);
      }

      if (location != null) {
        if(ConstantsBido.APPLICATION_DEBUG)
          Log.v("Location Tracker", "On Location Change");
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        // Keeping the new fix lets getLatitude and getLongitude return it, and getLocation skips
        // re-registering while it is held.
        this.location = location;

        Calendar calenderEnd = Calendar.getInstance();
        calenderEnd.setTimeInMillis(System.currentTimeMillis());
        long endTime = calenderEnd.getTimeInMillis();

        // Connectivity, user id and online status are read before the gate because both branches
        // need them.
        final Context globalContext = BIDOAPP.getContext();
        ConnectionDetector conn = new ConnectionDetector(globalContext);
        boolean isConnected = conn.isConnectingToInternet();
        final String usrUnqServerId = BidoSettings.getUserUniqueServerId();
        final String userOnlineStatus = ConstantsBido.isNamedProcessRunning(this.mContext);
        Log.v(TAG, "UsrUnqId: "+usrUnqServerId);


        // Example: with startTime 1,010,000, a callback at 1,005,000 only posts the last-time
        // update; one at 1,012,000 stores the coordinates and moves the gate to 1,022,000.
        if(endTime > startTime) {
          // Coordinates are stored as text whenever the gate passes, whatever the distance.
          BidoSettings.setUserLongitude(String.valueOf(longitude));
          BidoSettings.setUserLatitude(String.valueOf(latitude));

          if(ConstantsBido.APPLICATION_DEBUG) {

            Log.v(TAG, "Location Changed" + longitude + " " + latitude);
          }
          final float[] results = new float[3];

          final double longitude_end = longitude;
          final double latitude_end = latitude;

          // distanceBetween writes the distance in metres to results[0] and the bearings to the
          // later slots.
          Location.distanceBetween(latitude_start, longitude_start,
                  latitude_end, longitude_end, results);
          if(results.length > 0){
            float distance = results[0];
            if(ConstantsBido.APPLICATION_DEBUG)
              Log.d("LocationTrackerService Distance onLocationChange: ", String.valueOf(distance));
            // Moves are measured from the reference point, not from the previous callback. Four 3
            // m steps stay under the limit until the fourth, at 12 m, posts an update and resets
            // the reference.
            if(distance > MIN_DISTANCE_CHANGE_FOR_UPDATES) {
              try{
                BidoSettings.setUserLongitude(String.valueOf(longitude));
                BidoSettings.setUserLatitude(String.valueOf(latitude));

                final String UPDATE_LOC_URL = "https://api.example/webservices2/updatelocation.php";

                // Posting needs a non-empty user id and connectivity; when either is missing, the
                // reference point is still advanced below, so that move is not sent later.
                if(usrUnqServerId != null && usrUnqServerId.length()>0 && isConnected) {

                  new AsyncTaskLocationUpdate(globalContext).execute(UPDATE_LOC_URL, usrUnqServerId);
                }
              }catch(Exception e){
                if(ConstantsBido.APPLICATION_DEBUG)
                  Log.e("LocationTrackerServiceUpdation on server on location change: ", e.toString());
              }
              // The reference advances only in this branch, so small moves add up until they
              // exceed 10 m.
              longitude_start = longitude_end;
              latitude_start = latitude_end;
            }else{
              //Update Time if location does not change

              final String UPDATE_LASTTIME_URL = "https://api.example/webservices2/updatelasttime.php";
              Log.v(TAG, "Time update via last time update");
              if(usrUnqServerId != null && usrUnqServerId.length()>0 && isConnected) {

                // The online-status value from isNamedProcessRunning is sent along with the id.
                new AsyncTaskUpdateLastTime().execute(UPDATE_LASTTIME_URL, usrUnqServerId, userOnlineStatus);
              }
            }
          }


          // The next gate is 10 s after this callback, not after the previous startTime.
          if(calendarStart != null){
            calendarStart.setTimeInMillis(endTime);
            calendarStart.add(Calendar.SECOND, MIN_SECOND_BW_NEXT_UPDATE);
            startTime = calendarStart.getTimeInMillis();
          }
        }else{
          // Before the gate, the fix is kept in this.location and the fields but is not written to
          // BidoSettings.
          final String UPDATE_LASTTIME_URL = "https://api.example/webservices2/updatelasttime.php";
          Log.v(TAG, "Time update via last time update");

          if(usrUnqServerId != null && usrUnqServerId.length()>0 && isConnected) {

            new AsyncTaskUpdateLastTime().execute(UPDATE_LASTTIME_URL, usrUnqServerId, userOnlineStatus);
          }

        }
      }
    }catch(Exception e){
      // Any failure in this callback is logged only in debug builds and otherwise ignored.
      if(ConstantsBido.APPLICATION_DEBUG)
        Log.e("OnLocationChange: ",e.toString());
    }

  }

  /**
   * Provider changes are ignored, so isGPSEnabled and canGetLocation keep the values from the last
   * getLocation call.
   */
  @Override
  public void onProviderDisabled(String provider) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }
}

/*
 * Runs as a started Android service that tracks movement through the fused location provider. It
 * adds each accepted step to the currenttripdistance setting through DbTools. onStartCommand
 * builds a high-accuracy request and a GoogleApiClient once and connects the client. onConnected
 * then subscribes this service, and each fix passed to onLocationChanged is filtered before the
 * distance from the previous accepted fix is added. The client, the request and the first instance
 * are static, so the static stopReceivingLocationUpdates can unsubscribe and disconnect, then
 * clear them so the next start builds new ones.
 */
package hr.solmefen.lokovoznja;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationGooglePlayApiService extends Service implements
                                                          GoogleApiClient.ConnectionCallbacks,
                                                          GoogleApiClient.OnConnectionFailedListener,
                                                          LocationListener {

    /**
     * Set only on the first start and never cleared here. stopReceivingLocationUpdates therefore
     * always removes the first instance as the listener.
     */
    private static LocationGooglePlayApiService locationGooglePlayApiServiceInstance;

    /**
     * The client and request are null together when no client exists. onStartCommand builds both
     * only in that state, and stopReceivingLocationUpdates clears both.
     */
    private static GoogleApiClient mLocationClient;
    private static LocationRequest mLocationRequest;


    /**
     * The point that the next distance step is measured from. Only accepted fixes replace it, and
     * each start command resets it to null.
     */
    private Location mLastLocation;
    LocationUtils mLocationUtils;

    DbTools dbTools = new DbTools(this);

    private final static int
            CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /*
     * Called when the client is connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Fixes arrive about every 10 seconds, and never more often than once per second.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mLocationClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {

        // Speed is in metres per second and accuracy in metres. A fix below 2.5 m/s (9 km/h), or
        // with an uncertainty of 100 m or more, adds nothing and leaves mLastLocation as it was.
        // The next accepted fix is then measured from the older accepted one.
        float speed = location.getSpeed();

        float horizontalAccuracy = location.getAccuracy();

        // Count distance only while moving and with a reasonably accurate fix
        if((speed > 2.5) && (horizontalAccuracy < 100))
        {
            float distanceDelta = mLocationUtils.calculateLocationDistance(mLastLocation, location);

            dbTools.AddDistanceToCurrentTripDistance(distanceDelta);

            mLastLocation = location;
        }
    }

@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Tells the user, with a notification that offers the fix, that no distance is tracked.
        if (connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, connectionResult);
        } else {
            GoogleApiAvailability.getInstance().showErrorNotification(this, connectionResult.getErrorCode());
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so callers cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(locationGooglePlayApiServiceInstance == null) {
            locationGooglePlayApiServiceInstance = this;
        }

        mLocationUtils = new LocationUtils();
        // Each start command forgets the previous fix, so the first accepted fix after it is
        // measured against a null previous location.
        mLastLocation = null;

        // Repeated start commands reuse the existing client, so one subscription stays active
        // until stopReceivingLocationUpdates clears the statics.
        if (mLocationClient == null && mLocationRequest == null) {

            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000) //10 seconds
                    .setFastestInterval(1000); //1 sec


            mLocationClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();


            mLocationClient.connect();
        }



        // START_STICKY asks the system to restart the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    public static void stopReceivingLocationUpdates()
    {
        try {
            // Any exception from removing the updates is swallowed, so the disconnect and the
            // reset below still run.
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, locationGooglePlayApiServiceInstance);
        }
        catch (Exception e)
        {
        }

        if(mLocationClient != null) {
            mLocationClient.disconnect();
        }

        mLocationRequest = null;
        mLocationClient = null;
    }

}

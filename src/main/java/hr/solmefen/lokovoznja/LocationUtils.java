package hr.solmefen.lokovoznja;

import android.location.Location;

public class LocationUtils {

    /**
     * Distance in metres between two fixes; 0 when there is no previous fix yet.
     */
    public float calculateLocationDistance(Location fromLocation, Location toLocation) {
        if (fromLocation == null) {
            return 0;
        }
        return fromLocation.distanceTo(toLocation);
    }
}

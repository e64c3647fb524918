/*
 * Builds one line of text that describes the device. It takes android.os.Build fields and the
 * JVM's os.name and os.version properties and writes them as NAME=value pairs separated by
 * semicolons.
 */
package hr.solmefen.lokovoznja;

import android.os.Build;

public class DeviceUtils {


    /**
     * Returns the pair string, or an empty string if reading any value throws. A null value prints
     * as "null" through string concatenation.
     */
    public static String GetDeviceDataAsString()
    {
        String deviceData = "";

        try
        {
            String SERIAL= Build.SERIAL;
            String OSNAME = System.getProperty("os.name");
            String OSVERSION = System.getProperty("os.version");
            String RELEASE  = Build.VERSION.RELEASE;
            String DEVICE = Build.DEVICE;
            String MODEL = Build.MODEL;
            String PRODUCT = Build.PRODUCT;
            String BRAND = Build.BRAND;
            String DISPLAY = Build.DISPLAY;
            // UNKNOWN is a fixed literal added as the last pair, so every built string ends with
            // UNKNOWN=unknown and has no trailing semicolon.
            String UNKNOWN = "unknown";
            String HARDWARE = Build.HARDWARE;
            String ID = Build.ID;
            String MANUFACTURER = Build.MANUFACTURER;
            String USER = Build.USER;
            String HOST = Build.HOST;

            deviceData = "SERIAL=" + SERIAL + ";" +
                    "OSNAME=" + OSNAME + ";" +
                    "OSVERSION=" + OSVERSION + ";" +
                    "RELEASE=" + RELEASE + ";" +
                    "DEVICE=" + DEVICE + ";" +
                    "MODEL=" + MODEL + ";" +
                    "PRODUCT=" + PRODUCT + ";" +
                    "BRAND=" + BRAND + ";" +
                    "DISPLAY=" + DISPLAY + ";" +
                    "HARDWARE=" + HARDWARE + ";" +
                    "ID=" + ID + ";" +
                    "MANUFACTURER=" + MANUFACTURER + ";" +
                    "USER=" + USER + ";" +
                    "HOST=" + HOST + ";" +
                    "UNKNOWN=" + UNKNOWN;
        }
        catch(Exception e)
        {
        }

        return deviceData;
    }



}

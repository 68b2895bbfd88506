/*
 * Stand-in for the USB receipt printer's SDK: discovery finds the one stand-in USB printer.
 */
package com.epson.epos2.discovery;

import android.content.Context;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

public class Discovery {
    private static final String TAG = "Discovery";

    public static void start(Context context, FilterOption filter, DiscoveryListener discoveryListener) throws Epos2Exception {
        Log.d(TAG, "Looking for device type " + filter.deviceType + " on port type " + filter.portType);
        discoveryListener.onDiscovery(new DeviceInfo("USB:/dev/bus/usb/001/002", "Receipt printer (stand-in)"));
    }

    public static void stop() throws Epos2Exception {
        Log.d(TAG, "Discovery stopped");
    }
}

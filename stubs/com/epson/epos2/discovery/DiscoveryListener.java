/*
 * Stand-in for the USB receipt printer's SDK: told of each printer that discovery finds.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}

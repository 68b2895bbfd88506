/*
 * Stand-in for the USB receipt printer's SDK: what discovery looks for.
 */
package com.epson.epos2.discovery;

public class FilterOption {
    int deviceType;
    int portType;
    int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}

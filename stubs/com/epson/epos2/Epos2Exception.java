/*
 * Stand-in for the USB receipt printer's SDK (a device that can't be had here): its error.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {
    private final int errorStatus;

    public Epos2Exception(int errorStatus, String message) {
        super(message);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}

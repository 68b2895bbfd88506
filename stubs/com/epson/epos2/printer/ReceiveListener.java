/*
 * Stand-in for the USB receipt printer's SDK: told the printer's status once sent data is done.
 */
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}

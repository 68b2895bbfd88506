/*
 * Stand-in for the USB receipt printer's SDK: the printer's status, as Printer.getStatus reads it.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    int online;
    int connection;
    int coverOpen;
    int paper;
    /**
     * This stub fixes these three values; the SDK reports them from the printer.
     */
    int paperFeed = Printer.FALSE;
    int panelSwitch = Printer.FALSE;
    int errorStatus = Printer.NO_ERR;

    public int getOnline() {
        return online;
    }

    public int getConnection() {
        return connection;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}

/*
 * Stand-in for the USB receipt printer's SDK (a device that can't be had here). The printer's
 * physical state lies in plain static fields, starting as a ready printer with paper; the device
 * takes one connection at a time; what it prints goes to the log, and sent data is answered
 * through the receive listener.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static final String TAG = "Printer";

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -100;

    public static final int PAPER_OK = 10;
    public static final int PAPER_NEAR_END = 11;
    public static final int PAPER_EMPTY = 12;

    public static final int NO_ERR = 20;
    public static final int MECHANICAL_ERR = 21;
    public static final int AUTOCUTTER_ERR = 22;
    public static final int UNRECOVER_ERR = 23;
    public static final int AUTORECOVER_ERR = 24;

    private static final int ERR_CONNECT = 30;
    private static final int ERR_IN_USE = 31;

    public static boolean online = true;
    public static boolean coverOpen = false;
    public static int paper = PAPER_OK;
    /** The Printer that holds the device's one connection, or null. */
    private static volatile Printer holder = null;

    private final List<String> commandBuffer = new ArrayList<>();
    private ReceiveListener receiveListener;
    private String connectedTarget = null;

    public Printer(int series, int model, Context context) {
        Log.d(TAG, "Printer series " + series + ", model " + model);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        receiveListener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (holder != null && holder != this) {
            throw new Epos2Exception(ERR_IN_USE, "device in use");
        }
        holder = this;
        connectedTarget = target;
        Log.d(TAG, "Connected to " + target);
    }

    public void disconnect() throws Epos2Exception {
        if (holder == this) {
            holder = null;
        }
        connectedTarget = null;
    }

    public PrinterStatusInfo getStatus() {
        PrinterStatusInfo status = new PrinterStatusInfo();
        status.online = online ? TRUE : FALSE;
        status.connection = connectedTarget != null ? TRUE : FALSE;
        status.coverOpen = coverOpen ? TRUE : FALSE;
        status.paper = paper;
        return status;
    }

    public void addImage(Bitmap image, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) throws Epos2Exception {
        commandBuffer.add("image " + width + "x" + height + " from (" + x + "," + y + ")");
    }

    public void addCut(int type) throws Epos2Exception {
        commandBuffer.add("cut");
    }

    public void clearCommandBuffer() throws Epos2Exception {
        commandBuffer.clear();
    }

    public void beginTransaction() throws Epos2Exception {
        Log.d(TAG, "Transaction begun");
    }

    public void endTransaction() throws Epos2Exception {
        Log.d(TAG, "Transaction ended");
    }

    /** Prints the buffered commands, then answers with the status through the receive listener. */
    public void sendData(int timeout) throws Epos2Exception {
        if (connectedTarget == null) {
            throw new Epos2Exception(ERR_CONNECT, "not connected");
        }
        for (String command : commandBuffer) {
            Log.i(TAG, "Printing " + command);
        }
        commandBuffer.clear();
        if (receiveListener != null) {
            receiveListener.onPtrReceive(this, 0, getStatus(), null);
        }
    }
}

/*
 * Prints ticket images on a USB-attached Epson receipt printer through the ePOS2 SDK and reports
 * each outcome as a status string. A lazily created singleton starts discovery once and keeps the
 * most recently reported printer target. Print downloads the ticket as a bitmap, connects, checks
 * the status, queues the image and a cut, and sends them; the SDK later calls onPtrReceive, which
 * records the result and disconnects. latestResult passes the outcome between the two: Print
 * resets it to null, an early failure fills it at once, and otherwise the callback fills it, so
 * callers poll getLatestResult until it is non-null.
 */
package com.syvolio.oxygenqueue.application.printserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syvolio.oxygenqueue.application.QueueApplication;
import com.syvolio.oxygenqueue.application.settings.SettingsManager;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TicketPrinter implements ReceiveListener {

    public static final String STATUS_UNKNOWN_ERROR = "Unknown Error";
    public static final String STATUS_PRINTER_ERROR = "Printer Error";
    public static final String STATUS_TICKET_DOWNLOAD_FAILED = "Server-side ticket creation failed.";

    public static final String STATUS_PAPER_GONE = "ERROR:NOPAPER";
    public static final String STATUS_PAPER_LOW = "WARNING:LOWPAPER";

    public static final String STATUS_OK = "OK";

    private static final String TAG = "TicketPrinter";
    private static TicketPrinter instance = null;

    private Printer printer;
    private SettingsManager settings = SettingsManager.getInstance();
    private String printerAddress = null;
    private String latestResult;

    /**
     * Discovery starts only when the instance is first created, and printerAddress is filled
     * asynchronously, so a Print right after creation can still find no printer and report a
     * printer error. Dispose does not clear the instance, so a later call returns it without
     * restarting discovery.
     */
    public static TicketPrinter getInstance(){
        if(instance == null){
            Log.d(TAG, "Creating new ticket printer.");
            instance = new TicketPrinter();
            instance.FindPrinter();
        }

        return instance;
    }

    /*
    * Creates a print job from the given pdf url. The process is asynchronous, this method only
    * sets an error code if printing has not been initiated. The printing result is stored in
    * latestResult.
    * */
    public void Print(String pdfurl) {
        // Null marks the job as pending; every failure path below sets a status before returning,
        // and a sent job gets its status from onPtrReceive.
        latestResult = null;
        Log.d(TAG, "Printing " + pdfurl);

        if(printerAddress == null) {
            Log.e(TAG, "No printer found!");
            latestResult = STATUS_PRINTER_ERROR;
            return;
        }

        Bitmap bitmap = getBitmapFromServer(pdfurl);
        if(bitmap == null){
            latestResult = STATUS_TICKET_DOWNLOAD_FAILED;
            return;
        }

        if (!initPrinter()) {
            latestResult = STATUS_PRINTER_ERROR;
            return;
        }

        String result = createPrinterStatus(printer.getStatus());
        // Only the OK and low-paper statuses let printing go on; any other status is reported and
        // the connection is released.
        if(result != STATUS_OK && result != STATUS_PAPER_LOW){
            Log.e(TAG, "Error before printing: " + result);
            latestResult = result;
            disconnectPrinter();
            return;
        }

        // The connection is already open here, so a failed page build must disconnect before
        // returning.
        if (!createPrinterPage(bitmap)) {
            latestResult = STATUS_PRINTER_ERROR;
            disconnectPrinter();
            return;
        }

        try {

            // The transaction stays open after this method returns, and a successful send leaves
            // the printer connected until the callback runs.
            printer.beginTransaction();
            printer.sendData(Printer.PARAM_DEFAULT);

        // transaction will be ended in onPtrReceive (callback)

        } catch (Epos2Exception e) {
            Log.e(TAG, "Error while printing: ERROR_STATUS: " + e.getErrorStatus());
            latestResult = STATUS_PRINTER_ERROR;
            disconnectPrinter();
        }
    }

    // Releases the printer after a failed print, so the next print can connect; a sent print is
    // released in onPtrReceive.
    private void disconnectPrinter() {
        try {
            printer.disconnect();
            printer.clearCommandBuffer();
            printer.setReceiveEventListener(null);
        } catch (Epos2Exception e) {
            Log.e(TAG, "Error while disconnecting printer: " + e.getMessage());
        }
    }

    public String getLatestResult(){
        return latestResult;
    }

    /**
     * Only stops discovery; a connected printer is not touched here.
     */
    public void Dispose() {
        try {
            Discovery.stop();
        } catch (Epos2Exception e) {
            Log.e(TAG, "Error while stopping discovery: " + e.getMessage());
        }
    }

    private Bitmap getBitmapFromServer(String pdfurl) {

        Bitmap bmp = null;
        // The request always gets png=true appended after an ampersand, so pdfurl must already
        // carry a query part for this to form a valid parameter.
        pdfurl = String.format("%s&png=true", pdfurl);
        HttpURLConnection connection = null;

        try {
            URL url = new URL(pdfurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null when the body is not a decodable image, so the
                // caller's null check covers bad content as well as I/O failures.
                bmp = BitmapFactory.decodeStream(input);
            }

        } catch (IOException e) {
            Log.e(TAG, String.format("Error downloading %s: %s", pdfurl, e.getMessage()));
            return null;
        } finally {
            // Runs on both success and failure, releasing the connection after the stream has been
            // closed.
            if (connection != null)
                connection.disconnect();
        }

        return bmp;
    }

    // looks for attached epson USB receipt printers
    private void FindPrinter() {

        FilterOption opt = new FilterOption();
        opt.setDeviceType(1);   // printer
        opt.setPortType(3);     // USB
        opt.setEpsonFilter(0);  // filter by name

        try {

            // Discovery keeps reporting until Dispose stops it, and each report overwrites
            // printerAddress, so the device reported last is the one used.
            Discovery.start(QueueApplication.getAppContext(), opt, new DiscoveryListener() {

                @Override
                public void onDiscovery(final DeviceInfo deviceInfo) {
                    // Store the address of the device that was found. Found printer is used for
                    // printing. However when multiple devices are found, any will be used.
                    printerAddress = deviceInfo.getTarget();
                    Log.d(TAG, String.format("Found %s on %s", deviceInfo.getDeviceName(), printerAddress));
                }
            });

        } catch (Epos2Exception e) {
            Log.e(TAG, "Error while discovering printers: " + e.getMessage());
        }
    }

    private boolean initPrinter() {

        try {

            Log.d(TAG, "Initializing printer...");
            // A fresh Printer is built for every print; registering this object before connecting
            // routes the send result to onPtrReceive.
            printer = new Printer(6, 0, QueueApplication.getAppContext());  // printer series, ANK model
            printer.setReceiveEventListener(this);
            printer.connect(printerAddress, Printer.PARAM_DEFAULT);

        } catch (Epos2Exception e) {
            Log.e(TAG, "Error while initializing printer: " + e.getMessage());
            return false;
        }

        return true;
    }

    private boolean createPrinterPage(Bitmap imageBmp) {

        if (printer == null)
            return false;

        try {

            // The image is cropped by 24 pixels on the left. For a 576-pixel-wide bitmap, columns
            // 24 to 575 are printed, a region 552 pixels wide.
            final int bitmapPaddingX = 24;

            printer.addImage(
                    imageBmp,   // bitmap to print
                    bitmapPaddingX, // x pos start
                    0,  // y pos start
                    imageBmp.getWidth() - bitmapPaddingX,  // width to print
                    imageBmp.getHeight(),   // height to print
                    1,    // color
                    0,    // mode
                    1,    // halftone
                    Printer.PARAM_DEFAULT,   // brightness
                    2     // compress
            );

            printer.addCut(1);  // cut with feed

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error while creating print data: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks run in order and the first match wins, so paper-empty outranks the mechanical and
     * recover errors, and near-end paper is reported only when no error applies; a low-paper
     * printer with its cover open yields Printer Error.
     */
    private String createPrinterStatus(PrinterStatusInfo status) {

        if (status.getOnline() == Printer.FALSE) {
            return STATUS_PRINTER_ERROR;
        }
        else if(status.getConnection() == Printer.FALSE) {
            return STATUS_PRINTER_ERROR;
        }
        else if(status.getCoverOpen() == Printer.TRUE) {
            return STATUS_PRINTER_ERROR;
        }
        else if (status.getPaper() == Printer.PAPER_EMPTY) {
            return STATUS_PAPER_GONE;
        }
        else if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.TRUE || status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            return STATUS_PRINTER_ERROR;
        }
        else if(status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            return STATUS_PRINTER_ERROR;
        }
        else if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            return STATUS_PRINTER_ERROR;
        }
        else if (status.getPaper() == Printer.PAPER_NEAR_END) {
            return STATUS_PAPER_LOW;
        }

        return STATUS_OK;
    }

    @Override
    public void onPtrReceive(final Printer printerObj, int code, PrinterStatusInfo status, String s) {

        // Set before cleanup so a poller sees the result as soon as the job finishes; the result
        // comes from the status object alone, and the code argument is not consulted.
        latestResult = createPrinterStatus(status);
        Log.d(TAG, "Callback from printer, received result: " + latestResult);

        try {

            printerObj.endTransaction();

            // Disconnect and buffer cleanup run on a separate thread rather than inside this
            // callback, and a failure there is only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        printerObj.disconnect();
                        printerObj.clearCommandBuffer();
                        printerObj.setReceiveEventListener(null);
                    } catch (Epos2Exception e) {
                        Log.e(TAG, "Error in cleanup thread: " + e.getMessage());
                    }
                }
            }).start();

        } catch (Exception e){
            Log.e(TAG, "Error in callback cleanup: " + e.getMessage());
        }

    }
}

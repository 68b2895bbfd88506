/*
 * Serves an HTTP endpoint that turns a request into a ticket print and answers with a JSON status.
 * serve decodes the ticket URL and hands it to the shared TicketPrinter. It then blocks while
 * polling the latest result, so each print request holds its connection until the printer answers
 * or the wait runs out. Every response is a one-key JSON object carrying either message or error.
 */
package com.syvolio.oxygenqueue.application.printserver;

import android.util.Base64;
import android.util.Log;

import com.syvolio.oxygenqueue.application.settings.SettingsManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServer extends NanoHTTPD {

    private static final String TAG = "WebServer";
    private SettingsManager settings = SettingsManager.getInstance();
    private TicketPrinter ticketPrinter = TicketPrinter.getInstance();

    public WebServer(int port){
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {

        // Any path that contains /print is accepted, for example /api/print.
        if(!session.getUri().contains("/print")){
            return sendResponse("error", "unknown method");
        }

        Map<String, String> parms = session.getParms();
        if (!parms.containsKey("pdfurl")) {
            return sendResponse("ticket data missing");
        }

        String ticketUrl = new String(Base64.decode(parms.get("pdfurl"), Base64.DEFAULT));
        String  result = null;
        ticketPrinter.Print(ticketUrl);
        // Polls every 500 ms: 21 reads with 20 sleeps between them, so a job still pending after
        // about 10 seconds is reported as Printer Error.
        Integer counter = 0;

        // wait for print operation to finish (printing is asynchronous)
        while(result == null){

            result = ticketPrinter.getLatestResult();
            counter++;

            if(counter > 20){ // max 20 times, after ~10 sec. abort
                Log.e(TAG, "Aborting print request after timeout!");
                result = TicketPrinter.STATUS_PRINTER_ERROR;
                break;
            }

            try{
                Thread.sleep(500);
            }catch (InterruptedException e)  {
                // An interrupt is only logged, and polling continues.
                Log.e("TAG", "Error while polling for printer result: " + e.getMessage());
            }
        }

        return sendResponse(result);
    }

    public void Dispose(){
        ticketPrinter.Dispose();
    }

    private Response sendResponse(String key, String value){

        JSONObject obj = new JSONObject();

        try{
            obj.put(key, value);
        }catch (JSONException e){
            Log.e(TAG, "JSON error: " + e.getMessage());
        }

        // newFixedLengthResponse gives every reply status 200, errors included, so callers tell
        // outcomes apart by the JSON key.
        Response r = newFixedLengthResponse(obj.toString());
        r.addHeader("Access-Control-Allow-Methods", "GET");
        r.addHeader("Access-Control-Allow-Origin", "*");
        return r;
    }

    private Response sendResponse(String message){

        // OK and low paper count as success under message; any other status, including the
        // missing-data text, goes under error.
        switch (message){
            case TicketPrinter.STATUS_OK:
            case TicketPrinter.STATUS_PAPER_LOW:
                return sendResponse("message", message);
            default:
                return sendResponse("error", message);
        }
    }
}

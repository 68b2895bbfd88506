/*
 * Runs the HTTP print server inside an Android service. The first start command posts a task that
 * builds a WebServer on port 9042 and starts it, and destroying the service stops and disposes
 * that server. Building the WebServer also gets the shared TicketPrinter, so printer discovery
 * begins at that point. isRunning turns repeated start commands into no-ops.
 */
package com.syvolio.oxygenqueue.application.printserver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/*
* Service that starts a server socket listening for incoming print requests.
* The socket is stopped when the service is stopped. Only a single instance can run.
*
* */
public class PrintServerService extends Service {

    private static final String TAG = "PrintServerService";

    private WebServer ws;
    private boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!isRunning){
            Log.d(TAG, "Starting PrintServerService...");
            isRunning = true;
            // Posting defers construction to the Handler's thread until after this call returns,
            // so ws stays null until the task runs.
            handler.post(runnable);
            return START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stopping print server listening socket...");
        if(ws != null){
            ws.stop();
            ws.Dispose();
        }
        // Removes the task if it has not run yet, so a service destroyed right after starting
        // never opens the socket.
        handler.removeCallbacks(runnable);
        isRunning = false;
        super.onDestroy();
    }

    // not used
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        public void run() {
            ws = new WebServer(9042);
            try {
                Log.d(TAG, "Starting print server listening socket...");
                ws.start();
            }
            catch(IOException ioe) {
                Log.e(TAG, ioe.getMessage());
            }
        }
    };
}

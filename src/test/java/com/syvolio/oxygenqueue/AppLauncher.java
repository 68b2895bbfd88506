/*
 * Runs the whole app for a set number of seconds on Robolectric's paused main looper, moving the
 * looper clock forward by the wall time that passed so the app's timers fire at real pace. run
 * stores the server address and opens the launch activity. It then polls every 50 ms: it idles the
 * looper, starts the services the app asked for, switches to an activity the app started, and
 * prints the screen whenever its name or status text changes. At the end every service built is
 * destroyed.
 */
package com.syvolio.oxygenqueue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syvolio.oxygenqueue.application.QueueApplication;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: runs the app in its host, Robolectric, in real time. Surefire's default
 * patterns leave it out; run it with
 *     mvn -q test -Dtest=AppLauncher -Dserver=127.0.0.1:8080 -Dseconds=60
 * It does the host's part: it starts the services the app asks for, one instance per class,
 * follows each activity the app starts, and prints each screen change.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name in the order of first start; a repeated start of the same class reaches
     * the instance already built.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private ActivityController<? extends Activity> current;
    private String lastScreen = "";
    /**
     * One counter for all services, so each startCommand gets a new id, the first being 1.
     */
    private int startId = 0;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Password is null, so only the address is stored; without -Dserver the address is stored
        // as null as well.
        SharedSteps.storeSettings(app, System.getProperty("server"), null);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Long.getLong falls back to 60 when -Dseconds is missing or not a number; -Dseconds=5
        // puts the end 5000 ms ahead.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60);
        long last = System.currentTimeMillis();
        // Also stops early once the shown activity is finishing, for example after the app exits.
        while (System.currentTimeMillis() < end && !current.get().isFinishing()) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // Advances the looper clock by exactly the wall time measured, such as 52 ms, so
            // delayed work runs no sooner than it would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            startServices();
            // Only one started activity is taken per pass; any further one waits for the next
            // pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // The old activity is only paused, never stopped or destroyed, before the next one
                // is set up.
                current.pause();
                open(next);
            }
            printScreen();
        }
        services.values().forEach(ServiceController::destroy);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        // Needs an intent with an explicit component; a null component here throws.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // A shown window gains focus, as on a device.
        current = Robolectric.buildActivity(activity, intent).setup().windowFocusChanged(true);
    }

    @SuppressWarnings("unchecked")
    private void startServices() throws ClassNotFoundException {
        Intent intent;
        // Drains every service start queued since the last pass.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Each start, the first included, delivers its intent again with flags 0 and the next
            // start id.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void printScreen() {
        // Null when the current screen has no status text view; then only the class name is
        // printed.
        TextView status = current.get().findViewById(R.id.statusTextView);
        String screen = current.get().getClass().getSimpleName() + (status != null ? ": " + status.getText() : "");
        if (!screen.equals(lastScreen)) {
            System.out.println("=== SCREEN " + screen);
            lastScreen = screen;
        }
    }
}

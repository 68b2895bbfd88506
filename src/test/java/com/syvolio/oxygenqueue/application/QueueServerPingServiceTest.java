/*
 * Drives the ping service against a local NanoHTTPD whose /ping answer the test swaps between
 * pings, recording each state the state manager passes to its observers. The manager's init makes
 * the start request, the test builds the service from it, and each next ping is triggered by
 * advancing the main looper ten seconds. The expected sequence is up, down on JSON without pong,
 * up again, and down once the server is stopped.
 */
package com.syvolio.oxygenqueue.application;

import static com.syvolio.oxygenqueue.SharedSteps.idleUntil;
import static com.syvolio.oxygenqueue.SharedSteps.storeSettings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvolio.oxygenqueue.application.serverstate.QueueServerPingService;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager;
import com.syvolio.oxygenqueue.application.serverstate.QueueServerStateManager.ServerState;

import fi.iki.elonen.NanoHTTPD;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class QueueServerPingServiceTest {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by observer callbacks; the test polls it through idleUntil.
     */
    private final List<Object> reported = new ArrayList<>();
    private final Observer observer = (observable, state) -> reported.add(state);
    /**
     * volatile because the NanoHTTPD thread reads it while the test thread changes it.
     */
    private volatile String answer = "{\"pong\": 1702000000}";
    private final NanoHTTPD queueServer = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            if (!session.getUri().equals("/ping")) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer);
        }
    };
    private ServiceController<QueueServerPingService> service;

    @After
    public void tearDown() {
        // The state manager is a singleton shared across tests, so the observer is removed before
        // it can record states of later tests.
        QueueServerStateManager.getInstance().deleteObserver(observer);
        service.destroy();
        queueServer.stop();
    }

    @Test
    public void pingAnswersBringServerStateToObservers() throws Exception {
        queueServer.start();
        storeSettings(app, "127.0.0.1:" + queueServer.getListeningPort(), null);
        QueueServerStateManager stateManager = app.queueServerStateManager;
        // Set before the observer is added, so this update is not recorded and the list starts
        // empty.
        stateManager.updateState(ServerState.SERVER_IS_DOWN);
        stateManager.addObserver(observer);

        // The manager asks Android for the service; this does Android's part.
        shadowOf(app).clearStartedServices();
        // The started services were cleared just before, so the next one taken is the request made
        // by init.
        stateManager.init(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QueueServerPingService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(QueueServerPingService.class, started).create().startCommand(0, 1);

        idleUntil(() -> reported.contains(ServerState.SERVER_IS_UP));
        assertEquals(ServerState.SERVER_IS_UP, stateManager.getCurrentState());

        // Any JSON without "pong" counts as down, at the next ping ten seconds later.
        answer = "{\"status\": \"maintenance\"}";
        // Moves the looper clock 10 s to run the next scheduled ping; idleUntil then waits for its
        // HTTP answer from the server thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> reported.contains(ServerState.SERVER_IS_DOWN));

        // So does a server that cannot be reached, after it was up again.
        answer = "{\"pong\": 1702000020}";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Waits on the size rather than on contains, since SERVER_IS_UP is already in the list.
        idleUntil(() -> reported.size() == 3);
        // Stopped only after the third report, so the ping before saw the pong answer and the next
        // one finds no server.
        queueServer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> reported.size() == 4);
        assertEquals(List.of(ServerState.SERVER_IS_UP, ServerState.SERVER_IS_DOWN, ServerState.SERVER_IS_UP,
                ServerState.SERVER_IS_DOWN), reported);
    }
}

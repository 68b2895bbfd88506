/*
 * Runs the print server service against a local NanoHTTPD that serves a blank 300x120 PNG as the
 * ticket, and checks its HTTP answers on port 9042. Setup builds the service from the start
 * request the app made while starting and waits until the port accepts connections; teardown
 * destroys the service and stops the ticket server. Tests pass the ticket URL Base64-encoded in
 * the pdfurl query parameter and check the JSON body, the CORS headers and the Printer log lines,
 * after setting the paper state through the static Printer.paper.
 */
package com.syvolio.oxygenqueue.application;

import static com.syvolio.oxygenqueue.SharedSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.epson.epos2.printer.Printer;
import com.syvolio.oxygenqueue.application.printserver.PrintServerService;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrintServerServiceTest {
    private final QueueApplication app = (QueueApplication) RuntimeEnvironment.getApplication();
    private ServiceController<PrintServerService> service;
    /**
     * Bytes of the PNG made in setup; the ticket server sends them on each successful request.
     */
    private byte[] ticketPng;

    /** Serves the ticket image at /ticket when asked for the PNG, and 404 for anything else. */
    private final NanoHTTPD ticketServer = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            // Only /ticket with png=true succeeds; the paths the tests pass carry only nr, so a
            // successful print means png=true was added before this server was asked.
            if (session.getUri().equals("/ticket") && "true".equals(session.getParms().get("png"))) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(ticketPng), ticketPng.length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such ticket");
        }
    };

    @Before
    public void startServers() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        ticketPng = png.toByteArray();
        ticketServer.start();
        // Reset in every setup because the field is static and the error test leaves it at
        // PAPER_NEAR_END.
        Printer.paper = Printer.PAPER_OK;

        // The app asked for the service as it started; this does Android's part.
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the test builds and starts
        // the service itself with start id 1.
        assertEquals(PrintServerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(PrintServerService.class, started).create().startCommand(0, 1);
        // The server listens on a thread of its own, so the test waits, for ten seconds at most,
        // until the port takes connections.
        idleUntil(PrintServerServiceTest::printServerListens);
    }

    @After
    public void stopServers() {
        service.destroy();
        ticketServer.stop();
    }

    private static boolean printServerListens() {
        // Opening and at once closing a socket only proves the port accepts; no request is sent.
        try (Socket socket = new Socket("127.0.0.1", 9042)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpURLConnection ask(String pathAndQuery) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:9042" + pathAndQuery).openConnection();
    }

    /** Asks the print server for the ticket at this path of the ticket server, as the terminal page does. */
    private HttpURLConnection print(String ticketPath) throws IOException {
        String ticketUrl = "http://127.0.0.1:" + ticketServer.getListeningPort() + ticketPath;
        // NO_WRAP keeps the Base64 on one line; URL-encoding then escapes its '+', '/' and '=' so
        // they survive the query string.
        String pdfurl = Base64.encodeToString(ticketUrl.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return ask("/print?pdfurl=" + URLEncoder.encode(pdfurl, StandardCharsets.UTF_8));
    }

    private static String body(HttpURLConnection connection) throws IOException {
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void printsTheDownloadedTicket() throws IOException {
        // Cleared first so the log checks below see only the lines of this print.
        ShadowLog.clear();
        HttpURLConnection connection = print("/ticket?nr=17");

        assertEquals("{\"message\":\"OK\"}", body(connection));
        assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin"));
        assertEquals("GET", connection.getHeaderField("Access-Control-Allow-Methods"));
        // The ticket image is 300 pixels wide; the expected line prints 276 by 120 from x 24, and
        // 276 plus 24 is 300.
        assertTrue(ShadowLog.getLogsForTag("Printer").stream().anyMatch(log -> log.msg.equals("Printing image 276x120 from (24,0)")));
        assertTrue(ShadowLog.getLogsForTag("Printer").stream().anyMatch(log -> log.msg.equals("Printing cut")));
    }

    @Test
    public void answersEachErrorTheCodeGives() throws IOException {
        // Any path other than /print is an unknown method, /print without pdfurl lacks ticket
        // data, and a ticket URL answering 404 makes the creation fail.
        assertEquals("{\"error\":\"unknown method\"}", body(ask("/status")));
        assertEquals("{\"error\":\"ticket data missing\"}", body(ask("/print")));
        assertEquals("{\"error\":\"Server-side ticket creation failed.\"}", body(print("/missing?nr=17")));

        Printer.paper = Printer.PAPER_EMPTY;
        // Empty paper is an error; paper near its end still prints but answers with a warning as
        // the message.
        assertEquals("{\"error\":\"ERROR:NOPAPER\"}", body(print("/ticket?nr=17")));

        Printer.paper = Printer.PAPER_NEAR_END;
        assertEquals("{\"message\":\"WARNING:LOWPAPER\"}", body(print("/ticket?nr=17")));
    }
}

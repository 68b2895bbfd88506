/*
 * Stand-in for the queue server, which can't be had here. Run it alone with the JDK:
 *     java stubs/queue-server/QueueServer.java 8080
 * It listens on 127.0.0.1 at the given port with only what the app calls:
 *   GET /ping                    {"pong": <this server's clock>}
 *   GET /terminal                a page whose button asks the print server for a ticket
 *   GET /ticket?nr=N&png=true    a PNG that shows the number N
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class QueueServer {
    private static final String TERMINAL_PAGE = """
            <!DOCTYPE html>
            <html><body style="font-family: sans-serif; text-align: center">
            <h1>Queue terminal</h1>
            <button id="take" style="font-size: 2em">Take a ticket</button>
            <p id="result"></p>
            <script>
            let next = 1;
            document.getElementById('take').onclick = function () {
              const ticketUrl = location.origin + '/ticket?nr=' + (next++);
              fetch('http://localhost:9042/print?pdfurl=' + encodeURIComponent(btoa(ticketUrl)))
                .then(function (answer) { return answer.json(); })
                .then(function (json) { result.textContent = json.message || json.error; })
                .catch(function (error) { result.textContent = error; });
            };
            </script>
            </body></html>
            """;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ping", exchange -> send(exchange, 200, "application/json",
                ("{\"pong\": " + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/terminal", exchange -> send(exchange, 200, "text/html; charset=utf-8",
                TERMINAL_PAGE.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ticket", QueueServer::ticket);
        server.start();
        System.out.println("Queue server stand-in listening on http://127.0.0.1:" + port);
    }

    private static void ticket(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Matcher number = Pattern.compile("(?:^|&)nr=(\\d+)(?:&|$)").matcher(query);
        if (!number.find() || !query.matches("(.*&)?png=true(&.*)?")) {
            send(exchange, 404, "text/plain", "no such ticket".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", drawTicket(number.group(1)));
    }

    private static byte[] drawTicket(String number) throws IOException {
        BufferedImage image = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
        graphics.drawString("Your number", 40, 60);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 120));
        graphics.drawString(number, 40, 200);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}

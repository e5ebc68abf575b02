/*
 * Stand-in for the SDK's tracking server, which can't be had here: a local HTTP server on a
 * free port of this machine that answers each request with 200 and keeps the query it received.
 */
package tracking;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TrackingServer {
    private final HttpServer server;
    private final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();

    public TrackingServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
        });
        server.start();
    }

    /** The install tracking URL, as InstallTracker.setTrackingUrl takes it. */
    public String url()
    {
        return "http://localhost:" + server.getAddress().getPort() + "/v3/install?";
    }

    /** The query of the next request received, or null when none comes within the time given. */
    public String takeQuery(long _seconds) throws InterruptedException
    {
        return queries.poll(_seconds, TimeUnit.SECONDS);
    }

    public void stop()
    {
        server.stop(0);
    }
}

package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plain stand-in for the game's push server on 127.0.0.1: it prints each request's method, path and
 * query, keeps them in order, and answers 200. Run alone with: java pushserver.PushServer [port]
 */
public class PushServer
{
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    private final HttpServer server;

    public PushServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange ->
        {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            System.out.println("PushServer received: " + request);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            requests.add(request);
        });
        server.start();
    }

    /**
     * The base URL that the game stores as its push URL.
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        PushServer pushServer = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PushServer listening at " + pushServer.getUrl());
    }
}

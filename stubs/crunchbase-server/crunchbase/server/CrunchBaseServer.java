/*
 * Stand-in for the CrunchBase API server, which cannot be reached here: a small local HTTP server
 * that serves the API's paths ("/", the four list files and /v/1/<type>/<permalink>.js) from a
 * folder of JSON files laid out like those paths, and answers 404 for what the folder does not
 * hold. The loader's URLs name the real host; started with -Dhttp.proxyHost=127.0.0.1 and
 * -Dhttp.proxyPort=<port>, the program sends them here, and the path is taken from the absolute
 * request URI.
 *
 * Usage: java -cp target/yas-1.0-SNAPSHOT.jar crunchbase.server.CrunchBaseServer <port> <folder>
 */
package crunchbase.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CrunchBaseServer
{
    private final HttpServer m_server;
    private final File m_root;

    /**
     * Serves the folder on the loopback port; port 0 takes a free one.
     */
    public CrunchBaseServer(int port, File root) throws IOException
    {
        m_root = root.getCanonicalFile();
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public int getPort()
    {
        return m_server.getAddress().getPort();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        File file = new File(m_root, path).getCanonicalFile();
        byte[] body;
        int status;
        if (path.equals("/"))
        {
            status = 200;
            body = "CrunchBase API stand-in\n".getBytes("UTF-8");
        }
        else if (file.isFile() && file.getPath().startsWith(m_root.getPath() + File.separator))
        {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        }
        else
        {
            status = 404;
            body = ("Not found: " + path + "\n").getBytes("UTF-8");
        }
        System.out.println(status + " " + exchange.getRequestMethod() + " " + path);
        exchange.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        CrunchBaseServer server = new CrunchBaseServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on 127.0.0.1:" + server.getPort());
    }
}

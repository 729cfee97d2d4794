// Stand-in for the PDB file download service and the Pfam family alignment and tree downloads:
// a plain HTTP server of the files in one folder, bound to 127.0.0.1 only.
package org.telnofen.stubs.fileserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the files of a folder over HTTP on 127.0.0.1: a GET of <code>/&lt;name&gt;</code>
 * answers with the file <code>&lt;folder&gt;/&lt;name&gt;</code>, or 404 when there is none.
 * Put structures there as <code>&lt;pdbid&gt;.pdb</code> and families as
 * <code>&lt;PFAMID&gt;.fasta</code> and <code>&lt;PFAMID&gt;.tree</code>, and point the
 * <code>pdb.url</code> and <code>pfam.url</code> system properties at
 * <code>http://127.0.0.1:&lt;port&gt;</code>.
 * <p>
 * Usage: <code>StaticFileServer folder port</code> (port 0 picks a free port); it prints the
 * address it serves and runs until stopped.
 */
public class StaticFileServer {

    /** Starts serving folder on 127.0.0.1:port (0 for a free port) and returns the server. */
    public static HttpServer start(final File folder, int port) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                    boolean inside = file.getPath().startsWith(root.getPath() + File.separator);
                    if (!exchange.getRequestMethod().equals("GET") || !inside || !file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: StaticFileServer folder port");
            System.exit(1);
        }
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort());
    }
}

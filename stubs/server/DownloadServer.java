package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's download server (ispirit-server.example), which can't be had here: a
 * small HTTP file server on 127.0.0.1 that serves the files of a data folder by their path, with
 * Content-Length; a file that it lacks is a 404. The app reaches it as its HTTP proxy.
 */
public class DownloadServer {
	private final HttpServer mServer;
	private final File mRoot;

	/** Serves the folder root on 127.0.0.1 at a free port. */
	public DownloadServer(File root) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::Serve);
		mServer.start();
	}

	public int Port() {
		return mServer.getAddress().getPort();
	}

	/** Points the JVM's HTTP connections at this server, as their proxy. */
	public void UseAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(Port()));
	}

	public void Stop() {
		mServer.stop(0);
	}

	private void Serve(HttpExchange exchange) throws IOException {
		File file = new File(mRoot, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		if (!"HEAD".equals(exchange.getRequestMethod())) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}

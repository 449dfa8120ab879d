/*
 * Stand-in for the app's content server (not the real server): a launcher that hands a folder to
 * Jetty's static-file ResourceHandler on 127.0.0.1. The folder is laid out like the URL paths
 * (/englishpep/...); Range requests are answered with 206 and the rest of the file, or with 416
 * when the range starts at the file's end.
 * Usage: ContentServer FOLDER PORT
 */
package contentserver;

import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.eclipse.jetty.http.content.HttpContent;
import org.eclipse.jetty.http.content.ResourceHttpContentFactory;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

public final class ContentServer {

	private ContentServer() {
	}

	/** Starts serving folder on 127.0.0.1:port (0 picks a free port); returns the running server. */
	public static Server start(Path folder, int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		// Without the handler's cache, each request sees the folder as it is now.
		ResourceHandler handler = new ResourceHandler() {
			@Override
			protected HttpContent.Factory newHttpContentFactory(ByteBufferPool.Sized pool) {
				return new ResourceHttpContentFactory(getBaseResource(), getMimeTypes(), pool);
			}
		};
		handler.setBaseResource(ResourceFactory.of(handler).newResource(folder));
		handler.setDirAllowed(false);
		server.setHandler(handler);
		server.start();
		return server;
	}

	/** The base URL of a server that start() returned, such as http://127.0.0.1:8080. */
	public static String url(Server server) {
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = start(Path.of(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " at " + url(server));
		server.join();
	}
}

/*
 * Stand-in for the app's content server (not the real server): a launcher that hands a folder to
 * Jetty's static-file ResourceHandler on 127.0.0.1. The folder is laid out like the URL paths
 * (/englishpep/...); Range requests are answered with 206 and the rest of the file, which is
 * empty when the range starts at the file's end.
 * Usage: ContentServer FOLDER PORT
 */
package contentserver;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.http.content.HttpContent;
import org.eclipse.jetty.http.content.ResourceHttpContentFactory;
import org.eclipse.jetty.io.ByteBufferPool;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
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
		// The rest of a file that the client already holds whole is empty: 206 with no body.
		server.setHandler(new Handler.Wrapper(handler) {
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception {
				String range = request.getHeaders().get(HttpHeader.RANGE);
				Path file = folder.resolve(request.getHttpURI().getDecodedPath().substring(1));
				if (range != null && Files.isRegularFile(file)
						&& range.trim().equals("bytes=" + Files.size(file) + "-")) {
					response.setStatus(HttpStatus.PARTIAL_CONTENT_206);
					response.getHeaders().put(HttpHeader.CONTENT_LENGTH, 0);
					callback.succeeded();
					return true;
				}
				return super.handle(request, response, callback);
			}
		});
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

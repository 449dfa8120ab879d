/*
 * Shared harness for the Robolectric tests. prepare() installs the Android workarounds, starts a
 * content server on a folder, routes every HTTP request in the JVM to it through a proxy selector,
 * and stores the server address and a new data root in the app's preferences; launch() then starts
 * the manifest's launcher activity. The current server, plain server and proxy live in static
 * fields, so prepare() and stop() must bracket each test, and servePlain() redirects traffic only
 * by replacing the proxy. The other helpers drive the main looper (idle, waitFor), follow started
 * activities (next, openTile) and check that destroying an activity unregisters its call listener.
 */
package com.dormerel.pephelp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.dormerel.pephelp.common.Constants;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as Android would under Robolectric: the host's set-up, the content stand-in, and
 * the start from the launcher activity that the manifest declares.
 */
public final class TestApp {

	/** The folder that the content stand-in serves (laid out like the URL paths). */
	public static Path content;
	/** The data root that the app's start reads from pref rootpath_new. */
	public static File dataRoot;
	/**
	 * Jetty server for the served folder; null after stop().
	 */
	private static Server server;
	/**
	 * JDK HttpServer started by servePlain(); null when not in use.
	 */
	private static HttpServer plain;
	/** Where every HTTP request goes: the stand-in, or the plain server of servePlain. */
	private static Proxy proxy;

	private TestApp() {
	}

	public static SharedPreferences prefs() {
		// The app's preference file, named by Constants.prefFileName and opened in private mode
		// (0); tests seed and read the app's settings through it.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.prefFileName, 0);
	}

	/**
	 * The host's part: lets LocalActivityManager start the embedded tabs on SDK 35 (its SDK-sandbox
	 * check needs a system context that Robolectric lacks), and tells the media player about any
	 * data source (4 s long, prepared at once). Then starts the content stand-in on a new folder,
	 * points the app's server setting at it, and gives the app a new data root. Every HTTP request
	 * goes to the stand-in through the JVM's proxy setting, so the server failover's fixed addresses
	 * are never called.
	 */
	public static void prepare() throws Exception {
		prepare(Files.createTempDirectory("content"));
	}

	/** As prepare(), serving the given folder. */
	public static void prepare(Path folder) throws Exception {
		// Wraps the real flags in a fake, turns the sandbox-context flag off, and swaps the fake
		// into the static field of Flags so later checks read it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		// Stops any server left by an earlier prepare() before the fields are replaced.
		stop();
		content = folder;
		// Port 0 lets the server take any free port; the port actually bound is read back from its
		// first connector.
		server = ContentServer.start(content, 0);
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
				((ServerConnector) server.getConnectors()[0]).getLocalPort()));
		// The selector reads the proxy field on each request, so servePlain() can redirect all
		// traffic later just by reassigning it; connection failures are left to the caller.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		dataRoot = Files.createTempDirectory("data").toFile();
		// commit() writes synchronously, so the launch that follows reads both values.
		prefs().edit().putString("ip_use_new08", ContentServer.url(server))
				.putString(Constants.rootPathKey, dataRoot.getPath()).commit();
	}

	/**
	 * May be called repeatedly: each server is stopped once and its field cleared.
	 */
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (plain != null) {
			plain.stop(0);
			plain = null;
		}
	}

	/**
	 * From now on every request goes to a plain server of the served folder in place of the
	 * stand-in: with ranges false it ignores Range and answers 200 with the whole file and its
	 * length; with ranges true it answers a range with 206 and the rest, chunked, with no length.
	 */
	public static void servePlain(boolean ranges) throws IOException {
		// Port 0 again; the bound address is read back at the end for the proxy.
		plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			// The request path is resolved under the served folder, so /englishpep/x.mp3 maps to
			// content/englishpep/x.mp3.
			File file = new File(content.toFile(), exchange.getRequestURI().getPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (!file.isFile()) {
				// Length -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else if (ranges && range != null) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				// Every non-digit is stripped from the header, so bytes=300000- gives start 300000
				// and the reply carries byte 300000 to the end.
				int start = Integer.parseInt(range.replaceAll("\\D", ""));
				// Length 0 makes HttpServer send the body chunked, so no Content-Length goes out.
				exchange.sendResponseHeaders(206, 0);
				exchange.getResponseBody().write(bytes, start, bytes.length - start);
			} else {
				// Whole-file reply, also used when ranges is false even if a Range header came.
				exchange.sendResponseHeaders(200, file.length());
				exchange.getResponseBody().write(Files.readAllBytes(file.toPath()));
			}
			exchange.close();
		});
		plain.start();
		// Only the proxy changes; the content server keeps running until stop().
		proxy = new Proxy(Proxy.Type.HTTP, plain.getAddress());
	}

	/** Writes a file of the given size under the served folder, at the URL path given. */
	public static File serve(String urlPath, int size) throws Exception {
		File file = new File(content.toFile(), urlPath);
		file.getParentFile().mkdirs();
		// The file holds size zero bytes; missing parent folders are made so nested URL paths
		// work.
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** Starts the launcher activity and waits until the splash is gone. */
	public static HomeGroupActivity launch() throws Exception {
		// Asks the package manager for this package's MAIN/LAUNCHER activity as declared in the
		// manifest and takes the first match.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		// setup() runs create, start, post-create and resume and makes the activity visible; the
		// cast at the end requires the launcher activity to be a HomeGroupActivity.
		Activity activity = Robolectric.buildActivity(
				Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		View splash = activity.findViewById(R.id.base_start_layout);
		// The splash view belongs to the launched activity; waiting until it is no longer VISIBLE
		// lets the start-up work on background threads and the looper finish.
		waitFor(() -> splash.getVisibility() != View.VISIBLE);
		return (HomeGroupActivity) activity;
	}

	/**
	 * The embedded tab's activity. The host's part: Robolectric answers getParent() from its own
	 * field, which LocalActivityManager does not set, so the host is set there.
	 */
	public static Activity tab(HomeGroupActivity home, String id) {
		Activity child = home.getLocalActivityManager().getActivity(id);
		shadowOf(child).setParent(home);
		return child;
	}

	/** Taps the tile at the position in the tab's grid and starts the activity that it opens. */
	public static <T extends Activity> T openTile(HomeGroupActivity home, String tabId, int position,
			Class<T> type) {
		Activity group = tab(home, tabId);
		AdapterView<?> grid = group.findViewById(R.id.group_other_gridview);
		// A fresh tile view from the adapter is clicked, so the tile's own click handler is what
		// starts the next activity, which next() then picks up.
		grid.getAdapter().getView(position, null, grid).performClick();
		return next(group, type);
	}

	/** Runs the main looper forward by the given time. */
	public static void idle(long millis) {
		// Advances the paused main looper's clock and runs everything that falls due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets background threads and the main looper run until the condition holds (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// the looper's clock goes no faster than the real one, so the app's own threads (downloads,
		// the players' progress reports) keep pace with it
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			// Each round sleeps 20 ms of real time and then runs 20 ms of looper time, for up to
			// 1000 rounds.
			Thread.sleep(20);
			idle(20);
		}
		// Checked once more so a condition reached in the last round still passes.
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached in time");
		}
	}

	/** Builds and starts the activity that the given one asked Android to start last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns from Robolectric's record, so each
		// start is consumed once; a null intent or another class fails at once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// The started intent is passed on, so its extras reach the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Closes the activity as Android does (onDestroy); answers whether a call-state listener stays registered. */
	public static boolean destroyLeavesCallListener(Activity activity) {
		// callActivityOnDestroy runs the activity's onDestroy, where a call-state listener would
		// have to be removed.
		new Instrumentation().callActivityOnDestroy(activity);
		// getListenersForFlags is reached by reflection on the TelephonyManager shadow and lists
		// the listeners still registered for LISTEN_CALL_STATE; any entry makes the answer true.
		Iterable<?> left = ReflectionHelpers.callInstanceMethod(shadowOf(activity.getSystemService(TelephonyManager.class)),
				"getListenersForFlags", ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		return left.iterator().hasNext();
	}
}

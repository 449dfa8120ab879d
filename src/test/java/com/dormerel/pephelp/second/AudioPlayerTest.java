/*
 * Checks AudioPlayer and PlayerService through the state that Robolectric's ShadowMediaPlayer
 * reports for their MediaPlayer. Each player left behind by a release, a retry load, a service
 * restart or a destroy must be in State.END. The AudioPlayer is built on the application context
 * with a main-looper Handler that records each message's what in messages, which is how completion
 * is seen. setUp creates the empty files a.mp3 and b.mp3 under TestApp.dataRoot for the loads, and
 * tearDown releases the player again.
 */
package com.dormerel.pephelp.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The shared player and the background player service. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	/**
	 * Every message code the player's handler receives, in order.
	 */
	private final List<Integer> messages = new ArrayList<>();
	private AudioPlayer audio;

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		for (String name : new String[] { "a.mp3", "b.mp3" }) {
			new File(TestApp.dataRoot, name).createNewFile();
		}
		audio = new AudioPlayer(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		audio.release();
		TestApp.stop();
	}

	/** Releasing a loaded player that never played frees it. */
	@Test
	public void releaseFreesPlayerThatIsNotPlaying() {
		audio.loadFile(new File(TestApp.dataRoot, "a.mp3").getPath());
		// The player field is read after loading, so the test holds the instance that release must
		// end.
		MediaPlayer player = audio.player;
		audio.release();
		assertEquals(State.END, shadowOf(player).getState());
	}

	/** A file named without its extension loads by the retry, which frees the first player and still reports the end. */
	@Test
	public void loadRetryReportsCompletion() {
		// Read before loading, so this is the player the constructor made; the name "a" exists on
		// disk only as a.mp3.
		MediaPlayer first = audio.player;
		audio.loadFile(new File(TestApp.dataRoot, "a").getPath());
		assertPlaysToEndAfterFreeing(first);
	}

	/** The same for a switch to such a file. */
	@Test
	public void switchRetryReportsCompletion() {
		audio.loadFile(new File(TestApp.dataRoot, "a.mp3").getPath());
		MediaPlayer first = audio.player;
		// Switches from a.mp3 to "b", which exists on disk only as b.mp3.
		audio.switchFile(new File(TestApp.dataRoot, "b").getPath());
		assertPlaysToEndAfterFreeing(first);
	}

	private void assertPlaysToEndAfterFreeing(MediaPlayer first) {
		assertEquals(State.END, shadowOf(first).getState());
		audio.play();
		// 5000 ms of test time lets playback run out; the test takes message 1001 as the
		// completion report.
		TestApp.idle(5000);
		assertTrue(messages.contains(1001));
	}

	/** Starting the service again frees the player that it had. */
	@Test
	public void serviceRestartFreesPlayer() {
		ServiceController<PlayerService> service = startService();
		// The player made by the first start; a second startCommand on the same service must end
		// it.
		MediaPlayer first = service.get().player;
		service.startCommand(0, 0);
		assertEquals(State.END, shadowOf(first).getState());
	}

	/** Destroying the service frees its player that is not playing. */
	@Test
	public void serviceDestroyFreesPlayer() {
		ServiceController<PlayerService> service = startService();
		MediaPlayer player = service.get().player;
		service.destroy();
		assertEquals(State.END, shadowOf(player).getState());
	}

	private static ServiceController<PlayerService> startService() {
		// The service is created and started once, with a.mp3 as its data source extra.
		return Robolectric.buildService(PlayerService.class,
				new Intent().putExtra(Constants.dataSourceExtra, "a.mp3")).create().startCommand(0, 0);
	}
}

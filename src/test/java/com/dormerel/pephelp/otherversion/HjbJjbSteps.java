/*
 * Shared Robolectric steps drive the book unit lists and players for the HJB (7) and JJB (6)
 * editions, so the Hjb and Jjb tests can reuse one set of flows. openTerm seeds preferences,
 * launches the home screen, opens a term's unit list and also records the server address that
 * awaitServed polls, so it must run first in every test. Each unit is modelled as n equal part
 * files: parts picks the letters, share splits the activity's size table by ceiling division, and
 * serveUnit, placeUnit and local use that share for served and on-disk sizes. The remaining
 * helpers reach into rows, dialogs, toasts and player fields, and the scenario methods build on
 * them.
 */
package com.dormerel.pephelp.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.io.RandomAccessFile;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A user's steps through the hjb (7) and jjb (6) editions, shared by the Hjb and Jjb tests. */
final class HjbJjbSteps {
	static final int HJB = 7;
	static final int JJB = 6;

	/**
	 * Base address read from preferences by openTerm; it stays null until openTerm has run in the
	 * current test.
	 */
	private static String server;

	private HjbJjbSteps() {
	}

	/** Waits until the stand-in serves a unit's files (it remembers a missing file for a second). */
	static void awaitServed(int edition, int term, int unit) throws InterruptedException {
		// Each part's URL is polled until it answers 200; for example term 3, unit 0, part a on
		// hjb is server + "/englishpep/hjb/term3/hjb_unitbook_a0.mp3". An IOException counts as
		// not yet served, so the wait goes on instead of failing.
		String name = edition == HJB ? "hjb" : "jjb";
		for (String p : parts(edition, term)) {
			TestApp.waitFor(() -> {
				try {
					java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server + "/englishpep/"
							+ name + "/term" + term + "/" + name + "_unitbook_" + p + unit + ".mp3").openConnection();
					int code = c.getResponseCode();
					c.disconnect();
					return code == 200;
				} catch (java.io.IOException e) {
					return false;
				}
			});
		}
	}

	/** Starts the app on the edition, opens the book tab and taps the term's tile. */
	static Activity openTerm(int edition, int term) throws Exception {
		// Must be read here because awaitServed builds its URLs from this static field.
		server = TestApp.prefs().getString("ip_use_new08", null);
		// Registers block counts for the external storage directory, so StatFs queries against it
		// return these values instead of empty stats.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Written before launch so the launched app starts on this edition.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, edition).commit();
		HomeGroupActivity home = TestApp.launch();
		// Calls the home screen's click handler directly with the first bottom-bar view.
		home.onClick(home.findViewById(R.id.bottom_bar_layout1));
		// The tile must open the unit activity class that matches the edition, or openTile's class
		// check fails.
		return edition == HJB ? TestApp.openTile(home, "book", term, HjbUnitActivity.class)
				: TestApp.openTile(home, "book", term, JjbUnitActivity.class);
	}

	static ListView units(Activity screen) {
		return (ListView) screen.findViewById(R.id.unit_listview);
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
	 * state at the moment of the call.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		// The freshly built row is passed as the clicked view, with id 0.
		list.performItemClick(row(list, position), position, 0);
	}

	static String dialogText() {
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg);
		// Yields an empty string when the latest dialog has no tip text view, so contains and
		// startsWith checks fail instead of throwing.
		return text == null ? "" : text.getText().toString();
	}

	/** Presses the OK button of the latest common dialog, checking its label. */
	static void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button ok = (Button) dialog.findViewById(R.id.commondialog_ok);
		// Checking the label first makes sure the expected dialog is the latest one before it is
		// clicked.
		assertEquals(label, ok.getText().toString());
		ok.performClick();
	}

	static void waitToast(String text) throws InterruptedException {
		// Polls until the most recent toast carries exactly this text.
		TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String[] parts(int edition, int term) {
		// Only hjb terms 0-2 drop the "a" part; for example parts(HJB, 2) gives b, c, d and
		// parts(JJB, 2) gives a, b, c, d.
		return edition == HJB && term < 3 ? new String[] { "b", "c", "d" } : new String[] { "a", "b", "c", "d" };
	}

	static int unitSize(Activity screen, int term, int unit) {
		// hjb reads fileSizes and jjb reads unitSizes, both indexed [term][unit]; any other
		// activity type throws ClassCastException.
		return screen instanceof HjbUnitActivity ? ((HjbUnitActivity) screen).fileSizes[term][unit]
				: ((JjbUnitActivity) screen).unitSizes[term][unit];
	}

	/** The served files of a unit: its total split over the parts, each sized share * fraction. */
	static void serveUnit(Activity screen, int edition, int term, int unit, double fraction) throws Exception {
		String name = edition == HJB ? "hjb" : "jjb";
		String[] parts = parts(edition, term);
		for (String p : parts) {
			// Each part is served at share * fraction bytes, truncated to int; with fraction 1
			// every part is one full share.
			TestApp.serve("/englishpep/" + name + "/term" + term + "/" + name + "_unitbook_" + p + unit + ".mp3",
					(int) (share(screen, edition, term, unit) * fraction));
		}
	}

	static int share(Activity screen, int edition, int term, int unit) {
		int n = parts(edition, term).length;
		// Ceiling division so the parts together cover the whole size; for example size 1000 over
		// 3 parts gives (1000 + 2) / 3 = 334 per part.
		return (unitSize(screen, term, unit) + n - 1) / n;
	}

	/** Where the app keeps a unit's part file. */
	static File local(int edition, String part, int term, int unit) {
		// hjb files sit under Constants.imageDir and jjb files under Constants.dataDir, named part
		// + term + "_" + unit; for example part b, term 0, unit 2 becomes "b0_2".
		return new File((edition == HJB ? Constants.imageDir : Constants.dataDir) + part + term + "_" + unit);
	}

	/** Leaves a unit on disk as a finished download leaves it. */
	static void placeUnit(Activity screen, int edition, int term, int unit) throws Exception {
		for (String p : parts(edition, term)) {
			try (RandomAccessFile file = new RandomAccessFile(local(edition, p, term, unit), "rw")) {
				// Only the length is set, to one share; the bytes themselves are left unspecified
				// by setLength.
				file.setLength(share(screen, edition, term, unit));
			}
		}
	}

	/**
	 * Resumes a unit whose first part is whole on disk and the others half. While the server lacks
	 * the files the resume fails: nothing is charged or counted and going on is offered. Once they
	 * are served, the whole part counts as done (its range starts at the file's end) and the unit
	 * completes for 20 points.
	 */
	static void resumeMissingThenWholePart(int edition, int term, int unit) throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 30).commit();
		Activity screen = openTerm(edition, term);
		String[] parts = parts(edition, term);
		int share = share(screen, edition, term, unit);
		for (String p : parts) {
			// The first part gets a full share and every other part half of one, rounded down by
			// integer division.
			int size = p.equals(parts[0]) ? share : share / 2;
			java.nio.file.Files.write(local(edition, p, term, unit).toPath(), new byte[size]);
		}
		tapRow(units(screen), unit);
		press("继续下载");
		TestApp.waitFor(() -> dialogText().contains("部分文件下载中断"));
		// A failed resume must leave the 30 points untouched and the download count at 0.
		assertEquals(30, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(0, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
		serveUnit(screen, edition, term, unit, 1);
		awaitServed(edition, term, unit);
		press("继续下载");
		waitToast("下载成功");
		for (String p : parts) {
			// Every part ends at one full share, including the first part that was already whole.
			assertEquals(share, local(edition, p, term, unit).length());
		}
		// 30 - 20 = 10: the completed unit charges 20 points.
		assertEquals(10, TestApp.prefs().getInt("mypoints_pephelp", 0));
	}

	/** Opens a downloaded unit's player from its row and waits for the first tab's lines. */
	static <T extends Activity> T openPlayer(int edition, int term, int unit, Class<T> type) throws Exception {
		Activity screen = openTerm(edition, term);
		// The unit is placed before the tap so the row opens the player rather than a download
		// dialog.
		placeUnit(screen, edition, term, unit);
		tapRow(units(screen), unit);
		T player = TestApp.next(screen, type);
		// Waits until tab 0's adapter holds at least one line, since the lines load after the
		// screen opens.
		TestApp.waitFor(() -> lines(player, 0).getAdapter() != null && lines(player, 0).getAdapter().getCount() > 0);
		return player;
	}

	/** The list of lines on the given tab of a player. */
	static ListView lines(Activity player, int tab) {
		// Each player class keeps its pages in its own pageViews field; anything that is neither
		// HjbPlayerBooksActivity nor JjbPlayerBooksActivity is cast to HjbPlayerBooksActivity_san.
		Object pages = player instanceof HjbPlayerBooksActivity ? ((HjbPlayerBooksActivity) player).pageViews
				: player instanceof JjbPlayerBooksActivity ? ((JjbPlayerBooksActivity) player).pageViews
						: ((HjbPlayerBooksActivity_san) player).pageViews;
		// pages is used as a List of page views; the tab index selects the page holding that tab's
		// list.
		return (ListView) ((View) ((java.util.List<?>) pages).get(tab)).findViewById(R.id.play_listview_item);
	}

	static TextView line(ListView list, int position) {
		return (TextView) row(list, position).findViewById(R.id.item_textview);
	}

	/** Taps a tab caption and waits until its lines are shown. */
	static ListView tab(Activity player, int tab) throws InterruptedException {
		// Caption ids in tab order; tab indexes 0-3 pick from them.
		int[] ids = { R.id.play_books_topmenu_tv01, R.id.play_books_topmenu_tv02, R.id.play_books_topmenu_tv03,
				R.id.play_books_topmenu_tv04 };
		player.findViewById(ids[tab]).performClick();
		// Waits until the tapped tab's list has at least one line before returning it.
		TestApp.waitFor(() -> lines(player, tab).getAdapter() != null && lines(player, tab).getAdapter().getCount() > 0);
		return lines(player, tab);
	}

	/** Host set-up for the players: every clip plays 15 s, past the last timed line. */
	static void longClips() {
		// Every media source reports a 15000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
	}

	/** A raw text's lines as they read once each character is shifted back by one. */
	static List<String> raw(Resources res, String name) throws Exception {
		List<String> lines = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				res.openRawResource(res.getIdentifier(name, "raw", "com.dormerel.pephelp")), "utf-8"))) {
			for (String l; (l = in.readLine()) != null;) {
				StringBuilder b = new StringBuilder();
				for (char c : l.toCharArray()) {
					// Each char is lowered by one code unit before it is appended.
					b.append((char) (c - 1));
				}
				lines.add(b.toString());
			}
		}
		return lines;
	}

	static MediaPlayer media(Activity player) {
		// HjbPlayerBooksActivity holds its audio in audioController, while the other two players
		// use a field named player.
		Object audio = player instanceof HjbPlayerBooksActivity ? ((HjbPlayerBooksActivity) player).audioController
				: player instanceof JjbPlayerBooksActivity ? ((JjbPlayerBooksActivity) player).player
						: ((HjbPlayerBooksActivity_san) player).player;
		// Reads the private "player" field of whichever holder was chosen above.
		return ReflectionHelpers.getField(audio, "player");
	}

	/** Play, tap line 1 to seek to its time, see it highlighted, pause, play, a ringing call pauses; closed, it stops listening. */
	static void playSeekHighlightPause(Activity player, int lineOneMs) throws Exception {
		View play = player.findViewById(R.id.play_playorpause);
		play.performClick();
		// The button's tag shows its next action: "pause" while playing, "play" while paused.
		assertEquals("pause", play.getTag());
		assertTrue(media(player).isPlaying());
		ListView list = lines(player, 0);
		list.performItemClick(row(list, 1), 1, 0);
		TestApp.waitFor(() -> media(player).getCurrentPosition() >= lineOneMs);
		int green = player.getResources().getColor(R.color.textgreen);
		TestApp.waitFor(() -> line(list, 1).getCurrentTextColor() == green);
		assertNotEquals(green, line(list, 0).getCurrentTextColor());
		assertTrue(media(player).getCurrentPosition() < lineOneMs + 2000);
		play.performClick();
		assertEquals("play", play.getTag());
		assertFalse(media(player).isPlaying());
		play.performClick();
		assertTrue(media(player).isPlaying());
		// A ringing call reported through the shadow must pause playback and flip the tag back to
		// "play".
		shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertEquals("play", play.getTag());
		assertFalse(media(player).isPlaying());
		// Destroying the player must not leave the call listener registered.
		assertFalse(TestApp.destroyLeavesCallListener(player));
	}

	/** Opens the settings, taps the given choices and OK. */
	static void settings(Activity player, int... choices) {
		player.findViewById(R.id.play_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : choices) {
			// Each choice is a view id inside the settings dialog, clicked in the given order
			// before OK.
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.playdialog_ok).performClick();
		// Gives the main looper time to apply the saved settings.
		TestApp.idle(100);
	}

	/** Settings: size 22 and stop after each pass, timer 20 min; the timer stops after the passes it counts. */
	static void settingsAndTimer(Activity player, int lastLineMs) throws Exception {
		// The ids size04, playstyle01 and time02 map to size 22, style 0 and 20 minutes, as the
		// asserts below check.
		settings(player, R.id.playdialog_size04, R.id.playdialog_playstyle01, R.id.playdialog_time02);
		assertEquals(22, TestApp.prefs().getInt(Constants.textSizeKey, 0));
		assertEquals(0, TestApp.prefs().getInt(Constants.playStyleBookKey, -1));
		assertEquals(20, TestApp.prefs().getInt("play_time", 0));
		assertEquals(22f, line(lines(player, 0), 0).getTextSize(), 0.01f);
		View play = player.findViewById(R.id.play_playorpause);
		// Each pass is expected to count as lastLineMs + 10000 ms against the 20-minute timer; for
		// example 10600 gives ceil(1200000 / 20600) = 59 passes, and 8600 gives ceil(1200000 /
		// 18600) = 65.
		int passes = (int) Math.ceil(20 * 60000.0 / (lastLineMs + 10000));
		for (int i = 1; i <= passes; i++) {
			assertNotEquals("定时停止", ShadowToast.getTextOfLatestToast());
			play.performClick();
			// 16 s outlasts the 15 s clips that longClips sets up, so each pass finishes and
			// playback stops.
			TestApp.idle(16000);
			assertEquals("play", play.getTag());
			assertFalse(media(player).isPlaying());
		}
		// Only after the last counted pass does the timer toast appear.
		assertEquals("定时停止", ShadowToast.getTextOfLatestToast());
	}

	/** Long-press line 0 of the word tab: added, then already there; then the word book opens for the unit. */
	static void addWordAndOpenWordBook(Activity player, int term, int unit) throws Exception {
		ListView list = lines(player, 0);
		// The long-click listener is called directly with the built row, at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals("生词本内已经有拉", ShadowToast.getTextOfLatestToast());
		View words = player.findViewById(R.id.topbar_right_tv);
		assertEquals(View.VISIBLE, words.getVisibility());
		words.performClick();
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		// The word book gets the term plus 10; for example term 7 is passed as 17.
		assertEquals(term + 10, book.getIntent().getIntExtra(Constants.termIndexExtra, -1));
		assertEquals(unit, book.getIntent().getIntExtra(Constants.unitIndexExtra, -1));
	}
}

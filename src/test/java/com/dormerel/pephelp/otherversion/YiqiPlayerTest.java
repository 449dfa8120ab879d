/*
 * Opens a unit's player screen for either edition through the real unit list, after writing that
 * unit's part files to the cache, and then checks the tabs, playback, settings dialog, timer, word
 * book and continuous play. Helpers read private fields such as pageViews and audioPlayer by
 * reflection and build list rows through the adapter. Loading and seeking happen off the test
 * thread, so most checks poll with TestApp.waitFor or advance time with TestApp.idle. Every clip
 * reports a 15 s duration, so each 16000 ms idle carries a pass past its end. The last test skips
 * the unit list and loads every term's and unit's texts straight through the players' loaders.
 */
package com.dormerel.pephelp.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The yiqi_rjb (five tabs) and yiqi_wys (three tabs) players, reached from the unit list. */
@RunWith(RobolectricTestRunner.class)
public class YiqiPlayerTest {
	/**
	 * Edition numbers are the values stored under the edition preference (see
	 * YiqiUnitTest.bookTab); TERM and UNIT are zero-based positions, so the player shows the
	 * fourth term tile's third unit row.
	 */
	static final int RJB = 4, WYS = 5, TERM = 3, UNIT = 2;
	/**
	 * Caption views of the tabs, indexed by tab position; WYS uses only the first three.
	 */
	static final int[] TABS = { R.id.play_books_topmenu_tv01, R.id.play_books_topmenu_tv02,
			R.id.play_books_topmenu_tv03, R.id.play_books_topmenu_tv04, R.id.play_books_topmenu_tv05 };
	/**
	 * The marker view of each tab, indexed like TABS; the selected tab's marker is expected to be
	 * VISIBLE.
	 */
	static final int[] MARKS = { R.id.play_books_topmenu_line01, R.id.play_books_topmenu_line02,
			R.id.play_books_topmenu_line03, R.id.play_books_topmenu_line04, R.id.play_books_topmenu_line05 };

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Gives the external storage directory non-zero StatFs block counts, so code that reads
		// free space there finds room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// host: every clip plays 15 s, past the last timed line
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * Part letters of each edition, one per tab: five for RJB and three for WYS; a letter's index
	 * is its tab's index.
	 */
	static String letters(int edition) {
		return edition == RJB ? "abcde" : "abc";
	}

	/** Leaves the unit's parts on disk as a download does, taps its row and waits for the word tab. */
	static Activity open(int edition) throws Exception {
		Class<? extends Activity> type = edition == RJB ? YiqiRjbUnitActivity.class : YiqiWysUnitActivity.class;
		Activity screen = YiqiUnitTest.openTerm(YiqiUnitTest.bookTab(edition), TERM, type);
		// The unit's total size comes from the unit screen's own table at [TERM][UNIT]: unitSizes
		// for RJB, fileSizes for WYS.
		int size = edition == RJB ? ((YiqiRjbUnitActivity) screen).unitSizes[TERM][UNIT]
				: ((YiqiWysUnitActivity) screen).fileSizes[TERM][UNIT];
		for (char p : letters(edition).toCharArray()) {
			try (RandomAccessFile f = new RandomAccessFile(file(edition, p), "rw")) {
				// Each part gets size / parts + 1 bytes, the per-part length the download tests in
				// YiqiUnitTest serve; with size 1000 and five parts, each file is 201 bytes.
				f.setLength(size / letters(edition).length() + 1);
			}
		}
		YiqiUnitTest.tapRow(screen, UNIT);
		type = edition == RJB ? YiqiRjbPlayerBooksActivity.class : YiqiWysPlayerBooksActivity.class;
		// TestApp.next returns the activity the tap started, as the edition's player type.
		Activity player = TestApp.next(screen, type);
		// The word tab's lines load asynchronously, so the method returns only once tab 0's list
		// has rows.
		TestApp.waitFor(() -> shown(player, 0));
		return player;
	}

	static String file(int edition, char part) {
		// The cache path is the edition's cache dir + part letter + term + "_" + unit, so part 'a'
		// here ends in "a3_2".
		return (edition == RJB ? Constants.jjbCacheDir : Constants.hjbCacheDir) + part + TERM + "_" + UNIT;
	}

	static ListView lines(Activity player, int tab) {
		// The player keeps one page view per tab in its private pageViews list, and each page
		// holds its own ListView.
		List<View> pages = ReflectionHelpers.getField(player, "pageViews");
		return (ListView) pages.get(tab).findViewById(R.id.play_listview_item);
	}

	static boolean shown(Activity player, int tab) {
		// True only once an adapter is set and has at least one row; the polling helpers treat
		// this as loaded.
		return lines(player, tab).getAdapter() != null && lines(player, tab).getAdapter().getCount() > 0;
	}

	static TextView line(ListView list, int i, int id) {
		// The row is built fresh with no convert view, so its text and colour show the adapter's
		// current state, such as the highlighted line.
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
	}

	static ListView tab(Activity player, int tab) throws InterruptedException {
		// Clicking the caption switches tabs; the call then blocks until that tab's list has rows.
		player.findViewById(TABS[tab]).performClick();
		TestApp.waitFor(() -> shown(player, tab));
		return lines(player, tab);
	}

	static MediaPlayer media(Activity player) {
		// The MediaPlayer sits two levels deep, in the player field of the activity's audioPlayer
		// object.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "audioPlayer"), "player");
	}

	/** A raw text's lines, each character shifted back by one. */
	static List<String> raw(Resources res, String name) throws Exception {
		List<String> lines = new ArrayList<>();
		// The raw resource is found by name in the app package and read as UTF-8; for an unknown
		// name getIdentifier gives 0, and openRawResource throws.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				res.openRawResource(res.getIdentifier(name, "raw", "com.dormerel.pephelp")), "utf-8"))) {
			for (String l; (l = in.readLine()) != null;) {
				StringBuilder b = new StringBuilder();
				for (char c : l.toCharArray()) {
					// Subtracting one from each char undoes the stored shift, so a line of n chars
					// stays n chars.
					b.append((char) (c - 1));
				}
				lines.add(b.toString());
			}
		}
		return lines;
	}

	/** Each tab's caption, its own part file, its lines; then play, seek, highlight, pause and a call; closed, it stops listening. */
	void tabsAndPlayback(int edition, String... captions) throws Exception {
		Activity player = open(edition);
		int n = captions.length;
		for (int k = 1; k <= n; k++) {
			// t runs 1, 2, …, n-1 and then 0 (for n = 5: 1, 2, 3, 4, 0); the player opens on tab
			// 0, so every click is a real switch, and the loop ends on the word tab that the
			// playback checks below use.
			int t = k % n;
			assertEquals(captions[t], ((TextView) player.findViewById(TABS[t])).getText().toString());
			ListView list = tab(player, t);
			assertEquals(View.VISIBLE, player.findViewById(MARKS[t]).getVisibility());
			// A tab switch must point audioPlayer's filePath at that tab's own part file.
			assertEquals(file(edition, letters(edition).charAt(t)),
					ReflectionHelpers.getField(ReflectionHelpers.getField(player, "audioPlayer"), "filePath"));
			// For tab 0 of RJB the name is "yiqi_rjb_unitbook_a03_02".
			List<String> raw = raw(player.getResources(), (edition == RJB ? "yiqi_rjb" : "yiqi_wys") + "_unitbook_"
					+ letters(edition).charAt(t) + "0" + TERM + "_0" + UNIT);
			// The raw text alternates a timed line and its Chinese line, so the list has half as
			// many rows as the raw text has lines.
			assertEquals(raw.size() / 2, list.getAdapter().getCount());
			for (int i = 0; i < raw.size() / 2; i++) {
				// Everything up to the first ']' is the time tag; the rest is the line's text.
				String text = raw.get(2 * i).substring(raw.get(2 * i).indexOf(']') + 1);
				// the word tab shows "word[tag]" as "word [tag] "
				assertEquals(t == 0 ? text.replace("[", " [") + " " : text, line(list, i, R.id.item_textview).getText().toString());
				// The odd raw line is the Chinese row text, unchanged.
				assertEquals(raw.get(2 * i + 1), line(list, i, R.id.item_textview_chinese).getText().toString());
			}
		}
		// The seekbar's maximum is the word tab's last timed line (5100 ms), not the 15 s clip
		// length.
		assertEquals(5100, ((ProgressBar) player.findViewById(R.id.play_books_seekbar)).getMax());
		View play = player.findViewById(R.id.play_playorpause);
		play.performClick();
		// The button's tag names the action it offers next, so "pause" means it is playing.
		assertEquals("pause", play.getTag());
		assertTrue(media(player).isPlaying());
		ListView list = lines(player, 0);
		// Clicking row 1 makes the player seek to that line.
		list.performItemClick(null, 1, 0);
		// the player seeks on its looper, so the position is read once that has run
		TestApp.waitFor(() -> media(player).getCurrentPosition() >= 3100);
		// The position must land at or after 3100 but before 5100, that is, within 2000 ms of the
		// seek target.
		assertTrue(media(player).getCurrentPosition() < 3100 + 2000);
		int green = player.getResources().getColor(R.color.textgreen);
		// The player's progress updates apply the highlight, so the test polls until row 1 turns
		// green; row 0 must not stay green.
		TestApp.waitFor(() -> line(list, 1, R.id.item_textview).getCurrentTextColor() == green);
		assertNotEquals(green, line(list, 0, R.id.item_textview).getCurrentTextColor());
		play.performClick();
		assertEquals("play", play.getTag());
		assertFalse(media(player).isPlaying());
		play.performClick();
		assertTrue(media(player).isPlaying());
		// Ringing must pause playback and reset the button to "play"; the checks run right after
		// setCallState with no wait.
		shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertEquals("play", play.getTag());
		assertFalse(media(player).isPlaying());
		// Once destroyed, the player must no longer be listening for call state.
		assertFalse(TestApp.destroyLeavesCallListener(player));
	}

	/** Cancel resumes playing; size 22, stop after each pass and 20 min are saved and shown; the timer stops. */
	void settingsAndTimer(int edition) throws Exception {
		Activity player = open(edition);
		View play = player.findViewById(R.id.play_playorpause);
		play.performClick();
		player.findViewById(R.id.play_set).performClick();
		// Opening the settings dialog pauses playback.
		assertFalse(media(player).isPlaying());
		ShadowDialog.getLatestDialog().findViewById(R.id.playdialog_cancel).performClick();
		assertTrue(media(player).isPlaying());
		player.findViewById(R.id.play_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// These three choices are expected to save text size 22, play style 0 and a 20 min timer,
		// as checked below.
		for (int id : new int[] { R.id.playdialog_size04, R.id.playdialog_playstyle01, R.id.playdialog_time02 }) {
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.playdialog_ok).performClick();
		// Gives the work posted by the OK handler time to close the dialog.
		TestApp.idle(100);
		assertFalse(dialog.isShowing());
		assertEquals(22, TestApp.prefs().getInt(Constants.textSizeKey, 0));
		assertEquals(0, TestApp.prefs().getInt(Constants.playStyleBookKey, -1));
		assertEquals(20, TestApp.prefs().getInt("play_time", 0));
		// Rows built after the change must use the new text size.
		assertEquals(22f, line(lines(player, 0), 0, R.id.item_textview).getTextSize(), 0.01f);
		// each pass counts the last line's time (5100) + 10 s: 80 passes make 20 minutes
		for (int i = 1; i <= 80; i++) {
			// 79 passes count 79 × 15100 = 1,192,900 ms, under 1,200,000, so the toast must not
			// show before the 80th pass; the 80th reaches 1,208,000.
			assertNotEquals("定时停止", ShadowToast.getTextOfLatestToast());
			play.performClick();
			// 16000 ms outlasts the 15 s clip, and style 0 leaves the player stopped afterwards.
			TestApp.idle(16000);
			assertEquals("play", play.getTag());
			assertFalse(media(player).isPlaying());
		}
		assertEquals("定时停止", ShadowToast.getTextOfLatestToast());
	}

	/** Long-press a word: added, then already there; the word book opens for the unit and lists it. */
	void addWordAndWordBook(int edition) throws Exception {
		Activity player = open(edition);
		ListView list = lines(player, 0);
		// The long-click listener is called directly for row 1, with no view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// A second long press on the same row must not add the word again; a different toast shows
		// instead.
		assertEquals("生词本内已经有拉", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.topbar_right_tv).performClick();
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		// The word book receives the term as TERM + 10, here 13, and the unit index unchanged.
		assertEquals(TERM + 10, book.getIntent().getIntExtra(Constants.termIndexExtra, -1));
		assertEquals(UNIT, book.getIntent().getIntExtra(Constants.unitIndexExtra, -1));
		ListView words = (ListView) book.findViewById(R.id.newword_listview);
		// The book fills its list asynchronously, and the list must show exactly the one word
		// added.
		TestApp.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() == 1);
	}

	/** Play style 2 from the given tab: each end goes on to the next tab and plays it. */
	void continueStyle(int edition, int from, int... next) throws Exception {
		// Play style 2 is stored before the player opens, so the new screen reads it.
		TestApp.prefs().edit().putInt(Constants.playStyleBookKey, 2).commit();
		Activity player = open(edition);
		tab(player, from);
		player.findViewById(R.id.play_playorpause).performClick();
		for (int t : next) {
			// Each 16000 ms idle carries playback past the current clip's end; after it, the next
			// tab in the list must be selected and playing.
			TestApp.idle(16000);
			TestApp.waitFor(() -> shown(player, t) && media(player).isPlaying());
			assertEquals(View.VISIBLE, player.findViewById(MARKS[t]).getVisibility());
			assertEquals("pause", player.findViewById(R.id.play_playorpause).getTag());
		}
	}

	@Test
	public void rjbTabsAndPlayback() throws Exception {
		tabsAndPlayback(RJB, "Word", "Lesson1", "Lesson2", "Lesson3", "Story");
	}

	@Test
	public void wysTabsAndPlayback() throws Exception {
		tabsAndPlayback(WYS, "word", "unit1", "unit2");
	}

	@Test
	public void rjbSettingsAndTimer() throws Exception {
		settingsAndTimer(RJB);
	}

	@Test
	public void wysSettingsAndTimer() throws Exception {
		settingsAndTimer(WYS);
	}

	@Test
	public void rjbAddWordAndWordBook() throws Exception {
		addWordAndWordBook(RJB);
	}

	@Test
	public void wysAddWordAndWordBook() throws Exception {
		addWordAndWordBook(WYS);
	}

	/** Five tabs: the end of Lesson3 goes on to Story, the end of Story back to Word. */
	@Test
	public void rjbContinueReachesTheLastTab() throws Exception {
		continueStyle(RJB, 3, 4, 0);
	}

	/** Three tabs: the end of the last tab wraps to the first. */
	@Test
	public void wysContinueWraps() throws Exception {
		continueStyle(WYS, 1, 2, 0);
	}

	/** Every raw text the players open, for every unit of every term, parses into timed lines. */
	@Test
	public void rawTextsOfEveryUnitParse() throws Exception {
		// Edition 4 is stored before launch; the players are then built directly rather than
		// through the unit list.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, 4).commit();
		TestApp.launch();
		for (int e = 0; e < 2; e++) {
			android.os.Bundle b = new android.os.Bundle();
			// The players get only a unit name extra, and the loop sets term, unit and tab on
			// their fields by reflection.
			b.putString(Constants.unitNameExtra, "u");
			Class<? extends Activity> type = e == 0 ? YiqiRjbPlayerBooksActivity.class : YiqiWysPlayerBooksActivity.class;
			Activity p = org.robolectric.Robolectric.buildActivity(type, new android.content.Intent().putExtras(b)).setup().get();
			// RJB has five tabs and six units per term and WYS three tabs and ten, so over 12
			// terms each edition loads 360 texts.
			int tabs = e == 0 ? 5 : 3, units = e == 0 ? 6 : 10;
			for (int term = 0; term < 12; term++) {
				for (int u = 0; u < units; u++) {
					for (int t = 0; t < tabs; t++) {
						ReflectionHelpers.setField(p, "termIndex", term);
						ReflectionHelpers.setField(p, "unitIndex", u);
						ReflectionHelpers.setField(p, "currentTab", t);
						// The two players name their loader and time list differently: loadLyrics
						// and timeList for RJB, loadBookItems and timeStamps for WYS.
						ArrayList<String> lines = ReflectionHelpers.callInstanceMethod(p, e == 0 ? "loadLyrics" : "loadBookItems");
						ArrayList<Integer> times = ReflectionHelpers.getField(p, e == 0 ? "timeList" : "timeStamps");
						assertEquals(3, lines.size());
						// Every text has three lines, and its last time is 5100 ms on the word tab
						// and 5600 ms on the text tabs.
						assertEquals(Integer.valueOf(t == 0 ? 5100 : 5600), times.get(times.size() - 1));
						if (t > 0) {
							// Text tabs name their term and unit 1-based, so term index 0 with
							// unit index 0 reads "term 1 unit 1".
							assertTrue(lines.get(0), lines.get(0).contains("term " + (term + 1) + " unit " + (u + 1)));
						}
					}
				}
			}
		}
	}
}

/*
 * Robolectric tests for the hjb players: HjbPlayerBooksActivity, used here for terms 3-7 with four
 * tabs, and HjbPlayerBooksActivity_san, used for terms 0-2, where parts has no "a" letter. Each
 * test places a unit on disk and opens its player through HjbJjbSteps. The tests then compare tab
 * captions and lines with the raw text resources, and cover playback with seeking, settings with
 * the timer, adding words and the continue play style. setUp installs 15-second clips before any
 * player opens, and tearDown stops the app.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.HjbJjbSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

/** The hjb players: four tabs for terms 3-7, three tabs for terms 0-2. */
@RunWith(RobolectricTestRunner.class)
public class HjbPlayerTest {
	/**
	 * Caption ids in tab order, shared by both screens; the three-tab screen uses only the first
	 * three.
	 */
	private static final int[] TABS = { R.id.play_books_topmenu_tv01, R.id.play_books_topmenu_tv02,
			R.id.play_books_topmenu_tv03, R.id.play_books_topmenu_tv04 };

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Installed before any player is created, so every clip it prepares lasts 15 s.
		longClips();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	@Test
	public void fourTabsShowTheirTimedLines() throws Exception {
		HjbPlayerBooksActivity player = openPlayer(HJB, 4, 2, HjbPlayerBooksActivity.class);
		String[] captions = { "单词", "课文1", "课文2", "课文3" };
		String[] parts = { "a", "b", "c", "d" };
		for (int t = 0; t < 4; t++) {
			assertEquals(captions[t], ((TextView) player.findViewById(TABS[t])).getText().toString());
			ListView list = tab(player, t);
			// The resource name joins the tab's part letter, term and unit; for example tab 0
			// reads "hjb_unitbook_a04_02".
			List<String> raw = raw(player.getResources(), "hjb_unitbook_" + parts[t] + "04_02");
			assertEquals(raw.size(), list.getAdapter().getCount());
			for (int i = 0; i < raw.size(); i++) {
				// Everything up to the first ']' is dropped; a line with no ']' gives indexOf -1
				// and stays whole.
				String text = raw.get(i).substring(raw.get(i).indexOf(']') + 1);
				// The word tab reads "word[phonetic]meaning" and shows "word [phonetic] meaning".
				String shown = t == 0 ? text.replaceFirst("\\[", " [").replaceFirst("\\]", "] ") : text;
				assertEquals(shown, line(list, i).getText().toString());
			}
		}
	}

	@Test
	public void fourTabsPlaySeekHighlightAndPause() throws Exception {
		playSeekHighlightPause(openPlayer(HJB, 3, 0, HjbPlayerBooksActivity.class), 5600);
	}

	@Test
	public void fourTabsSettingsAndTimer() throws Exception {
		// 10600 is the last line's time in term 3, unit 1, which sets the number of timer passes.
		settingsAndTimer(openPlayer(HJB, 3, 0, HjbPlayerBooksActivity.class), 10600);
	}

	@Test
	public void fourTabsAddWordAndWordBook() throws Exception {
		// Term 7, unit 11: the word book is expected to receive term 17 and unit 11.
		addWordAndOpenWordBook(openPlayer(HJB, 7, 11, HjbPlayerBooksActivity.class), 7, 11);
	}

	@Test
	public void threeTabsShowTheirTimedLines() throws Exception {
		HjbPlayerBooksActivity_san player = openPlayer(HJB, 2, 11, HjbPlayerBooksActivity_san.class);
		// The three-tab screen hides the word-book button.
		assertEquals(View.GONE, player.findViewById(R.id.topbar_right_tv).getVisibility());
		String[] parts = { "b", "c", "d" };
		for (int t = 0; t < 3; t++) {
			assertEquals("课文" + (t + 1), ((TextView) player.findViewById(TABS[t])).getText().toString());
			ListView list = tab(player, t);
			// Tabs 0-2 map to parts b, c, d; for example tab 0 reads "hjb_unitbook_b02_11".
			List<String> raw = raw(player.getResources(), "hjb_unitbook_" + parts[t] + "02_11");
			assertEquals(raw.size(), list.getAdapter().getCount());
			for (int i = 0; i < raw.size(); i++) {
				// Unlike the four-tab word tab, these lines are shown exactly as they read after
				// the first ']'.
				assertEquals(raw.get(i).substring(raw.get(i).indexOf(']') + 1), line(list, i).getText().toString());
			}
		}
	}

	@Test
	public void threeTabsLongPressSavesTheLine() throws Exception {
		HjbPlayerBooksActivity_san player = openPlayer(HJB, 0, 2, HjbPlayerBooksActivity_san.class);
		ListView list = lines(player, 0);
		for (String toast : new String[] { "添加成功", "生词本内已经有拉" }) {
			// The listener must report the long press as handled both times; the second toast
			// tells that the line is already saved.
			assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		// A different line is saved anew.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeTabsPlaySeekHighlightAndPause() throws Exception {
		playSeekHighlightPause(openPlayer(HJB, 0, 0, HjbPlayerBooksActivity_san.class), 5600);
	}

	@Test
	public void threeTabsSettingsAndTimer() throws Exception {
		settingsAndTimer(openPlayer(HJB, 1, 3, HjbPlayerBooksActivity_san.class), 10600);
	}

	/** Play style 2 on the three-tab screen: goes on to the next tab and, after the last, wraps to the first. */
	@Test
	public void continueStyleGoesOnAndWraps() throws Exception {
		// The style is stored before the player opens so it is in force from the first play.
		TestApp.prefs().edit().putInt(Constants.playStyleBookKey, 2).commit();
		HjbPlayerBooksActivity_san player = openPlayer(HJB, 0, 0, HjbPlayerBooksActivity_san.class);
		int[] marks = { R.id.play_books_topmenu_line01, R.id.play_books_topmenu_line02,
				R.id.play_books_topmenu_line03 };
		// Starting on tab 1 lets the run move on to tab 2 and then wrap to tab 0.
		tab(player, 1);
		player.findViewById(R.id.play_playorpause).performClick();
		for (int next : new int[] { 2, 0 }) {
			// 16 s outlasts one 15 s clip, so the current tab finishes before the next check.
			TestApp.idle(16000);
			TestApp.waitFor(() -> lines(player, next).getAdapter() != null
					&& lines(player, next).getAdapter().getCount() > 0 && media(player).isPlaying());
			assertEquals(View.VISIBLE, player.findViewById(marks[next]).getVisibility());
			assertEquals("pause", player.findViewById(R.id.play_playorpause).getTag());
		}
		// Once the run wraps to tab 0, the last tab's mark is hidden again.
		assertEquals(View.INVISIBLE, player.findViewById(marks[2]).getVisibility());
	}
}

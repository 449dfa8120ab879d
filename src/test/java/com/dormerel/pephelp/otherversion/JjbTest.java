/*
 * Robolectric tests for the jjb edition (6), where every term has four parts a-d and files sit
 * under Constants.dataDir. The unit-list tests follow the hjb ones through the shared steps:
 * names, a free single download, failed then ranged resume, reload, download all and the
 * points-charged resume. The player tests check each tab's lines with the translation row under
 * each line, then playback with seeking, settings with the timer and the word book. setUp installs
 * 15-second clips so player tests can run past the last timed line.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.HjbJjbSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jjb edition (6): unit list, downloads, and the player with each line's translation under it. */
@RunWith(RobolectricTestRunner.class)
public class JjbTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		longClips();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * A visible reload icon on a row is what marks that unit as downloaded.
	 */
	static boolean shownDone(ListView list, int unit) {
		return row(list, unit).findViewById(R.id.item_unit_reload_iv).getVisibility() == View.VISIBLE;
	}

	@Test
	public void unitListShowsTheTermsNames() throws Exception {
		// Pins the generated id of R.array.jjb_unitnames_term0 to a fixed value.
		assertEquals(2131099843, R.array.jjb_unitnames_term0);
		Activity screen = openTerm(JJB, 2);
		// Unlike hjb, term index 2 reads the names array with the same index.
		String[] names = screen.getResources().getStringArray(R.array.jjb_unitnames_term2);
		ListView list = units(screen);
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.item_unit_textview)).getText().toString());
		}
	}

	@Test
	public void downloadOneUnitOnAFreeDownload() throws Exception {
		Activity screen = openTerm(JJB, 1);
		serveUnit(screen, JJB, 1, 3, 1);
		tapRow(units(screen), 3);
		// The jjb size dialog begins with its own wording, which differs from the hjb one.
		assertTrue(dialogText().startsWith("本单元与教材同步的音频、课件、翻译等文件总大小为："));
		press("下载");
		waitToast("下载成功");
		// Term 1 on jjb has four parts, each expected at one full share.
		for (String p : parts(JJB, 1)) {
			assertEquals(share(screen, JJB, 1, 3), local(JJB, p, 1, 3).length());
		}
		assertTrue(shownDone(units(screen), 3));
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
	}

	@Test
	public void failedDownloadIsRetriedThenResumedWithRange() throws Exception {
		Activity screen = openTerm(JJB, 0);
		tapRow(units(screen), 0);
		press("下载");
		TestApp.waitFor(() -> dialogText().contains("部分文件下载中断"));
		serveUnit(screen, JJB, 0, 0, 1);
		awaitServed(JJB, 0, 0);
		for (String p : parts(JJB, 0)) {
			// Each part starts at a third of a share, rounded down, before the resume.
			Files.write(local(JJB, p, 0, 0).toPath(), new byte[share(screen, JJB, 0, 0) / 3]);
		}
		press("继续下载");
		waitToast("下载成功");
		for (String p : parts(JJB, 0)) {
			assertEquals(share(screen, JJB, 0, 0), local(JJB, p, 0, 0).length());
		}
		assertTrue(shownDone(units(screen), 0));
	}

	@Test
	public void reloadFetchesTheUnitAgainFreeOfCharge() throws Exception {
		Activity screen = openTerm(JJB, 6);
		placeUnit(screen, JJB, 6, 5);
		// Part c is 9 bytes over its share, so only a refetch brings it back to exactly one share.
		Files.write(local(JJB, "c", 6, 5).toPath(), new byte[share(screen, JJB, 6, 5) + 9]);
		serveUnit(screen, JJB, 6, 5, 1);
		row(units(screen), 5).findViewById(R.id.item_unit_reload_iv).performClick();
		press("重新下载");
		waitToast("下载成功");
		assertEquals(share(screen, JJB, 6, 5), local(JJB, "c", 6, 5).length());
		assertEquals(0, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
	}

	@Test
	public void downloadAllFetchesTheUnitsLeft() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		Activity screen = openTerm(JJB, 7);
		// Index 7 of termCountArray_jjb gives the number of units in term 7.
		int count = screen.getResources().getIntArray(R.array.termCountArray_jjb)[7];
		for (int i = 0; i < count - 2; i++) {
			placeUnit(screen, JJB, 7, i);
		}
		serveUnit(screen, JJB, 7, count - 2, 1);
		serveUnit(screen, JJB, 7, count - 1, 1);
		View all = screen.findViewById(R.id.unit_download_all);
		all.performClick();
		assertTrue(dialogText().startsWith("本册剩余单元文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (int i = 0; i < count; i++) {
			assertTrue(shownDone(units(screen), i));
		}
		assertEquals(View.GONE, all.getVisibility());
		// Two units at 20 points each take 40 of the 100.
		assertEquals(60, TestApp.prefs().getInt("mypoints_pephelp", 0));
	}

	@Test
	public void resumeFailsOnMissingFilesAndKeepsAWholePart() throws Exception {
		// Term 4, unit 2: part a starts whole and parts b-d start at half a share.
		resumeMissingThenWholePart(JJB, 4, 2);
	}

	@Test
	public void playerTabsShowLinesWithTranslations() throws Exception {
		JjbPlayerBooksActivity player = openPlayer(JJB, 5, 1, JjbPlayerBooksActivity.class);
		int[] tabs = { R.id.play_books_topmenu_tv01, R.id.play_books_topmenu_tv02, R.id.play_books_topmenu_tv03,
				R.id.play_books_topmenu_tv04 };
		String[] captions = { "word", "lesson4", "lesson5", "lesson6" };
		String[] parts = { "a", "b", "c", "d" };
		for (int t = 0; t < 4; t++) {
			assertEquals(captions[t], ((TextView) player.findViewById(tabs[t])).getText().toString());
			ListView list = tab(player, t);
			// Each raw text holds two lines per row, the shown line and then its translation; for
			// example tab 0 reads "jjb_unitbook_a05_01".
			List<String> raw = raw(player.getResources(), "jjb_unitbook_" + parts[t] + "05_01");
			// The list therefore has half as many rows as the raw text has lines.
			assertEquals(raw.size() / 2, list.getAdapter().getCount());
			for (int i = 0; i < raw.size() / 2; i++) {
				String text = raw.get(2 * i).substring(raw.get(2 * i).indexOf(']') + 1);
				// The word tab reads "word[phonetic]" and shows "word [phonetic] ".
				assertEquals(t == 0 ? text.replace("[", " [") + " " : text, line(list, i).getText().toString());
				// The odd raw line is the translation shown in the row's second text view.
				assertEquals(raw.get(2 * i + 1), ((TextView) row(list, i).findViewById(R.id.item_textview_chinese))
						.getText().toString());
			}
		}
	}

	@Test
	public void playerPlaySeekHighlightAndPause() throws Exception {
		playSeekHighlightPause(openPlayer(JJB, 0, 0, JjbPlayerBooksActivity.class), 4600);
	}

	@Test
	public void playerSettingsAndTimer() throws Exception {
		// 8600 is the last line's time in this unit, which gives ceil(1200000 / 18600) = 65 timer
		// passes.
		settingsAndTimer(openPlayer(JJB, 0, 0, JjbPlayerBooksActivity.class), 8600);
	}

	@Test
	public void playerAddWordAndWordBook() throws Exception {
		// Term 3, unit 7: the word book is expected to receive term 13 and unit 7.
		addWordAndOpenWordBook(openPlayer(JJB, 3, 7, JjbPlayerBooksActivity.class), 3, 7);
	}
}

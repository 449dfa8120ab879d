/*
 * Drives the unit list screens of editions 4 and 5 from the app's home screen through the book
 * tab's term grid. It checks each term's unit names and the download flows for one unit and for a
 * whole term. Unit parts are served by TestApp.serve under /englishpep/<edition>/term<n>/; the
 * tests confirm dialogs, wait for the success toast or the resume dialog, and then check the files
 * in the cache dir, the points and download count in preferences, and each row's reload icon.
 * YiqiPlayerTest reuses bookTab, openTerm, tapRow and confirm. waitToast also waits for every
 * download thread to end, so no step sees the late retries of the step before.
 */
package com.dormerel.pephelp.otherversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.GroupBookMainActivity;
import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.PointsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The unit lists of editions yiqi_rjb (4) and yiqi_wys (5): names, download, failure, resume, reload, all. */
@RunWith(RobolectricTestRunner.class)
public class YiqiUnitTest {

	/**
	 * The twelve term labels in grid order; each unit row's text starts with its term's label.
	 */
	static final String[] TERMS = "一上 一下 二上 二下 三上 三下 四上 四下 五上 五下 六上 六下".split(" ");

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Non-zero StatFs counts for external storage, so space checks there find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/** Launches with the edition chosen and taps the term's tile in the book tab. */
	static GroupBookMainActivity bookTab(int edition) throws Exception {
		// The edition is committed before launch, so the home screen starts with it.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, edition).commit();
		HomeGroupActivity home = TestApp.launch();
		// Clicking bottom_bar_layout1 selects the book tab, which is then fetched under the name
		// "book".
		home.onClick(home.findViewById(R.id.bottom_bar_layout1));
		return (GroupBookMainActivity) TestApp.tab(home, "book");
	}

	static <T extends Activity> T openTerm(GroupBookMainActivity book, int term, Class<T> type) {
		GridView grid = (GridView) book.findViewById(R.id.group_other_gridview);
		// The tile view is built from the grid's adapter at the term's position and clicked;
		// TestApp.next returns the activity it started.
		grid.getAdapter().getView(term, null, grid).performClick();
		return TestApp.next(book, type);
	}

	static View row(Activity unitScreen, int unit) {
		ListView list = (ListView) unitScreen.findViewById(R.id.unit_listview);
		// A freshly built row shows the adapter's current data, such as whether the reload icon is
		// visible.
		return list.getAdapter().getView(unit, null, list);
	}

	static void tapRow(Activity unitScreen, int unit) {
		ListView list = (ListView) unitScreen.findViewById(R.id.unit_listview);
		// The unit index is passed as both position and id.
		list.performItemClick(row(unitScreen, unit), unit, unit);
	}

	/** Presses the OK button of the latest common dialog, after checking its message. */
	static void confirm(String expectedPart) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must already be showing, and the message is passed to assertTrue so that a
		// mismatch prints it.
		assertTrue(dialog.isShowing());
		String msg = ((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).getText().toString();
		assertTrue(msg, msg.contains(expectedPart));
		dialog.findViewById(R.id.commondialog_ok).performClick();
	}

	/**
	 * Shared by every serve in the JVM; each serve moves it 5000 ms on, so a path that is served
	 * again always carries a newer modification time than before.
	 */
	static long stamp = System.currentTimeMillis();

	/** host: the stand-in caches a file by its time stamp, so each rewrite gets a later one. */
	static void serve(String path, int size) throws Exception {
		TestApp.serve(path, size).setLastModified(stamp += 5000);
	}

	static void waitToast(String text) throws InterruptedException {
		// Polls until the latest toast has the expected text.
		TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// a retry may still be running: let every download thread end before the next step
		TestApp.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> java.util.Arrays.stream(s)
				.anyMatch(f -> f.getClassName().endsWith("YiqiRjbDownloadTask") || f.getClassName().endsWith("YiqiWysDownloadTask"))));
		// The idle runs main-looper work that the ended threads posted; the toast must still be
		// the same afterwards, so no late failure replaced it.
		TestApp.idle(300);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// Clearing the toasts keeps the next waitToast from matching this one.
		ShadowToast.reset();
	}

	static void waitResumeDialog() throws InterruptedException {
		// Polls until the latest dialog is showing and its message view holds the resume prompt;
		// dialogs without that view are skipped.
		TestApp.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.commondialog_tipmsg) != null
					&& ((TextView) d.findViewById(R.id.commondialog_tipmsg)).getText().toString().contains("部分文件下载中断");
		});
	}

	@Test
	public void unitListsOfBothEditionsFollowTheTerm() throws Exception {
		// Edition 4 lists six units named "Unit n", and edition 5 lists ten named "Module n".
		int[] units = {6, 10};
		String[] word = {"Unit", "Module"};
		for (int e = 0; e < 2; e++) {
			// One book tab per edition serves all twelve terms.
			GroupBookMainActivity book = bookTab(4 + e);
			for (int term = 0; term < 12; term++) {
				Class<? extends Activity> type = e == 0 ? YiqiRjbUnitActivity.class : YiqiWysUnitActivity.class;
				Activity unit = openTerm(book, term, type);
				assertEquals(units[e],
						((ListView) unit.findViewById(R.id.unit_listview)).getAdapter().getCount());
				for (int u = 0; u < units[e]; u++) {
					// For example, term 0, unit 0 of edition 4 reads TERMS[0] + " Unit 1".
					assertEquals(TERMS[term] + " " + word[e] + " " + (u + 1),
							((TextView) row(unit, u).findViewById(R.id.item_unit_textview)).getText().toString());
				}
			}
		}
	}

	/** One edition's unit screen: its parts, sizes, cache dir and server path. */
	interface Edition {
		/**
		 * The cache directory the parts are written to.
		 */
		String dir();
		/**
		 * The total size the screen lists for the given unit of the current term.
		 */
		int size(int unit);
	}

	void downloadJobs(int edition, int term, Class<? extends Activity> type, String path, String letters)
			throws Exception {
		// 1000 points let every paid step pass the gate.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 1000).commit();
		Activity screen = openTerm(bookTab(edition), term, type);
		// The Edition is picked by the screen's class and reads unitSizes (RJB) or fileSizes (WYS)
		// at [term][u].
		Edition ed = screen instanceof YiqiRjbUnitActivity ? new Edition() {
			public String dir() { return Constants.jjbCacheDir; }
			public int size(int u) { return ((YiqiRjbUnitActivity) screen).unitSizes[term][u]; }
		} : new Edition() {
			public String dir() { return Constants.hjbCacheDir; }
			public int size(int u) { return ((YiqiWysUnitActivity) screen).fileSizes[term][u]; }
		};
		int parts = letters.length();
		// RJB at term 2 gives "/englishpep/yiqi_rjb/term2/yiqi_rjb_unitbook_", so part a of unit 0
		// is served at that base + "a0.mp3".
		String base = "/englishpep/" + path + "/term" + term + "/" + path + "_unitbook_";
		// one unit through the points gate: 20 points spent, the count raised, the row marked
		for (int p = 0; p < parts; p++) {
			// Each part is served at size / parts + 1 bytes.
			serve(base + letters.charAt(p) + "0.mp3", ed.size(0) / parts + 1);
		}
		// Before the download the row shows no reload icon.
		assertEquals(View.GONE, row(screen, 0).findViewById(R.id.item_unit_reload_iv).getVisibility());
		tapRow(screen, 0);
		confirm("总大小");
		waitToast("下载成功");
		for (int p = 0; p < parts; p++) {
			// The local name is cache dir + letter + term + "_" + unit, for example "a2_0".
			assertEquals(ed.size(0) / parts + 1, new File(ed.dir() + letters.charAt(p) + term + "_0").length());
		}
		// 1000 − 20 = 980.
		assertEquals(980, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.item_unit_reload_iv).getVisibility());

		// failure on both servers (parts under 500 bytes are failures): the resume dialog; once
		// served, resuming completes the unit
		for (int p = 0; p < parts; p++) {
			serve(base + letters.charAt(p) + "1.mp3", 100);
		}
		tapRow(screen, 1);
		confirm("总大小");
		waitResumeDialog();
		for (int p = 0; p < parts; p++) {
			// The full parts are served while the resume dialog is open, so confirming it resumes
			// against complete files.
			serve(base + letters.charAt(p) + "1.mp3", ed.size(1) / parts + 1);
		}
		confirm("已下载（");
		waitToast("下载成功");
		assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.item_unit_reload_iv).getVisibility());

		// parts served short, then completed: the second tap resumes each part with Range
		for (int p = 0; p < parts; p++) {
			// 1000 bytes is over the 500-byte failure limit but short of the listed size, so the
			// first tap ends in the success toast yet leaves the unit incomplete.
			serve(base + letters.charAt(p) + "2.mp3", 1000);
		}
		tapRow(screen, 2);
		confirm("总大小");
		waitToast("下载成功");
		// An incomplete unit gets no reload icon.
		assertEquals(View.GONE, row(screen, 2).findViewById(R.id.item_unit_reload_iv).getVisibility());
		for (int p = 0; p < parts; p++) {
			serve(base + letters.charAt(p) + "2.mp3", ed.size(2) / parts + 1);
		}
		tapRow(screen, 2);
		// With parts on disk, the second tap shows the partial-download prompt instead of the size
		// prompt.
		confirm("你已下载过本单元的部分文件");
		waitToast("下载成功");
		for (int p = 0; p < parts; p++) {
			assertEquals(ed.size(2) / parts + 1, new File(ed.dir() + letters.charAt(p) + term + "_2").length());
		}

		// reload: the old parts are replaced, nothing is charged
		int points = TestApp.prefs().getInt("mypoints_pephelp", 0);
		// The extra 7 bytes set the new part a apart from the old one (+1), so the length check
		// below shows that it was replaced.
		serve(base + "a0.mp3", ed.size(0) / parts + 7);
		row(screen, 0).findViewById(R.id.item_unit_reload_iv).performClick();
		confirm("重新下载");
		waitToast("下载成功");
		assertEquals(ed.size(0) / parts + 7, new File(ed.dir() + "a" + term + "_0").length());
		assertEquals(points, TestApp.prefs().getInt("mypoints_pephelp", 0));

		// download all: a failing unit leads to the whole-term resume dialog, then every unit completes
		int count = ((ListView) screen.findViewById(R.id.unit_listview)).getAdapter().getCount();
		for (int p = 0; p < parts; p++) {
			// Unit 3 is served whole and units 4 onward at 100 bytes, so the term download fails
			// on those.
			serve(base + letters.charAt(p) + "3.mp3", ed.size(3) / parts + 1);
		}
		for (int u = 4; u < count; u++) {
			for (int p = 0; p < parts; p++) {
				serve(base + letters.charAt(p) + u + ".mp3", 100);
			}
		}
		View all = screen.findViewById(R.id.unit_download_all);
		// The button shows because units 3 onward are not yet downloaded.
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		confirm("本册剩余单元文件总大小为");
		waitResumeDialog();
		for (int u = 4; u < count; u++) {
			for (int p = 0; p < parts; p++) {
				serve(base + letters.charAt(p) + u + ".mp3", ed.size(u) / parts + 1);
			}
		}
		confirm("已下载（");
		waitToast("下载成功");
		for (int u = 0; u < count; u++) {
			assertEquals(View.VISIBLE, row(screen, u).findViewById(R.id.item_unit_reload_iv).getVisibility());
		}
		// With every unit downloaded, the download-all button hides.
		assertEquals(View.GONE, all.getVisibility());
	}

	@Test
	public void rjbDownloadOneFailResumeReloadAll() throws Exception {
		// Edition 4 at term index 2, with five parts.
		downloadJobs(4, 2, YiqiRjbUnitActivity.class, "yiqi_rjb", "abcde");
	}

	@Test
	public void wysDownloadOneFailResumeReloadAll() throws Exception {
		// Edition 5 at term index 5, with three parts.
		downloadJobs(5, 5, YiqiWysUnitActivity.class, "yiqi_wys", "abc");
	}

	/**
	 * yiqi_wys resumed with part a whole on disk and the others short: while the server lacks the
	 * files it fails, charging and counting nothing; once served, part a counts as done (its range
	 * starts at the file's end) and the unit completes.
	 */
	@Test
	public void wysResumeFailsOnMissingFilesAndKeepsAWholePart() throws Exception {
		// 100 points, so a charge of 20 shows up as 80.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		YiqiWysUnitActivity screen = openTerm(bookTab(5), 1, YiqiWysUnitActivity.class);
		// One part's full size: fileSizes[1][0] / 3 + 1.
		int size = screen.fileSizes[1][0] / 3 + 1;
		for (char p = 'a'; p <= 'c'; p++) {
			File local = new File(Constants.hjbCacheDir + p + "1_0");
			// Part a is written at full size, and parts b and c at 1000 bytes.
			java.nio.file.Files.write(local.toPath(), new byte[p == 'a' ? size : 1000]);
		}
		tapRow(screen, 0);
		confirm("你已下载过本单元的部分文件");
		waitResumeDialog();
		// A failed resume leaves the points and the download count untouched.
		assertEquals(100, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(0, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
		for (char p = 'a'; p <= 'c'; p++) {
			// The byte-array form of serve from NjbUnitTest.
			NjbUnitTest.serve("/englishpep/yiqi_wys/term1/yiqi_wys_unitbook_" + p + "0.mp3", new byte[size]);
		}
		confirm("已下载（");
		waitToast("下载成功");
		for (char p = 'a'; p <= 'c'; p++) {
			assertEquals(size, new File(Constants.hjbCacheDir + p + "1_0").length());
		}
		// 100 − 20 = 80.
		assertEquals(80, TestApp.prefs().getInt("mypoints_pephelp", 0));
	}

	/** The points gate of one unit and of the whole term: paid, free (count below 4, data not ready), refused. */
	@Test
	public void pointsGateOutcomes() throws Exception {
		String base = "/englishpep/yiqi_wys/term5/yiqi_wys_unitbook_";
		YiqiWysUnitActivity screen = openTerm(bookTab(5), 5, YiqiWysUnitActivity.class);
		for (int u = 0; u < 2; u++) {
			for (char p = 'a'; p <= 'c'; p++) {
				// Units 0 and 1 of term index 5 are served whole, three parts each.
				serve(base + p + u + ".mp3", screen.fileSizes[5][u] / 3 + 1);
			}
		}
		// no points, count 0: free download, the count raised, the balance stays 0
		tapRow(screen, 0);
		confirm("总大小");
		waitToast("下载成功");
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
		assertEquals(0, TestApp.prefs().getInt("mypoints_pephelp", 0));
		// no points, count 4: refused, the points screen opens and nothing is fetched
		TestApp.prefs().edit().putInt(Constants.downloadCountBookKey, 4).commit();
		tapRow(screen, 1);
		confirm("总大小");
		// Gives the refusal time to start PointsActivity, which TestApp.next then expects.
		TestApp.idle(500);
		TestApp.next(screen, PointsActivity.class);
		// Nothing was fetched, so unit 1 still counts as not downloaded.
		assertFalse(screen.isUnitDownloaded(5, 1));
		// 20 points: one unit is allowed, the whole term (needs 40) is not
		TestApp.prefs().edit().putInt("mypoints_pephelp", 20).commit();
		// The points were changed directly in preferences, so the screen is told to read them
		// again.
		screen.updateDownloadButton();
		screen.findViewById(R.id.unit_download_all).performClick();
		confirm("本册剩余单元文件总大小为");
		TestApp.idle(500);
		// 20 points fall short of the term's 40, so PointsActivity opens again.
		TestApp.next(screen, PointsActivity.class);
		tapRow(screen, 1);
		confirm("总大小");
		waitToast("下载成功");
		assertTrue(screen.isUnitDownloaded(5, 1));
		assertEquals(0, TestApp.prefs().getInt("mypoints_pephelp", 0));
		// The count goes from 4 to 5, and all 20 points are spent.
		assertEquals(5, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
	}
}

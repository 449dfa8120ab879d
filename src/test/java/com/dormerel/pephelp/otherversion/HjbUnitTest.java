/*
 * Robolectric tests for the hjb unit list (edition 7): names, single and all-unit downloads, retry
 * and ranged resume, reload, and the points gate. Tests serve files with serveUnit, lay files on
 * disk with placeUnit or Files.write, and then work the list through taps and the common dialog's
 * buttons. Results are read from file lengths, from the row's reload icon, and from the points and
 * download-count preferences. Every test starts from TestApp.prepare and ends with TestApp.stop.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.HjbJjbSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.PointsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hjb unit list (edition 7): the list, downloads through the points gate, resume, reload, all. */
@RunWith(RobolectricTestRunner.class)
public class HjbUnitTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * A visible reload icon on a row is what marks that unit as downloaded in the list.
	 */
	static boolean shownDone(ListView list, int unit) {
		return row(list, unit).findViewById(R.id.item_unit_reload_iv).getVisibility() == View.VISIBLE;
	}

	@Test
	public void unitListShowsTheTermsNames() throws Exception {
		Activity screen = openTerm(HJB, 4);
		ListView list = units(screen);
		// Term index 4 is expected to show the names in unitnames_term5.
		String[] names = screen.getResources().getStringArray(R.array.unitnames_term5);
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.item_unit_textview)).getText().toString());
			assertFalse(shownDone(list, i));
		}
		// The download-all button is expected to be hidden on this term, where nothing has been
		// downloaded.
		assertEquals(View.GONE, screen.findViewById(R.id.unit_download_all).getVisibility());
	}

	@Test
	public void downloadOneUnitOnAFreeDownload() throws Exception {
		Activity screen = openTerm(HJB, 0);
		serveUnit(screen, HJB, 0, 2, 1);
		tapRow(units(screen), 2);
		// The tap alone opens the size dialog; nothing is fetched before "下载" is pressed.
		assertTrue(dialogText().startsWith("本单元与教材同步的音频、课件等文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (String p : parts(HJB, 0)) {
			assertEquals(share(screen, HJB, 0, 2), local(HJB, p, 0, 2).length());
		}
		// Term 0 has no "a" part, so no such file may appear.
		assertFalse(local(HJB, "a", 0, 2).exists());
		assertTrue(shownDone(units(screen), 2));
		// With no points set, the download uses the free count, which goes from 0 to 1.
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
	}

	@Test
	public void failedDownloadIsRetriedThenResumedWithRange() throws Exception {
		Activity screen = openTerm(HJB, 3);
		tapRow(units(screen), 0);
		press("下载");
		// Nothing is served: the first failure retries on its own, the second offers to go on.
		TestApp.waitFor(() -> dialogText().contains("部分文件下载中断"));
		serveUnit(screen, HJB, 3, 0, 1);
		// Waits until every part answers 200, so the resume cannot hit the earlier misses.
		awaitServed(HJB, 3, 0);
		// Half of each file is on disk, as after a broken connection.
		for (String p : parts(HJB, 3)) {
			// Each part is half a share, rounded down, so the resume has to fetch the rest.
			java.nio.file.Files.write(local(HJB, p, 3, 0).toPath(), new byte[share(screen, HJB, 3, 0) / 2]);
		}
		press("继续下载");
		waitToast("下载成功");
		for (String p : parts(HJB, 3)) {
			assertEquals(share(screen, HJB, 3, 0), local(HJB, p, 3, 0).length());
		}
		assertTrue(shownDone(units(screen), 0));
		// A unit left short is offered again with what is on disk.
		java.nio.file.Files.write(local(HJB, "d", 3, 1).toPath(), new byte[share(screen, HJB, 3, 1)]);
		tapRow(units(screen), 1);
		// Only part d of four equal shares is on disk, matching the 25 that the dialog's figure
		// begins with.
		assertTrue(dialogText(), dialogText().startsWith("你已下载过本单元的部分文件（25"));
	}

	@Test
	public void reloadFetchesTheUnitAgainFreeOfCharge() throws Exception {
		Activity screen = openTerm(HJB, 3);
		placeUnit(screen, HJB, 3, 1);
		// Part a is 7 bytes longer than its share, so only a real refetch brings it back to
		// exactly one share.
		java.nio.file.Files.write(local(HJB, "a", 3, 1).toPath(), new byte[share(screen, HJB, 3, 1) + 7]);
		serveUnit(screen, HJB, 3, 1, 1);
		View reload = row(units(screen), 1).findViewById(R.id.item_unit_reload_iv);
		reload.performClick();
		press("重新下载");
		waitToast("下载成功");
		assertEquals(share(screen, HJB, 3, 1), local(HJB, "a", 3, 1).length());
		// A reload does not add to the free download count.
		assertEquals(0, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));
	}

	@Test
	public void downloadAllFetchesTheUnitsLeft() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		Activity screen = openTerm(HJB, 0);
		// Index 0 of termCountArray_hjb gives the number of units in term 0.
		int count = screen.getResources().getIntArray(R.array.termCountArray_hjb)[0];
		// All but the last two units are placed, so download all has exactly two left to fetch.
		for (int i = 0; i < count - 2; i++) {
			placeUnit(screen, HJB, 0, i);
		}
		serveUnit(screen, HJB, 0, count - 2, 1);
		serveUnit(screen, HJB, 0, count - 1, 1);
		View all = screen.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		assertTrue(dialogText().startsWith("本册剩余单元文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (int i = 0; i < count; i++) {
			assertTrue(shownDone(units(screen), i));
		}
		assertEquals(View.GONE, all.getVisibility());
		// 100 - 60 = 40: two units at 20 points each.
		assertEquals(60, TestApp.prefs().getInt("mypoints_pephelp", 0));
	}

	@Test
	public void resumeFailsOnMissingFilesAndKeepsAWholePart() throws Exception {
		// Term 3, unit 2, where hjb uses all four parts.
		resumeMissingThenWholePart(HJB, 3, 2);
	}

	/** The points gate: points pay 20 a unit; without them a free count below 4; else the points screen. */
	@Test
	public void pointsGate() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 30).commit();
		Activity screen = openTerm(HJB, 5);
		serveUnit(screen, HJB, 5, 0, 1);
		tapRow(units(screen), 0);
		press("下载");
		waitToast("下载成功");
		// One unit costs 20 points: 30 - 20 = 10.
		assertEquals(10, TestApp.prefs().getInt("mypoints_pephelp", 0));
		// 10 points and a used-up free count: the points screen opens, nothing is fetched.
		TestApp.prefs().edit().putInt(Constants.downloadCountBookKey, 4).commit();
		tapRow(units(screen), 1);
		press("下载");
		TestApp.idle(100);
		TestApp.next(screen, PointsActivity.class);
		// Term 5 has an "a" part, so its absence shows that nothing was fetched.
		assertFalse(local(HJB, "a", 5, 1).exists());
		// Download all needs 40 points.
		screen.findViewById(R.id.unit_download_all).performClick();
		press("下载");
		TestApp.idle(100);
		// With 10 points left, download all also opens the points screen.
		TestApp.next(screen, PointsActivity.class);
	}
}

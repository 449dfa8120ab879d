/*
 * Checks the jtb unit list, where each unit is stored as four part files, a to d, that are fetched
 * and resumed together. serveUnit and local map a part, book and unit to the server path and to
 * the local file. The tests drive the list through the dialog and toast helpers of NjbUnitTest.
 * The first test takes one unit through a short download, a ranged resume, a free reload and a
 * download of the remaining units, tracking points and the download count. The second test checks
 * a failed resume, followed by a server that answers with whole files.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.NjbUnitTest.dialogText;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.openTerm;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.pattern;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.points;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.press;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.resumeMissing;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.row;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.serve;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.shownComplete;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.tapRow;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Edition 3 (jtb): the unit list of a book, each unit four parts a to d. */
@RunWith(RobolectricTestRunner.class)
public class JtbUnitTest {

	/**
	 * This order is used both for serving parts and for checking the local files.
	 */
	static final String[] PARTS = { "a", "b", "c", "d" };

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/** Serves the four parts of a unit, together the size that the unit list expects. */
	static void serveUnit(int book, int unit, int size) throws Exception {
		for (String part : PARTS) {
			// Each part gets the ceiling of a quarter of the size, so the four parts together
			// cover it: a size of 10 gives (10 + 3) / 4 = 3 bytes per part, 12 in all.
			TestApp.serve("/englishpep/jtb/term" + book + "/jtb_unitbook_" + part + unit + ".mp3", (size + 3) / 4);
		}
	}

	static File local(String part, int book, int unit) {
		// Local names join yiqiwys, the part letter, the book and the unit, unlike the
		// jtb_unitbook names on the server.
		return new File(TestApp.dataRoot, "book2014/yiqiwys" + part + book + "_" + unit);
	}

	@Test
	public void unitDownloadResumedWithRangeThenReloadAndDownloadAll() throws Exception {
		// 200 points pay for this unit and for the five units of the later download all.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 200).commit();
		JtbUnitActivity unit = openTerm(3, 1, JtbUnitActivity.class);
		assertEquals("三年级下", ((TextView) unit.findViewById(R.id.topbar_text)).getText().toString());
		assertEquals(6, ((ListView) unit.findViewById(R.id.unit_listview)).getAdapter().getCount());

		// The server holds only the start of each part: the download ends short of the unit.
		int quarter = (unit.unitSizes[1][0] + 3) / 4;
		byte[] fullD = pattern(quarter);
		for (String part : PARTS) {
			// Only the first 50000 bytes of each part are served, so the download ends short yet
			// still reports success.
			serve("/englishpep/jtb/term1/jtb_unitbook_" + part + "0.mp3", Arrays.copyOf(fullD, 50000));
		}
		tapRow(unit, 0);
		assertTrue(dialogText().startsWith("本单元与教材同步的音频、课件、翻译等文件总大小为："));
		press("下载");
		waitToast("下载成功");
		// Part d shows the truncated length on disk.
		assertEquals(50000, local("d", 1, 0).length());
		// A unit whose parts fall short is not shown as complete.
		assertFalse(shownComplete(unit, 0));

		for (String part : PARTS) {
			serve("/englishpep/jtb/term1/jtb_unitbook_" + part + "0.mp3", fullD);
		}
		tapRow(unit, 0);
		// With partial parts on disk, a tap offers to continue rather than a fresh download.
		assertTrue(dialogText(), dialogText().startsWith("你已下载过本单元的部分文件（"));
		press("继续下载");
		waitToast("下载成功");
		for (String part : PARTS) {
			// Every part must match the whole pattern byte for byte; data written at the wrong
			// offset would break the repeating sequence.
			assertArrayEquals(fullD, Files.readAllBytes(local(part, 1, 0).toPath()));
		}
		assertTrue(shownComplete(unit, 0));
		// 200 to 160: the short download and its resume cost 40 together, and both are counted as
		// downloads.
		assertEquals(160, points());
		assertEquals(2, TestApp.prefs().getInt(Constants.downloadCountBookKey, 0));

		// Reload: forced, free of charge.
		row(unit, 0).findViewById(R.id.item_unit_reload_iv).performClick();
		press("重新下载");
		waitToast("下载成功");
		assertArrayEquals(fullD, Files.readAllBytes(local("d", 1, 0).toPath()));
		// The reload leaves the points unchanged.
		assertEquals(160, points());

		// Download all: the other five units.
		for (int u = 1; u < 6; u++) {
			serveUnit(1, u, unit.unitSizes[1][u]);
		}
		View all = unit.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		assertTrue(dialogText().startsWith("本册剩余单元文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (int u = 0; u < 6; u++) {
			assertTrue("unit " + u, shownComplete(unit, u));
		}
		assertEquals(View.GONE, all.getVisibility());
		// 160 to 60 for the five remaining units, 20 each.
		assertEquals(60, points());
	}

	/** Resuming fails while the server lacks the parts; a server that ignores the range replaces them. */
	@Test
	public void resumeFailsOnMissingFilesAndTakesWholeAnswers() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		JtbUnitActivity unit = openTerm(3, 1, JtbUnitActivity.class);
		File[] locals = new File[PARTS.length];
		for (int i = 0; i < PARTS.length; i++) {
			locals[i] = local(PARTS[i], 1, 0);
		}
		// Leaves the continue offer open, with 100 points and nothing counted.
		resumeMissing(unit, 0, Constants.downloadCountBookKey, locals);
		byte[] full = pattern((unit.unitSizes[1][0] + 3) / 4);
		for (String part : PARTS) {
			serve("/englishpep/jtb/term1/jtb_unitbook_" + part + "0.mp3", full);
		}
		TestApp.servePlain(false);
		// The continue offer left open by resumeMissing is still the latest dialog.
		press("继续下载");
		waitToast("下载成功");
		for (File local : locals) {
			// Each file holds exactly the whole answer; the 1000 zero bytes written by
			// resumeMissing are gone, not kept in front of it.
			assertArrayEquals(full, Files.readAllBytes(local.toPath()));
		}
	}
}

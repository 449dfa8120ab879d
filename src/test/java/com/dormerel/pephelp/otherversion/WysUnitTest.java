/*
 * Checks the wys unit list of a term, where each unit is one file, using the shared helpers of
 * NjbUnitTest. The first test takes unit 3 through a short download, a ranged resume and a free
 * reload. It then downloads the nine other units, tracking points and the download count. The
 * second test leaves a resume broken off for lack of the file, then finishes it against a server
 * that sends the whole file.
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

/** Edition 2 (wys): the word-unit list of a term. */
@RunWith(RobolectricTestRunner.class)
public class WysUnitTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	@Test
	public void unitDownloadResumedWithRangeThenReloadAndDownloadAll() throws Exception {
		// 100 points; the later download all runs them down to 0.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		WysUnitActivity unit = openTerm(2, 7, WysUnitActivity.class);
		assertEquals("六年级下（单词）", ((TextView) unit.findViewById(R.id.topbar_text)).getText().toString());
		assertEquals(10, ((ListView) unit.findViewById(R.id.unit_listview)).getAdapter().getCount());

		// The full file for term 7, unit 3 is a pattern of the length the list expects.
		byte[] full = pattern(unit.unitSizes[7][3]);
		// Only the first 70000 bytes are served.
		serve("/englishpep/wys/term7/unit3.mp3", Arrays.copyOf(full, 70000));
		tapRow(unit, 3);
		assertTrue(dialogText().startsWith("本单元的文件总大小为："));
		press("下载");
		waitToast("下载成功");
		// Term 7, unit 3 is stored locally as yiqirjb7_3.
		File local = new File(TestApp.dataRoot, "book2014/yiqirjb7_3");
		assertEquals(70000, local.length());
		assertFalse(shownComplete(unit, 3));

		serve("/englishpep/wys/term7/unit3.mp3", full);
		tapRow(unit, 3);
		// With a partial file on disk, the tap offers to continue.
		assertTrue(dialogText(), dialogText().startsWith("你已下载过本单元的部分文件（"));
		press("继续下载");
		waitToast("下载成功");
		assertArrayEquals(full, Files.readAllBytes(local.toPath()));
		assertTrue(shownComplete(unit, 3));
		// 100 to 80, with two counted downloads for the short download and its resume.
		assertEquals(80, points());
		assertEquals(2, TestApp.prefs().getInt(Constants.downloadCountBookOtherKey, 0));

		row(unit, 3).findViewById(R.id.item_unit_reload_iv).performClick();
		press("重新下载");
		waitToast("下载成功");
		assertArrayEquals(full, Files.readAllBytes(local.toPath()));
		// The reload leaves the points unchanged.
		assertEquals(80, points());

		for (int u = 0; u < 10; u++) {
			// Unit 3 is already complete and keeps the pattern served above.
			if (u != 3) {
				TestApp.serve("/englishpep/wys/term7/unit" + u + ".mp3", unit.unitSizes[7][u]);
			}
		}
		View all = unit.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		assertTrue(dialogText().startsWith("本册剩余单元文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (int u = 0; u < 10; u++) {
			assertTrue("unit " + u, shownComplete(unit, u));
		}
		assertEquals(View.GONE, all.getVisibility());
		// 80 to 0 once the nine other units are downloaded.
		assertEquals(0, points());
	}

	/** Resuming fails while the server lacks the file; a server that ignores the range replaces the part. */
	@Test
	public void resumeFailsOnAMissingFileAndTakesAWholeAnswer() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		WysUnitActivity unit = openTerm(2, 7, WysUnitActivity.class);
		File local = new File(TestApp.dataRoot, "book2014/yiqirjb7_3");
		// Leaves the continue offer open, with 100 points and nothing counted.
		resumeMissing(unit, 3, Constants.downloadCountBookOtherKey, local);
		byte[] full = pattern(unit.unitSizes[7][3]);
		serve("/englishpep/wys/term7/unit3.mp3", full);
		TestApp.servePlain(false);
		press("继续下载");
		waitToast("下载成功");
		// Exactly the whole file; the 1000 zero bytes from resumeMissing are replaced, not kept in
		// front of it.
		assertArrayEquals(full, Files.readAllBytes(local.toPath()));
	}
}

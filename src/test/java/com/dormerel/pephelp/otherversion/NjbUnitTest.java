/*
 * Holds the njb unit list tests and the helpers that the other tests of this package import.
 * openTerm starts the app on an edition's term, and serve puts bytes behind a URL path, waiting
 * until the test server reports them. row, tapRow, dialogText, press and waitToast drive the unit
 * list through its dialogs and toasts. These helpers assume one latest dialog and clear the toast
 * record before each press, so each waitToast sees only what followed that press. resumeMissing
 * sets up a failed resume that each caller then finishes with its own server answer.
 */
package com.dormerel.pephelp.otherversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.PointsActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Edition 1 (njb): the word-unit list of a term, its downloads and the points gate. */
@RunWith(RobolectricTestRunner.class)
public class NjbUnitTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Plenty of free space; the network, space and points test lowers it later to reach the
		// space check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	// ---- steps shared by the tests of this area ----

	/** Chooses the edition, starts the app and taps the term's tile in the book tab. */
	static <T extends Activity> T openTerm(int edition, int term, Class<T> type) throws Exception {
		// The edition is written before launch, so the app starts on that edition.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, edition).commit();
		HomeGroupActivity home = TestApp.launch();
		return TestApp.openTile(home, "book", term, type);
	}

	/**
	 * Builds bytes that repeat every 251, running 0 to 250; a part copied to the wrong offset
	 * breaks the sequence, e.g. pattern(253) ends 250, 0, 1.
	 */
	static byte[] pattern(int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i % 251);
		}
		return bytes;
	}

	/** Serves the given bytes at the URL path; waits until the app's requests see the new length. */
	static void serve(String urlPath, byte[] bytes) throws Exception {
		// TestApp.serve with size 0 gives the file behind the path, which is then overwritten with
		// exactly these bytes.
		File file = TestApp.serve(urlPath, 0);
		Files.write(file.toPath(), bytes);
		// The base address is the one the app reads, from the ip_use_new08 preference.
		URL url = new URL(TestApp.prefs().getString("ip_use_new08", "") + urlPath);
		// Polls with HEAD until the reported length matches, so a length left by an earlier serve
		// of the same path is never used; any connection error counts as not ready yet.
		TestApp.waitFor(() -> {
			try {
				HttpURLConnection head = (HttpURLConnection) url.openConnection();
				head.setRequestMethod("HEAD");
				return head.getContentLength() == bytes.length;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.unit_listview);
		// A new row on each call, never a recycled one, so it reflects the current download state.
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.unit_listview);
		// The freshly built row is passed as the clicked view, together with its position.
		list.performItemClick(row(activity, position), position, 0);
	}

	static boolean shownComplete(Activity activity, int position) {
		// item_right is visible only on a unit shown as complete.
		return row(activity, position).findViewById(R.id.item_right).getVisibility() == View.VISIBLE;
	}

	static String dialogText() {
		// Expects the latest dialog to be one of the app's common dialogs, with a tip message
		// view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg)).getText().toString();
	}

	/** Presses the OK button of the latest dialog, checking its label. */
	static void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView ok = (TextView) dialog.findViewById(R.id.commondialog_ok);
		// The label check proves the expected dialog is the one pressed, e.g. continue rather than
		// download.
		assertEquals(label, ok.getText().toString());
		// Clearing toasts before the click stops waitToast from matching a toast left by an
		// earlier step.
		ShadowToast.reset();
		ok.performClick();
	}

	static void waitToast(String text) throws InterruptedException {
		TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static int points() {
		// Points are kept in the mypoints_pephelp preference and read as 0 when unset.
		return TestApp.prefs().getInt("mypoints_pephelp", 0);
	}

	/** Waits for the offer to go on after a download broke off. */
	static void waitInterrupted() throws InterruptedException {
		TestApp.waitFor(() -> {
			TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg);
			// A dialog without a tip view counts as not shown yet.
			return tip != null && tip.getText().toString().contains("部分文件下载中断");
		});
	}

	/**
	 * With 100 points, resumes a unit whose files stand partly on disk while the server lacks
	 * them: the resume fails, nothing is charged or counted, and going on is offered.
	 */
	static void resumeMissing(Activity unit, int position, String countKey, File... locals) throws Exception {
		for (File local : locals) {
			// 1000 zero bytes per file make the unit look partly downloaded.
			Files.write(local.toPath(), new byte[1000]);
		}
		tapRow(unit, position);
		// With partial files the tap offers to continue; the server has nothing, so the resume
		// breaks off.
		press("继续下载");
		waitInterrupted();
		// Callers must set 100 points beforehand; nothing is charged and the count key stays at 0.
		assertEquals(100, points());
		assertEquals(0, TestApp.prefs().getInt(countKey, 0));
	}

	// ---- tests ----

	@Test
	public void unitDownloadResumedWithRangeThenReloadAndDownloadAll() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		NjbUnitActivity unit = openTerm(1, 2, NjbUnitActivity.class);
		assertEquals("四年级上（单词）", ((TextView) unit.findViewById(R.id.topbar_text)).getText().toString());
		assertEquals(8, ((ListView) unit.findViewById(R.id.unit_listview)).getAdapter().getCount());
		assertEquals("Unit 1. 第一单元", ((TextView) row(unit, 0).findViewById(R.id.item_unit_textview)).getText().toString());

		// The server holds only the first part of the file: the download ends short of the unit.
		byte[] full = pattern(unit.fileSizes[2][0]);
		// Only the first 100000 bytes are served.
		serve("/englishpep/njb/term2/unit0.mp3", Arrays.copyOf(full, 100000));
		tapRow(unit, 0);
		assertTrue(dialogText().startsWith("本单元的文件总大小为："));
		press("下载");
		waitToast("下载成功");
		// The njb file of term 2, unit 0 is stored locally as jtb2_0.
		File local = new File(TestApp.dataRoot, "book2014/jtb2_0");
		assertEquals(100000, local.length());
		assertTrue(!shownComplete(unit, 0));

		// Now complete on the server: a tap offers to continue and fetches the rest with Range.
		serve("/englishpep/njb/term2/unit0.mp3", full);
		tapRow(unit, 0);
		assertTrue(dialogText(), dialogText().startsWith("你已下载过本单元的部分文件（"));
		press("继续下载");
		waitToast("下载成功");
		assertArrayEquals(full, Files.readAllBytes(local.toPath()));
		assertTrue(shownComplete(unit, 0));
		// 100 to 80, with two counted downloads for the short download and its resume.
		assertEquals(80, points());
		assertEquals(2, TestApp.prefs().getInt(Constants.downloadCountBookOtherKey, 0));

		// Reload: a forced download from the start, free of charge.
		row(unit, 0).findViewById(R.id.item_unit_reload_iv).performClick();
		press("重新下载");
		waitToast("下载成功");
		assertArrayEquals(full, Files.readAllBytes(local.toPath()));
		assertEquals(80, points());

		// Download all: the remaining seven units.
		for (int u = 1; u < 8; u++) {
			// The other units are served at their expected sizes without a pattern, since only
			// completeness is checked for them.
			TestApp.serve("/englishpep/njb/term2/unit" + u + ".mp3", unit.fileSizes[2][u]);
		}
		View all = unit.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		assertTrue(dialogText().startsWith("本册剩余单元文件总大小为："));
		press("下载");
		waitToast("下载成功");
		for (int u = 0; u < 8; u++) {
			assertTrue("unit " + u, shownComplete(unit, u));
		}
		assertEquals(View.GONE, all.getVisibility());
		// 80 to 10: seven units at 10 points each.
		assertEquals(10, points());
		// 2 earlier downloads plus 7 units gives 9.
		assertEquals(9, TestApp.prefs().getInt(Constants.downloadCountBookOtherKey, 0));
	}

	@Test
	public void resumeOfAFileTheServerLacksFails() throws Exception {
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		NjbUnitActivity unit = openTerm(1, 2, NjbUnitActivity.class);
		// resumeMissing starts from the 100 points set just above.
		resumeMissing(unit, 0, Constants.downloadCountBookOtherKey, new File(TestApp.dataRoot, "book2014/jtb2_0"));
	}

	/** The checks before a download, the points gate's outcomes, and two failed tries ending in the resume offer. */
	@Test
	public void networkSpacePointsGateAndResumeAfterTwoFailures() throws Exception {
		NjbUnitActivity unit = openTerm(1, 0, NjbUnitActivity.class);
		ConnectivityManager net = (ConnectivityManager) unit.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected and wifi infos are kept so they can be put back after the offline check.
		NetworkInfo connected = net.getActiveNetworkInfo();
		NetworkInfo wifi = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no active network, the tap stops at the network check with a toast.
		shadowOf(net).setActiveNetworkInfo(null);
		tapRow(unit, 0);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		shadowOf(net).setActiveNetworkInfo(connected);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// With only 1000 free blocks, the space check fails.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		tapRow(unit, 0);
		assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
		// Restores the large free space so the download steps can go on.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

		// No points, but fewer than 4 downloads counted and no book data yet: a free download.
		// The file is missing on the server: two tries fail, then continuing is offered.
		tapRow(unit, 0);
		press("下载");
		waitInterrupted();
		// The server now has the file, so pressing continue on the interruption offer finishes the
		// download.
		TestApp.serve("/englishpep/njb/term0/unit0.mp3", unit.fileSizes[0][0]);
		press("继续下载");
		waitToast("下载成功");
		assertTrue(shownComplete(unit, 0));
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountBookOtherKey, 0));
		// No points were held and none are taken for the free download.
		assertEquals(0, points());

		// Four downloads counted and no points: the points page opens instead.
		TestApp.prefs().edit().putInt(Constants.downloadCountBookOtherKey, 4).commit();
		tapRow(unit, 1);
		press("下载");
		TestApp.idle(100);
		// The points page must be the next activity started from the list.
		TestApp.next(unit, PointsActivity.class);
	}
}

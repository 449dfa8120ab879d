/*
 * Tests the unit list that downloads each unit's audio to storage. It covers paying points per
 * download, the reload button, the retry-then-resume path for failed or partial files,
 * download-all for a term, and the points gate that sends the user to the points page. ZongSteps
 * sets up points and storage, and TestApp serves the files with known sizes. Each case then checks
 * the saved file's length and the point and download-count prefs.
 */
package com.dormerel.pephelp.zong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.PointsActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZongUnitActivityTest {

	/**
	 * Path prefix for term 0 listening units; the unit index and .mp3 are appended.
	 */
	private static final String LISTEN = "/englishpep/listen/term0/unit";

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/** Listening term 1: list, download one unit for points, reload it, open its player. */
	@Test
	public void listeningUnitDownloadsReloadsAndOpensItsPlayer() throws Exception {
		TestApp.serve(LISTEN + "0.mp3", 1170735);
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openZong(home, 1);
		AbsListView list = ZongSteps.listOf(units);
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小学英语听力练习01", ((TextView) row.findViewById(R.id.item_unit_textview)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.item_unit_reload_iv).getVisibility());

		ZongSteps.tapRow(list, 0);
		// The first tap on a unit without a file shows the size dialog; OK starts the download.
		assertTrue(ZongSteps.dialogText(), ZongSteps.dialogText().startsWith("本单元的文件总大小为"));
		ZongSteps.confirmAndWait();
		File saved = new File(TestApp.dataRoot, "book2012/listen0_0");
		assertEquals(1170735, saved.length());
		// One unit costs 10 points here: the balance goes from 30 to 20 and the listening download
		// count from 0 to 1.
		assertEquals(20, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(1, TestApp.prefs().getInt(Constants.downloadCountListenKey, 0));
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_unit_reload_iv).getVisibility());

		// reload: the file is fetched whole again, no points are spent
		Files.write(saved.toPath(), new byte[20000]);
		row.findViewById(R.id.item_unit_reload_iv).performClick();
		assertTrue(ZongSteps.dialogText().startsWith("如果出现无法播放"));
		ZongSteps.confirmAndWait();
		assertEquals(1170735, saved.length());
		assertEquals(20, TestApp.prefs().getInt("mypoints_pephelp", 0));

		ZongSteps.tapRow(list, 0);
		ListenPlayerActivity player = TestApp.next(units, ListenPlayerActivity.class);
		assertEquals("小学英语听力练习01", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
	}

	/** A failed download retries once, then offers to resume; a short file is resumed from its end. */
	@Test
	public void failedAndPartialDownloadsAreResumed() throws Exception {
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openZong(home, 1);
		AbsListView list = ZongSteps.listOf(units);

		// not served: two attempts fail, then the resume dialog
		ZongSteps.download(units, 1);
		assertTrue(ZongSteps.dialogText(), ZongSteps.dialogText().contains("部分文件下载中断"));
		assertEquals(30, TestApp.prefs().getInt("mypoints_pephelp", 0));
		TestApp.serve(LISTEN + "1.mp3", 1439901);
		// Waiting for a 200 from the server is needed because it keeps a missing file's answer for
		// a moment after serve is called.
		ZongSteps.awaitServed(LISTEN + "1.mp3");
		ZongSteps.confirmAndWait();
		assertEquals(1439901, new File(TestApp.dataRoot, "book2012/listen0_1").length());
		assertEquals(20, TestApp.prefs().getInt("mypoints_pephelp", 0));

		// an interrupted download left half the file: it is offered for resuming and completed by
		// a range request
		byte[] body = new byte[1528926];
		body[1528925] = 7;
		Files.write(TestApp.serve(LISTEN + "2.mp3", 0).toPath(), body);
		File part = new File(TestApp.dataRoot, "book2012/listen0_2");
		// The partial file is 764463 bytes, exactly half of 1528926, which is why the dialog
		// reports 50%.
		Files.write(part.toPath(), new byte[764463]);
		ZongSteps.tapRow(list, 2);
		assertTrue(ZongSteps.dialogText(), ZongSteps.dialogText().startsWith("你已下载过本单元的部分文件（50%）"));
		ZongSteps.confirmAndWait();
		assertEquals(1528926, part.length());
		// Only the last byte of the served body is 7, so finding 7 at the end of the local file
		// shows the tail came from the server in the range request.
		assertEquals(7, Files.readAllBytes(part.toPath())[1528925]);
	}

	/** A resumed file the server lacks is a failure; one sent without a length is read to its end. */
	@Test
	public void resumeFailsOnNotFoundAndReadsARestWithoutLength() throws Exception {
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openZong(home, 1);
		File part = new File(TestApp.dataRoot, "book2012/listen0_2");
		Files.write(part.toPath(), new byte[764463]);
		// The partial file exists but the server lacks the unit, so the resume fails without
		// spending points or counting a download.
		ZongSteps.download(units, 2);
		assertEquals(30, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(0, TestApp.prefs().getInt(Constants.downloadCountListenKey, 0));
		assertTrue(ZongSteps.dialogText(), ZongSteps.dialogText().contains("部分文件下载中断"));

		byte[] body = new byte[1528926];
		body[1528925] = 7;
		Files.write(TestApp.serve(LISTEN + "2.mp3", 0).toPath(), body);
		// servePlain(true) makes the server send the rest without a length, so the download must
		// read until the stream ends to reach 1528926 bytes.
		TestApp.servePlain(true);
		ZongSteps.confirmAndWait();
		assertEquals(1528926, part.length());
		assertEquals(7, Files.readAllBytes(part.toPath())[1528925]);
	}

	/** Download all fetches every missing unit of the term and hides its button. */
	@Test
	public void downloadAllFetchesTheWholeTerm() throws Exception {
		// Byte sizes of the five term 3 units, matching the five-unit term; each file is checked
		// against its size after the batch.
		int[] sizes = { 1594964, 1374699, 1336247, 1725367, 1475532 };
		for (int i = 0; i < sizes.length; i++) {
			TestApp.serve("/englishpep/listen/term3/unit" + i + ".mp3", sizes[i]);
		}
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openZong(home, 4);
		View all = units.findViewById(R.id.unit_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		assertTrue(ZongSteps.dialogText().startsWith("本册剩余单元文件总大小为"));
		ZongSteps.confirmAndWait();
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], new File(TestApp.dataRoot, "book2012/listen3_" + i).length());
		}
		assertEquals(View.GONE, all.getVisibility());
	}

	/** The points gate: enough points download; short points open the points page once free ones are used. */
	@Test
	public void pointsGateDecidesBetweenDownloadAndPointsPage() throws Exception {
		TestApp.serve("/englishpep/speak/term0/unitspeak0.mp3", 659885);
		// The speaking download count is set to 6 and the balance to 5 points, so the first
		// download is refused and the points page opens instead of a file.
		TestApp.prefs().edit().putInt(Constants.downloadCountSpeakKey, 6).commit();
		HomeGroupActivity home = ZongSteps.start(5);
		ZongUnitActivity units = ZongSteps.openZong(home, 6);
		assertEquals("小学初级口语01", ((TextView) ZongSteps.listOf(units).getAdapter()
				.getView(0, null, ZongSteps.listOf(units)).findViewById(R.id.item_unit_textview)).getText().toString());
		ZongSteps.tapRow(ZongSteps.listOf(units), 0);
		ZongSteps.confirm();
		TestApp.idle(100);
		TestApp.next(units, PointsActivity.class);
		assertFalse(new File(TestApp.dataRoot, "book2012/speak0_0").exists());

		// download all needs twice the cost
		units.findViewById(R.id.unit_download_all).performClick();
		ZongSteps.confirm();
		TestApp.idle(100);
		TestApp.next(units, PointsActivity.class);

		// with ten points the unit downloads and the balance is spent down to zero
		TestApp.prefs().edit().putInt("mypoints_pephelp", 10).commit();
		// With 10 points one unit downloads and spends all of them, and the speaking count goes
		// from 6 to 7.
		ZongSteps.download(units, 0);
		assertEquals(659885, new File(TestApp.dataRoot, "book2012/speak0_0").length());
		assertEquals(0, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals(7, TestApp.prefs().getInt(Constants.downloadCountSpeakKey, 0));
	}
}

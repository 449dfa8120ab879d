/*
 * Robolectric tests for the home screen's book, zong and exam tabs. Each test launches a fresh
 * home activity and finds a tab's child activity by id. It then taps or long-presses tiles in that
 * child's grid. Checks use the next Intent recorded by the shadow application, the files left in
 * the cache directories, and the toasts and dialogs the shadows report.
 */
package com.dormerel.pephelp;

import static com.dormerel.pephelp.HomeGroupActivityTest.grid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dormerel.pephelp.books.UnitBooksActivity;
import com.dormerel.pephelp.books.UnitBooksActivityNew;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.otherversion.HjbUnitActivity;
import com.dormerel.pephelp.upexam.UpExamUnitActivity;
import com.dormerel.pephelp.zong.YinbiaoUnitActivity;
import com.dormerel.pephelp.zong.ZongUnitActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The book, zong and exam tabs: tile taps open the parts, long presses delete a part's files. */
@RunWith(RobolectricTestRunner.class)
public class GroupTabsTest {

	/**
	 * Launched before every test and stopped after it, so no test sees another test's tab state.
	 */
	private HomeGroupActivity home;

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		home = TestApp.launch();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	private Activity tab(int barId, String id) {
		// TestApp.idle follows the bar click so the tab's child activity exists before it is
		// looked up by id.
		home.findViewById(barId).performClick();
		TestApp.idle(100);
		return child(id);
	}

	private Activity child(String id) {
		return TestApp.tab(home, id);
	}

	/** Taps the tile and returns what the app asked to start. */
	private static Intent tap(Activity child, int pos, Class<?> expected) {
		grid(child).getChildAt(pos).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so each tap checks
		// exactly the start it caused.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static File make(String path) throws Exception {
		File file = new File(path);
		// createNewFile returns false for an existing file, so leftovers from an earlier run fail
		// here, with the path as the message.
		assertTrue(path, file.createNewFile());
		return file;
	}

	/** Long-presses the tile, confirms and waits for the toast "删除成功". */
	private static void delete(Activity child, int pos) throws Exception {
		// The count is taken before the press, so the wait below ends only when a new toast
		// appears.
		int toasts = ShadowToast.shownToastCount();
		assertTrue(grid(child).getChildAt(pos).performLongClick());
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.commondialog_ok).performClick();
		// The confirm dialog must close itself on OK.
		assertFalse(confirm.isShowing());
		// The toast may come later than the click, so the test polls for it before checking files.
		TestApp.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Neither the long press nor the confirmation may start an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void bookTileOpensTheEditionsUnitList() throws Exception {
		Activity book = child("book");
		Intent intent = tap(book, 0, UnitBooksActivityNew.class);
		// Tile 0 maps to term 0, and tile 10 opens the older unit list with term index 2.
		assertEquals(0, intent.getIntExtra(Constants.termIndexExtra, -1));
		assertEquals("三年级上", intent.getStringExtra(Constants.termNameExtra));
		intent = tap(book, 10, UnitBooksActivity.class);
		assertEquals(2, intent.getIntExtra(Constants.termIndexExtra, -1));
		assertEquals("四上(旧版)", intent.getStringExtra(Constants.termNameExtra));

		// Choosing version_style7 from the popup switches the grid, so the recreated book child
		// now opens HjbUnitActivity, with tile 3 mapping to term 3.
		home.findViewById(R.id.collect_middle_text).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.version_style7).performClick();
		TestApp.idle(100);
		intent = tap(child("book"), 3, HjbUnitActivity.class);
		assertEquals(3, intent.getIntExtra(Constants.termIndexExtra, -1));
		assertEquals("四年级下", intent.getStringExtra(Constants.termNameExtra));
	}

	@Test
	public void bookTileLongPressDeletesOnlyThatTermsFiles() throws Exception {
		// Only a and b are expected to go: otherTerm differs in the digit after the letter, and
		// oldEdition lives in listenCacheDir.
		File a = make(Constants.examCacheDir + "2014a0_0");
		File b = make(Constants.examCacheDir + "2014d0_5.mp3");
		File otherTerm = make(Constants.examCacheDir + "2014a1_0");
		File oldEdition = make(Constants.listenCacheDir + "a0_0");

		delete(child("book"), 0);
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(otherTerm.exists());
		assertTrue(oldEdition.exists());
	}

	@Test
	public void zongTilesOpenTheirParts() throws Exception {
		Activity zong = tab(R.id.bottom_bar_layout2, "zong");
		Intent intent = tap(zong, 0, YinbiaoUnitActivity.class);
		assertEquals("音标", intent.getStringExtra(Constants.termNameExtra));
		// Each row holds a tile position, the expected termIndexExtra and the expected
		// termTagExtra.
		int[][] cases = {{1, 0, 500}, {5, 4, 500}, {6, 0, 200}, {13, 2, 400}};
		for (int[] c : cases) {
			intent = tap(zong, c[0], ZongUnitActivity.class);
			assertEquals(c[1], intent.getIntExtra(Constants.termIndexExtra, -1));
			assertEquals(c[2], intent.getIntExtra(Constants.termTagExtra, -1));
		}

		Activity exam = tab(R.id.bottom_bar_layout3, "upexam");
		intent = tap(exam, 2, ZongUnitActivity.class);
		assertEquals(2, intent.getIntExtra(Constants.termIndexExtra, -1));
		assertEquals(300, intent.getIntExtra(Constants.termTagExtra, -1));
		intent = tap(exam, 7, UpExamUnitActivity.class);
		assertEquals(4, intent.getIntExtra(Constants.termIndexExtra, -1));
		assertEquals("其他", intent.getStringExtra(Constants.termNameExtra));
	}

	@Test
	public void zongAndExamLongPressDeleteOnlyThatPartsFiles() throws Exception {
		// Each pair holds one file the tile should delete and one in the same directory it must
		// keep.
		File listen = make(Constants.njbCacheDir + "0_9.mp3");
		File listenOther = make(Constants.njbCacheDir + "1_0");
		File speak = make(Constants.speakCacheDir + "0_5");
		File speakOther = make(Constants.speakCacheDir + "1_0");
		File story = make(Constants.bookCacheDir + "2_7.mp3");
		File storyOther = make(Constants.bookCacheDir + "1_0");
		File exam = make(Constants.wysCacheDir + "0_9");
		File examOther = make(Constants.wysCacheDir + "1_0.mp3");

		Activity zong = tab(R.id.bottom_bar_layout2, "zong");
		// Tiles 1, 6 and 13 each clear one directory's matching file and leave the other
		// directories' files in place.
		delete(zong, 1);
		assertFalse(listen.exists());
		assertTrue(listenOther.exists() && speak.exists());
		delete(zong, 6);
		assertFalse(speak.exists());
		assertTrue(speakOther.exists() && story.exists());
		delete(zong, 13);
		assertFalse(story.exists());
		assertTrue(storyOther.exists() && listenOther.exists());
		Dialog last = ShadowDialog.getLatestDialog();
		// The phonetics tile must not handle a long press.
		assertFalse(grid(zong).getChildAt(0).performLongClick());

		Activity upexam = tab(R.id.bottom_bar_layout3, "upexam");
		delete(upexam, 0);
		assertFalse(exam.exists());
		assertTrue(examOther.exists());
		last = ShadowDialog.getLatestDialog();
		// Exam tile 3 refuses the long press, and the same-instance check shows no new dialog was
		// created.
		assertFalse(grid(upexam).getChildAt(3).performLongClick());
		assertSame(last, ShadowDialog.getLatestDialog());
	}
}

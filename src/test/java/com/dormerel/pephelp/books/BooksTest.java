/*
 * Exercises the textbook screens from the book tab: unit lists, the download flow with its
 * network, storage and points checks, resuming after failed downloads, and the players with timed
 * lines, settings and the word book. setUp seeds edition 0, which puts both editions in one grid,
 * along with 100 points and ample free space, then launches the host. Each test serves zero-filled
 * parts through TestApp and waits for toasts or dialogs while the app's own threads run.
 * Downloaded parts land in files named from listenCacheDir for 2012 or examCacheDir with a 2014
 * prefix, which part2012 and part2014 rebuild.
 */
package com.dormerel.pephelp.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.PointsActivity;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The PEP textbooks of 2014 (grid positions 0-7) and 2012 (8-15), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

	/**
	 * The host, launched afresh for each test in setUp.
	 */
	private HomeGroupActivity home;

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Enough free space for the download checks to pass.
		space(100000);
		// Edition 0 gives the sixteen-tile grid, and 100 points pay for several downloads at 20
		// points each.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, 0).putInt("mypoints_pephelp", 100).commit();
		home = TestApp.launch();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	private static void space(int blocks) {
		// Registers the same count as total, free and available blocks for the external storage
		// path; 1000 blocks makes the download check refuse, 100000 lets it pass.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), blocks, blocks, blocks);
	}

	/** Taps the book grid's tile and opens the unit list it starts. */
	private Activity term(int position, Class<? extends Activity> type) {
		return TestApp.openTile(home, "book", position, type);
	}

	private static View row(Activity list, int i) {
		ListView view = list.findViewById(R.id.unit_listview);
		// A fresh row view is built from the adapter on each call, so it shows the current state,
		// such as the reload icon after a download.
		return view.getAdapter().getView(i, null, view);
	}

	private static void tapRow(Activity list, int i) {
		ListView view = list.findViewById(R.id.unit_listview);
		// The position is passed as both position and id.
		view.performItemClick(row(list, i), i, i);
	}

	private static String dialogText() {
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg);
		// Empty when the latest dialog has no message view, such as a progress or tip dialog, so
		// waitFor conditions on the text just stay false.
		return text == null ? "" : text.getText().toString();
	}

	private static String tipText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipdialog_tipmsg)).getText().toString();
	}

	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
	}

	private static void waitToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so callers reset toasts first when the same text may
		// be left from an earlier download.
		TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Serves the four parts of one unit, each of the given size. */
	private static void serve(String book, int term, int unit, int size) throws Exception {
		for (String part : new String[] { "a", "b", "c", "d" }) {
			// URL layout /englishpep/<book>/term<term>/unitbook<part><unit>.mp3; part b of unit 3
			// is unitbookb3.mp3.
			TestApp.serve("/englishpep/" + book + "/term" + term + "/unitbook" + part + unit + ".mp3", size);
		}
	}

	private static File part2012(String part, int term, int unit) {
		// Part a of term 1, unit 2 is listenCacheDir followed by a1_2.
		return new File(Constants.listenCacheDir + part + term + "_" + unit);
	}

	private static File part2014(String part, int term, int unit) {
		// Part d of term 0, unit 1 is examCacheDir followed by 2014d0_1.
		return new File(Constants.examCacheDir + "2014" + part + term + "_" + unit);
	}

	private static int points() {
		return TestApp.prefs().getInt("mypoints_pephelp", 0);
	}

	private static int count() {
		return TestApp.prefs().getInt(Constants.downloadCountBookKey, 0);
	}

	/** Downloads unit 0 of term 0 of the grid position's edition and opens its player. */
	private Activity player(int position, Class<? extends Activity> type) throws Exception {
		// Grid positions 8 and up are the 2012 books, served under book2012.
		boolean old = position >= 8;
		serve(old ? "book2012" : "book2014", 0, 0, 700000);
		Activity list = term(position, old ? UnitBooksActivity.class : UnitBooksActivityNew.class);
		// Toasts are reset so the wait below sees this download's success and not an older one.
		ShadowToast.reset();
		tapRow(list, 0);
		ok();
		waitToast("下载成功");
		// Once the unit is on disk, tapping its row opens the player instead of offering a
		// download.
		tapRow(list, 0);
		return TestApp.next(list, type);
	}

	private static ListView lines(Activity player) {
		// Read by reflection from the player's listView field; null until the activity sets it.
		return ReflectionHelpers.getField(player, "listView");
	}

	private static int count(Activity player) {
		ListView list = lines(player);
		// -1 until both the list and its adapter exist, so a wait on the line count can poll from
		// the start.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static String text(Activity player, int i) {
		// Empty when fewer lines are loaded, so a wait can poll before a tab's lines arrive.
		return count(player) > i ? line(player, i).getText().toString() : "";
	}

	private static TextView line(Activity player, int i) {
		ListView list = lines(player);
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_textview);
	}

	private static MediaPlayer media(Activity player) {
		// The MediaPlayer inside the activity's player field, two reflective reads deep.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "player"), "player");
	}

	@Test
	public void unitListsOfBothEditions() {
		Context app = RuntimeEnvironment.getApplication();
		int[] counts = app.getResources().getIntArray(R.array.termCountArray_books);
		String[] terms = ReflectionHelpers.getField(home.getLocalActivityManager().getActivity("book"), "courseNames");
		for (int position = 0; position < 16; position++) {
			// Both editions use term index 0..7, so their unit counts come from the same
			// termCountArray_books entry.
			int t = position % 8;
			Activity list = term(position, position < 8 ? UnitBooksActivityNew.class : UnitBooksActivity.class);
			// Array names differ by edition: 2014 term 0 is unit_books_select and term t is
			// unit_books_select_t, while 2012 term t is unit_books_2012_t.
			String names = position < 8 ? (t == 0 ? "unit_books_select" : "unit_books_select_" + t) : "unit_books_2012_" + t;
			String[] units = app.getResources().getStringArray(
					app.getResources().getIdentifier(names, "array", app.getPackageName()));
			ListView view = list.findViewById(R.id.unit_listview);
			// The list's title is the book tab's courseNames entry for the tapped position.
			assertEquals(terms[position], ((TextView) list.findViewById(R.id.topbar_text)).getText().toString());
			assertEquals(counts[t], view.getAdapter().getCount());
			assertEquals(counts[t], units.length);
			for (int u = 0; u < counts[t]; u++) {
				assertEquals(units[u], ((TextView) row(list, u).findViewById(R.id.item_unit_textview)).getText().toString());
				// Nothing has been downloaded yet, so no row shows its reload icon.
				assertEquals(View.GONE, row(list, u).findViewById(R.id.item_unit_reload_iv).getVisibility());
			}
		}
		assertEquals(0x7f060007, app.getResources().getIdentifier("unit_books_2012_0", "array", app.getPackageName()));
	}

	@Test
	public void downloadUnitsReloadAndDownloadAll() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		UnitBooksActivity old = (UnitBooksActivity) term(8, UnitBooksActivity.class);
		// network and space checks
		NetworkInfo on = cm.getActiveNetworkInfo();
		// With a disconnected mobile network the tap stops at a toast, before any dialog; the
		// saved network info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		tapRow(old, 0);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(on);
		space(1000);
		tapRow(old, 0);
		assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
		space(100000);
		// 2012, unit 0: confirm with its size, progress, success, charge
		serve("book2012", 0, 0, 600000);
		tapRow(old, 0);
		// The confirm dialog shows the size before anything is fetched, so the figure comes from
		// the app's own data, not from the served 600000-byte parts.
		assertTrue(dialogText(), dialogText().startsWith("本单元与教材同步的音频、课件、翻译等文件总大小为： 2.25MB"));
		ok();
		waitToast("下载成功");
		// A dialog holding the progress bar was shown during the download.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.download_progressbar) != null));
		for (String p : new String[] { "a", "b", "c", "d" }) {
			assertEquals(600000, part2012(p, 0, 0).length());
		}
		assertEquals(View.VISIBLE, row(old, 0).findViewById(R.id.item_unit_reload_iv).getVisibility());
		// One unit costs 20 points (100 down to 80) and adds one to the download count.
		assertEquals(80, points());
		assertEquals(1, count());
		// reload: asked, downloaded again, no charge
		ShadowToast.reset();
		serve("book2012", 0, 0, 620000);
		// The reload icon downloads over the old files: part c now has the new 620000 bytes, and
		// points stay at 80.
		row(old, 0).findViewById(R.id.item_unit_reload_iv).performClick();
		assertTrue(dialogText().contains("你确定要重新下载吗"));
		ok();
		waitToast("下载成功");
		assertEquals(620000, part2012("c", 0, 0).length());
		assertEquals(80, points());
		// download all of the term: the rest of its units
		int[][] sizes = old.fileSizes;
		for (int u = 1; u < 6; u++) {
			// Each remaining unit's parts are served at a quarter of its listed size plus one
			// byte, so the four together come to 1 to 4 bytes more than that size.
			serve("book2012", 0, u, sizes[0][u] / 4 + 1);
		}
		View all = old.findViewById(R.id.unit_download_all);
		// Shown while the term has units left to download; hidden once all six are on disk.
		assertEquals(View.VISIBLE, all.getVisibility());
		ShadowToast.reset();
		all.performClick();
		assertTrue(dialogText().contains("本册剩余单元"));
		ok();
		waitToast("下载成功");
		for (int u = 0; u < 6; u++) {
			assertEquals(View.VISIBLE, row(old, u).findViewById(R.id.item_unit_reload_iv).getVisibility());
		}
		assertEquals(View.GONE, all.getVisibility());
		// The five further units take points from 80 down to 0 and the count from 1 to 6.
		assertEquals(0, points());
		assertEquals(6, count());
		// 2014, unit 0
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
		UnitBooksActivityNew cur = (UnitBooksActivityNew) term(0, UnitBooksActivityNew.class);
		serve("book2014", 0, 0, 650000);
		ShadowToast.reset();
		tapRow(cur, 0);
		assertTrue(dialogText(), dialogText().startsWith("本单元与教材同步的音频、课件、翻译等文件总大小为：2.40MB"));
		ok();
		waitToast("下载成功");
		assertEquals(650000, part2014("d", 0, 0).length());
		assertEquals(View.VISIBLE, row(cur, 0).findViewById(R.id.item_unit_reload_iv).getVisibility());
		assertEquals(80, points());
		assertEquals(7, count());
	}

	@Test
	public void playersPlayTheirPartsWithTimedLines() throws Exception {
		// Position 0 is a 2014 term and position 8 the matching 2012 one; both players go through
		// the same checks.
		for (int position : new int[] { 0, 8 }) {
			BaseActivity player = (BaseActivity) player(position, position < 8 ? PlayerBooksActivityNew.class
					: PlayerBooksActivity.class);
			// Tab 0 of unit 0 has three timed lines.
			TestApp.waitFor(() -> count(player) == 3);
			// the one-time tip after the first list load
			if (position == 0) {
				// The tip appears only in the first round; the preferences reset at the end of
				// that round mark it as seen.
				assertTrue(tipText().contains(player.getString(R.string.playtip_books)));
			}
			assertTrue(line(player, 1).getText().toString().startsWith("pen [pen] 钢笔"));
			// tap a line: seeks there and plays, the line is highlighted
			lines(player).performItemClick(null, 1, 1);
			assertTrue(media(player).isPlaying());
			int green = player.getResources().getColor(R.color.textgreen);
			// The highlight follows the playback position, so it is awaited rather than checked at
			// once.
			TestApp.waitFor(() -> line(player, 1).getCurrentTextColor() == green);
			assertNotEquals(green, line(player, 0).getCurrentTextColor());
			// play and pause
			View play = player.findViewById(R.id.play_playorpause);
			play.performClick();
			assertFalse(media(player).isPlaying());
			play.performClick();
			assertTrue(media(player).isPlaying());
			// an incoming call pauses
			TelephonyManager tm = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
			// Ringing pauses playback and sets the play button's tag to play; the call goes back
			// to idle so later steps can play again.
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
			TestApp.idle(100);
			assertFalse(media(player).isPlaying());
			assertEquals("play", play.getTag());
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			// the four tabs, each with its part's lines (tab 0 tapped last brings the first tip)
			String[] firsts = { "Unit 1 Part C", "Unit 1 Part B", "Unit 1 Part A" };
			// Tabs 3, 2 and 1 are tapped in that order, and each must load its own part's first
			// line and three lines.
			int[] tabs = { R.id.play_books_topmenu_tv04, R.id.play_books_topmenu_tv03, R.id.play_books_topmenu_tv02 };
			for (int i = 0; i < 3; i++) {
				player.findViewById(tabs[i]).performClick();
				if (i == 0 && position == 0) {
					assertTrue(tipText().contains(player.getString(R.string.control_change_tip_click)));
				}
				String first = firsts[i];
				TestApp.waitFor(() -> text(player, 0).equals(first) && count(player) == 3);
			}
			player.findViewById(R.id.play_to_pre).performClick();
			player.findViewById(R.id.play_to_pre).performClick();
			TestApp.waitFor(() -> text(player, 1).startsWith("pen"));
			// settings: size 22, loop, genar font; saved and applied
			player.findViewById(R.id.play_set).performClick();
			Dialog set = ShadowDialog.getLatestDialog();
			((RadioButton) set.findViewById(R.id.playdialog_size04)).setChecked(true);
			((RadioButton) set.findViewById(R.id.playdialog_playstyle02)).setChecked(true);
			((RadioButton) set.findViewById(R.id.playdialog_font02)).setChecked(true);
			((RadioButton) set.findViewById(R.id.playdialog_time02)).setChecked(true);
			// The fourth size choice is 22, the second play style is 1 (loop), the second font is
			// 1 and the second time choice stores 20.
			set.findViewById(R.id.playdialog_ok).performClick();
			TestApp.idle(100);
			assertEquals(22, TestApp.prefs().getInt(Constants.textSizeKey, 0));
			assertEquals(1, TestApp.prefs().getInt(Constants.playStyleBookKey, 0));
			assertEquals(1, TestApp.prefs().getInt(Constants.textFontKey, 0));
			assertEquals(20, TestApp.prefs().getInt("play_time", 0));
			// 22 sp in pixels is 22 times scaledDensity.
			assertEquals(22f * player.getResources().getDisplayMetrics().scaledDensity, line(player, 0).getTextSize(), 0.01);
			assertTrue(media(player).isLooping());
			assertTrue(shadowOf(player.getWindow()).getFlag(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
			// onDestroy has to unregister the call-state listener.
			assertFalse(TestApp.destroyLeavesCallListener(player));
			// Clears everything, then re-seeds edition 0 and 100 points so the next round's
			// download is paid for, and marks both tips as seen so they don't come up again.
			TestApp.prefs().edit().clear().putInt(Constants.bookVersionKey, 0).putInt("mypoints_pephelp", 100)
					.putBoolean(Constants.firstOpenPlayBookKey, false).putBoolean(Constants.controlChangeClickKey, false).commit();
		}
	}

	@Test
	public void addWordAndOpenTheWordBook() throws Exception {
		PlayerBooksActivityNew player = (PlayerBooksActivityNew) player(0, PlayerBooksActivityNew.class);
		TestApp.waitFor(() -> count(player) == 3);
		ListView list = lines(player);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已经有"));
		player.findViewById(R.id.topbar_right_tv).performClick();
		NewWordsActivity words = TestApp.next(player, NewWordsActivity.class);
		ListView view = words.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> view.getAdapter().getCount() == 2);
		TextView first = view.getAdapter().getView(0, null, view).findViewById(R.id.item_speak_textview_en);
		// Words are listed in the order they were added, so pen comes first.
		assertTrue(first.getText().toString().startsWith("pen"));
		// Removal asks for confirmation first; after OK the list drops to one entry at once.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		assertEquals("确定要移除吗？", dialogText());
		ok();
		assertEquals(1, view.getAdapter().getCount());
		// A new activity reads the words again, so the removal was stored and only book remains.
		NewWordsActivity again = reopen(words);
		ListView view2 = again.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> view2.getAdapter().getCount() == 1);
		TextView left = view2.getAdapter().getView(0, null, view2).findViewById(R.id.item_speak_textview_en);
		assertTrue(left.getText().toString().startsWith("book"));
	}

	private static NewWordsActivity reopen(NewWordsActivity words) {
		// Built with the old intent so that it opens the same word book.
		return org.robolectric.Robolectric.buildActivity(NewWordsActivity.class, words.getIntent()).setup().get();
	}

	@Test
	public void pointsGateOutcomes() throws Exception {
		// below the cost, free count 3 of 4: free download
		TestApp.prefs().edit().putInt("mypoints_pephelp", 0).putInt(Constants.downloadCountBookKey, 3).commit();
		// With 0 points the download is still free while the count is 3, and the count then
		// reaches 4 with points unchanged.
		UnitBooksActivityNew cur = (UnitBooksActivityNew) term(0, UnitBooksActivityNew.class);
		serve("book2014", 0, 0, 650000);
		serve("book2014", 0, 1, 840000);
		tapRow(cur, 0);
		ok();
		waitToast("下载成功");
		assertEquals(650000, part2014("a", 0, 0).length());
		assertEquals(4, count());
		// below the cost, free count used up: the points screen opens, nothing is downloaded
		tapRow(cur, 1);
		// At count 4 with no points, confirming opens PointsActivity and no part is written.
		ok();
		TestApp.idle(100);
		TestApp.next(cur, PointsActivity.class);
		assertFalse(part2014("a", 0, 1).exists());
		// enough points: downloads and charges
		TestApp.prefs().edit().putInt("mypoints_pephelp", 25).commit();
		// 25 points cover the cost of 20: the unit downloads, 5 points remain, and the count still
		// rises to 5 for a paid download.
		ShadowToast.reset();
		tapRow(cur, 1);
		ok();
		waitToast("下载成功");
		assertEquals(840000, part2014("d", 0, 1).length());
		assertEquals(5, points());
		assertEquals(5, count());
		// 2012: below the cost and the count used up opens the points screen too
		UnitBooksActivity old = (UnitBooksActivity) term(8, UnitBooksActivity.class);
		// 5 points and a count of 5: the 2012 list opens the points screen too, since both
		// editions share the count.
		tapRow(old, 0);
		ok();
		TestApp.idle(100);
		TestApp.next(old, PointsActivity.class);
	}

	@Test
	public void resumeAfterFailures() throws Exception {
		// 2014: a part missing; the first failure switches the server and retries, the second
		// offers to continue; continuing resumes the partial parts with a Range request
		UnitBooksActivityNew cur = (UnitBooksActivityNew) term(0, UnitBooksActivityNew.class);
		// Kept to show that the first failure moves serverUrl elsewhere; the new address still
		// reaches the content server because every request goes through the proxy.
		String server = Constants.serverUrl;
		for (String p : new String[] { "a", "b", "c" }) {
			TestApp.serve("/englishpep/book2014/term0/unitbook" + p + "1.mp3", 300000);
		}
		tapRow(cur, 1);
		ok();
		TestApp.waitFor(() -> dialogText().contains("部分文件下载中断"));
		assertNotEquals(server, Constants.serverUrl);
		// Parts a to c arrived whole and part d was never written.
		assertEquals(300000, part2014("b", 0, 1).length());
		assertFalse(part2014("d", 0, 1).exists());
		// All four parts are now served at 850000 bytes, more than is on disk, so continuing has
		// to fetch the rest of each part for all of them to end at 850000.
		serve("book2014", 0, 1, 850000);
		ShadowToast.reset();
		// OK on the interrupted-download dialog continues the download.
		ok();
		waitToast("下载成功");
		for (String p : new String[] { "a", "b", "c", "d" }) {
			assertEquals(850000, part2014(p, 0, 1).length());
		}
		assertEquals(View.VISIBLE, row(cur, 1).findViewById(R.id.item_unit_reload_iv).getVisibility());
		// 2012: a part cut short and the next missing; the failure offers to continue
		UnitBooksActivity old = (UnitBooksActivity) term(9, UnitBooksActivity.class);
		// Only part a of term 1, unit 2 is served, at 200000 bytes; the other parts fail.
		TestApp.serve("/englishpep/book2012/term1/unitbooka2.mp3", 200000);
		tapRow(old, 2);
		ok();
		TestApp.waitFor(() -> dialogText().contains("网络连接不畅，下载中断"));
		assertEquals(200000, part2012("a", 1, 2).length());
		serve("book2012", 1, 2, 1300000);
		ShadowToast.reset();
		ok();
		waitToast("下载成功");
		// Part a grows from 200000 to 1300000 bytes after continuing.
		assertEquals(1300000, part2012("a", 1, 2).length());
		assertEquals(View.VISIBLE, row(old, 2).findViewById(R.id.item_unit_reload_iv).getVisibility());
		// 2012 download all with nothing served: each failure offers to continue, again and again
		UnitBooksActivity last = (UnitBooksActivity) term(15, UnitBooksActivity.class);
		// Position 15 is term 7 of 2012, for which nothing is served.
		last.findViewById(R.id.unit_download_all).performClick();
		ok();
		TestApp.waitFor(() -> dialogText().contains("网络连接不畅，下载中断"));
		Dialog first = ShadowDialog.getLatestDialog();
		ok();
		// Each OK brings a new failure dialog, a different instance from the one before.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != first && dialogText().contains("网络连接不畅，下载中断"));
	}

	@Test
	public void timedLinesParsedAndHighlighted() throws Exception {
		for (int position : new int[] { 0, 8 }) {
			Activity player = player(position, position < 8 ? PlayerBooksActivityNew.class : PlayerBooksActivity.class);
			// Each player starts on tab 0 with its three lines loaded.
			TestApp.waitFor(() -> count(player) == 3);
			// "[00:02.00]" on tab 0: 2000 ms less 400
			lines(player).performItemClick(null, 1, 1);
			// A short idle lets the seek take effect; the position may be off by 150 ms either
			// way.
			TestApp.idle(10);
			assertEquals(1600, media(player).getCurrentPosition(), 150);
			// "[00:00.50]" on tab 1: 500 ms less 400
			player.findViewById(R.id.play_books_topmenu_tv02).performClick();
			TestApp.waitFor(() -> text(player, 0).equals("Unit 1 Part A"));
			lines(player).performItemClick(null, 0, 0);
			TestApp.idle(10);
			assertEquals(100, media(player).getCurrentPosition(), 150);
			// "[00:02.50]": 2100 ms, highlighted while the position is 0..1000 ms past it
			lines(player).performItemClick(null, 1, 1);
			int green = player.getResources().getColor(R.color.textgreen);
			TestApp.waitFor(() -> line(player, 1).getCurrentTextColor() == green);
			// The position is read after the highlight appears, and must still fall within the
			// 1000 ms window that begins at the seek point.
			int at = media(player).getCurrentPosition();
			assertTrue(at + "", at >= 2100 && at <= 3100);
		}
	}
}

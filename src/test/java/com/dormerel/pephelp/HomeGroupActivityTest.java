/*
 * Drives the host activity through TestApp: each test gets a fresh content server and data root,
 * launches from the launcher entry, then taps tabs, popups and keys and checks the views and
 * stored preferences. The helpers pull the embedded tab activities out of the host's
 * LocalActivityManager, read their tile grids, and click options in the newest popup window, so a
 * popup must be open before pick() runs. Tests that need a known wall-clock hour go through
 * setHour(), which changes the JVM default time zone. The zone captured when the test object is
 * built is put back in tearDown, before the servers stop.
 */
package com.dormerel.pephelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.more.MoreInfoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host: first screen, edition and night popups, exit, and the start-up duties. */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a new served folder and a new data root, with the app's
		// preferences pointing at both, so launches in different tests share no downloaded files.
		TestApp.prepare();
	}

	/**
	 * Read when JUnit builds the test object, before any test body calls setHour(), so it holds
	 * the zone that was in force before the test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		// Restored before stop() so that an exception from stopping the servers still leaves the
		// original zone in place.
		TimeZone.setDefault(zone);
		TestApp.stop();
	}

	static ViewGroup grid(Activity child) {
		// Each tab activity lays its tiles out in this view; getChildAt indexes the attached tile
		// views in grid order.
		return (ViewGroup) child.findViewById(R.id.group_other_gridview);
	}

	static String tileText(Activity child, int pos) {
		return ((TextView) grid(child).getChildAt(pos).findViewById(R.id.item_group_gridview_tv)).getText()
				.toString();
	}

	static int tileIcon(Activity child, int pos) {
		ImageView icon = (ImageView) grid(child).getChildAt(pos).findViewById(R.id.item_group_gridview_iv_ic);
		// Robolectric's drawable shadow records the resource the drawable was inflated from, which
		// lets a tile's icon be compared with an R.drawable id.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The child activity the host shows in its container now. */
	static Activity shown(HomeGroupActivity home, String id) {
		// LocalActivityManager keeps each tab activity under its id even while another tab is on
		// screen, so this lookup alone does not prove the tab is visible.
		Activity child = home.getLocalActivityManager().getActivity(id);
		ViewGroup container = (ViewGroup) home.findViewById(R.id.home_tab_container);
		// Exactly one child, and that child being this activity's decor view, proves the tab is
		// the one on screen; a leftover earlier tab would fail either check.
		assertEquals(1, container.getChildCount());
		assertSame(child.getWindow().getDecorView(), container.getChildAt(0));
		return child;
	}

	static void pick(int id) {
		// Fails if the newest popup has been dismissed, so callers open it first unless the
		// previous choice left it showing; the 100 ms idle lets work posted by the click run.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
		TestApp.idle(100);
	}

	static int background(View view) {
		// Throws ClassCastException if the background is anything but a plain color drawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	@Test
	public void firstScreenShowsFourTabsAndTheStoredEditionsBooks() throws Exception {
		// Edition 3 is stored before launch; the host reads it at start, so the label and the book
		// tab's eight tiles follow from it without any popup.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, 3).commit();
		HomeGroupActivity home = TestApp.launch();

		assertEquals("精通版", ((TextView) home.findViewById(R.id.collect_middle_text)).getText().toString());
		Activity book = shown(home, "book");
		assertTrue(book instanceof GroupBookMainActivity);
		assertEquals(8, grid(book).getChildCount());
		assertEquals("三年级上", tileText(book, 0));
		assertEquals("六年级下", tileText(book, 7));
		assertEquals(R.drawable.jtb_book01, tileIcon(book, 0));
		assertEquals(R.drawable.jtb_book08, tileIcon(book, 7));

		// Calling the host's onClick directly and performClick on the bar items both switch tabs;
		// each switch is followed by an idle so the new tab is attached before shown() checks it.
		home.onClick(home.findViewById(R.id.bottom_bar_layout2));
		TestApp.idle(100);
		Activity zong = shown(home, "zong");
		assertTrue(zong instanceof GroupZongActivity);
		assertEquals(14, grid(zong).getChildCount());
		assertEquals("音标", tileText(zong, 0));
		assertEquals("故事", tileText(zong, 13));

		home.findViewById(R.id.bottom_bar_layout3).performClick();
		TestApp.idle(100);
		Activity exam = shown(home, "upexam");
		assertTrue(exam instanceof GroupUpExamActivity);
		assertEquals(8, grid(exam).getChildCount());
		assertEquals("其他", tileText(exam, 7));

		home.findViewById(R.id.bottom_bar_layout4).performClick();
		TestApp.idle(100);
		assertTrue(shown(home, "more") instanceof MoreInfoActivity);
		// The bar item of the visible tab is the selected one; going back to the first tab clears
		// it.
		assertTrue(home.findViewById(R.id.bottom_bar_layout4).isSelected());

		home.findViewById(R.id.bottom_bar_layout1).performClick();
		TestApp.idle(100);
		// The book tab is reused rather than rebuilt: the manager returns the very instance made
		// at launch.
		assertSame(book, shown(home, "book"));
		assertFalse(home.findViewById(R.id.bottom_bar_layout4).isSelected());
	}

	@Test
	public void choosingAnotherEditionReloadsTheBookGrid() throws Exception {
		HomeGroupActivity home = TestApp.launch();
		Activity before = shown(home, "book");
		// With no edition stored, the book tab holds both sets of books in one grid of sixteen,
		// and position 8 carries rjb_book09.
		assertEquals(16, grid(before).getChildCount());
		assertEquals(R.drawable.rjb_book09, tileIcon(before, 8));
		View badge = home.findViewById(R.id.version_new_tag);
		// The new-edition badge shows until the label is first tapped; the tap writes
		// updateVersionKey false at once, before any edition is picked.
		assertEquals(View.VISIBLE, badge.getVisibility());

		home.findViewById(R.id.collect_middle_text).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(TestApp.prefs().getBoolean(Constants.updateVersionKey, true));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Edition 2 closes the popup, stores 2, relabels the top bar and swaps in a new book
		// activity with eight tiles.
		pick(R.id.version_style2);

		assertFalse(popup.isShowing());
		assertEquals("外研版", ((TextView) home.findViewById(R.id.collect_middle_text)).getText().toString());
		assertEquals(2, TestApp.prefs().getInt(Constants.bookVersionKey, 0));
		Activity after = shown(home, "book");
		assertNotSame(before, after);
		assertEquals(8, grid(after).getChildCount());
		assertEquals(R.drawable.wys_book01, tileIcon(after, 0));
		assertEquals(R.drawable.wys_book05, tileIcon(after, 4));

		// picking the edition already chosen changes nothing
		home.findViewById(R.id.collect_middle_text).performClick();
		pick(R.id.version_style2);
		assertSame(after, shown(home, "book"));

		// twelve terms for the yiqi editions
		pick(R.id.version_style5);
		// The pick() just before ran without reopening the popup, so choosing the edition that was
		// already chosen left the popup showing.
		Activity yiqi = shown(home, "book");
		assertEquals(12, grid(yiqi).getChildCount());
		assertEquals("一年级上", tileText(yiqi, 0));
		assertEquals(R.drawable.yiqi_wys_book12, tileIcon(yiqi, 11));
	}

	@Test
	public void nightModeOffOnAndAutoRestyleTheHost() throws Exception {
		HomeGroupActivity home = TestApp.launch();
		View top = home.findViewById(R.id.home_topbar_layout);
		View badge = home.findViewById(R.id.topbar_left_night_tag);
		TextView label = (TextView) home.findViewById(R.id.collect_middle_text);
		// The visible night badge and the green top bar are the first-run daytime look.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(color(R.color.common_green_color), background(top));

		home.findViewById(R.id.topbar_left_night).performClick();
		// Opening the night popup hides the badge for good: click_night is written false at once,
		// before any option is picked.
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(TestApp.prefs().getBoolean("click_night", true));
		pick(R.id.night_on);
		// night_day is stored as 1 for on, 0 for off and 2 for auto; turning night on restyles the
		// top bar, the bottom bar and the label's text color.
		assertEquals(1, TestApp.prefs().getInt("night_day", 0));
		assertEquals(color(R.color.dark_topbar_bg_color), background(top));
		assertEquals(color(R.color.dark_topbar_bg_color), background(home.findViewById(R.id.home_bottombar_layout)));
		assertEquals(color(R.color.dark_normal_text_color), label.getCurrentTextColor());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		home.findViewById(R.id.topbar_left_night).performClick();
		pick(R.id.night_off);
		assertEquals(0, TestApp.prefs().getInt("night_day", 1));
		assertEquals(color(R.color.common_green_color), background(top));
		assertEquals(color(R.color.white), label.getCurrentTextColor());

		// Auto follows the hour at the moment it is chosen: 22 gives the dark bar, 10 the green
		// one, and each change here is seen only after auto is picked again.
		setHour(22);
		home.findViewById(R.id.topbar_left_night).performClick();
		pick(R.id.night_auto);
		assertEquals(2, TestApp.prefs().getInt("night_day", 0));
		assertEquals(color(R.color.dark_topbar_bg_color), background(top));
		setHour(10);
		home.findViewById(R.id.topbar_left_night).performClick();
		pick(R.id.night_auto);
		assertEquals(color(R.color.common_green_color), background(top));

		// the badge stays gone on the next start
		HomeGroupActivity again = TestApp.launch();
		// A new launch reads click_night as false and keeps the badge hidden.
		assertEquals(View.GONE, again.findViewById(R.id.topbar_left_night_tag).getVisibility());
	}

	/**
	 * The night test reads the wall clock; a default time zone whose offset puts now at half past
	 * the given hour makes its hour known (restored in tearDown).
	 */
	static void setHour(int hour) {
		// Minutes since midnight UTC, since currentTimeMillis counts from the epoch with no zone
		// applied.
		long minutes = System.currentTimeMillis() / 60000 % (24 * 60);
		// The offset that moves local time to hour:30, leaving about thirty minutes before the
		// hour could change during the test; at 23:10 UTC, minutes is 1390 and hour 22 gives
		// floorMod(1350 - 1390, 1440) = 1400.
		long offset = Math.floorMod(hour * 60 + 30 - minutes, 24 * 60);
		// Offsets over twelve hours are taken the other way round, so 1400 becomes -40, the zone
		// is GMT-00:40 and local time 22:30; the result always lies between -719 and 720 minutes.
		if (offset > 12 * 60) {
			offset -= 24 * 60;
		}
		// Builds a custom GMT+hh:mm or GMT-hh:mm id with zero-padded hours and minutes, which
		// TimeZone accepts without a named region.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
		// Checks the arithmetic: Calendar.getInstance uses the new default zone.
		assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void autoNightIsFromNineInTheEveningToEightInTheMorning() throws Exception {
		TestApp.prefs().edit().putInt("night_day", 2).commit();
		// Each boundary is checked at half past the hour: 20:30 is day, 21:30, 0:30 and 7:30 are
		// night, and 8:30 and 12:30 are day again.
		setHour(20);
		assertFalse(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		setHour(21);
		assertTrue(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		setHour(0);
		assertTrue(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		setHour(7);
		assertTrue(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		setHour(8);
		assertFalse(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		setHour(12);
		assertFalse(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
		TestApp.prefs().edit().putInt("night_day", 1).commit();
		// Mode 1 counts as night even at 12:30, whatever the hour.
		assertTrue(CommonUtils.isNightMode(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void backThenConfirmFinishes() throws Exception {
		HomeGroupActivity home = TestApp.launch();
		// A full back press, key down then key up, brings up the exit confirmation instead of
		// finishing the host.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		TestApp.idle(100);
		assertFalse(home.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出PEP英语助手吗？",
				((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).getText().toString());

		// Cancel dismisses the dialog and leaves the host running; the next back press creates a
		// fresh dialog, read at once without idling.
		dialog.findViewById(R.id.commondialog_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void startSetsDataRootPrefixesFoldersServerAndCounter() throws Exception {
		// The app reads this counter file from external storage during start, and its content 5
		// ends up in HomeGroupActivity.pendingTab, checked at the end of the test.
		File counter = new File(Environment.getExternalStorageDirectory(), "enpep/p.txt");
		counter.getParentFile().mkdirs();
		Files.write(counter.toPath(), "5".getBytes());
		TestApp.launch();
		counter.delete();

		String root = TestApp.dataRoot.getPath();
		// The data root the app uses is the one prepare() stored under rootPathKey.
		assertEquals(root, Constants.unsetPath);
		String[] prefixes = {Constants.speakCacheDir, Constants.bookCacheDir, Constants.listenCacheDir,
				Constants.examCacheDir, Constants.njbCacheDir, Constants.wysCacheDir, Constants.jtbCacheDir,
				Constants.yiqiRjbCacheDir, Constants.yiqiWysCacheDir, Constants.jjbCacheDir,
				Constants.hjbCacheDir, Constants.dataDir, Constants.imageDir, Constants.backupDir};
		Set<String> distinct = new HashSet<>();
		for (String prefix : prefixes) {
			// Every cache and data prefix lies under root/book2012 or root/book2014, both starting
			// with book201, and no two prefixes are the same.
			assertTrue(prefix, prefix.startsWith(root + "/book201"));
			assertTrue(prefix, distinct.add(prefix));
		}
		// the More tab's storage move re-points these seven by the same names
		String[] seven = {Constants.jtbCacheDir, Constants.yiqiRjbCacheDir, Constants.yiqiWysCacheDir,
				Constants.jjbCacheDir, Constants.hjbCacheDir, Constants.dataDir, Constants.imageDir};
		String[] names = {"jtb", "yiqirjb", "yiqiwys", "jjb", "hjb", "data", "image"};
		for (int i = 0; i < seven.length; i++) {
			// Each sits at root/book2014/<name>; jtbCacheDir, for example, is root/book2014/jtb.
			assertEquals(root + "/book2014/" + names[i], seven[i]);
		}
		assertTrue(new File(root, "book2012").isDirectory());
		assertTrue(new File(root, "book2014").isDirectory());
		// Start also writes a database file of non-zero length into backupDir.
		assertTrue(new File(Constants.backupDir, "pefc_en_db.db").length() > 0);
		// serverUrl comes from the ip_use_new08 preference that prepare() set to the content
		// server, which listens on the loopback interface.
		assertEquals(TestApp.prefs().getString("ip_use_new08", null), Constants.serverUrl);
		assertTrue(Constants.serverUrl.startsWith("http://127.0.0.1:"));
		assertEquals(5, HomeGroupActivity.pendingTab);
	}

	@Test
	public void versionTipShowsOnceOnly() throws Exception {
		// The first launch after prepare() shows the one-time tip and writes updateBookVersionKey
		// false while the tip is still up.
		TestApp.launch();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_tip),
				((TextView) tip.findViewById(R.id.tipdialog_tipmsg)).getText().toString());
		assertEquals("我知道了", ((TextView) tip.findViewById(R.id.tipdialog_ok)).getText().toString());
		assertFalse(TestApp.prefs().getBoolean(Constants.updateBookVersionKey, true));
		tip.findViewById(R.id.tipdialog_ok).performClick();
		assertFalse(tip.isShowing());

		TestApp.launch();
		// The second launch adds no dialog: the latest one is still the dismissed tip from the
		// first launch.
		assertSame(tip, ShadowDialog.getLatestDialog());
	}

	/** Sets the points service's balance. */
	static void setBalance(int points) {
		// One-slot array so the anonymous listener can hand the balance back to this method.
		int[] seen = new int[1];
		UpdatePointsListener listener = new UpdatePointsListener() {
			@Override
			public void getUpdatePoints(String currencyName, int balance) {
				seen[0] = balance;
			}

			@Override
			public void getUpdatePointsFailed(String error) {
			}
		};
		AppConnect connect = AppConnect.getInstance(RuntimeEnvironment.getApplication());
		// The balance is read right after getPoints returns, which relies on the listener being
		// called before the return; the whole balance is then spent and the target awarded, so 30
		// held and 50 wanted means spend 30, award 50.
		connect.getPoints(listener);
		connect.spendPoints(seen[0], listener);
		connect.awardPoints(points, listener);
	}

	@Test
	public void pointsAreFetchedBelowTwoAndKeptAboveTwo() throws Exception {
		setBalance(30);
		TestApp.prefs().edit().putInt("mypoints_pephelp", 1).commit();
		TestApp.launch();
		// A stored 1 is under two, so start fetches the service's 30 and stores it.
		assertEquals(30, TestApp.prefs().getInt("mypoints_pephelp", 0));

		// two or more stored: no fetch
		setBalance(50);
		TestApp.launch();
		assertEquals(30, TestApp.prefs().getInt("mypoints_pephelp", 0));

		// a fetched total of two or less is not stored
		setBalance(2);
		TestApp.prefs().edit().putInt("mypoints_pephelp", 0).commit();
		TestApp.launch();
		assertEquals(0, TestApp.prefs().getInt("mypoints_pephelp", -1));
		// Leaves the points service at zero when the test ends.
		setBalance(0);
	}

	@Test
	public void bookDataIsReadyWithSeventeenEntriesWhileTheCounterIsAtMostEight() throws Exception {
		TestApp.launch();
		File book2014 = new File(TestApp.dataRoot, "book2014");
		// pendingTab is the start counter read from the counter file; at 8 readiness depends on
		// the entries in book2014.
		HomeGroupActivity.pendingTab = 8;
		for (int i = 0; i < 16; i++) {
			// Sixteen entries are one short of the seventeen the check needs.
			assertTrue(new File(book2014, "books2014a0_" + i).createNewFile());
		}
		assertFalse(BaseActivity.isBookDataReady());
		assertTrue(new File(book2014, "books2014a1_0").createNewFile());
		assertTrue(BaseActivity.isBookDataReady());

		CommonUtils.deleteRecursively(book2014.getPath());
		assertFalse(book2014.exists());
		assertFalse(BaseActivity.isBookDataReady());
		// With the folder gone, a counter of 9 makes the check pass anyway, since the entry count
		// only matters while the counter is at most eight.
		HomeGroupActivity.pendingTab = 9;
		assertTrue(BaseActivity.isBookDataReady());
	}
}

/*
 * Drives the More tab from the launcher under Robolectric and checks each row's outcome in views,
 * toasts, dialogs, preferences and Constants fields. A shadow counts the ad service's feedback,
 * update and more-apps calls. setUp zeroes those counters and spends the service's whole point
 * balance, and tearDown resets the pay answer, so tests share no state. Helpers open the tab,
 * gather visible text, wait for dialogs and drive the volume and pay dialogs. The move tests build
 * temporary volumes and data trees, then check where the files end up.
 */
package com.dormerel.pephelp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.wanpu.pay.PayConnect;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The More tab's jobs, each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreTabTest.AdServiceCalls.class)
public class MoreTabTest {

	/** Counts what the app asks of the ad-service stand-in; everything else runs the stand-in itself. */
	@Implements(AppConnect.class)
	public static class AdServiceCalls {
		/**
		 * Static, so the counts outlive each test; setUp resets all three.
		 */
		static int feedback, update, more;

		@Implementation
		public void showFeedback(Context c) {
			feedback++;
		}

		@Implementation
		public void checkUpdate(Context c) {
			update++;
		}

		@Implementation
		public void showMore(Context c) {
			more++;
		}
	}

	/**
	 * Listener for points calls whose outcome the tests never read.
	 */
	static final UpdatePointsListener IGNORE = new UpdatePointsListener() {
		@Override
		public void getUpdatePoints(String name, int total) {
		}

		@Override
		public void getUpdatePointsFailed(String error) {
		}
	};

	HomeGroupActivity home;

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		AdServiceCalls.feedback = AdServiceCalls.update = AdServiceCalls.more = 0;
		AppConnect service = AppConnect.getInstance(RuntimeEnvironment.getApplication());
		// Spends the service's whole balance, so every test starts with zero points there; the
		// points test relies on this for a hidden row and for totals made only of awards.
		service.getPoints(new UpdatePointsListener() {
			@Override
			public void getUpdatePoints(String name, int total) {
				service.spendPoints(total, IGNORE);
			}

			@Override
			public void getUpdatePointsFailed(String error) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Returns payments to unpaid, so a test that answered paid does not leak into the next.
		PayConnect.answerPaid(false);
		TestApp.stop();
	}

	MoreInfoActivity openMoreTab() throws Exception {
		home = TestApp.launch();
		// The fourth bottom-bar item switches to the More tab; the idle lets its activity start
		// before it is looked up.
		home.onClick(home.findViewById(R.id.bottom_bar_layout4));
		TestApp.idle(100);
		return (MoreInfoActivity) TestApp.tab(home, "more");
	}

	/**
	 * Gathers the text of every visible TextView depth-first, one per line. A view that is not
	 * VISIBLE hides its whole subtree, because the recursion sits inside the visibility check;
	 * EditText and Button count as TextViews.
	 */
	static String texts(View view) {
		StringBuilder all = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				all.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					all.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return all.toString();
	}

	static Dialog latestDialog() {
		// Idles first, so a dialog posted by the last click is shown before it is fetched.
		TestApp.idle(100);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void feedbackUpdateAndOtherSoftReachTheAdService() throws Exception {
		MoreInfoActivity more = openMoreTab();
		more.findViewById(R.id.more_advice).performClick();
		Dialog confirm = latestDialog();
		assertEquals(more.getString(R.string.advice_tip),
				((TextView) confirm.findViewById(R.id.commondialog_tipmsg)).getText().toString());
		confirm.findViewById(R.id.commondialog_ok).performClick();
		TestApp.idle(100);
		assertFalse(confirm.isShowing());
		assertEquals(1, AdServiceCalls.feedback);

		// Counts from the value before the tap, so any update check made while the tab opened does
		// not count.
		int atStart = AdServiceCalls.update;
		more.findViewById(R.id.more_checkupdate).performClick();
		assertEquals(atStart + 1, AdServiceCalls.update);

		more.findViewById(R.id.more_high).performClick();
		OtherSoftActivity other = TestApp.next(more, OtherSoftActivity.class);
		assertEquals("其他软件", ((TextView) other.findViewById(R.id.topbar_text)).getText().toString());
		other.findViewById(R.id.othersoft_tv_more).performClick();
		assertEquals(1, AdServiceCalls.more);
	}

	@Test
	public void aboutUsAndUseTipShowTheirPages() throws Exception {
		MoreInfoActivity more = openMoreTab();
		more.findViewById(R.id.more_aboutus).performClick();
		Activity about = TestApp.next(more, AboutUsActivity.class);
		String shown = texts(about.getWindow().getDecorView());
		// The shown text is the failure message, so a miss prints everything the page displayed.
		assertTrue(shown, shown.contains("关于我们") && shown.contains(about.getString(R.string.about_us_text)));

		more.findViewById(R.id.more_usetip).performClick();
		Activity tips = TestApp.next(more, UseTipActivity.class);
		shown = texts(tips.getWindow().getDecorView());
		assertTrue(shown, shown.contains("使用帮助") && shown.contains(tips.getString(R.string.use_tip_text)));
	}

	@Test
	public void switchServerIsSavedMarkedAndReadAtTheNextStart() throws Exception {
		MoreInfoActivity more = openMoreTab();
		more.findViewById(R.id.more_changeip).performClick();
		Dialog dialog = latestDialog();
		// Picking this server closes the dialog at once, saves the URL under ip_use_new08 and sets
		// Constants.serverUrl in the same step.
		dialog.findViewById(R.id.changeip_layout_wang).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("成功切换为网通服务器", ShadowToast.getTextOfLatestToast());
		assertEquals("http://203.0.113.2:8080", TestApp.prefs().getString("ip_use_new08", null));
		assertEquals("http://203.0.113.2:8080", Constants.serverUrl);

		more.findViewById(R.id.more_changeip).performClick();
		dialog = latestDialog();
		// Reopening marks only the saved choice, so the dialog reads its selection back from the
		// preference.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.changeip_iv_select_wang).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.changeip_iv_select_dian).getVisibility());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.changeip_iv_select_dian02).getVisibility());
		dialog.findViewById(R.id.changeip_tv_cancel).performClick();

		// Clearing the field and relaunching shows that startup reads the value from the
		// preference.
		Constants.serverUrl = "unset";
		TestApp.launch();
		assertEquals("http://203.0.113.2:8080", Constants.serverUrl);
	}

	/** Offers two mounted volumes; the data root lives on the first. Returns {first, second}. */
	static File[] twoVolumes() throws Exception {
		File first = Files.createTempDirectory("volA").toFile();
		File second = Files.createTempDirectory("volB").toFile();
		StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("a", first, "A", UserHandle.CURRENT, "mounted").build());
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("b", second, "B", UserHandle.CURRENT, "mounted").build());
		// commit writes synchronously, so the root is stored before the tab reads it.
		TestApp.prefs().edit().putString(Constants.rootPathKey, first + "/wordspephelp").commit();
		return new File[] {first, second};
	}

	/** Taps the move row and returns the volume dialog's list, laid out. */
	static ListView openVolumeDialog(MoreInfoActivity more) throws Exception {
		more.findViewById(R.id.more_move).performClick();
		// The dialog and its list appear asynchronously; two children means both volumes have rows
		// laid out.
		TestApp.waitFor(() -> more.pathDialog != null && more.pathDialog.isShowing());
		ListView list = (ListView) more.pathDialog.findViewById(R.id.commondialog_listview);
		TestApp.waitFor(() -> list.getChildCount() == 2);
		return list;
	}

	@Test
	public void moveDataToAnotherVolume() throws Exception {
		File[] volumes = twoVolumes();
		File oldRoot = new File(volumes[0], "wordspephelp");
		File unit = new File(oldRoot, "book2014/books/unit1.mp3");
		unit.getParentFile().mkdirs();
		Files.write(unit.toPath(), new byte[] {1, 2, 3});
		MoreInfoActivity more = openMoreTab();
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_move).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_move_newicon).getVisibility());

		ListView list = openVolumeDialog(more);
		// The default here is true, so false proves that opening the dialog stored the tag as
		// seen.
		assertFalse(TestApp.prefs().getBoolean(Constants.moveNewTagKey, true));
		assertEquals(View.GONE, more.findViewById(R.id.more_move_newicon).getVisibility());
		View current = list.getChildAt(0);
		View other = list.getChildAt(1);
		// Row 0 is the volume holding the current root, and it is the only one marked.
		assertEquals(volumes[0].getPath(), ((TextView) current.findViewById(R.id.item_path_tv)).getText().toString());
		assertEquals(View.VISIBLE, current.findViewById(R.id.item_path_select).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.item_path_select).getVisibility());

		// Choosing the other volume copies the tree to volumes[1]/wordspephelp, deletes the old
		// root, then stores the new root and rebuilds cache dirs such as examCacheDir.
		other.findViewById(R.id.item_path_layout).performClick();
		TestApp.waitFor(() -> "存储位置修改成功".equals(ShadowToast.getTextOfLatestToast()));
		File newRoot = new File(volumes[1], "wordspephelp");
		assertTrue(new File(newRoot, "book2014/books/unit1.mp3").isFile());
		assertFalse(oldRoot.exists());
		assertEquals(newRoot.getPath(), TestApp.prefs().getString(Constants.rootPathKey, null));
		assertEquals(newRoot + "/book2014/books", Constants.examCacheDir);

		// Cleared, so the relaunch must load the moved root from the preference.
		Constants.unsetPath = null;
		TestApp.launch();
		assertEquals(newRoot.getPath(), Constants.unsetPath);
	}

	@Test
	public void moveRowAndItsOutcomes() throws Exception {
		// one volume: no row
		StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("a",
				Files.createTempDirectory("volA").toFile(), "A", UserHandle.CURRENT, "mounted").build());
		assertEquals(View.GONE, openMoreTab().findViewById(R.id.more_move).getVisibility());
		// Empties the volume list, so twoVolumes starts from nothing.
		shadowOf(storage).resetStorageVolumeList();

		// the badge stays off once the row was tapped; the current volume only closes the dialog;
		// a failed copy shows the error tip and keeps the old root
		File[] volumes = twoVolumes();
		// Marks the badge as already seen before the tab opens.
		TestApp.prefs().edit().putBoolean(Constants.moveNewTagKey, false).commit();
		MoreInfoActivity more = openMoreTab();
		assertEquals(View.GONE, more.findViewById(R.id.more_move_newicon).getVisibility());
		ListView list = openVolumeDialog(more);
		// Row 0 is the current volume: tapping it only closes the dialog and leaves the stored
		// root as it was.
		list.getChildAt(0).findViewById(R.id.item_path_layout).performClick();
		TestApp.idle(100);
		assertFalse(more.pathDialog.isShowing());
		assertEquals(volumes[0] + "/wordspephelp", TestApp.prefs().getString(Constants.rootPathKey, null));

		File oldRoot = new File(volumes[0], "wordspephelp");
		File kept = new File(oldRoot, "book2012/pefc_en_db.db");
		Files.write(kept.toPath(), new byte[] {1});
		// A plain file sits where the target root should go, so the copy cannot create that
		// directory and fails.
		Files.write(new File(volumes[1], "wordspephelp").toPath(), new byte[] {0});
		list = openVolumeDialog(more);
		list.getChildAt(1).findViewById(R.id.item_path_layout).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tipdialog_tipmsg) != null);
		assertEquals(more.getString(R.string.move_sdcard_error_tip), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tipdialog_tipmsg)).getText().toString());
		// The failed move leaves the data, unsetPath and the stored root all on the first volume.
		assertTrue(kept.isFile());
		assertEquals(oldRoot.getPath(), Constants.unsetPath);
		assertEquals(oldRoot.getPath(), TestApp.prefs().getString(Constants.rootPathKey, null));
	}

	@Test
	public void moveScreenMovesTheDataWhenStartedWithItsPath() throws Exception {
		// Stores a book version before launch; after launch unsetPath holds the data root this
		// test fills.
		TestApp.prefs().edit().putInt(Constants.bookVersionKey, 5).commit();
		home = TestApp.launch();
		File oldRoot = new File(Constants.unsetPath);
		File unit = new File(oldRoot, "book2012/speak/s1.mp3");
		unit.getParentFile().mkdirs();
		Files.write(unit.toPath(), new byte[] {4, 5});
		String[] termFiles = {"a0_0", "b0_0", "c0_0", "a0_1"};
		for (String name : termFiles) {
			// hjbCacheDir is joined to the name with no separator, and after the move these files
			// appear as book2014/hjb plus the name under the new root.
			Files.write(new File(Constants.hjbCacheDir + name).toPath(), new byte[] {6});
		}
		String target = Files.createTempDirectory("card").toFile() + "/wordspephelp";
		// The screen takes its target root from the path extra; setup brings it to resumed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoveSdcardActivity.class).putExtra("path", target);
		MoveSdcardActivity move = Robolectric.buildActivity(MoveSdcardActivity.class, intent).setup().get();
		assertEquals("下载路径更改", ((TextView) move.findViewById(R.id.topbar_text)).getText().toString());

		// The move completes asynchronously, so the wait polls until the result tip with its OK
		// button exists.
		move.findViewById(R.id.move_btn).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tipdialog_ok) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("移动成功！建议您退出应用，然后重新进入，保证软件的正常运行。",
				((TextView) tip.findViewById(R.id.tipdialog_tipmsg)).getText().toString());
		assertTrue(new File(target, "book2012/speak/s1.mp3").isFile());
		assertFalse(unit.exists());
		assertEquals(target, TestApp.prefs().getString(Constants.rootPathKey, null));
		// Cache dirs are rebuilt from the new root, so speakCacheDir becomes target plus
		// /book2012/speak.
		assertEquals(target + "/book2012/speak", Constants.speakCacheDir);
		assertTrue(Constants.wysCacheDir.startsWith(target + "/book2014/examword"));
		// OK on the tip finishes the move screen.
		tip.findViewById(R.id.tipdialog_ok).performClick();
		assertTrue(move.isFinishing());

		// a long press on the 一起外研版 term deletes its moved files
		for (String name : termFiles) {
			assertTrue(name, new File(target, "book2014/hjb" + name).isFile());
		}
		ViewGroup grid = (ViewGroup) TestApp.tab(home, "book").findViewById(R.id.group_other_gridview);
		// performLongClick returns true only when a handler took the press; confirming then
		// deletes all four term files at their moved location.
		assertTrue(grid.getChildAt(0).performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
		TestApp.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		for (String name : termFiles) {
			assertFalse(name, new File(target, "book2014/hjb" + name).exists());
		}
	}

	PointsActivity openPoints(int balance) throws Exception {
		// Seeds the local balance; with no balance the row stays hidden, as the points test
		// checks.
		TestApp.prefs().edit().putInt("mypoints_pephelp", balance).commit();
		MoreInfoActivity more = openMoreTab();
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_points).getVisibility());
		more.findViewById(R.id.more_points).performClick();
		return TestApp.next(more, PointsActivity.class);
	}

	static String shownPoints(PointsActivity points) {
		// Idles so the asynchronous balance refresh reaches the label.
		TestApp.idle(100);
		return ((TextView) points.findViewById(R.id.points_value)).getText().toString();
	}

	@Test
	public void pointsScreenFreePointsAndHelp() throws Exception {
		// no points here nor at the service: no row to the points screen
		assertEquals(View.GONE, openMoreTab().findViewById(R.id.more_points).getVisibility());

		PointsActivity points = openPoints(5);
		assertEquals("当前积分值:5", shownPoints(points));

		AppConnect service = AppConnect.getInstance(points);
		service.awardPoints(40, IGNORE);
		// The label follows the service total, not the local balance: 0 after setUp plus 40 shows
		// 40, not 45.
		points.findViewById(R.id.points_downsoft).performClick();
		assertEquals("正在打开软件列表界面...", ShadowToast.getTextOfLatestToast());
		assertEquals("当前积分值:40", shownPoints(points));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		service.awardPoints(20, IGNORE);
		// Each button refreshes from the service: 40 + 20 = 60, then 60 + 10 = 70.
		points.findViewById(R.id.points_question01).performClick();
		assertEquals("当前积分值:60", shownPoints(points));
		assertEquals(points.getString(R.string.point_question01), ((TextView) latestDialog()
				.findViewById(R.id.tipdialog_tipmsg)).getText().toString());

		service.awardPoints(10, IGNORE);
		points.findViewById(R.id.points_question02).performClick();
		assertEquals("当前积分值:70", shownPoints(points));
		assertEquals(points.getString(R.string.point_question02), ((TextView) latestDialog()
				.findViewById(R.id.tipdialog_tipmsg)).getText().toString());
	}

	Dialog payDialog(PointsActivity points, String amount) {
		// Opens the pay dialog, types the amount and confirms; the idle lets the pay result and
		// its toast arrive.
		points.findViewById(R.id.layout_points_pay).performClick();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.pay_dialog_et_value)).setText(amount);
		dialog.findViewById(R.id.pay_dialog_ok_btn).performClick();
		TestApp.idle(100);
		return dialog;
	}

	@Test
	public void buyPointsUnpaidGivesNoPoints() throws Exception {
		PointsActivity points = openPoints(5);
		Dialog dialog = payDialog(points, "10");
		// Unpaid still closes the dialog, but it leaves the balance at 5 and sets no large-user
		// flag.
		assertFalse(dialog.isShowing());
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(5, TestApp.prefs().getInt("mypoints_pephelp", 0));
		assertEquals("当前积分值:5", shownPoints(points));
		assertFalse(TestApp.prefs().contains(Constants.payLargeUserKey));
	}

	@Test
	public void amountChecksAndTierTable() throws Exception {
		PointsActivity points = openPoints(5);
		String[][] refused = {{"abc", "请输入正确的金额"}, {"", "请输入金额"}, {"0.5", "金额至少1元"},
				{"100.5", "最多充值100元"}};
		// Each refused amount keeps the dialog open with its toast; cancel closes it before the
		// next try.
		for (String[] check : refused) {
			Dialog dialog = payDialog(points, check[0]);
			assertEquals(check[0], check[1], ShadowToast.getTextOfLatestToast());
			assertTrue(check[0], dialog.isShowing());
			dialog.findViewById(R.id.pay_dialog_cancel_btn).performClick();
		}
		assertEquals(5, TestApp.prefs().getInt("mypoints_pephelp", 0));

		PayConnect.answerPaid(true);
		// Points per yuan expected here: 50 below 5, 60 from 5 to 9, 70 from 10 to 19 and 100 from
		// 20 up, so 11 gives 770 and 19 gives 1330.
		String[][] tiers = {{"1", "50"}, {"4", "200"}, {"5", "300"}, {"6", "360"}, {"9", "540"},
				{"10", "700"}, {"11", "770"}, {"19", "1330"}, {"20", "2000"}, {"50", "5000"}, {"100", "10000"}};
		int total = 5;
		for (String[] tier : tiers) {
			payDialog(points, tier[0]);
			// Balances add up across payments: 5 + 50 = 55 after the first, and 21255 after all
			// eleven.
			total += Integer.parseInt(tier[1]);
			assertEquals(tier[0], total, TestApp.prefs().getInt("mypoints_pephelp", 0));
			assertEquals("当前积分值:" + total, shownPoints(points));
		}
		// Checked only after every payment, so any one of them may have set the large-user flag.
		assertTrue(TestApp.prefs().getBoolean(Constants.payLargeUserKey, false));
	}
}

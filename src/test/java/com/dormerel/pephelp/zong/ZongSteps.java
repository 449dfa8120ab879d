/*
 * Holds the user steps shared by the zong, second and upexam tests: launching with given points
 * and free storage, opening tabs and tiles, tapping rows, and handling the common confirm dialog
 * and downloads. All dialog helpers read ShadowDialog.getLatestDialog, so each one acts on
 * whatever dialog opened last. The server base URL is static state set by start, so start must run
 * before awaitServed.
 */
package com.dormerel.pephelp.zong;


import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The user's steps shared by this area's tests. */
public final class ZongSteps {

	private ZongSteps() {
	}

	/**
	 * Base URL of the content server, read from prefs in start; it stays null until start runs.
	 */
	private static String server;

	/** Waits until the content stand-in answers the path (it caches a missing file for a moment). */
	public static void awaitServed(String path) throws Exception {
		// Polls until the path answers 200; a connection error counts as not yet served instead of
		// failing the wait.
		TestApp.waitFor(() -> {
			try {
				return ((java.net.HttpURLConnection) new java.net.URL(server + path).openConnection())
						.getResponseCode() == 200;
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	/** Starts the app with room on the storage and the given points. */
	public static HomeGroupActivity start(int points) throws Exception {
		server = TestApp.prefs().getString("ip_use_new08", null);
		// Registers 100000 blocks as total, free and available for external storage, so the app's
		// free-space check passes before a download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		TestApp.prefs().edit().putInt("mypoints_pephelp", points).commit();
		return TestApp.launch();
	}

	/** Taps the bottom tab, then the grid tile at the position; returns the activity that opens. */
	public static <T extends Activity> T openTile(HomeGroupActivity home, int tab, String tabId, int position,
			Class<T> type) {
		home.onClick(home.findViewById(tab));
		return TestApp.openTile(home, tabId, position, type);
	}

	/** Opens the unit list of the second tab's tile (1-5 listening, 6-10 speaking, 11-13 story). */
	public static ZongUnitActivity openZong(HomeGroupActivity home, int position) {
		return openTile(home, R.id.bottom_bar_layout2, "zong", position, ZongUnitActivity.class);
	}

	/** Taps a row of a list as a user does. */
	public static void tapRow(AbsListView list, int position) {
		// Inflates the row through the adapter and passes it to performItemClick, so the list's
		// item-click listener runs without layout or touch events.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/**
	 * Reads the message view of the latest dialog, so it only works when that dialog is the app's
	 * common dialog.
	 */
	public static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg)).getText().toString();
	}

	/** Presses the OK button of the latest common dialog. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.commondialog_ok).performClick();
	}

	/** Taps a unit row, confirms its download dialog and waits for the batch to end. */
	public static void download(ZongUnitActivity units, int position) throws Exception {
		tapRow(listOf(units), position);
		confirmAndWait();
	}

	/** Presses OK and waits for the toast "下载成功" or the resume dialog. */
	public static void confirmAndWait() throws Exception {
		// Clearing toasts first stops an earlier 下载成功 from ending this wait before the new
		// download has run.
		ShadowToast.reset();
		confirm();
		TestApp.waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()) || isShownResume());
	}

	private static boolean isShownResume() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The resume dialog is recognised by a showing common dialog whose message contains 中断.
		return d != null && d.isShowing() && d.findViewById(R.id.commondialog_tipmsg) != null
				&& dialogText().contains("中断");
	}

	public static AbsListView listOf(Activity activity) {
		return (AbsListView) activity.findViewById(R.id.unit_listview);
	}
}

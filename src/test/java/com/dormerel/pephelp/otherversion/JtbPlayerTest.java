/*
 * Drives the jtb book player end to end under Robolectric. A unit is downloaded through the unit
 * list helpers of NjbUnitTest and tapped again to open JtbPlayerBooksActivity. Its tabs, timed
 * lines, playback controls, settings dialog, call handling and word book are then checked in one
 * sequence. Each step relies on the state the previous one left: playback must be running before
 * the pause and call checks, and the long press must come before the word book is opened. The
 * MediaPlayer is reached through PlayerWordsTest.media, and rows are built fresh through line so
 * they show the adapter's current state.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.NjbUnitTest.openTerm;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.press;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.tapRow;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.waitToast;
import static com.dormerel.pephelp.otherversion.PlayerWordsTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.second.NewWordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The jtb book player, opened from a downloaded unit. */
@RunWith(RobolectricTestRunner.class)
public class JtbPlayerTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Registers plenty of free space on external storage so the space check before a download
		// passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// 100 points, so the paid unit download goes ahead instead of opening the points page.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	static TextView line(ListView list, int position, int id) {
		// Asks the adapter for a new row with no view to reuse, so the TextView shows the text,
		// colour and size the adapter applies right now, not those of a recycled row.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void tabsTimedLinesSeekPlayPauseSettingsCallAndWordBook() throws Exception {
		JtbUnitActivity units = openTerm(3, 0, JtbUnitActivity.class);
		// Edition 3, term 0 is served as book 0 here, and the unit list's own size for row 2 is
		// split across the four part files.
		JtbUnitTest.serveUnit(0, 2, units.unitSizes[0][2]);
		tapRow(units, 2);
		press("下载");
		waitToast("下载成功");
		// A second tap on the row, now downloaded, opens the player instead of the download
		// dialog.
		tapRow(units, 2);
		JtbPlayerBooksActivity player = TestApp.next(units, JtbPlayerBooksActivity.class);
		assertEquals("Unit 3. 第三单元", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
		assertEquals("word", ((TextView) player.findViewById(R.id.play_books_topmenu_tv01)).getText().toString());
		assertEquals("lesson13-14", ((TextView) player.findViewById(R.id.play_books_topmenu_tv02)).getText().toString());
		assertEquals("lesson17-18", ((TextView) player.findViewById(R.id.play_books_topmenu_tv04)).getText().toString());

		// Tab 0: words with phonetics and meanings.
		ListView words = player.listView;
		// The word tab fills after the activity starts, so the test waits for a non-empty adapter
		// before it reads rows.
		TestApp.waitFor(() -> words.getAdapter() != null && words.getAdapter().getCount() > 0);
		assertEquals("bag [bæɡ] ", line(words, 0, R.id.item_textview).getText().toString());
		assertEquals("书包", line(words, 0, R.id.item_textview_chinese).getText().toString());
		int green = player.getResources().getColor(R.color.textgreen);

		// Tap the second line: playback starts at its time and the line is highlighted.
		words.performItemClick(null, 1, 0);
		// A short idle lets the seek and start run before the position is read.
		TestApp.idle(10);
		assertTrue(media(player.audioPlayer).isPlaying());
		assertEquals(3600, media(player.audioPlayer).getCurrentPosition(), 200); // [00:04.00] less 400 ms

		// Playing from there, that line is highlighted (tapped again until a position report comes).
		TestApp.waitFor(() -> line(words, 1, R.id.item_textview).getCurrentTextColor() == green
				|| !words.performItemClick(null, 1, 0));
		// Only the line being played is highlighted; row 0 keeps its normal colour.
		assertFalse(line(words, 0, R.id.item_textview).getCurrentTextColor() == green);

		// The button pauses and plays; an incoming call pauses.
		player.findViewById(R.id.play_playorpause).performClick();
		assertFalse(media(player.audioPlayer).isPlaying());
		player.findViewById(R.id.play_playorpause).performClick();
		assertTrue(media(player.audioPlayer).isPlaying());
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state is set through the shadow, and the assertion right after shows the
		// pause happens without any idling.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertFalse(media(player.audioPlayer).isPlaying());

		// Long press on a word adds it once.
		ShadowToast.reset();
		// The listener is called directly at position 0, the bag line; the second identical call
		// must be refused as a duplicate with a different toast.
		words.getOnItemLongClickListener().onItemLongClick(words, null, 0, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		words.getOnItemLongClickListener().onItemLongClick(words, null, 0, 0);
		assertEquals("生词本内已经有拉", ShadowToast.getTextOfLatestToast());

		// Settings: size 22 and "next tab" play style are saved and applied.
		player.findViewById(R.id.play_set).performClick();
		// The settings dialog is the latest dialog right after the settings button is clicked.
		Dialog settings = ShadowDialog.getLatestDialog();
		((RadioButton) settings.findViewById(R.id.playdialog_size04)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.playdialog_playstyle03)).setChecked(true);
		settings.findViewById(R.id.playdialog_ok).performClick();
		// size04 is saved as 22 and playstyle03 as 2, under the same keys that PlayerWordsTest
		// checks with its own values.
		assertEquals(22, TestApp.prefs().getInt(Constants.textSizeKey, 0));
		assertEquals(2, TestApp.prefs().getInt(Constants.playStyleBookKey, 0));
		TestApp.idle(100);
		// After idling, a freshly built row reports the new text size.
		assertEquals(22f, line(words, 0, R.id.item_textview).getTextSize(), 0.1f);

		// Tab 2: sentences with their translations, from the tab's own text.
		player.findViewById(R.id.play_books_topmenu_tv02).performClick();
		// Switching tabs puts a different ListView in player.listView, so the wait compares
		// against the old words reference and reads the new list only once it has rows.
		TestApp.waitFor(() -> player.listView != words && player.listView.getAdapter() != null
				&& player.listView.getAdapter().getCount() > 0);
		assertNotSame(words, player.listView);
		assertEquals("What's this? It's a book.", line(player.listView, 0, R.id.item_textview).getText().toString());
		assertEquals("这是什么？这是一本书。", line(player.listView, 0, R.id.item_textview_chinese).getText().toString());

		// The word book shows the word added.
		player.findViewById(R.id.topbar_right_tv).performClick();
		// The word book opens as the next activity started from the player.
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		ListView saved = (ListView) book.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> saved.getAdapter().getCount() == 1);
		assertTrue(((TextView) saved.getAdapter().getView(0, null, saved).findViewById(R.id.item_speak_textview_en))
				.getText().toString().startsWith("bag  [bæɡ] 书包"));
		// Destroying the player must not leave a call listener registered, as reported by
		// TestApp.destroyLeavesCallListener.
		assertFalse(TestApp.destroyLeavesCallListener(player));
	}
}

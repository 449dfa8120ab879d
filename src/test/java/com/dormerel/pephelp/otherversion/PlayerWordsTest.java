/*
 * Tests the word player shared by the njb and wys editions. openPlayer downloads one unit through
 * the unit list helpers and taps it again to reach PlayerWordsActivity. words waits for the
 * player's list to fill. media reads the private MediaPlayer inside an audio player object, so
 * playback state and position can be checked. The njb test runs one ordered sequence on a single
 * player, where each step relies on the state left before it. The wys test checks a later unit's
 * words and that opening the word book pauses playback.
 */
package com.dormerel.pephelp.otherversion;

import static com.dormerel.pephelp.otherversion.NjbUnitTest.openTerm;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.press;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.tapRow;
import static com.dormerel.pephelp.otherversion.NjbUnitTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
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
import org.robolectric.util.ReflectionHelpers;

/** The word player of the njb and wys editions, opened from a downloaded unit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerWordsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// 100 points cover the single download that openPlayer makes.
		TestApp.prefs().edit().putInt("mypoints_pephelp", 100).commit();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	static MediaPlayer media(Object audioPlayer) {
		// Reads the private field named player by reflection; callers pass the activity's audio
		// player object.
		return ReflectionHelpers.getField(audioPlayer, "player");
	}

	static TextView word(ListView list, int position) {
		// A fresh row from the adapter, so its colour and size are current.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_speak_textview_en);
	}

	private static PlayerWordsActivity openPlayer(int edition, int term, int unit, String urlPath, int size,
			Class<? extends android.app.Activity> type) throws Exception {
		android.app.Activity list = openTerm(edition, term, type);
		// The unit file is served at the given size before the tap, so the download can complete.
		TestApp.serve(urlPath, size);
		tapRow(list, unit);
		press("下载");
		waitToast("下载成功");
		// A second tap on the downloaded unit opens the player.
		tapRow(list, unit);
		return TestApp.next(list, PlayerWordsActivity.class);
	}

	private static ListView words(PlayerWordsActivity player) throws InterruptedException {
		// Waits for the list to exist and have rows, since the words load after the activity
		// starts.
		TestApp.waitFor(() -> player.listView != null && player.listView.getAdapter().getCount() > 0);
		return player.listView;
	}

	@Test
	public void njbUnitWordsHighlightSeekPlayPauseSettingsCallAndWordBook() throws Exception {
		PlayerWordsActivity player = openPlayer(1, 0, 0, "/englishpep/njb/term0/unit0.mp3", 1460139,
				NjbUnitActivity.class);
		assertEquals("Unit 1（单词）", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
		ListView list = words(player);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("book 书", word(list, 0).getText().toString());
		assertEquals("pen 钢笔", word(list, 1).getText().toString());
		int green = player.getResources().getColor(R.color.textgreen);

		// The first tap plays; a tap on a word plays from its time ([00:03.00] less 300 ms).
		player.findViewById(R.id.play_playorpause).performClick();
		// The first tap on play/pause starts playback.
		assertTrue(media(player.player).isPlaying());
		list.performItemClick(null, 1, 0);
		// A short idle lets the seek and start run before the position is read.
		TestApp.idle(10);
		int position = media(player.player).getCurrentPosition();
		// 3000 less 300 gives 2700; the upper bound leaves room for playback that has already
		// moved on.
		assertTrue("at " + position, position >= 2700 && position < 3200);

		// Playing from there, that word is highlighted (tapped again until a position report comes).
		TestApp.waitFor(() -> word(list, 1).getCurrentTextColor() == green || !list.performItemClick(null, 1, 0));
		// Only the word being played is highlighted.
		assertFalse(word(list, 0).getCurrentTextColor() == green);

		// Pause and play again.
		player.findViewById(R.id.play_playorpause).performClick();
		assertFalse(media(player.player).isPlaying());
		player.findViewById(R.id.play_playorpause).performClick();
		assertTrue(media(player.player).isPlaying());

		// Settings pause while open; size 19 and loop are saved and applied.
		player.findViewById(R.id.play_set).performClick();
		// Opening the settings dialog has already paused playback.
		assertFalse(media(player.player).isPlaying());
		Dialog settings = ShadowDialog.getLatestDialog();
		((RadioButton) settings.findViewById(R.id.playdialog_size03)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.playdialog_playstyle02)).setChecked(true);
		settings.findViewById(R.id.playdialog_ok).performClick();
		assertEquals(19, TestApp.prefs().getInt(Constants.textSizeKey, 0));
		// playstyle02 is saved as 1 and size03 as 19.
		assertEquals(1, TestApp.prefs().getInt(Constants.playStyleWordKey, 0));
		TestApp.idle(100);
		assertEquals(19f, word(list, 0).getTextSize(), 0.1f);

		// An incoming call pauses.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		// The ringing state set through the shadow pauses playback without any idling.
		assertFalse(media(player.player).isPlaying());

		// Long press adds a word once; the word book lists it.
		ShadowToast.reset();
		// Position 1 is pen, the word the book must list later.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("生词本内已经有拉", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.topbar_right_tv).performClick();
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		ListView saved = (ListView) book.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> saved.getAdapter().getCount() == 1);
		// The book's row shows the saved word followed by its meaning.
		assertTrue(word(saved, 0).getText().toString().startsWith("pen 钢笔"));
		// Destroying the player must not leave a call listener registered.
		assertFalse(TestApp.destroyLeavesCallListener(player));
	}

	@Test
	public void wysUnitWordsAndWordBook() throws Exception {
		// Edition 2, term 7, row 9; the title reads Unit 10, since units are counted from 1.
		PlayerWordsActivity player = openPlayer(2, 7, 9, "/englishpep/wys/term7/unit9.mp3", 3022470,
				WysUnitActivity.class);
		assertEquals("Unit 10（单词）", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
		ListView list = words(player);
		assertEquals("school 学校", word(list, 0).getText().toString());
		player.findViewById(R.id.play_playorpause).performClick();
		assertTrue(media(player.player).isPlaying());
		ShadowToast.reset();
		// Position 2 is added, and the book below shows it as water.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.topbar_right_tv).performClick();
		// Opening the word book stops playback.
		assertFalse(media(player.player).isPlaying());
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		ListView saved = (ListView) book.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> saved.getAdapter().getCount() == 1);
		assertTrue(word(saved, 0).getText().toString().startsWith("water 水"));
	}
}

/*
 * Covers the shared timed-line player in its exam-word, speaking and story modes. The mode comes
 * from an intent tag, and each mode parses its own raw text format into parallel lists of start
 * times, texts and labels. The UI tests download a unit through ZongSteps, open the player and
 * drive playback, seeking, word saving and the settings dialog. timedLineFormats skips the
 * download and builds the activity straight from mode and raw-resource extras. The static helpers
 * are package-visible so ListenPlayerActivityTest can read rows the same way.
 */
package com.dormerel.pephelp.zong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.second.NewWordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerZongActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Every media source reports 30000 ms, so in the timer test each 31000 ms idle runs a pass
		// to its end.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/** Downloads unit 0 of the opened unit list and opens its player once its lines are shown. */
	static PlayerZongActivity openPlayer(ZongUnitActivity units, String url, int size) throws Exception {
		// The file has to be served before the download is confirmed, because the download fetches
		// it through the content server.
		TestApp.serve(url, size);
		ZongSteps.download(units, 0);
		ZongSteps.tapRow(ZongSteps.listOf(units), 0);
		PlayerZongActivity player = TestApp.next(units, PlayerZongActivity.class);
		// listView is assigned and then given an adapter only after the unit's lines are parsed,
		// so both must be present before rows are read.
		TestApp.waitFor(() -> player.listView != null && player.listView.getAdapter() != null);
		return player;
	}

	/**
	 * Inflates a fresh row through the adapter rather than reading a visible child, so it works
	 * even when the list has not been laid out.
	 */
	static String text(AbsListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static int color(AbsListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_speak_textview_en))
				.getCurrentTextColor();
	}

	/** Exam words: lines highlighted as the audio plays, a tap seeks, a long press saves, "生 词" opens the book. */
	@Test
	public void examWordsPlayHighlightSeekAndSaveWords() throws Exception {
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openTile(home, R.id.bottom_bar_layout3, "upexam", 0, ZongUnitActivity.class);
		assertEquals("考试单词 第1组", text(ZongSteps.listOf(units), 0, R.id.item_unit_textview));
		PlayerZongActivity player = openPlayer(units, "/englishpep/examword/term0/unit0.mp3", 1831563);
		AbsListView list = player.listView;
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("apple 苹果", text(list, 0, R.id.item_speak_textview_en));

		player.findViewById(R.id.play_playorpause).performClick();
		TestApp.waitFor(() -> color(list, 0) == player.selectTextColor && color(list, 1) == player.normalTextColor);
		ZongSteps.tapRow(list, 2);
		TestApp.waitFor(() -> color(list, 2) == player.selectTextColor && color(list, 0) == player.normalTextColor);

		View row = list.getAdapter().getView(1, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// A second long press on the same row does not save a duplicate; the player reports that
		// the word is already in the book.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals("生词本内已经有拉", ShadowToast.getTextOfLatestToast());

		TextView words = (TextView) player.findViewById(R.id.topbar_right_tv);
		assertEquals("生 词", words.getText().toString());
		words.performClick();
		Intent intent = TestApp.next(player, NewWordsActivity.class).getIntent();
		// The word book is opened with termIndexExtra 100 for this exam-word unit.
		assertEquals(100, intent.getIntExtra(Constants.termIndexExtra, -1));
	}

	/** Speaking: lines with their labels; the settings dialog saves font size, play style and timer. */
	@Test
	public void speakingPlayerAppliesTheSettingsDialog() throws Exception {
		HomeGroupActivity home = ZongSteps.start(30);
		PlayerZongActivity player = openPlayer(ZongSteps.openZong(home, 6), "/englishpep/speak/term0/unitspeak0.mp3",
				659885);
		AbsListView list = player.listView;
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Lesson 1. Hello! I am Mike.", text(list, 0, R.id.item_speak_textview_en));
		assertEquals("打招呼", text(list, 0, R.id.item_speak_textview_ch));
		assertEquals("对话", text(list, 1, R.id.item_speak_textview_ch));

		player.findViewById(R.id.play_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.playdialog_size04)).setChecked(true);
		((RadioButton) dialog.findViewById(R.id.playdialog_playstyle02)).setChecked(true);
		((RadioButton) dialog.findViewById(R.id.playdialog_time03)).setChecked(true);
		// Radio buttons size04, playstyle02 and time03 are expected to be stored as text size 22,
		// play style 1 and play_time 40.
		dialog.findViewById(R.id.playdialog_ok).performClick();
		TestApp.idle(100);
		assertTrue(!dialog.isShowing());
		assertEquals(22, TestApp.prefs().getInt(Constants.textSizeKey, 0));
		assertEquals(1, TestApp.prefs().getInt(Constants.playStyleWordKey, 0));
		assertEquals(40, TestApp.prefs().getInt("play_time", 0));
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_speak_textview_en);
		// The stored size is applied in sp, so the pixel size is 22 times scaledDensity.
		assertEquals(22f * first.getResources().getDisplayMetrics().scaledDensity, first.getTextSize(), 0.01);
		assertTrue(!TestApp.destroyLeavesCallListener(player));
	}

	/** Story: the two lead-in rows come first; the 20-minute timer stops playback after enough passes. */
	@Test
	public void storyPlayerLeadInAndTimer() throws Exception {
		HomeGroupActivity home = ZongSteps.start(30);
		PlayerZongActivity player = openPlayer(ZongSteps.openZong(home, 11), "/englishpep/story/term0/unit0.mp3",
				8908172);
		AbsListView list = player.listView;
		// Six rows: the two lead-in strings story_ing and story_play come first, then the unit's
		// lines.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(player.getString(R.string.story_ing), text(list, 0, R.id.item_speak_textview_en));
		assertEquals(player.getString(R.string.story_play), text(list, 1, R.id.item_speak_textview_en));

		player.findViewById(R.id.play_set).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.playdialog_time02)).setChecked(true);
		dialog.findViewById(R.id.playdialog_ok).performClick();
		View play = player.findViewById(R.id.play_playorpause);
		// first pass: 10 minutes counted, not yet 20
		play.performClick();
		TestApp.idle(31000);
		// After the first 30 s pass the button is back to its play tag and no 定时停止 toast has
		// appeared; the timer only stops playback at the end of the second pass.
		assertEquals(player.playTag, play.getTag());
		assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().equals("定时停止"));
		play.performClick();
		assertEquals(player.pauseTag, play.getTag());
		TestApp.idle(31000);
		assertEquals("定时停止", ShadowToast.getTextOfLatestToast());
		assertEquals(player.playTag, play.getTag());
	}

	/** The timed-line formats of the three modes, for the first unit of every term. */
	@Test
	public void timedLineFormats() throws Exception {
		TestApp.launch();
		// speaking: encoded pairs of timed text and label; a lone A-D line is labelled 对话; 300 ms earlier
		for (int term = 0; term < 5; term++) {
			// Speaking raw files are reached as unitspeak00_00 plus 6 per term, which relies on
			// those raw ids being spaced six apart.
			PlayerZongActivity p = load(200, R.raw.unitspeak00_00 + 6 * term);
			assertEquals(p.translateList.size(), p.typeList.size());
			assertEquals(p.translateList.size(), p.sentenceList.size());
		}
		PlayerZongActivity speak = load(200, R.raw.unitspeak00_00);
		assertEquals(java.util.Arrays.asList(700, 4200, 5700), speak.sentenceList);
		assertEquals(java.util.Arrays.asList("打招呼", "对话", "回答"), speak.typeList);
		// exam words: encoded timed lines
		PlayerZongActivity exam = load(300, R.raw.examword02_00);
		assertTrue(exam.sentenceList.size() > 0);
		assertEquals(1700, load(300, R.raw.examword00_00).sentenceList.get(0));
		// story: plain timed lines after two lead-ins at 0 and 6 s before the first line
		PlayerZongActivity story = load(400, R.raw.unit_story00_00);
		// The story's first text line starts at 7700, so the second lead-in is placed 6 s earlier
		// at 1700, and the first lead-in sits at 0.
		assertEquals(java.util.Arrays.asList(0, 1700, 7700, 11700, 15700, 599700), story.sentenceList);
		assertEquals("The end.", story.translateList.get(5));
		assertTrue(load(400, R.raw.unit_story02_00).sentenceList.size() > 2);
	}

	/**
	 * The mode tag selects the parser: 200 speaking, 300 exam words, 400 story, as the test's
	 * comments use them.
	 */
	private static PlayerZongActivity load(int mode, int raw) throws Exception {
		Intent intent = new Intent().putExtra(Constants.termTagExtra, mode).putExtra(Constants.rawIdExtra, raw)
				.putExtra(Constants.unitNameExtra, "u").putExtra(Constants.filePathExtra, "/none");
		PlayerZongActivity p = Robolectric.buildActivity(PlayerZongActivity.class, intent).setup().get();
		// listView is non-null only once the raw file has been parsed and the list is built, so
		// the returned player's lists are complete.
		TestApp.waitFor(() -> p.listView != null);
		return p;
	}
}

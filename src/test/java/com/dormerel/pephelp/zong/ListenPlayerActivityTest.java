/*
 * Tests the listening player, which shows a question list and a transcript list in one ViewFlipper
 * and moves between them with two buttons. The first test downloads a unit and goes through the
 * whole path: list rows, the show/hide answers toggle, tap-to-seek with the selected colour, and
 * switching between the pages. The second test builds the player directly from intent extras for
 * the first and last unit of every term. It checks that the questions, answers, transcript
 * paragraphs and times line up one to one.
 */
package com.dormerel.pephelp.zong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListenPlayerActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
		// Every media source the shadow player opens reports a duration of 30000 ms and no
		// preparation delay, so playback and seeking have a known length to work within.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * Returns whichever list the flipper currently displays, which is how the tests tell the
	 * question page from the transcript page.
	 */
	private static AbsListView shown(ListenPlayerActivity player) {
		ViewFlipper flipper = (ViewFlipper) player.findViewById(R.id.play_flipper);
		return (AbsListView) flipper.getCurrentView();
	}

	/**
	 * Reuses the player test's row reader on the English text view, building a fresh row view
	 * through the adapter each time.
	 */
	private static String text(AbsListView list, int row) {
		return PlayerZongActivityTest.text(list, row, R.id.item_speak_textview_en);
	}

	/** Questions, answers shown and hidden, a tap on a paragraph seeks, the transcript page and back. */
	@Test
	public void listeningQuestionsAnswersTranscriptAndSeek() throws Exception {
		TestApp.serve("/englishpep/listen/term0/unit0.mp3", 1170735);
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openZong(home, 1);
		ZongSteps.download(units, 0);
		ZongSteps.tapRow(ZongSteps.listOf(units), 0);
		ListenPlayerActivity player = TestApp.next(units, ListenPlayerActivity.class);
		// The adapter is set only after the unit's texts are parsed, so reading the list before
		// this wait would see no rows.
		TestApp.waitFor(() -> player.adapter != null);
		AbsListView list = shown(player);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("一、听录音，选出你所听到的单词。\n1. A. cat  B. hat  C. bat", text(list, 0));

		TextView toggle = (TextView) player.findViewById(R.id.topbar_right_tv);
		// The toggle text changes to 隐藏答案 while answers are shown; row 2 then carries its 答案 line,
		// and a second tap hides it again.
		toggle.performClick();
		assertEquals("隐藏答案", toggle.getText().toString());
		assertEquals("三、听录音，回答问题。\n3. What colour is the bag?\n答案：It is red.", text(list, 2));
		toggle.performClick();
		assertEquals("显示答案", toggle.getText().toString());
		assertEquals("二、听录音，判断对错。\n2. I like apples.  (  )", text(list, 1));

		// Tapping paragraph 2 seeks the audio, and player.progress reaching 2 shows the highlight
		// moved there; the row is then expected in selectedTextColor.
		ZongSteps.tapRow(list, 2);
		TestApp.waitFor(() -> player.progress == 2);
		assertEquals(player.selectedTextColor, ((TextView) list.getAdapter().getView(2, null, list)
				.findViewById(R.id.item_speak_textview_en)).getCurrentTextColor());

		player.findViewById(R.id.play_toqu).performClick();
		assertEquals(3, shown(player).getAdapter().getCount());
		// The transcript page is a different list object from the question page; pressing
		// play_totext again keeps it, and play_toqu brings back the original list instance.
		player.findViewById(R.id.play_totext).performClick();
		AbsListView text = shown(player);
		assertTrue(text != list);
		assertEquals("【听力原文】：\n1. Look, this is a cat.", text(text, 0));
		assertEquals("3. The bag is red.", text(text, 2));
		player.findViewById(R.id.play_totext).performClick();
		assertEquals("3. The bag is red.", text(shown(player), 2));
		player.findViewById(R.id.play_toqu).performClick();
		assertEquals(list, shown(player));
		assertFalse(TestApp.destroyLeavesCallListener(player));
	}

	/**
	 * The paragraph split: questions and transcript split at short lines into as many paragraphs
	 * as the unit has answers, and the times list starts at 0 with one time per paragraph break,
	 * for the first and last unit of every term.
	 */
	@Test
	public void listeningTextsSplitIntoParagraphs() throws Exception {
		TestApp.launch();
		// Unit counts per term: term 3 has 5 units, so its checked pair is units 0 and 4, while
		// the other terms check 0 and 9.
		int[] units = { 10, 10, 10, 5, 10 };
		for (int term = 0; term < 5; term++) {
			for (int unit : new int[] { 0, units[term] - 1 }) {
				Intent intent = new Intent().putExtra(Constants.termIndexExtra, term)
						.putExtra(Constants.unitIndexExtra, unit).putExtra(Constants.unitNameExtra, "u");
				ListenPlayerActivity p = Robolectric.buildActivity(ListenPlayerActivity.class, intent).setup().get();
				TestApp.waitFor(() -> p.adapter != null);
				String at = term + "_" + unit;
				// Each unit needs as many question paragraphs as answers, with the transcript
				// paragraphs and times the same length; the times start at 0 and the transcript
				// starts with its 【听力原文】 header.
				assertEquals(at, p.answers.length, p.textList.size());
				assertEquals(at, p.textList.size(), p.originalTextList.size());
				assertEquals(at, p.textList.size(), p.timeList.size());
				assertEquals(at, 0, p.timeList.get(0));
				assertTrue(at, ((String) p.originalTextList.get(0)).startsWith("【听力原文】：\n"));
				// Every paragraph must be longer than two characters and must not start with a
				// newline, so a split that leaves a stray blank line or an empty fragment fails
				// here.
				for (Object paragraph : p.textList) {
					assertTrue(at, ((String) paragraph).length() > 2 && !((String) paragraph).startsWith("\n"));
				}
			}
		}
	}
}

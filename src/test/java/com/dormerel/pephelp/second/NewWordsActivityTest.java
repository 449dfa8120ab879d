/*
 * Drives the app the way a user does to check the word book. It saves two lines from the exam-word
 * player, opens the book from the player's top-right button, and checks that the list and the
 * empty-list tip agree. It then removes both entries through the confirm dialog and checks that
 * the database the book reads is empty. Each test depends on TestApp.prepare and TestApp.stop
 * running around it, because the served files, prefs and launched activities belong to TestApp.
 */
package com.dormerel.pephelp.second;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.zong.ZongSteps;
import com.dormerel.pephelp.zong.ZongUnitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewWordsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/** Words saved in the exam-word player are listed in the word book, and a long press removes one. */
	@Test
	public void wordBookListsAndRemovesSavedWords() throws Exception {
		// The download dialog must find this path on the served content, so the file is registered
		// before the unit list opens; the size is the byte count the download is checked against.
		TestApp.serve("/englishpep/examword/term1/unit0.mp3", 2417124);
		HomeGroupActivity home = ZongSteps.start(30);
		ZongUnitActivity units = ZongSteps.openTile(home, R.id.bottom_bar_layout3, "upexam", 1, ZongUnitActivity.class);
		ZongSteps.download(units, 0);
		ZongSteps.tapRow(ZongSteps.listOf(units), 0);
		com.dormerel.pephelp.zong.PlayerZongActivity player = TestApp.next(units,
				com.dormerel.pephelp.zong.PlayerZongActivity.class);
		// The player's first flipper child holds the timed lines; the wait below passes once it
		// has at least two rows, since two of them are saved.
		AbsListView lines = (AbsListView) ((android.widget.ViewFlipper) player.findViewById(R.id.play_flipper))
				.getChildAt(0);
		TestApp.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 1);
		String first = ((TextView) lines.getAdapter().getView(0, null, lines)
				.findViewById(R.id.item_speak_textview_en)).getText().toString();
		// Long-pressing rows 0 and 1 saves two words, which is why the book is expected to hold
		// exactly two.
		for (int row = 0; row < 2; row++) {
			lines.getOnItemLongClickListener().onItemLongClick(lines, null, row, row);
		}
		player.findViewById(R.id.topbar_right_tv).performClick();
		NewWordsActivity book = TestApp.next(player, NewWordsActivity.class);
		AbsListView list = (AbsListView) book.findViewById(R.id.newword_listview);
		TestApp.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, book.findViewById(R.id.newword_tip).getVisibility());
		// The book shows the first saved word with three trailing spaces, so the expected text is
		// built from the player's row 0.
		assertEquals(first + "   ", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.item_speak_textview_en)).getText().toString());

		// Each pass removes row 0, so the second pass removes what was originally row 1.
		for (int i = 0; i < 2; i++) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			assertEquals("确定要移除吗？", ZongSteps.dialogText());
			ZongSteps.confirm();
			assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, book.findViewById(R.id.newword_tip).getVisibility());
		// A fresh WordDatabase opened on the book's context reads the same stored words, so an
		// empty query shows the removals were written and not only dropped from the adapter.
		com.dormerel.pephelp.common.WordDatabase store = new com.dormerel.pephelp.common.WordDatabase();
		store.openDatabase(book);
		assertEquals(0, store.queryWords(101, 0).size());
	}
}

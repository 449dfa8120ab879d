/*
 * Fills the word store through WordDatabase.saveWord, then searches in QueryActivity by typing
 * into its edit text and pressing its button, and reads the English and Chinese text of each
 * result row. Every find call works on the same activity, so each search is read back from the
 * same list view.
 */
package com.dormerel.pephelp.query;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.TestApp;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.model.BookInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.prepare();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.stop();
	}

	/**
	 * BookInfo carries the entry: name holds the word, cover its explanation and pageCount the
	 * term value, while the other fields are fixed.
	 */
	private static void save(WordDatabase db, String word, String explain, int term) {
		BookInfo info = new BookInfo();
		info.setName(word);
		info.setAuthor("");
		info.setCover(explain);
		info.setPageCount(term);
		info.setType(0);
		info.setPath("2014");
		db.saveWord(info);
	}

	private static AbsListView find(QueryActivity query, String text) {
		((EditText) query.findViewById(R.id.query_edittext)).setText(text);
		// The same list view comes back each time, and its adapter holds the latest search.
		query.findViewById(R.id.query_button).performClick();
		return (AbsListView) query.findViewById(R.id.query_listview);
	}

	private static String cell(AbsListView list, int row, int id) {
		// Builds a fresh row from the adapter and reads one of its text views.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A typed word lists the matching entries of the word store, English and Chinese. */
	@Test
	public void typedWordListsMatchingEntries() throws Exception {
		TestApp.launch();
		WordDatabase db = new WordDatabase();
		// The store is opened on the application context and filled before QueryActivity is built.
		db.openDatabase(RuntimeEnvironment.getApplication());
		save(db, "apple", "苹果", 10);
		save(db, "ice cream", "冰淇淋", 100);
		save(db, "pear", "梨", 10);
		QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();

		AbsListView list = find(query, "apple");
		// Of apple, ice cream and pear, only one entry matches "apple".
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("apple", cell(list, 0, R.id.item_query_tv_english));
		assertEquals("苹果", cell(list, 0, R.id.item_query_tv_chinese));
		// Chinese finds too; the exam-word entries stored URL-encoded are shown decoded
		assertEquals("ice cream", cell(find(query, "冰淇淋"), 0, R.id.item_query_tv_english));
		assertEquals("ice cream", cell(find(query, "ice cream"), 0, R.id.item_query_tv_english));
		// the text goes in as a parameter: a quote finds nothing and breaks nothing
		assertEquals(0, find(query, "pear' or '1'='1").getAdapter().getCount());
		// The empty result also raises a toast.
		assertEquals("没有找到相关单词", ShadowToast.getTextOfLatestToast());
	}
}

package com.dormerel.pephelp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dormerel.pephelp.model.BookInfo;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {

	private static BookInfo word(String name, int term, int unit) {
		BookInfo info = new BookInfo();
		info.setName(name);
		info.setAuthor("[ˈæpl]");
		info.setCover("苹果");
		info.setType(unit);
		info.setPageCount(term);
		info.setPath("2014");
		return info;
	}

	@Test
	public void savesQueriesAndDeletesWordsInTheCopiedStore() {
		Context context = RuntimeEnvironment.getApplication();
		Constants.backupDir = context.getFilesDir() + "/book2012";
		WordDatabase db = new WordDatabase();
		db.openDatabase(context);
		assertTrue(new File(Constants.backupDir + "/pefc_en_db.db").exists());

		assertTrue(db.saveWord(word("apple", 10, 2)) > 0);
		assertEquals(200L, db.saveWord(word("apple", 10, 2)));
		assertTrue(db.saveWord(word("pear", 10, 3)) > 0);
		// term 100 and above stores the word URL-encoded
		assertTrue(db.saveWord(word("ice cream", 100, 2)) > 0);

		ArrayList<?> unit2 = db.queryWords(10, 2);
		assertEquals(1, unit2.size());
		BookInfo saved = (BookInfo) unit2.get(0);
		assertEquals("apple", saved.getName());
		assertEquals("苹果", saved.getCover());
		assertEquals("ice+cream", ((BookInfo) db.queryWords(100, 2).get(0)).getName());

		assertTrue(db.deleteWord(saved.getBookId()));
		assertTrue(db.queryWords(10, 2).isEmpty());
		assertFalse(db.deleteWord(saved.getBookId()));
		assertEquals(1, db.queryWords(10, 3).size());
	}
}

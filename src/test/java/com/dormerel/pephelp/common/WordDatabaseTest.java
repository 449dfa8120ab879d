/*
 * Tests WordDatabase against the bundled word store under Robolectric. Each test opens a fresh
 * instance, which copies the store into Constants.backupDir, then saves, queries and deletes word
 * rows by term and unit. Two tests cover opening after a copy broke partway and opening while
 * another connection holds the write lock, and check that the store still accepts or keeps words.
 */
package com.dormerel.pephelp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.dormerel.pephelp.model.BookInfo;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {

	/**
	 * Packs a word into the BookInfo fields the store reads: name is the word, author the
	 * phonetic, cover the meaning, type the unit and page count the term.
	 */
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

	@Before
	public void setUp() {
		// Must be set before any open, since the copy target and the existence check below both
		// read this directory.
		Constants.backupDir = RuntimeEnvironment.getApplication().getFilesDir() + "/book2012";
	}

	private static WordDatabase open() {
		WordDatabase db = new WordDatabase();
		db.openDatabase(RuntimeEnvironment.getApplication());
		return db;
	}

	@Test
	public void savesQueriesAndDeletesWordsInTheCopiedStore() {
		WordDatabase db = open();
		assertTrue(new File(Constants.backupDir + "/pefc_en_db.db").exists());

		assertTrue(db.saveWord(word("apple", 10, 2)) > 0);
		// Saving the same word, term and unit again returns 200 instead of a row id; the query
		// below shows no second row was added.
		assertEquals(200L, db.saveWord(word("apple", 10, 2)));
		assertTrue(db.saveWord(word("pear", 10, 3)) > 0);
		// term 100 and above stores the word URL-encoded
		assertTrue(db.saveWord(word("ice cream", 100, 2)) > 0);

		// Term 10, unit 2 excludes pear (unit 3) and ice cream (term 100), so exactly one row
		// means the duplicate was not stored.
		ArrayList<?> unit2 = db.queryWords(10, 2);
		assertEquals(1, unit2.size());
		BookInfo saved = (BookInfo) unit2.get(0);
		assertEquals("apple", saved.getName());
		assertEquals("苹果", saved.getCover());
		assertEquals("ice+cream", ((BookInfo) db.queryWords(100, 2).get(0)).getName());

		assertTrue(db.deleteWord(saved.getBookId()));
		assertTrue(db.queryWords(10, 2).isEmpty());
		// A second delete of the same id finds no row and returns false, while pear in unit 3
		// stays.
		assertFalse(db.deleteWord(saved.getBookId()));
		assertEquals(1, db.queryWords(10, 3).size());
	}

	@Test
	public void aCopyThatFailsMidwayIsMadeAgain() {
		Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		// the bundled file reads its first block, then the storage fails
		Resources failing = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(res.openRawResource(id)) {
					private boolean started;

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						if (started) {
							throw new IOException("I/O error");
						}
						started = true;
						return super.read(b, off, len);
					}
				};
			}
		};
		DbInitializer.initDatabase(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return failing;
			}
		});
		// The second init, with the real resources, must copy again rather than accept the partial
		// file; the save proves the store works.
		DbInitializer.initDatabase(app);
		assertTrue(open().saveWord(word("apple", 10, 2)) > 0);
	}

	@Test
	public void aStoreThatIsBrieflyLockedKeepsItsWords() {
		assertTrue(open().saveWord(word("apple", 10, 2)) > 0);
		// another connection holds the write lock while the store opens
		SQLiteDatabase other = SQLiteDatabase.openDatabase(Constants.backupDir + "/pefc_en_db.db", null, 0);
		// beginTransaction takes an exclusive lock, so the open that follows meets a locked store.
		other.beginTransaction();
		open();
		other.endTransaction();
		// A new instance after the lock is released still finds the one word, so opening under the
		// lock did not replace the store.
		assertEquals(1, open().queryWords(10, 2).size());
	}
}

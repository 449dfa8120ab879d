/*
 * Stores and reads word entries in the newword table of a SQLite file under Constants.backupDir,
 * using BookInfo as the carrier. Name holds the word, author the yinbiao column, type the unit,
 * pageCount the term, cover the explain column and path the version. openDatabase must run before
 * saveWord or queryWords, which use the handle without a null check; deleteWord returns false
 * while no database is open.
 */
package com.dormerel.pephelp.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dormerel.pephelp.model.BookInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class WordDatabase {
	private SQLiteDatabase database;
	private Context context;
	
	public WordDatabase() {
		this.database = null;
		this.context = null;
	}

	/**
	 * Returns 200 when the same word already exists for the same term and unit, the new row id
	 * when a row is inserted, and -1 when an exception is caught or insert itself fails. The
	 * entry's name is overwritten with the stored form, so the caller's object changes.
	 */
	public final long saveWord(BookInfo wordInfo) {
	    long result = -1L;
	    try {
	      String word = wordInfo.getName();
	      // For terms of 100 or more the word is URL-encoded as UTF-8, so both the duplicate check
	      // and the stored column see the encoded text.
	      if (wordInfo.getPageCount() >= 100)
	        word = URLEncoder.encode(wordInfo.getName(), "UTF-8");
	      wordInfo.setName(word);
	      boolean exist = wordIsExist(wordInfo);
	      if (exist) {
	        result = 200L;
	      } else {
	        ContentValues values = new ContentValues();
	        values.put("word", word);
	        values.put("yinbiao", wordInfo.getAuthor());
	        values.put("unit", Integer.valueOf(wordInfo.getType()));
	        values.put("term", Integer.valueOf(wordInfo.getPageCount()));
	        values.put("explain", wordInfo.getCover());
	        values.put("version", wordInfo.getPath());
	        result = this.database.insert("newword", "_id", values);
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return result;
	}

	/**
	 * Matches term and unit exactly and maps each row onto a new BookInfo with the same field
	 * mapping saveWord uses. A null or empty cursor gives an empty list.
	 */
	public final ArrayList queryWords(int term, int unit) {
	    ArrayList<BookInfo> arrayList = new ArrayList();
	    String sql = "term=" + term + " and unit=" + unit;
	    Log.v("info", "sql:" + sql);
	    Cursor cursor = this.database.query(true, "newword",
	      new String[] { "_id", "term", "unit", "word", "yinbiao",
          "version", "explain" }, sql, null, null,
	      null, null, null);
	    if ((cursor == null) || (cursor.getCount() == 0)) {
	      CommonUtils.close(cursor);
	      return arrayList;
	    }
	    // The count was checked above, so there is a first row; the loop ends when moveToNext
	    // finds no further row.
	    cursor.moveToFirst();
	    while (true) {
	      BookInfo bookInfo = new BookInfo();
	      bookInfo.setBookId(cursor.getInt(cursor.getColumnIndex("_id")));
	      bookInfo.setPageCount(cursor.getInt(cursor.getColumnIndex("term")));
	      bookInfo.setType(cursor.getInt(cursor.getColumnIndex("unit")));
	      bookInfo.setName(cursor.getString(cursor.getColumnIndex("word")));
	      bookInfo.setAuthor(cursor.getString(cursor.getColumnIndex("yinbiao")));
	      bookInfo.setPath(cursor.getString(cursor.getColumnIndex("version")));
	      bookInfo.setCover(cursor.getString(cursor.getColumnIndex("explain")));
	      arrayList.add(bookInfo);
	      if (!cursor.moveToNext())
	        break;
	    }
	    cursor.close();
	    return arrayList;
	}

	/**
	 * The word is bound as a parameter, while term and unit are ints written into the SQL text. A
	 * null entry is reported as existing.
	 */
	private boolean wordIsExist(BookInfo wordInfo) {
		boolean ret = true;
		if (wordInfo != null) {
			String sql = "select word from newword where term="
					+ wordInfo.getPageCount() + " and unit="
					+ wordInfo.getType() + " and word=? limit 1";
			Cursor cursor = this.database.rawQuery(sql, new String[] { wordInfo.getName() });
			if (cursor.getCount() == 0)
				ret = false; 
			cursor.close();
		}
		return ret;
	}
	
	
	/**
	 * When the file is absent, DbInitializer.initDatabase creates it before it is opened
	 * read-write; later calls open the existing file directly.
	 */
	public final void openDatabase(Context context) {
	    File file = new File(Constants.backupDir + "/pefc_en_db.db");
	    // Only a copy made by this call is removed when it fails to open; an existing file holds
	    // the user's words and is kept.
	    boolean copied = !file.exists();
	    try {
		    if (copied) {
	    	  DbInitializer.initDatabase(context);
		      this.database = SQLiteDatabase.openDatabase(Constants.backupDir + "/pefc_en_db.db", null, SQLiteDatabase.OPEN_READWRITE);
		    } else {
		      this.database = SQLiteDatabase.openDatabase(Constants.backupDir
		        + "/pefc_en_db.db", null, SQLiteDatabase.OPEN_READWRITE);
		    }
	    } catch (Exception e) {
	      e.printStackTrace();
	      if (copied && file.exists())
	        file.delete();
	    }
	}

	public final boolean deleteWord(int id) {
		boolean success = false;
		if (this.database != null) {
			// Returns true only when a row with that _id was removed.
			long deletedRows = this.database.delete("newword", "_id=" + id, null);
			if (deletedRows > 0L)
				success = true;
		}
		return success;
	}
}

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

	public final long saveWord(BookInfo paramBookInfo) {
	    long l = -1L;
	    try {
	      String str = paramBookInfo.getName();
	      if (paramBookInfo.getPageCount() >= 100)
	        str = URLEncoder.encode(paramBookInfo.getName(), "UTF-8");
	      paramBookInfo.setName(str);
	      boolean exist = wordIsExist(paramBookInfo);
	      if (exist) {
	        l = 200L;
	      } else {
	        ContentValues localContentValues = new ContentValues();
	        localContentValues.put("word", str);
	        localContentValues.put("yinbiao", paramBookInfo.getAuthor());
	        localContentValues.put("unit", Integer.valueOf(paramBookInfo.getType()));
	        localContentValues.put("term", Integer.valueOf(paramBookInfo.getPageCount()));
	        localContentValues.put("explain", paramBookInfo.getCover());
	        localContentValues.put("version", paramBookInfo.getPath());
	        l = this.database.insert("newword", "_id", localContentValues);
	      }
	    } catch (Exception localException) {
	      localException.printStackTrace();
	    }
	    return l;
	}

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

	private boolean wordIsExist(BookInfo paramBookInfo) {
		boolean ret = true;
		if (paramBookInfo != null) {
			String str1 = "select word from newword where term="
					+ paramBookInfo.getPageCount() + " and unit="
					+ paramBookInfo.getType() + " and word=? limit 1";
			Cursor localCursor = this.database.rawQuery(str1, new String[] { paramBookInfo.getName() });
			if (localCursor.getCount() == 0)
				ret = false; 
			localCursor.close();
		}
		return ret;
	}
	
	
	public final void openDatabase(Context paramContext) {
	    File file = new File(Constants.backupDir + "/pefc_en_db.db");
	    // Only a copy made by this call is removed when it fails to open; an existing file holds
	    // the user's words and is kept.
	    boolean copied = !file.exists();
	    try {
		    if (copied) {
	    	  DbInitializer.initDatabase(paramContext);
		      this.database = SQLiteDatabase.openDatabase(Constants.backupDir + "/pefc_en_db.db", null, 0);
		    } else {
		      this.database = SQLiteDatabase.openDatabase(Constants.backupDir
		        + "/pefc_en_db.db", null, 0);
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
			long i = this.database.delete("newword", "_id=" + id, null);
			if (i > 0L)
				success = true;
		}
		return success;
	}
}

/*
 * Stand-in for the payment library's id store that com.alipay.sdk.i.b calls (not the real
 * library): a small SQLite table keeping two values per (device id, seed).
 */
package com.alipay.sdk.i;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class a_2 extends SQLiteOpenHelper {

	a_2(Context context) {
		super(context, "alipay_ids.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ids (device text, seed text, b text, c text, primary key (device, seed))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	String b(String deviceId, String seed) {
		return read("b", deviceId, seed);
	}

	String c(String deviceId, String seed) {
		return read("c", deviceId, seed);
	}

	void a(String deviceId, String seed, String b, String c) {
		getWritableDatabase().execSQL("insert or replace into ids values (?, ?, ?, ?)",
				new Object[] { deviceId, seed, b, c });
	}

	void a(String deviceId, String seed) {
		getWritableDatabase().delete("ids", "device = ? and seed = ?", new String[] { deviceId, seed });
	}

	private String read(String column, String deviceId, String seed) {
		Cursor cursor = getReadableDatabase().query("ids", new String[] { column },
				"device = ? and seed = ?", new String[] { deviceId, seed }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}

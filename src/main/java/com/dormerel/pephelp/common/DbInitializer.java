/*
 * Copies the bundled raw database to backupDir/pefc_en_db.db the first time it is needed, and
 * skips the copy when the file already exists. synchronized keeps two callers from copying at
 * once, and a null context returns without doing anything.
 */
package com.dormerel.pephelp.common;

import android.content.Context;
import android.util.Log;

import com.dormerel.pephelp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class DbInitializer {

	public static synchronized void initDatabase(Context context){
		if(context == null){
			return;
		}
	
		// backupDir must be set first; a null value becomes the text 'null' in this path.
		String dbFileName = Constants.backupDir + "/pefc_en_db.db";
		
		File dbDir = new File(Constants.backupDir);
		if(!dbDir.exists()){
			// mkdir creates only the last directory level, so the parent of backupDir must already
			// exist.
			dbDir.mkdir();
		}
		//把raw中的数据库复制到目录中
		File dbFile = new File(dbFileName);
		//数据库文件不存在时才复制
		if(!dbFile.exists()){
        	Log.v("db load", "enter init");
        	
	        InputStream is = context.getResources().openRawResource(R.raw.pefc_en_db);
	        FileOutputStream fs = null;
	        try {
				fs = new FileOutputStream(dbFileName);
				byte[] buffer = new byte[2048];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fs.write(buffer, 0, count);
				}
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
	
				e.printStackTrace();
				// A copy that failed midway is removed, so the next call copies it again.
				dbFile.delete();
			}
			finally{
				// fs is null if opening the output failed; the resulting exception is caught and
				// ignored here.
				try {
					fs.flush();
					fs.close();
				} catch (Exception e) {
					
				}
				
				try {
					is.close();
				} catch (Exception e) {
					
				}
			}
		}
	}
}

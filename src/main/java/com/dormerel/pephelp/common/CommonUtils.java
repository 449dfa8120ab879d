/*
 * Static helpers for the saved page number kept in a text file on external storage, day or night
 * mode, a cached device prefix, file copying, counting and deletion, free-space text, and server
 * address rotation. No fields hold state; it lives in files and SharedPreferences. readSavedPage
 * relies on ensureParentDir and writeSavedPage to create a missing file, and isNightMode combines
 * a stored setting with isNightTime.
 */
package com.dormerel.pephelp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

public final class CommonUtils {

	/**
	 * Gives 0 when the file is missing (it is first created holding 0), empty, or not an integer,
	 * since a null line or a parse error throws and the catch sets 0. Spaces are trimmed, so ' 12
	 * ' reads as 12.
	 */
	public static int readSavedPage(){
		int page = 0;
		InputStream instream = null;
		try{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/enpep/p.txt";
			
			File file = new File(path);
			if(!file.exists()){
				ensureParentDir(path);
				writeSavedPage(0);
			}
			
			instream = new FileInputStream(file);
			InputStreamReader inputreader = new InputStreamReader(instream, "utf-8");
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = null;
			
			line = buffreader.readLine();
			
			String temp = line.trim();
			page = Integer.valueOf(temp);
		}catch(Exception e){
			e.printStackTrace();
			page = 0;
		}finally{
			close(instream);
		}
		
		return page;
	}
	
	/**
	 * Example: 512 of 1024 gives 0.5 * 100 = 50, so '50%'; the cast truncates, so 1023 of 1024
	 * gives 99. A totalSize of 0 gives NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
	 */
	public static String formatPercent(long completedSize, long totalSize){
		
		int progress = (int)(((float)completedSize / totalSize) * 100);
		if(progress == 100) progress = 99;//防止出现100%的情况
		return progress + "%";
	}
	
	//获取设备标识前缀，并保存到配置当中
	public static String getUdidPrefix(Context context, SharedPreferences sp){
		String udid = sp.getString("udid", null);
		
		// The prefix is derived once and cached under 'udid'. Example: device id 'abcdef12' is
		// stored as 'abcd' and returned as 'abcd_'; an id of four characters or fewer, or none
		// from either source, gives 'u_'.
		if(udid == null){
        	String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    		if (TextUtils.isEmpty(deviceId)) {
    			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		}
    		
    		udid = TextUtils.isEmpty(deviceId) || deviceId.length() <= 4 ?
                    "u" : deviceId.substring(0, 4);
    		
    		sp.edit().putString("udid", udid).commit();
		}
		
		
		return udid + "_";
	}
	
	/**
	 * Overwrites the file with the decimal text of page; failures are ignored, so callers get no
	 * signal that nothing was written.
	 */
	public static void writeSavedPage(int page){
		OutputStream output = null;
		try{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/enpep/p.txt";
			
			ensureParentDir(path);
			
			output = new FileOutputStream(path);
			OutputStreamWriter outputwriter = new OutputStreamWriter(output, "utf-8");
			BufferedWriter buffwriter = new BufferedWriter(outputwriter);
			
			
			buffwriter.write(String.valueOf(page));
			
			// Flushing is needed here because finally closes only the underlying stream, not the
			// BufferedWriter, so buffered text would otherwise be lost.
			buffwriter.flush();
		}catch(Exception e){
			
		}finally{
			close(output);
		}
	}
	
	/**
	 * Acts only when the file does not exist; the parent is the text before the last '/', so a
	 * path without '/' makes substring throw.
	 */
	public static void ensureParentDir(String filePath){
		File file = new File(filePath);
		
		if(!file.exists()){
			String parentDir = filePath.substring(0, filePath.lastIndexOf("/"));
			File dirFile = new File(parentDir);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
		}
	}
	
	/**
	 * A night_day value of 1 means always night, 2 means night only during isNightTime hours, and
	 * any other value, including the default 0, means day.
	 */
	public static boolean isNightMode(Context context){
		SharedPreferences pref = context.getSharedPreferences(Constants.prefFileName, Context.MODE_PRIVATE);
		//判断夜间模式
		if(pref.getInt("night_day", 0) == 1 
				|| (pref.getInt("night_day", 0) == 2 && CommonUtils.isNightTime())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 复制单个文件
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 * @return boolean
	 */
	private static boolean copyFile(String oldPath, String newPath) { 
	   boolean succ = false;
	   
	   //创建父目录
	   File newParentFile = new File(newPath);
	   if(!newParentFile.exists()){
		   String parentDir = newPath.substring(0, newPath.lastIndexOf("/"));
		   File dirFile = new File(parentDir);
		   dirFile.mkdirs();
	   }
		
	   try { 
	       int byteread = 0; 
	       InputStream inStream = new FileInputStream(oldPath); //读入原文件 
	       OutputStream fs = new FileOutputStream(newPath); 
	       byte[] buffer = new byte[1024]; 
	       while ( (byteread = inStream.read(buffer)) > 0) { 
	           fs.write(buffer, 0, byteread); 
	       } 
	       
	       inStream.close();
	       fs.close();
	       
	       succ = true;
	   } catch (Exception e) { 
	   } 
	   
	   return succ;
	} 
	
	/**
	 * Stops and returns false at the first failed entry, or at once if oldPath is missing; an
	 * empty directory gives true. oldPath must be a directory, as listFiles returns null
	 * otherwise. newPath should end with a separator because subdirectory targets are built as
	 * newPath + name.
	 */
	public static boolean copyDirectory(String oldPath, String newPath) { 
	    boolean succ = false;
	    
		File oldDir = new File(oldPath); 
		
		if(!oldDir.exists()){
			return succ;
		}
		
		File[] files = oldDir.listFiles(); 
				
		File targetFile = new File(newPath);
		if(!targetFile.exists()){
			targetFile.mkdirs();
		}

		
		for (int i = 0; i < files.length; i++) { 
		  if (files[i].isDirectory()) { // 如果是子文件夹 
		      succ = CommonUtils.copyDirectory(files[i].getPath() + File.separator, newPath + files[i].getName() + File.separator);
		  } else { 
		      succ = CommonUtils.copyFile(files[i].getPath(), newPath + File.separator + files[i]
		              .getName());
		  }
		   
		  if(!succ){
			  return false;
		  }
		 } 
		
		 return true;
    }
	
	public static String getFreeSpaceText(String path){
		String text = "";
		try{
			StatFs stat = new StatFs(path);
			// The long casts keep the byte count from overflowing int before it is divided down to
			// megabytes. Example: 3584 MB exceeds 1024 and shows as 3584 / 1024 = '3.5 G'.
			long avail = ((long)stat.getAvailableBlocks()*(long)stat.getBlockSize())/1024/1024;
			
			if(avail <= 1024){
				text = "[ 剩余" + avail + " M ]";
			}else{
				text = "[ 剩余" + new DecimalFormat( "#.0" ).format((float)avail/1024f) + " G ]";
			}
		}catch(Exception e){
			
		}
		
		return text;
	}
	
	/**
	 * Cycles serverUrl through five fixed addresses in order and wraps from the last back to the
	 * first; any other current value restarts the cycle at the first.
	 */
	public static void toggleServerIp(Context context){
		SharedPreferences pref = context.getSharedPreferences(Constants.prefFileName, Context.MODE_PRIVATE);
		
		if(Constants.serverUrl.equals("http://203.0.113.1:8080")){
			
			Constants.serverUrl = "http://203.0.113.2:8080";
			
		}else if(Constants.serverUrl.equals("http://203.0.113.2:8080")){
			
			Constants.serverUrl = "http://203.0.113.3:8080";
			
		}else if(Constants.serverUrl.equals("http://203.0.113.3:8080")){
			
			Constants.serverUrl = "http://203.0.113.4:8080";
		}else if(Constants.serverUrl.equals("http://203.0.113.4:8080")){
			
			Constants.serverUrl = "http://203.0.113.5:8080";
		}else{
			Constants.serverUrl = "http://203.0.113.1:8080";
		}
			
		//把当前服务器ip保存到配置当中
		pref.edit().putString("ip_use_new08", Constants.serverUrl).commit();
	}
	
	public static boolean isNightTime(){
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		final int nowHour = c.get(Calendar.HOUR_OF_DAY);
		// Both bounds are inclusive hours, so night runs from 21:00 through 07:59.
		if(nowHour >= 21 || nowHour <= 7){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Counts direct entries, files and folders alike, without recursing; gives 0 for a missing
	 * path, a plain file or an unreadable directory.
	 */
	public static int countFiles(String path){
		int total = 0;
		try{
			File file = new File(path);
			if(file.exists() && file.isDirectory() && file.listFiles() != null){
				total = file.listFiles().length;
			}
		}catch(Exception e){
			
		}
		
		return total;
	}
	
	/**
	 * Children go first because File.delete removes a directory only when it is empty; a path that
	 * does not exist is left alone.
	 */
	public static void deleteRecursively(String path){
		File file = new File(path);
		
		if(file.isFile()){
			file.delete();
		}else if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if(childFiles == null || childFiles.length == 0){
				file.delete();
				return;
			}
			for(int i=0; i<childFiles.length; i++){
				deleteRecursively(childFiles[i].getAbsolutePath());
			}
			file.delete();
		}
	}

	/** Closes each stream or file given that is not null; a failure to close is only printed. */
	public static void close(Closeable... items){
		for(Closeable item : items){
			if(item != null){
				try{
					item.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
}

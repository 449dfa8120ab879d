/*
 * Shows the lesson list of one textbook unit and downloads each lesson's four cache files from the
 * server, on a background thread, with progress reported through a Handler. onCreate takes the
 * unit index from the Intent extras; each lesson and download check then uses that index. A lesson
 * counts as downloaded once its four files on disk together reach the expected byte size in
 * unitSizes, which also gives the base for every progress percentage. downloadFile either fetches
 * a whole file or hands off to resumeDownload, which asks for the missing tail with an HTTP Range
 * header. A successful download that is not a re-download raises a stored counter and spends
 * points.
 */
package com.dormerel.pephelp.otherversion;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsListener;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonDialogHelper;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.DownloadDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 教材单元列表
 * 
 */
public class JtbUnitActivity extends BaseActivity implements UpdatePointsListener {

	private ListView unitListView;
	private Button downloadAllButton;
	private JtbUnitAdapter adapter;
	/**
	 * Dismissed by refreshList once a download ends and the list is redrawn.
	 */
	DownloadDialog downloadHelper;
	
	// 单元的名称
	String[] unitNames;
	/**
	 * Number of lessons in each unit, read from a resource array in onCreate; it bounds the loops
	 * in updateDownloadButton, getTotalSize and getDownloadedTotal.
	 */
	public int[] termCounts;
	/**
	 * Expected combined byte size of a lesson's four files, indexed [unitIndex][lesson], eight
	 * units of six lessons; isTermDownloaded compares disk sizes against it and the dialogs use it
	 * as the percentage base.
	 */
	int[][] unitSizes = new int[][] {
			{1376593,1206551,1449630,1209708,1607424,1238091},
			{6486018,5632419,5579460,6837549,7231197,6044832},
			{1311423,1369323,1219821,1421482,1316190,1590113},
			{1928538,1849068,1702038,1880947,2053318,2301390},
			{3273909,1758198,1764204,1990872,1725672,1782690},
			{2007720,2113566,2172456,2234232,2033694,7616088},
			{2385552,1927770,2400684,2160054,2883686,2443740},
			{3339570,3313362,3249558,1714830,2617758,1291134} };
	
	private boolean darkMode;
	int textColor;
	Drawable dividerDrawable = null;
	
	/** 要加载的单元下标，从0开始 */
	int unitIndex;
	/** Download runs that failed in a row; JtbUnitHandler resets it to 0 after the second. */
	int failedRuns;

	/**
	 * Running byte total shown in the progress dialog: showDownloadDialog seeds it from disk, and
	 * both download methods add each chunk and post the new total with what = 2.
	 */
	int downloadedBytes;
	/** 文件大小 */
	long totalSize;
	
	/**
	 * Raised once per file that fails in downloadTermFiles; cleared through resetFailedCount.
	 */
	int failedCount;
	
	int requiredCount;
	/**
	 * Key of a stored int that counts completed paid lesson downloads; updateDownloadButton
	 * compares it with requiredCount.
	 */
	String prefKey;
	int pointsCost;
	
	Handler handler = new JtbUnitHandler(this);
	
	/**
	 * 部分文件下载中断时，提示继续下载
	 */
	void showContinueDownloadDialog(int item, boolean downloadAll) {
		// A download-all run measures against totalSize, a single lesson against its unitSizes
		// entry; e.g. 688296 bytes of unit 0 lesson 0 (1376593) is about half.
		JtbResumeDownloadDialog dialog = new JtbResumeDownloadDialog(this, this, item, downloadAll);
		String messageStr;
		if (downloadAll) {
			messageStr = "已下载（"
					+ CommonUtils.formatPercent(downloadedBytes, totalSize)
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		} else {
			messageStr = "已下载（"
					+ CommonUtils.formatPercent(downloadedBytes, unitSizes[unitIndex][item])
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		}
		dialog.showCommonDialog(messageStr, "继续下载", "取消", false, true);
	}
	
    /**
     * 尝试断点续传
     */
    private boolean resumeDownload(String urlString, String localPath) {
    	// Appends the rest of a partly written file instead of fetching it again; true means the
    	// file is complete or was read to its end.
    	RandomAccessFile randomAccessFile = null;
		Log.v("info", "download_resume_url:" + urlString);

    	HttpURLConnection httpConnection = null;
    	
        InputStream inputStream = null;
        try {
        	File file = new File(localPath);
            if(!file.exists()) file.createNewFile();
            randomAccessFile = new RandomAccessFile(new File(localPath), "rw");
            
            // The current file length is both the write position and the Range start: with 300000
            // bytes on disk the request asks for "bytes=300000-".
            long startPos = randomAccessFile.length();
            
            //设置下载起点为上次下载的位置
            randomAccessFile.seek(startPos);
            
            URL url = new URL(urlString);  
    		httpConnection = (HttpURLConnection) url.openConnection();
    		httpConnection.setConnectTimeout(20000);
    		httpConnection.setReadTimeout(40000);
    		httpConnection.setRequestProperty("User-Agent", "NetFox");
    		//设置获取实体数据的范围
    		httpConnection.setRequestProperty("RANGE", "bytes=" + startPos + "-");

            byte[] buffer = new byte[1024*100];
            int count = 0;
            // 416: the range starts at the end of the file, so the part on disk is already whole
            if (httpConnection.getResponseCode() == 416) {
            	return true;
            }
            // 200: the server ignored the range and sends the whole file, which replaces the part
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	randomAccessFile.setLength(0);
            }
            inputStream = httpConnection.getInputStream();
            
            // getContentLength() is 0 when nothing is left, which ends here with success; -1 (the
            // server sends no length) reads the stream to its end.
            if(httpConnection.getContentLength() == 0) {
            	return true;
            }
            
            // Each chunk read adds to the shared total and posts a fresh Message, so the dialog
            // follows the bytes as they arrive.
            while ((count = inputStream.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, count);
                downloadedBytes += count;
                Message msg = new Message();
                msg.obj = downloadedBytes;
                msg.what = 2;
                handler.sendMessage(msg);
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			CommonUtils.close(inputStream, randomAccessFile);
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		// Reached only after the stream ends without error.
		return true;
    }
    
    /**
     * 下载urlString对应的文件，保存到localPath
     */
    private boolean downloadFile(String urlString, String localPath, boolean newDownload) {
		// A missing file is always fetched whole; an existing one is deleted first when
		// newDownload is true, otherwise resumed.
		File file = null;
		BufferedOutputStream output = null;
		BufferedInputStream in = null;
		boolean success = false;
		Log.v("info", "url:" + urlString);
		
		file = new File(localPath);
		if(file.exists()) {
			if(newDownload) {
				file.delete();
			} else {
				return resumeDownload(urlString, localPath);
			}
		}
		
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(20000);
    		connection.setReadTimeout(40000);
			InputStream inputStream = connection.getInputStream();
			
			in = new BufferedInputStream(inputStream);
			// Append is false, so the file is written from its first byte.
			output = new BufferedOutputStream(new FileOutputStream(file,
					false));

			byte[] data = new byte[1024*100];
			int len = 0;
			while (-1 != (len = in.read(data, 0, data.length))) {
				output.write(data, 0, len);
				downloadedBytes += len;
				Message msg = new Message();
		        msg.obj = downloadedBytes;
		        msg.what = 2;
		        handler.sendMessage(msg);
			}

			output.flush();
			// A result under 500 bytes is deleted and reported as failure, so the next attempt
			// finds no file and starts a full download rather than resuming it.
			if(file.length() < 500) {
				file.delete();
				success = false;
			} else {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the partial file stays on disk, so a later call with newDownload
			// false resumes from its length.
			return false;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}

		return success;
    }
	
	/** 重置下载失败次数 */
	void resetFailedCount() {
		failedCount = 0;
	}

	/** 重置已下载字节数 */
	void resetDownloadedBytes() {
		downloadedBytes = 0;
	}
	
	/**
	 * Each call starts a new plain thread for JtbDownloadTask, keeping network work off the UI
	 * thread.
	 */
	public final void startDownload(int position, int bookIndex, boolean downloadAll,
			boolean forceRefresh) {
		JtbDownloadTask runnable = new JtbDownloadTask(this, position,
				bookIndex, downloadAll, forceRefresh);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Sums the lengths of the four cache files of one lesson of the current unit, named by prefix
	 * a to d, then unit index, "_", lesson index; absent files count as 0.
	 */
	private int getDownloadedSize(int item) {
		String[] urlPostfix = { "a", "b", "c", "d" };
		int size = 0;

		for (int i = 0; i < urlPostfix.length; i++) {
			File file = new File(Constants.yiqiWysCacheDir + urlPostfix[i]
					+ unitIndex + "_" + item + Constants.emptyString);
			if (file.exists())
				size += file.length();
		}
		return size;
	}
	
	/**
	 * Stops with a toast when there is no network or less than 8 MB free; a re-download gets only
	 * a warning text, otherwise the dialog text and button depend on what is already on disk.
	 */
	public final void showDownloadDialog(final int selectedItem,
			final boolean newDownload) {
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}

		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}

		CommonDialogHelper dialogHelper = new JtbDownloadConfirmDialog(this,
				context, newDownload, selectedItem);

		String messageStr = "";
		if (newDownload) {
			messageStr = "如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?";
			dialogHelper.showCommonDialog(messageStr, "重新下载", "取消", false, true);
		} else {
			// Seeding the total from disk lets progress continue from the existing bytes instead
			// of restarting at zero.
			downloadedBytes = getDownloadedSize(selectedItem);
			String buttonStr;
			if (downloadedBytes == 0) {
				buttonStr = "下载";
				messageStr = "本单元与教材同步的音频、课件、翻译等文件总大小为："
						+ formatSize(unitSizes[unitIndex][selectedItem]);
			} else {
				buttonStr = "继续下载";
				messageStr = "你已下载过本单元的部分文件（"
						+ CommonUtils.formatPercent(downloadedBytes,unitSizes[unitIndex][selectedItem])
						+ "）,点击下方按钮，可继续下载";
			}

			if (isWifiConnected()) {
				messageStr += "。当前为wifi网络。";
			} else {
				messageStr += "。请留意手机流量。";
			}
			dialogHelper.showCommonDialog(messageStr, buttonStr, "取消", false, true);
		}
	}
	
	/**
	 * The parameters hide the fields of the same names, so any unit can be checked; lesson 0 of
	 * unit 0 is complete at 1376593 bytes or more.
	 */
	public final boolean isTermDownloaded(int unitIndex, int lessonIndex) {
		String[] urlPostfix = { "a", "b", "c", "d" };
		long totalSize = 0;

		for (int i = 0; i < urlPostfix.length; i++) {
			File file = new File(Constants.yiqiWysCacheDir + urlPostfix[i] + unitIndex + "_"
					+ lessonIndex + Constants.emptyString);
			if (file.exists())
				totalSize += file.length();
		}
		return (totalSize >= unitSizes[unitIndex][lessonIndex]);
	}

	/**
	 * Fetches the four files of one lesson in order; a failure does not stop the loop, so the
	 * remaining files are still tried.
	 */
	public final void downloadTermFiles(int term, boolean newDownload) {
		String[] urlPostfix = { "/jtb_unitbook_a", "/jtb_unitbook_b",
				"/jtb_unitbook_c","/jtb_unitbook_d"};
        String[] targetName = { "a", "b", "c", "d" };
        
        String url = Constants.serverUrl+Constants.jtbPath+"/term"+unitIndex;
        boolean successInternal = true;
        for (int i = 0; i < urlPostfix.length; i++) {
            if(!downloadFile(url+urlPostfix[i]+term+Constants.mp3Extension,
            		Constants.yiqiWysCacheDir + targetName[i] + unitIndex+ "_"
            				+ term + Constants.emptyString, newDownload)) {
            	failedCount++;
            	CommonUtils.toggleServerIp(JtbUnitActivity.this);
            	successInternal = false;
            	// The URL is rebuilt so later files read Constants.serverUrl as it stands after
            	// toggleServerIp.
            	url = Constants.serverUrl+Constants.jtbPath+"/term"+unitIndex;
            }
        }
        
        // Charges only when all four files succeeded and this is not a re-download: the count
        // under prefKey rises by one, pointsCost is spent remotely, and the local balance drops by
        // the same amount, clamped at 0 (3 points at a cost of 5 gives 0).
        if(!newDownload && successInternal) {
			int weight = pointsCost;
			int downloadCount = prefs.getInt(prefKey, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefKey, ++downloadCount).commit();
			CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);
			AppConnect.getInstance(this).spendPoints(weight, this);
			int mypoints = prefs.getInt("mypoints_pephelp", 0) - weight;
			if(mypoints<0) mypoints = 0;
			editor.putInt("mypoints_pephelp", mypoints).commit();
		}
	}
	
	/**
	 * Called after a download to close the progress dialog and redraw lesson states.
	 */
	public final void refreshList() {
		if (downloadHelper != null)
			downloadHelper.dismiss();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The button is hidden when there are no points and the paid count is at most requiredCount,
	 * or when every lesson of the unit is already complete; otherwise it is shown with its
	 * listener.
	 */
	public final void updateDownloadButton() {
		if (getPoints2() <= 0
				&& prefs.getInt(prefKey, 0) <= requiredCount) {
			downloadAllButton.setVisibility(View.GONE);
			return;
		}
		
		boolean allDownloaded = true;
		for (int i = 0; i < termCounts[unitIndex]; i++) {
			if(!isTermDownloaded(unitIndex,i)) {
				allDownloaded = false;
				break;
			}
		}
		if(allDownloaded) {
			downloadAllButton.setVisibility(View.GONE);
			return;
		}
		
		downloadAllButton.setVisibility(View.VISIBLE);
		downloadAllButton.setOnClickListener(new JtbDownloadAllClickListener(this));
	} 
	
	/**
	 * Sums the expected sizes of the unit's lessons; for six lessons of unit 0 that is 8087997
	 * bytes.
	 */
	public final int getTotalSize() {
		int total = 0;
		for (int i = 0; i < termCounts[unitIndex]; i++) {
			total += unitSizes[unitIndex][i];
		}
		return total;
	}
	
	/**
	 * Sums what is on disk for every lesson of the unit, measured the same way as getTotalSize.
	 */
	public final int getDownloadedTotal() {
		int total = 0;
		for (int i = 0; i < termCounts[unitIndex]; i++) {
			total += getDownloadedSize(i);
		}
		return total;
	}

	/**
	 * unitIndex must be read first (it stays 0 without extras), and updateDownloadButton must
	 * follow the button lookup and termCounts, since it reads both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			unitIndex = bundle.getInt(Constants.termIndexExtra);
			setupTopBar(bundle.getString(Constants.termNameExtra));
		}
		
		darkMode = CommonUtils.isNightMode(this);
		View layout = findViewById(R.id.content_layout);
		
		if (darkMode) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			layout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.common_txt_color);
			layout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}
		
		requiredCount = Constants.defaultSpeakStyle;
		prefKey = Constants.downloadCountBookKey;
		pointsCost = Constants.maxRecentItems;
		
		downloadAllButton = (Button)findViewById(R.id.unit_download_all);
		
		unitListView = (ListView)findViewById(R.id.unit_listview);
		unitListView.setDivider(dividerDrawable);
		unitListView.setDividerHeight(1);
		
		adapter = new JtbUnitAdapter(this);
		unitListView.setAdapter(adapter);
		unitListView.setOnItemClickListener(new JtbUnitItemClickListener(this));
		
		downloadHelper = new DownloadDialog(this);
		
		termCounts = getResources().getIntArray(R.array.termCountArray_jtb);
		// Starts the run of consecutive failed download runs at zero.
		failedRuns = 0;
		
		updateDownloadButton();
		
		// The string array ID is the base ID plus unitIndex, so each unit's names resource must
		// directly follow the previous one; the adapter is refreshed because it was attached
		// before the names were loaded.
		unitNames = context.getResources().getStringArray(unitIndex+R.array.path_smallunit_array);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every return, as files or points may have changed meanwhile.
		updateDownloadButton();
	}
	
	/**
	 * Results of spendPoints are ignored; the local balance is lowered in downloadTermFiles
	 * instead.
	 */
	@Override
	public void getUpdatePoints(String arg0, int arg1) {
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
	}

}

/*
 * Shows the units of one textbook term in a list and downloads each unit's four parts into the
 * listen cache, reporting progress to downloadHandler as messages with what=2 that carry the
 * running byte count. onCreate reads the term index from the intent, applies the day or night
 * colours, attaches the adapter and sets up the download-all button. showDownloadDialog checks the
 * network and free space before a confirm dialog, and startDownloadTask runs
 * UnitBooksDownloadRunnable on a new thread. downloadUnitParts fetches the parts through
 * downloadFile, which downloads from scratch or hands an existing file to resumeDownload for a
 * ranged request. A unit counts as complete only when its four files add up to at least its entry
 * in fileSizes.
 */
package com.dormerel.pephelp.books;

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
 * Implements UpdatePointsListener so the activity can be passed to spendPoints in
 * downloadUnitParts; both callbacks are empty, so the stored point balance is lowered locally
 * instead of from the callback.
 */
public class UnitBooksActivity extends BaseActivity  implements UpdatePointsListener{
	private Button downloadAllButton;// 下载全部课本按钮
	private ListView listView;// listview
	String termUrl;// 本册下载地址
	DownloadDialog helper;// 下载对话框
	private boolean isDarkTheme;// 是否夜间模式
	int termIndex;// 册索引
	/** listview为标准样式时，文字颜色 */
	int textColor;

	/**
	 * Loaded in onCreate and indexed by termIndex; it bounds the unit loops in
	 * updateDownloadButton and getRemainingSize, so each count must fit its row of fileSizes.
	 */
	public int[] termCounts;// 课程个数

	private UnitBooksAdapter adapter;// 列表适配器

	/**
	 * Rows are terms and columns are units, holding the expected total bytes of a unit's four
	 * files. The last row has four entries, so termCounts for that term must not exceed 4.
	 */
	int[][] fileSizes = new int[][] {
			{ 2366307, 2568986, 3740421, 3485883, 3487659, 2935849 },
			{ 2235873, 3046496, 2603083, 2105469, 2449422, 2222206 },
			{ 2474424, 5021151, 5113730, 2492395, 4831607, 4821472 },
			{ 2649729, 3430104, 3738959, 2505750, 4217542, 3213354 },
			{ 6991202, 3324134, 6642102, 4554062, 3258019, 3440347 },
			{ 5154586, 6556841, 7568364, 4709563, 4299159, 5703041 },
			{ 4151725, 3841567, 4505162, 5779073, 3525276, 4400001 },
			{ 4714579, 5694325, 6302849, 5493411 } };

	Drawable dividerDrawable = null;// listview分割线样式

	/**
	 * Loaded in onCreate from the string array whose resource id is offset by termIndex.
	 */
	String[] unitNames;
	Handler downloadHandler = new UnitBooksHandler(this);
	/**
	 * requiredCount, progressKey and pointCost are assigned in onCreate from
	 * Constants.defaultSpeakStyle, Constants.downloadCountBookKey and Constants.maxRecentItems.
	 */
	String progressKey;// 下载次数的存储键
	int requiredCount;
	int pointCost;
	
	/**
	 * Accumulates across the four parts of a unit and is reset only in resetDownloadProgress; it
	 * covers bytes already on disk as well as new ones, so the progress matches the unit's total
	 * size.
	 */
	int downloadedBytes;//已下载的字节数
	/**
	 * Incremented once per failed unit, at the first part that fails, and cleared by
	 * refreshDownloadState.
	 */
	int failedCount;//失败次数

	/**
	 * 下载中断时，显示继续下载对话框
	 */
	void showContinueDownloadDialog(int unitIndex, boolean isAll) {
		new UnitBooksResumeDialog(this, this, unitIndex, isAll)
				.showCommonDialog("网络连接不畅，下载中断，点击可继续下载",
						"继续下载", "取消", false, true);
	}
	
	/**
	 * 检查网络和存储空间后显示下载对话框
	 */
	public final void showDownloadDialog(int unitIndex, boolean isRedownload) {
		CommonDialogHelper dialogHelper;
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}
		// 8 MB covers the largest single unit in fileSizes (7568364 bytes).
		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}
		dialogHelper = new UnitBooksUnitDownloadDialog(
				UnitBooksActivity.this, context, isRedownload,
				unitIndex);

		if (isRedownload) {
			dialogHelper
					.showCommonDialog(
							"如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?",
							"重新下载", "取消", false, true);
		} else {
			// isContain false selects the single-unit wording, and the size shown is this unit's
			// expected total from fileSizes.
			dialogHelper.showCommonDialog(buildUnitInfo(false, fileSizes[termIndex][unitIndex]), "下载",
					"取消", false, true);
		}
	}

	/**
	 * 开启下载任务
	 * 
	 * @param url
	 *            下载链接
	 * @param unitIndex
	 *            单元索引
	 * @param termindex
	 *            课程索引
	 * @param isAll
	 *            是否全部下载
	 * @param isDownReplace
	 *            是否覆盖下载
	 */
	public final void startDownloadTask(String url, int unitIndex, int termindex,
			boolean isAll, boolean isDownReplace) {
		// Each call starts its own thread so network and disk work stay off the UI thread.
		Runnable r = new UnitBooksDownloadRunnable(this, url,
				unitIndex, termindex, isAll, isDownReplace);
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * 断点下载
	 * 
	 * @param url
	 *            下载地址
	 * @param storePath
	 *            文件存储路径
	 * @return 是否下载完成
	 */
	private boolean resumeDownload(String url, String storePath) {
		File mp3FileName;

		long startPos = 0;// 起始位置
		InputStream is = null;
		HttpURLConnection conn = null;
		Message msg = null;
		long fileSize;
		int len;
		byte[] b;
		RandomAccessFile raf = null;

		Log.v("info", "download_resume_url:" + url);
		Log.v("info", "download_resume_storePath" + storePath);
		try {
			mp3FileName = new File(storePath);

			// 如果文件不存在，则创建文件
			if (!mp3FileName.exists()) {
				mp3FileName.createNewFile();
			}

			// 创建随机读写文件类，支持随机读写文件内容
			raf = new RandomAccessFile(new File(storePath), "rw");
			// The bytes already on disk become the resume offset, and seeking there makes the next
			// writes append.
			startPos = raf.length();// 获取文件内容的大小
			raf.seek(startPos);
			// The cast gives access to getResponseCode, which the 416 and 200 checks below need.
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 设置文件的连接超时时间
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);
			conn.setRequestProperty("User-Agent", "NetFox");
			// 指定本次文件下载时的起始位置(断点续传)
			conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			// A 102400-byte buffer; every read that fills part of it produces one progress
			// message.
			b = new byte[102400];
			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (conn.getResponseCode() == 416) {
				// The finished part still counts toward the unit's progress.
				downloadedBytes += startPos;
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// setLength(0) also pulls the file pointer back to 0, so the full body is written
				// from the start.
				raf.setLength(0);
				startPos = 0;
			}
			is = conn.getInputStream();
			// The total is the remaining length reported for the Range request plus the bytes
			// already on disk. Only a reported length of 0 leaves nothing to fetch; an unknown
			// length (-1) is read to the end of the stream.
			fileSize = conn.getContentLength() + startPos;// 该文件的总大小

			// 考虑如果从断点开始下载，但文件大小未变的情况处理
			if (conn.getContentLength() == 0) {
				downloadedBytes += fileSize;
				return true;
			} else {
				// Counting the existing bytes first lets progress start where the part stopped;
				// after a 200 reset startPos is 0 and nothing is added.
				downloadedBytes += startPos;
			}

			// 文件尚未下载完成时，继续下载
			while ((len = is.read(b)) != -1) {
				raf.write(b, 0, len);
				downloadedBytes += len;

					msg = new Message();
					msg.obj = downloadedBytes;// 实际已下载的字节
					msg.what = 2;
					downloadHandler.sendMessage(msg);

			}
			// End of stream counts as success; the total in fileSize is not compared here, and
			// completeness is judged later by isUnitDownloaded.
			return true;
		} catch (FileNotFoundException e) {
			// HttpURLConnection reports a 404 from getInputStream as FileNotFoundException; the
			// bytes already on disk are still added to progress.
			downloadedBytes += startPos;
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			CommonUtils.close(is, raf);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 根据url下载一个文件，返回true表示下载成功，返回false表示下载失败
	 */
	private boolean downloadFile(String url, String storePath, boolean isResume) {
		File mp3FileName = new File(storePath);

		/** 如果文件存在，则执行断点下载，跳到断点处开始下载 */
		if (mp3FileName.exists()) {
			// isResume=true, and delete existing file
			if (isResume){
				mp3FileName.delete();
			}else{
				// A resumed file returns here, so the 10000-byte check below applies only to fresh
				// downloads.
				return resumeDownload(url, storePath);
			}
		}

		URLConnection conn = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		Message msg = null;
		int len;
		byte[] b;
		boolean isSuccess = false;

		try {
			// 获得URL，就有了URLConnection,然后可以获得输入流
			conn = new URL(url).openConnection();
			// 设置文件的连接超时时间
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);

			InputStream is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// 清空原有内容，覆盖写入
			FileOutputStream fos = new FileOutputStream(mp3FileName, false);
			bos = new BufferedOutputStream(fos);
			b = new byte[102400];

			while ((len = bis.read(b, 0, b.length)) != -1) {
				bos.write(b, 0, len);
				downloadedBytes = downloadedBytes + len;

				msg = new Message();
				msg.obj = downloadedBytes;// 实际已下载的字节
				msg.what = 2;
				downloadHandler.sendMessage(msg);
			}

			// The flush pushes buffered bytes to disk so the length check below sees the true
			// size.
			bos.flush();

			// A result under 10000 bytes counts as a failure and is deleted, so a later call does
			// not treat it as a part to resume.
			if (mp3FileName.length() < 10000) {
				isSuccess = false;
				mp3FileName.delete();
			} else {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// isSuccess is still false here; a partly written file stays on disk, so the next
			// non-overwrite call resumes from it.
			return isSuccess;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

		return isSuccess;
	}

	/**
	 * 下载单元课程的四个文件
	 * 
	 * @param url
	 *            下载链接
	 * @param unitIndex
	 *            单元索引
	 * @param isDownRepace
	 *            是否覆盖下载
	 */
	public final void downloadUnitParts(String url, int unitIndex,
			boolean isDownRepace) {
		int incomeResult;
		boolean result;
		// prefixes and suffixes pair by index: the remote name unitbooka maps to local letter a,
		// and so on.
		String[] prefixes = new String[] { "/unitbooka", "/unitbookb",
				"/unitbookc", "/unitbookd" };
		String[] suffixes = new String[] { "a", "b", "c", "d" };

		// 1、下载
		for (int i = 0; i < prefixes.length; i++) {
			// The path takes the term from the field termIndex. For part b with termIndex 2 and
			// unitIndex 3, the URL ends "/unitbookb3" plus mp3Extension, and the path ends
			// "b2_3".
			result = downloadFile(url + prefixes[i] + unitIndex
					+ Constants.mp3Extension, Constants.listenCacheDir + suffixes[i] + termIndex
					+ "_" + unitIndex + Constants.emptyString, isDownRepace);
			if (!result) {
				failedCount++;
				return;
			}
		}

		// 2、计次
		if (!isDownRepace) {
			incomeResult = pointCost;
			int tempCount = prefs.getInt(progressKey, 0) + 1;
			prefs.edit().putInt(progressKey, tempCount).commit();// 下载次数加1
			
			AppConnect.getInstance(this).spendPoints(incomeResult, this);
			// The local balance is lowered by pointCost and floored at 0; a balance of 3 with a
			// cost of 5 gives -2, which is stored as 0.
			int currentPoint = prefs.getInt("mypoints_pephelp", 0)
					- incomeResult;
			if (currentPoint < 0) {
				currentPoint = 0;
			}
			prefs.edit().putInt("mypoints_pephelp", currentPoint).commit();
		}
	}

	/** 判断单元课程是否已文件下载 */
	public final boolean isUnitDownloaded(int termIndex, int unitIndex) {
		// The termIndex parameter shadows the field, so callers can check any term.
		long totalSize = 0;// 已下载文件总大小

		// Each part is accepted under either its plain name (the one downloadUnitParts writes) or
		// with mp3Extension, and any missing part means the unit is not downloaded.
		File file = new File(Constants.listenCacheDir + "a" + termIndex + "_" + unitIndex+ Constants.emptyString);
		if (file.exists()) {
			totalSize = totalSize + file.length();
		} else {
			file = new File(Constants.listenCacheDir + "a" + termIndex + "_" + unitIndex+ Constants.mp3Extension);
			if (file.exists()) {
				totalSize = totalSize + file.length();
			} else {
				return false;
			}
		}
		file = new File(Constants.listenCacheDir + "b" + termIndex + "_" + unitIndex+Constants.emptyString);
		if (file.exists()) {
			totalSize = totalSize + file.length();
		} else {
			file = new File(Constants.listenCacheDir + "b" + termIndex + "_" + unitIndex+ Constants.mp3Extension);
			if (file.exists()) {
				totalSize = totalSize + file.length();
			} else {
				return false;
			}
		}
		file = new File(Constants.listenCacheDir + "c" + termIndex + "_" + unitIndex+Constants.emptyString);
		if (file.exists()) {
			totalSize = totalSize + file.length();
		} else {
			file = new File(Constants.listenCacheDir + "c" + termIndex + "_" + unitIndex+Constants.mp3Extension);
			if (file.exists()) {
				totalSize = totalSize + file.length();
			} else {
				return false;
			}
		}
		file = new File(Constants.listenCacheDir + "d" + termIndex + "_" + unitIndex+Constants.emptyString);
		if (file.exists()) {
			totalSize = totalSize + file.length();
		} else {
			file = new File(Constants.listenCacheDir + "d" + termIndex + "_" + unitIndex+Constants.mp3Extension);
			if (file.exists()) {
				totalSize = totalSize + file.length();
			} else {
				return false;
			}
		}

		/** 总大小未达到预定大小，则是不完整的 */
		return totalSize >= fileSizes[termIndex][unitIndex];
	}

	/** 重置失败次数 */
	public final void refreshDownloadState() {
		failedCount = 0;
	}

	/** 重置下载进度 */
	public final void resetDownloadProgress() {
		// helper is created in onCreate, so the progress reset normally happens; dismissing the
		// dialog ends the progress display for this task.
		if (helper != null) {
			helper.updateProgress(0);
			downloadedBytes = 0;
			helper.dismiss();
		}
		// 完成单个下载任务，刷新adapter
		adapter.notifyDataSetChanged();
	}

	/** 构造下载内容说明 */
	public final String buildUnitInfo(boolean isContain, int size) {
		String prefix = isContain ? "本册剩余单元" : "本单元";
		// The Wi-Fi state chooses between the reassuring wording and the mobile-data warning; the
		// size goes through formatSize in both.
		return isWifiConnected() ? prefix + "与教材同步的音频、课件、翻译等文件总大小为： "
				+ formatSize(size) + " ,当前为wifi网络，可放心下载。"
				: prefix + "与教材同步的音频、课件、翻译等文件总大小为： " + formatSize(size)
						+ " ，请留意您的手机流量。";
	}

	@Override
	public void getUpdatePoints(String arg0, int arg1) {
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
	}

	/** 更新"下载全部单元"按钮*/
	public final void updateDownloadButton() {
		// 没有剩余积分且下载次数不超过requiredCount时,不显示"下载全部单元"按钮
		if (getPoints2() <= 0 && prefs.getInt(progressKey, 0) <= requiredCount) {
			downloadAllButton.setVisibility(View.GONE);
		} else {
			boolean isAllDown = true;
			// The scan stops at the first incomplete unit, because one is enough to show the
			// button.
			for (int i = 0; i < termCounts[termIndex]; i++) {
				if (!isUnitDownloaded(termIndex, i)) {
					isAllDown = false;
					break;
				}
			}

			if (!isAllDown) {//如有未下载文件
				downloadAllButton.setVisibility(View.VISIBLE);
				// A new listener is attached on each update, replacing the previous one.
				downloadAllButton
						.setOnClickListener(new UnitBooksDownloadAllListener(this));
			} else {//已全部下载
				downloadAllButton.setVisibility(View.GONE);
			}
		}
	}

	/** 计算剩余未下载的单元大小*/
	public final int getRemainingSize() {
		int groupSize=0;
		// Sums the expected sizes of incomplete units; in term 7, with units 0 and 2 missing, this
		// gives 4714579 + 6302849 = 11017428.
		for(int i=0;i<termCounts[termIndex];i++){
			if(!isUnitDownloaded(termIndex, i)){
				groupSize+=fileSizes[termIndex][i];
			}
		}
		return groupSize;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		// 1、单元索引、及标题
		Bundle bundle = getIntent().getExtras();
		// Without extras, termIndex stays 0 and the top bar is not set up.
		if (bundle != null) {
			termIndex = bundle.getInt(Constants.termIndexExtra);

			String title = bundle.getString(Constants.termNameExtra);
			setupTopBar(title);

		}
		
		// 2、界面显示
		isDarkTheme = CommonUtils.isNightMode(this);
		View contentLayout = this.findViewById(R.id.content_layout);
		if (isDarkTheme) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			contentLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.common_txt_color);
			contentLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}
		// These values are read by updateDownloadButton and downloadUnitParts, so they must be set
		// before either runs.
		requiredCount = Constants.defaultSpeakStyle;
		progressKey = Constants.downloadCountBookKey;
		pointCost = Constants.maxRecentItems;
		
		// 3、获得控件
		downloadAllButton = (Button) this.findViewById(R.id.unit_download_all);
		listView = (ListView) this.findViewById(R.id.unit_listview);

		// 4、listview
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(1);
		adapter = new UnitBooksAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new UnitBooksItemClickListener(this));

		// 5、进度框
		helper = new DownloadDialog(this);

		// 6、更新下载按钮
		termCounts = getResources().getIntArray(R.array.termCountArray_books);
		updateDownloadButton();

		// 7、更新listview（各册单元名称数组的资源id按册索引连续排列）
		unitNames = context.getResources().getStringArray(
				termIndex + R.array.unit_books_2012_0);
		// Refreshes the list because the adapter was attached before unitNames was loaded.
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
		// Re-evaluated on every return to the screen, so the button reflects the current points,
		// stored count and files.
		updateDownloadButton();
	}

}

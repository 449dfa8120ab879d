/*
 * Lists the units of one term and fetches each unit's four audio parts into the cache directory,
 * comparing what is on disk with the expected byte totals in unitSizes. startDownload hands the
 * work to UnitBooksNewDownloadRunnable on a new thread. downloadUnitFiles fetches the four parts
 * through downloadFile, which passes existing files to resumeDownload. Both add every chunk to the
 * shared downloadedBytes counter and post the running total to the handler as message 2;
 * confirmDownload seeds that counter from disk and resetDownloadState clears it. A complete
 * non-forced download raises the stored download count and spends points.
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

public class UnitBooksActivityNew extends BaseActivity implements
		UpdatePointsListener {

	/**
	 * Created in onCreate and dismissed by refreshList.
	 */
	DownloadDialog progressTracker;

	int termIndex = 0;
	int failedRuns;
	private ListView listView;
	/**
	 * Receives the progress messages (what 2, cumulative byte count) posted from the download
	 * thread.
	 */
	Handler handler = new UnitBooksNewHandler(this);
	public int[] termCounts;
	private boolean darkMode;
	private Button downloadAllButton;
	private UnitBooksNewAdapter listAdapter;
	/**
	 * totalBytes is the denominator for the all-units resume percentage. downloadedBytes is
	 * written on the download thread and read by the dialogs.
	 */
	long totalBytes;
	int downloadedBytes;
	String unitPrefKey;
	int pointsCost;
	int freeLimit;
	Drawable dividerDrawable = null;
	int textColor;
	String[] unitNames;
	/**
	 * Raised once per failed part in downloadUnitFiles and cleared by resetFailureCount.
	 */
	int failureCount;

	/**
	 * Expected complete size in bytes of each unit, with one row per term and one column per unit.
	 * A unit counts as complete once its files add up to at least this value. The last row holds
	 * only four units, so termCounts for that term must not exceed four.
	 */
	int[][] unitSizes = {
			{ 2519761, 3330184, 3955869, 3937896, 4010621, 4318657 },
			{ 6264916, 6357703, 10045358, 5998048, 6522170, 7294768 },
			{ 12361655, 14888010, 16007666, 14460486, 11978958, 12271321 },
			{ 6073920, 6467428, 6280809, 5711340, 5018781, 5096104 },
			{ 5832829, 5801482, 4996284, 5774733, 5262941, 4931082 },
			{ 17449922, 16229063, 19530941, 17750435, 18351043, 17512616 },
			{ 5548408, 6772820, 6674390, 6216934, 6084650, 6961528 },
			{ 18144571, 16644932, 19071604, 16715567 } };

	/**
	 * 部分文件下载中断时，提示继续下载
	 */
	void showResumeDialog(int unitIndex, boolean allUnits) {
		// For all units the percentage is taken against totalBytes, otherwise against the one
		// unit's expected size, e.g. unitSizes[0][0] = 2519761 for term 0, unit 0.
		String downloaded;
		if (allUnits) {
			downloaded = CommonUtils.formatPercent(downloadedBytes, totalBytes);
		} else {
			downloaded = CommonUtils.formatPercent(downloadedBytes,
					unitSizes[termIndex][unitIndex]);
		}
		new UnitBooksNewResumeDialog(this, this, unitIndex, allUnits)
				.showCommonDialog("已下载（" + downloaded
						+ "），部分文件下载中断，点击下方按钮，可以继续下载。", "继续下载", "取消",
						false, true);
	}

	/**
	 * 按起始位置，续传文件
	 */
	private boolean resumeDownload(String url, String filePath) {
		Log.v("info", "download_resume_url:" + url);
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;

		try {
			// An empty file is created when none exists, so the offset starts at 0 and the request
			// covers the whole file.
			File file = new File(filePath);

			if (!file.exists()) {
				file.createNewFile();
			}

			randomAccessFile = new RandomAccessFile(new File(filePath), "rw");
			// Appends after whatever the partial file already holds, unless the server answers with
			// the whole file (200 below).
			long offset = randomAccessFile.length();
			randomAccessFile.seek(offset);

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);
			connection.setRequestProperty("User-Agent", "NetFox");
			// Range范围问题，此处需注意
			connection.setRequestProperty("RANGE", "bytes=" + offset + "-");
			byte[] buffer = new byte[100 * 1024];

			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (connection.getResponseCode() == 416) {
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				randomAccessFile.setLength(0);
			}
			inputStream = connection.getInputStream();
			// A reported length of zero means nothing is left to fetch; an unknown length (-1) is
			// read to the end of the stream.
			if (connection.getContentLength() == 0) {
				return true;
			}

			int bytesRead;
			// Each chunk is added to downloadedBytes and posted with what 2, so the handler sees
			// the running total for the whole run, not just this file.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				randomAccessFile.write(buffer, 0, bytesRead);
				downloadedBytes += bytesRead;

				Message msg = new Message();
				msg.obj = Integer.valueOf(downloadedBytes);
				msg.what = 2;
				handler.sendMessage(msg);
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			CommonUtils.close(inputStream, randomAccessFile);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 下载文件，如果文件已存在，则按起始位置续传
	 * 
	 * @param force
	 *            true为强制重新下载，从零开始
	 */
	private boolean downloadFile(String downloadUrl, String filePath,
			boolean force) {
		boolean result = false;
		Log.v("info", "url:" + downloadUrl);

		File file = new File(filePath);

		// An existing file is resumed unless force is set; with force it is deleted and fetched
		// from the start.
		if (file.exists()) {
			if (force == false) {
				return resumeDownload(downloadUrl, filePath);
			} else {
				file.delete();
			}
		}

		BufferedInputStream bis = null;
		BufferedOutputStream os = null;
		try {
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);

			InputStream is = connection.getInputStream();
			bis = new BufferedInputStream(is);
			// Opened with append false, so a new download always starts from an empty file.
			os = new BufferedOutputStream(new FileOutputStream(file, false));

			byte[] b = new byte[1024 * 100];
			int count;

			while ((count = bis.read(b, 0, b.length)) != -1) {
				os.write(b, 0, count);
				downloadedBytes += count;

				Message msg = new Message();
				msg.obj = Integer.valueOf(downloadedBytes);
				msg.what = 2;
				handler.sendMessage(msg);
			}

			os.flush();

			// A file under 10000 bytes counts as a failed download and is removed.
			if (file.length() < 10 * 1000) {
				// 大小不对，认为没有下载成功
				file.delete();
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
			}

			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}

		return result;
	}

	/**
	 * Sums the four part files saved without an extension for this term and unit. Unlike
	 * isUnitDownloaded, it does not count parts saved with the mp3 extension.
	 */
	private int getDownloadedSize(int unitIndex) {
		String[] partPrefixes = { "2014a", "2014b", "2014c", "2014d" };
		String filePath;
		int totalSize = 0;

		for (int partIndex = 0; partIndex < partPrefixes.length; partIndex++) {
			filePath = Constants.examCacheDir + partPrefixes[partIndex]
					+ termIndex + "_" + unitIndex + Constants.emptyString;

			File file = new File(filePath);

			if (file.exists()) {
				totalSize += file.length();
			}
		}

		return totalSize;
	}

	/**
	 * 下载单元
	 * 
	 * @param unitIndex
	 *            要下载的单元
	 * @param allunit
	 *            是否下载该/全部单元
	 */
	public final void startDownload(int unitIndex, int termIndex,
			boolean allunit, boolean force) {
		UnitBooksNewDownloadRunnable task = new UnitBooksNewDownloadRunnable(this, unitIndex,
				termIndex, allunit, force);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * @param force
	 *            true为强制重新下载，从零开始
	 * */
	public final void confirmDownload(int currentunit, boolean force) {
		// Both checks run before any dialog: first the network, then at least 8 MB of free space.
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}

		if (hasFreeSpaceMb(8) == false) {
			showToast("存储空间不足");
			return;
		}

		CommonDialogHelper dialog = new UnitBooksNewUnitDownloadDialog(this,
				UnitBooksActivityNew.this.context, force, currentunit);
		if (force) {
			dialog.showCommonDialog(
					"如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?", "重新下载",
					"取消", false, true);
		} else {
			String txtMsg;
			String buttonName;
			// 检测已下载的大小
			downloadedBytes = getDownloadedSize(currentunit);

			if (downloadedBytes == 0) {
				txtMsg = "本单元与教材同步的音频、课件、翻译等文件总大小为：";
				txtMsg += formatSize(unitSizes[termIndex][currentunit]);
				buttonName = "下载";
			} else {
				txtMsg = "你已下载过本单元的部分文件（"
						+ CommonUtils.formatPercent(downloadedBytes,
								unitSizes[termIndex][currentunit])
						+ "）,点击下方按钮，可继续下载";
				buttonName = "继续下载";
			}

			if (isWifiConnected()) {
				txtMsg += "。当前为wifi网络。";
			} else {
				txtMsg += "。请留意手机流量。";
			}

			dialog.showCommonDialog(txtMsg, buttonName, "取消", false, true);

		}
	}

	/**
	 * A unit counts as downloaded only when all four parts exist, without or with the mp3
	 * extension, and their lengths together reach unitSizes for that term and unit. The first
	 * missing part returns false at once.
	 */
	public final boolean isUnitDownloaded(int termIndexLocal, int unitIndex) {
		boolean downloaded = false;
		String[] partPrefixes = { "2014a", "2014b", "2014c", "2014d" };
		String filePath;
		long totalSize = 0;

		for (int partIndex = 0; partIndex < partPrefixes.length; partIndex++) {
			filePath = Constants.examCacheDir + partPrefixes[partIndex]
					+ termIndexLocal + "_" + unitIndex + Constants.emptyString;

			File file = new File(filePath);

			if (!file.exists()) {
				filePath = Constants.examCacheDir + partPrefixes[partIndex]
						+ termIndexLocal + "_" + unitIndex
						+ Constants.mp3Extension;

				file = new File(filePath);
				if (!file.exists()) {
					return downloaded;
				}
			}
			totalSize += file.length();
		}

		if (totalSize >= unitSizes[termIndexLocal][unitIndex]) {
			downloaded = true;
		}

		return downloaded;
	}

	/**
	 * Each part maps a server path to a cache file. For term 1, unit 2, part a, that is
	 * term1/unitbooka2 plus the mp3 extension on the server and 2014a1_2 in examCacheDir. A
	 * failing part does not stop the others: it counts a failure, toggles the server and rebuilds
	 * termStr from Constants.serverUrl for the remaining parts.
	 */
	public final void downloadUnitFiles(int unitIndex, boolean force) {
		String unitpath1 = "/unitbooka";
		String unitpath2 = "/unitbookb";
		String unitpath3 = "/unitbookc";
		String unitpath4 = "/unitbookd";

		String partPrefix1 = "2014a";
		String partPrefix2 = "2014b";
		String partPrefix3 = "2014c";
		String partPrefix4 = "2014d";

		boolean result = true;

		String termStr = Constants.serverUrl + Constants.book2014Path + "/term"
				+ termIndex;

		// 下载相应的四个mp3文件
		if (!downloadFile(termStr + unitpath1 + unitIndex
				+ Constants.mp3Extension, Constants.examCacheDir + partPrefix1
				+ termIndex + "_" + unitIndex + Constants.emptyString, force)) {
			result = false;
			failureCount++;
			CommonUtils.toggleServerIp(this);
			termStr = Constants.serverUrl + Constants.book2014Path + "/term"
					+ termIndex;
		}
		if (!downloadFile(termStr + unitpath2 + unitIndex
				+ Constants.mp3Extension, Constants.examCacheDir + partPrefix2
				+ termIndex + "_" + unitIndex + Constants.emptyString, force)) {
			result = false;
			failureCount++;
			CommonUtils.toggleServerIp(this);
			termStr = Constants.serverUrl + Constants.book2014Path + "/term"
					+ termIndex;
		}
		if (!downloadFile(termStr + unitpath3 + unitIndex
				+ Constants.mp3Extension, Constants.examCacheDir + partPrefix3
				+ termIndex + "_" + unitIndex + Constants.emptyString, force)) {
			result = false;
			failureCount++;
			CommonUtils.toggleServerIp(this);
			termStr = Constants.serverUrl + Constants.book2014Path + "/term"
					+ termIndex;
		}
		if (!downloadFile(termStr + unitpath4 + unitIndex
				+ Constants.mp3Extension, Constants.examCacheDir + partPrefix4
				+ termIndex + "_" + unitIndex + Constants.emptyString, force)) {
			result = false;
			failureCount++;
			CommonUtils.toggleServerIp(this);
			termStr = Constants.serverUrl + Constants.book2014Path + "/term"
					+ termIndex;
		}

		// Points and the download count change only after a non-forced run in which all four parts
		// succeeded, so forced re-downloads are not charged.
		if (force == false && result == true) {
			// 下载成功后，扣除积分，并增加下载计数器
			int downloadCount = 0;
			int availablePoint = 0;
			int currentPoint;
			int expectedCost = pointsCost;

			downloadCount = prefs.getInt(unitPrefKey, 0);
			downloadCount += 1;
			prefs.edit().putInt(unitPrefKey, downloadCount).commit();
			CommonUtils
					.writeSavedPage(++HomeGroupActivity.pendingTab);

			AppConnect.getInstance(this).spendPoints(expectedCost, this);

			// The local balance drops by the cost and is floored at 0; for example, 3 points with
			// a cost of 5 leaves 0.
			currentPoint = prefs.getInt("mypoints_pephelp", 0);
			int ourPoint = currentPoint - expectedCost;
			if (ourPoint >= 0) {
				availablePoint = ourPoint;
			}
			prefs.edit().putInt("mypoints_pephelp", availablePoint)
					.commit();
		}
	}

	/** 重置失败次数 */
	public final void resetFailureCount() {
		failureCount = 0;
	}

	/** 重置已下载的字节数 */
	public final void resetDownloadState() {
		downloadedBytes = 0;
	}

	public final void refreshList() {
		if (progressTracker != null) {
			progressTracker.dismiss();
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The callbacks from spendPoints are ignored; the local balance is adjusted directly in
	 * downloadUnitFiles.
	 */
	@Override
	public void getUpdatePoints(String arg0, int arg1) {
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
	}

	/**
	 * Shows the button only when getPoints2() is positive or the stored count exceeds freeLimit,
	 * and at least one unit of the current term is incomplete. Otherwise it is hidden.
	 */
	public final void updateDownloadAllButton() {
		// 如果有足够的积分
		if (getPoints2() > 0
				|| prefs.getInt(unitPrefKey, 0) > freeLimit) {
			// 且有并非下载完全的，显示全部下载
			boolean all = true;
			for (int unitIndex = 0; unitIndex < termCounts[termIndex]; unitIndex++) {
				if (isUnitDownloaded(termIndex, unitIndex) == false) {
					all = false;
					break;
				}
			}

			if (all == false) {
				downloadAllButton.setVisibility(View.VISIBLE);
				downloadAllButton
				.setOnClickListener(new UnitBooksNewDownloadAllListener(this));
			} else {
				downloadAllButton.setVisibility(View.GONE);
			}
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Expected total over the first termCounts[termIndex] units of the current term;
	 * getTotalDownloadedSize sums the on-disk sizes of the same units.
	 */
	public final int getTotalSize() {
		int totalSize = 0;
		for (int unitIndex = 0; unitIndex < termCounts[termIndex]; unitIndex++) {
			totalSize += unitSizes[termIndex][unitIndex];
		}
		return totalSize;
	}

	public final int getTotalDownloadedSize() {
		int totalSize = 0;
		for (int unitIndex = 0; unitIndex < termCounts[termIndex]; unitIndex++) {
			totalSize += getDownloadedSize(unitIndex);
		}
		return totalSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		// Without extras the term stays 0 and the top bar title is not set.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			termIndex = bundle.getInt(Constants.termIndexExtra);
			setupTopBar(bundle.getString(Constants.termNameExtra));
		}

		darkMode = CommonUtils.isNightMode(this);
		View rootView = findViewById(R.id.content_layout);
		if (darkMode) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			rootView.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
		} else {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.common_txt_color);
			rootView.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));
		}

		freeLimit = Constants.defaultSpeakStyle;
		unitPrefKey = Constants.downloadCountBookKey;
		pointsCost = Constants.maxRecentItems;

		downloadAllButton = (Button) findViewById(R.id.unit_download_all);
		listView = (ListView) findViewById(R.id.unit_listview);
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(1);

		listAdapter = new UnitBooksNewAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new UnitBooksNewItemClickListener(this));

		progressTracker = new DownloadDialog(this);

		// termCounts must be loaded before updateDownloadAllButton, which indexes it.
		termCounts = getResources().getIntArray(R.array.termCountArray_books);
		failedRuns = 0;

		updateDownloadAllButton();

		// Unit names come from the string array whose resource id is termIndex past
		// unit_books_select.
		unitNames = context.getResources().getStringArray(termIndex + R.array.unit_books_select);
		listAdapter.notifyDataSetChanged();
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
		// Refreshed on return because points and downloaded files may have changed meanwhile.
		super.onResume();

		updateDownloadAllButton();
	}
}

/*
 * A screen that lists the units of one term and downloads each unit's four files into
 * Constants.dataDir. A tap leads to confirmDownload, which opens a dialog; startDownload then runs
 * a JjbUnitDownloadTask on a new thread. That task drives downloadUnit, which fetches or resumes
 * each file through downloadFile and resumeDownload. Every chunk written adds to downloadedBytes
 * and is posted to messageHandler as a what=2 message, and failures add to failedCount. The static
 * helpers reset both counters. A fully successful download bumps a preference counter and deducts
 * points, and that counter plus the point balance decide whether the download-all button is shown.
 */
package com.dormerel.pephelp.otherversion;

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

public class JjbUnitActivity extends BaseActivity implements UpdatePointsListener {
	int termIndex;
	public int[] lessonCounts;
	String[] unitNames;

	private ListView unitListView;
	private Button downloadAllButton;

	private JjbUnitAdapter unitAdapter;// adapter
	DownloadDialog progressHelper;
	int retryCount;

	Drawable dividerDrawable = null;

	int threshold;
	String prefKey;
	int pointsCost;

	// Total size of all units being downloaded together
	long totalSize;

	// Expected total file size of each unit, per term
	int[][] unitSizes = {
			{ 2681025, 4674522, 2888324, 3557909, 4173119, 2678491, 4161527,
					2948225 },
			{ 4184379, 3751137, 3941038, 3455232, 3441486, 3902328, 3846565,
					3771236 },
			{ 4238740, 5144583, 3326151, 3854720, 2924530, 5356493, 2978590,
					4123415 },
			{ 3510476, 5081530, 3832162, 4802823, 2198510, 4299144, 2623229,
					4187255 },
			{ 3801794, 3352584, 2112810, 3656161, 3085276, 4816253, 3296061,
					3961871 },
			{ 4976911, 3584709, 3966982, 4245841, 3389873, 4906542, 3643275,
					4186802 },
			{ 3583293, 4032527, 3288884, 3905109, 3838326, 4169470, 2933091,
					4708584 },
			{ 3379714, 3329943, 2995296, 3829340, 2982681, 3584911, 3586986,
					4778426 } };

	// Offers to continue after some files of a unit (or of all units) failed
	// to download
	static void showResumeDialog(JjbUnitActivity activity, int unitIndex,
			boolean downloadAll) {
		// The percentage is measured against totalSize for a download-all and against this
		// unit's expected size otherwise.
		new JjbResumeDownloadDialog(activity, activity, unitIndex, downloadAll)
				.showCommonDialog(
						downloadAll ? "已下载（"
								+ CommonUtils.formatPercent(
										activity.downloadedBytes,
										activity.totalSize)
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。"
								: "已下载（"
										+ CommonUtils.formatPercent(
												activity.downloadedBytes,
												activity.unitSizes[activity.termIndex][unitIndex])
										+ "），部分文件下载中断，点击下方按钮，可以继续下载。",
						"继续下载", "取消", false, true);
	}

	/**
	 * Called between downloads so that failures from an earlier run do not count toward a new one.
	 */
	static void resetFailedCount(JjbUnitActivity activity) {
		activity.failedCount = 0;
	}

	/**
	 * Progress is cumulative across files and units, so it must be zeroed before a new download
	 * starts.
	 */
	static void resetDownloadedBytes(JjbUnitActivity activity) {
		activity.downloadedBytes = 0;
	}

	public final void startDownload(final int unitIndex,
			final int termIndex, final boolean wholeTerm,
			final boolean redownload) {
		Runnable downloadRunnable = new JjbUnitDownloadTask(this, unitIndex,
				termIndex, wholeTerm, redownload);

		// The network and file work runs off the UI thread, and results come back only through
		// messageHandler.
		new Thread(downloadRunnable).start();
	}

	public final void confirmDownload(final int unitIndex,
			final boolean redownload) {
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}

		// The check is made before any dialog is shown, so the user is never offered a download
		// that cannot fit.
		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}

		CommonDialogHelper helper = new JjbDownloadConfirmDialog(this, context,
				redownload, unitIndex);

		if (redownload) {
			helper.showCommonDialog("如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?", "重新下载", "取消",
					false, true);
		} else {
			// Bytes already on disk seed downloadedBytes, so progress resumes from the existing
			// total instead of from zero.
			downloadedBytes = getDownloadedSize(unitIndex);
			String info;
			String button;

			if (downloadedBytes == 0) {
				info = "本单元与教材同步的音频、课件、翻译等文件总大小为："
						+ formatSize(unitSizes[termIndex][unitIndex]);
				button = "下载";
			} else {
				info = "你已下载过本单元的部分文件"
						+ "（"
						+ CommonUtils.formatPercent(downloadedBytes,
								unitSizes[termIndex][unitIndex]) + "）,"
						+ "点击下方按钮，可继续下载";
				button = "继续下载";
			}
			if (isWifiConnected()) {
				info += "。当前为wifi网络。";
			} else {
				info += "。请留意手机流量。";
			}
			helper.showCommonDialog(info, button, "取消", false, true);
		}
	}

	/**
	 * Sums the lengths of the unit's four local files and compares the sum with the expected size.
	 * For example, term 0 unit 0 counts as downloaded once its files total at least 2681025 bytes.
	 * A missing file simply adds nothing.
	 */
	public final boolean isUnitDownloaded(int termIndex, int unitIndex) {
		String[] DIR_NAMES = { "a", "b", "c", "d" };

		long totalSize = 0;
		for (int i = 0; i < DIR_NAMES.length; ++i) {
			String filename = Constants.dataDir + DIR_NAMES[i] + termIndex
					+ "_" + unitIndex + Constants.emptyString;
			File file = new File(filename);
			if (file.exists()) {
				totalSize += file.length();
			}
		}

		return totalSize >= unitSizes[termIndex][unitIndex];
	}

	/**
	 * Sums the expected sizes of every unit in the current term, using lessonCounts[termIndex] as
	 * the number of units.
	 */
	public final int getUnitTotalSize() {
		int totalSize = 0;
		for (int i = 0; i < lessonCounts[termIndex]; ++i) {
			totalSize += unitSizes[termIndex][i];
		}
		return totalSize;
	}

	public final int getUnitDownloadedSize() {
		int downloadedSize = 0;
		for (int i = 0; i < lessonCounts[termIndex]; ++i) {
			downloadedSize += getDownloadedSize(i);
		}
		return downloadedSize;
	}

	/**
	 * Same file naming as isUnitDownloaded, but it always uses the current termIndex and returns
	 * the byte total instead of a verdict.
	 */
	private int getDownloadedSize(int unitIndex) {
		String[] DIR_NAMES = { "a", "b", "c", "d" };

		int downloadedSize = 0;
		for (int i = 0; i < DIR_NAMES.length; ++i) {
			String filename = Constants.dataDir + DIR_NAMES[i] + termIndex
					+ "_" + unitIndex + Constants.emptyString;
			File file = new File(filename);
			if (file.exists()) {
				downloadedSize += file.length();
			}
		}
		return downloadedSize;
	}

	/**
	 * When isPlay is true, each existing file is deleted and fetched again; when false, existing
	 * files are resumed. Points are charged only when isPlay is false and all four files
	 * succeeded.
	 */
	public final void downloadUnit(int unitIndex, boolean isPlay) {
		boolean downloadFinished = true;
		String[] FTP_DIR_NAMES = { "/jjb_unitbook_a", "/jjb_unitbook_b",
				"/jjb_unitbook_c", "/jjb_unitbook_d" };
		String[] DIR_NAMES = { "a", "b", "c", "d" };

		String path = Constants.serverUrl + Constants.jjbPath + "/term"
				+ termIndex;
		// A failed file does not stop the loop, so the remaining files are still attempted and
		// each failure is counted separately.
		for (int j = 0; j < FTP_DIR_NAMES.length; ++j) {
			if (!downloadFile(path + FTP_DIR_NAMES[j] + unitIndex
					+ Constants.mp3Extension, Constants.dataDir
					+ DIR_NAMES[j] + termIndex + "_" + unitIndex
					+ Constants.emptyString, isPlay)) {
				downloadFinished = false;
				++failedCount;

				CommonUtils.toggleServerIp(this);
				// The path is rebuilt from Constants.serverUrl after the switch, so the following
				// files use its current value.
				path = Constants.serverUrl + Constants.jjbPath + "/term"
						+ termIndex;
				continue;
			}
		}

		if (!isPlay && downloadFinished) {
			int ableCost = pointsCost;
			int downloadCount = prefs.getInt(prefKey, 0);
			// Each completed download raises the counter that updateDownloadAllButton compares
			// with threshold.
			prefs.edit().putInt(prefKey, downloadCount + 1).commit();
			CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);

			// The local balance below is adjusted at once rather than waiting for the callback,
			// whose handlers in this class are empty. It is clamped at zero: a balance of 3 with a
			// cost of 5 is stored as 0.
			AppConnect.getInstance(this).spendPoints(ableCost, this);

			int myPoints = prefs.getInt("mypoints_pephelp", 0);
			int newPoints = myPoints - ableCost;

			if (newPoints < 0) {
				newPoints = 0;
			}
			prefs.edit().putInt("mypoints_pephelp", newPoints).commit();
		}
	}

	public final void refreshViews() {
		if (progressHelper != null) {
			progressHelper.dismiss();
		}
		unitAdapter.notifyDataSetChanged();
	}

	/**
	 * The button is shown only when the user has points or has exceeded threshold downloads, and
	 * at least one unit of the term is incomplete. In every other case it is hidden.
	 */
	public final void updateDownloadAllButton() {
		boolean downloadVisible = false;
		if (getPoints2() > 0
				|| prefs.getInt(prefKey, 0) > threshold) {
			for (int i = 0; i < lessonCounts[termIndex]; ++i) {

				if (!isUnitDownloaded(termIndex, i)) {
					downloadVisible = true;
					break;
				}
			}

			if (downloadVisible) {
				downloadAllButton.setVisibility(View.VISIBLE);
				downloadAllButton.setOnClickListener(new JjbDownloadAllClickListener(this));
				return;
			}
		} 
		
		downloadAllButton.setVisibility(View.GONE);
	}

	/**
	 * The points callbacks are ignored; downloadUnit updates the stored balance itself.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	int downloadedBytes;

	/**
	 * Receives progress messages from the download thread and applies them on the UI thread.
	 */
	Handler messageHandler = new JjbUnitHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, termIndex keeps its default of 0.
			termIndex = extras.getInt(Constants.termIndexExtra);
			setupTopBar(extras.getString(Constants.termNameExtra));
		}

		nightMode = CommonUtils.isNightMode(this);

		View contentLayout = findViewById(R.id.content_layout);

		if (nightMode) {
			Bitmap cb = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(cb);

			textColor = getResources().getColor(R.color.dark_select_text_color);
			contentLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
		} else {
			Bitmap cb = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(cb);

			textColor = getResources().getColor(R.color.common_txt_color);
			contentLayout.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));
		}

		threshold = Constants.defaultSpeakStyle;

		prefKey = Constants.downloadCountBookKey;

		pointsCost = Constants.maxRecentItems;

		downloadAllButton = (Button) findViewById(R.id.unit_download_all);

		unitListView = (ListView) findViewById(R.id.unit_listview);
		unitListView.setDivider(dividerDrawable);
		unitListView.setDividerHeight(1);

		unitAdapter = new JjbUnitAdapter(this); // Create a new adapter
		unitListView.setAdapter(unitAdapter);// set adapter

		unitListView.setOnItemClickListener(new JjbUnitItemClickListener(this));
		progressHelper = new DownloadDialog(this);

		// This must come before updateDownloadAllButton, which indexes lessonCounts.
		lessonCounts = getResources().getIntArray(R.array.termCountArray_jjb);

		retryCount = 0;
		updateDownloadAllButton();

		// the unit name arrays of the terms are consecutive string-array
		// resources
		unitNames = context.getResources().getStringArray(
				termIndex + R.array.jjb_unitnames_term0);

		// The adapter was attached before unitNames was loaded, so it is refreshed once the names
		// exist.
		unitAdapter.notifyDataSetChanged();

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

		// Recomputes the button on return to this screen, since downloads or points may have
		// changed meanwhile.
		updateDownloadAllButton();
	}

	/**
	 * Appends to the existing file from its current length by sending a byte-range request. It
	 * returns true on a complete read or an already complete file, and false on any exception.
	 */
	private boolean resumeDownload(String downloadUrl, String saveFileName) {
		HttpURLConnection connection = null;
		RandomAccessFile raf = null;
		InputStream is = null;

		try {
			Log.v("info", "download_resume_url:" + downloadUrl);
			File file = new File(saveFileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			raf = new RandomAccessFile(new File(saveFileName),
					"rw");

			long startPos = raf.length();
			// Writing starts at the end of the file, so new bytes append after the part already
			// saved.
			raf.seek(startPos);

			URL url = new URL(downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(1000 * 20);
			connection.setReadTimeout(1000 * 40);
			connection.setRequestProperty("User-Agent", "NetFox");

			connection.setRequestProperty("RANGE", "bytes=" + startPos + "-");
			byte[] data = new byte[1024 * 100];
			int len = 0;
			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (connection.getResponseCode() == 416) {
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				raf.setLength(0);
			}
			is = connection.getInputStream();

			// getContentLength() is the number of bytes still to come, or -1 when unknown: only a
			// zero length ends the resume here as success, an unknown one reads to the end.
			if (connection.getContentLength() == 0) {
				return true;
			}

			while ((len = is.read(data)) != -1) {
				raf.write(data, 0, len);

				downloadedBytes += len;
				Message msg2 = new Message();
				msg2.obj = downloadedBytes;
				msg2.what = 2;
				messageHandler.sendMessage(msg2);

			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtils.close(is, raf);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return false;
	}

	/**
	 * When the destination exists and isUpdate is false, the work is handed to resumeDownload.
	 * Otherwise any old file is deleted and the whole file is written fresh.
	 */
	private boolean downloadFile(String url, String destinationPath,
			boolean isUpdate) {

		Log.v("info", "url:" + url);
		boolean success = false;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		File file = new File(destinationPath);
		if (file.exists()) {
			if (!isUpdate) {
				return resumeDownload(url, destinationPath);
			}
			file.delete();
		}

		try {
			URL newurl = new URL(url);
			URLConnection conn = newurl.openConnection();
			conn.setConnectTimeout(1000 * 20);
			conn.setReadTimeout(1000 * 40);
			InputStream is = conn.getInputStream();

			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(
					new FileOutputStream(file, false));
			byte[] buf = new byte[1024 * 100];
			int len = 0;
			while (true) {
				len = bis.read(buf, 0, buf.length);
				if (len == -1) {
					break;
				}
				bos.write(buf, 0, len);

				downloadedBytes += len;
				Message msg2 = new Message();
				msg2.obj = downloadedBytes;
				msg2.what = 2;
				messageHandler.sendMessage(msg2);
			}
			bos.flush();

			// A result under 500 bytes is deleted and reported as a failure, so the next attempt
			// downloads the file fresh rather than resuming from bad data.
			if (file.length() < 500) {
				file.delete();
			} else {
				success = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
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
		return success;
	}

	/**
	 * Incremented by downloadUnit for each file that fails; it is cleared through
	 * resetFailedCount.
	 */
	int failedCount;
	private boolean nightMode;
	int textColor;
}

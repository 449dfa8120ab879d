/*
 * Shows the units of one textbook term, chosen by intent extras, and downloads five cache files
 * per unit from a server. Completion is judged by adding up the lengths of a unit's cached files
 * and comparing the sum with the expected byte count in unitSizes. showDownloadPrompt checks the
 * network and free space, then opens a confirm dialog. startDownloadTask runs YiqiRjbDownloadTask
 * on a new thread, and downloadUnitFiles uses downloadFile or resumeDownload for each file. Both
 * download methods add to the shared downloadedSize and post what=2 progress messages to
 * downloadHandler. After a complete, non-forced download, a preference counter is raised and
 * points are deducted.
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

/**
 * Also receives points callbacks from AppConnect, whose two methods here do nothing.
 */
public class YiqiRjbUnitActivity extends BaseActivity implements
		UpdatePointsListener {
	private ListView listView;
	private YiqiRjbUnitAdapter adapter;
	/**
	 * Loaded in onCreate from the name array for the current term.
	 */
	String[] unitTitles;

	DownloadDialog progressHelper;
	/**
	 * Unit count per term, indexed by termIndex; it bounds the loops in updateDownloadAllButton,
	 * getTotalSize and getTotalDownloadedSize.
	 */
	public int[] termUnitCounts;

	/**
	 * Stays 0 when the intent has no extras.
	 */
	int termIndex;
	int failedAttempts = 0;

	Drawable dividerDrawable = null;
	int textColor;
	private boolean darkMode;

	@Override
	protected void onCreate(Bundle savedInstanceStateBundle) {
		super.onCreate(savedInstanceStateBundle);

		setContentView(R.layout.activity_unit);

		// Without extras the top bar title is not set and term 0 is used.
		Bundle param = this.getIntent().getExtras();
		if (param != null) {
			termIndex = param.getInt(Constants.termIndexExtra);
			setupTopBar(param.getString(Constants.termNameExtra));
		}

		darkMode = CommonUtils.isNightMode(this);

		View contentLayout = this.findViewById(R.id.content_layout);
		// Night mode picks the dark divider bitmap, text color and background; otherwise the light
		// set is used.
		if (darkMode) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			contentLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
		} else {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bm);
			textColor = getResources().getColor(R.color.common_txt_color);
			contentLayout.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));
		}

		// These must be set before updateDownloadAllButton runs, since it reads prefKey and
		// showThreshold; downloadUnitFiles reads prefKey and spendCost.
		showThreshold = Constants.defaultSpeakStyle;
		prefKey = Constants.downloadCountBookKey;
		spendCost = Constants.maxRecentItems;

		// Must be assigned before the updateDownloadAllButton call below, which sets this button's
		// visibility.
		downloadAllButton = (Button) findViewById(R.id.unit_download_all);

		listView = (ListView) this.findViewById(R.id.unit_listview);
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(1);
		adapter = new YiqiRjbUnitAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new YiqiRjbUnitItemClickListener(this));

		progressHelper = new DownloadDialog(this);
		// Loaded before updateDownloadAllButton, which loops up to termUnitCounts[termIndex].
		termUnitCounts = this.getResources()
				.getIntArray(R.array.termCountArray_yiqi_rjb);

		failedAttempts = 0;

		updateDownloadAllButton();

		// Unit name arrays are consecutive resources, one per term
		unitTitles = context.getResources().getStringArray(
				R.array.unitNameArray_yiqi_rjb0 + this.termIndex);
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

		// Re-checks the files on disk each time the activity returns, so the button reflects
		// downloads finished in the meantime.
		this.updateDownloadAllButton();
	}

	/**
	 * Builds the progress percent from downloadedSize, which must already be set. The divisor is
	 * totalBytes for a whole term, or else the unit's entry in unitSizes.
	 */
	static void showResumeDialog(YiqiRjbUnitActivity activity, int unitIndex,
			boolean wholeTerm) {
		String message;
		if (wholeTerm) {
			message = "已下载（"
					+ CommonUtils.formatPercent(activity.downloadedSize,
							activity.totalBytes)
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		} else {
			message = "已下载（"
					+ CommonUtils.formatPercent(activity.downloadedSize,
							activity.unitSizes[activity.termIndex][unitIndex])
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		}

		new YiqiRjbResumeDownloadDialog(activity, activity, unitIndex, wholeTerm)
				.showCommonDialog(message, "继续下载", "取消", false, true);
	}

	/**
	 * Appends to a partly written file by sending a Range header that starts at the current file
	 * length. For example, a 3000-byte file requests "bytes=3000-" and writes from offset 3000.
	 * Returns false on any exception.
	 */
	private boolean resumeDownload(String downloadUrl, String filePath) {
		Log.v("info", "download_resume_url:" + downloadUrl);
		HttpURLConnection connection = null;
		RandomAccessFile saveFile = null;
		InputStream is = null;
		try {
			File localFile = new File(filePath);
			if (!localFile.exists()) {
				// A missing file is created empty, so the range starts at byte 0.
				localFile.createNewFile();
			}

			saveFile = new RandomAccessFile(new File(filePath),
					"rw");

			long fileLength = saveFile.length();

			saveFile.seek(fileLength);

			URL url = new URL(downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("RANGE", "bytes=" + fileLength
					+ "-");

			byte[] buffer = new byte[102400];
			int count = 0;

			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (connection.getResponseCode() == 416) {
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Because the file pointer is past the new end, setLength(0) also moves it to 0,
				// and the full body is written from the start.
				saveFile.setLength(0);
			}
			is = connection.getInputStream();

			// A content length of 0 means nothing is left, so the call reports success without
			// reading; -1, when the server sends none, reads the stream to its end.
			if (connection.getContentLength() == 0) {
				return true;
			}

			while ((count = is.read(buffer)) != -1) {
				saveFile.write(buffer, 0, count);

				// Running total across all files of a download; callers reset it through
				// resetDownloadedSize.
				downloadedSize += count;
				Message msg = new Message();
				msg.obj = downloadedSize;
				msg.what = 2;
				downloadHandler.sendMessage(msg);
			}

			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Streams are closed and the connection released on every path, including the early
			// returns.
			CommonUtils.close(is, saveFile);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Resumes when the file exists and overrideOld is false; otherwise deletes any old copy and
	 * downloads afresh. In the fresh case it returns true only if the finished file holds at least
	 * 500 bytes.
	 */
	private boolean downloadFile(String downloadUrl, final String saveFileName,
			boolean overrideOld) {
		Log.v("info", "url:" + downloadUrl);
		File file = new File(saveFileName);

		if (file.exists()) {
			if (!overrideOld) {
				return this.resumeDownload(downloadUrl, saveFileName);
			} else {
				file.delete();
			}
		}

		boolean result = false;

		BufferedInputStream in = null;
		InputStream tmpIn = null;
		BufferedOutputStream out = null;

		URL url = null;

		try {
			url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);
			tmpIn = conn.getInputStream();
			in = new BufferedInputStream(tmpIn);
			// Passing false truncates any existing content.
			out = new BufferedOutputStream(new FileOutputStream(file, false));

			byte[] buffer = new byte[102400];
			int count = 0;

			while ((count = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, count);
				downloadedSize += count;

				Message msg = new Message();
				msg.obj = downloadedSize;
				msg.what = 2;
				downloadHandler.sendMessage(msg);
			}

			// Flushed before file.length() so buffered bytes are counted in the size check.
			out.flush();

			// A file this small is treated as a failed download
			if (file.length() < 500L) {
				// For example, a 300-byte result is removed and false is returned.
				file.delete();
			} else {
				result = true;
			}

		} catch (Exception e) {
			// result stays false here. Any partial file is kept, so a later call with overrideOld
			// false resumes it.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioe) {

			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioe) {

			}

		}

		return result;
	}

	/**
	 * Receives the progress messages posted by the download thread.
	 */
	Handler downloadHandler = new YiqiRjbUnitHandler(this);


	/**
	 * Byte counter written by the download thread and read by the resume and prompt dialogs.
	 */
	int downloadedSize;
	/**
	 * Divisor for the whole-term percent in showResumeDialog.
	 */
	long totalBytes;
	/**
	 * Incremented once per failed file in downloadUnitFiles.
	 */
	int failCount;
	int spendCost;
	int showThreshold;
	String prefKey;

	void resetFailedCount() {
		failCount = 0;
	}

	void resetDownloadedSize() {
		downloadedSize = 0;
	}


	/**
	 * Sums the lengths of the unit's five cache files, named jjbCacheDir + letter + term + "_" +
	 * unit + Constants.emptyString. For term 1, unit 3, the names run from a1_3 to e1_3 before the
	 * suffix. Missing files add nothing.
	 */
	private int getDownloadedSize(int unitIndex) {
		String[] subNames = new String[] { "a", "b", "c", "d", "e" };

		String fileName = null;
		int total = 0;
		for (int i = 0; i < subNames.length; ++i) {
			fileName = Constants.jjbCacheDir + subNames[i] + this.termIndex
					+ "_" + unitIndex + Constants.emptyString;

			File file = new File(fileName);


			if (file.exists()) {
				total += file.length();
			}
		}

		return total;
	}

	/**
	 * Each call starts a new thread, so network and file work stay off the UI thread.
	 */
	public final void startDownloadTask(int unitIndex,
			int termIndex, boolean wholeBook, boolean overwrite) {
		YiqiRjbDownloadTask task = new YiqiRjbDownloadTask(this, unitIndex, termIndex, wholeBook,
				overwrite);
		new Thread(task).start();

	}

	/**
	 * Stops with a toast when there is no network or less than 8 MB free. A forced redownload gets
	 * a fixed confirm text. Otherwise the text shows either the unit's full size or the share
	 * already on disk, plus a Wi-Fi or mobile-data note.
	 */
	public final void showDownloadPrompt(int unitIndex, boolean overrideOld) {
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}

		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}

		CommonDialogHelper helper = new YiqiRjbDownloadConfirmDialog(this, context,
				overrideOld, unitIndex);

		if (overrideOld) {
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?");
			helper.showCommonDialog(msgBuffer.toString(), "重新下载", "取消", false,
					true);
		} else {
			StringBuffer msgBuffer = new StringBuffer();

			// Seeds downloadedSize with the bytes on disk, so progress continues from where the
			// files stopped.
			this.downloadedSize = this.getDownloadedSize(unitIndex);
			String buttonText = "";
			if (this.downloadedSize == 0) {
				msgBuffer.append("本单元与教材同步的音频、课件、翻译等文件总大小为："
						+ this.formatSize(unitSizes[this.termIndex]
								[unitIndex]));

				buttonText = "下载";
			} else {
				msgBuffer.append("你已下载过本单元的部分文件（");
				msgBuffer.append(CommonUtils.formatPercent(downloadedSize,
						unitSizes[this.termIndex][unitIndex]));
				msgBuffer.append("）,点击下方按钮，可继续下载");

				buttonText = "继续下载";

			}

			if (isWifiConnected()) {
				msgBuffer.append("。当前为wifi网络。");
			} else {
				msgBuffer.append("。请留意手机流量。");
			}

			helper.showCommonDialog(msgBuffer.toString(), buttonText, "取消", false,
					true);
		}

	}

	/**
	 * True when the five files together reach the table size. For example, term 0, unit 0 needs at
	 * least 10917792 bytes.
	 */
	public final boolean isUnitDownloaded(int termIndex, int unitIndex) {
		String[] subNames = new String[] { "a", "b", "c", "d", "e" };

		String fileName = null;
		long total = 0;
		for (int i = 0; i < subNames.length; ++i) {
			fileName = Constants.jjbCacheDir + subNames[i] + termIndex + "_"
					+ unitIndex + Constants.emptyString;

			File file = new File(fileName);
			if (file.exists()) {
				total += file.length();
			}
		}

		return (total >= unitSizes[termIndex][unitIndex]);
	}

	/**
	 * For each of five files the URL is the base + "/yiqi_rjb_unitbook_" + letter + unit +
	 * mp3Extension, saved under the matching cache name. A failed file is not retried; the loop
	 * goes on to the next one.
	 */
	public final void downloadUnitFiles(int unitIndex, boolean force) {
		String[] fileNames = new String[] { "/yiqi_rjb_unitbook_a",
				"/yiqi_rjb_unitbook_b", "/yiqi_rjb_unitbook_c",
				"/yiqi_rjb_unitbook_d", "/yiqi_rjb_unitbook_e" };

		String[] cacheSubPaths = new String[] { "a", "b", "c", "d", "e" };

		String downloadUrl = Constants.serverUrl + Constants.yiqiRjbPath
				+ "/term" + this.termIndex;

		boolean ok = true;

		for (int i = 0; i < fileNames.length; ++i) {
			String url = downloadUrl + fileNames[i] + unitIndex
					+ Constants.mp3Extension;

			String saveFile = Constants.jjbCacheDir + cacheSubPaths[i]
					+ this.termIndex + "_" + unitIndex + Constants.emptyString;

			if (!this.downloadFile(url, saveFile, force)) {
				ok = false;
				failCount++;

				// The base URL is rebuilt from Constants.serverUrl after toggleServerIp, so the
				// remaining files use whatever base it now holds.
				CommonUtils.toggleServerIp(this);
				downloadUrl = Constants.serverUrl + Constants.yiqiRjbPath
						+ "/term" + this.termIndex;
			}

		}

		// Charges only for a non-forced download in which all five files succeeded. Besides the
		// AppConnect call, the stored points are lowered locally and clamped at 0; for example, 3
		// points minus a cost of 5 stores 0.
		if (!force && ok) {
			int count = prefs.getInt(this.prefKey, 0);
			count++;
			prefs.edit().putInt(this.prefKey, count).commit();

			// Pre-increment, so the raised pendingTab value is the one written.
			CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);

			int cost = this.spendCost;
			AppConnect.getInstance(this).spendPoints(cost, this);

			int points = prefs.getInt("mypoints_pephelp", 0);

			points -= cost;
			if (points < 0) {
				points = 0;
			}

			prefs.edit().putInt("mypoints_pephelp", points).commit();
		}

	}

	/**
	 * Touches views, so it belongs on the UI thread.
	 */
	public final void refreshViews() {
		if (progressHelper != null) {
			progressHelper.dismiss();
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void getUpdatePoints(String arg0, int arg1) {

	}

	@Override
	public void getUpdatePointsFailed(String arg0) {

	}

	private Button downloadAllButton;

	/**
	 * The button shows only when getPoints2() is positive or the download counter exceeds
	 * showThreshold, and at least one unit is incomplete. The loop stops at the first incomplete
	 * unit; each check reads five files.
	 */
	public final void updateDownloadAllButton() {

		if (this.getPoints2() > 0
				|| prefs.getInt(this.prefKey, 0) > this.showThreshold) {

			boolean anyIncomplete = false;

			for (int i = 0; i < this.termUnitCounts[termIndex]; ++i) {
				if (!this.isUnitDownloaded(this.termIndex, i)) {
					anyIncomplete = true;
					break;
				}
			}

			if (anyIncomplete) {
				downloadAllButton.setVisibility(View.VISIBLE);

				downloadAllButton
						.setOnClickListener(new YiqiRjbDownloadAllClickListener(this));
			} else {
				downloadAllButton.setVisibility(View.GONE);
			}
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Expected byte totals, 12 rows by term and 6 columns by unit, used as completion thresholds
	 * and percent divisors.
	 */
	int[][] unitSizes = new int[][] {

			new int[] { 10917792, 8015172, 11429973, 10497359, 9804532, 9696992 },

			new int[] { 8224044, 5509913, 5165692, 9100167, 5075383, 4812857 },

			new int[] { 1700556, 1913340, 1994226, 1788930, 2331463, 3367329 },

			new int[] { 2052102, 3864094, 2088840, 2170428, 2043522, 2056782 },

			new int[] { 1959048, 3621023, 2318550, 2872272, 2725442, 2403960 },

			new int[] { 1815778, 1909362, 1872780, 3951361, 2151474, 2017938 },

			new int[] { 2403024, 3013842, 2973048, 2366598, 2598492, 3004560 },

			new int[] { 2456532, 2191098, 1972619, 1789335, 1765608, 2030574 },

			new int[] { 8961165, 2723916, 2563158, 2560428, 2168244, 3279848 },

			new int[] { 2583714, 2513628, 2598056, 2404201, 2309955, 2280835 },

			new int[] { 9890907, 3113760, 2744430, 2975466, 3327168, 3519672 },

			new int[] { 2511496, 1922027, 1910504, 2254712, 2446612, 2210365 },

	};


	/**
	 * Sums the table row for units below termUnitCounts[termIndex]; with a count of 6, row 0 is
	 * summed in full.
	 */
	public final int getTotalSize() {
		int result = 0;
		for (int i = 0; i < this.termUnitCounts[this.termIndex]; ++i) {
			result += unitSizes[termIndex][i];
		}

		return result;
	}

	/**
	 * Adds the on-disk bytes of every unit in the term, for comparison with getTotalSize.
	 */
	public final int getTotalDownloadedSize() {
		int result = 0;

		for (int i = 0; i < this.termUnitCounts[this.termIndex]; ++i) {
			result += this.getDownloadedSize(i);
		}

		return result;
	}

}

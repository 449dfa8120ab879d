/*
 * Lists the units of one textbook term and downloads each unit's files from a server into local
 * storage, resuming partial files where possible. onCreate reads the term index, applies night or
 * day colors and builds the list; the adapter, click listeners, dialogs, download task and handler
 * are all built with a reference to this activity. Download loops add to the shared
 * downloadedBytes counter and post what=2 messages to handler carrying the running total. A unit
 * counts as downloaded when the summed lengths of its local files reach its entry in fileSizes. A
 * unit download where every part succeeds increments a stored counter and spends points through
 * AppConnect.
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

public class HjbUnitActivity extends BaseActivity implements UpdatePointsListener {
	private ListView listView;
	private HjbUnitAdapter adapter;
	DownloadDialog progressHelper;

	/**
	 * 教材索引
	 */
	int termIndex;

	private Button downloadAllButton;
	/**
	 * Running byte total shared by the download loops and the resume dialog; confirmDownload seeds
	 * it from the files already on disk, so progress continues from there.
	 */
	int downloadedBytes;
	/** 当前教材所有单元文件的总大小 */
	long totalSize;
	/**
	 * Incremented once per unit part that fails; only resetFailedCount clears it.
	 */
	int failedCount;
	public int[] termCounts;
	String[] unitNames;

	// 每个单元的文件大小
	int[][] fileSizes = new int[][] {
			{ 4551620, 4659915, 2855786, 4439551, 2694904, 4477126, 4372584,
					4879018, 3051098, 4231108, 3174420, 2716188 },
			{ 5680298, 4586038, 5011730, 4085876, 4990446, 3223248, 3683358,
					3638912, 6729471, 3960050, 3171290, 3437954 },

			{ 4630496, 4586676, 4237994, 4924716, 3950660, 4738794, 4038300,
					4135956, 4061462, 3606360, 2698034, 5652128 },

			{ 4061497, 5255444, 6504940, 4651354, 4623184, 7649894, 5441366,
					6543752, 6088021, 2928602, 2658796, 4318948 },

			{ 4941192, 5228526, 6760348, 5356856, 6714024, 6094910, 5875184,
					6558150, 5334320, 5231030, 4891738, 5667978 },

			{ 8883740, 7723136, 7716250, 6463612, 6970672, 7085868, 5997254,
					7057072, 9431490, 4866698, 5191592, 4079190 },

			{ 6438584, 7314358, 6833590, 6216980, 9294396, 5631670, 6898068,
					8287162, 6752836, 6257670, 5836369, 7910298 },

			{ 8810486, 9288762, 6891808, 7600440, 9092198, 7233604, 7585416,
					7294323, 7363186, 6529354, 8543822, 4474819 }

	};

	/** 屏幕是否为夜间模式 */
	private boolean darkMode;
	/**
	 * Built in onCreate from a night or day line image and used as the list divider at a height of
	 * 1.
	 */
	Drawable dividerDrawable = null;

	int textColor;
	int retryCount;
	/** 显示下载全部按钮所需的下载次数阈值 */
	int pointsThreshold;
	/** 下载次数的存储键 */
	String pointsKey;
	/** 每次下载单元扣除的积分 */
	int pointsCost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		// With no extras, termIndex keeps its default of 0 and the top bar is not set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			termIndex = bundle.getInt(Constants.termIndexExtra);
			final String termName = bundle.getString(Constants.termNameExtra);
			setupTopBar(termName);
		}
		darkMode = CommonUtils.isNightMode(this);
		View layout = findViewById(R.id.content_layout);
		if (darkMode) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bitmap);

			textColor = getResources().getColor(R.color.dark_select_text_color);
			layout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bitmap);

			textColor = getResources().getColor(R.color.common_txt_color);
			layout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}

		// These three settings are read once here and drive updateDownloadAllButton and
		// deductPoints.
		pointsThreshold = Constants.defaultSpeakStyle;
		pointsKey = Constants.downloadCountBookKey;
		pointsCost = Constants.maxRecentItems;

		downloadAllButton = (Button) findViewById(R.id.unit_download_all);
		listView = (ListView) findViewById(R.id.unit_listview);
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(1);

		adapter = new HjbUnitAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HjbUnitItemClickListener(this));

		progressHelper = new DownloadDialog(this);

		// Must be loaded before updateDownloadAllButton, which loops up to termCounts[termIndex].
		termCounts = getResources().getIntArray(R.array.termCountArray_hjb);
		retryCount = 0;
		updateDownloadAllButton();
		// The resource id is offset by termIndex, so the per-term unit name arrays must have ids
		// that follow unitnames_term1 in order.
		unitNames = context.getResources().getStringArray(R.array.unitnames_term1 + termIndex);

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
		// Points and downloaded files can change while the screen is away, so the button is
		// re-evaluated each time it returns to the foreground.
		updateDownloadAllButton();
	}

	/**
	 * 提示部分文件下载中断，可继续下载
	 */
	void showResumeDialog(int unitIndex, boolean all) {
		// For a single unit the percentage uses that unit's expected size; for all units it uses
		// totalSize, which must be set before this is called.
		HjbResumeDownloadDialog dialog = new HjbResumeDownloadDialog(this, this, unitIndex, all);
		String message;
		if (all) {
			message = "已下载（" + CommonUtils.formatPercent(downloadedBytes, totalSize)
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		} else {
			message = "已下载（" + CommonUtils.formatPercent(downloadedBytes, fileSizes[termIndex][unitIndex])
					+ "），部分文件下载中断，点击下方按钮，可以继续下载。";
		}
		dialog.showCommonDialog(message, "继续下载", "取消", false, true);
	}

	/**
	 *
	 * 下载并保存文件到指定位置
	 *
	 */

	private boolean downloadFile(String downUrl, final String filePath, boolean clearOldFile) {
		Log.v("info", "url:" + downUrl);
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		boolean ret = false;
		File file = new File(filePath);
		// An existing file is either deleted for a fresh download or handed to downloadResume,
		// which appends to it.
		if (file.exists()) {
			if (clearOldFile) {
				file.delete();
			} else {
				return downloadResume(downUrl, filePath);
			}
		}

		try {
			URL url = new URL(downUrl);
			URLConnection uc = url.openConnection();
			uc.setConnectTimeout(20000);
			uc.setReadTimeout(40000);
			InputStream is = uc.getInputStream();
			bis = new BufferedInputStream(is);

			// The stream is opened with append off, so the file always starts empty here.
			bos = new BufferedOutputStream(new FileOutputStream(file, false));
			byte[] buffer = new byte[1024 * 100];
			int len;
			while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, len);
				// Each chunk raises the shared total and posts it with what 2; the handler
				// receives the cumulative count, not the chunk size.
				downloadedBytes += len;
				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = 2;
				handler.sendMessage(msg);

			}
			bos.flush();
			// A result under 500 bytes is deleted and reported as a failure.
			if (file.length() < 500) {
				file.delete();
			} else {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		return ret;
	}

	/**
	 *
	 * 下载文件到指定位置，支持断点续传， 注意app 需要加 <uses-permission
	 * android:name="android.permission.INTERNET" />
	 *
	 * @param downUrl
	 *            下载文件的URL
	 * @param filePath
	 *            如需保存文件，指定保存文件的路径
	 */
	private boolean downloadResume(String downUrl, final String filePath) {
		Log.v("info", "download_resume_url:" + downUrl);
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		InputStream is = null;

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			randomAccessFile = new RandomAccessFile(new File(filePath), "rw");
			// The current file length is both the write position and the start of the requested
			// byte range.
			long offset = randomAccessFile.length();
			randomAccessFile.seek(offset);
			URL url = new URL(downUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("RANGE", "bytes=" + offset + "-");
			byte[] bytes = new byte[1024 * 100];
			int nRead;
			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (connection.getResponseCode() == 416) {
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				randomAccessFile.setLength(0);
			}
			is = connection.getInputStream();

			// A content length of 0 means the file is already complete; -1 (unknown length) reads
			// the stream to its end.
			long filesize = connection.getContentLength() + offset;
			// Reaching this comparison means the server sent a body, so any zero length counts as
			// done.
			if (offset == filesize) {
				return true;
			}

			while ((nRead = is.read(bytes)) != -1) {
				randomAccessFile.write(bytes, 0, nRead);

				downloadedBytes += nRead;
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
			CommonUtils.close(is, randomAccessFile);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return true;
	}

	/**
	 * 下载指定单元
	 */
	public final void startDownload(int unitIndex, int termIndex, boolean all, boolean clearOldFile) {
		HjbUnitDownloadTask task = new HjbUnitDownloadTask(this, unitIndex, termIndex, all, clearOldFile);
		new Thread(task).start();
	}

	public final void confirmDownload(final int unitIndex, final boolean clearOldFile) {

		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}
		// At least 8 MB of free space is needed before any dialog is shown.
		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}
		CommonDialogHelper dialogHelper = new HjbDownloadConfirmDialog(this, context, clearOldFile,
				unitIndex);
		if (clearOldFile) {
			String msg = "如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?";

			dialogHelper.showCommonDialog(msg, "重新下载", "取消", false, true);
		} else {
			// Partial files from all four part names are counted, so the message reports progress,
			// e.g. 2275810 of term 0 unit 0's 4551620 bytes shows as half done.
			downloadedBytes = getDownloadedBytes(unitIndex);
			String message;
			String confirmButton;
			if (downloadedBytes == 0) {
				message = "本单元与教材同步的音频、课件等文件总大小为：" + formatSize(fileSizes[termIndex][unitIndex]);
				confirmButton = "下载";
			} else {
				message = "你已下载过本单元的部分文件（"
						+ CommonUtils.formatPercent(downloadedBytes, fileSizes[termIndex][unitIndex])
						+ "）,点击下方按钮，可继续下载";
				confirmButton = "继续下载";
			}
			if (isWifiConnected()) {
				message += "。当前为wifi网络。";

			} else {
				message += "。请留意手机流量。";
			}
			dialogHelper.showCommonDialog(message, confirmButton, "取消", false, true);
		}

	}

	public final boolean isUnitDownloaded(int termIndex, int unitIndex) {
		File file;
		long downloadedSize = 0;
		// Terms above index 2 have an extra "a" part, so four files are summed there and three
		// otherwise.
		if (isHigherGrade()) {
			String[] dirs = { "a", "b", "c", "d" };
			for (int i = 0; i < dirs.length; i++) {

				file = new File(Constants.imageDir + dirs[i] + termIndex + "_" + unitIndex + Constants.emptyString);
				if (file.exists()) {
					downloadedSize += file.length();
				}
			}
		} else {
			String[] dirs = { "b", "c", "d" };
			for (int i = 0; i < dirs.length; i++) {

				file = new File(Constants.imageDir + dirs[i] + termIndex + "_" + unitIndex + Constants.emptyString);
				if (file.exists()) {
					downloadedSize += file.length();
				}
			}

		}

		// Example: term 0 unit 0 expects 4551620 bytes; if files b, c and d add up to at least
		// that, the unit is complete.
		if (downloadedSize >= fileSizes[termIndex][unitIndex]) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 *
	 * 下载某个单元
	 */
	public final void downloadUnitFiles(int unitIndex, final boolean clearOldFile) {
		String downUrl;
		boolean ret;
		boolean downAll = true;
		// Each part is fetched from basePath + path + unitIndex + mp3Extension and saved as
		// imageDir + letter + termIndex + "_" + unitIndex.
		if (isHigherGrade()) {
			String[] paths = { "/hjb_unitbook_a", "/hjb_unitbook_b", "/hjb_unitbook_c",
					"/hjb_unitbook_d" };
			String[] dirs = { "a", "b", "c", "d" };

			String basePath = Constants.serverUrl + Constants.hjbPath + "/term" + termIndex;

			for (int i = 0; i < paths.length; i++) {
				downUrl = basePath + paths[i] + unitIndex + Constants.mp3Extension;
				ret = downloadFile(downUrl, Constants.imageDir + dirs[i] + termIndex + "_" + unitIndex
						+ Constants.emptyString, clearOldFile);
				if (!ret) {
					failedCount++;
					// After a failure the server is toggled and basePath is rebuilt from
					// Constants.serverUrl, so the remaining parts use its current value.
					CommonUtils.toggleServerIp(this);
					basePath = Constants.serverUrl + Constants.hjbPath + "/term" + termIndex;

					// One failed part marks the unit incomplete, but the loop still tries the
					// rest.
					downAll = false;
				}

			}

		} else {
			String[] paths = { "/hjb_unitbook_b", "/hjb_unitbook_c", "/hjb_unitbook_d" };
			String[] dirs = { "b", "c", "d" };

			String basePath = Constants.serverUrl + Constants.hjbPath + "/term" + termIndex;

			for (int i = 0; i < paths.length; i++) {
				downUrl = basePath + paths[i] + unitIndex + Constants.mp3Extension;
				ret = downloadFile(downUrl, Constants.imageDir + dirs[i] + termIndex + "_" + unitIndex
						+ Constants.emptyString, clearOldFile);
				if (!ret) {
					failedCount++;
					CommonUtils.toggleServerIp(this);
					basePath = Constants.serverUrl + Constants.hjbPath + "/term" + termIndex;
					downAll = false;
				}

			}

		}

		// Points are spent only for a normal download where every part succeeded; a forced
		// re-download never costs points.
		if (!clearOldFile && downAll) {
			deductPoints(pointsCost);
		}

	}

	/**
	 * Clears the failure counter that downloadUnitFiles increments.
	 */
	void resetFailedCount() {
		failedCount = 0;
	}

	/**
	 * Dismisses the progress dialog if one exists and redraws rows so their downloaded state
	 * updates.
	 */
	public final void refreshList() {
		if (progressHelper != null) {
			progressHelper.dismiss();
		}
		adapter.notifyDataSetChanged();
	}


	/**
	 * The AppConnect spendPoints call passes this activity as the listener, and its results are
	 * not used here.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int points) {

	}

	@Override
	public void getUpdatePointsFailed(String error) {

	}

	/** 扣除积分 */
	private void deductPoints(int deductPoints) {
		// Each paid download adds one to the count stored under pointsKey, which
		// updateDownloadAllButton compares with pointsThreshold.
		int downloadCountBook = prefs.getInt(pointsKey, 0);
		downloadCountBook += 1;
		prefs.edit().putInt(pointsKey, downloadCountBook).commit();
		CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);
		// Points are spent through AppConnect and also subtracted from the locally stored balance
		// below.
		AppConnect.getInstance(this).spendPoints(deductPoints, this);

		int mypoints = prefs.getInt("mypoints_pephelp", 0);

		mypoints -= deductPoints;
		// The local balance is clamped at zero: with 3 points and a cost of 5 it becomes 0.
		if (mypoints < 0) {
			mypoints = 0;
		}

		prefs.edit().putInt("mypoints_pephelp", mypoints).commit();
	}

	/**
	 * Sums all four part files whatever the grade; parts that do not exist add nothing.
	 */
	private int getDownloadedBytes(int unitIndex) {
		File file;
		int downloadedSize = 0;
		String[] dirs = { "a", "b", "c", "d" };
		for (int i = 0; i < dirs.length; i++) {

			file = new File(Constants.imageDir + dirs[i] + termIndex + "_" + unitIndex + Constants.emptyString);
			if (file.exists()) {
				downloadedSize += file.length();
			}
		}
		return downloadedSize;
	}

	/**
	 *
	 * 当前教材索引是否大于2，此时单元还包含a目录的文件。
	 *
	 */
	public final boolean isHigherGrade() {
		// Term indices 0 to 2 use three part files per unit; 3 and above use four.
		return termIndex > 2;
	}



	/**
	 * Created with the activity instance, before onCreate runs, so it exists when the download
	 * threads post progress.
	 */
	Handler handler = new HjbUnitHandler(this);



	/**
	 * 根据积分和下载次数决定是否显示下载全部单元的按钮
	 */
	public final void updateDownloadAllButton() {
		// The button stays hidden while the getPoints2 balance is zero or below and the stored
		// download count has not passed pointsThreshold.
		if (getPoints2() <= 0 && prefs.getInt(pointsKey, 0) <= pointsThreshold) {
			downloadAllButton.setVisibility(View.GONE);
			return;
		}

		boolean allDownloaded = true;
		// Stops at the first incomplete unit, and a listener is attached only when the button is
		// shown.
		for (int i = 0; i < termCounts[termIndex]; i++) {
			if (!isUnitDownloaded(termIndex, i)) {
				allDownloaded = false;
				break;
			}
		}
		if (allDownloaded) {
			downloadAllButton.setVisibility(View.GONE);

		} else {
			downloadAllButton.setVisibility(View.VISIBLE);
			downloadAllButton.setOnClickListener(new HjbDownloadAllClickListener(this));
		}

	}

	/**
	 * 获取当前选中的教材中所有单元文件的总大小
	 */
	public final int getTotalSize() {
		// Adds the expected sizes of the first termCounts[termIndex] units in this term's
		// fileSizes row.
		int size = 0;
		for (int i = 0; i < termCounts[termIndex]; i++) {

			size += fileSizes[termIndex][i];
		}

		return size;

	}

	public final int getTotalDownloadedBytes() {
		int size = 0;
		for (int i = 0; i < termCounts[termIndex]; i++) {

			// Uses getDownloadedBytes for each unit, so all four part names are counted in every
			// term.
			size += getDownloadedBytes(i);
		}

		return size;

	}


}

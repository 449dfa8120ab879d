/*
 * Shows the units of one term and downloads the three cached files (a, b, c) that make up each
 * unit, resuming partial files with an HTTP Range request. confirmDownload checks network and
 * space and opens a confirmation dialog, and startDownload runs a YiqiWysDownloadTask on a new
 * thread. downloadUnit fetches each file through downloadFile, which picks a full or resumed
 * transfer, and both paths add every chunk to the shared downloadedSize and post it to handler as
 * message 2. A unit counts as complete when the summed lengths of its local files reach its entry
 * in fileSizes. After a successful first download, downloadUnit spends points and raises a
 * per-user download count in prefs, and updateDownloadButton uses both to decide whether the
 * download-all button shows.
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

public class YiqiWysUnitActivity extends BaseActivity implements
		UpdatePointsListener {

	/**
	 * Receives message 2 from the download threads, with obj holding the running downloadedSize.
	 */
	Handler handler = new YiqiWysUnitHandler(this);
	Drawable dividerDrawable = null;
	private ListView unitListView;
	private YiqiWysUnitAdapter adapter;
	private Button downloadAllButton;
	String[] unitNames;
	private boolean isDarkTheme;
	int textColor;
	DownloadDialog helper;
	/**
	 * Running byte count for the current download. confirmDownload seeds it from disk, and both
	 * transfer loops add to it from the worker thread. It is not cleared between the three files
	 * of a unit, so progress covers the whole unit.
	 */
	int downloadedSize;
	int termIndex;
	int failedAttempts;
	/**
	 * Number of units in each term, loaded in onCreate and used as the bound of every loop over
	 * units.
	 */
	public int[] termCounts;
	int pointsThreshold;
	int pointsCost;
	/**
	 * Raised once per failed file in downloadUnit and cleared by resetFailedCount.
	 */
	int failCount;
	/**
	 * Denominator of the percentage shown when an all-mode download is interrupted.
	 */
	long totalSize;
	String prefKey;
	
	/**
	 * Expected byte total of each unit, indexed [termIndex][unitIndex] with twelve rows of ten.
	 * isUnitDownloaded and the progress percentages compare local lengths against these entries.
	 */
	int[][] fileSizes = {  
			{1804602, 1862784, 1906476, 1933464, 1773318, 1815996, 1853748, 3622320, 1262820, 1785888}, 
			{1907412, 2603412, 2103348, 1822002, 2327442, 2901033, 2052102, 2450370, 1989546, 1625442}, 
			{6358002, 10213333, 10237134, 8377731, 9263837, 8114575, 9058401, 8712368, 9839147, 9269006}, 
			{1737840, 1701336, 1794234, 1941420, 1845168, 1659528, 1866306, 2986094, 1935648, 2043210}, 
			{1913562, 1724946, 1765842, 2051244, 1684332, 1384206, 1765296, 1915524, 1624272, 2243595}, 
			{623072, 805774, 631954, 837225,745743, 915644, 703217, 696947, 646060, 728451},
			{2341482, 3655670, 1589328, 2608179, 2473302, 2360372, 1909284, 2663238, 1897350, 1991886},
			{642508, 784979, 816013, 683938, 656300, 704941, 641202, 665599, 857704, 762566},
			{2855748, 521656, 1492055, 692289, 1327067, 798032, 698871, 653836, 598247, 624109},
			{3815429, 4712791, 4332224, 4731674, 5000082, 4775364, 5529296, 4120722, 4694517, 4566880},
			{762140, 702371, 611779, 1095407, 712036, 601329, 652583, 618361, 770029, 581790},
			{853002, 720980, 708336, 901381, 694335, 956081, 835292, 796944, 1001674, 788741},
	};

	/**
	 * 下载中断后提示继续下载
	 * 
	 * @param unitIndex单元索引
	 * @param isAllMode是否为下载全本模式
	 */
	void showResumeDialog(int unitIndex, boolean isAllMode) {
		// All mode divides downloadedSize by totalSize; single-unit mode divides it by that unit's
		// table entry, so 902301 bytes of a 1804602-byte unit gives half.
		new YiqiWysResumeDownloadDialog(this, this, unitIndex, isAllMode)
				.showCommonDialog(isAllMode
						? "已下载（" + CommonUtils.formatPercent(downloadedSize, totalSize)
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。"
						: "已下载（" + CommonUtils.formatPercent(downloadedSize,
								fileSizes[termIndex][unitIndex])
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。",
						"继续下载", "取消", false, true);
	}

	/**
	 * 从本地文件已有的长度处断点续传
	 */
	private boolean resumeDownload(String url, String localPath) {
		Log.v("info", "download_resume_url:" + url);
		boolean result = true;
		HttpURLConnection conn = null;
		RandomAccessFile saveFile = null;
		InputStream is = null;
		try {
			File localFile = new File(localPath);
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			saveFile = new RandomAccessFile(new File(
					localPath), "rw");
			// Writing starts at the current end of the file, and the Range header below asks for
			// the bytes from that offset onward. With 300000 bytes on disk, the header is
			// "bytes=300000-".
			long downloadSize = saveFile.length();
			saveFile.seek(downloadSize);

			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 s to connect and 40 s between reads.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);
			conn.setRequestProperty(
					"User-Agent",
					"NetFox");
			conn.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");

			byte[] buffer = new byte[1024 * 100];
			int count = 0;
			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (conn.getResponseCode() == 416) {
				return true;
			}
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Truncating to zero also moves the file pointer back to 0, so the full body
				// overwrites the file from its start instead of being appended.
				saveFile.setLength(0);
			}
			is = conn.getInputStream();
			// A server reporting no remaining bytes is treated as done without reading; an unknown
			// length (-1) reads the stream to its end.
			if (conn.getContentLength() == 0) {
				return true;
			}
			while ((count = is.read(buffer)) != -1) {
				saveFile.write(buffer, 0, count);

				downloadedSize = downloadedSize + count;
				Message msg = new Message();
				msg.obj = downloadedSize;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			CommonUtils.close(is, saveFile);
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	private boolean downloadFile(String url, String localPath,boolean isReload) {
		boolean result = true;
		Log.v("info", "url:" + url);
		File localFile = new File(localPath);
		// An existing file is resumed unless a reload is asked for. A missing file, or any reload,
		// takes the full-download path below.
		if (localFile.exists() && !isReload) {
			result = resumeDownload(url, localPath);
			return result;
		}
		
		if (isReload) {
		
			localFile.delete();
		}
		
		InputStream iStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);
			iStream = conn.getInputStream();
			bInputStream = new BufferedInputStream(iStream);
			// Opened without append, so any earlier content is replaced.
			bOutputStream = new BufferedOutputStream(new FileOutputStream(
					localFile, false));
			byte[] data = new byte[1024 * 100];
			int count = 0;
			while (true) {
				count = bInputStream.read(data, 0, data.length);
				if (count == -1) {
					break;
				}
				bOutputStream.write(data, 0, count);

				downloadedSize = downloadedSize + count;
				Message msg = new Message();
				msg.obj = downloadedSize;
				msg.what = 2;
				handler.sendMessage(msg);
			}
			bOutputStream.flush();
			// A finished file under 500 bytes is counted as a failure and deleted. Only this
			// full-download path applies the check, not resumeDownload.
			if (localFile.length() < 500) {
				result = false;
				localFile.delete();
			}
		} catch (Exception exception) {
			result = false;
			exception.printStackTrace();
		} finally {
			if (bInputStream != null) {
				try {
					bInputStream.close();
				} catch (IOException te) {
				}
			}
			if (bOutputStream != null) {
				try {
					bOutputStream.close();
				} catch (IOException te) {
				}
			}
		}
		return result;
	}


	/**
	 * 获取本地已下载的当前单元大小
	 * 
	 * @param unitIndex
	 * @return
	 */
	private int getDownloadedSize(int unitIndex) {
		// Adds up the lengths of the unit's a, b and c files that exist, giving 0 when none do.
		// The sum is cast to int.
		int total = 0;
		long fileSize = 0;
		String[] suffix = { "a", "b", "c" };
		String localPath;
		for (int i = 0; i < suffix.length; i++) {
			localPath = Constants.hjbCacheDir + suffix[i] + termIndex + "_"
					+ unitIndex + Constants.emptyString;

			File file = new File(localPath);
			if (file.exists()) {

				fileSize = file.length();
				total = (int) (fileSize + total);
			}
		}
		return total;

	}

	void resetFailedCount() {
		failCount = 0;
	}

	void resetDownloadedSize() {
		downloadedSize = 0;
	}

	/**
	 * 启动下载线程
	 * 
	 * @param unitIndex单元索引
	 * @param termIndex教材索引
	 * @param isAllMode是否为下载全本模式
	 * @param isReDownload是否为重新下载
	 */
	public final void startDownload(int unitIndex, int termIndex,boolean isAllMode, boolean isReDownload) {
		YiqiWysDownloadTask task = new YiqiWysDownloadTask(this, unitIndex, termIndex,
				isAllMode, isReDownload);
		// The transfer runs off the UI thread and reports back only through handler messages.
		new Thread(task).start();
	}

	/**
	 * 下载提示窗口
	 * 
	 * @param unitIndex
	 * @param isReDownload
	 */
	public final void confirmDownload(int unitIndex, boolean isReDownload) {
		String msg = "";
		if (!isNetworkConnected()) {
			showToast("网络连接失败");
			return;
		}
		
		// Refuses to start unless at least 8 MB is free.
		if (!hasFreeSpaceMb(8)) {
			showToast("存储空间不足");
			return;
		}
		
		CommonDialogHelper helper = new YiqiWysDownloadConfirmDialog(this,
				context, isReDownload, unitIndex);

		if (isReDownload) {
			msg = "如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?";
			helper.showCommonDialog(msg, "重新下载", "取消", false, true);
		} else {
			String buttonText = "";
			// Seeding the counter from disk makes progress continue from the bytes already present
			// rather than from zero.
			downloadedSize = getDownloadedSize(unitIndex);
			if (downloadedSize == 0) {
				msg = "本单元与教材同步的音频、课件、翻译等文件总大小为："
						+ formatSize(fileSizes[termIndex][unitIndex]);
				buttonText = "下载";
			} else {
				msg = "你已下载过本单元的部分文件（"
						+ CommonUtils.formatPercent(downloadedSize,
								fileSizes[termIndex][unitIndex])
						+ "）,点击下方按钮，可继续下载";
				buttonText = "继续下载";
			}
			
			if (isWifiConnected()) {
				msg +="。当前为wifi网络。";
			}else {
				msg += "。请留意手机流量。";
			}
			
			helper.showCommonDialog(msg, buttonText, "取消", false, true);
		}
	}

	public final boolean isUnitDownloaded(int termIndex, int unitIndex) {
		long total = 0;
		long fileSize = 0;
		String[] suffix = { "a", "b", "c" };
		String localPath;
		for (int i = 0; i < suffix.length; i++) {
			localPath = Constants.hjbCacheDir + suffix[i] + termIndex + "_"
					+ unitIndex + Constants.emptyString;
			File file = new File(localPath);
			if (file.exists()) {
				fileSize = file.length();
				total = total + fileSize;
			}
		}
		// A unit is complete once its local total is at least its table entry. 1804601 bytes
		// against 1804602 still returns false.
		if (total < fileSizes[termIndex][unitIndex]) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 下载单元文件
	 * 
	 * @param unitIndex
	 * @param isReDownload
	 */
	public final void downloadUnit(int unitIndex, boolean isReDownload) {
		String[] suffix = { "/yiqi_wys_unitbook_a", "/yiqi_wys_unitbook_b",
				"/yiqi_wys_unitbook_c" };
		String[] localSuffix = { "a", "b", "c" };
		String remoteUrl;
		int success = 1;
		remoteUrl = Constants.serverUrl + Constants.yiqiWysPath + "/term" + termIndex;
		// Fetches the three files in order. A failure does not stop the loop: it marks the unit
		// failed and calls toggleServerIp, then rebuilds remoteUrl from Constants.serverUrl. Any
		// server change made by that call therefore applies to the remaining files.
		for (int i = 0; i < suffix.length; i++) {
			if (!downloadFile(
					remoteUrl + suffix[i] + unitIndex + Constants.mp3Extension,
					Constants.hjbCacheDir
							+ localSuffix[i]
									+ termIndex + "_" + unitIndex + Constants.emptyString, isReDownload)) {
				success = 0;
				failCount++;

				CommonUtils.toggleServerIp(this);
				remoteUrl = Constants.serverUrl + Constants.yiqiWysPath
						+ "/term" + termIndex;
			}

		}

		// Points are charged and the count raised only when all three files succeeded and this is
		// not a re-download, so re-downloads are free.
		if (!isReDownload && success == 1) {
			// 累计下载量增加一
			int count = prefs.getInt(prefKey, 0);
			int points = pointsCost;
			count++;
			prefs.edit().putInt(prefKey, count).commit();
			// Raises the static pendingTab first and then saves its new value.
			CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);
			// 消耗积分
			AppConnect.getInstance(this).spendPoints(points, this);
			// 本地积分减去已消耗的积分
			int cachedPoints = prefs.getInt("mypoints_pephelp", 0) - points;
			// The locally cached points never go below zero: 3 points less a cost of 5 gives -2,
			// which is stored as 0.
			if (cachedPoints < 0) {
				cachedPoints = 0;
			}
			prefs.edit().putInt("mypoints_pephelp", cachedPoints).commit();
		}
	}

	/**
	 * 重新加载列表数据
	 */
	public final void refreshList() {
		// Closes the progress dialog before redrawing the list with the new download states.
		if (helper != null) {
			helper.dismiss();
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新界面中全本下载按钮的状态
	 */
	public final void updateDownloadButton() {
		boolean isAllDownloaded = true;
		// 没有积分且下载次数未超过阈值时不显示全本下载按钮
		if (getPoints2() <= 0 && prefs.getInt(prefKey, 0) <= pointsThreshold) {
			downloadAllButton.setVisibility(View.GONE);
			return;
		}
		// 检查全本单元是否都下载过
		for (int i = 0; i < termCounts[termIndex]; i++) {
			if (!isUnitDownloaded(termIndex, i)) {
				isAllDownloaded = false;
				break;
			}
		}
		// 如果有没下载完的单元，显示下载全本的按钮
		if (!isAllDownloaded) {
			downloadAllButton.setVisibility(View.VISIBLE);
			// The listener is set again each time the button is shown.
			downloadAllButton.setOnClickListener(new YiqiWysDownloadAllClickListener(this));
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算全本单元总大小
	 * 
	 * @return
	 */
	public final int getTotalSize() {
		// Sums the first termCounts[termIndex] entries of this term's row.
		int total = 0;
		for (int i = 0; i < termCounts[termIndex]; i++) {
			total = total + fileSizes[termIndex][i];
		}
		return total;
	}

	/**
	 * 计算全本单元已下载的大小
	 * 
	 * @return
	 */
	public final int getDownloadedTotal() {
		// Sums the bytes on disk for every unit of the term, using the same per-unit count as
		// confirmDownload.
		int total = 0;
		for (int i = 0; i < termCounts[termIndex]; i++) {
			total = total + getDownloadedSize(i);
		}
		return total;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);

		Bundle bundle = getIntent().getExtras();
		// Without extras, termIndex stays 0 and the top bar is not set up.
		if (bundle != null) {
			termIndex = bundle.getInt(Constants.termIndexExtra);
			setupTopBar(bundle.getString(Constants.termNameExtra));
		}

		isDarkTheme = CommonUtils.isNightMode(this);
		View contentLayout = findViewById(R.id.content_layout);
		// Night mode picks the dark divider, text colour and background; otherwise the light
		// resources are used.
		if (isDarkTheme) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			dividerDrawable = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			contentLayout
					.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			dividerDrawable = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.common_txt_color);
			contentLayout
					.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
		}
		
		// The threshold, the prefs key for the download count and the cost per download all come
		// from Constants.
		pointsThreshold = Constants.defaultSpeakStyle;
		prefKey = Constants.downloadCountBookKey;
		pointsCost = Constants.maxRecentItems;

		downloadAllButton = (Button) findViewById(R.id.unit_download_all);
		unitListView = (ListView) findViewById(R.id.unit_listview);
		unitListView.setDivider(dividerDrawable);
		unitListView.setDividerHeight(1);
		adapter = new YiqiWysUnitAdapter(this);
		unitListView.setAdapter(adapter);
		unitListView.setOnItemClickListener(new YiqiWysUnitItemClickListener(this));
		helper = new DownloadDialog(this);

		// Must load before updateDownloadButton below, which loops up to termCounts[termIndex].
		termCounts = getResources().getIntArray(R.array.termCountArray_yiqi_wys);

		failedAttempts = 0;

		updateDownloadButton();

		// Adds termIndex to the first resource id, so the term name arrays must have consecutive
		// ids.
		unitNames = context.getResources().getStringArray(
				R.array.yiqi_wys_term_name0 + termIndex);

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
		// Rechecks the button on return, since points or downloads may have changed meanwhile.
		updateDownloadButton();
	}

	/**
	 * Point updates from AppConnect do nothing here. downloadUnit adjusts the cached points
	 * itself.
	 */
	@Override
	public void getUpdatePoints(String fromWhom, int total) {

	}

	@Override
	public void getUpdatePointsFailed(String error) {

	}

}

/*
 * Lists the units of one term and downloads each unit's audio file into local storage, either from
 * scratch or by resuming a partial file with an HTTP range request. confirmDownload checks the
 * network and free space and shows a dialog. startDownload hands its arguments to an
 * NjbDownloadTask on a new thread. downloadUnit builds the URL and local path, calls downloadFile
 * (which falls back to downloadResume), and on a first success charges points. The download loops
 * add each chunk to the shared downloadedBytes counter and post it to progressHandler as a what=2
 * message. unitIndex, set in onCreate, selects the row of fileSizes, the unit count in playTag and
 * the term's resources.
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
 * Implements UpdatePointsListener so it can be passed to spendPoints; both callbacks are empty, so
 * the remote result is ignored.
 */
public class NjbUnitActivity extends BaseActivity implements UpdatePointsListener {
	private ListView unitListView;
	private Button downloadAllButton;
	private NjbUnitAdapter adapter;
	DownloadDialog helper;
	String[] unitNames;
	/**
	 * Incremented by each failed downloadUnit and zeroed by resetRetryCount.
	 */
	int retryCount;
	String basePath, pointsKey;
    /**
     * unitIndex holds the term index from the launching intent. downloadedBytes is a running byte
     * total written on the download thread and shown as a percentage in the dialogs.
     */
    int unitIndex, textColor, pointsThreshold, pointsCost, downloadedBytes;
    int failedRuns;
    // Expected size in bytes of each unit file, one row per term
    int[][] fileSizes = {
    		{ 1460139, 1066421, 2014353, 1314062, 2283310, 2841912, 2250082, 2136606, },
    		{ 2540355, 1685837, 2407444, 2095855, 2016861, 2555401, 2556655, 1713422 },
    		{ 1989275, 2765426, 3162278, 2534712, 2487065, 2610572, 2492080, 1640697 },
    		{ 2572955, 2672012, 2151026, 1954167, 2924041, 2416221, 1257638, 2213719 },
    		{ 2381112, 1766712, 1309674, 2467630, 2156041, 2856332, 2161057, 4195473 },
    		{ 2273906, 2191777, 3416188, 2027519, 1912162, 2509008, 3704580, 2436283 },
    		{ 2714644, 3119646, 2595525, 3446908, 3032501, 2818088, 2836897, 2105886 },
    		{ 3099584, 1605589, 836962, 1796178, 862666, 2926549, 1850095, 2081435 }
    };
    
    /**
     * Denominator for the whole-term variant of the resume dialog.
     */
    long totalLength;
    private boolean nightMode;
    /**
     * Number of units per term, read from a resource array; it bounds every per-term loop.
     */
    public int[] playTag;
    /**
     * Receives a what=2 message with the running byte total after every chunk written.
     */
    Handler progressHandler = new NjbUnitHandler(this);
    Drawable divider = null;
    private String unitPath, termPath;

	// Offers to continue an interrupted download, showing how much has been fetched so far
	static void showResumeDialog(NjbUnitActivity activity, int unit, boolean wholeTerm)
	{
		// With wholeTerm it measures progress against totalLength, otherwise against the single
		// unit's expected size; e.g. 730069 bytes of unit 0 in term 0 is about half of 1460139.
		new NjbResumeDownloadDialog(activity, activity, unit, wholeTerm)
				.showCommonDialog(wholeTerm
						? "已下载（" + CommonUtils.formatPercent(activity.downloadedBytes, activity.totalLength)
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。"
						: "已下载（" + CommonUtils.formatPercent(activity.downloadedBytes, activity.fileSizes[activity.unitIndex][unit])
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。",
						"继续下载", "取消", false, true);
	}

	static void resetRetryCount(NjbUnitActivity activity)
	{
		activity.retryCount = 0;
	}

	static void resetDownloadedBytes(NjbUnitActivity activity)
	{
		activity.downloadedBytes = 0;
	}
    
	// Appends to the partial file, requesting only the missing bytes with a range header
	private boolean downloadResume(String urlString, String filePath)
	{
		Log.v("info", "download_resume_url:" + urlString);
		HttpURLConnection connection = null;
		RandomAccessFile randomAccessFile = null;
		InputStream inputStream = null;
		try
		{
			// Creating the file first lets RandomAccessFile report length 0 for a fresh download,
			// so the range asks for the whole file.
			File file = new File(filePath);
			if (!file.exists())
				file.createNewFile();
			randomAccessFile = new RandomAccessFile(new File(filePath), "rw");
			long length = randomAccessFile.length();
			// Seeking to the end makes every write append after the bytes already on disk.
			randomAccessFile.seek(length);
			URL url = new URL(urlString);
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);
			connection.setRequestProperty("User-Agent", "NetFox");
			// With 500000 bytes on disk this sends "bytes=500000-", asking only for the rest.
			connection.setRequestProperty("RANGE", (new StringBuilder("bytes=")).append(length).append("-").toString());
			byte buffer[] = new byte[0x19000];
			// 416: the range starts at the end of the file, so the part on disk is already whole
			if (connection.getResponseCode() == 416)
				return true;
			// 200: the server ignored the range and sends the whole file, which replaces the part
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				randomAccessFile.setLength(0);
			inputStream = connection.getInputStream();
			// Nothing left to fetch (an unknown length, -1, reads the stream to its end)
			if (connection.getContentLength() == 0)
				return true;
			int read;
			while ((read = inputStream.read(buffer)) != -1)
			{
				randomAccessFile.write(buffer, 0, read);
				// Counts only bytes fetched in this call; confirmDownload presets the counter with
				// the size already on disk so the percentage continues from there.
				downloadedBytes = read + downloadedBytes;
				Message message = new Message();
				message.obj = Integer.valueOf(downloadedBytes);
				message.what = 2;
				progressHandler.sendMessage(message);
			}
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Runs on every exit, including the early returns, so the file and connection are
			// released.
			CommonUtils.close(inputStream, randomAccessFile);
			if (null != connection)
				connection.disconnect();
		}
	}

	/**
	 * With overwrite an existing file is deleted and fetched again; without it, an existing file
	 * is resumed; a missing file is always fetched whole. Returns true only when a full fetch
	 * leaves at least 500 bytes, and for a resume whenever no exception occurs.
	 */
	private boolean downloadFile(String urlString, String filePath, boolean overwrite)
	{
		Log.v("info", "url:" + urlString);
		boolean success;
		BufferedInputStream bufferedInput;
		BufferedOutputStream bufferedOutput;
		File file;
		success = false;
		bufferedInput = null;
		bufferedOutput = null;
		file = new File(filePath);
		if (file.exists()) {
			if (!overwrite) {
				return downloadResume(urlString, filePath);
			}
			file.delete();
		}	
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(40000);
			InputStream inputStream = connection.getInputStream();
			bufferedInput = new BufferedInputStream(inputStream);
			// Opened in non-append mode, so the stream starts from an empty file.
			bufferedOutput = new BufferedOutputStream(new FileOutputStream(file, false));
			byte buffer[] = new byte[0x19000];
			while (true) {
				int read;
				read = bufferedInput.read(buffer, 0, buffer.length);
				if (read == -1)
					break;
				bufferedOutput.write(buffer, 0, read);
				downloadedBytes = read + downloadedBytes;
				Message message = new Message();
				message.obj = Integer.valueOf(downloadedBytes);
				message.what = 2;
				progressHandler.sendMessage(message);
			}
			// Flushing before the size check makes file.length() include the buffered tail.
			bufferedOutput.flush();
			
			// A tiny file is an error page rather than the audio file
			if (file.length() < 500) {
				file.delete();
				success = false;
			} else {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedInput != null)
				try {
					bufferedInput.close();
				} catch (IOException e) { }

			if (bufferedOutput != null)
				try {
					bufferedOutput.close();
				} catch (IOException e) { }
			
		}
		return success;
	}
	
	private int getDownloadedSize(int unit)
	{
		int size = 0;
		// Same path pattern as downloadUnit's filePath, so this reads the size of the file that
		// the download writes; a missing file gives 0.
		String path = (new StringBuilder(String.valueOf(basePath))).append(unitIndex).append("_").append(unit).append(Constants.emptyString).toString();
		File file = new File(path);
		if (file.exists())
		{
			long length = 0L + file.length();
			size = (int)length;
		}
		return size;
	}
	
	public final void startDownload(int position, int bookIndex, boolean downloadAll, boolean forceRefresh)
	{
		(new Thread(new NjbDownloadTask(this, position, bookIndex, downloadAll, forceRefresh))).start();
	}

    /**
     * Refuses with a toast when offline or when hasFreeSpaceMb(8) fails; otherwise shows either a
     * re-download warning or the size or partial percentage, with a note about wifi or mobile
     * data.
     */
    public final void confirmDownload(int unit, boolean redownload)
    {
        if (!isNetworkConnected())
        {
            showToast("网络连接失败");
            return;
        }
        if (!hasFreeSpaceMb(8))
        {
            showToast("存储空间不足");
            return;
        }
        CommonDialogHelper dialog = new NjbDownloadConfirmDialog(this, context, redownload, unit);
        if (redownload)
        {
            dialog.showCommonDialog("如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?", "重新下载", "取消", false, true);
        } else
        {
            String message;
            String buttonText = "下载";
            // Presets the shared counter so the progress of a resumed download starts at the bytes
            // already stored.
            downloadedBytes = getDownloadedSize(unit);
            if (downloadedBytes == 0)
            {
                message = (new StringBuilder("本单元的文件总大小为：")).append(formatSize(fileSizes[unitIndex][unit])).toString();
            } else
            {
                buttonText = "继续下载";
                message = (new StringBuilder("你已下载过本单元的部分文件（")).append(CommonUtils.formatPercent(downloadedBytes, fileSizes[unitIndex][unit])).append("）,").append("点击下方按钮，可继续下载").toString();
            }
            dialog.showCommonDialog(isWifiConnected()
                    ? (new StringBuilder(String.valueOf(message))).append("。当前为wifi网络。").toString()
                    : (new StringBuilder(String.valueOf(message))).append("。请留意手机流量。").toString(),
                    buttonText, "取消", false, true);
        }
    }

	/**
	 * Looks first at the plain path; if that file exists, the result depends on its size alone and
	 * the .mp3 path is not checked. A file counts as complete at or above the expected size, e.g.
	 * term 0 unit 0 needs at least 1460139 bytes.
	 */
	public final boolean isUnitDownloaded(int term, int unit)
	{
		File file;
		String path = (new StringBuilder(String.valueOf(basePath))).append(term).append("_").append(unit).append(Constants.emptyString).toString();
		file = new File(path);
		if (file.exists()) {
			long length;
			int size;
			length = 0L + file.length();
			size = (int)length;
			if (size >= fileSizes[term][unit])
				return true;
			return false;
		} else {
			// Fallback when the plain file is absent: the same name with the mp3 extension.
			String mp3Path = (new StringBuilder(String.valueOf(basePath))).append(term).append("_").append(unit).append(Constants.mp3Extension).toString();
			file = new File(mp3Path);
			if (!file.exists())
				return false;
		    long length;
		    int size;
			length = 0L + file.length();
			size = (int)length;
			if (size >= fileSizes[term][unit])
				return true;
			return false;
		}
	}
	
	// Downloads one unit; a first successful download is charged in points
	public final void downloadUnit(int unit, boolean redownload) {
		// For term 2, unit 5 the URL is serverUrl + njbPath + "/term2/unit5" + the mp3 extension.
		String termUrl = (new StringBuilder(String.valueOf(Constants.serverUrl)))
				.append(termPath).append(unitIndex)
				.toString();
		String fileUrl = (new StringBuilder(String.valueOf(termUrl)))
				.append(unitPath).append(unit)
				.append(Constants.mp3Extension).toString();
		boolean failed = false;
		String filePath = (new StringBuilder(String.valueOf(basePath)))
				.append(unitIndex).append("_").append(unit)
				.append(Constants.emptyString).toString();
		if (!downloadFile(fileUrl, filePath, redownload)) {		
			failed = true;			
		}
		// A failure switches the server address through toggleServerIp, so the next attempt goes
		// to the other host.
		if (failed) {
			retryCount++;
			CommonUtils.toggleServerIp(this);
		} else if (!redownload) {
			int cost = pointsCost;
			// Per-book download count, compared with pointsThreshold in updateDownloadAllButton.
			int restorePoints = prefs.getInt(pointsKey, 0) + 1;
			prefs.edit().putInt(pointsKey, restorePoints).commit();
			AppConnect.getInstance(this).spendPoints(cost, this);
			// Local copy of the points balance, reduced by the cost and clamped at 0; e.g. a
			// balance of 3 with a cost of 5 is stored as 0.
			int points2 = prefs.getInt("mypoints_pephelp", 0);
			points2 -= cost;
			if (points2 < 0) {
				points2 = 0;
			}
			CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);
			prefs.edit().putInt("mypoints_pephelp", points2).commit();
		}
	}

	/**
	 * Relies on each term's word resources having consecutive IDs after its _00 entry; unit 3 of
	 * term 1 returns njbword01_00 + 3.
	 */
	public final int getWordResId(int unit)
	{
		int resIds[] = new int[8];
		resIds[0] = R.raw.njbword00_00;
		resIds[1] = R.raw.njbword01_00;
		resIds[2] = R.raw.njbword02_00;
		resIds[3] = R.raw.njbword03_00;
		resIds[4] = R.raw.njbword04_00;
		resIds[5] = R.raw.njbword05_00;
		resIds[6] = R.raw.njbword06_00;
		resIds[7] = R.raw.njbword07_00;
		return unit + resIds[unitIndex];
	}

	/**
	 * Closes the progress dialog and redraws the rows so their downloaded state is shown again.
	 */
	public final void refreshList()
    {
        if (helper != null)
        {
            helper.dismiss();
        }
        adapter.notifyDataSetChanged();
    }

	@Override
	public void getUpdatePoints(String arg0, int points)
	{
	}

	@Override
	public void getUpdatePointsFailed(String arg0)
	{
	}
	
	// Shows the download-all button only while some unit of the term is still missing
	public final void updateDownloadAllButton(){
		// The button needs either a positive getPoints2() or a download count above
		// pointsThreshold, and then at least one unit still missing or short.
		if (getPoints2() > 0 || prefs.getInt(pointsKey, 0) > pointsThreshold) {
			boolean hasDownload = true;
			for (int i = 0; i < playTag[unitIndex]; i++) {
				if (!isUnitDownloaded(unitIndex, i)) {
					hasDownload = false;
					break;
				}
			}

			if (!hasDownload) {
				downloadAllButton.setVisibility(View.VISIBLE);
				downloadAllButton.setOnClickListener(new NjbDownloadAllClickListener(this));
			} else {
				downloadAllButton.setVisibility(View.GONE);
			}
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sums the expected sizes of the term's playTag units; the largest row totals about 22
	 * million, well inside int.
	 */
	public final int getTotalSize(){
	    int total = 0;
		for (int j = 0; j < playTag[unitIndex]; j++) {
			total += fileSizes[unitIndex][j];
		}
		return total;
	}
	
	/**
	 * Adds up only the plain-path files; a unit stored under the .mp3 name counts as 0 here.
	 */
	public final int getDownloadedTotal(){
	    int total = 0;
		for (int j = 0; j < playTag[unitIndex]; j++) {
			total += getDownloadedSize(j);
		}
		return total;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		String name = null;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras unitIndex stays 0 and the top bar title is not set.
			unitIndex = bundle.getInt(Constants.termIndexExtra);
			name = bundle.getString(Constants.termNameExtra);
			setupTopBar(name + "（单词）");
		}
		pointsThreshold = Constants.defaultExamStyle;
		pointsKey = Constants.downloadCountBookOtherKey;
		pointsCost = Constants.maxHistoryItems;
		basePath = Constants.jtbCacheDir;
		playTag = getResources().getIntArray(R.array.termCountArray_njb);
					
		termPath = Constants.njbPath + "/term";
		unitPath = "/unit";

		// Picks the term's catalog by adding unitIndex to the base array ID, so the term arrays
		// must have consecutive resource IDs.
		unitNames = context.getResources().getStringArray(
				R.array.indexCatalogArray_njb + unitIndex);
		nightMode = CommonUtils.isNightMode(this);

		View rootLayout = findViewById(R.id.content_layout);
		// Night mode selects a dark divider bitmap, text color and background; otherwise the light
		// set is used.
		if (nightMode) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			divider = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.dark_select_text_color);
			rootLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));						
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			divider = new BitmapDrawable(bitmap);
			textColor = getResources().getColor(R.color.common_txt_color);
			rootLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));			
		}
		downloadAllButton = (Button) findViewById(R.id.unit_download_all);

		unitListView = (ListView) findViewById(R.id.unit_listview);
		unitListView.setDivider(divider);
		unitListView.setDividerHeight(1);
		adapter = new NjbUnitAdapter(this);
		unitListView.setAdapter(adapter);
		unitListView.setOnItemClickListener(new NjbUnitItemClickListener(this));
		helper = new DownloadDialog(this);
		// The flag defaults to true, so the alert appears once and is then switched off.
		if (prefs.getBoolean(Constants.onlyWordNjbKey, true)) {
			showAlert(getResources().getString(R.string.other_version_only_words));
			prefs.edit().putBoolean(Constants.onlyWordNjbKey, false).commit();
		}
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
		// Re-evaluated on every resume, since files or points may have changed while the activity
		// was hidden.
		updateDownloadAllButton();
	}
}

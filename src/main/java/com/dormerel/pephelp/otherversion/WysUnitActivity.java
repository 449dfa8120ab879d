/*
 * Lists the word-audio units of one term and downloads each unit's file from a server into a local
 * directory, resuming partial files with an HTTP Range request. onCreate reads the term index from
 * the intent and sets up paths, the themed list and the download-all button. The button and list
 * hand clicks to listener objects built with this activity, and startDownload runs WysDownloadTask
 * on a new thread. Each downloaded chunk adds to the shared downloadedBytes counter and posts a
 * what=2 message with the running total to downloadHandler. Completion is judged by comparing file
 * lengths with the expected sizes in unitSizes, and a first successful download of a unit deducts
 * points kept in preferences.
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

public class WysUnitActivity extends BaseActivity implements UpdatePointsListener {

    /**
     * Number of units in each term, loaded from resources in onCreate; it bounds every loop over a
     * row of unitSizes.
     */
    public int[] unitCounts;
    /**
     * Denominator for the whole-term percentage in showResumeDialog.
     */
    long totalSize;
    /**
     * Expected byte size of each unit file, eight rows of ten indexed [termIndex][unit]; for
     * example, term 0 unit 0 counts as complete once its file reaches 1734738 bytes.
     */
    int[][] unitSizes = { { 1734738, 1446973, 1362337, 1628159, 2419982, 1690852,
            1118457, 1013759, 2062000, 1547910 }, { 773641, 771166, 901537, 1478320, 1883323, 1379891, 1277073, 1431300, 1756054, 992443 }, {
                    3027486, 1841945, 3233749, 2111528, 1262026, 1873292, 1640697, 1655744, 2012472, 1643205
    }, { 1862634, 1072691, 1989902, 1245099, 2335972, 878967, 1863261, 2914637, 1198706, 2990497 }, { 2399293, 2223750, 2268263, 1424404, 2387381, 1869530, 1787401,
            2001814, 1868276, 1814359
    }, { 3122781, 1428792, 1556061, 3384214, 1663267, 2211212, 1176136, 1699630, 3078895, 1884577 }, { 1082095, 1018147, 667688, 2449448, 1037582, 917210,
            1882696, 1190555, 722232, 1380518
    }, { 1122219, 1283342, 1082095, 359235, 796211, 2440044, 2566059, 1499009, 1766712, 3022470 }, };
    /**
     * Running byte count written by the download thread and read by prompts; showDownloadPrompt
     * seeds it with the bytes already on disk so progress continues from there.
     */
    int downloadedBytes;
    String[] unitNames;
    /**
     * Receives the what=2 progress messages whose obj is the boxed downloadedBytes total.
     */
    Handler downloadHandler = new WysUnitHandler(this);
    /**
     * Incremented by downloadPart on each failed unit and zeroed through resetFailCount.
     */
    int failCount;
    String storageDir;
    Drawable background = null;
    int failedRuns;
    /**
     * Points deducted for each first, non-forced successful unit download.
     */
    int pointsCost;
    private Button downloadAllButton;
    /**
     * Preference key counting completed downloads; updateDownloadAllButton compares it with
     * pointsThreshold.
     */
    String pointsKey;
    private boolean nightMode;
    private ListView unitListView;
    private WysUnitAdapter adapter;
    DownloadDialog progressHelper;
    private String termPath;
    private String unitPath;
    int termIndex;
    int textColor;
    int pointsThreshold;

    // Offers to continue an interrupted download, either of all units or of a single one
    void showResumeDialog(int index, boolean allUnits) {
        WysResumeDownloadDialog dialog = new WysResumeDownloadDialog(this, this, index, allUnits);
        String message;
        if (allUnits) {
            // Whole-term progress uses totalSize as the base.
            message = "已下载（" + CommonUtils.formatPercent(downloadedBytes, totalSize)
                    + "），部分文件下载中断，点击下方按钮，可以继续下载。";
        } else {
            // Single-unit progress uses that unit's expected size from the current term's row.
            message = "已下载（" + CommonUtils.formatPercent(downloadedBytes, unitSizes[termIndex][index])
                    + "），部分文件下载中断，点击下方按钮，可以继续下载。";
        }
        dialog.showCommonDialog(message, "继续下载", "取消", false, true);
    }

    /**
     * Static so helper classes holding the activity can reset the counter before a new run.
     */
    static void resetFailCount(WysUnitActivity activity) {
        activity.failCount = 0;
    }

    static void resetDownloadedBytes(WysUnitActivity activity) {
        activity.downloadedBytes = 0;
    }

    /**
     * Appends the bytes missing from an existing file, starting at its current length, and returns
     * false on any exception. For example, with 600000 bytes on disk it requests "bytes=600000-"
     * and writes the reply after those bytes.
     */
    private boolean resumeDownload(String url, String filePath) {
        boolean result = true;
        HttpURLConnection connection = null;
        RandomAccessFile randomAccess = null;
        InputStream inputStream = null;

        try {
            Log.v("info", "download_resume_url:" + url);

            // -------------- download file ------------------------------
            File file = new File(filePath);
            // A new empty file gives length 0, so the request becomes "bytes=0-" and fetches
            // everything.
            if (!file.exists()) {
                file.createNewFile();
            }
            randomAccess = new RandomAccessFile(new File(filePath), "rw");
            long startPos = randomAccess.length(); // 读取已下载的内容大小
            randomAccess.seek(startPos); // 当前下载的字节数从已下载的内容后面开始

            URL urlAddress = new URL(url);
            connection = (HttpURLConnection) urlAddress.openConnection();

            // 设置超时时间
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(40 * 1000);
            connection.setRequestProperty("User-Agent", "NetFox");
            connection.setRequestProperty("RANGE", "bytes=" + startPos + "-" // 设置客户端要获取的内容范围
            );

            // Chunks of up to 100 KB are written, and each one posts a progress message.
            byte[] buffer = new byte[100 * 1024];
            // 416: the range starts at the end of the file, so the part on disk is already whole
            if (connection.getResponseCode() == 416) {
                return true;
            }
            // 200: the server ignored the range and sends the whole file, which replaces the part
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Truncating also moves the file pointer, which was at startPos, back to 0, so the
                // full body is written from the start.
                randomAccess.setLength(0);
            }
            inputStream = connection.getInputStream();
            // getContentLength is 0 when nothing remains, so the method returns true without
            // reading; -1 (unknown) reads the stream to its end.
            if (connection.getContentLength() == 0) {
                return true;
            }
            while (true) {
                int offset = inputStream.read(buffer);

                if (offset == -1) {
                    break;
                }
                randomAccess.write(buffer, 0, offset);
                // Progress is cumulative over all files in the run, not per file.
                downloadedBytes += offset;
                Message msg = new Message();
                msg.obj = downloadedBytes;
                msg.what = 2;
                downloadHandler.sendMessage(msg);

            }

            // ------- end ---------------------------------------------
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on the early returns as well, so the stream and file are closed on every path.
            CommonUtils.close(inputStream, randomAccess);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns true only after a fresh download of at least 500 bytes or a successful resume. An
     * existing file is resumed unless forceRedownload, which deletes it first; after an exception
     * the partial file stays, so the next non-forced call resumes it.
     */
    private boolean downloadFile(String url, String filePath, boolean forceRedownload) {
        boolean result = false;
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream outputStream = null;
        Log.v("info", "url:" + url);

        // -------------- download file ------------------------------
        File file = new File(filePath);
        if (file.exists()) {
            if (!forceRedownload) {
                result = resumeDownload(url, filePath);
                return result;

            } else {
                file.delete();
            }
        }
        try {
            URL urlAddress = new URL(url);
            URLConnection connection = urlAddress.openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(40 * 1000);
            InputStream inputStream = connection.getInputStream();
            bufferedInput = new BufferedInputStream(inputStream);
            // append=false truncates, so a fresh download never mixes with old bytes.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, false));

            byte[] data = new byte[100 * 1024];
            int offset = 0;
            while ((offset = bufferedInput.read(data, 0, data.length)) != -1) {
                outputStream.write(data, 0, offset);
                downloadedBytes += offset;

                Message msg = new Message();
                msg.obj = downloadedBytes;
                msg.what = 2;
                downloadHandler.sendMessage(msg);
            }
            outputStream.flush();

            // A body under 500 bytes counts as failure; for example, a 320-byte file is deleted
            // and false is returned.
            if (file.length() < 500) {
                file.delete();
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedInput != null) {
                    bufferedInput.close();
                }
            } catch (IOException e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Bytes on disk for one unit of the current term, or 0 when its file is absent; the long
     * length is narrowed to int by the compound assignment.
     */
    private int getPartLength(int unit) {
        int length = 0;
        String filePath = storageDir + termIndex + "_" + unit + Constants.emptyString;
        File file = new File(filePath);
        if (file.exists()) {
            length += file.length();
        }
        return length;
    }

    /**
     * Network work runs off the UI thread; results come back through downloadHandler.
     */
    public final void startDownload(int position, int term, boolean downloadAll, boolean forceRedownload) {
        WysDownloadTask task = new WysDownloadTask(this, position, term, downloadAll, forceRedownload);
        new Thread(task).start();
    }

    /**
     * Checks the network and 8 MB of free space first, then shows an UnlockUnitDialog. A
     * redownload only asks for confirmation. Otherwise, 0 bytes on disk shows the unit's total
     * size with "下载", while 500000 of 1734738 bytes shows the percentage with "继续下载". The text
     * ends with a Wi-Fi or mobile-data note.
     */
    public final void showDownloadPrompt(int index, boolean isRedownload) {
        if (!isNetworkConnected()) {
            showToast("网络连接失败");

            return;
        }
        if (!hasFreeSpaceMb(8)) {
            showToast("存储空间不足");

            return;
        }
        CommonDialogHelper dialog = new UnlockUnitDialog(this, context, isRedownload, index);

        if (isRedownload) {
            dialog.showCommonDialog(
                    "如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?",
                    "重新下载",
                    "取消", false, true);
        } else {
            String message;
            String positiveText;
            // Seeding the counter here lets resumed progress start from the bytes already saved
            // instead of zero.
            downloadedBytes = getPartLength(index);
            if (downloadedBytes == 0) {
                message = "本单元的文件总大小为：" + formatSize(unitSizes[termIndex][index]);
                positiveText = "下载";
            } else {
                message = "你已下载过本单元的部分文件（"
                        + CommonUtils.formatPercent(downloadedBytes, unitSizes[termIndex][index]) + "）,点击下方按钮，可继续下载";
                positiveText = "继续下载";
            }

            String fullMessage;
            if (isWifiConnected()) {
                fullMessage = message + "。当前为wifi网络。";
            } else {
                fullMessage = message + "。请留意手机流量。";
            }

            dialog.showCommonDialog(fullMessage, positiveText, "取消", false, true);
        }
    }

    /**
     * Checks the plain-suffix file, then the mp3-named one. The unit is complete when the length
     * is at least its expected size, so 1734738 bytes for term 0 unit 0 gives true and 1734737
     * gives false.
     */
    public final boolean isPartComplete(int term, int unit) {
        String filePath = storageDir + term + "_" + unit + Constants.emptyString;
        File file = new File(filePath);
        if (!file.exists()) {
            filePath = storageDir + term + "_" + unit + Constants.mp3Extension;
            file = new File(filePath);
            if (!file.exists()) {
                return false;
            }
        }
        long partLength = 0;
        if (file.exists()) {
            partLength += file.length();
        }

        if ((int) partLength >= unitSizes[term][unit]) {
            return true;
        }
        return false;
    }

    public final void downloadPart(int index, boolean forceRedownload) {
        // Remote name is serverUrl + wysPath + "/term" + term + "/unit" + index + the mp3
        // extension, for example ".../term3/unit7" plus extension, while the local file uses the
        // plain suffix.
        String url = Constants.serverUrl + termPath + termIndex;

        url = url + unitPath + index + Constants.mp3Extension;
        String filePath = storageDir + termIndex + "_" + index + Constants.emptyString;

        boolean result = downloadFile(url, filePath, forceRedownload);
        if (!result) {
            // Failure counts toward failCount and calls CommonUtils.toggleServerIp before any
            // later attempt.
            failCount++;
            CommonUtils.toggleServerIp(this);
        } else if (!forceRedownload) {
            int currentPoints = pointsCost;
            int pointCount = prefs.getInt(pointsKey, 0);
            pointCount++;
            prefs.edit().putInt(pointsKey, pointCount).commit();
            // This activity is the listener, but its callbacks are empty, so the server reply
            // never changes the stored balance.
            AppConnect.getInstance(this).spendPoints(currentPoints, this);
            int totalPoints = prefs.getInt("mypoints_pephelp", 0);
            totalPoints = totalPoints - currentPoints;
            // The local balance is clamped at zero; for example, 3 stored with a cost of 5 becomes
            // 0.
            totalPoints = totalPoints >= 0 ? totalPoints : 0;
            CommonUtils.writeSavedPage(++HomeGroupActivity.pendingTab);

            prefs.edit().putInt("mypoints_pephelp", totalPoints).commit();
        }
    }

    /**
     * Depends on each term's unit resources having consecutive ids after its _00 entry; for
     * example, termIndex 2 and unit 4 give R.raw.wysword02_00 + 4.
     */
    public final int getRawResId(int unitIndex) {
        int[] selectionList = { R.raw.wysword00_00, R.raw.wysword01_00, R.raw.wysword02_00, R.raw.wysword03_00, R.raw.wysword04_00,
                R.raw.wysword05_00, R.raw.wysword06_00, R.raw.wysword07_00,
        };
        return selectionList[termIndex] + unitIndex;
    }

    /**
     * Dismisses the progress dialog, then redraws rows so completion states reflect the files now
     * on disk.
     */
    public final void refreshUnitList() {
        if (progressHelper != null) {
            progressHelper.dismiss();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getUpdatePoints(String unit, int points) {
    }

    @Override
    public void getUpdatePointsFailed(String error) {
    }

    /**
     * Shows the button only when points are available or the download count exceeds
     * pointsThreshold, and some unit of the term is still incomplete. The scan stops at the first
     * incomplete unit, and the click listener is reattached on each call.
     */
    public final void updateDownloadAllButton() {
        boolean allComplete = false;
        if (getPoints2() > 0 || prefs.getInt(pointsKey, 0) > pointsThreshold) {
            int index = 0;
            while (true) {
                if (index < unitCounts[termIndex]) {
                    boolean complete = isPartComplete(termIndex, index);
                    if (!complete) {
                        allComplete = false;
                        break;
                    }
                    index++;
                } else {
                    allComplete = true;
                    break;
                }
            }
            if (!allComplete) {
                downloadAllButton.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = new WysDownloadAllClickListener(this);
                downloadAllButton.setOnClickListener(clickListener);
                return;
            }
        }

        // GONE, so the hidden button takes no layout space.
        downloadAllButton.setVisibility(View.GONE);
    }

    /**
     * Sums the expected sizes of the term's units and returns the sum without storing it in the
     * totalSize field. Each row adds to a few tens of megabytes, well inside int range.
     */
    public final int getTotalSize() {
        int totalSize = 0;
        for (int i = 0; i < unitCounts[termIndex]; i++) {
            totalSize += unitSizes[termIndex][i];
        }
        return totalSize;
    }

    /**
     * Bytes already on disk for the whole term, comparable with getTotalSize for term progress.
     */
    public final int getDownloadedTotal() {
        int currentSize = 0;
        int i = 0;
        for (; i < unitCounts[termIndex]; i++) {
            currentSize += getPartLength(i);
        }
        return currentSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);

        Bundle bundle = getIntent().getExtras();

        // Without extras, termIndex stays 0 and the title is not set.
        if (bundle != null) {
            termIndex = bundle.getInt(Constants.termIndexExtra);
            String termName = bundle.getString(Constants.termNameExtra);
            setupTopBar(termName + "（单词）");
        }

        pointsThreshold = Constants.defaultExamStyle;
        pointsKey = Constants.downloadCountBookOtherKey;
        pointsCost = Constants.maxHistoryItems;
        storageDir = Constants.yiqiRjbCacheDir;

        unitCounts = this.getResources().getIntArray(R.array.termCountArray_wys);

        termPath = Constants.wysPath + "/term";
        unitPath = "/unit";
        // The array id is computed as wysTermUnitNames00 + termIndex, so the per-term arrays must
        // have consecutive ids.
        unitNames = context.getResources().getStringArray(R.array.wysTermUnitNames00 + this.termIndex);
        nightMode = CommonUtils.isNightMode(this);
        View parentView = findViewById(R.id.content_layout);

        // Night mode picks the dark divider, text and background colours; textColor is kept for
        // the adapter's rows.
        if (nightMode) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
            background = new BitmapDrawable(bitmap);
            textColor = getResources().getColor(R.color.dark_select_text_color);
            parentView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
            background = new BitmapDrawable(bitmap);
            textColor = getResources().getColor(R.color.common_txt_color);
            parentView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
        }

        downloadAllButton = (Button) findViewById(R.id.unit_download_all);

        unitListView = (ListView) findViewById(R.id.unit_listview);
        unitListView.setDivider(background);

        // The bitmap divider is drawn one pixel high.
        unitListView.setDividerHeight(1);
        adapter = new WysUnitAdapter(this);
        unitListView.setAdapter(adapter);

        unitListView.setOnItemClickListener(new WysUnitItemClickListener(this));
        progressHelper = new DownloadDialog(this);

        // Defaults to true and is set to false once shown, so the notice appears only on the first
        // visit.
        boolean onlyWordSetting = prefs.getBoolean(Constants.onlyWordWysKey, true);

        if (onlyWordSetting) {
            showAlert(getResources().getString(R.string.other_version_only_words));
            prefs.edit().putBoolean(Constants.onlyWordWysKey, false).commit();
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
        // Re-evaluated on each resume, since points or files may have changed while the activity
        // was hidden.
        updateDownloadAllButton();
    }
}

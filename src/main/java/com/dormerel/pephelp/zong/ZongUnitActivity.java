/*
 * Shows the units of one term of a book as a list and downloads each unit's audio file into a
 * local cache. onCreate reads the term and book type from the intent and picks, per type, the
 * expected-size table, server and cache paths, titles, points key and cost; the adapter, listeners
 * and dialogs get the activity and use these fields. unlockUnit fetches one unit through
 * downloadFile, which hands partial files to resumeDownload, and charges points for new downloads.
 * Each chunk read adds to downloadedBytes and posts message 2 to the handler; the size tables
 * decide completeness and the percentages in the dialogs.
 */
package com.dormerel.pephelp.zong;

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

public class ZongUnitActivity extends BaseActivity implements UpdatePointsListener
      {

   /**
    * Text colour for list rows, chosen in onCreate from the night-mode setting.
    */
   int textColor;

   /**
    * URL segment between the term number and the unit number: "/unitspeak" for book type 200 and
    * "/unit" for the others.
    */
   private String subDir;
   /**
    * Titles of the current term's units; for types 200 and 500 there is one per entry of
    * unitSizes[termIndex], for 300 and 400 they come from a string array.
    */
   String[] titles;

   private ListView listView;

   private ZongUnitAdapter adapter;

   /**
    * Book type from the intent: 200, 300, 400 and 500 each select a configuration in onCreate; any
    * other value leaves the tables and paths unset.
    */
   int bookType;

   /**
    * Bytes of the current term not yet on disk, set by DownloadAllClickListener and used as the
    * whole in the download-all percentage.
    */
   long remainingSize;

   private boolean isDarkTheme;

   /**
    * Row divider, a bitmap picked by theme in onCreate.
    */
   Drawable divider = null;

   /**
    * Zero-based term index from the intent; first index into unitSizes and termCounts and part of
    * every local file name and URL.
    */
   int termIndex;

   /**
    * Unit count per term, read from a resource array per book type; loops over the current term
    * stop at termCounts[termIndex].
    */
   public int[] termCounts;

   /**
    * Expected complete file size in bytes for book type 200, one row per term and one entry per
    * unit.
    */
   private int[][] speakSizes = { { 659885, 780571, 673155, 666990, 781407,
         840234 }, { 731670, 777750, 740447, 745985, 822785, 932603 },
         { 644943, 748806, 772839, 815679, 864267, 681723 }, { 723937, 729789,
               863954, 708055, 656437, 836264 }, { 716728, 810768, 1021002,
               1019852, 901256, 1006060 } };

   /**
    * Expected sizes for type 400; rows differ in length, the third holding eight units.
    */
   private int[][] storySizes = { { 8908172, 7681252, 10941961, 7304462,
         11444766, 8279352, 6816077, 16705409, 7866199, 6473141 }, {
         8808488, 8166503, 6475649, 10699336, 8326999, 6794761, 6503235,
         10012211, 9454862, 8283741 }, { 6686928, 9720057, 17465259, 6947107,
         9386526, 12819016, 13524322, 12637830, } };

   /**
    * Expected sizes for type 500; the fourth row holds five units.
    */
   private int[][] listenSizes = { { 1170735, 1439901, 1528926, 1460381,
         1345442, 1416077, 1356727, 1377207, 1608756, 1464143 }, { 1534778,
         1368848, 1559019, 1701543, 1582843, 1867891, 1291107, 1380551,
         1552750, 1559019 }, { 1570722, 1421929, 1582843, 1374699, 1344606,
         1403956, 1356727, 1505521, 1364668, 1362578 }, { 1594964, 1374699,
         1336247, 1725367, 1475532, }, { 2426703, 2391594, 2397027, 2973811,
         2302151, 2961690, 2688763, 2349380, 2224828, 2284178 } };

   /**
    * Expected sizes for type 300.
    */
   private int[][] examSizes = { { 1831563, 984671, 808710, 3223678, 3301419,
         1987773, 2827872, 1361361, 2238273, 1249797, }, { 2417124, 2947825,
         4049148, 763153, 3532968, 3239979, 3739440, 3717706, 4250604, 4292400,
         4454149, 795335, 1556021 }, { 609537, 720628, 1019409, 402919, 528725,
         616496, 4124428, 2770658, 2593024, 608972, 866854, 1685636, 1309470 } };

   /**
    * The size table chosen in onCreate; a unit file counts as complete once it reaches
    * unitSizes[term][unit] bytes.
    */
   int[][] unitSizes;

   /**
    * Running byte count of the current download, raised per chunk on the download thread and sent
    * as the payload of message 2. It is reset to 0 for a download-all and seeded with the size
    * already on disk before a single-unit download.
    */
   int downloadedBytes;

   /**
    * Units whose download failed, raised in unlockUnit and reset when a download-all is requested.
    */
   int failCount;

   /**
    * Points charged per newly downloaded unit; a download-all needs twice this amount available.
    */
   int pointsCost;

   /**
    * With no points available, the saved count under pointsKey must exceed this for the
    * download-all button to be shown.
    */
   int threshold;

   int retryCount;

   /**
    * Preferences key of the count of charged unit downloads for this book type, raised by one in
    * unlockUnit.
    */
   String pointsKey;

   /**
    * Server path up to "/term"; the term index follows it in a URL.
    */
   private String dirPath;

   /**
    * Local path prefix; a unit's file name is this plus term, "_" and unit, with one of two
    * endings.
    */
   String filePrefix;

   /**
    * Progress dialog created in onCreate and dismissed by refreshList.
    */
   DownloadDialog downloader;

   private Button downloadAllButton;

   /**
    * Receives message 2 with the running byte count from both download methods, and message 5 from
    * DownloadConfirmDialog when points fall short.
    */
   Handler handler = new ProgressHandler(ZongUnitActivity.this);

   // 下载中断后，提示用户继续下载
   static void showResumeDialog(ZongUnitActivity activity, int unit,
         boolean isDownloadAll) {
      // The percentage uses remainingSize as the whole for a download-all and the unit's expected
      // size otherwise; e.g. 330000 bytes of a 659885-byte unit are passed as
      // formatPercent(330000, 659885).
      CommonDialogHelper commonDialogHelper = new ResumeDownloadDialog(activity,
            activity, unit, isDownloadAll);

      String promptTxt;
      if (isDownloadAll) {
         promptTxt = "已下载（"
               + CommonUtils.formatPercent(activity.downloadedBytes, activity.remainingSize)
               + "），部分文件下载中断，点击下方按钮，可以继续下载。";
      } else {
         promptTxt = "已下载（"
               + CommonUtils.formatPercent(activity.downloadedBytes,
                     activity.unitSizes[activity.termIndex][unit])
               + "），部分文件下载中断，点击下方按钮，可以继续下载。";
      }
      commonDialogHelper.showCommonDialog(promptTxt, "继续下载", "取消", false,
            true);
   }

   /**
    * Appends to an existing partial file from its current length by asking the server for the byte
    * range starting there. Returns false on any error.
    */
   private boolean resumeDownload(String strUrl, String localFile) {
      HttpURLConnection httpUrlConnection = null;
      RandomAccessFile threadFile = null;
      InputStream input = null;
      URL url = null;
      // Reads may return fewer than 102400 bytes, so only bytesRead bytes are written each time.
      byte[] buffer = new byte[102400];
      int offset = 0;

      String url_download_resume = strUrl;

      Log.v("info", "download_resume_url:" + url_download_resume);

      try {
         // An absent file has length 0, so the request below becomes bytes=0- and asks for the
         // whole file.
         File file = new File(localFile);
         if (!file.exists()) {
            file.createNewFile();
         }

         threadFile = new RandomAccessFile(new File(localFile),
               "rw");
         // 找到当前下载进度，客户端还没写完，给服务器发送客户端的数据发送字节数
         long fileSize = threadFile.length();
         // 使文件指针指向文件末尾
         threadFile.seek(fileSize);

         url = new URL(url_download_resume);
         httpUrlConnection = (HttpURLConnection) url.openConnection();
         // Connect timeout 20 s, read timeout 40 s; a timeout throws, the method returns false and
         // the partial file stays for a later attempt.
         httpUrlConnection.setConnectTimeout(20000);
         httpUrlConnection.setReadTimeout(40000);
         // 用户代理，指请求源于的客户端类型，服务器据此统计
         httpUrlConnection.setRequestProperty("User-Agent", "NetFox");
         // 指定RANGE头域可以快速实现断点续传和多线程下载的功能
         httpUrlConnection.setRequestProperty("RANGE", "bytes=" + fileSize
               + "-");

         // 416: the range starts at the end of the file, so the part on disk is already whole
         if (httpUrlConnection.getResponseCode() == 416)
            return true;
         // 200: the server ignored the range and sends the whole file, which replaces the part
         if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            threadFile.setLength(0);
         // For an error status such as 404 this call throws, and the catch below turns that into
         // false.
         input = httpUrlConnection.getInputStream();

         // Only a reported length of 0 leaves nothing to fetch; an unknown length (-1) is read to
         // the end of the stream.
         if (httpUrlConnection.getContentLength() == 0)
            return true;

         int bytesRead = 0;
         // Writes go at the file pointer: the end of the part, or 0 after setLength(0), which
         // moves the pointer back. In a single-unit download the count continues from the seeded
         // on-disk size, and each chunk gets a new Message because a sent one belongs to the
         // queue.
         while ((bytesRead = input.read(buffer)) != -1) {
            threadFile.write(buffer, offset, bytesRead);
            downloadedBytes += bytesRead;

            Message msg = new Message();
            msg.obj = downloadedBytes;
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
         // Streams and connection are released on every exit, including the early returns for 416
         // and a zero length.
         CommonUtils.close(input, threadFile);
         if (httpUrlConnection != null) {
            httpUrlConnection.disconnect();
         }
      }
   }

   /**
    * An existing file is resumed unless redownload is set, in which case it is deleted and
    * fetched whole. Returns true only when the finished file is at least 10000 bytes.
    */
   private boolean downloadFile(String strUrl, String localFile,
         boolean redownload) {
      BufferedInputStream bufferedInputStream = null;
      BufferedOutputStream bufferedOutputStream = null;
      int offset = 0;
      // byte 数组，用于存放从url 中读取到的字节数组
      byte[] buffer = new byte[102400];

      Log.v("info", "url:" + strUrl);
      // An existing file is deleted for a redownload; otherwise resumeDownload takes over
      // entirely, so the size check below applies only to files fetched from the start.
      File file = new File(localFile);
      if (file.exists()) {
         if (redownload)
            file.delete();
         else {
            return resumeDownload(strUrl, localFile);
         }
      }

      // Stays false on any exception.
      boolean downloaded = false;
      try {
         URL url = new URL(strUrl);
         // Plain request without a range header, with the same timeouts as resumeDownload.
         URLConnection urlConnection = url.openConnection();
         urlConnection.setConnectTimeout(20000);
         urlConnection.setReadTimeout(40000);
         InputStream is = urlConnection.getInputStream();

         bufferedInputStream = new BufferedInputStream(is);
         bufferedOutputStream = new BufferedOutputStream(
               new FileOutputStream(file, false));

         // 将输入流的字节写入到文件中
         int bytesRead = 0;
         while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
            bufferedOutputStream.write(buffer, offset, bytesRead);
            downloadedBytes += bytesRead;

            Message msg = new Message();
            msg.obj = downloadedBytes;
            msg.what = 2;

            handler.sendMessage(msg);
         }
         // Flushed before measuring so the buffered tail is counted in file.length().
         bufferedOutputStream.flush();
         // A result under 10000 bytes counts as failed and is deleted, so the next attempt starts
         // from scratch instead of resuming it; e.g. a 2000-byte reply returns false.
         if (file.length() < 10000) {
            file.delete();
         } else {
            downloaded = true;
         }

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Each stream is closed only if it was opened, and close errors are ignored.
         if (bufferedInputStream != null) {
            try {
               bufferedInputStream.close();
            } catch (IOException e) {

            }
         }
         if (bufferedOutputStream != null) {
            try {
               bufferedOutputStream.close();
            } catch (IOException e) {

            }
         }
      }

      return downloaded;
   }

   /**
    * Size of the file for the given unit of the current term (the path without the .mp3 suffix
    * first, then the .mp3 path), or 0 when it is absent. A partial file counts at its current
    * length.
    */
   private int getDownloadedSize(int unit) {
      // Seeds downloadedBytes in showDownloadDialog and is summed by getDownloadedTotal.
      int size = 0;
      String filename = filePrefix
            + termIndex + "_" + unit + Constants.emptyString;
      File file = new File(filename);
      if (!file.exists()) {
         file = new File(filePrefix + termIndex + "_" + unit + Constants.mp3Extension);
      }
      if (file.exists()) {
         size += file.length();
      }
      return size;
   }

   public final void startDownload(final int unit, final int term,
         final boolean all, final boolean redownload) {
      // The work runs off the main thread; DownloadTask receives the activity and all four
      // arguments, and each call starts another thread.
      new Thread(new DownloadTask(ZongUnitActivity.this,
            unit, term, all, redownload)).start();
   }

/**
 * Single-unit entry point: needs network and 8 MB free, against 30 MB for a download-all, and
 * shows a RedownloadDialog that carries the unit and redownload flag.
 */
public final void showDownloadDialog(final int unit, boolean redownload) {
   if (!isNetworkConnected()) {
      showToast("网络连接失败");
      return;
   }
   if (!hasFreeSpaceMb(8)) {
      showToast("存储空间不足");
      return;
   }
   CommonDialogHelper commonDialogHelper = new RedownloadDialog(this,
         context, redownload, unit);

   // A redownload only asks for confirmation, since the existing file is deleted before fetching.
   if (redownload) {
      String promptTxt = "如果出现无法播放，或界面显示出错，可以重新下载文件。你确定要重新下载吗?";

      commonDialogHelper.showCommonDialog(promptTxt, "重新下载", "取消", false,
            true);
   } else {
      // Seeding with the size on disk lets the progress count continue from a partial file; e.g.
      // 300000 bytes of a 659885-byte unit give a prompt with formatPercent(300000, 659885) and a
      // resume button.
      downloadedBytes = getDownloadedSize(unit);
      String promptTxt;
      String buttonText;
      if (downloadedBytes == 0) {
         promptTxt = "本单元的文件总大小为：" + formatSize(unitSizes[termIndex][unit]);
         buttonText = "下载";
      } else {
         promptTxt = "你已下载过本单元的部分文件（"
               + CommonUtils.formatPercent(downloadedBytes, unitSizes[termIndex][unit])
               + "）,点击下方按钮，可继续下载";
         buttonText = "继续下载";
      }

      // Both prompts end with a note on whether the connection is wifi.
      if (isWifiConnected()) {
         promptTxt += "。当前为wifi网络。";
      } else {
         promptTxt += "。请留意手机流量。";
      }
      commonDialogHelper.showCommonDialog(promptTxt, buttonText, "取消", false,
            true);
   }

}

/**
 * Looks for the file in the same two forms as getDownloadedSize and counts it complete when its
 * length reaches the table size; e.g. 659885 bytes for type 200, term 0, unit 0 is complete and
 * 659884 is not.
 */
public final boolean isUnitDownloaded(int term, int unit) {
   File file;
   String filename = filePrefix
         + term + "_" + unit + Constants.emptyString;
   file = new File(filename);
   if (!file.exists()) {
      filename = filePrefix
            + term + "_" + unit + Constants.mp3Extension;
      file = new File(filename);
      if (!file.exists())
         return false;
   }

   int size = 0;// bytes
   size += file.length();

   if (size < unitSizes[term][unit])
      return false;
   else
      return true;
}

/**
 * Fetches one unit of the current term and, for a first download, charges for it. For type 200,
 * term 1, unit 3 the URL is serverUrl + speakPath + "/term1/unitspeak3" + the mp3 extension and
 * the local name is filePrefix + "1_3" + Constants.emptyString.
 */
public final void unlockUnit(int i, boolean redownload) {

   boolean downloadFlag = true;
   downloadFlag = downloadFile(Constants.serverUrl
         + dirPath + termIndex + subDir + i
         + Constants.mp3Extension, filePrefix
         + termIndex + "_" + i + Constants.emptyString, redownload);

   // A failure is counted, CommonUtils.toggleServerIp is called, and nothing is charged.
   if (!downloadFlag) {
      failCount++;
      CommonUtils.toggleServerIp(this);
      return;
   }

   // Only a first download is charged: the saved count under pointsKey rises by one, AppConnect is
   // asked to spend pointsCost, and the locally saved points drop by the same amount but not below
   // 0, e.g. 5 saved with a cost of 8 stores 0.
   if (!redownload) {
      int points = pointsCost;
      int num = prefs.getInt(pointsKey, 0);
      num += 1;
      prefs.edit().putInt(pointsKey, num).commit();

      // The listener callbacks of this class are empty, so the result of this call is not used
      // here.
      AppConnect.getInstance(this).spendPoints(points, this);

      int point;
      point = prefs.getInt("mypoints_pephelp", 0);
      point -= points;

      if (point < 0) {
         point = 0;
      }

      // HomeGroupActivity.pendingTab rises by one per charged unit and is written through
      // CommonUtils.writeSavedPage.
      HomeGroupActivity.pendingTab = HomeGroupActivity.pendingTab + 1;
      CommonUtils.writeSavedPage(HomeGroupActivity.pendingTab);

      prefs.edit().putInt("mypoints_pephelp", point).commit();
   }

}

// 由当前册的首个资源 id 加上单元序号得到对应的 raw 资源
public final int getRawResId(int unit) {
   int rawResId = -1;

   // Only the first unit's id of each term is listed; e.g. type 200, term 1, unit 4 yields
   // R.raw.unitspeak01_00 + 4.
   if (bookType == 200) {
      int[] resourceIds = { R.raw.unitspeak00_00, R.raw.unitspeak01_00,
            R.raw.unitspeak02_00, R.raw.unitspeak03_00, R.raw.unitspeak04_00 };
      // termIndex selects the term and the parameter selects the unit. This relies on the raw
      // ids of one term being consecutive. Returns -1 for bookType 500 and for unknown types.
      rawResId = resourceIds[termIndex] + unit;
   } else if (bookType == 400) {
      int[] resourceIds = { R.raw.unit_story00_00, R.raw.unit_story01_00,
            R.raw.unit_story02_00 };
      rawResId = resourceIds[termIndex] + unit;
   } else if (bookType == 300) {
      int[] resourceIds = { R.raw.examword00_00, R.raw.examword01_00,
            R.raw.examword02_00 };
      rawResId = resourceIds[termIndex] + unit;
   }

   return rawResId;
}

public final void refreshList() {
   // Closes the progress dialog, if any, and has the adapter redraw the rows.
   if (downloader != null)
      downloader.dismiss();

   adapter.notifyDataSetChanged();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_unit);

   // Without extras termIndex and bookType keep 0, no branch below matches and the tables and
   // paths stay null.
   Bundle bundle = getIntent().getExtras();
   String titleStr = null;
   if (bundle != null) {
      termIndex = bundle.getInt(Constants.termIndexExtra);
      titleStr = bundle.getString(Constants.termNameExtra);
      bookType = bundle.getInt(Constants.termTagExtra);

      setupTopBar(titleStr);
   }

   // Each branch sets the same group of fields for one book type; only 200 and 500 build their
   // titles in code.
   if (bookType == 200) {
      unitSizes = speakSizes;
      threshold = Constants.defaultBookStyle;
      pointsKey = Constants.downloadCountSpeakKey;
      pointsCost = Constants.maxHistoryItems;
      filePrefix = Constants.speakCacheDir;

      dirPath = Constants.speakPath + "/term";
      subDir = "/unitspeak";
      termCounts = getResources().getIntArray(R.array.termCountArray_speak);

      titles = new String[unitSizes[termIndex].length];

      // Units are numbered across terms: unitOffset counts the units of earlier terms. For term 2
      // this gives unitOffset = 6 + 6 = 12, so the titles end 13 to 18. Numbers below 10 get a
      // leading zero.
      int unitOffset = 0;
      for (int i = 0; i < termIndex; i++) {
         unitOffset += unitSizes[i].length;
      }
      for (int i = 0; i < titles.length; i++) {
         String unitStr;
         int unit = (i + 1 + unitOffset);

         if (unit > 9) {
            unitStr = unit + "";
         } else {
            unitStr = "0" + unit;
         }
         titles[i] = "小学初级口语" + unitStr;
      }
   } else if (bookType == 400) {
      unitSizes = storySizes;
      threshold = Constants.defaultStoryStyle;
      pointsKey = Constants.downloadCountStoryKey;
      pointsCost = Constants.maxHistoryItems;
      filePrefix = Constants.bookCacheDir;

      termCounts = getResources().getIntArray(R.array.termCountArray_story);
      dirPath = Constants.storyPath + "/term";
      subDir = "/unit";
      // The string array is found by adding termIndex to R.array.story0, which relies on the
      // arrays of later terms having consecutive ids.
      titles = context.getResources().getStringArray(R.array.story0 + termIndex);
   } else if (bookType == 500) {
      unitSizes = listenSizes;
      threshold = Constants.defaultListenStyle;
      pointsKey = Constants.downloadCountListenKey;
      pointsCost = Constants.maxFavoriteItems;
      filePrefix = Constants.njbCacheDir;

      termCounts = getResources().getIntArray(R.array.termCountArray_listen);
      dirPath = Constants.listenPath + "/term";
      subDir = "/unit";
      titles = new String[unitSizes[termIndex].length];

      // Same numbering as for type 200; e.g. term 3 has unitOffset 10 + 10 + 10 = 30, giving
      // titles 31 to 35 for its five units.
      int unitOffset = 0;
      for (int i = 0; i < termIndex; i++) {
         unitOffset += unitSizes[i].length;
      }

      for (int i = 0; i < titles.length; i++) {
         int unit = (i + 1 + unitOffset);
         String unitStr;
         if (unit > 9) {
            unitStr = unit + "";
         } else {
            unitStr = "0" + unit;
         }
         titles[i] = "小学英语听力练习" + unitStr;
      }
   } else if (bookType == 300) {
      unitSizes = examSizes;
      threshold = Constants.defaultExamStyle;
      pointsKey = Constants.downloadCountExamWordKey;
      pointsCost = Constants.maxHistoryItems;
      filePrefix = Constants.wysCacheDir;

      termCounts = getResources().getIntArray(R.array.termCountArray_examword);
      dirPath = Constants.examWordPath + "/term";
      subDir = "/unit";
      // Same id arithmetic as for type 400, starting at R.array.examword0.
      titles = context.getResources().getStringArray(R.array.examword0 + termIndex);
   }

   isDarkTheme = CommonUtils.isNightMode(ZongUnitActivity.this);
   View contentView = findViewById(R.id.content_layout);

   // Night mode chooses the dark divider bitmap, text colour and background; otherwise the light
   // ones are used.
   if (isDarkTheme) {
      Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.line_dark);
      divider = new BitmapDrawable(lineBitmap);

      textColor = getResources().getColor(R.color.dark_select_text_color);
      contentView.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
   } else {
      Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.bg_line);
      divider = new BitmapDrawable(lineBitmap);

      textColor = getResources().getColor(R.color.common_txt_color);
      contentView.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
   }

   downloadAllButton = (Button) findViewById(R.id.unit_download_all);

   listView = (ListView) findViewById(R.id.unit_listview);
   // Divider one pixel high.
   listView.setDivider(divider);
   listView.setDividerHeight(1);

   adapter = new ZongUnitAdapter(ZongUnitActivity.this);
   listView.setAdapter(adapter);

   listView.setOnItemClickListener(new ZongUnitClickListener(
         ZongUnitActivity.this));

   downloader = new DownloadDialog(ZongUnitActivity.this);

   adapter.notifyDataSetChanged();
}

/**
 * Both UpdatePointsListener callbacks, reached through the listener passed to spendPoints in
 * unlockUnit, are empty.
 */
@Override
public void getUpdatePoints(String currencyName, int pointTotal) {
}

@Override
public void getUpdatePointsFailed(String error) {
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
   // Recomputed on each resume so the button matches the files and points present when the screen
   // returns.
   super.onResume();
   updateDownloadAllButton();
}

/**
 * The button is hidden when no points are available and the saved download count is at most
 * threshold, and also when every unit of the term is complete; otherwise it is shown with a new
 * DownloadAllClickListener. E.g. points2 0, saved count 3 and threshold 5 hide it.
 */
public final void updateDownloadAllButton() {
   int points2 = getPoints2();
   if (points2 <= 0 && prefs.getInt(pointsKey, 0) <= threshold) {
      downloadAllButton.setVisibility(View.GONE);
      return;
   }
   boolean allDownloaded = true;
   // Stops at the first incomplete unit.
   for (int i = 0; i < termCounts[termIndex]; i++) {
      if (isUnitDownloaded(termIndex, i)) {

      } else {
         allDownloaded = false;
         break;
      }
   }
   if (allDownloaded) {
      downloadAllButton.setVisibility(View.GONE);
   } else {
      downloadAllButton.setVisibility(View.VISIBLE);
      downloadAllButton.setOnClickListener(new DownloadAllClickListener(
            ZongUnitActivity.this));
   }

}

/**
 * Sums the expected sizes of the term's first termCounts[termIndex] units; e.g. with six units,
 * type 200 term 0 totals 4402242 bytes.
 */
public final int getTotalSize() {
   int totalSize = 0;
   for (int i = 0; i < termCounts[termIndex]; i++) {
      totalSize += unitSizes[termIndex][i];
   }
   return totalSize;
}

/**
 * Sums what is on disk, partial files included, so getTotalSize minus this is what a download-all
 * still has to fetch.
 */
public final int getDownloadedTotal() {
   int count = 0;
   for (int i = 0; i < termCounts[termIndex]; i++) {
      count += getDownloadedSize(i);
   }
   return count;
}
      }

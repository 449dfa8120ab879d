/*
 * Plays a unit's audio beside its timed text on three pager tabs (a word list and two unit texts),
 * and lets the user save words and change playback settings. onCreate reads the term, unit and
 * unit name from the intent extras, builds the tabs, pager and player, then calls loadUnit.
 * loadUnit picks the audio file for the current tab and starts a background load task.
 * loadBookItems picks parseWordBook for tab 0 and parseUnitBook otherwise; both read the raw
 * resource chosen by getRawResId and split its alternating lines into time stamps and text.
 * currentTab, termIndex and unitIndex drive both the audio path and the resource id, and the
 * play/pause button's tag records whether audio is playing.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.model.BookInfo;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.second.AudioPlayer;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Handles clicks for the three tabs, the play/pause, settings, previous, next and new-words
 * controls through a single onClick switch on view id.
 */
public class YiqiWysPlayerBooksActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView wordTab, unit1Tab, unit2Tab;
	private ImageView wordTabLine, unit1TabLine, unit2TabLine;
	private ViewPager pager;
	private YiqiWysPlayerPagerAdapter pagerAdapter;
	YiqiWysPlayerPageChangeListener pageListener;
	ListView listView;
	/** tab标识,从0开始 */
	int currentTab;
	int progress;
	AudioPlayer audioPlayer;
	/** 进度条 */
	MyPlaySeekbar seekBar;
	ArrayList<View> pageViews;

	/**
	 * saveRecord reads contents, tags and translations at the same position, so entry i in each
	 * list must describe the same line.
	 */
	ArrayList<String> contents, translations;
	/**
	 * Filled only when empty at the start of parseWordBook, so tags from an earlier parse are kept
	 * on later parses.
	 */
	ArrayList<String> tags;
	/**
	 * Playback time of each parsed line in milliseconds, cleared at the start of each parse.
	 */
	ArrayList<Integer> timeStamps;
	WordDatabase recordDb;
	private PhoneStateListener phoneStateListener;
	YiqiWysPlayerBooksAdapter listAdapter;

	private ImageButton playPauseButton, settingsButton;
	private TextView newWordsButton;

	/**
	 * The play/pause button's tag is set to one of these two strings; onClick compares against
	 * them to decide whether a tap resumes or pauses.
	 */
	public String playTag = "play", pauseTag = "pause";
	boolean playOnLoad, pausedBeforeSet;
	long lastSeekTime;

	/**
	 * Indexed by currentTab to build the cached audio file name, so its length must match the
	 * three tabs.
	 */
	private String[] tabPrefixes = new String[] {"a", "b", "c"};
	private int termIndex, unitIndex;
	private String unitName;

	private boolean isDarkTheme;
	/** 内容文字颜色 */
	int normalTextColor;
	/** 选中状态文字颜色 */
	int selectedTextColor;
	private int tabTextColor, tabSelectedTextColor, tabBgColor;
	Drawable lineDrawable = null;
	Typeface typeface;
	int textSize;
	TextView[] tabViews = new TextView[3];
	private ImageView[] tabLines = new ImageView[3];
	private String currentPath;

	/**
	 * loadUnit loads the first file with loadFile and applies the looping preference, and uses
	 * switchFile on every later call.
	 */
	private boolean firstLoad = true;
	/**
	 * Passed to the AudioPlayer built in onCreate.
	 */
	Handler handler = new YiqiWysPlayerBooksHandler(this);

	private int getRawResId() {
		// Each array holds twelve entries, one per termIndex, and currentTab picks which array is
		// used.
		final int[] a00Ids = new int[] {
				R.raw.yiqi_wys_unitbook_a00_00,
				R.raw.yiqi_wys_unitbook_a01_00,
				R.raw.yiqi_wys_unitbook_a02_00,
				R.raw.yiqi_wys_unitbook_a03_00,
				R.raw.yiqi_wys_unitbook_a04_00,
				R.raw.yiqi_wys_unitbook_a05_00,
				R.raw.yiqi_wys_unitbook_a06_00,
				R.raw.yiqi_wys_unitbook_a07_00,
				R.raw.yiqi_wys_unitbook_a08_00,
				R.raw.yiqi_wys_unitbook_a09_00,
				R.raw.yiqi_wys_unitbook_a10_00,
				R.raw.yiqi_wys_unitbook_a11_00,
		};
		final int[] b00Ids = new int[] {
				R.raw.yiqi_wys_unitbook_b00_00,
				R.raw.yiqi_wys_unitbook_b01_00,
				R.raw.yiqi_wys_unitbook_b02_00,
				R.raw.yiqi_wys_unitbook_b03_00,
				R.raw.yiqi_wys_unitbook_b04_00,
				R.raw.yiqi_wys_unitbook_b05_00,
				R.raw.yiqi_wys_unitbook_b06_00,
				R.raw.yiqi_wys_unitbook_b07_00,
				R.raw.yiqi_wys_unitbook_b08_00,
				R.raw.yiqi_wys_unitbook_b09_00,
				R.raw.yiqi_wys_unitbook_b10_00,
				R.raw.yiqi_wys_unitbook_b11_00,
		};
		final int[] c00Ids = new int[] {
				R.raw.yiqi_wys_unitbook_c00_00,
				R.raw.yiqi_wys_unitbook_c01_00,
				R.raw.yiqi_wys_unitbook_c02_00,
				R.raw.yiqi_wys_unitbook_c03_00,
				R.raw.yiqi_wys_unitbook_c04_00,
				R.raw.yiqi_wys_unitbook_c05_00,
				R.raw.yiqi_wys_unitbook_c06_00,
				R.raw.yiqi_wys_unitbook_c07_00,
				R.raw.yiqi_wys_unitbook_c08_00,
				R.raw.yiqi_wys_unitbook_c09_00,
				R.raw.yiqi_wys_unitbook_c10_00,
				R.raw.yiqi_wys_unitbook_c11_00,
		};
		int resId = -1;
		switch(currentTab){
		case 0:
			// Adds unitIndex to the id of the _00 entry, so each unit's resource must have the
			// id exactly unitIndex above it; termIndex must be 0 to 11. A tab outside 0 to 2 returns
			// -1.
			resId = a00Ids[termIndex] + unitIndex;
			break;
		case 1:
			resId = b00Ids[termIndex] + unitIndex;
			break;
		case 2:
			resId = c00Ids[termIndex] + unitIndex;
			break;
		}
		return resId;
	}

	/**
	 * Reads "mm:ss.cc": the digits after the dot count as hundredths of a second, then 400 ms is
	 * subtracted. For example "01:23.45" gives 60000 + 23000 + 450 - 400 = 83050, and "00:00.00"
	 * gives -400. Input without ":" or "." makes substring throw.
	 */
	private static int parseTime(String time) {
		int compensation = 200 * 2;
		int mark = time.indexOf(":");
		int dot = time.indexOf(".");
		int minutes = Integer.valueOf(time.substring(0, mark));
		int seconds = Integer.valueOf(time.substring(mark + 1, dot));
		int milliSeconds = Integer
				.valueOf(time.substring(dot + 1));
		return minutes * 60 * 1000 + seconds * 1000 + milliSeconds * 10
				- compensation;
	}

	/**
	 * Lowers every char by one code unit and rebuilds the string, so each line must pass through
	 * this before its brackets and time stamps can be found.
	 */
	private static String shiftBackChars(String raw) {
		StringBuffer shifted = new StringBuffer();
		char[] charArray = raw.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			char shift = (char) (charArray[i] - 1);
			shifted.append(shift + "");
		}
		return shifted.toString();
	}

	/**
	 * The preference defaults to true, so the tip shows on the first tab click only; commit writes
	 * the false flag right away.
	 */
	private void showControlTipOnce() {
		if (prefs.getBoolean(Constants.controlChangeClickKey, true)) {
			showAlert(getResources().getString(
					R.string.control_change_tip_click));
			prefs.edit()
					.putBoolean(Constants.controlChangeClickKey, false)
					.commit();
		}
	}

	/**
	 * Setting the pause tag means the next tap on the button pauses playback.
	 */
	private void showPauseButton() {
		playPauseButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this)) {
			playPauseButton
					.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playPauseButton
					.setImageResource(R.drawable.ic_pause_normal);
		}
	}

	/** 解析单词log文件 */
	private ArrayList parseWordBook() {
		int index = 0;
		ArrayList tempList = new ArrayList();
		if (timeStamps != null) {
			timeStamps.clear();
		}
		InputStream inputStream = getResources().openRawResource(getRawResId());
		String line = null;
		if (inputStream != null) {
			InputStreamReader streamReader = null;
			try {
				streamReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader bufReader = new BufferedReader(streamReader);
			// Read once before the loop, so tags are appended only when the list was empty on
			// entry.
			boolean hasTags = tags.size() > 0;
			try {
				while ((line = bufReader.readLine()) != null) {
					line = shiftBackChars(line);
					/** 偶数行解析中英文 */
					if (index % 2 == 0) {
						// A line with one bracket pair yields its text after "]" and an empty tag.
						// A line with two pairs, such as "[00:01.20]abc[n.]", yields time 800,
						// entry "abc" and tag "[n.]" with its brackets kept.
						int firstLeftIndex = line.indexOf("[");
						int firstRightIndex = line.indexOf("]");
						int lastLeftIndex = line.lastIndexOf("[");
						int lastRightIndex = line.lastIndexOf("]");
						/** 单个中文 */
						if (lastLeftIndex == firstLeftIndex) {
							String timeStamp = line.substring(
									firstLeftIndex + 1, firstRightIndex);
							String chinese = line.substring(firstRightIndex + 1);
							/** 时间以ms为单位 */
							timeStamps.add(parseTime(timeStamp));
							tempList.add(chinese);
							if (!hasTags) {
								tags.add("");
							}
						} else {
							/** 多个中文 */
							String timeStamp = line.substring(firstLeftIndex + 1,
									firstRightIndex);
							String chineseFirst = line.substring(
									firstRightIndex + 1, lastLeftIndex);
							timeStamps.add(parseTime(timeStamp));
							tempList.add(chineseFirst);
							if (!hasTags) {
								String tagSecond = line.substring(lastLeftIndex,
										lastRightIndex + 1);
								tags.add(tagSecond);
							}
						}
					} else {
						/** 奇数行解析英文 */
						translations.add(line);
					}
					index++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the encoding lookup failed, streamReader is still null here and the close call
			// throws.
			try {
				bufReader.close();
				streamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempList;
	}

	/** 解析单元课文log文件 */
	private ArrayList parseUnitBook(){
		// Each pair of lines becomes one entry "text____translation", with the time stamp taken
		// from the even line. A trailing even line with no odd line after it adds a time stamp but
		// no entry.
		int index = 0;
		/** 合并为一个句子 */
		StringBuffer contentBuffer = null;
		ArrayList resultList = new ArrayList();
		if (timeStamps != null) {
			timeStamps.clear();
		}
		InputStream inputStream = getResources().openRawResource(getRawResId());
		String line = null;
		if (inputStream != null) {
			InputStreamReader streamReader = null;
			try {
				streamReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader bufReader = new BufferedReader(streamReader);
			try {
				contentBuffer = new StringBuffer();
				while ((line = bufReader.readLine()) != null) {
					line = shiftBackChars(line);
					/** 偶数行解析时间 */
					if(index % 2 == 0){
						int firstLeftIndex = line.indexOf("[");
						int firstRightIndex = line.indexOf("]");
						// A line without brackets gets time "00:00.00" (-400 ms), and the whole
						// line is used as its text.
						if(firstLeftIndex == -1 || firstRightIndex == -1){
							timeStamps.add(parseTime("00:00.00"));
							contentBuffer.append(line);
						}else{
							String timeStamp = line.substring(firstLeftIndex + 1,
									firstRightIndex);
							String chinese = line.substring(firstRightIndex + 1);
							timeStamps.add(parseTime(timeStamp));
							contentBuffer.append(chinese);
						}
					}else{
						/** 奇数行解析英文 */
						contentBuffer.append("____").append(line);
						// The buffer is restarted after each odd line, so text from one pair never
						// runs into the next.
						resultList.add(contentBuffer.toString());
						contentBuffer = new StringBuffer();
					}
					index++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufReader.close();
				streamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}

	/** 切换视图TAB , autoPlay 是否自动播放*/
	public final void switchTab(int index, boolean autoPlay) {
		// Selecting the tab that is already current does nothing, so autoPlay is ignored in that
		// case.
		if (currentTab != index) {
			// highlightTab takes the new index directly, so it does not depend on currentTab being
			// updated first.
			highlightTab(index);
			currentTab = index;
			// The autoPlay flag is stored on the listener before the pager is moved.
			pageListener.setKeepPlaying(autoPlay);
			pager.setCurrentItem(currentTab);
		}
	}

	/**
	 * 加载或切换单元文件 autoPlay 是否自动播放
	 */
	public final void loadUnit(boolean autoPlay) {
		// Path is cache dir + tab prefix + term + "_" + unit + suffix. For example, tab 1, term
		// 3, unit 2 gives "b3_2" between dir and suffix. Only the primary file's existence is
		// checked; the fallback path is used unchecked.
		currentPath = new StringBuilder().append(Constants.hjbCacheDir).append(tabPrefixes[currentTab]).append(termIndex)
				.append("_").append(unitIndex).append(Constants.emptyString).toString();
		// File.exists is checked only for the first path built.
		File test = new File(currentPath);
		if(!test.exists()){
			currentPath = new StringBuilder().append(Constants.hjbCacheDir).append(tabPrefixes[currentTab]).append(termIndex)
					.append("_").append(unitIndex).append(Constants.mp3Extension).toString();
		}
		// Looping is applied from the play-style preference (1 means loop) only on the first load;
		// later loads with switchFile leave it as it was.
		progress = 0;
		if (firstLoad) {
			audioPlayer.loadFile(currentPath);
			if(prefs.getInt(Constants.playStyleBookKey, 0) == 1){
				audioPlayer.setLooping(true);
			}else{
				audioPlayer.setLooping(false);
			}
		} else {
			audioPlayer.switchFile(currentPath);
		}
		firstLoad = false;
		/** 载入时间轴及内容的子线程 */
		new Thread(new YiqiWysPlayerBooksLoadTask(this, autoPlay)).start();
	}

	/** 跳转到指定位置播放 */
	public final void playAt(final int time) {
		// Updates the button to its pause state and then seeks; the player is not asked to play
		// here.
		showPauseButton();
		audioPlayer.seekTo(time);
	}

	/** 切换到下一个TAB */
	public final void nextTab(boolean autoPlay) {
		// Stops at the last tab, index 2; on that tab the call does nothing. Unlike switchTab it
		// advances currentTab before highlighting.
		if (currentTab < tabViews.length - 1) {
			currentTab ++;
			highlightTab(currentTab);
			pageListener.setKeepPlaying(autoPlay);
			pager.setCurrentItem(currentTab);
		}
	}

	/** 停止播放 */
	public final void pausePlayback() {
		// The button shows play first, so its tag agrees with the paused player for the next
		// onClick.
		showPlayButton();
		audioPlayer.pause();
	}

	/** 开始播放 */
	public final void resumePlayback() {
		showPauseButton();
		audioPlayer.play();
	}

	public final void showPlayButton() {
		playPauseButton.setTag(playTag);
		if (CommonUtils.isNightMode(this)) {
			playPauseButton
					.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playPauseButton
					.setImageResource(R.drawable.ic_play_normal);
		}
	}

	/** 加载字体大小设置 */
	public final void loadFontSettings() {
		// Index 0 and 1 load bundled fonts from assets, and any other value leaves typeface null.
		// The size defaults to 17, matching the default used in the settings dialog.
		int fontIndex = prefs.getInt(Constants.textFontKey, 0);
		if (fontIndex == 0) {
			typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		} else if (fontIndex == 1) {
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		} else {
			typeface = null;
		}
		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	/** 加载单元文件 */
	public final ArrayList loadBookItems() {
		// currentTab must already be set, since getRawResId also reads it to choose the resource.
		ArrayList objects = null;
		if(currentTab == 0){
			objects = parseWordBook();
		}else{
			objects = parseUnitBook();
		}
		return objects;
	}

	/** 高亮显示tab index为TAB标识，以0为开始 */
	public final void highlightTab(final int index) {
		// Resets all three tabs to transparent background, normal color and hidden underline, then
		// marks only index; index must be 0 to 2.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tabViews[i].setTextColor(tabTextColor);
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		tabViews[index].setBackgroundColor(tabBgColor);
		tabViews[index].setTextColor(tabSelectedTextColor);
		tabLines[index].setVisibility(View.VISIBLE);
	}

	/** 绑定列表点击事件 */
	public final void bindListView(ListView listView) {
		// The long-click listener is set only on the word tab and cleared on the others, so a list
		// view that was bound earlier does not keep it.
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new YiqiWysPlayerBooksItemClickListener(this));
		if(currentTab == 0){
			listView.setOnItemLongClickListener(new YiqiWysPlayerBooksItemLongClickListener(this));
		}else{
			listView.setOnItemLongClickListener(null);
		}
	}

	/** 收集单词 */
	public final long saveRecord(int position) {
		// position must be valid in contents, tags and translations. Any failure in the save returns
		// -1.
		long retValue = -1;
		// Maps the word to the record: name from contents, author from tags, cover from
		// translations, and type from unitIndex.
		BookInfo record = new BookInfo();
		// Stored as termIndex + 10, the same offset passed as termIndexExtra when opening the
		// new-words page.
		record.setPageCount(termIndex + 10);
		record.setType(unitIndex);
		record.setName(contents.get(position));
		record.setAuthor(tags.get(position));
		record.setCover(translations.get(position));
		record.setPath("2014");
		try {
			retValue = recordDb.saveWord(record);
		} catch (Exception e) {
			retValue = -1;
		}
		return retValue;
	}

	/**
	 * The three tab clicks never autoplay and may show the one-time control tip. The settings
	 * click records whether audio was playing, pauses, and opens a dialog whose radio buttons are
	 * preselected from the stored preferences.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_books_topmenu_tv01:
			switchTab(0, false);
			showControlTipOnce();
			break;
		case R.id.play_books_topmenu_tv02:
			switchTab(1, false);
			showControlTipOnce();
			break;
		case R.id.play_books_topmenu_tv03:
			switchTab(2, false);
			showControlTipOnce();
			break;
		case R.id.play_playorpause:
			String tag = playPauseButton.getTag().toString();
			if (tag.equals(playTag)) {
				resumePlayback();
			} else {
				pausePlayback();
			}
			break;
		case R.id.play_set:
			String tagString = playPauseButton.getTag().toString();
			// A pause tag means audio was playing when settings opened, and the dialog listeners
			// receive this activity, where pausedBeforeSet is kept.
			if (tagString.equals(pauseTag)) {
				pausedBeforeSet = true;
			} else {
				pausedBeforeSet = false;
			}
			pausePlayback();
			View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_playset_book, null);
			final Dialog dialog = new Dialog(context, R.style.commondialog);
			Button okButton = (Button) dialogView
					.findViewById(R.id.playdialog_ok);
			Button cancelButton = (Button) dialogView
					.findViewById(R.id.playdialog_cancel);
			View contentView = dialogView
					.findViewById(R.id.dialog_content_layout);
			if (CommonUtils.isNightMode(this)) {
				contentView
						.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				contentView
						.setBackgroundResource(R.drawable.playsetdialog_shape);
			}
			int fontIndex = prefs.getInt(Constants.textFontKey, 0);
			RadioButton fontButton;
			if (fontIndex == 0) {
				fontButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font01);
			} else if (fontIndex == 1) {
				fontButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font02);
			} else {
				fontButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font03);
			}
			fontButton.setChecked(true);
			int fontsize = prefs.getInt(Constants.textSizeKey, 17);
			RadioButton sizeButton;
			// Sizes 15, 17 and 19 select the first three size buttons, and any other stored size
			// selects the fourth.
			if (fontsize == 15) {
				sizeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size01);
			} else if (fontsize == 17) {
				sizeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size02);
			} else if (fontsize == 19) {
				sizeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size03);
			} else {
				sizeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size04);
			}
			sizeButton.setChecked(true);
			int playStyle = prefs.getInt(Constants.playStyleBookKey, 0);
			RadioButton playStyleButton;
			if (playStyle == 0) {
				playStyleButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle01);
			} else if (playStyle == 1) {
				playStyleButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle02);
			} else {
				playStyleButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle03);
			}
			playStyleButton.setChecked(true);
			int playTime = prefs.getInt("play_time", -1);
			RadioButton playTimeButton;
			// -1 (the default), 20 and 40 select the first three time buttons, and any other value
			// selects the fourth.
			if (playTime == -1) {
				playTimeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time01);
			} else if (playTime == 20) {
				playTimeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time02);
			} else if (playTime == 40) {
				playTimeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time03);
			} else {
				playTimeButton = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time04);
			}
			playTimeButton.setChecked(true);
			okButton.setOnClickListener(new YiqiWysPlayDialogConfirmListener(this, dialogView,
					dialog));
			cancelButton.setOnClickListener(new YiqiWysPlayDialogCancelListener(this,
					dialog));
			dialog.setContentView(dialogView);
			dialog.show();
			break;
		case R.id.play_to_pre:
			// Mirrors nextTab in reverse: it does nothing on tab 0 and never autoplays.
			if(currentTab != 0){
				currentTab --;
				highlightTab(currentTab);
				pageListener.setKeepPlaying(false);
				pager.setCurrentItem(currentTab);
			}
			break;
		case R.id.play_to_next:
			nextTab(false);
			break;
		case R.id.topbar_right_tv:
			// Playback pauses before the new-words page opens, with the offset term index, the
			// unit and the unit name as extras.
			pausePlayback();
			Bundle extras = new Bundle();
			extras.putInt(Constants.termIndexExtra, termIndex + 10);
			extras.putInt(Constants.unitIndexExtra, unitIndex);
			extras.putString(Constants.unitNameExtra, unitName);
			startPage(extras, NewWordsActivity.class);
			break;
		}
	}

	/**
	 * The steps run in order: the tab arrays are filled and theme colors set before
	 * highlightTab(0) reads them, the player is built before loadUnit, and loadUnit runs last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books_three);
		Log.v("info", "play activity create");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/** 监听来电 */
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new YiqiWysPlayerPhoneStateListener(this);
		// Registers for call-state changes; onDestroy unregisters the same listener.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		/** 加载收集单词数据库 **/
		recordDb = new WordDatabase();
		recordDb.openDatabase(this);
		/** 接收bundle bundle一律使用Constants中的key存取*/
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, since getExtras is used without a null check.
		termIndex = bundle.getInt(Constants.termIndexExtra);
		unitIndex = bundle.getInt(Constants.unitIndexExtra);
		unitName = bundle.getString(Constants.unitNameExtra);

		/** 时间轴集合 **/
		timeStamps = new ArrayList();
		/** 中文文本集合 **/
		contents = new ArrayList();

		/** 英文文本集合  **/
		translations = new ArrayList();
		/** 词性集合 **/
		tags = new ArrayList();
		/** 初始化页面标签界面元素 **/
		wordTab = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		unit1Tab = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		unit2Tab = (TextView) findViewById(R.id.play_books_topmenu_tv03);

		wordTabLine = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		unit1TabLine = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		unit2TabLine = (ImageView) findViewById(R.id.play_books_topmenu_line03);

		tabLines[0] = wordTabLine;
		tabLines[1] = unit1TabLine;
		tabLines[2] = unit2TabLine;

		tabViews[0] = wordTab;
		tabViews[1] = unit1Tab;
		tabViews[2] = unit2Tab;

		String[] texts = {"word", "unit1", "unit2"};
		for (int i = 0; i < texts.length; i++) {
			tabViews[i].setText(texts[i]);
			tabViews[i].setOnClickListener(this);
		}
		/** 默认显示何表 **/
		currentTab = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		/** 列表适配器 **/
		listAdapter = new YiqiWysPlayerBooksAdapter(this);
		playPauseButton = (ImageButton) findViewById(R.id.play_playorpause);
		settingsButton = (ImageButton) findViewById(R.id.play_set);
		newWordsButton = (TextView) findViewById(R.id.topbar_right_tv);
		newWordsButton.setVisibility(View.VISIBLE);
		newWordsButton.setText(Html.fromHtml("<u>" + "生 词" + "</u>"));
		isDarkTheme = CommonUtils.isNightMode(this);
		View top = findViewById(R.id.play_layout);
		View topTabBar = findViewById(R.id.play_books_topmenu_layout);
		View bottomBar = findViewById(R.id.play_bottombar_layout);
		// Night mode decides the line drawable, text colors, bar backgrounds and tab colors used
		// later by highlightTab and the list.
		if (isDarkTheme) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					YiqiWysPlayerBooksActivity.this.getResources(), R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(bitmap);

			normalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			selectedTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			top.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
			topTabBar.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));
			bottomBar.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));

			tabTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			tabSelectedTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			tabBgColor = getResources().getColor(R.color.dark_bg_color);

			settingsButton
					.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(
					YiqiWysPlayerBooksActivity.this.getResources(), R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(bitmap);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectedTextColor = getResources().getColor(R.color.textgreen);
			top.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));
			topTabBar.setBackgroundColor(getResources().getColor(
					R.color.white));
			bottomBar.setBackgroundColor(getResources().getColor(
					R.color.bottom_play_color));

			tabTextColor = getResources().getColor(R.color.common_txt_color);
			tabSelectedTextColor = getResources().getColor(R.color.black);
			tabBgColor = getResources().getColor(R.color.commonbg_color);

			settingsButton
					.setImageResource(R.drawable.ic_set_normal);
		}
		audioPlayer = new AudioPlayer(this, handler);
		firstLoad = true;
		/** 高亮显示第一个tab **/
		highlightTab(0);

		LayoutInflater inflater = getLayoutInflater();
		View wordView = inflater.inflate(R.layout.viewpager_lv, null);
		View unit1View = inflater.inflate(R.layout.viewpager_lv, null);
		View unit2View = inflater.inflate(R.layout.viewpager_lv, null);

		// Each tab gets its own inflated list page, in tab order 0 to 2, before the pager adapter
		// is created.
		pageViews = new ArrayList();
		pageViews.add(wordView);
		pageViews.add(unit1View);
		pageViews.add(unit2View);

		pagerAdapter = new YiqiWysPlayerPagerAdapter(this);
		pageListener = new YiqiWysPlayerPageChangeListener(this);
		// Starts with keepPlaying false, so the first page selection does not start playback.
		pageListener.setKeepPlaying(false);

		pager = (ViewPager) findViewById(R.id.play_viewpager);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(pageListener);

		showPlayButton();

		setupTopBar(unitName);
		playPauseButton.setOnClickListener(YiqiWysPlayerBooksActivity.this);
		settingsButton.setOnClickListener(YiqiWysPlayerBooksActivity.this);

		newWordsButton.setOnClickListener(YiqiWysPlayerBooksActivity.this);
		loadFontSettings();

		// The list view is taken from the word page, matching currentTab 0.
		listView = (ListView) pageViews.get(0).findViewById(
				R.id.play_listview_item);
		loadUnit(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops listening for call state and releases the player before the base class tears the
	 * activity down.
	 */
	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		super.onDestroy();
	}

	public static void doNothing() {

	}
}

/*
 * Plays one textbook unit's audio across four tabs, each a ViewPager page holding a ListView of
 * timed lines. onCreate reads the term and unit indices from the intent extras, builds the tabs
 * and pages, colors them for night or day mode, and ends with loadUnit, which picks the cached
 * audio file for the current tab and starts a PlayerListLoader thread. getCurrentLines reads the
 * matching raw resource and fills timeStamps; on tab 0 it can also fill phonetics and
 * translations. Tab changes set the highlight, then the page listener's auto-play flag, then the
 * pager item, in that order. The play button's tag records whether playback is running, and
 * onClick reads it back to choose start or pause.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.app.Service;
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
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerel.pephelp.BaseActivity;
import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.MyPlaySeekbar;
import com.dormerel.pephelp.common.WordDatabase;
import com.dormerel.pephelp.model.BookInfo;
import com.dormerel.pephelp.second.AudioPlayer;
import com.dormerel.pephelp.second.NewWordsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlayerBooksActivity extends BaseActivity implements OnClickListener {

	private TextView tabFirst, tabSecond, tabThird, tabFourth;
	private ImageView tabLine1, tabLine2, tabLine3, tabLine4;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	/**
	 * The four inflated list pages in tab order; onCreate takes the tab 0 ListView from index 0.
	 */
	ArrayList pageViews;
	private PlayerPageChangeListener pageListener;
	/**
	 * Tag values for playPauseButton: playTag means the play icon shows and the next press starts
	 * playback, pauseTag means playback is running; onClick compares the tag against these.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";
	/**
	 * Tab colors chosen by theme in onCreate and read by highlightTab, so they must be set before
	 * any highlight.
	 */
	private int tabNormalTextColor;
	private int tabSelectTextColor;
	private int tabSelectBgColor;
	private ImageButton playPauseButton, settingsButton;
	private TextView newWordsButton;
	// theme color
	int normalTextColor;
	int selectTextColor;

	AudioPlayer player;
	private boolean isDarkTheme;
	private String bookTitle;
	/**
	 * Start time in milliseconds of each line read, index-aligned with the list the read methods
	 * return; both read methods clear it first.
	 */
	ArrayList<Integer> timeStamps;
	WordDatabase wordDatabase;
	private PhoneStateListener phoneStateListener;
	/**
	 * Both come from the intent extras and select the raw resource in getAudioResId and the cache
	 * file name in loadUnit.
	 */
	private int termIndex, unitIndex;
	/**
	 * One letter per tab for the cache file stem, indexed by currentTab, so currentTab must be
	 * 0..3 when loadUnit runs.
	 */
	private String[] partLetters = { "a", "b", "c", "d" };

	private TextView[] tabViews = new TextView[4];
	private ImageView[] tabIndicators = new ImageView[4];
	/**
	 * Index of the shown tab, 0..3; it picks the letter, the raw resource array and which read
	 * method getCurrentLines uses.
	 */
	int currentTab;
	private String currentFilePath;
	Drawable lineDrawable = null;
	boolean wasPlaying, autoPlay;
	ArrayList titles;
	MyPlaySeekbar seekBar;

	/**
	 * Reset to 0 by loadUnit for each file.
	 */
	int sentenceIndex;
	long savedTime;

	// sentence font
	Typeface typeface;
	int textSize;
	ListView listView;

	// adapter
	PlayerListAdapter listAdapter;
	/**
	 * Filled only by tab 0 reads, one entry per line; lines without extras get empty strings so
	 * the indexes stay aligned with the lines.
	 */
	ArrayList phonetics, translations;

	/**
	 * True until the first loadUnit, which loads the file and applies the looping preference;
	 * later calls switch the file instead.
	 */
	private boolean firstLoad = true;

	/**
	 * Passed to AudioPlayer in onCreate.
	 */
	Handler handler = new PlayerBooksHandler(this);

	/**
	 * Turns "mm:ss.cc" into milliseconds, then subtracts 400. For "01:02.50": 60000 + 2000 + 500 -
	 * 400 = 62100. "00:00.00" gives -400; a string lacking ":" or "." throws.
	 */
	private static int parseTimeMillis(String line) {
		int firstSplitter = line.indexOf(":");
		int secondSplitter = line.indexOf(".");
		int minutes = Integer.valueOf(line.substring(0, firstSplitter));
		int seconds = Integer.valueOf(line.substring(firstSplitter + 1,
				secondSplitter));
		int centiseconds = Integer.valueOf(line.substring(secondSplitter + 1));
		return (minutes * 60 * 1000) + (seconds * 1000) + (centiseconds * 10)
				- 400;
	}

	/**
	 * Lowers every char code by one; both read methods run this on each raw line before looking
	 * for brackets, so the bracket search works on the shifted text.
	 */
	private static String decodeLine(String line) {
		StringBuffer stringBuffer = new StringBuffer();
		char[] chars = line.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			char data = (char) (chars[j] - 1);
			stringBuffer.append(new StringBuilder(String.valueOf(data))
					.toString());
		}
		return stringBuffer.toString();
	}

	public static void doNothing() {
	}

	/**
	 * The unit's id is the term's "_00" raw id plus unitIndex, so the raw ids of one term's units
	 * must run consecutively. For example, unit 3 reads the "_00" id + 3.
	 * termIndex must be 0..7, and a currentTab outside 0..3 yields -1.
	 */
	private int getAudioResId() {
		// The arrays are rebuilt on each call; index i holds term i's "_00" id for that tab's
		// resources.
		int[] raws = new int[] { R.raw.unitbooka00_00, R.raw.unitbooka01_00,
				R.raw.unitbooka02_00, R.raw.unitbooka03_00,
				R.raw.unitbooka04_00, R.raw.unitbooka05_00,
				R.raw.unitbooka06_00, R.raw.unitbooka07_00 };
		int[] rawb = new int[] { R.raw.unitbookb00_00, R.raw.unitbookb01_00,
				R.raw.unitbookb02_00, R.raw.unitbookb03_00,
				R.raw.unitbookb04_00, R.raw.unitbookb05_00,
				R.raw.unitbookb06_00, R.raw.unitbookb07_00 };
		int[] rawc = new int[] { R.raw.unitbookc00_00, R.raw.unitbookc01_00,
				R.raw.unitbookc02_00, R.raw.unitbookc03_00,
				R.raw.unitbookc04_00, R.raw.unitbookc05_00,
				R.raw.unitbookc06_00, R.raw.unitbookc07_00 };
		int[] rawd = new int[] { R.raw.unitbookd00_00, R.raw.unitbookd01_00,
				R.raw.unitbookd02_00, R.raw.unitbookd03_00,
				R.raw.unitbookd04_00, R.raw.unitbookd05_00,
				R.raw.unitbookd06_00, R.raw.unitbookd07_00 };
		// Overwritten in every switch branch, so the 0 here is never returned.
		int currentTabResId = 0;

		switch (currentTab) {
		case 0:
			currentTabResId = raws[termIndex] + unitIndex;
			break;
		case 1:
			currentTabResId = rawb[termIndex] + unitIndex;
			break;
		case 2:
			currentTabResId = rawc[termIndex] + unitIndex;
			break;
		case 3:
			currentTabResId = rawd[termIndex] + unitIndex;
			break;
		default:
			currentTabResId = -1;
			break;
		}
		return currentTabResId;
	}

	private void showControlTipOnce() {
		// Defaults to true so the tip shows on the first tab click; committing false makes later
		// clicks skip the alert.
		boolean isFirst = prefs.getBoolean(Constants.controlChangeClickKey,
				true);
		if (isFirst) {
			showAlert(getResources().getString(
					R.string.control_change_tip_click));
			prefs.edit().putBoolean(Constants.controlChangeClickKey, false)
					.commit();
		}
	}

	/**
	 * pauseTag marks playback as running; the icon variant follows night mode.
	 */
	private void setPauseIcon() {
		playPauseButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this))
			playPauseButton.setImageResource(R.drawable.ic_pause_normal_dark);
		else
			playPauseButton.setImageResource(R.drawable.ic_pause_normal);
	}

	/**
	 * Used for tab 0. Each shifted line is "[time]text" or "[time]text[phonetic]translation", told
	 * apart by whether the first and last "[" sit at the same index. For "[00:01.00]cat[kat]x":
	 * time 1000 - 400 = 600, text "cat", phonetic "[kat]" with brackets kept, translation "x".
	 */
	private ArrayList readTimedLinesWithExtras() {
		ArrayList lines = new ArrayList();
		// Cleared so timeStamps lines up with this read's lines from index 0.
		if (timeStamps != null)
			timeStamps.clear();
		InputStream inputStream = getResources().openRawResource(
				getAudioResId());
		if (inputStream != null) {
			InputStreamReader isReader = null;
			try {
				isReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader bufferedReader = new BufferedReader(isReader);
			// If phonetics already holds entries from an earlier tab 0 read, they are kept and not
			// appended again, so repeated reads do not grow them past the line count.
			boolean hasLoaded = false;
			if (phonetics.size() > 0)
				hasLoaded = true;
			try {
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					line = decodeLine(line);
					int splitterBegin1 = line.indexOf("[");
					int splitterEnd1 = line.indexOf("]");
					int splitterBegin2 = line.lastIndexOf("[");
					int splitterEnd2 = line.lastIndexOf("]");

					// A single bracket pair means no extras; empty strings keep phonetics and
					// translations the same length as the lines.
					if (splitterBegin2 == splitterBegin1) {
						String timeString = line.substring(splitterBegin1 + 1,
								splitterEnd1);
						String lineString = line.substring(splitterEnd1 + 1);
						timeStamps.add(Integer.valueOf(parseTimeMillis(timeString)));
						lines.add(lineString);
						if (!hasLoaded) {
							translations.add("");
							phonetics.add("");
						}
					} else {
						// The text lies between the first "]" and the last "["; the phonetic runs
						// from the last "[" through the last "]".
						String timeString = line.substring(splitterBegin1 + 1,
								splitterEnd1);
						String textString = line.substring(splitterEnd1 + 1,
								splitterBegin2);
						timeStamps.add(Integer.valueOf(parseTimeMillis(timeString)));
						lines.add(textString);
						if (!hasLoaded) {
							String phoneticString = line.substring(
									splitterBegin2, splitterEnd2 + 1);
							String translationString = line.substring(splitterEnd2 + 1);
							translations.add(translationString);
							phonetics.add(phoneticString);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closing the BufferedReader closes the wrapped reader and stream as well.
			try {
				bufferedReader.close();
				isReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}

	/**
	 * Used for tabs 1 to 3. A line without a bracket pair gets "00:00.00", which is -400 after
	 * parseTimeMillis, and keeps its whole text; phonetics and translations are not touched.
	 */
	private ArrayList readTimedLines() {
		ArrayList lines = new ArrayList();
		if (timeStamps != null)
			timeStamps.clear();
		InputStream inputStream = getResources().openRawResource(
				getAudioResId());
		if (inputStream != null) {
			InputStreamReader isReader = null;
			try {
				isReader = new InputStreamReader(inputStream, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader bufferedReader = new BufferedReader(isReader);
			try {
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					line = decodeLine(line);
					String timeString;
					int splitterBegin = line.indexOf("[");
					int splitterEnd = line.indexOf("]");
					// Both brackets must be found; otherwise the substring calls would get -1
					// bounds.
					if (splitterBegin != -1 && splitterEnd != -1) {
						timeString = line.substring(splitterBegin + 1,
								splitterEnd);
						line = line.substring(splitterEnd + 1);
					} else
						timeString = "00:00.00";
					timeStamps.add(Integer.valueOf(parseTimeMillis(timeString)));
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedReader.close();
				isReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}

	/**
	 * Does nothing when tab is already current. setAutoPlay runs before setCurrentItem so the
	 * flag is set by the time the page change is reported.
	 */
	public final void switchToTab(int tab, boolean autoPlay) {
		if (currentTab != tab) {
			highlightTab(tab);
			currentTab = tab;
			pageListener.setAutoPlay(autoPlay);
			viewPager.setCurrentItem(currentTab);
		}
	}

	public final void setupListView(ListView listView) {
		// Every tab's list gets the same adapter and click listener.
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new PlayerItemClickListener(this));
		// Only tab 0 gets a long-click listener; passing null on the other tabs removes one set
		// earlier on the same ListView.
		if (currentTab == 0)
			listView.setOnItemLongClickListener(new PlayerItemLongClickListener(
					this));
		else
			listView.setOnItemLongClickListener(null);
	}

	/**
	 * Tries the cached file name ending in Constants.emptyString first and falls back to the same
	 * name with mp3Extension. For tab 1, term 2, unit 3 the stem is listenCacheDir + "b2_3".
	 */
	public final void loadUnit(boolean autoPlay) {
		String fileName = new StringBuilder(String.valueOf(Constants.listenCacheDir))
				.append(partLetters[currentTab]).append(termIndex)
				.append("_").append(unitIndex).append(Constants.emptyString)
				.toString();
		if (new File(fileName).exists())
			currentFilePath = fileName;
		else
			currentFilePath = new StringBuilder(String.valueOf(Constants.listenCacheDir))
					.append(partLetters[currentTab]).append(termIndex)
					.append("_").append(unitIndex)
					.append(Constants.mp3Extension).toString();

		// Each newly loaded file starts again from the first sentence.
		sentenceIndex = 0;
		if (firstLoad) {
			player.loadFile(currentFilePath);
			// Looping is set only on the first load: playStyleBookKey 1 loops, any other value
			// does not; later loads call switchFile and leave looping as it was.
			if (prefs.getInt(Constants.playStyleBookKey, 0) == 1) {
				player.setLooping(true);
			} else {
				player.setLooping(false);
			}
		} else {
			player.switchFile(currentFilePath);
		}
		firstLoad = false;
		// Building the list runs on a separate thread, with the autoPlay flag handed to
		// PlayerListLoader.
		Thread thread = new Thread(new PlayerListLoader(this,
				autoPlay));
		thread.start();
	}

	public final void nextTab(boolean autoPlay) {
		// Stops at tab 3; otherwise follows the same order as switchToTab: highlight, auto-play
		// flag, then the pager item.
		if (currentTab != 3) {
			currentTab++;
			highlightTab(currentTab);
			pageListener.setAutoPlay(autoPlay);
			viewPager.setCurrentItem(currentTab);
		}
	}

	/**
	 * Stores the word at position through BookInfo's fields: page count holds the term, type the
	 * unit, name the line, author the phonetic, cover the translation. position must be valid for
	 * titles, phonetics and translations. Any failure, including a bad index, returns -1.
	 */
	public final long saveWordRecord(int position) {
		BookInfo bookInfo = new BookInfo();
		bookInfo.setPageCount(termIndex);
		bookInfo.setType(unitIndex);
		bookInfo.setName((String) titles.get(position));
		bookInfo.setAuthor((String) (phonetics.get(position)));
		bookInfo.setCover((String) (translations.get(position)));
		bookInfo.setPath("2012");
		long result = -1l;

		// Any exception from saveWord is turned into the -1 result rather than thrown to the
		// caller.
		try {
			result = wordDatabase.saveWord(bookInfo);
		} catch (Exception e) {
			result = -1l;
		}
		return result;

	}

	/**
	 * Resets all four tabs and then marks tab. tab must be 0..3, and the theme colors must
	 * already be set.
	 */
	public final void highlightTab(int tab) {
		for (int j = 0; j < tabViews.length; j++) {
			tabViews[j].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tabViews[j].setTextColor(tabNormalTextColor);
			tabIndicators[j].setVisibility(View.INVISIBLE);
		}
		tabViews[tab].setBackgroundColor(tabSelectBgColor);
		tabViews[tab].setTextColor(tabSelectTextColor);
		tabIndicators[tab].setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the button as playing, then asks the player to seek to audioPosition.
	 */
	public final void playPosition(int audioPosition) {
		setPauseIcon();
		player.seekTo(audioPosition);
	}

	/**
	 * Called before the settings dialog and the new-words page open, so the icon shows play while
	 * they are up.
	 */
	public final void pausePlayback() {
		showPlayIcon();
		player.pause();
	}

	public final void startPlayback() {
		setPauseIcon();
		player.play();
	}

	/**
	 * onCreate calls this so the button starts in the stopped state with tag playTag.
	 */
	public final void showPlayIcon() {
		playPauseButton.setTag(playTag);
		if (CommonUtils.isNightMode(this))
			playPauseButton.setImageResource(R.drawable.ic_play_normal_dark);
		else
			playPauseButton.setImageResource(R.drawable.ic_play_normal);
	}

	public final void loadFontSettings() {
		// Font 0 and 1 load asset typefaces; any other value leaves typeface null. Size defaults
		// to 17, the same default the settings dialog uses to pick its radio button.
		int font = prefs.getInt(Constants.textFontKey, 0);
		if (font == 0)
			typeface = Typeface.createFromAsset(getAssets(),
					"font/segoeui.ttf");
		else if (font == 1)
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		else
			typeface = null;
		textSize = prefs.getInt(Constants.textSizeKey,
				17);
	}

	public final ArrayList getCurrentLines() {
		ArrayList arrayList = null;
		// Tab 0 reads time, text, phonetic and translation; other tabs read time and text only.
		// Both refill timeStamps.
		if (currentTab == 0) {
			arrayList = readTimedLinesWithExtras();
		} else
			arrayList = readTimedLines();
		return arrayList;
	}

	@Override
	public void onClick(View clickView) {
		Bundle bundle;
		switch (clickView.getId()) {
		// Tab clicks switch without auto-play, and the tip shows only on the first click ever.
		case R.id.play_books_topmenu_tv01: {
			switchToTab(0, false);
			showControlTipOnce();
		}
			break;
		case R.id.play_books_topmenu_tv02: {
			switchToTab(1, false);
			showControlTipOnce();
		}
			break;
		case R.id.play_books_topmenu_tv03: {
			switchToTab(2, false);
			showControlTipOnce();
		}
			break;
		case R.id.play_books_topmenu_tv04: {
			switchToTab(3, false);
			showControlTipOnce();
		}
			break;
		case R.id.play_playorpause: {
			// The tag, not the player's own state, decides: playTag starts playback, any other tag
			// pauses.
			if (playPauseButton.getTag().toString().equals(playTag)) {
				startPlayback();
			} else
				pausePlayback();
		}
			break;
		case R.id.play_set: {
			// wasPlaying is true when playback was running (pause icon showing). Playback is then
			// paused while the dialog is open, leaving the flag for the dialog listeners.
			if (playPauseButton.getTag().toString().equals(pauseTag)) {
				wasPlaying = true;
			} else
				wasPlaying = false;
			pausePlayback();
			LayoutInflater inflater = getLayoutInflater();
			View layoutView = inflater.inflate(R.layout.dialog_playset_book,
					null);
			Dialog dialog = new Dialog(context, R.style.commondialog);
			Button okButton = (Button) layoutView
					.findViewById(R.id.playdialog_ok);
			Button cancelButton = (Button) layoutView
					.findViewById(R.id.playdialog_cancel);
			View dialogView = layoutView
					.findViewById(R.id.dialog_content_layout);
			if (CommonUtils.isNightMode(this))
				dialogView.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			else
				dialogView.setBackgroundResource(R.drawable.playsetdialog_shape);

			// Each preference checks one button in its group; values not listed fall to the
			// group's last button, so a text size of 21 checks size04.
			RadioButton font01, font02, font03, play01, play02, play03, size01, size02, size03, size04, time01, time02, time03, time04;
			int fontValue = prefs.getInt(Constants.textFontKey, 0);
			if (fontValue == 0) {
				font01 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_font01);
				font01.setChecked(true);
			} else if (fontValue == 1) {
				font02 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_font02);
				font02.setChecked(true);
			} else {
				font03 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_font03);
				font03.setChecked(true);
			}

			int sizeValue = prefs.getInt(Constants.textSizeKey,
					17);
			if (sizeValue == 15) {
				size01 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_size01);
				size01.setChecked(true);
			} else if (sizeValue == 17) {
				size02 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_size02);
				size02.setChecked(true);
			} else if (sizeValue == 19) {
				size03 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_size03);
				size03.setChecked(true);
			} else {
				size04 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_size04);
				size04.setChecked(true);
			}

			int playSyleValue = prefs.getInt(Constants.playStyleBookKey,
					0);
			if (playSyleValue == 0) {
				play01 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_playstyle01);
				play01.setChecked(true);
			} else if (playSyleValue == 1) {
				play02 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_playstyle02);
				play02.setChecked(true);
			} else {
				play03 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_playstyle03);
				play03.setChecked(true);
			}

			// Uses a literal key; the default -1 means unset and checks time01, while 20 and 40
			// have their own buttons.
			int timeValue = prefs.getInt("play_time", -1);
			if (timeValue == -1) {
				time01 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_time01);
				time01.setChecked(true);
			} else if (timeValue == 20) {
				time02 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_time02);
				time02.setChecked(true);
			} else if (timeValue == 40) {
				time03 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_time03);
				time03.setChecked(true);
			} else {
				time04 = (RadioButton) layoutView
						.findViewById(R.id.playdialog_time04);
				time04.setChecked(true);
			}

			// Both listeners receive the dialog; the confirm listener also gets layoutView, which
			// holds the radio buttons.
			PlayerDialogConfirmListener dialogListeners = new PlayerDialogConfirmListener(
					this, layoutView, dialog);
			PlayerDialogCancelListener cancelListener = new PlayerDialogCancelListener(
					this, dialog);
			okButton.setOnClickListener(dialogListeners);
			cancelButton.setOnClickListener(cancelListener);

			dialog.setContentView(layoutView);
			dialog.show();
		}
			break;
		case R.id.play_to_next: {
			nextTab(false);
		}
			break;
		// Mirrors nextTab backwards and stops at tab 0, always without auto-play.
		case R.id.play_to_pre: if (currentTab != 0) {
			currentTab--;
			highlightTab(currentTab);
			pageListener.setAutoPlay(false);
			viewPager.setCurrentItem(currentTab);
		}
			break;

		case R.id.topbar_right_tv: {
			// Playback is paused before leaving; the term, unit and title go out under the same
			// extra keys onCreate reads.
			pausePlayback();
			bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, termIndex);
			bundle.putInt(Constants.unitIndexExtra, unitIndex);
			bundle.putString(Constants.unitNameExtra, bookTitle);
			startPage(bundle, NewWordsActivity.class);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books);
		Log.v("info", "play activity create");
		// Keeps the screen on while this page is showing.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		phoneStateListener = new PlayerPhoneStateListener(this);
		// Registers for call-state changes; onDestroy unregisters the same listener with
		// LISTEN_NONE.
		phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		wordDatabase = new WordDatabase();
		wordDatabase.openDatabase(this);
		Bundle bundle = getIntent().getExtras();
		// A missing term or unit key reads as 0.
		termIndex = bundle.getInt(Constants.termIndexExtra);
		unitIndex = bundle.getInt(Constants.unitIndexExtra);
		bookTitle = bundle.getString(Constants.unitNameExtra);
		// The lists must exist before loadUnit at the end, since the read methods append to them.
		timeStamps = new ArrayList<Integer>();
		titles = new ArrayList<String>();
		translations = new ArrayList<String>();
		phonetics = new ArrayList<String>();
		tabFirst = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		tabSecond = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		tabThird = (TextView) findViewById(R.id.play_books_topmenu_tv03);
		tabFourth = (TextView) findViewById(R.id.play_books_topmenu_tv04);
		tabLine1 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		tabLine2 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		tabLine3 = (ImageView) findViewById(R.id.play_books_topmenu_line03);
		tabLine4 = (ImageView) findViewById(R.id.play_books_topmenu_line04);
		tabIndicators[0] = tabLine1;
		tabIndicators[1] = tabLine2;
		tabIndicators[2] = tabLine3;
		tabIndicators[3] = tabLine4;
		tabViews[0] = tabFirst;
		tabViews[1] = tabSecond;
		tabViews[2] = tabThird;
		tabViews[3] = tabFourth;

		// Title i goes to tabViews[i], matching page i and partLetters[i].
		String[] tabTitles = new String[] { "单词", "课文A", "课文B", "课文C" };
		for (int i = 0; i < tabTitles.length; i++) {
			tabViews[i].setText(tabTitles[i]);
			tabViews[i].setOnClickListener(this);
		}
		currentTab = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		listAdapter = new PlayerListAdapter(this);
		playPauseButton = (ImageButton) findViewById(R.id.play_playorpause);
		settingsButton = (ImageButton) findViewById(R.id.play_set);
		this.newWordsButton = (TextView) findViewById(R.id.topbar_right_tv);
		newWordsButton.setVisibility(View.VISIBLE);
		newWordsButton.setText(Html.fromHtml("<u>生词</u>"));
		LayoutInflater inflater = getLayoutInflater();
		View vList01 = inflater.inflate(R.layout.viewpager_lv, null);
		View vList02 = inflater.inflate(R.layout.viewpager_lv, null);
		View vList03 = inflater.inflate(R.layout.viewpager_lv, null);
		View vList04 = inflater.inflate(R.layout.viewpager_lv, null);
		pageViews = new ArrayList();
		pageViews.add(vList01);
		pageViews.add(vList02);
		pageViews.add(vList03);
		pageViews.add(vList04);
		pagerAdapter = new PlayerPagerAdapter(this);
		pageListener = new PlayerPageChangeListener(this);
		// The listener is attached only after setCurrentItem(0), so the initial selection is not
		// reported to it; tab 0 is loaded directly by loadUnit below.
		pageListener.setAutoPlay(false);
		viewPager = (ViewPager) findViewById(R.id.play_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageListener);
		isDarkTheme = CommonUtils.isNightMode(this);
		View view = findViewById(R.id.play_layout);
		View topMenuLayout = findViewById(R.id.play_books_topmenu_layout);
		View bottomLayout = findViewById(R.id.play_bottombar_layout);
		// Theme colors are set here, before highlightTab(0) reads them.
		if (isDarkTheme) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(bitmap);
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
			view.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			tabNormalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			tabSelectTextColor = getResources().getColor(R.color.dark_select_text_color);
			tabSelectBgColor = getResources().getColor(R.color.dark_bg_color);
			settingsButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(bitmap);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			view.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(R.color.white));
			bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));

			tabNormalTextColor = getResources().getColor(R.color.common_txt_color);
			tabSelectTextColor = getResources().getColor(R.color.black);
			tabSelectBgColor = getResources().getColor(R.color.commonbg_color);
			settingsButton.setImageResource(R.drawable.ic_set_normal);
		}
		// The player must exist before loadUnit, which loads the first file into it.
		player = new AudioPlayer(this, handler);
		firstLoad = true;
		showPlayIcon();
		setupTopBar(bookTitle);
		playPauseButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		newWordsButton.setOnClickListener(this);
		// Font settings, the tab 0 highlight and the tab 0 ListView are ready before
		// loadUnit(false) loads the file without auto-play.
		loadFontSettings();
		highlightTab(0);
		listView = (ListView) ((View) pageViews.get(0)).findViewById(
				R.id.play_listview_item);
		loadUnit(false);
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (player != null)
			player.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only calls through; playback is not paused here.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

/*
 * Plays a lesson's audio alongside four swipeable pages: page 0 is a word list and pages 1 to 3
 * are texts, shown in a ViewPager. onCreate reads the book and lesson indexes from the intent,
 * builds the tabs and theme colors, creates the AudioPlayer and ends with loadSection. loadSection
 * picks the audio file, loads it into the player or switches to it, and starts a background load
 * task. loadCurrentLines picks one of two parsers that decode the raw lesson resource into
 * timeList and line texts, and on page 0 also titleList and noteList. Tab captions, the previous
 * and next buttons and nextTab all update currentTab, the highlight and the page together. The
 * play button's tag records whether audio is playing, and the settings dialog, new-words page and
 * long-press saving all run from the one click handler.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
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
 * Each instance holds one lesson: bookIndex and lessonIndex come from the intent and stay fixed,
 * while currentTab moves between the four pages.
 */
public class HjbPlayerBooksActivity extends BaseActivity implements
		View.OnClickListener {

	public static void placeholder() {
	}

	/**
	 * Start times in milliseconds, one per parsed line; each loader clears and refills it, so
	 * entry i pairs with line i of the latest load.
	 */
	ArrayList timeList;
	/**
	 * insertRecord reads this at the same index as titleList and noteList, so its entries must
	 * line up with theirs.
	 */
	ArrayList textList;
	/**
	 * Audio path given to the player; loadSection replaces it only when the new file exists, so a
	 * missing file leaves the earlier path, or null before any success.
	 */
	private String currentFile;

	private ImageButton playButton;
	private ImageButton setButton;
	private TextView newWordsButton;
	MyPlaySeekbar seekBar;

	Typeface typeface;
	int textSize;
	int progress;
	AudioPlayer audioController;

	private int bookIndex;
	private int lessonIndex;
	int currentTab;
	private String bookName;

	boolean autoPlay;
	/**
	 * Set just before the settings dialog pauses audio, recording whether playback was running
	 * when the dialog opened.
	 */
	boolean wasPlaying;
	private boolean isDarkMode;
	long playedTime;

	int normalTextColor;
	int selectTextColor;
	private int tabNormalTextColor;
	private int tabSelectTextColor;
	private int tabSelectBgColor;
	/**
	 * The play button's tag always holds one of these two: playTag while paused and pauseTag while
	 * playing, since the icon shows the action a tap would take.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";

	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private TextView tabText4;
	private ImageView tabLine1;
	private ImageView tabLine2;
	private ImageView tabLine3;
	private ImageView tabLine4;

	/**
	 * Title and note for each line of the word page, filled only by the first loadBookLines call;
	 * later calls leave both lists as they are.
	 */
	ArrayList noteList;
	ArrayList titleList;
	WordDatabase recordDatabase;
	private PhoneStateListener phoneStateListener;
	/**
	 * Indexed by currentTab to build the audio file name in loadSection.
	 */
	private String[] unitPrefixes = { "a", "b", "c", "d" };
	private TextView[] tabTexts = new TextView[4];
	private ImageView[] tabLines = new ImageView[4];

	private ViewPager viewPager;
	private HjbPlayerPagerAdapter pagerAdapter;
	ArrayList pageViews;
	private HjbPlayerPageChangeListener pageChangeListener;
	ListView playListView;
	HjbPlayerListAdapter listAdapter;
	Drawable lineDrawable = null;
	/**
	 * True until loadSection has run once; it chooses between loading a file fresh and switching
	 * the current one.
	 */
	private boolean firstLoad = true;

	// Parses "mm:ss.xx" into milliseconds, shifted 400 ms earlier.
	private static int parseTime(String timeStr) {
		// A colon and a later dot are both required; if either is missing, substring throws. For
		// "01:02.50": 1*60000 + 2*1000 + 50*10 - 400 = 62100. The fraction counts hundredths, so
		// "00:00.00" gives -400.
		int colonIndex = timeStr.indexOf(":");
		int dotIndex = timeStr.indexOf(".");
		int minutes = Integer.valueOf(timeStr.substring(0, colonIndex));
		int seconds = Integer.valueOf(timeStr.substring(colonIndex + 1,
				dotIndex));
		int milliseconds = Integer.valueOf(timeStr.substring(dotIndex + 1));
		return ((minutes * 60 * 1000) + (seconds * 1000) + (milliseconds * 10)) - 400;
	}

	// The raw text files store every character shifted up by one.
	private static String unshiftChars(String line) {
		StringBuffer buffer = new StringBuffer();
		// Each char is decremented, so 'b' becomes 'a'; a char of 0 wraps to 0xFFFF because Java
		// char arithmetic is unsigned 16-bit.
		for (char item : line.toCharArray()) {
			item--;
			buffer.append(item + "");
		}
		return buffer.toString();
	}

	private int currentResourceId() {
		// The first three slots of each array are -1, so bookIndex 0 to 2 yields -1 plus
		// lessonIndex rather than a resource id; bookIndex must be 0 to 7 or indexing throws.
		int[] unitAIds = { -1, -1, -1, R.raw.hjb_unitbook_a03_00,
				R.raw.hjb_unitbook_a04_00, R.raw.hjb_unitbook_a05_00,
				R.raw.hjb_unitbook_a06_00, R.raw.hjb_unitbook_a07_00 };
		int[] unitBIds = { -1, -1, -1, R.raw.hjb_unitbook_b03_00,
				R.raw.hjb_unitbook_b04_00, R.raw.hjb_unitbook_b05_00,
				R.raw.hjb_unitbook_b06_00, R.raw.hjb_unitbook_b07_00 };
		int[] unitCIds = { -1, -1, -1, R.raw.hjb_unitbook_c03_00,
				R.raw.hjb_unitbook_c04_00, R.raw.hjb_unitbook_c05_00,
				R.raw.hjb_unitbook_c06_00, R.raw.hjb_unitbook_c07_00 };
		int[] unitDIds = { -1, -1, -1, R.raw.hjb_unitbook_d03_00,
				R.raw.hjb_unitbook_d04_00, R.raw.hjb_unitbook_d05_00,
				R.raw.hjb_unitbook_d06_00, R.raw.hjb_unitbook_d07_00 };
		// The result is the _00 id plus lessonIndex. Example: tab 1, bookIndex 4, lessonIndex 2
		// gives the id of hjb_unitbook_b04_00 plus 2. Any tab outside 0 to 3 returns -1.
		switch (currentTab) {
		case 0:
			return unitAIds[bookIndex] + lessonIndex;
		case 1:
			return unitBIds[bookIndex] + lessonIndex;
		case 2:
			return unitCIds[bookIndex] + lessonIndex;
		case 3:
			return unitDIds[bookIndex] + lessonIndex;
		default:
			return -1;
		}
	}

	private void showControlTipOnce() {
		// The key defaults to true, so the tip shows on the first caption tap; commit stores false
		// at once, and the tip does not show again.
		boolean tipsState = prefs.getBoolean(Constants.controlChangeClickKey,
				true);
		if (tipsState) {
			showAlert(getResources().getString(R.string.control_change_tip_click));
			prefs.edit().putBoolean(Constants.controlChangeClickKey, false).commit();
		}
	}

	private void showPauseIcon() {
		// onClick checks the tag, not the image, to choose between play and pause, so both must
		// change together.
		playButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_pause_normal);
		}
	}

	private ArrayList loadBookLines() {
		ArrayList lines = new ArrayList();
		// timeList is shared with loadPlainLines and cleared here, so only the times from this
		// load remain.
		if (timeList != null) {
			timeList.clear();
		}
		InputStream asset = this.getResources().openRawResource(
				currentResourceId());
		if (asset == null) {
			return lines;
		}
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(asset, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		BufferedReader buffReader = new BufferedReader(reader);
		boolean parsedFlag = false;
		// A non-empty titleList means an earlier call already stored titles and notes, so they are
		// kept and not appended again; times and texts are still rebuilt every call.
		if (titleList.size() > 0) {
			parsedFlag = true;
		}
		String strLine = "";
		try {
			while ((strLine = buffReader.readLine()) != null) {
				// After unshifting, '#' becomes two spaces and '&' is dropped, before any bracket
				// is searched.
				strLine = unshiftChars(strLine).replace("#", "  ")
						.replace("&", "");
				int firstLeftBracketIndex = strLine.indexOf("[");
				int firstRightBracketIndex = strLine.indexOf("]");
				int lastLeftBracketIndex = strLine.lastIndexOf("[");
				int lastRightBracketIndex = strLine.lastIndexOf("]");
				// A single '[' means the form "[time]text", which gets an empty title and note.
				// Every line needs a bracketed time: with no '[' both indexes are -1, and
				// substring(0, -1) throws an exception that the IOException catch does not handle.
				if (lastLeftBracketIndex == firstLeftBracketIndex) {
					String timeString, text;
					timeString = strLine.substring(firstLeftBracketIndex + 1,
							firstRightBracketIndex);
					text = strLine.substring(firstRightBracketIndex + 1);
					timeList.add(parseTime(timeString));
					lines.add(text);
					if (!parsedFlag) {
						noteList.add("");
						titleList.add("");
					}
					continue;
				}
				String title = "";
				String time = "";
				String word = "";
				// Two bracket groups mean "[time]word[title]note". Example: "[00:01.00]cat[x]y"
				// gives time 600, word "cat", title "[x]" kept with its brackets, and note "y".
				time = strLine.substring(firstLeftBracketIndex + 1,
						firstRightBracketIndex);
				word = strLine.substring(firstRightBracketIndex + 1,
						lastLeftBracketIndex);
				timeList.add(parseTime(time));
				lines.add(word);
				if (!parsedFlag) {
					title = strLine.substring(lastLeftBracketIndex,
							lastRightBracketIndex + 1);
					String note = strLine.substring(lastRightBracketIndex + 1);
					noteList.add(note);
					titleList.add(title);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// This runs even after a read error, since the loop's catch only logs it.
		try {
			buffReader.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	private ArrayList loadPlainLines() {
		ArrayList lines = new ArrayList();
		if (timeList != null) {
			timeList.clear();
		}
		InputStream asset = this.getResources().openRawResource(
				currentResourceId());
		if (asset == null) {
			return lines;
		}
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(asset, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		BufferedReader buffReader = new BufferedReader(reader);
		String strLine = "";
		StringBuffer strBuffer = new StringBuffer();
		try {
			while ((strLine = buffReader.readLine()) != null) {
				strLine = unshiftChars(strLine);
				int firstLeftBracketIndex = strLine.indexOf("[");
				int firstRightBracketIndex = strLine.indexOf("]");
				String text, timeString;
				// A line without both a '[' and a ']' keeps its whole text and gets time
				// "00:00.00", which parseTime turns into -400. Only the first bracket pair is
				// read, so any later brackets stay in the text.
				if (firstLeftBracketIndex == -1 || firstRightBracketIndex == -1) {
					timeString = "00:00.00";
				} else {
					timeString = strLine.substring(firstLeftBracketIndex + 1,
							firstRightBracketIndex);
					text = strLine.substring(firstRightBracketIndex + 1);
					strLine = text;
				}
				timeList.add(parseTime(timeString));
				lines.add(strLine);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			buffReader.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}

	public final void selectTab(int tabIndex, boolean isAuto) {
		// Tapping the tab already shown does nothing. currentTab is updated before setCurrentItem,
		// so any code the page change triggers reads the new tab, and the auto-play flag is handed
		// over first.
		if (currentTab != tabIndex) {
			highlightTab(tabIndex);
			currentTab = tabIndex;
			pageChangeListener.setAutoPlay(isAuto);
			viewPager.setCurrentItem(currentTab);
		}
	}

	public final void setupList(ListView targetList) {
		targetList.setAdapter(listAdapter);
		targetList.setOnItemClickListener(new HjbPlayerItemClickListener(this));
		// Long-press is set only on the word page, the one whose parser fills titleList and
		// noteList for insertRecord; other pages set null so no earlier listener stays on the
		// list.
		if (currentTab == 0) {
			targetList.setOnItemLongClickListener(new HjbPlayerItemLongClickListener(this));
		} else {
			targetList.setOnItemLongClickListener(null);
		}
	}

	public final void loadSection(boolean isAuto) {
		// Example: tab 2, bookIndex 5, lessonIndex 1 gives imageDir + "c5_1" +
		// Constants.emptyString.
		String filePath = Constants.imageDir + unitPrefixes[currentTab]
				+ bookIndex + "_" + lessonIndex + Constants.emptyString;
		File file = new File(filePath);
		if (file.exists()) {
			currentFile = filePath;
		}

		progress = 0;

		// The first call loads the file and applies looping from playStyleBookKey, where 1 loops
		// and any other value does not; later calls only switch the file and leave looping alone
		// here.
		if (firstLoad) {
			audioController.loadFile(currentFile);
			int playStyle = prefs.getInt(Constants.playStyleBookKey, 0);
			if (playStyle == 1) {
				audioController.setLooping(true);
			} else {
				audioController.setLooping(false);
			}
		} else {
			audioController.switchFile(currentFile);
		}
		firstLoad = false;
		// The rest of the load runs on a new thread in HjbPlayerBooksLoadTask, which receives
		// isAuto.
		new Thread(new HjbPlayerBooksLoadTask(this, isAuto)).start();
	}

	public final void nextTab(boolean isAuto) {
		// Stops at the last tab, 3, just as the previous button stops at 0; isAuto is given to the
		// page change listener before the page switches.
		if (currentTab != 3) {
			currentTab++;
			highlightTab(currentTab);
			pageChangeListener.setAutoPlay(isAuto);
			viewPager.setCurrentItem(currentTab);
		}
	}

	public final long insertRecord(int index) {
		// Builds the record from line index of the current lists. textList and titleList must hold
		// that index or get throws, while a short noteList falls back to a single space. bookIndex
		// + 10 is the same term value that onClick sends to the new-words page.
		BookInfo wordInfo = new BookInfo();
		wordInfo.setPageCount(bookIndex + 10);
		wordInfo.setType(lessonIndex);
		wordInfo.setName((String) textList.get(index));
		wordInfo.setAuthor((String) titleList.get(index));
		if (index >= noteList.size()) {
			wordInfo.setCover(" ");
		} else {
			wordInfo.setCover((String) noteList.get(index));
		}
		wordInfo.setPath("2014");
		long result = -1;
		// Any exception from saveWord is swallowed, and -1 is returned in its place.
		try {
			result = recordDatabase.saveWord(wordInfo);
		} catch (Exception e) {
		}
		return result;
	}

	public final void highlightTab(int tabIndex) {
		// All four tabs are reset first, so exactly one ends up highlighted; tabIndex must be 0 to
		// 3.
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tabTexts[i].setTextColor(tabNormalTextColor);
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		tabTexts[tabIndex].setBackgroundColor(tabSelectBgColor);
		tabTexts[tabIndex].setTextColor(tabSelectTextColor);
		tabLines[tabIndex].setVisibility(View.VISIBLE);
	}

	public final void playAt(int position) {
		// The icon and tag switch to the pause state before seeking, so the next play-button tap
		// pauses.
		showPauseIcon();
		audioController.seekTo(position);
	}

	public final void pauseAudio() {
		// The tag reads playTag from here on, which the settings branch of onClick depends on.
		showPlayIcon();
		audioController.pause();
	}

	public final void playAudio() {
		showPauseIcon();
		audioController.play();
	}

	public final void showPlayIcon() {
		playButton.setTag(playTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_play_normal);
		}
	}

	public final void loadFont() {
		int font = prefs.getInt(Constants.textFontKey, 0);
		// Font 2 or any other value leaves typeface null. The size default of 17 matches the one
		// the settings dialog reads.
		if (font == 0) {
			typeface = Typeface.createFromAsset(getAssets(),
					"font/segoeui.ttf");
		} else if (font == 1) {
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		} else {
			typeface = null;
		}

		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	public final ArrayList loadCurrentLines() {
		// Tab 0 uses the word format with titles and notes, and tabs 1 to 3 use the plain format;
		// both clear and refill timeList and return the line texts.
		return currentTab == 0 ? loadBookLines() : loadPlainLines();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_playorpause:
			// A tag of playTag means audio is paused, so a tap plays; otherwise a tap pauses.
			if (playButton.getTag().toString().equals(playTag)) {
				playAudio();
			} else {
				pauseAudio();
			}
			break;
		case R.id.play_set:
			// The tag must be read before pauseAudio, which always sets it to playTag.
			if (playButton.getTag().toString().equals(pauseTag)) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
			pauseAudio();
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.dialog_playset_book,
					null);
			Dialog dialog = new Dialog(context, R.style.commondialog);
			Button ok = (Button) dialogView.findViewById(R.id.playdialog_ok);
			Button cancel = (Button) dialogView
					.findViewById(R.id.playdialog_cancel);
			View layout = dialogView.findViewById(R.id.dialog_content_layout);
			if (CommonUtils.isNightMode(this)) {
				layout.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				layout.setBackgroundResource(R.drawable.playsetdialog_shape);
			}
			RadioButton fontBt = null;
			// Each radio group is checked from the stored value, and its last button takes any
			// unlisted value: font 0, 1 or other; size 15, 17, 19 or other; play style 0, 1 or
			// other; play time -1, 20, 40 or other.
			int font = prefs.getInt(Constants.textFontKey, 0);
			if (font == 0) {
				fontBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font01);
			} else if (font == 1) {
				fontBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font02);
			} else {
				fontBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_font03);
			}
			fontBt.setChecked(true);
			RadioButton sizeBt = null;
			int size = prefs.getInt(Constants.textSizeKey, 17);
			if (size == 15) {
				sizeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size01);
			} else if (size == 17) {
				sizeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size02);
			} else if (size == 19) {
				sizeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size03);
			} else {
				sizeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_size04);
			}
			sizeBt.setChecked(true);
			RadioButton styleBt = null;
			int style = prefs.getInt(Constants.playStyleBookKey, 0);
			if (style == 0) {
				styleBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle01);
			} else if (style == 1) {
				styleBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle02);
			} else {
				styleBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_playstyle03);
			}
			styleBt.setChecked(true);
			RadioButton timeBt = null;
			int time = prefs.getInt("play_time", -1);
			if (time == -1) {
				timeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time01);
			} else if (time == 20) {
				timeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time02);
			} else if (time == 40) {
				timeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time03);
			} else {
				timeBt = (RadioButton) dialogView
						.findViewById(R.id.playdialog_time04);
			}
			timeBt.setChecked(true);
			ok.setOnClickListener(new HjbPlayerSettingsConfirmListener(this, dialogView, dialog));
			cancel.setOnClickListener(new HjbPlayerSettingsCancelListener(this, dialog));
			dialog.setContentView(dialogView);
			dialog.show();
			break;
		case R.id.play_to_pre:
			// This stops at tab 0, as nextTab stops at tab 3. A page change from this button
			// never auto-plays.
			if (currentTab != 0) {
				currentTab--;
				highlightTab(currentTab);
				pageChangeListener.setAutoPlay(false);
				viewPager.setCurrentItem(currentTab);
			}
			break;
		case R.id.play_to_next:
			nextTab(false);
			break;
		case R.id.topbar_right_tv:
			// Playback pauses before the new-words page opens; the page receives bookIndex + 10 as
			// its term, the same value insertRecord stores as the page count.
			pauseAudio();
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.termIndexExtra, bookIndex + 10);
			bundle.putInt(Constants.unitIndexExtra, lessonIndex);
			bundle.putString(Constants.unitNameExtra, bookName);
			startPage(bundle, NewWordsActivity.class);
			break;
		case R.id.play_books_topmenu_tv01:
			// Each caption tap changes tab without auto-play, then may show the one-time tip.
			selectTab(0, false);
			showControlTipOnce();
			break;
		case R.id.play_books_topmenu_tv02:
			selectTab(1, false);
			showControlTipOnce();
			break;
		case R.id.play_books_topmenu_tv03:
			selectTab(2, false);
			showControlTipOnce();
			break;
		case R.id.play_books_topmenu_tv04:
			selectTab(3, false);
			showControlTipOnce();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books);
		Log.v("info", "play activity create");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		TelephonyManager phoneManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The call-state listener registered here is removed in onDestroy with LISTEN_NONE.
		phoneStateListener = new HjbPlayerPhoneStateListener(this);
		phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		recordDatabase = new WordDatabase();
		recordDatabase.openDatabase(this);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras: getExtras returns null without them, and then this getInt
		// throws.
		bookIndex = bundle.getInt(Constants.termIndexExtra);
		lessonIndex = bundle.getInt(Constants.unitIndexExtra);
		bookName = bundle.getString(Constants.unitNameExtra);
		// All four lists must exist before loadSection runs at the end, because the loaders and
		// insertRecord use them.
		timeList = new ArrayList();
		textList = new ArrayList();
		noteList = new ArrayList();
		titleList = new ArrayList();
		tabText1 = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		tabText2 = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		tabText3 = (TextView) findViewById(R.id.play_books_topmenu_tv03);
		tabText4 = (TextView) findViewById(R.id.play_books_topmenu_tv04);
		tabLine1 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		tabLine2 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		tabLine3 = (ImageView) findViewById(R.id.play_books_topmenu_line03);
		tabLine4 = (ImageView) findViewById(R.id.play_books_topmenu_line04);
		tabLines[0] = tabLine1;
		tabLines[1] = tabLine2;
		tabLines[2] = tabLine3;
		tabLines[3] = tabLine4;
		tabTexts[0] = tabText1;
		tabTexts[1] = tabText2;
		tabTexts[2] = tabText3;
		tabTexts[3] = tabText4;

		String[] tabCaptions = { "单词", "课文1", "课文2", "课文3" };
		// Caption i goes to tab i, and every caption sends its taps to onClick.
		for (int i = 0; i < tabCaptions.length; i++) {
			tabTexts[i].setText(tabCaptions[i]);
			tabTexts[i].setOnClickListener(this);
		}
		// loadSection builds the file path and resource id from currentTab, so it must be 0
		// before that call.
		currentTab = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		listAdapter = new HjbPlayerListAdapter(this);
		playButton = (ImageButton) findViewById(R.id.play_playorpause);
		setButton = (ImageButton) findViewById(R.id.play_set);
		newWordsButton = (TextView) findViewById(R.id.topbar_right_tv);
		newWordsButton.setVisibility(View.VISIBLE);
		newWordsButton.setText(Html.fromHtml("<u>生 词</u>"));
		isDarkMode = CommonUtils.isNightMode(this);
		View root = findViewById(R.id.play_layout);
		View topMenuLayout = findViewById(R.id.play_books_topmenu_layout);
		View bottomMenuLayout = findViewById(R.id.play_bottombar_layout);
		// The theme is read once, and the chosen colors are kept in fields; highlightTab reads the
		// tab colors, so the theme stays fixed for this activity.
		if (isDarkMode) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(bm);
			normalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			root.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));
			bottomMenuLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));
			tabNormalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			tabSelectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			tabSelectBgColor = getResources().getColor(R.color.dark_bg_color);
			setButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(bm);
			normalTextColor = getResources()
					.getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			root.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			bottomMenuLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_play_color));
			tabNormalTextColor = getResources()
					.getColor(R.color.common_txt_color);
			tabSelectTextColor = getResources().getColor(R.color.black);
			tabSelectBgColor = getResources().getColor(R.color.commonbg_color);
			setButton.setImageResource(R.drawable.ic_set_normal);
		}
		// handler is set by a field initializer, which runs when the instance is built and so
		// before onCreate hands it to the player.
		audioController = new AudioPlayer(this, handler);
		firstLoad = true;
		// Tab 0 is highlighted and page 0 shown so the view matches currentTab.
		highlightTab(0);
		LayoutInflater inflater = this.getLayoutInflater();
		View wordsPage = inflater.inflate(R.layout.viewpager_lv, null);
		View textPage1 = inflater.inflate(R.layout.viewpager_lv, null);
		View textPage2 = inflater.inflate(R.layout.viewpager_lv, null);
		View textPage3 = inflater.inflate(R.layout.viewpager_lv, null);
		pageViews = new ArrayList();
		pageViews.add(wordsPage);
		pageViews.add(textPage1);
		pageViews.add(textPage2);
		pageViews.add(textPage3);
		pagerAdapter = new HjbPlayerPagerAdapter(this);
		pageChangeListener = new HjbPlayerPageChangeListener(this);
		pageChangeListener.setAutoPlay(false);
		viewPager = (ViewPager) findViewById(R.id.play_viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
		showPlayIcon();
		setupTopBar(bookName);
		playButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		newWordsButton.setOnClickListener(this);
		loadFont();
		// loadSection must come last, since it uses the player, currentTab and the preferences set
		// up above.
		playListView = (ListView) ((View) pageViews.get(0)).findViewById(
				R.id.play_listview_item);
		loadSection(false);
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		// The call-state listener is removed first, and then the player is released if it was
		// created.
		if (audioController != null) {
			audioController.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// This only passes through to the base class; playback is not paused here.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created with the instance, before onCreate, which passes it to the AudioPlayer.
	 */
	Handler handler = new HjbPlayerHandler(this);
}

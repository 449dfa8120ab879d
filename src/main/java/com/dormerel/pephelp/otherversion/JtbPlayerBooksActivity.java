/*
 * Plays a book unit's audio for one of four tabs while showing that tab's text, read from raw
 * resources, in list pages of a ViewPager. onCreate reads the book and unit indexes from the
 * intent extras, builds the tab labels, theme colours and four pages, and then calls loadTrack,
 * which picks the audio file for the current tab and starts a worker task carrying the auto-play
 * flag. Tab changes go through selectTab, playNext or the previous-tab click: each updates
 * tabIndex, the highlight and the ViewPager item, and passes an auto-play flag to the page change
 * listener. tabIndex then chooses both the raw text resource in currentRawResId and the audio file
 * name in loadTrack. Parsing fills the shared timeList, labelList and extraList, and the
 * play/pause button's tag records whether playback is running.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.app.Service;
import android.content.res.Resources;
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

public class JtbPlayerBooksActivity extends BaseActivity implements View.OnClickListener {
	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private TextView tabText4;
	
	private ImageView tabLine1;
	private ImageView tabLine2;
	private ImageView tabLine3;
	private ImageView tabLine4;
	
	private ImageButton playPauseButton;
	private ImageButton settingsButton;
	private TextView rightMenuText;
	
	MyPlaySeekbar seekBar;
	
	private ViewPager viewPager;
	private JtbPlayerPagerAdapter pagerAdapter;
	private JtbPlayerPageChangeListener pageChangeListener;
	
	private String[] tabLabels = {"a", "b", "c", "d"};

	/**
	 * The play/pause button's tag holds one of these two values: playTag while the play icon
	 * shows, pauseTag while audio runs. onClick reads it to decide whether to resume or pause.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";
	
	private TextView[] tabTexts = new TextView[4];
	private ImageView[] tabLines = new ImageView[4];
	
	/**
	 * Current tab, 0 to 3. It indexes tabTexts, tabLines, tabLabels and the four resource arrays
	 * in currentRawResId.
	 */
	int tabIndex;
	
	private int bookIndex;
	private int unitIndex;
	
	private String bookTitle;
	
	AudioPlayer audioPlayer;
	
	Handler handler = new JtbPlayerBooksHandler(this);
	
	ListView listView;
	
	/**
	 * Times in milliseconds, one per timed line parsed by loadBookLines or loadBookParagraphs.
	 * Both methods clear it before parsing.
	 */
	ArrayList timeList;
	ArrayList textList;
	/**
	 * One label per timed line from loadBookLines, empty when the line has none. saveWord reads it
	 * by list position.
	 */
	ArrayList labelList;
	/**
	 * Untimed odd-numbered lines from loadBookLines, in file order. saveWord stores the entry at
	 * the same position as the word's cover.
	 */
	ArrayList extraList;
	
	/**
	 * Reset to 0 by every loadTrack, so it counts from the start of each newly loaded track.
	 */
	int sentenceIndex;
	
	private String currentFile;
	
	WordDatabase wordDao;
	private PhoneStateListener phoneStateListener;
	
	private boolean isDarkTheme;
	
	private int tabNormalTextColor;
	private int tabSelectTextColor;
	
	private int tabBgColor;
	
	int normalTextColor;
	int selectTextColor;
	
	JtbPlayerBooksAdapter listAdapter;
	
	Drawable backgroundLine = null;
	
	ArrayList pageViews;
	
	/**
	 * True until the first loadTrack. It decides whether the player gets loadFile with a looping
	 * setting or switchFile.
	 */
	private boolean firstLoad = true;
	
	int textSize;
	Typeface typeface;
	
	long lastPosition;
	/**
	 * Set in the settings click from the button tag before the dialog pauses playback, so it
	 * records whether audio was running when the dialog opened.
	 */
	boolean isPlaying;
	boolean autoPlay;
	
	public static void reset() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books);
		Log.v("info", "play activity create");
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		
		// Registers for call state changes through JtbPlayerPhoneStateListener.
		phoneStateListener = new JtbPlayerPhoneStateListener(this);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		wordDao = new WordDatabase();
		wordDao.openDatabase(this);
		
		Bundle bookExtras = getIntent().getExtras();
		
		bookIndex = bookExtras.getInt(Constants.termIndexExtra);
		unitIndex = bookExtras.getInt(Constants.unitIndexExtra);
		bookTitle = bookExtras.getString(Constants.unitNameExtra);
		
		timeList = new ArrayList();
		textList = new ArrayList();
		extraList = new ArrayList();
		labelList = new ArrayList();
		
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
		
		String[] tabs = null;
		
		// First lesson number of the unit, six lessons per unit. For example unitIndex 2 gives
		// start 13 and the tabs "lesson13-14", "lesson15-16" and "lesson17-18".
		int start = unitIndex*6 + 1;
		
		// For book 7, units 0 to 2 follow the lesson pattern and units 3 to 5 use fixed task
		// labels. Every other book uses the lesson pattern for all units.
		if(bookIndex == 7) {
			if(unitIndex < 3) {
				tabs = new String [4];
				tabs[0] = "word";
				tabs[1] = "lesson" + start + "-" + (start + 1);
				tabs[2] = "lesson" + (start + 2) + "-" + (start + 3);
				tabs[3] = "lesson" + (start + 4) + "-" + (start + 5);
			
			} else if(unitIndex == 3) {
				tabs = new String [] {"word", "task1/3", "task6/7", "task8/11"};
			} else if(unitIndex == 4) {
				tabs = new String [] {"word", "task1/4/5", "task7/8", "task10-11"};
			} else if(unitIndex == 5) {
				tabs = new String [] {"word", "task1/5", "task6/7", "task10"};
			}
		} else {
			tabs = new String [4];
			tabs[0] = "word";
			tabs[1] = "lesson" + start + "-" + (start + 1);
			tabs[2] = "lesson" + (start + 2) + "-" + (start + 3);
			tabs[3] = "lesson" + (start + 4) + "-" + (start + 5);
		}
		
		// The loop runs over tabs.length, so each label array built above must have no more
		// entries than the four tab views.
		for(int i=0; i<tabs.length; i++) {
			tabTexts[i].setText(tabs[i]);
			tabTexts[i].setOnClickListener(this);
		}
		
		tabIndex = 0;
		
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		listAdapter = new JtbPlayerBooksAdapter(this);
		
		playPauseButton = (ImageButton) findViewById(R.id.play_playorpause);
		settingsButton = (ImageButton) findViewById(R.id.play_set);
		
		rightMenuText = (TextView) findViewById(R.id.topbar_right_tv);
		rightMenuText.setVisibility(View.VISIBLE);
		rightMenuText.setText(Html.fromHtml("<u>生 词</u>"));
		
		isDarkTheme = CommonUtils.isNightMode(this);
		
		View bodyLayout = findViewById(R.id.play_layout);
		View topMenuLayout = findViewById(R.id.play_books_topmenu_layout);
		View bottombarLayout = findViewById(R.id.play_bottombar_layout);
		
		Bitmap lineBitmap = null;
		
		// The theme is read once here. The chosen colours are used by highlightTab, so they must
		// be set before the highlightTab(0) call below.
		if(isDarkTheme) {
			lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_dark);
			backgroundLine = new BitmapDrawable(lineBitmap);
			normalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(R.color.dark_select_text_color);
			
			bodyLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			bottombarLayout.setBackgroundColor(getResources().getColor(R.color.dark_tab_normal_bg_color));
			tabNormalTextColor = getResources().getColor(R.color.dark_normal_text_color);
			tabSelectTextColor = getResources().getColor(R.color.dark_select_text_color);
			tabBgColor = getResources().getColor(R.color.dark_bg_color);
			
			settingsButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_line);
			backgroundLine = new BitmapDrawable(lineBitmap);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);
			
			bodyLayout.setBackgroundColor(getResources().getColor(R.color.commonbg_color));
			topMenuLayout.setBackgroundColor(getResources().getColor(R.color.white));
			bottombarLayout.setBackgroundColor(getResources().getColor(R.color.bottom_play_color));
			tabNormalTextColor = getResources().getColor(R.color.common_txt_color);
			tabSelectTextColor = getResources().getColor(R.color.black);
			tabBgColor = getResources().getColor(R.color.commonbg_color);
			
			settingsButton.setImageResource(R.drawable.ic_set_normal);
		}
		
		audioPlayer = new AudioPlayer(this, this.handler);
		firstLoad = true;
		// Tab 0 is highlighted to match tabIndex 0 and the ViewPager item 0 set below.
		highlightTab(0);
		
		//set book content list
		LayoutInflater inflater = getLayoutInflater();

		View page0 = inflater.inflate(R.layout.viewpager_lv, null);
		View page1 = inflater.inflate(R.layout.viewpager_lv, null);
		View page2 = inflater.inflate(R.layout.viewpager_lv, null);
		View page3 = inflater.inflate(R.layout.viewpager_lv, null);
		
		pageViews = new ArrayList();
		pageViews.add(page0);
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		
		pagerAdapter = new JtbPlayerPagerAdapter(this);
		pageChangeListener = new JtbPlayerPageChangeListener(this);
		
		// The first page is shown without starting playback.
		pageChangeListener.setAutoPlay(false);
		
		viewPager = (ViewPager) findViewById(R.id.play_viewpager);
		
		viewPager.setAdapter(pagerAdapter);
		
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		showPlayButton();
		
		setupTopBar(bookTitle);
		
		playPauseButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		rightMenuText.setOnClickListener(this);
		
		loadFontPrefs();
		
		// The first page's list view is kept in listView, and loadTrack(false) then loads tab 0's
		// track and content without playing.
		View firstPage = (View) pageViews.get(0);
		listView = (ListView) firstPage.findViewById(R.id.play_listview_item);
		
		loadTrack(false);	
	}
	
	/**
	 * The tip shows only while the preference is true, which is the default. The preference is
	 * then written as false, so the tip appears at most once after that.
	 */
	private void showControlTip() {
		Resources resources = getResources(); 
		
		if(prefs.getBoolean(Constants.controlChangeClickKey, true)) {
			showAlert(resources.getString(R.string.control_change_tip_click));
			prefs.edit().putBoolean(Constants.controlChangeClickKey, false).commit();
		}
	}
	
	/**
	 * Font index 0 and 1 select bundled asset fonts; any other value leaves typeface null.
	 */
	public final void loadFontPrefs() {
		int fontIndex = prefs.getInt(Constants.textFontKey, 0);
		
		if(fontIndex == 0) {
			typeface = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		} else if(fontIndex == 1) {
			typeface = Typeface.createFromAsset(getAssets(), "font/genar.TTF");
		} else {
			typeface = null;
		}
		
		// The default size of 17 matches the second size option that the settings dialog checks.
		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Pauses before opening the word list. bookIndex + 10 is passed as the term index, the
		// same offset saveWord stores as the page count, so the word list and saved words use
		// matching values.
		case R.id.topbar_right_tv:
			pausePlayback();
			
			Bundle pageExtra = new Bundle();
			
			pageExtra.putInt(Constants.termIndexExtra, (bookIndex + 10));
			pageExtra.putInt(Constants.unitIndexExtra, unitIndex);
			pageExtra.putString(Constants.unitNameExtra, bookTitle);
			
			this.startPage(pageExtra, NewWordsActivity.class);
			
			break;
		case R.id.play_books_topmenu_tv01:
			selectTab(0, false);
			showControlTip();
			break;
			
		case R.id.play_books_topmenu_tv02:
			selectTab(1, false);
			showControlTip();
			break;

		case R.id.play_books_topmenu_tv03:
			selectTab(2, false);
			showControlTip();
			break;

		case R.id.play_books_topmenu_tv04:
			selectTab(3, false);
			showControlTip();
			break;

		case R.id.play_to_next:
			playNext(false);
			break;
			
		// Steps back one tab unless already on tab 0, and never auto-plays the new page.
		case R.id.play_to_pre:
			if(this.tabIndex != 0) {
				this.tabIndex --;
				this.highlightTab(this.tabIndex);
				pageChangeListener.setAutoPlay(false);
				viewPager.setCurrentItem(tabIndex);
			}
			break;

		// If the tag is playTag, audio is stopped and this click resumes it; otherwise it pauses.
		case R.id.play_playorpause:
			if(this.playPauseButton.getTag().toString().equals(this.playTag)) {
				this.resumePlayback();
			} else {
				this.pausePlayback();
			}
			break;
			
		// Records the playing state, pauses, then opens the settings dialog with each radio group
		// preset from the stored preferences. The confirm and cancel listeners get the dialog and
		// activity to act on.
		case R.id.play_set:
			if(playPauseButton.getTag().toString().equals(this.pauseTag)) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}
			
			pausePlayback();
			
			final View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_playset_book, null);
			
			final Dialog playDialog = new Dialog(context,
					R.style.commondialog);
											
			Button dialogConfirm = (Button) dialogView
					.findViewById(R.id.playdialog_ok);
			Button dialogCancel = (Button) dialogView
					.findViewById(R.id.playdialog_cancel);
			
			View dialogContent = dialogView.findViewById(R.id.dialog_content_layout);
			
			if(CommonUtils.isNightMode(this)) {
				dialogContent.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				dialogContent.setBackgroundResource(R.drawable.playsetdialog_shape);
			}
			
			// One variable is reused for each radio group: it is checked and then reassigned to
			// the next group's button.
			RadioButton theButton = null;
			
			int fontIndex = prefs.getInt(Constants.textFontKey, 0);
			
			if(fontIndex == 0) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font01);
			} else if(fontIndex == 1) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font02);
			} else {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_font03);
			}
			
			theButton.setChecked(true);
			
			// Only sizes 15, 17 and 19 have their own buttons; any other stored size checks the
			// fourth button.
			int sizeValue = prefs.getInt(Constants.textSizeKey, 17);
			if(sizeValue == 15) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size01);
			} else if(sizeValue == 17) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size02);
			} else if(sizeValue == 19) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size03);
			} else {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_size04);
			}
			
			theButton.setChecked(true);
			
			int styleValue = prefs.getInt(Constants.playStyleBookKey, 0);
			
			if(styleValue == 0) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle01);
			} else if(styleValue == 1) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle02);
			} else {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_playstyle03);
			}
			
			theButton.setChecked(true);
			
			// -1 is the default and checks the first time option; 20 and 40 have their own
			// buttons, and any other value checks the fourth.
			int timeValue = prefs.getInt("play_time", -1);
			
			if(timeValue == -1) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time01);
			} else if(timeValue == 20){
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time02);
			} else if(timeValue == 40) {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time03);
			} else {
				theButton = (RadioButton) dialogView.findViewById(R.id.playdialog_time04);
			}
			
			theButton.setChecked(true);
			
			dialogConfirm.setOnClickListener(new JtbPlayDialogConfirmListener(this, dialogView, playDialog));
			
			dialogCancel.setOnClickListener(new JtbPlayDialogCancelListener(this, playDialog));
			
			playDialog.setContentView(dialogView);
			playDialog.show();
			
			break;
		}
	}

	/**
	 * Tab 0 is parsed line by line with labels and extras; tabs 1 to 3 are parsed into paired
	 * paragraphs.
	 */
	public final ArrayList loadContent() {
		ArrayList lines;
		
		if(this.tabIndex == 0) {
			lines = loadBookLines();
		} else {
			lines = loadBookParagraphs();
		}
		
		return lines;
	}

	
	/**
	 * Parses the current tab's raw resource. Each line is first passed through decodeLine.
	 * Even-indexed lines hold "[time]text" or "[time]text[label]" and fill timeList and the
	 * returned texts; odd-indexed lines go into extraList.
	 */
	private ArrayList loadBookLines() {
		ArrayList textLines = new ArrayList();
		
		int labelLength;
		
		if(timeList != null) {
			timeList.clear();
		}
		
		InputStream input = getResources().openRawResource(currentRawResId());
		
		if (input != null) {
			String line;
			
			InputStreamReader reader = null;
			
			try {
				reader = new InputStreamReader(
						input, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			BufferedReader bufferedReader = new BufferedReader(reader);
			
			int lineIndex = 0;
			
			labelLength = this.labelList.size();
			
			// Labels are added only when labelList was empty at the start of this parse, so labels
			// from an earlier parse are kept.
			boolean isKeepLabel = labelLength > 0 ? true : false;
			
			try {
				while ((line = bufferedReader.readLine()) != null) {
					line = this.decodeLine(line);
					
					if(lineIndex % 2 == 0) {
						int p1 = line.indexOf("[");
						int p2 = line.indexOf("]");
						
						int p3 = line.lastIndexOf("[");
						int p4 = line.lastIndexOf("]");
						
						String time = null;
						String text = null;
						String label = null;
						
						// Equal first and last '[' positions mean the line has a single bracket
						// pair, so there is no trailing label.
						if(p3 == p1) {
							time = line.substring(p1 + 1, p2);
							text = line.substring(p2 + 1);
							
							this.timeList.add(Integer.valueOf(parseTime(time)));
							textLines.add(text);
							
							if(!isKeepLabel)
								this.labelList.add("");
							
						} else {
							time = line.substring(p1 + 1, p2);
							text = line.substring(p2 + 1, p3);
							
							this.timeList.add(Integer.valueOf(parseTime(time)));
							textLines.add(text);
							
							if(!isKeepLabel) {
								// The label keeps its brackets, since the substring runs from '['
								// up to and including ']'.
								label = line.substring(p3, p4+1);
								this.labelList.add(label);
							}
						}
						
					} else {
						this.extraList.add(line);
					}
					
					lineIndex ++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Closing the BufferedReader is done before closing the InputStreamReader. Close
			// failures are only printed.
			try {
				bufferedReader.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return textLines;
	}
	
	/**
	 * Pairs each even-indexed timed line with the odd-indexed line after it into one entry joined
	 * by "____". For example "[00:01.00]Hello" followed by "Hi" gives "Hello____Hi" and a time of
	 * 600 ms.
	 */
	private ArrayList loadBookParagraphs() {
		ArrayList textLines = new ArrayList();
		
		if(timeList != null) {
			timeList.clear();
		}
		
		InputStream input = getResources().openRawResource(currentRawResId());
		
		if (input != null) {
			String line;
			
			InputStreamReader reader = null;
			
			try {
				reader = new InputStreamReader(
						input, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			BufferedReader bufferedReader = new BufferedReader(reader);
			
			int lineIndex = 0;
			StringBuffer paragraphStr = new StringBuffer();
			
			try {
				while ((line = bufferedReader.readLine()) != null) {
					line = this.decodeLine(line);
					
					if(lineIndex % 2 == 0) {
						int p1 = line.indexOf("[");
						int p2 = line.indexOf("]");
						
						String time;
						String text;
						
						// A line without brackets keeps all its text and gets time "00:00.00",
						// which parseTime turns into -400.
						if(p1 == -1 || p2 == -1) {
							time = "00:00.00";
							text = line;
						} else {
							time = line.substring(p1 + 1, p2);
							text = line.substring(p2 + 1);
						}
						
						this.timeList.add(Integer.valueOf(parseTime(time)));
						paragraphStr.append(text);
						
					} else {
						// A pair is added only when its odd-indexed line is read. A trailing even
						// line with no partner adds a time but no entry.
						paragraphStr.append("____").append(line);
						textLines.add(paragraphStr.toString());
						paragraphStr = new StringBuffer();
					}
					
					lineIndex ++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				bufferedReader.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return textLines;
	}
	
	/**
	 * Picks the resource array for the tab, takes the book's first unit resource from it, and adds
	 * unitIndex. This relies on a book's unit resources having consecutive IDs after that first
	 * one, and bookIndex must be 0 to 7.
	 */
	private int currentRawResId() {
		int fileId = -1;
		
		int [] a = {
				R.raw.jtb_unitbook_a00_00,
				R.raw.jtb_unitbook_a01_00,
				R.raw.jtb_unitbook_a02_00,
				R.raw.jtb_unitbook_a03_00,
				R.raw.jtb_unitbook_a04_00,
				R.raw.jtb_unitbook_a05_00,
				R.raw.jtb_unitbook_a06_00,
				R.raw.jtb_unitbook_a07_00
		};
		
		int [] b = {
				R.raw.jtb_unitbook_b00_00,
				R.raw.jtb_unitbook_b01_00,
				R.raw.jtb_unitbook_b02_00,
				R.raw.jtb_unitbook_b03_00,
				R.raw.jtb_unitbook_b04_00,
				R.raw.jtb_unitbook_b05_00,
				R.raw.jtb_unitbook_b06_00,
				R.raw.jtb_unitbook_b07_00
		};
		
		int [] c = {
				R.raw.jtb_unitbook_c00_00,
				R.raw.jtb_unitbook_c01_00,
				R.raw.jtb_unitbook_c02_00,
				R.raw.jtb_unitbook_c03_00,
				R.raw.jtb_unitbook_c04_00,
				R.raw.jtb_unitbook_c05_00,
				R.raw.jtb_unitbook_c06_00,
				R.raw.jtb_unitbook_c07_00
		};
		
		int [] d = {
				R.raw.jtb_unitbook_d00_00,
				R.raw.jtb_unitbook_d01_00,
				R.raw.jtb_unitbook_d02_00,
				R.raw.jtb_unitbook_d03_00,
				R.raw.jtb_unitbook_d04_00,
				R.raw.jtb_unitbook_d05_00,
				R.raw.jtb_unitbook_d06_00,
				R.raw.jtb_unitbook_d07_00
		};
		
		switch(tabIndex) {
		case 0:
			fileId = a[bookIndex] + unitIndex;
			break;
		case 1:
			fileId = b[bookIndex] + unitIndex;
			break;
		case 2:
			fileId = c[bookIndex] + unitIndex;
			break;
		case 3:
			fileId = d[bookIndex] + unitIndex;
			break;
		}
		
		return fileId;
	}
	
	/**
	 * Parses "mm:ss.xx", where the part after the dot counts hundredths. For example "01:02.50"
	 * gives 60000 + 2000 + 500 - 400 = 62100 ms, so each time is moved 400 ms earlier.
	 */
	private static int parseTime(String timeStr) {
		int p1 = timeStr.indexOf(":");
		int p2 = timeStr.indexOf(".");
		
		int minute = Integer.valueOf(timeStr.substring(0, p1));
		int sec = Integer.valueOf(timeStr.substring(p1+1, p2));
		int mill = Integer.valueOf(timeStr.substring(p2+1));
		
		return (minute*60*1000 + sec*1000 + mill*10) - 400;
	}
	
	/**
	 * Shifts every char down by one code unit. Every raw line is read through this before parsing.
	 */
	private static String decodeLine(String line) {
		StringBuffer buffer = new StringBuffer();
		
		char[] chars = line.toCharArray();
		
		for(int i=0; i<chars.length; i++) {
			char newChar = (char) (chars[i] - 1);
			buffer.append(newChar + "");
		}
		
		return buffer.toString();
	}

	/**
	 * Unregisters the call-state listener that onCreate registered, by listening with LISTEN_NONE,
	 * and releases the player.
	 */
	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if(audioPlayer != null)
			audioPlayer.release();
		
		super.onDestroy();
	}

	/**
	 * Does nothing when the index is already current. Otherwise it updates the highlight and
	 * tabIndex and then moves the pager with the given auto-play flag.
	 */
	public final void selectTab(int index, boolean isAutoPlay) {
		if(tabIndex != index) {
			highlightTab(index);
			tabIndex = index;
			pageChangeListener.setAutoPlay(isAutoPlay);
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	/**
	 * Long clicks are enabled only on tab 0, the list produced by loadBookLines. Other tabs clear
	 * any long-click listener left on the reused list view.
	 */
	public final void bindListView(ListView listView) {
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new JtbPlayerBooksItemClickListener(this));
		
		if(tabIndex == 0) {
			listView.setOnItemLongClickListener(new JtbPlayerBooksItemLongClickListener(this));
		} else {
			listView.setOnItemLongClickListener(null);
		}
	}

	/**
	 * Builds the cache path from the tab label, book and unit. The name with Constants.emptyString
	 * appended is used if that file exists; otherwise the name with the mp3 extension is used.
	 */
	public final void loadTrack(boolean autoPlay) {
		String file = Constants.yiqiWysCacheDir + tabLabels[tabIndex] + bookIndex + "_" + unitIndex + Constants.emptyString;
		File trackFile = new File(file);
		
		if(trackFile.exists()) {
			currentFile = file;
		} else {
			currentFile = Constants.yiqiWysCacheDir + tabLabels[tabIndex] + bookIndex + "_" + unitIndex + Constants.mp3Extension;
		}
		
		sentenceIndex = 0;
		
		// Only the first load reads the looping preference; style 1 loops and any other style
		// plays once. Later loads use switchFile and leave the looping setting as it was.
		if(firstLoad) {
			audioPlayer.loadFile(currentFile);
			
			int styleValue = prefs.getInt(Constants.playStyleBookKey, 0);
			
			if(styleValue == 1) {
				audioPlayer.setLooping(true);
			} else {
				audioPlayer.setLooping(false);
			}
			
		} else {
			audioPlayer.switchFile(currentFile);
		}
		
		firstLoad = false;
		
		// Content parsing runs on a worker thread. autoPlay is passed through to the task.
		new Thread(new JtbPlayerBooksLoadTask(this, autoPlay)).start();
	}
	
	/**
	 * Resets all four tabs to the normal look before marking the chosen one, so exactly one tab
	 * line is visible afterwards.
	 */
	public final void highlightTab(int index) {

		for(int i=0; i<this.tabTexts.length; i++) {
			tabTexts[i].setBackgroundColor(getResources().getColor(R.color.transparent));
			tabTexts[i].setTextColor(tabNormalTextColor);
			tabLines[i].setVisibility(View.INVISIBLE);
		}
		
		tabTexts[index].setBackgroundColor(tabBgColor);
		tabTexts[index].setTextColor(tabSelectTextColor);
		tabLines[index].setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the tag together with the icon, so the tag that onClick reads always matches the icon
	 * shown.
	 */
	public final void showPlayButton() {
		this.playPauseButton.setTag(this.playTag);
		
		if(CommonUtils.isNightMode(this)) {
			playPauseButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_play_normal);
		}
	}
	
	private void showPauseButton() {
		this.playPauseButton.setTag(this.pauseTag);
		
		if(CommonUtils.isNightMode(this)) {
			playPauseButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_pause_normal);
		}
	}
	
	/**
	 * Moves forward one tab unless already on the last tab, 3, and passes autoPlay on to the page
	 * change listener.
	 */
	public final void playNext(boolean autoPlay) {
		if(tabIndex != 3) {
			this.tabIndex ++;
			this.highlightTab(this.tabIndex);
			pageChangeListener.setAutoPlay(autoPlay);
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	/**
	 * Shows the play icon and sets playTag before pausing the player, so the next button click
	 * resumes.
	 */
	public final void pausePlayback() {
		showPlayButton();
		audioPlayer.pause();
	}
	
	public final void resumePlayback() {
		showPauseButton();
		audioPlayer.play();
	}
	
	/**
	 * Shows the pause icon and seeks the player to startTime in milliseconds, such as a value from
	 * timeList.
	 */
	public final void playFrom(int startTime) {
		showPauseButton();
		audioPlayer.seekTo(startTime);
	}
	
	/**
	 * position indexes textList and labelList directly. A position without an extra entry stores " " as
	 * cover. Any exception from the save is swallowed, and the method returns -1.
	 */
	public final long saveWord(int position) {
		// Stays -1 when the save throws.
		long returnId = -1;
		
		BookInfo book = new BookInfo();
		
		// Stores bookIndex + 10, the same offset onClick passes to the word list page.
		book.setPageCount(bookIndex + 10);
		book.setType(unitIndex);
		book.setName((String) textList.get(position));
		book.setAuthor((String) labelList.get(position));
		
		if(position >= this.extraList.size()) {
			book.setCover(" ");
		} else {
			book.setCover((String) extraList.get(position));
		}
		
		book.setPath("2014");
		
		try {
			returnId = this.wordDao.saveWord(book);
		} catch (Exception e) {
		
		}

		return returnId;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

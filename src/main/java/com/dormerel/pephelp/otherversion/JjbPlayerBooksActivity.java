/*
 * Plays a book unit's audio across four tabs, one word page and three lesson pages, and shows the
 * matching text from raw resources in a pager of lists. onCreate reads the book, lesson and name
 * from the intent, colours the tabs for night or day mode, builds the four pages and calls
 * loadAudio for tab 0. switchTab, nextTab and the previous button each highlight a tab, hand an
 * auto-play flag to the page change listener and move the pager. loadAudio picks the file for
 * currentTab, loads or switches it in the AudioPlayer and starts a background task, while getLines
 * reads and decodes the raw text for currentTab into the shared timestamps, translations and notes
 * lists. The play button's tag holds the play or pause state that onClick and the settings dialog
 * read.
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

public class JjbPlayerBooksActivity extends BaseActivity implements View.OnClickListener {

	private TextView tabTv1;
	private TextView tabTv2;
	private TextView tabTv3;
	private TextView tabTv4;
	private ImageView tabLine1;
	private ImageView tabLine2;
	private ImageView tabLine3;
	private ImageView tabLine4;
	private ViewPager pager;
	private ImageButton playButton;
	private ImageButton settingsButton;
	private TextView rightTopbarText;
	private String bookName;
	private int bookNumber;
	private int lessonNumber;

	/**
	 * Not assigned anywhere in this class; auto-play is passed instead as a parameter to
	 * switchTab, nextTab and loadAudio.
	 */
	boolean autoPlay;
	/**
	 * The two tag values mark which icon the play button shows, and onClick compares the tag
	 * against them to decide whether a tap plays or pauses.
	 */
	public String playTag = "play";
	public String pauseTag = "pause";

	Handler handler;
	/**
	 * Indexed by currentTab to build audio file names, so tab 2 of book 1, lesson 3 uses "c1_3".
	 */
	private String[] unitPrefixes = new String[] { "a", "b", "c", "d" };

	ArrayList pageViews;
	private JjbPlayerPagerAdapter pagerAdapter;
	private JjbPlayerPageChangeListener pageChangeListener;
	AudioPlayer player;
	MyPlaySeekbar seekBar;
	ListView listView;
	JjbPlayerListAdapter listAdapter;

	int normalTextColor;
	int selectTextColor;

	private TextView[] tabViews;
	private ImageView[] tabLines;

	private int tabTextColor;
	private int tabSelectedTextColor;
	private int tabSelectedBgColor;

	Drawable lineDrawable = null;

	boolean wasPlaying;
	int progress;
	Typeface fontTypeface;
	int textSize;
	long playedTime;
	private boolean isDarkTheme;
	private boolean isFirstLoad = true;
	private String currentFilePath;
	int currentTab;
	WordDatabase dbHelper;
	private PhoneStateListener phoneStateListener;

	/**
	 * Parallel per-row lists: index i of timestamps, translations and notes belongs to row i of
	 * the loaded text, and addWordRecord reads them by the same position.
	 */
	ArrayList timestamps;
	ArrayList sentences;
	ArrayList translations;
	ArrayList notes;

	public static void doNothing() {

	}

	/**
	 * The arrays hold exactly four entries, one per tab, and the handler is created here so it
	 * already exists when onCreate passes it to the AudioPlayer.
	 */
	public JjbPlayerBooksActivity() {
		super();
		tabViews = new TextView[4];
		tabLines = new ImageView[4];
		handler = new JjbPlayerHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_books);
		Log.v("info", "play activity create");
		// 设置后台运行不锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 监听来电状态
		phoneStateListener = new JjbPlayerPhoneStateListener(this);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// The database is opened before the views are built, so addWordRecord can save rows as
		// soon as a list is shown.
		dbHelper = new WordDatabase();
		dbHelper.openDatabase(this);

		// The launching intent must carry extras; getExtras() returning null would make the next
		// line throw.
		Bundle bundle = getIntent().getExtras();
		bookNumber = bundle.getInt(Constants.termIndexExtra);
		lessonNumber = bundle.getInt(Constants.unitIndexExtra);
		bookName = bundle.getString(Constants.unitNameExtra);
		timestamps = new ArrayList();
		sentences = new ArrayList();
		translations = new ArrayList();
		notes = new ArrayList();

		// 设置4个按钮.
		tabTv1 = (TextView) findViewById(R.id.play_books_topmenu_tv01);
		tabTv2 = (TextView) findViewById(R.id.play_books_topmenu_tv02);
		tabTv3 = (TextView) findViewById(R.id.play_books_topmenu_tv03);
		tabTv4 = (TextView) findViewById(R.id.play_books_topmenu_tv04);

		tabLine1 = (ImageView) findViewById(R.id.play_books_topmenu_line01);
		tabLine2 = (ImageView) findViewById(R.id.play_books_topmenu_line02);
		tabLine3 = (ImageView) findViewById(R.id.play_books_topmenu_line03);
		tabLine4 = (ImageView) findViewById(R.id.play_books_topmenu_line04);
		tabLines[0] = tabLine1;
		tabLines[1] = tabLine2;
		tabLines[2] = tabLine3;
		tabLines[3] = tabLine4;

		tabViews[0] = tabTv1;
		tabViews[1] = tabTv2;
		tabViews[2] = tabTv3;
		tabViews[3] = tabTv4;

		// Each unit spans three lessons, so the lesson tabs are numbered from lessonNumber * 3 +
		// 1; with lessonNumber 2 they read lesson7, lesson8 and lesson9.
		String[] tabs = new String[] { "word",
				"lesson" + (lessonNumber * 3 + 1),
				"lesson" + (lessonNumber * 3 + 2),
				"lesson" + (lessonNumber * 3 + 3)};
		int i = 0;
		while (i < tabs.length) {
			tabViews[i].setText(tabs[i]);
			tabViews[i].setOnClickListener(this);
			i += 1;
		}

		currentTab = 0;
		seekBar = (MyPlaySeekbar) findViewById(R.id.play_books_seekbar);
		listAdapter = new JjbPlayerListAdapter(this);

		playButton = (ImageButton) findViewById(R.id.play_playorpause);
		settingsButton = (ImageButton) findViewById(R.id.play_set);

		rightTopbarText = (TextView) findViewById(R.id.topbar_right_tv);
		rightTopbarText.setVisibility(View.VISIBLE);
		rightTopbarText.setText(Html.fromHtml("<u>生 词</u>"));

		isDarkTheme = CommonUtils.isNightMode(this);

		View playLayout = findViewById(R.id.play_layout);
		View tabLayout = findViewById(R.id.play_books_topmenu_layout);
		View bottomLayout = findViewById(R.id.play_bottombar_layout);
		// Every colour, line drawable and settings icon is chosen once here; highlightTab later
		// reuses tabTextColor, tabSelectedTextColor and tabSelectedBgColor.
		if (isDarkTheme) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_dark);
			lineDrawable = new BitmapDrawable(bmp);
			normalTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			selectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			playLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));

			tabLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));
			bottomLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_tab_normal_bg_color));

			tabTextColor = getResources().getColor(
					R.color.dark_normal_text_color);
			tabSelectedTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			tabSelectedBgColor = getResources().getColor(R.color.dark_bg_color);

			settingsButton.setImageResource(R.drawable.ic_set_normal_dark);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_line);
			lineDrawable = new BitmapDrawable(bmp);
			normalTextColor = getResources().getColor(R.color.common_txt_color);
			selectTextColor = getResources().getColor(R.color.textgreen);

			playLayout.setBackgroundColor(getResources().getColor(
					R.color.commonbg_color));

			tabLayout.setBackgroundColor(getResources()
					.getColor(R.color.white));
			bottomLayout.setBackgroundColor(getResources().getColor(
					R.color.bottom_play_color));

			tabTextColor = getResources()
					.getColor(R.color.common_txt_color);
			tabSelectedTextColor = getResources().getColor(R.color.black);
			tabSelectedBgColor = getResources().getColor(
					R.color.commonbg_color);

			settingsButton.setImageResource(R.drawable.ic_set_normal);
		}

		player = new AudioPlayer(this, handler);
		isFirstLoad = true;

		highlightTab(0);

		LayoutInflater layoutInflater = getLayoutInflater();
		View wordsPage = layoutInflater.inflate(R.layout.viewpager_lv, null);
		View lessonPage1 = layoutInflater.inflate(R.layout.viewpager_lv, null);
		View lessonPage2 = layoutInflater.inflate(R.layout.viewpager_lv, null);
		View lessonPage3 = layoutInflater.inflate(R.layout.viewpager_lv, null);

		pageViews = new ArrayList();
		pageViews.add(wordsPage);
		pageViews.add(lessonPage1);
		pageViews.add(lessonPage2);
		pageViews.add(lessonPage3);

		pagerAdapter = new JjbPlayerPagerAdapter(this);
		pageChangeListener = new JjbPlayerPageChangeListener(this);
		// Auto-play starts off, so the initial page selection does not start playback on its own.
		pageChangeListener.setAutoPlay(false);

		pager = (ViewPager) findViewById(R.id.play_viewpager);
		pager.setAdapter(pagerAdapter);

		// The first page is selected before the change listener is attached, so this call never
		// reaches the listener.
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(pageChangeListener);
		showPlayButton();
		setupTopBar(bookName);
		playButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		rightTopbarText.setOnClickListener(this);

		loadTextPrefs();
		// The list on page 0 is fetched from the inflated page because the word tab is the one
		// shown first.
		listView = (ListView) (((View) pageViews.get(0))
				.findViewById(R.id.play_listview_item));
		// Called last because it needs currentTab, the player and the saved play style to be set
		// up already.
		loadAudio(false);
	}

	/**
	 * The toggle is switched to the pause state before seeking, so the next tap on the play button
	 * pauses.
	 */
	public final void seekTo(int position) {
		showPauseButton();
		player.seekTo(position);
	}

	private void showControlTip() {
		// The tip appears only once: the flag defaults to true, and after the first tap it is
		// committed as false, so later tab taps skip it.
		if (prefs.getBoolean(Constants.controlChangeClickKey, true)) {
			String tip = getResources().getString(
					R.string.control_change_tip_click);
			showAlert(tip);
			prefs.edit().putBoolean(Constants.controlChangeClickKey, false)
					.commit();
		}
	}

	/**
	 * Stops at the last tab (index 3), so calling it from the final lesson does nothing; the flag
	 * lets the caller decide whether the new page starts playing.
	 */
	public final void nextTab(boolean autoPlay) {
		if (currentTab != 3) {
			currentTab = 1 + currentTab;
			highlightTab(currentTab);
			pageChangeListener.setAutoPlay(autoPlay);
			pager.setCurrentItem(currentTab);
		}
	}

	public final void pauseAudio() {
		showPlayButton();
		player.pause();
	}

	public final void resumeAudio() {
		showPauseButton();
		player.play();
	}

	/**
	 * The tag is set before the icon because onClick reads the tag, not the image, to choose
	 * between play and pause.
	 */
	private void showPauseButton() {
		playButton.setTag(pauseTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_pause_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_pause_normal);
			return;
		}
	}

	public final void showPlayButton() {
		playButton.setTag(playTag);
		if (CommonUtils.isNightMode(this)) {
			playButton.setImageResource(R.drawable.ic_play_normal_dark);
		} else {
			playButton.setImageResource(R.drawable.ic_play_normal);
			return;
		}
	}

	// Each stored character is shifted up by one.
	private static String decodeLine(String line) {
		// Each character is lowered by one code unit and appended in order, so the output has the
		// same length as the input.
		StringBuffer buffer = new StringBuffer();
		char[] chars = line.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char ch = (char) (chars[i] - 1);
			buffer.append(new StringBuilder(String.valueOf(ch))
					.toString());
		}
		return buffer.toString();
	}

	/**
	 * Each array holds the _00 resource for books 0 to 7 under one letter per tab; bookNumber must
	 * be 0..7, and lessonNumber is added to that ID, so lesson n resolves to the resource ID n
	 * past the book's _00 entry.
	 */
	private int getRawResId() {
		int[] tab00 = new int[] { R.raw.jjb_unitbook_a00_00,
				R.raw.jjb_unitbook_a01_00, R.raw.jjb_unitbook_a02_00,
				R.raw.jjb_unitbook_a03_00, R.raw.jjb_unitbook_a04_00,
				R.raw.jjb_unitbook_a05_00, R.raw.jjb_unitbook_a06_00,
				R.raw.jjb_unitbook_a07_00 };
		int[] tab01 = new int[] { R.raw.jjb_unitbook_b00_00,
				R.raw.jjb_unitbook_b01_00, R.raw.jjb_unitbook_b02_00,
				R.raw.jjb_unitbook_b03_00, R.raw.jjb_unitbook_b04_00,
				R.raw.jjb_unitbook_b05_00, R.raw.jjb_unitbook_b06_00,
				R.raw.jjb_unitbook_b07_00 };
		int[] tab02 = new int[] { R.raw.jjb_unitbook_c00_00,
				R.raw.jjb_unitbook_c01_00, R.raw.jjb_unitbook_c02_00,
				R.raw.jjb_unitbook_c03_00, R.raw.jjb_unitbook_c04_00,
				R.raw.jjb_unitbook_c05_00, R.raw.jjb_unitbook_c06_00,
				R.raw.jjb_unitbook_c07_00 };
		int[] tab03 = new int[] { R.raw.jjb_unitbook_d00_00,
				R.raw.jjb_unitbook_d01_00, R.raw.jjb_unitbook_d02_00,
				R.raw.jjb_unitbook_d03_00, R.raw.jjb_unitbook_d04_00,
				R.raw.jjb_unitbook_d05_00, R.raw.jjb_unitbook_d06_00,
				R.raw.jjb_unitbook_d07_00 };
		switch (currentTab) {
		case 0:
			return tab00[bookNumber] + lessonNumber;
		case 1:
			return tab01[bookNumber] + lessonNumber;
		case 2:
			return tab02[bookNumber] + lessonNumber;
		case 3:
			return tab03[bookNumber] + lessonNumber;
		default:
			return -1;
		}
	}

	/**
	 * Expects "mm:ss.hh" with two-digit hundredths and returns milliseconds moved 400 ms earlier;
	 * "01:02.50" gives 500 + 60000 + 2000 - 400 = 62100, and "00:00.00" gives -400.
	 */
	private static int parseTimeMillis(String timeText) {
		int colonIndex = timeText.indexOf(":");
		int dotIndex = timeText.indexOf(".");
		int minutes = Integer.valueOf(timeText.substring(0, colonIndex)).intValue();
		int seconds = Integer.valueOf(timeText.substring(colonIndex + 1, dotIndex)).intValue();
		int hundredths = Integer.valueOf(timeText.substring(dotIndex + 1)).intValue();
		return hundredths * 10 + minutes * 60 * 1000 + seconds * 1000 - 400;
	}

	@SuppressWarnings({ "null", "resource" })
	private ArrayList loadTimedLines() {
		// Reads the word-tab text: even lines (0, 2, 4…) hold a bracketed time, the text and an
		// optional bracketed note, and odd lines are translations.
		ArrayList lines = new ArrayList();
		if (timestamps != null) {
			timestamps.clear();
		}
		InputStream input = getResources().openRawResource(this.getRawResId());
		if (input != null) {
			InputStreamReader inputReader = null;
			try {
				inputReader = new InputStreamReader(input, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(inputReader);
			int count = 0;
			// notes are only collected while the list is still empty
			boolean hasNotes = notes.size() > 0;
			try {
				String line;
				while ((line = reader.readLine()) != null) {

					line = JjbPlayerBooksActivity.decodeLine(line);
					// Even lines with no "[" add nothing to any list, yet count still advances, so
					// the even/odd pairing with translations is kept.
					if (count % 2 == 0) {
						int firstLeftBracket = line.indexOf("[");
						int firstRightBracket = line.indexOf("]");
						int lastLeftBracket = line.lastIndexOf("[");
						int lastRightBracket = line.lastIndexOf("]");

						if (firstLeftBracket != -1) {
							// With one bracket pair all text after "]" is the sentence and the
							// note is empty; for "[00:01.20]Hello[tip]" the sentence is "Hello"
							// and the note "[tip]", kept with its brackets.
							if (lastLeftBracket == firstLeftBracket) {
								String timeText = line.substring(
										firstLeftBracket + 1, firstRightBracket);
								String text = line.substring(firstRightBracket + 1);
								timestamps.add(JjbPlayerBooksActivity
										.parseTimeMillis(timeText));
								lines.add(text);
								if (!hasNotes) {
									notes.add("");
								}
							} else {
								String timeText = line.substring(
										firstLeftBracket + 1, firstRightBracket);
								String text = line.substring(
										firstRightBracket + 1, lastLeftBracket);
								timestamps.add(JjbPlayerBooksActivity
										.parseTimeMillis(timeText));
								lines.add(text);
								if (!hasNotes) {
									String note = line.substring(
											lastLeftBracket, lastRightBracket + 1);
									notes.add(note);
								}

							}
						}

					} else {
						// Odd lines are appended without any bracket checks.
						translations.add(line);
					}
					count++;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				reader.close();
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}

	@SuppressWarnings({ "resource", "null" })
	private ArrayList loadUnitLines() {
		// Reads a lesson-tab text and pairs each even line with the odd line after it into one row
		// joined by "____"; a timed line "[00:03.00]Hi" followed by "Ni hao" gives the row
		// "Hi____Ni hao" with timestamp 2600.
		ArrayList lines = new ArrayList();
		if (timestamps != null) {
			timestamps.clear();
		}
		InputStream input = getResources().openRawResource(this.getRawResId());
		if (input != null) {
			InputStreamReader inputReader = null;
			try {
				inputReader = new InputStreamReader(input, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(inputReader);			
			try {
				String line;
				int count = 0;
				StringBuffer tempText = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					line = JjbPlayerBooksActivity.decodeLine(line);				
					if (count % 2 == 0) {
						int firstLeftBracket = line.indexOf("[");
						int firstRightBracket = line.indexOf("]");
						String timeText = "00:00.00";
						String text = line;
						// A line without both brackets keeps all its text and falls back to
						// "00:00.00", which parseTimeMillis turns into -400.
						if (firstLeftBracket != -1 && firstRightBracket != -1) {
							 timeText = line.substring(
										firstLeftBracket + 1, firstRightBracket);
							 text = line.substring(firstRightBracket + 1);
						}
						timestamps.add(JjbPlayerBooksActivity
								.parseTimeMillis(timeText));
						// A final even line with no odd partner gets a timestamp but never reaches
						// lines.
						tempText.append(text);
					} else {
						// Only an odd line closes a row, so lines and timestamps stay aligned one
						// to one when the file has an even number of lines.
						tempText.append("____").append(line);
						lines.add(tempText.toString());
						tempText = new StringBuffer();	
					}
					count++;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				reader.close();
				inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return lines;
	}

	/**
	 * position must be below sentences.size() and notes.size(), or get() throws; only translations is
	 * bounds-checked, with " " as the fallback. Returns -1 if saveWord throws.
	 */
	public final long addWordRecord(int position) {
		// The page count stores bookNumber + 10, the same value onClick passes as the term index
		// to the new-words screen, and the lesson goes in the type field.
		BookInfo book = new BookInfo();
		book.setPageCount(bookNumber + 10);
		book.setType(lessonNumber);
		book.setName((String) this.sentences.get(position));
		book.setAuthor((String) this.notes.get(position));
		if (position >= this.translations.size()) {
			book.setCover(" ");
		} else {
			book.setCover((String) this.translations.get(position));
		}
		book.setPath("2014");
		long result = -1;
		try {
			// Any exception from saving is swallowed, so the caller sees only the -1 result.
			result = dbHelper.saveWord(book);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Pauses playback before opening the new-words screen, passing bookNumber + 10 to match
		// the value addWordRecord stores.
		case R.id.topbar_right_tv:
			pauseAudio();
			Bundle wordInfo = new Bundle();
			wordInfo.putInt(Constants.termIndexExtra, bookNumber + 10);
			wordInfo.putInt(Constants.unitIndexExtra, lessonNumber);
			wordInfo.putString(Constants.unitNameExtra, bookName);
			startPage(wordInfo, NewWordsActivity.class);
			break;
		case R.id.play_books_topmenu_tv01:
			switchTab(0, false);
			showControlTip();
			break;
		case R.id.play_books_topmenu_tv02:
			switchTab(1, false);
			showControlTip();
			break;
		case R.id.play_books_topmenu_tv03:
			switchTab(2, false);
			showControlTip();
			break;
		case R.id.play_books_topmenu_tv04:
			switchTab(3, false);
			showControlTip();
			break;
		// Mirrors nextTab in the other direction: it stops at tab 0 and never auto-plays.
		case R.id.play_to_pre:
			if (currentTab != 0) {
				this.currentTab -= 1;
				highlightTab(currentTab);
				pageChangeListener.setAutoPlay(false);
				pager.setCurrentItem(currentTab);
			}
			break;
		case R.id.play_to_next:
			nextTab(false);
			break;
		case R.id.play_playorpause:
			// The tag, not the icon, holds the state: "play" means stopped, so a tap resumes;
			// otherwise it pauses.
			if (playButton.getTag().toString().equals(playTag)) {
				resumeAudio();
			} else {
				pauseAudio();
			}
			break;
		case R.id.play_set:
			// The pause icon is showing only while audio plays, so wasPlaying is true exactly when
			// audio was playing before this dialog stops it.
			if (playButton.getTag().toString().equals(pauseTag)) {
				wasPlaying = true;
			} else {
				wasPlaying = false;
			}
			pauseAudio();

			View view = getLayoutInflater().inflate(
					R.layout.dialog_playset_book, null);
			// Every radio group below is pre-checked from saved preferences, with the last button
			// as the fallback for any value not matched.
			final Dialog dialog = new Dialog(context,
					R.style.commondialog);

			Button okButton = (Button) view.findViewById(R.id.playdialog_ok);
			Button cancelButton = (Button) view
					.findViewById(R.id.playdialog_cancel);

			View dialogLayout = view
					.findViewById(R.id.dialog_content_layout);
			if (CommonUtils.isNightMode(this)) {
				dialogLayout.setBackgroundResource(R.drawable.playsetdialog_shape_dark);
			} else {
				dialogLayout.setBackgroundResource(R.drawable.playsetdialog_shape);
			}

			RadioButton font;
			// Font 0 and 1 pick the first two buttons; any other stored value checks the third.
			int savedFont = prefs.getInt(Constants.textFontKey, 0);
			if (savedFont == 0) {
				font = (RadioButton) view.findViewById(R.id.playdialog_font01);
			} else if (savedFont == 1) {
				font = (RadioButton) view.findViewById(R.id.playdialog_font02);
			} else {
				font = (RadioButton) view.findViewById(R.id.playdialog_font03);
			}
			font.setChecked(true);

			RadioButton size;
			// The default 17 matches loadTextPrefs; sizes other than 15, 17 and 19 check the
			// fourth button.
			int savedSize = prefs.getInt(Constants.textSizeKey, 17);
			if (savedSize == 15) {
				size = (RadioButton) view.findViewById(R.id.playdialog_size01);
			} else if (savedSize == 17) {
				size = (RadioButton) view.findViewById(R.id.playdialog_size02);
			} else if (savedSize == 19) {
				size = (RadioButton) view.findViewById(R.id.playdialog_size03);
			} else {
				size = (RadioButton) view.findViewById(R.id.playdialog_size04);
			}
			size.setChecked(true);

			RadioButton style;
			// Play style 1 is also the value loadAudio treats as looping.
			int savedStyle = prefs.getInt(Constants.playStyleBookKey, 0);
			if (savedStyle == 0) {
				style = (RadioButton) view
						.findViewById(R.id.playdialog_playstyle01);
			} else if (savedStyle == 1) {
				style = (RadioButton) view
						.findViewById(R.id.playdialog_playstyle02);
			} else {
				style = (RadioButton) view
						.findViewById(R.id.playdialog_playstyle03);
			}
			style.setChecked(true);

			RadioButton time;
			// -1 is the default and checks the first timer button; 20 and 40 check the next two,
			// and any other value the fourth.
			int savedTime = prefs.getInt("play_time", -1);
			if (savedTime == -1) {
				time = (RadioButton) view.findViewById(R.id.playdialog_time01);
			} else if (savedTime == 20) {
				time = (RadioButton) view.findViewById(R.id.playdialog_time02);
			} else if (savedTime == 40) {
				time = (RadioButton) view.findViewById(R.id.playdialog_time03);
			} else {
				time = (RadioButton) view.findViewById(R.id.playdialog_time04);
			}
			time.setChecked(true);

			// The confirm listener receives the inflated view, so it can read the checked buttons,
			// along with the dialog to close.
			okButton.setOnClickListener(new JjbPlayerSettingsConfirmListener(
					this, view, dialog));
			cancelButton.setOnClickListener(new JjbPlayerSettingsCancelListener(
					this, dialog));
			dialog.setContentView(view);
			dialog.show();
			break;
		default:
			break;
		}

	}

	public final void loadAudio(boolean isAutoPlay) {
		// The first candidate ends in Constants.emptyString; if that file is missing, the same
		// name with the mp3 extension is used, without checking that one exists.
		String filePath = Constants.dataDir + unitPrefixes[this.currentTab]
				+ bookNumber + "_"
				+ this.lessonNumber + Constants.emptyString;
		File file = new File(filePath);
		if (file.exists()) {
			currentFilePath = filePath;
		} else {
			currentFilePath = Constants.dataDir
					+ unitPrefixes[this.currentTab] + bookNumber + "_"
					+ this.lessonNumber + Constants.mp3Extension;
		}
		progress = 0;
		// The first load opens the file and sets looping from the play style (1 loops, any other
		// value does not); later loads call switchFile and keep the looping setting already set.
		if (this.isFirstLoad) {
			player.loadFile(currentFilePath);
			if (prefs.getInt(Constants.playStyleBookKey, 0) == 1) {
				player.setLooping(true);
			} else {
				player.setLooping(false);
			}
		} else {
			player.switchFile(currentFilePath);
		}
		this.isFirstLoad = false;
		// Text loading runs on a new thread so reading and decoding the raw file does not block
		// the UI thread; the auto-play flag goes along with it.
		JjbPlayerBooksLoadTask dataLoader = new JjbPlayerBooksLoadTask(this, isAutoPlay);
		new Thread(dataLoader).start();
	}

	/**
	 * The word tab (0) uses the timed format with notes; every lesson tab uses the paired format.
	 */
	public final ArrayList getLines() {
		if (this.currentTab == 0) {
			return loadTimedLines();
		}
		return loadUnitLines();
	}

	public final void setupListView(ListView listView) {
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new JjbPlayerItemClickListener(this));
		// Long press is wired only on the word tab and cleared on the others, so a reused ListView
		// does not keep the word-tab handler.
		if (currentTab == 0) {
			listView.setOnItemLongClickListener(new JjbPlayerItemLongClickListener(
					this));
		} else {
			listView.setOnItemLongClickListener(null);
		}
	}

	public final void loadTextPrefs() {
		// Font 0 and 1 load bundled asset fonts; any other value leaves the typeface null.
		int font = prefs.getInt(Constants.textFontKey,
				0);
		if (font == 0) {
			fontTypeface = Typeface.createFromAsset(getAssets(),
					"font/segoeui.ttf");
		} else if (font == 1) {
			fontTypeface = Typeface.createFromAsset(getAssets(),
					"font/genar.TTF");
		} else {
			fontTypeface = null;
		}
		textSize = prefs.getInt(Constants.textSizeKey, 17);
	}

	public final void switchTab(int position, boolean autoPlay) {
		// Does nothing when the tab is already current; otherwise the tab is highlighted before
		// currentTab changes, and then the pager moves.
		if (currentTab != position) {
			highlightTab(position);
			currentTab = position;
			pageChangeListener.setAutoPlay(autoPlay);
			pager.setCurrentItem(currentTab);
		}
	}

	/**
	 * tabIndex must be 0..3. All tabs are reset first so exactly one stays highlighted.
	 */
	public final void highlightTab(int tabIndex) {
		// Every tab is reset to transparent, normal text and a hidden line before the chosen tab
		// is styled.
		for (int j = 0; j < tabViews.length; j++) {
			tabViews[j].setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tabViews[j].setTextColor(tabTextColor);
			tabLines[j].setVisibility(View.INVISIBLE);
		}
		tabViews[tabIndex].setBackgroundColor(tabSelectedBgColor);
		tabViews[tabIndex].setTextColor(tabSelectedTextColor);
		tabLines[tabIndex].setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
				PhoneStateListener.LISTEN_NONE);
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
